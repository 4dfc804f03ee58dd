/*
 * Drives a block-mounted turret that picks a KorosenseiEntity nearby, tracks its motion and fires
 * AntiSenseiBulletEntity shots in bursts. Each tick, serverTick gets a target from resolveTarget,
 * tests hasLineOfSight, refreshes the motion estimate in updateTargetSample, and then continues a
 * burst, starts one, or waits. fireShot aims at the point from predictTargetPosition, which
 * combines the smoothed velocity and acceleration with solveInterceptTime and a sideways dodge
 * offset. An analysis score grows while the target is visible and decays while idle, and it scales
 * burst size, spacing, cooldown, lead, damage and homing. The advanced block variant uses larger
 * numbers throughout.
 */
package jp.soldemex.ansatsuclassroom.world.level.block.entity;

import jp.soldemex.ansatsuclassroom.registry.ModBlockEntities;
import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class StudentTurretBlockEntity extends BlockEntity {
    /**
     * Skill score. It rises by 0.012 or 0.024 per visible tick, with bounds 0 and 1 passed to
     * Mth.m_14036_, and falls by 0.04 per 20 idle ticks, never below 0.
     */
    private float analysis;
    /**
     * Ticks before a new burst may start. It is set only when a burst's last shot is fired.
     */
    private int cooldown;
    private int idleTicks;
    /**
     * Shots still owed in the current burst. While it is above zero, serverTick never considers
     * starting a new burst.
     */
    private int burstShotsRemaining;
    private int burstSpacingTicks;
    /**
     * Ticks the turret keeps firing after losing sight of the target: 18 for advanced, 10
     * otherwise, refilled on each visible tick.
     */
    private int targetMemoryTicks;
    /**
     * Entity id of the current target, or -1 when there is none.
     */
    private int trackedTargetId = -1;
    /**
     * False means the next updateTargetSample call reseeds the estimates instead of differencing
     * against the last position.
     */
    private boolean targetSampleReady;
    private double lastTargetX;
    private double lastTargetY;
    private double lastTargetZ;
    private double estimatedVelocityX;
    private double estimatedVelocityY;
    private double estimatedVelocityZ;
    private double estimatedAccelerationX;
    private double estimatedAccelerationY;
    private double estimatedAccelerationZ;
    /**
     * Running estimate of the sideways direction the target drifts toward. Its sign picks the side
     * of the aim offset.
     */
    private float dodgeBias;

    public StudentTurretBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.STUDENT_TURRET.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StudentTurretBlockEntity blockEntity) {
        if (level.f_46443_) {
            return;
        }

        // The counters tick down before any checks. A spacing of 2 set on tick T reaches 0, and
        // allows the next shot, on tick T+2; a spacing of 1 allows it on T+1.
        if (blockEntity.cooldown > 0) {
            blockEntity.cooldown--;
        }
        if (blockEntity.burstSpacingTicks > 0) {
            blockEntity.burstSpacingTicks--;
        }

        KorosenseiEntity target = blockEntity.resolveTarget(level, pos);
        // Losing the target clears all burst and tracking state, so a target found later starts a
        // fresh burst and a fresh motion sample. Analysis decays every 20th idle tick: 0.10
        // becomes 0.06 after 20 ticks, 0.02 after 40, and 0 after 60.
        if (target == null) {
            blockEntity.idleTicks++;
            blockEntity.burstShotsRemaining = 0;
            blockEntity.targetMemoryTicks = 0;
            blockEntity.trackedTargetId = -1;
            blockEntity.targetSampleReady = false;
            if (blockEntity.idleTicks % 20 == 0) {
                blockEntity.analysis = Math.max(0.0F, blockEntity.analysis - 0.04F);
            }
            return;
        }

        blockEntity.idleTicks = 0;
        boolean visible = blockEntity.hasLineOfSight(level, pos, target);
        // The sample is refreshed even when the target is hidden, so the prediction stays current
        // while memory ticks keep the turret firing.
        blockEntity.updateTargetSample(target);
        if (visible) {
            blockEntity.targetMemoryTicks = blockEntity.isAdvancedTurret() ? 18 : 10;
            blockEntity.analysis = Mth.m_14036_(blockEntity.analysis + (blockEntity.isAdvancedTurret() ? 0.024F : 0.012F), 0.0F, 1.0F);
        } else {
            blockEntity.targetMemoryTicks = Math.max(0, blockEntity.targetMemoryTicks - 1);
        }

        // Mid-burst, cooldown is ignored. A shot needs only sight or memory and elapsed spacing,
        // and the cooldown is armed only when the last shot of the burst leaves. The early return
        // keeps a burst from restarting until it runs out.
        if (blockEntity.burstShotsRemaining > 0) {
            if ((visible || blockEntity.targetMemoryTicks > 0) && blockEntity.burstSpacingTicks <= 0) {
                blockEntity.fireShot(level, pos, state, target);
                blockEntity.burstShotsRemaining--;
                blockEntity.burstSpacingTicks = blockEntity.computeBurstSpacing();
                if (blockEntity.burstShotsRemaining <= 0) {
                    blockEntity.cooldown = blockEntity.computeCooldown();
                }
                blockEntity.m_6596_();
            }
            return;
        }

        if (blockEntity.cooldown > 0 || !(visible || blockEntity.targetMemoryTicks > 0)) {
            return;
        }

        // The first shot of a burst leaves on the same tick the burst starts, so it is taken off
        // the count startBurst just set.
        blockEntity.startBurst(target);
        blockEntity.fireShot(level, pos, state, target);
        blockEntity.burstShotsRemaining = Math.max(0, blockEntity.burstShotsRemaining - 1);
        blockEntity.burstSpacingTicks = blockEntity.computeBurstSpacing();
        if (blockEntity.burstShotsRemaining <= 0) {
            blockEntity.cooldown = blockEntity.computeCooldown();
        }
        blockEntity.m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("Analysis", this.analysis);
        tag.m_128405_("Cooldown", this.cooldown);
        tag.m_128405_("IdleTicks", this.idleTicks);
        tag.m_128405_("BurstShotsRemaining", this.burstShotsRemaining);
        tag.m_128405_("BurstSpacingTicks", this.burstSpacingTicks);
        tag.m_128405_("TargetMemoryTicks", this.targetMemoryTicks);
        tag.m_128405_("TrackedTargetId", this.trackedTargetId);
        tag.m_128379_("TargetSampleReady", this.targetSampleReady);
        tag.m_128347_("LastTargetX", this.lastTargetX);
        tag.m_128347_("LastTargetY", this.lastTargetY);
        tag.m_128347_("LastTargetZ", this.lastTargetZ);
        tag.m_128347_("EstimatedVelocityX", this.estimatedVelocityX);
        tag.m_128347_("EstimatedVelocityY", this.estimatedVelocityY);
        tag.m_128347_("EstimatedVelocityZ", this.estimatedVelocityZ);
        tag.m_128347_("EstimatedAccelerationX", this.estimatedAccelerationX);
        tag.m_128347_("EstimatedAccelerationY", this.estimatedAccelerationY);
        tag.m_128347_("EstimatedAccelerationZ", this.estimatedAccelerationZ);
        tag.m_128350_("DodgeBias", this.dodgeBias);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.analysis = tag.m_128457_("Analysis");
        this.cooldown = tag.m_128451_("Cooldown");
        this.idleTicks = tag.m_128451_("IdleTicks");
        this.burstShotsRemaining = tag.m_128451_("BurstShotsRemaining");
        this.burstSpacingTicks = tag.m_128451_("BurstSpacingTicks");
        this.targetMemoryTicks = tag.m_128451_("TargetMemoryTicks");
        this.trackedTargetId = tag.m_128451_("TrackedTargetId");
        this.targetSampleReady = tag.m_128471_("TargetSampleReady");
        this.lastTargetX = tag.m_128459_("LastTargetX");
        this.lastTargetY = tag.m_128459_("LastTargetY");
        this.lastTargetZ = tag.m_128459_("LastTargetZ");
        this.estimatedVelocityX = tag.m_128459_("EstimatedVelocityX");
        this.estimatedVelocityY = tag.m_128459_("EstimatedVelocityY");
        this.estimatedVelocityZ = tag.m_128459_("EstimatedVelocityZ");
        this.estimatedAccelerationX = tag.m_128459_("EstimatedAccelerationX");
        this.estimatedAccelerationY = tag.m_128459_("EstimatedAccelerationY");
        this.estimatedAccelerationZ = tag.m_128459_("EstimatedAccelerationZ");
        this.dodgeBias = tag.m_128457_("DodgeBias");
    }

    private KorosenseiEntity resolveTarget(Level level, BlockPos pos) {
        // The current target is kept without a search while it is still a KorosenseiEntity,
        // m_6084_ holds, and m_20238_ to the block centre is at most 64 squared (4096).
        if (this.trackedTargetId >= 0) {
            Entity tracked = level.m_6815_(this.trackedTargetId);
            if (tracked instanceof KorosenseiEntity korosensei
                    && korosensei.m_6084_()
                    && korosensei.m_20238_(Vec3.m_82512_(pos)) <= 64.0D * 64.0D) {
                return korosensei;
            }
        }

        AABB searchBox = new AABB(pos).m_82400_(48.0D);
        double bestScore = Double.NEGATIVE_INFINITY;
        KorosenseiEntity bestTarget = null;
        for (KorosenseiEntity candidate : level.m_6443_(KorosenseiEntity.class, searchBox, LivingEntity::m_6084_)) {
            double distance = Math.sqrt(candidate.m_20238_(Vec3.m_82512_(pos)));
            boolean visible = hasLineOfSight(level, pos, candidate);
            // Example score for a candidate 20 away, visible, analysis 0.5, not dodging, no full
            // defense and not tracked: 26 - 6.4 + 6 + 1.5 = 27.1. The +5 bonus favours the
            // previously tracked id when it turns up again in the search. A strict comparison
            // keeps the first of equal scores.
            double score = 26.0D - distance * 0.32D;
            score += visible ? 6.0D : -3.0D;
            score += this.analysis * 3.0D;
            score += candidate.getDodgingTicks() > 0 ? 2.4D : 0.0D;
            score -= candidate.isFullDefenseActive() ? 8.0D : 0.0D;
            if (this.trackedTargetId == candidate.m_19879_()) {
                score += 5.0D;
            }
            if (score > bestScore) {
                bestScore = score;
                bestTarget = candidate;
            }
        }

        // Switching to a different entity discards the old motion sample, so its velocity is not
        // carried over to the new target.
        if (bestTarget != null && bestTarget.m_19879_() != this.trackedTargetId) {
            this.targetSampleReady = false;
        }
        this.trackedTargetId = bestTarget == null ? -1 : bestTarget.m_19879_();
        return bestTarget;
    }

    // Smoothed per-tick velocity/acceleration estimate of the target, plus which side it tends to dodge to.
    private void updateTargetSample(KorosenseiEntity target) {
        // Samples a point 0.6 of m_20206_ above m_20182_. predictTargetPosition aims from the same
        // point, so the two offsets must stay equal.
        Vec3 point = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.6D, 0.0D);
        // Called once per tick while a target exists, so the difference from the last point is a
        // one-tick velocity, and its change from the running estimate is a one-tick acceleration.
        if (this.targetSampleReady && this.trackedTargetId == target.m_19879_()) {
            double currentVelocityX = point.f_82479_ - this.lastTargetX;
            double currentVelocityY = point.f_82480_ - this.lastTargetY;
            double currentVelocityZ = point.f_82481_ - this.lastTargetZ;
            double currentAccelerationX = currentVelocityX - this.estimatedVelocityX;
            double currentAccelerationY = currentVelocityY - this.estimatedVelocityY;
            double currentAccelerationZ = currentVelocityZ - this.estimatedVelocityZ;

            this.estimatedVelocityX = Mth.m_14139_(0.42D, this.estimatedVelocityX, currentVelocityX);
            this.estimatedVelocityY = Mth.m_14139_(0.42D, this.estimatedVelocityY, currentVelocityY);
            this.estimatedVelocityZ = Mth.m_14139_(0.42D, this.estimatedVelocityZ, currentVelocityZ);
            this.estimatedAccelerationX = Mth.m_14139_(0.28D, this.estimatedAccelerationX, currentAccelerationX);
            this.estimatedAccelerationY = Mth.m_14139_(0.28D, this.estimatedAccelerationY, currentAccelerationY);
            this.estimatedAccelerationZ = Mth.m_14139_(0.28D, this.estimatedAccelerationZ, currentAccelerationZ);

            Vec3 targetVelocity = target.m_20184_();
            Vec3 toTarget = point.m_82546_(muzzlePosition(this.m_58899_(), this.m_58900_()));
            // Horizontal cross term of the muzzle-to-target vector and m_20184_. Its sign tells
            // which side of the line of fire the target moves toward; values under 1e-4 count as
            // no side. A side reported by an active dodge overrides it.
            double cross = toTarget.f_82479_ * targetVelocity.f_82481_ - toTarget.f_82481_ * targetVelocity.f_82479_;
            float inferredBias = Math.abs(cross) < 1.0E-4D ? 0.0F : (float) Math.signum(cross);
            if (target.getDodgingTicks() > 0 && target.getDodgeSideDirection() != 0) {
                inferredBias = target.getDodgeSideDirection();
            }
            this.dodgeBias = Mth.m_14179_(0.18F, this.dodgeBias, inferredBias);
        } else {
            this.trackedTargetId = target.m_19879_();
            this.targetSampleReady = true;
            this.estimatedVelocityX = target.m_20184_().f_82479_;
            this.estimatedVelocityY = target.m_20184_().f_82480_;
            this.estimatedVelocityZ = target.m_20184_().f_82481_;
            this.estimatedAccelerationX = 0.0D;
            this.estimatedAccelerationY = 0.0D;
            this.estimatedAccelerationZ = 0.0D;
            this.dodgeBias = 0.0F;
        }

        // Stored in both branches, so the next tick differences against this tick's point.
        this.lastTargetX = point.f_82479_;
        this.lastTargetY = point.f_82480_;
        this.lastTargetZ = point.f_82481_;
    }

    private boolean hasLineOfSight(Level level, BlockPos pos, KorosenseiEntity target) {
        // The ray starts ahead of the muzzle (0.36 advanced, 0.18 otherwise) and ends at 0.65 of
        // the target's m_20206_.
        Vec3 start = muzzlePosition(pos, this.m_58900_())
                .m_82549_(Vec3.m_82528_(this.m_58900_().m_61143_(HorizontalDirectionalBlock.f_54117_).m_122436_())
                        .m_82490_(this.isAdvancedTurret() ? 0.36D : 0.18D));
        Vec3 end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.65D, 0.0D);
        BlockHitResult hitResult = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        // A hit on the turret's own block position still counts as clear, so the turret's own
        // shape never blocks its view.
        return hitResult.m_6662_() == HitResult.Type.MISS || hitResult.m_82425_().equals(this.m_58899_());
    }

    private void startBurst(KorosenseiEntity target) {
        boolean advanced = this.isAdvancedTurret();
        // Burst size steps with analysis. Normal turrets fire 2, 3 or 4 shots, split at 0.35 and
        // 0.75; advanced turrets fire 5, 8 or 12, split at 0.35 and 0.7. Example: an advanced
        // turret at analysis 0.8 against a dodging target fires 12 + 2 = 14.
        this.burstShotsRemaining = advanced
                ? (this.analysis < 0.35F ? 5 : this.analysis < 0.7F ? 8 : 12)
                : (this.analysis < 0.35F ? 2 : this.analysis < 0.75F ? 3 : 4);
        if (target.getDodgingTicks() > 0 && advanced) {
            this.burstShotsRemaining += 2;
        }
    }

    private void fireShot(Level level, BlockPos pos, BlockState state, KorosenseiEntity target) {
        // The bullet spawns 0.22 (advanced) or 0.1 past muzzlePosition along the facing, further
        // out than the point hasLineOfSight starts from.
        Vec3 muzzle = muzzlePosition(pos, state).m_82549_(Vec3.m_82528_(state.m_61143_(HorizontalDirectionalBlock.f_54117_).m_122436_())
                .m_82490_(this.isAdvancedTurret() ? 0.22D : 0.1D));
        boolean advanced = this.isAdvancedTurret();
        Vec3 predicted = predictTargetPosition(target, muzzle);
        Vec3 aim = predicted.m_82546_(muzzle);

        AntiSenseiBulletEntity bullet = new AntiSenseiBulletEntity(ModEntities.ANTI_SENSEI_BULLET.get(), level);
        bullet.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        // Damage factor runs from 0.24 to 0.38 for advanced turrets and from 0.18 to 0.28 for
        // normal ones as analysis goes from 0 to 1.
        bullet.setKorosenseiDamageFactor(advanced ? 0.24F + this.analysis * 0.14F : 0.18F + this.analysis * 0.10F);
        bullet.setNormalMobDamage(0.10F);
        // The speed argument must match projectileSpeed in predictTargetPosition, because the
        // intercept time is solved for that speed.
        bullet.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, advanced ? 7.8F + this.analysis * 1.5F : 5.5F + this.analysis * 0.8F, advanced ? Mth.m_14179_(this.analysis, 0.65F, 0.005F) : Mth.m_14179_(this.analysis, 1.9F, 0.03F));
        if (advanced) {
            // Only advanced turrets give bullets a homing target, with strength from 0.07 at
            // analysis 0 to 0.15 at analysis 1.
            bullet.setHomingTarget(target, 0.07F + this.analysis * 0.08F);
        }
        level.m_7967_(bullet);
        spawnMuzzleFlash(level, muzzle);
        level.m_5594_(null, pos, SoundEvents.f_11847_, SoundSource.BLOCKS, advanced ? 0.95F : 0.7F, advanced ? 1.15F + this.analysis * 0.30F : 0.7F + this.analysis * 0.55F);
        level.m_5594_(null, pos, advanced ? SoundEvents.f_11739_ : SoundEvents.f_11928_, SoundSource.BLOCKS, advanced ? 0.55F : 0.3F, advanced ? 1.65F : 1.4F);
    }

    private Vec3 predictTargetPosition(KorosenseiEntity target, Vec3 muzzle) {
        Vec3 targetPoint = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.6D, 0.0D);
        boolean advanced = this.isAdvancedTurret();
        double projectileSpeed = advanced ? 7.8D + this.analysis * 1.5D : 5.5D + this.analysis * 0.8D;
        // Before any sample exists, raw m_20184_ is used with zero acceleration.
        Vec3 velocity = this.targetSampleReady
                ? new Vec3(this.estimatedVelocityX, this.estimatedVelocityY, this.estimatedVelocityZ)
                : target.m_20184_();
        Vec3 acceleration = this.targetSampleReady
                ? new Vec3(this.estimatedAccelerationX, this.estimatedAccelerationY, this.estimatedAccelerationZ)
                : Vec3.f_82478_;
        // The flight time is solved for constant velocity only. Acceleration enters afterwards as
        // a t-squared term scaled by 0.42 to 0.70 (advanced) or 0.16 to 0.28.
        double flightTime = solveInterceptTime(muzzle, targetPoint, velocity, projectileSpeed);
        double leadFactor = advanced ? Mth.m_14139_(this.analysis, 1.1D, 2.45D) : Mth.m_14139_(this.analysis, 0.25D, 1.55D);
        Vec3 predicted = targetPoint
                .m_82549_(velocity.m_82490_(flightTime * leadFactor))
                .m_82549_(acceleration.m_82490_(flightTime * flightTime * (advanced ? 0.42D + this.analysis * 0.28D : 0.16D + this.analysis * 0.12D)));
        float dodgeSignal = target.getDodgingTicks() > 0 && target.getDodgeSideDirection() != 0
                ? target.getDodgeSideDirection()
                : this.dodgeBias;
        Vec3 toTarget = targetPoint.m_82546_(muzzle);
        Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
        // The side vector is the horizontal aim direction turned a quarter turn. When the target
        // is almost straight above or below the muzzle it falls back to the x axis.
        Vec3 side = horizontal.m_82556_() > 1.0E-4D
                ? new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_()
                : new Vec3(1.0D, 0.0D, 0.0D);
        // The dodge offset reaches up to 1.6 blocks for advanced turrets and 0.55 for normal ones
        // at analysis 1.
        predicted = predicted.m_82549_(side.m_82490_(dodgeSignal * (advanced ? 0.45D + this.analysis * 1.15D : 0.1D + this.analysis * 0.45D)));
        if (!advanced) {
            // Normal turrets add random jitter from the target level's random source minus 0.5.
            // Its scale is derived from analysis with endpoints 1.6 and 0.1 (0.7 and 0.1
            // vertically), and the z part is -0.22 times the x part.
            double strafe = (target.m_9236_().f_46441_.m_188500_() - 0.5D) * Mth.m_14139_(this.analysis, 1.6D, 0.1D);
            predicted = predicted.m_82520_(strafe, (target.m_9236_().f_46441_.m_188500_() - 0.5D) * Mth.m_14139_(this.analysis, 0.7D, 0.1D), -strafe * 0.22D);
        }
        return predicted;
    }

    private void spawnMuzzleFlash(Level level, Vec3 muzzle) {
        // Particles are sent only when the level is a ServerLevel. Advanced turrets send more of
        // each of the three kinds.
        if (level instanceof ServerLevel serverLevel) {
            boolean advanced = this.isAdvancedTurret();
            serverLevel.m_8767_(ParticleTypes.f_123747_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, advanced ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_175830_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, advanced ? 18 : 10, 0.12D, 0.12D, 0.12D, 0.05D);
            serverLevel.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, advanced ? 8 : 5, 0.08D, 0.08D, 0.08D, 0.01D);
        }
    }

    private int computeCooldown() {
        if (this.isAdvancedTurret()) {
            // Advanced cooldown is never below 1 tick. For normal turrets, the endpoints 24 and 8
            // are passed to Mth.m_14179_ with analysis before Mth.m_14143_.
            return Math.max(1, Mth.m_14143_(Mth.m_14179_(this.analysis, 8.0F, 2.0F)));
        }
        return Mth.m_14143_(Mth.m_14179_(this.analysis, 24.0F, 8.0F));
    }

    private int computeBurstSpacing() {
        if (this.isAdvancedTurret()) {
            // Example: an advanced turret above 0.78 analysis fires every tick; a normal turret at
            // 0.7 fires every 2 ticks, and at or below 0.68 every 3.
            return this.analysis > 0.78F ? 1 : 2;
        }
        return this.analysis > 0.68F ? 2 : 3;
    }

    private boolean isAdvancedTurret() {
        // Any block other than ADVANCED_STUDENT_TURRET, including the normal turret, takes the
        // standard numbers.
        return this.m_58900_().m_60713_(ModBlocks.ADVANCED_STUDENT_TURRET.get());
    }

    // Smallest positive time at which a projectile of the given speed meets a target moving at constant velocity.
    private static double solveInterceptTime(Vec3 shooter, Vec3 target, Vec3 velocity, double speed) {
        Vec3 relative = target.m_82546_(shooter);
        // A, B and C are the coefficients of A t^2 + B t + C = 0 in the flight time t.
        double quadraticA = velocity.m_82556_() - speed * speed;
        double quadraticB = 2.0D * relative.m_82526_(velocity);
        double quadraticC = relative.m_82556_();

        // When A is near zero the equation is linear, giving -C/B. If B is also near zero there is
        // no usable solution and 0 is returned.
        if (Math.abs(quadraticA) < 1.0E-6D) {
            if (Math.abs(quadraticB) < 1.0E-6D) {
                return 0.0D;
            }
            return Mth.m_14008_(-quadraticC / quadraticB, 0.0D, 30.0D);
        }

        double discriminant = quadraticB * quadraticB - 4.0D * quadraticA * quadraticC;
        if (discriminant < 0.0D) {
            // With no real root, the fallback is relative.m_82553_() over speed, with speed
            // floored at 0.001 so the division never uses zero.
            return Mth.m_14008_(relative.m_82553_() / Math.max(0.001D, speed), 0.0D, 30.0D);
        }

        double sqrt = Math.sqrt(discriminant);
        // Example with A = -25, B = 0, C = 100: the discriminant is 10000 and its root is 100, so
        // t1 = 2 and t2 = -2, and 2 is kept.
        double t1 = (-quadraticB - sqrt) / (2.0D * quadraticA);
        double t2 = (-quadraticB + sqrt) / (2.0D * quadraticA);
        double best = Double.POSITIVE_INFINITY;
        if (t1 > 0.0D) {
            best = t1;
        }
        if (t2 > 0.0D) {
            best = Math.min(best, t2);
        }
        // When neither root is positive, the same fallback as for a negative discriminant applies.
        // Every result is passed to Mth.m_14008_ with bounds 0 and 30.
        if (!Double.isFinite(best)) {
            best = relative.m_82553_() / Math.max(0.001D, speed);
        }
        return Mth.m_14008_(best, 0.0D, 30.0D);
    }

    private static Vec3 muzzlePosition(BlockPos pos, BlockState state) {
        // Starts 0.72 up from m_82512_ of the block and moves 0.33 toward the facing. The
        // line-of-sight check, the bullet spawn point and the dodge cross term all build on this
        // point.
        return Vec3.m_82512_(pos)
                .m_82520_(0.0D, 0.72D, 0.0D)
                .m_82549_(Vec3.m_82528_(state.m_61143_(HorizontalDirectionalBlock.f_54117_).m_122436_()).m_82490_(0.33D));
    }
}
