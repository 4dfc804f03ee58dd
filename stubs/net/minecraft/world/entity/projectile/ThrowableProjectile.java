// Stand-in for Minecraft's ThrowableProjectile: each tick finds the first entity or solid block on its path, hits it, moves, then drag and gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
        this.m_5602_(owner);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Hits go straight to m_6532_, without the Forge impact event or the nether portal and end
        // gateway checks that Minecraft's tick makes.
        HitResult hit = this.findHit();
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hit);
        }
        Vec3 motion = this.m_20184_();
        Vec3 next = this.m_20182_().m_82549_(motion);
        // The rotation is set directly from the motion here; Minecraft eases it from the previous
        // rotation.
        if (motion.m_82556_() > 1.0E-7) {
            this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0 / Math.PI));
            this.m_146926_((float) (Math.atan2(motion.f_82480_, motion.m_165924_()) * 180.0 / Math.PI));
        }
        motion = motion.m_82490_(this.m_20072_() ? 0.8 : 0.99);
        if (!this.m_20068_()) {
            motion = motion.m_82520_(0.0, -this.m_7139_(), 0.0);
        }
        this.m_20256_(motion);
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    private HitResult findHit() {
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.m_20184_());
        HitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        AABB area = this.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0);
        for (Entity entity : this.m_9236_().m_6443_(Entity.class, area, entity -> entity != this && this.m_5603_(entity))) {
            Vec3 point = entity.m_20191_().m_82400_(0.3).m_82371_(from, to).orElse(null);
            if (point != null && from.m_82557_(point) < best) {
                best = from.m_82557_(point);
                nearest = entity;
            }
        }
        return nearest != null ? new EntityHitResult(nearest) : blockHit;
    }

    protected float m_7139_() {
        return 0.03F;
    }
}
