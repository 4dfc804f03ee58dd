/*
 * Runs a single, hard-to-hurt boss mob almost entirely from server-side state. Each m_8119_ call
 * counts down the synced dodge, then runs a fixed chain: weakness timers, full defense, hostility
 * and vendetta, capture, phone-call rush, evacuation, student support, part regrowth, fatigue and
 * learning, the catastrophe dive, speed, combat manoeuvres, projectile and hazard dodging, and
 * finally the face expression. m_6469_ classifies hits through KorosenseiCombatRules, and per-UUID
 * learning maps raise dodge skill and decay every tick. Five part integrities live in EnumMaps
 * mirrored to synced data, and other classes drive the mob through public hooks such as
 * answerPhoneCall and onStudentKilled.
 */
package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingHandgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiCaptureLauncherItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiGrenadeItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiKnifeItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiRifleItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiShotgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiSmgItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiSniperItem;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps two kinds of state: synced accessors, read through the public getters and written through
 * the private setters, and plain fields that the tick and damage paths change and that
 * m_7380_/m_7378_ persist. The three part EnumMaps must hold every KorosenseiBodyPart at all
 * times, because almost every reader unboxes get() directly.
 */
public final class KorosenseiEntity extends PathfinderMob {
    /**
     * IDLE outside the sequence. tickCatastrophe moves IDLE to ASCENT once the countdown reaches
     * 0, ASCENT to DIVE at 100 blocks above catastropheGroundY, and DIVE back to IDLE on impact.
     * Any non-IDLE phase makes m_6469_, applyCaptureNet and applyAntiSenseiBlockContact return
     * false and blocks dodging and full defense.
     */
    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    /**
     * serializedId is the integer stored in DODGE_STYLE. FRENZY is used for forced, multi-threat
     * and hazard dodges and lasts 14 ticks, against 10 for NORMAL. NONE is written back when the
     * dodge countdown hits zero in m_8119_.
     */
    private enum DodgeStyle {
        NONE(0),
        NORMAL(1),
        FRENZY(2);

        private final int serializedId;

        DodgeStyle(int serializedId) {
            this.serializedId = serializedId;
        }

        public int serializedId() {
            return this.serializedId;
        }
    }

    /**
     * Recomputed on every use by evaluateBehaviorState, checked in the order EXHAUSTED, DESPERATE,
     * ADAPTIVE, otherwise CONFIDENT. Exhaustive switches across the class pick ranges, speeds,
     * intervals and chances from it, so a new constant needs a branch in each of them.
     */
    private enum BehaviorState {
        CONFIDENT,
        ADAPTIVE,
        DESPERATE,
        EXHAUSTED
    }

    /**
     * Chosen per strike by resolveAttackProfile. SUBDUE and EXECUTE can turn a strike into a
     * capture when the target is low. Each profile also shifts strike damage, from -2.2 to +4.5,
     * and knockback, from -0.25 to +0.32.
     */
    private enum AttackProfile {
        HOLD_BACK,
        PRESSURE,
        SUBDUE,
        EXECUTE
    }

    /**
     * Output of predictProjectileThreat: the body part a projectile would reach first, the entry
     * point on that part's inflated hitbox, and the fractional number of ticks until it gets
     * there.
     */
    private record ThreatProjection(KorosenseiBodyPart bodyPart, Vec3 impactPoint, double ticksToImpact) {
    }

    /**
     * The same idea for a protected student's box. It carries the projectile so
     * tickSupportResponse can remove it once the mob is close to the intercept point.
     */
    private record ProjectileInterceptPlan(Projectile projectile, Vec3 interceptPoint, double ticksToImpact) {
    }

    /**
     * Synced dodge state. DODGING_TICKS counts down in m_8119_, and setDodgeSide clamps DODGE_SIDE
     * to -1..1. DODGE_EVENT_ID only ever increments, once per dodge, so two dodges in a row with
     * the same style and side still produce different values.
     */
    private static final EntityDataAccessor<Integer> DODGING_TICKS =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_STYLE =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_SIDE =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_EVENT_ID =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds a KorosenseiExpression.serializedId, rewritten on every server tick by
     * updateExpressionState.
     */
    private static final EntityDataAccessor<Integer> EXPRESSION =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The server reads this flag back through isFullDefenseActive as its only record of whether
     * full defense is on. fullDefenseTicks holds the time remaining.
     */
    private static final EntityDataAccessor<Boolean> FULL_DEFENSE =
            SynchedEntityData.<Boolean>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Integrity per part, 0 to 100, mirrored from partIntegrity by syncPartIntegrity and looked up
     * through partIntegrityAccessor. The render getters read these values, not the EnumMap.
     */
    private static final EntityDataAccessor<Float> HEAD_INTEGRITY =
            SynchedEntityData.<Float>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CORE_INTEGRITY =
            SynchedEntityData.<Float>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LEFT_TENTACLE_INTEGRITY =
            SynchedEntityData.<Float>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RIGHT_TENTACLE_INTEGRITY =
            SynchedEntityData.<Float>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LOWER_BODY_INTEGRITY =
            SynchedEntityData.<Float>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Caps on the value ranges: analysis stays in 0..1, weapon and timing reads in 0..1.45, and
     * stamina and fatigue in 0..100. Every update path clamps against these.
     */
    private static final float MAX_ANALYSIS = 1.0F;
    private static final float MAX_THREAT_READ = 1.45F;
    private static final float MAX_STAMINA = 100.0F;
    private static final float MAX_FATIGUE = 100.0F;
    /**
     * Degrees to radians (pi/180), used by rotateBodyOffset.
     */
    private static final float DEG_TO_RAD = 0.017453292F;
    private static final double PROJECTILE_SCAN_RANGE = 30.0D;
    /**
     * Prediction marches in quarter-tick steps, so a 20-tick horizon means 80 samples per
     * projectile. The projectile's half width plus PROJECTILE_PATH_MARGIN inflates each hitbox
     * that is tested.
     */
    private static final double PROJECTILE_PREDICTION_STEP = 0.25D;
    private static final double PROJECTILE_PATH_MARGIN = 0.16D;
    /**
     * Squared speed threshold: every scan ignores projectiles slower than 0.1 blocks per tick.
     */
    private static final double PROJECTILE_MIN_SPEED_SQR = 0.01D;
    /**
     * Intervals are tested as f_19797_ modulo the value. Several of these scans also run on every
     * tick while their cached count, target or hostility is non-zero.
     */
    private static final int SUPPORT_SCAN_INTERVAL = 6;
    private static final int SINGLETON_CHECK_INTERVAL = 20;
    private static final int TEACHER_SUPPORT_INTERVAL = 6;
    private static final int STRATEGIC_SCAN_INTERVAL = 3;
    private static final int WITNESS_SCAN_INTERVAL = 6;
    private static final int RESTRAINER_SCAN_INTERVAL = 4;
    private static final int PROJECTILE_SCAN_INTERVAL = 2;
    private static final int FLIGHT_EFFECT_INTERVAL = 2;
    /**
     * rushToward caps urgent flight speed at ASSIST_SPEED and stops flying once within
     * ASSIST_ARRIVAL_RANGE of its destination.
     */
    private static final double ASSIST_SPEED = 4.8D;
    private static final double ASSIST_ARRIVAL_RANGE = 2.4D;
    /**
     * Full defense lasts 6000 ticks. The 9600-tick cooldown is set at the same moment and counts
     * down in parallel, so 3600 ticks of cooldown remain after a mode that runs its full length.
     */
    private static final int FULL_DEFENSE_DURATION_TICKS = 60 * 20 * 5;
    private static final int FULL_DEFENSE_COOLDOWN_TICKS = 60 * 20 * 8;
    /**
     * When a part breaks, each other part already recovering adds 12 ticks to its delay. During
     * regrowth, each additional recovering part adds 18 ticks to every regrowing part's duration.
     */
    private static final int EXTRA_RECOVERY_DELAY_PER_PART = 12;
    private static final int EXTRA_REGROWTH_DURATION_PER_PART = 18;
    /**
     * Inflation radius of the box whose living entities spawnFullDefenseTransformation flings
     * outward.
     */
    private static final double FULL_DEFENSE_BLAST_RANGE = 12.0D;
    /**
     * Target carry distance used by computeEmergencyDestination and its scoring. An evacuation
     * request lasts 240 ticks.
     */
    private static final double EMERGENCY_EVAC_DISTANCE = 50.0D;
    private static final int EMERGENCY_EVAC_DURATION_TICKS = 240;
    /**
     * A student whose m_21223_ is at or below 8 counts as needing protection and adds distress.
     */
    private static final float STUDENT_SUPPORT_HEALTH_THRESHOLD = 8.0F;
    private static final float STUDENT_EMERGENCY_HEALTH_THRESHOLD = 6.0F;
    /**
     * A phone call runs for 600 ticks. RAPID_RESPONSE_SPEED caps the desired flight speed before
     * applyStabilizedFlightVelocity applies its own 12.5 cap.
     */
    private static final int RAPID_RESPONSE_DURATION_TICKS = 600;
    private static final double RAPID_RESPONSE_SPEED = 18.0D;
    private static final double PHONE_ARRIVAL_RANGE = 4.0D;
    /**
     * Revival support duration. While it runs, the dodge chance drops by 0.01 and movement speed
     * by 0.16.
     */
    private static final int REVIVAL_SUPPORT_DURATION_TICKS = 240;
    /**
     * A capture lasts 400 ticks. tickCaptureTarget squeezes every 20 ticks, giving 20 squeezes if
     * the captive neither dies nor escapes.
     */
    private static final int CAPTURE_DURATION_TICKS = 400;
    /**
     * Radius for hasProtectedWitnessNearby. Any entity within it that
     * KorosenseiCombatRules.shouldHoldBackFor accepts blocks lethal capture endings and pushes
     * strikes to HOLD_BACK or SUBDUE, unless a relentless vendetta is running.
     */
    private static final double FULL_FORCE_WITNESS_RANGE = 18.0D;
    private static final double CLOSE_GUARD_INTERCEPT_RANGE = 10.0D;
    /**
     * Speed cap used by stabilizeHighSpeedMovement during rapid response, evacuation or a
     * relentless vendetta. A cap of 8.5 applies otherwise.
     */
    private static final double STABLE_HIGH_SPEED_LIMIT = 12.5D;
    /**
     * Charges given when a player kills a student. onVendettaTargetDown uses one each time, and
     * while any remain tickHostility keeps the vendetta alive even when the player cannot be
     * found.
     */
    private static final int PLAYER_VENDETTA_RESPAWN_COUNT = 3;

    /**
     * Per-part state: integrity (set to 0 on a break and regrown to 100), recovery delay ticks
     * before regrowth begins, and whether the part was thrown off as a remnant.
     * initializePartState fills all three maps, and m_7378_ calls it before reading, so get()
     * never returns null.
     */
    private final EnumMap<KorosenseiBodyPart, Float> partIntegrity = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Integer> partRecoveryTicks = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Boolean> partDetached = new EnumMap<>(KorosenseiBodyPart.class);
    // Per-threat learning profiles, keyed by the threat's UUID.
    private final Map<UUID, Float> threatAnalysis = new HashMap<>();
    /**
     * Per-UUID reads learned from attacks. Weapon and timing reads range 0..1.45; strafe bias
     * ranges -1..1, and its sign gives the side the attacker moves toward. They grow in
     * updateThreatLearning and reinforceThreatPattern and decay in tickFatigueAndAnalysis.
     */
    private final Map<UUID, Float> threatWeaponRead = new HashMap<>();
    private final Map<UUID, Float> threatTimingRead = new HashMap<>();
    private final Map<UUID, Float> threatStrafeBias = new HashMap<>();
    /**
     * Not saved. Each proactive scan adds 1 to 5, capped at 220. tickStrategicIntelligence
     * subtracts 1 per tick and removes entries that reach 0.
     */
    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();

    /**
     * Shared analysis in 0..1. getThreatAnalysis adds 40% of it to every per-threat value and
     * returns it alone when there is no attacker.
     */
    private float globalAnalysis;
    private float fatigue;
    private float stamina = MAX_STAMINA;
    /**
     * Moves 18% per tick toward the computed target speed and is written into the f_22279_
     * attribute. It starts at 0.95, the value createAttributes gives f_22279_.
     */
    private double smoothedMovementSpeed = 0.95D;
    /**
     * Timers in ticks. Most fall by one per tick in tickWeaknessStates; hostileTicks,
     * supportTicks, contactAnswerTicks, captureTicks and rapidResponseTicks are counted down in
     * their own tick methods.
     */
    private int rigidTicks;
    private int flusterTicks;
    private int showoffTicks;
    private int postRegenerationTicks;
    private int saltTicks;
    private int vehicleSicknessTicks;
    private int restraintTicks;
    private int summerFatigueTicks;
    /**
     * Set to Integer.MAX_VALUE while a relentless vendetta is on. Otherwise it is held at 30 or
     * more each tick while the hostile target stays near, watching or pressing.
     */
    private int hostileTicks;
    private int supportTicks;
    private int contactAnswerTicks;
    private int specialBeamTicks;
    private int revivalSupportTicks;
    /**
     * vendettaTicks is floored at 1 during a relentless vendetta and reset to 0 when the vendetta
     * ends.
     */
    private int vendettaTicks;
    private int vendettaRespawnCharges;
    private int captureTicks;
    private int fullDefenseTicks;
    private int fullDefenseCooldownTicks;
    /**
     * Counts down each tick. A precision strike is only tried at 0, and each strike sets a new
     * value based on behaviour state and analysis.
     */
    private int precisionStrikeCooldownTicks;
    /**
     * While positive, tryPrecisionCounterattack keeps pressing an assault without an opening, as
     * long as the target is within strike range plus 3.
     */
    private int assaultCommitTicks;
    /**
     * Latest results of countNearbyWitnesses and countNearbyRestrainers, refreshed on their
     * interval or every tick while non-zero.
     */
    private int cachedWitnesses;
    private int cachedRestrainers;
    /**
     * Targets are stored as UUIDs and resolved on each use, so they survive m_7380_/m_7378_ and
     * drop out when the entity can no longer be found.
     */
    @Nullable
    private UUID hostileTargetId;
    @Nullable
    private UUID vendettaTargetId;
    @Nullable
    private UUID vendettaPlayerId;
    /**
     * Set only by onStudentKilled. tickHostility clears it once the culprit cannot be resolved and
     * no respawn charges remain.
     */
    private boolean relentlessVendetta;
    @Nullable
    private UUID supportStudentId;
    @Nullable
    private UUID supportThreatId;
    @Nullable
    private UUID emergencyStudentId;
    @Nullable
    private UUID emergencyThreatId;
    private int emergencyEvacTicks;
    /**
     * Landing point for an evacuation, kept as three doubles so it can be saved.
     * clearEmergencyEvacuation resets it to zero.
     */
    private double emergencyDestinationX;
    private double emergencyDestinationY;
    private double emergencyDestinationZ;
    @Nullable
    private UUID rapidResponseTargetId;
    private int rapidResponseTicks;
    @Nullable
    private UUID capturedTargetId;
    private boolean captureLethal;
    /**
     * Stuck detection for tickAntiCheeseEscape: a counter plus a position sample retaken every 10
     * ticks.
     */
    private int antiCheeseStuckTicks;
    private double antiCheeseSampleX;
    private double antiCheeseSampleY;
    private double antiCheeseSampleZ;
    /**
     * Chunk coordinates of the currently forced chunk, Integer.MIN_VALUE before the first update.
     * forcedChunkActive records whether m_8602_ was called with true for them, so removal can undo
     * it.
     */
    private int forcedChunkX = Integer.MIN_VALUE;
    private int forcedChunkZ = Integer.MIN_VALUE;
    private boolean forcedChunkActive;
    // ── Catastrophe state ─────────────────────────────────────────────────────

    /** -1 = idle; >0 = counting down; 0 = start the ascent. */
    private long catastropheCountdown = -1L;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;
    /**
     * Y coordinate at the start of the ascent. The dive ends within 1 block above it.
     */
    private double catastropheGroundY;

    /**
     * initializePartState runs here so all three part maps are full, and their integrities written
     * to synced data, before any load or tick reads them.
     */
    public KorosenseiEntity(EntityType<? extends KorosenseiEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = true;
        this.m_21441_(BlockPathTypes.DANGER_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
        this.initializePartState();
        this.f_21364_ = 60;
    }

    /**
     * f_22281_ is set to 7.0 here and read back through m_21133_ by executePrecisionStrike and the
     * support strike. The f_22279_ value matches smoothedMovementSpeed's starting value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22279_, 0.95D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Lower numbers run first. The only target goal accepts players that pass isHostileTarget,
     * meaning the stored hostileTargetId while hostileTicks is positive, so that goal never picks
     * any other player.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.65D, true));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.2D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isHostileTarget));
    }

    /**
     * Defaults for every synced accessor, matching a fresh entity: no dodge, DodgeStyle.NONE, the
     * CALM expression, full defense off and every part at 100.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DODGING_TICKS, 0);
        this.f_19804_.m_135372_(DODGE_STYLE, DodgeStyle.NONE.serializedId());
        this.f_19804_.m_135372_(DODGE_SIDE, 0);
        this.f_19804_.m_135372_(DODGE_EVENT_ID, 0);
        this.f_19804_.m_135372_(EXPRESSION, KorosenseiExpression.CALM.serializedId());
        this.f_19804_.m_135372_(FULL_DEFENSE, false);
        this.f_19804_.m_135372_(HEAD_INTEGRITY, 100.0F);
        this.f_19804_.m_135372_(CORE_INTEGRITY, 100.0F);
        this.f_19804_.m_135372_(LEFT_TENTACLE_INTEGRITY, 100.0F);
        this.f_19804_.m_135372_(RIGHT_TENTACLE_INTEGRITY, 100.0F);
        this.f_19804_.m_135372_(LOWER_BODY_INTEGRITY, 100.0F);
    }

    /**
     * Removes a duplicate as it joins. findUnique iterates every ServerLevel from m_129785_ and
     * returns the live instance with the largest f_19797_, so any other copy calls m_146870_ on
     * itself. Skipped when f_46443_ is set or m_7654_ is null, because the scan needs that server.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (this.m_9236_().m_7654_() == null) {
            return;
        }
        KorosenseiEntity primary = findUnique(this.m_9236_());
        if (primary != null && primary != this) {
            this.m_146870_();
        }
    }

    /**
     * The order of the server steps matters. Timers and the forced chunk come first, and full
     * defense replaces everything else. Scripted movement (capture, rapid response, evacuation)
     * suppresses support and combat planning. The expression is chosen last, from the state every
     * earlier step left behind.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // This countdown runs before the f_46443_ check below, so it also runs when that flag is
        // set. Reaching 0 resets style and side together.
        if (this.getDodgingTicks() > 0) {
            this.setDodgingTicks(this.getDodgingTicks() - 1);
            if (this.getDodgingTicks() == 0) {
                this.setDodgeStyle(DodgeStyle.NONE);
                this.setDodgeSide(0);
            }
        }

        if (this.m_9236_().f_46443_) {
            return;
        }

        this.updateForcedChunk();
        this.enforceSingleton();
        this.tickWeaknessStates();
        this.tickAntiCheeseEscape();
        // Full defense may start here from the health, part and fatigue thresholds, and its own
        // tick then runs in this same pass.
        if (!this.isFullDefenseActive() && this.shouldEnterFullDefenseMode()) {
            this.activateFullDefenseMode();
        }
        // During full defense only its countdown, part regrowth, speed and expression update;
        // hostility, learning, support and dodging are all skipped.
        if (this.isFullDefenseActive()) {
            this.tickFullDefenseMode();
            this.tickRecovery();
            this.updateDynamicMovementSpeed();
            this.updateExpressionState();
            return;
        }
        this.tickHostility();
        // All three are called every tick, and each returns true while it is steering the mob. Any
        // true skips teacher support and support response and holds contactAnswerTicks at 12 or
        // more.
        boolean capturingTarget = this.tickCaptureTarget();
        boolean rapidResponse = this.tickRapidResponse();
        boolean emergencyEvacuation = this.tickEmergencyEvacuation();
        if (emergencyEvacuation || rapidResponse || capturingTarget) {
            this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 12);
        } else {
            this.tickTeacherSupportUtility();
            this.tickSupportResponse();
        }
        this.tickRecovery();
        this.tickFatigueAndAnalysis();
        this.tickStrategicIntelligence();
        this.tickCatastrophe();
        this.updateDynamicMovementSpeed();
        // Combat planning only runs when none of the three scripted movements is active, since it
        // would otherwise set navigation against their flight.
        if (!emergencyEvacuation && !rapidResponse && !capturingTarget) {
            this.tickAdaptiveCombatBehavior();
        }
        // These run regardless of scripted movement: projectile dodges, hazard contact, speed
        // capping and flight particles.
        this.scanIncomingProjectiles();
        this.checkAntiSenseiBlockTouch();
        this.stabilizeHighSpeedMovement();
        this.tickHighSpeedFlightEffects();
        this.updateExpressionState();
    }

    /**
     * Returns false with no effect when f_46443_ is set or a catastrophe is running, and only
     * shows deflect particles during full defense. Every other hit is classified by
     * KorosenseiCombatRules.resolve, feeds the learning maps and may mark the attacker hostile
     * before any damage decision.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }

        if (this.isFullDefenseActive()) {
            this.spawnFullDefenseDeflectParticles();
            return false;
        }

        KorosenseiCombatRules.ResolvedAttack resolvedAttack = KorosenseiCombatRules.resolve(source);
        Entity attacker = resolvedAttack.attacker();
        this.recordThreat(attacker, resolvedAttack.antiSensei());
        this.considerUnauthorizedAggression(attacker);

        // Ordinary (non anti-sensei) hits remove the direct projectile and attempt a FRENZY dodge
        // when there is an attacker, a projectile or at least 1 damage. A small clamped chip
        // damage still goes through: 20 from a shot by a living entity becomes 20 × 0.035 + 0.22 +
        // 0.12 = 1.04.
        if (!resolvedAttack.antiSensei()) {
            this.discardIncomingProjectile(source.m_7640_());
            if (attacker != null || source.m_7640_() instanceof Projectile || amount >= 1.0F) {
                this.performDodge(attacker, resolvedAttack.impactPosition(), DodgeStyle.FRENZY, 1);
            }
            float chipDamage = this.computeNonAntiSenseiChipDamage(source, amount);
            if (chipDamage <= 0.0F) {
                return false;
            }
            boolean damaged = super.m_6469_(source, chipDamage);
            if (damaged) {
                // f_19802_ is cleared after every successful hit in this class, here and in the
                // net, block and anti-sensei paths.
                this.f_19802_ = 0;
                this.stabilizeAfterImpact();
                this.flusterTicks = Math.max(this.flusterTicks, 8);
                this.stamina = Math.max(0.0F, this.stamina - 0.8F);
            }
            return damaged;
        }
        // Anti-sensei hits still roll shouldDodgeSpecialAttack, whose chance is clamped between
        // 0.952 and 0.99994. Rigid or restrained states skip the roll, so those hits go on to the
        // damage steps below.
        if (this.shouldDodgeSpecialAttack(attacker)) {
            this.discardIncomingProjectile(source.m_7640_());
            this.performDodge(attacker, resolvedAttack.impactPosition(), DodgeStyle.FRENZY, 1);
            return false;
        }

        // Two separate parts are chosen. impactBodyPart, nearest the impact point, sets the damage
        // share; brokenBodyPart is drawn at random from intact parts and is the one actually
        // broken.
        KorosenseiBodyPart impactBodyPart = this.selectBodyPart(resolvedAttack.impactPosition());
        KorosenseiBodyPart brokenBodyPart = this.selectRandomBreakablePart();

        // Damage scales with m_21233_, not with the incoming amount. For example, 500 × a
        // damageFraction() of 0.2 × a factor of 1.0 gives 100.
        float actualDamage = this.m_21233_() * impactBodyPart.damageFraction() * resolvedAttack.korosenseiDamageFactor();
        // Both escape checks run before breakPart, so either one cancels the whole hit, including
        // the part break.
        if (this.shouldEnterFullDefenseForIncoming(actualDamage)) {
            this.activateFullDefenseMode();
            return false;
        }
        if (this.tryWallBurstEscape(attacker, resolvedAttack.impactPosition(), actualDamage)) {
            return false;
        }
        // breakPart runs before super.m_6469_, so fatigue, stamina and recovery timers change even
        // if the super call then reports no damage.
        this.breakPart(brokenBodyPart, resolvedAttack.korosenseiDamageFactor());
        boolean damaged = super.m_6469_(source, actualDamage);
        if (damaged) {
            this.f_19802_ = 0;
            this.stabilizeAfterImpact();
            this.flusterTicks = Math.max(this.flusterTicks, 40);
            this.showoffTicks = 0;
            if (attacker instanceof Player player) {
                // The progression reward fires only when the attacker is a player and the damage
                // landed.
                AssassinationProgression.rewardHit(player);
            }
        }
        return damaged;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return this.getDodgingTicks() <= 0 && !this.isFullDefenseActive();
    }

    /**
     * Knockback is cut to a tiny share that grows as the body weakens: strength × (0.01 + fatigue
     * fraction × 0.015 + 0.0025 per recovering part), with direction × 0.08. At fatigue 50 with
     * two recovering parts, a strength of 1.0 becomes 0.0225. Results at or below 0.0001 are
     * dropped, and nothing applies during full defense.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
        if (this.isFullDefenseActive()) {
            return;
        }
        double dampedStrength = strength * (0.01D + (double) this.getFatigueFraction() * 0.015D + (double) this.countRecoveringParts() * 0.0025D);
        if (dampedStrength <= 0.0001D) {
            return;
        }
        super.m_147240_(dampedStrength, x * 0.08D, z * 0.08D);
        this.stabilizeAfterImpact();
    }

    /**
     * A player whose m_150110_().f_35937_ is set ends full defense at once with full recovery. The
     * exit only runs when f_46443_ is unset, but both sides return the same m_19078_ result.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (player.m_150110_().f_35937_ && this.isFullDefenseActive()) {
            if (!this.m_9236_().f_46443_) {
                this.exitFullDefenseMode(true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Passes false to m_8602_ for the chunk that updateForcedChunk forced, before the superclass
     * removal runs.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && this.forcedChunkActive && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8602_(this.forcedChunkX, this.forcedChunkZ, false);
            this.forcedChunkActive = false;
        }
        super.m_142687_(reason);
    }

    /**
     * Writes every timer, counter and target UUID. Nullable UUIDs are written only when set, and
     * m_7378_ reads absent keys back as null. Parts go into three compound tags keyed by
     * bodyPart.id(), and threat maps into lists of Target/Value compounds. threatSightTicks,
     * smoothedMovementSpeed, the cached counts, stuck samples and forced-chunk fields are left out
     * and restart from their defaults.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("GlobalAnalysis", globalAnalysis);
        tag.m_128350_("Fatigue", fatigue);
        tag.m_128350_("Stamina", stamina);
        tag.m_128405_("RigidTicks", rigidTicks);
        tag.m_128405_("FlusterTicks", flusterTicks);
        tag.m_128405_("ShowoffTicks", showoffTicks);
        tag.m_128405_("PostRegenerationTicks", postRegenerationTicks);
        tag.m_128405_("SaltTicks", saltTicks);
        tag.m_128405_("VehicleSicknessTicks", vehicleSicknessTicks);
        tag.m_128405_("RestraintTicks", restraintTicks);
        tag.m_128405_("SummerFatigueTicks", summerFatigueTicks);
        tag.m_128405_("HostileTicks", hostileTicks);
        tag.m_128405_("SupportTicks", supportTicks);
        tag.m_128405_("ContactAnswerTicks", contactAnswerTicks);
        tag.m_128405_("SpecialBeamTicks", specialBeamTicks);
        tag.m_128405_("RevivalSupportTicks", revivalSupportTicks);
        tag.m_128405_("VendettaTicks", vendettaTicks);
        tag.m_128405_("VendettaRespawnCharges", vendettaRespawnCharges);
        tag.m_128405_("CaptureTicks", captureTicks);
        tag.m_128379_("CaptureLethal", captureLethal);
        tag.m_128405_("FullDefenseTicks", fullDefenseTicks);
        tag.m_128405_("FullDefenseCooldownTicks", fullDefenseCooldownTicks);
        tag.m_128405_("PrecisionStrikeCooldownTicks", precisionStrikeCooldownTicks);
        tag.m_128405_("AssaultCommitTicks", assaultCommitTicks);
        tag.m_128379_("RelentlessVendetta", relentlessVendetta);
        if (hostileTargetId != null) {
            tag.m_128362_("HostileTarget", hostileTargetId);
        }
        if (vendettaTargetId != null) {
            tag.m_128362_("VendettaTarget", vendettaTargetId);
        }
        if (vendettaPlayerId != null) {
            tag.m_128362_("VendettaPlayer", vendettaPlayerId);
        }
        if (supportStudentId != null) {
            tag.m_128362_("SupportStudent", supportStudentId);
        }
        if (supportThreatId != null) {
            tag.m_128362_("SupportThreat", supportThreatId);
        }
        if (emergencyStudentId != null) {
            tag.m_128362_("EmergencyStudent", emergencyStudentId);
        }
        if (emergencyThreatId != null) {
            tag.m_128362_("EmergencyThreat", emergencyThreatId);
        }
        tag.m_128405_("EmergencyEvacTicks", emergencyEvacTicks);
        tag.m_128347_("EmergencyDestinationX", emergencyDestinationX);
        tag.m_128347_("EmergencyDestinationY", emergencyDestinationY);
        tag.m_128347_("EmergencyDestinationZ", emergencyDestinationZ);
        if (rapidResponseTargetId != null) {
            tag.m_128362_("RapidResponseTarget", rapidResponseTargetId);
        }
        if (capturedTargetId != null) {
            tag.m_128362_("CapturedTarget", capturedTargetId);
        }
        tag.m_128405_("RapidResponseTicks", rapidResponseTicks);
        tag.m_128356_("CatastropheCountdown", catastropheCountdown);
        // Stored by enum name. m_7378_ rebuilds it with valueOf, so the stored name must match a
        // current CatastrophePhase constant.
        tag.m_128359_("CatastrophePhase", catastrophePhase.name());
        tag.m_128347_("CatastropheGroundY", catastropheGroundY);
        CompoundTag partTag = new CompoundTag();
        CompoundTag recoveryTag = new CompoundTag();
        CompoundTag detachedTag = new CompoundTag();
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            // get() unboxes directly, which relies on every part being present in all three maps.
            partTag.m_128350_(bodyPart.id(), partIntegrity.get(bodyPart));
            recoveryTag.m_128405_(bodyPart.id(), partRecoveryTicks.get(bodyPart));
            detachedTag.m_128379_(bodyPart.id(), partDetached.get(bodyPart));
        }
        tag.m_128365_("PartIntegrity", partTag);
        tag.m_128365_("PartRecovery", recoveryTag);
        tag.m_128365_("PartDetached", detachedTag);

        ListTag analysisTag = new ListTag();
        for (Map.Entry<UUID, Float> entry : threatAnalysis.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Target", entry.getKey());
            entryTag.m_128350_("Value", entry.getValue());
            analysisTag.add(entryTag);
        }
        tag.m_128365_("ThreatAnalysis", analysisTag);
        tag.m_128365_("ThreatWeaponRead", serializeThreatReadMap(threatWeaponRead));
        tag.m_128365_("ThreatTimingRead", serializeThreatReadMap(threatTimingRead));
        tag.m_128365_("ThreatStrafeBias", serializeThreatReadMap(threatStrafeBias));
    }

    /**
     * initializePartState runs first, so any part missing from the tag loads as intact rather than
     * keeping its in-memory values. Missing stamina loads as MAX_STAMINA and a missing countdown
     * as -1; other absent numbers read as 0 and absent booleans as false.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        initializePartState();
        globalAnalysis = tag.m_128457_("GlobalAnalysis");
        fatigue = tag.m_128457_("Fatigue");
        stamina = tag.m_128441_("Stamina") ? tag.m_128457_("Stamina") : MAX_STAMINA;
        rigidTicks = tag.m_128451_("RigidTicks");
        flusterTicks = tag.m_128451_("FlusterTicks");
        showoffTicks = tag.m_128451_("ShowoffTicks");
        postRegenerationTicks = tag.m_128451_("PostRegenerationTicks");
        saltTicks = tag.m_128451_("SaltTicks");
        vehicleSicknessTicks = tag.m_128451_("VehicleSicknessTicks");
        restraintTicks = tag.m_128451_("RestraintTicks");
        summerFatigueTicks = tag.m_128451_("SummerFatigueTicks");
        hostileTicks = tag.m_128451_("HostileTicks");
        supportTicks = tag.m_128451_("SupportTicks");
        contactAnswerTicks = tag.m_128451_("ContactAnswerTicks");
        specialBeamTicks = tag.m_128451_("SpecialBeamTicks");
        revivalSupportTicks = tag.m_128451_("RevivalSupportTicks");
        vendettaTicks = tag.m_128451_("VendettaTicks");
        vendettaRespawnCharges = tag.m_128451_("VendettaRespawnCharges");
        captureTicks = tag.m_128451_("CaptureTicks");
        captureLethal = tag.m_128471_("CaptureLethal");
        fullDefenseTicks = tag.m_128451_("FullDefenseTicks");
        fullDefenseCooldownTicks = tag.m_128451_("FullDefenseCooldownTicks");
        precisionStrikeCooldownTicks = tag.m_128451_("PrecisionStrikeCooldownTicks");
        assaultCommitTicks = tag.m_128451_("AssaultCommitTicks");
        relentlessVendetta = tag.m_128471_("RelentlessVendetta");
        hostileTargetId = tag.m_128403_("HostileTarget") ? tag.m_128342_("HostileTarget") : null;
        vendettaTargetId = tag.m_128403_("VendettaTarget") ? tag.m_128342_("VendettaTarget") : null;
        vendettaPlayerId = tag.m_128403_("VendettaPlayer") ? tag.m_128342_("VendettaPlayer") : null;
        supportStudentId = tag.m_128403_("SupportStudent") ? tag.m_128342_("SupportStudent") : null;
        supportThreatId = tag.m_128403_("SupportThreat") ? tag.m_128342_("SupportThreat") : null;
        emergencyStudentId = tag.m_128403_("EmergencyStudent") ? tag.m_128342_("EmergencyStudent") : null;
        emergencyThreatId = tag.m_128403_("EmergencyThreat") ? tag.m_128342_("EmergencyThreat") : null;
        emergencyEvacTicks = tag.m_128451_("EmergencyEvacTicks");
        emergencyDestinationX = tag.m_128459_("EmergencyDestinationX");
        emergencyDestinationY = tag.m_128459_("EmergencyDestinationY");
        emergencyDestinationZ = tag.m_128459_("EmergencyDestinationZ");
        rapidResponseTargetId = tag.m_128403_("RapidResponseTarget") ? tag.m_128342_("RapidResponseTarget") : null;
        rapidResponseTicks = tag.m_128451_("RapidResponseTicks");
        capturedTargetId = tag.m_128403_("CapturedTarget") ? tag.m_128342_("CapturedTarget") : null;
        catastropheCountdown = tag.m_128441_("CatastropheCountdown") ? tag.m_128454_("CatastropheCountdown") : -1L;
        if (tag.m_128441_("CatastrophePhase")) {
            // valueOf throws for a name that matches no CatastrophePhase constant. An absent key
            // leaves the current phase unchanged.
            catastrophePhase = CatastrophePhase.valueOf(tag.m_128461_("CatastrophePhase"));
        }
        catastropheGroundY = tag.m_128459_("CatastropheGroundY");

        // Tag type 10 is a compound and 9 a list. Each part key is read only if present; otherwise
        // the part keeps the default set by initializePartState.
        if (tag.m_128425_("PartIntegrity", 10)) {
            CompoundTag partTag = tag.m_128469_("PartIntegrity");
            for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
                if (partTag.m_128441_(bodyPart.id())) {
                    partIntegrity.put(bodyPart, partTag.m_128457_(bodyPart.id()));
                }
            }
        }
        if (tag.m_128425_("PartRecovery", 10)) {
            CompoundTag recoveryTag = tag.m_128469_("PartRecovery");
            for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
                if (recoveryTag.m_128441_(bodyPart.id())) {
                    partRecoveryTicks.put(bodyPart, recoveryTag.m_128451_(bodyPart.id()));
                }
            }
        }
        if (tag.m_128425_("PartDetached", 10)) {
            CompoundTag detachedTag = tag.m_128469_("PartDetached");
            for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
                if (detachedTag.m_128441_(bodyPart.id())) {
                    partDetached.put(bodyPart, detachedTag.m_128471_(bodyPart.id()));
                }
            }
        }
        // Pushes the loaded integrities to synced data. Full defense is then restored from the
        // tick count alone, repeating the m_20242_ and motion calls that activateFullDefenseMode
        // makes.
        syncAllPartIntegrities();
        setFullDefenseActive(fullDefenseTicks > 0);
        if (fullDefenseTicks > 0) {
            m_20242_(true);
            m_20256_(Vec3.f_82478_);
        }

        // Cleared first so entries this instance held before loading do not mix with the saved
        // ones. Entries without a Target UUID are skipped.
        threatAnalysis.clear();
        if (tag.m_128425_("ThreatAnalysis", 9)) {
            ListTag analysisTag = tag.m_128437_("ThreatAnalysis", 10);
            for (int i = 0; i < analysisTag.size(); i++) {
                CompoundTag entryTag = analysisTag.m_128728_(i);
                if (entryTag.m_128403_("Target")) {
                    threatAnalysis.put(entryTag.m_128342_("Target"), entryTag.m_128457_("Value"));
                }
            }
        }
        readThreatReadMap(tag, "ThreatWeaponRead", threatWeaponRead);
        readThreatReadMap(tag, "ThreatTimingRead", threatTimingRead);
        readThreatReadMap(tag, "ThreatStrafeBias", threatStrafeBias);
    }

    /**
     * Shared list format for the three Float read maps. It matches the inline ThreatAnalysis loop
     * above, and readThreatReadMap reads it back.
     */
    private ListTag serializeThreatReadMap(Map<UUID, Float> map) {
        ListTag listTag = new ListTag();
        for (Map.Entry<UUID, Float> entry : map.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Target", entry.getKey());
            entryTag.m_128350_("Value", entry.getValue());
            listTag.add(entryTag);
        }
        return listTag;
    }

    /**
     * Always clears the map first, so an absent key yields an empty map rather than leftover
     * values.
     */
    private void readThreatReadMap(CompoundTag tag, String key, Map<UUID, Float> map) {
        map.clear();
        if (!tag.m_128425_(key, 9)) {
            return;
        }

        ListTag listTag = tag.m_128437_(key, 10);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            if (entryTag.m_128403_("Target")) {
                map.put(entryTag.m_128342_("Target"), entryTag.m_128457_("Value"));
            }
        }
    }

