/*
 * Payload for an ad request: the placement type, plus an optional phone that withPhone sets and
 * returns this for chaining.
 */
package net.duohuo.magappx.cloudad;

/**
 * 广告请求：投放类型，已登录时带上手机号。
 */
public class CloudAdRequest {

    public String adType;

    public String phone;

    public CloudAdRequest(String adType) {
        this.adType = adType;
    }

    public CloudAdRequest withPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
