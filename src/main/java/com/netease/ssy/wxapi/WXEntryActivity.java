/*
 * Activity class that takes all behaviour from WXEntry unchanged.
 */
package com.netease.ssy.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry {
}
