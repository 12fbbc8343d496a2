/*
 * Checks an 18-character ID number step by step: length, 17 digits plus a digit or X, a real birth
 * date from 1900 up to now, then the weighted check character; the message of the first failing
 * step is returned.
 */
package com.lanvadex.means;

import java.util.Calendar;

/**
 * 类说明 身份证号码校验
 */
public class ValidationUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CHARS = "10X98765432";

	// 合法返回""，否则返回错误说明
	public static String validateIdCard(String id) {
		if (id == null || id.length() != 18) {
			return "身份证号码长度应为18位";
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return "身份证号码格式错误";
		}
		int year = Integer.parseInt(id.substring(6, 10));
		Calendar birth = Calendar.getInstance();
		birth.clear();
		birth.setLenient(false);
		birth.set(year, Integer.parseInt(id.substring(10, 12)) - 1, Integer.parseInt(id.substring(12, 14)));
		try {
			if (year < 1900 || birth.getTimeInMillis() > System.currentTimeMillis()) {
				return "身份证出生日期无效";
			}
		} catch (IllegalArgumentException e) {// 月、日不存在
			return "身份证出生日期无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each of the first 17 digits is multiplied by its weight and summed; sum % 11 picks the
		// expected last character, so a remainder of 2 requires X or x.
		if (CHECK_CHARS.charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
			return "身份证校验码错误";
		}
		return "";
	}
}
