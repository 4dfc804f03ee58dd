// Stand-in for Minecraft's PathNavigation: walks a mob in a straight line to a target at its movement speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private final Level level;
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * This always returns true and just stores the point. Vanilla builds a path with its path
     * finder and returns false when none is found.
     */
    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean m_5624_(Entity entity, double speedModifier) {
        return this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speedModifier);
    }

    public boolean m_26571_() {
        return this.target == null;
    }

    public void m_26573_() {
        this.target = null;
    }

    /**
     * The mob steers straight at the target, ignoring terrain except for a jump when blocked on
     * the ground. Vanilla follows path nodes through the mob's move control.
     */
    public void tick() {
        if (this.target == null || this.level.f_46443_) {
            return;
        }
        double dx = this.target.f_82479_ - this.mob.m_20185_();
        double dz = this.target.f_82481_ - this.mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < Math.max(0.5, this.mob.m_20205_() / 2.0)) {
            this.target = null;
            return;
        }
        double speed = this.mob.m_21133_(Attributes.f_22279_) * this.speedModifier;
        Vec3 motion = this.mob.m_20184_();
        double step = Math.min(speed, distance);
        if (motion.m_165924_() <= step) {
            motion = new Vec3(dx / distance * step, motion.f_82480_, dz / distance * step);
        }
        if (this.mob.f_19862_ && this.mob.m_20096_()) {
            motion = new Vec3(motion.f_82479_, 0.42, motion.f_82481_);
        }
        this.mob.m_20256_(motion);
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
        this.mob.m_146922_(Mob.rotlerp(this.mob.m_146908_(), yaw, 90.0F));
    }
}
