// Stand-in for Umeng's update service: the button the player chose in its update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
