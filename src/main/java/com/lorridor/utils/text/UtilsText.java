package com.lorridor.utils.text;

import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

/**
 * Small text helpers.
 */
public class UtilsText {

	private UtilsText() {
	}

	public static boolean isEmpty(@Nullable String text) {
		return (text == null) || text.isEmpty();
	}

	/**
	 * @return the text, or "" for null
	 */
	@NonNull
	public static String safeString(@Nullable String text) {
		return (text == null) ? "" : text; //$NON-NLS-1$
	}

	/**
	 * Makes a one-line label of an already bound message (e.g. an undo label): line breaks and runs of
	 * white space become one space, and the ends are trimmed. Null gives "".
	 */
	@NonNull
	public static String format(@Nullable String message) {
		return safeString(message).replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return true for a C identifier: a letter or underscore, then letters, digits or underscores
	 */
	public static boolean isIdentifier(@Nullable String text) {
		return isIdentifierAllowStartNumber(text) && !Character.isDigit(text.charAt(0));
	}

	/**
	 * @return true for a non-empty text of ASCII letters, digits and underscores only (it may start
	 *         with a digit)
	 */
	public static boolean isIdentifierAllowStartNumber(@Nullable String text) {
		if (isEmpty(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')) {
				return false;
			}
		}
		return true;
	}
}
