/*
 * Registers the mod's client-side rendering on the mod event bus. This covers a renderer for each
 * mod entity type, the two Korosensei model layers keyed by each model's LAYER_LOCATION, an outfit
 * layer on both player skin types, and the AI targeting HUD overlay. Forge fires these events
 * during client setup, so none of this runs per frame.
 */
package jp.soldemex.ansatsuclassroom.client;

import jp.soldemex.ansatsuclassroom.client.model.KorosenseiModel;
import jp.soldemex.ansatsuclassroom.client.model.KorosenseiRemnantModel;
import jp.soldemex.ansatsuclassroom.client.render.AiTargetingHudOverlay;
import jp.soldemex.ansatsuclassroom.client.render.AntiSenseiBarrierFieldRenderer;
import jp.soldemex.ansatsuclassroom.client.render.AssassinOutfitLayer;
import jp.soldemex.ansatsuclassroom.client.render.AssassinRenderer;
import jp.soldemex.ansatsuclassroom.client.render.ClassEStudentRenderer;
import jp.soldemex.ansatsuclassroom.client.render.KorosenseiRemnantRenderer;
import jp.soldemex.ansatsuclassroom.client.render.KorosenseiRenderer;
import jp.soldemex.ansatsuclassroom.registry.ModEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ansatsu_classroom", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClientEvents {

    private ModClientEvents() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.KOROSENSEI.get(), KorosenseiRenderer::new);
        event.registerEntityRenderer(ModEntities.KOROSENSEI_REMNANT.get(), KorosenseiRemnantRenderer::new);
        // Thrown weapons reuse the vanilla item renderer, which draws the entity's item as a
        // sprite facing the camera. The float is its scale, so the bullet draws at half the size
        // of the knife, grenade and net. The true flag renders each at full brightness.
        event.registerEntityRenderer(ModEntities.ANTI_SENSEI_KNIFE.get(), context -> new ThrownItemRenderer<>(context, 1.0F, true));
        event.registerEntityRenderer(ModEntities.ANTI_SENSEI_BULLET.get(), context -> new ThrownItemRenderer<>(context, 0.5F, true));
        event.registerEntityRenderer(ModEntities.ANTI_SENSEI_GRENADE.get(), context -> new ThrownItemRenderer<>(context, 1.0F, true));
        event.registerEntityRenderer(ModEntities.ANTI_SENSEI_CAPTURE_NET.get(), context -> new ThrownItemRenderer<>(context, 1.0F, true));
        event.registerEntityRenderer(ModEntities.ANTI_SENSEI_BARRIER_FIELD.get(), AntiSenseiBarrierFieldRenderer::new);
        // All four assassin tiers share one renderer class, with a separate instance created for
        // each registration.
        event.registerEntityRenderer(ModEntities.ASSASSIN_BEGINNER.get(), AssassinRenderer::new);
        event.registerEntityRenderer(ModEntities.ASSASSIN_INTERMEDIATE.get(), AssassinRenderer::new);
        event.registerEntityRenderer(ModEntities.ASSASSIN_PRO.get(), AssassinRenderer::new);
        event.registerEntityRenderer(ModEntities.ASSASSIN_GOD.get(), AssassinRenderer::new);
        event.registerEntityRenderer(ModEntities.CLASS_E_STUDENT.get(), ClassEStudentRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createBodyLayer is passed as a supplier, so each mesh is built when Forge bakes layers,
        // not at this call.
        event.registerLayerDefinition(KorosenseiModel.LAYER_LOCATION, KorosenseiModel::createBodyLayer);
        event.registerLayerDefinition(KorosenseiRemnantModel.LAYER_LOCATION, KorosenseiRemnantModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin renderer is checked for null before use, so a skin type with no renderer is
        // skipped rather than failing.
        PlayerRenderer defaultSkin = event.getSkin("default");
        if (defaultSkin != null) {
            // The last argument is the only difference between the two registrations: false for
            // the default skin here and true for the slim skin below.
            defaultSkin.m_115326_(new AssassinOutfitLayer(defaultSkin, event.getEntityModels(), false));
        }
        PlayerRenderer slimSkin = event.getSkin("slim");
        if (slimSkin != null) {
            slimSkin.m_115326_(new AssassinOutfitLayer(slimSkin, event.getEntityModels(), true));
        }
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays, so the targeting HUD draws on top of every other
        // HUD element.
        event.registerAboveAll("ai_targeting_hud", AiTargetingHudOverlay::render);
    }
}
