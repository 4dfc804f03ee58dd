// Stand-in for Minecraft's Level: the world's entities, blocks in a map (air by default), block entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements BlockGetter {
    private static final int MIN_BUILD_HEIGHT = -64;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final List<String> sounds = new ArrayList<>();
    protected int particleCount;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private Holder<Biome> biome = new Holder.Reference<>(new Biome(0.8F));

    public Level(boolean isClientSide) {
        this.f_46443_ = isClientSide;
    }

    public List<Entity> entities() {
        return this.entities;
    }

    public boolean m_7967_(Entity entity) {
        this.entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity entity : this.entities) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(this.entities)) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return this.m_6443_(type, box, entity -> true);
    }

    public boolean m_45914_(double x, double y, double z, double range) {
        for (Entity entity : this.entities) {
            if (entity instanceof Player && entity.m_6084_() && (range < 0.0 || entity.m_20275_(x, y, z) < range * range)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Any unset position reads as plain air, including outside the build height, where
        // Minecraft gives void air.
        return this.blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }


    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = this.m_8055_(pos);
        if (old == state) {
            return false;
        }
        TreeSet<Integer> column = this.columns.computeIfAbsent(columnKey(pos.m_123341_(), pos.m_123343_()), key -> new TreeSet<>());
        if (state.m_60795_()) {
            this.blocks.remove(pos);
            column.remove(pos.m_123342_());
        } else {
            this.blocks.put(pos, state);
            column.add(pos.m_123342_());
        }
        Block block = state.m_60734_();
        if (old.m_60734_() != block) {
            this.blockEntities.remove(pos);
            if (block instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
                if (blockEntity != null) {
                    this.blockEntities.put(pos, blockEntity);
                }
            }
        } else if (this.blockEntities.containsKey(pos)) {
            this.blockEntities.get(pos).m_155250_(state);
        }
        // Only bit 1 of the flags has any effect here, as neighbour notification. Minecraft uses
        // other bits for client sync and shape updates and also calls onPlace and onRemove.
        if ((flags & 1) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.m_121945_(direction);
                BlockState neighbor = this.m_8055_(neighborPos);
                neighbor.m_60734_().m_6861_(neighbor, this, neighborPos, block, pos, false);
            }
        }
        return true;
    }

    /**
     * dropBlock and breaker are ignored, so nothing drops and no break effect plays. The block
     * always becomes air, even where Minecraft would leave its fluid.
     */
    public boolean m_46953_(BlockPos pos, boolean dropBlock, Entity breaker) {
        return !this.m_8055_(pos).m_60795_() && this.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (this.m_8055_(pos.m_121945_(direction)).m_60713_(Blocks.f_50330_)) {
                return true;
            }
        }
        return false;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return this.blockEntities.get(pos.m_7949_());
    }

    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(this.blockEntities.values())) {
            BlockState state = this.m_8055_(blockEntity.m_58899_());
            if (this.blockEntities.get(blockEntity.m_58899_()) == blockEntity && state.m_60734_() instanceof EntityBlock block) {
                this.tickBlockEntity(block, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null) {
            ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
        }
    }

    /**
     * The height comes from a downward scan of the set blocks in the column. When none match, the
     * result is fixed at -64 rather than the level's own minimum.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> column = this.columns.get(columnKey(x, z));
        if (column != null) {
            for (int y : column.descendingSet()) {
                if (type.m_64299_().test(this.m_8055_(new BlockPos(x, y, z)))) {
                    return y + 1;
                }
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), this.m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    private static long columnKey(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /**
     * The context's block and fluid modes are never read: every ray tests collision shapes only
     * and passes through fluids.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 to = context.to;
        Vec3 delta = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_);
        int y = Mth.m_14107_(from.f_82480_);
        int z = Mth.m_14107_(from.f_82481_);
        int stepX = (int) Math.signum(delta.f_82479_);
        int stepY = (int) Math.signum(delta.f_82480_);
        int stepZ = (int) Math.signum(delta.f_82481_);
        double nextX = boundary(from.f_82479_, x, delta.f_82479_);
        double nextY = boundary(from.f_82480_, y, delta.f_82480_);
        double nextZ = boundary(from.f_82481_, z, delta.f_82481_);
        while (true) {
            BlockHitResult hit = this.clipBlock(new BlockPos(x, y, z), from, to);
            if (hit != null) {
                return hit;
            }
            if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0) {
                return BlockHitResult.m_82426_(to, nearest(delta).m_122424_(), BlockPos.m_274446_(to));
            }
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += Math.abs(1.0 / delta.f_82479_);
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += Math.abs(1.0 / delta.f_82480_);
            } else {
                z += stepZ;
                nextZ += Math.abs(1.0 / delta.f_82481_);
            }
        }
    }

    private static double boundary(double start, int cell, double delta) {
        if (delta == 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        return (delta > 0.0 ? cell + 1 - start : start - cell) / Math.abs(delta);
    }

    private static Direction nearest(Vec3 delta) {
        double ax = Math.abs(delta.f_82479_);
        double ay = Math.abs(delta.f_82480_);
        double az = Math.abs(delta.f_82481_);
        if (ax >= ay && ax >= az) {
            return delta.f_82479_ > 0.0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return delta.f_82480_ > 0.0 ? Direction.UP : Direction.DOWN;
        }
        return delta.f_82481_ > 0.0 ? Direction.SOUTH : Direction.NORTH;
    }

    private BlockHitResult clipBlock(BlockPos pos, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 1.0E-7) {
            return null;
        }
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB shapeBox : this.m_8055_(pos).m_60812_(this, pos).m_83299_()) {
            AABB box = shapeBox.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Vec3 start = from.m_82549_(delta.m_82490_(0.001));
            if (box.m_82390_(start)) {
                return new BlockHitResult(start, nearest(delta).m_122424_(), pos, true);
            }
            Vec3 hit = box.m_82371_(from, to).orElse(null);
            if (hit != null && hit.m_82557_(from) < bestDistance) {
                bestDistance = hit.m_82557_(from);
                best = new BlockHitResult(hit, face(box, hit, delta), pos, false);
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 hit, Vec3 delta) {
        double epsilon = 1.0E-7;
        if (delta.f_82479_ > 0.0 && Math.abs(hit.f_82479_ - box.f_82288_) < epsilon) {
            return Direction.WEST;
        }
        if (delta.f_82479_ < 0.0 && Math.abs(hit.f_82479_ - box.f_82291_) < epsilon) {
            return Direction.EAST;
        }
        if (delta.f_82480_ > 0.0 && Math.abs(hit.f_82480_ - box.f_82289_) < epsilon) {
            return Direction.DOWN;
        }
        if (delta.f_82480_ < 0.0 && Math.abs(hit.f_82480_ - box.f_82292_) < epsilon) {
            return Direction.UP;
        }
        return delta.f_82481_ > 0.0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * Only block collision shapes are checked and the entity is unused; Minecraft also counts
     * colliding entities and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) {
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB shapeBox : this.m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                        if (shapeBox.m_82386_(x, y, z).m_82381_(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Any interaction except NONE breaks blocks here; in Minecraft, MOB explosions break blocks
     * only when the mob-griefing rule allows it.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != Level.ExplosionInteraction.NONE);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    /**
     * Only the sound's location is recorded; nothing plays and the other arguments are ignored.
     */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.sounds.add(sound.m_11660_().toString());
    }

    public List<String> sounds() {
        return this.sounds;
    }

    public int particleCount() {
        return this.particleCount;
    }

    public DamageSources m_269111_() {
        return this.damageSources;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_46467_() {
        return this.gameTime;
    }


    public void advanceTime() {
        this.gameTime++;
        this.dayTime++;
    }

    /**
     * Darkness is worked out on each call from the day time and the rain switch alone; thunder and
     * fixed-time dimensions, which Minecraft also weighs, play no part.
     */
    public boolean m_46461_() {
        double phase = (this.dayTime % 24000L) / 24000.0 - 0.25;
        phase -= Math.floor(phase);
        double sunAngle = (2.0 * phase + (0.5 - Math.cos(phase * Math.PI) / 2.0)) / 3.0;
        double brightness = 1.0 - Mth.m_14008_(1.0 - (Math.cos(sunAngle * 2.0 * Math.PI) * 2.0 + 0.5), 0.0, 1.0);
        brightness *= 1.0 - (this.raining ? 5.0 / 16.0 : 0.0);
        return (int) ((1.0 - brightness) * 11.0) < 4;
    }


    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /**
     * A single biome serves every position. Minecraft also requires the position to see the sky.
     */
    public boolean m_46758_(BlockPos pos) {
        return this.raining && pos.m_123342_() >= this.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_())
            && this.biome.m_203334_().m_47554_() >= 0.15F;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return this.biome;
    }


    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB
    }
}
