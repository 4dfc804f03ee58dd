package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {

    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();

    private float fatigue;
    private float stamina = 100.0F;
    private int contactAnswerTicks;
    // ── Catastrophe state ─────────────────────────────────────────────────────

    /** -1 = idle; >0 = counting down; 0 = start the ascent. */
    private long catastropheCountdown = -1;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;
    private double catastropheGroundY;

    private record ProjectileInterceptPlan(Projectile projectile, Vec3 interceptPoint, double ticksToImpact) {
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
        fatigue = Mth.m_14036_(fatigue + 35.0F, 0.0F, 100.0F);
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
                    if (y < center.m_123342_() + rimHeight) {
                        continue;
                    }
                    if (horizontal < radius - 1.0 || y <= center.m_123342_() + 1) {
                        serverLevel.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    private record ThreatProjection(KorosenseiBodyPart bodyPart, Vec3 impactPoint, double ticksToImpact) {
    }

    private enum BehaviorState {
        CONFIDENT,
        ADAPTIVE,
        DESPERATE,
        EXHAUSTED
    }

    private enum AttackProfile {
        HOLD_BACK,
        PRESSURE,
        SUBDUE,
        EXECUTE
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
}
