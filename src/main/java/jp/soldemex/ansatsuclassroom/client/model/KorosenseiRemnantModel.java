/*
 * Builds and animates one model that covers every severed Korosensei piece. A single mesh holds
 * all parts, and each frame shows only those matching the entity's body part, with a slow sine
 * sway. Render calls ignore the caller's colour and draw groups of parts in fixed tints. Every
 * cube uses texture offset 0,0 on a 64 by 64 sheet. The layer is registered in ModClientEvents and
 * baked into the root passed to the constructor.
 */
package jp.soldemex.ansatsuclassroom.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiBodyPart;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiRemnantEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public final class KorosenseiRemnantModel extends HierarchicalModel<KorosenseiRemnantEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(AnsatsuClassroomMod.id("korosensei_remnant"), "main");

    private final ModelPart root;
    private final ModelPart headYellow;
    private final ModelPart headHat;
    private final ModelPart headSmile;
    private final ModelPart coreShell;
    private final ModelPart coreRed;
    private final ModelPart tentacleChunk;
    private final ModelPart lowerCluster;

    /**
     * Each child name looked up here must match a name added in createBodyLayer.
     */
    public KorosenseiRemnantModel(ModelPart root) {
        this.root = root;
        this.headYellow = root.m_171324_("head_yellow");
        this.headHat = root.m_171324_("head_hat");
        this.headSmile = root.m_171324_("head_smile");
        this.coreShell = root.m_171324_("core_shell");
        this.coreRed = root.m_171324_("core_red");
        this.tentacleChunk = root.m_171324_("tentacle_chunk");
        this.lowerCluster = root.m_171324_("lower_cluster");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // This deformation grows each box it is applied to by 0.1 on every side; the head and core
        // shell use larger values of 0.65 and 0.35.
        CubeDeformation soft = new CubeDeformation(0.1F);

        // All three head parts share the pivot at y 17.4, so they rotate about the same point and
        // sway as one head.
        root.m_171599_(
                "head_yellow",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-3.6F, -4.0F, -3.6F, 7.2F, 7.2F, 7.2F, new CubeDeformation(0.65F)),
                PartPose.m_171419_(0.0F, 17.4F, 0.0F)
        );

        root.m_171599_(
                "head_hat",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-2.1F, -4.95F, -2.0F, 4.2F, 0.8F, 4.0F, soft)
                        .m_171488_(-0.95F, -5.8F, -1.1F, 2.2F, 0.9F, 2.2F, soft),
                PartPose.m_171419_(0.0F, 17.4F, 0.0F)
        );

        root.m_171599_(
                "head_smile",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-2.7F, 0.6F, -4.15F, 5.4F, 0.7F, 0.6F),
                PartPose.m_171419_(0.0F, 17.4F, 0.0F)
        );

        root.m_171599_(
                "core_shell",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, -4.7F, -2.9F, 8.0F, 8.8F, 5.8F, new CubeDeformation(0.35F)),
                PartPose.m_171419_(0.0F, 18.3F, 0.0F)
        );

        // core_red starts at z -3.4, while the inflated shell's front face is at -2.9 - 0.35 =
        // -3.25, so the red core stands 0.15 in front of the shell.
        root.m_171599_(
                "core_red",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-1.9F, -2.8F, -3.4F, 3.8F, 5.7F, 0.8F),
                PartPose.m_171419_(0.0F, 18.3F, 0.0F)
        );

        root.m_171599_(
                "tentacle_chunk",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-1.2F, -0.8F, -1.2F, 2.4F, 6.0F, 2.4F, soft)
                        .m_171488_(-1.7F, 4.6F, -1.7F, 3.4F, 2.8F, 3.4F, soft),
                PartPose.m_171423_(0.0F, 18.5F, 0.0F, 0.62F, 0.0F, 0.18F)
        );

        root.m_171599_(
                "lower_cluster",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-3.4F, -0.8F, -1.8F, 2.4F, 3.8F, 2.4F, soft)
                        .m_171488_(1.0F, -0.8F, -1.8F, 2.4F, 3.8F, 2.4F, soft)
                        .m_171488_(-1.2F, -0.2F, -0.8F, 2.4F, 4.6F, 2.4F, soft)
                        .m_171488_(-3.8F, 2.4F, -2.2F, 3.2F, 2.4F, 3.2F, soft)
                        .m_171488_(0.6F, 2.4F, -2.2F, 3.2F, 2.4F, 3.2F, soft)
                        .m_171488_(-1.6F, 3.2F, -1.2F, 3.2F, 2.8F, 3.2F, soft),
                PartPose.m_171419_(0.0F, 19.0F, 0.0F)
        );

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(KorosenseiRemnantEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Visibility is reset from the body part on every setup call, so one model instance serves
        // every piece type. Both tentacle sides show the same tentacle chunk.
        KorosenseiBodyPart bodyPart = entity.getBodyPart();
        boolean isHead = bodyPart == KorosenseiBodyPart.HEAD;
        boolean isCore = bodyPart == KorosenseiBodyPart.CORE;
        boolean isTentacle = bodyPart == KorosenseiBodyPart.LEFT_TENTACLE || bodyPart == KorosenseiBodyPart.RIGHT_TENTACLE;
        boolean isLower = bodyPart == KorosenseiBodyPart.LOWER_BODY;

        headYellow.f_104207_ = isHead;
        headHat.f_104207_ = isHead;
        headSmile.f_104207_ = isHead;
        coreShell.f_104207_ = isCore;
        coreRed.f_104207_ = isCore;
        tentacleChunk.f_104207_ = isTentacle;
        lowerCluster.f_104207_ = isLower;

        // The wobble is sin(age * 0.12) * 0.06, which swings between -0.06 and 0.06 rad. One full
        // cycle takes 2π / 0.12 ≈ 52 ticks, about 2.6 seconds at 20 ticks per second.
        float wobble = Mth.m_14031_(ageInTicks * 0.12F) * 0.06F;
        headYellow.f_104205_ = wobble;
        // The hat leans a constant 0.04 rad further than the head, so it stays slightly tipped at
        // every point of the sway.
        headHat.f_104205_ = wobble + 0.04F;
        headSmile.f_104205_ = wobble;

        // The core sways at 70% of the head's amplitude, at most 0.042 rad; the lower cluster uses
        // 50%, at most 0.03 rad.
        coreShell.f_104205_ = wobble * 0.7F;
        coreRed.f_104205_ = wobble * 0.7F;

        // The tentacle's X tilt oscillates from 0.52 to 0.72 rad around the 0.62 rest value, on a
        // faster cycle of 2π / 0.18 ≈ 35 ticks. Its Z roll follows the shared wobble around 0.18.
        tentacleChunk.f_104203_ = 0.62F + Mth.m_14031_(ageInTicks * 0.18F) * 0.1F;
        tentacleChunk.f_104205_ = 0.18F + wobble;

        lowerCluster.f_104205_ = wobble * 0.5F;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The incoming red, green and blue are ignored and only alpha passes through. Yellow is
        // used for the head, tentacle and lower cluster, near-black for the hat and shell,
        // near-white for the smile, and dark red for the core.
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.98F, 0.86F, 0.16F, alpha, headYellow, tentacleChunk, lowerCluster);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.08F, 0.08F, 0.10F, alpha, headHat, coreShell);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.96F, 0.96F, 0.97F, alpha, headSmile);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.57F, 0.12F, 0.16F, alpha, coreRed);
    }

    /**
     * Draws each listed part with the same tint; parts hidden in setup are skipped by the part's
     * own render, since it returns early when the part is not visible.
     */
    private static void renderParts(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha,
            ModelPart... parts
    ) {
        for (ModelPart part : parts) {
            part.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
