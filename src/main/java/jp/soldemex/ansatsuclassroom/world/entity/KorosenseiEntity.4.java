package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private static final EntityDataAccessor<Integer> DODGING_TICKS =
            SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_STYLE =
            SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_SIDE =
            SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_EVENT_ID =
            SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EXPRESSION =
            SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FULL_DEFENSE =
            SynchedEntityData.m_135353_(KorosenseiEntity.class, EntityDataSerializers.f_135035_);
    private float fatigue;
    private float stamina = 100.0F;
    private int rigidTicks;
    private int flusterTicks;
    private int showoffTicks;
    private int postRegenerationTicks;
    private int saltTicks;
    private int vehicleSicknessTicks;
    private int restraintTicks;
    private int summerFatigueTicks;
    private int hostileTicks;
    private int contactAnswerTicks;
    private int specialBeamTicks;
    private int revivalSupportTicks;
    private int vendettaTicks;
    private int captureTicks;
    private int fullDefenseCooldownTicks;
    private int precisionStrikeCooldownTicks;
    private int assaultCommitTicks;
    private int cachedWitnesses;
    private int cachedRestrainers;
    private boolean relentlessVendetta;
    private int antiCheeseStuckTicks;
    private double antiCheeseSampleX;
    private double antiCheeseSampleY;
    private double antiCheeseSampleZ;
    private int forcedChunkX = Integer.MIN_VALUE;
    private int forcedChunkZ = Integer.MIN_VALUE;
    private boolean forcedChunkActive;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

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

        DodgeStyle(final int serializedId) {
            this.serializedId = serializedId;
        }

        public int serializedId() {
            return this.serializedId;
        }

    }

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
        if (route.m_82556_() < 0.0001) {
            route = new Vec3(0.0, 0.2, 0.0);
        }
        final double dist = Math.sqrt(this.m_20182_().m_82557_(adjusted));
        final double flightSpeed = Math.min(18.0, 6.8 + (dist * 0.10));
        final Vec3 velocity = route.m_82541_().m_82490_(flightSpeed);
        this.applyStabilizedFlightVelocity(velocity, 0.82, 12.5);
        this.m_21573_().m_26519_(adjusted.f_82479_, adjusted.f_82480_, adjusted.f_82481_, Math.min(8.5, 4.2 + (dist * 0.06)));
        this.m_21391_(target, 180.0F, 180.0F);
    }

    private void tickHighSpeedFlightEffects() {
        if (!(this.m_9236_() instanceof ServerLevel level) || !this.isHighSpeedFlightActive() || this.f_19797_ % 2 != 0) {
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

    private void tickWeaknessStates() {
        this.rigidTicks = Math.max(0, this.rigidTicks - 1);
        this.flusterTicks = Math.max(0, this.flusterTicks - 1);
        this.showoffTicks = Math.max(0, this.showoffTicks - 1);
        this.postRegenerationTicks = Math.max(0, this.postRegenerationTicks - 1);
        this.saltTicks = Math.max(0, this.saltTicks - 1);
        this.restraintTicks = Math.max(0, this.restraintTicks - 1);
        this.specialBeamTicks = Math.max(0, this.specialBeamTicks - 1);
        this.revivalSupportTicks = Math.max(0, this.revivalSupportTicks - 1);
        if (!this.relentlessVendetta) {
            this.vendettaTicks = Math.max(0, this.vendettaTicks - 1);
        } else {
            this.vendettaTicks = Math.max(1, this.vendettaTicks);
        }
        this.fullDefenseCooldownTicks = Math.max(0, this.fullDefenseCooldownTicks - 1);
        this.precisionStrikeCooldownTicks = Math.max(0, this.precisionStrikeCooldownTicks - 1);
        this.assaultCommitTicks = Math.max(0, this.assaultCommitTicks - 1);
        if (this.m_20159_()) {
            this.vehicleSicknessTicks = Math.min(300, this.vehicleSicknessTicks + 2);
            this.flusterTicks = Math.max(this.flusterTicks, 12);
        } else {
            this.vehicleSicknessTicks = Math.max(0, this.vehicleSicknessTicks - 4);
        }

        if (this.f_19797_ % 4 == 0 || this.cachedRestrainers > 0) {
            this.cachedRestrainers = this.countNearbyRestrainers();
        }
        if (this.cachedRestrainers >= 4) {
            this.restraintTicks = 8;
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
        }

        if (this.f_19797_ % 6 == 0 || this.cachedWitnesses > 0 || this.m_5448_() != null || this.hostileTicks > 0) {
            this.cachedWitnesses = this.countNearbyWitnesses();
        }
        if (this.cachedWitnesses >= 3 && this.m_5448_() != null && this.rigidTicks <= 0) {
            this.showoffTicks = Math.max(this.showoffTicks, 20);
        }

        if (this.cachedWitnesses == 0 && this.hostileTicks > 0) {
            this.flusterTicks = Math.max(this.flusterTicks, 6);
        }

        if (this.m_20071_()) {
            this.flusterTicks = Math.max(this.flusterTicks, 10);
            this.fatigue = Mth.m_14036_(this.fatigue + (this.m_5842_() ? 0.28F : 0.18F), 0.0F, 100.0F);
            this.stamina = Math.max(0.0F, this.stamina - (this.m_5842_() ? 0.20F : 0.12F));
            if (this.m_5842_()) {
                this.rigidTicks = Math.max(this.rigidTicks, 2);
            }
            if (this.f_19797_ % 6 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.45, this.m_20189_(), 4, 0.25, 0.12, 0.25, 0.02);
            }
        }

        final Biome summerBiome = this.m_9236_().m_204166_(this.m_20183_()).m_203334_();
        final boolean summerHeat = this.m_9236_().m_46461_() && summerBiome.m_47554_() > 1.15F && !this.m_20071_();
        if (summerHeat) {
            this.summerFatigueTicks = Math.min(400, this.summerFatigueTicks + 2);
            this.fatigue = Mth.m_14036_(this.fatigue + 0.09F, 0.0F, 100.0F);
            this.stamina = Math.max(0.0F, this.stamina - 0.04F);
            if (this.f_19797_ % 12 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.65, this.m_20189_(), 2, 0.18, 0.22, 0.18, 0.01);
            }
        } else {
            this.summerFatigueTicks = Math.max(0, this.summerFatigueTicks - 3);
        }

        if (this.saltTicks > 0 && this.f_19797_ % 10 == 0) {
            this.fatigue = Mth.m_14036_(this.fatigue + 0.90F, 0.0F, 100.0F);
            this.stamina = Math.max(0.0F, this.stamina - 0.65F);
        }
        if (this.specialBeamTicks > 0) {
            this.fatigue = Mth.m_14036_(this.fatigue + 0.14F, 0.0F, 100.0F);
            this.stamina = Math.max(0.0F, this.stamina - 0.16F);
            if (this.f_19797_ % 4 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.62, this.m_20189_(), 3, 0.14, 0.22, 0.14, 0.0);
            }
        }
        if (this.rigidTicks > 0) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            if (this.f_19797_ % 4 == 0 && this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.68, this.m_20189_(), 3, 0.18, 0.28, 0.18, 0.0);
            }
        }
    }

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
        if (this.m_9236_().f_46443_ || this.isFullDefenseActive() || this.catastrophePhase != CatastrophePhase.IDLE) return;
        if (this.f_19797_ == 1) {
            this.antiCheeseSampleX = this.m_20185_();
            this.antiCheeseSampleY = this.m_20186_();
            this.antiCheeseSampleZ = this.m_20189_();
            return;
        }
        final double moved = this.m_20275_(this.antiCheeseSampleX, this.antiCheeseSampleY, this.antiCheeseSampleZ);
        final boolean underPressure = this.hostileTicks > 0
                || this.vendettaTicks > 0
                || this.restraintTicks > 0
                || this.captureTicks > 0
                || this.countAntiSenseiHazardsNearby(this.m_20182_(), 1, 1) > 0
                || AntiSenseiBarrierFieldEntity.isBlocked(this.m_9236_(), this.m_20191_().m_82400_(0.05));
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

    private boolean shouldEnterFullDefenseForIncoming(final float incomingDamage) {
        if (this.isFullDefenseActive() || this.fullDefenseCooldownTicks > 0 || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        final float after = this.m_21223_() - incomingDamage;
        final float max = this.m_21233_();
        final int parts = this.countRecoveringParts();
        final boolean lethal = after <= 0.0F;
        final boolean imminentLethal = after <= max * 0.035F;
        final boolean heavyHit = incomingDamage >= Math.max(14.0F, this.m_21223_() * 0.42F);
        final boolean brokenAndBattered = parts >= 3 || this.fatigue >= 88.0F || this.stamina <= 8.0F;
        return lethal
                || (imminentLethal && heavyHit)
                || (after <= max * 0.08F && heavyHit && brokenAndBattered)
                || (after <= max * 0.12F && incomingDamage >= max * 0.12F && parts >= 4);
    }

    private boolean tryWallBurstEscape(@Nullable final Entity attacker, @Nullable final Vec3 threatPosition, final float incomingDamage) {
        if (this.isFullDefenseActive() || this.catastrophePhase != CatastrophePhase.IDLE) return false;
        final float max = this.m_21233_();
        final float after = this.m_21223_() - incomingDamage;
        final boolean desperate = this.m_21223_() <= max * 0.26F || after <= max * 0.18F || this.countRecoveringParts() >= 2 || this.fatigue >= 72.0F;
        if (!desperate) return false;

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
            if (!this.breakEscapePath(this.m_20182_().m_82520_(0.0, 0.6, 0.0), dest.m_82520_(0.0, 0.8, 0.0))) return false;
            if (!this.m_20984_(dest.f_82479_, dest.f_82480_, dest.f_82481_, true)) return false;
        }

        this.finishWallBurstEscape(away);
        return true;
    }

    private void finishWallBurstEscape(final Vec3 away) {
        this.m_21573_().m_26573_();
        this.m_20242_(false);
        this.f_19794_ = false;
        this.m_20256_(away.m_82490_(0.45));
        this.stamina = Math.max(0.0F, this.stamina - 10.0F);
        this.fatigue = Mth.m_14036_(this.fatigue + 8.0F, 0.0F, 100.0F);
        this.flusterTicks = Math.max(this.flusterTicks, 40);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 6);
        this.setDodgingTicks(Math.max(this.getDodgingTicks(), 10));
        this.setDodgeStyle(DodgeStyle.FRENZY);
        this.setDodgeEventId(this.getDodgeEventId() + 1);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, this.m_5720_(), 0.85F, 1.65F);
    }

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

}
