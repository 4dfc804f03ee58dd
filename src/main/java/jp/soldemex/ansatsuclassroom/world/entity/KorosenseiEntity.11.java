package jp.soldemex.ansatsuclassroom.world.entity;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private float fatigue;
    private float stamina = 100.0F;
    private int rigidTicks;
    private int flusterTicks;
    private int restraintTicks;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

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
        if ((this.f_19797_ % 2) != 0) {
            return;
        }

        AABB searchArea = this.m_20191_().m_82400_(30.0D);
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
            if (delta.m_82556_() < 0.01D) {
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
            this.fatigue = Mth.m_14036_(this.fatigue + 4.5F + threatCount * 1.8F, 0.0F, 100.0F);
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
        return Mth.m_14036_(this.stamina / 100.0F, 0.0F, 1.0F);
    }

    private float getFatigueFraction() {
        return Mth.m_14036_(this.fatigue / 100.0F, 0.0F, 1.0F);
    }

    private record ThreatProjection(KorosenseiBodyPart bodyPart, Vec3 impactPoint, double ticksToImpact) {
    }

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
}
