// Stand-in for Minecraft's ContainerEventHandler: passes mouse input to the child under the pointer.
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> m_6702_();

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : this.m_6702_()) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        GuiEventListener child = this.childAt(mouseX, mouseY);
        return child != null && child.m_6375_(mouseX, mouseY, button);
    }

    @Override
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        GuiEventListener child = this.childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    @Override
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Sends drags to the child under the pointer, where Minecraft sends them to the focused
        // child while dragging.
        GuiEventListener child = this.childAt(mouseX, mouseY);
        return child != null && child.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        GuiEventListener child = this.childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, delta);
    }
}
