// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls, slides and despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>m_20704_((type, level) -> {
        throw new IllegalStateException("Item entities are made with their stack");
    }, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");
    private final ItemStack item;
    private int age;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        this.item = item;
        this.m_6034_(x, y, z);
        this.m_20334_(this.f_19796_.m_188500_() * 0.2 - 0.1, 0.2, this.f_19796_.m_188500_() * 0.2 - 0.1);
    }


    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, -0.04, 0.0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // A fixed 0.6 ground slipperiness is used; vanilla reads the block below. This tick also
        // neither floats items in liquids nor merges nearby stacks, both of which vanilla does.
        float friction = this.m_20096_() ? 0.6F * 0.98F : 0.98F;
        this.m_20256_(this.m_20184_().m_82490_(friction));
        if (!this.m_9236_().f_46443_ && ++this.age >= 6000) {
            this.m_146870_();
        }
    }

    /**
     * Only age and pickup delay are saved. Vanilla also writes the item stack, health and owner.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        tag.m_128405_("PickupDelay", this.pickupDelay);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.pickupDelay = tag.m_128451_("PickupDelay");
    }
}
