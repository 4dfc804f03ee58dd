// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs; the head follows the look, limbs swing with walking.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    protected List<ModelPart> parts() {
        return List.of(this.f_102808_, this.f_102809_, this.f_102810_, this.f_102811_, this.f_102812_, this.f_102813_, this.f_102814_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
        this.f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        this.f_102809_.m_104315_(this.f_102808_);
        // Only the limbs swing here; Minecraft's model also applies crouching, riding, arm poses
        // and the attack swing.
        float swing = Mth.m_14089_(limbSwing * 0.6662F) * limbSwingAmount;
        this.f_102811_.f_104203_ = -swing;
        this.f_102812_.f_104203_ = swing;
        this.f_102813_.f_104203_ = swing * 1.4F;
        this.f_102814_.f_104203_ = -swing * 1.4F;
    }

    public void m_8009_(boolean visible) {
        for (ModelPart part : this.parts()) {
            part.f_104207_ = visible;
        }
    }

    public void m_102872_(HumanoidModel<T> other) {
        other.f_102608_ = this.f_102608_;
        other.f_102609_ = this.f_102609_;
        other.f_102610_ = this.f_102610_;
        List<ModelPart> to = other.parts();
        List<ModelPart> from = this.parts();
        // Copies by list position, so between two player models the outer-layer poses are copied
        // too; Minecraft copies only the seven humanoid parts.
        for (int i = 0; i < Math.min(from.size(), to.size()); i++) {
            to.get(i).m_104315_(from.get(i));
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (ModelPart part : this.parts()) {
            part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
