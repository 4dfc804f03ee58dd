// Stand-in for Minecraft's ServerPlayer: the server's player with its server, level, advancements and abilities sync.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    public PlayerAdvancements m_8960_() {
        return this.f_8924_.m_6846_().advancements(this.m_20148_());
    }

    public void m_6885_() {
        // Copies the ability values straight onto the client's local player when the UUIDs match;
        // Minecraft sends an abilities packet over the player's connection instead.
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local != null && local.m_20148_().equals(this.m_20148_())) {
            local.m_150110_().f_35937_ = this.m_150110_().f_35937_;
            local.m_150110_().m_35948_(this.m_150110_().m_35947_());
            local.m_150110_().m_35943_(this.m_150110_().m_35942_());
        }
    }
}
