// Plain stand-in for ML Kit's DownloadConditions (not served): models are folders on disk, so no
// network or charging condition applies.
package com.google.mlkit.common.model;

public class DownloadConditions {
    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
