/*
 * Renders AssassinEntity as a standard humanoid with a shadow radius of 0.5, picking one of four
 * textures from the entity's tier.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import jp.soldemex.ansatsuclassroom.world.entity.AssassinEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class AssassinRenderer extends HumanoidMobRenderer<AssassinEntity, HumanoidModel<AssassinEntity>> {
    private static final ResourceLocation BEGINNER_TEXTURE =
        new ResourceLocation("ansatsu_classroom", "textures/entity/assassin_beginner.png");
    private static final ResourceLocation INTERMEDIATE_TEXTURE =
        new ResourceLocation("ansatsu_classroom", "textures/entity/assassin_intermediate.png");
    private static final ResourceLocation PRO_TEXTURE =
        new ResourceLocation("ansatsu_classroom", "textures/entity/assassin_pro.png");
    private static final ResourceLocation GOD_TEXTURE =
        new ResourceLocation("ansatsu_classroom", "textures/entity/assassin_god.png");

    public AssassinRenderer(EntityRendererProvider.Context context) {
        // The model is built from the standard (non-slim) player layer, so every tier shares the
        // same geometry and only the texture changes.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AssassinEntity entity) {
        // Each of the four tiers maps to its own texture, and with no default branch a new tier
        // must be given a case before this compiles.
        return switch (entity.getTier()) {
            case BEGINNER -> BEGINNER_TEXTURE;
            case INTERMEDIATE -> INTERMEDIATE_TEXTURE;
            case PRO -> PRO_TEXTURE;
            case GOD -> GOD_TEXTURE;
        };
    }
}
