// Stand-in for the com.blakequ bluetooth_manager_lib: scan options (only foreground cycle scanning is stood in).
package com.blakequ.bluetooth_manager_lib;

public class BleParamsOptions {
    private final long foregroundScanPeriod;
    private final long foregroundBetweenScanPeriod;

    private BleParamsOptions(Builder builder) {
        foregroundScanPeriod = builder.foregroundScanPeriod;
        foregroundBetweenScanPeriod = builder.foregroundBetweenScanPeriod;
    }

    public long getForegroundScanPeriod() {
        return foregroundScanPeriod;
    }

    public long getForegroundBetweenScanPeriod() {
        return foregroundBetweenScanPeriod;
    }

    // Background scanning, debug mode, device limit, reconnecting and connect timeout are accepted and not used.
    public static class Builder {
        private long foregroundScanPeriod = 10 * 1000;
        private long foregroundBetweenScanPeriod = 5 * 1000;

        public Builder setForegroundScanPeriod(long period) {
            foregroundScanPeriod = period;
            return this;
        }

        public Builder setForegroundBetweenScanPeriod(long period) {
            foregroundBetweenScanPeriod = period;
            return this;
        }

        public Builder setBackgroundScanPeriod(long period) {
            return this;
        }

        public Builder setBackgroundBetweenScanPeriod(long period) {
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            return this;
        }

        public Builder setMaxConnectDeviceNum(int num) {
            return this;
        }

        public Builder setReconnectBaseSpaceTime(long time) {
            return this;
        }

        public Builder setReconnectMaxTimes(int times) {
            return this;
        }

        public Builder setReconnectStrategy(int strategy) {
            return this;
        }

        public Builder setReconnectedLineToExponentTimes(int times) {
            return this;
        }

        public Builder setConnectTimeOutTimes(long time) {
            return this;
        }

        public BleParamsOptions build() {
            return new BleParamsOptions(this);
        }
    }
}
