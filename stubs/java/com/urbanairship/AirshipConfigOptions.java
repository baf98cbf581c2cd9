/*
 * Stand-in for the Urban Airship SDK, which no registry serves: the options an autopilot gives
 * at take-off. The keys and sender are kept as given (there is no push service to register
 * with); the notification icon and accent colour are used by DefaultNotificationFactory.
 */
package com.urbanairship;

/**
 * Holds only these eight options and builds them with no checks, unlike the SDK's
 * AirshipConfigOptions, which has many more options.
 */
public class AirshipConfigOptions {

    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final boolean inProduction;
    public final String gcmSender;
    public final int notificationIcon;
    public final int notificationAccentColor;

    private AirshipConfigOptions(Builder builder) {
        developmentAppKey = builder.mDevelopmentAppKey;
        developmentAppSecret = builder.mDevelopmentAppSecret;
        productionAppKey = builder.mProductionAppKey;
        productionAppSecret = builder.mProductionAppSecret;
        inProduction = builder.mInProduction;
        gcmSender = builder.mGcmSender;
        notificationIcon = builder.mNotificationIcon;
        notificationAccentColor = builder.mNotificationAccentColor;
    }

    public static class Builder {

        private String mDevelopmentAppKey;
        private String mDevelopmentAppSecret;
        private String mProductionAppKey;
        private String mProductionAppSecret;
        private boolean mInProduction;
        private String mGcmSender;
        private int mNotificationIcon;
        private int mNotificationAccentColor;

        public Builder setDevelopmentAppKey(String developmentAppKey) {
            mDevelopmentAppKey = developmentAppKey;
            return this;
        }

        public Builder setDevelopmentAppSecret(String developmentAppSecret) {
            mDevelopmentAppSecret = developmentAppSecret;
            return this;
        }

        public Builder setProductionAppKey(String productionAppKey) {
            mProductionAppKey = productionAppKey;
            return this;
        }

        public Builder setProductionAppSecret(String productionAppSecret) {
            mProductionAppSecret = productionAppSecret;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            mInProduction = inProduction;
            return this;
        }

        public Builder setGcmSender(String gcmSender) {
            mGcmSender = gcmSender;
            return this;
        }

        public Builder setNotificationIcon(int notificationIcon) {
            mNotificationIcon = notificationIcon;
            return this;
        }

        public Builder setNotificationAccentColor(int notificationAccentColor) {
            mNotificationAccentColor = notificationAccentColor;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
