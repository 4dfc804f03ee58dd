/*
 * Builds and animates a blocky figure with a layered head, a robed body, two arms, one raised
 * forked tentacle and eight lower tentacles, then draws each group of parts in its own colour.
 * createBodyLayer registers every part by name on one root, and the constructor fetches those
 * names back, so the two lists must match. For each frame, m_6973_ poses the parts from two
 * box-less anchors and from the entity's expression, dodge, flight and per-part scale state. It
 * also stores the full-defence flag and alpha factor that m_7695_ reads afterwards. setBodyPalette
 * sets the body and stripe colours used when drawing; all of this is mutable state on one model
 * instance.
 */
package jp.soldemex.ansatsuclassroom.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiBodyPart;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiExpression;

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

/**
 * Most parts hang directly off root; only the forearms, the raised tentacle's segments and each
 * lower tentacle's mid and tip are nested. Head and body motion therefore does not pass down the
 * hierarchy. Instead m_6973_ copies each anchor's pose onto every part that should follow it.
 */
public final class KorosenseiModel extends HierarchicalModel<KorosenseiEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            AnsatsuClassroomMod.id("korosensei"),
            "main");

    /**
     * Converts degree inputs such as netHeadYaw and headPitch to radians; 90 degrees becomes about
     * 1.5708.
     */
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0F);
    /**
     * Pivot height shared by the head anchor and every head, face and hat part; their boxes are
     * placed relative to it, so changing it moves the whole head together.
     */
    private static final float HEAD_Y = -21.8F;
    /**
     * Pivot height for the body anchor and the robe, shirt and tie parts. Badge and collar parts
     * are defined at absolute heights (-4.30, -14.50), which equal BODY_Y plus the offsets m_6973_
     * adds (5.9 and -4.3).
     */
    private static final float BODY_Y = -10.2F;
    /**
     * Pivot, rest rotations and wave phase for each lower tentacle. Even indices have negative x
     * and odd indices positive x. The constructor relies on this order when it puts bases 0, 2, 4
     * and 6 in the left scale group and 1, 3, 5 and 7 in the right one, so reordering entries
     * moves tentacles between groups. Phases climb from 0 to 5.4, which keeps neighbouring
     * tentacles out of step.
     */
    private static final TentacleSpec[] LOWER_TENTACLES = new TentacleSpec[] {
            new TentacleSpec(-5.6F, -0.1F, -4.7F, 1.34F, 0.05F, 0.46F, 0.62F, 0.20F, 0.0F),
            new TentacleSpec(5.6F, -0.1F, -4.7F, 1.34F, -0.05F, -0.46F, 0.62F, -0.20F, 0.8F),
            new TentacleSpec(-2.7F, 0.3F, -5.3F, 1.42F, 0.0F, 0.16F, 0.58F, 0.06F, 1.5F),
            new TentacleSpec(2.7F, 0.3F, -5.3F, 1.42F, 0.0F, -0.16F, 0.58F, -0.06F, 2.2F),
            new TentacleSpec(-6.2F, -0.4F, 0.1F, 1.10F, 0.12F, 0.78F, 0.52F, 0.34F, 3.1F),
            new TentacleSpec(6.2F, -0.4F, 0.1F, 1.10F, -0.12F, -0.78F, 0.52F, -0.34F, 3.9F),
            new TentacleSpec(-3.8F, -0.2F, 4.9F, 0.96F, 0.10F, 0.26F, 0.42F, 0.12F, 4.7F),
            new TentacleSpec(3.8F, -0.2F, 4.9F, 0.96F, -0.10F, -0.26F, 0.42F, -0.12F, 5.4F)
    };

    private final ModelPart root;
    /**
     * Both anchors are defined without boxes. m_6973_ writes their rotations each frame, and
     * copyPose passes them on to the visible parts.
     */
    private final ModelPart headAnchor;
    private final ModelPart bodyAnchor;

    private final ModelPart headMain;
    private final ModelPart headFront;
    private final ModelPart headBack;
    private final ModelPart headLeft;
    private final ModelPart headRight;
    private final ModelPart headCrown;
    private final ModelPart headChin;

    private final ModelPart leftEye;
    private final ModelPart rightEye;
    private final ModelPart mouthShadow;
    private final ModelPart teeth;
    private final ModelPart teethSlits;

    private final ModelPart angryBrowLeft;
    private final ModelPart angryBrowRight;
    private final ModelPart tearLeft;
    private final ModelPart tearRight;
    private final ModelPart sweatTop;
    private final ModelPart sweatLeft;
    private final ModelPart sweatRight;
    private final ModelPart stripeTop;
    private final ModelPart stripeMid;
    private final ModelPart stripeBottom;
    private final ModelPart furiousMask;

    private final ModelPart hatBrim;
    private final ModelPart hatTop;
    private final ModelPart hatButton;
    private final ModelPart tassel;

    private final ModelPart robeMain;
    private final ModelPart robeLower;
    private final ModelPart robeLeft;
    private final ModelPart robeRight;
    private final ModelPart robeBack;
    private final ModelPart shirt;
    private final ModelPart redPanel;
    private final ModelPart tieTop;
    private final ModelPart tieTail;
    private final ModelPart badgePlate;
    private final ModelPart badgeRim;
    private final ModelPart badgeCrescent;
    private final ModelPart collarLeft;
    private final ModelPart collarRight;

    private final ModelPart leftArm;
    private final ModelPart leftForearm;
    private final ModelPart rightArm;
    private final ModelPart rightForearm;
    private final ModelPart leftStripeTop;
    private final ModelPart leftStripeMid;
    private final ModelPart leftStripeBottom;
    private final ModelPart rightStripeTop;
    private final ModelPart rightStripeMid;
    private final ModelPart rightStripeBottom;

    private final ModelPart raisedTentacle;
    private final ModelPart raisedMid;
    private final ModelPart raisedForkLeft;
    private final ModelPart raisedForkCenter;
    private final ModelPart raisedForkRight;

    /**
     * These run in parallel with LOWER_TENTACLES: entry i of each array belongs to the part named
     * "lower_tentacle_" + i and to its nested mid and tip.
     */
    private final ModelPart[] lowerTentacleBases;
    private final ModelPart[] lowerTentacleMids;
    private final ModelPart[] lowerTentacleTips;

    /**
     * Parts in one group share a single scale in m_6973_. robeLower and robeBack belong to both
     * coreParts and lowerBodyParts. The later lowerBodyParts pass sets their visibility and scale,
     * but the core liquid-collapse pass runs after it and can rescale them from coreScale while
     * they are visible.
     */
    private final ModelPart[] headParts;
    private final ModelPart[] headDetailParts;
    private final ModelPart[] coreParts;
    private final ModelPart[] leftTentacleParts;
    private final ModelPart[] rightTentacleParts;
    private final ModelPart[] lowerBodyParts;

    /**
     * Body colour for the head shell, both arms and every tentacle in m_7695_; setBodyPalette
     * replaces these defaults.
     */
    private float bodyRed = 0.98F;
    private float bodyGreen = 0.88F;
    private float bodyBlue = 0.18F;
    /**
     * Accent colour, used only for the three face stripes.
     */
    private float accentRed = 0.98F;
    private float accentGreen = 0.88F;
    private float accentBlue = 0.18F;
    private boolean stripedPalette;
    /**
     * Written by m_6973_ and read by m_7695_, so a draw uses whatever the last posing call on this
     * instance stored.
     */
    private boolean fullDefenseVisual;
    private float renderAlphaScale = 1.0F;

    /**
     * Every string here must match a name registered in createBodyLayer or its helpers. The nested
     * lookups ("lower", "mid", "fork_*", "tip") must be made on the same parent they were
     * registered under.
     */
    public KorosenseiModel(ModelPart root) {
        this.root = root;
        this.headAnchor = root.m_171324_("head_anchor");
        this.bodyAnchor = root.m_171324_("body_anchor");

        this.headMain = root.m_171324_("head_main");
        this.headFront = root.m_171324_("head_front");
        this.headBack = root.m_171324_("head_back");
        this.headLeft = root.m_171324_("head_left");
        this.headRight = root.m_171324_("head_right");
        this.headCrown = root.m_171324_("head_crown");
        this.headChin = root.m_171324_("head_chin");

        this.leftEye = root.m_171324_("left_eye");
        this.rightEye = root.m_171324_("right_eye");
        this.mouthShadow = root.m_171324_("mouth_shadow");
        this.teeth = root.m_171324_("teeth");
        this.teethSlits = root.m_171324_("teeth_slits");

        this.angryBrowLeft = root.m_171324_("angry_brow_left");
        this.angryBrowRight = root.m_171324_("angry_brow_right");
        this.tearLeft = root.m_171324_("tear_left");
        this.tearRight = root.m_171324_("tear_right");
        this.sweatTop = root.m_171324_("sweat_top");
        this.sweatLeft = root.m_171324_("sweat_left");
        this.sweatRight = root.m_171324_("sweat_right");
        this.stripeTop = root.m_171324_("stripe_top");
        this.stripeMid = root.m_171324_("stripe_mid");
        this.stripeBottom = root.m_171324_("stripe_bottom");
        this.furiousMask = root.m_171324_("furious_mask");

        this.hatBrim = root.m_171324_("hat_brim");
        this.hatTop = root.m_171324_("hat_top");
        this.hatButton = root.m_171324_("hat_button");
        this.tassel = root.m_171324_("tassel");

        this.robeMain = root.m_171324_("robe_main");
        this.robeLower = root.m_171324_("robe_lower");
        this.robeLeft = root.m_171324_("robe_left");
        this.robeRight = root.m_171324_("robe_right");
        this.robeBack = root.m_171324_("robe_back");
        this.shirt = root.m_171324_("shirt");
        this.redPanel = root.m_171324_("red_panel");
        this.tieTop = root.m_171324_("tie_top");
        this.tieTail = root.m_171324_("tie_tail");
        this.badgePlate = root.m_171324_("badge_plate");
        this.badgeRim = root.m_171324_("badge_rim");
        this.badgeCrescent = root.m_171324_("badge_crescent");
        this.collarLeft = root.m_171324_("collar_left");
        this.collarRight = root.m_171324_("collar_right");

        this.leftArm = root.m_171324_("left_arm");
        // The forearms are in no draw list or scale group of their own; they are reached only
        // through their parent arm.
        this.leftForearm = this.leftArm.m_171324_("lower");
        this.rightArm = root.m_171324_("right_arm");
        this.rightForearm = this.rightArm.m_171324_("lower");
        this.leftStripeTop = root.m_171324_("left_stripe_top");
        this.leftStripeMid = root.m_171324_("left_stripe_mid");
        this.leftStripeBottom = root.m_171324_("left_stripe_bottom");
        this.rightStripeTop = root.m_171324_("right_stripe_top");
        this.rightStripeMid = root.m_171324_("right_stripe_mid");
        this.rightStripeBottom = root.m_171324_("right_stripe_bottom");

        this.raisedTentacle = root.m_171324_("raised_tentacle");
        this.raisedMid = this.raisedTentacle.m_171324_("mid");
        this.raisedForkLeft = this.raisedMid.m_171324_("fork_left");
        this.raisedForkCenter = this.raisedMid.m_171324_("fork_center");
        this.raisedForkRight = this.raisedMid.m_171324_("fork_right");

        this.lowerTentacleBases = new ModelPart[LOWER_TENTACLES.length];
        this.lowerTentacleMids = new ModelPart[LOWER_TENTACLES.length];
        this.lowerTentacleTips = new ModelPart[LOWER_TENTACLES.length];
        // Loops to the same count and uses the same name pattern as createBodyLayer, so each index
        // finds the tentacle built from LOWER_TENTACLES[i].
        for (int i = 0; i < LOWER_TENTACLES.length; i++) {
            ModelPart base = root.m_171324_("lower_tentacle_" + i);
            this.lowerTentacleBases[i] = base;
            this.lowerTentacleMids[i] = base.m_171324_("mid");
            this.lowerTentacleTips[i] = this.lowerTentacleMids[i].m_171324_("tip");
        }

        // Head shell plus all hat pieces; they share headScale, and full defence keeps them
        // visible.
        this.headParts = new ModelPart[] {
                this.headMain, this.headFront, this.headBack, this.headLeft, this.headRight, this.headCrown,
                this.headChin, this.hatBrim, this.hatTop, this.hatButton, this.tassel
        };
        // Face details; applyExpressionVisibility later decides which of these show, while their
        // scale comes from the head passes.
        this.headDetailParts = new ModelPart[] {
                this.leftEye, this.rightEye, this.mouthShadow, this.teeth, this.teethSlits, this.angryBrowLeft,
                this.angryBrowRight, this.tearLeft, this.tearRight, this.sweatTop, this.sweatLeft, this.sweatRight,
                this.stripeTop, this.stripeMid, this.stripeBottom, this.furiousMask
        };
        this.coreParts = new ModelPart[] {
                this.robeMain, this.robeLower, this.robeLeft, this.robeRight, this.robeBack, this.shirt,
                this.redPanel, this.tieTop, this.tieTail, this.badgePlate, this.badgeRim, this.badgeCrescent,
                this.collarLeft, this.collarRight
        };
        // The left side pairs the left arm and its stripes with the negative-x lower tentacles;
        // the raised tentacle is only in the right group.
        this.leftTentacleParts = new ModelPart[] {
                this.leftArm, this.leftStripeTop, this.leftStripeMid, this.leftStripeBottom,
                this.lowerTentacleBases[0], this.lowerTentacleBases[2], this.lowerTentacleBases[4], this.lowerTentacleBases[6]
        };
        this.rightTentacleParts = new ModelPart[] {
                this.rightArm, this.rightStripeTop, this.rightStripeMid, this.rightStripeBottom, this.raisedTentacle,
                this.lowerTentacleBases[1], this.lowerTentacleBases[3], this.lowerTentacleBases[5], this.lowerTentacleBases[7]
        };
        this.lowerBodyParts = new ModelPart[] {
                this.robeLower, this.robeBack
        };
    }

    /**
     * Registers the anchors first, then each geometry group on the same root, then one lower
     * tentacle per LOWER_TENTACLES entry with its index in the name, and passes 128 by 128 at the
     * end. Every box in the model uses the same 0, 0 value in m_171514_.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Anchors get only a pose and no boxes, so they add no geometry and m_7695_ never draws
        // them.
        root.m_171599_("head_anchor", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));
        root.m_171599_("body_anchor", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        addHeadGeometry(root);
        addBodyGeometry(root);
        addArmGeometry(root);
        addRaisedTentacle(root);
        for (int i = 0; i < LOWER_TENTACLES.length; i++) {
            addLowerTentacle(root, "lower_tentacle_" + i, LOWER_TENTACLES[i]);
        }

        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Every head part pivots at 0, HEAD_Y, 0 and places its boxes relative to that point, so all
     * of them can take headAnchor's pose without drifting apart. Boxes added with m_171488_ take a
     * CubeDeformation: 0.12 for the soft detail slabs and 0.94 for the main block. Boxes added
     * with m_171481_ take none.
     */
    private static void addHeadGeometry(PartDefinition root) {
        CubeDeformation soft = new CubeDeformation(0.12F);
        CubeDeformation round = new CubeDeformation(0.94F);

        // An 11.5-unit cube centred on the pivot, spanning -5.75 to 5.75 on each axis before the
        // 0.94 deformation.
        root.m_171599_("head_main",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.75F, -5.75F, -5.75F, 11.5F, 11.5F, 11.5F, round),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // Front and back slabs mirror each other in z: the front spans -7.0 to -5.2 and the back
        // spans 5.2 to 7.0.
        root.m_171599_("head_front",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.55F, -4.9F, -7.0F, 9.1F, 9.4F, 1.8F, soft),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("head_back",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.55F, -4.9F, 5.2F, 9.1F, 9.4F, 1.8F, soft),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // This tilt is only the starting pose; m_6973_ rebuilds the side slabs each frame from
        // headAnchor plus 0.42 and 0.18.
        root.m_171599_("head_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-6.45F, -4.6F, -3.85F, 2.1F, 8.95F, 7.7F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.00F, 0.36F, 0.13F));

        root.m_171599_("head_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(4.35F, -4.6F, -3.85F, 2.1F, 8.95F, 7.7F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.00F, -0.36F, -0.13F));

        root.m_171599_("head_crown",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.95F, -7.05F, -3.95F, 9.9F, 2.15F, 7.9F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, -0.28F, 0.0F, 0.0F));

        root.m_171599_("head_chin",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.75F, 4.3F, -3.75F, 9.5F, 2.05F, 7.5F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.24F, 0.0F, 0.0F));

        // Eyes begin at z -7.55, in front of the front slab's face at -7.0 plus its 0.12
        // deformation, so they show through it.
        root.m_171599_("left_eye",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.8F, -0.55F, -7.55F, 0.8F, 0.8F, 0.8F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("right_eye",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(2.0F, -0.55F, -7.55F, 0.8F, 0.8F, 0.8F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // The mouth is layered from back to front: the shadow's face is at -7.70, the teeth at
        // -7.82 and the slits at -7.95, each slightly ahead of the one before.
        root.m_171599_("mouth_shadow",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5.10F, 2.25F, -7.70F, 10.20F, 1.90F, 0.70F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("teeth",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-4.80F, 2.45F, -7.82F, 9.60F, 1.35F, 0.82F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // Seven slits 0.16 wide and 1.2 apart, from x -3.75 to 3.45. They start 0.13 in front of
        // the teeth face so they show over the teeth.
        root.m_171599_("teeth_slits",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-3.75F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F)
                        .m_171481_(-2.55F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F)
                        .m_171481_(-1.35F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F)
                        .m_171481_(-0.15F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F)
                        .m_171481_(1.05F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F)
                        .m_171481_(2.25F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F)
                        .m_171481_(3.45F, 2.45F, -7.95F, 0.16F, 1.35F, 1.00F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // The brows are mirrored by box x and by a z rotation of -0.26 and 0.26; m_6973_ adds the
        // same angles back each frame.
        root.m_171599_("angry_brow_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.00F, -1.70F, -7.85F, 2.40F, 0.40F, 0.90F),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, -0.26F));

        root.m_171599_("angry_brow_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(1.60F, -1.70F, -7.85F, 2.40F, 0.40F, 0.90F),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, 0.26F));

        root.m_171599_("tear_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.70F, 0.00F, -7.86F, 0.36F, 2.80F, 0.60F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("tear_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(2.34F, 0.00F, -7.86F, 0.36F, 2.80F, 0.60F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("sweat_top",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.24F, -3.30F, -7.88F, 0.48F, 1.20F, 0.70F),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, 0.10F));

        root.m_171599_("sweat_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.60F, -0.10F, -7.82F, 0.42F, 1.80F, 0.70F),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, -0.12F));

        root.m_171599_("sweat_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(4.18F, -0.10F, -7.82F, 0.42F, 1.80F, 0.70F),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, 0.12F));

        // The three stripes cross nearly the full face width at slightly different depths (-7.56,
        // -7.58, -7.54). m_7695_ draws them in the accent colour.
        root.m_171599_("stripe_top",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5.35F, -3.60F, -7.56F, 10.70F, 1.35F, 0.60F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("stripe_mid",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5.75F, -0.05F, -7.58F, 11.50F, 1.45F, 0.60F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        root.m_171599_("stripe_bottom",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5.20F, 3.25F, -7.54F, 10.40F, 1.30F, 0.60F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // The mask stacks three boxes ever further forward (-8.10, -8.42, -8.52), in front of
        // every other face detail. When it shows, applyExpressionVisibility hides the eyes, mouth
        // and teeth.
        root.m_171599_("furious_mask",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-4.80F, -3.60F, -8.10F, 9.60F, 8.90F, 1.25F, soft)
                        .m_171481_(-4.05F, -0.55F, -8.42F, 8.10F, 2.40F, 0.60F)
                        .m_171481_(-1.55F, 1.40F, -8.52F, 3.10F, 0.70F, 0.60F),
                PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));

        // Hat pieces sit above the crown and take small fixed z tilts, which m_6973_ reapplies on
        // top of the head anchor.
        root.m_171599_("hat_brim",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.15F, -7.70F, -4.00F, 8.30F, 0.80F, 8.00F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, 0.03F));

        root.m_171599_("hat_top",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.80F, -8.95F, -2.15F, 4.80F, 1.55F, 4.50F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, 0.05F));

        root.m_171599_("hat_button",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.55F, -9.75F, -0.10F, 0.85F, 0.85F, 0.85F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, 0.05F));

        // Five small beads step out about 0.5 in x and rise about 0.45 in y from the hat side. A
        // thin cord 2.9 long and a soft end block at x 9.35 follow them.
        root.m_171599_("tassel",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(4.05F, -7.10F, 0.70F, 0.55F, 0.55F, 0.55F)
                        .m_171481_(4.55F, -6.65F, 0.95F, 0.55F, 0.55F, 0.55F)
                        .m_171481_(5.05F, -6.20F, 1.20F, 0.55F, 0.55F, 0.55F)
                        .m_171481_(5.55F, -5.75F, 1.45F, 0.55F, 0.55F, 0.55F)
                        .m_171481_(6.15F, -5.35F, 1.70F, 0.65F, 0.65F, 0.65F)
                        .m_171481_(6.65F, -5.15F, 1.90F, 2.90F, 0.24F, 0.24F)
                        .m_171488_(9.35F, -5.35F, 1.55F, 0.90F, 2.80F, 0.90F, soft),
                PartPose.m_171423_(0.0F, HEAD_Y, 0.0F, 0.0F, 0.0F, -0.08F));
    }

    /**
     * Robe, shirt and tie parts pivot at 0, BODY_Y, 0. Badge and collar parts use absolute pivots
     * instead, and m_6973_ reproduces those pivots from bodyAnchor.
     */
    private static void addBodyGeometry(PartDefinition root) {
        CubeDeformation soft = new CubeDeformation(0.12F);
        CubeDeformation robe = new CubeDeformation(0.32F);

        root.m_171599_("robe_main",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.00F, -8.90F, -4.10F, 10.00F, 11.10F, 8.20F, robe),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        // Takes its own 0.44 deformation, wider than the main robe's 0.32, so the lower robe
        // bulges past the upper one.
        root.m_171599_("robe_lower",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.60F, 1.90F, -4.55F, 11.20F, 8.70F, 9.10F, new CubeDeformation(0.44F)),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        // Both robe flaps share one box and are mirrored only by pivot x of -2.95 and 2.95 and by
        // the sign of their y and z rotations.
        root.m_171599_("robe_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.55F, -8.55F, -4.95F, 3.10F, 17.40F, 1.05F, soft),
                PartPose.m_171423_(-2.95F, BODY_Y, 0.0F, 0.02F, 0.08F, 0.07F));

        root.m_171599_("robe_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.55F, -8.55F, -4.95F, 3.10F, 17.40F, 1.05F, soft),
                PartPose.m_171423_(2.95F, BODY_Y, 0.0F, 0.02F, -0.08F, -0.07F));

        root.m_171599_("robe_back",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.55F, 1.80F, 2.20F, 9.10F, 7.40F, 2.90F, robe),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        root.m_171599_("shirt",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-3.20F, -7.70F, -5.32F, 6.40F, 5.10F, 1.00F)
                        .m_171481_(-2.00F, -2.60F, -5.32F, 4.00F, 1.10F, 1.00F),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        root.m_171599_("red_panel",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.20F, -2.70F, -5.46F, 4.40F, 13.30F, 0.96F),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        root.m_171599_("tie_top",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1.00F, -8.00F, -5.86F, 2.00F, 7.00F, 0.92F),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        root.m_171599_("tie_tail",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-1.45F, -1.00F, -5.90F, 2.90F, 7.20F, 0.92F)
                        .m_171481_(-1.90F, 5.20F, -5.90F, 3.80F, 1.70F, 0.92F),
                PartPose.m_171419_(0.0F, BODY_Y, 0.0F));

        // A z rotation of 0.7853982 (a quarter of pi) turns the square plate and rim into a
        // diamond. The crescent's three bars sit farther forward at -6.18.
        root.m_171599_("badge_plate",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.15F, -2.15F, -0.35F, 4.30F, 4.30F, 0.70F),
                PartPose.m_171423_(0.0F, -4.30F, -5.90F, 0.0F, 0.0F, 0.7853982F));

        root.m_171599_("badge_rim",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-2.45F, -2.45F, -0.40F, 4.90F, 4.90F, 0.80F, soft),
                PartPose.m_171423_(0.0F, -4.30F, -5.85F, 0.0F, 0.0F, 0.7853982F));

        root.m_171599_("badge_crescent",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-0.95F, -1.05F, -0.22F, 0.36F, 2.10F, 0.40F)
                        .m_171481_(-0.95F, -1.05F, -0.22F, 1.45F, 0.36F, 0.40F)
                        .m_171481_(-0.95F, 0.69F, -0.22F, 1.45F, 0.36F, 0.40F),
                PartPose.m_171423_(-0.15F, -4.30F, -6.18F, 0.0F, 0.0F, 0.7853982F));

        // Collar strips sit at absolute height -14.50 and are mirrored by box x and by a z
        // rotation of 0.48 and -0.48.
        root.m_171599_("collar_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.55F, -0.90F, -0.50F, 6.00F, 1.80F, 1.00F, soft),
                PartPose.m_171423_(-3.80F, -14.50F, -4.75F, 0.0F, 0.0F, 0.48F));

        root.m_171599_("collar_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.45F, -0.90F, -0.50F, 6.00F, 1.80F, 1.00F, soft),
                PartPose.m_171423_(3.80F, -14.50F, -4.75F, 0.0F, 0.0F, -0.48F));
    }

    /**
     * Each upper arm reaches 6 units outward from its pivot. The forearm pivots 5.2 out, so it
     * hinges near the upper arm's end. Its second, thicker box at the far end forms the hand.
     */
    private static void addArmGeometry(PartDefinition root) {
        CubeDeformation soft = new CubeDeformation(0.12F);

        PartDefinition leftArm = root.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.90F, -0.80F, -1.10F, 6.00F, 1.60F, 2.20F, soft),
                PartPose.m_171423_(-5.7F, -12.0F, -2.3F, 0.3F, 0.70F, -0.82F));
        leftArm.m_171599_("lower",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-5.50F, -0.75F, -1.00F, 5.50F, 1.50F, 2.00F, soft)
                        .m_171488_(-5.90F, -1.70F, -1.80F, 3.10F, 2.80F, 2.80F, soft),
                PartPose.m_171423_(-5.2F, 0.1F, 0.0F, 0.46F, 0.0F, -1.18F));

        PartDefinition rightArm = root.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-0.10F, -0.80F, -1.10F, 6.00F, 1.60F, 2.20F, soft),
                PartPose.m_171423_(5.7F, -12.0F, -2.3F, 0.3F, -0.70F, 0.82F));
        rightArm.m_171599_("lower",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(0.00F, -0.75F, -1.00F, 5.50F, 1.50F, 2.00F, soft)
                        .m_171488_(2.80F, -1.70F, -1.80F, 3.10F, 2.80F, 2.80F, soft),
                PartPose.m_171423_(5.2F, 0.1F, 0.0F, 0.46F, 0.0F, 1.18F));

        // Each side has three bars 1.6 apart in y (0.70, 2.30, 3.90) on one shared pivot. m_6973_
        // replaces their poses every frame with offsets from the arm.
        root.m_171599_("left_stripe_top",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.00F, 0.70F, -0.20F, 4.00F, 0.80F, 0.30F),
                PartPose.m_171423_(-6.8F, -14.2F, 2.95F, 0.06F, 0.0F, 0.18F));

        root.m_171599_("left_stripe_mid",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.00F, 2.30F, -0.20F, 4.00F, 0.80F, 0.30F),
                PartPose.m_171423_(-6.8F, -14.2F, 2.95F, 0.06F, 0.0F, 0.18F));

        root.m_171599_("left_stripe_bottom",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.00F, 3.90F, -0.20F, 4.00F, 0.80F, 0.30F),
                PartPose.m_171423_(-6.8F, -14.2F, 2.95F, 0.06F, 0.0F, 0.18F));

        root.m_171599_("right_stripe_top",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.00F, 0.70F, -0.20F, 4.00F, 0.80F, 0.30F),
                PartPose.m_171423_(6.8F, -14.2F, 2.95F, 0.06F, 0.0F, -0.18F));

        root.m_171599_("right_stripe_mid",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.00F, 2.30F, -0.20F, 4.00F, 0.80F, 0.30F),
                PartPose.m_171423_(6.8F, -14.2F, 2.95F, 0.06F, 0.0F, -0.18F));

        root.m_171599_("right_stripe_bottom",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.00F, 3.90F, -0.20F, 4.00F, 0.80F, 0.30F),
                PartPose.m_171423_(6.8F, -14.2F, 2.95F, 0.06F, 0.0F, -0.18F));
    }

    /**
     * The segments overlap along x. The base is 5.4 long and the mid pivots at 4.9. The mid is 4.5
     * long and the forks pivot at 3.9 to 4.0. The outer forks are mirrored by z offsets of -0.55
     * and 0.55 and y rotations of -0.52 and 0.52.
     */
    private static void addRaisedTentacle(PartDefinition root) {
        CubeDeformation soft = new CubeDeformation(0.12F);

        PartDefinition raised = root.m_171599_("raised_tentacle",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.00F, -0.85F, -1.05F, 5.40F, 1.70F, 2.10F, soft),
                PartPose.m_171423_(5.5F, -21.0F, 0.8F, -0.88F, 0.24F, 0.40F));

        PartDefinition mid = raised.m_171599_("mid",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.00F, -0.72F, -0.90F, 4.50F, 1.44F, 1.80F, soft),
                PartPose.m_171423_(4.9F, 0.0F, 0.0F, -0.22F, 0.0F, 0.52F));

        mid.m_171599_("fork_left",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.00F, -0.40F, -0.40F, 2.00F, 0.80F, 0.80F, soft),
                PartPose.m_171423_(3.9F, -0.12F, -0.55F, 0.0F, -0.52F, -0.74F));

        mid.m_171599_("fork_center",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.00F, -0.40F, -0.40F, 2.20F, 0.80F, 0.80F, soft),
                PartPose.m_171423_(4.0F, 0.02F, 0.0F, 0.0F, 0.0F, -0.10F));

        mid.m_171599_("fork_right",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.00F, -0.40F, -0.40F, 2.00F, 0.80F, 0.80F, soft),
                PartPose.m_171423_(3.9F, 0.12F, 0.55F, 0.0F, 0.52F, 0.52F));
    }

    /**
     * Three segments run down in y and overlap. The base is 4.6 tall and the mid pivots at 4.30,
     * an overlap of 0.3. The mid is 4.0 tall and the tip pivots at 3.65, an overlap of 0.35. The
     * tip is a wide pad with a smaller cap that starts 0.25 above it.
     */
    private static void addLowerTentacle(PartDefinition root, String name, TentacleSpec spec) {
        CubeDeformation soft = new CubeDeformation(0.12F);

        PartDefinition base = root.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.30F, 0.0F, -1.30F, 2.60F, 4.60F, 2.60F, soft),
                PartPose.m_171423_(spec.x, spec.y, spec.z, spec.baseXRot, spec.baseYRot, spec.baseZRot));

        PartDefinition mid = base.m_171599_("mid",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.10F, 0.0F, -1.10F, 2.20F, 4.00F, 2.20F, soft),
                PartPose.m_171423_(0.0F, 4.30F, 0.0F, spec.midXRot, 0.0F, spec.midZRot));

        mid.m_171599_("tip",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-2.40F, 0.0F, -2.35F, 4.80F, 2.25F, 4.70F, soft)
                        .m_171488_(-1.85F, -0.25F, -1.65F, 3.70F, 0.90F, 3.30F, soft),
                PartPose.m_171419_(0.0F, 3.65F, 0.05F));
    }

    /**
     * Values are stored as given, with no clamping, and apply from the next m_7695_ call.
     */
    public void setBodyPalette(float bodyRed, float bodyGreen, float bodyBlue, float accentRed, float accentGreen, float accentBlue, boolean stripedPalette) {
        this.bodyRed = bodyRed;
        this.bodyGreen = bodyGreen;
        this.bodyBlue = bodyBlue;
        this.accentRed = accentRed;
        this.accentGreen = accentGreen;
        this.accentBlue = accentBlue;
        this.stripedPalette = stripedPalette;
    }

    /**
     * Recomputes every animated value from scratch on each call. It sets blend factors, anchor
     * rotations, copied part poses, and arm and tentacle rotations. It then applies either the
     * full-defence state or the per-part scale, collapse and expression passes. The scale passes
     * set visibility and scale on every grouped part, so a part hidden in one frame shows again
     * once its scale recovers.
     */
    @Override
    public void m_6973_(KorosenseiEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Caps the walk amount at 1, which bounds the extra tentacle sway; for example, the base x
        // wobble factor can grow by at most 0.08.
        float walk = Math.min(limbSwingAmount, 1.0F);
        float idle = ageInTicks * 0.10F;
        // Dodge and frenzy are hard switches of 0 or 1, not gradual blends.
        float dodgeBlend = entity.getDodgingTicks() > 0 ? 1.0F : 0.0F;
        float frenzyBlend = entity.getDodgeAnimationStyle() >= 2 ? 1.0F : 0.0F;
        // Zero unless high-speed flight is active. flightPose, 0.42 times this, is the first
        // argument to every m_14179_ call on the raised and lower tentacles. The arm calls pass
        // flightBlend itself, so at intensity 1 the tentacles receive 0.42 and the arms 1.0.
        float flightBlend = entity.isHighSpeedFlightActive() ? entity.getHighSpeedFlightIntensity() : 0.0F;
        float flightPose = flightBlend * 0.42F;

        // Expressions outside both lists leave both blends at 0, and no expression is in both
        // lists.
        KorosenseiExpression expression = entity.getExpression();
        boolean calmPose = expression == KorosenseiExpression.CALM
                || expression == KorosenseiExpression.RELAXED
                || expression == KorosenseiExpression.SMUG
                || expression == KorosenseiExpression.CORRECT;
        boolean alertPose = expression == KorosenseiExpression.ANGRY
                || expression == KorosenseiExpression.FURIOUS
                || expression == KorosenseiExpression.THINKING
                || expression == KorosenseiExpression.WRONG
                || expression == KorosenseiExpression.PANICKED;
        float calmBlend = calmPose ? 1.0F : 0.0F;
        float alertBlend = alertPose ? 1.0F : 0.0F;
        // At full defence the model draws with 0.42 of the incoming alpha; an alpha of 1.0 becomes
        // 0.42.
        fullDefenseVisual = entity.isFullDefenseActive();
        renderAlphaScale = fullDefenseVisual ? 0.42F : 1.0F;

        // Only 8% of headPitch reaches the head: 30 degrees gives about 0.042. Flight then tilts
        // it by up to -0.48 times flightBlend.
        headAnchor.f_104203_ = headPitch * DEG_TO_RAD * 0.08F - flightBlend * 0.48F;
        // A yaw of 90 degrees gives about 0.346 normally and 0.424 with alertBlend, because the
        // factor rises from 0.22 to 0.27.
        headAnchor.f_104204_ = netHeadYaw * DEG_TO_RAD * (0.22F + alertBlend * 0.05F);
        // SMUG adds 0.06 of roll and THINKING adds -0.04, on top of an idle wobble of 0.01 times
        // the m_14031_ term.
        headAnchor.f_104205_ = (expression == KorosenseiExpression.SMUG ? 0.06F : 0.0F)
                + (expression == KorosenseiExpression.THINKING ? -0.04F : 0.0F)
                + Mth.m_14031_(idle * 0.90F) * 0.01F;

        // Head parts take the anchor's pose plus their own fixed tilt. The side, crown and chin
        // slabs use larger tilts here (0.42, 0.18, -0.36, 0.32) than in their definitions, and
        // these per-frame values are the ones shown.
        copyPose(headMain, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(headFront, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(headBack, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(headLeft, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.42F, 0.18F);
        copyPose(headRight, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, -0.42F, -0.18F);
        copyPose(headCrown, headAnchor, 0.0F, 0.0F, 0.0F, -0.36F, 0.0F, 0.0F);
        copyPose(headChin, headAnchor, 0.0F, 0.0F, 0.0F, 0.32F, 0.0F, 0.0F);

        copyPose(leftEye, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(rightEye, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(mouthShadow, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(teeth, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(teethSlits, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(angryBrowLeft, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.26F);
        copyPose(angryBrowRight, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.26F);
        copyPose(tearLeft, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(tearRight, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(sweatTop, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.10F);
        copyPose(sweatLeft, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F);
        copyPose(sweatRight, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F);
        copyPose(stripeTop, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(stripeMid, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(stripeBottom, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(furiousMask, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

        copyPose(hatBrim, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.03F);
        copyPose(hatTop, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.05F);
        copyPose(hatButton, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.05F);
        // Only the tassel gets an extra idle swing of 0.03 on top of its -0.08 tilt, so it moves
        // against the rest of the head.
        copyPose(tassel, headAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.08F + Mth.m_14031_(idle + 0.8F) * 0.03F);

        // This one sway value drives the body anchor's z rotation and, scaled, the flaps, tie,
        // badge and collars, so they all move in time.
        float bodySway = Mth.m_14031_(idle * 0.95F) * 0.02F;
        bodyAnchor.f_104203_ = -flightBlend * 0.05F;
        bodyAnchor.f_104205_ = bodySway;

        copyPose(robeMain, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(robeLower, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // The flaps amplify sway 1.4 times with opposite signs, so they open and close like a
        // pair. Flight also tilts both by -0.04 per unit.
        copyPose(robeLeft, bodyAnchor, -3.0F, 0.0F, 0.0F, 0.02F - flightBlend * 0.04F, 0.10F, 0.08F + bodySway * 1.40F);
        copyPose(robeRight, bodyAnchor, 3.0F, 0.0F, 0.0F, 0.02F - flightBlend * 0.04F, -0.10F, -0.08F - bodySway * 1.40F);
        // The back panel rests at 0.14 with its own m_14089_ swing of 0.03, and tilts by -0.12 per
        // unit of flight.
        copyPose(robeBack, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.14F + Mth.m_14089_(idle * 0.80F) * 0.03F - flightBlend * 0.12F, 0.0F, bodySway * 0.70F);

        copyPose(shirt, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(redPanel, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        copyPose(tieTop, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, bodySway * 0.40F);
        copyPose(tieTail, bodyAnchor, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, bodySway * 0.90F);

        // An offset of 5.9 from bodyAnchor at BODY_Y -10.2 restores the badge's defined height of
        // -4.3. The collars' -4.3 offset likewise restores -14.5.
        copyPose(badgePlate, bodyAnchor, 0.0F, 5.9F, -5.9F, 0.0F, 0.0F, 0.7853982F + bodySway * 0.30F);
        copyPose(badgeRim, bodyAnchor, 0.0F, 5.9F, -5.85F, 0.0F, 0.0F, 0.7853982F + bodySway * 0.30F);
        copyPose(badgeCrescent, bodyAnchor, -0.15F, 5.9F, -6.18F, 0.0F, 0.0F, 0.7853982F + bodySway * 0.30F);
        copyPose(collarLeft, bodyAnchor, -3.8F, -4.3F, -4.75F, 0.0F, 0.0F, 0.48F + bodySway * 0.30F);
        copyPose(collarRight, bodyAnchor, 3.8F, -4.3F, -4.75F, 0.0F, 0.0F, -0.48F - bodySway * 0.30F);
        // These rewrite z rotation without the anchor's own roll. After copyPose the badge holds
        // bodySway + 0.785 + 0.3 * bodySway; here it becomes 0.785 + 0.3 * bodySway.
        badgePlate.f_104205_ = 0.7853982F + bodySway * 0.30F;
        badgeRim.f_104205_ = 0.7853982F + bodySway * 0.30F;
        badgeCrescent.f_104205_ = 0.7853982F + bodySway * 0.30F;
        collarLeft.f_104205_ = 0.48F + bodySway * 0.30F;
        collarRight.f_104205_ = -0.48F - bodySway * 0.30F;

        // Arm pivots and angles are written outright each frame rather than copied from
        // bodyAnchor, so body sway does not reach the arms. With a calm pose and no flight, z is
        // -2.0 - 0.9 = -2.9.
        leftArm.f_104200_ = -5.8F;
        leftArm.f_104201_ = -11.9F;
        leftArm.f_104202_ = -2.0F - calmBlend * 0.90F + flightBlend * 0.30F;
        leftArm.f_104203_ = 0.28F + calmBlend * 0.20F - flightBlend * 0.24F + Mth.m_14031_(idle + 1.3F) * 0.03F;
        leftArm.f_104204_ = 0.68F + calmBlend * 0.24F - flightBlend * 0.26F + alertBlend * 0.06F;
        leftArm.f_104205_ = -0.82F + calmBlend * 0.20F - flightBlend * 0.08F;
        leftForearm.f_104203_ = 0.46F + calmBlend * 0.20F - flightBlend * 0.08F;
        leftForearm.f_104205_ = -1.18F + calmBlend * 0.24F + frenzyBlend * 0.10F;

        // The right arm mirrors the left: x rotation matches, while the y and z rotations and the
        // forearm's z rotation flip sign.
        rightArm.f_104200_ = 5.8F;
        rightArm.f_104201_ = -11.9F;
        rightArm.f_104202_ = -2.0F - calmBlend * 0.90F + flightBlend * 0.30F;
        rightArm.f_104203_ = 0.28F + calmBlend * 0.20F - flightBlend * 0.24F + Mth.m_14031_(idle + 2.0F) * 0.03F;
        rightArm.f_104204_ = -0.68F - calmBlend * 0.24F + flightBlend * 0.26F - alertBlend * 0.06F;
        rightArm.f_104205_ = 0.82F - calmBlend * 0.20F + flightBlend * 0.08F;
        rightForearm.f_104203_ = 0.46F + calmBlend * 0.20F - flightBlend * 0.08F;
        rightForearm.f_104205_ = 1.18F - calmBlend * 0.24F - frenzyBlend * 0.10F;

        // Below 0.01 flight, the values above stay as they are. Above it, each listed value goes
        // to m_14179_ with flightBlend first and a flight target: -10.9 for y, -0.3 for z, and y
        // and z rotations of plus or minus 0.18 and 1.06. Forearm z rotations are not in this list
        // and keep their values.
        if (flightBlend > 0.01F) {
            leftArm.f_104201_ = Mth.m_14179_(flightBlend, leftArm.f_104201_, -10.9F);
            rightArm.f_104201_ = Mth.m_14179_(flightBlend, rightArm.f_104201_, -10.9F);
            leftArm.f_104202_ = Mth.m_14179_(flightBlend, leftArm.f_104202_, -0.3F);
            rightArm.f_104202_ = Mth.m_14179_(flightBlend, rightArm.f_104202_, -0.3F);
            leftArm.f_104203_ = Mth.m_14179_(flightBlend, leftArm.f_104203_, -0.06F);
            rightArm.f_104203_ = Mth.m_14179_(flightBlend, rightArm.f_104203_, -0.06F);
            leftArm.f_104204_ = Mth.m_14179_(flightBlend, leftArm.f_104204_, 0.18F);
            rightArm.f_104204_ = Mth.m_14179_(flightBlend, rightArm.f_104204_, -0.18F);
            leftArm.f_104205_ = Mth.m_14179_(flightBlend, leftArm.f_104205_, -1.06F);
            rightArm.f_104205_ = Mth.m_14179_(flightBlend, rightArm.f_104205_, 1.06F);
            leftForearm.f_104203_ = Mth.m_14179_(flightBlend, leftForearm.f_104203_, -0.12F);
            rightForearm.f_104203_ = Mth.m_14179_(flightBlend, rightForearm.f_104203_, -0.12F);
        }

        // These run after the flight branch, so the stripes follow the arm's final pose. Outside
        // flight, leftArm at x -5.8, y -11.9 puts the stripe pivots at x -6.8, y -14.1. The right
        // side mirrors the x offset and the y and z rotations.
        copyPose(leftStripeTop, leftArm, -1.0F, -2.2F, 5.25F, -0.22F, -0.68F, 1.0F);
        copyPose(leftStripeMid, leftArm, -1.0F, -2.2F, 5.25F, -0.22F, -0.68F, 1.0F);
        copyPose(leftStripeBottom, leftArm, -1.0F, -2.2F, 5.25F, -0.22F, -0.68F, 1.0F);
        copyPose(rightStripeTop, rightArm, 1.0F, -2.2F, 5.25F, -0.22F, 0.68F, -1.0F);
        copyPose(rightStripeMid, rightArm, 1.0F, -2.2F, 5.25F, -0.22F, 0.68F, -1.0F);
        copyPose(rightStripeBottom, rightArm, 1.0F, -2.2F, 5.25F, -0.22F, 0.68F, -1.0F);

        // Only rotations are set, so the pivot stays where createBodyLayer put it, at 5.5, -21.0,
        // 0.8. Each m_14179_ call pairs an idle angle (a rest value plus a small wobble) with a
        // flight angle. Alert adds 0.10 to the base x rotation and calm adds 0.05 to its z
        // rotation.
        raisedTentacle.f_104203_ = Mth.m_14179_(flightPose, -0.82F + Mth.m_14031_(idle * 0.90F + 0.5F) * 0.04F + alertBlend * 0.10F, -0.46F);
        raisedTentacle.f_104204_ = Mth.m_14179_(flightPose, 0.20F + Mth.m_14089_(idle * 0.70F) * 0.05F, 0.10F);
        raisedTentacle.f_104205_ = Mth.m_14179_(flightPose, 0.34F + Mth.m_14089_(idle * 0.85F) * 0.04F + calmBlend * 0.05F, 0.12F);
        raisedMid.f_104203_ = Mth.m_14179_(flightPose, -0.18F + Mth.m_14031_(idle * 1.04F + 1.2F) * 0.04F, -0.06F);
        raisedMid.f_104205_ = Mth.m_14179_(flightPose, 0.52F + Mth.m_14089_(idle + 0.2F) * 0.06F, 0.18F);
        raisedForkLeft.f_104204_ = Mth.m_14179_(flightPose, -0.52F + Mth.m_14031_(idle + 0.8F) * 0.07F, -0.22F);
        raisedForkLeft.f_104205_ = Mth.m_14179_(flightPose, -0.74F + Mth.m_14089_(idle + 0.8F) * 0.05F, -0.26F);
        raisedForkCenter.f_104205_ = Mth.m_14179_(flightPose, -0.10F + Mth.m_14031_(idle + 1.6F) * 0.05F, -0.02F);
        // The right fork uses the left fork's wobble terms with the sign flipped, so the two outer
        // forks move as mirror images.
        raisedForkRight.f_104204_ = Mth.m_14179_(flightPose, 0.52F - Mth.m_14031_(idle + 0.8F) * 0.07F, 0.22F);
        raisedForkRight.f_104205_ = Mth.m_14179_(flightPose, 0.52F - Mth.m_14089_(idle + 0.8F) * 0.05F, 0.26F);

        // Each tentacle's wave is idle * 1.15 plus its phase, and walk, dodge and frenzy widen the
        // swing. At walk 1 with a dodge running, the base x wobble factor is 0.05 + 0.08 + 0.03 =
        // 0.16.
        for (int i = 0; i < LOWER_TENTACLES.length; i++) {
            TentacleSpec spec = LOWER_TENTACLES[i];
            float wave = idle * 1.15F + spec.phase;
            ModelPart base = lowerTentacleBases[i];
            ModelPart mid = lowerTentacleMids[i];
            ModelPart tip = lowerTentacleTips[i];

            // The pivot is rebuilt from the spec each frame, then moved by flight: y by -0.90 and
            // z by +0.55 per unit. At full flight, tentacle 0 sits at -5.6, -1.0, -4.15.
            base.f_104200_ = spec.x;
            base.f_104201_ = spec.y - flightBlend * 0.90F;
            base.f_104202_ = spec.z + flightBlend * 0.55F;
            base.f_104203_ = Mth.m_14179_(flightPose, spec.baseXRot + Mth.m_14031_(wave) * (0.05F + walk * 0.08F + dodgeBlend * 0.03F), -0.26F + Mth.m_14031_(wave) * 0.04F);
            // The flight targets shrink the rest rotations to 55%, 48% and 38%. For tentacle 4,
            // the base z rotation of 0.78 has a flight target of 0.3744.
            base.f_104204_ = Mth.m_14179_(flightPose, spec.baseYRot + Mth.m_14089_(wave * 0.85F) * 0.03F, spec.baseYRot * 0.55F);
            base.f_104205_ = Mth.m_14179_(flightPose, spec.baseZRot + Mth.m_14089_(wave * 0.80F) * (0.04F + walk * 0.05F + frenzyBlend * 0.02F), spec.baseZRot * 0.48F);
            mid.f_104203_ = Mth.m_14179_(flightPose, spec.midXRot + Mth.m_14031_(wave + 0.6F) * (0.08F + walk * 0.06F), 0.04F + Mth.m_14031_(wave + 0.6F) * 0.05F);
            mid.f_104205_ = Mth.m_14179_(flightPose, spec.midZRot + Mth.m_14089_(wave + 0.35F) * (0.06F + walk * 0.04F), spec.midZRot * 0.38F);
            tip.f_104203_ = Mth.m_14179_(flightPose, 0.12F + Mth.m_14031_(wave + 1.2F) * 0.08F, 0.10F + Mth.m_14031_(wave + 1.2F) * 0.04F);
        }

        // Full defence returns before the per-part scale, collapse and expression passes;
        // applyFullDefenseState sets every group's state by itself.
        if (fullDefenseVisual) {
            applyFullDefenseState(idle);
            return;
        }

        // The phases 0, 0.7, 1.4, 2.1 and 2.8 keep the groups pulsing out of step while any group
        // is shrunk.
        float headScale = animatePartScale(entity.getRenderPartScale(KorosenseiBodyPart.HEAD), ageInTicks, 0.0F);
        float coreScale = animatePartScale(entity.getRenderPartScale(KorosenseiBodyPart.CORE), ageInTicks, 0.7F);
        float leftScale = animatePartScale(entity.getRenderPartScale(KorosenseiBodyPart.LEFT_TENTACLE), ageInTicks, 1.4F);
        float rightScale = animatePartScale(entity.getRenderPartScale(KorosenseiBodyPart.RIGHT_TENTACLE), ageInTicks, 2.1F);
        float lowerScale = animatePartScale(entity.getRenderPartScale(KorosenseiBodyPart.LOWER_BODY), ageInTicks, 2.8F);

        // applyPartState sets visibility and a uniform scale first. applyLiquidCollapse then
        // reshapes only visible head and core parts. applyExpressionVisibility runs last, so it
        // alone decides which face details show, while their scale stays as the head pass left it.
        applyPartState(headScale, headParts);
        applyPartState(headScale, headDetailParts);
        applyPartState(coreScale, coreParts);
        applyPartState(leftScale, leftTentacleParts);
        applyPartState(rightScale, rightTentacleParts);
        applyPartState(lowerScale, lowerBodyParts);
        // Collapse is read only for the head and core, so tentacles and the lower body keep their
        // uniform scale.
        applyLiquidCollapse(headScale, entity.getRenderLiquidCollapse(KorosenseiBodyPart.HEAD), headParts);
        applyLiquidCollapse(headScale, entity.getRenderLiquidCollapse(KorosenseiBodyPart.HEAD), headDetailParts);
        applyLiquidCollapse(coreScale, entity.getRenderLiquidCollapse(KorosenseiBodyPart.CORE), coreParts);
        applyExpressionVisibility(expression);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Ignores the incoming red, green and blue and draws each group in its own colour; only the
     * incoming alpha is used, multiplied by renderAlphaScale. Parts are drawn one at a time in the
     * order listed, and the two anchors appear in no list.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        final float baseAlpha = alpha * renderAlphaScale;
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, bodyRed, bodyGreen, bodyBlue, baseAlpha,
                headMain, headFront, headBack, headLeft, headRight, headCrown, headChin,
                leftArm, rightArm, raisedTentacle);
        // Lower tentacle bases are drawn one by one in the body colour; their mids and tips appear
        // in no draw list of their own.
        for (ModelPart lowerTentacleBase : lowerTentacleBases) {
            lowerTentacleBase.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, bodyRed, bodyGreen, bodyBlue, baseAlpha);
        }

        // One dark colour (0.08, 0.08, 0.10) covers the hat, robe, tie, badge plate, mouth shadow,
        // teeth slits and eyes.
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.08F, 0.08F, 0.10F, baseAlpha,
                hatBrim, hatTop, robeMain, robeLower, robeLeft, robeRight, robeBack, tieTop, tieTail, badgePlate, mouthShadow, teethSlits,
                leftEye, rightEye);

        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.96F, 0.96F, 0.97F, baseAlpha,
                shirt, teeth);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.57F, 0.12F, 0.16F, baseAlpha,
                redPanel);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.81F, 0.59F, 0.22F, baseAlpha,
                collarLeft, collarRight, hatButton, tassel, badgeRim, badgeCrescent);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.27F, 0.22F, 0.63F, baseAlpha,
                leftStripeTop, leftStripeMid, leftStripeBottom, rightStripeTop, rightStripeMid, rightStripeBottom);
        // The only place the accent colour is used; these stripes show only when the expression's
        // striped() flag is true.
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, accentRed, accentGreen, accentBlue, baseAlpha,
                stripeTop, stripeMid, stripeBottom);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.10F, 0.10F, 0.12F, baseAlpha,
                angryBrowLeft, angryBrowRight, furiousMask);
        renderParts(poseStack, vertexConsumer, packedLight, packedOverlay, 0.74F, 0.88F, 1.0F, baseAlpha,
                tearLeft, tearRight, sweatTop, sweatLeft, sweatRight);
    }

    /**
     * Sets each face detail's visibility from the expression's flags. A furious mask overrides the
     * brows. When showsFuriousMask is true, brows, eyes, mouth, teeth and slits are all hidden,
     * leaving the mask plus any tears, sweat or stripes the expression calls for.
     */
    private void applyExpressionVisibility(KorosenseiExpression expression) {
        boolean furious = expression.showsFuriousMask();
        boolean brows = expression.showsAngryBrows() && !furious;
        stripeTop.f_104207_ = expression.striped();
        stripeMid.f_104207_ = expression.striped();
        stripeBottom.f_104207_ = expression.striped();
        angryBrowLeft.f_104207_ = brows;
        angryBrowRight.f_104207_ = brows;
        tearLeft.f_104207_ = expression.showsTears();
        tearRight.f_104207_ = expression.showsTears();
        sweatTop.f_104207_ = expression.showsSweat();
        sweatLeft.f_104207_ = expression.showsSweat();
        sweatRight.f_104207_ = expression.showsSweat();
        furiousMask.f_104207_ = furious;
        leftEye.f_104207_ = !furious;
        rightEye.f_104207_ = !furious;
        mouthShadow.f_104207_ = !furious;
        teeth.f_104207_ = !furious;
        teethSlits.f_104207_ = !furious;
    }

    /**
     * Keeps only the head shell and five face parts. faceScale runs from 0.90 to 0.96 when the
     * m_14031_ term spans -1 to 1. Those parts are first shown at that uniform scale, then widened
     * 1.25 times and flattened to 0.54 times. For 0.9, that gives 1.125 across and 0.486 tall.
     */
    private void applyFullDefenseState(float idle) {
        float faceScale = 0.9F + ((Mth.m_14031_(idle * 1.80F) + 1.0F) * 0.03F);
        applyPartState(faceScale, headParts);
        applyPartState(faceScale, leftEye, rightEye, mouthShadow, teeth, teethSlits);
        // Must follow applyPartState: applyDefenseFaceState skips parts whose visibility flag is
        // false and overwrites the uniform scale.
        applyDefenseFaceState(faceScale, headParts);
        applyDefenseFaceState(faceScale, leftEye, rightEye, mouthShadow, teeth, teethSlits);

        // Scale 0 falls below the 0.02 threshold, so these emotion details are hidden rather than
        // drawn at zero size.
        applyPartState(0.0F, angryBrowLeft, angryBrowRight, tearLeft, tearRight, sweatTop, sweatLeft, sweatRight,
                stripeTop, stripeMid, stripeBottom, furiousMask);

        applyPartState(0.0F, coreParts);
        applyPartState(0.0F, leftTentacleParts);
        applyPartState(0.0F, rightTentacleParts);
        applyPartState(0.0F, lowerBodyParts);
    }

    private static void renderParts(PoseStack poseStack, VertexConsumer vertexConsumer,
                                    int packedLight, int packedOverlay, float red, float green, float blue, float alpha,
                                    ModelPart... parts) {
        for (ModelPart part : parts) {
            part.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    /**
     * Each call starts from m_104315_ with the anchor, then adds the three offsets and three extra
     * rotations. A part's pose is therefore its anchor's pose plus a fixed or swaying offset, not
     * its pose from the previous frame.
     */
    private static void copyPose(ModelPart part, ModelPart anchor, float offsetX, float offsetY, float offsetZ,
                                 float extraXRot, float extraYRot, float extraZRot) {
        part.m_104315_(anchor);
        part.f_104200_ += offsetX;
        part.f_104201_ += offsetY;
        part.f_104202_ += offsetZ;
        part.f_104203_ += extraXRot;
        part.f_104204_ += extraYRot;
        part.f_104205_ += extraZRot;
    }

    /**
     * A scale of 0.02 or less hides the part and zeroes all three scale fields; 0.03 shows it at
     * 0.03 on every axis.
     */
    private static void applyPartState(float scale, ModelPart... parts) {
        boolean visible = scale > 0.02F;
        for (ModelPart part : parts) {
            part.f_104207_ = visible;
            part.f_233553_ = visible ? scale : 0.0F;
            part.f_233554_ = visible ? scale : 0.0F;
            part.f_233555_ = visible ? scale : 0.0F;
        }
    }

    /**
     * Returns without change when collapse is 0.001 or less, or the part is already hidden by
     * scale. Otherwise it widens the part and flattens it. With scale 1 and collapse 0.5, it gives
     * 1.29 across and 0.58 tall. With collapse 1, it gives 1.58 and 0.16. Height never drops below
     * 0.05: collapse 1.2 gives -0.008, which is raised to 0.05.
     */
    private static void applyLiquidCollapse(float scale, float collapse, ModelPart... parts) {
        if (collapse <= 0.001F || scale <= 0.02F) {
            return;
        }

        float horizontalScale = scale * (1.0F + collapse * 0.58F);
        float verticalScale = Math.max(0.05F, scale * (1.0F - collapse * 0.84F));
        for (ModelPart part : parts) {
            // Skips parts hidden by the earlier pass so they keep their zero scale.
            if (!part.f_104207_) {
                continue;
            }
            part.f_233553_ = horizontalScale;
            part.f_233554_ = verticalScale;
            part.f_233555_ = horizontalScale;
        }
    }

    /**
     * Applies a fixed squash that is 1.25 times as wide and 0.54 times as tall as the given scale.
     * Only parts whose visibility flag is already true are changed.
     */
    private static void applyDefenseFaceState(float scale, ModelPart... parts) {
        float horizontalScale = scale * 1.25F;
        float verticalScale = scale * 0.54F;
        for (ModelPart part : parts) {
            if (!part.f_104207_) {
                continue;
            }
            part.f_233553_ = horizontalScale;
            part.f_233554_ = verticalScale;
            part.f_233555_ = horizontalScale;
        }
    }

    /**
     * Entity values at 0 or below hide the group, and values at 0.999 or above give exactly 1.
     * Anything between is multiplied by a pulse of 0.88 to 1.00 when the m_14031_ term spans -1 to
     * 1. For example, 0.5 pulses between 0.44 and 0.50.
     */
    private static float animatePartScale(float baseScale, float ageInTicks, float phase) {
        if (baseScale <= 0.0F) {
            return 0.0F;
        }
        if (baseScale >= 0.999F) {
            return 1.0F;
        }

        float pulse = 0.88F + (Mth.m_14031_(ageInTicks * 0.45F + phase) + 1.0F) * 0.06F;
        // The pulse never exceeds 1.0, so the bounds of 0 and 1 passed to m_14036_ only matter for
        // unusual input.
        return Mth.m_14036_(baseScale * pulse, 0.0F, 1.0F);
    }

    /**
     * x, y and z give the base pivot. The base rotations set the rest pose and, scaled down, the
     * flight pose. The mid rotations set the middle segment's x and z angles, and phase shifts
     * this tentacle's wave.
     */
    private record TentacleSpec(float x, float y, float z, float baseXRot, float baseYRot, float baseZRot,
                                float midXRot, float midZRot, float phase) {

    }
}
