// Stand-in for Minecraft's Player: inventory, abilities, food, item cooldowns, messages shown, forced pose, attacking and interacting.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> {
        throw new IllegalStateException("Players are made by the server, not by their type");
    }, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

    static {
        DefaultAttributes.suppliers().put(TYPE, LivingEntity.createLivingAttributes()
            .m_22268_(Attributes.f_22281_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.1)
            .m_22266_(Attributes.f_22283_)
            .m_22265_());
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> messages = new ArrayList<>();
    private Pose forcedPose;
    private int attackStrengthTicker;

    protected Player(Level level, String name) {
        super(TYPE, level);
        // The UUID is always derived from the name, as for offline players. Vanilla takes it from
        // the game profile.
        this.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    protected void refreshDimensions() {
        Pose pose = this.m_20089_();
        // Only swimming counts as low here. Vanilla also gives fall-flying and spin-attack poses a
        // 0.6 by 0.6 box and sleeping a 0.2 box, but this code sizes those as standing.
        boolean low = pose == Pose.SWIMMING;
        this.bbWidth = pose == Pose.DYING ? 0.2F : 0.6F;
        this.bbHeight = pose == Pose.DYING ? 0.2F : low ? 0.6F : pose == Pose.CROUCHING ? 1.5F : 1.8F;
        this.eyeHeight = pose == Pose.DYING ? 0.17F : low ? 0.4F : pose == Pose.CROUCHING ? 1.27F : 1.62F;
        this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.attackStrengthTicker++;
        if (!this.m_9236_().f_46443_) {
            this.foodData.tick(this);
            this.m_21051_(Attributes.f_22279_).m_22100_(this.abilities.m_35947_());
        }
        this.cooldowns.m_41518_();
        this.inventory.tick();
        if (this.m_20089_() != Pose.DYING) {
            this.m_20124_(this.forcedPose != null ? this.forcedPose : this.m_6144_() ? Pose.CROUCHING : Pose.STANDING);
        }
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    public Inventory m_150109_() {
        return this.inventory;
    }

    public Abilities m_150110_() {
        return this.abilities;
    }

    public FoodData m_36324_() {
        return this.foodData;
    }

    public ItemCooldowns m_36335_() {
        return this.cooldowns;
    }

    public boolean m_36341_() {
        return this.m_6144_();
    }

    public void setForcedPose(Pose pose) {
        this.forcedPose = pose;
    }


    /**
     * Every message is kept in the list and actionBar is ignored. Vanilla Player shows nothing
     * itself.
     */
    public void m_5661_(Component message, boolean actionBar) {
        this.messages.add(message);
    }

    public List<Component> messages() {
        return this.messages;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return this.inventory.m_36056_();
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return this.inventory.f_35976_.get(0);
        }
        return this.inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            if (this.inventory.f_35977_ >= 0 && this.inventory.f_35977_ < 9) {
                this.inventory.f_35974_.set(this.inventory.f_35977_, stack);
            }
        } else if (slot == EquipmentSlot.OFFHAND) {
            this.inventory.f_35976_.set(0, stack);
        } else {
            this.inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3, this.m_20189_(), stack);
        item.setPickUpDelay(40);
        if (dropAround) {
            float speed = this.f_19796_.m_188501_() * 0.5F;
            float angle = this.f_19796_.m_188501_() * (float) Math.PI * 2.0F;
            item.m_20334_(-Mth.m_14031_(angle) * speed, 0.2, Mth.m_14089_(angle) * speed);
        } else {
            float pitch = this.m_146909_() * ((float) Math.PI / 180.0F);
            float yaw = this.m_146908_() * ((float) Math.PI / 180.0F);
            // The throw has no random spread. Vanilla adds a small random offset on each axis and
            // records the thrower when includeThrowerName is set.
            item.m_20334_(-Mth.m_14031_(yaw) * Mth.m_14089_(pitch) * 0.3, -Mth.m_14031_(pitch) * 0.3 + 0.1,
                Mth.m_14089_(yaw) * Mth.m_14089_(pitch) * 0.3);
        }
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_7967_(item);
        }
        return item;
    }

    public float m_36403_(float adjust) {
        double delay = 20.0 / this.m_21133_(Attributes.f_22283_);
        return Mth.m_14036_((float) ((this.attackStrengthTicker + adjust) / delay), 0.0F, 1.0F);
    }

    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target)) || !target.m_6097_()) {
            return;
        }
        float strength = this.m_36403_(0.5F);
        // Only the charge scaling of base damage is kept. Vanilla also applies enchantment damage,
        // critical hits, sweeping and knockback.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * (0.2F + strength * strength * 0.8F);
        this.attackStrengthTicker = 0;
        this.m_6674_(InteractionHand.MAIN_HAND);
        if (damage > 0.0F) {
            target.m_6469_(this.m_269291_().playerAttack(this), damage);
        }
    }

    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) {
            return result;
        }
        ItemStack stack = this.m_21120_(hand);
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            InteractionResult itemResult = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (itemResult.m_19077_()) {
                if (stack.m_41619_()) {
                    this.m_21008_(hand, ItemStack.f_41583_);
                }
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Only the selected slot, food data and three ability values are written. Vanilla also saves
     * the inventory, experience, score and the remaining abilities.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SelectedItemSlot", this.inventory.f_35977_);
        this.foodData.save(tag);
        CompoundTag abilitiesTag = new CompoundTag();
        abilitiesTag.m_128379_("instabuild", this.abilities.f_35937_);
        abilitiesTag.m_128350_("walkSpeed", this.abilities.m_35947_());
        abilitiesTag.m_128350_("flySpeed", this.abilities.m_35942_());
        tag.m_128365_("abilities", abilitiesTag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        this.foodData.load(tag);
        if (tag.m_128441_("abilities")) {
            CompoundTag abilitiesTag = tag.m_128469_("abilities");
            this.abilities.f_35937_ = abilitiesTag.m_128471_("instabuild");
            this.abilities.m_35948_(abilitiesTag.m_128457_("walkSpeed"));
            this.abilities.m_35943_(abilitiesTag.m_128457_("flySpeed"));
        }
    }
}
