package com.ibm.team.build.internal.scm;

import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Load options of one build load. They are persisted by BuildScmLoadOptionsFileStorageManager and
 * compared with isEqual. Instances come only from the factories or from readFromFile.
 */
public class  BuildScmLoadOptions {
    /**
     * Current version of the Build SCM Load Options file.
     */
    private static final int LOAD_OPTIONS_VERSION = 0;
	private static final String VERSION_STRING = "version"; //$NON-NLS-1$
    /**
     * Constant for empty string.
     */
    private static final String EMPTY_STRING = "";  //$NON-NLS-1$

	private static final String HAS_OPTIONS_NOT_SUPPORTED_WITH_INCREMENTAL_UPDATE = "hasOptionsNotSupportedWithIncrementalUpdate";  //$NON-NLS-1$
	private static final String USE_LOAD_RULES_EXCLUSIVELY = "useLoadRulesExclusively";  //$NON-NLS-1$

	private static final String COMPONENT_LOAD_RULES_WITH_STATE_ID = "componentLoadRulesWithStateId";  //$NON-NLS-1$
	private static final String INVOKE_INCREMENTAL_UPDATE = "invokeIncrementalUpdate";  //$NON-NLS-1$
	private static final String SYNCHRONIZE_LOAD = "synchronizeLoad";  //$NON-NLS-1$
	private static final String LOAD_POLICY_USE_DYNAMIC_LOAD_RULES = "useDynamicLoadRules";  //$NON-NLS-1$

    /**
     * Version.
     */
    private int version;

    /**
     * Workspace UUID.
     */
	private String workspaceUuid;

	/**
	 * Load Directory (Fetch Destination)
	 */
	private String fetchDestination;

	/**
	 * Delete destination directory ("Delete Directory") before load.
	 */
	private boolean deleteDestinationBeforeFetch;

	/**
	 * Load method.
	 */
	private String loadMethod;
	/**
	 * Load policy.
	 */
	String loadPolicy;

	/**
	 * Component load config.
	 */
	private String componentLoadConfig;

	/**
	 * Create folder for each component.
	 */
	private boolean createFoldersForComponents;

	/**
	 * Whether the listed components are included in or excluded from the load.
	 */
	private boolean includeComponents;

	/**
	 * List of the UUIDs for the components to include in/exclude from the load.
	 */
	private String componentUuids;

	/**
	 * Synchronize load.
	 */
	private boolean synchronizeLoad;

	/**
	 * List of the UUIDs for the component load rules to use for the load.
	 */
	private String componentLoadRuleUuids;

	/**
	 * List of the UUIDs of component load rules and their versionable state ids to use for the load.
	 */
	private String componentLoadRuleUuidsWithStateIds;

	/**
	 * Preserve file timestamps.
	 */
	private boolean preserveFileTimestamps;

	/**
	 * Expand keywords.
	 */
	private boolean expandKeywords;

	/**
	 * Use Load Rules exclusively when loading components.
	 */
	private boolean useLoadRulesExclusively;

	/**
	 * Invoke an incremental load if available.
	 */
	private boolean invokeIncrementalUpdate;

	/**
	 * The workspace connection that corresponds to the load configuration.
	 */
	private IWorkspaceConnection workspaceConnection;

	/**
	 * The list of load components.
	 */
	private Collection<IComponentHandle> components;

	/**
	 * The list of load rules
	 */
	private Collection<ILoadRule2> componentLoadRules;

	private static Log logger = LogFactory.getLog(BuildScmLoadOptions.class.getName());

	private BuildScmLoadOptions() {
	}

	// Object that stores the build load options for the most recent load.
    private BuildScmLoadOptions(int version, String workspaceUuid, boolean synchronizeLoad, String fetchDestination, boolean deleteDestinationBeforeFetch, String loadMethod,
    		String loadPolicy, boolean createFoldersForComponents, String componentLoadConfig,
    		boolean includeComponents, String componentUuids, boolean useLoadRulesExclusively, String componentLoadRuleUuids, boolean preserveFileTimestamps, boolean expandKeywords, boolean invokeIncrementalUpdate) {

		// Every string field is stored non-null, with "" for null, so persistence and comparison
		// see no null here. componentLoadRuleUuidsWithStateIds is set outside the constructor.
		this.version = version;
		this.workspaceUuid = Objects.toString(workspaceUuid, EMPTY_STRING);
		this.synchronizeLoad = synchronizeLoad;
		this.fetchDestination = Objects.toString(fetchDestination, EMPTY_STRING);
		this.deleteDestinationBeforeFetch = deleteDestinationBeforeFetch;
		this.loadMethod = Objects.toString(loadMethod, EMPTY_STRING);
		this.loadPolicy = Objects.toString(loadPolicy, EMPTY_STRING);
		this.createFoldersForComponents = createFoldersForComponents;
		this.componentLoadConfig = Objects.toString(componentLoadConfig, EMPTY_STRING);
		this.includeComponents =includeComponents;
		this.componentUuids = Objects.toString(componentUuids, EMPTY_STRING);
		this.componentLoadRuleUuids = Objects.toString(componentLoadRuleUuids, EMPTY_STRING);
		this.preserveFileTimestamps = preserveFileTimestamps;
		this.expandKeywords = expandKeywords;
		this.useLoadRulesExclusively = useLoadRulesExclusively;
		this.invokeIncrementalUpdate = invokeIncrementalUpdate;
	}

    public IWorkspaceConnection getWorkspaceConnection() {
		return this.workspaceConnection;
	}

    public String getFetchDestination () {
    	return this.fetchDestination;
    }

    public boolean shouldIncludeComponents() {
    	return this.includeComponents;
    }

    public boolean shouldSynchronizeLoad() {
    	return this.synchronizeLoad;
    }

    public boolean shouldUseLoadRulesExclusively() {
    	return this.useLoadRulesExclusively;
    }

	public boolean shouldCreateFoldersForComponents() {
		return createFoldersForComponents;
	}

	public boolean shouldPreserveFileTimestamps() {
		return preserveFileTimestamps;
	}

	public boolean shouldExpandKeywords() {
		return this.expandKeywords;
	}

	public boolean shouldInvokeOptimizedIncrementalLoad() {
		return this.invokeIncrementalUpdate;
	}

	public Collection<ILoadRule2> getComponentLoadRules () {
		// Returns an immutable raw empty list when unset, for example when no repository was
		// given; callers must not modify it.
		return (componentLoadRules != null) ? componentLoadRules : Collections.EMPTY_LIST;
	}

	public Collection<IComponentHandle> getComponents() {
		return (components != null) ? components : Collections.EMPTY_LIST;
	}

	public boolean hasOptionsNotSupportedWithOptimizedIncrementalLoad () {
		// Only the dynamic load rules policy is reported as unsupported. persistToFile stores this
		// result alongside the options.
		if (logger.isTraceEnabled()) {
			logger.trace("BuildScmLoadOptions#hasOptionsNotSupportedWithOptimizedIncrementalLoad: Start."); //$NON-NLS-1$
		}
		// Dynamic load rules
		// Optimized Incremental Load Policy/Option is not supported if the load options are based on dynamic load rules.
		if(LOAD_POLICY_USE_DYNAMIC_LOAD_RULES.equals(this.loadPolicy)) {
			if (logger.isTraceEnabled()) {
				logger.trace("Load is based on dynamic load rules. Optimized incremental load operation is not supported when using dynamic load rules for load."); //$NON-NLS-1$
			}
			return true;
		}
		if (logger.isTraceEnabled()) {
			logger.trace("All the specified load options are supported when doing optimized incremental load."); //$NON-NLS-1$
			logger.trace("BuildScmLoadOptions#hasOptionsNotSupportedWithOptimizedIncrementalLoad: End."); //$NON-NLS-1$
		}
		return false;
	}

