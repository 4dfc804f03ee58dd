// Stand-in for Minecraft's Explosion: finds the blocks a blast breaks and hurts and pushes living things with falloff.
package net.minecraft.world.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean breakBlocks;
    private final Set<BlockPos> toBlow = new LinkedHashSet<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breakBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breakBlocks = breakBlocks;
    }

    public void m_46061_() {
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i == 0 || i == 15 || j == 0 || j == 15 || k == 0 || k == 15) {
                        this.castRay(new Vec3(i / 15.0 * 2.0 - 1.0, j / 15.0 * 2.0 - 1.0, k / 15.0 * 2.0 - 1.0).m_82541_());
                    }
                }
            }
        }
        Vec3 center = new Vec3(this.x, this.y, this.z);
        double reach = this.radius * 2.0;
        Entity attacker = this.source instanceof Projectile projectile ? projectile.m_19749_() : this.source;
        AABB area = new AABB(this.x - reach - 1.0, this.y - reach - 1.0, this.z - reach - 1.0, this.x + reach + 1.0, this.y + reach + 1.0, this.z + reach + 1.0);
        // Only living entities are pushed and hurt here; Minecraft also affects other entities and
        // skips those that ignore explosions.
        for (LivingEntity entity : this.level.m_6443_(LivingEntity.class, area, entity -> entity != this.source)) {
            double distance = Math.sqrt(entity.m_20238_(center)) / reach;
            if (distance > 1.0) {
                continue;
            }
            Vec3 push = new Vec3(entity.m_20185_() - this.x, entity.m_20188_() - this.y, entity.m_20189_() - this.z);
            if (push.m_82553_() == 0.0) {
                continue;
            }
            double impact = (1.0 - distance) * this.seenPercent(center, entity);
            DamageSource damage = new DamageSource("explosion", this.source, attacker, center, false, false);
            // The damage stays fractional here; Minecraft truncates this amount to a whole number.
            entity.m_6469_(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
        }
    }

    private void castRay(Vec3 direction) {
        float intensity = this.radius * (0.7F + this.level.f_46441_.m_188501_() * 0.6F);
        Vec3 point = new Vec3(this.x, this.y, this.z);
        // Only block resistance slows a ray here. Minecraft also weighs fluid resistance, stops at
        // the world bounds and lets a damage calculator veto blocks.
        for (; intensity > 0.0F; intensity -= 0.225F) {
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = this.level.m_8055_(pos);
            if (!state.m_60795_()) {
                intensity -= (state.m_60734_().m_7325_() + 0.3F) * 0.3F;
                if (intensity > 0.0F) {
                    this.toBlow.add(pos);
                }
            }
            point = point.m_82549_(direction.m_82490_(0.3));
        }
    }

    private double seenPercent(Vec3 center, Entity entity) {
        AABB box = entity.m_20191_();
        int seen = 0;
        int total = 0;
        for (double fx = 0.0; fx <= 1.0; fx += 0.5) {
            for (double fy = 0.0; fy <= 1.0; fy += 0.5) {
                for (double fz = 0.0; fz <= 1.0; fz += 0.5) {
                    Vec3 point = new Vec3(box.f_82288_ + (box.f_82291_ - box.f_82288_) * fx, box.f_82289_ + (box.f_82292_ - box.f_82289_) * fy, box.f_82290_ + (box.f_82293_ - box.f_82290_) * fz);
                    ClipContext ray = new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
                    if (this.level.m_45547_(ray).m_6662_() == HitResult.Type.MISS) {
                        seen++;
                    }
                    total++;
                }
            }
        }
        return (double) seen / total;
    }

    public void m_46075_(boolean spawnParticles) {
        // The pitch is fixed at 0.7, without Minecraft's random variation, and the blocks below
        // are removed without drops.
        this.level.m_5594_(null, BlockPos.m_274561_(this.x, this.y, this.z), SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.7F);
        if (spawnParticles) {
            this.level.particleCount++;
        }
        if (this.breakBlocks) {
            for (BlockPos pos : this.toBlow) {
                this.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
