package com.unionconfig;

/**
 * Key (segment, channel) of the Facebook row in the unionconfig table.
 */
public class TalsaRenUnionConfig {
	public static final String segment = "default_android";
	public static final String facebook_channel = "facebook";
}
