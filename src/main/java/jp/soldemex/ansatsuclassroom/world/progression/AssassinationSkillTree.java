/*
 * Models a fixed tree of 60 unlockable nodes in six branches, and turns a player's experience and
 * stored unlock state into spendable points and summed stat bonuses. Unlock state is a single long
 * bitmask kept in the player's progression data, with one bit per node index, so each query reads
 * the mask and tests bits against the static node list. Points are not stored but derived:
 * experience divided by POINTS_PER_EVOLUTION, minus the number of set bits. unlock checks the
 * node, its bit, the free points and each prerequisite before writing the widened mask back. The
 * bonus getters add one record field over the unlocked nodes.
 */
package jp.soldemex.ansatsuclassroom.world.progression;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** 成長ポイントで解放する技・能力ツリー。 */
public final class AssassinationSkillTree {
    /**
     * Key under which the mask is saved in the data returned by AssassinationProgression.data;
     * changing it stops masks saved under the old key from being read.
     */
    private static final String SKILL_MASK_TAG = "UnlockedSkillMask";
    /**
     * Experience needed per point; because totalEvolutionPoints uses integer division, 2999 exp
     * still yields only 2 points.
     */
    public static final int POINTS_PER_EVOLUTION = 1000;

    /**
     * Static fields initialize in textual order, so NODES must stay above NODES_BY_ID and
     * MAX_NODES, which both read it; moved below them, it would still be null when they run.
     */
    private static final List<SkillNode> NODES = buildNodes();
    private static final Map<String, SkillNode> NODES_BY_ID = indexNodes(NODES);
    /**
     * Here 60, one for each bit 0 to 59 of the long mask. Node indices must stay below 64 because
     * Java uses only the low six bits of a long shift count, so 1L << 64 equals 1L and would alias
     * node 0.
     */
    public static final int MAX_NODES = NODES.size();

    private AssassinationSkillTree() {
    }

    /**
     * Returns the List.of list from buildNodes, which cannot be modified; it is in index order
     * because each node's index matches its position.
     */
    public static List<SkillNode> nodes() { return NODES; }

    /**
     * Returns null for an id not in the tree; canUnlock and unlock treat null as an invalid node
     * or an unmet prerequisite.
     */
    public static SkillNode node(String id) { return NODES_BY_ID.get(id); }

    /**
     * Bit i set means the node with index i is unlocked; the value is read from the player's
     * progression data through m_128454_ under SKILL_MASK_TAG.
     */
    public static long unlockedMask(Player player) { return AssassinationProgression.data(player).m_128454_(SKILL_MASK_TAG); }

    /**
     * Replaces the whole stored mask rather than setting one bit. Writing 0 clears every unlock,
     * and because spent points are counted from the bits, it also returns all of them to the
     * available pool.
     */
    public static void setUnlockedMask(Player player, long mask) { AssassinationProgression.data(player).m_128356_(SKILL_MASK_TAG, mask); }

    public static int unlockedNodeCount(Player player) { return unlockedNodeCount(unlockedMask(player)); }

    /**
     * Spent points are counted as one per set bit, which equals the sum of costs only because
     * every node in buildNodes has cost 1; a mask of 0b1011 counts as 3.
     */
    public static int unlockedNodeCount(long mask) { return Long.bitCount(mask); }

    public static int totalEvolutionPoints(Player player) { return totalEvolutionPoints(AssassinationProgression.getExp(player)); }

    /**
     * Integer division truncates, and Math.max keeps negative experience at 0 points: 3500 gives
     * 3, and -1500 gives 0 instead of -1.
     */
    public static int totalEvolutionPoints(int exp) { return Math.max(0, exp / POINTS_PER_EVOLUTION); }

    public static int availableEvolutionPoints(Player player) { return availableEvolutionPoints(AssassinationProgression.getExp(player), unlockedMask(player)); }

