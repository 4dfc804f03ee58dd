/*
 * On server use, summons every ClassEStudentProfile that has no live student within 96 blocks of
 * the player, spreading the new ones on a ring around the player. It then calls m_41524_(this, 40)
 * on m_36335_() and reports how many were spawned and how many were already present. Spawning and
 * height placement are delegated to ClassEStudentSummonHelper.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ClassERollCallItem extends Item {
    public ClassERollCallItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Non-server levels return immediately, so all counting and spawning happens only on a
        // ServerLevel.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        int spawned = 0;
        int alreadyPresent = 0;
        double baseRadius = 7.0D;
        int ringIndex = 0;
        for (ClassEStudentProfile profile : ClassEStudentProfile.values()) {
            // The 96 radius inflates a box on every axis, so this searches a cube, not a sphere.
            if (ClassEStudentSummonHelper.hasNearbyProfile(serverLevel, player.m_20182_(), profile, 96.0D)) {
                alreadyPresent++;
                continue;
            }

            // ringIndex advances only for spawned students, so new students take consecutive slots
            // from angle 0. Slots are sized by the total profile count, leaving an empty arc when
            // some are already present.
            double angle = ringIndex * Math.PI * 2.0D / ClassEStudentProfile.values().length;
            // Radius cycles every four spawns through 7.0, 8.6, 10.2 and 11.8, then back to 7.0,
            // so neighbors are staggered.
            double radius = baseRadius + (ringIndex % 4) * 1.6D;
            // The y offset is 0; spawnStudent replaces the height with the heightmap top of the
            // column.
            Vec3 spawnPos = player.m_20182_().m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            ClassEStudentSummonHelper.spawnStudent(serverLevel, spawnPos, profile, player);
            spawned++;
            ringIndex++;
        }

        // Runs even when nothing was spawned; spawned plus alreadyPresent always equals the number
        // of profiles.
        player.m_36335_().m_41524_(this, 40);
        player.m_5661_(Component.m_237110_("message.ansatsu_classroom.class_e_roll_call", spawned, alreadyPresent), false);
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.class_e_roll_call"));
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.class_e_roll_call.detail"));
    }
}
