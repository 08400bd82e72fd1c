/*
 * Turns a drawn pattern into text, one digit per cell, from '1' at the top-left to '9' at the
 * bottom-right.
 */
package com.pelvavan.tools.framework.view;

import java.util.List;

/**
 * 手势密码工具类
 */
public class LockPatternUtils {

	/**
	 * 将手势转为字符串，每个点一个字符（'1'~'9'，按行从左到右）
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			// Row 1, column 2 gives '1' + 3 + 2, which is '6'.
			sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}
}
