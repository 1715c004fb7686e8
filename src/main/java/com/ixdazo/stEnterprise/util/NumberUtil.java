/*
 * Locale.US keeps the decimal separator a dot, e.g. " 3.456 " gives "3.46".
 */
package com.ixdazo.stEnterprise.util;

import java.util.Locale;

public class NumberUtil {

	/** 转为两位小数的字符串, 空或无效时为 "0.00" */
	public static String StrToDoubleStr(String s) {
		try {
			return String.format(Locale.US, "%.2f", Double.parseDouble(s.trim()));
		} catch (Exception e) {
			return "0.00";
		}
	}
}
