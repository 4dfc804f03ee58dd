/*
 * Checks that the mod's main creative tab lists its items in one fixed order. A host is started so
 * the registries are filled. The tab is looked up under the ansatsu_classroom:main key. Each
 * displayed stack's item key goes through ForgeRegistries.ITEMS.getKey and m_135815_, which gives
 * the bare names joined with single spaces.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class CreativeTabTest {
    @Test
    void mainTabListsItsItemsInOrder() {
        new ExampleHost().start();
        CreativeModeTab tab = ForgeRegistries.byKey(Registries.f_279569_).getValue(new ResourceLocation("ansatsu_classroom", "main"));
        // Any item added to, removed from or moved within the tab changes this string, so the
        // expected list below must be edited together with the tab.
        String listed = tab.displayItems().stream()
                .map(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_())
                .collect(Collectors.joining(" "));
        assertEquals("korosensei_spawn_egg student_id anti_sensei_knife anti_sensei_rifle anti_sensei_smg anti_sensei_shotgun"
                + " anti_sensei_sniper ai_targeting_handgun ai_power_cell anti_sensei_round anti_sensei_shell anti_sensei_heavy_round"
                + " creative_infinite_magazine anti_sensei_grenade powder_packed_anti_sensei_grenade anti_sensei_capture_launcher"
                + " anti_sensei_barrier_connector special_beam_projector assassin_outfit assassin_outfit_latest assassin_outfit_phantom"
                + " class_e_student_register class_e_roll_call wound_salt puzzle_ring korosensei_phone world_end_setter student_turret"
                + " advanced_student_turret anti_sensei_block anti_sensei_barrier_anchor assassin_beginner_spawn_egg"
                + " assassin_intermediate_spawn_egg assassin_pro_spawn_egg assassin_god_spawn_egg", listed);
    }
}
