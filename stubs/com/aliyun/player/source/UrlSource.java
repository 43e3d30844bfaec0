/*
 * Stand-in for the Aliyun player's UrlSource (not served here): holds the media uri.
 */
package com.aliyun.player.source;

public class UrlSource {

    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
