/*
 * Draws the Korosenseí entity with scaling, offsets, tilt and render type that depend on its
 * state, and adds a fading trail of translucent copies around dodges. Each frame, m_7392_ first
 * refreshes the per-entity trail from the displayed position and draws the copies. It then sets
 * the model palette from the entity's expression and hands off to the parent renderer. Trails live
 * in a map keyed by entity UUID inside this renderer instance and hold timed position snapshots.
 * The copies reuse this class's overridden scale, tilt and offset methods, so they match the pose
 * of the main body.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.client.model.KorosenseiModel;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiExpression;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class KorosenseiRenderer extends MobRenderer<KorosenseiEntity, KorosenseiModel> {
    private static final ResourceLocation TEXTURE = AnsatsuClassroomMod.id("textures/entity/korosensei.png");
    /**
     * One trail per entity UUID. An entry is created on the first update that needs it and is
     * removed only when that entity fails m_6084_ or enters full defense.
     */
    private final Map<UUID, AfterimageTrail> afterimageTrails = new HashMap<>();
    /**
     * Snapshots older than this many ticks are pruned, and copy opacity falls linearly over the
     * same span.
     */
    private static final float AFTERIMAGE_LIFETIME_TICKS = 4.0F;
    /**
     * Starting opacity of a fresh copy. At age 2 ticks a copy draws at 0.28 × (1 − 2/4) = 0.14.
     */
    private static final float AFTERIMAGE_ALPHA = 0.28F;

    public KorosenseiRenderer(EntityRendererProvider.Context context) {
        super(context, new KorosenseiModel(context.m_174023_(KorosenseiModel.LAYER_LOCATION)), 1.0F);
    }

    @Override
    public ResourceLocation m_5478_(KorosenseiEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(KorosenseiEntity entity, float entityYaw, float partialTickTime, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // f_114477_ is 0.28 in full defense and 1.0 otherwise only for this call. The saved value
        // is put back after the parent draw.
        float originalShadowRadius = this.f_114477_;
        this.f_114477_ = entity.isFullDefenseActive() ? 0.28F : 1.0F;
        // The trail is updated before it is drawn, so copies pruned or added this frame show at
        // once.
        this.updateAfterimages(entity, partialTickTime);
        this.renderAfterimages(entity, partialTickTime, poseStack, buffer, packedLight);
        // The palette is set again here because drawing copies also writes it on the shared model,
        // and the parent draw must see the current expression.
        this.applyPalette(entity);
        super.m_7392_(entity, entityYaw, partialTickTime, poseStack, buffer, packedLight);
        this.f_114477_ = originalShadowRadius;
    }

    @Override
    protected void m_7546_(KorosenseiEntity entity, PoseStack poseStack, float partialTickTime) {
        // Full defense replaces the normal scale with a uniform 0.64 and skips the dodge stretch.
        if (entity.isFullDefenseActive()) {
            poseStack.m_85841_(0.64F, 0.64F, 0.64F);
            return;
        }
        poseStack.m_85841_(0.98F, 1.34F, 0.98F);
        // While dodging, a second scale multiplies the first. With style 2 or higher the height
        // factor is 1.06 × 1.02 = 1.0812, so total height is 1.34 × 1.0812 ≈ 1.449.
        if (entity.getDodgingTicks() > 0) {
            float dodgeScale = entity.getDodgeAnimationStyle() >= 2 ? 1.06F : 1.03F;
            poseStack.m_85841_(dodgeScale, dodgeScale * 1.02F, dodgeScale);
        }
    }

    @Override
    protected RenderType m_7225_(KorosenseiEntity entity, boolean bodyVisible, boolean translucent,
            boolean glowing) {
        // Full defense uses RenderType.m_110473_ with the texture, the same type the trail copies
        // are drawn with.
        if (entity.isFullDefenseActive()) {
            return RenderType.m_110473_(TEXTURE);
        }
        return super.m_7225_(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected void m_7523_(KorosenseiEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw,
            float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        // The tilt is added on top of the parent rotations, and only during high-speed flight.
        if (!entity.isHighSpeedFlightActive()) {
            return;
        }
        float intensity = entity.getHighSpeedFlightIntensity();
        var motion = entity.m_20184_();
        double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // The 0.01 floor keeps the second argument positive, so the angle stays between −90 and 90
        // degrees even with no horizontal motion. Falling at 1 with horizontal speed 1 gives 45
        // degrees.
        float motionPitch = (float) Math.toDegrees(Math.atan2(-motion.f_82480_, Math.max(0.01D, horizontalSpeed)));
        // The base tilt is 74 degrees, plus 0.42 of the motion angle passed with the bounds −12
        // and 14. The 45-degree case gives 18.9 before the bounds.
        float pitchTilt = 74.0F + Mth.m_14036_(motionPitch * 0.42F, -12.0F, 14.0F);
        // Roll grows with flight intensity and takes its sign from the dodge side. Side 1 at
        // intensity 1 rolls 6 degrees.
        float roll = entity.getDodgeSideDirection() * intensity * 6.0F;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchTilt));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        // The body sinks further as intensity rises, reaching 0.12 at intensity 1.
        poseStack.m_85837_(0.0D, -0.08D - intensity * 0.04D, -0.04D);
    }

    @Override
    public Vec3 m_7860_(KorosenseiEntity entity, float partialTickTime) {
        var offset = super.m_7860_(entity, partialTickTime);
        // Full defense only drops the body by 0.2 and ignores dodge motion.
        if (entity.isFullDefenseActive()) {
            return offset.m_82520_(0.0, -0.2, 0.0);
        }
        // Without a dodge the body is lowered by 0.5, or by 0.12 during high-speed flight.
        double baseGrounding = entity.isHighSpeedFlightActive() ? -0.12D : -0.5D;
        if (entity.getDodgingTicks() <= 0) {
            return offset.m_82520_(0.0, baseGrounding, 0.0);
        }
        var look = entity.m_20252_(partialTickTime);
        // (−z, 0, x) is perpendicular to the horizontal part of the look vector. When the look is
        // nearly vertical, this vector and the forward one are near zero, so fixed axes replace
        // them before m_82541_.
        var sideways = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        if (sideways.m_82556_() < 0.0001D) {
            sideways = new Vec3(1.0D, 0.0D, 0.0D);
        }
        sideways = sideways.m_82541_();
        var forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (forward.m_82556_() < 0.0001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        // Progress uses the remaining dodge ticks minus the partial tick over 14 ticks for style 2
        // or higher, otherwise 10. With 10 total and 5.5 remaining, progress is 1 − 0.55 = 0.45.
        float totalTicks = entity.getDodgeAnimationStyle() >= 2 ? 14.0F : 10.0F;
        float remaining = Math.max(0.0F, entity.getDodgingTicks() - partialTickTime);
        float progress = 1.0F - Mth.m_14036_(remaining / totalTicks, 0.0F, 1.0F);
        float easing = Mth.m_14031_(progress * (float) Math.PI);
        double baseSlide = entity.getDodgeAnimationStyle() >= 2 ? 0.94D : 0.60D;
        // The dodge side sets which way the slide goes, and a side of 0 cancels it. Forward skid
        // and the small lift follow easing, which is derived from progress times pi.
        double slide = Mth.m_14139_(progress, baseSlide, 0.08D) * entity.getDodgeSideDirection();
        double forwardSkid = easing * (entity.getDodgeAnimationStyle() >= 2 ? 0.18D : 0.10D);
        double lift = 0.006D + easing * 0.010D;
        // Slide, skid and lift are added to the parent offset, with the grounding still applied.
        return offset.m_82549_(sideways.m_82490_(slide))
                .m_82549_(forward.m_82490_(forwardSkid))
                .m_82520_(0.0, baseGrounding + lift, 0.0);
    }

    private void updateAfterimages(KorosenseiEntity entity, float partialTickTime) {
        // Dropping the trail here clears all copies at once, and a later update starts again from
        // the first-frame seeding.
        if (!entity.m_6084_() || entity.isFullDefenseActive()) {
            this.afterimageTrails.remove(entity.m_20148_());
            return;
        }
        // Ages are measured in fractional ticks, combining f_19797_ with the partial tick.
        float renderTick = entity.f_19797_ + partialTickTime;
        Vec3 currentPosition = this.displayedWorldPosition(entity, partialTickTime);
        AfterimageTrail trail = this.afterimageTrails.computeIfAbsent(entity.m_20148_(), id -> new AfterimageTrail());
        Iterator<AfterimageSnapshot> iterator = trail.snapshots.iterator();
        while (iterator.hasNext()) {
            AfterimageSnapshot snapshot = iterator.next();
            // Copies older than the lifetime are removed before new ones are added.
            if (renderTick - snapshot.createdTick > AFTERIMAGE_LIFETIME_TICKS) {
                iterator.remove();
            }
        }
        // The first update has no previous position, so it only stores a baseline. Recording the
        // dodge event id stops an id that is already present from counting as a new dodge.
        if (trail.lastDisplayedPosition == null) {
            trail.lastDisplayedPosition = currentPosition;
            trail.lastCaptureTick = entity.f_19797_;
            trail.lastDodgeEventId = entity.getDodgeEventId();
            return;
        }
        double movedDistanceSqr = trail.lastDisplayedPosition.m_82557_(currentPosition);
        boolean dodgeTriggered = entity.getDodgeEventId() != trail.lastDodgeEventId;
        // A batch is added when the dodge event id changes. While dodging, it is also added at
        // most once per value of f_19797_, and only if the squared move exceeds 0.005.
        if (dodgeTriggered || entity.getDodgingTicks() > 0 && entity.f_19797_ != trail.lastCaptureTick && movedDistanceSqr > 0.005D) {
            int copies = entity.getDodgeAnimationStyle() >= 2 ? 7 : 5;
            if (dodgeTriggered && movedDistanceSqr < 0.0035D) {
                // 瞬間回避パルスでは位置差が出ないので、進行方向へ合成残像を出す。
                Vec3 look = entity.m_20252_(partialTickTime);
                Vec3 sideways = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
                if (sideways.m_82556_() < 0.0001D) {
                    sideways = new Vec3(1.0D, 0.0D, 0.0D);
                }
                sideways = sideways.m_82541_().m_82490_(entity.getDodgeSideDirection() == 0 ? 0.0D : entity.getDodgeSideDirection());
                Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
                if (forward.m_82556_() < 0.0001D) {
                    forward = new Vec3(0.0D, 0.0D, 1.0D);
                }
                forward = forward.m_82541_();
                double syntheticSlide = entity.getDodgeAnimationStyle() >= 2 ? 1.28D : 0.82D;
                double syntheticForward = entity.getDodgeAnimationStyle() >= 2 ? 0.18D : 0.08D;
                // The synthetic start lies back along the dodge side by the slide and back along
                // the look by a small step. Copies are spread from it toward the current position.
                Vec3 start = currentPosition.m_82546_(sideways.m_82490_(syntheticSlide)).m_82546_(forward.m_82490_(syntheticForward));
                for (int i = 1; i <= copies; i++) {
                    // t runs from 1/(copies+1) to copies/(copies+1), so neither end gets a copy.
                    // With five copies, t goes from 1/6 to 5/6.
                    double t = (double) i / (copies + 1);
                    Vec3 copyPosition = start.m_165921_(currentPosition, t);
                    // Copies nearer the current position are stamped newer. With five copies the
                    // first is 0.88 ticks older than the last, so the far end fades first.
                    float createdTick = renderTick - (copies - i) * 0.22F;
                    trail.snapshots.addLast(new AfterimageSnapshot(copyPosition, createdTick));
                }
            } else {
                // Copies fill the gap between the last displayed position and the current one.
                for (int i = 1; i <= copies; i++) {
                    double t = (double) i / (copies + 1);
                    Vec3 copyPosition = trail.lastDisplayedPosition.m_165921_(currentPosition, t);
                    float createdTick = renderTick - (copies - i) * 0.22F;
                    trail.snapshots.addLast(new AfterimageSnapshot(copyPosition, createdTick));
                }
            }
            // Capture bookkeeping changes only when a batch is added.
            trail.lastCaptureTick = entity.f_19797_;
            trail.lastDodgeEventId = entity.getDodgeEventId();
        }
        // The last position is refreshed every frame, so the next gap covers only movement since
        // this frame.
        trail.lastDisplayedPosition = currentPosition;
    }

    private void renderAfterimages(KorosenseiEntity entity, float partialTickTime, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        AfterimageTrail trail = this.afterimageTrails.get(entity.m_20148_());
        if (trail == null || trail.snapshots.isEmpty()) {
            return;
        }
        float renderTick = entity.f_19797_ + partialTickTime;
        Vec3 currentPosition = this.displayedWorldPosition(entity, partialTickTime);
        float originalShadowRadius = this.f_114477_;
        // f_114477_ is zero while copies draw and is restored after the loop.
        this.f_114477_ = 0.0F;
        for (AfterimageSnapshot snapshot : trail.snapshots) {
            float age = renderTick - snapshot.createdTick;
            float alpha = AFTERIMAGE_ALPHA * (1.0F - age / AFTERIMAGE_LIFETIME_TICKS);
            // Copies with alpha at most 0.01 are skipped, which happens from an age of about 3.86
            // ticks.
            if (alpha <= 0.01F) {
                continue;
            }
            // Each copy is placed by its offset from the current displayed position, because
            // drawing happens in the pose of the entity being rendered. The calls around it keep
            // each translation from carrying into the next copy.
            Vec3 delta = snapshot.position.m_82546_(currentPosition);
            poseStack.m_85836_();
            poseStack.m_85837_(delta.f_82479_, delta.f_82480_, delta.f_82481_);
            this.renderAfterimageModel(entity, partialTickTime, poseStack, buffer, packedLight, alpha);
            poseStack.m_85849_();
        }
        this.f_114477_ = originalShadowRadius;
    }

    private void renderAfterimageModel(KorosenseiEntity entity, float partialTickTime, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, float alpha) {
        // Copies do not go through the parent draw, so the model inputs are filled here from the
        // entity's values for this partial tick.
        this.f_115290_.f_102608_ = this.m_115342_(entity, partialTickTime);
        this.f_115290_.f_102609_ = entity.m_20159_() && entity.m_20202_() != null && entity.m_20202_().shouldRiderSit();
        this.f_115290_.f_102610_ = entity.m_6162_();
        float bodyRot = Mth.m_14189_(partialTickTime, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partialTickTime, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float pitch = Mth.m_14179_(partialTickTime, entity.f_19860_, entity.m_146909_());
        float bob = this.m_6930_(entity, partialTickTime);
        float walkPos = entity.f_267362_.m_267590_(partialTickTime);
        float walkSpeed = entity.f_267362_.m_267711_(partialTickTime);
        // The overrides of this class run here, so copies get the same tilt and scale as the body.
        // The flip and the −1.501 shift come before the model calls.
        this.m_7523_(entity, poseStack, bob, bodyRot, partialTickTime);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        this.m_7546_(entity, poseStack, partialTickTime);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        this.f_115290_.m_6839_(entity, walkPos, walkSpeed, partialTickTime);
        this.f_115290_.m_6973_(entity, walkPos, walkSpeed, bob, netHeadYaw, pitch);
        this.applyPalette(entity);
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // When m_115338_ gives 0, OverlayTexture.f_118083_ is used instead. The colour is full
        // white with the fading alpha.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        this.f_115290_.m_7695_(poseStack, vertexConsumer, packedLight, overlay == 0 ? OverlayTexture.f_118083_ : overlay,
                1.0F, 1.0F, 1.0F, alpha);
    }

    /**
     * Writes the expression's body and accent colours and the stripe flag onto the one shared
     * model, so it must run before each draw that should show that expression.
     */
    private void applyPalette(KorosenseiEntity entity) {
        KorosenseiExpression expression = entity.getExpression();
        this.f_115290_.setBodyPalette(
                expression.bodyRed(),
                expression.bodyGreen(),
                expression.bodyBlue(),
                expression.accentRed(),
                expression.accentGreen(),
                expression.accentBlue(),
                expression.striped());
    }

    /**
     * Combines previous and current coordinates by the partial tick and adds this class's m_7860_
     * offset, so trail positions include grounding and dodge slide. Both update and drawing use
     * it, which keeps copy offsets consistent.
     */
    private Vec3 displayedWorldPosition(KorosenseiEntity entity, float partialTickTime) {
        double x = Mth.m_14139_(partialTickTime, entity.f_19790_, entity.m_20185_());
        double y = Mth.m_14139_(partialTickTime, entity.f_19791_, entity.m_20186_());
        double z = Mth.m_14139_(partialTickTime, entity.f_19792_, entity.m_20189_());
        return new Vec3(x, y, z).m_82549_(this.m_7860_(entity, partialTickTime));
    }

    /**
     * Per-entity trail state. Both tick markers start at Integer.MIN_VALUE and the position at
     * null until the first update seeds them.
     */
    private static final class AfterimageTrail {
        private final Deque<AfterimageSnapshot> snapshots = new ArrayDeque<>();
        private Vec3 lastDisplayedPosition;
        private int lastCaptureTick = Integer.MIN_VALUE;
        private int lastDodgeEventId = Integer.MIN_VALUE;
    }

    /**
     * createdTick is fractional and can lie before the render tick, which staggers fading within a
     * batch.
     */
    private record AfterimageSnapshot(Vec3 position, float createdTick) {
    }
}
