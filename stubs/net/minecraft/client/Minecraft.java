// Stand-in for Minecraft's Minecraft: the client singleton with its player, open screen, font and local server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;

    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    private MinecraftServer singleplayerServer;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            // Sizes each screen to a fixed 854 by 480 here, unlike Minecraft, which uses the
            // window's scaled GUI size.
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public MinecraftServer m_91092_() {
        return this.singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }
}
