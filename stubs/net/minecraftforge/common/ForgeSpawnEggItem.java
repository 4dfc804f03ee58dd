// Stand-in for Forge's ForgeSpawnEggItem: an item that spawns its entity type on the block face it is used on.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    /**
     * The two colour arguments are ignored here, whereas Forge keeps them to tint the egg.
     */
    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.typeSupplier = type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) {
            return InteractionResult.m_19078_(true);
        }
        // The host clicks a block's top face: the entity stands on it.
        BlockPos pos = context.m_8083_().m_7494_();
        // Forge's spawn egg also retypes a clicked spawner block; this stub never does.
        Entity entity = this.typeSupplier.get().m_20615_(level);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        float yaw = player != null ? player.m_146908_() + 180.0F : 0.0F;
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yaw, 0.0F);
        level.m_7967_(entity);
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(false);
    }
}
