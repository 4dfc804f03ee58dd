/*
 * A thrown projectile that runs deployNet once on hitting an entity or a block, and calls
 * m_146870_ once f_19797_ passes 60. deployNet acts only on a ServerLevel. There it shows
 * particles and plays a sound, then calls applyCaptureNet on each live KorosenseiEntity in range
 * with a duration and strength that fall off with distance. It also applies a MobEffects effect to
 * every live LivingEntity in range other than the owner. skillPotency, set before launch, widens
 * the range and strengthens the net.
 */
package jp.soldemex.ansatsuclassroom.world.entity.projectile;

import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class AntiSenseiCaptureNetEntity extends ThrowableItemProjectile implements KorosenseiEffectiveAttack {
    /**
     * Bounded by setSkillPotency to 0.5 to 3.0; 1.0 leaves every formula at its base value.
     */
    private float skillPotency = 1.0F;

    public AntiSenseiCaptureNetEntity(
            EntityType<? extends AntiSenseiCaptureNetEntity> entityType,
            Level level) {
        super(entityType, level);
    }

    public AntiSenseiCaptureNetEntity(Level level, LivingEntity owner) {
        super(ModEntities.ANTI_SENSEI_CAPTURE_NET.get(), owner, level);
        // Sets the carried stack to the same item that m_7881_ returns.
        m_37446_(new ItemStack(Items.f_41863_));
    }

    @Override
    protected Item m_7881_() {
        return Items.f_41863_;
    }

    @Override
    protected float m_7139_() {
        // Compare 0.025 for the knife and 0.0 for the bullet.
        return 0.03F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19797_ > 60) {
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        deployNet();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        deployNet();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public float korosenseiDamageFactor() {
        // Fixed values; unlike the bullet's, these have no setters.
        return 0.24F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }

    public void setSkillPotency(float skillPotency) {
        this.skillPotency = Mth.m_14036_(skillPotency, 0.5F, 3.0F);
    }

    private void deployNet() {
        // On a level that is not a ServerLevel nothing is deployed and only m_146870_ runs.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            m_146870_();
            return;
        }

        float potency = this.skillPotency;
        // The radius grows by 0.26 per potency unit above 1: potency 1 gives 4.8, potency 3 gives
        // 4.8 × 1.52 = 7.296, and potency 0.5 gives 4.8 × 0.87 = 4.176.
        double radius = 4.8D * (1.0D + (potency - 1.0F) * 0.26D);
        ItemParticleOption particle = new ItemParticleOption(
                ParticleTypes.f_123752_,
                new ItemStack(Items.f_41863_));
        serverLevel.m_8767_(
                particle,
                m_20185_(),
                m_20186_() + 0.15D,
                m_20189_(),
                48,
                0.8D,
                0.35D,
                0.8D,
                0.06D);
        serverLevel.m_8767_(
                ParticleTypes.f_123796_,
                m_20185_(),
                m_20186_() + 0.12D,
                m_20189_(),
                24,
                0.75D,
                0.2D,
                0.75D,
                0.02D);
        serverLevel.m_8767_(
                ParticleTypes.f_123797_,
                m_20185_(),
                m_20186_() + 0.12D,
                m_20189_(),
                16,
                0.55D,
                0.2D,
                0.55D,
                0.08D);
        m_9236_().m_5594_(
                null,
                m_20183_(),
                SoundEvents.f_12639_,
                SoundSource.PLAYERS,
                1.0F,
                0.75F);

        for (KorosenseiEntity korosensei : m_9236_()
                .m_6443_(
                        KorosenseiEntity.class,
                        m_20191_().m_82400_(radius),
                        LivingEntity::m_6084_)) {
            // scale falls from 1 at the centre to a floor of 0.55, which it reaches at 0.45 of the
            // radius and beyond.
            float scale = (float) Math.max(0.55D, 1.0D - m_20270_(korosensei) / radius);
            // At potency 1 the first value runs from round(50 + 24) = 74 down to round(50 + 13.2)
            // = 63, and the second from 1.7 down to 1.34. At potency 3 they are multiplied by 1.6
            // and 1.44, so the centre gives 118 and 2.448.
            korosensei.applyCaptureNet(
                    m_19749_(),
                    Math.round((50.0F + scale * 24.0F) * (1.0F + (potency - 1.0F) * 0.3F)),
                    (0.9F + scale * 0.8F) * (1.0F + (potency - 1.0F) * 0.22F));
        }

        for (LivingEntity living : m_9236_()
                .m_6443_(
                        LivingEntity.class,
                        m_20191_().m_82400_(radius),
                        entity -> entity.m_6084_() && entity != m_19749_())) {
            // 40 and 2 are the effect's duration in ticks and its amplifier.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
        }

        m_146870_();
    }
}
