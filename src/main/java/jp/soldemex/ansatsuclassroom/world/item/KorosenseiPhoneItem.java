/*
 * A usable item that, on the server, asks the entity KorosenseiEntity.findUnique returns to answer
 * a call from the player. It wears by one durability only when that call is answered. The client
 * side skips the call and reports success.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class KorosenseiPhoneItem extends Item {
    public KorosenseiPhoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            KorosenseiEntity korosensei = KorosenseiEntity.findUnique(level);
            // Fails without wear if no entity is found, the entity is dead, or answerPhoneCall
            // refuses the player.
            if (korosensei == null || !korosensei.m_6084_() || !korosensei.answerPhoneCall(player)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // Takes one durability; the callback plays the break effect for this hand if the item
            // breaks.
            stack.m_41622_(1, player, owner -> owner.m_21190_(hand));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
