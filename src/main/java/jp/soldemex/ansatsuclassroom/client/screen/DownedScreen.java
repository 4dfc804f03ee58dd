/*
 * Shows a full-screen prompt while the local player is downed, with a call-for-rescue button and a
 * give-up button that both report through DownedClientState. Escape cannot dismiss it and it does
 * not pause the game. It closes itself on the first tick after DownedClientState stops reporting
 * the player as downed. The body line switches to a waiting message once a rescue call is
 * recorded.
 */
package jp.soldemex.ansatsuclassroom.client.screen;

import jp.soldemex.ansatsuclassroom.client.DownedClientState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class DownedScreen extends Screen {
    public DownedScreen() {
        super(Component.m_237115_("screen.ansatsu_classroom.downed.title"));
    }

    @Override
    protected void m_7856_() {
        // Both buttons are placed from the screen centre: the call button ends 6 px left of centre
        // and the give-up button starts 6 px right of it, leaving a 12 px gap. The row sits 18 px
        // below the vertical centre.
        int buttonWidth = 170;
        int buttonHeight = 24;
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2 + 18;
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.ansatsu_classroom.downed.call"), button -> {
            DownedClientState.sendCall();
            // The button disables itself after one press, so this screen instance cannot send a
            // repeat call; a new screen builds it enabled again.
            button.f_93623_ = false;
        }).m_252987_(centerX - buttonWidth - 6, centerY, buttonWidth, buttonHeight).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.ansatsu_classroom.downed.give_up"), button -> DownedClientState.sendGiveUp())
                .m_252987_(centerX + 6, centerY, buttonWidth, buttonHeight)
                .m_253136_());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Leaving the screen depends only on DownedClientState, because both Escape and the
        // buttons leave it open.
        if (!DownedClientState.isDowned()) {
            this.m_7379_();
        }
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA13070D);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int centerX = this.f_96543_ / 2;
        int titleY = this.f_96544_ / 2 - 48;
        graphics.m_280653_(this.f_96547_, this.f_96539_, centerX, titleY, 0xFFF3E4E8);
        Component body = DownedClientState.isRescueCalled()
                ? Component.m_237115_("screen.ansatsu_classroom.downed.waiting")
                : Component.m_237115_("screen.ansatsu_classroom.downed.body");
        graphics.m_280653_(this.f_96547_, body, centerX, titleY + 18, 0xFFDAB9C6);
    }
}
