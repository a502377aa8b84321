/*
 * Activity class that takes all behaviour from WBShareResponse unchanged.
 */
package com.netease.ssy.wbapi;

import com.netease.ntsharesdk.platform.WBShareResponse;

public class WBShareActivity extends WBShareResponse {
}
