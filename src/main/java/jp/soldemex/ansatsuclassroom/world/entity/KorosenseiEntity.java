package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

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

    private static final EntityDataAccessor<Integer> DODGING_TICKS =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_STYLE =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_SIDE =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_EVENT_ID =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EXPRESSION =
            SynchedEntityData.<Integer>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FULL_DEFENSE =
            SynchedEntityData.<Boolean>m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135035_);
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

    private static final float MAX_ANALYSIS = 1.0F;
    private static final float MAX_THREAT_READ = 1.45F;
    private static final float MAX_STAMINA = 100.0F;
    private static final float MAX_FATIGUE = 100.0F;
    private static final float DEG_TO_RAD = 0.017453292F;
    private static final double PROJECTILE_SCAN_RANGE = 30.0D;
    private static final double PROJECTILE_PREDICTION_STEP = 0.25D;
    private static final double PROJECTILE_PATH_MARGIN = 0.16D;
    private static final double PROJECTILE_MIN_SPEED_SQR = 0.01D;
    private static final int SUPPORT_SCAN_INTERVAL = 6;
    private static final int SINGLETON_CHECK_INTERVAL = 20;
    private static final int TEACHER_SUPPORT_INTERVAL = 6;
    private static final int STRATEGIC_SCAN_INTERVAL = 3;
    private static final int WITNESS_SCAN_INTERVAL = 6;
    private static final int RESTRAINER_SCAN_INTERVAL = 4;
    private static final int PROJECTILE_SCAN_INTERVAL = 2;
    private static final int FLIGHT_EFFECT_INTERVAL = 2;
    private static final double ASSIST_SPEED = 4.8D;
    private static final double ASSIST_ARRIVAL_RANGE = 2.4D;
    private static final int FULL_DEFENSE_DURATION_TICKS = 60 * 20 * 5;
    private static final int FULL_DEFENSE_COOLDOWN_TICKS = 60 * 20 * 8;
    private static final int EXTRA_RECOVERY_DELAY_PER_PART = 12;
    private static final int EXTRA_REGROWTH_DURATION_PER_PART = 18;
    private static final double FULL_DEFENSE_BLAST_RANGE = 12.0D;
    private static final double EMERGENCY_EVAC_DISTANCE = 50.0D;
    private static final int EMERGENCY_EVAC_DURATION_TICKS = 240;
    private static final float STUDENT_SUPPORT_HEALTH_THRESHOLD = 8.0F;
    private static final float STUDENT_EMERGENCY_HEALTH_THRESHOLD = 6.0F;
    private static final int RAPID_RESPONSE_DURATION_TICKS = 600;
    private static final double RAPID_RESPONSE_SPEED = 18.0D;
    private static final double PHONE_ARRIVAL_RANGE = 4.0D;
    private static final int REVIVAL_SUPPORT_DURATION_TICKS = 240;
    private static final int CAPTURE_DURATION_TICKS = 400;
    private static final double FULL_FORCE_WITNESS_RANGE = 18.0D;
    private static final double CLOSE_GUARD_INTERCEPT_RANGE = 10.0D;
    private static final double STABLE_HIGH_SPEED_LIMIT = 12.5D;
    private static final int PLAYER_VENDETTA_RESPAWN_COUNT = 3;

    private final EnumMap<KorosenseiBodyPart, Float> partIntegrity = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Integer> partRecoveryTicks = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Boolean> partDetached = new EnumMap<>(KorosenseiBodyPart.class);
    private final Map<UUID, Float> threatAnalysis = new HashMap<>();
    private final Map<UUID, Float> threatWeaponRead = new HashMap<>();
    private final Map<UUID, Float> threatTimingRead = new HashMap<>();
    private final Map<UUID, Float> threatStrafeBias = new HashMap<>();
    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();

    private float globalAnalysis;
    private float fatigue;
    private float stamina = MAX_STAMINA;
    private double smoothedMovementSpeed = 0.95D;
    private int rigidTicks;
    private int flusterTicks;
    private int showoffTicks;
    private int postRegenerationTicks;
    private int saltTicks;
    private int vehicleSicknessTicks;
    private int restraintTicks;
    private int summerFatigueTicks;
    private int hostileTicks;
    private int supportTicks;
    private int contactAnswerTicks;
    private int specialBeamTicks;
    private int revivalSupportTicks;
    private int vendettaTicks;
    private int vendettaRespawnCharges;
    private int captureTicks;
    private int fullDefenseTicks;
    private int fullDefenseCooldownTicks;
    private int precisionStrikeCooldownTicks;
    private int assaultCommitTicks;
    private int cachedWitnesses;
    private int cachedRestrainers;
    @Nullable
    private UUID hostileTargetId;
    @Nullable
    private UUID vendettaTargetId;
    @Nullable
    private UUID vendettaPlayerId;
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
    private double emergencyDestinationX;
    private double emergencyDestinationY;
    private double emergencyDestinationZ;
    @Nullable
    private UUID rapidResponseTargetId;
    private int rapidResponseTicks;
    @Nullable
    private UUID capturedTargetId;
    private boolean captureLethal;
    private int antiCheeseStuckTicks;
    private double antiCheeseSampleX;
    private double antiCheeseSampleY;
    private double antiCheeseSampleZ;
    private int forcedChunkX = Integer.MIN_VALUE;
    private int forcedChunkZ = Integer.MIN_VALUE;
    private boolean forcedChunkActive;
    private long catastropheCountdown = -1L;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;
    private double catastropheGroundY;

    public KorosenseiEntity(EntityType<? extends KorosenseiEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = true;
        this.m_21441_(BlockPathTypes.DANGER_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
        this.initializePartState();
        this.f_21364_ = 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22279_, 0.95D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.65D, true));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.2D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isHostileTarget));
    }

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

    @Override
    public void m_8119_() {
        super.m_8119_();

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
        if (!this.isFullDefenseActive() && this.shouldEnterFullDefenseMode()) {
            this.activateFullDefenseMode();
        }
        if (this.isFullDefenseActive()) {
            this.tickFullDefenseMode();
            this.tickRecovery();
            this.updateDynamicMovementSpeed();
            this.updateExpressionState();
            return;
        }
        this.tickHostility();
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
        if (!emergencyEvacuation && !rapidResponse && !capturingTarget) {
            this.tickAdaptiveCombatBehavior();
        }
        this.scanIncomingProjectiles();
        this.checkAntiSenseiBlockTouch();
        this.stabilizeHighSpeedMovement();
        this.tickHighSpeedFlightEffects();
        this.updateExpressionState();
    }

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
                this.f_19802_ = 0;
                this.stabilizeAfterImpact();
                this.flusterTicks = Math.max(this.flusterTicks, 8);
                this.stamina = Math.max(0.0F, this.stamina - 0.8F);
            }
            return damaged;
        }
        if (this.shouldDodgeSpecialAttack(attacker)) {
            this.discardIncomingProjectile(source.m_7640_());
            this.performDodge(attacker, resolvedAttack.impactPosition(), DodgeStyle.FRENZY, 1);
            return false;
        }

        KorosenseiBodyPart impactBodyPart = this.selectBodyPart(resolvedAttack.impactPosition());
        KorosenseiBodyPart brokenBodyPart = this.selectRandomBreakablePart();

        float actualDamage = this.m_21233_() * impactBodyPart.damageFraction() * resolvedAttack.korosenseiDamageFactor();
        if (this.shouldEnterFullDefenseForIncoming(actualDamage)) {
            this.activateFullDefenseMode();
            return false;
        }
        if (this.tryWallBurstEscape(attacker, resolvedAttack.impactPosition(), actualDamage)) {
            return false;
        }
        this.breakPart(brokenBodyPart, resolvedAttack.korosenseiDamageFactor());
        boolean damaged = super.m_6469_(source, actualDamage);
        if (damaged) {
            this.f_19802_ = 0;
            this.stabilizeAfterImpact();
            this.flusterTicks = Math.max(this.flusterTicks, 40);
            this.showoffTicks = 0;
            if (attacker instanceof Player player) {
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

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && this.forcedChunkActive && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8602_(this.forcedChunkX, this.forcedChunkZ, false);
            this.forcedChunkActive = false;
        }
        super.m_142687_(reason);
    }

}