    /**
     * Read-only access to synced state for other classes; the matching setters are private.
     */
    public int getDodgingTicks() {
        return f_19804_.m_135370_(DODGING_TICKS);
    }

    public int getDodgeAnimationStyle() {
        return f_19804_.m_135370_(DODGE_STYLE);
    }

    public int getDodgeSideDirection() {
        return f_19804_.m_135370_(DODGE_SIDE);
    }

    public int getDodgeEventId() {
        return f_19804_.m_135370_(DODGE_EVENT_ID);
    }

    /**
     * True only outside full defense and the catastrophe, while m_20068_ holds and the motion's
     * m_165925_ exceeds 1.2.
     */
    public boolean isHighSpeedFlightActive() {
        return !isFullDefenseActive()
                && m_20068_()
                && catastrophePhase == CatastrophePhase.IDLE
                && m_20184_().m_165925_() > 1.2D;
    }

    /**
     * Square root of the motion's m_165925_ divided by 18, clamped to 0..1. A value of 81 gives 9
     * / 18 = 0.5, and 324 or more gives 1.
     */
    public float getHighSpeedFlightIntensity() {
        return Mth.m_14036_((float) (Math.sqrt(m_20184_().m_165925_()) / 18.0D), 0.0F, 1.0F);
    }

    public KorosenseiExpression getExpression() {
        return KorosenseiExpression.byId(f_19804_.m_135370_(EXPRESSION));
    }

    public boolean isFullDefenseActive() {
        return f_19804_.m_135370_(FULL_DEFENSE);
    }

    public float getRenderPartIntegrity(KorosenseiBodyPart bodyPart) {
        return f_19804_.m_135370_(partIntegrityAccessor(bodyPart));
    }

    /**
     * Detachable parts show at full size from 14% integrity up and shrink linearly below that: 7%
     * gives 0.5, and 0 hides the part. Fixed parts never go below 0.26: 50% gives 0.26 + 0.5 ×
     * 0.74 = 0.63, and 99.9% or more snaps to 1.
     */
    public float getRenderPartScale(KorosenseiBodyPart bodyPart) {
        float normalizedIntegrity = Mth.m_14036_(getRenderPartIntegrity(bodyPart) / 100.0F, 0.0F, 1.0F);
        if (bodyPart.canDetach()) {
            if (normalizedIntegrity <= 0.0F) {
                return 0.0F;
            }

            return normalizedIntegrity >= 0.14F
                    ? 1.0F
                    : Mth.m_14036_(normalizedIntegrity / 0.14F, 0.0F, 1.0F);
        }

        if (normalizedIntegrity <= 0.0F) {
            return 0.26F;
        }

        if (normalizedIntegrity >= 0.999F) {
            return 1.0F;
        }

        return Mth.m_14036_(0.26F + normalizedIntegrity * 0.74F, 0.26F, 1.0F);
    }

    /**
     * Only fixed parts collapse. The result is the missing fraction, so integrity 30 gives 0.7;
     * detachable parts always return 0.
     */
    public float getRenderLiquidCollapse(KorosenseiBodyPart bodyPart) {
        float normalizedIntegrity = Mth.m_14036_(getRenderPartIntegrity(bodyPart) / 100.0F, 0.0F, 1.0F);
        if (bodyPart.canDetach()) {
            return 0.0F;
        }

        return 1.0F - normalizedIntegrity;
    }

