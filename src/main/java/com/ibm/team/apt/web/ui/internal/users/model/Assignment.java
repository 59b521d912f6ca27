package com.ibm.team.apt.web.ui.internal.users.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;

/**
 * Node of the assignment tree; AssignmentModel keeps the parent and children links consistent when
 * it moves nodes.
 */
public class Assignment extends DojoObject {
	
	// associated model
	private AssignmentModel _model;
	
	//isDraft is a new uncommitted record that doesn't match any existing line allocation.
	public boolean isDraft = false;
	
	//id of associated line assignment item
	public String itemId = null;
	
	//pointers to immediate parent and children
	public Assignment parent = null;
	public Assignment[] children = null;
	
	//whether this node has child assignments
	public boolean hasChildren = false;
	
	//metadata/timeframe of allocation
	public JSDate startDate = null;
	public JSDate endDate = null;
	/**
	 * For an aggregate node this is the sum of the grouped records' percentages at setup.
	 */
	public int percentage = 0;
	
	public boolean isArchived = false;
	
	//see "isAggregateNode"
	public boolean isDevelopmentLine = false;
	
	//is an item recently created by user that has not yet undergone a *successful* save.
	public boolean isNewItem = false;
	
	//kind of ownership node
	public boolean isProjectArea = false;
	public boolean isTeamArea = false;
	
	/*
	 * groups every assignment record of the same line and owner under one node,
	 * so the line keeps its position in the ownership area and all records are shown when it's expanded
	 */
	public boolean isAggregateNode = false;
	
	// has unsaved changes
	public boolean isDirty = false;
	
	// display label
	public String label = null;
	
	// used to match added/removed assignments.
	public String lineId = null;
	
	// same as above.
	public String ownerId = null;

	
	public Assignment(){
		// Starts as an empty array so the model can push children without a null check;
		// hasChildren is set separately and is not derived from this array.
		children = (Assignment[])JSArrays.create();
	}
	
	public AssignmentModel getModel(){
		return _model;
	}
	public void setModel(AssignmentModel model){
		_model = model;		
	}
}
