/*
 * An Ant task that logs in to a team repository, finds the project area the build works in, and
 * loads the function, language, translator, resource and version definitions for one platform.
 * Other tasks then use it as a shared cache and gateway for saving or deleting those definitions.
 * execute() runs the subclass's initializePlatform first, then records the first executed instance
 * for getInstance(), finds the project area, fills the all-areas sets, and last calls the
 * subclass's getPlatformDependentDefintions hook. Each definition kind is cached twice: one set
 * covers every project area and is filled eagerly, and one covers only this project area and is
 * filled lazily. The save methods match by name to choose between update and create, and the
 * delete methods reset or refill both sets.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionParserFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * This task initializes the Ant environment for use by other toolkit tasks, 
 * and provides utility methods to perform common tasks such as logging 
 * in to the repository. Subclasses of this task must be extended for 
 * each target platform to determine the platform-specific definitions 
 * for the target platform. 
 */
public abstract class AbstractInitTask extends Task {

    /**
     * Initial capacity passed to every HashSet this class builds for cached definitions.
     */
    private static final int INITIAL_SIZE = 8;

    /**
     * Ant property holding the path of the running build file; when no repository address is
     * given, it is used to find the sharing information for the repository and the project area.
     */
    private static final String ANT_FILE = "ant.file"; //$NON-NLS-1$
    /**
     * A value that still starts with this prefix is an Ant property reference that was never
     * resolved, so isDefined treats it as unset.
     */
    private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
    /**
     * Ant property read at the end of execute(); its parsed boolean value becomes
     * ignoreDuplicateItemException.
     */
    private static final String PROPERTY_CHECK_DUPLICATE_ITEMS = "team.enterprise.systemdefinition.toolkit.checkDuplicateItems"; //$NON-NLS-1$
    /**
     * Pattern gives year-month-day, 24-hour time, milliseconds after a comma, and a trailing
     * space, with US locale symbols; used only by getDateString.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS ", Locale.US);

    public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$

    /**
     * Name or UUID string of the project area, as set from the build file; empty or unresolved
     * means detect it from the build file's sandbox.
     */
    private String fProjectArea;
    private String repositoryAddress;
    private String userId;
    private String password;
    /**
     * Set by subclasses in initializePlatform and passed as the platform filter in every
     * definition query, so it must be set before any set is loaded.
     */
    private ISystemDefinition.Platform platform;
    /**
     * Resolved in execute(); the delete methods and the ...InThisProjectArea getters dereference
     * it, so they need execute() to have run first.
     */
    private IProjectAreaHandle fProjectAreaHandle;
    private ITeamRepository fTeamRepository;
    /**
     * Item id of fProjectAreaHandle, set in execute() alongside it and used by the function and
     * version definition queries and deletes.
     */
    protected UUID fProjectAreaUUID;
    /**
     * Static, so it is shared by all task instances in the JVM; only the first instance whose
     * execute() reaches the assignment is stored, and later instances do not replace it.
     */
    private static AbstractInitTask primary = null;
    /**
     * Holds Boolean.parseBoolean of the checkDuplicateItems property, so it is true only when that
     * property is "true" in any letter case; a missing property gives false.
     */
    private boolean ignoreDuplicateItemException;

    /**
     * Created lazily by getSystemDefinitionClient and reused by every query, save and delete.
     */
    private ISystemDefinitionClient fSystemDefinitionClient;
    /**
     * All-areas sets: definitions of this platform from every project area, filled in execute()
     * and refilled after bulk deletes; new definitions are added by the save methods.
     */
    private Set<IFunctionDefinition> fFunctionDefinitionSet;
    private Set<ILanguageDefinition> fLanguageDefinitionSet;
    private Set<ITranslator> fTranslatorSet;
    private Set<IResourceDefinition> fResourceDefinitionSet;
    private Set<IVersionDefinition> fVersionDefinitionSet;
    /**
     * This-project-area sets: null until the matching getter first queries the repository; the
     * save methods match names against them, and the deletes clear or null them.
     */
    private Set<IFunctionDefinition> fFunctionDefinitionSetInThisProjectArea;
    private Set<ILanguageDefinition> fLanguageDefinitionSetInThisProjectArea;
    private Set<ITranslator> fTranslatorSetInThisProjectArea;
    private Set<IResourceDefinition> fResourceDefinitionSetInThisProjectArea;
    private Set<IVersionDefinition> fVersionDefinitionSetInThisProjectArea;

    /**
     * Returns the raw configured value, which may be a name, a UUID string, empty, or an
     * unresolved property reference.
     */
    public String getProjectArea() {
        return fProjectArea;
    }

    /**
     * @return Returns the repositoryAddress.
     */
    public String getRepositoryAddress() {
        return repositoryAddress;
    }

    /**
     * @param repositoryAddress
     *            The repositoryAddress to set.
     */
    public void setRepositoryAddress(String repositoryAddress) {
        this.repositoryAddress = repositoryAddress;
    }

    /**
     * @return Returns the userId.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            The userId to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Lets other tasks reach the shared init task; it throws a BuildException when no init task
     * has executed yet in this JVM.
     */
    public static AbstractInitTask getInstance() {
        if (primary == null)
            throw new BuildException(Messages.INIT_TASK_NOT_RUN);
        return primary;
    }

    /**
     * Accepts either a project area name or its UUID string; findProjectArea compares the value
     * against both.
     */
    public void setProjectArea(String projectArea) {
        this.fProjectArea = projectArea;
    }

    /**
     * Null until execute() has resolved the project area.
     */
    public IProjectAreaHandle getProjectAreaHandle() {
        return fProjectAreaHandle;
    }

    public ISystemDefinition.Platform getPlatform() {
        return platform;
    }

    protected void setPlatform(ISystemDefinition.Platform platform) {
        this.platform = platform;
    }

