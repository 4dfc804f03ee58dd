/*
 * Throwing knife that launches one knife per use, or a fanned volley when the player's m_6144_
 * check is true. The volley size is limited by both the stack count and
 * AssassinationProgression.knifeVolleyCount. Projectiles, the alert, the attempt reward and stack
 * consumption happen only when f_46443_ is false. Sound pitch and the cooldown passed to
 * knifeCooldown differ between single and volley throws. It reports 0.3 as its Korosensei damage
 * factor.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiKnifeProjectileEntity;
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

public final class AntiSenseiKnifeItem extends Item implements KorosenseiEffectiveAttack {
    public AntiSenseiKnifeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A volley never exceeds the knives held: 5 in the stack with a volley count of 3 throws
        // 3, and 2 in the stack throws 2.
        int knifeCount = player.m_6144_() ? Math.min(stack.m_41613_(), AssassinationProgression.knifeVolleyCount(player)) : 1;
        // A volley count of zero or less makes the use fail before any sound, cooldown or
        // projectile.
        if (knifeCount <= 0) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_) {
            for (int index = 0; index < knifeCount; index++) {
                // Offsets are centred on the view and 7 degrees apart: three knives get -7, 0 and
                // 7, and four get -10.5, -3.5, 3.5 and 10.5.
                float yawOffset = knifeCount == 1 ? 0.0F : (index - ((knifeCount - 1) * 0.5F)) * 7.0F;
                AntiSenseiKnifeProjectileEntity knife = new AntiSenseiKnifeProjectileEntity(level, player);
                knife.m_6034_(player.m_20185_(), player.m_20188_() - 0.15D, player.m_20189_());
                // Speed is 2.8 times the knife velocity multiplier, with a fixed inaccuracy of
                // 0.10.
                knife.m_37251_(player, player.m_146909_(), player.m_146908_() + yawOffset, 0.0F, 2.8F * AssassinationProgression.knifeVelocityMultiplier(player), 0.10F);
                level.m_7967_(knife);
            }
            KorosenseiCombatRules.alertUnauthorizedAttack(level, player, player.m_20182_());
            AssassinationProgression.rewardAttemptIfKorosenseiInSight(level, player, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D), player.m_20154_());
            if (!player.m_150110_().f_35937_) {
                // Removes exactly as many knives as were thrown, which the clamp above keeps
                // within the stack count.
                stack.m_41774_(knifeCount);
            }
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.70F, player.m_6144_() ? 1.55F : 1.35F);
        // Volleys pass a base cooldown of 16 ticks to knifeCooldown and single throws 10.
        player.m_36335_().m_41524_(this, AssassinationProgression.knifeCooldown(player, player.m_6144_() ? 16 : 10));
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_knife"));
    }

    @Override
    public float korosenseiDamageFactor() {
        return 0.3F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }
}
