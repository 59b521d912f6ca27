/*
 * A drop response that records a move of source entries relative to a target entry, so its
 * operation is always a move. The location selects which feedback is shown. apply passes the
 * stored entries and location to a modification policy, which performs the actual move.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

public class ModificationPolicyDropResponse extends DojoObject implements IDropResponse {

	/**
	 * The list is kept as passed in, so later changes by the caller show through.
	 */
	private final List<IViewEntry<?>> fSourceEntries;
	private final IViewEntry<?> fTargetEntry;
	private final IModificationPolicy.Location fLocation;
	
	public ModificationPolicyDropResponse(List<IViewEntry<?>> source, IViewEntry<?> targetEntry, IModificationPolicy.Location location) {
		fSourceEntries= source;
		fTargetEntry= targetEntry;
		fLocation= location;
	}

	public int getOperation() {
		return DROP_MOVE;
	}

	public int getFeedback() {
		// Before and After map to insertion markers and Child to selection feedback; any other
		// location gives no feedback.
		switch(fLocation) {
			case After:
				return FEEDBACK_INSERT_AFTER;
			case Before:
				return FEEDBACK_INSERT_BEFORE;
			case Child:
				return FEEDBACK_SELECT;
			default:
				return FEEDBACK_NONE;
		}
	}

	public void apply(IModificationPolicy policy) {
		policy.move(fSourceEntries, fTargetEntry, fLocation);
	}
	
	public List<IViewEntry<?>> getSourceEntries() {
		return fSourceEntries;
	}
	
	public IViewEntry<?> getTargetEntry() {
		return fTargetEntry;
	}
	
	public IModificationPolicy.Location getLocation() {
		return fLocation;
	}

	public Object getData() {
		return null;
	}
}
