/*
 * Builds the mod's single network channel and registers four packets on it. Two are
 * server-to-client state updates for the downed state and the skill tree. Two are client-to-server
 * requests for downed actions and skill unlocks. Both sides must call register so that the same
 * packets get the same ids.
 */
package jp.soldemex.ansatsuclassroom.network;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.network.packet.DownedActionPacket;
import jp.soldemex.ansatsuclassroom.network.packet.DownedStatePacket;
import jp.soldemex.ansatsuclassroom.network.packet.SkillTreeStatePacket;
import jp.soldemex.ansatsuclassroom.network.packet.SkillTreeUnlockPacket;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Client and server accept only this exact version string, so a mismatch rejects the channel
     * on connection.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(AnsatsuClassroomMod.id("main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .simpleChannel();

    /**
     * Each packet's id is its position in register. Reordering or inserting registrations changes
     * the ids, and a second call to register would keep counting up from the last id.
     */
    private static int nextPacketId = 0;

    private ModNetwork() {
    }

    public static void register() {
        CHANNEL.messageBuilder(DownedStatePacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DownedStatePacket::encode)
                .decoder(DownedStatePacket::decode)
                .consumerMainThread((message, context) -> message.handle())
                .add();

        CHANNEL.messageBuilder(DownedActionPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DownedActionPacket::encode)
                .decoder(DownedActionPacket::decode)
                .consumerMainThread((message, context) -> message.handle(context.get().getSender()))
                .add();

        CHANNEL.messageBuilder(SkillTreeStatePacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SkillTreeStatePacket::encode)
                .decoder(SkillTreeStatePacket::decode)
                .consumerMainThread((message, context) -> message.handle())
                .add();

        CHANNEL.messageBuilder(SkillTreeUnlockPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SkillTreeUnlockPacket::encode)
                .decoder(SkillTreeUnlockPacket::decode)
                .consumerMainThread((message, context) -> message.handle(context.get().getSender()))
                .add();
    }
}
