/*
 * Holds a project area's id, name, summary, description, state id and archived flag, copied once
 * from a transfer object and then only read.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.ProjectAreaDTO;

public class ProjectArea extends DojoObject {
	
	/**
	 * Copies each field as is, with no checks; a null dto fails on its first field access.
	 */
	public static ProjectArea createFrom(ProjectAreaDTO dto) {
		ProjectArea result = new ProjectArea(dto.itemId);
		result._name = dto.name;
		result._summary = dto.summary;
		result._description = dto.description;
		result._stateId = dto.stateId;
		result._isArchived = dto.isArchived;
		return result;
	}
	
	private String _itemId;
	private String _name;
	private String _summary;
	private String _description;
	private String _stateId;
	private boolean _isArchived;
	
	/**
	 * Built this way, all other fields stay null and the archived flag false.
	 */
	public ProjectArea(String itemId) {
		_itemId = itemId;
	}

	public String getItemId() {
		return _itemId;
	}

	public String getName() {
		return _name;
	}

	public String getSummary() {
		return _summary;
	}

	public String getDescription() {
		return _description;
	}

	public String getStateId() {
		return _stateId;
	}

	public boolean isArchived() {
		return _isArchived;
	}
	
}
