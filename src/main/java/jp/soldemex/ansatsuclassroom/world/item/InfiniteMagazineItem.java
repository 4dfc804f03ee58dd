/*
 * An item whose only own behavior is m_5812_ returning true for every stack and a two-line
 * tooltip.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class InfiniteMagazineItem extends Item {
    public InfiniteMagazineItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Ignores the stack's contents, so every stack of this item gets the same answer.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The summary line is gray and the detail line below it dark aqua, each color set with
        // m_130940_.
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.creative_infinite_magazine")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.creative_infinite_magazine.detail")
                .m_130940_(ChatFormatting.DARK_AQUA));
    }
}
