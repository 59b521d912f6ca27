/*
 * Lists the progress-bar options, each with a stored identifier and a display label. validValues
 * leaves out the first constant, and fromValue looks a constant up by its identifier.
 */
package com.ibm.team.apt.api.common.planning;

public enum Bars {

	None ("NONE", "None"),
	Load ("LOAD", "Load"),
	ProgressHours ("PROGRESS", "Progress (Hours)"),
	ProgressSize ("PROGRESS_SIZE", "Progress (Size)"), 
	; 
	
	private final String fIdentifier;
	private final String fLabel;
	
	Bars(String identifier, String label) {
		fIdentifier = identifier;
		fLabel = label;
	}
	
	public String getIdentifier() {
		return fIdentifier;
	}
	
	public String getLabel() {
		return fLabel;
	}
	
	/**
	 * Depends on None being declared first: it copies values()[1..], so the result holds Load,
	 * ProgressHours and ProgressSize.
	 */
	public static Bars[] validValues() {
		Bars[] values = values();
		Bars[] result = new Bars[values.length-1];
		for (int i = 0; i < result.length; i++) {
			result[i] = values[i+1];
		}
		return result;
	}
	
	public static Bars fromValue(String id) {
		if (id != null) {
			for (Bars bars : values()) {
				if (bars.fIdentifier == id) {
					return bars;
				}
			}
		}
		// Reached when id is null or no constant matches, so the result is None and never null.
		return None;
	}
}
