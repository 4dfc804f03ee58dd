// Stand-in for Minecraft's AbstractWidget: a box on screen with a message that reacts to left clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final Component message;
    public boolean f_93623_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return this.f_93623_ && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !this.m_5953_(mouseX, mouseY)) {
            return false;
        }
        // Plays no click sound here, unlike Minecraft's widget, which plays the button sound
        // before onClick.
        this.onClick(mouseX, mouseY);
        return true;
    }

    protected abstract void onClick(double mouseX, double mouseY);

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.m_5953_(mouseX, mouseY);
        graphics.m_280509_(this.x, this.y, this.x + this.width, this.y + this.height, hovered ? 0xFF8080A0 : 0xFF606060);
        int textColor = this.f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.message, this.x + this.width / 2, this.y + (this.height - 8) / 2, textColor);
    }
}
