// Stand-in for the 360 SDK: the activity its sign-in and pay screens run in.
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
