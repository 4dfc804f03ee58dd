/*
 * Caches the experience and unlocked-node mask last synced from the server and answers skill-tree
 * queries from that cache through AssassinationSkillTree. Screens can check points and unlock
 * eligibility without a network round trip.
 */
package jp.soldemex.ansatsuclassroom.client;

import jp.soldemex.ansatsuclassroom.network.ModNetwork;
import jp.soldemex.ansatsuclassroom.network.packet.SkillTreeUnlockPacket;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationSkillTree;

public final class SkillTreeClientState {
    private static int exp;
    private static long unlockedMask;

    private SkillTreeClientState() {
    }

    /**
     * Both values are replaced together, so queries never mix experience from one sync with a mask
     * from another.
     */
    public static void apply(int syncedExp, long syncedUnlockedMask) {
        exp = syncedExp;
        unlockedMask = syncedUnlockedMask;
    }

    public static int exp() {
        return exp;
    }

    public static long unlockedMask() {
        return unlockedMask;
    }

    public static int totalPoints() {
        return AssassinationSkillTree.totalEvolutionPoints(exp);
    }

    public static int availablePoints() {
        return AssassinationSkillTree.availableEvolutionPoints(exp, unlockedMask);
    }

    public static boolean isUnlocked(AssassinationSkillTree.SkillNode node) {
        return AssassinationSkillTree.isUnlocked(unlockedMask, node);
    }

    public static boolean canUnlock(AssassinationSkillTree.SkillNode node) {
        return AssassinationSkillTree.canUnlock(exp, unlockedMask, node);
    }

    /**
     * Only the node id is sent, and local state is left as it is; it changes only when apply is
     * next called.
     */
    public static void requestUnlock(String nodeId) {
        ModNetwork.CHANNEL.sendToServer(new SkillTreeUnlockPacket(nodeId));
    }
}
