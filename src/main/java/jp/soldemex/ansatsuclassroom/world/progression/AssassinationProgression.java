/*
 * Tracks a player's assassination experience in persistent player NBT and turns it into gameplay
 * effects. The reward methods add experience on the server. addExp then recomputes the rank,
 * reapplies attribute modifiers and ability speeds through applyRankBonuses, announces rank-ups
 * and new evolution points, and pushes exp plus the skill mask to the client with syncState;
 * applyClientSync writes those values back on the other side. The public query methods combine the
 * rank, two logarithmic curves (masteryLevel and veteranGrowth) and AssassinationSkillTree bonuses
 * into weapon multipliers, counts and cooldowns. The class keeps its own values in the compound
 * returned by data, which also records what was last applied so that unchanged bonuses are
 * skipped.
 */
package jp.soldemex.ansatsuclassroom.world.progression;

import java.util.UUID;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.network.ModNetwork;
import jp.soldemex.ansatsuclassroom.network.packet.SkillTreeStatePacket;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.AssassinOutfitItem;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds static methods only; the private constructor blocks instances.
 */
public final class AssassinationProgression {
    /**
     * Keys inside the progression compound. The three Applied tags record the rank id, exp and
     * skill mask that the current modifiers were computed from.
     */
    private static final String PLAYER_PERSISTED_TAG = "PlayerPersisted";
    private static final String ROOT_TAG = "AnsatsuClassroomProgression";
    private static final String EXP_TAG = "AssassinationExp";
    private static final String APPLIED_RANK_TAG = "AppliedRank";
    private static final String APPLIED_EXP_TAG = "AppliedExp";
    private static final String APPLIED_SKILL_MASK_TAG = "AppliedSkillMask";

    /**
     * Fixed modifier UUIDs let each apply step find and replace its own modifier instead of
     * stacking a new one on every refresh.
     */
    private static final UUID MOVE_BONUS_ID = UUID.fromString("e3507e4c-a287-4b30-93bc-a1cd554f2422");
    private static final UUID ATTACK_SPEED_BONUS_ID = UUID.fromString("a275c5e0-ff1d-4d1d-9f5c-d70417cf6917");
    private static final UUID ATTACK_DAMAGE_BONUS_ID = UUID.fromString("81d8cb47-1eb2-435b-b83f-41faecbb9ac2");
    private static final UUID MAX_HEALTH_BONUS_ID = UUID.fromString("d2fdf8bb-0cb4-4c69-ae5f-50419dfb6419");
    private static final UUID KNOCKBACK_RESISTANCE_BONUS_ID = UUID.fromString("70f6e7d1-699a-4d0f-bf66-25d1e7b8f2d0");

    private static final float BASE_WALKING_SPEED = 0.1f;
    private static final float BASE_FLYING_SPEED = 0.05f;
    /**
     * Step height is always set as this base plus stepHeightBonus, both when applying and when
     * checking for drift.
     */
    private static final float BASE_STEP_HEIGHT = 0.6f;

    private AssassinationProgression() {
    }

    public static int getExp(Player player) {
        return data(player).m_128451_(EXP_TAG);
    }

    /**
     * The rank is never stored; it is derived from exp on every call.
     */
    public static AssassinationRank getRank(Player player) {
        return AssassinationRank.fromExp(getExp(player));
    }

    public static int getAvailableEvolutionPoints(Player player) {
        return AssassinationSkillTree.availableEvolutionPoints(player);
    }

