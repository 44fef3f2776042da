/*
 * Static string helpers: a null-or-empty test used elsewhere in the package, and a filter that
 * strips the first bracketed mention from post text.
 */
package com.android.vk.group.tools;

public class TextTools {
	public static boolean nullOrEmpty(String string) {
		return (string == null) || (string.length() == 0);
	}

	/**
	 * "[id" is searched only when no "[club" exists, so only one mention is removed, e.g.
	 * "[id5|Ann] hi" becomes "hi". Null becomes "", and text with no closing ']' is returned
	 * untrimmed.
	 */
	public static String filteredPostText(String text) {
		
		if (TextTools.nullOrEmpty(text)) {
			text = "";
			
		} else {
			// убираем первое упоминание вида [club...] или [id...]
			int start = text.indexOf("[club");
			
			if (start == -1) {
				start = text.indexOf("[id");
			}
			
			if (start != -1) {
				int end = text.indexOf(']', start);
			
				if (end != -1) {
					StringBuilder newString = new StringBuilder(text);
					text = newString.replace(start, end + 1, "").toString();
					text = text.trim();
				}
			}
		}
		
		return text;
	}
}
