// Stand-in for Minecraft's MinecraftServer: its levels, player list and advancements.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();


    public Iterable<ServerLevel> m_129785_() {
        return this.levels;
    }

    public PlayerList m_6846_() {
        return this.playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return this.advancements;
    }

    /**
     * Not in Minecraft, whose server creates its own levels.
     */
    public void addLevel(ServerLevel level) {
        this.levels.add(level);
    }
}
