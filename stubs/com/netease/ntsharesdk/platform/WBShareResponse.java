// Stand-in for the NetEase share SDK's WBShareResponse: the activity the Weibo app returns its share result to.
// A plain Activity here.
package com.netease.ntsharesdk.platform;

import android.app.Activity;

public class WBShareResponse extends Activity {
}
