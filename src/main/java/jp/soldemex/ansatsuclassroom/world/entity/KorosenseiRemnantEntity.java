/*
 * Loose entity for a detached body part, with two synced values: the part's ordinal and a
 * durability that starts at 6.0. Each tick it adjusts and applies its velocity with bounce and
 * damping, and turns its yaw according to its motion. On the server it is removed after 6000 ticks
 * or once hits drain its durability. The Lifetime, BodyPart and Durability keys carry its state
 * across saves.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class KorosenseiRemnantEntity extends Entity {
    private static final EntityDataAccessor<Integer> BODY_PART = SynchedEntityData.m_135353_(KorosenseiRemnantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DURABILITY = SynchedEntityData.m_135353_(KorosenseiRemnantEntity.class, EntityDataSerializers.f_135029_);
    /**
     * 20 * 300 = 6000 ticks.
     */
    private static final int MAX_LIFETIME_TICKS = 20 * 300;

    /**
     * Advanced only when f_46443_ is false, and saved under "Lifetime", so the countdown resumes
     * after a reload instead of restarting.
     */
    private int lifetime;

    public KorosenseiRemnantEntity(EntityType<? extends KorosenseiRemnantEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // Defaults are the CORE ordinal and 6.0 durability, so a remnant that is spawned without
        // setBodyPart shows CORE.
        this.f_19804_.m_135372_(BODY_PART, KorosenseiBodyPart.CORE.ordinal());
        this.f_19804_.m_135372_(DURABILITY, 6.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Unless m_20068_ returns true, 0.08 is subtracted from the y velocity before the move,
        // each tick.
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, -0.08, 0.0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 velocity = this.m_20184_();
        // After the move, when m_20096_ is true, x and z are scaled by 0.82 and y is flipped and
        // scaled by 0.25. For example, a y of -0.4 becomes 0.1 upward. Otherwise all three
        // components are scaled by 0.98.
        if (this.m_20096_()) {
            this.m_20334_(velocity.f_82479_ * 0.82, velocity.f_82480_ * -0.25, velocity.f_82481_ * 0.82);
        } else {
            this.m_20256_(velocity.m_82490_(0.98));
        }
        // The yaw grows by the post-damping velocity's m_165924_ value times 14; a value of 0.5
        // adds 7 per tick.
        this.m_146922_(this.m_146908_() + (float)this.m_20184_().m_165924_() * 14.0F);
        this.f_19859_ = this.m_146908_();
        if (!this.m_9236_().f_46443_) {
            this.lifetime++;
            if (this.lifetime >= MAX_LIFETIME_TICKS) {
                this.m_146870_();
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // BodyPart goes through byIndex, so an out-of-range saved number loads as CORE. Durability
        // is overwritten only when m_128441_ reports the key, otherwise the 6.0 default stays.
        this.lifetime = tag.m_128451_("Lifetime");
        this.setBodyPart(KorosenseiBodyPart.byIndex(tag.m_128451_("BodyPart")));
        if (tag.m_128441_("Durability")) {
            this.f_19804_.m_135381_(DURABILITY, tag.m_128457_("Durability"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", this.lifetime);
        tag.m_128405_("BodyPart", this.getBodyPart().ordinal());
        tag.m_128350_("Durability", this.f_19804_.m_135370_(DURABILITY));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        if (!this.m_9236_().f_46443_) {
            float remaining = Math.max(0.0F, this.f_19804_.m_135370_(DURABILITY) - Math.max(1.0F, amount));
            this.f_19804_.m_135381_(DURABILITY, remaining);
            if (remaining <= 0.0F) {
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 8, 0.1, 0.1, 0.1, 0.01);
                }
                this.m_146870_();
            }
        }
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return true;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    /**
     * Decodes through byIndex, so a bad synced value shows as CORE instead of throwing.
     */
    public KorosenseiBodyPart getBodyPart() {
        return KorosenseiBodyPart.byIndex(this.f_19804_.m_135370_(BODY_PART));
    }

    /**
     * Stores the ordinal, so this value depends on the constant order of KorosenseiBodyPart.
     */
    public void setBodyPart(KorosenseiBodyPart bodyPart) {
        this.f_19804_.m_135381_(BODY_PART, bodyPart.ordinal());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
