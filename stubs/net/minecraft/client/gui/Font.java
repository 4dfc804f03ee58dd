// Stand-in for Minecraft's Font: a fixed-width font, 6 pixels per character, that wraps text into lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        // Counts 6 pixels per character here, unlike Minecraft's font, which sums each glyph's own
        // width.
        return text.length() * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return this.m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return this.m_92895_(text.text());
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(sequence(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(sequence(line.substring(0, perLine)));
                    line.delete(0, perLine);
                }
            }
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return () -> line;
    }
}
