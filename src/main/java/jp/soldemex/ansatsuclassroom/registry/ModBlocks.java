/*
 * Declares the mod's four blocks in a deferred register under the ansatsu_classroom namespace.
 * Each entry is a supplier, so the block objects are built only when the registry fires, after
 * register has attached BLOCKS to the mod event bus. ModBlockEntities reads the two turret entries
 * from here through get().
 */
package jp.soldemex.ansatsuclassroom.registry;

import jp.soldemex.ansatsuclassroom.world.level.block.AntiSenseiBarrierAnchorBlock;
import jp.soldemex.ansatsuclassroom.world.level.block.AntiSenseiHazardBlock;
import jp.soldemex.ansatsuclassroom.world.level.block.StudentTurretBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ansatsu_classroom");

    /**
     * Both turrets use the same StudentTurretBlock class and differ only in property values: the
     * advanced one passes 5.5F and 8.0F instead of 4.0F and 6.0F, uses its own map color, and adds
     * an m_60953_ lambda.
     */
    public static final RegistryObject<Block> STUDENT_TURRET =
            BLOCKS.register("student_turret", () -> new StudentTurretBlock(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0F, 6.0F)
                    .m_60999_()));

    public static final RegistryObject<Block> ADVANCED_STUDENT_TURRET =
            BLOCKS.register("advanced_student_turret", () -> new StudentTurretBlock(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(5.5F, 8.0F)
                    .m_60999_()
                    .m_60953_(state -> 2)));

    public static final RegistryObject<Block> ANTI_SENSEI_BLOCK =
            BLOCKS.register("anti_sensei_block", () -> new AntiSenseiHazardBlock(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(3.2F, 4.8F)
                    .m_60999_()
                    .m_60953_(state -> 4)));

    /**
     * This m_60953_ lambda depends on the block state: it returns 9 when the anchor's POWERED
     * property is true and 2 otherwise; Boolean.TRUE.equals yields false for any value that is not
     * true.
     */
    public static final RegistryObject<Block> ANTI_SENSEI_BARRIER_ANCHOR =
            BLOCKS.register("anti_sensei_barrier_anchor", () -> new AntiSenseiBarrierAnchorBlock(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(4.0F, 8.0F)
                    .m_60953_(state -> Boolean.TRUE.equals(state.m_61143_(AntiSenseiBarrierAnchorBlock.POWERED)) ? 9 : 2)
                    .m_60999_()));

    private ModBlocks() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
