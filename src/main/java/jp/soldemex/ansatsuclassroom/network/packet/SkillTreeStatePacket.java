/*
 * Server-to-client snapshot of experience and unlocked skill nodes as a 64-bit mask. It is stored
 * in the client skill-tree state and, when a local player exists, mirrored into that player's
 * progression data.
 */
package jp.soldemex.ansatsuclassroom.network.packet;

import jp.soldemex.ansatsuclassroom.client.SkillTreeClientState;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

public record SkillTreeStatePacket(int exp, long unlockedMask) {
    public static SkillTreeStatePacket decode(FriendlyByteBuf buffer) {
        // Experience is sent as a variable-length int, followed by the mask as a fixed 8-byte
        // long.
        return new SkillTreeStatePacket(buffer.m_130242_(), buffer.readLong());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(exp);
        buffer.writeLong(unlockedMask);
    }

    public void handle() {
        SkillTreeClientState.apply(exp, unlockedMask);
        // Before a world is joined there is no local player, so only the skill-tree state is
        // updated.
        if (Minecraft.m_91087_().f_91074_ != null) {
            AssassinationProgression.applyClientSync(Minecraft.m_91087_().f_91074_, exp, unlockedMask);
        }
    }
}
