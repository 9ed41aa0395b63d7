package com.pridalio.android.gamebase;

/**
 * How Gamebase.WebView.showWebView shows its page: title, screen orientation, navigation bar
 * colour and height, back button, button images and layout. Unset values keep WebViewActivity's
 * defaults.
 */
public class GamebaseWebViewConfiguration {
    final String titleText;
    final int screenOrientation;
    final int navigationBarColor;
    final boolean backButtonVisible;
    final int navigationBarHeight;
    final int backButtonImageResource;
    final int closeButtonImageResource;
    final int layoutResourceId;

    private GamebaseWebViewConfiguration(Builder builder) {
        titleText = builder.titleText;
        screenOrientation = builder.screenOrientation;
        navigationBarColor = builder.navigationBarColor;
        backButtonVisible = builder.backButtonVisible;
        navigationBarHeight = builder.navigationBarHeight;
        backButtonImageResource = builder.backButtonImageResource;
        closeButtonImageResource = builder.closeButtonImageResource;
        layoutResourceId = builder.layoutResourceId;
    }

    public static class Builder {
        private String titleText;
        private int screenOrientation = -1;
        private int navigationBarColor = 0;
        private boolean backButtonVisible = true;
        private int navigationBarHeight = -1;
        private int backButtonImageResource;
        private int closeButtonImageResource;
        private int layoutResourceId;

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * One of the codes WebViewActivity knows: 1 portrait, 4 landscape, 8 reverse landscape, 12
         * sensor landscape, 13 full sensor; others keep the activity's orientation.
         */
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

        /** In dp; -1 keeps the layout's height. */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            this.navigationBarHeight = navigationBarHeight;
            return this;
        }

        /** A drawable resource; 0 keeps the default image. */
        public Builder setBackButtonImageResource(int backButtonImageResource) {
            this.backButtonImageResource = backButtonImageResource;
            return this;
        }

        /** A drawable resource; 0 keeps the default image. */
        public Builder setCloseButtonImageResource(int closeButtonImageResource) {
            this.closeButtonImageResource = closeButtonImageResource;
            return this;
        }

        /**
         * A layout of the game's own; it must hold the views webview and title_view (and the bar
         * and buttons by their ids to use them). 0 keeps the default layout.
         */
        public Builder setLayoutResourceId(int layoutResourceId) {
            this.layoutResourceId = layoutResourceId;
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
