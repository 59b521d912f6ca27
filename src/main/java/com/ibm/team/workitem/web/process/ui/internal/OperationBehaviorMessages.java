package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Placeholders (${0}, ${1}) are filled when shown and must survive translation. Texts that look
 * identical are still separate keys, so each can be translated on its own.
 */
@LocalizationBundle
public class OperationBehaviorMessages extends DojoObject
{
	public static final String blankString = "";  //$NON-NLS-1$
	
	public static final String labelCondition = "Condition";  //$NON-NLS-1$
	
	/**
	 * Same word as labelCondition plus a trailing colon, for use beside a field.
	 */
	public static final String labelCondition1 = "Condition:";  //$NON-NLS-1$
	
	public static final String labelAttributes = "Attributes";  //$NON-NLS-1$
	
	public static final String labelPreventEditing = "Prevent changes for the following states:";  //$NON-NLS-1$
	
	/**
	 * Same text as CommonMessages.LABEL_OK and LABEL_CANCEL, but a separate key; changing one does
	 * not change the other.
	 */
	public static final String labelOk = "OK";   //$NON-NLS-1$
	
	public static final String labelCancel = "Cancel";  //$NON-NLS-1$
	
	public static final String labelType = "Type"; //$NON-NLS-1$
	
	public static final String labelState = "State"; //$NON-NLS-1$
	
	public static final String labelResolution = "Resolution"; //$NON-NLS-1$
	
	public static final String labelActions = "Actions"; //$NON-NLS-1$
	
	public static final String labelAllowWorkFlowAction = "Allow workflow actions"; //$NON-NLS-1$

	public static final String titleEditRequiredAttributes = "Edit Required Attributes";  //$NON-NLS-1$
	
	public static final String titleAddRequiredAttributes = "Add Required Attributes"; //$NON-NLS-1$
	
	public static final String titleEditReadOnlyAttributes = "Edit Read-Only Attributes"; //$NON-NLS-1$
	
	public static final String titleAddReadOnlyAttributes = "Add Read-Only Attributes"; //$NON-NLS-1$
	
	/**
	 * ${0} takes the name of the entry being edited. The other "Edit '${0}'" titles below follow
	 * the same pattern.
	 */
	public static final String titleEditAttributesForTypeAndStateDialog = "Edit '${0}'";   //$NON-NLS-1$
	
	public static final String labelSelectRequiredAttributes = "Select the required attributes:";  //$NON-NLS-1$

	public static final String labelSelectReadOnlyAttributes = "Select the read-only attributes:"; //$NON-NLS-1$
	
	public static final String labelNoRequiredAttributes = "There are no required attributes currently configured."; //$NON-NLS-1$
	
	public static final String labelNoReadOnlyAttributes = "There are no read-only attributes currently configured."; //$NON-NLS-1$
	
	//for config data menu customize bar
	public static final String labelNoConditions = "There are no conditions currently available for configuration. Please use the Rational Team Concert client for Eclipse IDE to add new conditions."; //$NON-NLS-1$

	//tooltip related messages
	public static final String labelConditionDeleted = "The selected condition is no longer available.";  //$NON-NLS-1$
	
	/**
	 * Heading for a column that may hold either a type or a state.
	 */
	public static final String labelTypeOrState = "Type or State"; //$NON-NLS-1$
    
	public static final String labelApprovalState = "Approval State"; //$NON-NLS-1$
	
	public static final String labelApprovalType = "Approval Type"; //$NON-NLS-1$
	
	public static final String labelNone = "None"; //$NON-NLS-1$
	
	/**
	 * "(s)" lets one text cover both single and multiple selection.
	 */
	public static final String tooltipMoveUpCondition = "Move up the selected condition(s)"; //$NON-NLS-1$
	
	public static final String tooltipMoveDownCondition = "Move down the selected condition(s)"; //$NON-NLS-1$
	
	public static final String tooltipAddCondition =  "Select a condition and configure attributes"; //$NON-NLS-1$
	
	public static final String tooltipSelectAll =  "Select All"; //$NON-NLS-1$
	
