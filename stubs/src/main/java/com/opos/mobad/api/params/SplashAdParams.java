// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.params;

public class SplashAdParams {
    /**
     * Every setter here ignores its value, so build() carries no settings, unlike the SDK's
     * builder.
     */
    public static class Builder {
        public Builder setFetchTimeout(long ms) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDesc(String desc) {
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams();
        }
    }
}
