// Stand-in for Minecraft's PlayerModel: the humanoid model with the outer layer (jacket, sleeves, pants), wide or slim arms.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;

    public PlayerModel(ModelPart root, boolean slim) {
        // The slim flag is not kept here, unlike Minecraft's model, which stores it and also looks
        // up the ear and cloak parts.
        super(root, RenderType::m_110473_);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    public static MeshDefinition createMesh(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        float arm = slim ? 3.0F : 4.0F;
        box(root, "head", -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F, 0.0F, 0.0F);
        box(root, "hat", -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.5F, 0.0F, 0.0F);
        box(root, "body", -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        box(root, "jacket", -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.25F, 0.0F, 0.0F);
        for (String name : List.of("right_arm", "right_sleeve", "left_arm", "left_sleeve")) {
            boolean right = name.startsWith("right");
            box(root, name, right ? 1.0F - arm : -1.0F, -2.0F, -2.0F, arm, 12.0F, 4.0F, name.endsWith("sleeve") ? 0.25F : 0.0F, right ? -5.0F : 5.0F, 2.0F);
        }
        for (String name : List.of("right_leg", "right_pants", "left_leg", "left_pants")) {
            box(root, name, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, name.endsWith("pants") ? 0.25F : 0.0F, name.startsWith("right") ? -1.9F : 1.9F, 12.0F);
        }
        return mesh;
    }

    private static void box(PartDefinition root, String name, float x, float y, float z, float width, float height, float depth, float grow, float px, float py) {
        // Gives every cube texture offset 0,0 here, unlike Minecraft's mesh, where each part has
        // its own offset in the skin.
        root.m_171599_(name, CubeListBuilder.m_171558_().m_171488_(x, y, z, width, height, depth, new CubeDeformation(grow)), PartPose.m_171419_(px, py, 0.0F));
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(this.f_103374_, this.f_103375_, this.f_103376_, this.f_103377_, this.f_103378_));
        return parts;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        this.f_103374_.m_104315_(this.f_102812_);
        this.f_103375_.m_104315_(this.f_102811_);
        this.f_103376_.m_104315_(this.f_102814_);
        this.f_103377_.m_104315_(this.f_102813_);
        this.f_103378_.m_104315_(this.f_102810_);
    }
}
