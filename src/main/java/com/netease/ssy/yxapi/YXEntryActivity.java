/*
 * Activity class that takes all behaviour from YXEntry unchanged.
 */
package com.netease.ssy.yxapi;

import com.netease.ntsharesdk.platform.YXEntry;

public class YXEntryActivity extends YXEntry {
}
