/*
 * Keeps a chosen countdown in the stack's tag under SelectedSeconds. Using the item in the air
 * cycles the value through PRESETS on the server and shows the choice as an overlay message. Using
 * it on a Korosensei writes the stored value as that entity's catastrophe countdown in ticks. A
 * stack with no tag reads as 0, which formatDuration shows as none and which clears the countdown.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class WorldEndSetterItem extends Item {
    private static final String SELECTED_SECONDS_TAG = "SelectedSeconds";
    /**
     * The cycle runs 0, 60, 300, 600, 1800, 3600 and then back to 0, so 0 is both the default and
     * the off setting.
     */
    private static final int[] PRESETS = {0, 60, 300, 600, 1800, 3600};

    public WorldEndSetterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            int nextValue = nextPreset(getSelectedSeconds(stack));
            // m_41784_ creates the tag when it is missing, so the first press on a new stack
            // stores 60.
            stack.m_41784_().m_128405_(SELECTED_SECONDS_TAG, nextValue);
            player.m_5661_(Component.m_237110_("message.ansatsu_classroom.world_end_selected", formatDuration(nextValue)), true);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand usedHand) {
        if (!(target instanceof KorosenseiEntity korosensei)) {
            return InteractionResult.PASS;
        }

        if (!player.m_9236_().f_46443_) {
            int selectedSeconds = getSelectedSeconds(stack);
            // A value of 0 or less becomes -1; any other value is converted to ticks in long
            // arithmetic, so 300 seconds becomes 6000 ticks.
            korosensei.setCatastropheCountdown(selectedSeconds <= 0 ? -1L : selectedSeconds * 20L);
            // Unlike the selection message, false here sends the confirmation to chat.
            player.m_5661_(Component.m_237110_("message.ansatsu_classroom.world_end_applied", formatDuration(selectedSeconds)), false);
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.world_end_setter"));
        tooltip.add(Component.m_237110_("tooltip.ansatsu_classroom.world_end_current", formatDuration(getSelectedSeconds(stack))));
    }

    private static int getSelectedSeconds(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_(SELECTED_SECONDS_TAG) : 0;
    }

    /**
     * A stored value that matches no preset, such as an edited tag, restarts the cycle at 0. The
     * modulo wraps 3600 back to 0.
     */
    private static int nextPreset(int currentValue) {
        for (int i = 0; i < PRESETS.length; i++) {
            if (PRESETS[i] == currentValue) {
                return PRESETS[(i + 1) % PRESETS.length];
            }
        }
        return PRESETS[0];
    }

    private static Component formatDuration(int seconds) {
        if (seconds <= 0) {
            return Component.m_237115_("message.ansatsu_classroom.none");
        }
        // Whole minutes use the translated key, so 1800 seconds gives 30 minutes. Values with
        // leftover seconds, possible only from a stored non-preset value, become literal text; 90
        // gives "1m 30s".
        int minutes = seconds / 60;
        int remainder = seconds % 60;
        if (remainder == 0) {
            return Component.m_237110_("message.ansatsu_classroom.minutes", minutes);
        }
        return Component.m_237113_(minutes + "m " + remainder + "s");
    }
}
