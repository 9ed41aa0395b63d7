package com.pridalio.android.gamebase;

/**
 * How Gamebase.WebView.showWebView shows its page: title, screen orientation, navigation bar
 * colour and back button. Unset values keep WebViewActivity's defaults.
 */
public class GamebaseWebViewConfiguration {
    final String titleText;
    final int screenOrientation;
    final int navigationBarColor;
    final boolean backButtonVisible;

    private GamebaseWebViewConfiguration(Builder builder) {
        titleText = builder.titleText;
        screenOrientation = builder.screenOrientation;
        navigationBarColor = builder.navigationBarColor;
        backButtonVisible = builder.backButtonVisible;
    }

    public static class Builder {
        private String titleText;
        private int screenOrientation = -1;
        private int navigationBarColor = 0;
        private boolean backButtonVisible = true;

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        /** An ARGB colour; 0 keeps the default. */
        public Builder setNavigationBarColor(int navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            this.backButtonVisible = backButtonVisible;
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
