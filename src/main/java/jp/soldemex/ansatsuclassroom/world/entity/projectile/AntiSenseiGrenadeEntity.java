/*
 * A thrown grenade that freezes at an anchor point once it hits an entity or block, gives off
 * particles for FUSE_TICKS passes and then bursts. The burst acts only on a ServerLevel. It fires
 * rings of AntiSenseiBulletEntity pellets outward, each with a damage factor and a small curve,
 * plus a homing target when the unique KorosenseiEntity is alive and close enough. It then
 * triggers an explosion, shows effects and calls m_146870_. Powder loading comes from the carried
 * item stack and raises pellet counts, speed, damage, homing range and blast power; skillPotency
 * scales the same values.
 */
package jp.soldemex.ansatsuclassroom.world.entity.projectile;

import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class AntiSenseiGrenadeEntity extends ThrowableItemProjectile {
    /**
     * The starting countdown, counted in armed passes of m_8119_ rather than from launch.
     */
    private static final int FUSE_TICKS = 40;

    private boolean armed;
    private int countdown = FUSE_TICKS;
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    /**
     * Set together with armed in armAt; while it is set, each pass moves the grenade back to the
     * anchor.
     */
    private boolean anchored;
    private float skillPotency = 1.0F;

    public AntiSenseiGrenadeEntity(
            EntityType<? extends AntiSenseiGrenadeEntity> entityType,
            Level level) {
        super(entityType, level);
    }

    /**
     * stack is applied first. When powderLoaded is true, the powder grenade item is applied after
     * it, and that is the item isPowderLoaded tests for.
     */
    public AntiSenseiGrenadeEntity(
            Level level,
            LivingEntity owner,
            ItemStack stack,
            boolean powderLoaded) {
        super(ModEntities.ANTI_SENSEI_GRENADE.get(), owner, level);
        m_37446_(stack);
        if (powderLoaded) {
            m_37446_(new ItemStack(ModItems.POWDER_PACKED_ANTI_SENSEI_GRENADE.get()));
        }
    }

    @Override
    protected Item m_7881_() {
        return ModItems.ANTI_SENSEI_GRENADE.get();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Until it is armed, it does nothing beyond the inherited thrown-item behaviour.
        if (!armed) {
            return;
        }

        if (anchored) {
            m_6034_(anchorX, anchorY, anchorZ);
        }
        // Each armed pass clears f_19794_ and zeroes motion, so the grenade stays at its anchor.
        this.f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        // Particles appear on every third f_19797_, with more of them when powder loaded.
        if (this.f_19797_ % 3 == 0 && m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    m_20185_(),
                    m_20186_() + 0.18D,
                    m_20189_(),
                    isPowderLoaded() ? 8 : 5,
                    0.09D,
                    0.06D,
                    0.09D,
                    0.01D);
            serverLevel.m_8767_(
                    ParticleTypes.f_123797_,
                    m_20185_(),
                    m_20186_() + 0.12D,
                    m_20189_(),
                    isPowderLoaded() ? 5 : 3,
                    0.1D,
                    0.08D,
                    0.1D,
                    0.03D);
        }

        // countdown starts at 40, so burst runs on the 40th armed pass.
        countdown--;
        if (countdown <= 0) {
            burst();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Anchors 0.18 above the hit location.
        armAt(result.m_82450_().m_82520_(0.0D, 0.18D, 0.0D));
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Pushes the anchor 0.18 out from the struck face along its normal and 0.04 up, so a hit
        // on a top face at y = 64 anchors at y = 64.22. super.m_8060_ is not called here.
        Direction direction = result.m_82434_();
        Vec3 normal = new Vec3(
                direction.m_122429_(),
                direction.m_122430_(),
                direction.m_122431_());
        armAt(result.m_82450_().m_82549_(normal.m_82490_(0.18D)).m_82520_(0.0D, 0.04D, 0.0D));
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    public void setSkillPotency(float skillPotency) {
        this.skillPotency = Mth.m_14036_(skillPotency, 0.5F, 3.0F);
    }

    /**
     * Runs only once, because armed stays set and later hits are ignored. It stores the anchor,
     * moves there, calls m_20242_(true), zeroes motion and plays a sound pitched higher when
     * powder loaded.
     */
    private void armAt(Vec3 anchor) {
        if (armed) {
            return;
        }

        armed = true;
        anchored = true;
        anchorX = anchor.f_82479_;
        anchorY = anchor.f_82480_;
        anchorZ = anchor.f_82481_;
        m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        m_9236_().m_5594_(
                null,
                m_20183_(),
                SoundEvents.f_12444_,
                SoundSource.PLAYERS,
                0.7F,
                isPowderLoaded() ? 1.45F : 1.1F);
    }

    private void burst() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            m_146870_();
            return;
        }

        float potency = this.skillPotency;
        // Potency above 1 adds 35% per unit to a base of 28 (40 when powder loaded), and the max
        // keeps potency below 1 from lowering it; potency 3 gives round(28 × 1.7) = 48, or 68
        // powder loaded.
        int horizontalSteps = Math.max(
                isPowderLoaded() ? 40 : 28,
                Math.round((isPowderLoaded() ? 40 : 28) * (1.0F + (potency - 1.0F) * 0.35F)));
        // Same pattern at 18% per unit on 5 (6 powder loaded); potency 3 gives 7 or 8. At potency
        // 1 the burst has 5 × 28 = 140 pellets, or 6 × 40 = 240 powder loaded.
        int verticalRings = Math.max(
                isPowderLoaded() ? 6 : 5,
                Math.round((isPowderLoaded() ? 6 : 5) * (1.0F + (potency - 1.0F) * 0.18F)));
        // Speed and damage factor have no floor, so potency 0.5 lowers them; the plain damage
        // factor becomes 0.22 × 0.83 = 0.1826.
        float speed = (isPowderLoaded() ? 5.8F : 4.4F) * (1.0F + (potency - 1.0F) * 0.22F);
        float damageFactor = (isPowderLoaded() ? 0.34F : 0.22F) * (1.0F + (potency - 1.0F) * 0.34F);
        // Homing needs findUnique to return a live KorosenseiEntity whose m_20280_ from the
        // grenade is at most 576 when powder loaded, or 324 otherwise; if not, the pellets fly
        // unguided.
        KorosenseiEntity korosensei = KorosenseiEntity.findUnique(serverLevel);
        boolean homing = korosensei != null
                && korosensei.m_6084_()
                && m_20280_(korosensei) <= (isPowderLoaded() ? 576.0D : 324.0D);
        // At potency 1 this is 0.09 or 0.16. The bullet steers on every pass only from 0.16 up, so
        // plain pellets steer every other pass until potency reaches about 2.73.
        float trackingStrength = (isPowderLoaded() ? 0.16F : 0.09F) * (1.0F + (potency - 1.0F) * 0.45F);

        // Fires pellets in rings of evenly spaced directions around the grenade.
        for (int ring = 0; ring < verticalRings; ring++) {
            // Rings are spaced evenly in pitch from -0.45 to 0.45; with 5 rings the values are
            // -0.45, -0.225, 0, 0.225 and 0.45.
            double pitch = verticalRings == 1 ? 0.0D : -0.45D + (0.90D / (verticalRings - 1)) * ring;
            for (int step = 0; step < horizontalSteps; step++) {
                // The horizontal steps split the full circle evenly, so 28 steps are about 12.9
                // degrees apart.
                double angle = Math.PI * 2.0D * step / horizontalSteps;
                Vec3 direction = new Vec3(Math.cos(angle), pitch, Math.sin(angle)).m_82541_();
                // Pellets take the grenade's owner when it is a LivingEntity, so a Player owner
                // gets the pellets' hit and near-miss reports; otherwise they are built without an
                // owner.
                AntiSenseiBulletEntity pellet = m_19749_() instanceof LivingEntity owner
                        ? new AntiSenseiBulletEntity(serverLevel, owner)
                        : new AntiSenseiBulletEntity(
                                ModEntities.ANTI_SENSEI_BULLET.get(),
                                serverLevel);

                // Spawns 0.16 above the grenade.
                pellet.m_6034_(m_20185_(), m_20186_() + 0.16D, m_20189_());
                pellet.setKorosenseiDamageFactor(damageFactor);
                pellet.setNormalMobDamage(0.1F);
                pellet.m_6686_(
                        direction.f_82479_,
                        direction.f_82480_,
                        direction.f_82481_,
                        speed,
                        isPowderLoaded() ? 0.01F : 0.03F);
                // The sideways bend is sin(angle) × 0.02 and the lift is cos(angle) × 0.004. At
                // angle 90° that gives a bend of 0.02 and a lift of about 0, and at angle 0 a bend
                // of 0 and a lift of 0.004. The guidance delay is 1 pass when powder loaded, else
                // 2.
                pellet.configureFlightPattern(
                        isPowderLoaded() ? 1 : 2,
                        (float) (Math.sin(angle) * 0.02D),
                        (float) (Math.cos(angle) * 0.004D));
                if (homing) {
                    pellet.setHomingTarget(korosensei, trackingStrength);
                }
                serverLevel.m_7967_(pellet);
            }
        }

        // The base power of 3.1 (4.8 powder loaded) grows by 48% per potency unit above 1; potency
        // 3 gives 3.1 × 1.96 = 6.076, or 9.408.
        float explosionPower = (isPowderLoaded() ? 4.8F : 3.1F) * (1.0F + (potency - 1.0F) * 0.48F);
        serverLevel.m_254849_(
                this,
                m_20185_(),
                m_20186_() + 0.12D,
                m_20189_(),
                explosionPower,
                Level.ExplosionInteraction.MOB);
        serverLevel.m_8767_(
                ParticleTypes.f_123747_,
                m_20185_(),
                m_20186_() + 0.10D,
                m_20189_(),
                2,
                0.0D,
                0.0D,
                0.0D,
                0.0D);
        serverLevel.m_8767_(
                ParticleTypes.f_123812_,
                m_20185_(),
                m_20186_() + 0.10D,
                m_20189_(),
                isPowderLoaded() ? 3 : 2,
                0.0D,
                0.0D,
                0.0D,
                0.0D);
        serverLevel.m_8767_(
                ParticleTypes.f_175830_,
                m_20185_(),
                m_20186_() + 0.10D,
                m_20189_(),
                Math.round((isPowderLoaded() ? 120 : 68) * (1.0F + (potency - 1.0F) * 0.4F)),
                0.58D,
                0.40D,
                0.58D,
                0.28D);
        serverLevel.m_8767_(
                ParticleTypes.f_123762_,
                m_20185_(),
                m_20186_() + 0.10D,
                m_20189_(),
                Math.round((isPowderLoaded() ? 64 : 36) * (1.0F + (potency - 1.0F) * 0.30F)),
                0.40D,
                0.28D,
                0.40D,
                0.07D);
        serverLevel.m_8767_(
                ParticleTypes.f_123796_,
                m_20185_(),
                m_20186_() + 0.10D,
                m_20189_(),
                Math.round((isPowderLoaded() ? 52 : 26) * (1.0F + (potency - 1.0F) * 0.30F)),
                0.52D,
                0.34D,
                0.52D,
                0.06D);
        m_9236_().m_5594_(
                null,
                m_20183_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                isPowderLoaded() ? 1.45F : 1.1F,
                isPowderLoaded() ? 0.88F : 1.0F);
        m_146870_();
    }

    /**
     * Tests the stack from m_7846_ against the powder grenade item, the same item the constructor
     * applies when powderLoaded is true.
     */
    private boolean isPowderLoaded() {
        return m_7846_().m_150930_(ModItems.POWDER_PACKED_ANTI_SENSEI_GRENADE.get());
    }
}
