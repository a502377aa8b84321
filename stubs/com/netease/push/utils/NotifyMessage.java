// Stand-in for the NetEase push SDK's NotifyMessage: the title, text, extra data and icon of one
// push message.
package com.netease.push.utils;

public class NotifyMessage {

	public String mTitle;
	public String mMsg;
	public String mExt;
	public int mIcon;

	@Override
	public String toString() {
		return "NotifyMessage{title=" + mTitle + ", msg=" + mMsg + ", ext=" + mExt + ", icon=" + mIcon + "}";
	}
}
