/*
 * Collects optional colours for CountdownView.dynamicShow through a builder; fields left unset
 * stay null, which dynamicShow treats as keeping the current colour.
 */
package com.aldania.app.android.view.count;

/**
 * Colours a CountdownView takes on through dynamicShow: the ":" colour and the background of the digits.
 */
public class DynamicConfig {
    Integer suffixTextColor;
    BackgroundInfo backgroundInfo;

    public static class Builder {
        private final DynamicConfig config = new DynamicConfig();

        public Builder setSuffixTextColor(int color) {
            config.suffixTextColor = color;
            return this;
        }

        public Builder setBackgroundInfo(BackgroundInfo info) {
            config.backgroundInfo = info;
            return this;
        }

        /**
         * Returns the same instance each time, so later setter calls on this builder also change
         * configs already built.
         */
        public DynamicConfig build() {
            return config;
        }
    }

    public static class BackgroundInfo {
        Integer color;

        public BackgroundInfo setColor(int color) {
            this.color = color;
            return this;
        }
    }
}
