/*
 * Builds a barrier between four anchor blocks. Four synced anchor positions and a synced deploy
 * progress drive a cached list of one-block boxes: a thick wall along the quadrilateral the
 * anchors outline, plus a stepped dome above it. On the server, the per-call update rechecks the
 * anchors every few calls and calls m_146870_ once they stop being anchor blocks. It raises
 * progress slowly while all four are POWERED and lowers it quickly otherwise. While deployed it
 * pushes a nearby KorosenseiEntity back out of the shell. Every query clips the boxes to a height
 * that rises with progress, and the static helpers let other code test boxes, paths and blocks
 * against any field nearby.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.world.level.block.AntiSenseiBarrierAnchorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiBarrierFieldEntity extends Entity {
    /**
     * The four anchor slots are synced so the other side can rebuild the same geometry from them;
     * setAnchors stores them already sorted, so slot A is not tied to any particular corner.
     */
    private static final EntityDataAccessor<BlockPos> ANCHOR_A =
            SynchedEntityData.m_135353_(AntiSenseiBarrierFieldEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<BlockPos> ANCHOR_B =
            SynchedEntityData.m_135353_(AntiSenseiBarrierFieldEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<BlockPos> ANCHOR_C =
            SynchedEntityData.m_135353_(AntiSenseiBarrierFieldEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<BlockPos> ANCHOR_D =
            SynchedEntityData.m_135353_(AntiSenseiBarrierFieldEntity.class, EntityDataSerializers.f_135038_);
    /**
     * Synced so the renderable height matches on both sides; it is kept within 0 to 1 by the
     * clamps in the update and in tag loading.
     */
    private static final EntityDataAccessor<Float> DEPLOY_PROGRESS =
            SynchedEntityData.m_135353_(AntiSenseiBarrierFieldEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Rising from 0 to 1 takes 100 powered calls of 0.01 each.
     */
    private static final float DEPLOY_STEP = 0.01F;
    /**
     * Falling from 1 to 0 takes 7 unpowered calls: six steps reach 0.04, and the seventh clamps at
     * 0.
     */
    private static final float COLLAPSE_STEP = 0.16F;
    /**
     * Dome layers are stacked from baseY, and the geometry's top is baseY plus this value.
     */
    private static final int DOME_HEIGHT = 15;
    /**
     * Lowest a wall column may reach below baseY, however deep the terrain under the wall drops.
     */
    private static final int MAX_GROUND_DROP = 28;

    private static final double WALL_THICKNESS = 1.08D;
    /**
     * These three margins widen each shell box into its hit volume in toCollisionBox: 0.38 on each
     * horizontal side, 0.28 above, and LOWER_COLLISION_EXTENSION below.
     */
    private static final double COLLISION_MARGIN_XZ = 0.38D;
    private static final double COLLISION_MARGIN_Y = 0.28D;
    private static final double LOWER_COLLISION_EXTENSION = 1.2D;
    /**
     * Wall columns start this many blocks under the heightmap surface, so the wall reaches into
     * the ground instead of sitting on it.
     */
    private static final int GROUND_EMBED_DEPTH = 6;
    /**
     * Chebyshev radius around each anchor that protectsBlock reports, giving a 3x3x3 cube per
     * anchor.
     */
    private static final int ANCHOR_PROTECTION_RADIUS = 1;
    /**
     * With the post-decrement test in the update, an interval of 3 means the anchor blocks are
     * read on every fourth call.
     */
    private static final int ANCHOR_STATE_CHECK_INTERVAL = 3;
    /**
     * After each entity search, the tracked KorosenseiEntity is reused for the next two calls
     * before searching again.
     */
    private static final int CONTACT_QUERY_INTERVAL = 2;

    /**
     * Also used as the contact cooldown, so contact is reported on every ninth contacting call.
     */
    private static final int PARTICLE_INTERVAL = 8;
    /**
     * Dome layers whose normalised height is at least this value are filled as discs rather than
     * rings; with DOME_HEIGHT 15 that is layer 9 upward.
     */
    private static final double DOME_SOLID_CAP_START = 0.58D;

    /**
     * Built by buildShellGeometry and kept until the anchor signature changes; it is empty until
     * the first build.
     */
    private List<AABB> cachedShellBoxes = List.of();
    /**
     * Sentinel that forces a rebuild on the next getOrCreateGeometry call.
     */
    private int cachedSignature = Integer.MIN_VALUE;
    /**
     * Set as a side effect of buildShellGeometry, and only meaningful after a build.
     */
    private int cachedMinY;
    private int cachedMaxY;
    /**
     * Counts down only on calls where contact happens, and is reset to 0 whenever the field is not
     * powered and deployed.
     */
    private int contactCooldown;
    /**
     * Starts true, but with the cooldown at 0 the first server call reads the anchors before this
     * value is used.
     */
    private boolean cachedAnchorsValid = true;
    private boolean cachedAnchorsPowered;
    /**
     * Throttles block-state reads of the anchors; starting at 0 means the first call always
     * checks.
     */
    private int anchorStateCheckCooldown;
    /**
     * Decremented on every lookup, even when a search follows.
     */
    private int korosenseiQueryCooldown;
    @Nullable
    private KorosenseiEntity trackedKorosensei;

    public AntiSenseiBarrierFieldEntity(final EntityType<? extends AntiSenseiBarrierFieldEntity> entityType, final Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        // The anchors default to BlockPos.f_121853_, which hasValidAnchors treats as an unset
        // anchor, so a fresh field without setAnchors fails validation.
        this.f_19804_.m_135372_(ANCHOR_A, BlockPos.f_121853_);
        this.f_19804_.m_135372_(ANCHOR_B, BlockPos.f_121853_);
        this.f_19804_.m_135372_(ANCHOR_C, BlockPos.f_121853_);
        this.f_19804_.m_135372_(ANCHOR_D, BlockPos.f_121853_);
        this.f_19804_.m_135372_(DEPLOY_PROGRESS, 0.0F);
    }

    @Override
    protected void m_7378_(final CompoundTag tag) {
        // Tag keys must match the ones written in m_7380_; each anchor is stored as a single long.
        this.f_19804_.m_135381_(ANCHOR_A, BlockPos.m_122022_(tag.m_128454_("AnchorA")));
        this.f_19804_.m_135381_(ANCHOR_B, BlockPos.m_122022_(tag.m_128454_("AnchorB")));
        this.f_19804_.m_135381_(ANCHOR_C, BlockPos.m_122022_(tag.m_128454_("AnchorC")));
        this.f_19804_.m_135381_(ANCHOR_D, BlockPos.m_122022_(tag.m_128454_("AnchorD")));
        // The stored progress is clamped to 0 to 1 so a malformed tag cannot push the render
        // height outside the geometry.
        this.f_19804_.m_135381_(DEPLOY_PROGRESS, Mth.m_14036_(tag.m_128457_("DeployProgress"), 0.0F, 1.0F));
        // The anchors must be set first, because the position and the geometry signature are both
        // derived from them.
        this.refreshPositionFromAnchors();
        this.invalidateGeometryCache();
    }

    @Override
    protected void m_7380_(final CompoundTag tag) {
        // Only the anchors and progress are saved; shell geometry and cooldowns are rebuilt or
        // reset after loading.
        tag.m_128356_("AnchorA", this.f_19804_.m_135370_(ANCHOR_A).m_121878_());
        tag.m_128356_("AnchorB", this.f_19804_.m_135370_(ANCHOR_B).m_121878_());
        tag.m_128356_("AnchorC", this.f_19804_.m_135370_(ANCHOR_C).m_121878_());
        tag.m_128356_("AnchorD", this.f_19804_.m_135370_(ANCHOR_D).m_121878_());
        tag.m_128350_("DeployProgress", this.getDeployProgress());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20256_(Vec3.f_82478_);
        // Only the side where f_46443_ is false validates anchors, changes progress and handles
        // contact; the other side just stops when the synced anchors are invalid.
        if (!this.m_9236_().f_46443_) {
            // Post-decrement: the check runs when the counter is 0 and resets it to 3, so the
            // sequence 3, 2, 1, 0 gives one check per four calls.
            if (this.anchorStateCheckCooldown-- <= 0) {
                this.cachedAnchorsValid = this.hasValidAnchors();
                // Powered state is read only when the anchors are valid, since areAnchorsPowered
                // expects anchor blocks at every slot.
                this.cachedAnchorsPowered = this.cachedAnchorsValid && this.areAnchorsPowered();
                this.anchorStateCheckCooldown = ANCHOR_STATE_CHECK_INTERVAL;
            }
            if (!this.cachedAnchorsValid) {
                this.m_146870_();
                return;
            }
        } else if (!this.hasValidAnchors()) {
            return;
        }

        if (!this.m_9236_().f_46443_) {
            final float progress = this.getDeployProgress();
            // Deployment is gradual but collapse is fast: 0.01 up per call, 0.16 down per call,
            // clamped to the 0 to 1 range.
            final float nextProgress = this.cachedAnchorsPowered
                    ? Math.min(1.0F, progress + DEPLOY_STEP)
                    : Math.max(0.0F, progress - COLLAPSE_STEP);
            // Once progress settles at 0 or 1 it is no longer written, so no new value needs to be
            // synced.
            if (Math.abs(nextProgress - progress) > 0.0001F) {
                this.f_19804_.m_135381_(DEPLOY_PROGRESS, nextProgress);
            }
            // Uses the same 0.04 threshold as isBarrierDeployed, so contact and particles start
            // when the shell becomes queryable.
            if (this.cachedAnchorsPowered && nextProgress > 0.04F) {
                this.handleKorosenseiBarrierContact();
                this.spawnFormationParticles();
            } else {
                // Resetting here means the first contact after the field is redeployed is reported
                // at once.
                this.contactCooldown = 0;
            }
        }
    }

    @Override
    public boolean m_6469_(final DamageSource source, final float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6783_(final double distance) {
        // The threshold is 1024 squared.
        return distance < 1_048_576.0D;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet, so this entity type is created on the client through
        // Forge's network path.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void setAnchors(final List<BlockPos> anchors) {
        // Exactly four anchors are required; a duplicate position is still accepted here, but
        // hasValidAnchors rejects it later.
        if (anchors.size() != 4) {
            throw new IllegalArgumentException("Barrier requires exactly four anchors.");
        }
        // Sorting first means the same four positions given in any order end up in the same slots,
        // which keeps the signature and matchesAnchors stable.
        final List<BlockPos> normalized = normalizeAnchors(anchors);
        this.f_19804_.m_135381_(ANCHOR_A, normalized.get(0));
        this.f_19804_.m_135381_(ANCHOR_B, normalized.get(1));
        this.f_19804_.m_135381_(ANCHOR_C, normalized.get(2));
        this.f_19804_.m_135381_(ANCHOR_D, normalized.get(3));
        this.refreshPositionFromAnchors();
        // The cache is dropped explicitly because the new anchors may share the old hash-based
        // signature.
        this.invalidateGeometryCache();
    }

    /**
     * Returns a new sorted list on each call; callers may change it without affecting the synced
     * slots.
     */
    public List<BlockPos> getAnchors() {
        return normalizeAnchors(List.of(
                this.f_19804_.m_135370_(ANCHOR_A),
                this.f_19804_.m_135370_(ANCHOR_B),
                this.f_19804_.m_135370_(ANCHOR_C),
                this.f_19804_.m_135370_(ANCHOR_D)
        ));
    }

    public boolean matchesAnchors(final List<BlockPos> anchors) {
        // Comparison ignores order but not multiplicity: both lists are sorted, then compared
        // element by element.
        return this.getAnchors().equals(normalizeAnchors(anchors));
    }

    public float getDeployProgress() {
        return this.f_19804_.m_135370_(DEPLOY_PROGRESS);
    }

    public boolean isBarrierDeployed() {
        // A field that has barely started deploying, or has nearly collapsed, counts as absent for
        // rendering, collision and the static searches.
        return this.getDeployProgress() > 0.04F;
    }

    /**
     * Returns the shell clipped to the current deploy height, so the barrier appears to grow
     * upward from its lowest column.
     */
    public List<AABB> getRenderableShellBoxes() {
        if (!this.isBarrierDeployed()) {
            return List.of();
        }
        final BarrierGeometry geometry = this.getOrCreateGeometry();
        if (geometry.shellBoxes.isEmpty()) {
            return List.of();
        }
        // The visible top is interpolated by progress between minY and maxY + 1. Example: minY 54,
        // maxY 75, progress 0.5 gives 54 + 0.5 × 22 = 65.
        final double activeMaxY = Mth.m_14139_(this.getDeployProgress(), geometry.minY, geometry.maxY + 1.0D);
        final List<AABB> activeBoxes = new ArrayList<>(geometry.shellBoxes.size());
        for (final AABB box : geometry.shellBoxes) {
            // The 1.0E-4 tolerance keeps a box whose bottom lies exactly on the cut line hidden,
            // and keeps a box whose top lies exactly on it whole; the same rule is used in
            // toActiveBox.
            if (box.f_82289_ >= activeMaxY + 1.0E-4D) {
                continue;
            }
            if (box.f_82292_ <= activeMaxY + 1.0E-4D) {
                activeBoxes.add(box);
            } else {
                // A box that straddles the cut keeps its footprint and is cut off at activeMaxY.
                activeBoxes.add(new AABB(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, activeMaxY, box.f_82293_));
            }
        }
        return activeBoxes;
    }

    /**
     * Tests against the enlarged collision boxes rather than the visible ones, so contact is
     * reported slightly before the box touches the drawn shell.
     */
    public boolean intersectsBarrier(final AABB box) {
        if (!this.isBarrierDeployed()) {
            return false;
        }
        final BarrierGeometry geometry = this.getOrCreateGeometry();
        final double activeMaxY = Mth.m_14139_(this.getDeployProgress(), geometry.minY, geometry.maxY + 1.0D);
        for (final AABB shellBox : geometry.shellBoxes) {
            final AABB activeBox = this.toActiveBox(shellBox, activeMaxY);
            if (activeBox == null) {
                continue;
            }
            // A linear scan over every active box; there is no spatial index, so the cost grows
            // with the shell size.
            if (this.toCollisionBox(activeBox).m_82381_(box)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Vec3 findNearestBarrierCenter(final AABB box) {
        if (!this.isBarrierDeployed()) {
            return null;
        }
        final BarrierGeometry geometry = this.getOrCreateGeometry();
        final double activeMaxY = Mth.m_14139_(this.getDeployProgress(), geometry.minY, geometry.maxY + 1.0D);
        final Vec3 reference = box.m_82399_();
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (final AABB shellBox : geometry.shellBoxes) {
            final AABB activeBox = this.toActiveBox(shellBox, activeMaxY);
            if (activeBox == null) {
                continue;
            }
            // The distance is compared only against other squared values here, so the square root
            // is never needed.
            final double distance = this.toCollisionBox(activeBox).m_272282_(reference);
            if (distance < bestDistance) {
                bestDistance = distance;
                // This centre sits 0.46 below the visible box's centre, because the collision box
                // reaches 1.2 down but only 0.28 up.
                best = this.toCollisionBox(activeBox).m_82399_();
            }
        }
        return best;
    }

    /**
     * Returns a weighted count of the active boxes whose collision volume lies within radius of
     * position, measured as squared distance against radius squared.
     */
    public int countNearbyShellBlocks(final Vec3 position, final double radius) {
        if (!this.isBarrierDeployed()) {
            return 0;
        }
        final BarrierGeometry geometry = this.getOrCreateGeometry();
        final double activeMaxY = Mth.m_14139_(this.getDeployProgress(), geometry.minY, geometry.maxY + 1.0D);
        final double radiusSqr = radius * radius;
        int count = 0;
        for (final AABB shellBox : geometry.shellBoxes) {
            final AABB activeBox = this.toActiveBox(shellBox, activeMaxY);
            if (activeBox == null) {
                continue;
            }
            final AABB collisionBox = this.toCollisionBox(activeBox);
            if (collisionBox.m_272282_(position) <= radiusSqr) {
                // Each box adds the larger of its two horizontal extents, capped at 4, rounded up,
                // and at least 1. A one-block-wide box adds 1; a 2.5-wide box would add 3.
                count += Math.max(1, Mth.m_14165_(Math.min(4.0D, Math.max(activeBox.m_82362_(), activeBox.m_82385_()))));
            }
        }
        return count;
    }

    private void handleKorosenseiBarrierContact() {
        final KorosenseiEntity korosensei = this.findTrackedKorosensei();
        // Nothing happens while the tracked entity's isFullDefenseActive returns true.
        if (korosensei == null || !korosensei.m_6084_() || korosensei.isFullDefenseActive()) {
            return;
        }

        // The tiny padding lets a body resting exactly on the shell surface count as touching it.
        AABB checkBox = korosensei.m_20191_().m_82377_(0.05D, 0.02D, 0.05D);
        final Vec3 motion = korosensei.m_20184_();
        // Shifting the box back by one motion step and taking the union gives the volume swept
        // since the last step, which catches a fast body that has already passed a thin wall.
        final AABB previousBox = checkBox.m_82386_(-motion.f_82479_, -motion.f_82480_, -motion.f_82481_);
        final AABB sweptBox = union(checkBox, previousBox);
        final Vec3 nearestCenter = this.findNearestBarrierCenter(sweptBox);
        // The nearest centre is found from the swept box, so the push direction points away from
        // the part of the shell the body crossed.
        if (nearestCenter == null || !this.intersectsBarrier(sweptBox)) {
            return;
        }

        // The swept box hit the shell but the current box does not: the entity tunnelled through, so step it back.
        if (!this.intersectsBarrier(checkBox)) {
            final Vec3 rollback = this.findStableRollbackPosition(korosensei, motion);
            korosensei.m_6034_(rollback.f_82479_, rollback.f_82480_, rollback.f_82481_);
            // The check box is rebuilt after the move, but later steps read the entity's position
            // directly.
            checkBox = korosensei.m_20191_().m_82377_(0.05D, 0.02D, 0.05D);
        }

        Vec3 away = korosensei.m_20182_().m_82546_(nearestCenter);
        // If the body's position coincides with the shell centre, it is pushed away from the
        // field's own position; if that also coincides, it is pushed along +x. Normalising a zero
        // vector would give no direction.
        if (away.m_82556_() < 1.0E-4D) {
            away = korosensei.m_20182_().m_82546_(this.m_20182_());
        }
        if (away.m_82556_() < 1.0E-4D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        away = away.m_82541_();

        // The new velocity keeps a quarter of the old one and adds 0.92 along the escape direction
        // plus 0.16 upward, so the body always gets some lift.
        final Vec3 push = away.m_82490_(0.92D).m_82520_(0.0D, 0.16D, 0.0D);
        korosensei.m_20256_(korosensei.m_20184_().m_82490_(0.25D).m_82549_(push));
        korosensei.m_6034_(
                korosensei.m_20185_() + away.f_82479_ * 0.58D,
                korosensei.m_20186_() + Math.max(0.08D, away.f_82480_ * 0.24D),
                korosensei.m_20189_() + away.f_82481_ * 0.58D
        );

        if (this.contactCooldown <= 0) {
            // The cooldown throttles only this report, not the push, which happens on every
            // contacting call.
            korosensei.applyAntiSenseiBlockContact(this);
            this.contactCooldown = PARTICLE_INTERVAL;
        } else {
            this.contactCooldown--;
        }
    }

    @Nullable
    private KorosenseiEntity findTrackedKorosensei() {
        // Post-decrement with a reset to CONTACT_QUERY_INTERVAL gives: search, reuse, reuse,
        // search. If the tracked entity is gone or fails m_6084_, the search runs at once.
        if (this.korosenseiQueryCooldown-- > 0 && this.trackedKorosensei != null && this.trackedKorosensei.m_6084_()) {
            return this.trackedKorosensei;
        }
        this.korosenseiQueryCooldown = CONTACT_QUERY_INTERVAL;
        // Searches the bounds of the whole shell padded by 6 horizontally and 4 vertically, so a
        // body can be found before it reaches the wall.
        final AABB searchArea = this.computeSearchBounds().m_82377_(6.0D, 4.0D, 6.0D);
        final List<KorosenseiEntity> korosenseiList = this.m_9236_().m_6443_(
                KorosenseiEntity.class,
                searchArea,
                LivingEntity::m_6084_
        );
        // Only the first match is tracked; with several entities in range, the others are not
        // handled by this field.
        this.trackedKorosensei = korosenseiList.isEmpty() ? null : korosenseiList.get(0);
        return this.trackedKorosensei;
    }

    private void spawnFormationParticles() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Particles are emitted on one call in eight, keyed on f_19797_.
        if (this.f_19797_ % PARTICLE_INTERVAL != 0) {
            return;
        }

        final BarrierGeometry geometry = this.getOrCreateGeometry();
        if (geometry.shellBoxes.isEmpty()) {
            return;
        }
        final double activeMaxY = Mth.m_14139_(this.getDeployProgress(), geometry.minY, geometry.maxY + 1.0D);

        // Large shells get fewer samples per burst. Example: 200 boxes gives 14 samples with a
        // stride of 200 / 14 = 14, and bursts start at offsets 0, 1, 2 … 13 in turn.
        final int targetSamples = geometry.shellBoxes.size() > 320 ? 8 : 14;
        int emitted = 0;
        final int stride = Math.max(1, geometry.shellBoxes.size() / targetSamples);
        // The start offset rotates every emission so successive bursts cover different parts of the shell.
        for (int i = (this.f_19797_ / PARTICLE_INTERVAL) % stride; i < geometry.shellBoxes.size(); i += stride) {
            final AABB box = geometry.shellBoxes.get(i);
            if (box.f_82289_ >= activeMaxY + 1.0E-4D) {
                continue;
            }
            // The particle sits at the box centre, or just under the rising top edge when the box
            // is only partly revealed.
            final double particleY = Math.min(activeMaxY - 0.06D, box.m_82399_().f_82480_);
            // Skips boxes that are revealed by less than 0.06. Example: a box from 70 to 71 with
            // activeMaxY 70.05 gives a particle y of 69.99, which is not above 70.
            if (particleY <= box.f_82289_) {
                continue;
            }
            final Vec3 center = new Vec3(box.m_82399_().f_82479_, particleY, box.m_82399_().f_82481_);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123809_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.06D, 0.06D, 0.06D, 0.0D);
            // Boxes skipped above do not count, so a burst can emit fewer than targetSamples
            // pairs.
            if (++emitted >= targetSamples) {
                break;
            }
        }
    }

    /**
     * Anchors are valid only when none is the unset default, all four positions differ, and each
     * still holds the barrier anchor block.
     */
    private boolean hasValidAnchors() {
        final List<BlockPos> anchors = this.getAnchors();
        if (anchors.stream().anyMatch(BlockPos.f_121853_::equals)) {
            return false;
        }
        final Set<BlockPos> unique = new HashSet<>(anchors);
        // The sorted list keeps duplicates, so a repeated position shows up only as a set smaller
        // than 4.
        if (unique.size() != 4) {
            return false;
        }
        for (final BlockPos anchor : anchors) {
            if (!this.m_9236_().m_8055_(anchor).m_60713_(ModBlocks.ANTI_SENSEI_BARRIER_ANCHOR.get())) {
                return false;
            }
        }
        return true;
    }

    private boolean areAnchorsPowered() {
        for (final BlockPos anchor : this.getAnchors()) {
            final BlockState state = this.m_9236_().m_8055_(anchor);
            // The anchor block is rechecked before reading POWERED, because the state at that
            // position may have changed since validation.
            if (!state.m_60713_(ModBlocks.ANTI_SENSEI_BARRIER_ANCHOR.get())
                    || !state.m_61143_(AntiSenseiBarrierAnchorBlock.POWERED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places the entity at the mean of the four block centres. Example: anchors at x/z 0 and 10, y
     * 64, give (5.5, 64.5, 5.5).
     */
    private void refreshPositionFromAnchors() {
        final List<BlockPos> anchors = this.getAnchors();
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (final BlockPos anchor : anchors) {
            x += anchor.m_123341_() + 0.5D;
            y += anchor.m_123342_() + 0.5D;
            z += anchor.m_123343_() + 0.5D;
        }
        this.m_6034_(x / anchors.size(), y / anchors.size(), z / anchors.size());
    }

    private BarrierGeometry getOrCreateGeometry() {
        // The signature covers only the anchors. Wall depth depends on terrain read at build time,
        // so later terrain edits are not reflected until the anchors change.
        final int signature = this.computeGeometrySignature();
        if (signature != this.cachedSignature) {
            this.cachedSignature = signature;
            this.cachedShellBoxes = this.buildShellGeometry();
        }
        // A new record is built on each call; its minY and maxY come from the fields set during
        // the last build.
        return new BarrierGeometry(this.cachedShellBoxes, this.cachedMinY, this.cachedMaxY);
    }

    private int computeGeometrySignature() {
        // The same 31-multiplier fold as a list hash over the sorted anchors, so it does not
        // depend on the order anchors were given in.
        int signature = 1;
        for (final BlockPos anchor : this.getAnchors()) {
            signature = 31 * signature + anchor.hashCode();
        }
        return signature;
    }

    private void invalidateGeometryCache() {
        this.cachedSignature = Integer.MIN_VALUE;
        this.cachedShellBoxes = List.of();
    }

    /**
     * Builds the shell from the anchors and records its vertical range in cachedMinY and
     * cachedMaxY. The range is needed by every clip-height calculation.
     */
    private List<AABB> buildShellGeometry() {
        final List<BlockPos> anchors = this.getAnchors();
        // If any anchor is unset, it returns no boxes but still sets a range around the entity's
        // y, so callers that interpolate a height do not read stale values.
        if (anchors.stream().anyMatch(BlockPos.f_121853_::equals)) {
            this.cachedMinY = Mth.m_14107_(this.m_20186_()) - 1;
            this.cachedMaxY = Mth.m_14107_(this.m_20186_()) + DOME_HEIGHT;
            return List.of();
        }

        final List<Vec3> anchorCenters = new ArrayList<>(anchors.size());
        for (final BlockPos anchor : anchors) {
            anchorCenters.add(Vec3.m_82512_(anchor));
        }
        // Anchor centres come from Vec3.m_82512_ and are averaged to give the dome's horizontal
        // centre.
        final Vec3 center = anchorCenters.stream().reduce(Vec3.f_82478_, Vec3::m_82549_).m_82490_(1.0D / anchorCenters.size());
        // Order the anchors by angle around the center so consecutive entries form the perimeter edges.
        anchorCenters.sort(Comparator.comparingDouble(anchorPoint -> Math.atan2(anchorPoint.f_82481_ - center.f_82481_, anchorPoint.f_82479_ - center.f_82479_)));

        // The base layer is the floor of the mean anchor centre height. Example: all anchors at y
        // 64 give centres at 64.5 and a baseY of 64.
        final int baseY = Mth.m_14107_(anchorCenters.stream().mapToDouble(anchorPoint -> anchorPoint.f_82480_).average().orElse(this.m_20186_()));
        double domeRadius = 0.8D;
        for (final Vec3 point : anchorCenters) {
            // The dome reaches 0.85 past the farthest anchor, and is at least 0.8. Example: a 10
            // by 10 square has corners sqrt(50) ≈ 7.07 from the centre, giving about 7.92.
            domeRadius = Math.max(domeRadius, horizontalDistance(point, center) + 0.85D);
        }

        final Map<Long, ColumnSpan> wallColumns = new HashMap<>();
        for (int i = 0; i < anchorCenters.size(); i++) {
            final Vec3 start = anchorCenters.get(i);
            // The modulo closes the loop, so the last anchor connects back to the first.
            final Vec3 end = anchorCenters.get((i + 1) % anchorCenters.size());
            this.collectEdgeColumns(wallColumns, start, end, baseY);
        }
        // Gaps must be sealed after every edge is collected, since gaps appear where edge bands
        // meet at the corners.
        this.sealWallColumnGaps(wallColumns, baseY);

        final List<AABB> boxes = new ArrayList<>(wallColumns.size() + DOME_HEIGHT * 4);
        int minY = Integer.MAX_VALUE;
        int maxY = baseY + DOME_HEIGHT;
        for (final Map.Entry<Long, ColumnSpan> entry : wallColumns.entrySet()) {
            final int x = unpackX(entry.getKey());
            final int z = unpackZ(entry.getKey());
            final ColumnSpan span = entry.getValue();
            // Each wall column becomes one box from its ground depth to the top of baseY, so walls
            // end where the dome's first layer begins.
            boxes.add(new AABB(x, span.minY, z, x + 1.0D, span.maxY + 1.0D, z + 1.0D));
            minY = Math.min(minY, span.minY);
        }
        this.appendDomeShell(boxes, center, baseY, domeRadius);

        // With no wall columns, the range falls back to one block below baseY.
        this.cachedMinY = minY == Integer.MAX_VALUE ? baseY - 1 : minY;
        this.cachedMaxY = maxY;
        // The list is made unmodifiable because the same list is handed out through
        // BarrierGeometry and getRenderableShellBoxes.
        return List.copyOf(boxes);
    }

    private void collectEdgeColumns(final Map<Long, ColumnSpan> wallColumns, final Vec3 start, final Vec3 end, final int baseY) {
        final double edgeLength = horizontalDistance(start, end);
        // The edge is sampled every eighth of a block. Example: a 10-block edge gives 80 steps and
        // 81 samples, so no column along a diagonal is skipped.
        final int steps = Math.max(1, Mth.m_14165_(edgeLength * 8.0D));
        for (int step = 0; step <= steps; step++) {
            final double t = (double) step / steps;
            final double sampleX = Mth.m_14139_(t, start.f_82479_, end.f_82479_);
            final double sampleZ = Mth.m_14139_(t, start.f_82481_, end.f_82481_);
            final int centerX = Mth.m_14107_(sampleX);
            final int centerZ = Mth.m_14107_(sampleZ);

            // The 5 by 5 window around each sample catches every column whose centre lies within
            // the 1.53 band, which makes walls about three blocks thick.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    final int x = centerX + dx;
                    final int z = centerZ + dz;
                    if (distanceToSegmentXZ(x + 0.5D, z + 0.5D, start.f_82479_, start.f_82481_, end.f_82479_, end.f_82481_) > 1.53D) {
                        continue;
                    }
                    final long key = packColumn(x, z);
                    // The heightmap value minus 1 is the terrain level used for this column; the
                    // heightmap type ignores leaves.
                    final int terrainY = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    // The bottom is embedded 6 below the terrain, then limited to between 28 below
                    // baseY and baseY. With baseY 64: terrain 64 gives 58, terrain 19 gives 36,
                    // and terrain 80 gives 64.
                    final int groundY = Mth.m_14045_(terrainY - GROUND_EMBED_DEPTH, baseY - MAX_GROUND_DROP, baseY);
                    final ColumnSpan current = wallColumns.get(key);
                    if (current == null) {
                        wallColumns.put(key, new ColumnSpan(groundY, baseY));
                    } else {
                        // Overlapping samples from adjacent edges merge into one column that takes
                        // the deepest bottom and the highest top.
                        wallColumns.put(key, new ColumnSpan(Math.min(current.minY, groundY), Math.max(current.maxY, baseY)));
                    }
                }
            }
        }
    }

    /**
     * Fills empty columns in and just around the wall's bounding rectangle that have at least 3 of
     * 8 neighbouring wall columns, closing diagonal steps a solid body could slip through.
     */
    private void sealWallColumnGaps(final Map<Long, ColumnSpan> wallColumns, final int baseY) {
        if (wallColumns.isEmpty()) {
            return;
        }

        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (final long key : wallColumns.keySet()) {
            final int x = unpackX(key);
            final int z = unpackZ(key);
            minX = Math.min(minX, x);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxZ = Math.max(maxZ, z);
        }

        // Fills are gathered separately and merged at the end, so a newly added column cannot
        // support another one in the same pass.
        final Map<Long, ColumnSpan> additions = new HashMap<>();
        for (int x = minX - 1; x <= maxX + 1; x++) {
            for (int z = minZ - 1; z <= maxZ + 1; z++) {
                final long key = packColumn(x, z);
                if (wallColumns.containsKey(key)) {
                    continue;
                }

                final ColumnSpan north = wallColumns.get(packColumn(x, z - 1));
                final ColumnSpan south = wallColumns.get(packColumn(x, z + 1));
                final ColumnSpan west = wallColumns.get(packColumn(x - 1, z));
                final ColumnSpan east = wallColumns.get(packColumn(x + 1, z));
                final ColumnSpan nw = wallColumns.get(packColumn(x - 1, z - 1));
                final ColumnSpan ne = wallColumns.get(packColumn(x + 1, z - 1));
                final ColumnSpan sw = wallColumns.get(packColumn(x - 1, z + 1));
                final ColumnSpan se = wallColumns.get(packColumn(x + 1, z + 1));

                int support = 0;
                support += north != null ? 1 : 0;
                support += south != null ? 1 : 0;
                support += west != null ? 1 : 0;
                support += east != null ? 1 : 0;
                support += nw != null ? 1 : 0;
                support += ne != null ? 1 : 0;
                support += sw != null ? 1 : 0;
                support += se != null ? 1 : 0;

                if (support >= 3) {
                    final int terrainY = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    final int groundY = Mth.m_14045_(terrainY - GROUND_EMBED_DEPTH, baseY - MAX_GROUND_DROP, baseY);
                    int minY = baseY;
                    int maxY = baseY;
                    final ColumnSpan[] neighbors = new ColumnSpan[] {north, south, west, east, nw, ne, sw, se};
                    for (final ColumnSpan neighbor : neighbors) {
                        if (neighbor != null) {
                            minY = Math.min(minY, neighbor.minY);
                            maxY = Math.max(maxY, neighbor.maxY);
                        }
                    }
                    // A filled column spans from the deepest bottom of its neighbours or its own
                    // ground, whichever is lower, up to their highest top.
                    additions.put(key, new ColumnSpan(Math.min(minY, groundY), Math.max(maxY, baseY)));
                }
            }
        }
        wallColumns.putAll(additions);
    }

    /**
     * Walks back along the reversed motion in small steps and returns the first clear position
     * found after passing through the shell. This is the side the body came from.
     */
    private Vec3 findStableRollbackPosition(final KorosenseiEntity korosensei, final Vec3 motion) {
        final Vec3 current = korosensei.m_20182_();
        // With almost no motion there is no direction to walk back along, so the body stays where
        // it is.
        if (motion.m_82556_() < 1.0E-6D) {
            return current;
        }

        // At least three samples, or six per block of motion. Example: motion of length 1.2 gives
        // ceil(7.2) = 8 samples of 0.15 each.
        final int samples = Math.max(3, Mth.m_14165_(motion.m_82553_() * 6.0D));
        Vec3 best = current.m_82546_(motion.m_82490_(0.92D));
        boolean crossedShell = false;
        for (int step = 1; step <= samples; step++) {
            final double progress = (double) step / samples;
            final Vec3 candidate = current.m_82546_(motion.m_82490_(progress));
            // The entity's current box is moved by the candidate's offset and padded the same way
            // as the contact check box.
            final AABB candidateBox = korosensei.m_20191_()
                    .m_82383_(candidate.m_82546_(current))
                    .m_82377_(0.05D, 0.02D, 0.05D);
            if (this.intersectsBarrier(candidateBox)) {
                crossedShell = true;
            } else if (crossedShell) {
                return candidate;
            }
            best = candidate;
        }
        // If no clear position after the shell is found, the full step back, current minus motion,
        // is returned.
        return best;
    }

    private void appendDomeShell(final List<AABB> boxes, final Vec3 center, final int baseY, final double domeRadius) {
        // Layer 15 gives dy = 15.5 / 15, above 1, so its radius is 0 and it is skipped; the dome
        // actually occupies layers 0 to 14.
        for (int layer = 0; layer <= DOME_HEIGHT; layer++) {
            final double dy = (layer + 0.5D) / DOME_HEIGHT;
            // Radius follows a quarter circle of height. Example: with domeRadius 7.92, layer 0
            // gets about 7.91 and layer 14 gets 7.92 × sqrt(1 − 0.967²) ≈ 2.03.
            final double radiusFactor = Math.sqrt(Math.max(0.0D, 1.0D - dy * dy));
            final double radius = domeRadius * radiusFactor;
            if (radius < 0.22D) {
                continue;
            }

            // Upper and narrow layers are filled completely instead of forming a ring.
            final boolean solidCap = dy >= DOME_SOLID_CAP_START || radius < 1.45D;
            // Rings thin with height, from 0.56 at the bottom to 0.30 at the top. Example: layer 0
            // has a thickness of about 0.55, so with outer 8.57 and inner 7.36 the ring is about
            // 1.2 wide.
            final double shellThickness = solidCap ? 0.0D : Mth.m_14139_(dy, 0.56D, 0.30D);
            final double outer = radius + (solidCap ? 0.72D : 0.66D);
            final double inner = solidCap ? 0.0D : Math.max(0.0D, radius - shellThickness);
            final double minY = baseY + layer;
            final double maxY = minY + 1.0D;

            final int blockMinX = Mth.m_14107_(center.f_82479_ - outer);
            final int blockMaxX = Mth.m_14165_(center.f_82479_ + outer);
            final int blockMinZ = Mth.m_14107_(center.f_82481_ - outer);
            final int blockMaxZ = Mth.m_14165_(center.f_82481_ + outer);
            final Set<Long> layerCells = new HashSet<>();

            // A cell is kept by the distance of its centre to the dome axis, so one block column
            // spans each one-block-tall layer.
            for (int x = blockMinX; x < blockMaxX; x++) {
                for (int z = blockMinZ; z < blockMaxZ; z++) {
                    final double centerX = x + 0.5D;
                    final double centerZ = z + 0.5D;
                    final double distance = horizontalDistance(centerX, centerZ, center.f_82479_, center.f_82481_);
                    if (distance > outer) {
                        continue;
                    }
                    if (!solidCap && distance < inner) {
                        continue;
                    }
                    layerCells.add(packColumn(x, z));
                }
            }

            // Rings drawn from cell centres leave diagonal holes, so gaps are sealed layer by
            // layer before the boxes are made.
            sealDomeLayerGaps(layerCells, center, outer, inner, solidCap);

            for (final long cell : layerCells) {
                final int x = unpackX(cell);
                final int z = unpackZ(cell);
                boxes.add(new AABB(x, minY, z, x + 1.0D, maxY, z + 1.0D));
            }
        }
    }

    /**
     * Adds empty cells in or around the layer's bounds that lie within outer and have enough of
     * their 8 neighbours filled. Discs need 2 neighbours and rings need 4.
     */
    private void sealDomeLayerGaps(final Set<Long> layerCells, final Vec3 center, final double outer, final double inner, final boolean solidCap) {
        if (layerCells.isEmpty()) {
            return;
        }

        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (final long cell : layerCells) {
            final int x = unpackX(cell);
            final int z = unpackZ(cell);
            minX = Math.min(minX, x);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxZ = Math.max(maxZ, z);
        }

        final Set<Long> additions = new HashSet<>();
        for (int x = minX - 1; x <= maxX + 1; x++) {
            for (int z = minZ - 1; z <= maxZ + 1; z++) {
                final long key = packColumn(x, z);
                if (layerCells.contains(key)) {
                    continue;
                }
                final double distance = horizontalDistance(x + 0.5D, z + 0.5D, center.f_82479_, center.f_82481_);
                if (distance > outer) {
                    continue;
                }
                // Ring fills may go up to 0.42 inside the inner radius, which thickens the ring
                // slightly where it is patchy.
                if (!solidCap && distance < Math.max(0.0D, inner - 0.42D)) {
                    continue;
                }

                int support = 0;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) {
                            continue;
                        }
                        if (layerCells.contains(packColumn(x + dx, z + dz))) {
                            support++;
                        }
                    }
                }

                if (support >= (solidCap ? 2 : 4)) {
                    additions.add(key);
                }
            }
        }
        // Merged after the scan, so fills do not chain across a layer in a single pass.
        layerCells.addAll(additions);
    }

    @Nullable
    private AABB toActiveBox(final AABB shellBox, final double activeMaxY) {
        if (shellBox.f_82289_ >= activeMaxY + 1.0E-4D) {
            return null;
        }
        return shellBox.f_82292_ <= activeMaxY + 1.0E-4D
                ? shellBox
                : new AABB(shellBox.f_82288_, shellBox.f_82289_, shellBox.f_82290_, shellBox.f_82291_, activeMaxY, shellBox.f_82293_);
    }

    // Grows a shell box into its hit volume, reaching further downward than upward.
    private AABB toCollisionBox(final AABB box) {
        // Example: a unit box at (10, 64, 10) becomes x and z 9.62 to 11.38, and y 62.8 to 65.28.
        return new AABB(
                box.f_82288_ - COLLISION_MARGIN_XZ,
                box.f_82289_ - LOWER_COLLISION_EXTENSION,
                box.f_82290_ - COLLISION_MARGIN_XZ,
                box.f_82291_ + COLLISION_MARGIN_XZ,
                box.f_82292_ + COLLISION_MARGIN_Y,
                box.f_82293_ + COLLISION_MARGIN_XZ
        );
    }

    private void addBoxIfValid(final List<AABB> boxes, final double minX, final double minY, final double minZ,
                               final double maxX, final double maxY, final double maxZ) {
        // Any extent of 0.02 or less counts as empty, and no box is added.
        if (maxX - minX <= 0.02D || maxY - minY <= 0.02D || maxZ - minZ <= 0.02D) {
            return;
        }
        boxes.add(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    /**
     * Returns the bounds of every shell box, ignoring progress. When there is no geometry, it
     * returns a 64 by 36 by 64 region centred on the entity.
     */
    private AABB computeSearchBounds() {
        final BarrierGeometry geometry = this.getOrCreateGeometry();
        if (geometry.shellBoxes.isEmpty()) {
            return new AABB(this.m_20182_(), this.m_20182_()).m_82377_(32.0D, 18.0D, 32.0D);
        }
        AABB bounds = geometry.shellBoxes.get(0);
        for (int i = 1; i < geometry.shellBoxes.size(); i++) {
            bounds = union(bounds, geometry.shellBoxes.get(i));
        }
        return bounds;
    }

    private static AABB union(final AABB first, final AABB second) {
        return new AABB(
                Math.min(first.f_82288_, second.f_82288_),
                Math.min(first.f_82289_, second.f_82289_),
                Math.min(first.f_82290_, second.f_82290_),
                Math.max(first.f_82291_, second.f_82291_),
                Math.max(first.f_82292_, second.f_82292_),
                Math.max(first.f_82293_, second.f_82293_)
        );
    }

    /**
     * Returns the distance from a point to a segment, ignoring y. Example: the point (5, 3)
     * against (0, 0)–(10, 0) gives 3; the point (−4, 3) clamps to the start and gives 5.
     */
    private static double distanceToSegmentXZ(final double px, final double pz, final double ax, final double az, final double bx, final double bz) {
        final double abx = bx - ax;
        final double abz = bz - az;
        final double apx = px - ax;
        final double apz = pz - az;
        final double lengthSqr = abx * abx + abz * abz;
        // A degenerate segment would divide by almost zero, so the distance to its start point is
        // used instead.
        if (lengthSqr < 1.0E-6D) {
            return Math.sqrt(apx * apx + apz * apz);
        }
        final double t = Mth.m_14008_((apx * abx + apz * abz) / lengthSqr, 0.0D, 1.0D);
        final double closestX = ax + abx * t;
        final double closestZ = az + abz * t;
        final double dx = px - closestX;
        final double dz = pz - closestZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double horizontalDistance(final Vec3 first, final Vec3 second) {
        final double dx = first.f_82479_ - second.f_82479_;
        final double dz = first.f_82481_ - second.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double horizontalDistance(final double firstX, final double firstZ, final double secondX, final double secondZ) {
        final double dx = firstX - secondX;
        final double dz = firstZ - secondZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    // x goes into the high 32 bits, z into the low 32 bits.
    private static long packColumn(final int x, final int z) {
        // The mask stops a negative z from sign-extending into x's bits. Because the low half of
        // the shifted x is zero, the XOR acts as an OR.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static int unpackX(final long packed) {
        // The arithmetic shift restores a negative x. Example: packing −1 and −2 and unpacking
        // returns −1 and −2.
        return (int) (packed >> 32);
    }

    private static int unpackZ(final long packed) {
        return (int) packed;
    }

    /**
     * Copies the input and then sorts by x, then z, then y, so the caller's list is not reordered.
     */
    private static List<BlockPos> normalizeAnchors(final List<BlockPos> anchors) {
        final List<BlockPos> normalized = new ArrayList<>(anchors);
        normalized.sort(Comparator
                .comparingInt(BlockPos::m_123341_)
                .thenComparingInt(BlockPos::m_123343_)
                .thenComparingInt(BlockPos::m_123342_));
        return normalized;
    }

    @Nullable
    public static AntiSenseiBarrierFieldEntity findByAnchors(final Level level, final List<BlockPos> anchors) {
        final List<BlockPos> normalized = normalizeAnchors(anchors);
        Vec3 center = Vec3.f_82478_;
        double radius = 0.0D;
        for (final BlockPos anchor : normalized) {
            center = center.m_82549_(Vec3.m_82512_(anchor));
        }
        center = center.m_82490_(1.0D / normalized.size());
        for (final BlockPos anchor : normalized) {
            radius = Math.max(radius, Vec3.m_82512_(anchor).m_82554_(center));
        }
        // The search box extends 10 beyond the anchors' spread horizontally and DOME_HEIGHT + 38 =
        // 53 vertically from their centre.
        final AABB searchBox = new AABB(center, center).m_82377_(radius + 10.0D, DOME_HEIGHT + 38.0D, radius + 10.0D);
        for (final AntiSenseiBarrierFieldEntity candidate : level.m_6443_(AntiSenseiBarrierFieldEntity.class, searchBox, Entity::m_6084_)) {
            if (candidate.matchesAnchors(normalized)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Sums the weighted nearby-shell counts of every deployed field in range. The search box is
     * padded to suit the size of a field.
     */
    public static int countBarrierHazards(final Level level, final Vec3 position, final double radius) {
        final AABB searchBox = new AABB(position, position).m_82377_(radius + 36.0D, radius + 18.0D, radius + 36.0D);
        int count = 0;
        for (final AntiSenseiBarrierFieldEntity field : level.m_6443_(
                AntiSenseiBarrierFieldEntity.class,
                searchBox,
                AntiSenseiBarrierFieldEntity::isBarrierDeployed
        )) {
            count += field.countNearbyShellBlocks(position, radius);
        }
        return count;
    }

    /**
     * A block is protected if it is an anchor block itself, or if it lies within one block of any
     * anchor of a live field nearby, whether or not that field is deployed.
     */
    public static boolean isProtectedBlock(final Level level, final BlockPos pos) {
        if (level.m_8055_(pos).m_60713_(ModBlocks.ANTI_SENSEI_BARRIER_ANCHOR.get())) {
            return true;
        }

        // The search box is 12 by 8 by 12 around the block.
        final AABB searchBox = new AABB(Vec3.m_82512_(pos), Vec3.m_82512_(pos)).m_82377_(12.0D, 8.0D, 12.0D);
        for (final AntiSenseiBarrierFieldEntity field : level.m_6443_(AntiSenseiBarrierFieldEntity.class, searchBox, Entity::m_6084_)) {
            if (field.protectsBlock(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields are searched within 18 of the box, which is assumed to exceed any distance between a
     * field's position and the shell boxes it could hit.
     */
    public static boolean isBlocked(final Level level, final AABB box) {
        final AABB searchBox = box.m_82400_(18.0D);
        for (final AntiSenseiBarrierFieldEntity field : level.m_6443_(
                AntiSenseiBarrierFieldEntity.class,
                searchBox,
                AntiSenseiBarrierFieldEntity::isBarrierDeployed
        )) {
            if (field.intersectsBarrier(box)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether moving baseBox from its place by to − from would touch any deployed shell
     * along the way.
     */
    public static boolean isPathBlocked(final Level level, final AABB baseBox, final Vec3 from, final Vec3 to) {
        final Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 1.0E-6D) {
            return isBlocked(level, baseBox);
        }

        final AABB endBox = baseBox.m_82383_(delta);
        final AABB searchBox = union(baseBox, endBox).m_82400_(18.0D);
        // The fields are fetched once for the whole sweep rather than once for each step.
        final List<AntiSenseiBarrierFieldEntity> fields = level.m_6443_(
                AntiSenseiBarrierFieldEntity.class,
                searchBox,
                AntiSenseiBarrierFieldEntity::isBarrierDeployed
        );
        if (fields.isEmpty()) {
            return false;
        }

        // Sweep the box along the path in small steps so thin shell segments cannot be skipped.
        final int steps = Math.max(10, Mth.m_14165_(Math.sqrt(delta.m_82556_()) * 24.0D));
        Vec3 previousOffset = Vec3.f_82478_;
        for (int step = 0; step <= steps; step++) {
            final double progress = (double) step / steps;
            final Vec3 currentOffset = delta.m_82490_(progress);
            final AABB sampledBox = union(baseBox.m_82383_(previousOffset), baseBox.m_82383_(currentOffset));
            for (final AntiSenseiBarrierFieldEntity field : fields) {
                if (field.intersectsBarrier(sampledBox)) {
                    return true;
                }
            }
            previousOffset = currentOffset;
        }
        return false;
    }

    @Nullable
    public static Vec3 findNearestBarrierCenter(final Level level, final AABB box) {
        final AABB searchBox = box.m_82400_(18.0D);
        final Vec3 reference = box.m_82399_();
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (final AntiSenseiBarrierFieldEntity field : level.m_6443_(
                AntiSenseiBarrierFieldEntity.class,
                searchBox,
                AntiSenseiBarrierFieldEntity::isBarrierDeployed
        )) {
            final Vec3 center = field.findNearestBarrierCenter(box);
            if (center == null) {
                continue;
            }
            final double distance = center.m_82557_(reference);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = center;
            }
        }
        return best;
    }

    /**
     * Compares each axis separately, so the protected zone around each anchor is a 3 by 3 by 3
     * cube. Example: an anchor at (10, 64, 10) covers x 9 to 11, y 63 to 65 and z 9 to 11.
     */
    private boolean protectsBlock(final BlockPos pos) {
        for (final BlockPos anchor : this.getAnchors()) {
            if (Math.abs(pos.m_123341_() - anchor.m_123341_()) <= ANCHOR_PROTECTION_RADIUS
                    && Math.abs(pos.m_123342_() - anchor.m_123342_()) <= ANCHOR_PROTECTION_RADIUS
                    && Math.abs(pos.m_123343_() - anchor.m_123343_()) <= ANCHOR_PROTECTION_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the cached boxes together with the vertical range used to work out the clip height.
     */
    private record BarrierGeometry(List<AABB> shellBoxes, int minY, int maxY) {
    }

    /**
     * Holds the inclusive block y range of one wall column. The box built from it ends at maxY +
     * 1.
     */
    private static final class ColumnSpan {
        private final int minY;
        private final int maxY;

        private ColumnSpan(final int minY, final int maxY) {
            this.minY = minY;
            this.maxY = maxY;
        }
    }
}
