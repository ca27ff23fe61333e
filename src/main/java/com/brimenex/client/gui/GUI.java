/*
 * Implements an immediate-mode widget toolkit: every frame the caller runs init, then begin, then
 * widget calls, then end, and finally renderPopups, while the input callbacks record mouse, key
 * and character events between frames. Each widget places itself from a shared row cursor
 * (layoutCursorY, lineStartY, nextWidgetX, lineMaxHeight, isSameLine). It tests hover against the
 * recorded mouse position, may take the frame's click, draws itself and advances the cursor. Child
 * panels save the parent's layout, clip and scroll context on a stack and restore it when they
 * end. Scroll offsets persist per panel id in a map. The combo dropdown and the color-picker popup
 * only record state during widget calls and are drawn afterwards by renderPopups. Their results
 * reach the caller through Ref objects, the edited array, or a changedWidgetId flag that the
 * owning widget reports on its next call.
 */
package com.brimenex.client.gui;

import com.brimenex.client.gui.math.Vec2;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class GUI {
    /**
     * Set on every init call and used by every drawing call, so init has to run before begin or
     * any widget in a frame.
     */
    private class_332 context;
    /**
     * Fetched once when the GUI object is constructed; init takes the text renderer from it and
     * drawGridEditor uses it for block model lookups.
     */
    private class_310 client = class_310.method_1551();
    private class_327 textRenderer;

    /**
     * The rectangle begin hands to the context as the window clip; end checks the flag so the clip
     * is popped once for each begin.
     */
    private boolean windowScissorActive = false;
    private int windowScissorX1, windowScissorY1;
    private int windowScissorX2, windowScissorY2;

    /**
     * Tallest layout extent reached this frame, measured from below the header; begin resets it to
     * zero and most widgets raise it with Math.max after advancing the cursor.
     */
    private float windowContentHeight = 0;

    /**
     * Working HSV and alpha copy of the color being edited: openPopup seeds it from the caller's
     * array, drawColorPickerContent changes it from the mouse and converts it back into that
     * array.
     */
    private float popupHue = 0, popupSat = 1.0f, popupVal = 1.0f, popupAlpha = 1.0f;
    /**
     * Offset from the mouse to the popup's top-left corner, captured when a header drag starts;
     * onMouseDragged adds it back so the popup keeps its grab point instead of jumping to the
     * cursor.
     */
    private double dragOffsetX = 0;
    private double dragOffsetY = 0;

    /**
     * Limits a value to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0; the color picker uses it on
     * mouse-derived hue, saturation, value and alpha.
     */
    public float clamp01(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    /**
     * Splits a packed ARGB int into floats in 0..1 but returns them in r, g, b, a order; masking
     * with 0xFF after each shift removes sign extension, so 0x80FF0000 gives {1, 0, 0, about
     * 0.502}.
     */
    public static float[] intToFloatColor(int color) {
        float a = ((color >> 24) & 0xFF) / 255.0f;
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        return new float[] { r, g, b, a };
    }

    /**
     * Top-left screen corner of the panel being laid out; begin sets it to the window, beginChild
     * replaces it with the child's corner and endChild restores it, and every widget adds its
     * layout offsets to it.
     */
    public Vec2 windowPos;

    /**
     * Usable area of the current panel: for the main window the height excludes the header, for a
     * child it is the child's own size; default widget widths are contentSize.x minus two
     * paddings.
     */
    public Vec2 contentSize;
    /**
     * Offset from windowPos.y where the next new row starts; begin and beginChild already subtract
     * the scroll offset from it, so scrolled content moves up and is cut by the clip.
     */
    private int layoutCursorY;

    public GuiStyle style;

    private static final int HEADER_HEIGHT = 20;
    private static final int PADDING = 5;
    private static final int POPUP_WIDTH = 100;
    private static final int POPUP_HEIGHT = 120;

    private static final int GRID_W = 9;
    /**
     * The grid is indexed [column][row]; drawGridEditor reallocates it when the requested shape
     * differs from these defaults.
     */
    private static final int GRID_H = 3;

    private String[][] grid = new String[GRID_W][GRID_H];

    /**
     * Brush id that a held left button paints into hovered grid cells; an empty id disables
     * painting, and selectedBlockName is shown under the grid.
     */
    public String selectedBlockId = "minecraft:stone";
    public String selectedBlockName = "Stone";

    /**
     * Held state for the right button, set by onMouseClicked and cleared by onMouseReleased; the
     * grid editor erases hovered cells while it is true.
     */
    private boolean rightMouseDown = false;

    /**
     * Last known pointer position; begin overwrites it with the frame's coordinates, and the mouse
     * callbacks update it between frames.
     */
    private double mouseX = 0, mouseY = 0;

    private boolean leftMouseDown = false;

    /**
     * Screen position where the color popup was last drawn after clamping; begin and
     * drawGridEditor hit-test against it, so those tests use the previous renderPopups position.
     */
    private float popupRenderX, popupRenderY;
    /**
     * Scrollbar drag state: the panel id whose bar is held, plus the mouse y and scroll offset at
     * the moment of the grab, so each frame computes the new offset from the total movement since
     * the grab.
     */
    private String activeScrollbarId = null;
    private double scrollingStartY = 0;
    private float scrollingStartScroll = 0;
    /**
     * Open or closed state for each collapsing header, keyed by the label text, so two headers
     * with the same label share one state.
     */
    private Map<String, Boolean> headerStates = new HashMap<>();
    /**
     * Full label of the text field that holds keyboard focus; only one field can be focused at a
     * time.
     */
    private String activeId = null;
    /**
     * Set by the character and key callbacks, read and cleared by init after it snapshots the
     * input.
     */
    private boolean hasCharInput;
    private boolean hasKeyInput;

    /**
     * Queue of typed characters; init hands out one character per frame, so several keys typed
     * between two frames are not lost.
     */
    private final StringBuilder typedChars = new StringBuilder();
    private int pressedKeyCode;

    /**
     * The character and key that widgets see in the current begin/end pass; TextField zeroes them
     * when it takes focus so the focusing frame does not also edit the text.
     */
    private char processChar;
    private int processKey;

    /**
     * Per-frame input snapshot taken in init; begin copies it into the process fields, so each
     * begin within one frame starts from the same input.
     */
    private boolean frameClick;
    private char frameChar;
    private int frameKey;

    /**
     * Click still available to widgets in this pass; SliderBehavior, CollapsingHeader and ComboBox
     * clear it when they take the click, while the other widgets test it without clearing it.
     */
    private boolean processClick;

    /**
     * Row layout: a widget that is not on the same line starts a row at layoutCursorY with x at
     * PADDING; afterwards nextWidgetX grows by width plus PADDING and layoutCursorY becomes
     * lineStartY + tallest height + PADDING. A 20-high button at row 25 moves the cursor to 50;
     * after SameLine, a 30-high slider in that row moves it to 60.
     */
    private int nextWidgetX = PADDING;
    private int lineStartY = 0;
    private int lineMaxHeight = 0;
    private boolean isSameLine = false;

    /**
     * Color-picker drag target: 0 none, 1 hue, 2 saturation/value square, 3 alpha; it is chosen
     * when the button goes down and kept until release, so leaving the region keeps editing the
     * same value.
     */
    private int activeDragElement = 0;
    /**
     * Height of the popup's draggable header strip, which sits above the POPUP_HEIGHT body; every
     * popup hit test adds both heights.
     */
    private static final int POPUP_HEADER_HEIGHT = 12;

    // Combo dropdown state
    private String activeComboId = null;
    /**
     * Set by the dropdown or the color picker when they change a value; the widget with the
     * matching id returns true on its next call and clears it, so a change is reported one frame
     * after it happens.
     */
    private String changedWidgetId = null;
    /**
     * Dropdown geometry and targets copied from ComboBox when it opens, because
     * renderComboDropdown draws later in the frame; comboSelectedRef is the caller's own Ref and
     * is written directly when an item is picked.
     */
    private int comboDropdownX;
    private int comboDropdownY;
    private int comboDropdownWidth;
    private int comboWidgetHeight;
    private String[] comboItems = null;
    private Ref<Integer> comboSelectedRef = null;
    private float comboScrollOffset = 0;
    /**
     * Maximum dropdown height before the list scrolls; it is multiplied by widgetScale when used.
     */
    private static final int COMBO_MAX_VISIBLE_HEIGHT = 100;

    /**
     * When false, widgets still draw but ignore clicks, and the grid editor treats the mouse as
     * blocked.
     */
    public boolean interactionEnabled = true;

    // Current clip rect (scissorW/scissorH hold the right and bottom edges)
    private boolean scissorEnabled = false;
    /**
     * Current clip as left, top, right and bottom edges; beginChild intersects the child area with
     * it, endChild restores the parent's copy and Tooltip skips drawing outside it.
     */
    private int scissorX, scissorY, scissorW, scissorH;

    /**
     * Per-frame entry point: stores the context, creates a default style on first use and
     * snapshots the input gathered since the last call, then clears the click and key flags so
     * each event is handled in exactly one frame.
     */
    public void init(class_332 context) {
        this.context = context;
        this.textRenderer = client.field_1772;
        if (this.style == null) this.style = new GuiStyle();

        frameClick = mouseClicked;
        // charAt(0) is only reached when hasCharInput is true, which the code sets only together
        // with a non-empty buffer.
        frameChar = hasCharInput ? typedChars.charAt(0) : '\0';
        frameKey  = hasKeyInput ? pressedKeyCode : 0;


        mouseClicked = false;
        // Characters typed since the last frame wait their turn, one a frame
        if (hasCharInput) typedChars.deleteCharAt(0);
        // With "ab" typed between frames, this frame hands out 'a' and keeps "b", so the next init
        // hands out 'b'.
        hasCharInput = typedChars.length() > 0;
        hasKeyInput = false;
    }


    /**
     * Appends to the queue regardless of modifiers; filtering happens later in TextField.
     */
    public void onCharTyped(char chr, int modifiers) {
        this.typedChars.append(chr);
        this.hasCharInput = true;
    }

    /**
     * Only the last key pressed since the previous init is kept; an earlier key in the same
     * interval is overwritten.
     */
    public void onKeyPressed(int keyCode, int scanCode, int modifiers) {
        this.pressedKeyCode = keyCode;
        this.hasKeyInput = true;
    }

    private boolean mouseClicked;

    /**
     * A left press sets both the one-shot click and the held state; a right press only sets the
     * held state, so right clicks never reach widgets as clicks.
     */
    public void onMouseClicked(double mouseX, double mouseY, int button) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        if (button == 0) {
            mouseClicked = true;
            leftMouseDown = true;
        } else if (button == 1) {
            rightMouseDown = true;
        }
        // Set for any button, but begin replaces processClick with the frame snapshot, which only
        // a left click sets.
        processClick = true;
    }

    public void onMouseReleased(double mouseX, double mouseY, int button) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        if (button == 0) leftMouseDown = false;
        else if (button == 1) rightMouseDown = false;

        // Releasing any button ends a popup header drag.
        if (isDraggingPopup) isDraggingPopup = false;
    }

    @Environment(EnvType.CLIENT)
    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    // === Text Widget ===
    public void Text(String text, Alignment alignment) {
        // Draws a line of text with the font scale and advances the row by its scaled width and
        // height.
        float scale = style.globalFontScale;
        int textWidth = (int) (textRenderer.method_1727(text) * scale);
        int textHeight = (int) (textRenderer.field_2000 * scale);

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        if (alignment == Alignment.CENTER) {
            // CENTER and RIGHT ignore nextWidgetX and position within the panel width; with
            // contentSize.x 200 and text width 60, centring gives an offset of 70 and RIGHT gives
            // 135.
            x = windowPos.x + (contentSize.x - textWidth) / 2;
        } else if (alignment == Alignment.RIGHT) {
            x = windowPos.x + contentSize.x - textWidth - PADDING;
        }

        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51433(textRenderer, text, 0, 0, -1, false);
        context.method_51448().method_22909();

        // The row still advances by the text width even when alignment moved the text, so a
        // following same-line widget is placed after nextWidgetX, not after the drawn text.
        nextWidgetX += textWidth + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, textHeight);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;
        // HEADER_HEIGHT is subtracted because main-window rows start below the header.
        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
    }

    /**
     * Starts a fresh row at y relative to windowPos; unlike begin it does not subtract the scroll
     * offset, so the caller supplies an already scrolled value if needed.
     */
    public void setCursorY(int y) {
        this.layoutCursorY = y;
        this.lineStartY = y; // Reset start too
        this.lineMaxHeight = 0;
        this.nextWidgetX = PADDING;
        this.isSameLine = false;
    }

    // === Ref Class ===
    @Environment(EnvType.CLIENT)
    public static class Ref<T> {
        /**
         * Mutable holder that lets widgets write results back into caller-owned values across
         * calls.
         */
        public T value;
        public Ref(T value) { this.value = value; }
        public static <T> Ref<T> of(T value) { return new Ref<>(value); }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    // === Child Windows ===
    @Environment(EnvType.CLIENT)
    private static class LayoutState {
        /**
         * Snapshot of every field beginChild overwrites (layout, clip and scroll context), plus
         * the child's requested size, so endChild can restore the parent exactly and then advance
         * the parent row by the child's size.
         */
        Vec2 windowPos;
        Vec2 contentSize;
        int layoutCursorY;
        int nextWidgetX;
        int lineStartY;
        int lineMaxHeight;
        boolean isSameLine;
        boolean scissorEnabled;
        int scissorX, scissorY, scissorW, scissorH;

        // Dimensions captured for layout advance in endChild
        float childWidth;
        float childHeight;

        // Context Switching
        String panelId;
        float scrollOffset;
        int scrollContentStartY;
        int scrollVisibleHeight;
        int scrollPanelX;
        int scrollPanelWidth;

        LayoutState(GUI gui, float w, float h) {
            this.windowPos = gui.windowPos;
            this.contentSize = gui.contentSize;
            this.layoutCursorY = gui.layoutCursorY;
            this.nextWidgetX = gui.nextWidgetX;
            this.lineStartY = gui.lineStartY;
            this.lineMaxHeight = gui.lineMaxHeight;
            this.isSameLine = gui.isSameLine;
            this.scissorEnabled = gui.scissorEnabled;
            this.scissorX = gui.scissorX;
            this.scissorY = gui.scissorY;
            this.scissorW = gui.scissorW;
            this.scissorH = gui.scissorH;
            this.childWidth = w;
            this.childHeight = h;

            // Capture Parent Context
            this.panelId = gui.currentPanelId;
            this.scrollOffset = gui.currentScrollOffset;
            this.scrollContentStartY = gui.scrollContentStartY;
            this.scrollVisibleHeight = gui.scrollVisibleHeight;
            this.scrollPanelX = gui.scrollPanelX;
            this.scrollPanelWidth = gui.scrollPanelWidth;
        }
    }

    /**
     * One entry per open beginChild; endChild pops it, and an endChild without a matching
     * beginChild returns without doing anything.
     */
    private Stack<LayoutState> layoutStack = new Stack<>();

    private String activeSliderId = null;
    /**
     * Edit buffer of the focused text field: seeded from the field's value when focus arrives and
     * copied into the value on every frame the field stays focused.
     */
    private String editingText = "";

    // === Text Field ===
    public boolean TextField(String label, Ref<String> value) {
        // These overloads default the width to the panel width minus two paddings and the filter
        // to accepting every character.
        return TextField(label, value, contentSize.x - 2 * PADDING);
    }

    public boolean TextField(String label, Ref<String> value, int width) {
        return TextField(label, value, width, c -> true);
    }

    public boolean TextField(String label, Ref<String> value, Predicate<Character> filter) {
        return TextField(label, value, contentSize.x - 2 * PADDING, filter);
    }

    // Wrapper Widgets
    public boolean IntField(String label, Ref<Integer> value) {
        return IntField(label, value, contentSize.x - 2 * PADDING);
    }

    /**
     * Round-trips the int through text on each call; while the field is focused the edit buffer
     * keeps partial text like "-" or "1-2", the parse fails and the Ref keeps its last valid
     * number.
     */
    public boolean IntField(String label, Ref<Integer> value, int width) {
        Ref<String> strVal = Ref.of(String.valueOf(value.value));
        boolean result = TextField(label, strVal, width, c -> Character.isDigit(c) || c == '-');
        try {
            value.value = Integer.parseInt(strVal.value);
        } catch (NumberFormatException ignored) {}
        return result;
    }

    public boolean FloatField(String label, Ref<Float> value) {
        return FloatField(label, value, contentSize.x - 2 * PADDING);
    }

    public boolean FloatField(String label, Ref<Float> value, int width) {
        // Same round trip as IntField with '.' also allowed; String.valueOf writes whole floats
        // with a fraction, e.g. "1.0".
        Ref<String> strVal = Ref.of(String.valueOf(value.value));
        boolean result = TextField(label, strVal, width, c -> Character.isDigit(c) || c == '-' || c == '.');
        try {
            value.value = Float.parseFloat(strVal.value);
        } catch (NumberFormatException ignored) {}
        return result;
    }


    // === Slider ===
    public boolean SliderFloat(String label, Ref<Float> value, float min, float max) {
        // Shares SliderBehavior with SliderInt and does not round.
        return SliderBehavior(label, value, min, max, false);
    }

    public boolean SliderInt(String label, Ref<Integer> value, int min, int max) {
        // Works on a float copy and writes back only on change; with range 0..10, a 100-wide track
        // and the mouse 37 px in, the raw 3.7 becomes 4.
        Ref<Float> floatVal = new Ref<>((float) value.value);
        boolean changed = SliderBehavior(label, floatVal, min, max, true);
        if (changed) value.value = Math.round(floatVal.value);
        return changed;
    }

    private boolean SliderBehavior(String label, Ref<Float> value, float min, float max, boolean isInt) {
        // Track slider: a press over the track makes it active, and while the left button stays
        // down the value follows the mouse x; the fill shows the value's fraction of the range and
        // the label with value is centred and clipped inside the track.
        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingY = (int) (4 * scale);
        int height = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        int width = (contentSize.x - 2*PADDING) - (nextWidgetX - PADDING); // Remaining width
        // A same-line slider takes what is left of the row, e.g. contentSize.x 200 with
        // nextWidgetX 80 leaves 115; a new-row slider takes the panel width minus two paddings.
        if (isSameLine) {
            // Same line: take the remaining width
            width = (contentSize.x - nextWidgetX - PADDING);
        } else {
            // New line - take full width forced
            width = contentSize.x - 2 * PADDING;
        }

        // The 50 px minimum applies even when less room remains, so the slider can extend past the
        // panel's right padding.
        if (width < 50) width = 50; // Minimum width for slider

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        boolean changed = false;
        // The id is derived from the label only, so two sliders with the same label become active
        // together.
        String sliderId = "Slider##" + label; // Unique ID logic

        // Activation needs a press this frame, but dragging only needs the held button, so the
        // slider keeps tracking after the mouse leaves the track; an open dropdown blocks
        // activation.
        if (processClick && interactionEnabled && hovered && activeComboId == null) {
            activeSliderId = sliderId;
            processClick = false;
        }

        boolean isActive = sliderId.equals(activeSliderId);
        if (isActive) {
            if (!leftMouseDown) {
                activeSliderId = null; // Release
            } else {
                // Drag
                float normalized = (float)(mouseX - x) / width;
                // With x at 10, width 100 and the mouse at 60, normalized is 0.5 and the value
                // becomes min + 0.5 × (max − min); positions outside the track clamp to the ends.
                normalized = Math.max(0, Math.min(1, normalized));
                float newValue = min + normalized * (max - min);
                if (isInt) newValue = Math.round(newValue);

                // value.value is unboxed for the comparison, so changed is true only when the
                // numeric value differs.
                if (value.value != newValue) {
                    value.value = newValue;
                    changed = true;
                }
            }
        }

        // Draw
        drawRoundedRect(context, x, y, width, height, style.sliderStyle.trackColor);
        drawRoundedOutline(context, x, y, width, height, style.sliderStyle.borderColor);

        // Filled part
        float normalized = (value.value - min) / (max - min);
        // Fill fraction for the current value, clamped so values outside min..max draw an empty or
        // full track.
        normalized = Math.max(0, Math.min(1, normalized));
        int filledW = (int)(width * normalized);

        int fillColor = isActive ? style.sliderStyle.activeColor :
                (hovered ? style.sliderStyle.hoverColor : style.sliderStyle.filledColor);

        if (filledW > 0) {
            drawRoundedRect(context, x, y, filledW, height, fillColor);
        }

        // Text
        String valueStr = isInt ? String.valueOf(Math.round(value.value)) : String.format("%.2f", value.value);
        // Integers print rounded, floats with two decimals, e.g. "Speed: 0.25".
        String displayStr = label + ": " + valueStr;
        int textWidth = (int) (textRenderer.method_1727(displayStr) * fontScale);
        int textX = x + (width - textWidth) / 2;
        int textY = y + (height - (int)(textRenderer.field_2000 * fontScale)) / 2;

        // The label is clipped to the track so a long label cannot draw over neighbouring widgets.
        context.method_44379(x, y, x + width, y + height);
        context.method_51448().method_22903();
        context.method_51448().method_46416(textX, textY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, displayStr, 0, 0, style.sliderStyle.textColor, false);
        context.method_51448().method_22909();
        context.method_44380(); // Pop Scissor

        nextWidgetX += width + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, height);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
        return changed;
    }

    /**
     * With rounding above zero the shape is three bands that leave only the four one-pixel corners
     * empty, whatever the rounding value is.
     */
    public void drawRoundedRect(class_332 context, int x, int y, int width, int height, int color) {
        float r = style.globalRounding;
        if (r <= 0) {
            context.method_25294(x, y, x + width, y + height, color);
            return;
        }
        // Simplified rounding
        context.method_25294(x + 1, y, x + width - 1, y + 1, color);
        context.method_25294(x, y + 1, x + width, y + height - 1, color);
        context.method_25294(x + 1, y + height - 1, x + width - 1, y + height, color);
    }

    /**
     * The rounded variant draws four one-pixel edges and skips the corner pixels, matching
     * drawRoundedRect's cut corners.
     */
    private void drawRoundedOutline(class_332 context, int x, int y, int width, int height, int color) {
        float r = style.globalRounding;
        if (r <= 0) {
            context.method_49601(x, y, width, height, color);
            return;
        }
        // Simplified
        context.method_25294(x + 1, y, x + width - 1, y + 1, color);
        context.method_25294(x + 1, y + height - 1, x + width - 1, y + height, color);
        context.method_25294(x, y + 1, x + 1, y + height - 1, color);
        context.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Opens the main window for this pass: copies the frame's input into the process fields,
     * restores the main scroll offset, resets the row cursor, draws header, body and title, then
     * sets the body clip that end removes.
     */
    public void begin(Vec2 pos, Vec2 size, String title, int mouseX, int mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        processClick = frameClick;
        processChar = frameChar;
        processKey = frameKey;

        // Consume frame click if a popup is active and we clicked outside of it
        // Note: We use processClick (frameClick) here instead of mouseClicked,
        // because mouseClicked might be false in subsequent render frames even if the click event happened previously.
        if (activePopupId != null) {
            // Uses the position from the last popup draw; the test covers both the header strip
            // and the body.
            boolean inside = mouseX >= popupRenderX && mouseX <= popupRenderX + POPUP_WIDTH && mouseY >= popupRenderY && mouseY <= popupRenderY + POPUP_HEIGHT + POPUP_HEADER_HEIGHT;
            if (processClick && !inside) {
                closePopup();
                // Do NOT set processClick = false, so it can be handled by underlying widgets
            }
        }

        this.windowPos = pos;
        this.contentSize = new Vec2(size.x, size.y - HEADER_HEIGHT);

        // Main Window Context
        this.currentPanelId = "__main__";
        // The main offset is stored under "__main__", so several windows begun in one frame share
        // a single scroll position.
        this.currentScrollOffset = scrollOffsets.getOrDefault(currentPanelId, 0f);

        // Begin marks the main window as hovered; a hovered child opened later replaces it, so
        // wheel input goes to the last matching panel.
        this.lastHoveredPanel = "__main__";
        this.scrollContentStartY = pos.y + HEADER_HEIGHT;
        this.scrollVisibleHeight = size.y - HEADER_HEIGHT;
        this.scrollPanelX = pos.x; // scrollbar "anchor" X
        this.scrollPanelWidth = size.x ;

        // Rows start at HEADER_HEIGHT + PADDING, i.e. 25, minus the scroll; with a scroll of 40
        // the first row is at -15 and starts above the body, where the clip hides it.
        this.layoutCursorY = HEADER_HEIGHT + PADDING - (int) currentScrollOffset;
        this.windowContentHeight = 0;
        lineStartY = layoutCursorY;
        lineMaxHeight = 0;
        nextWidgetX = PADDING;

        drawRoundedRect(context, pos.x, pos.y, size.x, HEADER_HEIGHT, style.windowStyle.headerColor);
        drawRoundedRect(context, pos.x, pos.y + HEADER_HEIGHT, size.x, size.y - HEADER_HEIGHT, style.windowStyle.bodyColor);
        drawRoundedOutline(context, pos.x, pos.y, size.x, size.y, style.windowStyle.borderColor);

        context.method_51448().method_22903();
        context.method_51448().method_22905(style.windowStyle.fontScale, style.windowStyle.fontScale, 1.0f);
        // The position is divided by the font scale because scaling is applied first: at scale
        // 0.5, an x of 105 is passed as 210 so it lands back at 105.
        context.method_51433(textRenderer, title, (int)((pos.x + PADDING) / style.windowStyle.fontScale), (int)((pos.y + 6) / style.windowStyle.fontScale), -1, false);
        context.method_51448().method_22909();


        windowScissorX1 = pos.x;
        // Starting one pixel below the header keeps the header's bottom edge out of the content
        // clip.
        windowScissorY1 = pos.y + HEADER_HEIGHT + 1;
        windowScissorX2 = pos.x + size.x;
        windowScissorY2 = pos.y + size.y;
        context.method_44379(windowScissorX1, windowScissorY1, windowScissorX2, windowScissorY2);
        windowScissorActive = true;

        // Mirrors the window clip into the current clip fields so that the first child intersects
        // against the window body.
        scissorEnabled = true;
        scissorX = windowScissorX1;
        scissorY = windowScissorY1;
        scissorW = windowScissorX2;
        scissorH = windowScissorY2;

    }

    public void finishFrame() {
    }

    public void end() {
        // Adding the scroll back yields the unscrolled content bottom: a cursor of 200 at scroll
        // 50 gives 250, a body height of 230, and with 180 visible a maximum scroll of 50.
        int totalContentH = layoutCursorY + (int) currentScrollOffset;
        int bodyContentH = totalContentH - HEADER_HEIGHT;
        int visibleH = scrollVisibleHeight;

        int sbX = scrollPanelX + scrollPanelWidth - SCROLLBAR_WIDTH - 1;
        int sbY = scrollContentStartY;

        // The bar is drawn while the window clip is still set, at the right inner edge of the
        // body.
        drawInteractiveScrollbar("__main__", sbX, sbY, SCROLLBAR_WIDTH, visibleH,  bodyContentH, visibleH);

        // Update offset again after interactive drawing (which might have changed it)
        this.currentScrollOffset = scrollOffsets.getOrDefault("__main__", 0f);

        // Clamp
        int maxScroll = (bodyContentH - visibleH);
        if (maxScroll < 0) maxScroll = 0;
        // This clamp also undoes over-scroll from the wheel, since onMouseScrolled adds to the
        // stored offset without limits.
        this.currentScrollOffset = Math.max(0, Math.min(this.currentScrollOffset, maxScroll));
        scrollOffsets.put("__main__", this.currentScrollOffset);

        if (windowScissorActive) {
            context.method_44380();
            windowScissorActive = false;
        }
        scissorEnabled = false;
    }

    /**
     * Draws and handles one vertical scrollbar: nothing when content fits, otherwise a thumb sized
     * by the visible fraction (at least 20 px) that moves maxScroll / (height − thumb) scroll
     * units per pixel. With height 100 and content 400 the thumb is 25 px and 75 px of travel
     * cover 300 units, i.e. 4 per pixel.
     */
    private void drawInteractiveScrollbar(String panelId, int x, int y, int width, int height, int totalHeight, int visibleHeight) {
        int maxScroll = totalHeight - visibleHeight;
        if (maxScroll <= 0) return;

        context.method_25294(x, y, x + width, y + height, 0xFF1A1A1A);

        float thumbRatio = (float)visibleHeight / totalHeight;
        int thumbHeight = Math.max(20, (int)(height * thumbRatio));

        float currentScroll = scrollOffsets.getOrDefault(panelId, 0f);

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        boolean isDragging = panelId.equals(activeScrollbarId);

        // The grab starts whenever the button is held over any part of the track, not only the
        // thumb, and only if no other bar is held.
        if (leftMouseDown && hovered && activeScrollbarId == null) {
            activeScrollbarId = panelId;
            scrollingStartY = mouseY;
            scrollingStartScroll = currentScroll;
            isDragging = true;
        }

        if (isDragging) {
            if (!leftMouseDown) {
                activeScrollbarId = null;
                isDragging = false;
            } else {
                double deltaY = mouseY - scrollingStartY;
                int trackScrollableArea = height - thumbHeight;
                if (trackScrollableArea > 0) {
                    float scrollPerPixel = (float)maxScroll / trackScrollableArea;
                    float newScroll = scrollingStartScroll + (float)deltaY * scrollPerPixel;
                    newScroll = Math.max(0, Math.min(newScroll, maxScroll));

                    scrollOffsets.put(panelId, newScroll);
                    currentScroll = newScroll;

                    // The new offset goes into currentScrollOffset only when the bar belongs to
                    // the panel now in context, which is the case for the calls from end and
                    // endChild.
                    if (panelId.equals(currentPanelId) || (panelId.equals("__main__") && currentPanelId.equals("__main__"))) {
                        this.currentScrollOffset = newScroll;
                    }
                }
            }
        }

        // Thumb position example: with scroll 150 of maxScroll 300 and 75 px of travel, the thumb
        // sits 37 px below the track top.
        int thumbY = y + (int)((currentScroll / maxScroll) * (height - thumbHeight));
        int thumbColor = isDragging ? 0xFFAAAAAA : (hovered ? 0xFF888888 : 0xFF606060);

        context.method_25294(x + 1, thumbY, x + width - 1, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Toggle header whose open state persists per label; a click over it flips and stores the
     * state and takes the click, and the caller uses the returned state to decide whether to draw
     * the section body.
     */
    public boolean CollapsingHeader(String label, boolean defaultOpen) {
        boolean isOpen = headerStates.getOrDefault(label, defaultOpen);

        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingY = (int) (PADDING * scale);
        // The header spans the panel width minus four paddings, e.g. 180 for a 200-wide panel.
        int width = (contentSize.x - 2*PADDING) - PADDING - PADDING;
        int height = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }
        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        if (hovered && processClick && interactionEnabled && activeComboId == null) {
            isOpen = !isOpen;
            headerStates.put(label, isOpen);
            processClick = false;
        }

        // Custom Color logic
        int color;
        // A pushed style color replaces the defaults: open headers draw it darkened by 20 %,
        // hovered closed headers lightened by 10 %.
        if (!collapsingHeaderColorStack.isEmpty()) {
            int baseColor = collapsingHeaderColorStack.peek();
            // Simple state-based alpha/brightness modification on the pushed color
            if (isOpen) {
                // Darker when active
                color = darkenColor(baseColor, 0.2f);
            } else if (hovered) {
                // Lighter when hovered
                color = lightenColor(baseColor, 0.1f);
            } else {
                color = baseColor;
            }
        } else {
            // Default logic
            color = 0xFF303030;
            if (isOpen) color = 0xFF404040;
            else if (hovered) color = 0xFF404040;
        }

        // Draw Background
        drawRoundedRect(context, x, y, width, height, color);

        // Arrow
        String arrow = isOpen ? "▼" : "▶";

        // Draw Text
        context.method_51448().method_22903();
        int textY = y + (height - (int) (textRenderer.field_2000 * fontScale)) / 2 ;
        context.method_51448().method_46416(x + (int)(PADDING*scale), textY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, arrow + " " + label, 0, 0, -1, false);
        context.method_51448().method_22909();

        // Layout advance
        nextWidgetX += width + PADDING;
        // The row advances as for any widget, so a same-line widget after a header starts beyond
        // the header's full width.
        lineMaxHeight = Math.max(lineMaxHeight, height);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
        return isOpen;
    }

    /**
     * One-shot flag: the next widget joins the current row, and every widget except Image clears
     * it again.
     */
    public void SameLine() {
        isSameLine = true;
    }


    // === Button ===
    public boolean Button(String label) {
        // Sizes the button to its label: scaled text width plus 10 × widgetScale per side
        // horizontally and text height plus 6 × widgetScale per side vertically.
        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingX = (int) (10 * scale);
        int paddingY = (int) (6 * scale);

        int width = (int) (textRenderer.method_1727(label) * fontScale) + paddingX * 2;
        int height = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;

        return Button(label, width, height);
    }

    // === Child Windows ===
    // Explicit width/height by default, border means if to draw the bg
    public void beginChild(String id, boolean border) {
        // Auto-size from the remaining row width minus a scrollbar and paddings, and from the row
        // to the bottom of the panel with the scroll added back; nextWidgetX and lineStartY still
        // hold their values from before the row reset that the full overload does; both sizes are
        // at least 10.
        int availW = (contentSize.x - nextWidgetX - PADDING - SCROLLBAR_WIDTH - PADDING);
        int availH = (contentSize.y - (lineStartY + (int) currentScrollOffset) - PADDING) ;
        if (availW < 10) availW = 10;
        if (availH < 10) availH = 10;
        if (isSameLine) {
            // Fill remaining width on the line
            availW = contentSize.x - nextWidgetX - PADDING - PADDING - SCROLLBAR_WIDTH;
            if (availW < 10) availW = 10;
        }
        beginChild(id, availW, availH, border);
    }

    // Same width (adjusted for sameline) by default, afterwards set
    public void beginChild(String id, int sameLineCount, boolean border) {
        // Splits the row evenly: for contentSize.x 300 the usable width is 280, and two children
        // get (280 − 5) / 2 = 137 each; a count of zero makes the integer division throw
        // ArithmeticException.
        int totalAvailW = contentSize.x - 2*PADDING - SCROLLBAR_WIDTH - PADDING;
        int childW = (totalAvailW - PADDING * (sameLineCount - 1)) / sameLineCount;
        int availH = (contentSize.y - (lineStartY + (int) currentScrollOffset) - PADDING) ;
        if (childW < 10) childW = 10;
        if (availH < 10) availH = 10;
        beginChild(id, childW, availH, border);
    }

    public void beginChild(String id, float width, float height, boolean border) {
        beginChild(id, width, height, GuiFlags.NONE, border);
    }

    /**
     * Opens a clipped, scrollable sub-panel: starts a row if needed, fills a zero size from the
     * remaining space, saves the parent context, records the flags, draws an optional frame and
     * clip, and then lays out relative to the child's corner with the child's own scroll offset.
     */
    public void beginChild(String id, float width, float height, int flags, boolean border) {
        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        // Handle auto-fill for subsequent children
        if (height == 0) {
            // A zero height fills down to the panel bottom, also subtracting HEADER_HEIGHT and
            // PADDING.
            height = contentSize.y - lineStartY - PADDING - HEADER_HEIGHT;
        }
        if (width == 0) {
            width = (contentSize.x - nextWidgetX - PADDING - PADDING - SCROLLBAR_WIDTH);
        }

        // The snapshot is taken after the row reset but before the context switch, so endChild
        // restores the parent's row and coordinates.
        layoutStack.push(new LayoutState(this, width, height));

        scrollFlags.put(id, flags);

        int childX = windowPos.x + nextWidgetX;
        int childY = windowPos.y + lineStartY;

        if (border) {
            drawRoundedRect(context, childX, childY, (int)width, (int)height, style.windowStyle.bodyColor);
            drawRoundedOutline(context, childX, childY, (int)width, (int)height, style.windowStyle.borderColor);
        }

        int newScissorX1 = childX;
        int newScissorY1 = childY;
        int newScissorX2 = childX + (int)width;
        int newScissorY2 = childY + (int)height;

        // Intersects with the enclosing clip: a parent clip spanning y 50..150 and a child at
        // 120..220 yields 120..150.
        if (scissorEnabled) {
            newScissorX1 = Math.max(newScissorX1, scissorX);
            newScissorY1 = Math.max(newScissorY1, scissorY);
            newScissorX2 = Math.min(newScissorX2, scissorW);
            newScissorY2 = Math.min(newScissorY2, scissorH);
        }


        // Ensure sensible values
        newScissorX2 = Math.max(newScissorX1, newScissorX2);
        // When there is no overlap the far edge is moved onto the near one, giving an empty clip
        // rather than an inverted one.
        newScissorY2 = Math.max(newScissorY1, newScissorY2);

        scissorEnabled = true;
        scissorX = newScissorX1;
        scissorY = newScissorY1;
        scissorW = newScissorX2;
        scissorH = newScissorY2;

        context.method_44379(scissorX, scissorY, scissorW, scissorH);

        windowPos = new Vec2(childX, childY);
        contentSize = new Vec2(((int) width), ((int) height));

        currentPanelId = id;
        currentScrollOffset = scrollOffsets.getOrDefault(id, 0f);
        scrollContentStartY = childY;
        scrollVisibleHeight = (int)height;
        scrollPanelX = childX;
        scrollPanelWidth = (int)width;

        // Nested children run after their parent, so the innermost hovered panel opened last
        // receives the wheel input.
        if (mouseX >= childX && mouseX <= childX + (int)width && mouseY >= childY && mouseY <= childY + (int)height) {
            lastHoveredPanel = id;
        }

        // Child rows start at PADDING minus the child's scroll, relative to the child's own
        // top-left corner.
        layoutCursorY = PADDING - (int) currentScrollOffset;
        nextWidgetX = PADDING;
        lineStartY = PADDING - (int)currentScrollOffset;
        lineMaxHeight = 0;

        isSameLine = false;
    }

    /**
     * Closes the child opened last: measures its content, draws its scrollbar unless NO_SCROLL is
     * set, clamps and stores its offset, restores the parent context and clip, and advances the
     * parent row by the child's requested size.
     */
    public void endChild() {
        if (layoutStack.isEmpty()) return;

        // Content height is measured from the child's top, including the top padding, with the
        // scroll added back.
        int totalContentH = layoutCursorY + (int) currentScrollOffset;
        int visibleH = scrollVisibleHeight;

        int sbX = scrollPanelX + scrollPanelWidth - SCROLLBAR_WIDTH - 1;
        int sbY = scrollContentStartY;

        // Only draw scrollbar if NOT NO_SCROLL
        int flags = scrollFlags.getOrDefault(currentPanelId, GuiFlags.NONE);
        // With NO_SCROLL set no bar is drawn and the offset is reset to zero below, so wheel input
        // on such a panel is discarded at each endChild.
        if ((flags & GuiFlags.NO_SCROLL) == 0) {
            drawInteractiveScrollbar(currentPanelId, sbX, sbY, SCROLLBAR_WIDTH, visibleH,  totalContentH, visibleH);
        }

        int maxScroll = (totalContentH - visibleH);
        if (maxScroll < 0) maxScroll = 0;

        // Clamp scroll if NO_SCROLLBAR
        if ((flags & GuiFlags.NO_SCROLL) != 0) {
            maxScroll = 0;
            currentScrollOffset = 0;
        } else {
            currentScrollOffset = Math.max(0, Math.min(currentScrollOffset, maxScroll));
        }

        // Stored before currentPanelId is switched back to the parent, so the value lands under
        // the child's id.
        scrollOffsets.put(currentPanelId, currentScrollOffset);

        // === RESTORE STATE ===
        LayoutState state = layoutStack.pop();

        windowPos = state.windowPos;
        contentSize = state.contentSize;
        lineStartY = state.lineStartY;
        lineMaxHeight = state.lineMaxHeight;
        isSameLine = state.isSameLine;
        layoutCursorY = state.layoutCursorY;
        nextWidgetX = state.nextWidgetX;

        // Restore Scroll/Panel Context
        currentPanelId = state.panelId;
        currentScrollOffset = state.scrollOffset;
        scrollContentStartY = state.scrollContentStartY;
        scrollVisibleHeight = state.scrollVisibleHeight;
        scrollPanelX = state.scrollPanelX;
        scrollPanelWidth = state.scrollPanelWidth;

        scissorEnabled = state.scissorEnabled;
        scissorX = state.scissorX;
        scissorY = state.scissorY;
        scissorW = state.scissorW;
        scissorH = state.scissorH;

        // Pairs with the clip pushed in beginChild.
        context.method_44380();

        // The parent row advances by the requested child size, not by the child's content height.
        nextWidgetX += (int) state.childWidth + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, (int) state.childHeight);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;
        isSameLine = false;
    }

    /**
     * Single-line input: a click over the box gives it focus and a click elsewhere removes it;
     * while focused, a backspace deletes the last character, or one printable character that
     * passes the filter is appended up to 256 characters. It returns whether the field is focused,
     * not whether the text changed.
     */
    public boolean TextField(String label, Ref<String> value, int width, Predicate<Character> filter) {
        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingX = (int) (4 * scale);
        int paddingY = (int) (4 * scale);

        int totalHeight = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;
        int height = totalHeight; // Input box height

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        // A width of -1 also means full width.
        if (width == -1) width = contentSize.x - 2 * PADDING;

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        String id = label;
        String placeholder = label;
        if (label.contains("##")) {
            // "Name##id" shows the placeholder "Name" and is keyed by the whole label; "##id"
            // splits into an empty first part, so no placeholder is drawn.
            String[] parts = label.split("##");
            placeholder = parts[0];
        }

        int boxY = y;

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= boxY && mouseY <= boxY + height;
        boolean active = activeId != null && activeId.equals(id);

        if (processClick && interactionEnabled && activeComboId == null) {
            if (hovered) {
                if (!id.equals(activeId)) {
                    activeId = id;
                    editingText = value.value;
                    processChar = '\0';
                    processKey = 0;
                }
            } else if (active) {
                activeId = null;
            }
        }

        active = activeId != null && activeId.equals(id);

        if (active) {
            // Each frame applies either the backspace or the character, never both.
            if (processKey == 259) { // Backspace
                if (editingText.length() > 0) editingText = editingText.substring(0, editingText.length() - 1);
            }
            else if (processChar != '\0') {
                // Characters below 32 and 127 are not inserted.
                if (processChar >= 32 && processChar != 127) { // Printable
                    if (filter.test(processChar) && editingText.length() < 256) {
                        editingText += processChar;
                    }
                }
            }
            value.value = editingText;
        }

        int borderColor = active ? style.inputStyle.activeBorderColor : style.inputStyle.nonActiveBorderColor;
        int bgColor = style.inputStyle.backgroundColor;

        drawRoundedRect(context, x, boxY, width, height, bgColor);
        drawRoundedOutline(context, x, boxY, width, height, borderColor);

        String textToShow = active ? editingText : value.value;
        // Handle Placeholder
        boolean showPlaceholder = (textToShow == null || textToShow.isEmpty()) && !placeholder.isEmpty();

        if (showPlaceholder) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(x + paddingX, boxY + paddingY, 0);
            context.method_51448().method_22905(fontScale, fontScale, 1.0f);
            context.method_51433(textRenderer, placeholder, 0, 0, 0xFF888888, false); // Grey color
            context.method_51448().method_22909();
        } else {
            // Appends a caret that blinks on and off every 500 ms while focused.
            String displayText = textToShow + (active && System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "");
            int maxTextWidth = width - paddingX * 2;
            String renderText = textRenderer.method_27523(displayText, maxTextWidth);
            // When the text is too wide it is trimmed from the front by reversing, trimming and
            // reversing back, so the end of the text and the caret stay visible.
            if (textRenderer.method_1727(displayText) > maxTextWidth) {
                String rev = new StringBuilder(displayText).reverse().toString();
                String trimRev = textRenderer.method_27523(rev, maxTextWidth);
                renderText = new StringBuilder(trimRev).reverse().toString();
            }

            context.method_51448().method_22903();
            context.method_51448().method_46416(x + paddingX, boxY + paddingY, 0);
            context.method_51448().method_22905(fontScale, fontScale, 1.0f);
            context.method_51433(textRenderer, renderText, 0, 0, style.inputStyle.textColor, false);
            context.method_51448().method_22909();
        }

        nextWidgetX += width + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, totalHeight);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
        return active;
    }

    // === Style Stacks ===
    private Stack<Integer> buttonColorStack = new Stack<>();
    /**
     * pushStyleColor pushes onto both color stacks and popStyleColor pops both, so one pair
     * affects buttons and headers together.
     */
    private Stack<Integer> collapsingHeaderColorStack = new Stack<>();
    private Stack<Float> fontScaleStack = new Stack<>();
    private Stack<Float> widgetScaleStack = new Stack<>();

    public void pushStyleColor(int r, int g, int b, int a) {
        // Packs components expected in 0..255 into ARGB, e.g. (255, 128, 0, 255) becomes
        // 0xFFFF8000.
        int color = (a << 24) | (r << 16) | (g << 8) | b;
        buttonColorStack.push(color);
        collapsingHeaderColorStack.push(color);
    }

    public void pushStyleColor(float r, float g, float b, float a) {
        // Float components in 0..1 are scaled by 255 and truncated, so 0.5 becomes 127.
        pushStyleColor((int)(r*255), (int)(g*255), (int)(b*255), (int)(a*255));
    }

    public void pushStyleColor(float[] rgba) {
        pushStyleColor(rgba[0], rgba[1], rgba[2], rgba[3]);
    }

    /**
     * Unpacks an ARGB int into floats and reuses the float overload.
     */
    public void pushStyleColor(int rgba) {
        pushStyleColor(intToFloatColor(rgba));
    }

    public void pushStyleColor(int r, int g, int b) {
        // Treats the color as fully opaque.
        pushStyleColor(r/255f, g/255f, b/255f, 1f);
    }

    public void popStyleColor() {
        if (!collapsingHeaderColorStack.isEmpty()) collapsingHeaderColorStack.pop();
        if (!buttonColorStack.isEmpty()) buttonColorStack.pop();
    }

    /**
     * Saves the current scale and replaces it; popFontScale restores it, and a pop on an empty
     * stack leaves the scale unchanged.
     */
    public void pushFontScale(float scale) {
        fontScaleStack.push(style.globalFontScale);
        style.globalFontScale = scale;
    }

    public void popFontScale() {
        if (!fontScaleStack.isEmpty()) style.globalFontScale = fontScaleStack.pop();
    }

    public void pushWidgetScale(float scale) {
        // Same save-and-restore pairing as the font scale, applied to widgetScale.
        widgetScaleStack.push(style.widgetScale);
        style.widgetScale = scale;
    }

    public void popWidgetScale() {
        if (!widgetScaleStack.isEmpty()) style.widgetScale = widgetScaleStack.pop();
    }


    /**
     * Draws a button of the given size (width -1 fills the row) and returns true on the frame it
     * is clicked; it does not take the click, so later widgets in the same pass still see it.
     */
    public boolean Button(String label, int width, int height) {
        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }
        if (width == -1) {
            width = contentSize.x - 2 * PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        // Pressing needs interaction enabled and no open dropdown, so a click meant for the
        // dropdown list does not press a button under it.
        boolean active = processClick && interactionEnabled && activeComboId == null;
        boolean pressed = hovered && active;

            // Custom Color logic
            int color;
            if (!buttonColorStack.isEmpty()) {
                int baseColor = buttonColorStack.peek();
                // Simple state-based alpha/brightness modification on the pushed color
                if (pressed) {
                    // Darker when active
                    color = darkenColor(baseColor, 0.2f);
                } else if (hovered) {
                    // Lighter when hovered
                    color = lightenColor(baseColor, 0.1f);
                } else {
                    color = baseColor;
                }
            } else {
                // Default logic
                color = style.buttonStyle.nonActiveColor;
                if (pressed) color = style.buttonStyle.activeColor;
                else if (hovered) color = style.buttonStyle.hoverColor;
            }

            drawRoundedRect(context, x, y, width, height, color);
            drawRoundedOutline(context, x, y, width, height, style.buttonStyle.borderColor);

            context.method_51448().method_22903();
            float fontScale = style.globalFontScale;
            int textWidth = textRenderer.method_1727(label);
            int textX = x + (width - (int) (textWidth * fontScale)) / 2;
            int textY = y + (height - (int) (textRenderer.field_2000 * fontScale)) / 2;
            context.method_51448().method_46416(textX, textY, 0);
            context.method_51448().method_22905(fontScale, fontScale, 1.0f);
            context.method_51433(textRenderer, label, 0, 0, style.buttonStyle.textColor, false);
            context.method_51448().method_22909();

            nextWidgetX += width + PADDING;
            lineMaxHeight = Math.max(lineMaxHeight, height);
            layoutCursorY = lineStartY + lineMaxHeight + PADDING;

            windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

            isSameLine = false;
            return pressed;

    }

    /**
     * Scales each color channel up and caps it at 255 while keeping alpha: 128 × 1.1 = 140.8
     * becomes 140, and a zero channel stays zero.
     */
    private int lightenColor(int argb, float amount) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;

        r = Math.min(255, (int)(r * (1 + amount)));
        g = Math.min(255, (int)(g * (1 + amount)));
        b = Math.min(255, (int)(b * (1 + amount)));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each color channel down and keeps alpha: 128 × 0.8 = 102.4 becomes 102.
     */
    private int darkenColor(int argb, float amount) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;

        r = Math.max(0, (int)(r * (1 - amount)));
        g = Math.max(0, (int)(g * (1 - amount)));
        b = Math.max(0, (int)(b * (1 - amount)));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // === Checkbox ===
    public boolean Checkbox(String label, Ref<Boolean> value) {
        // Square box followed by a label; a click anywhere over box or label flips the Ref, and
        // the new state is returned; the box is as tall as the widget, so boxY equals y.
        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingY = (int) (6 * scale);
        int boxSize = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;
        int height = boxSize;

        int paddingX = (int) (6 * scale);
        // This outer matrix push is balanced by the second pop after the label.
        context.method_51448().method_22903();
        int width = boxSize + paddingX + (int)(textRenderer.method_1727(label) * fontScale);

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;

        if (hovered && processClick && interactionEnabled && activeComboId == null) {
            value.value = !value.value;
        }

        int boxY = y + (height - boxSize) / 2;
        int textY = y + (height - (int) (textRenderer.field_2000 * fontScale)) / 2;

        // Draw Box
        int borderColor = style.checkboxStyle.borderColor;
        int bgColor = 0xFF000000; // Opaque black
        if (hovered) borderColor = style.checkboxStyle.hoverColor;

        drawRoundedRect(context, x, boxY, boxSize, boxSize, bgColor);
        drawRoundedOutline(context, x, boxY, boxSize, boxSize, borderColor);

        if (value.value) {
            // Draw Check (box fill)
            int checkPadding = (int)(3 * scale);
            drawRoundedRect(context, x + checkPadding, boxY + checkPadding, boxSize - checkPadding * 2, boxSize - checkPadding * 2, style.checkboxStyle.activeColor);
        }

        // Draw Label
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + boxSize + paddingX, textY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, label, 0, 0, -1, false);
        context.method_51448().method_22909();
        context.method_51448().method_22909();

        nextWidgetX += width + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, height);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
        return value.value;
    }

    public boolean Checkbox(String label, boolean isChecked) {
        // By-value variant: returns the possibly toggled state, which the caller must store itself
        // to keep it.
        Ref<Boolean> value = Ref.of(isChecked);
        Checkbox(label, value);
        return value.value;
    }

    // === Color Edit 4 (Field-Style) ===
    public boolean ColorEdit4(String label, Ref<float[]> rgbaRef) {
        // Color swatch with label: a click opens the picker popup just below the swatch, which
        // edits the caller's array in place; the return is true on the call after the picker
        // changed the color. Arrays shorter than four are ignored.
        float[] rgba = rgbaRef.value;
        if (rgba == null || rgba.length < 4) return false;

        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        // Calculate size based on text line height, similar to TextField
        int previewSize = (int)(textRenderer.field_2000 * fontScale + 4 * scale);

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int previewX = windowPos.x + nextWidgetX;
        int previewY = windowPos.y + lineStartY;

        // Color
        int r = (int)(Math.max(0, Math.min(1, rgba[0])) * 255);
        // Components are clamped to 0..1 before scaling, so 1.5 draws as 255 and 0.5 as 127.
        int g = (int)(Math.max(0, Math.min(1, rgba[1])) * 255);
        int b = (int)(Math.max(0, Math.min(1, rgba[2])) * 255);
        int a = (int)(Math.max(0, Math.min(1, rgba[3])) * 255);
        int color = (a << 24) | (r << 16) | (g << 8) | b;

        // Draw Plain Preview
        drawRoundedRect(context, previewX, previewY, previewSize, previewSize, color);

        // Faint border so dark colors stay visible on the background
        drawRoundedOutline(context, previewX, previewY, previewSize, previewSize, style.inputStyle.nonActiveBorderColor);

        // Label
        int labelX = previewX + previewSize + PADDING;

        int labelY = previewY + (previewSize - (int)(textRenderer.field_2000 * fontScale)) / 2;
        context.method_51448().method_22903();
        context.method_51448().method_46416(labelX, labelY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, label, 0, 0, -1, false);
        context.method_51448().method_22909();


        // Interaction
        // Width of widget
        int totalWidth = previewSize + PADDING + (int)(textRenderer.method_1727(label) * fontScale);

        // The change flag is read before the click test, so it reports edits from the previous
        // frame.
        boolean changed = ("ColorPicker##" + label).equals(changedWidgetId);
        if (changed) changedWidgetId = null;
        boolean clicked = processClick && interactionEnabled && mouseX >= previewX && mouseX <= previewX + totalWidth && mouseY >= previewY && mouseY <= previewY + previewSize;
        if (clicked && activeComboId == null) {
            openPopup("ColorPicker##" + label, new Vec2(previewX, previewY + previewSize), rgba);
        }

        nextWidgetX += totalWidth + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, previewSize);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
        return changed;
    }

    // === Separator ===
    public void Separator() {
        // Draws a full-width line at the start of the row, even after SameLine, and ends the row.
        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int sepY = windowPos.y + lineStartY;
        int sepX = windowPos.x + PADDING;
        int sepW = contentSize.x - 2 * PADDING;
        int thickness = (int) (style.separatorStyle.thickness * style.widgetScale);
        if(thickness < 1) thickness = 1;

        context.method_25294(sepX, sepY, sepX + sepW, sepY + thickness, style.separatorStyle.color);

        // The line's thickness replaces lineMaxHeight instead of being combined with other widgets
        // in the row.
        lineMaxHeight = thickness;
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);
        nextWidgetX = PADDING; // New line after separator
        isSameLine = false;
    }

    // === Combo Box ===
    public boolean ComboBox(String label, Ref<Integer> selectedIndex, String[] items) {
        // Label followed by a box showing the selected item; a click on the box opens or closes
        // the dropdown and stores its geometry, and the return is true on the call after a
        // different item was picked. Empty or null item arrays draw nothing.
        if (items == null || items.length == 0) return false;

        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingX = (int) (6 * scale);
        int paddingY = (int) (4 * scale);
        int arrowWidth = 12;
        int height = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;

        int labelWidth = (int)(textRenderer.method_1727(label) * fontScale);
        int totalAvail = contentSize.x - 2 * PADDING;
        // The box width comes from the full panel width minus the label, independent of the row
        // position: a 200-wide panel with a 40-wide label gives 145.
        int boxWidth = totalAvail - labelWidth - PADDING;
        if (boxWidth < 40) boxWidth = 40;

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        int labelY = y + (height - (int) (textRenderer.field_2000 * fontScale)) / 2;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, labelY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, label, 0, 0, -1, false);
        context.method_51448().method_22909();

        int boxX = x + labelWidth + PADDING;

        boolean hovered = mouseX >= boxX && mouseX <= boxX + boxWidth && mouseY >= y && mouseY <= y + height;
        int bgColor = hovered ? style.comboBoxStyle.hoverColor : style.comboBoxStyle.backgroundColor;

        drawRoundedRect(context, boxX, y, boxWidth, height, bgColor);
        drawRoundedOutline(context, boxX, y, boxWidth, height, style.comboBoxStyle.borderColor);

        // Only the shown index is clamped, e.g. -1 shows item 0 and 10 with three items shows item
        // 2; the Ref itself is not changed.
        int idx = Math.max(0, Math.min(items.length-1, selectedIndex.value));
        String displayText = items[idx];
        // The width is divided by the font scale because trimming measures unscaled text.
        String trimmed = textRenderer.method_27523(displayText, (int)((boxWidth - 2 * paddingX - arrowWidth) / fontScale));
        context.method_51448().method_22903();
        context.method_51448().method_46416(boxX + paddingX, y + paddingY, 0); // Top aligned relative to height
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, trimmed, 0, 0, style.comboBoxStyle.textColor, false);
        context.method_51448().method_22909();

        String arrow = "▼";
        int arrowX = boxX + boxWidth - paddingX - (int)(textRenderer.method_1727(arrow) * fontScale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(arrowX, y + paddingY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, arrow, 0, 0, style.comboBoxStyle.arrowColor, false);
        context.method_51448().method_22909();

        // Interaction
        String comboId = "Combo##" + label;
        boolean changed = comboId.equals(changedWidgetId);
        if (changed) changedWidgetId = null;

        // Only this combo can react while its own dropdown is open, and clicking its box again
        // closes it; either way the click is taken.
        if (processClick && interactionEnabled && hovered && (activeComboId == null || activeComboId.equals(comboId))) {
            if (comboId.equals(activeComboId)) {
                activeComboId = null;
            } else {
                activeComboId = comboId;
                comboDropdownX = boxX;
                comboDropdownY = y + height;
                comboDropdownWidth = boxWidth;
                comboWidgetHeight = height;
                comboItems = items;
                comboSelectedRef = selectedIndex;
                comboScrollOffset = 0;
            }
            processClick = false;
        }

        nextWidgetX += labelWidth + PADDING + boxWidth + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, height);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
        return changed;
    }

    // === Selectable ===
    public boolean Selectable(String label, boolean selected) {
        // Full-width row for lists: selected rows use the active color and hovered rows the hover
        // color; it returns true on click without taking it, and rows stack with no gap.
        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;

        int paddingX = (int) (6 * scale);
        int paddingY = (int) (4 * scale);
        int height = (int) (textRenderer.field_2000 * fontScale) + paddingY * 2;
        int width = contentSize.x - 2* PADDING; // Always fill width

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        boolean pressed = hovered && processClick && interactionEnabled && activeComboId == null;

        // Background
        int color = selected ? style.buttonStyle.activeColor : (hovered ? style.buttonStyle.hoverColor : 0);
        // Zero marks "no background", so unselected rows that are not hovered stay transparent.
        if (color != 0) {
            context.method_25294(x, y, x + width, y + height, color);
        }

        // Text
        int textY = y + (height - (int) (textRenderer.field_2000 * fontScale)) / 2;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + paddingX, textY, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, label, 0, 0, -1, false);
        context.method_51448().method_22909();

        nextWidgetX += width + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, height);
        layoutCursorY = lineStartY + lineMaxHeight; // Selectables stack without padding
        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);
        isSameLine = false;

        return pressed;
    }

    // === Image / Item Button ===
    // Images are drawn as item stacks looked up by registry id
    public void Image(String blockId, float size) {
        // Draws the registry item for an id at the row position; the size argument is unused, ids
        // that do not parse draw nothing, and exceptions from the lookup are swallowed.
        if (blockId == null || blockId.isEmpty()) return;

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        // Try to draw as Item
        try {
            class_2960 id = class_2960.method_12829(blockId);
            if (id != null) {
                class_1792 item = class_7923.field_41178.method_10223(id);
                class_1799 stack = new class_1799(item);
                context.method_51427(stack, x, y);
            }
        } catch (Exception ignored) {}

        // Simple layout advance
        nextWidgetX += 16 + PADDING; // Default item size is approx 16x16 + margin
        lineMaxHeight = Math.max(lineMaxHeight, 16);
        // Image moves neither layoutCursorY nor the row and leaves isSameLine true, so the next
        // widget continues on the same row.
        isSameLine = true;
    }

    /**
     * Square item button, size plus 2 × widgetScale padding per side; selected buttons get the
     * active fill and a border, hovered ones the hover fill, and it returns true on click.
     */
    public boolean ItemButton(String blockId, float size, boolean selected) {
        if (blockId == null || blockId.isEmpty()) return false;

        float scale = style.widgetScale;
        int padding = (int)(2 * scale);
        int buttonSize = (int)size + padding * 2;

        // Advance to new line if needed
        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int x = windowPos.x + nextWidgetX;
        int y = windowPos.y + lineStartY;

        boolean hovered = mouseX >= x && mouseX <= x + buttonSize && mouseY >= y && mouseY <= y + buttonSize;
        boolean pressed = hovered && processClick && interactionEnabled && activeComboId == null;
        // Only ItemButton sets this flag, so Tooltip reacts to the hover of the last item button
        // drawn.
        lastWidgetHovered = hovered;

        // Draw Background
        if (selected) {
            drawRoundedRect(context, x, y, buttonSize, buttonSize, style.buttonStyle.activeColor);
            drawRoundedOutline(context, x, y, buttonSize, buttonSize, style.buttonStyle.borderColor);
        } else if (hovered) {
            drawRoundedRect(context, x, y, buttonSize, buttonSize, style.buttonStyle.hoverColor);
        }
        // If neither, we simply don't draw a background (transparent like Checkbox)

        // Draw Item
        try {
            class_2960 id = class_2960.method_12829(blockId);
            if (id != null) {
                class_1792 item = class_7923.field_41178.method_10223(id);
                class_1799 stack = new class_1799(item);
                context.method_51427(stack, x + padding, y + padding);
            }
        } catch (Exception ignored) {}

        nextWidgetX += buttonSize + PADDING;
        lineMaxHeight = Math.max(lineMaxHeight, buttonSize);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;
        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);
        isSameLine = false;

        return pressed;
    }

    /**
     * Draws text in a box 10 px right and below the mouse, pushed toward the foreground, when the
     * last item button is hovered, no dropdown is open, no popup is being dragged and the mouse is
     * inside the current clip.
     */
    public void Tooltip(String text) {
        if (!lastWidgetHovered) return;

        // Don't draw if dropdown is active or we are dragging
        if (activeComboId != null || isDraggingPopup) return;

        // Scissor check
        if (scissorEnabled) {
            // scissorW and scissorH hold the right and bottom edges, so this is a plain
            // point-in-rectangle test.
            if (mouseX < scissorX || mouseX > scissorW || mouseY < scissorY || mouseY > scissorH) {
                return;
            }
        }

        float fontScale = style.globalFontScale;
        int textWidth = (int)(textRenderer.method_1727(text) * fontScale);
        int textHeight = (int)(textRenderer.field_2000 * fontScale);
        int padding = (int)(4 * style.widgetScale);

        int tooltipW = textWidth + padding * 2;
        int tooltipH = textHeight + padding * 2;

        int tx = (int)mouseX + 10;
        int ty = (int)mouseY + 10;

        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 400.0f);

        drawRoundedRect(context, tx, ty, tooltipW, tooltipH, 0xF0101010);
        drawRoundedOutline(context, tx, ty, tooltipW, tooltipH, 0xFFFFFFFF);

        context.method_51448().method_46416(tx + padding, ty + padding, 0);
        context.method_51448().method_22905(fontScale, fontScale, 1.0f);
        context.method_51433(textRenderer, text, 0, 0, -1, false);

        context.method_51448().method_22909();
    }


    // === Popup System ===
    private String activePopupId = null;
    private Vec2 popupPos = null;
    private float[] popupColorRef = null;

    /**
     * Keeps a reference to the caller's array (not a copy), so the picker writes edits straight
     * into it; the array needs at least four elements.
     */
    public void openPopup(String id, Vec2 pos, float[] colorRef) {
        activePopupId = id;
        popupPos = pos;
        popupColorRef = colorRef;
        isDraggingPopup = false;

        // Initialize state
        float[] hsv = ColorUtils.RGBtoHSV(colorRef[0], colorRef[1], colorRef[2]);
        // The HSV working values start from the array's color so the first frame of the picker
        // shows the current color.
        this.popupHue = hsv[0];
        this.popupSat = hsv[1];
        this.popupVal = hsv[2];
        this.popupAlpha = colorRef[3];
    }

    /**
     * Clears the popup and any drag; an in-progress color-region drag stays set until the button
     * is released.
     */
    public void closePopup() {
        activePopupId = null;
        popupPos = null;
        popupColorRef = null;
        isDraggingPopup = false;
    }

    private boolean isDraggingPopup = false;

    /**
     * Moves the popup only while a header drag is active, placing its corner at the mouse plus the
     * grab offset.
     */
    public void onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        if (button == 0 && isDraggingPopup && popupPos != null) {
            popupPos = new Vec2((int)(mouseX + dragOffsetX), (int)(mouseY + dragOffsetY));
        }
    }

    /**
     * While a dropdown is open the wheel scrolls only the dropdown, 12 px per notch; otherwise it
     * adds 14 px per notch to the last hovered panel, and end or endChild clamps the result later.
     */
    public void onMouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (activeComboId != null) {
            comboScrollOffset -= (float)(verticalAmount * 12);
            return;
        }
        // A positive vertical amount reduces the offset, moving content back toward its top.
        float scrollAmount = (float)(-verticalAmount * 14);
        scrollOffsets.merge(lastHoveredPanel, scrollAmount, Float::sum);
    }

    /**
     * Panel id that receives wheel scrolling; begin resets it to the main window and beginChild
     * overwrites it for hovered children.
     */
    private String lastHoveredPanel = "__main__";

    /**
     * Marks the panel currently in context as the wheel target.
     */
    public void updateHoveredPanel() {
        lastHoveredPanel = currentPanelId;
    }

    /**
     * Call after all widgets of the frame: draws the open dropdown and then the color picker, both
     * pushed toward the foreground, using state stored by ComboBox and ColorEdit4 earlier in the
     * frame.
     */
    public void renderPopups() {
        // Dropdown has priority, render it first (it's on top)
        renderComboDropdown();

        if (activePopupId != null && popupPos != null && popupColorRef != null) {
            // Check Screen Bounds (Flip if needed)
            int screenW = context.method_51421();
            int screenH = context.method_51443();

            int totalHeight = POPUP_HEIGHT + POPUP_HEADER_HEIGHT; // 132

            int h = totalHeight;
            int w = POPUP_WIDTH;

            int x = popupPos.x;
            int y = popupPos.y;

            // Keeps the popup on screen: past the right edge it moves 5 px inside, and at the
            // bottom only the header row is kept visible.
            if (x + w > screenW) x = screenW - w - 5;
            if (y < 0) y = 0;
            if (y > screenH - POPUP_HEADER_HEIGHT) y = screenH - POPUP_HEADER_HEIGHT;

            // Saved for the next frame's hit tests in begin and drawGridEditor.
            popupRenderX = x;
            popupRenderY = y;

            // Draw Background (On top)
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 400.0f); // Push to foreground effectively

            // Header
            drawRoundedRect(context, x, y, w, POPUP_HEADER_HEIGHT, style.windowStyle.headerColor);
            // Body
            drawRoundedRect(context, x, y + POPUP_HEADER_HEIGHT, w, h - POPUP_HEADER_HEIGHT, style.windowStyle.bodyColor);
            drawRoundedOutline(context, x, y, w, h, style.windowStyle.borderColor);

            // Dragging logic
            if (leftMouseDown && !isDraggingPopup) {
                // Holding the button over the header starts a drag and records the grab offset;
                // the movement itself happens in onMouseDragged.
                if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + POPUP_HEADER_HEIGHT) {
                    isDraggingPopup = true;
                    dragOffsetX = popupPos.x - mouseX;
                    dragOffsetY = popupPos.y - mouseY;
                }
            }
            if (!leftMouseDown) {
                isDraggingPopup = false;
            }

            // Content
            int padding = 4;
            drawColorPickerContent(x + padding, y + POPUP_HEADER_HEIGHT + padding, w - 2 * padding, h - POPUP_HEADER_HEIGHT - 2 * padding);

            context.method_51448().method_22909();
        }
    }

    /**
     * Draws the open combo list: rows are text height plus padding, the visible height is capped
     * and scrolls, rows outside the view are skipped, and a click selects the hovered row. The
     * list closes after a pick or after a click outside it.
     */
    private void renderComboDropdown() {
        if (activeComboId == null || comboItems == null || comboSelectedRef == null) return;

        float scale = style.widgetScale;
        float fontScale = style.globalFontScale;
        int itemPaddingY = (int)(3 * scale);
        int itemHeight = (int)(textRenderer.field_2000 * fontScale) + itemPaddingY * 2;
        int totalContentHeight = comboItems.length * itemHeight;

        int screenH = context.method_51443();
        // With 20-px rows and 8 items the content is 160 px; at scale 1 only 100 px are shown and
        // the list scrolls.
        int visibleHeight = Math.min(totalContentHeight, (int)(COMBO_MAX_VISIBLE_HEIGHT * scale));
        boolean needsScrollbar = totalContentHeight > visibleHeight;
        int scrollbarWidth = needsScrollbar ? (int)(6 * scale) : 0;

        int dx = comboDropdownX;
        int dy = comboDropdownY;

        // Clamp to screen
        if (dy + visibleHeight > screenH) {
            // When the list would pass the screen bottom it flips to sit directly above the box,
            // since comboDropdownY is the box bottom.
            dy = comboDropdownY - comboWidgetHeight - visibleHeight;
        }
        if (dy < 0) dy = 0;

        // Clamp scroll
        int maxScroll = totalContentHeight - visibleHeight;
        if (maxScroll < 0) maxScroll = 0;
        // Wheel input is clamped here each frame, so the stored offset stays in 0..maxScroll.
        comboScrollOffset = Math.max(0, Math.min(comboScrollOffset, maxScroll));

        // Draw on top
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 500.0f);

        // Dropdown Background
        drawRoundedRect(context, dx, dy, comboDropdownWidth, visibleHeight, style.comboBoxStyle.dropdownColor);
        drawRoundedOutline(context, dx, dy, comboDropdownWidth, visibleHeight, style.comboBoxStyle.borderColor);

        // Clip items to dropdown area
        context.method_44379(dx, dy, dx + comboDropdownWidth, dy + visibleHeight);

        boolean clickedItem = false;
        int contentWidth = comboDropdownWidth - scrollbarWidth;

        for (int i = 0; i < comboItems.length; i++) {
            int iy = dy + i * itemHeight - (int)comboScrollOffset;
            // Rows lying fully above or below the visible band are skipped.
            if (iy + itemHeight < dy || iy > dy + visibleHeight) continue; // Culling

            // Hover counts only the visible part of a row and excludes the scrollbar column.
            boolean itemHovered = mouseX >= dx && mouseX <= dx + contentWidth &&
                    mouseY >= Math.max(iy, dy) && mouseY <= Math.min(iy + itemHeight, dy + visibleHeight) &&
                    mouseY >= iy && mouseY <= iy + itemHeight;

            if (i == comboSelectedRef.value) {
                context.method_25294(dx + 1, iy, dx + contentWidth - 1, iy + itemHeight, style.comboBoxStyle.selectedColor);
            } else if (itemHovered) {
                context.method_25294(dx + 1, iy, dx + contentWidth - 1, iy + itemHeight, style.comboBoxStyle.hoverColor);
            }

            String itemText = textRenderer.method_27523(comboItems[i], (int)((contentWidth - 8*scale) / fontScale));
            context.method_51448().method_22903();
            context.method_51448().method_46416(dx + 4*scale, iy + itemPaddingY, 0);
            context.method_51448().method_22905(fontScale, fontScale, 1.0f);
            context.method_51433(textRenderer, itemText, 0, 0, style.comboBoxStyle.textColor, false);
            context.method_51448().method_22909();

            // changedWidgetId is set only when the index actually changes, but the Ref is written
            // on any pick.
            if (processClick && itemHovered) {
                if (comboSelectedRef.value != i) changedWidgetId = activeComboId;
                comboSelectedRef.value = i;
                clickedItem = true;
            }
        }

        context.method_44380();

        // Draw scrollbar if needed
        if (needsScrollbar) {
            int sbX = dx + comboDropdownWidth - scrollbarWidth;
            context.method_25294(sbX, dy, sbX + scrollbarWidth, dy + visibleHeight, 0xFF1A1A1A);
            float thumbRatio = (float)visibleHeight / totalContentHeight;
            int thumbHeight = Math.max(8, (int)(visibleHeight * thumbRatio));
            // maxScroll is positive here because the bar exists only when the content is taller
            // than the view.
            int thumbY = dy + (int)((comboScrollOffset / maxScroll) * (visibleHeight - thumbHeight));
            context.method_25294(sbX + 1, thumbY, sbX + scrollbarWidth - 1, thumbY + thumbHeight, 0xFF606060);
        }

        // A click inside the list that hits no row, such as on the scrollbar, keeps it open.
        if (clickedItem) {
            activeComboId = null;
        } else if (processClick) {
            // Check if click was inside dropdown (for scrollbar etc), if not, close
            boolean insideDropdown = mouseX >= dx && mouseX <= dx + comboDropdownWidth && mouseY >= dy && mouseY <= dy + visibleHeight;
            if (!insideDropdown) {
                activeComboId = null;
            }
        }

        context.method_51448().method_22909();
    }

    /**
     * Lays out hue bar, alpha bar, saturation/value square and hex row top to bottom; a press
     * picks the region to edit, the mouse sets that value while held, and the result is written
     * into the caller's array on every frame.
     */
    private void drawColorPickerContent(int x, int y, int width, int height) {
        int spacing = 4;

        // 1. Hue Bar (Top)
        int barHeight = 10;
        int barX = x;
        int barWidth = width;
        int barY = y;

        // One-pixel columns with hue i / width, so the bar runs from hue 0 to just below 1.
        for (int i = 0; i < barWidth; i++) {
            float h = (float)i / barWidth;
            float[] rgb = ColorUtils.HSVtoRGB(h, 1.0f, 1.0f);
            int c = ColorUtils.toColor(rgb[0], rgb[1], rgb[2], 1.0f);
            context.method_25294(barX + i, barY, barX + i + 1, barY + barHeight, c);
        }

        // Hue Marker
        int hx = barX + (int)(popupHue * barWidth);
        // Two-pixel marker at the current hue.
        context.method_25294(hx - 1, barY, hx + 1, barY + barHeight, 0xFFFFFFFF);

        // 2. Alpha Bar (Below Hue)
        int alphaY = barY + barHeight + spacing;
        drawCheckerboard(context, barX, alphaY, barWidth, barHeight, 4);
        // Alpha blends from transparent to the current hue
        float[] hueRGB = ColorUtils.HSVtoRGB(popupHue, 1.0f, 1.0f);
        // The alpha bar fades from transparent to the full hue color over a checkerboard, showing
        // opacity without the current saturation and value.
        int colorFullAlpha = ColorUtils.toColor(hueRGB[0], hueRGB[1], hueRGB[2], 1.0f);

        // Draw horizontal gradient from Transparent to FullAlpha
        drawHorizontalGradient(context, barX, alphaY, barWidth, barHeight, 0x00000000, colorFullAlpha);

        int ax = barX + (int)(popupAlpha * barWidth);
        context.method_25294(ax - 1, alphaY, ax + 1, alphaY + barHeight, 0xFFFFFFFF);

        // 3. SV Square (Below Alpha)
        // Leave room for hex at bottom
        int svTopY = alphaY + barHeight + spacing;
        int hexRowHeight = textRenderer.field_2000 + spacing;

        // The square gets the height left after the two bars, the hex row and spacing, at least 20
        // px and never wider than the content.
        int svSize = height - (svTopY - y) - hexRowHeight - spacing;
        if (svSize < 20) svSize = 20; // Min
        if (svSize > width) svSize = width; // Keep square

        // Center the SV square horizontally
        int svX = x + (width - svSize) / 2;
        int svY = svTopY;

        float[] baseRGB = ColorUtils.HSVtoRGB(popupHue, 1.0f, 1.0f);
        int intBaseColor = ColorUtils.toColor(baseRGB[0], baseRGB[1], baseRGB[2], 1.0f);

        drawRoundedRect(context, svX, svY, svSize, svSize, intBaseColor);

        // Hue fill, a white-to-transparent horizontal fade and a transparent-to-black vertical
        // fade make the left edge white, the top right the pure hue and the bottom black.
        drawHorizontalGradient(context, svX, svY, svSize, svSize, 0xFFFFFFFF, 0x00FFFFFF);
        // Vertical: Transparent -> Black
        drawVerticalGradient(context, svX, svY, svSize, svSize, 0x00000000, 0xFF000000);

        // Interactions
        if (leftMouseDown) {
            // The region is chosen only while no drag is active, so a drag started in one region
            // ignores the others.
            if (activeDragElement == 0) {
                // Determine if we started a drag in a specific region
                if (mouseX >= barX && mouseX <= barX + barWidth && mouseY >= barY && mouseY <= barY + barHeight) {
                    activeDragElement = 1; // Hue
                } else if (mouseX >= barX && mouseX <= barX + barWidth && mouseY >= alphaY && mouseY <= alphaY + barHeight) {
                    activeDragElement = 3; // Alpha
                } else if (mouseX >= svX && mouseX <= svX + svSize && mouseY >= svY && mouseY <= svY + svSize) {
                    activeDragElement = 2; // SV
                }
            }

            if (activeDragElement == 1) {
                popupHue = (float)(mouseX - barX) / barWidth;
                popupHue = clamp01(popupHue);
            } else if (activeDragElement == 2) {
                popupSat = (float)(mouseX - svX) / svSize;
                // Value is inverted so the top of the square is 1 and the bottom 0.
                popupVal = 1.0f - (float)(mouseY - svY) / svSize;
                popupSat = clamp01(popupSat);
                popupVal = clamp01(popupVal);
            } else if (activeDragElement == 3) {
                popupAlpha = (float)(mouseX - barX) / barWidth;
                popupAlpha = clamp01(popupAlpha);
            }
        } else {
            activeDragElement = 0;
        }
        // Reported for every frame of a drag, even if the mouse did not move.
        if (activeDragElement != 0) changedWidgetId = activePopupId;

        // Update Ref
        float[] newRGB = ColorUtils.HSVtoRGB(popupHue, popupSat, popupVal);
        // The array is overwritten from HSV on every frame the picker is drawn, dragging or not.
        popupColorRef[0] = newRGB[0];
        popupColorRef[1] = newRGB[1];
        popupColorRef[2] = newRGB[2];
        popupColorRef[3] = popupAlpha;

        // Markers
        // SV Marker
        int cx = svX + (int)(popupSat * svSize);
        int cy = svY + (int)((1.0f - popupVal) * svSize);

        drawCircleOutline(context, cx, cy, 4, 0xFFFFFFFF);
        drawCircleOutline(context, cx, cy, 3, 0xFF000000);

        // Hex Values Row at bottom
        int inputsY = svY + svSize + spacing;

        // The hex text is drawn at the default text scale.
        String hex = ColorUtils.toHex(popupColorRef[0], popupColorRef[1], popupColorRef[2], popupColorRef[3]);
        context.method_51433(textRenderer, "Hex: " + hex, x, inputsY, 0xFFFFFFFF, false);
    }

    /**
     * One-pixel columns; the ratio reaches (width − 1) / width, so the last column stops just
     * short of the end color.
     */
    private void drawHorizontalGradient(class_332 context, int x, int y, int width, int height, int startColor, int endColor) {
        for (int i = 0; i < width; i++) {
            float ratio = (float) i / width;
            int color = interpolateColor(startColor, endColor, ratio);
            context.method_25294(x + i, y, x + i + 1, y + height, color);
        }
    }

    private void drawVerticalGradient(class_332 context, int x, int y, int width, int height, int startColor, int endColor) {
        context.method_25296(x, y, x + width, y + height, startColor, endColor);

    }

    /**
     * Linear per-channel blend with truncation, e.g. alpha 0 to 255 at ratio 0.5 gives 127.
     */
    private int interpolateColor(int c1, int c2, float ratio) {
        int a1 = (c1 >> 24) & 0xFF;
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;

        int a2 = (c2 >> 24) & 0xFF;
        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;

        int a = (int) (a1 + (a2 - a1) * ratio);
        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Approximates a circle with 32 chords drawn by drawLine, starting at the point to the right
     * of the centre.
     */
    private void drawCircleOutline(class_332 context, int centerX, int centerY, int radius, int color) {
        int segments = 32;
        double angleStep = 2 * Math.PI / segments;
        double prevX = centerX + radius;
        double prevY = centerY;

        for (int i = 1; i <= segments; i++) {
            double angle = angleStep * i;
            double x = centerX + Math.cos(angle) * radius;
            double y = centerY + Math.sin(angle) * radius;

            drawLine(context, (int)prevX, (int)prevY, (int)x, (int)y, color);

            prevX = x;
            prevY = y;
        }
    }

    /**
     * Steps along the longer axis with one pixel per step, endpoints included: a 6-by-3 line takes
     * 6 steps and fills 7 pixels; zero-length lines draw nothing.
     */
    private void drawLine(class_332 context, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);

        if (steps == 0) return;

        float xInc = (float) (x2 - x1) / steps;
        float yInc = (float) (y2 - y1) / steps;

        float x = x1;
        float y = y1;

        for (int i = 0; i <= steps; i++) {
            context.method_25294((int)x, (int)y, (int)x + 1, (int)y + 1, color);
            x += xInc;
            y += yInc;
        }
    }

    /**
     * One extra row and column cover any remainder, partial cells at the far edges are cut to fit
     * and empty ones skipped; cells alternate by (row + column) parity.
     */
    private void drawCheckerboard(class_332 context, int x, int y, int width, int height, int checkSize) {
        int rows = (height / checkSize) + 1;
        int cols = (width / checkSize) + 1;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int cx = x + c * checkSize;
                int cy = y + r * checkSize;
                int cw = Math.min(checkSize, (x + width) - cx);
                int ch = Math.min(checkSize, (y + height) - cy);

                if (cw <= 0 || ch <= 0) continue;

                boolean isDark = ((r + c) % 2) == 1;
                int color = isDark ? 0xFF808080 : 0xFFFFFFFF;
                context.method_25294(cx, cy, cx + cw, cy + ch, color);
            }
        }
    }

    public class_332 getContext() {
        return context;
    }

    /**
     * Adopts the caller's array as the grid, so painting edits it directly.
     */
    public void drawGridEditor(float width, float height, int rows, int cols, String[][] gridData) {
        this.grid = gridData;
        drawGridEditor(width, height, rows, cols);
    }

    /**
     * Paintable cell grid: a shape mismatch reallocates and copies the overlapping cells; each
     * cell shows its block or item, and while hovered the held left button paints selectedBlockId
     * and the held right button clears the cell.
     */
    public void drawGridEditor(float width, float height, int rows, int cols) {
        if (grid == null || grid.length != cols || (grid.length > 0 && grid[0].length != rows)) {
            String[][] newGrid = new String[cols][rows];
            if (grid != null) {
                int minCols = Math.min(grid.length, cols);
                int minRows = Math.min(grid[0].length, rows);
                for (int x = 0; x < minCols; x++) {
                    System.arraycopy(grid[x], 0, newGrid[x], 0, minRows);
                }
            }
            grid = newGrid;
        }

        // Float cell sizes, e.g. 180 wide over 9 columns is 20 px; cell edges are truncated per
        // cell so gaps are not accumulated.
        float cellWidth = width / cols;
        float cellHeight = height / rows;

        if (!isSameLine) {
            lineStartY = layoutCursorY;
            lineMaxHeight = 0;
            nextWidgetX = PADDING;
        }

        int startX = windowPos.x + nextWidgetX;
        int startY = windowPos.y + lineStartY;

        // Frame
        context.method_25294(startX, startY, startX + (int) width, startY + (int) height, 0xFF202020);

        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                int x0 = startX + (int) (x * cellWidth);
                int y0 = startY + (int) (y * cellHeight);
                int x1 = startX + (int) ((x + 1) * cellWidth);
                int y1 = startY + (int) ((y + 1) * cellHeight);

                // Render Item (behind border)
                String cellId = grid[x][y];
                // Empty and null cells draw nothing beyond the border.
                boolean hasBlock = cellId != null && !cellId.isEmpty();

                if (hasBlock) {
                    try {
                        class_2960 id = class_2960.method_12829(cellId);
                        if (id != null) {
                            // Look up as a block first, fall back to an item

                            class_2248 block = class_7923.field_41175.method_10223(id);

                            // A parsed id naming a non-air block fills the whole cell with the
                            // block's sprite; other ids are drawn as an item centred on a 16-px
                            // slot.
                            if (block != class_2246.field_10124) { // Not Air
                                class_2680 state = block.method_9564();
                                class_1087 model = client.method_1541().method_3349(state);
                                class_1058 sprite = model.method_4711();

                                if (sprite != null) {
                                    // Draw the block's particle sprite
                                    context.method_25298(x0, y0, 0, x1-x0, y1-y0, sprite);
                                } else {
                                    // Fallback
                                    class_1799 stack = new class_1799(block);
                                    context.method_51427(stack, x0 + (int)(cellWidth - 16)/2, y0 + (int)(cellHeight - 16)/2);
                                }
                            } else {
                                // Try Item
                                class_1792 item = class_7923.field_41178.method_10223(id);
                                class_1799 stack = new class_1799(item);
                                context.method_51427(stack, x0 + (int)(cellWidth - 16)/2, y0 + (int)(cellHeight - 16)/2);
                            }
                        }
                    } catch (Exception ignored) {}
                }

                // Draw Border (On top)
                drawRoundedOutline(context, x0, y0, (int) cellWidth, (int) cellHeight, 0x4D404060);

                // Hover and Interaction
                // Check if popup is open and mouse is over it (using stored render coordinates)
                boolean popupBlocking = isDraggingPopup || activeComboId != null || !interactionEnabled;
                // Painting stops while dragging the popup, while a dropdown is open, while
                // interaction is off, or while the mouse is over the last drawn popup.
                if (!popupBlocking && activePopupId != null && popupPos != null) {
                    int popupH = POPUP_HEIGHT + POPUP_HEADER_HEIGHT;
                    if (mouseX >= popupRenderX && mouseX <= popupRenderX + POPUP_WIDTH &&
                            mouseY >= popupRenderY && mouseY <= popupRenderY + popupH) {
                        popupBlocking = true;
                    }
                }
                boolean hovered = !popupBlocking && mouseX >= x0 && mouseX <= x1 && mouseY >= y0 && mouseY <= y1;

                if (hovered) {
                    context.method_25294(x0, y0, x1, y1, 0x1AFFFFFF);
                    drawRoundedOutline(context, x0, y0, (int) cellWidth, (int) cellHeight, 0xB3FF994D);

                    // Painting uses the held state rather than clicks, so sweeping with the button
                    // down paints or clears every cell passed over.
                    if (leftMouseDown && !selectedBlockId.isEmpty()) {
                        grid[x][y] = selectedBlockId;
                    }
                    else if (rightMouseDown) {
                        grid[x][y] = null;
                    }
                }

            }
        }

        // The brush name is drawn below the grid in upper case.
        if (selectedBlockName != null && !selectedBlockName.isEmpty()) {
            int textY = startY + (int) height + 4;
            context.method_51433(textRenderer, "ACTIVE BRUSH: " + selectedBlockName.toUpperCase(), startX, textY, 0xFF4D99FF, false);
        }

        // Update Layout
        nextWidgetX += (width + PADDING);
        // The row reserves 20 px beneath the grid for the brush label.
        lineMaxHeight = Math.max(lineMaxHeight, (int) height + 20);
        layoutCursorY = lineStartY + lineMaxHeight + PADDING;

        windowContentHeight = Math.max(windowContentHeight, layoutCursorY - HEADER_HEIGHT);

        isSameLine = false;
    }

    /**
     * Empties every cell but keeps the grid's shape.
     */
    public void clearGrid() {
        if (grid != null) {
            for (int x = 0; x < grid.length; x++) {
                for (int y = 0; y < grid[x].length; y++) {
                    grid[x][y] = null;
                }
            }
        }
    }

    // Scrolling
    private Map<String, Float> scrollOffsets = new HashMap<>();
    /**
     * Offsets are kept per panel id across frames, and the wheel can leave them out of range until
     * end or endChild clamps them; flags come from beginChild and are read in endChild.
     */
    private Map<String, Integer> scrollFlags = new HashMap<>(); // Panel ID -> Flags

    // Current Scroll Context
    private String currentPanelId = null;
    /**
     * Scroll context of the panel now being laid out: its id, offset, visible band and the x range
     * used to place its scrollbar; beginChild saves and replaces it, endChild restores it.
     */
    private float currentScrollOffset = 0;
    private int scrollContentStartY;
    private int scrollVisibleHeight;
    private int scrollPanelX;
    private int scrollPanelWidth;

    /**
     * Width of panel scrollbars; beginChild's auto widths subtract it so content stays clear of
     * the bar.
     */
    private static final int SCROLLBAR_WIDTH = 5;

    /**
     * Hover result of the last ItemButton, read by Tooltip.
     */
    private boolean lastWidgetHovered = false;
}
