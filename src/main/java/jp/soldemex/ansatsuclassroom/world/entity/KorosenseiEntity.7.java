package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingHandgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiCaptureLauncherItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiGrenadeItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiKnifeItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiRifleItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiShotgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiSmgItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiSniperItem;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    private final EnumMap<KorosenseiBodyPart, Float> partIntegrity = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Integer> partRecoveryTicks = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Boolean> partDetached = new EnumMap<>(KorosenseiBodyPart.class);
    private final Map<UUID, Float> threatAnalysis = new HashMap<>();
    private final Map<UUID, Float> threatWeaponRead = new HashMap<>();
    private final Map<UUID, Float> threatTimingRead = new HashMap<>();
    private final Map<UUID, Float> threatStrafeBias = new HashMap<>();
    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();
    private float globalAnalysis;
    private float stamina = 100.0F;
    private boolean relentlessVendetta;
    private int restraintTicks;
    private int flusterTicks;
    private int showoffTicks;
    private int rigidTicks;
    private int contactAnswerTicks;
    private int hostileTicks;
    private int supportTicks;
    private int vendettaTicks;
    private int captureTicks;
    private int summerFatigueTicks;
    @Nullable
    private UUID vendettaTargetId;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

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

    private void rushToward(Vec3 destination, LivingEntity lookTarget, boolean urgent) {
        destination = this.adjustBarrierAwareDestination(destination, urgent ? 3.6D : 2.8D, urgent ? 5.5D : 4.0D);
        Vec3 toDestination = destination.m_82546_(this.m_20182_());
        double distance = toDestination.m_82553_();
        double horizontalDistance = Math.sqrt(toDestination.f_82479_ * toDestination.f_82479_ + toDestination.f_82481_ * toDestination.f_82481_);
        if (distance <= 2.4D) {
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
            ? Math.min(4.8D, 1.6D + distance * 0.08D)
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

    private boolean isHoldingBackForStudents() {
        return !this.relentlessVendetta && this.hasProtectedWitnessNearby(18.0D);
    }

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

    private static final EntityDataAccessor<Float> HEAD_INTEGRITY =
        SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CORE_INTEGRITY =
        SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LEFT_TENTACLE_INTEGRITY =
        SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RIGHT_TENTACLE_INTEGRITY =
        SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LOWER_BODY_INTEGRITY =
        SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135029_);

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

    private static EntityDataAccessor<Float> partIntegrityAccessor(KorosenseiBodyPart part) {
        return switch (part) {
            case HEAD -> HEAD_INTEGRITY;
            case CORE -> CORE_INTEGRITY;
            case LEFT_TENTACLE -> LEFT_TENTACLE_INTEGRITY;
            case RIGHT_TENTACLE -> RIGHT_TENTACLE_INTEGRITY;
            case LOWER_BODY -> LOWER_BODY_INTEGRITY;
        };
    }

    private void recordThreat(@Nullable Entity attacker, boolean antiSenseiDamage) {
        float focus = Math.max(0.42F, 1.0F - getAnalysisPartPenalty());
        float bump = (antiSenseiDamage ? 0.035F : 0.015F) * focus;
        this.globalAnalysis = Mth.m_14036_(this.globalAnalysis + bump, 0.0F, 1.0F);
        if (attacker != null) {
            float threatBoost = (antiSenseiDamage ? 0.06F : 0.025F) * focus;
            this.threatAnalysis.merge(attacker.m_20148_(), threatBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, 1.0F));
            this.updateThreatLearning(attacker, antiSenseiDamage);
        }
    }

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
        this.threatWeaponRead.merge(attackerId, weaponGain, (left, right) -> Mth.m_14036_(left + right, 0.0F, 1.45F));
        this.threatTimingRead.merge(attackerId, timingGain, (left, right) -> Mth.m_14036_(left + right, 0.0F, 1.45F));

        float currentStrafeBias = inferThreatStrafeBias(livingAttacker);
        if (Math.abs(currentStrafeBias) > 0.025F) {
            float previousBias = this.threatStrafeBias.getOrDefault(attackerId, 0.0F);
            float adaptRate = Mth.m_14036_(0.2F + this.getThreatAnalysis(livingAttacker) * 0.14F, 0.18F, 0.42F);
            float updatedBias = Mth.m_14179_(adaptRate, previousBias, currentStrafeBias);
            this.threatStrafeBias.put(attackerId, Mth.m_14036_(updatedBias, -1.0F, 1.0F));
        }
    }

    private void reinforceThreatPattern(@Nullable Entity attacker, boolean antiSenseiDamage, double ticksToImpact) {
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return;
        }

        float urgency = (float) Mth.m_14008_(1.9D / Math.max(0.35D, ticksToImpact), 0.1D, 1.0D);
        float analysisBoost = (antiSenseiDamage ? 0.032F : 0.016F) * urgency;
        float timingBoost = (antiSenseiDamage ? 0.05F : 0.026F) * urgency;
        float weaponBoost = (antiSenseiDamage ? 0.036F : 0.018F) * urgency;
        UUID attackerId = livingAttacker.m_20148_();
        this.globalAnalysis = Mth.m_14036_(this.globalAnalysis + analysisBoost * 0.45F, 0.0F, 1.0F);
        this.threatAnalysis.merge(attackerId, analysisBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, 1.0F));
        this.threatTimingRead.merge(attackerId, timingBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, 1.45F));
        this.threatWeaponRead.merge(attackerId, weaponBoost, (left, right) -> Mth.m_14036_(left + right, 0.0F, 1.45F));

        float strafeBias = inferThreatStrafeBias(livingAttacker);
        if (Math.abs(strafeBias) > 0.02F) {
            float previousBias = this.threatStrafeBias.getOrDefault(attackerId, 0.0F);
            float updatedBias = Mth.m_14179_(0.24F + urgency * 0.18F, previousBias, strafeBias);
            this.threatStrafeBias.put(attackerId, Mth.m_14036_(updatedBias, -1.0F, 1.0F));
        }
    }

    private float estimateThreatWeaponFactor(LivingEntity attacker) {
        double projectileSpeed = this.estimateThreatProjectileSpeed(attacker);
        return Mth.m_14036_((float) (projectileSpeed / 9.6D), 0.3F, 1.16F);
    }

    private double estimateThreatProjectileSpeed(LivingEntity attacker) {
        double mainHandSpeed = this.estimateThreatItemSpeed(attacker.m_21205_());
        double offHandSpeed = this.estimateThreatItemSpeed(attacker.m_21206_());
        return Math.max(mainHandSpeed, offHandSpeed);
    }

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

}