	public static final String tooltipDeSelectAll =  "Deselect All"; //$NON-NLS-1$
	
	public static final String tooltipDelete =  "Delete"; //$NON-NLS-1$
	
	public static final String tooltipEdit =  "Edit"; //$NON-NLS-1$
	
	public static final String tooltipAddApprovalEntry = "Add required approvals for Type and State"; //$NON-NLS-1$
	
	/**
	 * The tooltip message shown if there are no conditions
	 */
	public static final String tooltipNoConditions = "No conditions are available to configure"; //$NON-NLS-1$
	/**
	 * The tooltip message shown if a condition is deleted
	 */
	public static final String tooltipConditionDeleted = "The configured condition is deleted"; //$NON-NLS-1$
	
	/**
	 * The text messages for notes shown in the config data menu customize bar
	 */
	
	public static final String textNoConditions = "No conditions are available to configure. To add conditions, use the Rational Team Concert client for Eclipse IDE."; //$NON-NLS-1$

	/**
	 * These notes carry <b> markup around Add. The tags must be kept intact in translations for
	 * the emphasis to appear.
	 */
	public static final String textNoRequiredAttributes =  "No required attributes are configured. To configure required attributes, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoReadOnlyAttributes =  "No read-only attributes are configured. To configure read-only attributes, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoRequiredApprovals =  "No required approvals are configured. To configure required approvals, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoRequiredEstimates =  "No required estimates are configured. To configure required estimates, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoUnassignAttributes =  "No attributes are configured to be unassigned when the Team Area value is changed. To configure attributes, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoAssignAttributes =  "No attributes are configured to be assigned to the Current User or Current Iteration values. To configure attributes, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoApprovalTypes =  "No approval types are configured to require an e-signature. To configure approval types, click <b>Add</b>."; //$NON-NLS-1$
	public static final String textNoWorkflowActions = "No workflow actions are configured to require an e-signature. To configure workflow actions, click <b>Add</b>."; //$NON-NLS-1$
	public static final String linkAdd =  "Add..."; //$NON-NLS-1$

	/**
	 * A String used to concatenate two strings separated by a comma
	 */
	public static final String concatString = "${0}, ${1}"; //$NON-NLS-1$
	/**
	 * A String used to concatenate an unknown condition id with a suffix
	 */
	public static final String concatUnknownCondition = "${0} (unknown)"; //$NON-NLS-1$
	 
	/**
	 * a string constant to concatenate "[" and "]" to indicate that a condition element has been inherited
	 */
	public final static String concatInheritedAttributes = " [${0}]"; //$NON-NLS-1$
	 
	/**
	 * a string constant to concatenate "[inherited]" with another element to indicate that the element is inherited
	 */
	public final static String concatInheritedString = "${0} [inherited]"; //$NON-NLS-1$
	 
	/**
	 * The string used to create title for a condition edit dialog
	 */
	public final static String concatEditDialogTitleString = "${0}: ${1}"; //$NON-NLS-1$
	/**
	 * The string used to concatenate type mnemonic and id - for example - "Defect 'Defect'"
	 */
	public static final String concatTypeNameString = "${0} '${1}'";  		 //$NON-NLS-1$

	/**
	 * Group header and option labels for setting the owner on save. They pair with the tab headers
	 * that follow.
	 */
	public static final String labelImpliedPropertiesGroupHeader =		"On save set the owner to:"; 				 //$NON-NLS-1$
	public static final String labelImpliedPropertiesUnassigned =		"'Unassigned' on Team Area Change"; 		//$NON-NLS-1$
	public static final String labelImpliedPropertiesStartWorking =		"Current User on start working";			//$NON-NLS-1$
	public static final String labelImpliedPropertiesResolve = 			"Current User on resolve";					//$NON-NLS-1$

	public static final String labelImpliedAttributesUnassignTabHeader = 			"Unassign on Team Area change";	//$NON-NLS-1$
	public static final String labelImpliedAttributesResolveTabHeader = 			"Assign on Resolve"; //$NON-NLS-1$
	public static final String labelImpliedAttributesStartWorkingTabHeader = 		"Assign on Start Working";		//$NON-NLS-1$

