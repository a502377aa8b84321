// Stand-in for the NetEase share SDK's YXEntry: the activity the Yixin app returns its share result to.
// A plain Activity here.
package com.netease.ntsharesdk.platform;

import android.app.Activity;

public class YXEntry extends Activity {
}
