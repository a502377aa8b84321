/*
 * Each public method returns one fixed interface string by passing its Korean and English versions
 * to text. TalsaRen.LANG is read at every call, so a language change shows on the next call.
 */
package com.quavoto.util;

import android.content.Context;

import com.talsaren.android.TalsaRen;

/**
 * Texts picked by TalsaRen.LANG: Korean for "ko-kr", English for "us" and any other language.
 */
public class TalsaRenLemonLanguageManage {

	private static String text(String koKr, String us) {
		// The match is exact and case-sensitive: "ko-kr" gives Korean, while "KO-KR", "us" or a
		// null LANG give English, since equals is called on the literal.
		return "ko-kr".equals(TalsaRen.LANG) ? koKr : us;
	}

	public static String TalsaRenLanguageManageClosePage(Context context) {
		return text("게임으로 돌아가시겠습니까?", "Return to the game?");
	}

	public static String TalsaRenLanguageManageClosePageOK(Context context) {
		return text("확인", "OK");
	}

	public static String TalsaRenLanguageManageClosePageCancel(Context context) {
		return text("취소", "Cancel");
	}

	public static String TalsaRenLanguageManageNetWrokIsError(Context context) {
		return text("네트워크 연결을 확인해 주십시오.", "No network connection. Please check your network.");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context context) {
		return text("알림", "Notice");
	}

	/**
	 * Asks whether to switch to the Facebook account linked on this device.
	 */
	public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context context) {
		return text("이 기기에 Facebook 계정이 연결되어 있습니다. 계정을 전환하시겠습니까?",
				"A Facebook account is linked on this device. Switch to it?");
	}

	public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context context) {
		return text("이 기기에 Sina 계정이 연결되어 있습니다. 계정을 전환하시겠습니까?",
				"A Sina account is linked on this device. Switch to it?");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context context) {
		return text("확인", "OK");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context context) {
		return text("취소", "Cancel");
	}

}
