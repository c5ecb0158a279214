package com.ixvotec.download.bean;

import java.io.Serializable;

/**
 * A promoted app to download, as DownLoadPrepare reads it from the game's JSON.
 */
public class DownLoadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String app_download_url;
    public String app_icon_url;
    public String app_name;
    public String msg_id;
}
