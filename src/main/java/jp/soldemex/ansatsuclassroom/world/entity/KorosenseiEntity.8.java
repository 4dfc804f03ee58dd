package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private final EnumMap<KorosenseiBodyPart, Float> partIntegrity = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Integer> partRecoveryTicks = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Boolean> partDetached = new EnumMap<>(KorosenseiBodyPart.class);
    private final Map<UUID, Float> threatAnalysis = new HashMap<>();
    private float globalAnalysis;
    private float fatigue;
    private float stamina = 100.0F;
    private int rigidTicks;
    private int flusterTicks;
    private int postRegenerationTicks;
    private int restraintTicks;
    private int hostileTicks;
    private int specialBeamTicks;
    private int revivalSupportTicks;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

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

    private void considerUnauthorizedAggression(@Nullable Entity attacker) {
        if (attacker instanceof LivingEntity living && !KorosenseiCombatRules.shouldHoldBackFor(living)) {
            this.registerUnauthorizedAggression(living);
        }
    }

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

    private float getThreatAnalysis(@Nullable Entity attacker) {
        if (attacker == null) {
            return this.globalAnalysis;
        }

        return Mth.m_14036_(this.globalAnalysis * 0.4F + this.threatAnalysis.getOrDefault(attacker.m_20148_(), 0.0F), 0.0F, 1.0F);
    }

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

    private void breakPart(KorosenseiBodyPart bodyPart, float weaponFactor) {
        float previousIntegrity = this.partIntegrity.get(bodyPart);
        boolean wasDetached = this.partDetached.get(bodyPart);
        this.partIntegrity.put(bodyPart, 0.0F);
        this.syncPartIntegrity(bodyPart);
        this.partDetached.put(bodyPart, bodyPart.canDetach());
        int recoveringParts = Math.max(0, this.countRecoveringParts() - 1);
        int recoveryDelay = bodyPart.baseRecoveryDelayTicks() + recoveringParts * 12;
        this.partRecoveryTicks.put(bodyPart, Math.max(this.partRecoveryTicks.get(bodyPart), recoveryDelay));
        this.fatigue = Mth.m_14036_(this.fatigue + bodyPart.fatigueGain() * (0.8F + weaponFactor * 0.9F) + 4.0F, 0.0F, 100.0F);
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

    private int countRecoveringParts() {
        int count = 0;
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            if (this.partIntegrity.get(bodyPart) < 100.0F || this.partRecoveryTicks.get(bodyPart) > 0) {
                count++;
            }
        }
        return count;
    }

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

            int durationTicks = bodyPart.regrowthDurationTicks() + Math.max(0, recoveringParts - 1) * 18;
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

            if (recoveredIntegrity >= 100.0F) {
                this.partDetached.put(bodyPart, false);
                this.postRegenerationTicks = Math.max(this.postRegenerationTicks, 100);
                this.flusterTicks = Math.max(this.flusterTicks, 40);
            }
        }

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

    private Vec3 rotateBodyOffset(Vec3 localOffset) {
        return localOffset.m_82524_(-this.f_20883_ * ((float) Math.PI / 180.0F));
    }

    @Nullable
    private ThreatProjection predictProjectileThreat(Projectile projectile, @Nullable Entity attacker) {
        Vec3 velocity = projectile.m_20184_();
        if (velocity.m_82556_() < 0.01D) {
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
        for (double time = 0.25D; time <= horizonTicks; time += 0.25D) {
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
        double speed = Math.max(0.01D, segmentEnd.m_82546_(segmentStart).m_82553_() / 0.25D);
        for (KorosenseiBodyPart bodyPart : this.bodyPartPriority()) {
            AABB hitbox = this.getBodyPartHitbox(bodyPart, projectileRadius + 0.16D);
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

    private enum BehaviorState {
        CONFIDENT,
        ADAPTIVE,
        DESPERATE,
        EXHAUSTED
    }

    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    private record ThreatProjection(KorosenseiBodyPart bodyPart, Vec3 impactPoint, double ticksToImpact) {
    }
}