    /**
     * Attempts give a base of 50 exp and hits give 500, each scaled by the skill-tree exp bonus.
     * Players that are not ServerPlayer get nothing.
     */
    public static void rewardAttempt(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            addExp(serverPlayer, scaledExpGain(serverPlayer, 50), false);
        }
    }

    /**
     * The true flag makes addExp post the hit message instead of the attempt message.
     */
    public static void rewardHit(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            addExp(serverPlayer, scaledExpGain(serverPlayer, 500), true);
        }
    }

    /**
     * Rewards an attempt only when a living Korosensei inside a box reaching 72 blocks from origin
     * on each axis lies roughly along the look direction. It stops at the first match and returns
     * whether exp was given.
     */
    public static boolean rewardAttemptIfKorosenseiInSight(Level level, Player player, Vec3 origin, Vec3 lookDirection) {
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        // Normalised once so that the dot product below is the cosine of the angle to each target.
        Vec3 direction = lookDirection.m_82541_();
        AABB searchBox = new AABB(origin, origin).m_82400_(72.0D);
        for (KorosenseiEntity korosensei : level.m_6443_(KorosenseiEntity.class, searchBox, LivingEntity::m_6084_)) {
            // Aims at the entity's mid-height point rather than its feet.
            Vec3 toEntity = korosensei.m_20182_().m_82520_(0.0D, korosensei.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
            // A target almost exactly at the origin has no usable direction to normalise, so it
            // counts as seen.
            if (toEntity.m_82556_() < 1.0E-4D) {
                addExp(serverPlayer, scaledExpGain(serverPlayer, 50), false);
                return true;
            }
            // Counts as an attempt when the target lies within the look cone
            if (direction.m_82526_(toEntity.m_82541_()) > 0.72D) {
                addExp(serverPlayer, scaledExpGain(serverPlayer, 50), false);
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes and applies the bonuses only when something changed: rank, exp or skill mask, a
     * drift between the expected and actual values, or the periodic refresh. The server branch
     * sets attribute modifiers and abilities, while the client branch only sets step height and
     * ability speeds. The Applied tags are written after applying so that the next call can skip.
     */
    public static void applyRankBonuses(Player player) {
        AssassinationRank rank = getRank(player);
        int exp = getExp(player);
        CompoundTag data = data(player);
        boolean rankChanged = !rank.id().equals(data.m_128461_(APPLIED_RANK_TAG));
        // A missing tag counts as a change, so the first call on a player always applies.
        boolean expChanged = !data.m_128441_(APPLIED_EXP_TAG) || data.m_128451_(APPLIED_EXP_TAG) != exp;
        long skillMask = AssassinationSkillTree.unlockedMask(player);
        boolean skillMaskChanged = !data.m_128441_(APPLIED_SKILL_MASK_TAG)
                || data.m_128454_(APPLIED_SKILL_MASK_TAG) != skillMask;
        // Example: tickCount 40 refreshes and 41 does not, so bonuses are reasserted every 20
        // ticks even when no change is detected.
        boolean periodicRefresh = player.f_19797_ % 20 == 0;
        boolean abilitiesDrifted = abilitiesDrifted(player, rank);
        // Attribute drift is checked only on the server, the only side that applies modifiers.
        if (!player.m_9236_().f_46443_) {
            boolean modifiersDrifted = modifiersDrifted(player, rank);
            if (!rankChanged && !expChanged && !skillMaskChanged && !periodicRefresh && !modifiersDrifted && !abilitiesDrifted) {
                return;
            }
            applyMovementBonus(player, rank);
            applyAttackSpeedBonus(player, rank);
            applyAttackDamageBonus(player, rank);
            applyMaxHealthBonus(player, rank);
            applyKnockbackResistanceBonus(player, rank);
            applyAbilityMobilityBonuses(player, rank);
            data.m_128359_(APPLIED_RANK_TAG, rank.id());
            data.m_128405_(APPLIED_EXP_TAG, exp);
            data.m_128356_(APPLIED_SKILL_MASK_TAG, skillMask);
            return;
        }
        // On the client, attribute drift is ignored because this branch never touches attributes.
        if (!rankChanged && !expChanged && !skillMaskChanged && !periodicRefresh && !abilitiesDrifted) {
            return;
        }
        applyClientMobilityBonuses(player, rank);
        data.m_128359_(APPLIED_RANK_TAG, rank.id());
        data.m_128405_(APPLIED_EXP_TAG, exp);
        data.m_128356_(APPLIED_SKILL_MASK_TAG, skillMask);
    }

    public static float knifeVelocityMultiplier(Player player) {
        return throwSpeedMultiplier(player);
    }

    /**
     * Example with a throw multiplier of 1.0 and every other term zero: 0.9 + 0.18 = 1.08. The
     * skill tree's throw-speed bonus enters twice, once inside throwSpeedMultiplier and once
     * scaled by 0.10.
     */
    public static float grenadeVelocityMultiplier(Player player) {
        return 0.9F + throwSpeedMultiplier(player) * 0.18F + masteryLevel(player) * 0.03F + veteranGrowth(player) * 0.02F
                + AssassinationSkillTree.throwSpeedBonus(player) * 0.10F
                + AssassinationSkillTree.gadgetPotency(player) * 0.08F;
    }

    /**
     * Starts at 1.0, so beamPulseDuration only grows once potency exceeds 1.
     */
    public static float gadgetPotency(Player player) {
        return 1.0F + masteryLevel(player) * 0.02F + veteranGrowth(player) * 0.03F
                + AssassinationSkillTree.gadgetPotency(player);
    }

    /**
     * Clamped at zero so that a large reduction cannot make the cooldown negative. The sniper and
     * shotgun cooldowns clamp at 1 instead, and the sniper subtracts the reduction twice.
     */
    public static int knifeCooldown(Player player, int baseCooldown) {
        return Math.max(0, baseCooldown - cooldownReduction(player));
    }

    /**
     * Example: base 4 at INTERMEDIATE with mastery 1.2 and no veteran growth gives 4 - 1 -
     * floor(1.02) - 0 = 2. The result never drops below 1.
     */
    public static int rifleBurstInterval(Player player, int baseInterval) {
        int rankReduction = switch (getRank(player)) {
            case NONE, BEGINNER -> 0;
            case INTERMEDIATE, PRO -> 1;
        };
        return Math.max(1, baseInterval - rankReduction - Mth.m_14143_(masteryLevel(player) * 0.85F)
                - Mth.m_14143_(veteranGrowth(player) * 1.10F));
    }

    /**
     * Same shape as the rifle interval, but BEGINNER already earns the rank step and both curve
     * factors are larger.
     */
    public static int smgBurstInterval(Player player, int baseInterval) {
        int rankReduction = switch (getRank(player)) {
            case NONE -> 0;
            case BEGINNER, INTERMEDIATE, PRO -> 1;
        };
        return Math.max(1, baseInterval - rankReduction - Mth.m_14143_(masteryLevel(player) * 0.95F)
                - Mth.m_14143_(veteranGrowth(player) * 1.25F));
    }

    /**
     * The rank sets the base, and the curve terms add on top with no cap.
     */
    public static float rifleVelocityMultiplier(Player player) {
        float baseMultiplier = switch (getRank(player)) {
            case NONE -> 1.00F;
            case BEGINNER -> 1.05F;
            case INTERMEDIATE -> 1.12F;
            case PRO -> 1.20F;
        };
        return baseMultiplier + masteryLevel(player) * 0.08F + veteranGrowth(player) * 0.05F;
    }

    /**
     * Growth divides the rank's spread, so more growth tightens it. Example: a rank multiplier of
     * 1.0 and growth of 1.25 give 0.8. The result is floored at 0.08.
     */
    public static float firearmSpreadMultiplier(Player player) {
        float growth = 1.0F + masteryLevel(player) * 0.16F + veteranGrowth(player) * 0.12F
                + AssassinationSkillTree.firearmControl(player);
        return Math.max(0.08F, getRank(player).firearmSpreadMultiplier() / growth);
    }

    /**
     * Sum of the skill and outfit contributions, with no clamp here.
     */
    public static float jumpAssist(Player player) {
        return AssassinationSkillTree.jumpAssist(player) + AssassinOutfitItem.jumpAssist(player);
    }

    /**
     * Clamped to the range 0 to 0.55, so the combined skill and outfit values can neither exceed
     * that penalty nor go negative.
     */
    public static float korosenseiDetectionPenalty(Player player) {
        return Mth.m_14036_(AssassinationSkillTree.stealthBonus(player) + AssassinOutfitItem.awarenessPenalty(player),
                0.0F, 0.55F);
    }

    /**
     * The curve terms are rounded to the nearest integer, so mastery of 0.4 alone adds round(0.52)
     * = 1 pellet.
     */
    public static int shotgunPelletCount(Player player, int basePellets) {
        return basePellets + getRank(player).shotgunPelletBonus()
                + Math.round(masteryLevel(player) * 1.3F + veteranGrowth(player) * 2.0F)
                + AssassinationSkillTree.shotgunPelletBonus(player);
    }

    /**
     * The curve terms are floored and kept non-negative. Example: mastery of 1.0 alone gives
     * floor(0.75) = 0 extra knives.
     */
    public static int knifeVolleyCount(Player player) {
        return getRank(player).knifeVolleyCount()
                + Math.max(0, Mth.m_14143_(masteryLevel(player) * 0.75F + veteranGrowth(player) * 1.25F))
                + AssassinationSkillTree.knifeVolleyBonus(player);
    }

    /**
     * Example: potency 1.3 gives 5 + floor(1.2) = 6, while potency at or below 1 keeps the base of
     * 5.
     */
    public static int beamPulseDuration(Player player) {
        return 5 + Math.max(0, Mth.m_14143_((gadgetPotency(player) - 1.0F) * 4.0F));
    }

    public static int sniperCooldown(Player player, int baseCooldown) {
        return Math.max(1, baseCooldown - cooldownReduction(player) * 2);
    }

    public static int shotgunCooldown(Player player, int baseCooldown) {
        return Math.max(1, baseCooldown - cooldownReduction(player));
    }

    /**
     * Copies the persisted progression from one player to its clone, then overwrites the clone's
     * applied markers so that they no longer describe what was applied to the first player's
     * attributes.
     */
    public static void copyPersistentData(Player original, Player clone) {
        CompoundTag originalPersisted = original.getPersistentData().m_128469_(PLAYER_PERSISTED_TAG);
        // An empty persisted compound is not copied over the clone's.
        if (!originalPersisted.m_128456_()) {
            clone.getPersistentData().m_128365_(PLAYER_PERSISTED_TAG, originalPersisted.m_6426_());
        }
        // These markers are written after the copy, so they replace the copied values.
        data(clone).m_128359_(APPLIED_RANK_TAG, "");
        data(clone).m_128405_(APPLIED_EXP_TAG, Integer.MIN_VALUE);
        data(clone).m_128356_(APPLIED_SKILL_MASK_TAG, Long.MIN_VALUE);
    }

    /**
     * Gives feedback for each result: success posts the unlocked node's title, and missing points
     * or a missing prerequisite each post their own message. Other results post nothing.
     */
    public static AssassinationSkillTree.UnlockResult unlockSkillNode(ServerPlayer player, String nodeId) {
        AssassinationSkillTree.UnlockResult result = AssassinationSkillTree.unlock(player, nodeId);
        if (result == AssassinationSkillTree.UnlockResult.SUCCESS) {
            // Reapplied right away so that the new node's bonuses take effect before the sync.
            applyRankBonuses(player);
            AssassinationSkillTree.SkillNode node = AssassinationSkillTree.node(nodeId);
            if (node != null) {
                player.m_5661_(Component.m_237110_("message.ansatsu_classroom.skill_node_unlocked",
                        Component.m_237115_(node.titleKey())), false);
            }
        } else if (result == AssassinationSkillTree.UnlockResult.NO_POINTS) {
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.no_evolution_points"), true);
        } else if (result == AssassinationSkillTree.UnlockResult.PREREQUISITE_MISSING) {
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.skill_locked"), true);
        }
        // Synced even after a failed unlock, so the client's view is refreshed from server state.
        syncState(player);
        return result;
    }

    /**
     * Sends only exp and the unlocked mask, and only to this player; everything else is derived
     * from these two values.
     */
    public static void syncState(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SkillTreeStatePacket(getExp(player),
                AssassinationSkillTree.unlockedMask(player)));
    }

    /**
     * Receiving side of syncState. Negative exp is stored as zero, the mask is written straight
     * into the progression compound, and bonuses are reapplied from the new values.
     */
    public static void applyClientSync(Player player, int exp, long unlockedMask) {
        CompoundTag data = data(player);
        data.m_128405_(EXP_TAG, Math.max(0, exp));
        data.m_128356_("UnlockedSkillMask", unlockedMask);
        applyRankBonuses(player);
    }

    /**
     * Order matters here. The old rank and points are captured before writing, bonuses are
     * reapplied before the heal so that it uses the new max health, and the sync goes last so that
     * the client gets the final exp.
     */
    private static void addExp(ServerPlayer player, int amount, boolean highReward) {
        int before = getExp(player);
        AssassinationRank previousRank = AssassinationRank.fromExp(before);
        int beforePoints = AssassinationSkillTree.totalEvolutionPoints(before);
        int after = before + amount;
        data(player).m_128405_(EXP_TAG, after);
        applyRankBonuses(player);
        AssassinationRank newRank = AssassinationRank.fromExp(after);
        if (newRank != previousRank) {
            grantRankAdvancement(player, newRank);
            // On a rank change, heals 3 plus a quarter of the new rank's health bonus, capped at
            // 8. Example: a bonus of 8 heals 5.
            player.m_5634_((float) Math.min(8.0D, 3.0D + newRank.maxHealthBonus() * 0.25D));
            player.m_5661_(Component.m_237110_("message.ansatsu_classroom.rank_up",
                    Component.m_237115_("rank.ansatsu_classroom." + newRank.id())), false);
        }
        // Evolution points are derived from total exp, so one gain may grant several. The message
        // shows both the gain and the new total.
        int afterPoints = AssassinationSkillTree.totalEvolutionPoints(after);
        if (afterPoints > beforePoints) {
            player.m_5661_(Component.m_237110_("message.ansatsu_classroom.evolution_points_gain",
                    afterPoints - beforePoints, afterPoints), false);
        }
        Component message = highReward
                ? Component.m_237110_("message.ansatsu_classroom.exp_gain_hit", amount, after)
                : Component.m_237110_("message.ansatsu_classroom.exp_gain_attempt", amount, after);
        player.m_5661_(message, true);
        syncState(player);
    }

    /**
     * Example: a base of 50 with a 0.25 bonus gives floor(62.5) = 62. The result never falls below
     * 1, even if the bonus drives the multiplier to zero or below.
     */
    private static int scaledExpGain(Player player, int baseAmount) {
        float multiplier = 1.0F + AssassinationSkillTree.expGainBonus(player);
        return Math.max(1, Mth.m_14143_(baseAmount * multiplier));
    }

    /**
     * NONE has no advancement, and a player without a server reference is skipped. The advancement
     * id is "ranks/" plus the rank id, awarded through its "unlock" criterion.
     */
    private static void grantRankAdvancement(ServerPlayer player, AssassinationRank rank) {
        if (rank == AssassinationRank.NONE || player.f_8924_ == null) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(AnsatsuClassroomMod.id("ranks/" + rank.id()));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlock");
        }
    }

    // Progression data lives under the persisted tag so it survives death and respawn
    static CompoundTag data(Player player) {
        // Missing compounds are created and attached before returning, so callers can write into
        // the result and their writes are kept.
        CompoundTag persistent = player.getPersistentData();
        CompoundTag persisted = persistent.m_128441_(PLAYER_PERSISTED_TAG)
                ? persistent.m_128469_(PLAYER_PERSISTED_TAG) : new CompoundTag();
        if (!persistent.m_128441_(PLAYER_PERSISTED_TAG)) {
            persistent.m_128365_(PLAYER_PERSISTED_TAG, persisted);
        }
        CompoundTag data = persisted.m_128441_(ROOT_TAG) ? persisted.m_128469_(ROOT_TAG) : new CompoundTag();
        if (!persisted.m_128441_(ROOT_TAG)) {
            persisted.m_128365_(ROOT_TAG, data);
        }
        return data;
    }

    /**
     * Each apply step first removes its previous modifier by UUID, then adds a fresh one only when
     * the bonus is positive, so a zero or negative bonus leaves no modifier at all.
     */
    private static void applyMovementBonus(Player player, AssassinationRank rank) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(MOVE_BONUS_ID);
        double bonus = movementSpeedBonus(player, rank);
        if (bonus > 0.0D) {
            attribute.m_22118_(new AttributeModifier(MOVE_BONUS_ID, "assassination_rank_move",
                    bonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * The attack speed, attack damage, max health and knockback bonuses are flat additions.
     * Movement speed uses MULTIPLY_TOTAL, so its bonus acts as a fraction of the total.
     */
    private static void applyAttackSpeedBonus(Player player, AssassinationRank rank) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22283_);
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(ATTACK_SPEED_BONUS_ID);
        double bonus = attackSpeedBonus(player, rank);
        if (bonus > 0.0D) {
            attribute.m_22118_(new AttributeModifier(ATTACK_SPEED_BONUS_ID, "assassination_rank_attack_speed",
                    bonus, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void applyAttackDamageBonus(Player player, AssassinationRank rank) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22281_);
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(ATTACK_DAMAGE_BONUS_ID);
        double bonus = attackDamageBonus(player, rank);
        if (bonus > 0.0D) {
            attribute.m_22118_(new AttributeModifier(ATTACK_DAMAGE_BONUS_ID, "assassination_rank_attack_damage",
                    bonus, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void applyMaxHealthBonus(Player player, AssassinationRank rank) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(MAX_HEALTH_BONUS_ID);
        double bonus = maxHealthBonus(player, rank);
        if (bonus > 0.0D) {
            attribute.m_22118_(new AttributeModifier(MAX_HEALTH_BONUS_ID, "assassination_rank_max_health",
                    bonus, AttributeModifier.Operation.ADDITION));
        }
        // Lowering the health bonus can leave current health above the new maximum, so health is
        // cut down to that maximum.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static void applyKnockbackResistanceBonus(Player player, AssassinationRank rank) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22278_);
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(KNOCKBACK_RESISTANCE_BONUS_ID);
        double bonus = knockbackResistanceBonus(player, rank);
        if (bonus > 0.0D) {
            attribute.m_22118_(new AttributeModifier(KNOCKBACK_RESISTANCE_BONUS_ID, "assassination_rank_knockback",
                    bonus, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Server version: step height is set unconditionally, and speeds only when they differ by more
     * than 0.0001. The player is sent an ability update only if a speed actually changed.
     */
    private static void applyAbilityMobilityBonuses(Player player, AssassinationRank rank) {
        player.m_274367_(BASE_STEP_HEIGHT + stepHeightBonus(player, rank));
        boolean changed = false;
        float walkingSpeed = walkingSpeed(player, rank);
        float flyingSpeed = flyingSpeed(player, rank);
        if (Math.abs(player.m_150110_().m_35947_() - walkingSpeed) > 0.0001F) {
            player.m_150110_().m_35948_(walkingSpeed);
            changed = true;
        }
        if (Math.abs(player.m_150110_().m_35942_() - flyingSpeed) > 0.0001F) {
            player.m_150110_().m_35943_(flyingSpeed);
            changed = true;
        }
        if (player instanceof ServerPlayer serverPlayer && changed) {
            serverPlayer.m_6885_();
        }
    }

    /**
     * Client counterpart with the same targets, but no ability update is sent.
     */
    private static void applyClientMobilityBonuses(Player player, AssassinationRank rank) {
        float walkingSpeed = walkingSpeed(player, rank);
        float flyingSpeed = flyingSpeed(player, rank);
        player.m_274367_(BASE_STEP_HEIGHT + stepHeightBonus(player, rank));
        if (Math.abs(player.m_150110_().m_35947_() - walkingSpeed) > 0.0001F) {
            player.m_150110_().m_35948_(walkingSpeed);
        }
        if (Math.abs(player.m_150110_().m_35942_() - flyingSpeed) > 0.0001F) {
            player.m_150110_().m_35943_(flyingSpeed);
        }
    }

    /**
     * True if any of the five managed modifiers differs from what the current rank, curves and
     * skills call for.
     */
    private static boolean modifiersDrifted(Player player, AssassinationRank rank) {
        return modifierDrifted(player.m_21051_(Attributes.f_22279_), MOVE_BONUS_ID, movementSpeedBonus(player, rank))
                || modifierDrifted(player.m_21051_(Attributes.f_22283_), ATTACK_SPEED_BONUS_ID, attackSpeedBonus(player, rank))
                || modifierDrifted(player.m_21051_(Attributes.f_22281_), ATTACK_DAMAGE_BONUS_ID, attackDamageBonus(player, rank))
                || modifierDrifted(player.m_21051_(Attributes.f_22276_), MAX_HEALTH_BONUS_ID, maxHealthBonus(player, rank))
                || modifierDrifted(player.m_21051_(Attributes.f_22278_), KNOCKBACK_RESISTANCE_BONUS_ID, knockbackResistanceBonus(player, rank));
    }

    /**
     * A missing attribute never counts as drift. When the expected amount is non-positive, any
     * present modifier is drift, matching the apply steps that add none. Otherwise a missing
     * modifier, or one off by more than 1e-5, is drift.
     */
    private static boolean modifierDrifted(AttributeInstance attribute, UUID modifierId, double expectedAmount) {
        if (attribute == null) {
            return false;
        }
        AttributeModifier modifier = attribute.m_22111_(modifierId);
        if (expectedAmount <= 0.0D) {
            return modifier != null;
        }
        return modifier == null || Math.abs(modifier.m_22218_() - expectedAmount) > 1.0E-5D;
    }

    /**
     * Compares the current ability speeds and step height with their targets, using the same
     * 0.0001 tolerance as the apply steps.
     */
    private static boolean abilitiesDrifted(Player player, AssassinationRank rank) {
        return Math.abs(player.m_150110_().m_35947_() - walkingSpeed(player, rank)) > 0.0001F
                || Math.abs(player.m_150110_().m_35942_() - flyingSpeed(player, rank)) > 0.0001F
                || Math.abs(player.m_274421_() - (BASE_STEP_HEIGHT + stepHeightBonus(player, rank))) > 0.0001F;
    }

    private static float masteryLevel(Player player) {
        return masteryLevel(getExp(player));
    }

    /**
     * Grows logarithmically with exp, and the late term only starts past the PRO threshold.
     * Example below that threshold: exp 420 gives ln(2) * 0.28 ≈ 0.194. Zero or negative exp gives
     * 0.
     */
    private static float masteryLevel(int exp) {
        int clamped = Math.max(0, exp);
        if (clamped <= 0) {
            return 0.0F;
        }
        double early = Math.log1p(clamped / 420.0D) * 0.28D;
        double progressedBeyondPro = Math.max(0, clamped - AssassinationRank.PRO.requiredExp());
        double late = Math.log1p(progressedBeyondPro / 2600.0D) * 0.45D;
        return (float) (early + late);
    }

    private static float veteranGrowth(Player player) {
        return veteranGrowth(getExp(player));
    }

    /**
     * Zero until exp passes the PRO threshold. Example: 1800 exp past it gives ln(2) * 0.5 ≈
     * 0.347.
     */
    private static float veteranGrowth(int exp) {
        int overflow = Math.max(0, exp - AssassinationRank.PRO.requiredExp());
        if (overflow <= 0) {
            return 0.0F;
        }
        return (float) (Math.log1p(overflow / 1800.0D) * 0.50D);
    }

    /**
     * Rank base plus the curve terms and the skill bonus; knifeVelocityMultiplier returns this
     * value unchanged.
     */
    private static float throwSpeedMultiplier(Player player) {
        return getRank(player).throwSpeedMultiplier() + masteryLevel(player) * 0.11F + veteranGrowth(player) * 0.06F
                + AssassinationSkillTree.throwSpeedBonus(player);
    }

    /**
     * The curve terms are floored together, so they must add up to at least 1 before they shorten
     * any cooldown.
     */
    private static int cooldownReduction(Player player) {
        return getRank(player).cooldownReduction()
                + Mth.m_14143_(masteryLevel(player) * 1.40F + veteranGrowth(player) * 2.10F)
                + AssassinationSkillTree.cooldownReduction(player);
    }

    /**
     * Each bonus below follows one pattern: the rank's value, plus masteryLevel and veteranGrowth
     * with their own weights, plus the skill tree's bonus. Both curves re-read exp on each call.
     */
    private static double movementSpeedBonus(Player player, AssassinationRank rank) {
        return rank.movementSpeedBonus() + masteryLevel(player) * 0.028D + veteranGrowth(player) * 0.018D
                + AssassinationSkillTree.movementSpeedBonus(player);
    }

    private static double attackSpeedBonus(Player player, AssassinationRank rank) {
        return rank.attackSpeedBonus() + masteryLevel(player) * 0.70D + veteranGrowth(player) * 0.35D
                + AssassinationSkillTree.attackSpeedBonus(player);
    }

    private static double attackDamageBonus(Player player, AssassinationRank rank) {
        return rank.attackDamageBonus() + masteryLevel(player) * 0.95D + veteranGrowth(player) * 1.25D
                + AssassinationSkillTree.attackDamageBonus(player);
    }

    private static double maxHealthBonus(Player player, AssassinationRank rank) {
        return rank.maxHealthBonus() + masteryLevel(player) * 6.0D + veteranGrowth(player) * 14.0D
                + AssassinationSkillTree.maxHealthBonus(player);
    }

    /**
     * Capped at 1.0 before being applied.
     */
    private static double knockbackResistanceBonus(Player player, AssassinationRank rank) {
        return Math.min(1.0D, rank.knockbackResistanceBonus() + masteryLevel(player) * 0.06D
                + veteranGrowth(player) * 0.04D + AssassinationSkillTree.knockbackResistanceBonus(player));
    }

    private static float stepHeightBonus(Player player, AssassinationRank rank) {
        return rank.stepHeightBonus() + masteryLevel(player) * 0.06F + veteranGrowth(player) * 0.04F
                + AssassinationSkillTree.stepHeightBonus(player);
    }

    /**
     * These results are absolute ability speeds rather than bonuses, since they start from the
     * rank's own speed.
     */
    private static float walkingSpeed(Player player, AssassinationRank rank) {
        return rank.walkingSpeed() + masteryLevel(player) * 0.008F + veteranGrowth(player) * 0.004F
                + AssassinationSkillTree.walkingSpeedBonus(player);
    }

    private static float flyingSpeed(Player player, AssassinationRank rank) {
        return rank.flyingSpeed() + masteryLevel(player) * 0.006F + veteranGrowth(player) * 0.0035F
                + AssassinationSkillTree.flyingSpeedBonus(player);
    }
}
