/*
 * A project area is a process area that also carries a configuration state id, which can be set
 * through its builder or is generated on first read. ProjectAreaBuilder creates the item through
 * _create and exposes configurationStateId for chaining. Equality accepts only ProjectArea
 * instances before using the inherited comparison.
 */
package com.ibm.team.rtc.foundation.web.api.process.model;

import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.process.model.IProjectArea;
import com.ibm.team.rtc.foundation.web.api.model.Item;

/**
 * Represents a project area item
 */
public class ProjectArea extends ProcessArea implements IProjectArea {
	
	public static class ProjectAreaBuilder extends AbstractItemBuilder<ProjectArea> {

		@Overload
		public ProjectAreaBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public ProjectAreaBuilder(String itemId, String stateId) {
			super(itemId, stateId);
		}

		/**
		 * Writes straight into the builder's _item, which is reachable because the builder is
		 * nested in ProjectArea, and returns the builder for chaining.
		 */
		public ProjectAreaBuilder configurationStateId(String state) {
			_item._configurationStateId = state;
			return this;
		}
		
		@Override
		protected ProjectArea _create(String itemId, String stateId) {
			return new ProjectArea(itemId, stateId);
		}
	}
	
	private String _configurationStateId;

	@Overload
	protected ProjectArea(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected ProjectArea(String itemId, String stateId) {
		super(itemId, stateId);
	}
	
	/**
	 * A null id is filled lazily with a random UUID and kept, so later calls return that same
	 * value.
	 */
	public String getConfigurationStateId() {
		if (_configurationStateId == null) {
			_configurationStateId = uuid.generateRandomUuid();
		}
		return _configurationStateId;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ProjectArea)) {
			return false;
		}

		return super.equals(o);
	}
}
