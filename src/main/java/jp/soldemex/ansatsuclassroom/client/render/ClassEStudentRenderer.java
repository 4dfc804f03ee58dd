/*
 * Renders ClassEStudentEntity as a humanoid whose size, shadow and texture all come from the
 * entity's profile. The shadow is recomputed just before each draw, and the model is then
 * uniformly scaled by the same height factor.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class ClassEStudentRenderer extends HumanoidMobRenderer<ClassEStudentEntity, HumanoidModel<ClassEStudentEntity>> {
    public ClassEStudentRenderer(EntityRendererProvider.Context context) {
        // The 0.45 shadow radius is only a starting value; the render method replaces it on every
        // frame.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.45F);
    }

    @Override
    public void m_7392_(
        ClassEStudentEntity entity,
        float entityYaw,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource multiBufferSource,
        int packedLight
    ) {
        // The shadow radius is set before the parent render runs, so it matches this entity rather
        // than the previous one drawn: heightScale 0.9 gives 0.42 * 0.9 = 0.378.
        this.f_114477_ = 0.42F * entity.getProfile().heightScale();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, multiBufferSource, packedLight);
    }

    @Override
    protected void m_7546_(ClassEStudentEntity entity, PoseStack poseStack, float partialTickTime) {
        float heightScale = entity.getProfile().heightScale();
        // Uniform scaling keeps proportions, so one height factor resizes width and depth too.
        poseStack.m_85841_(heightScale, heightScale, heightScale);
    }

    @Override
    public ResourceLocation m_5478_(ClassEStudentEntity entity) {
        return entity.getProfile().textureLocation();
    }
}
