// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
