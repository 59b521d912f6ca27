package com.ibm.team.rtc.foundation.web.api.process.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.rtc.foundation.api.common.model.IItemHandle;
import com.ibm.team.rtc.foundation.api.common.process.model.IIteration;
import com.ibm.team.rtc.foundation.web.api.model.Item;

/**
 * Iteration item. The builder can set an id, a current flag, a parent id and start and end dates.
 */
public class Iteration extends Item implements IIteration {

	public static class IterationBuilder extends AbstractItemBuilder<Iteration> {

		@Overload
		public IterationBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public IterationBuilder(String itemId, String stateId) {
			super(itemId, stateId);
		}

		@Override
		protected Iteration _create(String itemId, String stateId) {
			return new Iteration(itemId, stateId);
		}
		
		public IterationBuilder id(String id) {
			_item._id = id;
			return this;
		}
		
		public IterationBuilder current(boolean isCurrent) {
			_item._isCurrent = isCurrent;
			return this;
		}

		public IterationBuilder backlog(boolean isBacklog) {
			_item._isBacklog = isBacklog;
			return this;
		}

		public IterationBuilder hasDeliverable(boolean hasDeliverable) {
			_item._hasDeliverable = hasDeliverable;
			return this;
		}
		
		public IterationBuilder parentId(String parentId) {
			_item._parentId = parentId;
			return this;
		}
		
		public IterationBuilder startDate(JSDate startDate) {
			_item._startDate= startDate;
			return this;
		}
		
		public IterationBuilder endDate(JSDate endDate) {
			_item._endDate = endDate;
			return this;
		}

		@Override
		protected void _check() {
			// Only an existing (non-new) iteration must have a label or an id. A new one may be
			// built with neither.
			if (!_item.isNew() && _isNullOrEmpty(_item.getLabel()) && _isNullOrEmpty(_item.getId()))
				throw new com.ibm.jdojox.util.IllegalArgumentException("Label or id is mandatory while building an Item");
		}
	}
	

	
	private String _id = null;
	private boolean _isCurrent = false;
	private boolean _isBacklog = false;
	private boolean _hasDeliverable = false;
	private String _parentId = null;
	private IItemHandle _parent = null;
	private JSDate _startDate = null;
	private JSDate _endDate = null;

	@Overload
	protected Iteration(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected Iteration(String itemId, String stateId) {
		super(itemId, stateId);
	}
	
	public String getId() {
		return _id;
	}

	public String getLabel() {
		// Falls back to the id when the label is null or empty, so an iteration built with only an
		// id still has a label.
		return _label != null && _label != "" ? _label : _id;
	}
	
	public boolean isCurrent() {
		return _isCurrent;
	}

	public boolean isBacklog() {
		return _isBacklog;
	}

	public boolean hasDeliverable() {
		return _hasDeliverable;
	}

	/**
	 * The unassigned iteration is the attribute's null value.
	 */
	public boolean isUnassigned() {
		return isNull();
	}

	public String getParentId() {
		return _parentId;
	}

	public IItemHandle getParent() {
		return _parent;
	}

	public JSDate getStartDate() {
		return _startDate;
	}

	public JSDate getEndDate() {
		return _endDate;
	}
	
	/**
	 * Open only when neither date is set. A single start or end date makes the iteration not open.
	 */
	public boolean isOpen() {
		if (_startDate == null && _endDate == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// Restricts equality to iterations before handing over to the item comparison.
		if (o == null || !(o instanceof Iteration)) {
			return false;
		}

		return super.equals(o);
	}

}
