/*
 * A player render layer that draws an outfit over the player when the chest slot holds an
 * AssassinOutfitItem. It keeps a separate PlayerModel that copies the parent model's state and
 * pose each frame and is drawn slightly enlarged, with a texture chosen by the outfit's tier.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.world.item.AssassinOutfitItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class AssassinOutfitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation STANDARD_TEXTURE = AnsatsuClassroomMod.id("textures/entity/assassin_beginner.png");
    private static final ResourceLocation LATEST_TEXTURE = AnsatsuClassroomMod.id("textures/entity/assassin_pro.png");
    private static final ResourceLocation PHANTOM_TEXTURE = AnsatsuClassroomMod.id("textures/entity/assassin_god.png");
    /**
     * A private model owned by this layer, so changing which parts are visible never affects the
     * parent's own player model.
     */
    private final PlayerModel<AbstractClientPlayer> overlayModel;

    public AssassinOutfitLayer(
        RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
        EntityModelSet modelSet,
        boolean slimModel
    ) {
        super(parent);
        // The slim flag picks the slim or the standard player layer definition and is passed on to
        // the model, so the arm width matches the skin being rendered.
        this.overlayModel = new PlayerModel<>(
            modelSet.m_171103_(slimModel ? ModelLayers.f_171166_ : ModelLayers.f_171162_),
            slimModel
        );
    }

    @Override
    public void m_6494_(
        PoseStack poseStack,
        MultiBufferSource multiBufferSource,
        int packedLight,
        AbstractClientPlayer player,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        // Any other chest item, or an empty slot, leaves the layer drawing nothing.
        if (!(chestStack.m_41720_() instanceof AssassinOutfitItem outfitItem)) {
            return;
        }

        // Copies the parent model's state into the overlay before posing it, so the outfit follows
        // the same body state as the player underneath.
        this.m_117386_().m_102872_(this.overlayModel);
        this.overlayModel.m_6839_(player, limbSwing, limbSwingAmount, partialTick);
        this.overlayModel.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Every part is hidden first and then only the eight parts below are turned back on, so
        // any model part not listed here is never drawn by this layer.
        this.overlayModel.m_8009_(false);
        this.overlayModel.f_102808_.f_104207_ = true;
        this.overlayModel.f_102810_.f_104207_ = true;
        this.overlayModel.f_102812_.f_104207_ = true;
        this.overlayModel.f_102811_.f_104207_ = true;
        this.overlayModel.f_102809_.f_104207_ = true;
        this.overlayModel.f_103378_.f_104207_ = true;
        this.overlayModel.f_103374_.f_104207_ = true;
        this.overlayModel.f_103375_.f_104207_ = true;

        // The push/pop pair keeps the scale and shift local to this layer, so later layers and the
        // player body are not enlarged.
        poseStack.m_85836_();
        // A 3% enlargement puts the outfit just outside the player's own surfaces so the two do
        // not overlap, and the small upward shift offsets the growth of the scaled model.
        poseStack.m_85841_(1.03F, 1.03F, 1.03F);
        poseStack.m_252880_(0.0F, -0.02F, 0.0F);
        VertexConsumer vertexconsumer = multiBufferSource.m_6299_(RenderType.m_110473_(this.textureFor(outfitItem.tier())));
        // Uses the layer's packed light, no hurt overlay and full white tint with full alpha, so
        // the texture appears unaltered.
        this.overlayModel.m_7695_(poseStack, vertexconsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    private ResourceLocation textureFor(AssassinOutfitItem.Tier tier) {
        // The switch expression has a case for each tier and no default, so adding a tier means
        // adding a texture case here.
        return switch (tier) {
            case STANDARD -> STANDARD_TEXTURE;
            case LATEST -> LATEST_TEXTURE;
            case PHANTOM -> PHANTOM_TEXTURE;
        };
    }
}
