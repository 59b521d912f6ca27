package com.ibm.team.apt.web.ui.internal.users.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;

/**
 *  Model pattern for managing hierarchical Assignment objects 
 *  and transmitting delta feeds describing changes to a back-end store.
 */
public class AssignmentModel extends DojoObject {
	
	/**
	 * Must stay declared before the default dates. Their initializers call getDateFormat, and a
	 * later "= null" initializer would wipe the format they created.
	 */
	private static Locale.FormatOptions DATE_FORMAT = null;
	/**
	 * Static, keyed by lineId followed by ownerId. It holds the first assignment seen for that
	 * pair, which later records of the same line and owner are grouped under.
	 */
	private static JSMap<Assignment> devLine_owner = null;
	
	/**
	 * The hierarchical root Assignment element supplied by the back-end parser
	 */
	private Assignment _assignmentRoot = null;
	
	/**
	 * An array of Assignment objects accreted by this model implementation.
	 * This is the delta feed to write into the back-end change set.
	 */
	private Assignment[] _addedAssignments = null;
	
	/**
	 * An array of Assignment objects accreted by this model implementation.
	 * This is the delta feed to write into the back-end change set.
	 */
	private Assignment[] _removedAssignments = null;
	
	/**
	 * An array of Assignment objects accreted by this model implementation.
	 * This is the delta feed to write into the back-end change set.
	 */
	private Assignment[] _modifiedAssignments = null;
	
	/**
	 * An array of IAssignmentModelListener objects
	 */
	private IAssignmentModelListener[] _listeners = null;
	
	public AssignmentModel( Assignment root ) {
		_addedAssignments = (Assignment[])JSArrays.create();
		_removedAssignments = (Assignment[])JSArrays.create();
		_modifiedAssignments = (Assignment[])JSArrays.create();
		_listeners = (IAssignmentModelListener[])JSArrays.create();
		// Every new model replaces the shared map, so only the most recently built model's
		// line/owner entries remain.
		devLine_owner = new JSMap<Assignment>();

		_assignmentRoot = root;
		
		massageModel(root);
	}
	
	public void massageModel( Assignment root ) {
		//clean up existing model and populate client-side parameters
		setUpAggregateStructure(root);
		// Runs after aggregation so the aggregate nodes created there also get this model and
		// computed dates.
		initializeElements(root);
	}
	
	//set up model and calculate aggregate start and end dates
	private void initializeElements( Assignment assignment ) {
		if( assignment == null ) return;
		
		assignment.setModel( this );
		
		if( assignment.isAggregateNode ) {
			// calculateDates also climbs to the root, so ancestors are recomputed once per
			// aggregate node.
			calculateDates( assignment );
		}
		
		if( assignment.children == null ) return;
		
		for (Assignment child : assignment.children) {
			initializeElements( child );
		}
	}
	
	public Assignment getAssignments() {
		return _assignmentRoot;
	}
	
	/**
	 * Get assignments that have been locally added since initialization
	 */
	public Assignment[] getAddedAssignments() {
		return _addedAssignments;
	}
	
	/**
	 * Get assignments that have been locally removed since initialization
	 */
	public Assignment[] getRemovedAssignments() {
		return _removedAssignments;
	}
	
	/**
	 * Get assignments that have been locally modified since initialization
	 */
	public Assignment[] getModifiedAssignments() {
		return _modifiedAssignments;
	}
	
