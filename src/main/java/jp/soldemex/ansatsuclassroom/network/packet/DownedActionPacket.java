/*
 * Client-to-server request with the action a downed player chose, either calling for rescue or
 * giving up. The server passes it to the downed-player handler for the sender.
 */
package jp.soldemex.ansatsuclassroom.network.packet;

import jp.soldemex.ansatsuclassroom.world.player.DownedPlayerHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record DownedActionPacket(DownedActionPacket.Action action) {
    public enum Action {
        CALL,
        GIVE_UP
    }

    public static DownedActionPacket decode(FriendlyByteBuf buffer) {
        // The enum is sent by its ordinal, so reordering Action constants changes how an action is
        // read.
        return new DownedActionPacket(buffer.m_130066_(Action.class));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(action);
    }

    public void handle(ServerPlayer player) {
        if (player != null) {
            DownedPlayerHandler.handleAction(player, action);
        }
    }
}
