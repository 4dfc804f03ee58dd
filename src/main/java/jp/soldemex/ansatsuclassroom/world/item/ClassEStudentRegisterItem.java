/*
 * Lets one stack pick and summon a single ClassEStudentProfile, with the choice stored in the
 * stack's tag under "SelectedProfile". Using the item while player.m_36341_() is true cycles the
 * choice with nextOf. A normal use on the server summons the chosen student 2.5 blocks along
 * player.m_20154_() unless a live one with that profile is within 96 blocks. getSelectedProfile
 * repairs a missing or unknown id by writing NAGISA.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentProfile;

import net.minecraft.nbt.CompoundTag;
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

public final class ClassEStudentRegisterItem extends Item {
    private static final String PROFILE_TAG = "SelectedProfile";

    public ClassEStudentRegisterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The cycling branch runs on both sides, so each side updates its own stack tag; the
        // status message is sent only when level.f_46443_ is false.
        if (player.m_36341_()) {
            ClassEStudentProfile next = ClassEStudentProfile.nextOf(getSelectedProfile(stack));
            setSelectedProfile(stack, next);
            if (!level.f_46443_) {
                player.m_5661_(
                        Component.m_237110_("message.ansatsu_classroom.class_e_selected", next.displayName()),
                        true
                );
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        // Summoning is server-only; the client just reports the use.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        ClassEStudentProfile profile = getSelectedProfile(stack);
        // A duplicate within 96 blocks ends the use with m_19100_ and no m_41524_ call, so the
        // player can retry at once.
        if (ClassEStudentSummonHelper.hasNearbyProfile(serverLevel, player.m_20182_(), profile, 96.0D)) {
            player.m_5661_(
                    Component.m_237110_("message.ansatsu_classroom.class_e_already_present", profile.displayName()),
                    true
            );
            return InteractionResultHolder.m_19100_(stack);
        }

        // Offset along m_20154_() scaled by 2.5. Only x and z matter in practice, since
        // resolveGroundedSpawn snaps y to the column's heightmap top.
        Vec3 spawnPos = player.m_20182_().m_82549_(player.m_20154_().m_82490_(2.5D));
        ClassEStudentSummonHelper.spawnStudent(serverLevel, spawnPos, profile, player);
        // A short delay of 8 passed to m_41524_, compared with 40 for the roll-call item, which
        // summons the whole class.
        player.m_36335_().m_41524_(this, 8);
        player.m_5661_(Component.m_237110_("message.ansatsu_classroom.class_e_summoned", profile.displayName()), true);
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Reading the profile for the tooltip may write NAGISA into the tag when it is missing or
        // unknown.
        ClassEStudentProfile profile = getSelectedProfile(stack);
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.class_e_student_register"));
        tooltip.add(Component.m_237110_("tooltip.ansatsu_classroom.class_e_student_register.selected", profile.displayName()));
        tooltip.add(profile.summaryComponent());
    }

    public static ClassEStudentProfile getSelectedProfile(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // byId receives whatever string is stored under PROFILE_TAG; when it yields null, NAGISA
        // is chosen and written back so later reads find a valid id.
        ClassEStudentProfile profile = ClassEStudentProfile.byId(tag.m_128461_(PROFILE_TAG));
        if (profile == null) {
            profile = ClassEStudentProfile.NAGISA;
            setSelectedProfile(stack, profile);
        }
        return profile;
    }

    public static void setSelectedProfile(ItemStack stack, ClassEStudentProfile profile) {
        // Overwrites any earlier choice with profile.id(), the value getSelectedProfile later
        // passes to byId.
        stack.m_41784_().m_128359_(PROFILE_TAG, profile.id());
    }
}
