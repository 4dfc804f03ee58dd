// Stand-in for Minecraft's Inventory: 36 item slots, 4 armour slots, the offhand and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return this.f_35977_ >= 0 && this.f_35977_ < 9 ? this.f_35974_.get(this.f_35977_) : ItemStack.f_41583_;
    }

    /**
     * Minecraft first tops up stacks of the same item and may split the stack. Here the whole
     * stack goes into the first empty main slot, or is dropped if there is none.
     */
    public void m_150079_(ItemStack stack) {
        for (int slot = 0; slot < this.f_35974_.size(); slot++) {
            if (this.f_35974_.get(slot).m_41619_()) {
                this.f_35974_.set(slot, stack);
                return;
            }
        }
        this.f_35978_.m_7197_(stack, false, false);
    }

    public void tick() {
        tickItems(this.f_35974_, true);
        tickItems(this.f_35975_, false);
        tickItems(this.f_35976_, false);
    }

    private void tickItems(NonNullList<ItemStack> stacks, boolean main) {
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.m_41619_()) {
                stack.m_41720_().m_6883_(stack, this.f_35978_.m_9236_(), this.f_35978_, i, main && i == this.f_35977_);
            }
        }
    }
}