    /**
     * Rejects non-positive durations. Timers only lengthen, so a shorter beam cannot cut an active
     * one short, and fluster gets half the duration. While specialBeamTicks runs,
     * tickWeaknessStates drains 0.16 stamina and adds 0.14 fatigue per tick, speed loses 0.52 and
     * the dodge chance drops by 0.03.
     */
    public boolean applySpecialBeam(@Nullable Entity source, int durationTicks) {
        if (durationTicks <= 0) {
            return false;
        }

        recordThreat(source, true);
        considerUnauthorizedAggression(source);
        specialBeamTicks = Math.max(specialBeamTicks, durationTicks);
        flusterTicks = Math.max(flusterTicks, durationTicks / 2);
        showoffTicks = 0;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + m_20206_() * 0.6D, m_20189_(), 10,
                    0.35D, 0.55D, 0.35D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123799_, m_20185_(), m_20186_() + m_20206_() * 0.55D, m_20189_(), 18,
                    0.30D, 0.48D, 0.30D, 0.01D);
        }
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11739_, m_5720_(), 0.75F, 1.35F);
        return true;
    }

    /**
     * Only works on a wounded body, meaning some part below 100 or still detached; otherwise
     * nothing changes and it returns false. Salt lasts 240 ticks and pulses every 10 ticks for
     * +0.9 fatigue and -0.65 stamina, about 21.6 fatigue over the full duration on top of the
     * instant 12.
     */
    public boolean applyWoundSalt(@Nullable Entity source) {
        boolean woundPresent = false;
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            if (partIntegrity.get(bodyPart) < 100.0F || partDetached.get(bodyPart)) {
                woundPresent = true;
                break;
            }
        }
        if (!woundPresent) {
            return false;
        }

        recordThreat(source, true);
        considerUnauthorizedAggression(source);
        saltTicks = Math.max(saltTicks, 20 * 12);
        flusterTicks = Math.max(flusterTicks, 20 * 3);
        fatigue = Mth.m_14036_(fatigue + 12.0F, 0.0F, MAX_FATIGUE);
        stamina = Math.max(0.0F, stamina - 10.0F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.45D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123763_, center.f_82479_, center.f_82480_, center.f_82481_, 14,
                    0.45D, 0.55D, 0.45D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 9, 0.30D,
                    0.45D, 0.30D, 0.01D);
        }
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11909_, m_5720_(), 0.55F, 1.45F);
        return true;
    }

    /**
     * Always succeeds. 160 fluster ticks keep flusterTicks above 70, the PANICKED line, for 90
     * ticks, and the analysis loss weakens dodge rolls and predictions.
     */
    public boolean applyPuzzlePanic(@Nullable Entity source) {
        this.recordThreat(source, false);
        this.considerUnauthorizedAggression(source);
        this.flusterTicks = Math.max(this.flusterTicks, 160);
        this.showoffTicks = 0;
        this.globalAnalysis = Math.max(0.0F, this.globalAnalysis - 0.06F);
        this.stamina = Math.max(0.0F, this.stamina - 5.0F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.72, this.m_20189_(), 16, 0.35, 0.35, 0.35, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.86, this.m_20189_(), 6, 0.20, 0.25, 0.20, 0.01);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12507_, this.m_5720_(), 0.7F, 1.05F);
        return true;
    }

    /**
     * Ignores non-living entities and this mob itself. Any other entity becomes the hostile target
     * for 1200 ticks.
     */
    public void registerUnauthorizedAggression(Entity entity) {
        if (!(entity instanceof LivingEntity living) || living == this) {
            return;
        }
        this.registerSeriousHostility(living, 20 * 60);
    }

    /**
     * Only the duration is merged with max. The target id is replaced outright, so the newest
     * aggressor takes over the single hostile slot, and m_6710_ is pointed at it at once.
     */
    public void registerSeriousHostility(LivingEntity target, int durationTicks) {
        if (target == this || !target.m_6084_()) {
            return;
        }
        this.hostileTicks = Math.max(this.hostileTicks, durationTicks);
        this.hostileTargetId = target.m_20148_();
        this.m_6710_(target);
    }

    /**
     * Requires a living student in the same level. Support is held for at least 320 ticks and
     * revival support for 240; a living culprit becomes the support threat and stays hostile for
     * 1500 ticks.
     */
    public void beginRevivalSupport(Player student, @Nullable LivingEntity culprit) {
        if (!student.m_6084_() || student.m_9236_() != this.m_9236_()) {
            return;
        }
        this.supportStudentId = student.m_20148_();
        this.supportTicks = Math.max(this.supportTicks, 320);
        this.revivalSupportTicks = Math.max(this.revivalSupportTicks, REVIVAL_SUPPORT_DURATION_TICKS);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 80);
        if (culprit != null && culprit.m_6084_()) {
            this.supportThreatId = culprit.m_20148_();
            this.registerSeriousHostility(culprit, 25 * 60);
        }
    }

    /**
     * Adds a timed 900-tick vendetta on top of revival support. Unlike onStudentKilled, this
     * vendetta runs out and never sets relentlessVendetta.
     */
    public void onStudentRevived(Player student, @Nullable LivingEntity culprit) {
        this.beginRevivalSupport(student, culprit);
        if (culprit != null && culprit.m_6084_()) {
            this.vendettaTargetId = culprit.m_20148_();
            this.vendettaTicks = Math.max(this.vendettaTicks, 900);
            this.registerSeriousHostility(culprit, 30 * 60);
        }
        this.showoffTicks = 0;
        this.flusterTicks = Math.max(0, this.flusterTicks - 20);
    }

    /**
     * Starts a relentless vendetta against the culprit. Hostility and vendetta timers are pinned
     * at Integer.MAX_VALUE, and all support, evacuation, rapid response and capture state is
     * dropped. A player culprit gets PLAYER_VENDETTA_RESPAWN_COUNT charges; any other culprit gets
     * none, so the vendetta ends as soon as the culprit can no longer be resolved.
     */
    public void onStudentKilled(ClassEStudentEntity student, @Nullable LivingEntity culprit) {
        if (culprit == null || culprit == this || !culprit.m_6084_()) {
            return;
        }
        this.relentlessVendetta = true;
        this.vendettaTargetId = culprit.m_20148_();
        this.vendettaPlayerId = culprit instanceof Player ? culprit.m_20148_() : null;
        this.vendettaRespawnCharges = culprit instanceof Player ? PLAYER_VENDETTA_RESPAWN_COUNT : 0;
        this.hostileTargetId = culprit.m_20148_();
        this.vendettaTicks = Integer.MAX_VALUE;
        this.hostileTicks = Integer.MAX_VALUE;
        this.supportTicks = Math.max(this.supportTicks, 20 * 30);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 200);
        this.supportStudentId = null;
        this.supportThreatId = null;
        this.emergencyStudentId = null;
        this.emergencyThreatId = null;
        this.emergencyEvacTicks = 0;
        this.rapidResponseTargetId = null;
        this.rapidResponseTicks = 0;
        this.captureTicks = 0;
        this.captureLethal = true;
        this.capturedTargetId = null;
        this.showoffTicks = 0;
        this.flusterTicks = 0;
        this.m_6710_(culprit);
        this.m_21573_().m_26573_();
    }

    /**
     * Applies only to the relentless vendetta's own target. Spends one charge, clears the current
     * target and navigation, and keeps hostility for 400 ticks; tickHostility then waits for the
     * player while charges remain.
     */
    public void onVendettaTargetDown(Player player) {
        if (!this.relentlessVendetta || this.vendettaTargetId == null || !this.vendettaTargetId.equals(player.m_20148_())) {
            return;
        }
        if (this.vendettaRespawnCharges > 0) {
            --this.vendettaRespawnCharges;
        }
        this.hostileTargetId = player.m_20148_();
        this.hostileTicks = Math.max(this.hostileTicks, 400);
        this.vendettaTicks = Math.max(this.vendettaTicks, 600);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }

    /**
     * A negative value cancels at once, even mid-flight, restoring IDLE and clearing both flags. A
     * positive value counts down one per tick in tickCatastrophe, and 0 starts the ascent.
     */
    public void setCatastropheCountdown(long catastropheCountdown) {
        this.catastropheCountdown = catastropheCountdown;
        if (catastropheCountdown < 0L) {
            this.catastrophePhase = CatastrophePhase.IDLE;
            this.m_20242_(false);
            this.f_19794_ = false;
        }
    }

    /**
     * A call is fresh when it comes from a different caller or when 20 or fewer ticks of the
     * current response remain, and only fresh calls play the sound. Every accepted call resets the
     * response to 600 ticks, drops the current target and stops navigation.
     */
    public boolean answerPhoneCall(Player caller) {
        if (!caller.m_6084_() || caller.m_9236_() != this.m_9236_()) {
            return false;
        }
        boolean freshCall = !caller.m_20148_().equals(this.rapidResponseTargetId)
                || this.rapidResponseTicks <= 20;
        this.supportStudentId = caller.m_20148_();
        this.supportThreatId = null;
        this.supportTicks = Math.max(this.supportTicks, 360);
        this.contactAnswerTicks = 160;
        this.rapidResponseTargetId = caller.m_20148_();
        this.rapidResponseTicks = RAPID_RESPONSE_DURATION_TICKS;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        if (freshCall) {
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12211_.m_203334_(),
                    this.m_5720_(), 0.8F, 1.7F);
        }
        return true;
    }

    /**
     * Accepts only authorized, living students in this level. The threat is stored only if alive,
     * and it becomes the target unless it is this mob.
     */
    public void requestProtection(Player student, @Nullable LivingEntity threat) {
        if (!student.m_6084_() || student.m_9236_() != this.m_9236_() || !KorosenseiCombatRules.isAuthorizedStudent(student)) {
            return;
        }
        this.supportStudentId = student.m_20148_();
        this.supportThreatId = threat != null && threat.m_6084_() ? threat.m_20148_() : null;
        this.supportTicks = Math.max(this.supportTicks, 200);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 60);
        if (threat != null && threat.m_6084_() && threat != this) {
            this.m_6710_(threat);
        }
    }

    /**
     * The landing point is computed now from the student's position and again at pickup in
     * tickEmergencyEvacuation. Navigation stops so the flight can take over on the next tick.
     */
    public void requestEmergencyEvacuation(Player student, @Nullable LivingEntity threat) {
        if (!student.m_6084_() || student.m_9236_() != this.m_9236_() || !KorosenseiCombatRules.isAuthorizedStudent(student)) {
            return;
        }
        this.emergencyStudentId = student.m_20148_();
        this.emergencyThreatId = threat != null && threat.m_6084_() ? threat.m_20148_() : null;
        this.emergencyEvacTicks = Math.max(this.emergencyEvacTicks, EMERGENCY_EVAC_DURATION_TICKS);
        Vec3 destination = this.computeEmergencyDestination(student, threat);
        this.emergencyDestinationX = destination.f_82479_;
        this.emergencyDestinationY = destination.f_82480_;
        this.emergencyDestinationZ = destination.f_82481_;
        this.supportStudentId = student.m_20148_();
        this.supportThreatId = threat != null && threat.m_6084_() ? threat.m_20148_() : null;
        this.supportTicks = Math.max(this.supportTicks, 280);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 100);
        this.m_21573_().m_26573_();
    }

    /**
     * Same guards as m_6469_ but no dodge roll: a net always restrains, stops motion and breaks a
     * random part with a factor of at least 0.8. Damage is m_21233_ × (0.045 + 0.05 ×
     * damageFactor), e.g. 47.5 for factor 1.0 and 500.
     */
    public boolean applyCaptureNet(@Nullable Entity source, int durationTicks, float damageFactor) {
        if (this.m_9236_().f_46443_ || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        if (this.isFullDefenseActive()) {
            this.spawnFullDefenseDeflectParticles();
            return false;
        }
        this.recordThreat(source, true);
        this.considerUnauthorizedAggression(source);
        this.restraintTicks = Math.max(this.restraintTicks, durationTicks);
        this.flusterTicks = Math.max(this.flusterTicks, 100);
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        this.breakPart(this.selectRandomBreakablePart(), Math.max(0.8F, damageFactor));
        float actualDamage = this.m_21233_() * (0.045F + damageFactor * 0.050F);
        if (this.shouldEnterFullDefenseForIncoming(actualDamage)) {
            this.activateFullDefenseMode();
            return false;
        }
        if (this.tryWallBurstEscape(source, source != null ? source.m_20182_() : null, actualDamage)) {
            return false;
        }
        // Calls super.m_6469_, not this class's override, so the net hit skips classification and
        // the dodge roll.
        boolean damaged = super.m_6469_(
                source instanceof LivingEntity living
                        ? this.m_269291_().m_269333_(living)
                        : this.m_269291_().m_269425_(),
                actualDamage
        );
        if (damaged) {
            this.f_19802_ = 0;
            this.stabilizeAfterImpact();
            this.fatigue = Mth.m_14036_(this.fatigue + 10.0F + damageFactor * 10.0F, 0.0F, MAX_FATIGUE);
            this.stamina = Math.max(0.0F, this.stamina - (10.0F + damageFactor * 8.0F));
        }
        return damaged;
    }

    /**
     * Hazard contact always breaks a part at factor 1.0 and restrains for only 6 ticks. Damage is
     * 3.5% of m_21233_, 17.5 at 500, unless full defense or a wall burst takes over first.
     */
    public boolean applyAntiSenseiBlockContact(@Nullable Entity source) {
        if (this.m_9236_().f_46443_ || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        if (this.isFullDefenseActive()) {
            this.spawnFullDefenseDeflectParticles();
            return false;
        }
        this.recordThreat(source, true);
        this.considerUnauthorizedAggression(source);
        this.breakPart(this.selectRandomBreakablePart(), 1.0F);
        this.restraintTicks = Math.max(this.restraintTicks, 6);
        this.flusterTicks = Math.max(this.flusterTicks, 60);
        this.fatigue = Mth.m_14036_(this.fatigue + 9.0F, 0.0F, MAX_FATIGUE);
        this.stamina = Math.max(0.0F, this.stamina - 8.0F);
        float blockDamage = this.m_21233_() * 0.035F;
        if (this.shouldEnterFullDefenseForIncoming(blockDamage)) {
            this.activateFullDefenseMode();
            return false;
        }
        if (this.tryWallBurstEscape(source, source != null ? source.m_20182_() : null, blockDamage)) {
            return false;
        }
        boolean damaged = super.m_6469_(
                source instanceof LivingEntity living
                        ? this.m_269291_().m_269333_(living)
                        : this.m_269291_().m_269425_(),
                blockDamage
        );
        if (damaged) {
            this.f_19802_ = 0;
            this.stabilizeAfterImpact();
        }
        return damaged;
    }

    /**
     * Keeps 10% of fast horizontal motion (above 0.16) or 22% otherwise. Upward motion is cut to
     * 18% but at most 0.05, and downward motion to 35% but no lower than -0.08. Motion (0.5, 0.4,
     * 0) becomes (0.05, 0.05, 0).
     */
    private void stabilizeAfterImpact() {
        Vec3 motion = this.m_20184_();
        double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        double dampXz = horizontalSpeed > 0.16 ? 0.10 : 0.22;
        double dampY = motion.f_82480_ > 0.0 ? Math.min(0.05, motion.f_82480_ * 0.18) : Math.max(-0.08, motion.f_82480_ * 0.35);
        this.m_20334_(motion.f_82479_ * dampXz, dampY, motion.f_82481_ * dampXz);
        this.f_19812_ = false;
        this.f_19864_ = false;
    }

    /**
     * Clamped to 0.22..1.85, so even huge ordinary hits do little. A 4-damage hit whose m_7639_ is
     * living and m_7640_ is not a projectile gives 4 × 0.035 + 0.08 + 0.12 = 0.34; a 100-damage
     * projectile hit tops out at 1.85.
     */
    private float computeNonAntiSenseiChipDamage(DamageSource source, float originalAmount) {
        if (originalAmount <= 0.0F) {
            return 0.0F;
        }
        float projectileBonus = source.m_7640_() instanceof Projectile ? 0.22F : 0.08F;
        float meleeBonus = source.m_7639_() instanceof LivingEntity ? 0.12F : 0.0F;
        return Mth.m_14036_(originalAmount * 0.035F + projectileBonus + meleeBonus, 0.22F, 1.85F);
    }

    /**
     * Lets the mob step in front of a hit aimed at a student, rejected when m_20280_ to the
     * student exceeds 100. The threat point comes from the direct entity, else the attacker's
     * center, else m_7270_; with none of these it returns false. Otherwise it moves between them,
     * removes the projectile, counterattacks a living attacker and returns true.
     */
    public boolean tryEmergencyStudentInterception(LivingEntity student, DamageSource source, float incomingDamage) {
        if (this.m_9236_().f_46443_
                || !student.m_6084_()
                || student.m_9236_() != this.m_9236_()
                || this.isFullDefenseActive()
                || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        if (this.m_20280_(student) > 100.0) {
            return false;
        }

        Entity direct = source.m_7640_();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        Vec3 studentCenter = student.m_20182_().m_82520_(0.0, student.m_20206_() * 0.52, 0.0);
        Vec3 threatCenter = direct != null
                ? direct.m_20182_()
                : (attacker != null ? attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.55, 0.0) : source.m_7270_());
        if (threatCenter == null) {
            return false;
        }

        Vec3 intercept = this.computeCloseGuardInterceptPosition(student, threatCenter);
        // If the intercept point is blocked, m_7678_ moves the mob without path checks to a
        // terrain-snapped point 22% of the way from the student toward the threat.
        if (!this.tryPhysicalDodgeMove(this.m_20182_(), intercept)) {
            Vec3 fallback = this.snapCandidateToTerrain(studentCenter.m_165921_(threatCenter, 0.22));
            this.m_7678_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, this.m_146908_(), this.m_146909_());
        }
        this.m_183634_();
        this.stamina = Math.max(0.0F, this.stamina - 2.5F);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 18);
        this.supportTicks = Math.max(this.supportTicks, 20 * 6);
        this.setDodgingTicks(Math.max(this.getDodgingTicks(), 8));
        this.setDodgeStyle(DodgeStyle.FRENZY);
        this.setDodgeSide(0);
        this.setDodgeEventId(this.getDodgeEventId() + 1);
        this.discardIncomingProjectile(direct);

        // Counter knockback grows with the incoming damage. Counter damage is min(8, 2 + 0.4 ×
        // damage): 10 incoming deals 6, and 15 or more deals 8.
        if (attacker != null && attacker != this) {
            this.registerSeriousHostility(attacker, 20 * 30);
            attacker.m_147240_(1.1F + incomingDamage * 0.08F, this.m_20185_() - attacker.m_20185_(), this.m_20189_() - attacker.m_20189_());
            attacker.m_6469_(this.m_269291_().m_269333_(this), Math.min(8.0F, 2.0F + incomingDamage * 0.4F));
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 effect = studentCenter.m_165921_(threatCenter, 0.25);
            serverLevel.m_8767_(ParticleTypes.f_123810_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    10, 0.2, 0.24, 0.2, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123796_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    8, 0.16, 0.16, 0.16, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_175830_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    4, 0.12, 0.12, 0.12, 0.01);
        }
        return true;
    }

    /**
     * Checks a box of ±3e7 horizontally and -2048..4096 vertically in every ServerLevel. Among
     * living instances, the one with the largest f_19797_ wins, and on a tie the first one found
     * stays. Returns null when m_7654_ is null.
     */
    @Nullable
    public static KorosenseiEntity findUnique(Level level) {
        if (level.m_7654_() == null) {
            return null;
        }

        KorosenseiEntity result = null;
        AABB searchArea = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 4096.0, 3.0E7);
        for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
            for (KorosenseiEntity candidate : serverLevel.m_6443_(KorosenseiEntity.class, searchArea, LivingEntity::m_6084_)) {
                if (result == null || candidate.f_19797_ > result.f_19797_) {
                    result = candidate;
                }
            }
        }
        return result;
    }

    /**
     * Unlike resolveTrackedLiving, no same-level check is made on the returned player; callers
     * only test that it is alive.
     */
    @Nullable
    private Player resolveRapidResponseTarget() {
        if (this.rapidResponseTargetId == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.m_7654_().m_6846_().m_11259_(this.rapidResponseTargetId);
    }

    /**
     * Tries serverLevel.m_8791_ first, then the m_6846_ player lookup, accepting a player only if
     * alive and in this level. Anything else gives null.
     */
    @Nullable
    private LivingEntity resolveTrackedLiving(@Nullable UUID targetId) {
        if (targetId == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity entity = serverLevel.m_8791_(targetId);
        if (entity instanceof LivingEntity living && living.m_6084_()) {
            return living;
        }
        Player player = serverLevel.m_7654_().m_6846_().m_11259_(targetId);
        return player != null && player.m_6084_() && player.m_9236_() == this.m_9236_() ? player : null;
    }

    /**
     * Each active tick pins the captive 1.15 blocks ahead of this mob's horizontal facing and 0.22
     * up, clears its motion and turns toward it. Returns true while holding, and false when no
     * capture runs, the captive is gone, it escapes or the time ends.
     */
    private boolean tickCaptureTarget() {
        // With no capture running, leftover capture fields are cleared on every tick.
        if (this.captureTicks <= 0) {
            this.capturedTargetId = null;
            this.captureLethal = false;
            return false;
        }

        LivingEntity target = this.resolveTrackedLiving(this.capturedTargetId);
        if (target == null || !target.m_6084_()) {
            this.releaseCapture(false);
            return false;
        }

        --this.captureTicks;
        this.m_6710_(target);
        this.m_21573_().m_26573_();
        this.m_21391_(target, 180.0F, 180.0F);

        Vec3 forward = this.m_20154_();
        Vec3 horizontalForward = new Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        // Facing straight up or down leaves no horizontal direction, so +Z is used instead.
        if (horizontalForward.m_82556_() < 0.0001) {
            horizontalForward = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontalForward = horizontalForward.m_82541_();
        }
        Vec3 anchor = this.m_20182_().m_82549_(horizontalForward.m_82490_(1.15)).m_82520_(0.0, 0.22, 0.0);
        target.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 6);
        this.hostileTicks = Math.max(this.hostileTicks, 20);

        // Escape is only possible after the first 80 ticks (below 320 remaining) and while the
        // captive's m_21324_ exceeds 0.3, at a 10% chance per such tick.
        if (target.m_21324_(0.0F) > 0.3F && this.captureTicks < 320 && this.f_19796_.m_188501_() < 0.10F) {
            this.releaseCapture(true);
            return false;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel && this.f_19797_ % 6 == 0) {
            Vec3 center = anchor.m_82520_(0.0, target.m_20206_() * 0.45, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_,
                    4, 0.22, 0.32, 0.22, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_,
                    2, 0.12, 0.18, 0.12, 0.0);
        }

        // Tested after the decrement. From 400, squeezes land at 380, 360 and so on down to 0, 20
        // in all, the last on the same tick as the end check.
        if (this.captureTicks % 20 == 0) {
            float squeezeDamage = this.captureLethal ? 2.4F : 1.0F;
            target.m_6469_(this.m_269291_().m_269333_(this), squeezeDamage);
        }

        if (this.captureTicks <= 0) {
            // A lethal ending needs a lethal capture, no protected witness within 18 blocks and no
            // student ID on the captive. Otherwise the captive is just let go.
            boolean lethal = this.captureLethal && !this.hasProtectedWitnessNearby(FULL_FORCE_WITNESS_RANGE) && !KorosenseiCombatRules.wearsStudentId(target);
            if (lethal) {
                target.m_6074_();
            }
            this.releaseCapture(false);
        }
        return true;
    }

    /**
     * Lethal captures add no fluster and non-lethal ones at least 10. A new capture fully replaces
     * any previous one.
     */
    private void startCapture(LivingEntity target, boolean lethal) {
        this.capturedTargetId = target.m_20148_();
        this.captureTicks = CAPTURE_DURATION_TICKS;
        this.captureLethal = lethal;
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 40);
        this.flusterTicks = Math.max(this.flusterTicks, lethal ? 0 : 10);
        this.m_21573_().m_26573_();
        this.m_6710_(target);
    }

    /**
     * An escape adds fluster and cuts the contact-answer timer to 0. A normal release leaves both
     * as they are.
     */
    private void releaseCapture(boolean escaped) {
        this.capturedTargetId = null;
        this.captureTicks = 0;
        this.captureLethal = false;
        if (escaped) {
            this.flusterTicks = Math.max(this.flusterTicks, 20);
            this.contactAnswerTicks = 0;
        }
    }

    /**
     * Arrival within 16 by m_20280_ ends the response and hands over to requestProtection against
     * the nearest threat. Returning false there lets normal support run in the same m_8119_ pass.
     */
    private boolean tickRapidResponse() {
        if (this.rapidResponseTicks <= 0) {
            this.rapidResponseTargetId = null;
            return false;
        }
        --this.rapidResponseTicks;

        Player target = this.resolveRapidResponseTarget();
        if (target == null || !target.m_6084_()) {
            this.rapidResponseTargetId = null;
            return false;
        }

        Vec3 destination = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.48, 0.0);
        double distanceSqr = this.m_20280_(target);
        if (distanceSqr <= 16.0) {
            this.rapidResponseTicks = 0;
            this.rapidResponseTargetId = null;
            this.resetSupportMovement(true);
            this.requestProtection(target, this.findThreatToStudent(target));
            return false;
        }

        this.rushRapidResponse(destination, target);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 16);
        this.supportStudentId = target.m_20148_();
        return true;
    }

    /**
     * Aims for the student's mid-height, adjusted around barriers. If a block sits on the line to
     * a point 1 above the destination, the route gains min(18, 4 + 0.12 × its m_165924_) of lift.
     * Speed is min(18, 6.8 + 0.1 × distance), so 50 blocks gives 11.8, then an 82% blend with
     * current motion is capped at 12.5.
     */
    private void rushRapidResponse(final Vec3 destination, final Player target) {
        final Vec3 origin = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.45, 0.0);
        Vec3 adjusted = this.adjustBarrierAwareDestination(destination, 4.8, 7.5);
        Vec3 route = adjusted.m_82546_(origin);
        final HitResult hitResult = this.m_9236_().m_45547_(new ClipContext(
                origin,
                adjusted.m_82520_(0.0, 1.0, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        // Climb over whatever blocks the direct line
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            route = route.m_82520_(0.0, Math.min(18.0, 4.0 + (route.m_165924_() * 0.12)), 0.0);
        }
        // A zero route cannot be normalized, so a small upward step is used instead.
        if (route.m_82556_() < 0.0001) {
            route = new Vec3(0.0, 0.2, 0.0);
        }
        final double dist = Math.sqrt(this.m_20182_().m_82557_(adjusted));
        final double flightSpeed = Math.min(RAPID_RESPONSE_SPEED, 6.8 + (dist * 0.10));
        final Vec3 velocity = route.m_82541_().m_82490_(flightSpeed);
        this.applyStabilizedFlightVelocity(velocity, 0.82, 12.5);
        this.m_21573_().m_26519_(adjusted.f_82479_, adjusted.f_82480_, adjusted.f_82481_, Math.min(8.5, 4.2 + (dist * 0.06)));
        this.m_21391_(target, 180.0F, 180.0F);
    }

    /**
     * Every second tick during high-speed flight, spawns puffs behind the body scaled by intensity
     * i: 2 + floor(3i), 1 + floor(2i) and 1 + floor(i) particles, so 5, 3 and 2 at full intensity.
     */
    private void tickHighSpeedFlightEffects() {
        if (!(this.m_9236_() instanceof ServerLevel level) || !this.isHighSpeedFlightActive() || this.f_19797_ % FLIGHT_EFFECT_INTERVAL != 0) {
            return;
        }
        final Vec3 motion = this.m_20184_();
        final Vec3 forward = motion.m_82541_();
        final Vec3 rear = this.m_20182_().m_82546_(forward.m_82490_(0.9)).m_82520_(0.0, this.m_20206_() * 0.46, 0.0);
        final float intensity = this.getHighSpeedFlightIntensity();
        level.m_8767_(ParticleTypes.f_123796_, rear.f_82479_, rear.f_82480_, rear.f_82481_, 2 + Mth.m_14143_(intensity * 3.0F), 0.10, 0.06, 0.10, 0.02 + intensity * 0.015);
        level.m_8767_(ParticleTypes.f_123810_, rear.f_82479_, rear.f_82480_, rear.f_82481_, 1 + Mth.m_14143_(intensity * 2.0F), 0.06, 0.05, 0.06, 0.0);
        level.m_8767_(ParticleTypes.f_175830_, rear.f_82479_, rear.f_82480_, rear.f_82481_, 1 + Mth.m_14143_(intensity), 0.05, 0.04, 0.05, 0.015);
    }

    // Keeps the chunk the entity stands in force-loaded, releasing the previous one on move
    private void updateForcedChunk() {
        // Shifting right by 4 floors block coordinates to chunk coordinates, negatives included
        // (block -1 gives chunk -1, block -17 gives -2). Nothing is touched while the chunk stays
        // the same; on a move, the old chunk gets m_8602_ with false before the new one gets true.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        final int chunkX = this.m_20183_().m_123341_() >> 4;
        final int chunkZ = this.m_20183_().m_123343_() >> 4;
        if (this.forcedChunkActive && this.forcedChunkX == chunkX && this.forcedChunkZ == chunkZ) return;
        if (this.forcedChunkActive) {
            level.m_8602_(this.forcedChunkX, this.forcedChunkZ, false);
        }
        level.m_8602_(chunkX, chunkZ, true);
        this.forcedChunkX = chunkX;
        this.forcedChunkZ = chunkZ;
        this.forcedChunkActive = true;
    }

    /**
     * Private setters: dodging ticks never go below 0, and the side is clamped to -1..1.
     */
    private void setDodgingTicks(final int ticks) {
        this.f_19804_.m_135381_(DODGING_TICKS, Math.max(0, ticks));
    }

    private void setDodgeStyle(final DodgeStyle dodgeStyle) {
        this.f_19804_.m_135381_(DODGE_STYLE, dodgeStyle.serializedId());
    }

    private void setDodgeSide(final int dodgeSide) {
        this.f_19804_.m_135381_(DODGE_SIDE, Mth.m_14045_(dodgeSide, -1, 1));
    }

    private void setDodgeEventId(final int dodgeEventId) {
        this.f_19804_.m_135381_(DODGE_EVENT_ID, dodgeEventId);
    }

    private void setExpression(final KorosenseiExpression expression) {
        this.f_19804_.m_135381_(EXPRESSION, expression.serializedId());
    }

    private void setFullDefenseActive(final boolean active) {
        this.f_19804_.m_135381_(FULL_DEFENSE, active);
    }

    /**
     * Per-tick weakness bookkeeping: count timers down, build up or drain vehicle and summer
     * fatigue, refresh crowd counts, and apply the water, heat, salt, beam and rigid effects. It
     * runs before the full-defense check, so cooldowns keep ticking during full defense.
     */
    private void tickWeaknessStates() {
        this.rigidTicks = Math.max(0, this.rigidTicks - 1);
        this.flusterTicks = Math.max(0, this.flusterTicks - 1);
        this.showoffTicks = Math.max(0, this.showoffTicks - 1);
        this.postRegenerationTicks = Math.max(0, this.postRegenerationTicks - 1);
        this.saltTicks = Math.max(0, this.saltTicks - 1);
        this.restraintTicks = Math.max(0, this.restraintTicks - 1);
        this.specialBeamTicks = Math.max(0, this.specialBeamTicks - 1);
        this.revivalSupportTicks = Math.max(0, this.revivalSupportTicks - 1);
        // A relentless vendetta never times out here; the floor of 1 keeps vendettaTicks positive
        // for every check that tests it.
        if (!this.relentlessVendetta) {
            this.vendettaTicks = Math.max(0, this.vendettaTicks - 1);
        } else {
            this.vendettaTicks = Math.max(1, this.vendettaTicks);
        }
        this.fullDefenseCooldownTicks = Math.max(0, this.fullDefenseCooldownTicks - 1);
        this.precisionStrikeCooldownTicks = Math.max(0, this.precisionStrikeCooldownTicks - 1);
        this.assaultCommitTicks = Math.max(0, this.assaultCommitTicks - 1);
        // While m_20159_ holds, sickness builds 2 per tick up to 300 and fluster stays at 12 or
        // more. Otherwise it drains 4 per tick, so 300 clears in 75 ticks.
        if (this.m_20159_()) {
            this.vehicleSicknessTicks = Math.min(300, this.vehicleSicknessTicks + 2);
            this.flusterTicks = Math.max(this.flusterTicks, 12);
        } else {
            this.vehicleSicknessTicks = Math.max(0, this.vehicleSicknessTicks - 4);
        }

        // Restrainers are counted every 4 ticks, or every tick once any are found. Four or more
        // living entities in the box inflated by 0.45 lock navigation and motion for 8 ticks.
        if (this.f_19797_ % RESTRAINER_SCAN_INTERVAL == 0 || this.cachedRestrainers > 0) {
            this.cachedRestrainers = this.countNearbyRestrainers();
        }
        if (this.cachedRestrainers >= 4) {
            this.restraintTicks = 8;
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
        }

        // Witnesses in the box inflated by 9 are recounted on the interval, or whenever there is a
        // count, a target or hostility. Three or more with a target and no rigidity trigger
        // showing off; none at all during hostility adds a little fluster.
        if (this.f_19797_ % WITNESS_SCAN_INTERVAL == 0 || this.cachedWitnesses > 0 || this.m_5448_() != null || this.hostileTicks > 0) {
            this.cachedWitnesses = this.countNearbyWitnesses();
        }
        if (this.cachedWitnesses >= 3 && this.m_5448_() != null && this.rigidTicks <= 0) {
            this.showoffTicks = Math.max(this.showoffTicks, 20);
        }

        if (this.cachedWitnesses == 0 && this.hostileTicks > 0) {
            this.flusterTicks = Math.max(this.flusterTicks, 6);
        }

        // While m_20071_ holds, fluster stays at 10 or more and fatigue and stamina worsen each
        // tick. When m_5842_ also holds, the costs rise and 2 rigid ticks freeze movement.
        if (this.m_20071_()) {
            this.flusterTicks = Math.max(this.flusterTicks, 10);
            this.fatigue = Mth.m_14036_(this.fatigue + (this.m_5842_() ? 0.28F : 0.18F), 0.0F, MAX_FATIGUE);
            this.stamina = Math.max(0.0F, this.stamina - (this.m_5842_() ? 0.20F : 0.12F));
            if (this.m_5842_()) {
                this.rigidTicks = Math.max(this.rigidTicks, 2);
            }
            if (this.f_19797_ % 6 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.45, this.m_20189_(), 4, 0.25, 0.12, 0.25, 0.02);
            }
        }

        // Heat applies while m_46461_ holds, the biome's m_47554_ exceeds 1.15 and m_20071_ is
        // false. Summer fatigue then rises 2 per tick up to 400 and fatigue gains 0.09 per tick,
        // 1.8 per 20 ticks; otherwise summer fatigue drains 3 per tick.
        final Biome summerBiome = this.m_9236_().m_204166_(this.m_20183_()).m_203334_();
        final boolean summerHeat = this.m_9236_().m_46461_() && summerBiome.m_47554_() > 1.15F && !this.m_20071_();
        if (summerHeat) {
            this.summerFatigueTicks = Math.min(400, this.summerFatigueTicks + 2);
            this.fatigue = Mth.m_14036_(this.fatigue + 0.09F, 0.0F, MAX_FATIGUE);
            this.stamina = Math.max(0.0F, this.stamina - 0.04F);
            if (this.f_19797_ % 12 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.65, this.m_20189_(), 2, 0.18, 0.22, 0.18, 0.01);
            }
        } else {
            this.summerFatigueTicks = Math.max(0, this.summerFatigueTicks - 3);
        }

        // Salt pulses every 10 ticks, so a full 240-tick dose gives 24 pulses.
        if (this.saltTicks > 0 && this.f_19797_ % 10 == 0) {
            this.fatigue = Mth.m_14036_(this.fatigue + 0.90F, 0.0F, MAX_FATIGUE);
            this.stamina = Math.max(0.0F, this.stamina - 0.65F);
        }
        if (this.specialBeamTicks > 0) {
            this.fatigue = Mth.m_14036_(this.fatigue + 0.14F, 0.0F, MAX_FATIGUE);
            this.stamina = Math.max(0.0F, this.stamina - 0.16F);
            if (this.f_19797_ % 4 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.62, this.m_20189_(), 3, 0.14, 0.22, 0.14, 0.0);
            }
        }
        // Rigid states stop navigation and motion on every tick they last.
        if (this.rigidTicks > 0) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            if (this.f_19797_ % 4 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.68, this.m_20189_(), 3, 0.18, 0.28, 0.18, 0.0);
            }
        }
    }

    /**
     * Starts full defense on its own, only outside cooldown and the catastrophe. It triggers when
     * healthRatio is at most 4.5%, or at most 8% with four or more parts recovering, or when
     * fatigue is 97+ with four or more parts recovering. At 500 from m_21233_, those health lines
     * are 22.5 and 40.
     */
    private boolean shouldEnterFullDefenseMode() {
        if (this.isFullDefenseActive() || this.fullDefenseCooldownTicks > 0 || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        final float healthRatio = this.m_21223_() / this.m_21233_();
        final int parts = this.countRecoveringParts();
        return healthRatio <= 0.045F
                || (healthRatio <= 0.08F && parts >= 4)
                || (this.fatigue >= 97.0F && parts >= 4);
    }

    // Breaks out when held nearly in place for a while under pressure
    private void tickAntiCheeseEscape() {
        // Counts ticks spent nearly still under pressure and tries a wall burst after 24 of them.
        // The sample is retaken every 10 ticks, so each tick compares against a position up to 10
        // ticks old.
        if (this.m_9236_().f_46443_ || this.isFullDefenseActive() || this.catastrophePhase != CatastrophePhase.IDLE) return;
        // The first tick only seeds the sample.
        if (this.f_19797_ == 1) {
            this.antiCheeseSampleX = this.m_20185_();
            this.antiCheeseSampleY = this.m_20186_();
            this.antiCheeseSampleZ = this.m_20189_();
            return;
        }
        final double moved = this.m_20275_(this.antiCheeseSampleX, this.antiCheeseSampleY, this.antiCheeseSampleZ);
        // Pressure means hostility, a vendetta, restraint, a capture, any anti-sensei hazard in
        // the surrounding 3×3×3, or a barrier overlapping the slightly inflated box.
        final boolean underPressure = this.hostileTicks > 0
                || this.vendettaTicks > 0
                || this.restraintTicks > 0
                || this.captureTicks > 0
                || this.countAntiSenseiHazardsNearby(this.m_20182_(), 1, 1) > 0
                || AntiSenseiBarrierFieldEntity.isBlocked(this.m_9236_(), this.m_20191_().m_82400_(0.05));
        // An m_20275_ result below 0.12 against the sample counts as stuck. Any other tick removes
        // two, so brief movement unwinds the counter quickly.
        if (underPressure && moved < 0.12) {
            this.antiCheeseStuckTicks++;
        } else {
            this.antiCheeseStuckTicks = Math.max(0, this.antiCheeseStuckTicks - 2);
        }
        if (this.f_19797_ % 10 == 0) {
            this.antiCheeseSampleX = this.m_20185_();
            this.antiCheeseSampleY = this.m_20186_();
            this.antiCheeseSampleZ = this.m_20189_();
        }
        // The burst is tested as if hit for 6% of m_21233_. It escapes away from the current
        // target, or from the point at position minus m_20154_ when there is none.
        if (this.antiCheeseStuckTicks >= 24) {
            final LivingEntity threat = this.m_5448_();
            final Vec3 threatPosition = threat != null && threat.m_6084_() ? threat.m_20182_() : this.m_20182_().m_82546_(this.m_20154_());
            if (this.tryWallBurstEscape(threat, threatPosition, this.m_21233_() * 0.06F)) {
                this.antiCheeseStuckTicks = 0;
                this.antiCheeseSampleX = this.m_20185_();
                this.antiCheeseSampleY = this.m_20186_();
                this.antiCheeseSampleZ = this.m_20189_();
            }
        }
    }

    /**
     * Decides whether a prospective hit should start full defense instead. At 500 max with 100
     * left, 90 incoming leaves 10, under the 17.5 imminent line, and 90 ≥ max(14, 42) makes it
     * heavy, so full defense starts.
     */
    private boolean shouldEnterFullDefenseForIncoming(final float incomingDamage) {
        if (this.isFullDefenseActive() || this.fullDefenseCooldownTicks > 0 || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        final float after = this.m_21223_() - incomingDamage;
        final float max = this.m_21233_();
        final int parts = this.countRecoveringParts();
        final boolean lethal = after <= 0.0F;
        final boolean imminentLethal = after <= max * 0.035F;
        // A heavy hit is at least 14 and at least 42% of the m_21223_ value before the hit.
        final boolean heavyHit = incomingDamage >= Math.max(14.0F, this.m_21223_() * 0.42F);
        final boolean brokenAndBattered = parts >= 3 || this.fatigue >= 88.0F || this.stamina <= 8.0F;
        return lethal
                || (imminentLethal && heavyHit)
                || (after <= max * 0.08F && heavyHit && brokenAndBattered)
                || (after <= max * 0.12F && incomingDamage >= max * 0.12F && parts >= 4);
    }

    /**
     * Only when desperate: 26% or less remains, the hit would leave 18% or less, two or more parts
     * are recovering, or fatigue is 72+. It tries a free landing 8.5 to 13 blocks away first, then
     * smashes a straight path. Returns false if neither reaches a spot that m_20984_ accepts.
     */
    private boolean tryWallBurstEscape(@Nullable final Entity attacker, @Nullable final Vec3 threatPosition, final float incomingDamage) {
        if (this.isFullDefenseActive() || this.catastrophePhase != CatastrophePhase.IDLE) return false;
        final float max = this.m_21233_();
        final float after = this.m_21223_() - incomingDamage;
        final boolean desperate = this.m_21223_() <= max * 0.26F || after <= max * 0.18F || this.countRecoveringParts() >= 2 || this.fatigue >= 72.0F;
        if (!desperate) return false;

        // The escape direction is flattened to horizontal, falling back to the reverse of m_20154_
        // and then +X when the threat sits on top of the mob.
        Vec3 away = this.m_20182_().m_82546_(this.predictThreatAnchor(attacker, threatPosition));
        if (away.m_82556_() < 0.0001) away = this.m_20154_().m_82548_();
        away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (away.m_82556_() < 0.0001) away = new Vec3(1.0, 0.0, 0.0);
        away = away.m_82541_();

        final double distance = 8.5 + this.f_19796_.m_188500_() * 4.5;
        Vec3 dest = this.findHazardEscapeDestination(this.predictThreatAnchor(attacker, threatPosition), away, distance);
        if (dest == null || !this.m_20984_(dest.f_82479_, dest.f_82480_, dest.f_82481_, true)) {
            // No free spot found: smash a path straight away from the threat
            dest = this.snapCandidateToTerrain(this.m_20182_().m_82549_(away.m_82490_(distance)).m_82520_(0.0, 0.2, 0.0));
            // The smash path counts only if it breaks at least one block, so with nothing broken
            // the burst fails even when the way was already clear.
            if (!this.breakEscapePath(this.m_20182_().m_82520_(0.0, 0.6, 0.0), dest.m_82520_(0.0, 0.8, 0.0))) return false;
            if (!this.m_20984_(dest.f_82479_, dest.f_82480_, dest.f_82481_, true)) return false;
        }

        this.finishWallBurstEscape(away);
        return true;
    }

    /**
     * Shared aftermath of a successful burst: drop the flight flags, push 0.45 along the escape
     * direction, pay 10 stamina and 8 fatigue, and show a 10-tick FRENZY dodge with a new event
     * id.
     */
    private void finishWallBurstEscape(final Vec3 away) {
        this.m_21573_().m_26573_();
        this.m_20242_(false);
        this.f_19794_ = false;
        this.m_20256_(away.m_82490_(0.45));
        this.stamina = Math.max(0.0F, this.stamina - 10.0F);
        this.fatigue = Mth.m_14036_(this.fatigue + 8.0F, 0.0F, MAX_FATIGUE);
        this.flusterTicks = Math.max(this.flusterTicks, 40);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 6);
        this.setDodgingTicks(Math.max(this.getDodgingTicks(), 10));
        this.setDodgeStyle(DodgeStyle.FRENZY);
        this.setDodgeEventId(this.getDodgeEventId() + 1);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, this.m_5720_(), 0.85F, 1.65F);
    }

    /**
     * Seven candidates around the escape line: straight out, higher and lower at 92%, two raised
     * flanks at 60% out and 75% sideways, and two lowered flanks at 48% out and 55% sideways.
     */
    @Nullable
    private Vec3 findHazardEscapeDestination(final Vec3 threatAnchor, final Vec3 away, final double distance) {
        Vec3 side = new Vec3(-away.f_82481_, 0.0, away.f_82479_);
        if (side.m_82556_() < 0.0001) {
            side = new Vec3(0.0, 0.0, 1.0);
        } else {
            side = side.m_82541_();
        }
        final List<Vec3> candidates = new ArrayList<>();
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance)));
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance * 0.92)).m_82520_(0.0, 4.8, 0.0));
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance * 0.92)).m_82520_(0.0, -5.2, 0.0));
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance * 0.60)).m_82549_(side.m_82490_(distance * 0.75)).m_82520_(0.0, 2.0, 0.0));
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance * 0.60)).m_82549_(side.m_82490_(-distance * 0.75)).m_82520_(0.0, 2.0, 0.0));
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance * 0.48)).m_82549_(side.m_82490_(distance * 0.55)).m_82520_(0.0, -3.0, 0.0));
        candidates.add(this.m_20182_().m_82549_(away.m_82490_(distance * 0.48)).m_82549_(side.m_82490_(-distance * 0.55)).m_82520_(0.0, -3.0, 0.0));

        // Prefer spots far from the threat and higher up, away from anti-sensei hazards
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // Score is 1.45 × distance from the threat, +0.5 per block gained in height, -0.18 per
        // block lost and -5.5 per nearby hazard. A spot 12 blocks away and 2 up scores 17.4 + 1.0
        // = 18.4. The best resolvable candidate wins, or null if none resolves.
        for (final Vec3 raw : candidates) {
            final Vec3 resolved = this.resolveEscapeCandidate(raw);
            if (resolved == null) continue;
            final double spread = Math.sqrt(resolved.m_82557_(threatAnchor));
            double score = spread * 1.45;
            score += Math.max(0.0, resolved.f_82480_ - this.m_20186_()) * 0.5;
            score -= Math.max(0.0, this.m_20186_() - resolved.f_82480_) * 0.18;
            score -= this.countAntiSenseiHazardsNearby(resolved, 1, 1) * 5.5;
            if (score > bestScore) {
                bestScore = score;
                best = resolved;
            }
        }
        return best;
    }

    /**
     * Returns the first probe whose straight path is open, whose box m_45756_ accepts, that clears
     * barriers and that has no hazard beside it. Returns null if all five fail.
     */
    @Nullable
    private Vec3 resolveEscapeCandidate(Vec3 desired) {
        // Try the desired point first, then terrain-snapped and vertically shifted variants.
        List<Vec3> probes = new ArrayList<>();
        probes.add(desired);
        probes.add(snapCandidateToTerrain(desired));
        probes.add(desired.m_82520_(0.0, 2.0, 0.0));
        probes.add(desired.m_82520_(0.0, -2.0, 0.0));
        probes.add(snapCandidateToTerrain(desired.m_82520_(0.0, -3.5, 0.0)));

        for (Vec3 candidate : probes) {
            if (!isEscapePathOpen(candidate)) {
                continue;
            }
            AABB movedBox = m_20191_().m_82383_(candidate.m_82546_(m_20182_()));
            if (!m_9236_().m_45756_(this, movedBox.m_82400_(-0.02))
                    || AntiSenseiBarrierFieldEntity.isBlocked(m_9236_(), movedBox)
                    || AntiSenseiBarrierFieldEntity.isPathBlocked(m_9236_(), m_20191_(), m_20182_(), candidate)
                    || countAntiSenseiHazardsNearby(candidate, 1, 1) > 0) {
                continue;
            }
            return candidate;
        }
        return null;
    }

    /**
     * Checks the straight sweep from the current position in 0.75-block steps. At every sample,
     * m_45756_ must accept the box, no barrier may block it and no hazard may sit beside it.
     * Destinations closer than 0.8 are rejected outright.
     */
    private boolean isEscapePathOpen(Vec3 destination) {
        Vec3 start = m_20182_();
        Vec3 delta = destination.m_82546_(start);
        double distance = delta.m_82553_();
        if (distance < 0.8) {
            return false;
        }

        Vec3 direction = delta.m_82541_();
        if (AntiSenseiBarrierFieldEntity.isPathBlocked(m_9236_(), m_20191_(), start, destination)) {
            return false;
        }
        // Steps start at 0.75 and stop at or before the destination, so the last sample can fall
        // up to 0.75 short. resolveEscapeCandidate checks the destination box separately.
        for (double traveled = 0.75D; traveled <= distance; traveled += 0.75D) {
            Vec3 point = start.m_82549_(direction.m_82490_(traveled));
            AABB movedBox = m_20191_().m_82383_(point.m_82546_(start));
            if (!m_9236_().m_45756_(this, movedBox.m_82400_(-0.02))) {
                return false;
            }
            if (AntiSenseiBarrierFieldEntity.isBlocked(m_9236_(), movedBox)) {
                return false;
            }
            if (countAntiSenseiHazardsNearby(point, 1, 1) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Breaks blocks from 0.6 blocks out in 0.75 steps, capped at 12 blocks, clearing the three
     * blocks from one below to one above each sample. Air, blocks with negative m_60800_, the
     * anti-sensei block and barrier-protected blocks are left alone. Returns true only if
     * something broke, and only in a ServerLevel.
     */
    private boolean breakEscapePath(Vec3 start, Vec3 end) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 delta = end.m_82546_(start);
            double distance = delta.m_82553_();
            if (distance < 0.0001D) {
                return false;
            }
            Vec3 direction = delta.m_82541_();

            boolean brokeAny = false;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (double traveled = 0.6D; traveled <= Math.min(12.0D, distance); traveled += 0.75D) {
                Vec3 point = start.m_82549_(direction.m_82490_(traveled));
                int baseX = Mth.m_14107_(point.f_82479_);
                int baseY = Mth.m_14107_(point.f_82480_);
                int baseZ = Mth.m_14107_(point.f_82481_);
                for (int dy = -1; dy <= 1; dy++) {
                    cursor.m_122178_(baseX, baseY + dy, baseZ);
                    BlockState state = serverLevel.m_8055_(cursor);
                    if (state.m_60795_()
                            || state.m_60800_(serverLevel, cursor) < 0.0F
                            || state.m_60713_(ModBlocks.ANTI_SENSEI_BLOCK.get())
                            || AntiSenseiBarrierFieldEntity.isProtectedBlock(serverLevel, cursor)) {
                        continue;
                    }
                    serverLevel.m_46953_(cursor, false, this);
                    serverLevel.m_8767_(
                            ParticleTypes.f_123796_,
                            point.f_82479_,
                            point.f_82480_ + (dy * 0.2D),
                            point.f_82481_,
                            4,
                            0.14D,
                            0.14D,
                            0.14D,
                            0.03D);
                    brokeAny = true;
                }
            }
            return brokeAny;
        }
        return false;
    }

    /**
     * Entering full defense drops every target and support state, empties stamina and adds 18
     * fatigue. Both the 6000-tick duration and the 9600-tick cooldown start here.
     */
    private void activateFullDefenseMode() {
        setFullDefenseActive(true);
        fullDefenseTicks = FULL_DEFENSE_DURATION_TICKS;
        fullDefenseCooldownTicks = FULL_DEFENSE_COOLDOWN_TICKS;
        m_20242_(true);
        this.f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        m_21573_().m_26573_();
        m_6710_(null);
        hostileTicks = 0;
        supportTicks = 0;
        supportStudentId = null;
        supportThreatId = null;
        contactAnswerTicks = 0;
        stamina = 0.0F;
        fatigue = Mth.m_14036_(fatigue + 18.0F, 0.0F, MAX_FATIGUE);
        spawnFullDefenseTransformation();
    }

    /**
     * Each tick stops movement and targeting again and pins speed to 0. Every second tick m_5634_
     * gets 0.16, 3000 calls or 480 in total over a full run. Fatigue falls only 0.04 per tick and
     * stamina stays at 0; when time runs out, it exits without the full restore.
     */
    private void tickFullDefenseMode() {
        fullDefenseTicks = Math.max(0, fullDefenseTicks - 1);
        m_21573_().m_26573_();
        m_6710_(null);
        m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        m_20242_(true);
        smoothedMovementSpeed = 0.0D;
        if (m_21051_(Attributes.f_22279_) != null) {
            m_21051_(Attributes.f_22279_).m_22100_(0.0D);
        }
        if (f_19797_ % 2 == 0) {
            m_5634_(0.16F);
        }
        fatigue = Math.max(0.0F, fatigue - 0.04F);
        stamina = 0.0F;
        if (fullDefenseTicks <= 0) {
            exitFullDefenseMode(false);
        }
    }

    /**
     * Immediate recovery restores every part, sets m_21223_ to m_21233_, and sets stamina to 45
     * and fatigue to 8. A timed-out exit raises health to at least 45% (225 of 500) but adds 18
     * fatigue. Both paths add post-regeneration weakness and fluster.
     */
    private void exitFullDefenseMode(boolean immediateRecovery) {
        setFullDefenseActive(false);
        fullDefenseTicks = 0;
        m_20242_(false);
        this.f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        if (immediateRecovery) {
            fullyRestoreBody();
            m_21153_(m_21233_());
            stamina = 45.0F;
            fatigue = 8.0F;
        } else {
            m_21153_(Math.max(m_21223_(), m_21233_() * 0.45F));
            stamina = Math.max(stamina, 8.0F);
            fatigue = Math.min(MAX_FATIGUE, fatigue + 18.0F);
        }
        postRegenerationTicks = Math.max(postRegenerationTicks, 80);
        flusterTicks = Math.max(flusterTicks, 40);
    }

    private void fullyRestoreBody() {
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            partIntegrity.put(bodyPart, 100.0F);
            partRecoveryTicks.put(bodyPart, 0);
            partDetached.put(bodyPart, false);
            syncPartIntegrity(bodyPart);
        }
    }

    /**
     * Pushes living entities in the inflated box outward from a point 30% up the body: 1.8 plus
     * 0.12 per block inside 12, plus 0.55 upward. An entity 2 blocks away gets 1.8 + 1.2 = 3.0,
     * while box corners beyond 12 still get 1.8.
     */
    private void spawnFullDefenseTransformation() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.30D, 0.0D);
            for (LivingEntity entity : m_9236_().m_6443_(
                    LivingEntity.class,
                    m_20191_().m_82400_(FULL_DEFENSE_BLAST_RANGE),
                    other -> other != this && other.m_6084_())) {
                Vec3 away = entity.m_20182_().m_82546_(center);
                // An entity exactly at the center gets a small random horizontal direction instead
                // of a zero vector.
                if (away.m_82556_() < 0.0001D) {
                    away = new Vec3((this.f_19796_.m_188500_() - 0.5D) * 0.2D, 0.0D, (this.f_19796_.m_188500_() - 0.5D) * 0.2D);
                }
                Vec3 push = away.m_82541_()
                        .m_82490_(1.8D + Math.max(0.0D, FULL_DEFENSE_BLAST_RANGE - Math.sqrt(away.m_82556_())) * 0.12D)
                        .m_82520_(0.0D, 0.55D, 0.0D);
                entity.m_20256_(entity.m_20184_().m_82549_(push));
                entity.f_19864_ = true;
            }
            serverLevel.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 1.6D, 0.6D, 1.6D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123777_, center.f_82479_, center.f_82480_, center.f_82481_, 80, 1.8D, 0.6D, 1.8D, 0.03D);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 48, 1.4D, 0.4D, 1.4D, 0.02D);
            serverLevel.m_8767_(ParticleTypes.f_175829_, center.f_82479_, center.f_82480_, center.f_82481_, 24, 0.9D, 0.35D, 0.9D, 0.01D);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11913_, m_5720_(), 2.5F, 0.75F);
        }
    }

    /**
     * Throttled to even ticks, so repeated deflections spawn particles at most every second tick.
     */
    private void spawnFullDefenseDeflectParticles() {
        if (m_9236_() instanceof ServerLevel serverLevel && f_19797_ % 2 == 0) {
            double y = m_20186_() + m_20206_() * 0.14D;
            serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), y, m_20189_(), 4, 0.12D, 0.02D, 0.12D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_175829_, m_20185_(), y, m_20189_(), 3, 0.08D, 0.02D, 0.08D, 0.0D);
        }
    }

    /**
     * Rechecks the singleton rule every 20 ticks while alive, which also covers two instances that
     * both passed the join check.
     */
    private void enforceSingleton() {
        if (f_19797_ % SINGLETON_CHECK_INTERVAL == 0 && m_9236_().m_7654_() != null) {
            KorosenseiEntity primary = findUnique(m_9236_());
            if (primary != null && primary != this) {
                m_146870_();
            }
        }
    }

    /**
     * Expiry of the support timer clears the student and threat, and every 6 ticks a scan looks
     * for students needing help. With a student, a projectile heading at them is intercepted
     * first. Otherwise the mob shields (threat within 5 of the student), chases the threat or
     * stands beside the student, and strikes a threat within 2.4.
     */
    private void tickSupportResponse() {
        if (supportTicks > 0) {
            supportTicks--;
        } else if (supportStudentId != null || supportThreatId != null) {
            supportStudentId = null;
            supportThreatId = null;
            resetSupportMovement(true);
        }
        // contactAnswerTicks only decrements here, so it holds still while scripted movement skips
        // this method and m_8119_ keeps it at 12 or more.
        contactAnswerTicks = Math.max(0, contactAnswerTicks - 1);

        if (f_19797_ % SUPPORT_SCAN_INTERVAL == 0) {
            scanForProtectedStudents();
        }

        Player protectedStudent = resolveSupportStudent();
        LivingEntity supportThreat = resolveSupportThreat();
        if (protectedStudent == null || !protectedStudent.m_6084_()) {
            if (supportStudentId != null) {
                resetSupportMovement(true);
            }
            return;
        }

        // Interception wins over everything else this tick. The projectile is removed once
        // m_20238_ to the intercept point drops below 3.2.
        ProjectileInterceptPlan interceptPlan = findProjectileThreatToStudent(protectedStudent);
        if (interceptPlan != null) {
            rushToward(interceptPlan.interceptPoint().m_82520_(0.0D, 0.2D, 0.0D), protectedStudent, true);
            if (m_20238_(interceptPlan.interceptPoint()) < 3.2D) {
                interceptPlan.projectile().m_146870_();
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    Vec3 impact = interceptPlan.interceptPoint();
                    serverLevel.m_8767_(ParticleTypes.f_123810_, impact.f_82479_, impact.f_82480_ + 0.55D, impact.f_82481_, 9, 0.18D, 0.18D, 0.18D, 0.0D);
                    serverLevel.m_8767_(ParticleTypes.f_123796_, impact.f_82479_, impact.f_82480_ + 0.50D, impact.f_82481_, 6, 0.14D, 0.10D, 0.14D, 0.0D);
                }
            }
            contactAnswerTicks = Math.max(contactAnswerTicks, 8);
            return;
        }

        if (supportThreat != null && supportThreat.m_6084_() && supportThreat != this) {
            m_6710_(supportThreat);
        }

        Vec3 destination;
        if (supportThreat != null && supportThreat.m_6084_()) {
            double threatDistanceToStudent = supportThreat.m_20270_(protectedStudent);
            destination = threatDistanceToStudent < 5.0D
                    ? computeShieldPosition(protectedStudent, supportThreat)
                    : supportThreat.m_20182_().m_82520_(0.0D, supportThreat.m_20206_() * 0.60D, 0.0D);
        } else {
            destination = computeSupportStandPosition(protectedStudent);
        }

        rushToward(destination, protectedStudent, supportThreat != null && supportThreat.m_6084_());

        if (supportThreat != null && supportThreat.m_6084_() && m_20270_(supportThreat) < 2.4D) {
            // Against a player, a disarm attempt goes first, then a precision strike. If neither
            // happens, m_7327_ runs plus an extra hit of 6 + the f_22281_ value, 13 with the 7.0
            // base.
            if (supportThreat instanceof Player player && tryCloseRangeDisarm(player, evaluateBehaviorState(player))) {
                return;
            }
            if (!executePrecisionStrike(supportThreat, evaluateBehaviorState(supportThreat), getThreatAnalysis(supportThreat))) {
                m_7327_(supportThreat);
                supportThreat.m_6469_(m_269291_().m_269333_(this), 6.0F + (float) m_21133_(Attributes.f_22281_));
            }
        }
    }

    /**
     * Sight counters lose one per tick and disappear at zero. Proactive scans run every 3 ticks,
     * or every tick during hostility; with hostility but no target, the best visible armed player
     * becomes the target.
     */
    private void tickStrategicIntelligence() {
        Iterator<Map.Entry<UUID, Integer>> iterator = threatSightTicks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int updated = entry.getValue() - 1;
            if (updated <= 0) {
                iterator.remove();
            } else {
                entry.setValue(updated);
            }
        }

        if (f_19797_ % STRATEGIC_SCAN_INTERVAL == 0 || hostileTicks > 0) {
            scanProactiveThreats();
        }

        if (m_5448_() == null && hostileTicks > 0 && f_19797_ % STRATEGIC_SCAN_INTERVAL == 0) {
            LivingEntity fallbackThreat = findBestVisibleThreat();
            if (fallbackThreat != null) {
                m_6710_(fallbackThreat);
            }
        }
    }

    /**
     * Looks at living players in the box inflated by 96. Only anti-sensei-armed players who can
     * see the mob and are aiming (above 0.52), closer than 24 or very urgent (above 0.98) are
     * processed. Each is recorded as a threat, gains sight ticks, may be marked hostile and may
     * trigger a preemptive dodge; at most one dodge happens per scan.
     */
    private void scanProactiveThreats() {
        AABB threatSearch = m_20191_().m_82400_(96.0D);
        Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.58D, 0.0D);
        for (Player player : m_9236_().m_6443_(Player.class, threatSearch, LivingEntity::m_6084_)) {
            boolean antiSenseiArmed = isAntiSenseiThreat(player);

            float aimPressure = computeAimPressure(player, center);
            double distance = player.m_20270_(this);
            float shotUrgency = computeThreatShotUrgency(player, aimPressure, distance);
            boolean canSee = player.m_142582_(this);
            float awareness = computeThreatAwarenessFactor(player, distance, canSee);
            if (!antiSenseiArmed || !(antiSenseiArmed && canSee
                    && (aimPressure > 0.52F || distance < 24.0D || shotUrgency > 0.98F))) {
                continue;
            }

            recordThreat(player, true);

            // Sight ticks grow by floor(base × awareness), at least 1, where base is 5 when
            // urgent, 4 when aiming hard and 2 otherwise; the total is capped at 220. Base 4 at
            // awareness 0.6 adds 2.
            int sightTicks = Math.min(
                    220,
                    threatSightTicks.getOrDefault(player.m_20148_(), 0) + Math.max(
                            1,
                            Mth.m_14143_((shotUrgency > 0.92F ? 5.0F : aimPressure > 0.90F ? 4.0F : 2.0F) * awareness)));
            threatSightTicks.put(player.m_20148_(), sightTicks);

            // Unauthorized players become hostile when within 6, when aiming past 0.94 - 0.1 ×
            // awareness for long enough, or when already well analysed (above 0.64) and watched
            // past a sight threshold that shrinks with awareness.
            if (!KorosenseiCombatRules.isAuthorizedStudent(player) && (distance < 6.0D
                    || aimPressure > 0.94F - (awareness * 0.10F) && sightTicks > Mth.m_14143_(10.0F - awareness * 3.0F)
                    || getThreatAnalysis(player) > 0.64F && sightTicks > Mth.m_14143_(22.0F - awareness * 5.0F))) {
                registerUnauthorizedAggression(player);
            }

            // readLevel only sets the dodge weight below: above 0.95 counts as two threats.
            float readLevel = Mth.m_14036_(
                    getThreatAnalysis(player) + getThreatWeaponRead(player) * 0.30F + getThreatTimingRead(player) * 0.40F + sightTicks / 60.0F,
                    0.0F,
                    1.45F);
            if (!shouldPreemptiveDodge(player, aimPressure, distance)) {
                continue;
            }
            // A dodge needs sight ticks above floor(5 + 7 × (1 - awareness)), which is 8 at
            // awareness 0.5. It also needs no dodge running beyond 2 ticks and more than 4
            // stamina.
            if (sightTicks <= Mth.m_14143_(5.0F + (1.0F - awareness) * 7.0F) || getDodgingTicks() > 2 || stamina <= 4.0F) {
                continue;
            }

            DodgeStyle dodgeStyle = shotUrgency > 0.98F || sightTicks > 24
                    ? DodgeStyle.FRENZY
                    : DodgeStyle.NORMAL;
            int threatWeight = shotUrgency > 1.10F || readLevel > 0.95F ? 2 : 1;
            performDodge(player, predictThreatAnchor(player, center), dodgeStyle, threatWeight);
            return;
        }
    }

    /**
     * Every 6 ticks, outside the catastrophe and full defense, ranks authorized, aid-enabled
     * students in the box inflated by 48 by distress. The worst one gets protection, plus an
     * evacuation at distress 6.2 or more, and direct stabilizing when m_20280_ is at most 10.
     */
    private void tickTeacherSupportUtility() {
        if (f_19797_ % TEACHER_SUPPORT_INTERVAL != 0 || catastrophePhase != CatastrophePhase.IDLE || isFullDefenseActive()) {
            return;
        }

        AABB studentSearch = m_20191_().m_82400_(48.0);
        Player bestStudent = null;
        LivingEntity bestThreat = null;
        double bestScore = 0.0D;
        for (Player student : m_9236_().m_6443_(
                Player.class,
                studentSearch,
                player -> player.m_6084_()
                        && KorosenseiCombatRules.isAuthorizedStudent(player)
                        && KorosenseiCombatRules.isStudentAidEnabled(player))) {
            LivingEntity threat = findThreatToStudent(student);
            double distress = computeStudentDistress(student, threat);
            if (distress <= 0.0) {
                continue;
            }

            if (distress > bestScore) {
                bestScore = distress;
                bestStudent = student;
                bestThreat = threat;
            }
        }

        if (bestStudent != null && bestScore > 0.0) {
            if (bestScore >= 6.2D) {
                requestEmergencyEvacuation(bestStudent, bestThreat);
            }
            requestProtection(bestStudent, bestThreat);
            if (m_20280_(bestStudent) <= 10.0) {
                stabilizeStudent(bestStudent);
            }
        }
    }

    /**
     * Zero unless shouldProtectStudent agrees. m_21223_ at or below 8 adds 3 plus 0.9 per point
     * under 8; a positive m_20094_ adds 2.8; f_19789_ above 6 adds 0.45 per unit up to 4.2. Drop
     * danger, m_5842_ (2), condition burden and threat terms follow, less 0.03 per block of
     * distance. Health 4 alone gives 3 + 3.6 = 6.6, already enough for an evacuation.
     */
    private double computeStudentDistress(Player student, @Nullable LivingEntity threat) {
        if (!shouldProtectStudent(student, threat)) {
            return 0.0D;
        }

        double distress = 0.0D;
        double dropDanger = computeDropDanger(student);
        double conditionBurden = computeStudentConditionBurden(student);
        if (student.m_21223_() <= STUDENT_SUPPORT_HEALTH_THRESHOLD) {
            distress += 3.0D + (STUDENT_SUPPORT_HEALTH_THRESHOLD - student.m_21223_()) * 0.9D;
        }
        if (student.m_20094_() > 0) {
            distress += 2.8D;
        }
        if (student.f_19789_ > 6.0F) {
            distress += Math.min(4.2D, (student.f_19789_ - 6.0F) * 0.45D);
        }
        distress += dropDanger;
        if (student.m_5842_()) {
            distress += 2.0D;
        }
        distress += conditionBurden;
        if (threat != null && threat.m_6084_()) {
            distress += 1.4D;
            distress += Math.max(0.0D, 3.2D - student.m_20270_(threat) * 0.22D);
            if (isAntiSenseiThreat(threat)) {
                distress += 1.6D;
            }
        }

        distress -= Math.sqrt(m_20280_(student)) * 0.03D;
        return distress;
    }

    /**
     * Requires aid enabled; then any one of these is enough: condition burden of 2.2+, low health,
     * a positive m_20094_, f_19789_ above 8, m_5842_, or drop danger of 2.4+.
     */
    private boolean shouldProtectStudent(Player student, @Nullable LivingEntity threat) {
        if (!KorosenseiCombatRules.isStudentAidEnabled(student)) {
            return false;
        }
        if (computeStudentConditionBurden(student) >= 2.2D) {
            return true;
        }
        if (student.m_21223_() <= STUDENT_SUPPORT_HEALTH_THRESHOLD) {
            return true;
        }
        if (student.m_20094_() > 0 || student.f_19789_ > 8.0F || student.m_5842_() || computeDropDanger(student) >= 2.4D) {
            return true;
        }
        return threat != null && threat.m_6084_() && student.m_21223_() <= STUDENT_SUPPORT_HEALTH_THRESHOLD && student.m_20270_(threat) < 5.0;
    }

    /**
     * Zero on the ground. Counts blocks down to 40 below; each block past 8 adds 0.18 (at most
     * 4.6), and downward speed above 0.28 adds 5 per unit beyond it (at most 3.4). A 20-block drop
     * at 0.5 gives 2.16 + 1.1 = 3.26.
     */
    private double computeDropDanger(Player student) {
        if (student.m_20096_()) {
            return 0.0;
        }

        double downwardSpeed = Math.max(0.0, -student.m_20184_().f_82480_);
        BlockPos studentPos = student.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(studentPos.m_123341_(), studentPos.m_123342_(), studentPos.m_123343_());
        int drop = 0;
        // The loop stops at the first block whose m_280555_ is true, so drop counts the blocks
        // above it, up to 40.
        for (int i = 0; i < 40; i++) {
            cursor.m_122184_(0, -1, 0);
            if (m_9236_().m_8055_(cursor).m_280555_()) {
                break;
            }

            drop++;
        }

        double danger = 0.0;
        if (drop > 8) {
            danger += Math.min(4.6, (drop - 8) * 0.18);
        }
        if (downwardSpeed > 0.28) {
            danger += Math.min(3.4, (downwardSpeed - 0.28) * 5.0);
        }
        return danger;
    }

    /**
     * Adds a fixed weight per state: the first two effects 2.2 and 2.8, the next five 0.6 to 0.9,
     * m_38702_ of 6 or less 0.9, m_20146_ under 45% of m_6062_ 1.3, a positive f_20916_ 0.6 and
     * m_203117_ 1.0. The first two effects alone make 5.0.
     */
    private double computeStudentConditionBurden(Player student) {
        double burden = 0.0;
        if (student.m_21023_(MobEffects.f_19614_)) {
            burden += 2.2;
        }
        if (student.m_21023_(MobEffects.f_19615_)) {
            burden += 2.8;
        }

        burden += student.m_21023_(MobEffects.f_19597_) ? 0.9 : 0.0;
        burden += student.m_21023_(MobEffects.f_19613_) ? 0.7 : 0.0;
        burden += student.m_21023_(MobEffects.f_19610_) ? 0.8 : 0.0;
        burden += student.m_21023_(MobEffects.f_19604_) ? 0.8 : 0.0;
        burden += student.m_21023_(MobEffects.f_19612_) ? 0.6 : 0.0;

        if (student.m_36324_().m_38702_() <= 6) {
            burden += 0.9;
        }
        if (student.m_20146_() < student.m_6062_() * 0.45F) {
            burden += 1.3;
        }
        if (student.f_20916_ > 0) {
            burden += 0.6;
        }
        if (student.m_203117_()) {
            burden += 1.0;
        }
        return burden;
    }

    /**
     * Only called from tickTeacherSupportUtility, which runs on multiples of 6, so these modulo
     * checks hit only on common multiples: healing of 1.5 every 30 ticks, effect removal every 12
     * and particles every 24.
     */
    private void stabilizeStudent(Player student) {
        if (!student.m_6084_()) {
            return;
        }

        student.m_20095_();
        student.f_19789_ = 0.0F;
        if (student.m_21223_() < student.m_21233_() && f_19797_ % 10 == 0) {
            student.m_5634_(1.5F);
        }

        if (f_19797_ % 12 == 0) {
            student.m_21195_(MobEffects.f_19614_);
            student.m_21195_(MobEffects.f_19615_);
            student.m_21195_(MobEffects.f_19597_);
            student.m_21195_(MobEffects.f_19613_);
            student.m_21195_(MobEffects.f_19610_);
            student.m_21195_(MobEffects.f_19604_);
        }

        if (m_9236_() instanceof ServerLevel serverLevel && f_19797_ % 8 == 0) {
            Vec3 center = student.m_20182_().m_82520_(0.0, student.m_20206_() * 0.55, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123748_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.25, 0.3, 0.25, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 2, 0.12, 0.16, 0.12, 0.0);
        }
    }

    @Nullable
    private Player resolveEmergencyStudent() {
        if (emergencyStudentId == null || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.m_7654_().m_6846_().m_11259_(emergencyStudentId);
    }

    @Nullable
    private LivingEntity resolveEmergencyThreat() {
        if (emergencyThreatId == null || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity entity = serverLevel.m_8791_(emergencyThreatId);
        return entity instanceof LivingEntity livingEntity && livingEntity.m_6084_() ? livingEntity : null;
    }

    /**
     * Three stages per tick: fly to the student until m_20280_ is at most 4; call
     * student.m_7998_(this, true) and recompute the landing point from there; then fly to a hover
     * point above it and finish the drop when close. Returns true while steering, and false on
     * completion or when the student is gone.
     */
    private boolean tickEmergencyEvacuation() {
        if (emergencyEvacTicks <= 0) {
            return false;
        }

        emergencyEvacTicks--;
        Player student = resolveEmergencyStudent();
        if (student == null || !student.m_6084_()) {
            clearEmergencyEvacuation(true);
            return false;
        }

        LivingEntity threat = resolveEmergencyThreat();
        if (student.m_20202_() != this && m_20280_(student) > 4.0) {
            flyEmergencyRoute(student.m_20182_().m_82520_(0.0, student.m_20206_() * 0.55, 0.0), student, false);
            return true;
        }

        if (student.m_20202_() != this) {
            student.m_7998_(this, true);
            Vec3 destination = computeEmergencyDestination(student, threat);
            emergencyDestinationX = destination.f_82479_;
            emergencyDestinationY = destination.f_82480_;
            emergencyDestinationZ = destination.f_82481_;
        }

        // The landing point is resolved again every tick and stored back, so it follows terrain
        // changes.
        Vec3 destination = resolveEmergencyLandingSpot(new Vec3(emergencyDestinationX, emergencyDestinationY, emergencyDestinationZ));
        Vec3 approachDestination = computeEmergencyApproachDestination(destination);
        emergencyDestinationX = destination.f_82479_;
        emergencyDestinationY = destination.f_82480_;
        emergencyDestinationZ = destination.f_82481_;

        // On completion the student is placed on the landing point with motion and f_19789_
        // cleared, given 4 through m_5634_, and handed over to normal protection.
        if (shouldCompleteEmergencyDrop(student, destination)) {
            student.m_8127_();
            student.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            student.m_20256_(Vec3.f_82478_);
            student.f_19789_ = 0.0F;
            student.m_5634_(4.0F);
            requestProtection(student, threat);
            clearEmergencyEvacuation(false);
            return false;
        }

        flyEmergencyRoute(approachDestination, student, true);
        if (f_19797_ % 6 == 0 && m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = m_20182_().m_82520_(0.0, m_20206_() * 0.55, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.18, 0.16, 0.18, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.12, 0.12, 0.12, 0.0);
        }
        return true;
    }

    /**
     * Calls m_8127_ only if the student's m_20202_ is still this mob, then clears every evacuation
     * field and damps movement.
     */
    private void clearEmergencyEvacuation(boolean heavyDamping) {
        Player student = resolveEmergencyStudent();
        if (student != null && student.m_20202_() == this) {
            student.m_8127_();
            student.f_19789_ = 0.0F;
        }

        emergencyStudentId = null;
        emergencyThreatId = null;
        emergencyEvacTicks = 0;
        emergencyDestinationX = 0.0;
        emergencyDestinationY = 0.0;
        emergencyDestinationZ = 0.0;
        resetSupportMovement(heavyDamping);
    }

    /**
     * Candidates lie 44 to 55 blocks out, away from the threat or along the fallback direction,
     * with four offset alternatives around the 50-block main point. Each is snapped to terrain,
     * and the highest scoreEmergencyDestination wins.
     */
    private Vec3 computeEmergencyDestination(Player student, @Nullable LivingEntity threat) {
        Vec3 origin = student.m_20182_();
        Vec3 away = threat != null && threat.m_6084_() ? origin.m_82546_(threat.m_20182_()) : resolveEmergencyFallbackDirection(student);
        away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (away.m_82556_() < 0.0001) {
            away = resolveEmergencyFallbackDirection(student);
        }

        away = away.m_82541_();
        Vec3 side = new Vec3(-away.f_82481_, 0.0, away.f_82479_);
        if (side.m_82556_() < 0.0001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }

        side = side.m_82541_();
        Vec3 best = snapCandidateToTerrain(origin.m_82549_(away.m_82490_(EMERGENCY_EVAC_DISTANCE)).m_82520_(0.0, 1.0, 0.0));
        double bestScore = scoreEmergencyDestination(best, origin, threat);
        Vec3[] alternatives = new Vec3[]{
            origin.m_82549_(away.m_82490_(44.0)).m_82549_(side.m_82490_(10.0)).m_82520_(0.0, 1.0, 0.0),
            origin.m_82549_(away.m_82490_(44.0)).m_82549_(side.m_82490_(-10.0)).m_82520_(0.0, 1.0, 0.0),
            origin.m_82549_(away.m_82490_(55.0)).m_82549_(side.m_82490_(6.0)).m_82520_(0.0, 2.0, 0.0),
            origin.m_82549_(away.m_82490_(55.0)).m_82549_(side.m_82490_(-6.0)).m_82520_(0.0, 2.0, 0.0)
        };

        for (Vec3 alternative : alternatives) {
            Vec3 snapped = snapCandidateToTerrain(alternative);
            double score = scoreEmergencyDestination(snapped, origin, threat);
            if (score > bestScore) {
                bestScore = score;
                best = snapped;
            }
        }

        return best;
    }

    /**
     * Uses the snapped point when it is standable. Otherwise it checks a 5 × 5 grid at 1.2-block
     * spacing and takes the standable point closest to the request, or the unstandable snapped
     * point if none qualifies.
     */
    private Vec3 resolveEmergencyLandingSpot(Vec3 destination) {
        Vec3 snapped = snapCandidateToTerrain(destination);
        if (canStandAt(BlockPos.m_274446_(snapped))) {
            return snapped;
        }

        Vec3 best = snapped;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                Vec3 candidate = snapCandidateToTerrain(destination.m_82520_(dx * 1.2, 0.0, dz * 1.2));
                if (!canStandAt(BlockPos.m_274446_(candidate))) {
                    continue;
                }

                double score = -candidate.m_82557_(destination);
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }

        return best;
    }

    /**
     * Hover height over the landing point shrinks as the mob closes in: 1.55 beyond 10 blocks, 1.0
     * beyond 5, and 0.45 after that.
     */
    private Vec3 computeEmergencyApproachDestination(Vec3 landingSpot) {
        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(m_20182_(), landingSpot));
        double hoverHeight = horizontalDistance > 10.0 ? 1.55 : horizontalDistance > 5.0 ? 1.0 : 0.45;
        return landingSpot.m_82520_(0.0, hoverHeight, 0.0);
    }

    /**
     * A precise drop needs 1.75 horizontal and 2.05 vertical. In the last 20 ticks this relaxes to
     * 3.2 and 4.2 so the carry can still end near the goal. The student's m_20202_ must still be
     * this mob and the spot must be standable.
     */
    private boolean shouldCompleteEmergencyDrop(Player student, Vec3 landingSpot) {
        if (!canStandAt(BlockPos.m_274446_(landingSpot))) {
            return false;
        }

        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(m_20182_(), landingSpot));
        double verticalDistance = Math.abs(m_20186_() - landingSpot.f_82480_);
        boolean preciseDrop = horizontalDistance <= 1.75 && verticalDistance <= 2.05;
        boolean forcedDrop = emergencyEvacTicks <= 20 && horizontalDistance <= 3.2 && verticalDistance <= 4.2;
        return student.m_20202_() == this && (preciseDrop || forcedDrop);
    }

    /**
     * 0.18 per block of distance up to 56, minus 0.1 per block away from 50, plus 0.14 per block
     * from the threat, minus height-change penalties and 4 per nearby hazard. A level spot exactly
     * 50 out with no threat scores 9.
     */
    private double scoreEmergencyDestination(Vec3 candidate, Vec3 origin, @Nullable LivingEntity threat) {
        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(candidate, origin));
        double relativeY = candidate.f_82480_ - origin.f_82480_;
        double score = Math.min(horizontalDistance, 56.0) * 0.18;
        score -= Math.abs(horizontalDistance - EMERGENCY_EVAC_DISTANCE) * 0.1;
        if (threat != null && threat.m_6084_()) {
            score += Math.sqrt(horizontalDistanceToSqr(candidate, threat.m_20182_())) * 0.14;
        }

        score -= Math.abs(relativeY) * 0.16;
        if (relativeY > 8.0) {
            score -= (relativeY - 8.0) * 0.45;
        }

        score -= countAntiSenseiHazardsNearby(candidate, 2, 1) * 4.0;
        return score;
    }

    /**
     * Prefers the student's horizontal motion, then horizontal look. Failing both, the low 10 bits
     * of the UUID hash pick one of 1024 fixed angles, the same on every call for that student.
     */
    private Vec3 resolveEmergencyFallbackDirection(Player student) {
        Vec3 movement = student.m_20184_();
        Vec3 horizontalMovement = new Vec3(movement.f_82479_, 0.0, movement.f_82481_);
        if (horizontalMovement.m_82556_() > 0.0001) {
            return horizontalMovement.m_82541_();
        }

        Vec3 look = student.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontalLook.m_82556_() > 0.0001) {
            return horizontalLook.m_82541_();
        }

        // Stable per-student direction derived from the UUID
        double angle = ((student.m_20148_().hashCode() & 1023) / 1023.0) * Math.PI * 2.0;
        return new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
    }

    /**
     * Flies, barrier-adjusted, toward a point above the destination. A blocked line adds lift,
     * small when carrying close in and up to 6 otherwise; carrying within 6 blocks also leans 0.35
     * down to descend. Speed is min(6, 3.8 + 0.08d) while carrying and min(5.4, 3.0 + 0.08d) when
     * empty, so 20 blocks gives 5.4 and 4.6.
     */
    private void flyEmergencyRoute(Vec3 destination, LivingEntity anchor, boolean carryingStudent) {
        destination = adjustBarrierAwareDestination(destination, carryingStudent ? 4.0 : 3.2, carryingStudent ? 6.2 : 4.8);
        Vec3 eye = m_20182_().m_82520_(0.0, m_20206_() * 0.58, 0.0);
        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(m_20182_(), destination));
        double eyeOffset = carryingStudent ? (horizontalDistance > 8.0 ? 1.25 : 0.55) : 1.15;
        Vec3 destEye = destination.m_82520_(0.0, eyeOffset, 0.0);
        Vec3 route = destEye.m_82546_(eye);
        HitResult hitResult = m_9236_().m_45547_(new ClipContext(eye, destEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            double lift = carryingStudent && horizontalDistance < 8.0 ? Math.min(1.4, 0.35 + route.m_165924_() * 0.1) : Math.min(6.0, 2.2 + route.m_165924_() * 0.18);
            route = route.m_82520_(0.0, lift, 0.0);
        }

        if (carryingStudent && horizontalDistance < 6.0 && route.f_82480_ > -0.9) {
            route = route.m_82520_(0.0, -0.35, 0.0);
        }

        if (route.m_82556_() < 0.0001) {
            route = new Vec3(0.0, 0.25, 0.0);
        }

        double distance = Math.sqrt(m_20182_().m_82557_(destination));
        double speed = carryingStudent ? Math.min(6.0, 3.8 + distance * 0.08) : Math.min(5.4, 3.0 + distance * 0.08);
        Vec3 desiredVelocity = route.m_82541_().m_82490_(speed);
        applyStabilizedFlightVelocity(desiredVelocity, carryingStudent ? 0.84 : 0.76, carryingStudent ? 9.2 : 8.2);
        m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, carryingStudent ? 5.4 : 4.4);
        m_21391_(anchor, 180.0F, 180.0F);
    }

    /**
     * Stops at the first student that passes the checks, so the earliest qualifying one in
     * m_6443_'s order within the 100-inflated box is protected.
     */
    private void scanForProtectedStudents() {
        AABB studentSearch = m_20191_().m_82400_(100.0);
        for (Player player : m_9236_().m_6443_(
            Player.class,
            studentSearch,
            player -> player.m_6084_()
                && KorosenseiCombatRules.isAuthorizedStudent(player)
                && KorosenseiCombatRules.isStudentAidEnabled(player)
        )) {
            LivingEntity threat = findThreatToStudent(player);
            if (shouldProtectStudent(player, threat)) {
                requestProtection(player, threat);
                return;
            }
        }
    }

    /**
     * The student's m_21188_ wins if alive and within 48. Otherwise the closest living mob in the
     * 24-inflated box whose m_5448_ is this student, excluding this mob. Null when neither exists.
     */
    @Nullable
    private LivingEntity findThreatToStudent(Player player) {
        if (player.m_21188_() != null && player.m_21188_().m_6084_() && player.m_20270_(player.m_21188_()) < 48.0) {
            return player.m_21188_();
        }

        AABB threatSearch = player.m_20191_().m_82400_(24.0);
        LivingEntity bestThreat = null;
        double bestDistance = Double.MAX_VALUE;
        for (Mob mob : m_9236_().m_6443_(Mob.class, threatSearch, mob -> mob.m_6084_() && mob != this && mob.m_5448_() == player)) {
            double distance = player.m_20280_(mob);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestThreat = mob;
            }
        }

        return bestThreat;
    }

    /**
     * Searches around both this mob and the student, ignoring projectiles fired by the student.
     * Lower score wins: ticks to impact, minus 1.8 × the shooter's analysis, minus 0.4 for
     * anti-sensei shots, plus 0.05 per block to the intercept point.
     */
    @Nullable
    private ProjectileInterceptPlan findProjectileThreatToStudent(Player protectedStudent) {
        AABB searchArea = m_20191_().m_82367_(protectedStudent.m_20191_()).m_82400_(38.0);
        AABB studentBox = protectedStudent.m_20191_().m_82377_(0.35, 0.25, 0.35);
        Vec3 studentFocus = protectedStudent.m_20182_().m_82520_(0.0, protectedStudent.m_20206_() * 0.58, 0.0);
        ProjectileInterceptPlan bestPlan = null;
        double bestScore = Double.MAX_VALUE;
        for (Projectile projectile : m_9236_().m_6443_(
            Projectile.class,
            searchArea,
            projectile -> projectile.m_6084_() && projectile.m_19749_() != this
        )) {
            Vec3 velocity = projectile.m_20184_();
            if (velocity.m_82556_() < PROJECTILE_MIN_SPEED_SQR) {
                continue;
            }

            Entity attacker = projectile.m_19749_();
            if (attacker == protectedStudent) {
                continue;
            }

            ProjectileInterceptPlan plan = predictProjectileThreatToTarget(projectile, studentBox, studentFocus, attacker);
            if (plan == null) {
                continue;
            }

            boolean antiSenseiProjectile = projectile instanceof KorosenseiEffectiveAttack;
            // Every projectile on course feeds the learning maps, not only the chosen one.
            recordThreat(attacker, antiSenseiProjectile);
            double score = plan.ticksToImpact()
                - getThreatAnalysis(attacker) * 1.8
                - (antiSenseiProjectile ? 0.4 : 0.0)
                + Math.sqrt(m_20238_(plan.interceptPoint())) * 0.05;
            if (bestPlan == null || score < bestScore) {
                bestPlan = plan;
                bestScore = score;
            }
        }

        return bestPlan;
    }

    /**
     * Straight-line extrapolation along current velocity, marched in 0.25 steps over a horizon of
     * 7 + 14 × analysis, plus 5 for anti-sensei shots or 2 otherwise, clamped to 5..30. Analysis
     * 0.5 with an anti-sensei shot gives 19 ticks, or 76 samples. Returns the first crossing of
     * the inflated student box.
     */
    @Nullable
    private ProjectileInterceptPlan predictProjectileThreatToTarget(Projectile projectile, AABB targetBox, Vec3 targetFocus, @Nullable Entity attacker) {
        Vec3 velocity = projectile.m_20184_();
        if (velocity.m_82556_() < PROJECTILE_MIN_SPEED_SQR) {
            return null;
        }

        Vec3 start = projectile.m_20182_();
        Vec3 toTarget = targetFocus.m_82546_(start);
        if (toTarget.m_82556_() < 0.0001) {
            return new ProjectileInterceptPlan(projectile, targetFocus, 0.0);
        }

        // A dot product under 0.02 means the shot is heading sideways or away, so it is skipped.
        double heading = velocity.m_82541_().m_82526_(toTarget.m_82541_());
        if (heading < 0.02) {
            return null;
        }

        double horizonTicks = Mth.m_14008_(7.0 + getThreatAnalysis(attacker) * 14.0 + (projectile instanceof KorosenseiEffectiveAttack ? 5.0 : 2.0), 5.0, 30.0);
        double projectileRadius = Math.max(0.12, projectile.m_20205_() * 0.5);
        AABB expandedTarget = targetBox.m_82400_(projectileRadius + PROJECTILE_PATH_MARGIN);
        Vec3 previous = start;
        for (double time = PROJECTILE_PREDICTION_STEP; time <= horizonTicks; time += PROJECTILE_PREDICTION_STEP) {
            Vec3 current = start.m_82549_(velocity.m_82490_(time));
            Optional<Vec3> clipped = expandedTarget.m_82371_(previous, current);
            Vec3 impactPoint = clipped.orElseGet(() -> expandedTarget.m_82390_(current) ? current : null);
            if (impactPoint != null) {
                // Time is interpolated inside the step: with speed s over the step, the entry lies
                // distanceOnSegment / s before the step's end time.
                double segmentSpeed = Math.max(0.01, current.m_82546_(previous).m_82553_() / PROJECTILE_PREDICTION_STEP);
                double distanceOnSegment = previous.m_82554_(impactPoint);
                double timeToImpact = Math.max(0.0, time - distanceOnSegment / segmentSpeed);
                return new ProjectileInterceptPlan(projectile, impactPoint, timeToImpact);
            }

            previous = current;
        }

        return null;
    }

    /**
     * Looked up through the player list, with no same-level check here; only alive checks follow
     * at the callers.
     */
    @Nullable
    private Player resolveSupportStudent() {
        if (supportStudentId == null || m_9236_().m_7654_() == null) {
            return null;
        }

        return m_9236_().m_7654_().m_6846_().m_11259_(supportStudentId);
    }

    @Nullable
    private LivingEntity resolveSupportThreat() {
        if (supportThreatId == null) {
            return null;
        }

        Entity entity = ((ServerLevel)m_9236_()).m_8791_(supportThreatId);
        return entity instanceof LivingEntity livingEntity && livingEntity.m_6084_() ? livingEntity : null;
    }

    /**
     * Stands 1.35 blocks behind the student's horizontal facing and 1.75 to one side. The side
     * comes from the parity of this mob's UUID hash, so it stays fixed for this instance.
     */
    private Vec3 computeSupportStandPosition(Player protectedStudent) {
        Vec3 forward = protectedStudent.m_20154_();
        Vec3 flatForward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (flatForward.m_82556_() < 0.0001D) {
            flatForward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flatForward = flatForward.m_82541_();
        Vec3 side = new Vec3(-flatForward.f_82481_, 0.0D, flatForward.f_82479_);
        double sideSign = (this.m_20148_().hashCode() & 1) == 0 ? 1.0D : -1.0D;
        return protectedStudent.m_20182_()
            .m_82549_(flatForward.m_82490_(-1.35D))
            .m_82549_(side.m_82490_(1.75D * sideSign))
            .m_82520_(0.0D, 0.08D, 0.0D);
    }

    /**
     * Does nothing during the catastrophe or full defense. Otherwise drops the flight flags and
     * damps motion: a hard stop keeps 35% horizontally and only downward vertical motion at 25%; a
     * soft stop keeps 62% and at most 0.08 upward.
     */
    private void resetSupportMovement(boolean hardStop) {
        if (this.catastrophePhase != CatastrophePhase.IDLE || this.isFullDefenseActive()) {
            return;
        }

        this.m_20242_(false);
        this.f_19794_ = false;
        Vec3 velocity = this.m_20184_();
        double horizontalDamp = hardStop ? 0.35D : 0.62D;
        double verticalVelocity = hardStop
            ? Math.min(0.0D, velocity.f_82480_) * 0.25D
            : Math.min(0.08D, velocity.f_82480_ * 0.45D);
        this.m_20334_(velocity.f_82479_ * horizontalDamp, verticalVelocity, velocity.f_82481_ * horizontalDamp);
    }

    /**
     * Within 2.4 it stops and walks the last bit. It flies only when urgent and more than 16
     * blocks away horizontally or 3.5 vertically; otherwise navigation walks there. Urgent flight
     * speed is min(4.8, 1.6 + 0.08d), so 30 blocks gives 4.0.
     */
    private void rushToward(Vec3 destination, LivingEntity lookTarget, boolean urgent) {
        destination = this.adjustBarrierAwareDestination(destination, urgent ? 3.6D : 2.8D, urgent ? 5.5D : 4.0D);
        Vec3 toDestination = destination.m_82546_(this.m_20182_());
        double distance = toDestination.m_82553_();
        double horizontalDistance = Math.sqrt(toDestination.f_82479_ * toDestination.f_82479_ + toDestination.f_82481_ * toDestination.f_82481_);
        if (distance <= ASSIST_ARRIVAL_RANGE) {
            this.resetSupportMovement(true);
            this.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.65D);
            this.m_21391_(lookTarget, 180.0F, 180.0F);
            return;
        }

        boolean shouldFly = urgent && (horizontalDistance > 16.0D || Math.abs(toDestination.f_82480_) > 3.5D);
        if (!shouldFly) {
            this.resetSupportMovement(false);
            this.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, urgent ? 2.45D : 2.1D);
            this.m_21391_(lookTarget, 180.0F, 180.0F);
            return;
        }

        Vec3 direction = toDestination.m_82541_();
        double flightSpeed = urgent
            ? Math.min(ASSIST_SPEED, 1.6D + distance * 0.08D)
            : Math.min(2.8D, 1.15D + distance * 0.06D);
        Vec3 desiredVelocity = direction.m_82490_(flightSpeed);
        this.applyStabilizedFlightVelocity(
            desiredVelocity,
            urgent ? 0.68D : 0.52D,
            urgent ? 8.8D : 5.2D
        );
        this.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, urgent ? 3.8D : 2.4D);
        this.m_21391_(lookTarget, 180.0F, 180.0F);
    }

    /**
     * The first matching rule wins, from BLANK (full defense, rigid, catastrophe) down to RELAXED;
     * anything unmatched stays CALM. The threat is the current m_5448_ target, or the support
     * threat when there is none.
     */
    private void updateExpressionState() {
        KorosenseiExpression nextExpression = KorosenseiExpression.CALM;
        LivingEntity expressionThreat = this.m_5448_();
        if ((expressionThreat == null || !expressionThreat.m_6084_()) && this.resolveSupportThreat() != null) {
            expressionThreat = this.resolveSupportThreat();
        }
        float aimPressure = expressionThreat != null
            ? this.computeAimPressure(expressionThreat, this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.58D, 0.0D))
            : -1.0F;
        float shotUrgency = expressionThreat != null
            ? this.computeThreatShotUrgency(expressionThreat, aimPressure, this.m_20270_(expressionThreat))
            : 0.0F;
        float expressionKillRead = expressionThreat != null
            ? this.getThreatAnalysis(expressionThreat) + this.getThreatWeaponRead(expressionThreat) * 0.32F
                + this.getThreatTimingRead(expressionThreat) * 0.38F
            : this.globalAnalysis;
        if (this.isFullDefenseActive() || this.rigidTicks > 0 || this.catastrophePhase != CatastrophePhase.IDLE) {
            nextExpression = KorosenseiExpression.BLANK;
        } else if (this.m_20071_()) {
            nextExpression = KorosenseiExpression.WET;
        } else if (this.summerFatigueTicks > 0 && this.m_9236_().m_46461_()) {
            nextExpression = KorosenseiExpression.SUNBURNED;
        } else if ((this.captureTicks > 0 || this.vendettaTicks > 0)
            && expressionThreat != null
            && !this.isHoldingBackForStudents()) {
            nextExpression = KorosenseiExpression.FURIOUS;
        } else if (this.hostileTicks > 0 && expressionThreat != null
            && (this.m_21223_() < this.m_21233_() * 0.65F || this.supportTicks > 0 || shotUrgency > 0.98F)) {
            nextExpression = KorosenseiExpression.FURIOUS;
        } else if (this.countRecoveringParts() >= 3 && this.m_21223_() < this.m_21233_() * 0.45F) {
            nextExpression = KorosenseiExpression.CRYING;
        } else if (this.flusterTicks > 70 || this.restraintTicks > 0) {
            nextExpression = KorosenseiExpression.PANICKED;
        } else if (this.flusterTicks > 38) {
            nextExpression = KorosenseiExpression.WRONG;
        } else if (this.contactAnswerTicks > 0) {
            nextExpression = KorosenseiExpression.CORRECT;
        } else if (expressionThreat != null && shotUrgency > 0.7F && expressionKillRead > 0.34F) {
            nextExpression = KorosenseiExpression.THINKING;
        } else if (this.hostileTicks > 0 || this.resolveSupportThreat() != null) {
            nextExpression = KorosenseiExpression.ANGRY;
        } else if (expressionThreat != null && expressionKillRead > 0.82F && aimPressure < 0.55F && this.m_21223_() > this.m_21233_() * 0.72F && this.stamina > 24.0F) {
            nextExpression = KorosenseiExpression.SMUG;
        } else if (this.showoffTicks > 0) {
            nextExpression = KorosenseiExpression.SMUG;
        } else if ((expressionThreat != null || this.resolveSupportThreat() != null)
            && (this.globalAnalysis > 0.45F || this.supportTicks > 0 || expressionKillRead > 0.52F)) {
            nextExpression = KorosenseiExpression.THINKING;
        } else if (this.resolveSupportStudent() != null && this.m_5448_() == null && this.hostileTicks <= 0) {
            nextExpression = KorosenseiExpression.RELAXED;
        }

        this.setExpression(nextExpression);
    }

    /**
     * Any living entity other than this mob counts, player or not.
     */
    private int countNearbyRestrainers() {
        return this.m_9236_().m_6443_(
            LivingEntity.class,
            this.m_20191_().m_82400_(0.45D),
            entity -> entity != this && entity.m_6084_()
        ).size();
    }

    private int countNearbyWitnesses() {
        return this.m_9236_().m_6443_(
            LivingEntity.class,
            this.m_20191_().m_82400_(9.0D),
            entity -> entity != this && entity.m_6084_()
        ).size();
    }

    /**
     * True when any living entity in the inflated box satisfies
     * KorosenseiCombatRules.shouldHoldBackFor.
     */
    private boolean hasProtectedWitnessNearby(double radius) {
        AABB region = this.m_20191_().m_82400_(radius);
        for (LivingEntity entity : this.m_9236_().m_6443_(
            LivingEntity.class,
            region,
            candidate -> candidate != this && candidate.m_6084_()
        )) {
            if (KorosenseiCombatRules.shouldHoldBackFor(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A relentless vendetta ignores witnesses entirely.
     */
    private boolean isHoldingBackForStudents() {
        return !this.relentlessVendetta && this.hasProtectedWitnessNearby(FULL_FORCE_WITNESS_RANGE);
    }

    /**
     * isVendettaTarget needs a running timer, while isRelentlessVendettaTarget needs only the
     * flag, so a relentless target still matches even when vendettaTicks is 0.
     */
    private boolean isVendettaTarget(@Nullable LivingEntity target) {
        return target != null
            && this.vendettaTicks > 0
            && this.vendettaTargetId != null
            && this.vendettaTargetId.equals(target.m_20148_());
    }

    private boolean isRelentlessVendettaTarget(@Nullable LivingEntity target) {
        return target != null
            && this.relentlessVendetta
            && this.vendettaTargetId != null
            && this.vendettaTargetId.equals(target.m_20148_());
    }

    /**
     * Writes full integrity, no delay and attached state for every part, then syncs all five.
     */
    private void initializePartState() {
        for (KorosenseiBodyPart part : KorosenseiBodyPart.values()) {
            this.partIntegrity.put(part, 100.0F);
            this.partRecoveryTicks.put(part, 0);
            this.partDetached.put(part, false);
        }
        this.syncAllPartIntegrities();
    }

    private void syncAllPartIntegrities() {
        for (KorosenseiBodyPart part : KorosenseiBodyPart.values()) {
            this.syncPartIntegrity(part);
        }
    }

    private void syncPartIntegrity(KorosenseiBodyPart part) {
        this.f_19804_.m_135381_(partIntegrityAccessor(part), this.partIntegrity.get(part));
    }

    /**
     * Exhaustive switch: a new KorosenseiBodyPart needs its own synced accessor here and in
     * m_8097_.
     */
    private static EntityDataAccessor<Float> partIntegrityAccessor(KorosenseiBodyPart part) {
        return switch (part) {
            case HEAD -> HEAD_INTEGRITY;
            case CORE -> CORE_INTEGRITY;
            case LEFT_TENTACLE -> LEFT_TENTACLE_INTEGRITY;
            case RIGHT_TENTACLE -> RIGHT_TENTACLE_INTEGRITY;
            case LOWER_BODY -> LOWER_BODY_INTEGRITY;
        };
    }

    /**
     * Focus falls with head and tentacle damage but never below 0.42. Anti-sensei hits add 0.035 ×
     * focus to global analysis and 0.06 × focus to the attacker's; ordinary hits add 0.015 and
     * 0.025. With an intact body, an anti-sensei hit adds exactly 0.035 and 0.06.
     */
    private void recordThreat(@Nullable Entity attacker, boolean antiSenseiDamage) {
        float focus = Math.max(0.42F, 1.0F - getAnalysisPartPenalty());
        float bump = (antiSenseiDamage ? 0.035F : 0.015F) * focus;
        this.globalAnalysis = Mth.m_14036_(this.globalAnalysis + bump, 0.0F, MAX_ANALYSIS);
        if (attacker != null) {
            float threatBoost = (antiSenseiDamage ? 0.06F : 0.025F) * focus;
            this.threatAnalysis.merge(attacker.m_20148_(), threatBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, MAX_ANALYSIS));
            this.updateThreatLearning(attacker, antiSenseiDamage);
        }
    }

    /**
     * Living attackers only. The timing read grows with how squarely the attacker aims (beyond
     * 0.42), with m_6117_ scaled by weapon factor, and with m_21324_; the weapon read scales with
     * focus and weapon factor. Strafe bias moves 18% to 42% of the way toward the observed
     * sidestep, more with higher analysis.
     */
    private void updateThreatLearning(Entity attacker, boolean antiSenseiDamage) {
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return;
        }

        UUID attackerId = livingAttacker.m_20148_();
        float focus = Math.max(0.4F, 1.0F - getAnalysisPartPenalty());
        float shotPressure = this.computeAimPressure(livingAttacker, this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.58D, 0.0D));
        float weaponFactor = this.estimateThreatWeaponFactor(livingAttacker);
        float timingGain = (antiSenseiDamage ? 0.014F : 0.006F) * focus;
        timingGain += Math.max(0.0F, shotPressure - 0.42F) * 0.02F;
        timingGain += livingAttacker.m_6117_() ? 0.016F * weaponFactor : 0.0F;
        timingGain += livingAttacker.m_21324_(0.0F) * 0.012F;
        float weaponGain = (antiSenseiDamage ? 0.022F : 0.008F) * focus * weaponFactor;
        this.threatWeaponRead.merge(attackerId, weaponGain, (left, right) -> Mth.m_14036_(left + right, 0.0F, MAX_THREAT_READ));
        this.threatTimingRead.merge(attackerId, timingGain, (left, right) -> Mth.m_14036_(left + right, 0.0F, MAX_THREAT_READ));

        float currentStrafeBias = inferThreatStrafeBias(livingAttacker);
        if (Math.abs(currentStrafeBias) > 0.025F) {
            float previousBias = this.threatStrafeBias.getOrDefault(attackerId, 0.0F);
            float adaptRate = Mth.m_14036_(0.2F + this.getThreatAnalysis(livingAttacker) * 0.14F, 0.18F, 0.42F);
            float updatedBias = Mth.m_14179_(adaptRate, previousBias, currentStrafeBias);
            this.threatStrafeBias.put(attackerId, Mth.m_14036_(updatedBias, -1.0F, 1.0F));
        }
    }

    /**
     * Reinforcement is scaled by urgency 1.9 / ticksToImpact, clamped to 0.1..1: a shot 3.8 ticks
     * out gives 0.5, and anything under 1.9 ticks gives 1. Global analysis gets 45% of the
     * per-threat boost.
     */
    private void reinforceThreatPattern(@Nullable Entity attacker, boolean antiSenseiDamage, double ticksToImpact) {
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return;
        }

        float urgency = (float) Mth.m_14008_(1.9D / Math.max(0.35D, ticksToImpact), 0.1D, 1.0D);
        float analysisBoost = (antiSenseiDamage ? 0.032F : 0.016F) * urgency;
        float timingBoost = (antiSenseiDamage ? 0.05F : 0.026F) * urgency;
        float weaponBoost = (antiSenseiDamage ? 0.036F : 0.018F) * urgency;
        UUID attackerId = livingAttacker.m_20148_();
        this.globalAnalysis = Mth.m_14036_(this.globalAnalysis + analysisBoost * 0.45F, 0.0F, MAX_ANALYSIS);
        this.threatAnalysis.merge(attackerId, analysisBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, MAX_ANALYSIS));
        this.threatTimingRead.merge(attackerId, timingBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, MAX_THREAT_READ));
        this.threatWeaponRead.merge(attackerId, weaponBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, MAX_THREAT_READ));

        float strafeBias = inferThreatStrafeBias(livingAttacker);
        if (Math.abs(strafeBias) > 0.02F) {
            float previousBias = this.threatStrafeBias.getOrDefault(attackerId, 0.0F);
            float updatedBias = Mth.m_14179_(0.24F + urgency * 0.18F, previousBias, strafeBias);
            this.threatStrafeBias.put(attackerId, Mth.m_14036_(updatedBias, -1.0F, 1.0F));
        }
    }

    /**
     * Item speed over 9.6, clamped to 0.3..1.16. A sniper gives 1.0, a rifle about 0.65 and empty
     * hands 0.3.
     */
    private float estimateThreatWeaponFactor(LivingEntity attacker) {
        double projectileSpeed = this.estimateThreatProjectileSpeed(attacker);
        return Mth.m_14036_((float) (projectileSpeed / 9.6D), 0.3F, 1.16F);
    }

    private double estimateThreatProjectileSpeed(LivingEntity attacker) {
        double mainHandSpeed = this.estimateThreatItemSpeed(attacker.m_21205_());
        double offHandSpeed = this.estimateThreatItemSpeed(attacker.m_21206_());
        return Math.max(mainHandSpeed, offHandSpeed);
    }

    /**
     * Fixed speeds per known item class. KorosenseiEffectiveAttack is checked last, so it only
     * covers items not matched earlier; anything else gives 0.
     */
    private double estimateThreatItemSpeed(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof AntiSenseiSniperItem) {
            return 9.6D;
        }
        if (item instanceof AntiSenseiRifleItem) {
            return 6.2D;
        }
        if (item instanceof AntiSenseiSmgItem) {
            return 5.5D;
        }
        if (item instanceof AntiSenseiShotgunItem) {
            return 4.6D;
        }
        if (item instanceof AiTargetingHandgunItem) {
            return 4.449999809265137D;
        }
        if (item instanceof AntiSenseiKnifeItem) {
            return 2.8D;
        }
        if (item instanceof AntiSenseiCaptureLauncherItem) {
            return 1.55D;
        }
        if (item instanceof AntiSenseiGrenadeItem) {
            return 1.35D;
        }
        if (item instanceof KorosenseiEffectiveAttack) {
            return 4.2D;
        }
        return 0.0D;
    }

    /**
     * Projects the attacker's horizontal motion onto the perpendicular of its look, times 1.85,
     * clamped to -1..1. A sideways speed of 0.3 gives 0.555, while standing still or looking
     * straight up gives 0.
     */
    private float inferThreatStrafeBias(LivingEntity attacker) {
        Vec3 look = attacker.m_20154_();
        Vec3 strafe = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        if (strafe.m_82556_() < 0.0001D) {
            return 0.0F;
        }

        strafe = strafe.m_82541_();
        Vec3 motion = new Vec3(attacker.m_20184_().f_82479_, 0.0D, attacker.m_20184_().f_82481_);
        if (motion.m_82556_() < 0.0001D) {
            return 0.0F;
        }

        return (float) Mth.m_14008_(strafe.m_82526_(motion) * 1.85D, -1.0D, 1.0D);
    }

    private float getThreatWeaponRead(@Nullable Entity attacker) {
        if (attacker == null) {
            return 0.0F;
        }
        return this.threatWeaponRead.getOrDefault(attacker.m_20148_(), 0.0F);
    }

    private float getThreatTimingRead(@Nullable Entity attacker) {
        if (attacker == null) {
            return 0.0F;
        }
        return this.threatTimingRead.getOrDefault(attacker.m_20148_(), 0.0F);
    }

    private float getThreatStrafeBias(@Nullable Entity attacker) {
        if (attacker == null) {
            return 0.0F;
        }
        return this.threatStrafeBias.getOrDefault(attacker.m_20148_(), 0.0F);
    }

    /**
     * Sums aim (40%), learned reads, sight time up to 0.24, weapon speed up to 0.16, m_6117_
     * (0.18), m_21324_ (×0.12), closeness up to 0.16 and a handgun bonus of 0.08, clamped to
     * 0..1.6. A fresh, unarmed, still attacker aiming fully (1.0) at 2 blocks scores 0.40 + 0.16 =
     * 0.56.
     */
    private float computeThreatShotUrgency(LivingEntity attacker, float aimPressure, double distance) {
        float urgency = Math.max(0.0F, aimPressure) * 0.40F;
        urgency += this.getThreatWeaponRead(attacker) * 0.22F;
        urgency += this.getThreatTimingRead(attacker) * 0.30F;
        urgency += Mth.m_14036_(this.threatSightTicks.getOrDefault(attacker.m_20148_(), 0) / 42.0F, 0.0F, 0.24F);
        urgency += Mth.m_14036_((float) (this.estimateThreatProjectileSpeed(attacker) / 9.6D), 0.0F, 1.0F) * 0.16F;
        urgency += attacker.m_6117_() ? 0.18F : 0.0F;
        urgency += attacker.m_21324_(0.0F) * 0.12F;
        urgency += Mth.m_14036_((float) (1.0D - distance / 18.0D), 0.0F, 0.16F);
        if (attacker.m_21205_().m_41720_() instanceof AiTargetingHandgunItem) {
            urgency += 0.08F;
        }
        return Mth.m_14036_(urgency, 0.0F, 1.6F);
    }

    /**
     * Never while rigid, restrained, in full defense, during the catastrophe or against an unarmed
     * attacker. The threshold starts at 0.82, is lowered by learned reads, shifted by behaviour
     * state and raised by fatigue and lost stamina, then clamped to 0.34..0.94. A fresh ADAPTIVE
     * read with full stamina needs 0.78.
     */
    private boolean shouldPreemptiveDodge(LivingEntity attacker, float aimPressure, double distance) {
        if (this.rigidTicks > 0
            || this.restraintTicks > 0
            || this.isFullDefenseActive()
            || this.catastrophePhase != CatastrophePhase.IDLE
            || !this.isAntiSenseiThreat(attacker)) {
            return false;
        }

        BehaviorState behaviorState = this.evaluateBehaviorState(attacker);
        float urgency = this.computeThreatShotUrgency(attacker, aimPressure, distance);
        float threshold = 0.82F
            - this.getThreatAnalysis(attacker) * 0.18F
            - this.getThreatWeaponRead(attacker) * 0.08F
            - this.getThreatTimingRead(attacker) * 0.12F;
        threshold += switch (behaviorState) {
            case CONFIDENT -> 0.04F;
            case ADAPTIVE -> -0.04F;
            case DESPERATE -> -0.08F;
            case EXHAUSTED -> 0.08F;
        };
        threshold += this.getFatigueFraction() * 0.05F;
        threshold += (1.0F - this.getStaminaFraction()) * 0.04F;
        return urgency >= Mth.m_14036_(threshold, 0.34F, 0.94F);
    }

    /**
     * Entities that KorosenseiCombatRules holds back for never become hostile through their hits.
     */
    private void considerUnauthorizedAggression(@Nullable Entity attacker) {
        if (attacker instanceof LivingEntity living && !KorosenseiCombatRules.shouldHoldBackFor(living)) {
            this.registerUnauthorizedAggression(living);
        }
    }

    /**
     * Starts at 0.988, adds analysis, reads, body condition, stamina and state, and subtracts
     * fatigue, weakness, part penalties and beam and revival effects; the result is clamped to
     * 0.952..0.99994. A whole, rested, CONFIDENT body already passes 1.0 before the clamp, so in
     * that state about one anti-sensei hit in 16700 gets through.
     */
    private boolean shouldDodgeSpecialAttack(@Nullable Entity attacker) {
        if (this.rigidTicks > 0 || this.restraintTicks > 0) {
            return false;
        }

        BehaviorState behaviorState = this.evaluateBehaviorState(attacker);
        float analysis = this.getThreatAnalysis(attacker);
        float weaponRead = this.getThreatWeaponRead(attacker);
        float timingRead = this.getThreatTimingRead(attacker);
        float condition = (this.getPartCondition(KorosenseiBodyPart.HEAD)
            + this.getPartCondition(KorosenseiBodyPart.LEFT_TENTACLE)
            + this.getPartCondition(KorosenseiBodyPart.RIGHT_TENTACLE)
            + this.getPartCondition(KorosenseiBodyPart.LOWER_BODY)) / 4.0F;
        float stateBonus = switch (behaviorState) {
            case CONFIDENT -> 0.012F;
            case ADAPTIVE -> 0.022F;
            case DESPERATE -> 0.04F;
            case EXHAUSTED -> -0.01F;
        };
        float weaknessPenalty = this.getWeaknessPenalty();
        float partPenalty = this.getDodgePartPenalty();
        float dodgeChance = 0.988F
            + analysis * 0.018F
            + weaponRead * 0.012F
            + timingRead * 0.014F
            + condition * 0.014F
            + this.getStaminaFraction() * 0.016F
            + stateBonus
            - this.getFatigueFraction() * 0.012F
            - weaknessPenalty
            - partPenalty;
        dodgeChance -= this.specialBeamTicks > 0 ? 0.030F : 0.0F;
        dodgeChance -= this.revivalSupportTicks > 0 ? 0.010F : 0.0F;
        if (attacker instanceof LivingEntity living) {
            float aimPressure = this.computeAimPressure(living, this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.58D, 0.0D));
            dodgeChance += this.computeThreatShotUrgency(living, aimPressure, this.m_20270_(living)) * 0.008F;
            if (this.shouldPreemptiveDodge(living, aimPressure, this.m_20270_(living))) {
                dodgeChance = Math.max(dodgeChance, 0.9984F);
            }
        }
        dodgeChance = Mth.m_14036_(dodgeChance, 0.9520F, 0.99994F);
        return this.f_19796_.m_188501_() < dodgeChance;
    }

    /**
     * Per-threat analysis plus 40% of the global value, clamped to 1. With no attacker, the global
     * value alone.
     */
    private float getThreatAnalysis(@Nullable Entity attacker) {
        if (attacker == null) {
            return this.globalAnalysis;
        }

        return Mth.m_14036_(this.globalAnalysis * 0.4F + this.threatAnalysis.getOrDefault(attacker.m_20148_(), 0.0F), 0.0F, MAX_ANALYSIS);
    }

    /**
     * No impact point means a random part. Otherwise it returns the first part in enum order whose
     * hitbox contains the point, else the part with the nearest hitbox; CORE is the fallback when
     * every hitbox is gone.
     */
    private KorosenseiBodyPart selectBodyPart(@Nullable Vec3 impactPosition) {
        if (impactPosition == null) {
            return KorosenseiBodyPart.values()[this.f_19796_.m_188503_(KorosenseiBodyPart.values().length)];
        }

        KorosenseiBodyPart selected = KorosenseiBodyPart.CORE;
        double bestDistance = Double.MAX_VALUE;
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            AABB hitbox = this.getBodyPartHitbox(bodyPart, 0.08D);
            if (hitbox == null) {
                continue;
            }

            if (hitbox.m_82390_(impactPosition)) {
                return bodyPart;
            }

            double distance = distanceToAabbSqr(impactPosition, hitbox);
            if (distance < bestDistance) {
                bestDistance = distance;
                selected = bodyPart;
            }
        }

        return selected;
    }

    /**
     * Attached parts with integrity come first, then parts with integrity or pending recovery.
     * Only when neither list has entries does it pick any part at random.
     */
    private KorosenseiBodyPart selectRandomBreakablePart() {
        List<KorosenseiBodyPart> freshCandidates = new ArrayList<>();
        List<KorosenseiBodyPart> recoveringCandidates = new ArrayList<>();
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            float integrity = this.partIntegrity.get(bodyPart);
            if (!this.partDetached.get(bodyPart) && integrity > 0.0F) {
                freshCandidates.add(bodyPart);
            } else if (integrity > 0.0F || this.partRecoveryTicks.get(bodyPart) > 0) {
                recoveringCandidates.add(bodyPart);
            }
        }

        if (!freshCandidates.isEmpty()) {
            return freshCandidates.get(this.f_19796_.m_188503_(freshCandidates.size()));
        }

        if (!recoveringCandidates.isEmpty()) {
            return recoveringCandidates.get(this.f_19796_.m_188503_(recoveringCandidates.size()));
        }

        return KorosenseiBodyPart.values()[this.f_19796_.m_188503_(KorosenseiBodyPart.values().length)];
    }

    /**
     * Integrity drops to 0 at once. The delay is the part's base plus 12 per other recovering
     * part; this part now counts itself, hence the minus 1, so two others recovering add 24.
     * Fatigue, stamina and fluster costs scale with the part and the weapon factor. A remnant
     * spawns only when a detachable part goes from attached, with integrity, to detached.
     */
    private void breakPart(KorosenseiBodyPart bodyPart, float weaponFactor) {
        float previousIntegrity = this.partIntegrity.get(bodyPart);
        boolean wasDetached = this.partDetached.get(bodyPart);
        this.partIntegrity.put(bodyPart, 0.0F);
        this.syncPartIntegrity(bodyPart);
        this.partDetached.put(bodyPart, bodyPart.canDetach());
        int recoveringParts = Math.max(0, this.countRecoveringParts() - 1);
        int recoveryDelay = bodyPart.baseRecoveryDelayTicks() + recoveringParts * EXTRA_RECOVERY_DELAY_PER_PART;
        // A longer delay already in place is kept, so a re-break never shortens recovery.
        this.partRecoveryTicks.put(bodyPart, Math.max(this.partRecoveryTicks.get(bodyPart), recoveryDelay));
        this.fatigue = Mth.m_14036_(this.fatigue + bodyPart.fatigueGain() * (0.8F + weaponFactor * 0.9F) + 4.0F, 0.0F, MAX_FATIGUE);
        this.stamina = Math.max(0.0F, this.stamina - (5.0F + bodyPart.damageFraction() * 14.0F * weaponFactor));
        this.flusterTicks = Math.max(this.flusterTicks, 60);

        if (bodyPart.canDetach() && !wasDetached && previousIntegrity > 0.0F) {
            this.spawnDetachedPart(bodyPart);
        } else if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 anchor = this.m_20182_().m_82549_(this.rotateBodyOffset(bodyPart.detachOffset()));
            if (bodyPart.canDetach()) {
                serverLevel.m_8767_(ParticleTypes.f_123796_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 8, 0.16D, 0.16D, 0.16D, 0.01D);
                serverLevel.m_8767_(ParticleTypes.f_123810_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 5, 0.08D, 0.08D, 0.08D, 0.0D);
            } else {
                serverLevel.m_8767_(ParticleTypes.f_123769_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 18, 0.28D, 0.16D, 0.28D, 0.02D);
                serverLevel.m_8767_(ParticleTypes.f_175829_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 12, 0.18D, 0.12D, 0.18D, 0.01D);
                serverLevel.m_8767_(ParticleTypes.f_123762_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 9, 0.20D, 0.08D, 0.20D, 0.0D);
            }
        }

    }

    private float getPartCondition(KorosenseiBodyPart bodyPart) {
        return Mth.m_14036_(this.partIntegrity.get(bodyPart) / 100.0F, 0.0F, 1.0F);
    }

    /**
     * A part counts as recovering while below 100 or still in its delay.
     */
    private int countRecoveringParts() {
        int count = 0;
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            if (this.partIntegrity.get(bodyPart) < 100.0F || this.partRecoveryTicks.get(bodyPart) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Per part, a pending delay tick is spent first. Only then does regrowth add 100 / max(16,
     * duration + 18 × (recovering - 1)) per tick, 25% faster in full defense. With a duration of
     * 200 and three parts recovering, that is 100 / 236, about 0.42 per tick. Each regrown point
     * heals 0.026 + 0.11 × damageFraction through m_5634_.
     */
    private void tickRecovery() {
        int actualRecoveringParts = this.countRecoveringParts();
        int recoveringParts = Math.max(1, actualRecoveringParts);
        float totalRecoveredAmount = 0.0F;

        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            int recoveryTicks = this.partRecoveryTicks.get(bodyPart);
            if (recoveryTicks > 0) {
                this.partRecoveryTicks.put(bodyPart, recoveryTicks - 1);
                continue;
            }

            float integrity = this.partIntegrity.get(bodyPart);
            if (integrity >= 100.0F) {
                continue;
            }

            int durationTicks = bodyPart.regrowthDurationTicks() + Math.max(0, recoveringParts - 1) * EXTRA_REGROWTH_DURATION_PER_PART;
            float recoveryRate = 100.0F / Math.max(16.0F, durationTicks);
            if (this.isFullDefenseActive()) {
                recoveryRate *= 1.25F;
            }
            float recoveredIntegrity = Math.min(100.0F, integrity + recoveryRate);
            this.partIntegrity.put(bodyPart, recoveredIntegrity);
            this.syncPartIntegrity(bodyPart);
            this.spawnRegrowthParticles(bodyPart, recoveredIntegrity);
            float recoveredAmount = recoveredIntegrity - integrity;
            totalRecoveredAmount += recoveredAmount;
            if (recoveredAmount > 0.0F && this.m_21223_() < this.m_21233_()) {
                float healAmount = recoveredAmount * (0.026F + bodyPart.damageFraction() * 0.11F) * (this.isFullDefenseActive() ? 1.30F : 1.0F);
                this.m_5634_(healAmount);
            }

            // Reaching 100 reattaches the part and starts post-regeneration weakness and fluster.
            if (recoveredIntegrity >= 100.0F) {
                this.partDetached.put(bodyPart, false);
                this.postRegenerationTicks = Math.max(this.postRegenerationTicks, 100);
                this.flusterTicks = Math.max(this.flusterTicks, 40);
            }
        }

        // Passive healing on top: 1.6% of all integrity regrown this tick, a base amount when at
        // most one part recovers, more with none, and more when idle. Weakness can cut it by up to
        // 62%; m_20071_ keeps 60%, or 32% with m_5842_.
        if (this.m_21223_() < this.m_21233_()) {
            float passiveHeal = totalRecoveredAmount * 0.016F;
            float integrityFactor = this.getOverallIntegrityFraction();
            if (actualRecoveringParts <= 1) {
                passiveHeal += 0.08F + integrityFactor * 0.05F;
            }

            if (actualRecoveringParts == 0) {
                passiveHeal += 0.12F;
            }

            if (this.m_5448_() == null && this.hostileTicks <= 0 && this.getDodgingTicks() <= 0) {
                passiveHeal += 0.10F;
            }
            passiveHeal *= 1.0F - Math.min(0.62F, this.getWeaknessPenalty() * 1.55F);
            if (this.m_20071_()) {
                passiveHeal *= this.m_5842_() ? 0.32F : 0.60F;
            }
            if (passiveHeal > 0.0F) {
                this.m_5634_(passiveHeal);
            }
        }
    }

    /**
     * Throws the part off as a KorosenseiRemnantEntity at its rotated offset, carrying the body
     * part and an impulse from computeDetachedPartImpulse.
     */
    private void spawnDetachedPart(KorosenseiBodyPart bodyPart) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        KorosenseiRemnantEntity remnant = ModEntities.KOROSENSEI_REMNANT.get().m_20615_(serverLevel);
        if (remnant == null) {
            return;
        }

        Vec3 spawnOffset = this.rotateBodyOffset(bodyPart.detachOffset());
        Vec3 spawnPosition = this.m_20182_().m_82549_(spawnOffset);
        remnant.setBodyPart(bodyPart);
        remnant.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_, this.m_146908_(), 0.0F);
        remnant.m_20256_(this.computeDetachedPartImpulse(bodyPart));
        serverLevel.m_7967_(remnant);
        serverLevel.m_8767_(ParticleTypes.f_123796_, spawnPosition.f_82479_, spawnPosition.f_82480_ + 0.2D, spawnPosition.f_82481_, 14, 0.18D, 0.18D, 0.18D, 0.01D);
        serverLevel.m_8767_(ParticleTypes.f_123810_, spawnPosition.f_82479_, spawnPosition.f_82480_ + 0.25D, spawnPosition.f_82481_, 8, 0.08D, 0.08D, 0.08D, 0.0D);
    }

    /**
     * Every fourth tick only. Detachable parts show regrowth only while still marked detached, and
     * the spread narrows from about 0.18 to 0.10 as integrity rises.
     */
    private void spawnRegrowthParticles(KorosenseiBodyPart bodyPart, float recoveredIntegrity) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || recoveredIntegrity <= 0.0F || this.f_19797_ % 4 != 0) {
            return;
        }

        if (bodyPart.canDetach() && !this.partDetached.get(bodyPart)) {
            return;
        }

        Vec3 anchor = this.m_20182_().m_82549_(this.rotateBodyOffset(bodyPart.detachOffset()));
        double spread = 0.10D + (1.0D - (recoveredIntegrity / 100.0F)) * 0.08D;
        if (bodyPart.canDetach()) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 3, spread, spread, spread, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_175828_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 5, spread, spread, spread, 0.01D);
        } else {
            serverLevel.m_8767_(ParticleTypes.f_175828_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 8, spread, spread * 0.7D, spread, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123796_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 4, spread, spread * 0.35D, spread, 0.0D);
        }
    }

    /**
     * 18% of the mob's own motion, plus a per-part push (head straight up, tentacles sideways,
     * core slightly back) and a small random jitter.
     */
    private Vec3 computeDetachedPartImpulse(KorosenseiBodyPart bodyPart) {
        Vec3 forward = this.m_20154_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();

        Vec3 directional = switch (bodyPart) {
            case HEAD -> new Vec3(0.0D, 0.28D, 0.0D);
            case CORE -> forward.m_82490_(-0.04D).m_82520_(0.0D, 0.16D, 0.0D);
            case LEFT_TENTACLE -> side.m_82490_(-0.14D).m_82520_(0.0D, 0.18D, 0.0D);
            case RIGHT_TENTACLE -> side.m_82490_(0.14D).m_82520_(0.0D, 0.18D, 0.0D);
            case LOWER_BODY -> new Vec3(0.0D, 0.12D, 0.0D);
        };

        Vec3 randomImpulse = new Vec3((this.f_19796_.m_188500_() - 0.5D) * 0.06D, this.f_19796_.m_188500_() * 0.05D, (this.f_19796_.m_188500_() - 0.5D) * 0.06D);
        return this.m_20184_().m_82490_(0.18D).m_82549_(directional).m_82549_(randomImpulse);
    }

    /**
     * Rotates a body-local offset about the vertical axis by the negated f_20883_ angle in
     * degrees.
     */
    private Vec3 rotateBodyOffset(Vec3 localOffset) {
        return localOffset.m_82524_(-this.f_20883_ * DEG_TO_RAD);
    }

    /**
     * Straight-line march along current velocity over a horizon of 8 + 18 × analysis, plus 5.5 for
     * anti-sensei shots or 1.5 otherwise, clamped to 6..30 ticks. Shots aimed mostly away (dot
     * below 0.10) are dropped; a shot already at the body's center reports CORE at 0 ticks.
     */
    @Nullable
    private ThreatProjection predictProjectileThreat(Projectile projectile, @Nullable Entity attacker) {
        Vec3 velocity = projectile.m_20184_();
        if (velocity.m_82556_() < PROJECTILE_MIN_SPEED_SQR) {
            return null;
        }

        Vec3 start = projectile.m_20182_();
        Vec3 targetCenter = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.58D, 0.0D);
        Vec3 toTarget = targetCenter.m_82546_(start);
        if (toTarget.m_82556_() < 0.0001D) {
            return new ThreatProjection(KorosenseiBodyPart.CORE, targetCenter, 0.0D);
        }

        double heading = velocity.m_82541_().m_82526_(toTarget.m_82541_());
        if (heading < 0.10D) {
            return null;
        }

        double horizonTicks = Mth.m_14008_(8.0D + this.getThreatAnalysis(attacker) * 18.0D + (projectile instanceof KorosenseiEffectiveAttack ? 5.5D : 1.5D), 6.0D, 30.0D);
        double projectileRadius = Math.max(0.12D, projectile.m_20205_() * 0.5D);
        Vec3 previous = start;
        // March the projectile forward in quarter-tick steps and stop at the first body part it would cross.
        for (double time = PROJECTILE_PREDICTION_STEP; time <= horizonTicks; time += PROJECTILE_PREDICTION_STEP) {
            Vec3 current = start.m_82549_(velocity.m_82490_(time));
            ThreatProjection projection = this.findThreatAlongSegment(previous, current, projectileRadius, time);
            if (projection != null) {
                return projection;
            }
            previous = current;
        }

        return null;
    }

    @Nullable
    private ThreatProjection findThreatAlongSegment(Vec3 segmentStart, Vec3 segmentEnd, double projectileRadius, double segmentEndTime) {
        ThreatProjection bestProjection = null;
        double speed = Math.max(0.01D, segmentEnd.m_82546_(segmentStart).m_82553_() / PROJECTILE_PREDICTION_STEP);
        for (KorosenseiBodyPart bodyPart : this.bodyPartPriority()) {
            AABB hitbox = this.getBodyPartHitbox(bodyPart, projectileRadius + PROJECTILE_PATH_MARGIN);
            if (hitbox == null) {
                continue;
            }

            Optional<Vec3> clipped = hitbox.m_82371_(segmentStart, segmentEnd);
            Vec3 impactPoint = clipped.orElseGet(() -> hitbox.m_82390_(segmentEnd) ? segmentEnd : null);
            if (impactPoint == null) {
                continue;
            }

            double distanceOnSegment = segmentStart.m_82554_(impactPoint);
            double timeToImpact = Math.max(0.0D, segmentEndTime - distanceOnSegment / speed);
            if (bestProjection == null || timeToImpact < bestProjection.ticksToImpact()) {
                bestProjection = new ThreatProjection(bodyPart, impactPoint, timeToImpact);
            }
        }
        return bestProjection;
    }

    private KorosenseiBodyPart[] bodyPartPriority() {
        return new KorosenseiBodyPart[] {
            KorosenseiBodyPart.HEAD,
            KorosenseiBodyPart.CORE,
            KorosenseiBodyPart.LEFT_TENTACLE,
            KorosenseiBodyPart.RIGHT_TENTACLE,
            KorosenseiBodyPart.LOWER_BODY
        };
    }

    private @Nullable AABB getBodyPartHitbox(KorosenseiBodyPart bodyPart, double inflation) {
        // Hitboxes shrink as the part's condition drops.
        float condition = this.getPartCondition(bodyPart);
        if (condition <= 0.01F) {
            return null;
        }

        double shrink = Mth.m_14008_(condition, 0.18, 1.0);
        Vec3 centerOffset = switch (bodyPart) {
            case HEAD -> new Vec3(0.0, 2.2, 0.0);
            case CORE -> new Vec3(0.0, 1.32, 0.0);
            case LEFT_TENTACLE -> new Vec3(-0.98, 1.2, 0.0);
            case RIGHT_TENTACLE -> new Vec3(0.98, 1.2, 0.0);
            case LOWER_BODY -> new Vec3(0.0, 0.52, 0.08);
        };
        Vec3 extents = switch (bodyPart) {
            case HEAD -> new Vec3(0.92, 0.96, 0.92);
            case CORE -> new Vec3(0.96, 0.86, 0.82);
            case LEFT_TENTACLE, RIGHT_TENTACLE -> new Vec3(0.74, 1.02, 0.74);
            case LOWER_BODY -> new Vec3(1.26, 0.78, 1.16);
        };

        Vec3 center = this.m_20182_().m_82549_(this.rotateBodyOffset(centerOffset));
        Vec3 scaled = extents.m_82490_(shrink);
        return new AABB(
            center.f_82479_ - scaled.f_82479_ - inflation,
            center.f_82480_ - scaled.f_82480_ - inflation,
            center.f_82481_ - scaled.f_82481_ - inflation,
            center.f_82479_ + scaled.f_82479_ + inflation,
            center.f_82480_ + scaled.f_82480_ + inflation,
            center.f_82481_ + scaled.f_82481_ + inflation
        );
    }

    private static double distanceToAabbSqr(Vec3 point, AABB aabb) {
        double dx = axisDistance(point.f_82479_, aabb.f_82288_, aabb.f_82291_);
        double dy = axisDistance(point.f_82480_, aabb.f_82289_, aabb.f_82292_);
        double dz = axisDistance(point.f_82481_, aabb.f_82290_, aabb.f_82293_);
        return dx * dx + dy * dy + dz * dz;
    }

    private static double axisDistance(double value, double min, double max) {
        if (value < min) {
            return min - value;
        }
        if (value > max) {
            return value - max;
        }
        return 0.0;
    }

    private void tickFatigueAndAnalysis() {
        // Stamina recovers while idle and drains while fighting, moving fast, in water
        // and during a catastrophe.
        float staminaDelta = 0.06F;
        if (this.m_5448_() == null && this.getDodgingTicks() == 0) {
            staminaDelta += 0.12F;
        }
        if (this.hostileTicks > 0) {
            staminaDelta -= 0.03F;
        }
        if (this.m_20184_().m_165925_() > 0.03) {
            staminaDelta -= 0.05F;
        }
        if (this.catastrophePhase != CatastrophePhase.IDLE) {
            staminaDelta = -0.75F;
        }
        if (this.vehicleSicknessTicks > 0) {
            staminaDelta -= 0.07F;
        }
        if (this.summerFatigueTicks > 0) {
            staminaDelta -= 0.05F;
        }
        if (this.m_20071_()) {
            staminaDelta -= this.m_5842_() ? 0.18F : 0.1F;
        }
        staminaDelta -= this.getStaminaDrainPartPenalty() * 0.7F;
        this.stamina = Mth.m_14036_(this.stamina + staminaDelta, 0.0F, MAX_STAMINA);

        float fatigueRecovery = this.stamina >= 65.0F ? 0.18F : 0.08F;
        fatigueRecovery = Math.max(0.02F, fatigueRecovery - this.getFatigueRecoveryPartPenalty());
        if (this.m_5842_()) {
            fatigueRecovery *= 0.55F;
        }
        this.fatigue = Math.max(0.0F, this.fatigue - fatigueRecovery);

        float analysisRetention = 1.0F - Math.min(0.55F, this.globalAnalysis * 0.38F);
        this.globalAnalysis = Math.max(0.0F, this.globalAnalysis - (0.00008F + this.getAnalysisPartPenalty() * 0.00042F) * analysisRetention);

        Iterator<Map.Entry<UUID, Float>> iterator = this.threatAnalysis.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Float> entry = iterator.next();
            float retention = 1.0F - Math.min(0.6F, entry.getValue() * 0.45F);
            float updated = Math.max(
                0.0F,
                entry.getValue() - (0.00022F + this.getAnalysisPartPenalty() * 0.0008F) * retention
            );
            if (updated <= 0.001F) {
                iterator.remove();
                continue;
            }
            entry.setValue(updated);
        }

        this.decayThreatReadMap(this.threatWeaponRead, 0.00028F);
        this.decayThreatReadMap(this.threatTimingRead, 0.00032F);
        this.decayThreatStrafeBias();
    }

    private void decayThreatReadMap(Map<UUID, Float> map, float amount) {
        Iterator<Map.Entry<UUID, Float>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Float> entry = iterator.next();
            float retention = 1.0F - Math.min(0.6F, entry.getValue() * 0.42F);
            float updated = Math.max(0.0F, entry.getValue() - amount * retention);
            if (updated <= 0.001F) {
                iterator.remove();
                continue;
            }
            entry.setValue(updated);
        }
    }

    private void decayThreatStrafeBias() {
        Iterator<Map.Entry<UUID, Float>> iterator = this.threatStrafeBias.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Float> entry = iterator.next();
            float updated = entry.getValue() * 0.996F;
            if (Math.abs(updated) <= 0.015F) {
                iterator.remove();
                continue;
            }
            entry.setValue(updated);
        }
    }

    private void tickHostility() {
        if (this.relentlessVendetta) {
            UUID relentlessTargetId = this.vendettaTargetId;
            LivingEntity relentlessTarget = this.resolveTrackedLiving(relentlessTargetId);
            if (relentlessTarget != null) {
                this.hostileTargetId = relentlessTarget.m_20148_();
                this.hostileTicks = Integer.MAX_VALUE;
                this.vendettaTicks = Integer.MAX_VALUE;
                this.m_6710_(relentlessTarget);
                return;
            }

            if (
                this.vendettaPlayerId != null && this.vendettaPlayerId.equals(relentlessTargetId) && this.vendettaRespawnCharges > 0
            ) {
                this.hostileTargetId = relentlessTargetId;
                this.hostileTicks = Integer.MAX_VALUE;
                this.vendettaTicks = Integer.MAX_VALUE;
                this.m_6710_(null);
                this.resetSupportMovement(true);
                return;
            }

            this.relentlessVendetta = false;
            this.vendettaTicks = 0;
            this.vendettaRespawnCharges = 0;
            this.vendettaPlayerId = null;
            if (relentlessTargetId != null && relentlessTargetId.equals(this.hostileTargetId)) {
                this.hostileTicks = 0;
                this.hostileTargetId = null;
                this.m_6710_(null);
            }
            this.m_20242_(false);
        }

        if (this.hostileTicks <= 0 && this.vendettaTicks > 0) {
            LivingEntity vendettaTarget = this.resolveTrackedLiving(this.vendettaTargetId);
            if (vendettaTarget != null) {
                this.hostileTargetId = vendettaTarget.m_20148_();
                this.hostileTicks = Math.max(this.hostileTicks, 40);
                this.m_6710_(vendettaTarget);
            }
        }

        if (this.hostileTicks > 0) {
            LivingEntity hostileTarget = this.resolveTrackedLiving(this.hostileTargetId);
            if (hostileTarget != null) {
                this.m_6710_(hostileTarget);

                double distance = this.m_20270_(hostileTarget);
                float aimPressure = this.computeAimPressure(
                    hostileTarget,
                    this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.58, 0.0)
                );
                if (
                    distance < 18.0
                        || hostileTarget.m_142582_(this)
                        || this.isThreatApplyingImmediatePressure(hostileTarget, aimPressure, distance)
                ) {
                    this.hostileTicks = Math.max(this.hostileTicks, 30);
                }
            }

            this.hostileTicks--;
            if (this.hostileTicks > 0) {
                return;
            }
        }

        this.hostileTargetId = null;
        if (this.vendettaTicks <= 0) {
            this.vendettaTargetId = null;
            this.vendettaPlayerId = null;
            this.vendettaRespawnCharges = 0;
            this.m_6710_(null);
        }
    }

    private boolean isHostileTarget(LivingEntity livingEntity) {
        return this.hostileTargetId != null && this.hostileTicks > 0 && this.hostileTargetId.equals(livingEntity.m_20148_());
    }

    private void updateDynamicMovementSpeed() {
        if (this.isFullDefenseActive()) {
            this.smoothedMovementSpeed = 0.0;
            if (this.m_21051_(Attributes.f_22279_) != null) {
                this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
            }
            return;
        }

        // Part damage, fatigue, stamina and control states reduce movement speed.
        double lowerBodyPenalty = (1.0F - this.getPartCondition(KorosenseiBodyPart.LOWER_BODY)) * 0.35;
        double corePenalty = (1.0F - this.getPartCondition(KorosenseiBodyPart.CORE)) * 0.18;
        double fatiguePenalty = this.getFatigueFraction() * 0.25;
        double staminaPenalty = (1.0F - this.getStaminaFraction()) * 0.28;
        double partPenalty = this.getMovementPartPenalty();
        double weaknessPenalty = this.getWeaknessPenalty() * 0.9
            + (this.vehicleSicknessTicks > 0 ? 0.12 : 0.0)
            + (this.m_20071_() ? 0.18 : 0.0)
            + (this.restraintTicks > 0 ? 0.6 : 0.0)
            + (this.rigidTicks > 0 ? 0.75 : 0.0)
            + (this.specialBeamTicks > 0 ? 0.52 : 0.0)
            + (this.revivalSupportTicks > 0 ? 0.16 : 0.0);
        double targetSpeed = Math.max(
            0.0,
            0.95 - lowerBodyPenalty - corePenalty - fatiguePenalty - staminaPenalty - partPenalty - weaknessPenalty
        );
        if (this.relentlessVendetta && this.resolveTrackedLiving(this.vendettaTargetId) != null) {
            targetSpeed = Math.max(targetSpeed, 18.0);
        }
        this.smoothedMovementSpeed = Mth.m_14139_(0.18, this.smoothedMovementSpeed, targetSpeed);
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.smoothedMovementSpeed);
        }
    }

    private void tickAdaptiveCombatBehavior() {
        LivingEntity target = this.m_5448_();
        if (
            target == null
                || !target.m_6084_()
                || this.catastrophePhase != CatastrophePhase.IDLE
                || this.rigidTicks > 0
                || this.restraintTicks > 0
        ) {
            return;
        }

        if (this.isRelentlessVendettaTarget(target)) {
            this.rushRelentlessVendetta(target);
            if (
                this.precisionStrikeCooldownTicks <= 0
                    && this.m_20280_(target) <= Mth.m_144952_(this.computeStrikeRange(target) + 0.8)
                    && this.m_142582_(target)
            ) {
                this.executePrecisionStrike(target, BehaviorState.DESPERATE, Math.max(0.95F, this.getThreatAnalysis(target)));
            }
            return;
        }

        // Combat behavior plans movement first, then resolves counterplay/actions.
        BehaviorState behaviorState = this.evaluateBehaviorState(target);
        double distance = this.m_20270_(target);
        float aimPressure = this.computeAimPressure(target, this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.58, 0.0));
        float shotUrgency = this.computeThreatShotUrgency(target, aimPressure, distance);
        double baseSpeed = switch (behaviorState) {
            case CONFIDENT -> 1.92;
            case ADAPTIVE -> 1.72;
            case DESPERATE -> 2.05;
            case EXHAUSTED -> 1.28;
        };
        baseSpeed *= 1.0 - Math.min(0.48, this.getMovementPartPenalty() * 0.95);

        int baseInterval = switch (behaviorState) {
            case CONFIDENT -> 6;
            case ADAPTIVE -> 4;
            case DESPERATE -> 3;
            case EXHAUSTED -> 7;
        };
        int behaviorInterval = baseInterval;
        float learnedPressure = this.getThreatAnalysis(target) + this.getThreatWeaponRead(target) * 0.6F + this.getThreatTimingRead(target) * 0.65F;
        behaviorInterval -= Mth.m_14143_(learnedPressure * 3.2F);
        behaviorInterval += Mth.m_14143_(this.getAnalysisPartPenalty() * 8.0F);
        if (this.threatSightTicks.getOrDefault(target.m_20148_(), 0) > 28 || shotUrgency > 0.86F) {
            behaviorInterval--;
        }
        behaviorInterval = Mth.m_14045_(behaviorInterval, 2, 10);

        boolean exposed = !this.hasTerrainCover(
            this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.6, 0.0),
            target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0)
        );
        if (this.f_19797_ % behaviorInterval == 0 || this.m_21573_().m_26571_() || aimPressure > 0.72F || exposed) {
            Vec3 maneuverPoint = this.computeStrategicPosition(target, behaviorState, distance);
            this.m_21573_().m_26519_(maneuverPoint.f_82479_, maneuverPoint.f_82480_, maneuverPoint.f_82481_, baseSpeed);
        }

        if (this.tryPrecisionCounterattack(target, behaviorState, distance, aimPressure)) {
            return;
        }

        if (target instanceof Player player && this.tryCloseRangeDisarm(player, behaviorState)) {
            return;
        }

        if (this.shouldPreemptiveDodge(target, aimPressure, distance) && this.getDodgingTicks() <= 2 && this.stamina > 3.5F) {
            DodgeStyle readDodge = shotUrgency > 0.98F ? DodgeStyle.FRENZY : DodgeStyle.NORMAL;
            this.performDodge(
                target,
                this.predictThreatAnchor(target, target.m_20182_().m_82549_(target.m_20184_().m_82490_(1.4))),
                readDodge,
                shotUrgency > 1.1F ? 2 : 1
            );
            return;
        }

        if (this.isThreatApplyingImmediatePressure(target, aimPressure, distance) && distance < 6.2 && this.stamina > 6.0F) {
            if (shotUrgency > 0.58F) {
                this.performDodge(
                    target,
                    this.predictThreatAnchor(target, target.m_20182_().m_82549_(target.m_20184_().m_82490_(1.1))),
                    DodgeStyle.NORMAL,
                    1
                );
            }
        }
    }

    private void rushRelentlessVendetta(LivingEntity target) {
        Vec3 ownCenter = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.45, 0.0);
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.48, 0.0);
        targetCenter = this.adjustBarrierAwareDestination(targetCenter, 5.2, 8.0);

        Vec3 route = targetCenter.m_82546_(ownCenter);
        if (route.m_82556_() < 0.0001) {
            route = this.m_20154_();
        }
        if (route.m_82556_() < 0.0001) {
            route = new Vec3(1.0, 0.0, 0.0);
        }

        HitResult hitResult = this.m_9236_().m_45547_(new ClipContext(
            ownCenter,
            targetCenter,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        ));
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            route = route.m_82520_(0.0, Math.min(12.0, 3.0 + route.m_165924_() * 0.12), 0.0);
        }

        Vec3 desiredVelocity = route.m_82541_().m_82490_(18.0);
        this.applyStabilizedFlightVelocity(desiredVelocity, 0.9, 12.5);
        this.m_21573_().m_26519_(targetCenter.f_82479_, targetCenter.f_82480_, targetCenter.f_82481_, 18.0);
        this.m_21391_(target, 180.0F, 180.0F);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 20);
        this.assaultCommitTicks = Math.max(this.assaultCommitTicks, 4);
    }

    private void applyStabilizedFlightVelocity(Vec3 desiredVelocity, double blend, double maxSpeed) {
        this.m_20242_(true);
        this.f_19794_ = false;
        this.f_19812_ = true;

        Vec3 adjustedVelocity = this.m_20184_().m_165921_(desiredVelocity, blend);
        double length = adjustedVelocity.m_82553_();
        if (length > maxSpeed && length > 1.0E-5) {
            adjustedVelocity = adjustedVelocity.m_82490_(maxSpeed / length);
        }
        this.m_20256_(adjustedVelocity);
    }

    private Vec3 adjustBarrierAwareDestination(Vec3 destination, double sideOffset, double lift) {
        AABB baseBox = this.m_20191_();
        if (!AntiSenseiBarrierFieldEntity.isPathBlocked(this.m_9236_(), baseBox, this.m_20182_(), destination)) {
            return destination;
        }

        Vec3 barrierCenter = AntiSenseiBarrierFieldEntity.findNearestBarrierCenter(
            this.m_9236_(),
            union(baseBox, baseBox.m_82383_(destination.m_82546_(this.m_20182_())))
        );
        Vec3 travel = destination.m_82546_(this.m_20182_());
        Vec3 horizontal = new Vec3(travel.f_82479_, 0.0, travel.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4) {
            horizontal = new Vec3(this.m_20154_().f_82479_, 0.0, this.m_20154_().f_82481_);
        }
        if (horizontal.m_82556_() < 1.0E-4) {
            horizontal = new Vec3(1.0, 0.0, 0.0);
        }
        horizontal = horizontal.m_82541_();

        Vec3 side = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_);
        if (side.m_82556_() < 1.0E-4) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();

        Vec3 escape = barrierCenter != null ? this.m_20182_().m_82546_(barrierCenter) : side;
        escape = new Vec3(escape.f_82479_, 0.0, escape.f_82481_);
        if (escape.m_82556_() < 1.0E-4) {
            escape = side;
        }
        escape = escape.m_82541_();

        Vec3[] candidates = new Vec3[] {
            destination.m_82520_(0.0, lift, 0.0),
            destination.m_82549_(side.m_82490_(sideOffset)).m_82520_(0.0, lift * 0.55, 0.0),
            destination.m_82549_(side.m_82490_(-sideOffset)).m_82520_(0.0, lift * 0.55, 0.0),
            this.m_20182_().m_82549_(escape.m_82490_(sideOffset + 1.2)).m_82520_(0.0, lift * 0.45, 0.0),
            this.m_20182_().m_82549_(side.m_82490_(sideOffset + 1.8)).m_82520_(0.0, lift * 0.35, 0.0),
            this.m_20182_().m_82549_(side.m_82490_(-(sideOffset + 1.8))).m_82520_(0.0, lift * 0.35, 0.0),
        };
        for (Vec3 candidate : candidates) {
            if (!AntiSenseiBarrierFieldEntity.isPathBlocked(this.m_9236_(), baseBox, this.m_20182_(), candidate)
                && !AntiSenseiBarrierFieldEntity.isBlocked(this.m_9236_(), baseBox.m_82383_(candidate.m_82546_(this.m_20182_())))
            ) {
                return candidate;
            }
        }

        return destination.m_82520_(0.0, lift, 0.0);
    }

    private void stabilizeHighSpeedMovement() {
        Vec3 motion = this.m_20184_();
        double speed = motion.m_82553_();
        double maxAllowedSpeed = (this.rapidResponseTicks > 0 || this.emergencyEvacTicks > 0 || this.relentlessVendetta) ? STABLE_HIGH_SPEED_LIMIT : 8.5D;
        if (speed > maxAllowedSpeed && speed > 1.0E-5D) {
            this.m_20256_(motion.m_82490_(maxAllowedSpeed / speed));
            motion = this.m_20184_();
        }

        // Stuck inside blocks: relocate to the closest usable spot nearby.
        if (!this.f_19794_ && !this.m_9236_().m_45756_(this, this.m_20191_().m_82400_(-0.03D))) {
            Vec3 resolved = this.findNearestStablePosition(this.m_20182_());
            if (resolved != null) {
                this.m_7678_(resolved.f_82479_, resolved.f_82480_, resolved.f_82481_, this.m_146908_(), this.m_146909_());
                this.m_20256_(this.m_20184_().m_82490_(0.28D));
                this.m_20242_(false);
                this.f_19794_ = false;
            }
        } else if ((this.f_19862_ || this.f_19863_)
                && (this.rapidResponseTicks > 0 || this.emergencyEvacTicks > 0 || this.relentlessVendetta)
                && motion.m_82556_() > 2.2D) {
            this.m_20334_(motion.f_82479_ * 0.3D, Math.max(0.22D, motion.f_82480_ * 0.4D + 0.22D), motion.f_82481_ * 0.3D);
        }
    }

    @Nullable
    private Vec3 findNearestStablePosition(Vec3 origin) {
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (int dx = -2; dx <= 2; ++dx) {
            for (int dy = -2; dy <= 2; ++dy) {
                for (int dz = -2; dz <= 2; ++dz) {
                    Vec3 candidate = this.snapCandidateToTerrain(origin.m_82520_(dx * 0.75D, dy * 0.75D, dz * 0.75D));
                    if (!this.isTacticalPositionUsable(candidate)) {
                        continue;
                    }
                    double score = -candidate.m_82557_(origin);
                    if (score > bestScore) {
                        bestScore = score;
                        best = candidate;
                    }
                }
            }
        }

        return best;
    }

    private void checkAntiSenseiBlockTouch() {
        if (this.m_9236_().f_46443_ || this.isFullDefenseActive() || this.catastrophePhase != CatastrophePhase.IDLE) {
            return;
        }

        AABB selfBox = this.m_20191_();
        AABB checkBox = selfBox.m_82377_(0.08D, 0.04D, 0.08D);
        int minX = Mth.m_14107_(checkBox.f_82288_);
        int maxX = Mth.m_14107_(checkBox.f_82291_);
        int minY = Mth.m_14107_(checkBox.f_82289_);
        int maxY = Mth.m_14107_(checkBox.f_82292_);
        int minZ = Mth.m_14107_(checkBox.f_82290_);
        int maxZ = Mth.m_14107_(checkBox.f_82293_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    cursor.m_122178_(x, y, z);
                    if (!this.isAntiSenseiHazard(cursor)) {
                        continue;
                    }

                    Vec3 hazardCenter = Vec3.m_82512_(cursor);
                    if (this.tryWallBurstEscape(null, hazardCenter, this.m_21233_() * 0.04F)) {
                        return;
                    }
                    if (this.getDodgingTicks() <= 1 && this.stamina > 0.6F && this.catastrophePhase == CatastrophePhase.IDLE) {
                        this.performDodge(null, hazardCenter, DodgeStyle.FRENZY, 1);
                        return;
                    }
                    if (this.applyAntiSenseiBlockContact(null)) {
                        return;
                    }
                }
            }
        }

        Vec3 barrierCenter = AntiSenseiBarrierFieldEntity.findNearestBarrierCenter(this.m_9236_(), checkBox);
        if (barrierCenter != null && AntiSenseiBarrierFieldEntity.isBlocked(this.m_9236_(), checkBox)) {
            if (this.getDodgingTicks() <= 1 && this.stamina > 0.6F) {
                this.performDodge(null, barrierCenter, DodgeStyle.FRENZY, 1);
            } else {
                this.applyAntiSenseiBlockContact(null);
            }
        }
    }

    private boolean tryPrecisionCounterattack(LivingEntity target, BehaviorState behaviorState, double distance, float aimPressure) {
        if (!target.m_6084_()
                || this.precisionStrikeCooldownTicks > 0
                || (this.catastrophePhase != CatastrophePhase.IDLE
                || this.rigidTicks > 0 || this.restraintTicks > 0 || this.isFullDefenseActive() || this.stamina < 5.0F)) {
            return false;
        }

        if (behaviorState == BehaviorState.EXHAUSTED && this.m_21223_() < this.m_21233_() * 0.4F) {
            return false;
        }

        float analysis = this.getThreatAnalysis(target);
        boolean opening = this.isThreatOpenForCounter(target, behaviorState, distance, aimPressure, analysis);
        double strikeRange = this.computeStrikeRange(target);
        if (!opening && (this.assaultCommitTicks <= 0 || distance > strikeRange + 3.0D)) {
            return false;
        }

        Vec3 assaultPosition = this.computeAssaultPosition(target, behaviorState, analysis);
        double rushSpeed = switch (behaviorState) {
            case CONFIDENT -> 2.55D;
            case ADAPTIVE -> 2.35D;
            case DESPERATE -> 2.65D;
            case EXHAUSTED -> 1.75D;
        } + analysis * 0.6D;

        this.m_21573_().m_26519_(assaultPosition.f_82479_, assaultPosition.f_82480_, assaultPosition.f_82481_, rushSpeed);
        this.m_21391_(target, 180.0F, 180.0F);
        this.assaultCommitTicks = Math.max(this.assaultCommitTicks, opening ? 12 : 6);

        if (distance <= strikeRange || this.m_20238_(assaultPosition) < 2.3D) {
            if (this.m_142582_(target) && this.executePrecisionStrike(target, behaviorState, analysis)) {
                return true;
            }
        }

        // No strike landed: lunge toward the assault position every other tick.
        if (opening && distance < 7.5D && this.f_19797_ % 2 == 0) {
            Vec3 lead = assaultPosition.m_82546_(this.m_20182_());
            if (lead.m_82556_() > 1.0E-4D) {
                Vec3 lunge = lead.m_82541_().m_82490_(0.12D + analysis * 0.05D);
                this.m_20256_(this.m_20184_().m_165921_(new Vec3(lunge.f_82479_, Math.max(-0.08D, this.m_20184_().f_82480_ * 0.55D), lunge.f_82481_), 0.45D));
                this.f_19812_ = true;
            }
        }

        return opening;
    }

    private boolean isThreatOpenForCounter(LivingEntity target, BehaviorState behaviorState, double distance, float aimPressure, float analysis) {
        if (distance > 10.5D) {
            return false;
        }
        if (distance < 2.1D) {
            return true;
        }

        boolean lookingAway = aimPressure < 0.24F;
        boolean committedSwing = target.m_21324_(0.0F) > 0.24F;
        boolean itemCommit = target.m_6117_();
        boolean predictableStride = target.m_20184_().m_165925_() > 0.11D && analysis > 0.32F;
        boolean paused = target.m_20184_().m_165925_() < 0.0025D;
        boolean learnedPattern = analysis > 0.58F && this.threatSightTicks.getOrDefault(target.m_20148_(), 0) > 18;
        boolean pressured = behaviorState != BehaviorState.EXHAUSTED && this.hostileTicks > 0 && distance < 5.5D;
        if (target instanceof Player player && !this.isAntiSenseiThreat(player)) {
            return itemCommit || committedSwing;
        }
        return lookingAway || committedSwing || itemCommit || predictableStride || paused || learnedPattern || pressured;
    }

    private Vec3 computeAssaultPosition(LivingEntity target, BehaviorState behaviorState, float analysis) {
        Vec3 predictedTarget = this.predictThreatAnchor(target, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));
        Vec3 forward = target.m_20154_();
        if (forward.m_165925_() < 1.0E-4D) {
            forward = predictedTarget.m_82546_(this.m_20182_());
        }
        if (forward.m_165925_() < 1.0E-4D) {
            forward = new Vec3(1.0D, 0.0D, 0.0D);
        }

        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        double sideSign = this.chooseDodgeSide(forward, target, predictedTarget);
        double radius = switch (behaviorState) {
            case CONFIDENT -> 1.45D;
            case ADAPTIVE -> 1.72D;
            case DESPERATE -> 1.32D;
            case EXHAUSTED -> 1.96D;
        };
        double backBias = switch (behaviorState) {
            case CONFIDENT -> -1.15D;
            case ADAPTIVE -> -0.92D;
            case DESPERATE -> -0.70D;
            case EXHAUSTED -> -1.35D;
        };
        Vec3 candidate = predictedTarget
                .m_82549_(side.m_82490_(sideSign * (radius + analysis * 0.55D)))
                .m_82549_(forward.m_82490_(backBias))
                .m_82520_(0.0D, 0.1D, 0.0D);
        return this.snapCandidateToTerrain(candidate);
    }

    private double computeStrikeRange(LivingEntity target) {
        return 2.55D + this.m_20205_() * 0.45D + target.m_20205_() * 0.35D;
    }

    private AttackProfile resolveAttackProfile(LivingEntity target, BehaviorState behaviorState, float analysis) {
        if (this.isRelentlessVendettaTarget(target)) {
            return AttackProfile.EXECUTE;
        }

        boolean holdBack = this.isHoldingBackForStudents();
        float healthFraction = target.m_21233_() > 0.0F ? target.m_21223_() / target.m_21233_() : 1.0F;
        boolean lethalWindow = healthFraction <= 0.18F && analysis > 0.42F;
        boolean submitWindow = healthFraction <= 0.28F && analysis > 0.30F;

        if (this.isVendettaTarget(target) && !holdBack && lethalWindow) {
            return AttackProfile.EXECUTE;
        }
        if (!holdBack && (this.isAntiSenseiThreat(target) || behaviorState == BehaviorState.DESPERATE) && submitWindow) {
            return AttackProfile.SUBDUE;
        }
        if (holdBack) {
            return healthFraction <= 0.24F ? AttackProfile.SUBDUE : AttackProfile.HOLD_BACK;
        }
        if (behaviorState == BehaviorState.CONFIDENT && analysis > 0.55F) {
            return AttackProfile.PRESSURE;
        }
        return submitWindow ? AttackProfile.SUBDUE : AttackProfile.PRESSURE;
    }

    private boolean executePrecisionStrike(LivingEntity target, BehaviorState behaviorState, float analysis) {
        double strikeRange = this.computeStrikeRange(target);
        if (!target.m_6084_() || this.m_20280_(target) > strikeRange * strikeRange || !this.m_142582_(target)) {
            return false;
        }

        AttackProfile attackProfile = this.resolveAttackProfile(target, behaviorState, analysis);
        if (this.capturedTargetId == null
                && this.m_20280_(target) < 7.5D
                && (attackProfile == AttackProfile.SUBDUE || attackProfile == AttackProfile.EXECUTE)
                && target.m_21223_() <= target.m_21233_() * (attackProfile == AttackProfile.EXECUTE ? 0.18F : 0.26F)) {
            this.startCapture(target, attackProfile == AttackProfile.EXECUTE);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                Vec3 bind = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                serverLevel.m_8767_(ParticleTypes.f_123810_, bind.f_82479_, bind.f_82480_, bind.f_82481_, 12, 0.25D, 0.28D, 0.25D, 0.0D);
                serverLevel.m_8767_(ParticleTypes.f_123796_, bind.f_82479_, bind.f_82480_, bind.f_82481_, 8, 0.2D, 0.26D, 0.2D, 0.0D);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12392_, this.m_5720_(), 0.65F, 0.82F);
            return true;
        }

        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_21391_(target, 180.0F, 180.0F);

        float profileDamageBonus = switch (attackProfile) {
            case HOLD_BACK -> -2.2F;
            case PRESSURE -> 0.5F;
            case SUBDUE -> 2.3F;
            case EXECUTE -> 4.5F;
        };
        float damage = (float) (5.5D + this.m_21133_(Attributes.f_22281_) * (0.95D + analysis * 0.65D)
                + (behaviorState == BehaviorState.DESPERATE ? 2.6D : behaviorState == BehaviorState.CONFIDENT ? 1.4D : 1.9D)
                + profileDamageBonus
                + (this.vendettaTicks > 0 && this.isVendettaTarget(target) ? 2.4F : 0.0F));
        if (this.isRelentlessVendettaTarget(target)) {
            damage *= 10.0F;
        }
        boolean attacked = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        this.precisionStrikeCooldownTicks = this.isRelentlessVendettaTarget(target) ? 2 : switch (behaviorState) {
            case CONFIDENT -> 10;
            case ADAPTIVE -> 8;
            case DESPERATE -> 7;
            case EXHAUSTED -> 14;
        } + Math.max(0, 3 - Mth.m_14143_(analysis * 3.0F));
        this.assaultCommitTicks = 0;
        this.stamina = Math.max(0.0F, this.stamina - Math.max(2.5F, 4.2F - analysis * 1.5F + (attackProfile == AttackProfile.EXECUTE ? 1.0F : 0.0F)));
        if (!attacked) {
            return false;
        }

        Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        if (away.m_82556_() < 1.0E-4D) {
            away = new Vec3(this.m_20154_().f_82479_, 0.0D, this.m_20154_().f_82481_);
        }
        away = away.m_82541_();
        double knockback = 0.95D
                + analysis * 0.65D
                + (behaviorState == BehaviorState.DESPERATE ? 0.18D : 0.0D)
                + switch (attackProfile) {
                    case HOLD_BACK -> -0.25D;
                    case PRESSURE -> 0.08D;
                    case SUBDUE -> 0.18D;
                    case EXECUTE -> 0.32D;
                };
        target.m_5997_(away.f_82479_ * knockback, 0.18D + analysis * 0.08D, away.f_82481_ * knockback);
        target.f_19864_ = true;
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 10);
        this.showoffTicks = Math.max(this.showoffTicks, 10);

        // Put the player's anti-sensei weapon on cooldown.
        if (target instanceof Player player) {
            InteractionHand punishHand = null;
            if (player.m_21205_().m_41720_() instanceof KorosenseiEffectiveAttack) {
                punishHand = InteractionHand.MAIN_HAND;
            } else if (player.m_21206_().m_41720_() instanceof KorosenseiEffectiveAttack) {
                punishHand = InteractionHand.OFF_HAND;
            }
            if (punishHand != null) {
                ItemStack held = player.m_21120_(punishHand);
                if (!held.m_41619_()) {
                    player.m_36335_().m_41524_(held.m_41720_(), 12 + Mth.m_14143_(analysis * 12.0F));
                }
            }
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 impact = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123766_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123810_, impact.f_82479_, impact.f_82480_ + 0.08D, impact.f_82481_, 6, 0.18D, 0.16D, 0.18D, 0.0D);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, this.m_5720_(), 0.95F, 1.35F);
        if (this.stamina > 6.0F && this.isAntiSenseiThreat(target)) {
            this.performDodge(target, this.predictThreatAnchor(target, target.m_20182_()), DodgeStyle.NORMAL, 1);
        }
        return true;
    }

    private boolean isThreatApplyingImmediatePressure(LivingEntity target, float aimPressure, double distance) {
        if (target instanceof Player player) {
            if (!this.isAntiSenseiThreat(player)) {
                return false;
            }
            return this.computeThreatShotUrgency(player, aimPressure, distance) > 0.66F
                    || aimPressure > 0.72F
                    || this.threatSightTicks.getOrDefault(player.m_20148_(), 0) > 10
                    || player.m_6117_()
                    || player.m_21324_(0.0F) > 0.08F;
        }

        return distance < 2.8D && target.m_21324_(0.0F) > 0.05F;
    }

    private boolean tryCloseRangeDisarm(Player player, BehaviorState behaviorState) {
        if (!player.m_6084_() || KorosenseiCombatRules.isAuthorizedStudent(player) || this.m_20280_(player) > 8.5D) {
            return false;
        }
        float readLevel = this.getThreatAnalysis(player);
        if (readLevel < 0.30F || this.stamina < 8.0F || this.getDodgingTicks() > 0) {
            return false;
        }

        InteractionHand attackHand = null;
        if (player.m_21205_().m_41720_() instanceof KorosenseiEffectiveAttack) {
            attackHand = InteractionHand.MAIN_HAND;
        } else if (player.m_21206_().m_41720_() instanceof KorosenseiEffectiveAttack) {
            attackHand = InteractionHand.OFF_HAND;
        }
        if (attackHand == null) {
            return false;
        }

        float disarmChance = switch (behaviorState) {
            case CONFIDENT -> 0.30F;
            case ADAPTIVE -> 0.38F;
            case DESPERATE -> 0.48F;
            case EXHAUSTED -> 0.16F;
        };
        disarmChance += readLevel * 0.42F;
        disarmChance = Mth.m_14036_(disarmChance, 0.18F, 0.90F);
        if (this.f_19796_.m_188501_() >= disarmChance) {
            return false;
        }

        ItemStack held = player.m_21120_(attackHand);
        if (held.m_41619_()) {
            return false;
        }

        ItemStack removed = held.m_41777_();
        if (!player.m_150110_().f_35937_) {
            player.m_21008_(attackHand, ItemStack.f_41583_);
            ItemEntity drop = player.m_7197_(removed, true, false);
            if (drop == null || !drop.m_6084_()) {
                player.m_19983_(removed);
            }
        }

        player.m_36335_().m_41524_(removed.m_41720_(), 20);
        this.recordThreat(player, true);
        this.flusterTicks = Math.max(0, this.flusterTicks - 10);
        this.stamina = Math.max(0.0F, this.stamina - 4.5F);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_, 5, 0.18D, 0.18D, 0.18D, 0.0D);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, this.m_5720_(), 0.8F, 1.55F);
        Vec3 threatPoint = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D);
        Vec3 predictedAnchor = this.predictThreatAnchor(player, threatPoint);
        this.performDodge(player, predictedAnchor, DodgeStyle.NORMAL, 1);
        return true;
    }

    private void scanIncomingProjectiles() {
        if (this.catastrophePhase != CatastrophePhase.IDLE) {
            return;
        }
        if (this.rigidTicks > 0 || this.restraintTicks > 0) {
            return;
        }
        if ((this.f_19797_ % PROJECTILE_SCAN_INTERVAL) != 0) {
            return;
        }

        AABB searchArea = this.m_20191_().m_82400_(PROJECTILE_SCAN_RANGE);
        Vec3 combinedThreat = Vec3.f_82478_;
        Entity primaryAttacker = null;
        float strongestThreat = -1.0F;
        int threatCount = 0;
        boolean immediateDanger = false;
        boolean hasNormalProjectile = false;

        for (Projectile projectile : this.m_9236_().m_6443_(
                Projectile.class,
                searchArea,
                candidate -> candidate.m_6084_() && candidate.m_19749_() != this
        )) {
            Vec3 delta = projectile.m_20184_();
            if (delta.m_82556_() < PROJECTILE_MIN_SPEED_SQR) {
                continue;
            }

            Entity attacker = projectile.m_19749_();
            boolean antiSenseiProjectile = projectile instanceof KorosenseiEffectiveAttack;
            ThreatProjection projection = this.predictProjectileThreat(projectile, attacker);
            if (projection == null) {
                continue;
            }

            float projectileAwareness = attacker instanceof LivingEntity livingAttacker
                    ? this.computeThreatAwarenessFactor(livingAttacker, Math.sqrt(projectile.m_20280_(this)), livingAttacker.m_142582_(this))
                    : 1.0F;
            double earlyReactionWindow = Mth.m_14139_(projectileAwareness, 1.4D, antiSenseiProjectile ? 3.2D : 2.3D);
            if (projection.ticksToImpact() > earlyReactionWindow && projectileAwareness < 0.45F) {
                continue;
            }

            this.recordThreat(attacker, antiSenseiProjectile);
            this.reinforceThreatPattern(attacker, antiSenseiProjectile, projection.ticksToImpact());

            boolean shouldReact = projection.ticksToImpact() <= (antiSenseiProjectile ? 3.0D : 2.2D)
                    || !antiSenseiProjectile
                    || this.shouldDodgeSpecialAttack(attacker)
                    || this.getDodgingTicks() > 0;
            if (!shouldReact) {
                continue;
            }

            float attackerThreat = this.getThreatAnalysis(attacker);
            if (!antiSenseiProjectile) {
                hasNormalProjectile = true;
            }
            threatCount++;
            combinedThreat = combinedThreat.m_82549_(projection.impactPoint());
            immediateDanger |= projection.ticksToImpact() <= 1.75D || projectile.m_20280_(this) < 6.5D;
            float threatScore = attackerThreat + (float) (1.35D / Math.max(0.35D, projection.ticksToImpact()));
            threatScore += switch (projection.bodyPart()) {
                case HEAD -> 0.22F;
                case CORE -> 0.16F;
                case LEFT_TENTACLE, RIGHT_TENTACLE -> 0.10F;
                case LOWER_BODY -> 0.08F;
            };
            if (threatScore > strongestThreat) {
                strongestThreat = threatScore;
                primaryAttacker = attacker;
            }
        }

        if (threatCount <= 0) {
            return;
        }

        Vec3 threatAnchor = combinedThreat.m_82490_(1.0D / threatCount);
        DodgeStyle dodgeStyle = hasNormalProjectile || immediateDanger || threatCount > 1
                ? DodgeStyle.FRENZY
                : DodgeStyle.NORMAL;
        this.performDodge(primaryAttacker, threatAnchor, dodgeStyle, threatCount);
    }

    private void performDodge(@Nullable Entity attacker, @Nullable Vec3 threatPosition, DodgeStyle dodgeStyle, int threatCount) {
        Vec3 original = this.m_20182_();
        int dodgeSide = this.resolveDodgeSide(attacker, threatPosition);
        float dodgeCost = this.computeDodgeCost(attacker, dodgeStyle, threatCount);
        boolean exhaustedDodge = this.stamina < dodgeCost;
        if (exhaustedDodge) {
            this.stamina = Math.max(0.0F, this.stamina - Math.min(this.stamina, 2.5F + threatCount));
            this.fatigue = Mth.m_14036_(this.fatigue + 4.5F + threatCount * 1.8F, 0.0F, MAX_FATIGUE);
        } else {
            this.stamina = Math.max(0.0F, this.stamina - dodgeCost);
        }

        Vec3 destination = exhaustedDodge
                ? this.computeEmergencyDodgeDestination(attacker, threatPosition, dodgeSide)
                : this.computeDodgeDestination(attacker, threatPosition, dodgeStyle, threatCount, dodgeSide);
        boolean moved = this.tryPhysicalDodgeMove(original, destination);
        if (!moved) {
            for (int i = 0; i < 4 && !moved; i++) {
                Vec3 fallback = destination.m_82520_(
                        (this.f_19796_.m_188500_() - 0.5D) * 1.25D,
                        0.0D,
                        (this.f_19796_.m_188500_() - 0.5D) * 1.25D
                );
                moved = this.tryPhysicalDodgeMove(original, fallback);
            }
        }
        if (!moved) {
            return;
        }

        this.setDodgingTicks(Math.max(this.getDodgingTicks(), exhaustedDodge ? 7 : dodgeStyle == DodgeStyle.FRENZY ? 14 : 10));
        this.setDodgeStyle(dodgeStyle);
        this.setDodgeSide(dodgeSide);
        this.setDodgeEventId(this.getDodgeEventId() + 1);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            this.spawnAfterimageTrail(serverLevel, original, this.m_20182_().m_82520_(0.0D, 0.12D, 0.0D), dodgeStyle, threatCount);
            serverLevel.m_8767_(ParticleTypes.f_123796_, original.f_82479_, original.f_82480_ + 1.0D, original.f_82481_, 12, 0.35D, 0.4D, 0.35D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 12, 0.35D, 0.4D, 0.35D, 0.01D);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11852_, this.m_5720_(), 0.7F, 1.25F);
    }

    private Vec3 computeDodgeDestination(@Nullable Entity attacker, @Nullable Vec3 threatPosition, DodgeStyle dodgeStyle, int threatCount, int dodgeSide) {
        BehaviorState behaviorState = this.evaluateBehaviorState(attacker);
        Vec3 predictedThreat = this.predictThreatAnchor(attacker, threatPosition);
        double verticalDelta = predictedThreat.f_82480_ - this.m_20186_();

        if (attacker != null) {
            Vec3 look = predictedThreat.m_82546_(this.m_20182_());
            if (look.m_82556_() < 1.0E-4D) {
                look = attacker.m_20154_();
            }
            look = look.m_82541_();

            Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
            if (side.m_82556_() < 1.0E-4D) {
                side = new Vec3(1.0D, 0.0D, 0.0D);
            }

            double sideDistance = switch (behaviorState) {
                case CONFIDENT -> 1.22D + this.f_19796_.m_188500_() * 0.28D;
                case ADAPTIVE -> 1.45D + this.f_19796_.m_188500_() * 0.32D;
                case DESPERATE -> 1.72D + this.f_19796_.m_188500_() * 0.30D;
                case EXHAUSTED -> 1.05D + this.f_19796_.m_188500_() * 0.18D;
            };
            double backDistance = switch (behaviorState) {
                case CONFIDENT -> 0.02D + this.f_19796_.m_188500_() * 0.06D;
                case ADAPTIVE -> 0.08D + this.f_19796_.m_188500_() * 0.12D;
                case DESPERATE -> 0.16D + this.f_19796_.m_188500_() * 0.16D;
                case EXHAUSTED -> 0.02D + this.f_19796_.m_188500_() * 0.06D;
            };
            if (dodgeStyle == DodgeStyle.FRENZY) {
                sideDistance = Math.min(2.35D, sideDistance + 0.30D + threatCount * 0.12D);
                backDistance = Math.min(0.45D, backDistance + 0.04D + threatCount * 0.03D);
            }
            double mobilityScale = 1.0D - Math.min(0.42D, this.getMovementPartPenalty() * 0.8D);
            sideDistance *= mobilityScale;
            backDistance *= 1.0D - Math.min(0.30D, this.getMovementPartPenalty() * 0.55D);

            side = side.m_82541_().m_82490_(dodgeSide * sideDistance);
            Vec3 back = look.m_82490_(-backDistance);
            double verticalOffset = 0.10D;
            if (verticalDelta > 1.1D) {
                verticalOffset -= 0.22D + this.f_19796_.m_188500_() * 0.18D;
            } else if (verticalDelta < -1.1D) {
                verticalOffset += 0.18D + this.f_19796_.m_188500_() * 0.24D;
            } else if (dodgeStyle == DodgeStyle.FRENZY || threatCount > 1) {
                verticalOffset += ((this.f_19797_ + attacker.m_19879_()) & 1) == 0 ? 0.22D : -0.16D;
            }
            return this.m_20182_().m_82549_(side).m_82549_(back).m_82520_(0.0D, verticalOffset, 0.0D);
        }

        if (predictedThreat != null) {
            Vec3 direction = this.m_20182_().m_82546_(predictedThreat);
            if (direction.m_82556_() > 1.0E-4D) {
                double retreat = switch (behaviorState) {
                    case CONFIDENT -> 1.05D + this.f_19796_.m_188500_() * 0.15D;
                    case ADAPTIVE -> 1.20D + this.f_19796_.m_188500_() * 0.25D;
                    case DESPERATE -> 1.45D + this.f_19796_.m_188500_() * 0.30D;
                    case EXHAUSTED -> 0.95D + this.f_19796_.m_188500_() * 0.15D;
                };
                if (dodgeStyle == DodgeStyle.FRENZY) {
                    retreat = Math.min(1.95D, retreat + threatCount * 0.10D);
                }
                double verticalOffset = verticalDelta < -1.1D ? 0.28D : verticalDelta > 1.1D ? -0.20D : 0.08D;
                return this.m_20182_()
                        .m_82549_(direction.m_82541_().m_82490_(retreat))
                        .m_82520_(0.0D, verticalOffset, 0.0D);
            }
        }

        double spread = behaviorState == BehaviorState.EXHAUSTED ? 1.2D : 1.8D;
        return this.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5D) * spread, 0.1D, (this.f_19796_.m_188500_() - 0.5D) * spread);
    }

    private Vec3 computeEmergencyDodgeDestination(@Nullable Entity attacker, @Nullable Vec3 threatPosition, int dodgeSide) {
        Vec3 predictedThreat = this.predictThreatAnchor(attacker, threatPosition);
        if (attacker != null) {
            Vec3 look = predictedThreat.m_82546_(this.m_20182_());
            if (look.m_82556_() < 1.0E-4D) {
                look = attacker.m_20154_();
            }
            look = look.m_82541_();
            Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
            if (side.m_82556_() < 1.0E-4D) {
                side = new Vec3(1.0D, 0.0D, 0.0D);
            }
            double emergencyDistance = 1.1D * (1.0D - Math.min(0.28D, this.getMovementPartPenalty() * 0.5D));
            return this.m_20182_().m_82549_(side.m_82541_().m_82490_(dodgeSide * emergencyDistance));
        }

        if (predictedThreat != null) {
            Vec3 direction = this.m_20182_().m_82546_(predictedThreat);
            if (direction.m_82556_() > 1.0E-4D) {
                return this.m_20182_().m_82549_(direction.m_82541_().m_82490_(1.0D));
            }
        }

        return this.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5D) * 1.2D, 0.1D, (this.f_19796_.m_188500_() - 0.5D) * 1.2D);
    }

    private boolean tryPhysicalDodgeMove(Vec3 origin, Vec3 desiredDestination) {
        Vec3 resolved = this.findDodgeDestinationWithoutWallClip(origin, desiredDestination);
        if (resolved == null) {
            return false;
        }
        this.m_7678_(resolved.f_82479_, resolved.f_82480_, resolved.f_82481_, this.m_146908_(), this.m_146909_());
        return true;
    }

    @Nullable
    private Vec3 findDodgeDestinationWithoutWallClip(Vec3 origin, Vec3 desiredDestination) {
        Vec3 snapped = this.snapCandidateToTerrain(desiredDestination);
        if (this.isDodgePathClear(origin, snapped)) {
            return snapped;
        }

        double[] scales = {0.82D, 0.66D, 0.50D, 0.34D};
        for (double scale : scales) {
            Vec3 scaled = origin.m_165921_(desiredDestination, scale);
            Vec3 scaledSnapped = this.snapCandidateToTerrain(scaled);
            if (this.isDodgePathClear(origin, scaledSnapped)) {
                return scaledSnapped;
            }
        }

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                Vec3 nearby = this.snapCandidateToTerrain(desiredDestination.m_82520_(dx * 0.55D, 0.0D, dz * 0.55D));
                if (this.isDodgePathClear(origin, nearby)) {
                    return nearby;
                }
            }
        }
        return null;
    }

    private boolean isDodgePathClear(Vec3 origin, Vec3 destination) {
        if (!this.isTacticalPositionUsable(destination)) {
            return false;
        }

        AABB baseBox = this.m_20191_();
        Vec3 movement = destination.m_82546_(this.m_20182_());
        if (AntiSenseiBarrierFieldEntity.isPathBlocked(this.m_9236_(), baseBox, this.m_20182_(), destination)) {
            return false;
        }
        for (int step = 1; step <= 8; step++) {
            // Sweep the body through the full dodge vector so it can't tunnel through blocks.
            Vec3 offset = movement.m_82490_(step / 8.0D);
            if (!this.m_9236_().m_45756_(this, baseBox.m_82383_(offset).m_82400_(-0.03D))) {
                return false;
            }
        }

        Vec3 start = origin.m_82520_(0.0D, this.m_20206_() * 0.56D, 0.0D);
        Vec3 end = destination.m_82520_(0.0D, this.m_20206_() * 0.56D, 0.0D);
        return this.m_9236_().m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        )).m_6662_() == HitResult.Type.MISS;
    }

    private float computeDodgeCost(@Nullable Entity attacker, DodgeStyle dodgeStyle, int threatCount) {
        float analysisDiscount = this.getThreatAnalysis(attacker) * 3.0F;
        float lowerBodyPenalty = (1.0F - this.getPartCondition(KorosenseiBodyPart.LOWER_BODY)) * 4.0F;
        float corePenalty = (1.0F - this.getPartCondition(KorosenseiBodyPart.CORE)) * 2.5F;
        float headPenalty = (1.0F - this.getPartCondition(KorosenseiBodyPart.HEAD)) * 2.8F;
        float tentaclePenalty = ((1.0F - this.getPartCondition(KorosenseiBodyPart.LEFT_TENTACLE))
                + (1.0F - this.getPartCondition(KorosenseiBodyPart.RIGHT_TENTACLE))) * 1.8F;
        float frenzyCost = dodgeStyle == DodgeStyle.FRENZY ? 2.0F + threatCount * 0.75F : 0.0F;
        return Mth.m_14036_(5.0F + this.getFatigueFraction() * 8.0F + lowerBodyPenalty + corePenalty + headPenalty + tentaclePenalty + frenzyCost + this.getWeaknessPenalty() * 9.0F - analysisDiscount, 3.5F, 20.0F);
    }

    private float getStaminaFraction() {
        return Mth.m_14036_(this.stamina / MAX_STAMINA, 0.0F, 1.0F);
    }

    private float getFatigueFraction() {
        return Mth.m_14036_(this.fatigue / MAX_FATIGUE, 0.0F, 1.0F);
    }

    private float getWeaknessPenalty() {
        float penalty = 0f;
        penalty += Math.min(0.18f, flusterTicks / 20f * 0.012f);
        penalty += Math.min(0.05f, showoffTicks / 20f * 0.008f);
        penalty += Math.min(0.16f, postRegenerationTicks / 20f * 0.025f);
        penalty += Math.min(0.14f, saltTicks / 20f * 0.012f);
        penalty += Math.min(0.11f, vehicleSicknessTicks / 20f * 0.01f);
        penalty += Math.min(0.09f, summerFatigueTicks / 20f * 0.009f);

        if (m_20071_()) {
            penalty += 0.18f;
        }

        return penalty;
    }

    private float getPartLoss(KorosenseiBodyPart bodyPart) {
        return 1.0F - getPartCondition(bodyPart);
    }

    private float getMovementPartPenalty() {
        float tentacleLoss = (getPartLoss(KorosenseiBodyPart.LEFT_TENTACLE) + getPartLoss(KorosenseiBodyPart.RIGHT_TENTACLE)) * 0.5F;
        return getPartLoss(KorosenseiBodyPart.LOWER_BODY) * 0.28F
            + getPartLoss(KorosenseiBodyPart.CORE) * 0.18F
            + tentacleLoss * 0.06F;
    }

    private float getDodgePartPenalty() {
        return getPartLoss(KorosenseiBodyPart.HEAD) * 0.08F
            + getPartLoss(KorosenseiBodyPart.CORE) * 0.05F
            + getPartLoss(KorosenseiBodyPart.LEFT_TENTACLE) * 0.035F
            + getPartLoss(KorosenseiBodyPart.RIGHT_TENTACLE) * 0.035F
            + getPartLoss(KorosenseiBodyPart.LOWER_BODY) * 0.03F;
    }

    private float getAnalysisPartPenalty() {
        float tentacleLoss = (getPartLoss(KorosenseiBodyPart.LEFT_TENTACLE) + getPartLoss(KorosenseiBodyPart.RIGHT_TENTACLE)) * 0.5F;
        return getPartLoss(KorosenseiBodyPart.HEAD) * 0.28F
            + getPartLoss(KorosenseiBodyPart.CORE) * 0.05F
            + tentacleLoss * 0.08F;
    }

    private float getStaminaDrainPartPenalty() {
        return getPartLoss(KorosenseiBodyPart.CORE) * 0.26F
            + getPartLoss(KorosenseiBodyPart.LOWER_BODY) * 0.12F
            + getPartLoss(KorosenseiBodyPart.LEFT_TENTACLE) * 0.05F
            + getPartLoss(KorosenseiBodyPart.RIGHT_TENTACLE) * 0.05F
            + getPartLoss(KorosenseiBodyPart.HEAD) * 0.04F;
    }

    private float getFatigueRecoveryPartPenalty() {
        float tentacleLoss = (getPartLoss(KorosenseiBodyPart.LEFT_TENTACLE) + getPartLoss(KorosenseiBodyPart.RIGHT_TENTACLE)) * 0.5F;
        return getPartLoss(KorosenseiBodyPart.CORE) * 0.08F
            + getPartLoss(KorosenseiBodyPart.LOWER_BODY) * 0.05F
            + tentacleLoss * 0.03F;
    }

    private float getOverallIntegrityFraction() {
        float total = 0f;
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            total += getPartCondition(bodyPart);
        }
        return total / KorosenseiBodyPart.values().length;
    }

    private void spawnAfterimageTrail(ServerLevel serverLevel, Vec3 start, Vec3 end, DodgeStyle dodgeStyle, int threatCount) {
        Vec3 delta = end.m_82546_(start);
        int segments = dodgeStyle == DodgeStyle.FRENZY ? 18 : 10;

        for (int i = 0; i <= segments; i++) {
            double t = (double) i / (double) segments;
            Vec3 point = start.m_82549_(delta.m_82490_(t));
            serverLevel.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_ + 0.95D, point.f_82481_,
                dodgeStyle == DodgeStyle.FRENZY ? 3 : 2, 0.12D, 0.20D, 0.12D, 0.006D);
            serverLevel.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_ + 1.0D, point.f_82481_,
                dodgeStyle == DodgeStyle.FRENZY ? 5 : 3, 0.04D, 0.09D, 0.04D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_ + 0.80D, point.f_82481_,
                dodgeStyle == DodgeStyle.FRENZY ? 9 + threatCount : 4, 0.05D, 0.09D, 0.05D, 0.035D);
            if (dodgeStyle == DodgeStyle.FRENZY) {
                serverLevel.m_8767_(ParticleTypes.f_123797_, point.f_82479_, point.f_82480_ + 0.75D, point.f_82481_,
                    6, 0.05D, 0.08D, 0.05D, 0.05D);
                serverLevel.m_8767_(ParticleTypes.f_123747_, point.f_82479_, point.f_82480_ + 0.82D, point.f_82481_,
                    1, 0D, 0D, 0D, 0D);
            }
        }
    }

    private BehaviorState evaluateBehaviorState(@Nullable Entity threat) {
        float healthFraction = this.m_21223_() / this.m_21233_();
        float staminaFraction = getStaminaFraction();
        double distance = threat != null ? this.m_20270_(threat) : 6.0D;

        if (this.rigidTicks > 0 || this.restraintTicks > 0 || healthFraction < 0.22F || staminaFraction < 0.18F || fatigue > 85.0F) {
            return BehaviorState.EXHAUSTED;
        }

        if (healthFraction < 0.45F || staminaFraction < 0.42F || fatigue > 55.0F || getWeaknessPenalty() > 0.18F
            || getMovementPartPenalty() > 0.16F || getDodgePartPenalty() > 0.12F) {
            return BehaviorState.DESPERATE;
        }

        if (distance < 3.0D || this.hostileTicks > 0 || this.globalAnalysis > 0.4F) {
            return BehaviorState.ADAPTIVE;
        }

        return BehaviorState.CONFIDENT;
    }

    // Leads the threat point by the attacker's velocity, shot travel time and learned strafe habit.
    private Vec3 predictThreatAnchor(@Nullable Entity attacker, @Nullable Vec3 threatPosition) {
        Vec3 anchor = threatPosition;
        if (anchor == null && attacker != null) {
            anchor = attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.65D, 0.0D);
        }
        if (anchor == null) {
            return this.m_20182_();
        }

        if (attacker != null) {
            double predictionTime = Mth.m_14139_(getThreatAnalysis(attacker), 0.15D, 1.05D);
            if (attacker instanceof LivingEntity living) {
                double projectileSpeed = Math.max(1.2D, estimateThreatProjectileSpeed(living));
                double shotTravelTime = Mth.m_14008_(this.m_20270_(living) / projectileSpeed, 0.08D, 1.55D);
                predictionTime += shotTravelTime * (0.24D + getThreatTimingRead(attacker) * 0.55D + getThreatWeaponRead(attacker) * 0.18D);
                Vec3 lateral = new Vec3(-living.m_20154_().f_82481_, 0.0D, living.m_20154_().f_82479_);
                if (lateral.m_82556_() > 0.0001D && Math.abs(getThreatStrafeBias(attacker)) > 0.04F) {
                    anchor = anchor.m_82549_(lateral.m_82541_().m_82490_(getThreatStrafeBias(attacker) * (0.55D + getThreatAnalysis(attacker) * 0.95D)));
                }
                if (living.m_6117_()) {
                    anchor = anchor.m_82549_(living.m_20154_().m_82490_(0.18D + getThreatWeaponRead(attacker) * 0.24D));
                }
            }
            anchor = anchor.m_82549_(attacker.m_20184_().m_82490_(predictionTime));
        }

        return anchor;
    }

    private int resolveDodgeSide(@Nullable Entity attacker, @Nullable Vec3 threatPosition) {
        if (attacker != null) {
            Vec3 look = predictThreatAnchor(attacker, threatPosition).m_82546_(this.m_20182_());
            if (look.m_82556_() < 0.0001D) {
                look = attacker.m_20154_();
            }
            if (look.m_82556_() > 0.0001D) {
                return chooseDodgeSide(look.m_82541_(), attacker, threatPosition) > 0.0D ? 1 : -1;
            }
        }

        if (threatPosition != null) {
            Vec3 away = this.m_20182_().m_82546_(threatPosition);
            if (Math.abs(away.f_82479_) > Math.abs(away.f_82481_)) {
                return away.f_82479_ >= 0.0D ? 1 : -1;
            }
            return away.f_82481_ >= 0.0D ? -1 : 1;
        }

        return this.f_19796_.m_188499_() ? 1 : -1;
    }

    private double chooseDodgeSide(Vec3 forward, @Nullable Entity attacker, @Nullable Vec3 threatPosition) {
        if (attacker == null) {
            return this.f_19796_.m_188499_() ? 1.0D : -1.0D;
        }

        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        if (side.m_82556_() < 0.0001D) {
            return this.f_19796_.m_188499_() ? 1.0D : -1.0D;
        }

        double strafeTrend = side.m_82541_().m_82526_(attacker.m_20184_());
        Vec3 leftCandidate = this.m_20182_().m_82549_(side.m_82541_().m_82490_(-1.9D));
        Vec3 rightCandidate = this.m_20182_().m_82549_(side.m_82541_().m_82490_(1.9D));

        double leftScore = evaluateDodgeLane(leftCandidate, threatPosition, attacker);
        double rightScore = evaluateDodgeLane(rightCandidate, threatPosition, attacker);
        double alternatingBias = getDodgeSideDirection() == 0
            ? ((this.f_19797_ + attacker.m_19879_()) & 1) == 0 ? 0.08D : -0.08D
            : -getDodgeSideDirection() * 0.16D;
        rightScore += alternatingBias;
        leftScore -= alternatingBias;

        if (Math.abs(leftScore - rightScore) > 0.08D) {
            return rightScore > leftScore ? 1.0D : -1.0D;
        }

        float learnedBias = getThreatStrafeBias(attacker);
        if (Math.abs(learnedBias) > 0.14F && getThreatAnalysis(attacker) > 0.18F) {
            return learnedBias > 0.0F ? -1.0D : 1.0D;
        }

        if (Math.abs(strafeTrend) > 0.02D && getThreatAnalysis(attacker) > 0.18F) {
            return strafeTrend > 0.0D ? -1.0D : 1.0D;
        }

        return this.f_19796_.m_188499_() ? 1.0D : -1.0D;
    }

    private double evaluateDodgeLane(Vec3 candidate, @Nullable Vec3 threatPosition, @Nullable Entity attacker) {
        double score = 0.0D;

        if (threatPosition != null) {
            score += candidate.m_82557_(threatPosition) * 0.08D;
        }

        if (attacker != null) {
            score += candidate.m_82557_(attacker.m_20182_()) * 0.05D;
        }

        AABB lane = this.m_20191_().m_82383_(candidate.m_82546_(this.m_20182_())).m_82400_(0.15D);
        if (!this.m_9236_().m_45756_(this, lane)) {
            score -= 4.0D;
        }

        if (this.m_9236_().m_8055_(BlockPos.m_274561_(candidate.f_82479_, candidate.f_82480_ - 0.1D, candidate.f_82481_)).m_60795_()) {
            score -= 0.25D;
        }

        score -= countAntiSenseiHazardsNearby(candidate, 1, 1) * 5.0D;
        return score;
    }

    private Vec3 computeOrbitPosition(LivingEntity target, double minRadius, double maxRadius, boolean playful) {
        Vec3 toSelf = this.m_20182_().m_82546_(target.m_20182_());
        Vec3 forward = toSelf.m_82556_() > 0.0001D ? toSelf.m_82541_() : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        double sideSign = chooseDodgeSide(forward, target, target.m_20182_());
        double radius = minRadius + this.f_19796_.m_188500_() * Math.max(0.1D, maxRadius - minRadius);
        double forwardBias = playful ? 0.4D : -0.25D;
        return target.m_20182_().m_82549_(side.m_82490_(sideSign * radius)).m_82549_(forward.m_82490_(forwardBias)).m_82520_(0.0D, 0.1D, 0.0D);
    }

    private Vec3 computeRetreatPosition(LivingEntity target, double minRadius, double maxRadius) {
        Vec3 away = this.m_20182_().m_82546_(predictThreatAnchor(target, target.m_20182_()));
        if (away.m_82556_() < 0.0001D) {
            away = this.m_20182_().m_82546_(target.m_20182_());
        }
        if (away.m_82556_() < 0.0001D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        double radius = minRadius + this.f_19796_.m_188500_() * Math.max(0.1D, maxRadius - minRadius);
        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_).m_82541_().m_82490_((this.f_19796_.m_188500_() - 0.5D) * 1.6D);
        return this.m_20182_().m_82549_(away.m_82541_().m_82490_(radius)).m_82549_(side).m_82520_(0.0D, 0.1D, 0.0D);
    }

    private Vec3 computeStrategicPosition(LivingEntity target, BehaviorState behaviorState, double currentDistance) {
        Player protectedStudent = resolveSupportStudent();
        List<Vec3> candidates = new ArrayList<>();
        double desiredRange = switch (behaviorState) {
            case CONFIDENT -> 3.7D;
            case ADAPTIVE -> 4.9D;
            case DESPERATE -> 7.0D;
            case EXHAUSTED -> 5.4D;
        };

        candidates.add(computeLateralPosition(target, desiredRange, behaviorState == BehaviorState.CONFIDENT ? 0.45D : -0.25D, -1.0D));
        candidates.add(computeLateralPosition(target, desiredRange, behaviorState == BehaviorState.CONFIDENT ? 0.45D : -0.25D, 1.0D));
        candidates.add(computeRetreatPosition(target, desiredRange + 0.8D, desiredRange + 2.0D));
        candidates.add(computeCoverPosition(target, desiredRange + 0.6D, -1.0D));
        candidates.add(computeCoverPosition(target, desiredRange + 0.6D, 1.0D));
        candidates.add(computeHighGroundPosition(target, desiredRange + 0.4D, -1.0D));
        candidates.add(computeHighGroundPosition(target, desiredRange + 0.4D, 1.0D));
        candidates.add(computePredictiveFlankPosition(target, desiredRange + 0.35D, -1.0D));
        candidates.add(computePredictiveFlankPosition(target, desiredRange + 0.35D, 1.0D));
        candidates.add(computeCutoffPosition(target, desiredRange + 0.15D, -1.0D));
        candidates.add(computeCutoffPosition(target, desiredRange + 0.15D, 1.0D));

        if (protectedStudent != null && protectedStudent.m_6084_()) {
            candidates.add(computeShieldPosition(protectedStudent, target));
        }

        Vec3 bestCandidate = this.m_20182_();
        double bestScore = Double.NEGATIVE_INFINITY;
        for (Vec3 rawCandidate : candidates) {
            Vec3 candidate = snapCandidateToTerrain(rawCandidate);
            double score = scoreTacticalPosition(candidate, target, protectedStudent, behaviorState, currentDistance);
            if (score > bestScore) {
                bestScore = score;
                bestCandidate = candidate;
            }
        }
        return bestCandidate;
    }

    private Vec3 computePredictiveFlankPosition(LivingEntity target, double radius, double sideSign) {
        Vec3 predicted = predictThreatAnchor(target, target.m_20182_());
        Vec3 look = target.m_20154_();
        if (look.m_82556_() < 0.0001D) {
            look = this.m_20182_().m_82546_(predicted);
        }
        if (look.m_82556_() < 0.0001D) {
            look = new Vec3(1.0D, 0.0D, 0.0D);
        }

        Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        float learnedBias = getThreatStrafeBias(target);
        double learnedOffset = Math.abs(learnedBias) * (0.50D + getThreatAnalysis(target) * 0.85D);
        double followTime = 0.45D + getThreatTimingRead(target) * 0.95D;
        return predicted.m_82549_(target.m_20184_().m_82490_(followTime))
            .m_82549_(side.m_82541_().m_82490_(sideSign * (radius + learnedOffset)))
            .m_82549_(look.m_82541_().m_82490_(-0.24D))
            .m_82520_(0.0D, 0.12D, 0.0D);
    }

    private Vec3 computeCutoffPosition(LivingEntity target, double radius, double sideSign) {
        Vec3 predicted = predictThreatAnchor(target, target.m_20182_());
        Vec3 forward = target.m_20184_();
        if (forward.m_82556_() < 0.0001D) {
            forward = target.m_20154_();
        }
        if (forward.m_82556_() < 0.0001D) {
            forward = predicted.m_82546_(this.m_20182_());
        }
        if (forward.m_82556_() < 0.0001D) {
            forward = new Vec3(1.0D, 0.0D, 0.0D);
        }

        forward = forward.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        double interceptLead = 0.65D + getThreatTimingRead(target) * 1.05D + getThreatWeaponRead(target) * 0.35D;
        return predicted.m_82549_(forward.m_82490_(interceptLead))
            .m_82549_(side.m_82541_().m_82490_(sideSign * (0.35D + radius * 0.42D)))
            .m_82520_(0.0D, 0.10D, 0.0D);
    }

    private Vec3 computeLateralPosition(LivingEntity target, double radius, double forwardBias, double sideSign) {
        Vec3 toSelf = this.m_20182_().m_82546_(target.m_20182_());
        Vec3 forward = toSelf.m_82556_() > 0.0001D ? toSelf.m_82541_() : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        return target.m_20182_().m_82549_(side.m_82541_().m_82490_(sideSign * radius)).m_82549_(forward.m_82490_(forwardBias)).m_82520_(0.0D, 0.1D, 0.0D);
    }

    private Vec3 computeCoverPosition(LivingEntity target, double radius, double sideSign) {
        Vec3 base = computeLateralPosition(target, radius, -0.45D, sideSign);
        Vec3 back = target.m_20154_().m_82490_(-1.25D);
        return base.m_82549_(back).m_82520_(0.0D, 0.1D, 0.0D);
    }

    private Vec3 computeHighGroundPosition(LivingEntity target, double radius, double sideSign) {
        Vec3 base = computeLateralPosition(target, radius, -0.18D, sideSign);
        return base.m_82520_(0.0D, 2.6D, 0.0D);
    }

    private Vec3 computeShieldPosition(Player protectedStudent, LivingEntity threat) {
        Vec3 studentCenter = protectedStudent.m_20182_().m_82520_(0.0D, protectedStudent.m_20206_() * 0.5D, 0.0D);
        Vec3 threatCenter = threat.m_20182_().m_82520_(0.0D, threat.m_20206_() * 0.5D, 0.0D);
        Vec3 between = studentCenter.m_165921_(threatCenter, 0.42D);
        Vec3 direction = threatCenter.m_82546_(studentCenter);
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        double sideSign = this.f_19796_.m_188499_() ? 1.0D : -1.0D;
        return between.m_82549_(side.m_82541_().m_82490_(0.9D * sideSign));
    }

    private Vec3 computeCloseGuardInterceptPosition(LivingEntity protectedStudent, Vec3 threatCenter) {
        Vec3 studentCenter = protectedStudent.m_20182_().m_82520_(0.0, protectedStudent.m_20206_() * 0.5, 0.0);
        Vec3 direction = threatCenter.m_82546_(studentCenter);
        if (direction.m_82556_() < 1.0E-4) {
            direction = protectedStudent.m_20154_();
        }
        if (direction.m_82556_() < 1.0E-4) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }

        Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
        if (side.m_82556_() < 1.0E-4) {
            side = new Vec3(1.0, 0.0, 0.0);
        }

        Vec3 base = studentCenter.m_165921_(threatCenter, 0.22);
        Vec3 candidate = base.m_82549_(side.m_82541_().m_82490_(f_19796_.m_188499_() ? 0.35 : -0.35));
        return snapCandidateToTerrain(candidate);
    }

    private Vec3 snapCandidateToTerrain(Vec3 candidate) {
        int x = Mth.m_14107_(candidate.f_82479_);
        int z = Mth.m_14107_(candidate.f_82481_);
        int baseY = Mth.m_14107_(candidate.f_82480_);

        for (int y = baseY + 4; y >= baseY - 6; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            if (canStandAt(feet)) {
                return new Vec3(candidate.f_82479_, y, candidate.f_82481_);
            }
        }
        return candidate;
    }

    private boolean canStandAt(BlockPos feet) {
        BlockPos below = feet.m_7495_();
        BlockState belowState = m_9236_().m_8055_(below);
        BlockState feetState = m_9236_().m_8055_(feet);
        BlockState headState = m_9236_().m_8055_(feet.m_7494_());
        return belowState.m_280555_()
                && feetState.m_60812_(m_9236_(), feet).m_83281_()
                && headState.m_60812_(m_9236_(), feet.m_7494_()).m_83281_();
    }

    private double scoreTacticalPosition(Vec3 candidate, LivingEntity target, @Nullable Player protectedStudent, BehaviorState behaviorState, double currentDistance) {
        if (!isTacticalPositionUsable(candidate)) {
            return Double.NEGATIVE_INFINITY;
        }

        double desiredRange = switch (behaviorState) {
            case CONFIDENT -> 4.0;
            case ADAPTIVE -> 5.2;
            case DESPERATE -> 7.2;
            case EXHAUSTED -> 5.6;
        };
        double candidateDistance = candidate.m_82554_(target.m_20182_());
        double score = -Math.abs(candidateDistance - desiredRange) * 1.45;
        if (candidateDistance < 2.6) {
            score -= 2.0;
        }

        Vec3 candidateEye = candidate.m_82520_(0.0, this.m_20206_() * 0.6, 0.0);
        Vec3 targetEye = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0);
        boolean cover = hasTerrainCover(candidateEye, targetEye);
        float aimPressure = computeAimPressure(target, candidateEye);
        score += switch (behaviorState) {
            case CONFIDENT -> cover ? -0.35 : 0.95;
            case ADAPTIVE -> cover ? 0.85 + aimPressure * 1.5 : 0.45;
            case DESPERATE -> cover ? 2.1 + aimPressure * 2.0 : -0.35;
            case EXHAUSTED -> cover ? 1.45 + aimPressure : -0.8;
        };

        score += Math.max(-0.25, Math.min(1.2, candidate.f_82480_ - target.m_20186_()) * 0.28);
        score -= Math.sqrt(candidate.m_82557_(this.m_20182_())) * 0.12;
        score -= Math.abs(candidateDistance - currentDistance) * 0.08;

        if (this.m_9236_().m_8055_(BlockPos.m_274446_(candidate)).m_60713_(Blocks.f_49990_)) {
            score -= 3.5;
        }
        score -= countAntiSenseiHazardsNearby(candidate, 2, 1) * 4.5;

        if (protectedStudent != null) {
            double studentDistance = Math.sqrt(candidate.m_82557_(protectedStudent.m_20182_()));
            Vec3 defenseLine = protectedStudent.m_20182_().m_165921_(target.m_20182_(), 0.45);
            score -= studentDistance * 0.08;
            score -= Math.sqrt(candidate.m_82557_(defenseLine)) * 0.16;
        }

        Vec3 predictedThreat = predictThreatAnchor(target, target.m_20182_());
        Vec3 threatLook = target.m_20154_();
        if (threatLook.m_82556_() > 1.0E-4) {
            Vec3 side = new Vec3(-threatLook.f_82481_, 0.0, threatLook.f_82479_);
            if (side.m_82556_() > 1.0E-4) {
                double lane = side.m_82541_().m_82526_(candidate.m_82546_(predictedThreat));
                float learnedBias = getThreatStrafeBias(target);
                if (Math.abs(learnedBias) > 0.06F) {
                    score += lane * -Math.signum(learnedBias) * (0.18 + getThreatAnalysis(target) * 0.48);
                }
            }
        }
        score -= Math.sqrt(candidate.m_82557_(predictedThreat)) * (0.03 + getThreatTimingRead(target) * 0.04);
        score += ((f_19797_ + candidate.hashCode()) & 7) * 0.015;
        return score;
    }

    private boolean isTacticalPositionUsable(Vec3 candidate) {
        AABB movedBox = this.m_20191_().m_82383_(candidate.m_82546_(this.m_20182_()));
        return this.m_9236_().m_45756_(this, movedBox.m_82400_(-0.02))
                && !AntiSenseiBarrierFieldEntity.isBlocked(this.m_9236_(), movedBox)
                && !AntiSenseiBarrierFieldEntity.isPathBlocked(this.m_9236_(), this.m_20191_(), this.m_20182_(), candidate)
                && this.m_9236_().m_8055_(BlockPos.m_274561_(candidate.f_82479_, candidate.f_82480_ - 0.2, candidate.f_82481_)).m_280555_()
                && !isAntiSenseiHazard(BlockPos.m_274561_(candidate.f_82479_, candidate.f_82480_ - 0.1, candidate.f_82481_));
    }

    private int countAntiSenseiHazardsNearby(Vec3 candidate, int horizontalRadius, int verticalRadius) {
        BlockPos center = BlockPos.m_274446_(candidate);
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                    cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (isAntiSenseiHazard(cursor)) {
                        count++;
                    }
                }
            }
        }
        return count + AntiSenseiBarrierFieldEntity.countBarrierHazards(this.m_9236_(), candidate, horizontalRadius + 0.85);
    }

    private boolean isAntiSenseiHazard(BlockPos pos) {
        return this.m_9236_().m_8055_(pos).m_60713_(ModBlocks.ANTI_SENSEI_BLOCK.get());
    }

    @Nullable
    private LivingEntity findBestVisibleThreat() {
        AABB searchArea = this.m_20191_().m_82400_(96.0);
        LivingEntity bestThreat = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (Player player : this.m_9236_().m_6443_(Player.class, searchArea, LivingEntity::m_6084_)) {
            if (KorosenseiCombatRules.isAuthorizedStudent(player)) {
                continue;
            }
            if (!isAntiSenseiThreat(player)) {
                continue;
            }
            boolean visible = player.m_142582_(this);
            float awareness = computeThreatAwarenessFactor(player, Math.sqrt(this.m_20280_(player)), visible);
            double score = getThreatAnalysis(player) * 8.0
                    + getThreatWeaponRead(player) * 3.6
                    + getThreatTimingRead(player) * 3.2
                    + threatSightTicks.getOrDefault(player.m_20148_(), 0) * 0.12
                    - this.m_20280_(player) * 0.004
                    + (player.m_6117_() ? 2.8 : 0.0)
                    + player.m_21324_(0.0F) * 2.4
                    + computeAimPressure(player, this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.58, 0.0)) * 2.8;
            if (visible) {
                score += 2.6;
            }
            score *= Mth.m_14008_(0.45 + awareness * 0.85, 0.3, 1.15);
            if (score > bestScore) {
                bestScore = score;
                bestThreat = player;
            }
        }
        return bestThreat;
    }

    private boolean isAntiSenseiThreat(LivingEntity entity) {
        return entity.m_21205_().m_41720_() instanceof KorosenseiEffectiveAttack
                || entity.m_21206_().m_41720_() instanceof KorosenseiEffectiveAttack;
    }

    private float computeThreatAwarenessFactor(LivingEntity attacker, double distance, boolean canSee) {
        Vec3 ownLook = this.m_20252_(1.0F);
        Vec3 toAttacker = attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.55, 0.0)
                .m_82546_(this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.58, 0.0));
        float facingFactor = 0.35F;
        if (toAttacker.m_82556_() > 1.0E-4) {
            facingFactor = Mth.m_14036_((float) ownLook.m_82541_().m_82526_(toAttacker.m_82541_()) * 0.5F + 0.5F, 0.0F, 1.0F);
        }
        float distanceFactor = (float) Mth.m_14008_(1.0 - distance / 82.0, 0.1, 1.0);
        float visibilityFactor = canSee ? 1.0F : 0.35F;
        float stealthPenalty = attacker instanceof Player player
                ? AssassinationProgression.korosenseiDetectionPenalty(player)
                : 0.0F;
        return Mth.m_14036_(0.18F + facingFactor * 0.5F + distanceFactor * 0.32F + visibilityFactor * 0.12F - stealthPenalty, 0.08F, 1.0F);
    }

    private float computeAimPressure(LivingEntity attacker, Vec3 focusPoint) {
        Vec3 eye = attacker.m_20182_().m_82520_(0.0, attacker.m_20192_(), 0.0);
        Vec3 toFocus = focusPoint.m_82546_(eye);
        if (toFocus.m_82556_() < 1.0E-6) {
            return 1.0F;
        }

        Vec3 look = attacker.m_20154_();
        float basePressure = (float) look.m_82541_().m_82526_(toFocus.m_82541_());
        double distance = Math.sqrt(toFocus.m_82556_());
        float distanceAssist = (float) Mth.m_14008_(1.0 - distance / 72.0, 0.0, 0.16);
        return Mth.m_14036_(basePressure + distanceAssist, -1.0F, 1.12F);
    }

    private double horizontalDistanceToSqr(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    private static AABB union(AABB first, AABB second) {
        return new AABB(
                Math.min(first.f_82288_, second.f_82288_),
                Math.min(first.f_82289_, second.f_82289_),
                Math.min(first.f_82290_, second.f_82290_),
                Math.max(first.f_82291_, second.f_82291_),
                Math.max(first.f_82292_, second.f_82292_),
                Math.max(first.f_82293_, second.f_82293_)
        );
    }

    private boolean hasTerrainCover(Vec3 from, Vec3 to) {
        return this.m_9236_().m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        )).m_6662_() == HitResult.Type.BLOCK;
    }

    private void discardIncomingProjectile(@Nullable Entity directEntity) {
        if (directEntity instanceof Projectile projectile) {
            projectile.m_146870_();
        }
    }

    // ── Catastrophe sequence ──────────────────────────────────────────────────

    private void tickCatastrophe() {
        if (catastropheCountdown > 0) {
            catastropheCountdown--;
        } else if (catastropheCountdown == 0 && catastrophePhase == CatastrophePhase.IDLE) {
            catastrophePhase = CatastrophePhase.ASCENT;
            catastropheGroundY = this.m_20186_();
            this.m_20242_(true);
            this.f_19794_ = true;
            this.m_21573_().m_26573_();
            this.m_6710_(null);
        }

        if (catastrophePhase == CatastrophePhase.ASCENT) {
            this.m_20334_(0.0, 6.0, 0.0);
            this.f_19812_ = true;
            if (this.m_20186_() >= catastropheGroundY + 100.0) {
                catastrophePhase = CatastrophePhase.DIVE;
            }
        } else if (catastrophePhase == CatastrophePhase.DIVE) {
            this.m_20334_(0.0, -7.0, 0.0);
            this.f_19812_ = true;
            if (this.m_20186_() <= catastropheGroundY + 1.0) {
                triggerCatastropheImpact();
            }
        }
    }

    private void triggerCatastropheImpact() {
        this.m_20242_(false);
        this.f_19794_ = false;
        catastrophePhase = CatastrophePhase.IDLE;
        catastropheCountdown = -1;

        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockPos impact = BlockPos.m_274561_(x, y, z);
            carveCatastropheCrater(serverLevel, impact, 54, 34);
            serverLevel.m_8767_(ParticleTypes.f_123812_, x, y + 1.0, z, 18, 8.0, 3.0, 8.0, 0.02);

            for (int ring = 0; ring < 5; ring++) {
                double radius = 8.0 + ring * 11.0;
                int blasts = 8 + ring * 6;
                for (int i = 0; i < blasts; i++) {
                    double angle = (Math.PI * 2.0 / blasts) * i;
                    double ex = x + Math.cos(angle) * radius;
                    double ez = z + Math.sin(angle) * radius;
                    double ey = y - ring * 1.8;
                    serverLevel.m_254849_(this, ex, ey, ez,
                            ring == 0 ? 22.0F : 18.0F - ring * 1.2F,
                            Level.ExplosionInteraction.BLOCK);
                }
            }

            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    double ex = x + dx * 6.0;
                    double ez = z + dz * 6.0;
                    serverLevel.m_254849_(this, ex, y + 1.0, ez, 20.0F, Level.ExplosionInteraction.BLOCK);
                }
            }

            serverLevel.m_254849_(this, x, y, z, 34.0F, Level.ExplosionInteraction.BLOCK);
        } else {
            this.m_9236_().m_254849_(this, x, y, z, 24.0F, Level.ExplosionInteraction.BLOCK);
        }

        Vec3 settled = snapCandidateToTerrain(new Vec3(x, y + 2.0, z));
        this.m_7678_(settled.f_82479_, settled.f_82480_, settled.f_82481_, this.m_146908_(), this.m_146909_());
        this.m_20256_(Vec3.f_82478_);
        contactAnswerTicks = Math.max(contactAnswerTicks, 60);
        fatigue = Mth.m_14036_(fatigue + 35.0F, 0.0F, MAX_FATIGUE);
        stamina = Math.max(0.0F, stamina - 32.0F);
    }

    private void carveCatastropheCrater(ServerLevel serverLevel, BlockPos center, int radius, int depth) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                if (horizontal > radius + 1.5) {
                    continue;
                }

                double normalized = horizontal / radius;
                int localDepth = Math.max(2, Mth.m_14107_((1.0 - normalized * normalized) * depth));
                int rimHeight = Math.max(0, Mth.m_14107_((1.0 - normalized) * 3.5));
                int topY = center.m_123342_() + 5;
                int bottomY = center.m_123342_() - localDepth;
                for (int y = topY; y >= bottomY; y--) {
                    cursor.m_122178_(center.m_123341_() + dx, y, center.m_123343_() + dz);
                    BlockState state = serverLevel.m_8055_(cursor);
                    if (state.m_60795_() || state.m_60800_(serverLevel, cursor) < 0.0F) {
                        continue;
                    }
                    if (AntiSenseiBarrierFieldEntity.isProtectedBlock(serverLevel, cursor)) {
                        continue;
                    }
                    if (y >= center.m_123342_() && y < center.m_123342_() + rimHeight) {
                        continue;
                    }
                    if (horizontal < radius - 1.0 || y <= center.m_123342_() + 1) {
                        serverLevel.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

}
