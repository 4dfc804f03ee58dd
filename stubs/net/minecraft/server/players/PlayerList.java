// Stand-in for Minecraft's PlayerList: the players on the server, found by UUID.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();


    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : this.players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // Kept by UUID, so a respawned player keeps what was granted.
    public PlayerAdvancements advancements(UUID id) {
        return this.advancements.computeIfAbsent(id, key -> new PlayerAdvancements());
    }

    public void addPlayer(ServerPlayer player) {
        this.players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        this.players.remove(player);
    }
}