    /**
     * Free points are earned points minus spent ones. For example, exp 2500 with mask 3 (stealth_1
     * and stealth_2) gives 2 - 2 = 0, so nothing more unlocks until exp reaches 3000; the max
     * guards against a mask holding more bits than the points earned.
     */
    public static int availableEvolutionPoints(int exp, long mask) {
        return Math.max(0, totalEvolutionPoints(exp) - unlockedNodeCount(mask));
    }

    public static boolean isUnlocked(Player player, SkillNode node) { return isUnlocked(unlockedMask(player), node); }

    /**
     * Shifts 1 left by the node's index and tests that bit; index 5 (agility_1) tests 32, so a
     * mask of 33 means nodes 0 and 5 are unlocked.
     */
    public static boolean isUnlocked(long mask, SkillNode node) { return (mask & (1L << node.index())) != 0L; }

    public static boolean canUnlock(Player player, SkillNode node) { return canUnlock(AssassinationProgression.getExp(player), unlockedMask(player), node); }

    /**
     * Works only on the values passed in and applies the same rules as unlock, but returns a
     * boolean. A null node, an already set bit, too few free points, or any prerequisite that is
     * unknown or still locked each gives false.
     */
    public static boolean canUnlock(int exp, long mask, SkillNode node) {
        // The cheap checks come first, so the prerequisite loop runs only for a known, locked,
        // affordable node.
        if (node == null || isUnlocked(mask, node) || availableEvolutionPoints(exp, mask) < node.cost()) {
            return false;
        }
        // Every listed prerequisite must be unlocked, not just one, so phantom_presence needs both
        // silent_steps and blind_spot.
        for (String requirement : node.prerequisites()) {
            SkillNode parent = node(requirement);
            if (parent == null || !isUnlocked(mask, parent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates and then writes. When several checks would fail, their order decides which result
     * the caller sees; for example, an already unlocked node with no free points reports
     * ALREADY_UNLOCKED. Experience is not reduced here; the newly set bit is what lowers
     * availableEvolutionPoints.
     */
    public static UnlockResult unlock(Player player, String nodeId) {
        SkillNode node = node(nodeId);
        if (node == null) {
            return UnlockResult.INVALID;
        }
        // Read once, then reused for the bit test, the prerequisite checks and the final write, so
        // the new bit is ORed onto the same mask that was validated.
        long mask = unlockedMask(player);
        if (isUnlocked(mask, node)) {
            return UnlockResult.ALREADY_UNLOCKED;
        }
        // Goes through the Player overload, which reads exp and the mask from the player again
        // instead of using the local mask.
        if (availableEvolutionPoints(player) < node.cost()) {
            return UnlockResult.NO_POINTS;
        }
        for (String requirement : node.prerequisites()) {
            SkillNode parent = node(requirement);
            if (parent == null || !isUnlocked(mask, parent)) {
                return UnlockResult.PREREQUISITE_MISSING;
            }
        }
        // OR keeps every earlier bit; for example, mask 3 plus silent_steps (index 2) stores 7.
        setUnlockedMask(player, mask | (1L << node.index()));
        return UnlockResult.SUCCESS;
    }

    /**
     * Each getter sums one SkillNode field over the unlocked nodes, reading the mask once per
     * call.
     */
    public static double movementSpeedBonus(Player player) { return sum(player, SkillNode::movementSpeedBonus); }
    public static double attackSpeedBonus(Player player) { return sum(player, SkillNode::attackSpeedBonus); }
    public static double attackDamageBonus(Player player) { return sum(player, SkillNode::attackDamageBonus); }
    public static double maxHealthBonus(Player player) { return sum(player, SkillNode::maxHealthBonus); }
    /**
     * The cap applies after summing, so unlocked knockback resistance beyond 0.35 adds nothing to
     * the result.
     */
    public static double knockbackResistanceBonus(Player player) { return Math.min(0.35D, sum(player, SkillNode::knockbackResistanceBonus)); }
    /**
     * The float getters sum in double and narrow only the final total, so float rounding is not
     * applied to each node.
     */
    public static float stepHeightBonus(Player player) { return (float) sum(player, SkillNode::stepHeightBonus); }
    public static float walkingSpeedBonus(Player player) { return (float) sum(player, SkillNode::walkingSpeedBonus); }
    public static float flyingSpeedBonus(Player player) { return (float) sum(player, SkillNode::flyingSpeedBonus); }
    public static float throwSpeedBonus(Player player) { return (float) sum(player, SkillNode::throwSpeedBonus); }
    public static float firearmControl(Player player) { return (float) sum(player, SkillNode::firearmControl); }
    /**
     * Integer fields go through sumInt so counts add exactly; with close_quarters, killing_form
     * and recoil_break unlocked, this gives 3.
     */
    public static int cooldownReduction(Player player) { return sumInt(player, SkillNode::cooldownReduction); }
    public static float jumpAssist(Player player) { return (float) sum(player, SkillNode::jumpAssist); }
    /**
     * With stealth_1 and stealth_2 unlocked, this gives 0.05 + 0.07 = 0.12 before narrowing to
     * float.
     */
    public static float stealthBonus(Player player) { return (float) sum(player, SkillNode::stealthBonus); }
    public static float gadgetPotency(Player player) { return (float) sum(player, SkillNode::gadgetPotency); }
    /**
     * The double sum is passed to Mth.m_14008_ together with 0.0 and 0.8 before it is narrowed to
     * float.
     */
    public static float expGainBonus(Player player) { return (float) Mth.m_14008_(sum(player, SkillNode::expGainBonus), 0.0D, 0.8D); }
    public static int knifeVolleyBonus(Player player) { return sumInt(player, SkillNode::knifeVolleyBonus); }
    public static int shotgunPelletBonus(Player player) { return sumInt(player, SkillNode::shotgunPelletBonus); }

    /**
     * Walks every node in NODES rather than only the set bits, so each getter does 60 bit tests.
     * The mask is read once at the start, so all nodes are tested against the same value.
     */
    private static double sum(Player player, NodeValueExtractor extractor) {
        long mask = unlockedMask(player);
        double total = 0.0D;
        for (SkillNode node : NODES) {
            if (isUnlocked(mask, node)) {
                total += extractor.extract(node);
            }
        }
        return total;
    }

    /**
     * Same walk as sum, but with an int total for the int fields.
     */
    private static int sumInt(Player player, IntNodeValueExtractor extractor) {
        long mask = unlockedMask(player);
        int total = 0;
        for (SkillNode node : NODES) {
            if (isUnlocked(mask, node)) {
                total += extractor.extract(node);
            }
        }
        return total;
    }

    /**
     * Each row gives index, id, branch, grid x and y, cost and prerequisite ids, then the bonus
     * fields in the record's component order. Each branch has ten nodes spread over three gridX
     * values (STEALTH -1 to 1, up to SURVIVAL 14 to 16) and rows 0 to 6, repeatedly forking into
     * two nodes that then merge into one requiring both. Indices must be unique and below 64, and
     * prerequisites must name ids in this list, otherwise the dependent node can never unlock.
     */
    private static List<SkillNode> buildNodes() {
        return List.of(
            new SkillNode(0, "stealth_1", SkillBranch.STEALTH, 0, 0, 1, new String[0], 0.000D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.050D, 0.000D, 0.000D, 0, 0),
            new SkillNode(1, "stealth_2", SkillBranch.STEALTH, 0, 1, 1, new String[]{"stealth_1"}, 0.000D, 0.030D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.070D, 0.000D, 0.000D, 0, 0),
            new SkillNode(2, "silent_steps", SkillBranch.STEALTH, -1, 2, 1, new String[]{"stealth_2"}, 0.003D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.008D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.050D, 0.000D, 0.000D, 0, 0),
            new SkillNode(3, "blind_spot", SkillBranch.STEALTH, 1, 2, 1, new String[]{"stealth_2"}, 0.000D, 0.050D, 0.120D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.040D, 0.000D, 0.000D, 0, 0),
            new SkillNode(4, "phantom_presence", SkillBranch.STEALTH, 0, 3, 1, new String[]{"silent_steps", "blind_spot"}, 0.005D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.010D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.120D, 0.000D, 0.020D, 0, 0),
            new SkillNode(5, "agility_1", SkillBranch.AGILITY, 3, 0, 1, new String[0], 0.004D, 0.000D, 0.000D, 0.0D, 0.010D, 0.0D, 0.014D, 0.01D, 0.00D, 0.00D, 0, 0.04D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(6, "agility_2", SkillBranch.AGILITY, 3, 1, 1, new String[]{"agility_1"}, 0.005D, 0.030D, 0.000D, 0.0D, 0.012D, 0.0D, 0.016D, 0.012D, 0.00D, 0.00D, 0, 0.05D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(7, "spring_legs", SkillBranch.AGILITY, 2, 2, 1, new String[]{"agility_2"}, 0.000D, 0.000D, 0.000D, 0.0D, 0.0D, 0.050D, 0.010D, 0.00D, 0.00D, 0.00D, 0, 0.10D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(8, "air_control", SkillBranch.AGILITY, 4, 2, 1, new String[]{"agility_2"}, 0.003D, 0.000D, 0.000D, 0.0D, 0.015D, 0.0D, 0.000D, 0.05D, 0.00D, 0.00D, 0, 0.05D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(9, "burst_motion", SkillBranch.AGILITY, 3, 3, 1, new String[]{"spring_legs", "air_control"}, 0.012D, 0.080D, 0.000D, 0.0D, 0.020D, 0.030D, 0.018D, 0.02D, 0.00D, 0.00D, 0, 0.08D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(10, "blade_1", SkillBranch.COMBAT, 6, 0, 1, new String[0], 0.000D, 0.050D, 0.200D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(11, "blade_2", SkillBranch.COMBAT, 6, 1, 1, new String[]{"blade_1"}, 0.000D, 0.060D, 0.350D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(12, "close_quarters", SkillBranch.COMBAT, 5, 2, 1, new String[]{"blade_2"}, 0.000D, 0.090D, 0.220D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(13, "severing_arc", SkillBranch.COMBAT, 7, 2, 1, new String[]{"blade_2"}, 0.000D, 0.000D, 0.550D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.03D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(14, "killing_form", SkillBranch.COMBAT, 6, 3, 1, new String[]{"close_quarters", "severing_arc"}, 0.000D, 0.120D, 0.900D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.020D, 0, 0),
            new SkillNode(15, "marksman_1", SkillBranch.FIREARM, 9, 0, 1, new String[0], 0.000D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.06D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(16, "marksman_2", SkillBranch.FIREARM, 9, 1, 1, new String[]{"marksman_1"}, 0.000D, 0.030D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.08D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(17, "lead_reading", SkillBranch.FIREARM, 8, 2, 1, new String[]{"marksman_2"}, 0.000D, 0.040D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.12D, 0, 0.00D, 0.020D, 0.000D, 0.000D, 0, 0),
            new SkillNode(18, "recoil_break", SkillBranch.FIREARM, 10, 2, 1, new String[]{"marksman_2"}, 0.000D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.14D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(19, "killbox_solution", SkillBranch.FIREARM, 9, 3, 1, new String[]{"lead_reading", "recoil_break"}, 0.000D, 0.060D, 0.420D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.18D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(20, "throw_1", SkillBranch.THROW, 12, 0, 1, new String[0], 0.000D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.05D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(21, "throw_2", SkillBranch.THROW, 12, 1, 1, new String[]{"throw_1"}, 0.000D, 0.030D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.06D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(22, "multi_angle", SkillBranch.THROW, 11, 2, 1, new String[]{"throw_2"}, 0.000D, 0.050D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.08D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(23, "impact_line", SkillBranch.THROW, 13, 2, 1, new String[]{"throw_2"}, 0.000D, 0.000D, 0.300D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.07D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(24, "storm_cast", SkillBranch.THROW, 12, 3, 1, new String[]{"multi_angle", "impact_line"}, 0.000D, 0.060D, 0.220D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.12D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(25, "survival_1", SkillBranch.SURVIVAL, 15, 0, 1, new String[0], 0.000D, 0.000D, 0.000D, 1.6D, 0.010D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(26, "survival_2", SkillBranch.SURVIVAL, 15, 1, 1, new String[]{"survival_1"}, 0.000D, 0.000D, 0.000D, 2.1D, 0.015D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(27, "regen_rhythm", SkillBranch.SURVIVAL, 14, 2, 1, new String[]{"survival_2"}, 0.000D, 0.000D, 0.000D, 1.8D, 0.000D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(28, "iron_resolve", SkillBranch.SURVIVAL, 16, 2, 1, new String[]{"survival_2"}, 0.000D, 0.000D, 0.240D, 0.0D, 0.030D, 0.030D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(29, "last_line", SkillBranch.SURVIVAL, 15, 3, 1, new String[]{"regen_rhythm", "iron_resolve"}, 0.000D, 0.040D, 0.280D, 3.2D, 0.030D, 0.020D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(30, "shadow_fit", SkillBranch.STEALTH, -1, 4, 1, new String[]{"phantom_presence"}, 0.004D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.010D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.060D, 0.000D, 0.000D, 0, 0),
            new SkillNode(31, "camouflage_mesh", SkillBranch.STEALTH, 1, 4, 1, new String[]{"phantom_presence"}, 0.000D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.05D, 1, 0.00D, 0.070D, 0.000D, 0.000D, 0, 0),
            new SkillNode(32, "patience_window", SkillBranch.STEALTH, 0, 5, 1, new String[]{"shadow_fit", "camouflage_mesh"}, 0.000D, 0.030D, 0.180D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.050D, 0.000D, 0.000D, 0, 0),
            new SkillNode(33, "false_signal", SkillBranch.STEALTH, -1, 6, 1, new String[]{"patience_window"}, 0.003D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.08D, 0, 0.00D, 0.080D, 0.000D, 0.030D, 0, 0),
            new SkillNode(34, "ghost_walk", SkillBranch.STEALTH, 1, 6, 1, new String[]{"patience_window"}, 0.006D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.014D, 0.01D, 0.00D, 0.00D, 1, 0.00D, 0.120D, 0.000D, 0.000D, 0, 0),
            new SkillNode(35, "sprint_frame", SkillBranch.AGILITY, 2, 4, 1, new String[]{"burst_motion"}, 0.006D, 0.030D, 0.000D, 0.0D, 0.0D, 0.0D, 0.018D, 0.00D, 0.00D, 0.00D, 0, 0.04D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(36, "wall_runner", SkillBranch.AGILITY, 4, 4, 1, new String[]{"burst_motion"}, 0.004D, 0.000D, 0.000D, 0.0D, 0.0D, 0.050D, 0.012D, 0.014D, 0.00D, 0.00D, 0, 0.05D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(37, "landing_recovery", SkillBranch.AGILITY, 3, 5, 1, new String[]{"sprint_frame", "wall_runner"}, 0.000D, 0.000D, 0.000D, 0.0D, 0.020D, 0.020D, 0.008D, 0.00D, 0.00D, 0.00D, 1, 0.06D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(38, "air_sprint", SkillBranch.AGILITY, 2, 6, 1, new String[]{"landing_recovery"}, 0.008D, 0.000D, 0.000D, 0.0D, 0.0D, 0.0D, 0.010D, 0.03D, 0.00D, 0.00D, 0, 0.06D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(39, "overclock_stride", SkillBranch.AGILITY, 4, 6, 1, new String[]{"landing_recovery"}, 0.014D, 0.050D, 0.000D, 0.0D, 0.018D, 0.030D, 0.020D, 0.02D, 0.00D, 0.00D, 1, 0.10D, 0.000D, 0.000D, 0.020D, 0, 0),
            new SkillNode(40, "blade_dance", SkillBranch.COMBAT, 5, 4, 1, new String[]{"killing_form"}, 0.000D, 0.080D, 0.280D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(41, "tendon_cut", SkillBranch.COMBAT, 7, 4, 1, new String[]{"killing_form"}, 0.000D, 0.000D, 0.450D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.04D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(42, "hunter_posture", SkillBranch.COMBAT, 6, 5, 1, new String[]{"blade_dance", "tendon_cut"}, 0.004D, 0.040D, 0.180D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.030D, 0.000D, 0.000D, 0, 0),
            new SkillNode(43, "execution_rush", SkillBranch.COMBAT, 5, 6, 1, new String[]{"hunter_posture"}, 0.000D, 0.090D, 0.250D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 1, 0),
            new SkillNode(44, "vital_break", SkillBranch.COMBAT, 7, 6, 1, new String[]{"hunter_posture"}, 0.000D, 0.040D, 0.650D, 0.0D, 0.020D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 1, 0),
            new SkillNode(45, "snap_sight", SkillBranch.FIREARM, 8, 4, 1, new String[]{"killbox_solution"}, 0.000D, 0.020D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.10D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(46, "burst_logic", SkillBranch.FIREARM, 10, 4, 1, new String[]{"killbox_solution"}, 0.000D, 0.030D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.12D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(47, "drag_compensation", SkillBranch.FIREARM, 9, 5, 1, new String[]{"snap_sight", "burst_logic"}, 0.000D, 0.030D, 0.100D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.14D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(48, "chamber_pressure", SkillBranch.FIREARM, 8, 6, 1, new String[]{"drag_compensation"}, 0.000D, 0.000D, 0.240D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.08D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 1),
            new SkillNode(49, "terminal_solution", SkillBranch.FIREARM, 10, 6, 1, new String[]{"drag_compensation"}, 0.000D, 0.040D, 0.360D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.00D, 0.18D, 1, 0.00D, 0.000D, 0.000D, 0.030D, 0, 1),
            new SkillNode(50, "quick_draw", SkillBranch.THROW, 11, 4, 1, new String[]{"storm_cast"}, 0.000D, 0.040D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.08D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(51, "shrapnel_geometry", SkillBranch.THROW, 13, 4, 1, new String[]{"storm_cast"}, 0.000D, 0.000D, 0.120D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.04D, 0.00D, 0, 0.00D, 0.000D, 0.120D, 0.000D, 0, 1),
            new SkillNode(52, "rebound_arc", SkillBranch.THROW, 12, 5, 1, new String[]{"quick_draw", "shrapnel_geometry"}, 0.000D, 0.040D, 0.140D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.10D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(53, "saturation_cast", SkillBranch.THROW, 11, 6, 1, new String[]{"rebound_arc"}, 0.000D, 0.050D, 0.000D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.10D, 0.00D, 0, 0.00D, 0.000D, 0.140D, 0.000D, 1, 0),
            new SkillNode(54, "cataclysm_cast", SkillBranch.THROW, 13, 6, 1, new String[]{"rebound_arc"}, 0.000D, 0.060D, 0.180D, 0.0D, 0.0D, 0.0D, 0.00D, 0.00D, 0.14D, 0.00D, 1, 0.00D, 0.000D, 0.200D, 0.030D, 1, 0),
            new SkillNode(55, "field_medicine", SkillBranch.SURVIVAL, 14, 4, 1, new String[]{"last_line"}, 0.000D, 0.000D, 0.000D, 2.0D, 0.000D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(56, "armored_breath", SkillBranch.SURVIVAL, 16, 4, 1, new String[]{"last_line"}, 0.000D, 0.000D, 0.000D, 2.5D, 0.020D, 0.010D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(57, "shock_absorb", SkillBranch.SURVIVAL, 15, 5, 1, new String[]{"field_medicine", "armored_breath"}, 0.000D, 0.000D, 0.000D, 1.8D, 0.040D, 0.020D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(58, "stubborn_core", SkillBranch.SURVIVAL, 14, 6, 1, new String[]{"shock_absorb"}, 0.000D, 0.000D, 0.120D, 3.2D, 0.020D, 0.0D, 0.00D, 0.00D, 0.00D, 0.00D, 1, 0.00D, 0.000D, 0.000D, 0.000D, 0, 0),
            new SkillNode(59, "immortal_tempo", SkillBranch.SURVIVAL, 16, 6, 1, new String[]{"shock_absorb"}, 0.000D, 0.040D, 0.000D, 4.0D, 0.030D, 0.020D, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0.00D, 0.000D, 0.000D, 0.040D, 0, 0)
        );
    }

    /**
     * Map.copyOf returns an unmodifiable map and throws on a null id or node. If two nodes shared
     * an id, the later put would replace the earlier, so node(id) would return the later node.
     */
    private static Map<String, SkillNode> indexNodes(List<SkillNode> nodes) {
        Map<String, SkillNode> indexed = new LinkedHashMap<>();
        for (SkillNode node : nodes) {
            indexed.put(node.id(), node);
        }
        return Map.copyOf(indexed);
    }

    public enum SkillBranch {
        STEALTH(0x5AA672),
        AGILITY(0x55A7E2),
        COMBAT(0xD35E4B),
        FIREARM(0xCBAA4E),
        THROW(0x9E72D8),
        SURVIVAL(0x7E8F98);

        private final int color;

        SkillBranch(int color) {
            this.color = color;
        }

        public int color() {
            return this.color;
        }
    }

    /**
     * Outcomes of unlock. The stored mask changes only with SUCCESS, and INVALID means the id
     * matched no node.
     */
    public enum UnlockResult {
        SUCCESS,
        INVALID,
        ALREADY_UNLOCKED,
        NO_POINTS,
        PREREQUISITE_MISSING
    }

    /**
     * Immutable definition of one node. The record's equals and hashCode compare the prerequisites
     * array by reference, not by content, and the accessor returns the same array the record
     * holds.
     */
    public record SkillNode(
        int index,
        String id,
        SkillBranch branch,
        int gridX,
        int gridY,
        int cost,
        String[] prerequisites,
        double movementSpeedBonus,
        double attackSpeedBonus,
        double attackDamageBonus,
        double maxHealthBonus,
        double knockbackResistanceBonus,
        double stepHeightBonus,
        double walkingSpeedBonus,
        double flyingSpeedBonus,
        double throwSpeedBonus,
        double firearmControl,
        int cooldownReduction,
        double jumpAssist,
        double stealthBonus,
        double gadgetPotency,
        double expGainBonus,
        int knifeVolleyBonus,
        int shotgunPelletBonus
    ) {
        /**
         * Translation keys built from the id; for example, stealth_1 gives
         * skill.ansatsu_classroom.stealth_1.title, so renaming an id changes both keys.
         */
        public String titleKey() { return "skill.ansatsu_classroom." + this.id + ".title"; }
        public String descriptionKey() { return "skill.ansatsu_classroom." + this.id + ".description"; }
        /**
         * Arrays.asList returns a fixed-size view backed by the array, so calling set on the list
         * writes through to the node's prerequisites, while add or remove throws.
         */
        public List<String> prerequisiteList() { return Arrays.asList(this.prerequisites); }
    }

    /**
     * Lets record accessors such as SkillNode::stealthBonus be passed to sum; the int version
     * below serves sumInt without boxing.
     */
    @FunctionalInterface private interface NodeValueExtractor { double extract(SkillNode node); }
    @FunctionalInterface private interface IntNodeValueExtractor { int extract(SkillNode node); }
}
