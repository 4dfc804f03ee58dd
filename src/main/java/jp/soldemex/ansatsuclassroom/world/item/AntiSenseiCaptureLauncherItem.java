/*
 * Launcher that fires one capture-net projectile whose potency and launch speed scale with
 * AssassinationProgression. Spawning, the unauthorized-attack alert, the attempt reward and
 * durability loss happen only when f_46443_ is false. The sound and the 26-tick cooldown are
 * applied on every use. As a KorosenseiEffectiveAttack it reports a 0.22 Korosensei damage factor
 * and 0.1 normal-mob damage.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiCaptureNetEntity;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiCaptureLauncherItem extends Item implements KorosenseiEffectiveAttack {
    public AntiSenseiCaptureLauncherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            AntiSenseiCaptureNetEntity projectile = new AntiSenseiCaptureNetEntity(level, player);
            // Spawns 0.15 below the m_20188_ height at the player's horizontal position.
            projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.15D, player.m_20189_());
            projectile.setSkillPotency(AssassinationProgression.gadgetPotency(player));
            // Speed is 1.55 times the grenade velocity multiplier, so a multiplier of 1.2 gives
            // 1.86, with a fixed inaccuracy of 0.10.
            projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.55F * AssassinationProgression.grenadeVelocityMultiplier(player), 0.10F);
            level.m_7967_(projectile);
            KorosenseiCombatRules.alertUnauthorizedAttack(level, player, player.m_20182_());
            // The sight check for the reward starts at the position raised by m_20192_ and looks
            // along m_20154_.
            AssassinationProgression.rewardAttemptIfKorosenseiInSight(level, player, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D), player.m_20154_());
            // Durability is only lost when f_35937_ is false; the callback receives the used hand.
            if (!player.m_150110_().f_35937_) {
                stack.m_41622_(1, player, living -> living.m_21190_(hand));
            }
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 0.90F, 0.72F);
        player.m_36335_().m_41524_(this, 26);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_capture_launcher"));
    }

    @Override
    public float korosenseiDamageFactor() {
        return 0.22F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }
}
