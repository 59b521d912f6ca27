/*
 * Represents an iteration as an Item and tree node. It has its own iteration id, parent id,
 * current flag and optional start and end dates, all set through chainable setters. Equality needs
 * another Iteration and otherwise follows Item's item id and label check, so these extra fields
 * are ignored.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.util.JSDate;

public class Iteration extends Item implements ITreeItem {
	
	public static final String PATH_SEPARATOR = "/";
	
	private boolean _current;
	private String _iterationId;
	private String _parentId;
	private JSDate _startDate;
	private JSDate _endDate;

	public Iteration(String itemId, String label) {
		super(itemId, label);
	}

	public Iteration setCurrent(boolean current) {
		this._current = current;
		return this;
	}

	public boolean isCurrent(){
		return _current;
	}


	public String getId(){
		return _iterationId;
	}

	public Iteration setId(String iterationId){
		this._iterationId = iterationId;
		return this;
	}

	public String getParentId() {
		return _parentId;
	}
	
	public JSDate getStartDate(){
		return _startDate;
	}
	
	public Iteration setStartDate(JSDate startDate){
		this._startDate = startDate;
		return this;
	}
	
	public JSDate getEndDate(){
		return _endDate;
	}
	
	public Iteration setEndDate(JSDate endDate){
		this._endDate = endDate;
		return this;
	}
	

	public Iteration setParentId(String parentId){
		this._parentId = parentId;
		return this;
	}
	
	/**
	 * Compares the iteration id set by setId, not the inherited item id, with DEFAULT_ITEM_ID.
	 */
	public boolean isUnassigned(){
		return _iterationId == Item.DEFAULT_ITEM_ID;
	}
	
	/**
	 * True only when neither date is set; one date alone makes the iteration bound.
	 */
	public boolean isUnbound(){
		return _endDate == null && _startDate == null;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Iteration)) {
			return false;
		} else {
			return super.equals(o);
		}
	}
	
	
}
