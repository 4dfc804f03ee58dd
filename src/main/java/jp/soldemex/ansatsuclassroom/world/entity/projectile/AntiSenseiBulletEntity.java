/*
 * A thrown projectile that, on the server side, reshapes its own motion on every pass of m_8119_.
 * It bends the path with applyCurve, counts down a guidance delay, then blends toward a homing
 * target looked up by entity id. Spawners such as the grenade set its damage values, target and
 * flight pattern through the setters before adding it to the level. Each server pass also runs
 * learnFromNearMiss, which reports one close pass by a KorosenseiEntity to AiTargetingSystem,
 * while a landed hit on one goes through recordHit. It calls m_146870_ on any entity or block hit
 * and once f_19797_ passes 84.
 */
package jp.soldemex.ansatsuclassroom.world.entity.projectile;

import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingSystem;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiBulletEntity extends ThrowableItemProjectile implements KorosenseiEffectiveAttack {
    private float korosenseiDamageFactor = 1.0F;
    private float normalMobDamage = 0.1F;
    /**
     * -1 means no homing target. setHomingTarget stores the entity's m_19879_ id, so the target is
     * looked up again on each pass rather than held as a reference.
     */
    private int homingTargetId = -1;
    private float trackingStrength;
    /**
     * Counted down once per server pass before tracking may start; while it is above zero only the
     * curve is applied.
     */
    private int guidanceDelayTicks;
    /**
     * curveStrength and curveLift both shrink by a factor of 0.965 on each server pass, so after
     * 20 passes they are about 0.49 of their starting value.
     */
    private float curveStrength;
    private float curveLift;
    /**
     * Set once a near miss is recorded, so each bullet reports at most one.
     */
    private boolean nearMissLearned;

    public AntiSenseiBulletEntity(EntityType<? extends AntiSenseiBulletEntity> entityType, Level level) {
        super(entityType, level);
    }

    public AntiSenseiBulletEntity(Level level, LivingEntity owner) {
        super(ModEntities.ANTI_SENSEI_BULLET.get(), owner, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.ANTI_SENSEI_ROUND.get();
    }

    @Override
    protected float m_7139_() {
        return 0.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Steering and near-miss learning run only when the level's f_46443_ flag is false; the
        // lifetime check below runs either way.
        if (!m_9236_().f_46443_) {
            Vec3 currentMotion = m_20184_();
            double speed = currentMotion.m_82553_();
            // Motion at or below this length is left untouched, so a near-still bullet is never
            // curved or rescaled.
            if (speed > 0.0001D) {
                Vec3 adjustedMotion = applyCurve(currentMotion, speed);
                if (guidanceDelayTicks > 0) {
                    guidanceDelayTicks--;
                    m_20256_(adjustedMotion);
                    this.f_19812_ = true;
                } else if (trackingStrength > 0.0F) {
                    // Trackers below 0.16 look up the target only when f_19797_ is even and just
                    // curve on odd counts. The grenade's plain pellets at potency 1 use 0.09 and
                    // so steer every other pass, while its powder pellets use 0.16 and steer on
                    // every pass.
                    if ((this.f_19797_ & 1) != 0 && trackingStrength < 0.16F) {
                        m_20256_(adjustedMotion);
                    } else {
                        Entity target = m_9236_().m_6815_(homingTargetId);
                        if (target instanceof LivingEntity livingTarget && livingTarget.m_6084_()) {
                            // Aims 0.58 of the target's m_20206_ above its position rather than at
                            // its feet.
                            Vec3 aimPoint = livingTarget.m_20182_().m_82520_(0.0D, livingTarget.m_20206_() * 0.58D, 0.0D);
                            Vec3 desiredDirection = aimPoint.m_82546_(m_20182_());
                            if (desiredDirection.m_82556_() > 1.0E-6D) {
                                Vec3 desired = desiredDirection.m_82541_().m_82490_(speed);
                                Vec3 curvedDesired = applyCurve(desired, speed);
                                // The blend weight is trackingStrength times 1.28, capped at 0.55:
                                // 0.09 gives 0.1152, 0.16 gives 0.2048, and any strength from
                                // about 0.43 up hits the cap. The desired vector is curved too, so
                                // homing and the sideways bend do not cancel each other.
                                m_20256_(adjustedMotion.m_165921_(curvedDesired, Math.min(0.55F, trackingStrength * 1.28F)));
                                this.f_19812_ = true;
                            }
                        } else {
                            m_20256_(adjustedMotion);
                        }
                    }
                } else {
                    m_20256_(adjustedMotion);
                }
            }
            this.curveStrength *= 0.965F;
            this.curveLift *= 0.965F;
            learnFromNearMiss();
        }
        if (this.f_19797_ > 84) {
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // landed is whatever m_6469_ returns, so a rejected hit is not counted.
        boolean landed = result
                .m_82443_()
                .m_6469_(m_269291_().m_269390_(this, m_19749_()), normalMobDamage);
        // Only landed hits on a KorosenseiEntity from a Player owner are reported; m_146870_ runs
        // either way.
        if (landed
                && result.m_82443_() instanceof KorosenseiEntity
                && m_19749_() instanceof Player player) {
            AiTargetingSystem.recordHit(player);
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        m_146870_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public float korosenseiDamageFactor() {
        return this.korosenseiDamageFactor;
    }

    @Override
    public float normalMobDamage() {
        return this.normalMobDamage;
    }

    public void setKorosenseiDamageFactor(float korosenseiDamageFactor) {
        this.korosenseiDamageFactor = korosenseiDamageFactor;
    }

    public void setNormalMobDamage(float normalMobDamage) {
        this.normalMobDamage = normalMobDamage;
    }

    /**
     * A null target stores -1, and negative strengths become 0, which switches tracking off.
     */
    public void setHomingTarget(@Nullable Entity target, float trackingStrength) {
        this.homingTargetId = target == null ? -1 : target.m_19879_();
        this.trackingStrength = Math.max(0.0F, trackingStrength);
    }

    /**
     * Negative delays become 0; the curve values are kept as given and may be negative to bend the
     * other way.
     */
    public void configureFlightPattern(int guidanceDelayTicks, float curveStrength, float curveLift) {
        this.guidanceDelayTicks = Math.max(0, guidanceDelayTicks);
        this.curveStrength = curveStrength;
        this.curveLift = curveLift;
    }

    /**
     * Needs a Player owner. Prefers the live tracked KorosenseiEntity; otherwise it takes the
     * nearest live one within m_20191_ grown by 1.8.
     */
    private void learnFromNearMiss() {
        if (this.nearMissLearned || !(m_19749_() instanceof Player player)) {
            return;
        }

        KorosenseiEntity target = null;
        Entity tracked = m_9236_().m_6815_(homingTargetId);
        if (tracked instanceof KorosenseiEntity korosensei && korosensei.m_6084_()) {
            target = korosensei;
        } else {
            double bestDistance = Double.MAX_VALUE;
            for (KorosenseiEntity candidate : m_9236_().m_6443_(KorosenseiEntity.class, m_20191_().m_82400_(1.8D), LivingEntity::m_6084_)) {
                double distance = m_20280_(candidate);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    target = candidate;
                }
            }
        }

        if (target == null) {
            return;
        }

        // Only passes within 1.35 count. closeness runs from 1 at zero distance down to 0 at 1.35;
        // for example, a distance of 0.675 gives (1.35 - 0.675) / 1.35 = 0.5.
        double distance = Math.sqrt(m_20280_(target));
        if (distance > 1.35D) {
            return;
        }

        float closeness = (float) Mth.m_14008_(1.35D - distance, 0.0D, 1.35D) / 1.35F;
        // Also tells AiTargetingSystem whether the target had dodging ticks left at that moment.
        AiTargetingSystem.recordNearMiss(player, closeness, target.getDodgingTicks() > 0);
        this.nearMissLearned = true;
    }

    // Bends the motion sideways and upwards while keeping its speed.
    private Vec3 applyCurve(Vec3 motion, double speed) {
        // With both factors under 1.0E-5 the motion is returned as is, which is where the per-pass
        // decay leaves them in time.
        if (Math.abs(curveStrength) < 1.0E-5F && Math.abs(curveLift) < 1.0E-5F) {
            return motion;
        }

        Vec3 forward = motion.m_82541_();
        // A horizontal vector at right angles to forward. For forward (1, 0, 0) it is (0, 0, 1),
        // so a curveStrength of 0.02 turns motion (1, 0, 0) into (1, 0, 0.02) before rescaling.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // When forward has almost no x or z part, a fixed side of (1, 0, 0) is used instead.
        if (side.m_82556_() < 1.0E-4D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        side = side.m_82541_();
        Vec3 adjusted = motion
                .m_82549_(side.m_82490_(curveStrength))
                .m_82520_(0.0D, curveLift, 0.0D);
        // If the offsets nearly cancel the motion, the unbent motion is kept rather than rescaling
        // a near-zero vector.
        if (adjusted.m_82556_() < 1.0E-6D) {
            return motion;
        }

        // Rescaling to the original speed means curving changes only the direction.
        return adjusted.m_82541_().m_82490_(speed);
    }
}
