// Stand-in for Minecraft's LivingEntityRenderer: rotates, scales and poses the model, draws it with its RenderType, then its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return this.layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return this.f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        this.f_115290_.f_102608_ = this.m_115342_(entity, partialTicks);
        this.f_115290_.f_102609_ = entity.m_20159_() && entity.m_20202_() != null && entity.m_20202_().shouldRiderSit();
        this.f_115290_.f_102610_ = entity.m_6162_();
        float bodyRot = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        float netHeadYaw = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_) - bodyRot;
        float headPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        float bob = this.m_6930_(entity, partialTicks);
        this.m_7523_(entity, poseStack, bob, bodyRot, partialTicks);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        this.m_7546_(entity, poseStack, partialTicks);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        float walkPos = entity.f_267362_.m_267590_(partialTicks);
        float walkSpeed = Math.min(entity.f_267362_.m_267711_(partialTicks), 1.0F);
        this.f_115290_.m_6839_(entity, walkPos, walkSpeed, partialTicks);
        this.f_115290_.m_6973_(entity, walkPos, walkSpeed, bob, netHeadYaw, headPitch);
        // Always asks for a visible, non-translucent, non-glowing body, where Minecraft derives
        // these from invisibility, the viewer and glowing.
        RenderType renderType = this.m_7225_(entity, true, false, false);
        if (renderType != null) {
            this.f_115290_.m_7695_(poseStack, buffer.m_6299_(renderType), packedLight, m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        }
        for (RenderLayer<T, M> layer : this.layers) {
            layer.m_6494_(poseStack, buffer, packedLight, entity, walkPos, walkSpeed, partialTicks, bob, netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = this.m_5478_(entity);
        if (translucent) {
            return RenderType.m_110473_(texture);
        }
        return bodyVisible ? this.f_115290_.m_103119_(texture) : null;
    }

    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // Turns by body yaw only; Minecraft also tips dying entities over and handles sleeping,
        // spin attacks and upside-down names.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTicks) {
    }

    protected float m_6930_(T entity, float partialTicks) {
        return entity.f_19797_ + partialTicks;
    }

    protected float m_115342_(T entity, float partialTicks) {
        return entity.m_21324_(partialTicks);
    }

    // Overlay v picks the red hurt tint while the entity is hurt; u is the white flash.
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        // Ignores death time here, unlike Minecraft, which also picks the hurt row while an entity
        // is dying.
        return (int) (whiteOverlayProgress * 15.0F) | (entity.f_20916_ > 0 ? 3 : 10) << 16;
    }
}
