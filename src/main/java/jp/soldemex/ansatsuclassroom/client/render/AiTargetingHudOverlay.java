/*
 * Draws the AI targeting heads-up display while the local player is alive, has an active power
 * cell found by AiTargetingSystem, and holds an AiTargetingHandgunItem in the main hand. render
 * chooses between two screens: a scanning panel when no living Korosensei is tracked, and a
 * tracking screen otherwise. The tracking screen is built from the cell's LearningProfile and a
 * Prediction, which it shows as a text panel, a top-down radar, a confidence meter, a crosshair
 * and an aim marker. Every animation is driven by world game time, so the panels pulse in step for
 * everyone looking at the same world clock.
 */
package jp.soldemex.ansatsuclassroom.client.render;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingHandgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class AiTargetingHudOverlay {
    private AiTargetingHudOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Leave early when there is no local player or it is dead, so nothing below has to handle
        // a missing player.
        if (player == null || !player.m_6084_()) {
            return;
        }

        ItemStack powerCell = AiTargetingSystem.findActivePowerCell(player);
        // Both conditions are required: a held handgun without a powered cell, or a cell with
        // another item in hand, draws nothing.
        if (powerCell.m_41619_() || !(player.m_21205_().m_41720_() instanceof AiTargetingHandgunItem)) {
            return;
        }

        Font font = minecraft.f_91062_;
        KorosenseiEntity korosensei = AiTargetingSystem.findTrackedKorosensei(player);
        long gameTime = player.m_9236_().m_46467_();

        // A tracked entity that is null or no longer alive falls back to the scanning panel, and
        // no prediction is computed.
        if (korosensei == null || !korosensei.m_6084_()) {
            renderSearching(guiGraphics, font, gameTime, screenWidth, screenHeight);
            return;
        }

        AiTargetingSystem.LearningProfile learning = AiTargetingSystem.getLearningProfile(powerCell);
        // The player's own tick count is passed as the time input, and the handgun bullet speed
        // sets the intercept timing the prediction returns.
        AiTargetingSystem.Prediction prediction = AiTargetingSystem.computePrediction(player, korosensei, AiTargetingSystem.HANDGUN_BULLET_SPEED, powerCell,
                player.f_19797_);
        renderTrackingHud(guiGraphics, font, gameTime, partialTick, screenWidth, screenHeight, player, korosensei, learning,
                prediction);
    }

    private static void renderSearching(GuiGraphics guiGraphics, Font font, long gameTime, int screenWidth, int screenHeight) {
        int panelWidth = 132;
        int panelHeight = 44;
        int x = screenWidth - panelWidth - 14;
        int y = 16;

        drawFrame(guiGraphics, x, y, panelWidth, panelHeight, 0xAA17231A, 0xFF89FF80);
        // The remainder cycles 0..17 over 18 ticks and is scaled by 26/17 pixels, so the sweep
        // line runs from 0 to 26 px down the panel (17 -> 26) and then jumps back to the top.
        int scan = (int)((gameTime % 18L) * ((panelHeight - 18) / 17.0F));
        guiGraphics.m_280509_(x + 5, y + 10 + scan, x + panelWidth - 5, y + 12 + scan, 0x8893FF89);
        guiGraphics.m_280614_(font, Component.m_237113_("AI TRACKER"), x + 8, y + 7, 0xBFFFB8, false);
        guiGraphics.m_280614_(font, Component.m_237113_("SCANNING..."), x + 8, y + 21, 0xE5FFE2, false);
    }

    private static void renderTrackingHud(
        GuiGraphics guiGraphics,
        Font font,
        long gameTime,
        float partialTick,
        int screenWidth,
        int screenHeight,
        LocalPlayer player,
        KorosenseiEntity korosensei,
        AiTargetingSystem.LearningProfile learning,
        AiTargetingSystem.Prediction prediction
    ) {
        int panelWidth = 146;
        int panelHeight = 86;
        int x = screenWidth - panelWidth - 14;
        int y = 14;
        drawFrame(guiGraphics, x, y, panelWidth, panelHeight, 0xAA07150C, 0xFF9FFF93);

        // Adding confidence times 16 to the phase shifts the pulse, so different lock strengths
        // pulse out of step.
        float lockPulse = Mth.m_14031_((gameTime + prediction.confidence() * 16.0F) * 0.21F);
        // The absolute sine keeps pulse between 110 and 220.
        int pulse = 110 + (int)(Math.abs(lockPulse) * 110.0F);
        // Packs an opaque colour with red set to pulse, green set to pulse+35 capped at 255, and a
        // fixed blue byte; pulse 220 gives green 255 rather than 255+ overflowing into the red
        // byte.
        int lockColor = 0xFF000066 | pulse << 16 | Math.min(255, pulse + 35) << 8;
        guiGraphics.m_280614_(font, Component.m_237113_("AI LOCK"), x + 8, y + 7, lockColor, false);
        guiGraphics.m_280614_(font, Component.m_237113_(String.format("LOCK %d%%", Math.round(prediction.confidence() * 100.0F))), x + 8, y + 20, 0xF2FFE7, false);
        guiGraphics.m_280614_(font, Component.m_237113_(String.format("HIT %d / SHOT %d", learning.hits(), learning.shots())), x + 8, y + 31, 0xB8FFC1, false);
        guiGraphics.m_280614_(font, Component.m_237113_(String.format("DODGE %s", dodgeLabel(prediction.dodgeBias(), korosensei))), x + 8, y + 42, 0xB8FFC1, false);
        // interceptTime is in ticks and 20 ticks make one second, so 30 ticks shows "ETA 1.50s".
        guiGraphics.m_280614_(font, Component.m_237113_(String.format("ETA %.2fs", prediction.interceptTime() / 20.0D)), x + 8, y + 53, 0xB8FFC1, false);
        guiGraphics.m_280614_(font, Component.m_237113_(String.format("ALIGN %d%%", Math.round(prediction.alignment() * 100.0F))), x + 8, y + 64, 0xB8FFC1, false);

        int radarX = x + panelWidth - 54;
        int radarY = y + 16;
        int radarSize = 34;
        drawFrame(guiGraphics, radarX, radarY, radarSize, radarSize, 0xAA0C1810, 0xFF7EF07A);
        // A vertical and a horizontal one-pixel line through the radar centre, inset 4 px from
        // each edge, form the radar crosshair.
        guiGraphics.m_280509_(radarX + radarSize / 2, radarY + 4, radarX + radarSize / 2 + 1, radarY + radarSize - 4, 0x665AE55D);
        guiGraphics.m_280509_(radarX + 4, radarY + radarSize / 2, radarX + radarSize - 4, radarY + radarSize / 2 + 1, 0x665AE55D);

        // Only the horizontal x and z offsets are used, so the radar is a top-down view: 8 px per
        // block, clamped to 12 px so the dot stays inside the 34 px box (1.5 blocks -> 12 px, 3
        // blocks -> also 12 px).
        int predictedOffsetX = Math.round(Mth.m_14036_((float)((prediction.predictedPoint().f_82479_ - prediction.targetPoint().f_82479_) * 8.0D), -12.0F, 12.0F));
        int predictedOffsetY = Math.round(Mth.m_14036_((float)((prediction.predictedPoint().f_82481_ - prediction.targetPoint().f_82481_) * 8.0D), -12.0F, 12.0F));
        int targetDotX = radarX + radarSize / 2;
        int targetDotY = radarY + radarSize / 2;
        int predictedDotX = targetDotX + predictedOffsetX;
        int predictedDotY = targetDotY + predictedOffsetY;
        guiGraphics.m_280509_(targetDotX - 1, targetDotY - 1, targetDotX + 2, targetDotY + 2, 0xFF2EC4FF);
        guiGraphics.m_280509_(predictedDotX - 2, predictedDotY - 2, predictedDotX + 3, predictedDotY + 3, 0xFFFFF375);
        // The line links the current target dot to the predicted dot, showing which way the target
        // is expected to move.
        drawSegment(guiGraphics, targetDotX, targetDotY, predictedDotX, predictedDotY, 0x99FFF375);

        int meterX = x + panelWidth - 16;
        int meterY = y + 17;
        int meterHeight = panelHeight - 27;
        // The meter spans 59 px. A confidence of 1 puts the fill top at meterY+1 (full bar) and 0
        // puts it at meterY+58 (empty), so the bar rises as the lock improves.
        int fillTop = Mth.m_14143_(Mth.m_14179_(1.0F - prediction.confidence(), meterY + 1.0F, meterY + meterHeight - 1.0F));
        guiGraphics.m_280509_(meterX, meterY, meterX + 6, meterY + meterHeight, 0x441E3620);
        guiGraphics.m_280509_(meterX, fillTop, meterX + 6, meterY + meterHeight, lockColor);

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // The crosshair arms breathe between 9 and 12 px from the centre, with a 4 px gap left
        // open in the middle.
        int crosshairSpread = 9 + (int)(Math.abs(Mth.m_14031_(gameTime * 0.24F)) * 3.0F);
        int crosshairColor = 0xE6DAFFAA;
        guiGraphics.m_280509_(centerX - crosshairSpread, centerY - 1, centerX - 4, centerY + 1, crosshairColor);
        guiGraphics.m_280509_(centerX + 4, centerY - 1, centerX + crosshairSpread, centerY + 1, crosshairColor);
        guiGraphics.m_280509_(centerX - 1, centerY - crosshairSpread, centerX + 1, centerY - 4, crosshairColor);
        guiGraphics.m_280509_(centerX - 1, centerY + 4, centerX + 1, centerY + crosshairSpread, crosshairColor);

        // The aim vector starts at the interpolated eye position for this frame, so the marker
        // does not jitter between ticks.
        Vec3 eyePosition = player.m_20299_(partialTick);
        Vec3 aimVector = prediction.aimPoint().m_82546_(eyePosition);
        float desiredYaw = yawFor(aimVector);
        float desiredPitch = pitchFor(aimVector);
        // The yaw difference is wrapped into -180..180, so aiming across the 180/-180 seam gives a
        // small turn rather than one of nearly 360 degrees.
        float yawDiff = Mth.m_14177_(desiredYaw - player.m_146908_());
        float pitchDiff = desiredPitch - player.m_146909_();

        // Angle differences become screen pixels (3.4 px per degree of yaw, 3 px per degree of
        // pitch) and are clamped, so a target far off to the side pins the marker at the clamp
        // edge: 10 degrees of yaw puts it 34 px right of centre.
        int markerX = centerX + Math.round(Mth.m_14036_(yawDiff * 3.4F, -116.0F, 116.0F));
        int markerY = centerY + Math.round(Mth.m_14036_(pitchDiff * 3.0F, -76.0F, 76.0F));
        int markerRadius = 5 + (int)(Math.abs(Mth.m_14031_((gameTime + 5L) * 0.18F)) * 2.0F);
        // The four fills draw only the outline of a square, 2*radius+1 wide, around the suggested
        // aim point, with radius pulsing between 5 and 7.
        guiGraphics.m_280509_(markerX - markerRadius, markerY - markerRadius, markerX + markerRadius + 1, markerY - markerRadius + 1, lockColor);
        guiGraphics.m_280509_(markerX - markerRadius, markerY + markerRadius, markerX + markerRadius + 1, markerY + markerRadius + 1, lockColor);
        guiGraphics.m_280509_(markerX - markerRadius, markerY - markerRadius, markerX - markerRadius + 1, markerY + markerRadius + 1, lockColor);
        guiGraphics.m_280509_(markerX + markerRadius, markerY - markerRadius, markerX + markerRadius + 1, markerY + markerRadius + 1, lockColor);
    }

    private static String dodgeLabel(float dodgeBias, KorosenseiEntity korosensei) {
        // An active dodge on the entity takes priority over the prediction's bias. Only when no
        // dodge is running do the ±0.16 thresholds apply: -0.2 gives "LEFT READ" and 0.1 gives
        // "CENTER READ".
        if (korosensei.getDodgingTicks() > 0 && korosensei.getDodgeSideDirection() < 0) {
            return "LEFT FRENZY";
        }
        if (korosensei.getDodgingTicks() > 0 && korosensei.getDodgeSideDirection() > 0) {
            return "RIGHT FRENZY";
        }
        if (dodgeBias < -0.16F) {
            return "LEFT READ";
        }
        if (dodgeBias > 0.16F) {
            return "RIGHT READ";
        }
        return "CENTER READ";
    }

    private static void drawFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        // The fill is drawn first and the four one-pixel edges go on top of it; reversing the
        // order would cover the border.
        guiGraphics.m_280509_(x, y, x + width, y + height, fillColor);
        guiGraphics.m_280509_(x, y, x + width, y + 1, borderColor);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, borderColor);
        guiGraphics.m_280509_(x, y, x + 1, y + height, borderColor);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, borderColor);
    }

    private static void drawSegment(GuiGraphics guiGraphics, int startX, int startY, int endX, int endY, int color) {
        // Taking the larger axis distance as the step count plots one pixel per step along the
        // longer axis, so the line has no gaps. From (0,0) to (6,3) this is 6 steps and 7 pixels.
        int steps = Math.max(Math.abs(endX - startX), Math.abs(endY - startY));
        // Identical endpoints would divide by zero below, so a single pixel is drawn instead.
        if (steps <= 0) {
            guiGraphics.m_280509_(startX, startY, startX + 1, startY + 1, color);
            return;
        }

        for (int step = 0; step <= steps; step++) {
            float progress = step / (float)steps;
            int x = Mth.m_14143_(Mth.m_14179_(progress, startX, endX));
            int y = Mth.m_14143_(Mth.m_14179_(progress, startY, endY));
            guiGraphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private static float yawFor(Vec3 vector) {
        // atan2 of z over x, converted to degrees and shifted by -90, matches Minecraft's yaw,
        // where 0 faces +z: the vector (0,0,1) gives 90 - 90 = 0.
        return (float)(Mth.m_14136_(vector.f_82481_, vector.f_82479_) * (180.0D / Math.PI)) - 90.0F;
    }

    private static float pitchFor(Vec3 vector) {
        double horizontal = Math.sqrt(vector.f_82479_ * vector.f_82479_ + vector.f_82481_ * vector.f_82481_);
        // The sign is negated because Minecraft pitch is negative when looking up, so a
        // straight-up vector gives -90.
        return (float)(-(Mth.m_14136_(vector.f_82480_, horizontal) * (180.0D / Math.PI)));
    }
}
