/*
 * Builds the mod's single creative tab, registered as main under the ansatsu_classroom namespace,
 * with a title made from the itemGroup key, a Korosensei spawn egg as its icon and a fixed list of
 * the mod's items. The icon and content callbacks are both lambdas, so ModItems entries are read
 * only when the game invokes them, not when this class loads. register must attach TABS to the mod
 * event bus for the tab to exist at all.
 */
package jp.soldemex.ansatsuclassroom.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "ansatsu_classroom");

    /**
     * The builder chain ends with m_257652_, whose result is the CreativeModeTab this supplier has
     * to return, so the tab object is created when the registry calls the supplier.
     */
    public static final RegistryObject<CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.ansatsu_classroom.main"))
                    .m_257737_(() -> new ItemStack(ModItems.KOROSENSEI_SPAWN_EGG.get()))
                    .m_257501_((params, output) -> {
                        output.m_246326_(ModItems.KOROSENSEI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.STUDENT_ID.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_KNIFE.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_RIFLE.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_SMG.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_SHOTGUN.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_SNIPER.get());
                        output.m_246326_(ModItems.AI_TARGETING_HANDGUN.get());
                        output.m_246326_(ModItems.AI_POWER_CELL.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_ROUND.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_SHELL.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_HEAVY_ROUND.get());
                        output.m_246326_(ModItems.CREATIVE_INFINITE_MAGAZINE.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_GRENADE.get());
                        output.m_246326_(ModItems.POWDER_PACKED_ANTI_SENSEI_GRENADE.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_CAPTURE_LAUNCHER.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_BARRIER_CONNECTOR.get());
                        output.m_246326_(ModItems.SPECIAL_BEAM_PROJECTOR.get());
                        output.m_246326_(ModItems.ASSASSIN_OUTFIT.get());
                        output.m_246326_(ModItems.ASSASSIN_OUTFIT_LATEST.get());
                        output.m_246326_(ModItems.ASSASSIN_OUTFIT_PHANTOM.get());
                        output.m_246326_(ModItems.CLASS_E_STUDENT_REGISTER.get());
                        output.m_246326_(ModItems.CLASS_E_ROLL_CALL.get());
                        output.m_246326_(ModItems.WOUND_SALT.get());
                        output.m_246326_(ModItems.PUZZLE_RING.get());
                        output.m_246326_(ModItems.KOROSENSEI_PHONE.get());
                        output.m_246326_(ModItems.WORLD_END_SETTER.get());
                        // The four entries from STUDENT_TURRET to ANTI_SENSEI_BARRIER_ANCHOR are
                        // items named after the blocks in ModBlocks; the tab lists them through
                        // ModItems, not through the blocks themselves.
                        output.m_246326_(ModItems.STUDENT_TURRET.get());
                        output.m_246326_(ModItems.ADVANCED_STUDENT_TURRET.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_BLOCK.get());
                        output.m_246326_(ModItems.ANTI_SENSEI_BARRIER_ANCHOR.get());
                        // Spawn eggs for the four assassin tiers close the list, while the
                        // Korosensei egg comes first and also serves as the tab icon.
                        output.m_246326_(ModItems.ASSASSIN_BEGINNER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ASSASSIN_INTERMEDIATE_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ASSASSIN_PRO_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ASSASSIN_GOD_SPAWN_EGG.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }
}
