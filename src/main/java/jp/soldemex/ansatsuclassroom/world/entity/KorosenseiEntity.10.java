package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();
    private float stamina = 100.0F;
    private int rigidTicks;
    private int showoffTicks;
    private int restraintTicks;
    private int hostileTicks;
    private int contactAnswerTicks;
    private int vendettaTicks;
    private int precisionStrikeCooldownTicks;
    private int assaultCommitTicks;
    private boolean relentlessVendetta;
    private int emergencyEvacTicks;
    private int rapidResponseTicks;
    @Nullable
    private UUID capturedTargetId;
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
            return this.serializedId;
        }
    }

    private void stabilizeHighSpeedMovement() {
        Vec3 motion = this.m_20184_();
        double speed = motion.m_82553_();
        double maxAllowedSpeed = (this.rapidResponseTicks > 0 || this.emergencyEvacTicks > 0 || this.relentlessVendetta) ? 12.5D : 8.5D;
        if (speed > maxAllowedSpeed && speed > 1.0E-5D) {
            this.m_20256_(motion.m_82490_(maxAllowedSpeed / speed));
            motion = this.m_20184_();
        }

        // Stuck inside blocks: relocate to the closest usable spot nearby.
        if (!this.m_9236_().m_45756_(this, this.m_20191_().m_82400_(-0.03D))) {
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

}
