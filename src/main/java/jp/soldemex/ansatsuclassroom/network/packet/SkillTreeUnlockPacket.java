/*
 * Client-to-server request to unlock one skill node by its id, for the sending player.
 */
package jp.soldemex.ansatsuclassroom.network.packet;

import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record SkillTreeUnlockPacket(String nodeId) {
    public static SkillTreeUnlockPacket decode(FriendlyByteBuf buffer) {
        // Ids longer than 64 characters fail on both encode and decode, which bounds what a client
        // can send.
        return new SkillTreeUnlockPacket(buffer.m_130136_(64));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(nodeId, 64);
    }

    public void handle(ServerPlayer player) {
        if (player != null) {
            AssassinationProgression.unlockSkillNode(player, nodeId);
        }
    }
}
