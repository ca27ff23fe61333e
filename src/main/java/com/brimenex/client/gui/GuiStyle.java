/*
 * Holds mutable style settings for the GUI helper: one nested object per widget kind with its
 * colors and font scale, plus global scale and rounding values. Colors are packed 32-bit ints with
 * 0xFF in the top byte. CustomPortalGUI changes widgetScale and globalFontScale on every frame, so
 * values written here directly are overwritten while that screen is shown.
 */
package com.brimenex.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class GuiStyle {
    public WindowStyle windowStyle = new WindowStyle();
    public ButtonStyle buttonStyle = new ButtonStyle();
    public CheckboxStyle checkboxStyle = new CheckboxStyle();
    public InputStyle inputStyle = new InputStyle();
    public ComboBoxStyle comboBoxStyle = new ComboBoxStyle();
    public SeparatorStyle separatorStyle = new SeparatorStyle();
    public SliderStyle sliderStyle = new SliderStyle();

    /**
     * CustomPortalGUI sets this to 0.6 and uses it to size its item buttons, as 16 + 4 × scale
     * pixels.
     */
    public float widgetScale = 1.0f;
    /**
     * Set to 0.7 on every CustomPortalGUI frame, alongside the per-widget fontScale fields.
     */
    public float globalFontScale = 1.0f;
    public float globalRounding = 3.0f;

    @Environment(EnvType.CLIENT)
    public static class WindowStyle {
        public int headerColor = 0xFF404040;
        public int bodyColor = 0xFF202020;
        public int borderColor = 0xFF000000;
        public float fontScale = 1.0f;
    }

    @Environment(EnvType.CLIENT)
    public static class ButtonStyle {
        public int activeColor = 0xFF606060;
        public int nonActiveColor = 0xFF303030;
        public int hoverColor = 0xFF505050;
        public int borderColor = 0xFF000000;
        public int textColor = 0xFFFFFFFF;
        public float fontScale = 1.0f;
    }

    @Environment(EnvType.CLIENT)
    public static class CheckboxStyle {
        public int activeColor = 0xFF606060;
        public int nonActiveColor = 0xFF303030;
        public int hoverColor = 0xFF505050;
        public int borderColor = 0xFF000000;
        public int checkmarkColor = 0xFFFFFFFF;
        public float fontScale = 1.0f;
    }

    @Environment(EnvType.CLIENT)
    public static class InputStyle {
        public int activeBorderColor = 0xFF606060;
        public int nonActiveBorderColor = 0xFF303030;
        public int backgroundColor = 0xFF000000;
        public int textColor = 0xFFFFFFFF;
        public float fontScale = 1.0f;
    }

    @Environment(EnvType.CLIENT)
    public static class ComboBoxStyle {
        public int backgroundColor = 0xFF303030;
        public int hoverColor = 0xFF505050;
        public int borderColor = 0xFF000000;
        public int dropdownColor = 0xFF252525;
        public int selectedColor = 0xFF505050;
        public int textColor = 0xFFFFFFFF;
        public int arrowColor = 0xFFAAAAAA;
        public float fontScale = 1.0f;
    }

    @Environment(EnvType.CLIENT)
    public static class SeparatorStyle {
        public int color = 0xFF505050;
        /**
         * Integer thickness of the separator line, 1 by default.
         */
        public int thickness = 1;
    }

    @Environment(EnvType.CLIENT)
    public static class SliderStyle {
        public int trackColor = 0xFF202020;
        public int filledColor = 0xFF606060;
        public int grabberColor = 0xFF808080;
        public int hoverColor = 0xFFAAAAAA;
        public int activeColor = 0xFFFFFFFF;
        public int borderColor = 0xFF000000;
        public int textColor = 0xFFFFFFFF;
        public float fontScale = 1.0f;
    }
}
