package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task for fetching file contents in a workspace into a directory.
 * <p>
 * The task supports a number of attributes:
 * <ol>
 * <li>{@link TeamFetchTask#WORKSPACE_NAME} (Optional) - The name of the workspace to fetch. Required if the
 * <code>workspaceUUID</code> attribute is left blank.</li>
 * <li>{@link TeamFetchTask#WORKSPACE_UUID} (Optional) - The UUID of the workspace to fetch. Required if the
 * <code>workspaceName</code> attribute is left blank.</li>
 * <li>{@link TeamFetchTask#BUILD_RESULT_UUID} (Optional) - The build result UUID, if provided a workspace contribution is
 * added to the identified build result.</li>
 * <li>{@link TeamFetchTask#DESTINATION} (Required) - The destination directory to fetch to</li>
 * <li>{@link TeamFetchTask#CREATE_FOLDERS_FOR_COMPONENTS} (Optional) - The flag indicating if containing folders should be created for all components, false
 * by default.</li>
 * <li>{@link TeamFetchTask#MAX_SCM_CONTENT_THREADS} (Optional) - The number of threads to use when fetching files from the SCM repository.</li>
 * <li>{@link TeamFetchTask#COMPONENTS_TO_EXCLUDE_BY_UUID} (Optional) - The UUIDs of components to exclude if not specified all components are included. Note that
 * Specifying both <code>componentsToExcludeByName</code> and <code>componentsToExcludeByUUID</code> is not valid.</li>
 * <li>{@link TeamFetchTask#COMPONENTS_TO_EXCLUDE_BY_NAME} (Optional) - The names of components to exclude if not specified all components are included. Note that
 * Specifying both <code>componentsToExcludeByName</code> and <code>componentsToExcludeByUUID</code> is not valid.</li>
 * </ol>
 * <p>
 * A build result contribution of type buildWorkspace is produced if a <code>buildResultUUID</code> is provided.
 */
public final class TeamFetchTask extends AbstractTeamBuildTask {
    // Task attributes
    public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    public static final String WORKSPACE_NAME = "workspaceName"; //$NON-NLS-1$
    public static final String WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$
    public static final String DESTINATION = "destination"; //$NON-NLS-1$
    public static final String MAX_SCM_CONTENT_THREADS = "maxScmContentThreads"; //$NON-NLS-1$
    /**
     * Read once when the class loads. updateScmMaxContentThreads goes back to this value when no
     * thread count is given, so a limit set by an earlier task in the same JVM through the static
     * setter is not reused.
     */
    public static final int DEFAULT_MAX_CONTENT_THREADS = SCMPlatform.getMaxContentThreads();
    public static final String CREATE_FOLDERS_FOR_COMPONENTS = "createFoldersForComponents"; //$NON-NLS-1$
    public static final String COMPONENTS_TO_EXCLUDE_BY_UUID = "componentsToExcludeByUUID"; //$NON-NLS-1$
    public static final String COMPONENTS_TO_EXCLUDE_BY_UUID_DELIMITER = " "; //$NON-NLS-1$
    public static final String COMPONENTS_TO_EXCLUDE_BY_NAME = "componentsToExcludeByName"; //$NON-NLS-1$
    public static final String COMPONENTS_TO_EXCLUDE_BY_NAME_DELIMITER = ";"; //$NON-NLS-1$

    //
    // Task attribute fields
    //
    private String fWorkspaceName = null;
    private String fWorkspaceUUID = null;
    private String fBuildResultUUID = null;
    private File fDestination = null;
    private int fMaxScmContentThreads = 0;
    /**
     * Tells "not set" apart from an explicit 0. Zero passes validation, so the field value alone
     * cannot show whether the attribute was supplied.
     */
    private boolean fMaxScmContentThreadsProvided = false;
    private boolean fCreateFoldersForComponents = false;
    private String fComponentsToExcludeByUUID = null;
    private String fComponentsToExcludeByName = null;

    //
    // Internal fields
    //
    private Collection<IComponentHandle> fComponentsToExclude = Collections.EMPTY_LIST;
    /**
     * Filled by validateComponentsToExclude with the lookups for each name. doExecute reuses these
     * handles instead of querying the repository again.
     */
    private Map<String, List<IComponentHandle>> fKnownComponentCache = new HashMap<String, List<IComponentHandle>>();
    /**
     * Names that validation could not resolve. doExecute skips them without another lookup.
     */
    private Set<String> fUnknownComponentCache = new HashSet<String>();

    @SuppressWarnings("rawtypes")
    @Override
    protected void collectAntAttributes(List antAttributes) {
        antAttributes.add(new AntAttribute(WORKSPACE_NAME, fWorkspaceName, false));
        antAttributes.add(new UUIDListAntAttribute(COMPONENTS_TO_EXCLUDE_BY_UUID, fComponentsToExcludeByUUID, false, COMPONENTS_TO_EXCLUDE_BY_UUID_DELIMITER));
        antAttributes.add(new AntAttribute(COMPONENTS_TO_EXCLUDE_BY_NAME, fComponentsToExcludeByName, false));
        antAttributes.add(new UUIDAntAttribute(WORKSPACE_UUID, fWorkspaceUUID, false));
        antAttributes.add(new FileAntAttribute(DESTINATION, fDestination, true, false));
        antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, false));
        antAttributes.add(new BooleanAntAttribute(CREATE_FOLDERS_FOR_COMPONENTS, fCreateFoldersForComponents, false));

        // Adds a range check on top of the base integer validation. Zero is allowed; any negative
        // count is rejected.
        antAttributes.add(new IntAntAttribute(MAX_SCM_CONTENT_THREADS, fMaxScmContentThreads, false) {
            @Override
            public void validate() throws IllegalAntAttributeException {
                super.validate();
                if (fMaxScmContentThreads < 0) {
                    throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_INVALID_MAX_SCM_CONTENT_THREADS_VALUE, MAX_SCM_CONTENT_THREADS));
                }

            }
        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#doExecute()
     */
    @Override
    protected void doExecute() throws Exception {
        // Paired with shutDown in the finally block below.
        FileSystemCore.startUp();
        ITeamRepository teamRepository = getTeamRepository();
        RepositoryManager manager = getRepositoryManager();

        BuildWorkspaceDescriptor workspace = new BuildWorkspaceDescriptor(teamRepository, fWorkspaceUUID, fWorkspaceName);
        IWorkspace ws = workspace.getWorkspace(manager, getProgressMonitor());

        // Log the fetch
        if (isVerbose()) {
            String message = NLS.bind(AntMessages.TeamFetchTask_FETCH_WORKSPACE_TO_PATH, ws.getName(), fDestination.getAbsolutePath());
            log(message);
        }

        // At most one exclusion attribute can reach this point, because validation rejects both
        // together. UUIDs are checked first.
        if (fComponentsToExcludeByUUID != null) {
            fComponentsToExclude = new LoadComponents(getTeamRepository(), fComponentsToExcludeByUUID).getComponentHandles();
        } else if (fComponentsToExcludeByName != null) {
            fComponentsToExclude = new ArrayList<IComponentHandle>();
            Set<String> componentNamesSet = getSetOfComponentNamesFromString(fComponentsToExcludeByName, COMPONENTS_TO_EXCLUDE_BY_NAME_DELIMITER);
            if (componentNamesSet != null) {
                // One criteria object is reused for every name; setExactName overwrites the
                // previous name on each pass.
                IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
                for (String componentName : componentNamesSet) {
                    // Reuses the handles found during validation, so a name resolved there costs
                    // no second query.
                    if (fKnownComponentCache.containsKey(componentName)) {
                        fComponentsToExclude.addAll(fKnownComponentCache.get(componentName));
                    } else if (!fUnknownComponentCache.contains(componentName)) {
                        criteria.setExactName(componentName);
                        try {
                            // Integer.MAX_VALUE puts no practical limit on matches. Several
                            // components can share an exact name, and all of them are excluded.
                            Collection<IComponentHandle> components = SCMPlatform.getWorkspaceManager(getTeamRepository()).findComponents(criteria, Integer.MAX_VALUE, getProgressMonitor());
                            if (components.size() == 0) { // Should not happen as component name is validated but just in case
                                fUnknownComponentCache.add(componentName);
                            } else {
                                // Copied into a List because the cache holds Lists and
                                // findComponents here is typed as a Collection.
                                fKnownComponentCache.put(componentName, new ArrayList<IComponentHandle>(components));
                                fComponentsToExclude.addAll(components);
                            }
                        } catch (ItemNotFoundException e) {
                            fUnknownComponentCache.add(componentName);
                        }
                    }
                }
            }
        }

        // Update the file copy area
        try {
            // Must run before updateFileCopyArea so the thread limit applies to this fetch.
            updateScmMaxContentThreads(fMaxScmContentThreads);

            SourceControlUtility.updateFileCopyArea(manager, workspace, fDestination.getAbsolutePath(), fCreateFoldersForComponents, fComponentsToExclude, getProgressMonitor());
        } finally {
            FileSystemCore.shutDown();
        }

        // Add the file copy area as a workspace contribution
        if (fBuildResultUUID != null) {
            addWorkspaceContribution(ws);
        }
    }

    /**
     * This method takes a string with multiple items. The items in the string are delimited based on the delimiter passed in. Each of these items is converted to a
     * set of tokens which are returned as the set of strings parsed from the passed in string.
     * 
     * @param aString the string to parse.
     * @param delimiter that splits the string in to multiple items.
     * @return Set of Strings.
     */
    protected Set<String> getSetOfComponentNamesFromString(String aString, String delimiter) {
        // Returns null only when the string or delimiter is null. A string made only of delimiters
        // gives an empty set. Each character of the delimiter acts as a separator, empty tokens
        // are dropped, duplicates collapse and tokens are not trimmed. For example "a;b;;a; c"
        // gives {"a", "b", " c"}.
        if (aString != null && delimiter != null) {
            Set<String> names = new HashSet<String>();
            StringTokenizer st = new StringTokenizer(aString, delimiter);
            while (st.hasMoreTokens()) {
                names.add(st.nextToken());
            }
            return names;
        }

        return null;
    }

    @Override
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // Runs when either workspace attribute is validated, so the same pair check can run twice
        // with the same result. Exactly one of name or UUID must be set.
        if (isAttribute(theAttribute, WORKSPACE_NAME) || isAttribute(theAttribute, WORKSPACE_UUID)) {
            if (fWorkspaceName != null && fWorkspaceUUID != null) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID, new String[] { WORKSPACE_NAME, WORKSPACE_UUID }));
            } else if (fWorkspaceName == null && fWorkspaceUUID == null) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_WORKSPACE_REQUIRED, new String[] { WORKSPACE_NAME, WORKSPACE_UUID }));
            }
        }

        // Checks against the repository at validation time. Repository errors are wrapped in a
        // BuildException, not reported as an attribute error.
        if (isAttribute(theAttribute, BUILD_RESULT_UUID)) {
            try {
                validateIsOKToAddWorkspaceContribution();
            } catch (TeamRepositoryException exception) {
                throw new BuildException(exception);
            }
        }
        // Repository errors during the name lookups fail the build the same way.
        if (isAttribute(theAttribute, COMPONENTS_TO_EXCLUDE_BY_UUID) || isAttribute(theAttribute, COMPONENTS_TO_EXCLUDE_BY_NAME)) {
            try {
                validateComponentsToExclude();
            } catch (TeamRepositoryException exception) {
                throw new BuildException(exception);
            }
        }
        super.validateAttribute(theAttribute);
    }

    /**
     * Validates that it is possible to add a workspace contribution.
     * 
     * @throws IllegalAntAttributeException
     * @throws TeamRepositoryException
     */
    private void validateIsOKToAddWorkspaceContribution() throws IllegalAntAttributeException, TeamRepositoryException {
        if (fBuildResultUUID != null) {
            UUID buildResultUuid = null;
            try {
                // A malformed UUID string throws IllegalArgumentException, which is reported as an
                // invalid build result id.
                buildResultUuid = UUID.valueOf(fBuildResultUUID);
            } catch (IllegalArgumentException exception) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_NOT_VALID_BUILD_RESULT_ID, fBuildResultUUID), exception);
            }

            IItem item = null;
            IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(buildResultUuid, null);
            try {
                item = getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, getProgressMonitor());
            } catch (ItemNotFoundException exception) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_BUILD_RESULT_NOT_FOUND, fBuildResultUUID), exception);
            }
            // Rejects a UUID that names an item of another type.
            if (!(item instanceof IBuildResult)) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_WRONG_ITEM_TYPE_BUILD_RESULT, fBuildResultUUID, item.getItemType().getName()));
            }

            // Check if there already exist a build workspace contribution
            if (getTeamBuildClient().getBuildResultContributions(buildResultHandle, "buildWorkspace", getProgressMonitor()).length > 0) { //$NON-NLS-1$
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_MULTIPLE_WORKSPACES, fBuildResultUUID));
            }
        }
    }

    /**
     * Validate that the component and component id are valid for excluding components by UUID or by name.
     */
    private void validateComponentsToExclude() throws TeamRepositoryException {
        // Only one way of naming excluded components may be used.
        if (fComponentsToExcludeByUUID != null && fComponentsToExcludeByName != null) {
            throw new IllegalAntAttributeException(NLS.bind(//
                    AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_COMPONENT_NAMES_TO_EXCLUDE_AND_COMPONENT_UUIDS_TO_EXCLUDE, new String[] { COMPONENTS_TO_EXCLUDE_BY_UUID,
                            COMPONENTS_TO_EXCLUDE_BY_NAME }));
        } else if (fComponentsToExcludeByName != null) {
            Set<String> currentInvalidComponentNamesSet = new HashSet<String>();
            Set<String> componentNamesSet = getSetOfComponentNamesFromString(fComponentsToExcludeByName, COMPONENTS_TO_EXCLUDE_BY_NAME_DELIMITER);
            // The caches are rebuilt on each validation so entries from an earlier run of this
            // task object do not carry over into doExecute.
            fKnownComponentCache = new HashMap<String, List<IComponentHandle>>();
            fUnknownComponentCache = new HashSet<String>();
            if (componentNamesSet != null) {
                IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
                for (String componentName : componentNamesSet) {
                    try {
                        criteria.setExactName(componentName);
                        List<IComponentHandle> components = SCMPlatform.getWorkspaceManager(getTeamRepository()).findComponents(criteria, Integer.MAX_VALUE, getProgressMonitor());
                        if (components.size() == 0) {
                            currentInvalidComponentNamesSet.add(componentName);
                            fUnknownComponentCache.add(componentName);
                        } else {
                            // Stores the returned list itself; doExecute adds its elements to the
                            // exclusion list.
                            fKnownComponentCache.put(componentName, components);
                        }
                    } catch (ItemNotFoundException e) {
                        currentInvalidComponentNamesSet.add(componentName);
                        fUnknownComponentCache.add(componentName);
                    }

                }

                // Every unresolved name is collected before failing, so a single error lists them
                // all. The message is chosen by count. For example, {a, b} becomes "a", "b" with
                // each name quoted. The order follows the HashSet and is not fixed.
                if (!currentInvalidComponentNamesSet.isEmpty()) {
                    StringBuffer invalidComponentNamesBuffer = new StringBuffer();
                    int i = 0;
                    for (String component : currentInvalidComponentNamesSet) {
                        // Puts a separator before every name except the first.
                        if (i != 0) {
                            invalidComponentNamesBuffer.append(", "); //$NON-NLS-1$
                        }
                        invalidComponentNamesBuffer.append("\""); //$NON-NLS-1$
                        invalidComponentNamesBuffer.append(component);
                        invalidComponentNamesBuffer.append("\""); //$NON-NLS-1$
                        i++;
                    }
                    if (currentInvalidComponentNamesSet.size() == 1) {
                        throw new IllegalAntAttributeException(NLS.bind(//
                                AntMessages.TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME, invalidComponentNamesBuffer.toString()));
                    }
                    throw new IllegalAntAttributeException(NLS.bind(//
                            AntMessages.TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME, invalidComponentNamesBuffer.toString()));
                }
            }
        }
    }

    /**
     * Sets the destination directory for the fetched file contents.
     * 
     * @param destination
     *            The destination directory.
     */
    public void setDestination(File destination) {
        fDestination = destination;
    }

    /**
     * Sets the workspace name for the request.
     * 
     * @param workspaceName
     *            The workspace name.
     */
    public void setWorkspaceName(String workspaceName) {
        fWorkspaceName = workspaceName;
    }

    /**
     * Sets the workspace UUID for the request.
     * 
     * @param workspaceUUID
     *            The workspace UUID.
     */
    public void setWorkspaceUUID(String workspaceUUID) {
        fWorkspaceUUID = workspaceUUID;
    }

    /**
     * Sets the build result id for the request.
     * 
     * @param buildResultUUID
     *            The build result id to which the workspace contribution is added.
     */
    public void setBuildResultUUID(String buildResultUUID) {
        fBuildResultUUID = buildResultUUID;
    }

    /**
     * Sets the number of threads to use when fetching files from the SCM repository.
     * 
     * @param maxScmContentThreads
     *            The maximum number of threads to use when fetching files from the SCM repository.
     */
    public void setMaxScmContentThreads(int maxScmContentThreads) {
        fMaxScmContentThreads = maxScmContentThreads;
        // Records that the attribute was given, even when the value is 0.
        fMaxScmContentThreadsProvided = true;
    }

    /**
     * Sets whether to create containing folders for all components, false by default.
     * 
     * @param createFoldersForComponents
     *            The true or false flag.
     */
    public void setCreateFoldersForComponents(boolean createFoldersForComponents) {
        fCreateFoldersForComponents = createFoldersForComponents;
    }

    /**
     * Sets components to be excluded from the fetch by UUID.
     * 
     * @param componentsToExcludeByUUID components to remove from the fetch of a Workspace.
     */
    public void setComponentsToExcludeByUUID(String componentsToExcludeByUUID) {
        fComponentsToExcludeByUUID = componentsToExcludeByUUID;
    }

    /**
     * Sets components to be excluded from the fetch by name.
     * 
     * @param componentsToExcludeByName components to remove from the fetch of a Workspace.
     */
    public void setComponentsToExcludeByName(String componentsToExcludeByName) {
        fComponentsToExcludeByName = componentsToExcludeByName;
    }

    /**
     * Adds the workspace as a contribution to the build result.
     * 
     * @param workspace
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void addWorkspaceContribution(IWorkspace workspace) throws IllegalArgumentException, TeamRepositoryException {
        // The UUID format and the build result were checked during validation. Any check that
        // failed would have stopped the task before this point.
        IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(fBuildResultUUID), null);

        // Create the contribution
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // Same type id that validateIsOKToAddWorkspaceContribution searches for, so the rule of
        // one workspace per build result holds.
        contribution.setExtendedContributionTypeId("buildWorkspace"); //$NON-NLS-1$
        // The workspace contribution does not count toward the primary result.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(workspace.getName());
        contribution.setExtendedContribution(workspace);

        // Add the contribution
        getTeamBuildClient().addBuildResultContribution(resultHandle, contribution, getProgressMonitor());
    }

    private void updateScmMaxContentThreads(int numThreads) {
        // A negative count falls back to the default, as a second guard behind validate, which
        // already rejects negatives.
        if (fMaxScmContentThreadsProvided && numThreads >= 0) {
            SCMPlatform.setMaxContentThreads(numThreads);
        } else {
            SCMPlatform.setMaxContentThreads(DEFAULT_MAX_CONTENT_THREADS);
        }
    }
}
