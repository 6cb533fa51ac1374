/*
 * Immutable scan settings built only through the nested builder, because the constructor is
 * private. A builder that never calls setScanTimeout yields a timeout of 10000.
 */
package com.eldatia.activity.bt.scan;

/** Scan settings: how long a scan runs before it stops by itself. */
public class BleScanRequest {
    private final long scanTimeout;

    private BleScanRequest(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public static class BleScanRequestBuilder {
        private long scanTimeout = 10000;

        /**
         * Any value is accepted as is; no range is checked here.
         */
        public BleScanRequestBuilder setScanTimeout(long scanTimeout) {
            this.scanTimeout = scanTimeout;
            return this;
        }

        public BleScanRequest build() {
            return new BleScanRequest(scanTimeout);
        }
    }
}
