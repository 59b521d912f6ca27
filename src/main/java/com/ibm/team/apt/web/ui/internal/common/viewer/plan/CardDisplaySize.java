/*
 * Card size choices, each with a display label and a default size number; fromString maps a stored
 * id back to its constant.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

public enum CardDisplaySize {
	
	SMALL("Small", 3),
	MEDIUM("Medium", 6),
	LARGE("Large", -1);

	private int fDefaultSize;
	private String fLabel;

	private CardDisplaySize(String label, Integer defaultSize) {
		fLabel = label;
		fDefaultSize = defaultSize;
	}

	public String getId() {
		return name();
	}

	public String getLabel() {
		return fLabel;
	}

	public int getDefaultSize() {
		return fDefaultSize;
	}

	/**
	 * Matches the enum name exactly and case-sensitively, so "SMALL" works but "Small" or null
	 * yields null.
	 */
	public static CardDisplaySize fromString(String sizeString) {
		for (CardDisplaySize size : values()) {
			if (size.getId().equals(sizeString))
				return size;
		}
		
		return null;
	}
}
