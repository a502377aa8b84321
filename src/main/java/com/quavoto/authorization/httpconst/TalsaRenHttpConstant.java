package com.quavoto.authorization.httpconst;

/**
 * Facebook's OAuth URLs, set by TalsaRenURLMessage. fb_Token and fb_ACCESS_TOKEN end in "?".
 */
public class TalsaRenHttpConstant {
	public static String fb_Token = "";
	public static String fb_ACCESS_TOKEN = "";
	public static String fb_user = "";
}
