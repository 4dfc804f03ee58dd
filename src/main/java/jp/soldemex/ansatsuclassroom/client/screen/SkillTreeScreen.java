/*
 * Draws the tree from AssassinationSkillTree as a pannable grid of square nodes joined by elbow
 * connectors, colored by unlock state from SkillTreeClientState, and requests an unlock when an
 * unlockable node is left-clicked. Every render and input handler rebuilds a Layout from the
 * current screen size and pan offset, then clamps the pan so the tree cannot be dragged far out of
 * the viewport. Each clamp copies the offset into static fields, so the view reopens where it was
 * left. Hover is detected while nodes are drawn, and the tooltip is drawn afterwards outside the
 * clipped viewport.
 */
package jp.soldemex.ansatsuclassroom.client.screen;

import java.util.ArrayList;
import java.util.List;

import jp.soldemex.ansatsuclassroom.client.SkillTreeClientState;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationSkillTree;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationSkillTree.SkillNode;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public final class SkillTreeScreen extends Screen {
    private static final int NODE_SIZE = 28;
    private static final int GRID_X_SPACING = 38;
    private static final int GRID_Y_SPACING = 78;
    /**
     * Grid bounds the tree is sized and centred for: columns -1 to 16 and rows 0 to 6. Pan limits
     * are computed from these constants, not from the actual nodes.
     */
    private static final int TREE_MIN_X = -1;
    private static final int TREE_MAX_X = 16;
    private static final int TREE_MIN_Y = 0;
    private static final int TREE_MAX_Y = 6;
    private static final int PANEL_MARGIN = 22;
    private static final int VIEWPORT_MARGIN = 16;
    private static final int HEADER_HEIGHT = 42;
    private static final int PAN_SLACK = 24;

    // Pan offset kept between openings of the screen
    private static int savedPanX;
    private static int savedPanY;

    /**
     * Starts from the saved offset; the init hook reads the saved values again and clamps them
     * against the current size.
     */
    private int panX = savedPanX;
    private int panY = savedPanY;
    private boolean panning;
    /**
     * Holds the mouse button that started the pan, or -1 when not panning, so only that button's
     * drag and release move or end the pan.
     */
    private int panningButton = -1;
    /**
     * Recomputed every frame during node drawing; null when the cursor is over no visible node.
     */
    private SkillNode hoveredNode;

    public SkillTreeScreen() {
        super(Component.m_237115_("screen.ansatsu_classroom.skill_tree.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.panX = savedPanX;
        this.panY = savedPanY;
        this.clampPan(this.computeLayout());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xD0101218);

        Layout layout = this.computeLayout();
        // Clamped every frame because the window can be resized, which changes the allowed range.
        this.clampPan(layout);
        int treeLeft = layout.treeLeft();
        int treeTop = layout.treeTop();

        graphics.m_280509_(layout.panelLeft(), layout.panelTop(), layout.panelRight(), layout.panelBottom(), 0xC8181C24);
        graphics.m_280509_(layout.panelLeft(), layout.panelTop(), layout.panelRight(), layout.panelTop() + 1, 0xFF525D70);
        graphics.m_280509_(layout.panelLeft(), layout.panelBottom() - 1, layout.panelRight(), layout.panelBottom(), 0xFF2D3442);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, layout.panelTop() + 12, 0xFFF6E7A7);
        graphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("screen.ansatsu_classroom.skill_tree.exp", SkillTreeClientState.exp()),
                layout.panelLeft() + VIEWPORT_MARGIN,
                layout.panelTop() + 30,
                0xFFD7E1F0,
                false
        );
        graphics.m_280614_(
                this.f_96547_,
                Component.m_237110_(
                        "screen.ansatsu_classroom.skill_tree.points",
                        SkillTreeClientState.availablePoints(),
                        SkillTreeClientState.totalPoints()
                ),
                layout.panelRight() - 170,
                layout.panelTop() + 30,
                0xFFBEE78B,
                false
        );
        graphics.m_280614_(
                this.f_96547_,
                Component.m_237113_("Drag RMB / Wheel / WASD"),
                layout.panelLeft() + VIEWPORT_MARGIN,
                layout.panelBottom() - 13,
                0xFF95A4BA,
                false
        );

        // Cleared before drawing so a node counts as hovered only while the cursor is on it in
        // this frame.
        this.hoveredNode = null;
        // Everything inside the scissor is clipped to the viewport. All connectors are drawn in a
        // first pass so every line sits beneath every node.
        graphics.m_280588_(layout.viewportLeft(), layout.viewportTop(), layout.viewportRight(), layout.viewportBottom());
        for (SkillNode node : AssassinationSkillTree.nodes()) {
            this.drawConnections(graphics, treeLeft, treeTop, node);
        }
        for (SkillNode node : AssassinationSkillTree.nodes()) {
            this.drawNode(graphics, treeLeft, treeTop, node, mouseX, mouseY, layout);
        }
        graphics.m_280618_();

        // Drawn after clipping ends so the tooltip can extend past the viewport.
        if (this.hoveredNode != null) {
            this.renderTooltipPanel(graphics, mouseX, mouseY, this.hoveredNode);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Layout layout = this.computeLayout();
        SkillNode clickedNode = this.findNodeAt(mouseX, mouseY, layout);
        // A left click on an unlockable node is consumed by the unlock request. A left click on a
        // node that cannot be unlocked starts no pan and falls through to the default handling.
        if (button == 0 && clickedNode != null && SkillTreeClientState.canUnlock(clickedNode)) {
            this.hoveredNode = clickedNode;
            SkillTreeClientState.requestUnlock(this.hoveredNode.id());
            return true;
        }
        // Because && binds tighter than ||, the left button only counts here when it missed every
        // node. Right, middle or empty-space left clicks start a pan, but only inside the
        // viewport.
        if ((button == 1 || button == 2 || button == 0 && clickedNode == null) && this.isInsideViewport(mouseX, mouseY, layout)) {
            this.panning = true;
            this.panningButton = button;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.panning && this.panningButton == button) {
            // Drag deltas are rounded to whole pixels and added directly, so the tree follows the
            // cursor.
            this.panX += (int) Math.round(dragX);
            this.panY += (int) Math.round(dragY);
            this.clampPan(this.computeLayout());
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.panning && this.panningButton == button) {
            this.panning = false;
            this.panningButton = -1;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        Layout layout = this.computeLayout();
        if (!this.isInsideViewport(mouseX, mouseY, layout)) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Shift-scroll pans horizontally by 36 px per notch, plain scroll vertically by 28 px. For
        // example, a delta of 1.0 without Shift adds 28 to panY, moving the tree down.
        int step = m_96638_() ? 36 : 28;
        if (m_96638_()) {
            this.panX += (int) Math.round(delta * step);
        } else {
            this.panY += (int) Math.round(delta * step);
        }
        this.clampPan(layout);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The keys move the tree away from the named direction: A adds to panX and shifts the tree
        // right, bringing its left side into view. Steps are 42 px with Shift, 26 px without.
        int step = m_96638_() ? 42 : 26;
        switch (keyCode) {
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> this.panX += step;
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> this.panX -= step;
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> this.panY += step;
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> this.panY -= step;
            default -> {
                return super.m_7933_(keyCode, scanCode, modifiers);
            }
        }
        this.clampPan(this.computeLayout());
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * For each prerequisite, draws a 2 px elbow from the parent's centre to this node's centre:
     * horizontal to the midpoint x, vertical, then horizontal again. For example, parent centre x
     * 14 and child centre x 52 give midX 33. The color reflects whether the parent is unlocked.
     * Prerequisite ids with no matching node are skipped.
     */
    private void drawConnections(GuiGraphics graphics, int treeLeft, int treeTop, SkillNode node) {
        int childCenterX = nodeLeft(treeLeft, node) + NODE_SIZE / 2;
        int childCenterY = nodeTop(treeTop, node) + NODE_SIZE / 2;
        for (String prerequisiteId : node.prerequisiteList()) {
            SkillNode parent = AssassinationSkillTree.node(prerequisiteId);
            if (parent == null) {
                continue;
            }
            boolean parentUnlocked = SkillTreeClientState.isUnlocked(parent);
            int color = parentUnlocked ? 0xFF6FB8FF : 0xFF414959;
            int parentCenterX = nodeLeft(treeLeft, parent) + NODE_SIZE / 2;
            int parentCenterY = nodeTop(treeTop, parent) + NODE_SIZE / 2;
            int midX = (parentCenterX + childCenterX) / 2;
            graphics.m_280509_(parentCenterX, parentCenterY - 1, midX, parentCenterY + 1, color);
            graphics.m_280509_(midX - 1, Math.min(parentCenterY, childCenterY), midX + 1, Math.max(parentCenterY, childCenterY), color);
            graphics.m_280509_(midX, childCenterY - 1, childCenterX, childCenterY + 1, color);
        }
    }

    private void drawNode(GuiGraphics graphics, int treeLeft, int treeTop, SkillNode node, int mouseX, int mouseY, Layout layout) {
        int left = nodeLeft(treeLeft, node);
        int top = nodeTop(treeTop, node);
        int right = left + NODE_SIZE;
        int bottom = top + NODE_SIZE;
        boolean unlocked = SkillTreeClientState.isUnlocked(node);
        boolean unlockable = SkillTreeClientState.canUnlock(node);
        // Hover also requires the cursor inside the viewport, so a node clipped out of view cannot
        // be hovered. When nodes overlap, the last one in list order wins.
        boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom
                && mouseX >= layout.viewportLeft() && mouseX < layout.viewportRight()
                && mouseY >= layout.viewportTop() && mouseY < layout.viewportBottom();
        if (hovered) {
            this.hoveredNode = node;
        }

        // Forces full alpha onto the branch's RGB color.
        int branchColor = 0xFF000000 | node.branch().color();
        // Unlocked nodes use the full branch color, unlockable ones the same color at 48%
        // brightness, and the rest a fixed dark grey.
        int fillColor = unlocked ? branchColor : unlockable ? tint(branchColor, 0.48F) : 0xFF2B303A;
        int borderColor = hovered ? 0xFFF7E39A : unlocked ? 0xFFF0F6FF : unlockable ? 0xFF9EC8FF : 0xFF5D6779;
        // The border is a rectangle 1 px larger on each side, drawn first and then covered by the
        // fill.
        graphics.m_280509_(left - 1, top - 1, right + 1, bottom + 1, borderColor);
        graphics.m_280509_(left, top, right, bottom, fillColor);

        // The label is the row number counted from 1, so gridY 0 shows "1".
        String rankLabel = Integer.toString(node.gridY() + 1);
        int labelX = left + (NODE_SIZE - this.f_96547_.m_92895_(rankLabel)) / 2;
        int labelY = top + 7;
        graphics.m_280056_(this.f_96547_, rankLabel, labelX, labelY, unlocked ? 0xFF0B0E12 : 0xFFE7EDF8, false);

        // The cost is shown in the bottom-right corner only when it exceeds one point.
        if (node.cost() > 1) {
            graphics.m_280056_(this.f_96547_, Integer.toString(node.cost()), left + NODE_SIZE - 8, top + NODE_SIZE - 10, 0xFFE7EDF8, false);
        }
    }

    /**
     * The body lines are the description wrapped at 200 px, then the cost line, then the status
     * line. The title is drawn separately above them. The width is at least 210 px and grows to
     * fit the title or any line plus 18 px of padding. The height is 14 + 10 per line + 8, so
     * three lines give 52 px.
     */
    private void renderTooltipPanel(GuiGraphics graphics, int mouseX, int mouseY, SkillNode node) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(this.f_96547_.m_92923_(Component.m_237115_(node.descriptionKey()), 200));
        String statusKey = SkillTreeClientState.isUnlocked(node)
                ? "screen.ansatsu_classroom.skill_tree.status_unlocked"
                : SkillTreeClientState.canUnlock(node)
                ? "screen.ansatsu_classroom.skill_tree.status_unlockable"
                : "screen.ansatsu_classroom.skill_tree.status_locked";
        lines.addAll(this.f_96547_.m_92923_(Component.m_237110_("screen.ansatsu_classroom.skill_tree.cost", node.cost()), 200));
        lines.addAll(this.f_96547_.m_92923_(Component.m_237115_(statusKey), 200));

        int tooltipWidth = Math.max(210, this.f_96547_.m_92852_(Component.m_237115_(node.titleKey())) + 18);
        for (FormattedCharSequence line : lines) {
            tooltipWidth = Math.max(tooltipWidth, this.f_96547_.m_92724_(line) + 18);
        }
        int tooltipHeight = 14 + lines.size() * 10 + 8;
        // The tooltip is offset 14 px from the cursor and pulled back so it ends 8 px before the
        // right and bottom screen edges.
        int tooltipX = Math.min(mouseX + 14, this.f_96543_ - tooltipWidth - 8);
        int tooltipY = Math.min(mouseY + 14, this.f_96544_ - tooltipHeight - 8);
        graphics.m_280509_(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xE8141820);
        graphics.m_280509_(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + 1, 0xFF6E7A91);

        graphics.m_280614_(this.f_96547_, Component.m_237115_(node.titleKey()), tooltipX + 8, tooltipY + 6, 0xFFF7E39A, false);
        int lineY = tooltipY + 22;
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(this.f_96547_, line, tooltipX + 8, lineY, 0xFFE3EAF5, false);
            lineY += 10;
        }
    }

    /**
     * Column -1 sits at treeLeft, and each column is 38 px further right. For example, gridX 2
     * maps to treeLeft + 3 * 38 = treeLeft + 114.
     */
    private static int nodeLeft(int treeLeft, SkillNode node) {
        return treeLeft + (node.gridX() - TREE_MIN_X) * GRID_X_SPACING;
    }

    private static int nodeTop(int treeTop, SkillNode node) {
        return treeTop + (node.gridY() - TREE_MIN_Y) * GRID_Y_SPACING;
    }

    /**
     * Scales each RGB channel by the factor and keeps alpha, truncating toward zero. For example,
     * a channel of 128 at 0.48 becomes 61.
     */
    private static int tint(int color, float factor) {
        int a = color & 0xFF000000;
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return a | (r << 16) | (g << 8) | b;
    }

    private Layout computeLayout() {
        // The tree is 17 * 38 + 28 = 674 px wide and 6 * 78 + 28 = 496 px tall.
        int treeWidth = (TREE_MAX_X - TREE_MIN_X) * GRID_X_SPACING + NODE_SIZE;
        int treeHeight = (TREE_MAX_Y - TREE_MIN_Y) * GRID_Y_SPACING + NODE_SIZE;
        int panelLeft = PANEL_MARGIN;
        int panelTop = PANEL_MARGIN;
        int panelRight = this.f_96543_ - PANEL_MARGIN;
        int panelBottom = this.f_96544_ - PANEL_MARGIN;
        int viewportLeft = panelLeft + VIEWPORT_MARGIN;
        int viewportTop = panelTop + HEADER_HEIGHT;
        int viewportRight = panelRight - VIEWPORT_MARGIN;
        // The viewport is inset 16 px at the sides, 42 px at the top for the header and 24 px at
        // the bottom for the hint line.
        int viewportBottom = panelBottom - VIEWPORT_MARGIN - 8;
        // Floored at 1 so a tiny window never produces a zero or negative viewport size.
        int viewportWidth = Math.max(1, viewportRight - viewportLeft);
        int viewportHeight = Math.max(1, viewportBottom - viewportTop);
        // Centres the tree in the viewport, then adds the pan offset. This goes negative relative
        // to the viewport when the tree is larger.
        int treeLeft = viewportLeft + (viewportWidth - treeWidth) / 2 + this.panX;
        int treeTop = viewportTop + (viewportHeight - treeHeight) / 2 + this.panY;
        return new Layout(
                treeWidth,
                treeHeight,
                panelLeft,
                panelTop,
                panelRight,
                panelBottom,
                viewportLeft,
                viewportTop,
                viewportRight,
                viewportBottom,
                viewportWidth,
                viewportHeight,
                treeLeft,
                treeTop
        );
    }

    /**
     * Allows panning half the overflow plus 24 px in each direction, and always at least 24 px.
     * For example, a 600 px viewport overflows by 74, giving a range of 37 + 24 = 61, so panX
     * stays within -61 to 61. Every clamp also stores the result in the static fields.
     */
    private void clampPan(Layout layout) {
        int rangeX = Math.max(PAN_SLACK, Math.max(0, (layout.treeWidth() - layout.viewportWidth()) / 2) + PAN_SLACK);
        int rangeY = Math.max(PAN_SLACK, Math.max(0, (layout.treeHeight() - layout.viewportHeight()) / 2) + PAN_SLACK);
        this.panX = Mth.m_14045_(this.panX, -rangeX, rangeX);
        this.panY = Mth.m_14045_(this.panY, -rangeY, rangeY);
        savedPanX = this.panX;
        savedPanY = this.panY;
    }

    /**
     * Uses half-open bounds matching the scissor rectangle.
     */
    private boolean isInsideViewport(double mouseX, double mouseY, Layout layout) {
        return mouseX >= layout.viewportLeft()
                && mouseX < layout.viewportRight()
                && mouseY >= layout.viewportTop()
                && mouseY < layout.viewportBottom();
    }

    /**
     * Returns the first node in list order whose box contains the cursor, using the same box test
     * as drawNode. Returns null outside the viewport, so clipped nodes cannot be clicked.
     */
    private SkillNode findNodeAt(double mouseX, double mouseY, Layout layout) {
        if (!this.isInsideViewport(mouseX, mouseY, layout)) {
            return null;
        }
        for (SkillNode node : AssassinationSkillTree.nodes()) {
            int left = nodeLeft(layout.treeLeft(), node);
            int top = nodeTop(layout.treeTop(), node);
            if (mouseX >= left && mouseX < left + NODE_SIZE && mouseY >= top && mouseY < top + NODE_SIZE) {
                return node;
            }
        }
        return null;
    }

    /**
     * Holds one computation of panel, viewport and tree geometry, so a handler reads all positions
     * from the same size and pan offset.
     */
    private record Layout(
            int treeWidth,
            int treeHeight,
            int panelLeft,
            int panelTop,
            int panelRight,
            int panelBottom,
            int viewportLeft,
            int viewportTop,
            int viewportRight,
            int viewportBottom,
            int viewportWidth,
            int viewportHeight,
            int treeLeft,
            int treeTop
    ) {
    }
}
