/*
 * Decrypted ad reply. hasAd is false when no ad object came back.
 */
package net.duohuo.magappx.cloudad;

/**
 * 广告应答：本次请求的 requestId 与命中的广告（可能为空）。
 */
public class CloudAdResponse {

    public String requestId;

    public CloudAdItem ad;

    public boolean hasAd() {
        return ad != null;
    }
}
