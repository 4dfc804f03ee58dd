// Stand-in for Minecraft's LivingEntity: health and attributes, hurt/death with Forge events, effects, equipment, item use and walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean swinging;
    private int swingTime;
    private float attackAnim;
    private float oAttackAnim;
    public int f_20916_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.suppliers().get(type);
        // Falls back to the base living attributes when the type has none registered; Minecraft
        // has no such fallback.
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().m_22265_());
        this.health = this.m_21233_();
        this.m_274367_(0.6F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder()
            .m_22266_(Attributes.f_22276_)
            .m_22266_(Attributes.f_22278_)
            .m_22266_(Attributes.f_22279_)
            .m_22266_(Attributes.f_22284_)
            .m_22266_(Attributes.f_22285_);
    }

    /**
     * Health is a plain field, not synched entity data as in Minecraft, so clients never receive
     * it.
     */
    @Override
    protected void m_8097_() {
    }

    // Attributes and health

    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22135_();
    }

    public float m_21223_() {
        return this.health;
    }

    public void m_21153_(float health) {
        this.health = Mth.m_14036_(health, 0.0F, this.m_21233_());
    }

    public float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        if (this.health > 0.0F) {
            this.m_21153_(this.health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !this.isDeadOrDying();
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public boolean m_6094_() {
        // Ignores spectator mode and climbing, which Minecraft's version also checks before
        // letting an entity be pushed.
        return this.m_6084_();
    }

    public boolean m_6162_() {
        return false;
    }

    // Ticking

    @Override
    protected void baseTick() {
        super.baseTick();
        if (this.f_19802_ > 0) {
            this.f_19802_--;
        }
        if (this.f_20916_ > 0) {
            this.f_20916_--;
        }
        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            // Drowns regardless of water breathing, respiration or canBreatheUnderwater, all of
            // which Minecraft checks before using air.
            if (this.m_5842_()) {
                this.setAirSupply(this.m_20146_() - 1);
                if (this.m_20146_() <= -20) {
                    this.setAirSupply(0);
                    this.m_6469_(this.m_269291_().drown(), 2.0F);
                }
            } else if (this.m_20146_() < this.m_6062_()) {
                this.setAirSupply(Math.min(this.m_20146_() + 4, this.m_6062_()));
            }
            this.tickEffects();
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        if (this.isDeadOrDying()) {
            this.deathTime++;
            if (this.deathTime >= 20 && !this.m_9236_().f_46443_ && !this.m_213877_()) {
                this.m_142687_(RemovalReason.KILLED);
            }
        }
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            this.detectEquipmentChanges();
        }
        this.updateUsingItem();
        if (!this.m_9236_().f_46443_) {
            if (!this.isDeadOrDying()) {
                this.serverAiStep();
            }
            if (!this.m_20159_()) {
                this.travel();
            }
            this.pushEntities();
        }
        this.oAttackAnim = this.attackAnim;
        // A swing always lasts 6 ticks here; Minecraft lengthens or shortens it with mining
        // fatigue and haste.
        if (this.swinging && ++this.swingTime >= 6) {
            this.swingTime = 0;
            this.swinging = false;
        }
        this.attackAnim = this.swinging ? this.swingTime / 6.0F : 0.0F;
        double moved = Math.sqrt((this.m_20185_() - this.f_19790_) * (this.m_20185_() - this.f_19790_)
            + (this.m_20189_() - this.f_19792_) * (this.m_20189_() - this.f_19792_));
        this.f_267362_.update(Math.min((float) moved * 4.0F, 1.0F), 0.4F);
        this.f_20883_ = this.m_146908_();
        this.updateHeadRotation();
    }

    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    protected void updateHeadRotation() {
        this.f_20885_ = this.m_146908_();
    }

    protected void serverAiStep() {
    }

    /**
     * Applies no movement input or speed attribute and a fixed 0.546 ground friction (0.6 times
     * 0.91), where Minecraft uses the friction of the block underfoot.
     */
    protected void travel() {
        if (this.m_20072_()) {
            this.m_20256_(this.m_20184_().m_82490_(0.8));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 motion = this.m_20184_();
        double y = motion.f_82480_;
        if (!this.m_20068_()) {
            y -= 0.08;
        }
        float friction = this.m_20096_() ? 0.546F : 0.91F;
        this.m_20334_(motion.f_82479_ * friction, y * 0.98, motion.f_82481_ * friction);
    }

    private void pushEntities() {
        List<Entity> nearby = this.m_9236_().m_6443_(Entity.class, this.m_20191_(),
            other -> other != this && other.m_6094_() && other.m_20202_() != this && this.m_20202_() != other);
        for (Entity other : nearby) {
            double dx = other.m_20185_() - this.m_20185_();
            double dz = other.m_20189_() - this.m_20189_();
            double max = Math.max(Math.abs(dx), Math.abs(dz));
            if (max >= 0.01) {
                max = Math.sqrt(max);
                double scale = Math.min(1.0, 1.0 / max) * 0.05 / max;
                if (this.m_6094_()) {
                    this.m_5997_(-dx * scale, 0.0, -dz * scale);
                }
                other.m_5997_(dx * scale, 0.0, dz * scale);
            }
        }
    }

    // Effects

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(this.activeEffects.values())) {
            if (!instance.m_19552_(this)) {
                this.m_21195_(instance.m_19544_());
            }
        }
    }

    /**
     * No canBeAffected check or Forge effect event runs here, so every effect is accepted, unlike
     * Minecraft.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        MobEffectInstance existing = this.activeEffects.get(effect);
        if (existing == null) {
            MobEffectInstance added = new MobEffectInstance(effect, instance.m_19557_(), instance.m_19564_());
            added.m_19558_(instance);
            this.activeEffects.put(effect, added);
            effect.addAttributeModifiers(this, added.m_19564_());
            return true;
        }
        if (existing.m_19558_(instance)) {
            effect.addAttributeModifiers(this, existing.m_19564_());
            return true;
        }
        return false;
    }

    public boolean m_21023_(MobEffect effect) {
        return this.activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return this.activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        if (this.activeEffects.remove(effect) == null) {
            return false;
        }
        effect.removeAttributeModifiers(this);
        return true;
    }

    // Damage, knockback and death

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Posts no LivingAttackEvent and checks no shield, fire resistance or totem, all of which
        // Minecraft's hurt handles.
        if (this.m_6673_(source) || this.m_9236_().f_46443_ || this.isDeadOrDying()) {
            return false;
        }
        boolean fresh;
        if (this.f_19802_ > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fresh = false;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            this.actuallyHurt(source, amount);
            this.f_20916_ = 10;
            fresh = true;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living && attacker != this) {
            this.lastHurtByMob = living;
            this.lastHurtByMobTimestamp = this.f_19797_;
        }
        if (fresh) {
            this.f_19864_ = true;
            if (attacker != null && attacker != this) {
                this.m_147240_(0.4, attacker.m_20185_() - this.m_20185_(), attacker.m_20189_() - this.m_20189_());
            }
        }
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    /**
     * Armour takes no durability loss, protection enchantments are not applied and no
     * LivingDamageEvent is posted before health drops, unlike Minecraft's actuallyHurt.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            amount = CombatRules.m_19272_(amount, (float) this.m_21230_(), (float) this.attributeOrZero(Attributes.f_22285_));
        }
        MobEffectInstance resistance = this.m_21124_(MobEffects.f_19606_);
        // Resistance is skipped here for sources that bypass invulnerability, where Minecraft
        // skips it for sources tagged as bypassing resistance.
        if (resistance != null && !source.bypassesInvulnerability()) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        float absorbed = Math.min(amount, this.absorption);
        this.absorption -= absorbed;
        amount -= absorbed;
        if (amount > 0.0F) {
            this.m_21153_(this.health - amount);
        }
    }

    public int m_21230_() {
        return Mth.m_14107_(this.attributeOrZero(Attributes.f_22284_));
    }

    public float m_6103_() {
        return this.absorption;
    }

    private double attributeOrZero(Attribute attribute) {
        AttributeInstance instance = this.m_21051_(attribute);
        return instance == null ? 0.0 : instance.m_22135_();
    }

    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        // Only the equipment drop and the dying pose happen here; Minecraft's die also awards kill
        // credit, drops loot and sends the death to clients.
        if (!this.m_213877_() && !this.dead) {
            this.dead = true;
            if (!this.m_9236_().f_46443_) {
                this.dropEquipment();
            }
            this.m_20124_(Pose.DYING);
        }
    }

    protected void dropEquipment() {
    }

    public void m_6074_() {
        this.m_6469_(this.m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /**
     * Posts no LivingFallEvent, so handlers cannot change or cancel the fall as in Forge.
     */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        MobEffectInstance jump = this.m_21124_(MobEffects.f_19603_);
        float reduction = jump == null ? 0.0F : jump.m_19564_() + 1.0F;
        int damage = Mth.m_14165_((fallDistance - 3.0F - reduction) * multiplier);
        if (damage > 0) {
            this.m_6469_(source, damage);
            return true;
        }
        return false;
    }

    /**
     * Posts no LivingKnockBackEvent, so knockback cannot be changed by handlers as in Forge.
     */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - this.attributeOrZero(Attributes.f_22278_);
        if (strength <= 0.0) {
            return;
        }
        this.f_19812_ = true;
        Vec3 motion = this.m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        this.m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
            this.m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
            motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /**
     * Deals the attack damage attribute as mob damage, while Minecraft's LivingEntity version
     * hurts nothing and returns false, leaving attacks to Mob.
     */
    public boolean m_7327_(Entity target) {
        float damage = (float) this.attributeOrZero(Attributes.f_22281_);
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt && target instanceof LivingEntity living) {
            living.lastHurtByMob = this;
            living.lastHurtByMobTimestamp = living.f_19797_;
        }
        return hurt;
    }

    public LivingEntity m_21188_() {
        return this.lastHurtByMob;
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != this.m_9236_()) {
            return false;
        }
        Vec3 from = this.m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) {
            return false;
        }
        return this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
            .m_6662_() == HitResult.Type.MISS;
    }

    public boolean m_20984_(double x, double y, double z, boolean broadcast) {
        double oldX = this.m_20185_();
        double oldY = this.m_20186_();
        double oldZ = this.m_20189_();
        int floor = Mth.m_14107_(y);
        // Searches at most 64 blocks down, where Minecraft searches down to the world's minimum
        // build height.
        int minY = floor - 64;
        while (floor > minY && !this.isSolid(BlockPos.m_274561_(x, floor - 1, z))) {
            floor--;
        }
        if (floor <= minY) {
            return false;
        }
        this.m_6021_(x, floor, z);
        if (this.collidesAt(this.m_20191_().m_82400_(-1.0E-4)) || this.m_20072_()) {
            this.m_6021_(oldX, oldY, oldZ);
            return false;
        }
        return true;
    }

    // Equipment and hands

    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return this.m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return this.m_21120_(InteractionHand.OFF_HAND);
    }

    private void detectEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = this.lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = this.m_6844_(slot);
            if (ItemStack.m_150942_(old, now) && old.m_41613_() == now.m_41613_()) {
                continue;
            }
            if (!old.m_41619_()) {
                old.m_41720_().m_7167_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = this.m_21051_(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.m_22209_());
                    }
                });
            }
            if (!now.m_41619_()) {
                now.m_41720_().m_7167_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = this.m_21051_(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.m_22209_());
                        instance.m_22125_(modifier);
                    }
                });
            }
            this.lastEquipment.put(slot, now.m_41777_());
        }
    }

    public void m_21190_(InteractionHand hand) {
    }

    /**
     * Ignores the hand and sends nothing to clients, while Minecraft records the swinging arm and
     * broadcasts the swing from the server.
     */
    public void m_6674_(InteractionHand hand) {
        if (!this.swinging || this.swingTime >= 3 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
        }
    }

    public float m_21324_(float partialTick) {
        float delta = this.attackAnim - this.oAttackAnim;
        if (delta < 0.0F) {
            delta++;
        }
        return this.oAttackAnim + delta * partialTick;
    }

    // Using items

    public void m_6672_(InteractionHand hand) {
        // Posts no item use start event, so handlers cannot change the duration or cancel the use
        // as in Forge.
        ItemStack stack = this.m_21120_(hand);
        if (!stack.m_41619_() && !this.m_6117_()) {
            this.useItem = stack;
            this.useItemRemaining = stack.m_41720_().m_8105_(stack);
            this.usedHand = hand;
        }
    }

    public boolean m_6117_() {
        return !this.useItem.m_41619_();
    }

    public InteractionHand m_7655_() {
        return this.usedHand;
    }


    private void updateUsingItem() {
        if (!this.m_6117_()) {
            return;
        }
        ItemStack held = this.m_21120_(this.usedHand);
        if (held.m_41619_() || held.m_41720_() != this.useItem.m_41720_()) {
            this.stopUsingItem();
            return;
        }
        this.useItem = held;
        held.m_41720_().m_5929_(this.m_9236_(), this, held, this.useItemRemaining);
        if (this.m_6117_() && --this.useItemRemaining <= 0 && !this.m_9236_().f_46443_) {
            InteractionHand hand = this.usedHand;
            ItemStack result = held.m_41720_().m_5922_(held, this.m_9236_(), this);
            this.stopUsingItem();
            if (result != held) {
                this.m_21008_(hand, result);
            }
        }
    }

    public void m_21253_() {
        if (!this.useItem.m_41619_()) {
            ItemStack stack = this.useItem;
            stack.m_41720_().m_5551_(stack, this.m_9236_(), this, this.useItemRemaining);
        }
        this.stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
    }

    // Saving and loading

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", this.health);
        tag.m_128405_("HurtTime", this.f_20916_);
        tag.m_128405_("DeathTime", this.deathTime);
        tag.m_128365_("Attributes", this.attributes.m_22180_());
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : this.activeEffects.values()) {
            effects.add(instance.m_19555_(new CompoundTag()));
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.attributes.m_22168_(tag.m_128437_("Attributes", Tag.f_178203_));
        ListTag effects = tag.m_128437_("ActiveEffects", Tag.f_178203_);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.m_19560_(effects.m_128728_(i));
            if (instance != null) {
                this.m_7292_(instance);
            }
        }
        if (tag.m_128441_("Health")) {
            this.m_21153_(tag.m_128457_("Health"));
        }
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.deathTime = tag.m_128451_("DeathTime");
    }
}
