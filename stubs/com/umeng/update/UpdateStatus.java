// Stand-in for Umeng's update service: its answers, the update dialog's buttons and a download's end.
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int Update = 5;
    public static final int Ignore = 6;
    public static final int NotNow = 7;
    public static final int DOWNLOAD_COMPLETE_FAIL = 0;
    public static final int DOWNLOAD_COMPLETE_SUCCESS = 1;
}
