// Stand-in for Minecraft's Entity: id, UUID, position, motion, box, collision with solid blocks, riding, removal and NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Holds Minecraft's base entity state in plain fields, moves the box only against block collision
 * shapes, and ticks just riding, water, freezing and fire, while sizes and eye height follow the
 * game's defaults.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    protected float bbWidth;
    protected float bbHeight;
    protected float eyeHeight;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private float maxUpStep;
    private int remainingFireTicks;
    private int airSupply = 300;
    private int ticksFrozen;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19850_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19864_;
    public boolean f_19811_;
    public boolean f_19794_;
    public boolean f_19812_;
    public int f_19802_;
    public float f_19789_;
    public int f_19797_;
    protected final RandomSource f_19796_ = new RandomSource();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.refreshDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public int m_19879_() {
        return this.id;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public Level m_9236_() {
        return this.level;
    }

    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    public DamageSources m_269291_() {
        return this.level.m_269111_();
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    public void onAddedToWorld() {
        this.f_19790_ = this.m_20185_();
        this.f_19791_ = this.m_20186_();
        this.f_19792_ = this.m_20189_();
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    // Ticking

    public void m_8119_() {
        this.baseTick();
    }

    protected void baseTick() {
        if (this.vehicle != null && this.vehicle.m_213877_()) {
            this.m_8127_();
        }
        this.f_19790_ = this.m_20185_();
        this.f_19791_ = this.m_20186_();
        this.f_19792_ = this.m_20189_();
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.f_19797_++;
        if (this.vehicle != null) {
            this.vehicle.positionRider(this);
        }
        if (this.m_20072_()) {
            this.f_19789_ = 0.0F;
            this.m_20095_();
        }
        if (this.ticksFrozen > 0) {
            this.ticksFrozen--;
        }
        // Fire here hurts even fire-immune entities and never checks for lava, whereas Minecraft
        // burns a fire-immune entity down four ticks at a time without hurting it.
        if (this.remainingFireTicks > 0 && !this.level.f_46443_) {
            if (this.remainingFireTicks % 20 == 0) {
                this.m_6469_(this.m_269291_().onFire(), 1.0F);
            }
            this.remainingFireTicks--;
        }
    }

    // Position, rotation and motion

    public double m_20185_() {
        return this.position.f_82479_;
    }

    public double m_20186_() {
        return this.position.f_82480_;
    }

    public double m_20189_() {
        return this.position.f_82481_;
    }

    public Vec3 m_20182_() {
        return this.position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.boxAt(x, y, z);
    }

    private AABB boxAt(double x, double y, double z) {
        double half = this.bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + this.bbHeight, z + half);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    public void m_6021_(double x, double y, double z) {
        this.m_7678_(x, y, z, this.yRot, this.xRot);
        for (Entity passenger : this.passengers) {
            this.positionRider(passenger);
        }
    }

    public float m_146908_() {
        return this.yRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float m_146909_() {
        return this.xRot;
    }

    /**
     * Pitch is clamped to -90..90 on every set, while Minecraft's setter keeps any finite value
     * and clamps only where the entity turns or is placed.
     */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Mth.m_14036_(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.m_82520_(x, y, z);
        this.f_19812_ = true;
    }

    public boolean m_20096_() {
        return this.onGround;
    }

    public boolean m_20068_() {
        return this.noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public float m_274421_() {
        return this.maxUpStep;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    // Size, eyes and looking

    protected void refreshDimensions() {
        this.bbWidth = this.type.m_20678_();
        this.bbHeight = this.type.m_20679_();
        this.eyeHeight = this.bbHeight * 0.85F;
        this.bb = this.boxAt(this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    public Pose m_20089_() {
        return this.pose;
    }

    public void m_20124_(Pose pose) {
        if (pose != this.pose) {
            this.pose = pose;
            this.refreshDimensions();
        }
    }

    public AABB m_20191_() {
        return this.bb;
    }

    public float m_20205_() {
        return this.bbWidth;
    }

    public float m_20206_() {
        return this.bbHeight;
    }

    public float m_20192_() {
        return this.eyeHeight;
    }

    public double m_20188_() {
        return this.m_20186_() + this.eyeHeight;
    }

    public Vec3 m_146892_() {
        return new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
    }

    public Vec3 m_20299_(float partialTick) {
        double x = Mth.m_14139_(partialTick, this.f_19790_, this.m_20185_());
        double y = Mth.m_14139_(partialTick, this.f_19791_, this.m_20186_()) + this.eyeHeight;
        double z = Mth.m_14139_(partialTick, this.f_19792_, this.m_20189_());
        return new Vec3(x, y, z);
    }

    public Vec3 m_20154_() {
        return this.m_20252_(1.0F);
    }

    public Vec3 m_20252_(float partialTick) {
        float pitch = Mth.m_14179_(partialTick, this.f_19860_, this.xRot) * ((float) Math.PI / 180.0F);
        float yaw = -Mth.m_14179_(partialTick, this.f_19859_, this.yRot) * ((float) Math.PI / 180.0F);
        float cosYaw = Mth.m_14089_(yaw);
        float sinYaw = Mth.m_14031_(yaw);
        float cosPitch = Mth.m_14089_(pitch);
        return new Vec3(sinYaw * cosPitch, -Mth.m_14031_(pitch), cosYaw * cosPitch);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return this.m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 point) {
        return this.position.m_82557_(point);
    }

    public double m_20275_(double x, double y, double z) {
        return this.m_20238_(new Vec3(x, y, z));
    }

    /**
     * Minecraft's render-distance view scale is left out, so the limit is always 64 times the mean
     * box side: a 0.6 by 1.8 by 0.6 box gives 1.0, so the limit is 64 and distanceSqr must be
     * below 4096.
     */
    public boolean m_6783_(double distanceSqr) {
        double size = (this.bb.f_82291_ - this.bb.f_82288_ + this.bb.f_82292_ - this.bb.f_82289_ + this.bb.f_82293_ - this.bb.f_82290_) / 3.0;
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        size *= 64.0;
        return distanceSqr < size * size;
    }

    // Moving with collision against solid blocks

    public void m_6478_(MoverType type, Vec3 delta) {
        if (this.f_19794_) {
            this.m_6034_(this.m_20185_() + delta.f_82479_, this.m_20186_() + delta.f_82480_, this.m_20189_() + delta.f_82481_);
            this.f_19862_ = false;
            this.f_19863_ = false;
            this.onGround = false;
            return;
        }
        Vec3 moved = this.collide(this.bb, delta);
        boolean blockedSideways = moved.f_82479_ != delta.f_82479_ || moved.f_82481_ != delta.f_82481_;
        if (blockedSideways && this.maxUpStep > 0.0F && (this.onGround || delta.f_82480_ < 0.0 && moved.f_82480_ != delta.f_82480_)) {
            Vec3 up = this.collide(this.bb, new Vec3(0.0, this.maxUpStep, 0.0));
            AABB raised = this.bb.m_82383_(up);
            Vec3 side = this.collide(raised, new Vec3(delta.f_82479_, 0.0, delta.f_82481_));
            Vec3 down = this.collide(raised.m_82383_(side), new Vec3(0.0, -up.f_82480_ + Math.min(0.0, delta.f_82480_), 0.0));
            Vec3 stepped = new Vec3(side.f_82479_, up.f_82480_ + down.f_82480_, side.f_82481_);
            if (stepped.m_165925_() > moved.m_165925_()) {
                moved = stepped;
            }
        }
        this.m_6034_(this.m_20185_() + moved.f_82479_, this.m_20186_() + moved.f_82480_, this.m_20189_() + moved.f_82481_);
        boolean hitX = Math.abs(moved.f_82479_ - delta.f_82479_) > 1.0E-7;
        boolean hitZ = Math.abs(moved.f_82481_ - delta.f_82481_) > 1.0E-7;
        this.f_19862_ = hitX || hitZ;
        this.f_19863_ = Math.abs(moved.f_82480_ - delta.f_82480_) > 1.0E-7;
        this.onGround = this.f_19863_ && delta.f_82480_ < 0.0;
        if (hitX || hitZ || this.f_19863_) {
            Vec3 motion = this.deltaMovement;
            this.deltaMovement = new Vec3(hitX ? 0.0 : motion.f_82479_, this.f_19863_ ? 0.0 : motion.f_82480_, hitZ ? 0.0 : motion.f_82481_);
        }
        if (this.onGround) {
            if (this.f_19789_ > 0.0F) {
                this.m_142535_(this.f_19789_, 1.0F, this.m_269291_().fall());
                this.m_183634_();
            }
        } else if (moved.f_82480_ < 0.0) {
            this.f_19789_ -= (float) moved.f_82480_;
        }
        for (Entity passenger : this.passengers) {
            this.positionRider(passenger);
        }
    }

    private Vec3 collide(AABB box, Vec3 delta) {
        List<AABB> solids = this.solidBoxes(box.m_82369_(delta).m_82400_(1.0E-7));
        double dy = delta.f_82480_;
        for (AABB solid : solids) {
            dy = clip(solid.f_82289_, solid.f_82292_, box.f_82289_, box.f_82292_, dy,
                overlaps(solid.f_82288_, solid.f_82291_, box.f_82288_, box.f_82291_) && overlaps(solid.f_82290_, solid.f_82293_, box.f_82290_, box.f_82293_));
        }
        box = box.m_82386_(0.0, dy, 0.0);
        // x is always resolved before z, whereas Minecraft resolves the larger horizontal
        // component first, so sliding past a corner can end elsewhere.
        double dx = delta.f_82479_;
        for (AABB solid : solids) {
            dx = clip(solid.f_82288_, solid.f_82291_, box.f_82288_, box.f_82291_, dx,
                overlaps(solid.f_82289_, solid.f_82292_, box.f_82289_, box.f_82292_) && overlaps(solid.f_82290_, solid.f_82293_, box.f_82290_, box.f_82293_));
        }
        box = box.m_82386_(dx, 0.0, 0.0);
        double dz = delta.f_82481_;
        for (AABB solid : solids) {
            dz = clip(solid.f_82290_, solid.f_82293_, box.f_82290_, box.f_82293_, dz,
                overlaps(solid.f_82288_, solid.f_82291_, box.f_82288_, box.f_82291_) && overlaps(solid.f_82289_, solid.f_82292_, box.f_82289_, box.f_82292_));
        }
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min1, double max1, double min2, double max2) {
        return min1 < max2 - 1.0E-7 && max1 > min2 + 1.0E-7;
    }

    private static double clip(double solidMin, double solidMax, double boxMin, double boxMax, double delta, boolean overlapping) {
        if (!overlapping) {
            return delta;
        }
        if (delta > 0.0 && solidMin >= boxMax - 1.0E-7) {
            return Math.min(delta, solidMin - boxMax);
        }
        if (delta < 0.0 && solidMax <= boxMin + 1.0E-7) {
            return Math.max(delta, solidMax - boxMin);
        }
        return delta;
    }

    private List<AABB> solidBoxes(AABB area) {
        List<AABB> solids = new ArrayList<>();
        for (int x = Mth.m_14107_(area.f_82288_); x <= Mth.m_14107_(area.f_82291_); x++) {
            for (int y = Mth.m_14107_(area.f_82289_) - 1; y <= Mth.m_14107_(area.f_82292_); y++) {
                for (int z = Mth.m_14107_(area.f_82290_); z <= Mth.m_14107_(area.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB shape : this.level.m_8055_(pos).m_60812_(this.level, pos).m_83299_()) {
                        solids.add(shape.m_82386_(x, y, z));
                    }
                }
            }
        }
        return solids;
    }

    protected boolean isSolid(BlockPos pos) {
        return !this.level.m_8055_(pos).m_60812_(this.level, pos).m_83281_();
    }

    protected boolean collidesAt(AABB box) {
        for (AABB solid : this.solidBoxes(box)) {
            if (solid.m_82381_(box)) {
                return true;
            }
        }
        return false;
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public void m_183634_() {
        this.f_19789_ = 0.0F;
    }

    // Water, fire, air and frost

    private boolean isWaterAt(BlockPos pos) {
        return this.level.m_8055_(pos).m_60713_(Blocks.f_49990_);
    }

    /**
     * Counts only the water block itself, so waterlogged blocks and fluid height are ignored,
     * unlike the game's fluid-tag check.
     */
    public boolean m_20072_() {
        AABB box = this.bb.m_82400_(-0.001);
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    if (this.isWaterAt(new BlockPos(x, y, z))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean m_20071_() {
        return this.m_20072_() || this.level.m_46758_(this.m_20183_());
    }

    /**
     * Tests only the block at eye level, without the fluid surface height that Minecraft compares
     * against.
     */
    public boolean m_5842_() {
        return this.isWaterAt(BlockPos.m_274561_(this.m_20185_(), this.m_20188_(), this.m_20189_()));
    }

    public int m_20094_() {
        return this.remainingFireTicks;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void m_20095_() {
        this.remainingFireTicks = 0;
    }

    public boolean m_6051_() {
        return this.remainingFireTicks > 0;
    }

    public int m_20146_() {
        return this.airSupply;
    }

    protected void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int m_6062_() {
        return 300;
    }

    public boolean m_203117_() {
        return this.ticksFrozen > 0;
    }

    // Flags and names

    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20142_() {
        return this.sprinting;
    }


    public void m_6593_(Component name) {
        this.customName = name;
    }


    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }


    // Damage and interaction

    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        this.f_19864_ = true;
        return false;
    }

    /**
     * Only removal makes an entity invulnerable here; Minecraft also checks the invulnerable flag,
     * creative players and fire immunity against fire damage.
     */
    public boolean m_6673_(DamageSource source) {
        return this.m_213877_();
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || this.level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.m_20185_(), this.m_20186_(), this.m_20189_(), stack);
        item.setPickUpDelay(10);
        this.level.m_7967_(item);
        return item;
    }

    // Removal

    public boolean m_6084_() {
        return this.removalReason == null;
    }

    public boolean m_213877_() {
        return this.removalReason != null;
    }

    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    /**
     * Only two reasons exist and every removal dismounts the entity itself, while Minecraft also
     * has unload and dimension-change reasons that keep it mounted.
     */
    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        this.m_8127_();
        for (Entity passenger : new ArrayList<>(this.passengers)) {
            passenger.m_8127_();
        }
    }

    /**
     * Skips Minecraft's rule that a vehicle carrying exactly one player is not saved.
     */
    public boolean m_142391_() {
        return this.removalReason == null && this.vehicle == null;
    }

    // Riding

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this || vehicle.m_213877_()) {
            return false;
        }
        for (Entity ride = vehicle.vehicle; ride != null; ride = ride.vehicle) {
            if (ride == this) {
                return false;
            }
        }
        if (this.vehicle != null) {
            this.m_8127_();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void m_8127_() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    public Entity m_20202_() {
        return this.vehicle;
    }

    public boolean m_20159_() {
        return this.vehicle != null;
    }

    public boolean shouldRiderSit() {
        return true;
    }

    protected void positionRider(Entity passenger) {
        double offset = this.bbHeight * 0.75 + (passenger instanceof Player ? -0.35 : 0.0);
        passenger.m_6034_(this.m_20185_(), this.m_20186_() + offset, this.m_20189_());
    }

    // Saving and loading

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(this.m_20185_(), this.m_20186_(), this.m_20189_()));
        tag.m_128365_("Motion", doubles(this.deltaMovement.f_82479_, this.deltaMovement.f_82480_, this.deltaMovement.f_82481_));
        tag.m_128365_("Rotation", floats(this.yRot, this.xRot));
        tag.m_128350_("FallDistance", this.f_19789_);
        // Fire and air are written as ints and the custom name as a plain string; Minecraft stores
        // shorts and a JSON text component and also writes keys such as Invulnerable, Silent,
        // Glowing and Tags.
        tag.m_128405_("Fire", this.remainingFireTicks);
        tag.m_128405_("Air", this.airSupply);
        tag.m_128379_("OnGround", this.onGround);
        tag.m_128362_("UUID", this.uuid);
        if (this.noGravity) {
            tag.m_128379_("NoGravity", true);
        }
        if (this.customName != null) {
            tag.m_128359_("CustomName", this.customName.getString());
            tag.m_128379_("CustomNameVisible", this.customNameVisible);
        }
        if (this.persistentData != null) {
            tag.m_128365_("ForgeData", this.persistentData.m_6426_());
        }
        this.m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", Tag.f_178200_);
        ListTag motion = tag.m_128437_("Motion", Tag.f_178200_);
        ListTag rotation = tag.m_128437_("Rotation", Tag.f_178199_);
        // Motion is taken as stored, whereas Minecraft zeroes any component larger than 10 and
        // rejects non-finite positions and rotations.
        if (motion.size() == 3) {
            this.m_20334_(number(motion.get(0)), number(motion.get(1)), number(motion.get(2)));
        }
        if (pos.size() == 3) {
            this.m_7678_(number(pos.get(0)), number(pos.get(1)), number(pos.get(2)),
                rotation.size() == 2 ? (float) number(rotation.get(0)) : this.yRot,
                rotation.size() == 2 ? (float) number(rotation.get(1)) : this.xRot);
        }
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) {
            this.airSupply = tag.m_128451_("Air");
        }
        this.onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        this.m_7378_(tag);
    }

    // The NBT stand-in has no public number tags; a one-entry CompoundTag makes and reads them.
    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            CompoundTag holder = new CompoundTag();
            holder.m_128347_("v", value);
            list.add(holder.m_128365_("v", new CompoundTag()));
        }
        return list;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            CompoundTag holder = new CompoundTag();
            holder.m_128350_("v", value);
            list.add(holder.m_128365_("v", new CompoundTag()));
        }
        return list;
    }

    private static double number(Tag tag) {
        CompoundTag holder = new CompoundTag();
        holder.m_128365_("v", tag);
        return holder.m_128459_("v");
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