    /**
     * Check to see if language definition exists in this project area. 
     * If so its definition will be overwritten with new information, 
     * else the language definition will be added into the database.
     * 
     * @param langDef
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     * @throws ParserConfigurationException 
     * @throws TransformerException 
     * @throws TransformerFactoryConfigurationError 
     * @throws UnsupportedEncodingException 
     * @throws TransformerConfigurationException 
     */
    public void saveLanguageDefinition(ILanguageDefinition langDef) throws IllegalArgumentException, TeamRepositoryException,
            TransformerConfigurationException, UnsupportedEncodingException, TransformerFactoryConfigurationError,
            TransformerException, ParserConfigurationException {
        // Loading the this-area set here also ensures it is non-null for the add at the end of the
        // method, even after deleteAllLanguageDefinitions set it to null.
        Set<ILanguageDefinition> langDefs = getLanguageDefinitionsInThisProjectArea();
        boolean found = false;
        for (ILanguageDefinition ld : langDefs) {
            String name = ld.getName();
            // Names are compared with equals, so the match is case-sensitive; the first match
            // wins, and its UUID is taken over so the save below updates the stored definition
            // instead of creating another.
            if (name.equals(langDef.getName())) {
                found = true;
                log(NLS.bind(Messages.UPDATING_EXISTING_LANG_DEF, name), Project.MSG_INFO);
                langDef.setUuid(ld.getUuid());
                langDef.setIsNew(false);
                break;
            }
        }

        ISystemDefinitionClient client = getSystemDefinitionClient();

        // When no name matched, the definition goes in with its own UUID and new flag; the
        // read-back below relies on it carrying a UUID after this call.
        client.saveSystemDefinition(langDef, null);

        // Read it back from the repository so the stored definition can be logged.
        ILanguageDefinition langDefCreated = client.getLanguageDefinition(UUID.valueOf(langDef.getUuid()), null);
        // The XML is built from the copy read back from the repository, not from the argument, so
        // the log shows what was actually stored; for language definitions it is logged at verbose
        // level.
        String xml = getXmlString(langDefCreated);
        log(xml, Project.MSG_VERBOSE);
        // Only new definitions are added to the caches; for an update, the this-area set keeps the
        // object fetched earlier under the same name rather than the argument.
        if (!found) {
            fLanguageDefinitionSetInThisProjectArea.add(langDef);
            fLanguageDefinitionSet.add(langDef);
        }
    }

    /**
     * Save the translator to the repository.
     * 
     * @param translator translator to save
     * 
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     * @throws ParserConfigurationException 
     * @throws TransformerException 
     * @throws TransformerFactoryConfigurationError 
     * @throws UnsupportedEncodingException 
     * @throws TransformerConfigurationException 
     */
    public void saveTranslator(ITranslator translator) throws IllegalArgumentException, TeamRepositoryException,
            TransformerConfigurationException, UnsupportedEncodingException, TransformerFactoryConfigurationError,
            TransformerException, ParserConfigurationException {
        // Same update-or-create flow as saveLanguageDefinition: the name lookup in the this-area
        // translators decides whether the existing UUID is reused.
        Set<ITranslator> translators = getTranslatorsInThisProjectArea();
        String translatorName = translator.getName();
        boolean found = false;
        for (ITranslator t : translators) {
            // A name found here makes the save overwrite that translator; with no match, the
            // translator is created and then added to both caches below.
            if (t.getName().equals(translatorName)) {
                found = true;
                log(NLS.bind(Messages.UPDATING_EXISTING_TRANSLATOR, translatorName), Project.MSG_INFO);
                translator.setUuid(t.getUuid());
                translator.setIsNew(false);
                break;
            }
        }

        ISystemDefinitionClient client = getSystemDefinitionClient();

        client.saveSystemDefinition(translator, null);

        // Read it back from the repository so the stored definition can be logged.
        ITranslator translatorCreated = client.getTranslator(UUID.valueOf(translator.getUuid()), null);
        String xml = getXmlString(translatorCreated);
        // Translator XML is logged at debug level, so it appears only when Ant runs in debug mode.
        log(xml, Project.MSG_DEBUG);
        if (!found) {
            fTranslatorSetInThisProjectArea.add(translator);
            fTranslatorSet.add(translator);
        }
    }

