/*
 * Declares the mod's block entity types in a deferred register under the ansatsu_classroom
 * namespace, and register hooks that register to the mod event bus.
 */
package jp.soldemex.ansatsuclassroom.registry;

import jp.soldemex.ansatsuclassroom.world.level.block.entity.StudentTurretBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ansatsu_classroom");

    /**
     * Both turret blocks share this one block entity type, so StudentTurretBlockEntity::new backs
     * either of them; the supplier reads ModBlocks entries with get(), which only works once those
     * blocks are registered.
     */
    public static final RegistryObject<BlockEntityType<StudentTurretBlockEntity>> STUDENT_TURRET =
            BLOCK_ENTITIES.register("student_turret", () -> BlockEntityType.Builder
                    .m_155273_(StudentTurretBlockEntity::new, ModBlocks.STUDENT_TURRET.get(), ModBlocks.ADVANCED_STUDENT_TURRET.get())
                    .m_58966_(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
