// Stand-in for Minecraft's LookAtPlayerGoal: now and then turns a mob's head to the nearest entity of a type.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.mob.m_217043_().m_188501_() >= 0.02F) {
            return false;
        }
        this.lookAt = this.mob.m_5448_();
        if (this.lookAt == null) {
            double best = this.lookDistance * this.lookDistance;
            // Only requires a living candidate other than the mob itself; Minecraft's goal also
            // leaves out entities riding with the mob.
            for (LivingEntity candidate : this.mob.m_9236_().m_6443_(this.lookAtType,
                this.mob.m_20191_().m_82377_(this.lookDistance, 3.0, this.lookDistance), entity -> entity != this.mob && entity.m_6084_())) {
                if (this.mob.m_20280_(candidate) <= best) {
                    best = this.mob.m_20280_(candidate);
                    this.lookAt = candidate;
                }
            }
        }
        return this.lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.lookAt.m_6084_() && this.mob.m_20280_(this.lookAt) <= this.lookDistance * this.lookDistance && this.lookTime > 0;
    }

    @Override
    public void start() {
        this.lookTime = 40 + this.mob.m_217043_().m_188503_(40);
    }

    @Override
    public void stop() {
        this.lookAt = null;
    }

    @Override
    public void tick() {
        this.mob.setLookAt(this.lookAt.m_146892_());
        this.lookTime--;
    }
}
