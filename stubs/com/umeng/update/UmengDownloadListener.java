// Stand-in for Umeng's update service: the new version's download.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int retCode, String apkPath);
}
