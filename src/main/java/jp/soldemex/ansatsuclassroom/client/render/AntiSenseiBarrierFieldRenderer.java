/*
 * Draws a barrier field entity as a set of tinted boxes. For each box from
 * getRenderableShellBoxes, six quads with a fixed colour and full brightness are written into one
 * buffer for the texture. The box corners are shifted so they are relative to the entity's
 * interpolated position. Opacity rises with deploy progress. After the boxes, the base renderer's
 * render runs as usual.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.world.entity.AntiSenseiBarrierFieldEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

public final class AntiSenseiBarrierFieldRenderer extends EntityRenderer<AntiSenseiBarrierFieldEntity> {
    private static final ResourceLocation TEXTURE = AnsatsuClassroomMod.id("textures/entity/anti_sensei_barrier_field.png");
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Tint applied to every vertex; together with the alpha it gives the shell colour.
     */
    private static final float RED = 0.46F;
    private static final float GREEN = 0.86F;
    private static final float BLUE = 1.0F;

    public AntiSenseiBarrierFieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
        AntiSenseiBarrierFieldEntity entity,
        float entityYaw,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource multiBufferSource,
        int packedLight
    ) {
        List<AABB> shellBoxes = entity.getRenderableShellBoxes();
        if (!shellBoxes.isEmpty()) {
            // 展開が進むほど殻が濃くなる。
            float alpha = 0.12F + 0.22F * Mth.m_14036_(entity.getDeployProgress(), 0.0F, 1.0F);
            // Interpolated between the previous-tick and current position by partialTicks.
            // Subtracting it turns the world-space box corners into offsets from the entity, so
            // the boxes move smoothly between ticks.
            double originX = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
            double originY = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
            double originZ = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
            // One consumer serves every box in this frame.
            VertexConsumer vertexConsumer = multiBufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
            PoseStack.Pose pose = poseStack.m_85850_();
            for (AABB box : shellBoxes) {
                this.renderBox(
                    pose,
                    vertexConsumer,
                    (float) (box.f_82288_ - originX),
                    (float) (box.f_82289_ - originY),
                    (float) (box.f_82290_ - originZ),
                    (float) (box.f_82291_ - originX),
                    (float) (box.f_82292_ - originY),
                    (float) (box.f_82293_ - originZ),
                    alpha
                );
            }
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, multiBufferSource, packedLight);
    }

    /**
     * Emits the six faces with their outward normals: bottom -Y, top +Y, -Z, +Z, -X and +X. Each
     * face lists its four corners in order around its edge.
     */
    private void renderBox(PoseStack.Pose pose, VertexConsumer vertexConsumer, float minX, float minY, float minZ,
            float maxX, float maxY, float maxZ, float alpha) {
        this.quad(pose, vertexConsumer, alpha, 0.0F, -1.0F, 0.0F, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ);
        this.quad(pose, vertexConsumer, alpha, 0.0F, 1.0F, 0.0F, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        this.quad(pose, vertexConsumer, alpha, 0.0F, 0.0F, -1.0F, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        this.quad(pose, vertexConsumer, alpha, 0.0F, 0.0F, 1.0F, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ);
        this.quad(pose, vertexConsumer, alpha, -1.0F, 0.0F, 0.0F, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ);
        this.quad(pose, vertexConsumer, alpha, 1.0F, 0.0F, 0.0F, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
    }

    /**
     * UVs go (0,0), (1,0), (1,1), (0,1), so each face shows the whole texture once, whatever the
     * box size.
     */
    private void quad(PoseStack.Pose pose, VertexConsumer vertexConsumer, float alpha, float normalX, float normalY, float normalZ,
            float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4) {
        this.vertex(pose, vertexConsumer, alpha, normalX, normalY, normalZ, x1, y1, z1, 0.0F, 0.0F);
        this.vertex(pose, vertexConsumer, alpha, normalX, normalY, normalZ, x2, y2, z2, 1.0F, 0.0F);
        this.vertex(pose, vertexConsumer, alpha, normalX, normalY, normalZ, x3, y3, z3, 1.0F, 1.0F);
        this.vertex(pose, vertexConsumer, alpha, normalX, normalY, normalZ, x4, y4, z4, 0.0F, 1.0F);
    }

    /**
     * Transforms the position by the pose matrix and the normal by the pose's normal matrix. It
     * uses the fixed light value and the overlay constant, so the shell's brightness ignores world
     * light.
     */
    private void vertex(PoseStack.Pose pose, VertexConsumer vertexConsumer, float alpha, float normalX, float normalY, float normalZ,
            float x, float y, float z, float u, float v) {
        vertexConsumer.m_252986_(pose.m_252922_(), x, y, z)
            .m_85950_(RED, GREEN, BLUE, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(FULL_BRIGHT)
            .m_252939_(pose.m_252943_(), normalX, normalY, normalZ)
            .m_5752_();
    }

    /**
     * Same texture the render pass binds for the shell quads.
     */
    @Override
    public ResourceLocation m_5478_(AntiSenseiBarrierFieldEntity entity) {
        return TEXTURE;
    }
}
