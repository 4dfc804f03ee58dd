// Stand-in for Minecraft's Projectile: an owned entity that is shot with spread and reports what it hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.m_8791_(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        if (!this.leftOwner) {
            Entity owner = this.m_19749_();
            // Only the owner's own box is tested. Vanilla counts any nearby entity that shares the
            // owner's root vehicle.
            this.leftOwner = owner == null
                || !owner.m_20191_().m_82381_(this.m_20191_().m_82369_(this.m_20184_()).m_82400_(1.0));
        }
        super.m_8119_();
    }

    protected boolean m_5603_(Entity target) {
        if (!target.m_6084_() || !target.m_6087_()) {
            return false;
        }
        Entity owner = this.m_19749_();
        return owner == null || this.leftOwner || owner != target && owner.m_20202_() != target && target.m_20202_() != owner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).m_82541_().m_82520_(
            this.f_19796_.m_188583_() * 0.0075 * inaccuracy,
            this.f_19796_.m_188583_() * 0.0075 * inaccuracy,
            this.f_19796_.m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
        this.m_20256_(direction);
        this.m_146922_((float) (Mth.m_14136_(direction.f_82479_, direction.f_82481_) * 180.0 / Math.PI));
        this.m_146926_((float) (Mth.m_14136_(direction.f_82480_, direction.m_165924_()) * 180.0 / Math.PI));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float offset, float velocity, float inaccuracy) {
        float radians = (float) Math.PI / 180.0F;
        float x = -Mth.m_14031_(yRot * radians) * Mth.m_14089_(xRot * radians);
        float y = -Mth.m_14031_((xRot + offset) * radians);
        float z = Mth.m_14089_(yRot * radians) * Mth.m_14089_(xRot * radians);
        this.m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        this.m_20256_(this.m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
        }
    }

    protected void m_5790_(EntityHitResult result) {
    }

    /**
     * The body is empty here. Vanilla lets the hit block react through its projectile-hit hook.
     */
    protected void m_8060_(BlockHitResult result) {
    }

    /**
     * Vanilla also saves whether the projectile has been shot; that value has no field here.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
        tag.m_128379_("LeftOwner", this.leftOwner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.m_128471_("LeftOwner");
    }
}
