// Stand-in for the NetEase share SDK's WXEntry: the activity the WeChat app returns its share result to.
// A plain Activity here.
package com.netease.ntsharesdk.platform;

import android.app.Activity;

public class WXEntry extends Activity {
}
