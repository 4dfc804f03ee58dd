/*
 * An item that, on use, flips the player's student-aid flag stored by KorosenseiCombatRules,
 * changing it only on the server.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class StudentIdItem extends Item {
    public StudentIdItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // Reads the flag and then writes its opposite, so each use toggles it and two uses
            // restore the first value.
            KorosenseiCombatRules.setStudentAidEnabled(player, !KorosenseiCombatRules.isStudentAidEnabled(player));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
