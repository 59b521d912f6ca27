/*
 * Gathers link type identifiers as string constants, so code can name a link type without
 * repeating its full dotted id, plus a few short end names.
 */
package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.lang.DojoObject;

public class WorkItemLinkTypes extends DojoObject {
	public static final String RELATED_WORK_ITEM= "com.ibm.team.workitem.linktype.relatedworkitem";
	
	public static final String DUPLICATE_WORK_ITEM= "com.ibm.team.workitem.linktype.duplicateworkitem";
	
	public static final String COPIED_WORK_ITEM= "com.ibm.team.workitem.linktype.copiedworkitem";
	
	public static final String RELATED_ARTIFACT= "com.ibm.team.workitem.linktype.relatedartifact";

	public static final String ATTACHMENT= "com.ibm.team.workitem.linktype.attachment";

	public static final String BLOCKS_WORK_ITEM= "com.ibm.team.workitem.linktype.blocksworkitem";
	
	public static final String PARENT_WORK_ITEM= "com.ibm.team.workitem.linktype.parentworkitem";
	
	/**
	 * The two short constants that follow name this link type's ends; note the target end is
	 * "predecessor" and the source end "successor", not the other way round.
	 */
	public static final String SCHEDULE_PREDECESSOR= "com.ibm.team.workitem.linktype.schedulePredecessor";
	
	public static final String SCHEDULE_PREDECESSOR_TARGET= "predecessor";

	public static final String SCHEDULE_PREDECESSOR_SOURCE= "successor";

	public static final String RESOLVES_WORK_ITEM= "com.ibm.team.workitem.linktype.resolvesworkitem";

	public static final String TRACKS_WORK_ITEM= "com.ibm.team.workitem.linktype.tracksworkitem";
	
	/**
	 * Unlike every other full id here, this one does not sit under the work item link type prefix.
	 */
	public static final String CHANGE_SET= "com.ibm.team.filesystem.workitems.change_set";

	/**
	 * The constant name and its value differ: MENTIONS holds the textual reference link type id.
	 */
	public static final String MENTIONS= "com.ibm.team.workitem.linktype.textualReference";
	
	public static final String RELATED_CHANGE_MANAGEMENT= "com.ibm.team.workitem.linktype.relatedChangeManagement";
	
	/**
	 * From here to ELABORATED_BY several ids carry an extra segment such as cm, scm, qm, rm or am
	 * after the common prefix while others do not, so they have to be matched exactly as written.
	 */
	public static final String AFFECTS_PLAN_ITEM= "com.ibm.team.workitem.linktype.cm.affectsPlanItem";

	public static final String AFFECTED_BY_DEFECT= "com.ibm.team.workitem.linktype.cm.affectedByDefect";
	
	public static final String TRACKS_CHANGES= "com.ibm.team.workitem.linktype.scm.tracksChanges";
	
	public static final String BLOCKS_EXECUTION_RECORD= "com.ibm.team.workitem.linktype.blocksTestExecutionRecord";

	public static final String AFFECTS_EXECUTION_RESULT= "com.ibm.team.workitem.linktype.affectsExecutionResult";
	
	public static final String TESTED_BY_TEST_CASE= "com.ibm.team.workitem.linktype.testedByTestCase";
	
	public static final String RELATED_TEST_CASE= "com.ibm.team.workitem.linktype.qm.relatedTestCase";

	public static final String RELATED_EXECUTION_RECORD= "com.ibm.team.workitem.linktype.qm.relatedExecutionRecord"; 

	public static final String RELATED_TEST_PLAN= "com.ibm.team.workitem.linktype.qm.relatedTestPlan"; 
	
	public static final String IMPLEMENTS_REQUIREMENT= "com.ibm.team.workitem.linktype.implementsRequirement";
	
	public static final String IMPLEMENTS_REQUIREMENT_COLLECTION= "com.ibm.team.workitem.linktype.implementsRequirementCollection";
	
	public static final String RELATED_REQUIREMENT= "com.ibm.team.workitem.linktype.rm.relatedRequirement";
	
	public static final String TRACKS_REQUIREMENT= "com.ibm.team.workitem.linktype.rm.tracksRequirement";
	
	public static final String ELABORATED_BY= "com.ibm.team.workitem.linktype.am.elaboratedBy"; 
	
	public static final String TIME_SHEET_ENTRY= "com.ibm.team.workitem.linktype.timeSheetEntry";

	/**
	 * This is a short name, not a full link type id, like the two schedule end names above.
	 */
	public static final String TIME_SHEET_ENTRY_TARGET= "timeSheetEntry";

}
