// Stand-in for Minecraft's Mob: target, goal selectors, navigation, looking, drop chances, persistence and despawning.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Runs a reduced Mob in which each server AI step checks despawning and ticks both goal selectors
 * and navigation, with no move, look or jump controls, and a plain look target turns the head
 * instead.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    public int f_21364_;
    private final PathNavigation navigation;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new HashMap<>();
    private LivingEntity target;
    private boolean persistenceRequired;
    private int noActionTime;
    private Vec3 lookTarget;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    /**
     * Adds only follow range at its attribute default; Minecraft sets it to 16 and also adds
     * attack knockback.
     */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.createLivingAttributes().m_22266_(Attributes.f_22277_);
    }

    protected void m_8099_() {
    }

    public PathNavigation m_21573_() {
        return this.navigation;
    }

    public LivingEntity m_5448_() {
        return this.target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public void m_21441_(BlockPathTypes type, float malus) {
        this.pathfindingMalus.put(type, malus);
    }


    public void m_21409_(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean m_8023_() {
        return this.m_20159_();
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    public void m_21391_(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        double dy = (entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0) - this.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float pitch = (float) (-(Mth.m_14136_(dy, horizontal) * 180.0F / (float) Math.PI));
        this.m_146926_(rotlerp(this.m_146909_(), pitch, maxXRotIncrease));
        this.m_146922_(rotlerp(this.m_146908_(), yaw, maxYRotIncrease));
    }

    public void setLookAt(Vec3 point) {
        this.lookTarget = point;
    }

    @Override
    protected void updateHeadRotation() {
        if (this.lookTarget == null) {
            this.f_20885_ = rotlerp(this.f_20885_, this.f_20883_, 10.0F);
            return;
        }
        double dx = this.lookTarget.f_82479_ - this.m_20185_();
        double dz = this.lookTarget.f_82481_ - this.m_20189_();
        double dy = this.lookTarget.f_82480_ - this.m_20188_();
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float pitch = (float) (-(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0F / (float) Math.PI));
        this.f_20885_ = rotlerp(this.f_20885_, yaw, 10.0F);
        this.m_146926_(rotlerp(this.m_146909_(), pitch, 40.0F));
        this.lookTarget = null;
    }

    public static float rotlerp(float from, float to, float maxChange) {
        float change = Mth.m_14036_(Mth.m_14177_(to - from), -maxChange, maxChange);
        return from + change;
    }

    /**
     * Goes straight to the mob's own interaction and skips the leash and name-tag handling that
     * Minecraft runs first.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return this.m_6084_() ? this.m_6071_(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    protected void serverAiStep() {
        this.noActionTime++;
        this.checkDespawn();
        this.f_21346_.tick();
        this.f_21345_.tick();
        this.navigation.tick();
    }

    private void checkDespawn() {
        if (this.persistenceRequired || this.m_8023_()) {
            this.noActionTime = 0;
            return;
        }
        Player nearest = null;
        for (Entity entity : this.m_9236_().entities()) {
            if (entity instanceof Player player && player.m_6084_() && (nearest == null || this.m_20280_(player) < this.m_20280_(nearest))) {
                nearest = player;
            }
        }
        if (nearest == null) {
            return;
        }
        double distanceSqr = this.m_20280_(nearest);
        int despawn = this.m_6095_().m_20674_().m_21611_();
        int noDespawn = this.m_6095_().m_20674_().m_21612_();
        if (distanceSqr > (double) despawn * despawn && this.m_6785_(distanceSqr)) {
            this.m_146870_();
        } else if (this.noActionTime > 600 && this.f_19796_.m_188503_(800) == 0
            && distanceSqr > (double) noDespawn * noDespawn && this.m_6785_(distanceSqr)) {
            this.m_146870_();
        } else if (distanceSqr < (double) noDespawn * noDespawn) {
            this.noActionTime = 0;
        }
    }

    /**
     * One roll per nonempty slot decides the drop; Minecraft also needs a recent player hit or a
     * chance above 1, adds looting, and skips items cursed with vanishing.
     */
    @Override
    protected void dropEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            if (!stack.m_41619_() && this.f_19796_.m_188501_() < this.dropChances.getOrDefault(slot, 0.085F)) {
                this.m_19983_(stack);
                this.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
