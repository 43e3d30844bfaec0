package net.duohuo.magappx.cloudad;

/**
 * 一条广告：素材类型 IMAGE / VIDEO，showTime 为展示秒数（0 表示未下发）。
 */
public class CloudAdItem {

    public long id;

    public String mediaType;

    public String mediaUrl;

    public int showTime;

    public String title;
}
