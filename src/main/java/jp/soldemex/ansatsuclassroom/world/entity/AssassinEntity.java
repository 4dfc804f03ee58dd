/*
 * Drives a hostile pathfinding mob that hunts a KorosenseiEntity, with its behaviour scaled by one
 * of four tiers chosen from its entity type. Each call of m_8119_ refreshes the held weapon,
 * counts down cooldowns and resolves a target through resolveKorosenseiTarget. With no target it
 * idles toward removal; with one it runs tickAssault. tickAssault moves the mob to a point from
 * computeAssaultPosition, may dash, and then makes at most one attack: capture net, next burst
 * shot, knife, new burst or single bullet. Every ranged attack aims with computePrediction. A
 * shared combatAnalysis value rises while the target is visible and sharpens aim, lead and odds
 * across all of these steps.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiCaptureNetEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiKnifeProjectileEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AssassinEntity extends PathfinderMob {
    /**
     * Number of updates to wait between loadout checks.
     */
    private static final int LOADOUT_REFRESH_INTERVAL = 80;
    /**
     * Number of updates to wait between full searches for a target when none is cached.
     */
    private static final int TARGET_REFRESH_INTERVAL = 10;
    private static final int IDLE_DISCARD_TICKS = 900;
    private static final double IDLE_KEEPALIVE_PLAYER_RANGE = 96.0;

    /**
     * Learned skill, kept between 0.04 and 1.0. It grows by the tier learning rate while the
     * target is visible and shrinks otherwise, and it scales lead, spread, homing and the random
     * odds below.
     */
    private float combatAnalysis = 0.05f;
    /**
     * Cooldowns are counted down by one per update in m_8119_ and never go below zero; zero means
     * the action is ready.
     */
    private int fireCooldown;
    private int knifeCooldown;
    private int captureCooldown;
    private int dashCooldown;
    private int strafeTicks;
    /**
     * Either 1 or -1; sets the sign of the sideways offset in computeAssaultPosition.
     */
    private int strafeDirection = 1;
    /**
     * Shots still owed in the current burst. While this is above zero, tickAssault fires only
     * burst shots.
     */
    private int burstShotsRemaining;
    private int burstSpacingTicks;
    private int loadoutRefreshTicks;
    private int targetRefreshTicks;
    /**
     * Consecutive updates without a target. It is reset to zero whenever a target is found.
     */
    private int idleWithoutKorosenseiTicks;
    /**
     * Entity id of the last known target, or -1 for none. Lookups happen only when it is greater
     * than 0.
     */
    private int cachedKorosenseiId = -1;
    /**
     * Smoothed side to strafe toward. It starts at 1 and drifts toward the opposite of the sides
     * the target dodges to.
     */
    private float preferredSideBias = 1.0f;

    public AssassinEntity(final EntityType<? extends AssassinEntity> type, final Level level) {
        super(type, level);
        this.f_21364_ = 12;
    }

    /**
     * Starts from the Mob defaults and overrides six attributes with fixed values; it is the same
     * for every tier.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 32.0)
            .m_22268_(Attributes.f_22279_, 0.36)
            .m_22268_(Attributes.f_22277_, 72.0)
            .m_22268_(Attributes.f_22281_, 5.0)
            .m_22268_(Attributes.f_22284_, 4.0)
            .m_22268_(Attributes.f_22278_, 0.25);
    }

    /**
     * Registers five movement goals at priorities 0 to 4 and one target goal for the nearest
     * KorosenseiEntity. tickAssault also steers navigation directly on every update it runs.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.1, false));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, KorosenseiEntity.class, true));
    }

    /**
     * Gives true only after more than 200 idle updates and at a distance beyond 96. For example,
     * 250 idle updates at distance 100 give true, while the same count at distance 90 gives false.
     */
    public boolean m_6785_(final double distanceToClosestPlayer) {
        return this.idleWithoutKorosenseiTicks > 200 && distanceToClosestPlayer > IDLE_KEEPALIVE_PLAYER_RANGE;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when the level's f_46443_ flag is false.
        if (this.m_9236_().f_46443_) return;

        // The counter starts at 0, so the first update checks the loadout at once. After that,
        // each check resets the counter to 80, and it counts down to 0 before the next check.
        if (this.loadoutRefreshTicks > 0) {
            --this.loadoutRefreshTicks;
        } else {
            this.ensureLoadout();
            this.loadoutRefreshTicks = LOADOUT_REFRESH_INTERVAL;
        }

        if (this.fireCooldown > 0) --this.fireCooldown;
        if (this.knifeCooldown > 0) --this.knifeCooldown;
        if (this.captureCooldown > 0) --this.captureCooldown;
        if (this.dashCooldown > 0) --this.dashCooldown;
        if (this.strafeTicks > 0) --this.strafeTicks;
        if (this.burstSpacingTicks > 0) --this.burstSpacingTicks;
        if (this.targetRefreshTicks > 0) --this.targetRefreshTicks;

        final KorosenseiEntity korosensei = this.resolveKorosenseiTarget();
        // With no target, any burst and strafe in progress are dropped, so a later target starts
        // from a fresh state.
        if (korosensei == null) {
            ++this.idleWithoutKorosenseiTicks;
            this.burstShotsRemaining = 0;
            this.strafeTicks = 0;
            this.m_21573_().m_26573_();
            // Removal needs both more than 900 idle updates and m_45914_ returning false for the
            // 96-unit range around the mob.
            if (this.idleWithoutKorosenseiTicks > IDLE_DISCARD_TICKS
                && !this.m_9236_().m_45914_(this.m_20185_(), this.m_20186_(), this.m_20189_(), IDLE_KEEPALIVE_PLAYER_RANGE)) {
                this.m_146870_();
            }
            return;
        }

        // Any target resets the idle count, so removal needs an unbroken idle run.
        this.idleWithoutKorosenseiTicks = 0;
        this.tickAssault(korosensei);
    }

    /**
     * Tries three sources in order: the current m_5448_ target if it is a KorosenseiEntity passing
     * m_6084_; then the cached id looked up in the level; then KorosenseiEntity.findUnique. A
     * cached or newly found entity is also set as the target through m_6710_. Returns null when
     * all three fail.
     */
    private KorosenseiEntity resolveKorosenseiTarget() {
        if (this.m_5448_() instanceof KorosenseiEntity entity && entity.m_6084_()) {
            this.cachedKorosenseiId = entity.m_19879_();
            return entity;
        }

        if (this.cachedKorosenseiId > 0) {
            if (this.m_9236_().m_6815_(this.cachedKorosenseiId) instanceof KorosenseiEntity cached && cached.m_6084_()) {
                this.m_6710_(cached);
                return cached;
            }
            // A stale id is cleared so that later updates skip the lookup.
            this.cachedKorosenseiId = -1;
        }

        // The full search runs at most once per 10 updates, so a missing target does not cost a
        // search on every update.
        if (this.targetRefreshTicks > 0) {
            return null;
        }
        this.targetRefreshTicks = TARGET_REFRESH_INTERVAL;

        final KorosenseiEntity unique = KorosenseiEntity.findUnique(this.m_9236_());
        if (unique != null && unique.m_6084_()) {
            this.cachedKorosenseiId = unique.m_19879_();
            this.m_6710_(unique);
            return unique;
        }
        return null;
    }

    /**
     * Compares the entity type by identity against three registered types. Any other type falls
     * back to BEGINNER.
     */
    public AssassinTier getTier() {
        final EntityType<?> type = this.m_6095_();
        if (type == ModEntities.ASSASSIN_GOD.get()) return AssassinTier.GOD;
        if (type == ModEntities.ASSASSIN_PRO.get()) return AssassinTier.PRO;
        if (type == ModEntities.ASSASSIN_INTERMEDIATE.get()) return AssassinTier.INTERMEDIATE;
        return AssassinTier.BEGINNER;
    }

    /**
     * Replaces the main-hand item only when the held stack fails the m_150942_ comparison with the
     * tier's weapon, so repeat checks leave a matching stack alone.
     */
    private void ensureLoadout() {
        final ItemStack desired = switch (this.getTier()) {
            case BEGINNER -> new ItemStack(ModItems.ANTI_SENSEI_KNIFE.get());
            case INTERMEDIATE -> new ItemStack(ModItems.ANTI_SENSEI_RIFLE.get());
            case PRO -> new ItemStack(ModItems.ANTI_SENSEI_SNIPER.get());
            case GOD -> new ItemStack(ModItems.AI_TARGETING_HANDGUN.get());
        };
        if (!ItemStack.m_150942_(this.m_21205_(), desired)) {
            this.m_8061_(EquipmentSlot.MAINHAND, desired);
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        }
    }

    /**
     * The order of steps matters. Analysis and strafe state update first, then movement and the
     * dash, then at most one attack. Each early return ends the update, so two attacks never
     * happen in the same update.
     */
    private void tickAssault(final KorosenseiEntity target) {
        final AssassinTier tier = this.getTier();
        final double distance = this.m_20270_(target);
        final boolean canSee = this.m_142582_(target);

        if (canSee) {
            // While the target is visible, analysis grows by the learning rate, and by 2.35 times
            // that rate when the target is dodging. For example, PRO (0.028) against a dodging
            // target adds 0.028 + 0.0378 = 0.0658, capped at 1.
            this.combatAnalysis = Math.min(1.0f, this.combatAnalysis + tier.learningRate() + (target.getDodgingTicks() > 0 ? tier.learningRate() * 1.35f : 0.0f));
        } else {
            // Out of sight, analysis falls by 0.0035 per update down to a floor of 0.04.
            this.combatAnalysis = Math.max(0.04f, this.combatAnalysis - 0.0035f);
        }

        // The bias is fed the negated dodge side, so later strafes can lean away from where the
        // target tends to dodge.
        if (target.getDodgingTicks() > 0 && target.getDodgeSideDirection() != 0) {
            this.preferredSideBias = Mth.m_14179_(0.18f, this.preferredSideBias, -target.getDodgeSideDirection());
        }

        // Each new strafe lasts 14 to 25 updates in a random direction. From INTERMEDIATE up, the
        // direction is overridden: it mirrors an active dodge, or else it follows the bias once
        // the bias magnitude exceeds 0.15.
        if (this.strafeTicks <= 0) {
            this.strafeTicks = 14 + this.f_19796_.m_188503_(12);
            this.strafeDirection = this.f_19796_.m_188499_() ? 1 : -1;
            if (target.getDodgingTicks() > 0 && target.getDodgeSideDirection() != 0 && tier.ordinal() >= AssassinTier.INTERMEDIATE.ordinal()) {
                this.strafeDirection = -target.getDodgeSideDirection();
            } else if (tier.ordinal() >= AssassinTier.INTERMEDIATE.ordinal() && Math.abs(this.preferredSideBias) > 0.15f) {
                this.strafeDirection = this.preferredSideBias >= 0.0f ? 1 : -1;
            }
        }

        final Vec3 maneuverPoint = this.computeAssaultPosition(target, distance, tier);
        this.m_21573_().m_26519_(maneuverPoint.f_82479_, maneuverPoint.f_82480_, maneuverPoint.f_82481_, tier.moveSpeed());
        this.m_21391_(target, 180.0f, 180.0f);

        this.tryPressureDash(target, maneuverPoint, distance, canSee, tier);

        // Capture nets are thrown by PRO and GOD only, and a throw replaces every other attack in
        // that update.
        if (tier.ordinal() >= AssassinTier.PRO.ordinal() && this.captureCooldown <= 0 && canSee && this.shouldThrowCaptureNet(target, distance, tier)) {
            this.throwCaptureNet(target, tier);
            return;
        }

        // A running burst takes over firing, with one shot per spacing interval while the target
        // is visible. After the last shot, fireCooldown becomes the tier interval, one less when
        // analysis is above 0.82, and at least 2.
        if (this.burstShotsRemaining > 0) {
            if (canSee && this.burstSpacingTicks <= 0) {
                this.fireBullet(target, tier, true);
                this.burstShotsRemaining--;
                this.burstSpacingTicks = computeBurstSpacing(tier);
                if (this.burstShotsRemaining <= 0) {
                    this.fireCooldown = Math.max(2, tier.fireInterval() - (this.combatAnalysis > 0.82f ? 1 : 0));
                }
            }
            return;
        }

        // A new attack needs line of sight and an expired fireCooldown.
        if (!canSee || this.fireCooldown > 0) {
            return;
        }

        // Knife odds apply only under 6 units. For example, BEGINNER at analysis 0.5 has 0.45 +
        // 0.22 × 0.5 = 0.56.
        if (this.knifeCooldown <= 0 && distance < 6.0 && this.f_19796_.m_188501_() < tier.knifeChance() + this.combatAnalysis * 0.22f) {
            this.throwKnife(target, tier);
            return;
        }

        // The first burst shot fires now, so a 3-shot burst leaves 2 owed. Passing true tells
        // fireBullet not to set its own cooldown.
        if (shouldStartBurst(tier, distance)) {
            final int burstCount = computeBurstCount(tier);
            this.fireBullet(target, tier, true);
            this.burstShotsRemaining = Math.max(0, burstCount - 1);
            this.burstSpacingTicks = computeBurstSpacing(tier);
            if (this.burstShotsRemaining <= 0) {
                this.fireCooldown = Math.max(2, tier.fireInterval() - (this.combatAnalysis > 0.82f ? 1 : 0));
            }
            return;
        }

        this.fireBullet(target, tier, false);
    }

    /**
     * Leads the target position by its velocity times 0.55 to 0.9, depending on analysis. away
     * points from that spot to the mob, and side is its horizontal perpendicular; either one falls
     * back to +X when it is near zero. For GOD (range 22), under 15.84 the mob backs off 4.5 from
     * itself; over 26.84 it heads for the range ring with a small strafe; in between it holds the
     * ring with a strafe of 2.0 + 0.55 × ordinal.
     */
    private Vec3 computeAssaultPosition(final KorosenseiEntity target, final double distance, final AssassinTier tier) {
        final Vec3 anticipatedTarget = target.m_20182_().m_82549_(target.m_20184_().m_82490_(0.55 + this.combatAnalysis * 0.35));
        Vec3 away = this.m_20182_().m_82546_(anticipatedTarget);
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(1.0, 0.0, 0.0);
        }
        away = away.m_82541_();

        Vec3 side = new Vec3(-away.f_82481_, 0.0, away.f_82479_);
        if (side.m_82556_() < 1.0E-4) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();

        final double desiredRange = tier.desiredRange();
        Vec3 point;
        if (distance < desiredRange * 0.72) {
            point = this.m_20182_()
                .m_82549_(away.m_82490_(4.5))
                .m_82549_(side.m_82490_(this.strafeDirection * 2.1));
        } else if (distance > desiredRange * 1.22) {
            point = anticipatedTarget.m_82549_(away.m_82490_(desiredRange)).m_82549_(side.m_82490_(this.strafeDirection * 1.2));
        } else {
            point = anticipatedTarget.m_82549_(away.m_82490_(desiredRange)).m_82549_(side.m_82490_(this.strafeDirection * (2.0 + tier.ordinal() * 0.55)));
        }

        // PRO and GOD shift further against an active dodge, by 1.0 to 2.4 depending on analysis.
        if (tier.ordinal() >= AssassinTier.PRO.ordinal() && target.getDodgingTicks() > 0) {
            point = point.m_82549_(side.m_82490_(-target.getDodgeSideDirection() * (1.0 + this.combatAnalysis * 1.4)));
        }

        return point.m_82520_(0.0, 0.1, 0.0);
    }

    /**
     * Spawns one bullet 0.12 below eye height, aimed by computePrediction. It uses the tier damage
     * factor and a fixed 0.1 damage against other mobs. Only single shots set fireCooldown, to at
     * least 3; burst shots leave the cooldown to tickAssault.
     */
    private void fireBullet(final KorosenseiEntity target, final AssassinTier tier, final boolean fromBurst) {
        final Vec3 shooterEye = this.m_20182_().m_82520_(0.0, this.m_20192_(), 0.0);
        final Prediction prediction = this.computePrediction(target, shooterEye, tier);

        final AntiSenseiBulletEntity bullet = new AntiSenseiBulletEntity(this.m_9236_(), this);
        bullet.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.12, shooterEye.f_82481_);
        bullet.setKorosenseiDamageFactor(tier.damageFactor());
        bullet.setNormalMobDamage(0.1f);
        // Only PRO and GOD have a nonzero homing strength. They home once analysis exceeds 0.72,
        // with a strength scaled by analysis.
        if (tier.homingStrength() > 0.0f && this.combatAnalysis > 0.72f) {
            bullet.setHomingTarget(target, tier.homingStrength() * this.combatAnalysis);
        }
        bullet.m_6686_(prediction.aimDirection.f_82479_, prediction.aimDirection.f_82480_, prediction.aimDirection.f_82481_, tier.bulletSpeed(), prediction.spread);
        this.m_9236_().m_7967_(bullet);

        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11847_, this.m_5720_(), 0.75f, 0.82f + this.f_19796_.m_188501_() * 0.18f);
        if (!fromBurst) {
            this.fireCooldown = Math.max(3, tier.fireInterval() - (this.combatAnalysis > 0.82f ? 1 : 0));
        }
    }

    /**
     * The knife flies at 2.8 + 0.35 × ordinal with 55% of the bullet spread, but no less than
     * 0.02. Fire waits interval + 4, and further knives wait interval + 8 − 2 × ordinal, at least
     * 10. For GOD that gives 5 + 8 − 6 = 7, which is raised to 10.
     */
    private void throwKnife(final KorosenseiEntity target, final AssassinTier tier) {
        final Vec3 shooterEye = this.m_20182_().m_82520_(0.0, this.m_20192_(), 0.0);
        final Prediction prediction = this.computePrediction(target, shooterEye, tier);
        final AntiSenseiKnifeProjectileEntity knife = new AntiSenseiKnifeProjectileEntity(this.m_9236_(), this);
        knife.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.15, shooterEye.f_82481_);
        knife.m_6686_(prediction.aimDirection.f_82479_, prediction.aimDirection.f_82480_, prediction.aimDirection.f_82481_, 2.8f + tier.ordinal() * 0.35f, Math.max(0.02f, prediction.spread * 0.55f));
        this.m_9236_().m_7967_(knife);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12473_, this.m_5720_(), 0.7f, 0.9f + this.f_19796_.m_188501_() * 0.15f);
        this.fireCooldown = tier.fireInterval() + 4;
        this.knifeCooldown = Math.max(10, tier.fireInterval() + 8 - tier.ordinal() * 2);
    }

    /**
     * The net is slow, at 1.45 + 0.18 × ordinal. captureCooldown is 20 for PRO and 16 for GOD.
     * fireCooldown is raised to at least 6 but never shortened.
     */
    private void throwCaptureNet(final KorosenseiEntity target, final AssassinTier tier) {
        final Vec3 shooterEye = this.m_20182_().m_82520_(0.0, this.m_20192_(), 0.0);
        final Prediction prediction = this.computePrediction(target, shooterEye, tier);
        final AntiSenseiCaptureNetEntity net = new AntiSenseiCaptureNetEntity(this.m_9236_(), this);
        net.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.14, shooterEye.f_82481_);
        net.m_6686_(
            prediction.aimDirection.f_82479_,
            prediction.aimDirection.f_82480_,
            prediction.aimDirection.f_82481_,
            1.45f + tier.ordinal() * 0.18f,
            Math.max(0.01f, prediction.spread * 0.45f)
        );
        this.m_9236_().m_7967_(net);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12642_, this.m_5720_(), 0.8f, 0.72f + this.f_19796_.m_188501_() * 0.14f);
        this.captureCooldown = 28 - tier.ordinal() * 4;
        this.fireCooldown = Math.max(this.fireCooldown, 6);
    }

    /**
     * A net is allowed only between 7.5 and 24 units and never while full defense is active. It is
     * then certain when the target is dodging or its m_165925_ velocity value exceeds 0.14.
     * Otherwise the odds are 0.08 + 0.22 × read; GOD at analysis 1 has read 1.01 and odds of about
     * 0.30.
     */
    private boolean shouldThrowCaptureNet(final KorosenseiEntity target, final double distance, final AssassinTier tier) {
        if (distance < 7.5 || distance > 24.0) return false;
        if (target.isFullDefenseActive()) return false;
        final float read = this.combatAnalysis * (0.65f + tier.ordinal() * 0.12f);
        return target.getDodgingTicks() > 0 || target.m_20184_().m_165925_() > 0.14 || this.f_19796_.m_188501_() < (0.08f + read * 0.22f);
    }

    /**
     * Only for tiers above BEGINNER, with the target visible and within 55% to 145% of the desired
     * range. The dash always happens against an active dodge; otherwise the odds are 0.05 + 0.16 ×
     * analysis. It pushes toward maneuverPoint with length 0.42 + 0.08 × ordinal + 0.12 ×
     * analysis, and a vertical part of at least 0.04. The cooldown is 14, 12 or 10 from
     * INTERMEDIATE up.
     */
    private void tryPressureDash(final KorosenseiEntity target, final Vec3 maneuverPoint, final double distance, final boolean canSee, final AssassinTier tier) {
        if (this.dashCooldown > 0 || !canSee || tier == AssassinTier.BEGINNER) {
            return;
        }
        if (distance < tier.desiredRange() * 0.55 || distance > tier.desiredRange() * 1.45) {
            return;
        }
        if (target.getDodgingTicks() <= 0 && this.f_19796_.m_188501_() > 0.05f + this.combatAnalysis * 0.16f) {
            return;
        }
        final Vec3 dashVector = maneuverPoint.m_82546_(this.m_20182_());
        // A maneuver point at the mob's own position gives no direction to normalise.
        if (dashVector.m_82556_() < 1.0E-4) {
            return;
        }
        final Vec3 normalized = dashVector.m_82541_().m_82490_(0.42 + tier.ordinal() * 0.08 + this.combatAnalysis * 0.12);
        this.m_20256_(this.m_20184_().m_165921_(new Vec3(normalized.f_82479_, Math.max(0.04, normalized.f_82480_ + 0.06), normalized.f_82481_), 0.68));
        this.f_19812_ = true;
        this.dashCooldown = 16 - Math.min(6, tier.ordinal() * 2);
    }

    /**
     * Only INTERMEDIATE (under 18) and GOD (under 24) ever start bursts.
     */
    private static boolean shouldStartBurst(final AssassinTier tier, final double distance) {
        return switch (tier) {
            case BEGINNER -> false;
            case INTERMEDIATE -> distance < 18.0;
            case PRO -> false;
            case GOD -> distance < 24.0;
        };
    }

    private static int computeBurstCount(final AssassinTier tier) {
        return switch (tier) {
            case BEGINNER -> 1;
            case INTERMEDIATE -> 3;
            case PRO -> 1;
            case GOD -> 4;
        };
    }

    /**
     * Number of updates between burst shots; it is zero only for tiers that never burst.
     */
    private static int computeBurstSpacing(final AssassinTier tier) {
        return switch (tier) {
            case BEGINNER -> 0;
            case INTERMEDIATE -> 2;
            case PRO -> 0;
            case GOD -> 1;
        };
    }

    /**
     * Aims at 56% of the target's height. Velocity is scaled by 0.82 + analysis × leadFactor and
     * pushed sideways by the dodge signal, which is the active dodge side or the side inferred
     * from motion across the line of fire. The intercept time, scaled by 0.88 to 1.10, projects
     * the aim point, and an active dodge adds a further sideways offset. Spread drops by up to 74%
     * with analysis, down to the tier minimum. For example, INTERMEDIATE at analysis 0.5 gives
     * 0.14 × 0.63 = 0.0882.
     */
    private Prediction computePrediction(final KorosenseiEntity target, final Vec3 shooterEye, final AssassinTier tier) {
        final Vec3 targetPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.56, 0.0);
        final Vec3 velocity = target.m_20184_();

        final Vec3 toTarget = targetPoint.m_82546_(shooterEye);
        final Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
        final Vec3 side = horizontal.m_82556_() > 1.0E-4
            ? new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_).m_82541_()
            : new Vec3(1.0, 0.0, 0.0);
        final float dodgeSignal = target.getDodgingTicks() > 0 ? target.getDodgeSideDirection() : inferDodgeSide(shooterEye, targetPoint, velocity);

        final Vec3 predictedVelocity = velocity.m_82490_(0.82 + this.combatAnalysis * tier.leadFactor())
            .m_82549_(side.m_82490_(dodgeSignal * (0.08 + this.combatAnalysis * 0.26) * tier.dodgeReadFactor()));
        final double interceptTime = solveInterceptTime(shooterEye, targetPoint, predictedVelocity, tier.bulletSpeed());
        Vec3 predictedPoint = targetPoint.m_82549_(predictedVelocity.m_82490_(interceptTime * (0.88 + this.combatAnalysis * 0.22)));

        if (target.getDodgingTicks() > 0) {
            predictedPoint = predictedPoint.m_82549_(side.m_82490_(dodgeSignal * (0.25 + this.combatAnalysis * 0.55) * tier.dodgeReadFactor()));
        }

        final Vec3 aimDirection = predictedPoint.m_82546_(shooterEye).m_82541_();
        final float spread = Math.max(tier.minimumSpread(), tier.baseSpread() * (1.0f - this.combatAnalysis * 0.74f));
        return new Prediction(aimDirection, spread);
    }

    /**
     * Takes the sign of the horizontal cross product of the line of sight and the velocity. The
     * result is 1 or -1 for the side the target crosses toward, and 0 when it moves along the line
     * or barely moves.
     */
    private static float inferDodgeSide(final Vec3 shooterEye, final Vec3 targetPoint, final Vec3 velocity) {
        final Vec3 toTarget = targetPoint.m_82546_(shooterEye);
        final double cross = toTarget.f_82479_ * velocity.f_82481_ - toTarget.f_82481_ * velocity.f_82479_;
        if (Math.abs(cross) < 1.0E-4) {
            return 0.0f;
        }
        return (float)Math.signum(cross);
    }

    /**
     * Finds the smallest positive t where a point moving at velocity from relative meets a shot at
     * bulletSpeed, capped at 30. The roots come from a t² + b t + c = 0. Equal speeds make the
     * equation linear. With no usable root it falls back to distance / speed. Example: a target at
     * rest 16 away with speed 8 gives a = −64, b = 0, c = 256 and roots ±2, so t = 2.
     */
    private static double solveInterceptTime(final Vec3 shooterEye, final Vec3 targetPoint, final Vec3 velocity, final float bulletSpeed) {
        final Vec3 relative = targetPoint.m_82546_(shooterEye);
        final double speed = bulletSpeed;
        final double a = velocity.m_82556_() - speed * speed;
        final double b = 2.0 * relative.m_82526_(velocity);
        final double c = relative.m_82556_();

        if (Math.abs(a) < 1.0E-6) {
            return b < 0.0 ? Math.min(30.0, -c / b) : 0.0;
        }

        final double discriminant = b * b - 4.0 * a * c;
        if (discriminant < 0.0) {
            return Math.min(30.0, relative.m_82553_() / Math.max(0.001, speed));
        }

        final double sqrt = Math.sqrt(discriminant);
        final double t1 = (-b - sqrt) / (2.0 * a);
        final double t2 = (-b + sqrt) / (2.0 * a);
        double best = Double.POSITIVE_INFINITY;
        if (t1 > 0.0) best = t1;
        if (t2 > 0.0) best = Math.min(best, t2);
        if (!Double.isFinite(best)) {
            best = relative.m_82553_() / Math.max(0.001, speed);
        }
        return Math.min(30.0, best);
    }

    /**
     * Tuning values for each tier. The code compares ordinal(), so the BEGINNER to GOD order must
     * be kept, and the constructor arguments follow the order of the field list.
     */
    public enum AssassinTier {
        BEGINNER(11.0, 1.1, 18, 4.8f, 0.20f, 0.05f, 0.14f, 0.00f, 0.45f, 0.015f, 0.18f),
        INTERMEDIATE(14.5, 1.18, 11, 5.7f, 0.14f, 0.03f, 0.18f, 0.00f, 0.28f, 0.022f, 0.32f),
        PRO(18.0, 1.24, 8, 7.2f, 0.09f, 0.016f, 0.24f, 0.02f, 0.16f, 0.028f, 0.48f),
        GOD(22.0, 1.32, 5, 8.4f, 0.05f, 0.008f, 0.30f, 0.08f, 0.08f, 0.034f, 0.68f);

        private final double desiredRange;
        private final double moveSpeed;
        private final int fireInterval;
        private final float bulletSpeed;
        private final float baseSpread;
        private final float minimumSpread;
        private final float damageFactor;
        private final float homingStrength;
        private final float knifeChance;
        private final float learningRate;
        private final float dodgeReadFactor;

        AssassinTier(
            final double desiredRange,
            final double moveSpeed,
            final int fireInterval,
            final float bulletSpeed,
            final float baseSpread,
            final float minimumSpread,
            final float damageFactor,
            final float homingStrength,
            final float knifeChance,
            final float learningRate,
            final float dodgeReadFactor
        ) {
            this.desiredRange = desiredRange;
            this.moveSpeed = moveSpeed;
            this.fireInterval = fireInterval;
            this.bulletSpeed = bulletSpeed;
            this.baseSpread = baseSpread;
            this.minimumSpread = minimumSpread;
            this.damageFactor = damageFactor;
            this.homingStrength = homingStrength;
            this.knifeChance = knifeChance;
            this.learningRate = learningRate;
            this.dodgeReadFactor = dodgeReadFactor;
        }

        public double desiredRange() { return this.desiredRange; }
        public double moveSpeed() { return this.moveSpeed; }
        public int fireInterval() { return this.fireInterval; }
        public float bulletSpeed() { return this.bulletSpeed; }
        public float baseSpread() { return this.baseSpread; }
        public float minimumSpread() { return this.minimumSpread; }
        public float damageFactor() { return this.damageFactor; }
        public float homingStrength() { return this.homingStrength; }
        public float knifeChance() { return this.knifeChance; }
        public float learningRate() { return this.learningRate; }
        public float dodgeReadFactor() { return this.dodgeReadFactor; }
        /**
         * Gives 0.48, 0.66, 0.84 and 1.02 from BEGINNER to GOD.
         */
        public float leadFactor() { return 0.48f + this.ordinal() * 0.18f; }
    }

    /**
     * Holds the normalised aim direction and the spread that are passed to the projectile launch.
     */
    private record Prediction(Vec3 aimDirection, float spread) {
    }
}
