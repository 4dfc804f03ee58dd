/*
 * Mod entry point. It hands the mod event bus to the block, item, block entity, entity and
 * creative-tab registration helpers in that order, then adds the entity attribute listener and
 * calls ModNetwork.register, which takes no bus.
 */
package jp.soldemex.ansatsuclassroom;

import jp.soldemex.ansatsuclassroom.network.ModNetwork;
import jp.soldemex.ansatsuclassroom.registry.ModBlockEntities;
import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.registry.ModCreativeTabs;
import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AnsatsuClassroomMod.MOD_ID)
public final class AnsatsuClassroomMod {
    public static final String MOD_ID = "ansatsu_classroom";

    public AnsatsuClassroomMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModEntities.register(modBus);
        ModCreativeTabs.register(modBus);
        modBus.addListener(ModEntities::onAttributes);
        ModNetwork.register();
    }

    /**
     * Builds a location in this mod's namespace; id("x") gives ansatsu_classroom:x.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
