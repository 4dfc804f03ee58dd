package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    // Per-threat learning profiles, keyed by the threat's UUID.
    private final Map<UUID, Float> threatAnalysis = new HashMap<>();
    private final Map<UUID, Float> threatWeaponRead = new HashMap<>();
    private final Map<UUID, Float> threatTimingRead = new HashMap<>();
    private final Map<UUID, Float> threatStrafeBias = new HashMap<>();
    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();
    private float globalAnalysis;
    private float fatigue;
    private float stamina = 100.0F;
    private double smoothedMovementSpeed = 0.95;
    private int rigidTicks;
    private int vehicleSicknessTicks;
    private int restraintTicks;
    private int summerFatigueTicks;
    private int hostileTicks;
    private int contactAnswerTicks;
    private int specialBeamTicks;
    private int revivalSupportTicks;
    private int vendettaTicks;
    private int vendettaRespawnCharges;
    private int precisionStrikeCooldownTicks;
    private int assaultCommitTicks;
    private @Nullable UUID hostileTargetId;
    private @Nullable UUID vendettaTargetId;
    private @Nullable UUID vendettaPlayerId;
    private boolean relentlessVendetta;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    private enum BehaviorState {
        CONFIDENT,
        ADAPTIVE,
        DESPERATE,
        EXHAUSTED,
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
        this.stamina = Mth.m_14036_(this.stamina + staminaDelta, 0.0F, 100.0F);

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

}
