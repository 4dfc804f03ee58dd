/*
 * Item that collects anti-sensei barrier anchor positions on its stack and links four of them into
 * a barrier field entity. The selection is stored as a long array under SelectedAnchors in the
 * stack tag. getSelectedAnchors and setSelectedAnchors read and write it, and the tooltip reads it
 * to show the count out of four. When the fourth distinct anchor is added, an existing field with
 * those anchors is updated, or a new one is spawned, and the selection is cleared.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.ArrayList;
import java.util.List;

import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.world.entity.AntiSenseiBarrierFieldEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiBarrierConnectorItem extends Item {
    /**
     * Tag key for the encoded anchor positions, shared by every read, write and clear below.
     */
    private static final String SELECTED_ANCHORS_KEY = "SelectedAnchors";

    public AntiSenseiBarrierConnectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // Any block other than a barrier anchor returns PASS and leaves the stored selection
        // untouched.
        if (!level.m_8055_(pos).m_60713_(ModBlocks.ANTI_SENSEI_BARRIER_ANCHOR.get())) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();
        // This clearing branch runs before the f_46443_ return below, so the stack is cleared
        // whatever that flag holds; only the chat message depends on it.
        if (context.m_43723_() != null && context.m_43723_().m_6144_()) {
            clearAnchors(stack);
            if (!level.f_46443_) {
                context.m_43723_().m_5661_(Component.m_237115_("message.ansatsu_classroom.barrier_connector_cleared"), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Everything after this point (selection, progress and linking) runs only when f_46443_ is
        // false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        List<BlockPos> anchors = getSelectedAnchors(stack);
        // Re-clicking an already selected anchor is rejected without changing the list, so four
        // entries are always four distinct positions.
        if (anchors.contains(pos)) {
            if (context.m_43723_() != null) {
                context.m_43723_().m_5661_(Component.m_237115_("message.ansatsu_classroom.barrier_connector_duplicate"), true);
            }
            return InteractionResult.CONSUME;
        }

        // A stored list already holding four or more entries is discarded, so the new anchor
        // starts a fresh selection of one.
        if (anchors.size() >= 4) {
            anchors.clear();
        }
        anchors.add(pos.m_7949_());
        setSelectedAnchors(stack, anchors);

        if (context.m_43723_() != null) {
            context.m_43723_().m_5661_(
                Component.m_237110_("message.ansatsu_classroom.barrier_connector_progress", anchors.size(), 4),
                true
            );
        }

        // Example: adding the third anchor sends progress 3 of 4 and returns here; only the fourth
        // reaches the linking code.
        if (anchors.size() < 4) {
            return InteractionResult.CONSUME;
        }

        // Reuses a field that findByAnchors matches for these anchors. If m_20615_ yields null,
        // nothing spawns, but the selection is still cleared and the linked message still sent.
        AntiSenseiBarrierFieldEntity barrier = AntiSenseiBarrierFieldEntity.findByAnchors(level, anchors);
        if (barrier == null) {
            barrier = ModEntities.ANTI_SENSEI_BARRIER_FIELD.get().m_20615_(level);
            if (barrier != null) {
                barrier.setAnchors(anchors);
                level.m_7967_(barrier);
            }
        } else {
            barrier.setAnchors(anchors);
        }

        clearAnchors(stack);
        if (context.m_43723_() != null) {
            context.m_43723_().m_5661_(Component.m_237115_("message.ansatsu_classroom.barrier_connector_linked"), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        List<BlockPos> anchors = getSelectedAnchors(stack);
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_barrier_connector")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_(
            "tooltip.ansatsu_classroom.anti_sensei_barrier_connector.count",
            anchors.size(),
            4
        ).m_130940_(ChatFormatting.DARK_AQUA));
    }

    /**
     * Decodes each stored long with BlockPos.m_122022_ into a new ArrayList, so callers may add to
     * or clear it before writing it back.
     */
    private List<BlockPos> getSelectedAnchors(ItemStack stack) {
        long[] raw = stack.m_41784_().m_128467_(SELECTED_ANCHORS_KEY);
        List<BlockPos> anchors = new ArrayList<>(raw.length);
        for (long encoded : raw) {
            anchors.add(BlockPos.m_122022_(encoded));
        }
        return anchors;
    }

    /**
     * Inverse of getSelectedAnchors, encoding each position with m_121878_ in list order.
     */
    private void setSelectedAnchors(ItemStack stack, List<BlockPos> anchors) {
        long[] encoded = new long[anchors.size()];
        for (int index = 0; index < anchors.size(); index++) {
            encoded[index] = anchors.get(index).m_121878_();
        }
        stack.m_41784_().m_128388_(SELECTED_ANCHORS_KEY, encoded);
    }

    /**
     * Removes the key entirely rather than storing an empty array.
     */
    private void clearAnchors(ItemStack stack) {
        stack.m_41784_().m_128473_(SELECTED_ANCHORS_KEY);
    }
}