	/**
	 * Requires assignment.parent. A draft is dropped from the added list, any other record is
	 * queued as removed, and then the record is taken out of its parent's children.
	 */
	public void removeAssignment( final Assignment assignment ) {
		//conditionally add to removed assignments list
		if( assignment.isDraft ) {
			//remove from _addedAssignments
			Assignment[] tempAssignments = (Assignment[])JSArrays.create();
			boolean skip = true;
			for (Assignment element : _addedAssignments) {
				//match on all fields since a draft item has no itemId yet; only the first match is removed
				if( element.lineId == assignment.lineId &&
					element.ownerId == assignment.ownerId &&
					element.percentage == assignment.percentage && 
					(element.itemId.equals("")) &&
					skip ){
					skip = false;
				} else {
					JSArrays.push(tempAssignments, element);
				}
			}
			
			_addedAssignments = (Assignment[])tempAssignments;
		} else {
			JSArrays.push( _removedAssignments, assignment );
		}
		
		Assignment[] tempAssignments = (Assignment[])JSArrays.create();
		boolean skip = true;
		// Only the first sibling matching all four fields is removed; an identical duplicate
		// stays.
		for (Assignment element : assignment.parent.children) {
			if( element.lineId == assignment.lineId && 
					element.ownerId == assignment.ownerId &&
					element.percentage == assignment.percentage &&
					element.itemId == assignment.itemId && skip ) {
				skip = false;
			} else {
				JSArrays.push( tempAssignments, element );
			}
		}
		
		assignment.parent.children = tempAssignments;
		
		//cleanup devLine_owner map
		String lineId = assignment.lineId;
		String ownerId = assignment.ownerId;
		String lineId_OwnerId = new StringBuilder().append(lineId).append(ownerId).toString();
		devLine_owner.remove(lineId_OwnerId);
		// Repoints the line/owner entry at a remaining sibling so later addAssignment calls still
		// find the group.
		devLine_owner.put(lineId_OwnerId, assignment.parent.children[0]);
		
		//if only one assignment is left, remove the aggregate node.
		if( assignment.parent.children.length == 1) {
			removeAggregateNode(assignment.parent.children[0]);
		}
		
		_notifyListeners(assignment);
	}
	
	/**
	 * Only drafts are placed in the tree. The line/owner pair must already have a map entry,
	 * because its parent is where the draft is attached.
	 */
	public void addAssignment( Assignment assignment ) {
		if( assignment.isDraft ) {
			//add to _addedAssignments list
			JSArrays.push( _addedAssignments, assignment );
			
			//make sure that the lines are properly related to its ownership area
			String lineId = assignment.lineId;
			String ownerId = assignment.ownerId;
			String lineId_OwnerId = new StringBuilder().append(lineId).append(ownerId).toString();
			Assignment primaryAssignment = (Assignment)devLine_owner.get(lineId_OwnerId);
							
			//aggregate the line under this owner if not already aggregated
	        if( !primaryAssignment.parent.isAggregateNode ) {
	        	insertAggregateNode( primaryAssignment );
	        } 
	        	
	        //add to master list of assignments for this dev line
	        JSArrays.push( primaryAssignment.parent.children, assignment );
	        assignment.parent = primaryAssignment.parent;
	        assignment.label = "Allocation";
	        assignment.isDevelopmentLine = false;
		}
		
		//draft items start out dirty
		if (assignment.isDraft ) {
			assignment.isDirty = true;
		}
		
		_notifyListeners(assignment);
	}
	
	public void markModified( Assignment assignment ) {
		//mark modified at element level
		assignment.isDirty = true;
		
		// Drafts are already sent through the added list. indexOf keeps each record queued only
		// once.
		if( !assignment.isDraft ) {
			//queue 
			if( dojo.indexOf( _modifiedAssignments, assignment ) < 0 ) {
				JSArrays.push( _modifiedAssignments, assignment );
			}
		}
		
		_notifyListeners(assignment);
	}
	
	/**
	 * Listen to model changes
	 */
	public void addModelListener( IAssignmentModelListener listener ) {
		JSArrays.push( _listeners, listener );
	}
	
	//notify all listeners that model has changed
	private void _notifyListeners( Assignment assignment ) {
		for (IAssignmentModelListener listener : _listeners) {
			listener.onChange( assignment );
		}
	}
	
	//application wide date format
	public static Locale.FormatOptions getDateFormat() {
		// Created once and shared; changing the returned object changes the format for every
		// caller.
		if(DATE_FORMAT == null) {
			DATE_FORMAT = new Locale.FormatOptions();
			DATE_FORMAT.datePattern = "MM/dd/yyyy";
			DATE_FORMAT.selector = "date";
			DATE_FORMAT.formatLength = "short";
		}
		return DATE_FORMAT;
	};
	
	//default start day for assignments
    private static final JSDate DEFAULT_START_DATE = Locale.parse("01/01/2000", AssignmentModel.getDateFormat());
    
