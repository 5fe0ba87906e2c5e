/*
 * Wraps the parsed page info, which is null when its key is missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * The answer to parsing an external link.
 */
public class ExternalLinkInfo extends BaseInfo {

    private EternalUrlInfo externalLinkInfo;

    public EternalUrlInfo getExternalLinkInfo() {
        return externalLinkInfo;
    }
}
