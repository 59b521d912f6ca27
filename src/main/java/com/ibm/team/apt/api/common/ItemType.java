/*
 * Enumerates the kinds of item a UI item handle can name, pairing each constant with a qualified
 * name and a flag that marks OSLC resource kinds. fromString turns a handle's type segment back
 * into a constant. It accepts either a decimal ordinal, as UIItemHandle.getHandleValue writes, or
 * an exact qualified name, as UIItemHandle.toString writes. Because ordinals are written into
 * handle strings, inserting or reordering constants changes which type an existing ordinal string
 * resolves to.
 */
package com.ibm.team.apt.api.common;

public enum ItemType {
	$UNKNOWN("item:unknown:$UNKNOWN"),
	Contributor("item:com.ibm.team.repository:Contributor"),
	Category("item:com.ibm.team.workitem:Category"),
	LinkType("object:com.ibm.team.links:ILinkType"),
	Link("item:com.ibm.team.links:AuditableLink"),
	PlanningAttributeDesc("object:com.ibm.team.apt.internal.common.plantype:IAttributeDefinitionDescriptor"),
	PlanModeDesc("object:com.ibm.team.apt.internal.common.plantype:IPlanModeDescription"),
	SharedPlanModeDesc("item:com.ibm.team.apt:SharedPlanMode"),
	PlanTypeDesc("object:com.ibm.team.apt.internal.common.plantype:IPlanType"),
	PlanCheckDesc("object:com.ibm.team.apt.internal.common.plantype:IPlanCheck"),
	SchedulerDesc("object:com.ibm.team.apt.internal.common.plantype:IScheduler"),
	ViewModeDesc("object:com.ibm.team.apt.internal.common.plantype:IViewMode"),
	GroupModeDesc("object:com.ibm.team.apt.internal.common.plantype:IGroupMode"),
	SortModeDesc("object:com.ibm.team.apt.internal.common.plantype:ISortMode"),
	FilterDesc("object:com.ibm.team.apt.internal.common.plantype:IFilter"),
	PlanEditorTabContribution("object:com.ibm.team.apt.internal.common.extension:PlanEditorTabContribution"),
	PlanRecord("item:com.ibm.team.apt:IterationPlanRecord"),
	WikiPage("item:com.ibm.team.foundation.wiki:WikiPage"),
	ContributorAbsence("item:com.ibm.team.apt.resource:ContributorAbsence"),
	ContributorWorkEnvironment("item:com.ibm.team.apt.resource:ContributorWorkEnvironment"),
	WorkResourceDetails("item:com.ibm.team.apt.resource:WorkResourceDetails"),
	CALMServiceProvider("item:com.ibm.team.apt.resource:CALMServiceProvider"),
	ProcessNature("object:com.ibm.team.apt.internal.common.plantype:IProcessNature"),
	SnapshotType("object:com.ibm.team.apt.internal.common.plantype:ISnapshotType"),
	GeneralConfiguration("object:com.ibm.team.apt.internal.service.rest.helper:GeneralConfiguration"),
	
	
	WorkItem("item:com.ibm.team.workitem:WorkItem"),
	WorkItemType("object:com.ibm.team.workitem:type"),
	WorkItemAttribute("item:com.ibm.team.workitem:Attribute"),
	WorkflowInfo("object:com.ibm.team.workitem:workflow"),
	WorkflowState("object:com.ibm.team.workitem:state"),
	WorkflowAction("object:com.ibm.team.workitem:action"),
	WorkflowResolution("object:com.ibm.team.workitem:resolution"),
	WorkflowStateGroup("object:com.ibm.team.workitem:stateGroup"),
	EnumerationElement("object:com.ibm.team.workitem.enumeration:literal"),
	StateTransition("object:com.ibm.team.workitem:stateTransition"),
	Iteration("item:com.ibm.team.process:Iteration"),
	IterationType("item:com.ibm.team.process:IterationType"),
	Timeline("item:com.ibm.team.process:DevelopmentLine"),
	ProcessArea("item:com.ibm.team.process:ProcessArea"),
	TeamArea("item:com.ibm.team.process:TeamArea"),
	ProjectArea("item:com.ibm.team.process:ProjectArea"),
	ItemHierarchy("meta:com.ibm.team.types:ItemHierarchy"),
	ItemMapping("meta:com.ibm.team.types.ItemMapping"),
	ItemCollection("meta:com.ibm.team.types.ItemCollection"),
	