    //default end for assignments
    private static final JSDate DEFAULT_END_DATE = Locale.parse("01/01/3000", AssignmentModel.getDateFormat());
	
	/**
	 * The default dates act as "not set" markers throughout the model.
	 */
	public static JSDate getDefaultStartDate() {
		return DEFAULT_START_DATE;
	}
	public static JSDate getDefaultEndDate() {
		return DEFAULT_END_DATE;
	}
	
	//recalculates dates of this node and all its ancestors
	public void calculateDates( Assignment assignment ) {
		if( assignment == null ) return;
		
		//if node has children 
		if( assignment.hasChildren ) {
			//start from the default dates
			Assignment[] children = assignment.children;
			JSDate startDate = getDefaultStartDate(),
				   endDate = getDefaultEndDate();
			
			//iterate over children
			for( int i=0; i<children.length; i++ ) {
				//if child's startDate is not the default date
				if( Date.compare( children[i].startDate, getDefaultStartDate(), "date" )!=0){
					//set earliest startDate or the first definite date
					if( Date.compare( startDate, getDefaultStartDate(), "date" )==0 || 
						Date.compare( startDate, children[i].startDate, "date" ) > 0 ) {
						startDate = children[i].startDate;
					}
					
					//set later endDate or the first definite date
					if( Date.compare( endDate, getDefaultEndDate(), "date" )==0 || 
						Date.compare( endDate, children[i].endDate, "date" ) < 0 ) {
						endDate = children[i].endDate;
					}
				}
			}
			
			//set this node's dates from its children
			assignment.startDate = new JSDate(startDate.getTime());
			assignment.endDate = new JSDate(endDate.getTime());
		}
		calculateDates( assignment.parent );
		
	}
	
	//returns the summed percentage of default assignments in the subtree
	public int getSumOfDefaultAssignments( Assignment assignment ) {
			int returnVal = 0;
			if( assignment == null ) return returnVal;
			
			//if node has children iterate over array
			if( assignment.hasChildren ) {
				returnVal = 0;
				
				for( Assignment child : assignment.children )
					returnVal += getSumOfDefaultAssignments( child );
			} else {
				//if assignment chunk is default, return its percentage
				if( defaultAssignment( assignment ) ) {
					returnVal = assignment.percentage;
				}
			}
			
			return returnVal;
		}
	
	private boolean defaultAssignment( Assignment assignment ) {
		boolean returnVal = false;
		//assignments are default if the date hasn't been set and it hasn't been archived
		if( (Date.compare( assignment.startDate, getDefaultStartDate(), "date" )==0) && !assignment.isArchived) {
			returnVal = true;
		}
		return returnVal;
	}
	
