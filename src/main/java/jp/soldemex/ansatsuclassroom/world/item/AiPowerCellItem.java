/*
 * An item with no behaviour of its own beyond the base Item.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import net.minecraft.world.item.Item;

public final class AiPowerCellItem extends Item {
    public AiPowerCellItem(Properties properties) {
        super(properties);
    }
}