	// oslc resources
	CmChangeRequest("cmChangeRequest", true),
	CmPlan("cmPlan", true),
	RmRequirement("rmRequirement", true),
	RmRequirementCollection("rmRequirementCollection", true),
	QmTestCase("qmTestCase", true),
	QmTestScript("qmTestScript", true),
	QmTestSuite("qmTestSuite", true),
	QmTestPlan("qmTestPlan", true),
	QmTestExecutionRecord("qmTestExecutionRecord", true),
	QmTestExecutionResult("qmTestExecutionResult", true),
	AmArchitectureElement("amArchitectureElement", true), 
	ScmChangeSet("scmChangeSet", true),

	// Lean Planning Views
	LeanPlanView("object:com.ibm.team.apt.internal.common.extension:LeanPlanView"),
	TeamAreaPath("object:com.ibm.team.apt.internal.common.extension:TeamAreaPath"),
	// delivery items
	Deliverable("item:com.ibm.team.workitem:Deliverable"),
	ContributesToRelease("object:com.ibm.team.workitem:contributesToRelease"),
	;
	
	/**
	 * Qualified name such as item:com.ibm.team.workitem:WorkItem, usually a kind, a namespace and
	 * a name joined by colons; the OSLC constants hold a bare name such as cmPlan.
	 */
	private final String qName;
	/**
	 * Only the OSLC constants pass true, through the two-argument constructor; the one-argument
	 * constructor passes false, and isOslcResource reads the value back.
	 */
	private final boolean fIsCompability;
	
	/**
	 * The key must not be null, since parsePositiveInt reads its length. A key made only of digits
	 * is taken as an ordinal: "5" gives PlanningAttributeDesc, and an empty key parses as 0 and
	 * gives $UNKNOWN.
	 */
	public static ItemType fromString(String key) {
		int index = parsePositiveInt(key);
		if (index != -1) {
			// An ordinal past the last constant yields $UNKNOWN instead of an array index error.
			if (index >= values().length) {
				return $UNKNOWN;
			}
			return values()[index];
		}
		// A key that is not all digits is matched exactly and case-sensitively against each
		// qualified name in declaration order; no match yields $UNKNOWN.
		for (ItemType value : values()) {
			if (value.qName.equals(key)) {
				return value;
			}
		}
		return $UNKNOWN;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param qName
	 * @param isCompability if represents an OSLC resource type
	 */
	private ItemType(String qName, boolean isCompability) {
		this.qName = qName;
		fIsCompability = isCompability;
	}
	
	/**
	 * Constructor for a type that is not an OSLC resource type.
	 * 
	 * @param qName
	 */
	private ItemType(String qName) {
		this(qName, false);
	}
	
	public String getQualifiedName() {
		return qName;
	}
	
	public boolean isOslcResource() {
		return fIsCompability;
	}
	
	/**
	 * Expects at least two colons and returns the text between the first two: for
	 * item:com.ibm.team.workitem:WorkItem, index1 is 5 and the result is com.ibm.team.workitem.
	 */
	public String getNamespace() {
		int index1 = qName.indexOf(':') + 1;
		int index2 = qName.indexOf(':', index1);
		
		return qName.substring(index1, index2);
	}
	
	/**
	 * Returns everything after the last colon, e.g. WorkItem; for a bare OSLC name lastIndexOf
	 * gives -1, so the whole name, such as cmPlan, is returned.
	 */
	public String getName() {
		int index = qName.lastIndexOf(':');
		
		return qName.substring(index + 1);
	}
	
	/**
	 * Returns the naive parse result of string value that represents a positive integer or -1.
	 * 
	 * @param string
	 * @return number value as positive integer
	 */
	private static int parsePositiveInt(String string) {
		int result = 0;
		// Builds the value left to right: for "12" the result goes 0, then 1, then 10 plus 2,
		// which is 12.
		for (int i = 0; i < string.length(); i++) {
			result *= 10;
			switch(string.charAt(i)) {
			// A zero digit adds nothing beyond the multiplication by ten above.
			case '0':
				continue;
			case '1':
				result += 1;
				continue;
			case '2':
				result += 2;
				continue;
			case '3':
				result += 3;
				continue;
			case '4':
				result += 4;
				continue;
			case '5':
				result += 5;
				continue;
			case '6':
				result += 6;
				continue;
			case '7':
				result += 7;
				continue;
			case '8':
				result += 8;
				continue;
			case '9':
				result += 9;
				continue;
			// Any character that is not a digit, a sign included, ends parsing with -1, so
			// fromString falls back to the name search.
			default:
				return -1;
			}
		}
		return result;
	}
	
}
