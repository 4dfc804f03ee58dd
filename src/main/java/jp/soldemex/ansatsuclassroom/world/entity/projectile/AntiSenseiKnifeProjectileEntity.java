/*
 * A thrown knife that passes its fixed normalMobDamage of 0.1 to m_6469_ on any entity it hits. It
 * calls m_146870_ on any entity or block hit and once f_19797_ passes 100. Its
 * korosenseiDamageFactor is fixed at 0.30, above the net's 0.24 and the grenade pellets' base of
 * 0.22.
 */
package jp.soldemex.ansatsuclassroom.world.entity.projectile;

import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class AntiSenseiKnifeProjectileEntity extends ThrowableItemProjectile implements KorosenseiEffectiveAttack {
    public AntiSenseiKnifeProjectileEntity(
            EntityType<? extends AntiSenseiKnifeProjectileEntity> entityType,
            Level level) {
        super(entityType, level);
    }

    public AntiSenseiKnifeProjectileEntity(Level level, LivingEntity owner) {
        super(ModEntities.ANTI_SENSEI_KNIFE.get(), owner, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.ANTI_SENSEI_KNIFE.get();
    }

    @Override
    protected float m_7139_() {
        // 0.025 sits between the bullet's 0.0 and the net's 0.03.
        return 0.025F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19797_ > 100) {
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Unlike the bullet, the knife ignores the result of m_6469_ and reports nothing to
        // AiTargetingSystem.
        result.m_82443_().m_6469_(
                m_269291_().m_269390_(this, m_19749_()),
                normalMobDamage());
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
        return 0.30F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }
}
