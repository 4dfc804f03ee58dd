/*
 * A ForgeSpawnEggItem that blocks both of its use entry points when KorosenseiEntity.findUnique
 * returns non-null for the level, and otherwise defers to the parent unchanged. The block-context
 * path m_6225_ and the plain use path m_7203_ each perform the same check and show the same
 * "singleton_korosensei" message, so a change to one must be mirrored in the other.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.function.Supplier;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

public final class KorosenseiSpawnEggItem extends ForgeSpawnEggItem {
    public KorosenseiSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> typeSupplier, int primaryColor, int secondaryColor, Item.Properties properties) {
        super(typeSupplier, primaryColor, secondaryColor, properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The context's player can be null, in which case the message is skipped but the use still
        // fails.
        if (KorosenseiEntity.findUnique(context.m_43725_()) != null) {
            Player player = context.m_43723_();
            if (player != null) {
                player.m_5661_(Component.m_237115_("message.ansatsu_classroom.singleton_korosensei"), true);
            }
            return InteractionResult.FAIL;
        }
        return super.m_6225_(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        // Here the player is always present, so the message is sent unconditionally and the held
        // stack is returned with m_19100_.
        if (KorosenseiEntity.findUnique(level) != null) {
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.singleton_korosensei"), true);
            return InteractionResultHolder.m_19100_(player.m_21120_(usedHand));
        }
        return super.m_7203_(level, player, usedHand);
    }
}
