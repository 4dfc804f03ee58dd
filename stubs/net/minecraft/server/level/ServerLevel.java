// Stand-in for Minecraft's ServerLevel: the server's level, with its server, UUID lookup, particles and forced chunks.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        server.addLevel(this);
    }

    @Override
    public MinecraftServer m_7654_() {
        return this.server;
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity entity : this.entities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        this.particleCount += count;
        int receivers = 0;
        // Counts every ServerPlayer in the level without any distance check and sends nothing,
        // while Minecraft returns how many players within range were actually sent the particles.
        for (Entity entity : this.entities()) {
            if (entity instanceof ServerPlayer) {
                receivers++;
            }
        }
        return receivers;
    }

    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) {
        long key = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        return forced ? this.forcedChunks.add(key) : this.forcedChunks.remove(key);
    }

    public Set<Long> forcedChunks() {
        return this.forcedChunks;
    }
}