	/**
	 * Shown while types remain to be added. tooltipNoMoreTypeEntry replaces it once every type is
	 * configured.
	 */
	public final static String tooltipAddTypeEntry = "Select a type and configure attributes"; //$NON-NLS-1$
	/**
	 * The tooltip message that indicates that all type entries have been configured
	 */
	public final static String tooltipNoMoreTypeEntry = "All the types are already configured"; //$NON-NLS-1$
	
	public static final String labelUnassignTabSummary =  "Selected attributes are unassigned when the Team Area value is changed";  //$NON-NLS-1$
	public static final String labelResolveTabSummary =  "Selected attributes are assigned the Current User or Current Iteration values";  //$NON-NLS-1$	
	
	/**
	 * Option on the unassign tab that skips the unassign step when the owner needs no change.
	 */
	public static final String labelUnAssignedTeamAreaCheckBox = "Skip when Work Item's Owner does not need to change"; //$NON-NLS-1$
	
	public static final String labelUnassignAttributes =  "Select the attributes to be unassigned:";  //$NON-NLS-1$
	public static final String labelAssignAttributes =  "Select the attributes to be assigned:";  //$NON-NLS-1$

	/**
	 * Several Add dialog titles share the text "Add". Keep them as separate keys so a translation
	 * can differ per dialog.
	 */
	public static final String titleAddImpliedAttributesDialog =   "Add"; //$NON-NLS-1$

	public static final String titleEditImpliedAttributesDialog =   "Edit '${0}'"; //$NON-NLS-1$
	
	public static final String labelSelectEstimates =  "Select the required estimates:"; //$NON-NLS-1$
	public static final String titleAddRequiredEstimates = "Add"; //$NON-NLS-1$
	public static final String titleEditRequiredEstimatesDialog =   "Edit '${0}'"; //$NON-NLS-1$
	
	public static final String labelEnforceExistingApprovals = "Enforce only for existing approvals"; //$NON-NLS-1$
	
	public static final String labelRequiredApprovals = "Required Approvals";  			//$NON-NLS-1$
	public static final String titleAddRequiredApprovalsDialog =   "Add";  			//$NON-NLS-1$
	
	/**
	 * The approval and workflow-action texts below cover the e-signature settings, one set per tab
	 * and dialog.
	 */
	public static final String labelEditApprovalDialogSummary =  "Select the approvals requiring an e-signature:"; //$NON-NLS-1$
	
	public static final String labelEditActionsDialogSummary =  "Select the workflow actions requiring an e-signature:";  //$NON-NLS-1$
	

	public static final String labelEditApprovalTabSummary ="Selected approval types require an e-signature";  //$NON-NLS-1$
	
	public static final String labelEditActionsTabSummary ="Selected workflow actions require an e-signature";  //$NON-NLS-1$
	
	public static final String labelEditDialogApprovals = "Approvals"; //$NON-NLS-1$

	public static final String labelEditDialogActions = "Workflow Actions"; //$NON-NLS-1$
	
	public static final String titleAddESigForApprovalDialog = "Add";  //$NON-NLS-1$
	
	public static final String titleAddESigForWorkflowActionsDialog = "Add";  //$NON-NLS-1$
	
	public static final String titleEditESigForApprovalDialog = "Edit '${0}'";  //$NON-NLS-1$

	public static final String titleEditESigForWorkflowActionDialog = "Edit '${0}'";  //$NON-NLS-1$

	
	/**
	 * Title paired with scriptWarningMessage and with other warnings.
	 */
	public static final String warnTitle = "Warning";	//$NON-NLS-1$
	
	/**
	 * Process Attachment Script Enable/Disable warning message to warn users if process attachment scripts 
	 * are not enabled in the server side.
	 */
	public static final String scriptWarningMessage = "Process attachment scripts are not enabled. Process attachment scripts enablement can be configured in the server advanced properties.";  //$NON-NLS-1$
}
