// Stand-in for Minecraft's GuiGraphics: records the strings and fills drawn, clipped to the scissor area.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final int LINE_HEIGHT = 9;

    private final List<String> strings = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<String> strings() {
        return this.strings;
    }

    public List<int[]> fills() {
        return this.fills;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        int[] box = this.clip(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        if (box != null) {
            this.fills.add(new int[] {box[0], box[1], box[2], box[3], color});
        }
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        int width = font.m_92895_(text);
        // Records the whole string if any part of its box lies inside the scissor area; Minecraft
        // clips the drawn pixels instead.
        if (this.clip(x, y, x + width, y + LINE_HEIGHT) != null) {
            this.strings.add(text);
        }
        return x + width + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return this.m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return this.m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        this.m_280056_(font, string, x - font.m_92895_(string) / 2, y, color, true);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] area = this.scissors.isEmpty() ? new int[] {x1, y1, x2, y2} : this.clip(x1, y1, x2, y2);
        this.scissors.push(area != null ? area : new int[] {x1, y1, x1, y1});
    }

    public void m_280618_() {
        if (this.scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        this.scissors.pop();
    }

    private int[] clip(int x1, int y1, int x2, int y2) {
        int[] area = this.scissors.peek();
        if (area != null) {
            x1 = Math.max(x1, area[0]);
            y1 = Math.max(y1, area[1]);
            x2 = Math.min(x2, area[2]);
            y2 = Math.min(y2, area[3]);
        }
        return x1 < x2 && y1 < y2 ? new int[] {x1, y1, x2, y2} : null;
    }
}
