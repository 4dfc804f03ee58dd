package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private float globalAnalysis;
    private float fatigue;
    private int rigidTicks;
    private int flusterTicks;
    private int showoffTicks;
    private int postRegenerationTicks;
    private int saltTicks;
    private int vehicleSicknessTicks;
    private int restraintTicks;
    private int summerFatigueTicks;
    private int hostileTicks;

    private enum BehaviorState {
        CONFIDENT,
        ADAPTIVE,
        DESPERATE,
        EXHAUSTED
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
            return serializedId;
        }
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
        return total / (float) KorosenseiBodyPart.values().length;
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

}
