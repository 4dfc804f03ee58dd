// Stand-in for Minecraft's ThrownItemRenderer: draws a thrown item's sprite as one scaled quad.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraftforge.registries.ForgeRegistries;

public class ThrownItemRenderer<T extends ThrowableItemProjectile> extends EntityRenderer<T> {
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    /**
     * Draws one flat quad, not facing the camera; Minecraft renders the item model through the
     * item renderer, turned to the camera.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(this.scale, this.scale, this.scale);
        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(this.m_5478_(entity)));
        for (int corner = 0; corner < 4; corner++) {
            float u = corner == 1 || corner == 2 ? 1.0F : 0.0F;
            float v = corner >= 2 ? 0.0F : 1.0F;
            consumer.m_252986_(pose.m_252922_(), u - 0.5F, 0.75F - v, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(this.fullBright ? FULL_BRIGHT : packedLight)
                    .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Builds a per-item texture path; Minecraft returns the block atlas.
     */
    @Override
    public ResourceLocation m_5478_(T entity) {
        ResourceLocation item = ForgeRegistries.ITEMS.getKey(entity.m_7846_().m_41720_());
        return new ResourceLocation(item.m_135827_(), "textures/item/" + item.m_135815_() + ".png");
    }
}
