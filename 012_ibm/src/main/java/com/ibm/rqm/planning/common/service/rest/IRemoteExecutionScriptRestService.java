/*
 * Defines the remote service contract for execution scripts: reading them, saving them, archiving,
 * locking and taking snapshots. Reads use ParamsGetExecutionScripts and return either versioned
 * items or ExecutionScriptDTO arrays, and toDTO converts from the first form to the second. Saves
 * and snapshots share ParamsPostExecutionScript, a transaction-aware wrapper. Every method
 * declares TeamRepositoryException. The constants give the save operation id, the action names and
 * the property element keys that callers exchange as plain strings.
 */
package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptDTO;
import com.ibm.rqm.planning.common.web.rest.dto.SnapshotInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IRemoteExecutionScriptRestService extends ITeamModelledRestService {
	/**
	 * Operation identifier for the test script save; ITestCaseRestService declares
	 * TEST_CASE_OPERATION_ID as its counterpart.
	 */
	public static final String ES_OPERATION_ID = "com.ibm.rqm.planning.testscript.save";

	/**
	 * Action values are plain strings, so the exact text matters, including the space in
	 * ACTION_SECTION_CREATE. ITestCaseRestService declares constants with the same names, but its
	 * ACTION_SECTION_REMOVE text is different, so use each interface's own constant with its own
	 * service.
	 */
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_SECTION_CREATE = "create section";
	public static final String ACTION_SECTION_REMOVE = "removesection";
	public static final String ACTION_ARCHIVE = "archive";
	public static final String ACTION_LOCK = "lock";
	public static final String ACTION_UNLOCK = "unlock";

	/**
	 * The NON-NLS markers tell Eclipse's string externalization check that these literals are
	 * keys, not text to translate.
	 */
	public static final String ELEMENT_TYPE = "propertyType"; //$NON-NLS-1$
	public static final String ELEMENT_NAME = "propertyName"; //$NON-NLS-1$
	public static final String ELEMENT_VALUE = "propertyValue"; //$NON-NLS-1$

	public static final String ELEMENT_SCRIPT = "script"; //$NON-NLS-1$
	/**
	 * The one int among the string constants here, fixed at 50.
	 */
	public static final int ELEMENT_SUMMARY_LENGTH = 50;

	public static final String ELEMENT_PROPERTIES = "properties"; //$NON-NLS-1$

	/**
	 * Maps versioned scripts to the DTO type that getExecutionScriptsDTO and
	 * postExecutionScriptDTO also return.
	 */
	public ExecutionScriptDTO[] toDTO(IVersionedExecutionScript[] execScriptArray) throws TeamRepositoryException;

	public ExecutionScriptDTO[] getExecutionScriptsDTO(ParamsGetExecutionScripts params) throws TeamRepositoryException;

	public IVersionedExecutionScript[] getExecutionScripts(ParamsGetExecutionScripts params) throws TeamRepositoryException;

	public ExecutionScriptDTO postExecutionScriptDTO(ParamsPostExecutionScript params) throws TeamRepositoryException;

	public IVersionedExecutionScript postExecutionScript(ParamsPostExecutionScript params) throws TeamRepositoryException;

	public void postArchiveTestScript(ParamsArchive params) throws TeamRepositoryException;

	public ExecutionScriptDTO postLockTestScript(ParamsLock params) throws TeamRepositoryException;

	/**
	 * Takes the same wrapper as the two post methods above, whose createSnapshot, snapshotName,
	 * snapshotDescription and snapshotContent fields belong to this call.
	 */
	public SnapshotInfo postExecutionScriptSnapshot(ParamsPostExecutionScript params) throws TeamRepositoryException;

	/**
	 * A bag of public, mutable fields with no constructor. Unset String fields stay null and
	 * booleans stay false. Because the class is nested in an interface, it is implicitly static
	 * and can be created without an enclosing instance.
	 */
	public final class ParamsGetExecutionScripts implements IParameterWrapper {
		public String itemId;
		public String versionableItemId;
		public String versionableStateId;
		public String externalId;
		public String id;
		public String name;
		public String originator;
		public String ownerId;
		public String fullPath;
		public String sharePrefix;
		public String relativePath;
		public boolean includeArchived;
		public String stateId;
		public String projectAreaItemId;
		/**
		 * The explicit false matches Java's default for boolean fields.
		 */
		public boolean excludeCustomScripts = false;
	}

	/**
	 * Extends TransactionParameterWrapper, not IParameterWrapper directly like the read and
	 * archive wrappers. Write and snapshot calls use it.
	 */
	public final class ParamsPostExecutionScript extends TransactionParameterWrapper {
		public String versionableItemId;
		public String versionableStateId;
		
		public String itemId;
		public String id;
		public String externalId;
		public String name;
		public String description;
		public String type;
		public String ownerId;
		public boolean supportUniqueName;
		public String propertiesJsonString;
		
		/**
		 * Attachment ids here are String arrays, while ParamsPostTestCase uses UUID arrays. Both
		 * are null, not empty, when unset.
		 */
		public String[] addAttachments;
		public String[] removeAttachments;

		public String sectionJsonString;
		/**
		 * Removed sections are a String array here, while ParamsPostTestCase takes a single
		 * sectionsRemoved String.
		 */
		public String[] sectionsRemoved;
		
		public boolean newScript;
		public boolean archive;
		public String workItemsJsonString;
		/**
		 * Boxed Boolean, so it stays null when unset, which is a third state next to true and
		 * false.
		 */
		public Boolean managedByAdapter;
		public String adapterId;
		public String favoriteMachineItemId;
		public String fullPath;
		public String relativePath;
		public String state;
		public String sharePrefix;
		public String stateId;
		public String projectAreaItemId;
		public String teamArea;
		public String variableJson;
		/**
		 * Explicitly false, the same as the default.
		 */
		public boolean appendVariableMap = false;
		public String inputParamJson;
		public String categories;
		public String sortableCategories;
		public String customAttributesJson;
		public boolean isWebUI;
		public boolean includeBuiltinVars;
		
		public boolean createSnapshot;
		public String snapshotName;
		public String snapshotDescription;
		public String snapshotContent;
		
		public String workflowAction;
		public String approvalTrackingWorkflowAction;
		
		public String addedProjectVariableJson; 
		public String removedProjectVariableJson; 
		public String modifiededProjectVariableJson;
		public boolean removeAllProjectExecutionVariable;
		
		public boolean isRemoteImport;
	}

	public final class ParamsDeleteScript implements IParameterWrapper {
		public String versionableItemId;
		public String id;
		public String stateId;
		public String projectAreaItemId;
	}

	/**
	 * Archives a single script by versionableItemId and stateId. The same-named class in
	 * ITestCaseRestService instead takes an array of ids and a processArea.
	 */
	public final class ParamsArchive implements IParameterWrapper {
		public boolean archive;
		public String versionableItemId;
		public String stateId;
	}

}
