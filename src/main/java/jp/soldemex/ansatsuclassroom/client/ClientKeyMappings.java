/*
 * Defines the key that opens the skill tree, bound to B by default under the mod's own key
 * category, and registers it on the mod event bus on the client only.
 */
package jp.soldemex.ansatsuclassroom.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "ansatsu_classroom", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientKeyMappings {
    /**
     * AiTargetingClientEvents polls this mapping every tick, but it only receives presses once
     * onRegisterKeyMappings has registered it.
     */
    public static final KeyMapping OPEN_SKILL_TREE = new KeyMapping(
            "key.ansatsu_classroom.open_skill_tree",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.ansatsu_classroom"
    );

    private ClientKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SKILL_TREE);
    }
}
