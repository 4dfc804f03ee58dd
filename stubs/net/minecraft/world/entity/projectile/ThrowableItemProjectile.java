// Stand-in for Minecraft's ThrowableItemProjectile: a throwable projectile that shows an item stack.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    /**
     * The item is kept in a plain field here; Minecraft keeps it in synced entity data, which this
     * empty hook would register.
     */
    @Override
    protected void m_8097_() {
    }

    protected abstract Item m_7881_();

    public ItemStack m_7846_() {
        return this.item.m_41619_() ? new ItemStack(this.m_7881_()) : this.item;
    }

    public void m_37446_(ItemStack stack) {
        this.item = stack.m_255036_(1);
    }
}