	// Returns the equality status of the specified load options as a 'boolean' value.
	// Refer '_isEqual()' for the description of the 'int' return value.
    public boolean isEqual(BuildScmLoadOptions loadOptions) {
    	// A null argument gives status -1 and therefore false.
    	int loadOptionsEqualityStatus = _isEqual(loadOptions);
    	if(loadOptionsEqualityStatus==0) {
    		return true;
    	}
    	return false;
    }

    // Returns the equality status of the specified load options.
    //
    // Return value of '0' (zero) is used to indicate load options are equal.
    // Equality status will be returned a non-zero value if the load options are different.
    // Return value of '-1' indicates that the specified load options are null.
    private int _isEqual(BuildScmLoadOptions loadOptions) {
		// Fields are checked in a fixed order and the first mismatch sets the status: 1 for
		// version up to 13 for expandKeywords, and -1 for a null argument. Reordering the checks
		// changes which code a caller sees. synchronizeLoad, useLoadRulesExclusively,
		// invokeIncrementalUpdate and the plain componentLoadRuleUuids take no part. Trace
		// messages label the argument's value "-1" and this object's value "-2".
		if (logger.isTraceEnabled()) {
			logger.trace("BuildScmLoadOptions#isEqual: Start."); //$NON-NLS-1$
		}
		if (loadOptions == null) {
			return -1;
		}
		if (version != loadOptions.version) {
			if (logger.isTraceEnabled()) {
				logger.trace("version" + "-1: " + loadOptions.version + ". " + "version" + "-2: " + version + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 1;
		}
		if (!areUuidsEqual(workspaceUuid, loadOptions.workspaceUuid)) {
			if (logger.isTraceEnabled()) {
				logger.trace("workspaceUuid" + "-1: " + loadOptions.workspaceUuid + ". " + "workspaceUuid" + "-2: " + workspaceUuid + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 2;
		}
		if (!areStringsEqual(fetchDestination, loadOptions.fetchDestination)) {
			if (logger.isTraceEnabled()) {
				logger.trace("fetchDestination" + "-1: " + loadOptions.fetchDestination + ". " + "fetchDestination" + "-2: " + fetchDestination + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 3;
		}
		if(deleteDestinationBeforeFetch!=loadOptions.deleteDestinationBeforeFetch) {
			if (logger.isTraceEnabled()) {
				logger.trace("deleteDestinationBeforeFetch" + "-1: " + loadOptions.deleteDestinationBeforeFetch + ". " + "deleteDestinationBeforeFetch" + "-2: " + deleteDestinationBeforeFetch + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 4;
		}
		if (!areStringsEqual(loadMethod, loadOptions.loadMethod)) {
			if (logger.isTraceEnabled()) {
				logger.trace("loadMethod" + "-1: " + loadOptions.loadMethod + ". " + "loadMethod" + "-2: " + loadMethod + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 5;
		}
		if (!areStringsEqual(loadPolicy, loadOptions.loadPolicy)) {
			if (logger.isTraceEnabled()) {
				logger.trace("loadPolicy" + "-1: " + loadOptions.loadPolicy + ". " + "loadPolicy" + "-2: " + loadPolicy + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 6;
		}
		if (createFoldersForComponents != loadOptions.createFoldersForComponents) {
			if (logger.isTraceEnabled()) {
				logger.trace("createFoldersForComponents" + "-1: " + loadOptions.createFoldersForComponents + ". " + "createFoldersForComponents" + "-2: " + createFoldersForComponents + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 7;
		}
		if (!areStringsEqual(componentLoadConfig, loadOptions.componentLoadConfig)) {
			if (logger.isTraceEnabled()) {
				logger.trace("componentLoadConfig" + "-1: " + loadOptions.componentLoadConfig + ". " + "componentLoadConfig" + "-2: " + componentLoadConfig + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 8;
		}
		if (includeComponents!=loadOptions.includeComponents) {
			if (logger.isTraceEnabled()) {
				logger.trace("includeComponents" + "-1: " + loadOptions.includeComponents + ". " + "includeComponents" + "-2: " + includeComponents + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 9;
		}
		// Compare the lists of components and load rules - the order doesn't matter.
		if (!areLoadComponentsEqual(componentUuids, loadOptions.componentUuids)) {
			if (logger.isTraceEnabled()) {
				logger.trace("componentUuids" + "-1: " + loadOptions.componentUuids + ". " + "componentUuids" + "-2 " + componentUuids + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			return 10;
		}
		// Load rules are compared through their component, file item and state ids, not through
		// componentLoadRuleUuids. So the same rule files at a different state make two otherwise
		// identical option sets differ, with status 11.
		if (!areComponentLoadRulesEqual(componentLoadRuleUuidsWithStateIds, loadOptions.componentLoadRuleUuidsWithStateIds)) {
			if (logger.isTraceEnabled()) {
				logger.trace("componentLoadRuleUuidsWithStateIds" + "-1: " + loadOptions.componentLoadRuleUuidsWithStateIds + ". " + "componentLoadRuleUuidsWithStateIds" + "-2: " + componentLoadRuleUuidsWithStateIds + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 11;
		}
		if(preserveFileTimestamps!=loadOptions.preserveFileTimestamps) {
			if (logger.isTraceEnabled()) {
				logger.trace("preserveFileTimestamps" + "-1: " + loadOptions.preserveFileTimestamps + ". " + "preserveFileTimestamps" + "-2: " + preserveFileTimestamps + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 12;
		}
		if(expandKeywords!=loadOptions.expandKeywords) {
			if (logger.isTraceEnabled()) {
				logger.trace("expandKeywords" + "-1: " + loadOptions.expandKeywords + ". " + "expandKeywords" + "-2: " + expandKeywords + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			return 13;
		}
		if (logger.isTraceEnabled()) {
			logger.trace("BuildScmLoadOptions#isEqual: Load options are equal."); //$NON-NLS-1$
			logger.trace("BuildScmLoadOptions#isEqual: End."); //$NON-NLS-1$
		}
		return 0;
	}

	private static boolean areStringsEqual(String s1, String s2) {
		// Null, empty and blank strings all equal each other. Other values are compared after
		// trimming, so " /a " equals "/a", while "" and "/a" differ.
		boolean areEqual = isEmptyOrNull(s1) && isEmptyOrNull(s2);
		if (!areEqual && !isEmptyOrNull(s1) && !isEmptyOrNull(s2)) {
			return s1.trim().equals(s2.trim());
		}
		return areEqual;
	}

	private static boolean areUuidsEqual(String uuid1, String uuid2) {
		boolean areEqual = isEmptyOrNull(uuid1) && isEmptyOrNull(uuid2);
		if (!areEqual && !isEmptyOrNull(uuid1) && !isEmptyOrNull(uuid2)) {
			// The values are compared as parsed UUIDs, not as text, so both non-blank values must
			// parse.
			return UUID.valueOf(uuid1.trim()).equals(UUID.valueOf(uuid2.trim()));
		}
		return areEqual;
	}

	private static boolean isEmptyOrNull(String s) {
		  if (s == null || s.trim().length() == 0) {
			  return true;
		  }
		  return false;
	}

	private static boolean areLoadComponentsEqual(String componentUuids1, String componentUuids2) {
		// Order does not matter: the lists must have the same count, and each UUID of the first
		// must be in the second. Duplicates are counted only by size, so "A A B" and "A B B"
		// compare equal.
		boolean areEqual = isEmptyOrNull(componentUuids1) && isEmptyOrNull(componentUuids2);
		if (!areEqual && !isEmptyOrNull(componentUuids1) && !isEmptyOrNull(componentUuids2)) {
			areEqual = true;
			List<UUID> componentUuidsList1 = getComponentUuidsList(componentUuids1);
			List<UUID> componentUuidsList2 = getComponentUuidsList(componentUuids2);
			if (componentUuidsList1.size() == componentUuidsList2.size()) {
				for (UUID componentUuid : componentUuidsList1) {
					if (!componentUuidsList2.contains(componentUuid)) {
						areEqual = false;
						break;
					}
				}
			} else {
				areEqual = false;
			}
		}
		return areEqual;
	}

	private static List<UUID> getComponentUuidsList(String loadComponentUuids) {
		List<UUID> componentUuidsList = new ArrayList<UUID>();
		if (loadComponentUuids != null) {
			boolean done = false;
			while (done == false) {
				// Splits on single spaces. The trim after each cut skips runs of spaces, so "A  B"
				// yields A, then B. A null input yields an empty list.
				int index = loadComponentUuids.indexOf(" "); //$NON-NLS-1$
				String uuidValue;
				if (index == -1) {
					done = true; // last one
					uuidValue = loadComponentUuids;
				} else {
					uuidValue = loadComponentUuids.substring(0, index);
					loadComponentUuids = loadComponentUuids.substring(index).trim();
				}
				componentUuidsList.add(UUID.valueOf(uuidValue));
			}
		}
		return componentUuidsList;
	}

	private static boolean areComponentLoadRulesEqual(String componentLoadRuleUuidsWithStateIds1, String componentLoadRuleUuidsWithStateIds2) {
		return new ComponentLoadRulesWithStateRepresentation(componentLoadRuleUuidsWithStateIds1).isEqual(new ComponentLoadRulesWithStateRepresentation(componentLoadRuleUuidsWithStateIds2));
	}

    /**
     * Snapshot mapping each component UUID to its load rule file handle, including the state id.
     * It holds at most one rule file per component and round-trips through the string form that
     * persistToFile stores.
     */
    public static class ComponentLoadRulesWithStateRepresentation {

		private static final String COMPONENT = "component="; //$NON-NLS-1$
    	private static final String FILEITEM = "fileitem="; //$NON-NLS-1$
    	private static final String FILESTATE = "filestate="; //$NON-NLS-1$

    	private HashMap<UUID, IFileItemHandle> fLoadRuleFiles = new HashMap<UUID, IFileItemHandle>();

    	/**
		 * Constructor taking a map of component handles and their corresponding load rule FileItemHandles
		 * (versionable state ids).
		 *
		 * @param files the Map of component handles and their corresponding load rule FileItemHandles
		 * (versionable state ids).
		 */
    	public ComponentLoadRulesWithStateRepresentation(Map<IComponentHandle, IFileItemHandle> files) {
    		if (files != null) {
    			HashSet<UUID> componentIds = new HashSet<UUID>();
    			for (Map.Entry<IComponentHandle, IFileItemHandle> entry : files.entrySet()) {
    			    // Keys are compared by component item id. Two distinct handles for the same
    			    // component are rejected with IllegalArgumentException rather than merged. A
    			    // null map gives an empty snapshot.
    			    if (!componentIds.add(entry.getKey().getItemId())) {
    			        throw new IllegalArgumentException();
    			    }
    			    fLoadRuleFiles.put(entry.getKey().getItemId(), entry.getValue());
    			}
    		}
    	}

    	/**
    	 * Constructor takes a string of the form
    	 * 'component=<componentUUID1> fileitem=<fileUUID1> filestate=<fileStateUUID1> component=<componentUUID2> fileitem=<fileUUID2> filestate=<fileStateUUID2> ...'.
    	 *
    	 * @param propertySetting a string of the form
    	 *         'component=<componentUUID1> fileitem=<fileUUID1> filestate=<fileStateUUID1> component=<componentUUID2> fileitem=<fileUUID2> filestate=<fileStateUUID2> ...'
    	 */
		public ComponentLoadRulesWithStateRepresentation(String propertySetting) {
			// Null or blank input gives an empty map. Trimming first removes the trailing space
			// that getComponentLoadRulesWithStateIdString appends after the last state id.
			if (propertySetting != null && propertySetting.trim().length() != 0) {
				String UUIDs = propertySetting.trim();
				// Each pass consumes one triple. The text before "fileitem=" is the component id,
				// the text before "filestate=" is the file id, and the text up to the next
				// "component=", or to the end, is the state id. Any missing marker or unparsable
				// id raises IllegalArgumentException with the whole input in the message.
				while (UUIDs.length() > 0) {
					// Consume component id
					if (!UUIDs.startsWith(COMPONENT)) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY, propertySetting));
					}
					UUIDs = UUIDs.substring(COMPONENT.length());
					int idx = UUIDs.indexOf(FILEITEM);
					if (idx == -1) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_3, propertySetting));
					}
					String componentID = UUIDs.substring(0, idx);
					UUID componentUUID;
					try {
						componentUUID = UUID.valueOf(componentID);
					} catch (IllegalArgumentException e) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_COMPONENT, componentID, propertySetting));
					}
					// Consume file item id
					if (idx + FILEITEM.length() + 1 > UUIDs.length()) {
						// Reached when nothing follows "fileitem=". For example, an input ending
						// in "fileitem=" fails here rather than in UUID.valueOf.
						throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_2, propertySetting));
					}
					UUIDs = UUIDs.substring(idx + FILEITEM.length());
					idx = UUIDs.indexOf(FILESTATE);
					if (idx == -1) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.BuildScmLoadOptions_ComponentLoadRules_INTERNAL_MALFORMED_PROPERTY_4, propertySetting));
					}
					String fileID = UUIDs.substring(0, idx);
					UUID fileUUID;
					try {
						fileUUID = UUID.valueOf(fileID);
					} catch (IllegalArgumentException e) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_FILE, fileID, propertySetting));
					}
					// Consume file state id
					if (idx + FILESTATE.length() + 1 > UUIDs.length()) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.BuildScmLoadOptions_ComponentLoadRules_INTERNAL_MALFORMED_PROPERTY_5, propertySetting));
					}
					UUIDs = UUIDs.substring(idx + FILESTATE.length());
					idx = UUIDs.indexOf(COMPONENT);
					String stateID;
					if (idx == -1) {
						// last item
						stateID = UUIDs;
						// No further "component=" marker, so the remainder is the last state id
						// and the loop ends.
						UUIDs = ""; //$NON-NLS-1$
					} else {
						stateID = UUIDs.substring(0, idx);
						UUIDs = UUIDs.substring(idx);
					}
					UUID stateUUID;
					try {
						stateUUID = UUID.valueOf(stateID);
					} catch (IllegalArgumentException e) {
						throw new IllegalArgumentException(NLS.bind(ScmMessages.BuildScmLoadOptions_ComponentLoadRules_INTERNAL_MALFORMED_PROPERTY_FILE_STATE, stateID, propertySetting));
					}
					// A repeated component id replaces the earlier entry, whereas the map
					// constructor rejects it. The handle is rebuilt from the file item id and the
					// state id.
					fLoadRuleFiles.put(componentUUID, (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(fileUUID, stateUUID));
				}
			}
		}

    	/**
    	 * Returns the component load rules with their state ids as a string of the form
    	 * 'component=<componentUUID> fileitem=<fileUUID> filestate=<fileStateUUID> ...'.
    	 *
    	 * @return the string representation of the component load rules with their state ids
    	 */
		public String getComponentLoadRulesWithStateIdString() {
			// Entry order follows HashMap iteration and is not stable between runs. isEqual
			// compares maps, so the order never affects equality. Every triple, including the
			// last, ends with a space.
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<UUID, IFileItemHandle> entry : fLoadRuleFiles.entrySet()) {
				builder.append(COMPONENT);
				builder.append(entry.getKey().getUuidValue());
				builder.append(' ');
				builder.append(FILEITEM);
				builder.append(entry.getValue().getItemId().getUuidValue());
				builder.append(' ');
				builder.append(FILESTATE);
				builder.append(entry.getValue().getStateId().getUuidValue());
				builder.append(' ');
			}
			return builder.toString();
		}

		/**
		 * Fetches the Map of component ids and load rule fileitem handles (versionable state ids).
		 * @return the read-only Map of component ids and load rule fileitem handles (versionable state ids).
		 */
		public Map<UUID, IFileItemHandle> getLoadRuleFiles() {
			return Collections.unmodifiableMap(fLoadRuleFiles);
		}

    	/**
    	 * Returns the equality status of the specified component load rules such that
    	 * it indicates if the properties are same or different.
    	 *
    	 * @param componentLoadRulesWithStateRepresentation the componentLoadRulesWithStateRepresentation to compare against
    	 * @return <code>true</code> if the properties are same; otherwise, <code>false</code>
    	 */
    	public boolean isEqual(ComponentLoadRulesWithStateRepresentation componentLoadRulesWithStateRepresentation) {
    		// The argument must be non-null. Equal sizes plus a match for every key of this map
    		// mean equality, and each pair of handles must agree on item id and state id. A key
    		// missing from the other map yields null there and fails the test. Two null handles
    		// count as a match.
    		boolean isEqual = true;
    		Map<UUID, IFileItemHandle> loadRuleFiles = componentLoadRulesWithStateRepresentation.getLoadRuleFiles();
    		if (fLoadRuleFiles.size() != loadRuleFiles.size()) {
    			// Number of component load rules with the same component id (component loads rules) are not the same
    			return false;
    		}
    		// Numbers of component load rules with the same component id are the same, but
    		// It's possible that one (or more) of the component load rules with the same component id are different
    		// We need to test all component load rules with the same component id to be certain
    		for (Map.Entry<UUID, IFileItemHandle> entry : fLoadRuleFiles.entrySet()) {
    			// Have the same component ids.
    			// Now verify that matching component ids have matching file item handles (versionable state ids)
    			IFileItemHandle fileItem1 = entry.getValue();
    			IFileItemHandle fileItem2 = loadRuleFiles.get(entry.getKey());
    			// Do a null check on the file items
    			if ((fileItem1 != null && fileItem2 == null) || (fileItem1 == null && fileItem2 != null)) {
    				return false;
    			}
    			// Compare the file items (versionable state ids)
    			if (fileItem1 != null && fileItem2 != null) {
    				if (!fileItem1.getItemId().equals(fileItem2.getItemId()) || !fileItem1.getStateId().equals(fileItem2.getStateId())) {
    					// File items have the same component id, but they are not same
    					return false;
    				}
    			}
    		}
    		return isEqual;
    	}

    }

    /**
     * BuildScmLoadOptions persistent storage manager.
     *
     */
	public static class BuildScmLoadOptionsFileStorageManager {

		File storageFile;

		/**
		 * Constructor takes a File object to be used to persitent and retrieve the BuildSCMLoadOptions object.
		 *
		 * @param file the File object to be used as the persitent and retrieve storage for the BuildSCMLoadOptions object.
		 */
		public BuildScmLoadOptionsFileStorageManager(File file) {
			this.storageFile = file;
		}

		/**
		 * Persists the BuildSCMLoadOptions data to the storage file.
		 *
		 * @param loadOptions the BuildSCMLoadOptions object with the load options to be persisted.
		 */
		public void persistToFile(BuildScmLoadOptions loadOptions) throws IOException {
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFileStorageManager#persistToFile: Start."); //$NON-NLS-1$
			}
			if (!doesFileExists()) {
				storageFile.createNewFile();
			}
			// Opening the stream truncates any earlier content. The same UTF-8 charset must be
			// used here and in readFromFile, or non-ASCII paths do not round-trip.
			try (FileOutputStream fos = new FileOutputStream(storageFile);
				 Writer writer = new OutputStreamWriter(fos, "UTF-8")) { //$NON-NLS-1$
				// Properties rejects null values, so every string field goes through
				// Objects.toString with "" as the default.
				Properties loadOptionProperties = new Properties();
				loadOptionProperties.put(VERSION_STRING, Integer.toString(loadOptions.version));
				loadOptionProperties.put("team.scm.workspaceUUID", Objects.toString(loadOptions.workspaceUuid, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.fetchDestination", Objects.toString(loadOptions.fetchDestination, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.deleteDestinationBeforeFetch", Boolean.toString(loadOptions.deleteDestinationBeforeFetch)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.loadMethod", Objects.toString(loadOptions.loadMethod, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.loadPolicy", Objects.toString(loadOptions.loadPolicy, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.createFoldersForComponents", Boolean.toString(loadOptions.createFoldersForComponents)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.componentLoadConfig", Objects.toString(loadOptions.componentLoadConfig, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.loadComponents", Objects.toString(loadOptions.componentUuids, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.includeComponents", Boolean.toString(loadOptions.includeComponents)); //$NON-NLS-1$
				loadOptionProperties.put(COMPONENT_LOAD_RULES_WITH_STATE_ID, Objects.toString(loadOptions.componentLoadRuleUuidsWithStateIds, EMPTY_STRING));
				loadOptionProperties.put("team.scm.preserveFileTimestamps", Boolean.toString(loadOptions.preserveFileTimestamps)); //$NON-NLS-1$
				loadOptionProperties.put("team.scm.expandKeywords", Boolean.toString(loadOptions.expandKeywords)); //$NON-NLS-1$
				loadOptionProperties.put(SYNCHRONIZE_LOAD, Boolean.toString(loadOptions.shouldSynchronizeLoad()));
				loadOptionProperties.put(USE_LOAD_RULES_EXCLUSIVELY, Boolean.toString(loadOptions.useLoadRulesExclusively));
				loadOptionProperties.put("team.scm.componentLoadRules", Objects.toString(loadOptions.componentLoadRuleUuids, EMPTY_STRING)); //$NON-NLS-1$
				loadOptionProperties.put(INVOKE_INCREMENTAL_UPDATE, Boolean.toString(loadOptions.invokeIncrementalUpdate));
				// The derived incremental-load flag is written for readers of the file.
				// readFromFile does not read it back; it is recomputed from loadPolicy.
				loadOptionProperties.put(HAS_OPTIONS_NOT_SUPPORTED_WITH_INCREMENTAL_UPDATE, Boolean.toString(loadOptions.hasOptionsNotSupportedWithOptimizedIncrementalLoad()));
				// store also writes the comment line and a timestamp line ahead of the entries.
				loadOptionProperties.store(writer, "Build SCM Load Options"); //$NON-NLS-1$
			}
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFileStorageManager#persistToFile: End."); //$NON-NLS-1$
			}
		}

        /**
         * Returns <code>true</code> if the storage file exists; otherwise <code>false</code>.
         *
         * @return <code>true</code> if the storage file exists; otherwise <code>false</code>.
         */
		public boolean doesFileExists() {
			return storageFile.exists();
		}

		/**
		 * Deletes the load options file storage, if it exists.
		 */
		public void deleteFile() {
			// Delete the file, if it exists
			if (doesFileExists()) {
				// The result of delete is ignored, so a file that cannot be removed stays in place
				// without notice.
				storageFile.delete();
			}
		}

		/**
		 * Reads the Build SCM Load Options data from the storage file.
		 *
		 * @return BuildScmLoadOptions instance, if the storage file exists; otherwise, null.
		 */
		public BuildScmLoadOptions readFromFile() throws IOException {
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFileStorageManager#readFromFile: Start."); //$NON-NLS-1$
			}
			// A missing file gives null, not a default set of options.
			if(!storageFile.exists()) {
				return null;
			}

			BuildScmLoadOptions loadOptions = new BuildScmLoadOptions();
            try (FileInputStream fis = new FileInputStream(storageFile);
                 Reader reader = new InputStreamReader(fis, "UTF-8")) { //$NON-NLS-1$
            	Properties loadOptionProperties = new Properties();
            	// A missing or non-numeric "version" makes Integer.parseInt throw
            	// NumberFormatException. A missing boolean key reads as false, and a missing
            	// string key as null, which the constructor turns into "". Values are used as
            	// stored; policy checks and path canonicalization are not repeated.
            	loadOptionProperties.load(reader);

            	// Create a BuildScmLoadOptions with the data read from the storage file
            	// using BuildScmLoadOptionsFactory.
				loadOptions = BuildScmLoadOptionsFactory.getInstance().createBuildScmLoadOptions(
						  Integer.parseInt(loadOptionProperties.getProperty(VERSION_STRING)),
	    				  loadOptionProperties.getProperty("team.scm.workspaceUUID"), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty(SYNCHRONIZE_LOAD)),
	    				  loadOptionProperties.getProperty("team.scm.fetchDestination"), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty("team.scm.deleteDestinationBeforeFetch")), //$NON-NLS-1$
	    				  loadOptionProperties.getProperty("team.scm.loadMethod"), //$NON-NLS-1$
	    				  loadOptionProperties.getProperty("team.scm.loadPolicy"), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty("team.scm.createFoldersForComponents")), //$NON-NLS-1$
	    				  loadOptionProperties.getProperty("team.scm.componentLoadConfig"), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty("team.scm.includeComponents")), //$NON-NLS-1$
	    				  loadOptionProperties.getProperty("team.scm.loadComponents"), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty(USE_LOAD_RULES_EXCLUSIVELY)),
	    				  loadOptionProperties.getProperty("team.scm.componentLoadRules"), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty("team.scm.preserveFileTimestamps")), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty("team.scm.expandKeywords")), //$NON-NLS-1$
	    				  Boolean.parseBoolean(loadOptionProperties.getProperty(INVOKE_INCREMENTAL_UPDATE)));
				// The constructor takes no state-id string, so it is set here afterwards. When the
				// key is missing it stays null. ComponentLoadRulesWithStateRepresentation reads
				// null as an empty map, so it equals an empty snapshot.
				loadOptions.componentLoadRuleUuidsWithStateIds = loadOptionProperties.getProperty(COMPONENT_LOAD_RULES_WITH_STATE_ID);
            }
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFileStorageManager#readFromFile: End."); //$NON-NLS-1$
			}
			return loadOptions;
		}

	}

    public static class BuildScmLoadOptionsFactory {

    	private static BuildScmLoadOptionsFactory instance;

    	private BuildScmLoadOptionsFactory() {
		}

    	private static class BuildScmLoadOptionsAdditionalDetailsProviderImpl implements IBuildScmLoadOptionsAdditionalDetailsProvider {

			public boolean isLoadPolicySetToUseLoadRules(String loadPolicy) {
				// An exact, case-sensitive match against "useLoadRules".
				return (loadPolicy != null && "useLoadRules".equals(loadPolicy)) ? true : false; //$NON-NLS-1$
			}

			public ILoadRule2 getLoadRule(BuildScmLoadOptions loadOptions, IWorkspaceConnection wsConnection, IProgressMonitor monitor) throws TeamRepositoryException {
				Collection<ILoadRule2> loadRules = getComponentLoadRules(loadOptions, wsConnection, monitor);
				ILoadRule2 loadRule = null;
				if (loadRules != null) {
				    Iterator<ILoadRule2> loadRuleIterator = loadRules.iterator();
					if (loadRuleIterator.hasNext()) {
						loadRule = loadRuleIterator.next();
					}
				}
				return loadRule;
			}

			public Collection<IComponentHandle> getComponents(BuildScmLoadOptions loadOptions, ITeamRepository repository) {
				return new LoadComponents(repository, loadOptions.componentUuids).getComponentHandles();
			}

			public Collection<ILoadRule2> getComponentLoadRules(BuildScmLoadOptions loadOptions, IWorkspaceConnection wsConnection, IProgressMonitor monitor) throws TeamRepositoryException {
				return new ComponentLoadRules(loadOptions.componentLoadRuleUuids).getLoadRules(wsConnection, monitor);
			}

			public boolean isLoadPolicyValid(String loadPolicy) {
				return (loadPolicy == null || "useComponentLoadConfig".equals(loadPolicy) || //$NON-NLS-1$
						"useLoadRules".equals(loadPolicy)); //$NON-NLS-1$
			}
    	}

    	/**
    	 * Returns the singleton instance of BuildScmLoadOptionsFactory.
    	 *
    	 * @return the singleton instance of BuildScmLoadOptionsFactory.
    	 */
    	public static BuildScmLoadOptionsFactory getInstance() {
    		if (instance == null) {
    			instance = new BuildScmLoadOptionsFactory();
    		}
    		return instance;
    	}

    	/**
    	 * Creates a BuildScmLoadOptions instance initialized with the supplied load options.
    	 *
    	 * @param workspaceConnection IWorkspaceConnection object corresponding to the load options.
    	 * @param synchronizeLoad Flag indicating if we should synchronize the load or not.
    	 * @param fetchDestination the workspace path.
    	 * @param deleteDestinationBeforeFetch true or false
    	 * @param loadMethod the load method
    	 * @param loadPolicy the load policy
    	 * @param createFoldersForComponents  true or false
    	 * @param componentLoadConfig the component load config
    	 * @param includeComponents whether the listed components are included in or excluded from the load
    	 * @param componentUuids space separated list of component UUIDs
    	 * @param componentLoadRuleUuids space separated list of component load rule UUIDs
    	 * @param preserveFileTimestamps true or false
    	 * @param expandKeywords true or false
    	 * @param repository ITeamRepository object
    	 * @param monitor progress monitor
    	 * @return the BuildScmLoadOptions object initialized with the specified load options.
    	 */
		public BuildScmLoadOptions getBuildScmLoadOptions(IWorkspaceConnection workspaceConnection,
				boolean synchronizeLoad, String fetchDestination, boolean deleteDestinationBeforeFetch, String loadMethod, String loadPolicy,
				boolean createFoldersForComponents, String componentLoadConfig, boolean includeComponents,
				String componentUuids, String componentLoadRuleUuids, boolean preserveFileTimestamps, boolean expandKeywords, 
				ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
			// With the default provider only useLoadRules and useComponentLoadConfig are accepted,
			// besides null. useDynamicLoadRules raises IllegalArgumentException here.
			BuildScmLoadOptionsAdditionalDetailsProviderImpl additionalDetailsProvider = new BuildScmLoadOptionsAdditionalDetailsProviderImpl();

			BuildScmLoadOptions loadOptions = createBuildScmLoadOptions(workspaceConnection, synchronizeLoad, fetchDestination, deleteDestinationBeforeFetch, loadMethod, loadPolicy,
					createFoldersForComponents, componentLoadConfig, includeComponents, componentUuids, componentLoadRuleUuids, preserveFileTimestamps, expandKeywords, 
					repository, additionalDetailsProvider, monitor);
			return loadOptions;
		}

    	/**
    	 * Creates a BuildScmLoadOptions instance initialized with the supplied load options.
    	 *
    	 * @param workspaceConnection IWorkspaceConnection object corresponding to the load options.
    	 * @param synchronizeLoad Flag indicating if we should synchronize the load or not.
    	 * @param fetchDestination the workspace path.
    	 * @param deleteDestinationBeforeFetch true or false
    	 * @param loadMethod the load method
    	 * @param loadPolicy the load policy
    	 * @param createFoldersForComponents  true or false
    	 * @param componentLoadConfig the component load config
    	 * @param includeComponents whether the listed components are included in or excluded from the load
    	 * @param componentUuids space separated list of component UUIDs
    	 * @param componentLoadRuleUuids space separated list of component load rule UUIDs
    	 * @param preserveFileTimestamps true or false
    	 * @param expandKeywords true or false
    	 * @param repository ITeamRepository object
    	 * @param additionalDetailsProvider an IBuildScmLoadOptionsAdditionalDetailsProvider object
    	 * @param monitor progress monitor
    	 * @return the BuildScmLoadOptions object initialized with the specified load options.
    	 */
    	private BuildScmLoadOptions createBuildScmLoadOptions(IWorkspaceConnection workspaceConnection,
    			boolean synchronizeLoad, String fetchDestination, boolean deleteDestinationBeforeFetch, String loadMethod, String loadPolicy,
    			boolean createFoldersForComponents, String componentLoadConfig, boolean includeComponents,
    			String componentUuids, String componentLoadRuleUuids, boolean preserveFileTimestamps, boolean expandKeywords,
    			ITeamRepository repository, IBuildScmLoadOptionsAdditionalDetailsProvider additionalDetailsProvider, IProgressMonitor monitor) throws TeamRepositoryException {
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFactory#createBuildScmLoadOptions1: Start."); //$NON-NLS-1$
				// workspaceConnection must be non-null. It is dereferenced here when tracing, and
				// always further down for the workspace UUID.
				logger.trace("workspaceUuid: " + workspaceConnection.getResolvedWorkspace().getItemId().getUuidValue()); //$NON-NLS-1$
				logger.trace("synchronizeLoad: " + synchronizeLoad); //$NON-NLS-1$
				logger.trace("fetchDestination: " + fetchDestination); //$NON-NLS-1$
				logger.trace("deleteDestinationBeforeFetch: " + deleteDestinationBeforeFetch); //$NON-NLS-1$
				logger.trace("loadMethod: " + loadMethod); //$NON-NLS-1$
				logger.trace("loadPolicy: " + loadPolicy); //$NON-NLS-1$
				logger.trace("createFoldersForComponents: " + createFoldersForComponents); //$NON-NLS-1$
				logger.trace("componentLoadConfig: " + componentLoadConfig); //$NON-NLS-1$
				logger.trace("includeComponents: " + includeComponents); //$NON-NLS-1$
				logger.trace("componentUuids: " + componentUuids); //$NON-NLS-1$
				logger.trace("componentLoadRuleUuids: " + componentLoadRuleUuids); //$NON-NLS-1$
				logger.trace("preserveFileTimestamps: " + preserveFileTimestamps); //$NON-NLS-1$
				logger.trace("expandKeywords: " + expandKeywords); //$NON-NLS-1$
			}

    		// Normalizes the options by policy before they are stored. Options the chosen policy
    		// does not use are cleared, so stale values neither get persisted nor cause an
    		// inequality. A null policy skips all checks. A policy the provider does not know
    		// raises IllegalArgumentException.
    		boolean useLoadRulesExclusively = false;
    		if (loadPolicy != null) {
    			if (additionalDetailsProvider.isLoadPolicySetToUseLoadRules(loadPolicy)) {
    				useLoadRulesExclusively = true;
    				// With load rules exclusively, component selection is cleared: no
    				// per-component folders, include false and no component list.
    				// componentLoadRuleUuids stays as the source of the rules.
    				createFoldersForComponents = false;
    				includeComponents = false;
    				componentUuids = null;
    			} else if (isLoadPolicySetToUseComponentLoadConfig(loadPolicy)) {
    				boolean isComponentLoadConfigPropertyLoadAllComponents = isComponentLoadConfigSetToLoadAllComponents(componentLoadConfig);
    				if (isComponentLoadConfigPropertyLoadAllComponents || isComponentLoadConfigSetToExcludeSomeComponents(componentLoadConfig)) {
        				// loadAllComponents forces include to false and drops the component list.
        				// excludeSomeComponents keeps the caller's include flag and list. Both
        				// drop the load rule UUIDs, which also leaves the state-id snapshot empty.
        				includeComponents = isComponentLoadConfigPropertyLoadAllComponents ? false : includeComponents;
        				componentUuids = isComponentLoadConfigPropertyLoadAllComponents ? null : componentUuids;
        				componentLoadRuleUuids = null;
    				} else {
    					// Build property included a value for 'componentLoadConfig' that is unknown. Throw a "Java Language" IllegalArgumentException with the exception message that includes reference to the SCM build property 'componentLoadConfig'
    					throw new IllegalArgumentException(NLS.bind(ScmMessages.BuildScmLoadOptions_Invalid_ComponentLoadConfig, componentLoadConfig, "team.scm.componentLoadConfig")); //$NON-NLS-1$
    				}
    			} else if (!additionalDetailsProvider.isLoadPolicyValid(loadPolicy)) {
    				// Build property included a value for 'loadPolicy' that is unknown. Throw a "Java Language" IllegalArgumentException with the exception message that includes reference to the SCM build property 'loadPolicy'
    				throw new IllegalArgumentException(NLS.bind(ScmMessages.BuildScmLoadOptions_Invalid_LoadPolicy, loadPolicy, "team.scm.loadPolicy")); //$NON-NLS-1$
    			}
    		}

    		// componentLoadConfig is kept only for the useComponentLoadConfig policy. Under any
    		// other policy it is stored as "" and cannot produce status 8.
    		if (!isLoadPolicySetToUseComponentLoadConfig(loadPolicy)) {
    			componentLoadConfig = null;
    		}

			// The canonical path resolves relative segments, so one directory given in different
			// spellings is stored and compared as the same text. On IOException the value stays as
			// given. Null and empty values pass through unchanged.
			try {
				// Normalize the fetch destination path, if it is not empty or null
				fetchDestination = Objects.toString(fetchDestination, EMPTY_STRING).isEmpty() ? fetchDestination : new File(fetchDestination).getCanonicalPath();
			} catch (IOException e) {
			}

			boolean invokeIncrementalUpdate = false;
			// Incremental update is requested only when the destination is not deleted first and
			// loadMethod is exactly "optimizedIncrementalLoad". For example, delete=true with that
			// method gives false.
			if (!deleteDestinationBeforeFetch && loadMethod != null && loadMethod.trim().length() > 0) {
				if("optimizedIncrementalLoad".equals(loadMethod)) { //$NON-NLS-1$
					invokeIncrementalUpdate = true;
				}
			}
    		BuildScmLoadOptions loadOptions = createBuildScmLoadOptions(
    				LOAD_OPTIONS_VERSION,
    				workspaceConnection.getResolvedWorkspace().getItemId().getUuidValue(),
    				synchronizeLoad, fetchDestination, deleteDestinationBeforeFetch, loadMethod, loadPolicy,
    				createFoldersForComponents, componentLoadConfig, includeComponents,
    				componentUuids, useLoadRulesExclusively, componentLoadRuleUuids, 
    				preserveFileTimestamps, expandKeywords, invokeIncrementalUpdate);
    		loadOptions.workspaceConnection = workspaceConnection;
    		// Without a repository nothing is resolved. components, componentLoadRules and the
    		// state-id string stay null; the getters then return empty lists, and the state string
    		// compares as an empty snapshot.
    		if (repository != null) {
    			if (loadOptions.useLoadRulesExclusively) {
    				// Only the first rule the provider yields is kept, as a one-element list. A
    				// null rule leaves componentLoadRules unset.
    				ILoadRule2 loadRule = additionalDetailsProvider.getLoadRule(loadOptions, loadOptions.workspaceConnection, monitor);
    				if (loadRule != null) {
    					loadOptions.componentLoadRules = Collections.singletonList(loadRule);
    				}
    			} else {
    				loadOptions.components = additionalDetailsProvider.getComponents(loadOptions, repository);
    				loadOptions.componentLoadRules = additionalDetailsProvider.getComponentLoadRules(loadOptions, loadOptions.workspaceConnection, monitor);
    			}
    			// Save Component Load Rules With State Ids
    			ComponentLoadRulesWithStateRepresentation componentLoadRulesWithStateRepresentation = new ComponentLoadRulesWithStateRepresentation(getComponentLoadRulesWithStateId(loadOptions.componentLoadRuleUuids, loadOptions.workspaceConnection, monitor));
    			loadOptions.componentLoadRuleUuidsWithStateIds = componentLoadRulesWithStateRepresentation.getComponentLoadRulesWithStateIdString();
    			if (logger.isTraceEnabled()) {
    				logger.trace("componentLoadRuleUuidsWithStateIds: " + loadOptions.componentLoadRuleUuidsWithStateIds); //$NON-NLS-1$
    			}
    		}
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFactory#createBuildScmLoadOptions1: End."); //$NON-NLS-1$
			}
    		return loadOptions;
    	}

    	/**
    	 * Creates a BuildScmLoadOptions instance initialized with the supplied load options.
    	 *
    	 * @param version Version of the Build SCM Load Options file.
    	 * @param workspaceUuid workspace uuid.
    	 * @param synchronizeLoad Flag indicating if we should synchronize the load or not.
    	 * @param fetchDestination the workspace path.
    	 * @param deleteDestinationBeforeFetch true or false
    	 * @param loadMethod the load method
    	 * @param loadPolicy the load policy
    	 * @param createFoldersForComponents  true or false
    	 * @param componentLoadConfig the component load config
    	 * @param includeComponents whether the listed components are included in or excluded from the load
    	 * @param componentUuids space separated list of component UUIDs
    	 * @param useLoadRulesExclusively  true or false
    	 * @param componentLoadRuleUuids space separated list of component load rule UUIDs
    	 * @param preserveFileTimestamps true or false
    	 * @param expandKeywords true or false
    	 * @param invokeIncrementalUpdate true or false
    	 * @return the BuildScmLoadOptions object initialized with the specified load options.
    	 */
        private BuildScmLoadOptions createBuildScmLoadOptions(int version, String workspaceUuid,
        		boolean synchronizeLoad, String fetchDestination, boolean deleteDestinationBeforeFetch, String loadMethod,
        		String loadPolicy, boolean createFoldersForComponents, String componentLoadConfig,
        		boolean includeComponents, String componentUuids, boolean useLoadRulesExclusively,
        		String componentLoadRuleUuids, boolean preserveFileTimestamps, boolean expandKeywords, boolean invokeIncrementalUpdate) {
    		if (logger.isTraceEnabled()) {
    			logger.trace("BuildScmLoadOptionsFactory#createBuildScmLoadOptions2: Start."); //$NON-NLS-1$
    			logger.trace("workspaceUuid: " + workspaceUuid); //$NON-NLS-1$
    			logger.trace("synchronizeLoad: " + synchronizeLoad); //$NON-NLS-1$
    			logger.trace("fetchDestination: " + fetchDestination); //$NON-NLS-1$
    			logger.trace("deleteDestinationBeforeFetch: " + deleteDestinationBeforeFetch); //$NON-NLS-1$
    			logger.trace("loadMethod: " + loadMethod); //$NON-NLS-1$
    			logger.trace("loadPolicy: " + loadPolicy); //$NON-NLS-1$
    			logger.trace("createFoldersForComponents: " + createFoldersForComponents); //$NON-NLS-1$
    			logger.trace("componentLoadConfig: " + componentLoadConfig); //$NON-NLS-1$
    			logger.trace("includeComponents: " + includeComponents); //$NON-NLS-1$
    			logger.trace("useLoadRulesExclusively: " + useLoadRulesExclusively); //$NON-NLS-1$
    			logger.trace("componentUuids: " + componentUuids); //$NON-NLS-1$
    			logger.trace("componentLoadRuleUuids: " + componentLoadRuleUuids); //$NON-NLS-1$
    			logger.trace("preserveFileTimestamps: " + preserveFileTimestamps); //$NON-NLS-1$
    			logger.trace("expandKeywords: " + expandKeywords); //$NON-NLS-1$
    			logger.trace("invokeIncrementalUpdate: " + invokeIncrementalUpdate); //$NON-NLS-1$
    		}
    		BuildScmLoadOptions loadOptions = new BuildScmLoadOptions(
    				version,
    				workspaceUuid,
    				synchronizeLoad, fetchDestination, deleteDestinationBeforeFetch,
    				loadMethod, loadPolicy, createFoldersForComponents, componentLoadConfig,
    				includeComponents, componentUuids, useLoadRulesExclusively, componentLoadRuleUuids, preserveFileTimestamps, expandKeywords, invokeIncrementalUpdate);
			if (logger.isTraceEnabled()) {
				logger.trace("BuildScmLoadOptionsFactory#createBuildScmLoadOptions2: End."); //$NON-NLS-1$
			}
    		return loadOptions;
    	}

		/**
		 * Looks up each configured load rule file in the workspace configuration to record its
		 * current state handle, with one fetchCompleteItem call per component. Any
		 * TeamRepositoryException stops creation of the options.
		 */
		private Map<IComponentHandle, IFileItemHandle> getComponentLoadRulesWithStateId(String componentLoadRuleUuids, IWorkspaceConnection wsConnection, IProgressMonitor monitor) throws TeamRepositoryException {
			Map<IComponentHandle, IFileItemHandle> loadRuleFiles = new ComponentLoadRules(componentLoadRuleUuids).getLoadRuleFiles();
			Map<IComponentHandle, IFileItemHandle> loadRuleFilesState = new HashMap<IComponentHandle, IFileItemHandle>();
			for (IComponentHandle componentHandle : loadRuleFiles.keySet()) {
				IConfiguration configuration = wsConnection.configuration(componentHandle);
				IFileItem fileItem = (IFileItem) configuration.fetchCompleteItem(loadRuleFiles.get(componentHandle), monitor);
				loadRuleFilesState.put(componentHandle, (IFileItemHandle) fileItem.getStateHandle());
			}
			return loadRuleFilesState;
		}

		private boolean isLoadPolicySetToUseComponentLoadConfig(String loadPolicy) {
			return (loadPolicy != null && "useComponentLoadConfig".equals(loadPolicy)) ? true : false; //$NON-NLS-1$
		}

		private boolean isComponentLoadConfigSetToLoadAllComponents(String componentLoadConfig) {
			return (componentLoadConfig != null && "loadAllComponents".equals(componentLoadConfig)) ? true : false; //$NON-NLS-1$
		}

		private boolean isComponentLoadConfigSetToExcludeSomeComponents(String componentLoadConfig) {
			return (componentLoadConfig != null && "excludeSomeComponents".equals(componentLoadConfig)) ? true : false; //$NON-NLS-1$
		}

    }

    /**
     * Factory used by Jenkins SCM plugin.
     *
     */
	public static class JenkinsBuildScmLoadOptionsFactory {

		private static JenkinsBuildScmLoadOptionsFactory instance;

		private JenkinsBuildScmLoadOptionsFactory() {
		}

    	/**
    	 * Returns the singleton instance of JenkinsBuildScmLoadOptionsFactory.
    	 *
    	 * @return the singleton instance of JenkinsBuildScmLoadOptionsFactory.
    	 */
    	public static JenkinsBuildScmLoadOptionsFactory getInstance() {
    		if (instance == null) {
    			instance = new JenkinsBuildScmLoadOptionsFactory();
    		}
    		return instance;
    	}

    	/**
    	 * Creates a BuildScmLoadOptions instance initialized with the supplied load options.
    	 *
    	 * @param workspaceConnection IWorkspaceConnection object corresponding to the load options.
         * @param synchronizeLoad Flag indicating if we should synchronize the load or not.
         * @param fetchDestination the fetch destination
    	 * @param deleteDestinationBeforeFetch true or false
    	 * @param loadMethod the load method
    	 * @param loadPolicy the load policy
    	 * @param componentLoadConfig the component load config
    	 * @param includeComponents whether the listed components are included in or excluded from the load
    	 * @param componentUuids space separated list of component UUIDs
    	 * @param componentLoadRuleUuids space separated list of component load rule UUIDs
    	 * @param dynamicLoadRules collection of dynamic load rules
    	 * @param dynamicLoadRule dynamic load rule
    	 * @param createFoldersForComponents  true or false
    	 * @param preserveFileTimestamps true or false
    	 * @param expandKeywords true or false
    	 * @param repository ITeamRepository object
    	 * @param monitor progress monitor
    	 * @return the BuildScmLoadOptions object initialized with the specified load options.
    	 */
		public BuildScmLoadOptions getBuildScmLoadOptions(
				IWorkspaceConnection workspaceConnection,
				boolean synchronizeLoad,
				String fetchDestination,
				boolean deleteDestinationBeforeFetch,
				String loadMethod,
				String loadPolicy,
				boolean createFoldersForComponents,
				String componentLoadConfig,
				boolean includeComponents,
				String componentUuids,
				String componentLoadRuleUuids,
				Collection<ILoadRule2> dynamicLoadRules,
				ILoadRule2 dynamicLoadRule,
				boolean preserveFileTimestamps,
				boolean expandKeywords, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
			if (logger.isTraceEnabled()) {
				logger.trace("JenkinsBuildScmLoadOptionsFactory#getBuildScmLoadOptions: Start."); //$NON-NLS-1$
				logger.trace("loadPolicy: " + loadPolicy); //$NON-NLS-1$
				logger.trace("dynamicLoadRules is null or empty: " + (dynamicLoadRules == null || dynamicLoadRules.isEmpty())); //$NON-NLS-1$
				logger.trace("dynamicLoadRule is null: " + (dynamicLoadRule == null)); //$NON-NLS-1$
			}

			// The default provider is reused for every case the dynamic policy does not cover.
			final IBuildScmLoadOptionsAdditionalDetailsProvider defaultAdditionalDetailsProvider = new BuildScmLoadOptionsFactory.BuildScmLoadOptionsAdditionalDetailsProviderImpl();
			IBuildScmLoadOptionsAdditionalDetailsProvider jenkinsAdditionalDetailsProvider = new IBuildScmLoadOptionsAdditionalDetailsProvider() {

				public boolean isLoadPolicySetToUseLoadRules(String loadPolicy) {
					// The dynamic policy counts as using load rules exclusively only when a single
					// rule is given and the collection is null or empty. With a non-empty
					// collection the non-exclusive path runs, and getComponentLoadRules hands back
					// that collection.
					return (loadPolicy != null &&
							("useLoadRules".equals(loadPolicy) || //$NON-NLS-1$
							(LOAD_POLICY_USE_DYNAMIC_LOAD_RULES.equals(loadPolicy) &&
									(dynamicLoadRules == null || dynamicLoadRules.isEmpty()) && dynamicLoadRule != null))) ? true : false;
				}

				public ILoadRule2 getLoadRule(BuildScmLoadOptions loadOptions, IWorkspaceConnection wsConnection, IProgressMonitor progressMonitor) throws TeamRepositoryException {
					ILoadRule2 tempLoadRule = null;
					// Under the dynamic policy the supplied single rule is returned as is, even
					// when it is null.
					if (loadOptions.loadPolicy != null && LOAD_POLICY_USE_DYNAMIC_LOAD_RULES.equals(loadOptions.loadPolicy)) {
						tempLoadRule = dynamicLoadRule;
					} else {
						// Delegate to the default additional details provider.
						tempLoadRule = defaultAdditionalDetailsProvider.getLoadRule(loadOptions, wsConnection, monitor);
					}
					return tempLoadRule;
				}

				public Collection<IComponentHandle> getComponents(BuildScmLoadOptions loadOptions, ITeamRepository teamRepository) {
					// Delegate to the default additional details provider.
					return defaultAdditionalDetailsProvider.getComponents(loadOptions, repository);
				}

				public Collection<ILoadRule2> getComponentLoadRules(BuildScmLoadOptions loadOptions, IWorkspaceConnection wsConnection, IProgressMonitor progressMonitor) throws TeamRepositoryException {
					Collection<ILoadRule2> tempComponentLoadRules = null;
					if (loadOptions.loadPolicy != null && LOAD_POLICY_USE_DYNAMIC_LOAD_RULES.equals(loadOptions.loadPolicy)) {
						tempComponentLoadRules = dynamicLoadRules;
					} else {
						// Delegate to the default additional details provider.
						tempComponentLoadRules = defaultAdditionalDetailsProvider.getComponentLoadRules(loadOptions, wsConnection, monitor);
					}
					return tempComponentLoadRules;
				}

				// Same as the default provider plus useDynamicLoadRules. A null policy is still
				// accepted.
				public boolean isLoadPolicyValid(String loadPolicy) {
					return (loadPolicy == null || "useComponentLoadConfig".equals(loadPolicy) || //$NON-NLS-1$
							"useLoadRules".equals(loadPolicy) || //$NON-NLS-1$
							LOAD_POLICY_USE_DYNAMIC_LOAD_RULES.equals(loadPolicy));
				}

			}; // IBuildScmLoadOptionsAdditionalDetailsProvider

			// When the 'loadPolicy' is set to 'useDynamicLoadRules', the provided "componentLoadRuleUuids" value is discarded.
			if (LOAD_POLICY_USE_DYNAMIC_LOAD_RULES.equals(loadPolicy)) {
				// Dropping the rule UUIDs under the dynamic policy leaves the state-id snapshot
				// empty, so equality for such loads does not reflect the dynamic rules.
				// hasOptionsNotSupportedWithOptimizedIncrementalLoad reports true for this policy.
				if (logger.isTraceEnabled()) {
					logger.trace("loadPolicy set to useDynamicLoadRules. Setting componentLoadRuleUuids to null. Provided value for componentLoadRuleUuids is: " //$NON-NLS-1$
							+ componentLoadRuleUuids);
				}
				componentLoadRuleUuids = null;
			}

			BuildScmLoadOptions loadOptions = BuildScmLoadOptionsFactory.getInstance().createBuildScmLoadOptions(workspaceConnection, synchronizeLoad, fetchDestination,
					deleteDestinationBeforeFetch, loadMethod, loadPolicy, createFoldersForComponents,
					componentLoadConfig, includeComponents, componentUuids, componentLoadRuleUuids, preserveFileTimestamps, expandKeywords,
					repository, jenkinsAdditionalDetailsProvider, monitor);
			if (logger.isTraceEnabled()) {
				logger.trace("JenkinsBuildScmLoadOptionsFactory#getBuildScmLoadOptions: End."); //$NON-NLS-1$
			}
			return loadOptions;
		}

    }

    /**
     * Hooks that let a factory change how the load policy is read and where components and load
     * rules come from. The Jenkins factory supplies one that adds the dynamic load rules policy.
     */
    interface IBuildScmLoadOptionsAdditionalDetailsProvider {

			/**
			 * Returns true, if the specified load policy is set to use load rules for load.
			 *
			 * @param loadPolicy load_policy
			 * @return true, if the specified load policy is set to use load rules for load.
			 */
			boolean isLoadPolicySetToUseLoadRules(String loadPolicy);

			/**
			 * Fetches the load rule corresponding to the specified load options.
			 *
			 * @param loadOptions the Build SCM Load Options (BuildScmLoadOptions) for which the load rule needs to be collected.
			 * @param wsConnection the IWorkspaceConnection object corresponding to the load options.
			 * @param monitor monitor
			 * @return the load rule corresponding to the specified load options.
			 */
			ILoadRule2 getLoadRule(BuildScmLoadOptions loadOptions, IWorkspaceConnection wsConnection, IProgressMonitor monitor) throws TeamRepositoryException;

			/**
			 * Fetches the components corresponding to the specified load options.
			 *
			 * @param loadOptions the Build SCM Load Options (BuildScmLoadOptions) for which the components need to be collected.
			 * @param repository the ITeamRepository object.
			 * @return a collection of IComponentHandles corresponding to the specified load options.
			 */
			Collection<IComponentHandle> getComponents(BuildScmLoadOptions loadOptions, ITeamRepository repository);

			/**
			 * Fetches the load rules corresponding to the specified load options.
			 *
			 * @param loadOptions the Build SCM Load Options (BuildScmLoadOptions) for which the load rules need to be collected.
			 * @param wsConnection the IWorkspaceConnection object corresponding to the load options.
			 * @param monitor monitor
			 * @return the load rules corresponding to the specified load options.
			 */
			Collection<ILoadRule2> getComponentLoadRules(BuildScmLoadOptions loadOptions, IWorkspaceConnection wsConnection, IProgressMonitor monitor) throws TeamRepositoryException;

			/**
			 * Returns true if the specified load policy is either null or is one of
			 * the load policies known to the provider.
			 *
			 * @param loadPolicy load policy
			 * @return true, if the specified load policy is either null or is one of
			 * the load policies known to the provider.
			 */
			boolean isLoadPolicyValid(String loadPolicy);

		}

}
