/*
 * Implements a held beam that lasts up to MAX_USE_TICKS, 160 ticks. Starting use begins the
 * channel and, on the server, rewards the attempt. On each server tick while in use, the item
 * casts a RANGE-block ray from the player's eyes and draws a particle line to the nearest
 * Korosensei hit, or to the end of the ray. On alternate ticks it pulses the target, and every
 * eighth tick it wears the stack. Releasing early and finishing both go through m_5551_, which
 * sets a 20-tick cooldown.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SpecialBeamProjectorItem extends Item {
    private static final double RANGE = 28.0D;
    private static final int MAX_USE_TICKS = 20 * 8;

    public SpecialBeamProjectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        if (!level.f_46443_) {
            AssassinationProgression.rewardAttempt(player);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.1F);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!(livingEntity instanceof Player player) || level.f_46443_) {
            return;
        }

        // remainingUseDuration counts down from the 160 returned by m_8105_, so useTicks counts up
        // from 0; for example, 150 remaining means 10 ticks held.
        int useTicks = MAX_USE_TICKS - remainingUseDuration;
        if (useTicks > MAX_USE_TICKS) {
            player.m_21253_();
            return;
        }

        KorosenseiEntity target = findTarget(level, player);
        Vec3 start = player.m_146892_();
        // With a target, the beam ends 60% of the way up its height, so a 2.0-tall target is hit
        // 1.2 above its base; without one, the beam runs RANGE blocks along the look vector.
        Vec3 end = target != null
                ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.6D, 0.0D)
                : start.m_82549_(player.m_20154_().m_82490_(RANGE));

        // The cast depends on the early return for client levels above, so only server levels
        // reach this line.
        spawnBeam((ServerLevel) level, start, end);
        if (target == null) {
            return;
        }

        // Pulses happen only on even remaining ticks, which is 80 chances over a full use. The
        // alert is raised only when applySpecialBeam returns true, and the pulse length comes from
        // the player's progression.
        if (remainingUseDuration % 2 == 0 && target.applySpecialBeam(player, AssassinationProgression.beamPulseDuration(player))) {
            KorosenseiCombatRules.alertUnauthorizedAttack(level, player, target.m_20182_());
        }

        // One durability point every 8 ticks comes to 20 points over a full 160-tick use.
        if (remainingUseDuration % 8 == 0) {
            stack.m_41622_(1, player, living -> living.m_21190_(player.m_7655_()));
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return MAX_USE_TICKS;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPYGLASS;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeCharged) {
        if (livingEntity instanceof Player player) {
            // The 20-tick cooldown is the same however long the beam was held, since timeCharged
            // is not read.
            player.m_36335_().m_41524_(this, 20);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // A use that runs its full length takes the same path as an early release. It passes 0
        // because the charge value is ignored, and the stack is returned as it is.
        this.m_5551_(stack, level, livingEntity, 0);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.special_beam_projector"));
    }

    @Nullable
    private static KorosenseiEntity findTarget(Level level, Player player) {
        Vec3 start = player.m_146892_();
        // The look vector is normalized here so the ray is exactly RANGE long.
        Vec3 end = start.m_82549_(player.m_20154_().m_82541_().m_82490_(RANGE));
        AABB searchBox = player.m_20191_().m_82369_(player.m_20154_().m_82490_(RANGE)).m_82400_(1.4D);
        KorosenseiEntity bestTarget = null;
        double bestDistance = Double.MAX_VALUE;

        for (KorosenseiEntity candidate : level.m_6443_(KorosenseiEntity.class, searchBox, LivingEntity::m_6084_)) {
            AABB aabb = candidate.m_20191_().m_82400_(1.0D);
            Vec3 hit = aabb.m_82371_(start, end).orElse(null);
            if (hit == null) {
                continue;
            }

            // Squared distance is enough to rank the hits and avoids a square root.
            double distance = start.m_82557_(hit);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestTarget = candidate;
            }
        }

        return bestTarget;
    }

    private static void spawnBeam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        // This gives about three points per block, with at least 8 segments. A 28-block beam gets
        // 84 steps, which makes 85 points because the loop includes both ends; a 1-block beam
        // still gets 8 steps.
        int steps = Math.max(8, (int) (delta.m_82553_() * 3.0D));

        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 point = start.m_165921_(end, t);
            level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            // The second particle appears only at every other point, so the line stays dense while
            // the accent particles are sparser.
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123799_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }
    }
}
