// Stand-in for Forge's NetworkHooks: makes the packet that spawns an entity on the client.
package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class NetworkHooks {
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // Carries only type, UUID and position, without Forge's extra spawn data.
        return new SpawnEntity(entity.m_6095_(), entity.m_20148_(), entity.m_20182_());
    }

    public record SpawnEntity(EntityType<?> type, UUID uuid, Vec3 position) implements Packet<ClientGamePacketListener> {
    }
}
