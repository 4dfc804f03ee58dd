// Stand-in for Minecraft's FloatGoal: keeps a mob swimming up while it is in water.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return this.mob.m_20072_();
    }

    @Override
    public void tick() {
        if (this.mob.m_217043_().m_188501_() < 0.8F) {
            this.mob.m_20256_(this.mob.m_20184_().m_82520_(0.0, 0.04, 0.0));
        }
    }
}
