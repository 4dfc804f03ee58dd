/*
 * Server-to-client update of whether the local player is downed and whether a rescue call is
 * active. It is applied to the client's downed state.
 */
package jp.soldemex.ansatsuclassroom.network.packet;

import jp.soldemex.ansatsuclassroom.client.DownedClientState;

import net.minecraft.network.FriendlyByteBuf;

public record DownedStatePacket(boolean downed, boolean rescueCalled) {
    public static DownedStatePacket decode(FriendlyByteBuf buffer) {
        // Fields are read in the same order encode writes them: downed, then rescueCalled.
        return new DownedStatePacket(buffer.readBoolean(), buffer.readBoolean());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(downed);
        buffer.writeBoolean(rescueCalled);
    }

    public void handle() {
        DownedClientState.apply(this);
    }
}