    /**
     * Delete all language definitions within this project area
     * for this platform.
     * 
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     */
    public void deleteAllLanguageDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        // Deletes only the translators' sibling kind, language definitions, in this project area
        // for the current platform, logging each name before its deletion.
        ISystemDefinitionClient client = getSystemDefinitionClient();
        UUID projectAreaUuid = fProjectAreaHandle.getItemId();
        // Uses the three-argument UUID query, unlike the getters, which pass an extra false; a
        // null result means nothing is deleted, but the caches are still reset below.
        String[] languageDefinitionUuidStrings = client.getLanguageDefinitionUuids(projectAreaUuid, getPlatform(), null);
        if (languageDefinitionUuidStrings != null) {
            // Delete all language definitions in this project
            for (String langDefUuidString : languageDefinitionUuidStrings) {
                UUID uuid = UUID.valueOf(langDefUuidString);
                ILanguageDefinition langDef = client.getLanguageDefinition(uuid, null);
                log(NLS.bind(Messages.DELETE_LANG_DEF, langDef.getName()), Project.MSG_INFO);
                client.deleteLanguageDefinition(uuid, projectAreaUuid);
            }
        }
        // Setting the this-area set to null makes the next getLanguageDefinitionsInThisProjectArea
        // query the repository again; the all-areas set is rebuilt at once so other project areas'
        // definitions stay visible.
        fLanguageDefinitionSetInThisProjectArea = null;
        fLanguageDefinitionSet = getAllLanguageDefinitions();
    }

    /**
     * @return Returns the translators.
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     */
    public Set<ITranslator> getTranslators() throws IllegalArgumentException, TeamRepositoryException {
        // Returns the live cached set, so changes by callers affect later lookups; before
        // execute() it returns a new empty set that is not retained.
        return fTranslatorSet != null ? fTranslatorSet : new HashSet<ITranslator>();
    }

    /**
     * Delete the translators 
     * 
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     */
    public void deleteAllTranslators() throws IllegalArgumentException, TeamRepositoryException {
        // Same steps as deleteAllLanguageDefinitions, for translators: each is fetched only to log
        // its name, then deleted by UUID within this project area.
        ISystemDefinitionClient client = getSystemDefinitionClient();
        UUID projectAreaUuid = fProjectAreaHandle.getItemId();
        String[] translatorUuidStrings = client.getTranslatorUuids(projectAreaUuid, getPlatform(), null);
        for (String translatorUuidString : translatorUuidStrings) {
            UUID uuid = UUID.valueOf(translatorUuidString);
            ITranslator translator = client.getTranslator(uuid, null);
            log(NLS.bind(Messages.DELETE_TRANSLATOR, translator.getName()), Project.MSG_INFO);
            client.deleteTranslator(uuid, projectAreaUuid);
        }
        // Nulling the this-area set forces a fresh query on the next lookup, and the all-areas set
        // is reloaded to drop the deleted translators.
        fTranslatorSetInThisProjectArea = null;
        fTranslatorSet = getAllTranslators();
    }

    /**
     * @return Returns the language definitions.
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     */
    public Set<ILanguageDefinition> getLanguageDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        // Live cached set after execute(); before that, a new empty set each call.
        return fLanguageDefinitionSet != null ? fLanguageDefinitionSet : new HashSet<ILanguageDefinition>();
    }

    /**
     * Returns the project area whose name or UUID string equals nameOrUUID, or, when the value is
     * unset, the only project area or the one owning the build file's stream.
     */
    protected IProjectAreaHandle findProjectArea(String nameOrUUID) throws TeamRepositoryException {
        IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
        List<IProjectArea> projectAreas = null;
        IProjectAreaHandle projectAreaHandle = null;
        try {
            // Repository failures from the listing are wrapped in a BuildException by the catch
            // below, so callers see a build failure.
            projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
            if (projectAreas != null) {
                if (isDefined(nameOrUUID)) {
                    for (IProjectArea thisProjArea : projectAreas) {
                        // Name and UUID are checked in the same test, and the first area in list
                        // order that matches either one is returned; when none matches, the method
                        // falls through and returns null.
                        if (nameOrUUID.equals(thisProjArea.getName()) || nameOrUUID.equals(thisProjArea.getItemId().getUuidValue())) {
                            return thisProjArea;
                        }
                    }
                } else {
                    // With several project areas and no explicit value, the choice cannot be made
                    // from the list alone, so the build file's sandbox decides; if that also
                    // fails, the build stops with an error.
                    if (projectAreas.size() > 1) {
                        // Get the project area from the workspace that contains the
                        // local sandbox of the running Ant build file. 
                        projectAreaHandle = obtainProjectAreaHandle();
                        if (projectAreaHandle == null) {
                            throw new BuildException(Messages.MORE_THAN_ONE_PROJECT_AREAS_DEFINED);
                        }
                    } else {
                        // Pick the first (only) project area for the repository we're attached to.
                        projectAreaHandle = projectAreas.get(0);
                    }

                }
            }
            return projectAreaHandle;
        } catch (TeamRepositoryException ex) {
            throw new BuildException(ex);
        }
    }

    /**
     * Returns the cached repository connection, creating it on first use either from the explicit
     * address and credentials or from the sharing information of the build file's sandbox.
     */
    protected ITeamRepository getTeamRepository() throws TeamRepositoryException {
        if (fTeamRepository == null) {
            if (isDefined(getRepositoryAddress())) {

                // Logs in with the configured user and password and registers the repository with
                // the platform's repository service.
                fTeamRepository = getTeamRepository(getRepositoryAddress(), getUserId(), getPassword());

            } else {
                // No address was given, so the build file's location is mapped to a file resource
                // in the Eclipse workspace, and its sharing information names the repository.
                String buildFilePath = getProject().getProperty(ANT_FILE);
                IPath path = new Path(buildFilePath);
                final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);

                Object adapter = file.getAdapter(IShareable.class);
                if (adapter instanceof IShareable) {
                    IShareable shareable = (IShareable) adapter;
                    if (shareable != null) {
                        IShare share = null;
                        try {
                            // A FileSystemException leaves share null, which ends in the
                            // PROJECT_NOT_SHARED build failure below.
                            share = shareable.getShare(new NullProgressMonitor());
                        } catch (FileSystemException e) {
                            // ignore
                        }
                        if (share != null) {
                            ISharingDescriptor desc = share.getSharingDescriptor();
                            fTeamRepository = Utils.getTeamRepository(desc.getRepositoryId());
                            String repositoryUri = fTeamRepository.getRepositoryURI();
                            // Storing the discovered URI makes the address visible through
                            // getRepositoryAddress to code that reads it later.
                            setRepositoryAddress(repositoryUri);
                            log("repositoryUri=" + repositoryUri, Project.MSG_DEBUG); //$NON-NLS-1$
                            log("fTeamRepository=" + fTeamRepository, Project.MSG_DEBUG); //$NON-NLS-1$
                        }

                    }

                }

                // Reached when the file is not shared or its share could not be read; without a
                // repository no other step can run.
                if (fTeamRepository == null) {
                    throw new BuildException(Messages.PROJECT_NOT_SHARED);
                }
            }
        } else {
            // fTeamRepository may have already existed and been logged out 
            if (!fTeamRepository.loggedIn()) {
                fTeamRepository.login(new NullProgressMonitor());
            }
        }
        return fTeamRepository;
    }

    /**
     * Get the project area for the running Ant file from the owner of the
     * stream of the workspace that contains the local sandbox of the
     * running Ant build file. 
     * @return the project area handle, or null if it cannot be determined
     * @throws TeamRepositoryException 
     */
    private IProjectAreaHandle obtainProjectAreaHandle() throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle = null;
        // Uses the same build-file-to-share lookup as getTeamRepository, but reads the workspace
        // handle instead of the repository id.
        String buildFilePath = getProject().getProperty(ANT_FILE);
        IPath path = new Path(buildFilePath);
        final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
        Object adapter = file.getAdapter(IShareable.class);
        if (adapter instanceof IShareable) {
            IShareable shareable = (IShareable) adapter;
            if (shareable != null) {
                IShare share = null;
                try {
                    share = shareable.getShare(new NullProgressMonitor());
                    if (share != null) {
                        ISharingDescriptor desc = share.getSharingDescriptor();
                        // The connection handle is only available on the internal
                        // SharingDescriptor class, hence the cast.
                        SharingDescriptor sd = (SharingDescriptor) desc;
                        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) sd.getConnectionHandle();
                        log("workspaceHandle=" + workspaceHandle, Project.MSG_DEBUG); //$NON-NLS-1$
                        if (workspaceHandle != null) {
                            IItemManager itemManager = getTeamRepository().itemManager();
                            IWorkspace workspace = (IWorkspace) itemManager.fetchCompleteItem(workspaceHandle, 0,
                                    new NullProgressMonitor());
                            // A workspace is resolved to its default flow target stream, which
                            // throws a BuildException when there is none; the stream's owner then
                            // leads to the project area.
                            IWorkspace stream = getWorkspaceStream(workspace, getTeamRepository());
                            Assert.isNotNull(stream);
                            IAuditableHandle owner = stream.getOwner();
                            log("owner=" + owner, Project.MSG_DEBUG); //$NON-NLS-1$
                            // Only a process area owner (a project or team area) yields a result;
                            // for any other owner, the method returns null.
                            if (owner instanceof IProcessAreaHandle) {
                                IProcessArea processArea = (IProcessArea) itemManager.fetchCompleteItem(owner, 0,
                                        new NullProgressMonitor());
                                log("processArea=" + processArea, Project.MSG_DEBUG); //$NON-NLS-1$
                                if (processArea != null) {
                                    // A team area owner is mapped to its enclosing project area
                                    // here, so the caller always gets a project area handle.
                                    projectAreaHandle = processArea.getProjectArea();
                                    log("projectAreaHandle=" + projectAreaHandle, Project.MSG_DEBUG); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                } catch (FileSystemException e) {
                    // ignore
                }
            }
        }
        return projectAreaHandle;
    }

    /**
     * Pauses the current thread; an interruption only prints its stack trace and returns early.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the platform must be set before any definition query, and the caches must be
     * filled before the subclass hook runs.
     */
    public void execute() {
        try {
            initializePlatform();

            // Registers this instance for getInstance() before the repository work, so even if a
            // later step fails the first instance stays registered.
            if (primary == null)
                primary = this;

            // The handle is fetched in full and mapped through getProjectArea so that
            // fProjectAreaHandle always refers to a project area.
            IProjectAreaHandle handle = findProjectArea(getProjectArea());
            IProcessArea processArea = (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(handle, 0,
                    null);
            fProjectAreaHandle = processArea.getProjectArea();
            fProjectAreaUUID = fProjectAreaHandle.getItemId();

            // The all-areas sets are loaded eagerly, one repository pass per kind over every
            // project area; the this-area sets stay null until first requested.
            fFunctionDefinitionSet = getAllFunctionDefinitions();
            fLanguageDefinitionSet = getAllLanguageDefinitions();
            fTranslatorSet = getAllTranslators();
            fResourceDefinitionSet = getAllResourceDefinitions();
            fVersionDefinitionSet = getAllVersionDefinitions();
            // Subclass hook, called after all the caches exist, to load platform-specific
            // definitions.
            getPlatformDependentDefintions();

            ignoreDuplicateItemException = Boolean.parseBoolean(getProject().getProperty(PROPERTY_CHECK_DUPLICATE_ITEMS));
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Subclasses must call setPlatform here, since every later query filters by the platform.
     */
    protected abstract void initializePlatform();

    protected abstract void getPlatformDependentDefintions();

    /**
     * @param s value to check
     * @return true if the value is set and is not an unresolved build property
     */
    private static boolean isDefined(String s) {
        // Examples: null, "" and "${projectArea}" give false; "Area1" or a UUID string gives true.
        if (s != null && s.length() > 0 && !s.startsWith(BUILD_PROPERTY_PREFIX))
            return true;
        else
            return false;
    }

    /**
     * True only when the checkDuplicateItems property was "true" when execute() ran.
     */
    public boolean isIgnoreDuplicateItemException() {
        return ignoreDuplicateItemException;
    }

    /**
     * Given the UUID for a project area item, get its name. 
     * @param projectAreaUuid
     * @return the project area name, or null if the project area is not found
     * @throws TeamRepositoryException 
     */
    public final String getProjectAreaName(String projectAreaUuid) throws TeamRepositoryException {
        String name = null;
        // A handle is built straight from the UUID string, and only the "name" property is
        // fetched, which keeps the read small.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUuid),
                null);
        IProjectArea projectArea = (IProjectArea) getTeamRepository().itemManager().fetchPartialItem(projectAreaHandle,
                0, Collections.singletonList("name"), null);
        // A null fetch result gives a null name instead of an exception.
        if (projectArea != null) {
            name = projectArea.getName();
        }
        return name;
    }

    public void deleteAllFunctionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        ISystemDefinitionClient client = getSystemDefinitionClient();
        // Clears the client's query cache for function definitions and pauses before querying, so
        // the handle list reflects the repository's current state.
        client.deleteQueryCache("functiondefinition");
        sleep(250);

        List<ISystemDefinitionHandle> handleList = client.getAllSystemDefinitionHandles(fProjectAreaUUID, platform,
                "functiondefinition", null);

        // An empty or null handle list returns at once, leaving both caches and the query cache as
        // they were.
        if (handleList == null || handleList.size() <= 0) {
            return;
        }
        for (ISystemDefinitionHandle handle : handleList) {
            IFunctionDefinition functionDefinition = client.getFunctionDefinition(handle.getUuid(), null);
            log(NLS.bind(Messages.DELETE_FUNCTION_DEFINITION, functionDefinition.getName()), Project.MSG_INFO);
            // Each definition is fetched only so its name can be logged before it is deleted by
            // UUID in this project area.
            client.deleteFunctionDefinition(handle.getUuid(), fProjectAreaUUID);
        }
        // The query cache is cleared again after the deletes so that the reload below does not
        // return the definitions just removed.
        client.deleteQueryCache("functiondefinition");
        sleep(250);
        if (fFunctionDefinitionSetInThisProjectArea != null) {
            // The this-area set is emptied rather than nulled, so later lookups return the empty
            // set without querying the repository again.
            fFunctionDefinitionSetInThisProjectArea.clear();
        }
        fFunctionDefinitionSet = getAllFunctionDefinitions();

    }

    /**
     * Collects this platform's function definitions from every project area; unlike the language,
     * translator and resource loaders, a failure on one definition here aborts the whole load.
     */
    private Set<IFunctionDefinition> getAllFunctionDefinitions() throws TeamRepositoryException {
        Set<IFunctionDefinition> funcDefSet = new HashSet<IFunctionDefinition>(INITIAL_SIZE);

        IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
        ISystemDefinitionClient client = getSystemDefinitionClient();

        List<IProjectArea> projectAreas = null;
        List<ISystemDefinitionHandle> handleList = null;
        try {
            projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

            if (projectAreas != null) {
                for (IProjectArea thisProjArea : projectAreas) {
                    handleList = client.getAllSystemDefinitionHandles(thisProjArea.getItemId(), platform,
                            "functiondefinition", null);
                    for (ISystemDefinitionHandle handle : handleList) {
                        funcDefSet.add(client.getFunctionDefinition(handle.getUuid(), null));
                    }
                }
            }
        } catch (TeamRepositoryException ex) {
            // The repository exception is wrapped as a BuildException, so the checked exception in
            // the signature is not what callers see from this catch.
            throw new BuildException(ex);
        }

        return funcDefSet;
    }

    /**
     * Fetches directly from the repository by UUID, bypassing both caches.
     */
    public IFunctionDefinition getFunctionDefinition(UUID functionDefinitionUuid) throws TeamRepositoryException {
        ISystemDefinitionClient client = getSystemDefinitionClient();
        IFunctionDefinition functionDefinition = client.getFunctionDefinition(functionDefinitionUuid, null);
        return functionDefinition;
    }

    public Set<IFunctionDefinition> getFunctionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        // Live cached set after execute(); before that, a new empty set each call.
        return fFunctionDefinitionSet != null ? fFunctionDefinitionSet : new HashSet<IFunctionDefinition>();
    }

    /**
     * Queries the repository only on the first call, or after the set has been nulled; later calls
     * return the same set, which the save and delete methods update.
     */
    public Set<IFunctionDefinition> getFunctionDefinitionsInThisProjectArea() throws TeamRepositoryException {
        List<ISystemDefinitionHandle> handleList = null;
        if (fFunctionDefinitionSetInThisProjectArea == null) {
            fFunctionDefinitionSetInThisProjectArea = new HashSet<IFunctionDefinition>(INITIAL_SIZE);

            ISystemDefinitionClient client = getSystemDefinitionClient();

            handleList = client.getAllSystemDefinitionHandles(fProjectAreaUUID, platform, "functiondefinition",
                    null);
            for (ISystemDefinitionHandle handle : handleList) {
                fFunctionDefinitionSetInThisProjectArea.add(client.getFunctionDefinition(handle.getUuid(), null));
            }
        }
        return fFunctionDefinitionSetInThisProjectArea;
    }

    /**
     * Save the function definition in the repository
     * (includes updating an existing function definition
     * in this project area).
     * @param functionDefinition
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     * @throws ParserConfigurationException 
     * @throws TransformerException 
     * @throws TransformerFactoryConfigurationError 
     * @throws UnsupportedEncodingException 
     * @throws TransformerConfigurationException 
     */
    public void saveFunctionDefinition(IFunctionDefinition functionDefinition) throws IllegalArgumentException,
            TeamRepositoryException, TransformerConfigurationException, UnsupportedEncodingException,
            TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
        // Same update-or-create flow as the other save methods: a name match in this project area
        // reuses the stored UUID and marks the definition as not new.
        Set<IFunctionDefinition> funcDefs = getFunctionDefinitionsInThisProjectArea();
        boolean found = false;
        for (IFunctionDefinition fd : funcDefs) {
            String name = fd.getName();
            if (name.equals(functionDefinition.getName())) {
                found = true;
                log(NLS.bind(Messages.UPDATING_EXISTING_FUNCTION_DEFINITION, name), Project.MSG_INFO);
                functionDefinition.setUuid(fd.getUuid());
                functionDefinition.setIsNew(false);
                break;
            }
        }

        ISystemDefinitionClient client = getSystemDefinitionClient();

        // Creates the definition when no name matched, otherwise overwrites the matched one; the
        // UUID used for the read-back below comes from the argument in both cases.
        client.saveSystemDefinition(functionDefinition, null);

        // Read it back from the repository so the stored definition can be logged.
        IFunctionDefinition funcDefCreated = client.getFunctionDefinition(
                UUID.valueOf(functionDefinition.getUuid()), null);
        String xml = getXmlString(funcDefCreated);
        log(xml, Project.MSG_DEBUG);
        // Only newly created definitions are appended to the caches, so updating does not leave
        // two entries with one name in the this-area set.
        if (!found) {
            fFunctionDefinitionSetInThisProjectArea.add(functionDefinition);
            fFunctionDefinitionSet.add(functionDefinition);
        }
    }

    /**
     * Language definitions of this platform from every project area; a definition that fails to
     * load is skipped, so one bad item does not stop the others.
     */
    private Set<ILanguageDefinition> getAllLanguageDefinitions() throws TeamRepositoryException {
        Set<ILanguageDefinition> langDefSet = new HashSet<ILanguageDefinition>(INITIAL_SIZE);

        IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
        ISystemDefinitionClient client = getSystemDefinitionClient();

        List<IProjectArea> projectAreas = null;
        try {
            projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

            if (projectAreas != null) {
                for (IProjectArea thisProjArea : projectAreas) {
                    // A null UUID array for a project area is treated as no definitions.
                    String[] uuids = client.getLanguageDefinitionUuids(thisProjArea.getItemId(), getPlatform(), false, null);
                    if (uuids != null) {
                        for (String uuid : uuids) {
                            try {
                                langDefSet.add(client.getLanguageDefinition(UUID.valueOf(uuid), null));
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        } catch (TeamRepositoryException ex) {
            throw new BuildException(ex);
        }
        return langDefSet;
    }

    /**
     * @return Returns the languageDefinitions.
     * @throws TeamRepositoryException 
     */
    public Set<ILanguageDefinition> getLanguageDefinitionsInThisProjectArea() throws TeamRepositoryException {
        if (fLanguageDefinitionSetInThisProjectArea == null) {
            fLanguageDefinitionSetInThisProjectArea = new HashSet<ILanguageDefinition>(INITIAL_SIZE);

            ISystemDefinitionClient client = getSystemDefinitionClient();
            String[] languageDefinitionUuids = client.getLanguageDefinitionUuids(fProjectAreaHandle.getItemId(), getPlatform(), false,
                    null);
            for (String uuid : languageDefinitionUuids) {
                fLanguageDefinitionSetInThisProjectArea.add(client.getLanguageDefinition(UUID.valueOf(uuid), null));
            }
        }
        return fLanguageDefinitionSetInThisProjectArea;
    }

    /**
     * Same pattern as getAllLanguageDefinitions for translators: every project area, this
     * platform, per-item failures ignored.
     */
    private Set<ITranslator> getAllTranslators() throws TeamRepositoryException {
        Set<ITranslator> translatorSet = new HashSet<ITranslator>(INITIAL_SIZE);

        IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
        ISystemDefinitionClient client = getSystemDefinitionClient();

        List<IProjectArea> projectAreas = null;
        try {
            projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

            if (projectAreas != null) {
                for (IProjectArea thisProjArea : projectAreas) {
                    String[] translators = client.getTranslatorUuids(thisProjArea.getItemId(), getPlatform(), false, null);
                    if (translators != null) {
                        for (String translator : translators) {
                            try {
                                translatorSet.add(client.getTranslator(UUID.valueOf(translator), null));
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        } catch (TeamRepositoryException ex) {
            throw new BuildException(ex);
        }
        return translatorSet;
    }

    /**
     * Built on first call for this project area and platform; deleteAllResourceDefinitions nulls
     * it, while deleteResourceDefinitions removes single entries.
     */
    public Set<IResourceDefinition> getResourceDefinitionsInThisProjectArea() throws TeamRepositoryException {
        if (fResourceDefinitionSetInThisProjectArea == null) {
            ISystemDefinitionClient client = getSystemDefinitionClient();
            String[] resDefUuids = client.getResourceDefinitionUuids(fProjectAreaHandle.getItemId(), getPlatform(), false, null);

            fResourceDefinitionSetInThisProjectArea = new HashSet<IResourceDefinition>(INITIAL_SIZE);
            for (String uuid : resDefUuids) {
                fResourceDefinitionSetInThisProjectArea.add(client.getResourceDefinition(UUID.valueOf(uuid), null));
            }
        }
        return fResourceDefinitionSetInThisProjectArea;
    }

    /**
     * @return Returns the translators in this project area.
     * @throws TeamRepositoryException 
     */
    public Set<ITranslator> getTranslatorsInThisProjectArea() throws TeamRepositoryException {
        if (fTranslatorSetInThisProjectArea == null) {
            ISystemDefinitionClient client = getSystemDefinitionClient();
            String[] translatorUuids = client.getTranslatorUuids(fProjectAreaHandle.getItemId(), getPlatform(), false, null);

            fTranslatorSetInThisProjectArea = new HashSet<ITranslator>(INITIAL_SIZE);
            for (String uuid : translatorUuids) {
                fTranslatorSetInThisProjectArea.add(client.getTranslator(UUID.valueOf(uuid), null));
            }
        }
        return fTranslatorSetInThisProjectArea;
    }

    /**
     * Same steps as deleteAllFunctionDefinitions, for version definitions: clear the query cache
     * and pause, delete each one, clear and pause again, then reload.
     */
    public void deleteAllVersionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        ISystemDefinitionClient client = getSystemDefinitionClient();
        client.deleteQueryCache("versiondefinition");
        sleep(250);

        List<ISystemDefinitionHandle> handleList = client.getAllSystemDefinitionHandles(fProjectAreaUUID, platform,
                "versiondefinition", null);

        // With nothing to delete, it returns before touching either cache.
        if (handleList == null || handleList.size() <= 0) {
            return;
        }
        for (ISystemDefinitionHandle handle : handleList) {
            IVersionDefinition versionDefinition = client.getVersionDefinition(handle.getUuid(), null);
            log(NLS.bind(Messages.DELETE_VERSION_DEFINITION, versionDefinition.getName()), Project.MSG_INFO);
            client.deleteVersionDefinition(handle.getUuid(), fProjectAreaUUID);
        }
        client.deleteQueryCache("versiondefinition");
        sleep(250);
        // Emptied rather than nulled, so the next lookup returns an empty set without querying.
        if (fVersionDefinitionSetInThisProjectArea != null) {
            fVersionDefinitionSetInThisProjectArea.clear();
        }
        fVersionDefinitionSet = getAllVersionDefinitions();

    }

    /**
     * Collects this platform's version definitions from every project area, and a failure on any
     * item aborts the load with a BuildException.
     */
    private Set<IVersionDefinition> getAllVersionDefinitions() throws TeamRepositoryException {
        Set<IVersionDefinition> funcDefSet = new HashSet<IVersionDefinition>(INITIAL_SIZE);

        IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
        ISystemDefinitionClient client = getSystemDefinitionClient();

        List<IProjectArea> projectAreas = null;
        List<ISystemDefinitionHandle> handleList = null;
        try {
            projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
            if (projectAreas != null) {
                for (IProjectArea thisProjArea : projectAreas) {

                    handleList = client.getAllSystemDefinitionHandles(thisProjArea.getItemId(), platform,
                            "versiondefinition", null);
                    for (ISystemDefinitionHandle handle : handleList) {
                        funcDefSet.add(client.getVersionDefinition(handle.getUuid(), null));
                    }
                }
            }
        } catch (TeamRepositoryException ex) {
            throw new BuildException(ex);
        }

        return funcDefSet;
    }

    public Set<IVersionDefinition> getVersionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        // Live cached set after execute(); before that, a new empty set each call.
        return fVersionDefinitionSet != null ? fVersionDefinitionSet : new HashSet<IVersionDefinition>();
    }

    /**
     * Loaded once from this project area's version definition handles and then kept up to date by
     * saveVersionDefinition and deleteAllVersionDefinitions.
     */
    public Set<IVersionDefinition> getVersionDefinitionsInThisProjectArea() throws TeamRepositoryException {
        List<ISystemDefinitionHandle> handleList = null;
        if (fVersionDefinitionSetInThisProjectArea == null) {
            fVersionDefinitionSetInThisProjectArea = new HashSet<IVersionDefinition>(INITIAL_SIZE);

            ISystemDefinitionClient client = getSystemDefinitionClient();

            handleList = client.getAllSystemDefinitionHandles(fProjectAreaUUID, platform,
                    "versiondefinition", null);
            for (ISystemDefinitionHandle handle : handleList) {
                fVersionDefinitionSetInThisProjectArea.add(client.getVersionDefinition(handle.getUuid(), null));
            }
        }
        return fVersionDefinitionSetInThisProjectArea;
    }

    /**
     * Save the version definition in the repository
     * (includes updating an existing version definition
     * in this project area).
     * @param versionDefinition
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     * @throws ParserConfigurationException 
     * @throws TransformerException 
     * @throws TransformerFactoryConfigurationError 
     * @throws UnsupportedEncodingException 
     * @throws TransformerConfigurationException 
     */
    public void saveVersionDefinition(IVersionDefinition versionDefinition) throws IllegalArgumentException, TeamRepositoryException,
            TransformerConfigurationException, UnsupportedEncodingException, TransformerFactoryConfigurationError,
            TransformerException, ParserConfigurationException {
        // The matching is done by name, exactly as for function definitions, deciding whether the
        // stored UUID is reused.
        Set<IVersionDefinition> funcDefs = getVersionDefinitionsInThisProjectArea();
        boolean found = false;
        for (IVersionDefinition fd : funcDefs) {
            String name = fd.getName();
            if (name.equals(versionDefinition.getName())) {
                found = true;
                log(NLS.bind(Messages.UPDATING_EXISTING_VERSION_DEFINITION, name), Project.MSG_INFO);
                versionDefinition.setUuid(fd.getUuid());
                versionDefinition.setIsNew(false);
                break;
            }
        }

        ISystemDefinitionClient client = getSystemDefinitionClient();

        // Saves as an update when a name matched and as a new definition otherwise; the stored
        // copy is then read back for the debug log.
        client.saveSystemDefinition(versionDefinition, null);

        // Read it back from the repository so the stored definition can be logged.
        IVersionDefinition funcDefCreated = client.getVersionDefinition(UUID.valueOf(versionDefinition.getUuid()),
                null);
        String xml = getXmlString(funcDefCreated);
        log(xml, Project.MSG_DEBUG);
        // Only new definitions are added; an updated one is already represented in the this-area
        // set by the object fetched earlier.
        if (!found) {
            fVersionDefinitionSetInThisProjectArea.add(versionDefinition);
            fVersionDefinitionSet.add(versionDefinition);
        }
    }

    /**
     * @param workspace
     * @param repo
     * @return Either the workspace (if it is a stream) or the stream its default flow targets
     * @throws TeamRepositoryException 
     */
    private IWorkspace getWorkspaceStream(IWorkspace workspace, ITeamRepository repo) throws TeamRepositoryException {

        // A stream needs no resolution and is returned as given.
        if (workspace.isStream()) {
            return workspace;
        }
        IWorkspace stream = null;
        // The current flows are only reachable through the internal Workspace class, hence the
        // cast.
        Workspace ws = (Workspace) workspace;
        CurrentFlows flows = ws.getCurrentFlows();

        if (flows != null) {
            // Only the default accept flow is considered; a target that exists but is not a stream
            // is treated like no target.
            UUID defaultFlow = flows.getDefaultAcceptFlow();
            if (defaultFlow != null) {
                IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
                if (flowTargetHandle != null) {

                    IWorkspace flowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(flowTargetHandle, 0,
                            new NullProgressMonitor());
                    if (flowTarget.isStream()) {
                        stream = flowTarget;
                    }
                }
            }
        }
        // Fails the build, naming the workspace, when no stream can be found, so
        // obtainProjectAreaHandle never sees a null stream.
        if (stream == null) {
            throw new BuildException(NLS.bind(Messages.NO_CURRENT_FLOW_TARGET, ws.getName()));
        }
        return stream;

    }

    /**
     * Creating the client may trigger getTeamRepository, which may log in; the client is then
     * cached for the task's lifetime.
     */
    protected ISystemDefinitionClient getSystemDefinitionClient() throws IllegalArgumentException, TeamRepositoryException {
        if (fSystemDefinitionClient == null) {
            fSystemDefinitionClient = ClientFactory.getSystemDefinitionClient(getTeamRepository());
        }
        return fSystemDefinitionClient;
    }

    /**
     * The parameters are final because the anonymous login handler captures them and returns them
     * whenever the repository asks for credentials.
     */
    private ITeamRepository getTeamRepository(final String repositoryAddress, final String userId, final String password)
            throws TeamRepositoryException {
        log("Tries to login to " + repositoryAddress, Project.MSG_DEBUG); //$NON-NLS-1$
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryAddress);

        // The handler is registered before login so the challenge raised by login(null) can be
        // answered with these credentials.
        repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
            public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
                return new ITeamRepository.ILoginHandler.ILoginInfo() {

                    public String getUserId() {
                        return userId;
                    }

                    public String getPassword() {
                        return password;
                    }
                };
            }
        });

        repo.login(null);
        // Adding the logged-in repository to the platform's repository service makes it known
        // there under this address.
        TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);

        return repo;
    }

    /**
     * Check to see if resource definition exists in this project area. 
     * If so its definition will be overwritten with the values from
     * the new resource definition, else the new resource definition
     * will be added into the database.
     * 
     * @param resDef
     *            resource definition to save
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     * @throws ParserConfigurationException 
     * @throws TransformerException 
     * @throws TransformerFactoryConfigurationError 
     * @throws UnsupportedEncodingException 
     * @throws TransformerConfigurationException 
     */
    public void saveResourceDefinition(IResourceDefinition resDef) throws IllegalArgumentException, TeamRepositoryException,
            TransformerConfigurationException, UnsupportedEncodingException, TransformerFactoryConfigurationError,
            TransformerException, ParserConfigurationException {
        // The client is obtained before the lookup, and the lookup also ensures the this-area set
        // exists for the add at the end.
        ISystemDefinitionClient client = getSystemDefinitionClient();
        Set<IResourceDefinition> resDefs = getResourceDefinitionsInThisProjectArea();
        boolean found = false;
        for (IResourceDefinition rd : resDefs) {
            String name = rd.getName();
            // A case-sensitive name match takes over the stored definition's UUID, so its values
            // are overwritten by those of resDef.
            if (name.equals(resDef.getName())) {
                found = true;
                log(NLS.bind(Messages.UPDATING_EXISTING_RES_DEF, name), Project.MSG_INFO);
                resDef.setUuid(rd.getUuid());
                resDef.setIsNew(false);
                break;
            }
        }

        client.saveSystemDefinition(resDef, null);

        // Read it back from the repository so the stored definition can be logged.
        IResourceDefinition resDefCreated = client.getResourceDefinition(UUID.valueOf(resDef.getUuid()), null);
        String xml = getXmlString(resDefCreated);
        log(xml, Project.MSG_DEBUG);
        // Only new resource definitions enter the caches; for an update, the this-area set keeps
        // the earlier fetched object under that name.
        if (!found) {
            fResourceDefinitionSetInThisProjectArea.add(resDef);
            fResourceDefinitionSet.add(resDef);
        }
    }

    /**
     * @param systemDefinition
     * @return the XML form of the system definition
     * @throws ParserConfigurationException
     * @throws TransformerException 
     * @throws TransformerFactoryConfigurationError 
     * @throws UnsupportedEncodingException 
     * @throws TransformerConfigurationException 
     * @throws TeamRepositoryException 
     */
    protected String getXmlString(ISystemDefinition systemDefinition) throws TransformerConfigurationException,
            UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException,
            TeamRepositoryException {
        // The factory picks a parser matching the definition's kind, and that parser produces the
        // XML text.
        ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(systemDefinition);
        return parser.convertToXml(systemDefinition);
    }

    /**
     * Delete all of the resource definitions (within the
     * project for this platform).
     * @throws TeamRepositoryException 
     * @throws IllegalArgumentException 
     */
    public void deleteAllResourceDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        ISystemDefinitionClient client = getSystemDefinitionClient();

        // Assumes execute() has resolved the project area; only this project area's resource
        // definitions for the current platform are removed.
        UUID projectAreaUuid = getProjectAreaHandle().getItemId();
        String[] resDefUuidStrings = client.getResourceDefinitionUuids(projectAreaUuid, getPlatform(), null);
        for (String resDefUuidString : resDefUuidStrings) {
            UUID uuid = UUID.valueOf(resDefUuidString);
            IResourceDefinition resDef = client.getResourceDefinition(uuid, null);
            log(NLS.bind(Messages.DELETE_RES_DEF, resDef.getName()), Project.MSG_INFO);
            client.deleteResourceDefinition(uuid, projectAreaUuid);
        }
        // Nulling the this-area set forces a fresh query on next use, and the all-areas set is
        // reloaded without the deleted definitions.
        fResourceDefinitionSetInThisProjectArea = null;
        fResourceDefinitionSet = getAllResourceDefinitions();
    }

    /**
     * Delete resource definitions from the set in the repository that match a resource name rule
     * @param resourceNameRuleList
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public void deleteResourceDefinitions(List<ResourceNameRule> resourceNameRuleList) throws IllegalArgumentException,
            TeamRepositoryException {
        ISystemDefinitionClient client = getSystemDefinitionClient();
        UUID projectAreaUuid = getProjectAreaHandle().getItemId();
        // All resource definition handles of this project area and platform are listed, and each
        // definition is fetched to test its name against the rules.
        List<ISystemDefinitionHandle> systemDefinitionHandleList = client.getAllResourceDefinitionHandles(projectAreaUuid, getPlatform(),
                -1, null);
        for (ISystemDefinitionHandle systemDefinitionHandle : systemDefinitionHandleList) {
            IResourceDefinition resourceDefinition = client.getResourceDefinition(
                    systemDefinitionHandle.getUuid(), null);
            String resourceDefinitionUuid = resourceDefinition.getUuid();
            // Rules are tried in list order; the first one whose pattern matches the name causes
            // the deletion, and the break at the end stops further rules, so a definition is
            // deleted at most once.
            for (ResourceNameRule rule : resourceNameRuleList) {
                if (matchResourceNameRule(resourceDefinition.getName(), rule)) {
                    log(NLS.bind(Messages.DELETE_RES_DEF, resourceDefinition.getName()), Project.MSG_INFO);
                    client.deleteResourceDefinition(systemDefinitionHandle.getUuid(), projectAreaUuid);
                    if (fResourceDefinitionSetInThisProjectArea != null) {
                        // Entries are matched by UUID rather than by object identity, since the
                        // cached objects may be different instances from the one just fetched.
                        for (IResourceDefinition resourceDefinitionProject : fResourceDefinitionSetInThisProjectArea) {
                            if (resourceDefinitionProject != null && resourceDefinitionProject.getUuid().equals(resourceDefinitionUuid)) {
                                // Removing during a for-each is followed at once by a break, so
                                // the loop never advances the iterator after the set has changed.
                                fResourceDefinitionSetInThisProjectArea.remove(resourceDefinitionProject);
                                break;
                            }
                        }
                    }
                    if (fResourceDefinitionSet != null) {
                        for (IResourceDefinition resourceDefinitionOverall : fResourceDefinitionSet) {
                            if (resourceDefinitionOverall != null && resourceDefinitionOverall.getUuid().equals(resourceDefinitionUuid)) {
                                fResourceDefinitionSet.remove(resourceDefinitionOverall);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Determine if a given resource name matches the regular expression of a rule
     * @param name of the resource
     * @param rule rule holding the regular expression
     * @return true if name matches regular expression; otherwise false
     */
    private boolean matchResourceNameRule(String name, ResourceNameRule rule) {
        // A new Ant RegularExpression is built for every call, using the rule's match string as
        // its pattern.
        boolean result = false;
        // Create a RegularExpresion for the ant match string
        RegularExpression regularExpression = new RegularExpression();
        regularExpression.setPattern(rule.getMatch());
        // Get the regular expression of the pattern
        Regexp regexp = regularExpression.getRegexp(getProject());
        if (regexp.matches(name)) {
            result = true;
        }
        return result;
    }

    /**
     * @return Returns the resourceDefinitions for the platform.
     * @throws IllegalArgumentException 
     * @throws TeamRepositoryException 
     */
    public Set<IResourceDefinition> getResourceDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        // Live cached set after execute(); before that, a new empty set each call.
        return fResourceDefinitionSet != null ? fResourceDefinitionSet : new HashSet<IResourceDefinition>();
    }

    /**
     * @return Returns the set of resource definitions in all project areas
     * @throws TeamRepositoryException 
     */
    private Set<IResourceDefinition> getAllResourceDefinitions() throws TeamRepositoryException {
        // Unlike the language and translator loaders, this one has no null check on the UUID
        // array; failures on single definitions are still skipped.
        Set<IResourceDefinition> resDefNameSet = new HashSet<IResourceDefinition>(INITIAL_SIZE);

        IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
        ISystemDefinitionClient client = getSystemDefinitionClient();

        List<IProjectArea> projectAreas = null;
        try {
            projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

            if (projectAreas != null) {
                for (IProjectArea thisProjArea : projectAreas) {
                    UUID uuid = thisProjArea.getItemId();
                    String[] resDefUuids = client.getResourceDefinitionUuids(uuid, getPlatform(), false, null);
                    for (String resDefUuid : resDefUuids) {
                        try {
                            resDefNameSet.add(client.getResourceDefinition(UUID.valueOf(resDefUuid), null));
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }

        } catch (TeamRepositoryException ex) {
            throw new BuildException(ex);
        }
        return resDefNameSet;
    }

    /**
     * Formats the current time with DATE_FORMAT, ending with a trailing space.
     */
    public static String getDateString() {
        return DATE_FORMAT.format(new Date());
    }

    public Set<ISearchPath> getSearchPathsInThisProjectArea() throws TeamRepositoryException {
        return null;
    }

    /**
     * Looks up the metadata scanner client library on the repository, logging in if needed, and
     * returns its default scanner.
     */
    public IFileMetadataScanner getDefaultMetadataScanner() throws TeamRepositoryException {
        IMetadataScannerClientLibrary library = (IMetadataScannerClientLibrary) getTeamRepository().getClientLibrary(
                IMetadataScannerClientLibrary.class);
        return library.getDefaultMetadataScanner();
    }

}
