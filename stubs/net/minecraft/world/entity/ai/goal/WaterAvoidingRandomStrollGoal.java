// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walks an idle mob to a random dry spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (this.mob.m_5448_() != null || this.mob.m_217043_().m_188503_(120) != 0) {
            return false;
        }
        // The destination is up to 10 blocks off on each horizontal axis at the mob's own height,
        // and it is rejected only if that block is water. Vanilla searches for reachable land
        // positions instead.
        this.wantedX = this.mob.m_20185_() + this.mob.m_217043_().m_188503_(21) - 10;
        this.wantedY = this.mob.m_20186_();
        this.wantedZ = this.mob.m_20189_() + this.mob.m_217043_().m_188503_(21) - 10;
        return !this.mob.m_9236_().m_8055_(BlockPos.m_274561_(this.wantedX, this.wantedY, this.wantedZ)).m_60713_(Blocks.f_49990_);
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void start() {
        this.mob.m_21573_().m_26519_(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier);
    }

    @Override
    public void stop() {
        this.mob.m_21573_().m_26573_();
    }
}