	//recursively checks for new assignments that have not been modified
	public boolean checkForUnmodifiedNewAssignments( Assignment assignment ) {
		if( assignment == null) return false;
		
		//if node has children iterate over array
		if( assignment.hasChildren ) {
			boolean returnVal = false;
			for( Assignment child : assignment.children ) {
				// |= evaluates every child rather than stopping at the first hit.
				returnVal |= checkForUnmodifiedNewAssignments( child );
			}
			return returnVal;
		} else {
			//return true if this is an unchanged new item
			if( isUnmodifiedNew( assignment ) ) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isUnmodifiedNew( Assignment assignment ) {
		boolean returnVal = false;
		return returnVal = assignment.isNewItem && !assignment.isDirty;
	}
	
	/**
	 * The first record per line/owner becomes primary, and later ones move under an aggregate
	 * node. Nodes with an undefined or empty lineId or ownerId are left in place.
	 */
	private void setUpAggregateStructure( final Assignment assignment ) {
			//set up aggregate structure
			String lineId = assignment.lineId;
			String ownerId = assignment.ownerId;
			
			if (lineId != Undefined.VALUE() && !lineId.equals("") && ownerId != Undefined.VALUE() && !ownerId.equals("")) {
				String lineId_OwnerId = new StringBuilder().append(lineId).append(ownerId).toString();
				if( devLine_owner.get(lineId_OwnerId) == Undefined.VALUE() ) {
					devLine_owner.put(lineId_OwnerId, assignment );
				} else {
					Assignment primaryAssignment = (Assignment)devLine_owner.get(lineId_OwnerId);
					
					if( !primaryAssignment.parent.isAggregateNode ) {
						//create an aggregate node since we have at least two dev lines of the same kind
						insertAggregateNode( primaryAssignment );
					} 
					
					// The aggregate accumulates the grouped records: 40 and 30 give 70.
					primaryAssignment.parent.percentage += assignment.percentage;

					//kill the duplicate dev line
					assignment.parent.children = (Assignment[])dojo.filter(assignment.parent.children, new dojo.Selector<Assignment>() {
						@Override
						public boolean select(Assignment item, int index, Assignment[] arr) {
							// Drops every sibling with this itemId, not just the first.
							if( item.itemId != assignment.itemId) {
								return true;
							} else {
								return false;
							}
						}
					});
					
					//move the duplicate dev line into the aggregate node
					JSArrays.push( primaryAssignment.parent.children, assignment );
					assignment.parent = primaryAssignment.parent;
					assignment.label = "Allocation";
					assignment.isDevelopmentLine = false;
					
				}
			}
			
			if( assignment.children != null ) {
				for( int i=0; i<assignment.children.length; i++) {
					setUpAggregateStructure( assignment.children[i] );
				}
			}
	}
	
	/**
	 * Replaces the primary record in its parent's children with a new aggregate node holding it.
	 * The aggregate is appended at the end of the sibling list.
	 */
	private void insertAggregateNode( final Assignment primaryAssignment ) {
		//create an aggregate node since we have at least two dev lines of the same kind
		final Assignment aggregateNode = new Assignment();
		aggregateNode.isAggregateNode = true;
		// Defaults mark the dates as unset until calculateDates derives them from the children.
		aggregateNode.startDate = getDefaultStartDate();
		aggregateNode.endDate = getDefaultEndDate();
		aggregateNode.parent = primaryAssignment.parent;
		aggregateNode.label = primaryAssignment.label;
		aggregateNode.isArchived = primaryAssignment.isArchived;
		aggregateNode.isDevelopmentLine = true;
		
		//set up the children
		JSArrays.push( aggregateNode.children, primaryAssignment );
		aggregateNode.hasChildren = true;
		aggregateNode.percentage = primaryAssignment.percentage;
		
		//fix up the parent
		//kill the dev line for this element
		aggregateNode.parent.children = (Assignment[])dojo.filter(aggregateNode.parent.children, new dojo.Selector<Assignment>() {
			@Override
			public boolean select(Assignment item, int index, Assignment[] arr) {
				if( item.itemId != primaryAssignment.itemId) {
					return true;
				} else {
					return false;
				}
			}
		});
		
		//add aggregator into tree
		JSArrays.push( aggregateNode.parent.children, aggregateNode );
		
		//fix up the children
		primaryAssignment.parent = aggregateNode;
		primaryAssignment.label = "Allocation";
		primaryAssignment.isDevelopmentLine = false;
	}
	
	/**
	 * Expects primaryAssignment to be the only child of an aggregate node. It is appended to the
	 * grandparent and takes back the aggregate's label.
	 */
	private void removeAggregateNode( final Assignment primaryAssignment ) {
		//given the child of an aggregate node, find the aggregate & its parent
		//and return the child to that parent.
		
		final Assignment aggregateNode = primaryAssignment.parent;
		final Assignment parent = aggregateNode.parent;
		
		//kill the aggregate node
		parent.children = (Assignment[])dojo.filter(parent.children, new dojo.Selector<Assignment>() {
			@Override
			public boolean select(Assignment item, int index, Assignment[] arr) {
				// Matches any one-child sibling whose child has this itemId.
				if( item.hasChildren && item.children.length == 1) {
					if( item.children[0].itemId.equals(primaryAssignment.itemId ) ) {
						return false;
					}
				}
				return true;
			}
		});
		
		//reattach the child to the parent
		JSArrays.push( parent.children, primaryAssignment );
		primaryAssignment.parent = parent;
		primaryAssignment.label = aggregateNode.label;
		primaryAssignment.isDevelopmentLine = true;
		
	}
}
