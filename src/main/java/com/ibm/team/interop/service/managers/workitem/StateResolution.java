/*
 * Holds a work item state and an optional resolution, which are parsed from or rendered as
 * "state/resolution" text.
 */
package com.ibm.team.interop.service.managers.workitem;

public class StateResolution {
	public StateResolution (String encodedStateResolution)
	{
		// Splits at the first "/", so "Closed/Fixed" gives "Closed" and "Fixed", while "Closed/"
		// leaves the resolution null.
		int separatorPos = encodedStateResolution.indexOf("/");
		if (separatorPos == -1) {
			fState = encodedStateResolution;
		} else {
			fState = encodedStateResolution.substring(0, separatorPos);
			if (encodedStateResolution.length() > separatorPos + 1) {
				fResolution = encodedStateResolution.substring(separatorPos + 1);
			}
		}
	}
	public StateResolution (String state, String resolution)
	{
		fState = state;
		fResolution = resolution;
	}
	public String getState() {
		return fState;
	}
	public String getResolution() {
		return fResolution;
	}
	@Override
	public String toString() {
		// Omits the slash when there is no resolution.
		if(fResolution==null || fResolution.length()==0) {
			return fState;
		} else {
			return new StringBuilder().append(fState).append("/").append(fResolution).toString();
		}
	}
	
	private String fResolution;
	private String fState;
}
