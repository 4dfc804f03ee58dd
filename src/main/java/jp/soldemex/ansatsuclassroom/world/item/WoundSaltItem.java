/*
 * Applies wound salt to a Korosensei the player uses it on. If applyWoundSalt succeeds on the
 * server, the attempt is rewarded, the alert is raised and one item is used up unless the player's
 * f_35937_ ability flag is set. If it fails on the server, the method returns FAIL with no sound
 * or cooldown. The client always plays the sound and starts the cooldown.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class WoundSaltItem extends Item {
    public WoundSaltItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) {
        if (!(interactionTarget instanceof KorosenseiEntity korosensei)) {
            return InteractionResult.PASS;
        }

        // applyWoundSalt is called only on the server, and its result chooses between the success
        // branch and FAIL.
        if (!player.m_9236_().f_46443_ && korosensei.applyWoundSalt(player)) {
            AssassinationProgression.rewardAttempt(player);
            KorosenseiCombatRules.alertUnauthorizedAttack(player.m_9236_(), player, korosensei.m_20182_());
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        } else if (!player.m_9236_().f_46443_) {
            return InteractionResult.FAIL;
        }

        player.m_9236_().m_5594_(null, korosensei.m_20183_(), SoundEvents.f_12331_, SoundSource.PLAYERS, 0.65F, 1.4F);
        // The 16-tick cooldown is shorter than the ring's 24 ticks; it is applied on success or on
        // the client, never after a server-side FAIL.
        player.m_36335_().m_41524_(this, 16);
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.wound_salt"));
    }
}
