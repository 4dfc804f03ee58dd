/*
 * Defines a block with a fixed inset collision shape that reacts to entities through m_7892_ and
 * m_141947_, but only when level.f_46443_ is false. In either callback a KorosenseiEntity goes to
 * triggerKorosenseiContact, which plays effects only if the entity accepts the contact. Any other
 * LivingEntity takes periodic damage, and only from m_7892_.
 */
package jp.soldemex.ansatsuclassroom.world.level.block;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AntiSenseiHazardBlock extends Block {
    /**
     * Inset 0.04 on each horizontal side and 0.92 tall, so the box is 0.92 wide on every axis
     * instead of a full cube.
     */
    private static final VoxelShape SHAPE = Shapes.m_83048_(0.04D, 0.0D, 0.04D, 0.96D, 0.92D, 0.96D);

    public AntiSenseiHazardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
        if (level.f_46443_) {
            return;
        }
        // Korosensei is checked first, so it never reaches the periodic damage branch.
        if (entity instanceof KorosenseiEntity korosensei) {
            triggerKorosenseiContact(level, pos, korosensei);
        } else if (entity instanceof LivingEntity livingEntity && level.m_46467_() % 10L == 0L) {
            livingEntity.m_6469_(level.m_269111_().m_269325_(), 1.0F);
        }
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        if (!level.f_46443_ && entity instanceof KorosenseiEntity korosensei) {
            triggerKorosenseiContact(level, pos, korosensei);
        }
    }

    private void triggerKorosenseiContact(Level level, BlockPos pos, KorosenseiEntity korosensei) {
        // A false return skips every particle and the sound, so effects follow only contacts the
        // entity accepts.
        if (!korosensei.applyAntiSenseiBlockContact(null)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        double x = pos.m_123341_() + 0.5D;
        // The 0.72 offset keeps the effects inside the 0.92-tall shape, and the 0.5 offsets centre
        // them on the block.
        double y = pos.m_123342_() + 0.72D;
        double z = pos.m_123343_() + 0.5D;
        serverLevel.m_8767_(ParticleTypes.f_123797_, x, y, z, 14, 0.3D, 0.2D, 0.3D, 0.1D);
        serverLevel.m_8767_(ParticleTypes.f_175830_, x, y, z, 8, 0.18D, 0.18D, 0.18D, 0.03D);
        serverLevel.m_8767_(ParticleTypes.f_175829_, x, y, z, 12, 0.22D, 0.16D, 0.22D, 0.02D);
        level.m_5594_(null, pos, SoundEvents.f_12524_, SoundSource.BLOCKS, 0.95F, 0.65F);
    }
}
