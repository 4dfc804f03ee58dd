/*
 * Holds the client's copy of the downed and rescue-called flags and keeps the DownedScreen shown
 * only while the player is downed. The apply method stores a packet's flags and closes the screen
 * at once when downed ends. The tick method, called every client tick from
 * AiTargetingClientEvents, opens or closes the screen to match the flags. It clears both flags
 * when there is no living player. The sendCall and sendGiveUp methods send the player's choice to
 * the server as a DownedActionPacket.
 */
package jp.soldemex.ansatsuclassroom.client;

import jp.soldemex.ansatsuclassroom.client.screen.DownedScreen;
import jp.soldemex.ansatsuclassroom.network.ModNetwork;
import jp.soldemex.ansatsuclassroom.network.packet.DownedActionPacket;
import jp.soldemex.ansatsuclassroom.network.packet.DownedStatePacket;

import net.minecraft.client.Minecraft;

public final class DownedClientState {
    private static boolean downed;
    private static boolean rescueCalled;

    private DownedClientState() {
    }

    public static void apply(DownedStatePacket packet) {
        downed = packet.downed();
        rescueCalled = packet.rescueCalled();
        Minecraft minecraft = Minecraft.m_91087_();
        if (!downed && minecraft.f_91080_ instanceof DownedScreen) {
            minecraft.m_91152_(null);
        }
    }

    public static void tick(Minecraft minecraft) {
        // A missing or dead player clears both flags, so a downed state from before death or
        // leaving the world does not carry into the next session.
        if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_6084_()) {
            reset(minecraft);
            return;
        }

        if (minecraft.f_91074_.m_21223_() > 1.0F && minecraft.f_91080_ instanceof DownedScreen && !downed) {
            minecraft.m_91152_(null);
        }

        if (!downed) {
            if (minecraft.f_91080_ instanceof DownedScreen) {
                minecraft.m_91152_(null);
            }
            return;
        }

        // The screen is reopened on any tick where it is missing, so closing it while still downed
        // does not stick.
        if (!(minecraft.f_91080_ instanceof DownedScreen)) {
            minecraft.m_91152_(new DownedScreen());
        }
    }

    public static boolean isDowned() {
        return downed;
    }

    public static boolean isRescueCalled() {
        return rescueCalled;
    }

    public static void sendCall() {
        ModNetwork.CHANNEL.sendToServer(new DownedActionPacket(DownedActionPacket.Action.CALL));
    }

    public static void sendGiveUp() {
        ModNetwork.CHANNEL.sendToServer(new DownedActionPacket(DownedActionPacket.Action.GIVE_UP));
    }

    private static void reset(Minecraft minecraft) {
        downed = false;
        rescueCalled = false;
        if (minecraft.f_91080_ instanceof DownedScreen) {
            minecraft.m_91152_(null);
        }
    }
}
