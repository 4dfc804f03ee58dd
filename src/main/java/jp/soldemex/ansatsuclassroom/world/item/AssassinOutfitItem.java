/*
 * Gives a wearable chest item three fixed levels of stats, each taken from its Tier: attribute
 * modifiers, short repeating mob effects and tooltip keys. The use handler swaps the held outfit
 * into the chest slot and returns any displaced stack to the inventory. Other code reads the tier
 * through static helpers that look only at an entity's chest slot, so they work on any
 * LivingEntity without a reference to the item. awarenessPenalty builds on isCamouflageActive,
 * which scans the blocks around the entity, so both share the same movement thresholds in spirit
 * but not in value (0.05 versus 0.028).
 */
package jp.soldemex.ansatsuclassroom.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class AssassinOutfitItem extends Item {
    private final Tier tier;
    /**
     * Built once from tier in the constructor and returned for every stack of this item; the
     * ImmutableMultimap cannot be changed afterwards.
     */
    private final Multimap<Attribute, AttributeModifier> chestModifiers;

    public AssassinOutfitItem(Tier tier, Item.Properties properties) {
        super(properties.m_41487_(1));
        this.tier = tier;
        this.chestModifiers = buildChestModifiers(tier);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        ItemStack equipped = player.m_6844_(EquipmentSlot.CHEST);
        // Refuses when the chest slot holds a non-empty stack that is neither the held stack
        // itself nor one passing m_150930_(this). An empty slot, or one holding a stack of this
        // item, lets the swap go ahead.
        if (!equipped.m_41619_() && equipped != held && !equipped.m_150930_(this)) {
            return InteractionResultHolder.m_19100_(held);
        }

        if (!level.f_46443_) {
            // The worn stack is derived from held before held is reduced by one, so the derivation
            // sees the original held stack.
            ItemStack worn = held.m_255036_(1);
            player.m_8061_(EquipmentSlot.CHEST, worn);
            held.m_41774_(1);
            if (!equipped.m_41619_()) {
                player.m_150109_().m_150079_(equipped);
            }
        }
        return InteractionResultHolder.m_19092_(held, level.f_46443_);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Only the chest slot receives the tier modifiers; every other slot gets whatever the
        // parent returns.
        return slot == EquipmentSlot.CHEST ? this.chestModifiers : super.m_7167_(slot);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Compares by reference, so an identical outfit lying elsewhere in the inventory does
        // nothing; only the exact stack in the chest slot applies effects.
        if (!(entity instanceof Player player) || player.m_6844_(EquipmentSlot.CHEST) != stack) {
            return;
        }

        if (!level.f_46443_) {
            // A tier value of 0 means no effect; otherwise the amplifier is the value minus one,
            // so PHANTOM's 3 becomes amplifier 2. The 12-tick duration is ambient with no
            // particles or icon, keeping the effect alive only while these calls continue.
            if (tier.jumpAmplifier > 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, tier.jumpAmplifier - 1, true, false, false));
            }
            if (tier.resistanceAmplifier > 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, tier.resistanceAmplifier - 1, true, false, false));
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom." + tier.id));
        // Only tiers with camouflage, which among the enum values is PHANTOM alone, add the
        // ".detail" line.
        if (tier.camouflage) {
            tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom." + tier.id + ".detail"));
        }
    }

    /**
     * Sums the tier base, +0.22 while camouflage is active and +0.06 when m_6144_() is true. It
     * scales the total by 0.55 when the horizontal motion value from m_20184_().m_165925_()
     * exceeds 0.05, then clamps to [0, 0.45]. Example: PHANTOM standing in cover with m_6144_ true
     * gives 0.22+0.22+0.06 = 0.50, clamped to 0.45. LATEST while moving with m_6144_ true gives
     * (0.14+0.06)*0.55 = 0.11.
     */
    public static float awarenessPenalty(@Nullable LivingEntity entity) {
        Tier tier = wornTier(entity);
        if (tier == null) {
            return 0.0F;
        }

        // entity is non-null here because wornTier returns null for a null entity.
        float penalty = tier.awarenessPenalty;
        if (tier.camouflage && isCamouflageActive(entity)) {
            penalty += 0.22F;
        }
        if (entity.m_6144_()) {
            penalty += 0.06F;
        }
        // Camouflage already fails above 0.028, so in this branch only the base and the 0.06 bonus
        // get scaled.
        if (entity.m_20184_().m_165925_() > 0.05) {
            penalty *= 0.55F;
        }
        return Mth.m_14036_(penalty, 0.0F, 0.45F);
    }

    /**
     * Returns the tier's jumpAssist unchanged: 0 with no outfit or STANDARD, 0.28 for LATEST and
     * 0.55 for PHANTOM.
     */
    public static float jumpAssist(@Nullable LivingEntity entity) {
        Tier tier = wornTier(entity);
        return tier == null ? 0.0F : tier.jumpAssist;
    }

    @Nullable
    public static Tier wornTier(@Nullable LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        return chest.m_41720_() instanceof AssassinOutfitItem outfit ? outfit.tier : null;
    }

    /**
     * Returns false without a camouflage tier, when m_20142_() or m_20072_() is true, or when
     * horizontal motion exceeds 0.028. Otherwise it returns true on the first qualifying block in
     * a 5×3×5 box around m_20183_(), so a failing check reads up to 74 positions.
     */
    public static boolean isCamouflageActive(@Nullable LivingEntity entity) {
        Tier tier = wornTier(entity);
        if (entity == null || tier == null || !tier.camouflage) {
            return false;
        }
        if (entity.m_20142_() || entity.m_20072_() || entity.m_20184_().m_165925_() > 0.028) {
            return false;
        }

        BlockPos center = entity.m_20183_();
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -2; z <= 2; z++) {
                    // The entity's own block position is skipped, so standing inside a block does
                    // not count as cover.
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockState state = entity.m_9236_().m_8055_(pos);
                    // A block counts as cover when it fails m_60795_(), passes m_60815_() and does
                    // not render as INVISIBLE.
                    if (!state.m_60795_() && state.m_60815_() && state.m_60799_() != RenderShape.INVISIBLE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Tier tier() {
        return tier;
    }

    /**
     * Each Tier stat above zero becomes one modifier keyed by that tier's UUID for the attribute.
     * Stats of zero or below are skipped, so STANDARD, with attackDamage 0.0, gets five entries
     * and the other tiers get six.
     */
    private static Multimap<Attribute, AttributeModifier> buildChestModifiers(Tier tier) {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        if (tier.movementSpeed > 0.0) {
            builder.put(
                    Attributes.f_22279_,
                    new AttributeModifier(
                            tier.movementModifierId,
                            "assassin_outfit_move",
                            tier.movementSpeed,
                            AttributeModifier.Operation.MULTIPLY_TOTAL
                    )
            );
        }
        if (tier.attackSpeed > 0.0) {
            builder.put(
                    Attributes.f_22283_,
                    new AttributeModifier(
                            tier.attackSpeedModifierId,
                            "assassin_outfit_attack_speed",
                            tier.attackSpeed,
                            AttributeModifier.Operation.ADDITION
                    )
            );
        }
        if (tier.attackDamage > 0.0) {
            builder.put(
                    Attributes.f_22281_,
                    new AttributeModifier(
                            tier.attackDamageModifierId,
                            "assassin_outfit_attack_damage",
                            tier.attackDamage,
                            AttributeModifier.Operation.ADDITION
                    )
            );
        }
        if (tier.armor > 0.0) {
            builder.put(
                    Attributes.f_22284_,
                    new AttributeModifier(
                            tier.armorModifierId,
                            "assassin_outfit_armor",
                            tier.armor,
                            AttributeModifier.Operation.ADDITION
                    )
            );
        }
        if (tier.armorToughness > 0.0) {
            builder.put(
                    Attributes.f_22285_,
                    new AttributeModifier(
                            tier.armorToughnessModifierId,
                            "assassin_outfit_toughness",
                            tier.armorToughness,
                            AttributeModifier.Operation.ADDITION
                    )
            );
        }
        if (tier.knockbackResistance > 0.0) {
            builder.put(
                    Attributes.f_22278_,
                    new AttributeModifier(
                            tier.knockbackModifierId,
                            "assassin_outfit_knockback",
                            tier.knockbackResistance,
                            AttributeModifier.Operation.ADDITION
                    )
            );
        }
        return builder.build();
    }

    public enum Tier {
        /**
         * Arguments follow constructor order: id, movementSpeed, attackSpeed, attackDamage, armor,
         * armorToughness, camouflage, knockbackResistance, jumpAmplifier, resistanceAmplifier,
         * awarenessPenalty, jumpAssist, then the six modifier UUIDs in field order.
         */
        STANDARD(
                "assassin_outfit",
                0.05,
                0.45,
                0.0,
                4.0,
                0.5,
                false,
                0.05,
                1,
                1,
                0.0F,
                0.0F,
                UUID.fromString("23d560aa-f4d9-43ee-b29b-1a72f579f7d1"),
                UUID.fromString("a1784ea9-beb8-43ef-b4d1-96c9f14a4dc5"),
                UUID.fromString("20d9342d-77e3-4a2a-8d2f-25e938fd79d0"),
                UUID.fromString("1caa8ffb-d92e-4d1f-a4c3-813f5d1f9347"),
                UUID.fromString("e0a0f69f-1724-4cd2-bd56-20dbacf07a7c"),
                UUID.fromString("253ca4d9-26a7-4438-bb45-0d7a03df91d5")
        ),
        LATEST(
                "assassin_outfit_latest",
                0.11,
                1.0,
                1.65,
                7.0,
                1.5,
                false,
                0.08,
                2,
                1,
                0.14F,
                0.28F,
                UUID.fromString("e7d73d9c-2a2d-45a2-b0a8-cf691d770b0f"),
                UUID.fromString("8db0f62d-4517-467a-a8ef-e064c0211e66"),
                UUID.fromString("f7fc1e1f-dd0e-4468-ab72-d33c6c7ad614"),
                UUID.fromString("0e957f96-ec5f-45f2-bae0-874f4f7c9281"),
                UUID.fromString("a3e6b345-38a0-45ff-a2fd-2988afc51fdb"),
                UUID.fromString("e03210ff-0c78-4d72-b0c1-7b489945d6f6")
        ),
        /**
         * The only tier with camouflage set, and the only one with resistanceAmplifier 2.
         */
        PHANTOM(
                "assassin_outfit_phantom",
                0.16,
                1.45,
                2.7,
                9.0,
                2.5,
                true,
                0.12,
                3,
                2,
                0.22F,
                0.55F,
                UUID.fromString("e9fd2eb0-3a96-4912-9862-63fd5df7fcfb"),
                UUID.fromString("fe71fa0d-63f5-4988-bc07-2e70bd6561d8"),
                UUID.fromString("2bc34808-f393-4160-ae50-6ef91fbd9281"),
                UUID.fromString("b525a9ac-e1c8-4d14-a780-027521bf81e9"),
                UUID.fromString("2f54c33b-07c7-4e13-934a-6f3f98b7ee6f"),
                UUID.fromString("8e38f958-35d3-4120-a0fb-a039607824a7")
        );

        /**
         * Used as the suffix of the tooltip translation keys.
         */
        private final String id;
        private final double movementSpeed;
        private final double attackSpeed;
        private final double attackDamage;
        private final double armor;
        private final double armorToughness;
        private final boolean camouflage;
        private final double knockbackResistance;
        /**
         * Tier level rather than effect amplifier: 0 disables the effect, and n applies amplifier
         * n-1.
         */
        private final int jumpAmplifier;
        private final int resistanceAmplifier;
        /**
         * Base value that awarenessPenalty adds its bonuses to before scaling and clamping.
         */
        private final float awarenessPenalty;
        private final float jumpAssist;
        /**
         * Passed as the id of the matching AttributeModifier in buildChestModifiers.
         */
        private final UUID movementModifierId;
        private final UUID attackSpeedModifierId;
        private final UUID attackDamageModifierId;
        private final UUID armorModifierId;
        private final UUID armorToughnessModifierId;
        private final UUID knockbackModifierId;

        Tier(
                String id,
                double movementSpeed,
                double attackSpeed,
                double attackDamage,
                double armor,
                double armorToughness,
                boolean camouflage,
                double knockbackResistance,
                int jumpAmplifier,
                int resistanceAmplifier,
                float awarenessPenalty,
                float jumpAssist,
                UUID movementModifierId,
                UUID attackSpeedModifierId,
                UUID attackDamageModifierId,
                UUID armorModifierId,
                UUID armorToughnessModifierId,
                UUID knockbackModifierId
        ) {
            this.id = id;
            this.movementSpeed = movementSpeed;
            this.attackSpeed = attackSpeed;
            this.attackDamage = attackDamage;
            this.armor = armor;
            this.armorToughness = armorToughness;
            this.camouflage = camouflage;
            this.knockbackResistance = knockbackResistance;
            this.jumpAmplifier = jumpAmplifier;
            this.resistanceAmplifier = resistanceAmplifier;
            this.awarenessPenalty = awarenessPenalty;
            this.jumpAssist = jumpAssist;
            this.movementModifierId = movementModifierId;
            this.attackSpeedModifierId = attackSpeedModifierId;
            this.attackDamageModifierId = attackDamageModifierId;
            this.armorModifierId = armorModifierId;
            this.armorToughnessModifierId = armorToughnessModifierId;
            this.knockbackModifierId = knockbackModifierId;
        }
    }
}
