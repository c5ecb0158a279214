package com.ixvotec.share;

/**
 * Where a share goes: the share type ShareActivity uses and the receiving app's package (none
 * for the system chooser).
 */
public enum SharePlatform {
    SYSTEM(5, null),
    WECHAT(6, "com.tencent.mm"),
    WECHAT_MOMENTS(7, "com.tencent.mm"),
    WEIBO(8, "com.sina.weibo");

    public final int type;
    public final String packageName;

    SharePlatform(int type, String packageName) {
        this.type = type;
        this.packageName = packageName;
    }

    public static SharePlatform valueOf(int type) {
        for (SharePlatform platform : values()) {
            if (platform.type == type) {
                return platform;
            }
        }
        return null;
    }
}
