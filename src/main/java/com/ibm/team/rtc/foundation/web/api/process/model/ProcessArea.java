/*
 * A process-area item built through a nested builder whose _create hook returns a new ProcessArea
 * for the given item and state ids. The one-argument constructors pass JSConstants.VOID as the
 * state id. Equality first rejects any object that is not a ProcessArea, then defers to Item's
 * comparison.
 */
package com.ibm.team.rtc.foundation.web.api.process.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.process.model.IProcessArea;
import com.ibm.team.rtc.foundation.web.api.model.Item;

/**
 * Process area
 */
public class ProcessArea extends Item implements IProcessArea {
	
	public static class ProcessAreaBuilder extends AbstractItemBuilder<ProcessArea> {

		@Overload
		public ProcessAreaBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public ProcessAreaBuilder(String itemId, String stateId) {
			super(itemId, stateId);
		}

		@Override
		protected ProcessArea _create(String itemId, String stateId) {
			return new ProcessArea(itemId, stateId);
		}
	}
	
	@Overload
	protected ProcessArea(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected ProcessArea(String itemId, String stateId) {
		super(itemId, stateId);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ProcessArea)) {
			return false;
		}

		return super.equals(o);
	}
}
