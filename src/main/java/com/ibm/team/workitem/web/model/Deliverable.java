/*
 * Models a deliverable as a plain Item with no fields of its own. The nested DeliverableBuilder
 * creates instances from an item id and an optional type id. equals accepts only another
 * Deliverable before deferring to Item.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.api.common.IDeliverable;

public class Deliverable extends Item implements IDeliverable {
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof Deliverable) {
			return super.equals(o);
		} else {
			return false;
		}
	}

	public static class DeliverableBuilder extends Item.AbstractItemBuilder<Deliverable> {

		/**
		 * Forwards JSConstants.VOID as the deliverable type id.
		 */
		@Overload
		public DeliverableBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public DeliverableBuilder(String itemId, String deliverableTypeId) {
			super(itemId, deliverableTypeId);
		}

		@Override
		protected Deliverable _create(String itemId, String typeId) {
			return new Deliverable(itemId, typeId);
		}

	}

	@Overload
	protected Deliverable(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected Deliverable(String itemId, String typeId) {
		super(itemId, typeId);
	}
}
