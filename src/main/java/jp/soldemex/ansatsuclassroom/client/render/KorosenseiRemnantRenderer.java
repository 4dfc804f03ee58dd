/*
 * Draws KorosenseiRemnantEntity with its own model and a single texture, making the piece bob and
 * sway slowly. The pose stack is translated, turned to the entity's interpolated yaw, tilted by a
 * small oscillation, scaled by the body part's remnant scale and flipped into model space before
 * the model is drawn. The parent render then runs outside those transforms.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.client.model.KorosenseiRemnantModel;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiRemnantEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class KorosenseiRemnantRenderer extends EntityRenderer<KorosenseiRemnantEntity> {
    private static final ResourceLocation TEXTURE = AnsatsuClassroomMod.id("textures/entity/korosensei.png");

    private final KorosenseiRemnantModel model;

    public KorosenseiRemnantRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new KorosenseiRemnantModel(context.m_174023_(KorosenseiRemnantModel.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(
        KorosenseiRemnantEntity entity,
        float entityYaw,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource multiBufferSource,
        int packedLight
    ) {
        poseStack.m_85836_();
        // The base lift of 0.12 plus a sine of amplitude 0.02 keeps the piece bobbing between 0.10
        // and 0.14 blocks above its position, one cycle every 20π ticks.
        poseStack.m_85837_(0.0D, 0.12D + Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.1F) * 0.02D, 0.0D);
        // Yaw is interpolated between the previous and current value for smooth turning, and 180
        // degrees is added to turn the model to face the entity's heading.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_()) + 180.0F));
        // A sine of amplitude 3 tilts the piece back and forth by at most 3 degrees.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.08F) * 3.0F));
        // Scaling comes after the rotations and before the model-space shift, so the 1.5 offset
        // below is scaled along with the model.
        float scale = entity.getBodyPart().remnantScale();
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_85837_(0.0D, 1.5D, 0.0D);
        // Minecraft entity models are built upside down; flipping x and y after the 1.5 lift puts
        // the model upright with its base at the entity's position.
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);

        // Only the age argument carries a value, so any animation the model has is driven purely
        // by time; the limb and head arguments are zero.
        this.model.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTicks, 0.0F, 0.0F);
        VertexConsumer vertexConsumer = multiBufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(
            poseStack,
            vertexConsumer,
            packedLight,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            1.0F
        );
        poseStack.m_85849_();
        // Called after the pop, so the parent's own drawing, such as the name tag, does not
        // inherit the bob, tilt or scale.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, multiBufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(KorosenseiRemnantEntity entity) {
        return TEXTURE;
    }
}
