/*
 * Base Ant task that connects to a team repository, resolves the project area a build works
 * against, and caches system definitions (language definitions, translators, resource definitions,
 * function and version definitions) so later tasks in the same build can read, save and delete
 * them. The first instance whose execute runs becomes a static shared instance, which other tasks
 * reach through getInstance until clearInstance resets it. execute must run before the other
 * members are used, because it fixes the connection and the project-area handle and fills the
 * overall caches. Each kind keeps an overall set gathered from every project area and, for most
 * kinds, a lazily loaded set for the current project area. Save and delete methods update these
 * sets to match the repository, and subclasses supply the item types and load platform-dependent
 * definitions.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionParserFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.ItemHandleAwareHashSet;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.MatchRule;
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
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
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

public abstract class AbstractInitTask extends Task {
	/**
	 * Ant property holding the path of the running build file; used to find the Eclipse workspace
	 * file whose share names the repository and workspace when no repository address is given.
	 */
	private static final String ANT_FILE = "ant.file"; //$NON-NLS-1$
	/**
	 * A value still starting with this prefix is an Ant property reference that was never
	 * resolved, so isDefined treats it as unset.
	 */
	private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
	/**
	 * Project property read at the end of execute; Boolean.parseBoolean yields true only for the
	 * text true in any case, so an absent property leaves the flag false.
	 */
	private static final String PROPERTY_CHECK_DUPLICATE_ITEMS = "team.enterprise.systemdefinition.toolkit.checkDuplicateItems";
	/**
	 * The pattern ends with a space so the formatted time can be put directly in front of a
	 * message.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS ", Locale.US); //$NON-NLS-1$

	public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	private String fProjectArea;
	private String repositoryAddress;
	private String userId;
	private String password;
    /**
     * Handle of the project area resolved by execute; every project-area query and deleteAll
     * method scopes its search to it, so it is null until execute has run.
     */
    private IProjectAreaHandle fProjectAreaHandle;
    /**
     * Connection created lazily by getTeamRepository and reused for all later calls.
     */
    private ITeamRepository fTeamRepository;
	/**
	 * Static instance set by the first task whose execute runs; later instances do not replace it
	 * until clearInstance is called.
	 */
	private static AbstractInitTask primary = null;
	/**
	 * Set from the checkDuplicateItems project property during execute and read through
	 * isIgnoreDuplicateItemException.
	 */
	private boolean ignoreDuplicateItemException;
	/**
	 * Created on first use by getSystemDefinitionClient from the repository connection.
	 */
	private ISystemDefinitionModelClient fSystemDefinitionClient;
	/*
	 * Definitions fetched from the repository by the init task, kept as instance variables for reuse
	 * by later tasks.
	 */
	private ItemHandleAwareHashSet<IFunctionDefinition> fFunctionDefinitionSet;
	private ItemHandleAwareHashSet<ILanguageDefinition> fLanguageDefinitionSet;
	private ItemHandleAwareHashSet<ITranslator> fTranslatorSet;
	private ItemHandleAwareHashSet<IResourceDefinition> fResourceDefinitionSet;
	private ItemHandleAwareHashSet<IVersionDefinition> fVersionDefinitionSet;
	/**
	 * Caches scoped to the current project area, where null means not yet loaded. The
	 * InThisProjectArea getters fill them on first use, and the deleteAll methods set them back to
	 * null so the next access queries again.
	 */
	private ItemHandleAwareHashSet<IFunctionDefinition> fFunctionDefinitionSetInThisProjectArea;
	private ItemHandleAwareHashSet<ILanguageDefinition> fLanguageDefinitionSetInThisProjectArea;
	private ItemHandleAwareHashSet<ITranslator> fTranslatorSetInThisProjectArea;
	private ItemHandleAwareHashSet<IResourceDefinition> fResourceDefinitionSetInThisProjectArea;
	/**
	 * Platform class chosen by a subclass through setPlatform; the base class only stores it.
	 */
	private Class<? extends IPlatformObject> platform;

	public String getProjectArea() {
		return fProjectArea;
	}

	public String getRepositoryAddress() {
		return repositoryAddress;
	}

	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Throws a BuildException rather than returning null, so a task run before the init task fails
	 * with a readable message.
	 */
	public static AbstractInitTask getInstance() {
		if (primary == null) {
			throw new BuildException(Messages.INIT_TASK_NOT_RUN);
		}
		return primary;
	}

	/**
	 * Lets a later init task become the shared instance; without this call, execute on a new
	 * instance keeps the old one as primary.
	 */
	public static void clearInstance() {
		primary = null;
	}

	public void setProjectArea(String projectArea) {
		fProjectArea = projectArea;
	}

	protected Class<? extends IPlatformObject> getPlatform() {
		return platform;
	}

	protected void setPlatform(Class<? extends IPlatformObject> platform) {
		this.platform = platform;
	}

	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	/**
	 * Saves a language definition and updates the caches. The name check only decides the log
	 * message and whether to add to the caches: an existing name logs an update and adds nothing,
	 * while a new name goes into both the project-area set and the overall set. The save happens
	 * either way, and the stored definition is then fetched back in full and its XML logged at
	 * debug level.
	 */
	public void saveLanguageDefinition(ILanguageDefinition langDef)
			throws IllegalArgumentException, TeamRepositoryException,
			TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException {

		// Also loads the project-area cache if it is still null, which the add at the end relies
		// on.
		Set<ILanguageDefinition> langDefs = getLanguageDefinitionsInThisProjectArea();

		boolean found = false;
		for (ILanguageDefinition ld : langDefs) {
			String name = ld.getName();
			// Matching is by exact, case-sensitive name within the current project area only; a
			// definition with the same name in another project area does not count.
			if (name.equals(langDef.getName())) {
				found = true;
				log(NLS.bind(Messages.UPDATING_EXISTING_LANG_DEF, name), Project.MSG_INFO);
				break;
			}
		}

		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		client.saveSystemDefinition(langDef, null);

		// Log details of created language definition for verification purposes
		ILanguageDefinition langDefCreated = (ILanguageDefinition) client.fetchSystemDefinitionComplete(langDef, true, null);
		String xml = getXmlString(langDefCreated);
		log(xml, Project.MSG_DEBUG);

		if(!found) {
			fLanguageDefinitionSetInThisProjectArea.add(langDef);
			fLanguageDefinitionSet.add(langDef);
		}
	}

	/**
	 * Same flow as saveLanguageDefinition for translators: name lookup in the current project
	 * area, save, fetch back for the debug XML, then add to both translator caches only when the
	 * name was new.
	 */
	public void saveTranslator(ITranslator translator)
			throws IllegalArgumentException, TeamRepositoryException,
			TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException {

		Set<ITranslator> translators = getTranslatorsInThisProjectArea();
		String translatorName = translator.getName();
		boolean found = false;
		for (ITranslator t:translators) {
			if (t.getName().equals(translatorName)) {
				found = true;
				log(NLS.bind(Messages.UPDATING_EXISTING_TRANSLATOR, translatorName), Project.MSG_INFO);
				break;
			}
		}
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		client.saveSystemDefinition(translator, null);

		// Log details of created translator for verification purposes
		ITranslator translatorCreated = (ITranslator)client.fetchSystemDefinitionComplete(translator, true, null);
		String xml = getXmlString(translatorCreated);
		log(xml, Project.MSG_DEBUG);

		if(!found) {
			fTranslatorSetInThisProjectArea.add(translator);
			fTranslatorSet.add(translator);
		}
	}

	/**
	 * Deletes every language definition of the subclass's type in the current project area. The
	 * search asks only for the name property, which is enough for the log messages and the delete
	 * call. With preview set, names are logged and nothing is deleted.
	 */
	public void deleteAllLanguageDefinitions(boolean preview) throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> systemDefinitions=client.findSystemDefinitions(getLanguageDefinitionType(),
				fProjectAreaHandle, -1, true, Arrays.asList(new String [] {ISystemDefinition.NAME_PROPERTY}),
				null);
		if(systemDefinitions!=null){
			for(ISystemDefinition sysDef : systemDefinitions) {
				if (preview) {
					log(NLS.bind(Messages.DELETE_LANG_DEF_PREVIEW, sysDef.getName()), Project.MSG_INFO);
				} else {
					log(NLS.bind(Messages.DELETE_LANG_DEF, sysDef.getName()), Project.MSG_INFO);
					client.deleteSystemDefinition(sysDef, null);
				}
			}
		}
		// Runs in preview too: the project-area cache is dropped so the next read queries again,
		// and the overall set is rebuilt by scanning every project area.
		fLanguageDefinitionSetInThisProjectArea = null;	// Refresh
		fLanguageDefinitionSet = getAllLanguageDefinitions(); // Refresh
	}

	/**
	 * Rule-based variant that deletes only the project-area definitions whose name matches at
	 * least one rule.
	 */
	public void deleteAllLanguageDefinitions(boolean preview,
			List<? extends MatchRule> nameRules) throws IllegalArgumentException, TeamRepositoryException {
		// Called for its side effect of loading the project-area cache, because
		// deleteSystemDefinitions does nothing when that cache is null.
		getLanguageDefinitionsInThisProjectArea();
		deleteSystemDefinitions(preview, getLanguageDefinitionType(),
				preview ? Messages.DELETE_LANG_DEF_PREVIEW : Messages.DELETE_LANG_DEF,
				nameRules, fLanguageDefinitionSet, fLanguageDefinitionSetInThisProjectArea);
	}

	/**
	 * Shared delete loop that walks the cached project-area set instead of making a fresh
	 * repository query. A definition is chosen when its name matches any rule in nameRules; if
	 * message is null or empty, every definition is chosen and nameRules is not read. Outside
	 * preview, each chosen definition is deleted in the repository, removed from typeCachePA
	 * through the iterator, and the entry with the same item id is removed from typeCache.
	 */
	protected void deleteSystemDefinitions(boolean preview, IItemType itemType, String message,
			List<? extends MatchRule> nameRules,
			Set<? extends ISystemDefinition> typeCache, Set<? extends ISystemDefinition> typeCachePA) throws IllegalArgumentException, TeamRepositoryException {

		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		// Search result, current project area only
		if (typeCachePA !=null){
			Iterator<? extends ISystemDefinition> paIterator = typeCachePA.iterator();
			while(paIterator.hasNext()) {
				ISystemDefinition sysDef = paIterator.next();
				boolean shouldDelete = false;
				// The message also acts as the switch: callers passing one of the message
				// constants get rule matching, so an empty nameRules list then deletes nothing.
				if (message != null && !message.isEmpty()) {
					String name = sysDef.getName();
					for (MatchRule rule : nameRules) {
						if (matchResourceNameRule(name, rule)) {
							shouldDelete = true;
							break;
						}
					}
				} else {
					shouldDelete = true;
				}
				if(shouldDelete){
					log(NLS.bind(message,sysDef.getName()),Project.MSG_INFO);
					if (!preview) {
						client.deleteSystemDefinition(sysDef, null);
						// Removing through the iterator is what lets the set shrink while it is
						// being walked.
						paIterator.remove();
						// Remove the equivalent definition (of the same item id) from overall definition set
						if (typeCache!=null) {
							// Only the first entry with the same item id is removed, and the loop
							// breaks right after the remove, so the for-each never advances over
							// the changed set.
							for(ISystemDefinition sysDefOverall:typeCache){
								if(sysDefOverall!=null&&sysDefOverall.sameItemId(sysDef)){
									typeCache.remove(sysDefOverall);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/* (non-javadoc)
	 * See {@link com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask#getLanguageDefinitions}.
	 * If no systemdefinitions exist, an empty set is returned
	 */
	public Set<ITranslator> getTranslators() throws IllegalArgumentException, TeamRepositoryException {
		// Returns the live overall set once execute has loaded it, so callers that modify it
		// change the cache; before that it returns a new empty set that is not stored.
		return  (fTranslatorSet != null) ? fTranslatorSet : new ItemHandleAwareHashSet<ITranslator>();
	}

	/**
	 * Translator counterpart of deleteAllLanguageDefinitions: finds translators of the subclass's
	 * type in the current project area by name only, logs each, deletes unless previewing, then
	 * resets the project-area cache and rebuilds the overall set.
	 */
	public void deleteAllTranslators(boolean preview) throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> systemDefinitions = client.findSystemDefinitions(getTranslatorType(),
				fProjectAreaHandle, -1, true, Arrays.asList(new String[] { ISystemDefinition.NAME_PROPERTY }),
				null);
		if(systemDefinitions != null) {
			for(ISystemDefinition sysDef: systemDefinitions) {
				if (preview) {
					log(NLS.bind(Messages.DELETE_TRANSLATOR_PREVIEW, sysDef.getName()), Project.MSG_INFO);
				} else {
					log(NLS.bind(Messages.DELETE_TRANSLATOR, sysDef.getName()), Project.MSG_INFO);
					client.deleteSystemDefinition(sysDef, null);
				}
			}
		}
		fTranslatorSetInThisProjectArea = null;
		fTranslatorSet = getAllTranslators(); // Refresh
	}

	public void deleteAllTranslators(boolean preview,
			List<? extends MatchRule> nameRules) throws IllegalArgumentException, TeamRepositoryException {
		// Loads the project-area translator cache so the shared delete loop has a set to walk.
		getTranslatorsInThisProjectArea();
		deleteSystemDefinitions(preview, getTranslatorType(), preview ?
				Messages.DELETE_TRANSLATOR_PREVIEW : Messages.DELETE_TRANSLATOR,
						nameRules, fTranslatorSet, fTranslatorSetInThisProjectArea);
	}

	/* (non-javadoc)
	 * See {@link com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask#getLanguageDefinitions}.
	 * If no systemdefinitions exist, an empty set is returned
	 */
	public Set<ILanguageDefinition> getLanguageDefinitions() {
		// Same contract as getTranslators: the cached overall set once execute has run, otherwise
		// a fresh empty set.
		return (fLanguageDefinitionSet != null) ? fLanguageDefinitionSet : new ItemHandleAwareHashSet<ILanguageDefinition>() ;
	}

	/**
	 * Resolves the project area from a name or UUID string, or picks one when none is given. With
	 * a defined value, it returns the first project area whose name or UUID text equals it, and
	 * null if none does. Without one, a repository holding a single project area yields that area;
	 * with more, the area is derived from the stream behind the build file's workspace, and a
	 * BuildException is thrown if that fails.
	 */
	protected IProjectAreaHandle findProjectArea(String nameOrUUID) throws TeamRepositoryException {
	    IProcessItemService itemService = (IProcessItemService)getTeamRepository().getClientLibrary(IProcessItemService.class);

	    List<IProjectArea> projectAreas = null;
	    IProjectAreaHandle projectArea = null;
	    try {
	        projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
	        if (projectAreas != null) {
	            if (isDefined(nameOrUUID)) {
	                for(IProjectArea thisProjArea:projectAreas){
	                    // Both the display name and the UUID text are accepted; the name is
	                    // compared first, and both comparisons are exact.
	                    if (nameOrUUID.equals(thisProjArea.getName()) || nameOrUUID.equals(thisProjArea.getItemId().getUuidValue())) {
	                        projectArea = thisProjArea;
	                        break;
	                    }
	                }
	            }
	            else {
	                if (projectAreas.size()>1) {
	            		// Only reached when several project areas exist, so the choice must come
	            		// from the shared build file rather than a default.
	            		projectArea = obtainProjectAreaHandle();
	            		if (projectArea == null) {
	            			throw new BuildException(Messages.MORE_THAN_ONE_PROJECT_AREAS_DEFINED);
	            		}
	                }
	                else {
	                    projectArea = projectAreas.get(0);
	                }
	            }
	        }
	    }
	    catch(TeamRepositoryException ex){
	    	// Repository errors are rewrapped as BuildException so Ant reports them as a build
	    	// failure.
	    	throw new BuildException(ex);
	    }

		return projectArea;
	}

	/**
	 * Returns the cached connection and logs it in again if it is logged out. On the first call,
	 * an explicit repository address logs in with the configured user id and password. Without an
	 * address, the repository is taken from the share of the workspace file that holds the build
	 * file.
	 */
	protected ITeamRepository getTeamRepository() throws TeamRepositoryException {

		if (fTeamRepository==null) {
    	    if (isDefined(getRepositoryAddress())) {
    	    	fTeamRepository = getTeamRepository(getRepositoryAddress(), getUserId(), getPassword());
    	    } else {
    	    	// The build file must lie inside the Eclipse workspace for getFileForLocation to
    	    	// find it; the file's IShareable adapter then leads to its share.
    	    	String buildFilePath = getProject().getProperty(ANT_FILE);
    	    	IPath path = new Path(buildFilePath);
    	    	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
    	        Object o = file.getAdapter(IShareable.class);
    	        if (o instanceof IShareable) {
    	    		IShareable shareable=(IShareable)o;
    	           	if (shareable != null) {
    	    			IShare share = null;
    	    			try {
    	    				share = shareable.getShare(new NullProgressMonitor());
    	    			} catch(FileSystemException FSe) {
    	    				// Ignore it
    	    			}
    	    			// A failed share lookup leaves share null and falls through to the
    	    			// PROJECT_NOT_SHARED error below.
    	    			if (share != null) {
    	    				ISharingDescriptor desc = share.getSharingDescriptor();
    	    				fTeamRepository = Utils.getTeamRepository(desc.getRepositoryId());
    	    				String repositoryUri = fTeamRepository.getRepositoryURI();
    	    				// Records the derived address so getRepositoryAddress reports the
    	    				// repository in use.
    	    				setRepositoryAddress(repositoryUri);
    	    				log("repositoryUri=" + repositoryUri, Project.MSG_DEBUG);
    	    				log("fTeamRepository=" + fTeamRepository, Project.MSG_DEBUG);
    	    			}
    	    		}
    	        }
    	        if (fTeamRepository==null) {
    	        	throw new BuildException(Messages.PROJECT_NOT_SHARED);
    	        }
    	    }
		} else if(!fTeamRepository.loggedIn()) {
        	// Only an existing cached connection reaches here; it is logged in again if its
        	// session has ended.
        	fTeamRepository.login(new NullProgressMonitor());
		}
		return fTeamRepository;
	}

	/**
	 * Derives the project area from the build file's share. The share's descriptor gives the
	 * repository workspace, getWorkspaceStream finds its stream, and when that stream is owned by
	 * a process area, that area's project area is returned. Any other owner, a missing workspace
	 * handle or an ignored FileSystemException gives null.
	 */
	private IProjectAreaHandle obtainProjectAreaHandle() throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle=null;
    	String buildFilePath = getProject().getProperty(ANT_FILE);
    	IPath path = new Path(buildFilePath);
    	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
        Object o = file.getAdapter(IShareable.class);
        if (o instanceof IShareable) {
    		IShareable shareable=(IShareable)o;
           	if (shareable != null) {
    			IShare share = null;
    			try {
    				share = shareable.getShare(new NullProgressMonitor());
    				ISharingDescriptor desc = share.getSharingDescriptor();
    				// The connection handle is only reachable on the internal SharingDescriptor
    				// class, hence the cast.
    				SharingDescriptor sd=(SharingDescriptor)desc;
            		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) sd.getConnectionHandle();
            		log("workspaceHandle=" + workspaceHandle, Project.MSG_DEBUG);
            		// Locate handle to stream
            		if (workspaceHandle != null) {
            			IItemManager itemManager = getTeamRepository().itemManager();
            			// The complete item is needed because getWorkspaceStream reads the
            			// workspace's stream flag and current flows.
            			IWorkspace workspace=(IWorkspace) itemManager.fetchCompleteItem(workspaceHandle, 0, new NullProgressMonitor());
            			IWorkspace stream = getWorkspaceStream(workspace, getTeamRepository());
            			Assert.isNotNull(stream);
            			IAuditableHandle owner=stream.getOwner();
            			log("owner=" + owner, Project.MSG_DEBUG);
            			// Only process-area owners are handled; the project area is then read from
            			// the fully fetched process area.
            			if (owner instanceof IProcessAreaHandle) {
            				IProcessArea processArea =
            						(IProcessArea) itemManager.fetchCompleteItem(owner, 0, new NullProgressMonitor());
            				log("processArea=" + processArea, Project.MSG_DEBUG);
            				if (processArea != null) {
            					projectAreaHandle=processArea.getProjectArea();
            					log("projectAreaHandle=" + projectAreaHandle, Project.MSG_DEBUG);
            				}
            			}
            		}
    			} catch(FileSystemException FSe) {
    				// Ignore it
    			}
    		}
        }
		return projectAreaHandle;
	}

	/**
	 * Initializes the shared state used by every other member, and the order matters. The first
	 * instance becomes primary, then the project area is resolved and fetched to get its handle.
	 * Next the overall language, translator and resource sets are loaded from every project area,
	 * the subclass loads its own definitions, and last the duplicate-item flag is read. Any
	 * exception is rethrown as a BuildException, with primary already set.
	 */
	@Override
	public void execute() {
		try {
			if (primary==null) {
				primary = this;
			}

		    // The projectArea attribute may be null or an unresolved ${...} reference, and both
		    // cases lead to the automatic choice.
		    IProcessAreaHandle processAreaHandle = findProjectArea(getProjectArea());

			// Fetch project area 
			IProcessArea processArea = (IProcessArea)getTeamRepository().itemManager().fetchCompleteItem((IItemHandle)processAreaHandle, 0, null);
			// The fetched item supplies the handle stored in fProjectAreaHandle, which every
			// project-area query then uses.
			fProjectAreaHandle = processArea.getProjectArea();

			fLanguageDefinitionSet = getAllLanguageDefinitions();
			fTranslatorSet = getAllTranslators();
			fResourceDefinitionSet = getAllResourceDefinitions();
			// Runs after fProjectAreaHandle and the overall caches are set, so subclasses can rely
			// on both.
			getPlatformDependentDefintions();
			ignoreDuplicateItemException = Boolean.parseBoolean(getProject().getProperty(PROPERTY_CHECK_DUPLICATE_ITEMS));
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

	protected abstract void getPlatformDependentDefintions();

	private static boolean isDefined(String s) {
		// Example: null, a zero-length value, or ${projectArea} left unresolved by Ant are all
		// undefined, while MyArea is defined.
		if (s == null || s.length() <= 0 || s.startsWith(BUILD_PROPERTY_PREFIX)) {
			// not set, or still an unresolved build property reference
			return false;
		}
		return true;
	}

	public boolean isIgnoreDuplicateItemException() {
		return ignoreDuplicateItemException;
	}
	
	public final String getProjectAreaName(String projectAreaUuid) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUuid),
				null);
		return getProjectAreaName(projectAreaHandle);
	}
	
	public final String getProjectAreaName(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		String name = null;
		// Fetches only the name property instead of the complete item; null is returned if the
		// item manager gives back no item.
		IProjectArea projectArea = (IProjectArea) getTeamRepository().itemManager().fetchPartialItem(projectAreaHandle,
				0, Collections.singletonList("name"), null);
		if (projectArea != null) {
			name = projectArea.getName();
		} 
		return name;
	}	

	/*
	 * Get all Language definitions in the given repository by traversing the project areas. 
	 */
	private ItemHandleAwareHashSet<ILanguageDefinition> getAllLanguageDefinitions() throws TeamRepositoryException {
		// Collects results from all project areas, so the overall set spans the whole repository
		// and not just the current project area.
		ItemHandleAwareHashSet<ILanguageDefinition> langDefSet = new ItemHandleAwareHashSet<ILanguageDefinition>();
	    IProcessItemService itemService = (IProcessItemService)getTeamRepository().getClientLibrary(IProcessItemService.class);
	    ISystemDefinitionModelClient client = getSystemDefinitionClient();
	    List<IProjectArea> projectAreas = null;
	    
	    try {
	        projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
	        if (projectAreas != null) {
	            for(IProjectArea thisProjArea:projectAreas){
	            	// One complete query per project area, so a repository with N areas is asked N
	            	// times after the area lookup.
	            	List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(getLanguageDefinitionType(),
							thisProjArea, -1, false, null);
	            	for(ISystemDefinition def:defs) {
	            		langDefSet.add(def);
	            	} 
	            }
	        }
	    }
	    catch(TeamRepositoryException ex){
	    	// Failures surface as a BuildException rather than as a partial set.
	    	throw new BuildException(ex);
	    }
	    return langDefSet;
	}

	/**
	 * Item types supplied by the subclass; every query for languages, translators and resources
	 * goes through them, so the platform decides which definitions the base class sees.
	 */
	protected abstract IItemType getLanguageDefinitionType();

	protected abstract IItemType getTranslatorType();

	protected abstract IItemType getResourceDefinitionType();

	/**
	 * Lazily loads the complete language definitions of the current project area once and returns
	 * the live cached set; later calls reuse it until a deleteAll method resets it.
	 * fProjectAreaHandle must already be set by execute.
	 */
	public ItemHandleAwareHashSet<ILanguageDefinition> getLanguageDefinitionsInThisProjectArea() throws TeamRepositoryException {
		if (fLanguageDefinitionSetInThisProjectArea==null) {
			fLanguageDefinitionSetInThisProjectArea = new ItemHandleAwareHashSet<ILanguageDefinition>();
			ISystemDefinitionModelClient client = getSystemDefinitionClient();
			List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(getLanguageDefinitionType(),
					fProjectAreaHandle, -1, false, null);
			for(ISystemDefinition def:defs) {
				fLanguageDefinitionSetInThisProjectArea.add(def);
			}
		}
		return fLanguageDefinitionSetInThisProjectArea;
	}
	
	/*
	 * Get all translators in the given repository by traversing the project areas. 
	 */
	private ItemHandleAwareHashSet<ITranslator> getAllTranslators() throws TeamRepositoryException {
		// Same scan as getAllLanguageDefinitions, using the subclass's translator type.
		ItemHandleAwareHashSet<ITranslator> translatorSet = new ItemHandleAwareHashSet<ITranslator>();
	    IProcessItemService itemService = (IProcessItemService)getTeamRepository().getClientLibrary(IProcessItemService.class);
	    ISystemDefinitionModelClient client = getSystemDefinitionClient();
	    List<IProjectArea> projectAreas = null;
	    try {
	        projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
	        if (projectAreas != null) {
	            for(IProjectArea thisProjArea:projectAreas){
	            	List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(getTranslatorType(),
							thisProjArea, -1, false, null);
	            	for(ISystemDefinition def:defs) {
	            		translatorSet.add(def);
	            	} 
	            }
	        }
	    }
	    catch(TeamRepositoryException ex){
	    	throw new BuildException(ex);
	    }
	    return translatorSet;
	}

	/**
	 * Lazily loads the resource definitions of the current project area once.
	 * saveResourceDefinition and the delete methods then update this same set in place.
	 */
	public ItemHandleAwareHashSet<IResourceDefinition> getResourceDefinitionsInThisProjectArea() throws TeamRepositoryException {
		if(fResourceDefinitionSetInThisProjectArea == null) {
			ISystemDefinitionModelClient client = getSystemDefinitionClient();
			fResourceDefinitionSetInThisProjectArea = new ItemHandleAwareHashSet<IResourceDefinition>();
			List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(getResourceDefinitionType(),
					fProjectAreaHandle, -1, false, null);
			for (ISystemDefinition def : defs) {
				fResourceDefinitionSetInThisProjectArea.add(def);
			}
		}
		return fResourceDefinitionSetInThisProjectArea;
	}

	/**
	 * Translator counterpart of the lazy project-area loader; returns the live cached set.
	 */
	public Set<ITranslator> getTranslatorsInThisProjectArea() throws TeamRepositoryException {
		if (fTranslatorSetInThisProjectArea == null) {
			ISystemDefinitionModelClient client = getSystemDefinitionClient();
			fTranslatorSetInThisProjectArea = new ItemHandleAwareHashSet<ITranslator>();
			List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(getTranslatorType(), fProjectAreaHandle, -1, false, null);
			for(ISystemDefinition def:defs){
				fTranslatorSetInThisProjectArea.add(def);
			}
		}
		return fTranslatorSetInThisProjectArea;
	}

	/**
	 * Returns the workspace itself when it is a stream. Otherwise it follows the default accept
	 * flow to a stream, and throws a BuildException naming the workspace when there is no such
	 * flow or its target is not a stream.
	 */
	private IWorkspace getWorkspaceStream(IWorkspace workspace, ITeamRepository repo) throws TeamRepositoryException {
		// If workspace is stream, return it
		if (workspace.isStream()) {
			return workspace;
		}
		// Lookup the acceptlist and find the stream
		// that is referenced by the Current Flow Default Accept Flow.
		// This is a heuristic algorithm and might not deliver
		// the expected result if there are multiple choices
		// available and the user has not marked her choice
		// as a current flow default or make frequent switches of
		// the default flow.
		IWorkspace stream = null;
		// Current flows are only exposed on the internal Workspace class.
		Workspace ws=(Workspace) workspace;
		CurrentFlows flows=ws.getCurrentFlows();
		if (flows != null) {

			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				// The flow target is known only by UUID, so a handle is built and the complete
				// item fetched to test isStream.
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					IWorkspace flowTarget=(IWorkspace) repo.itemManager().fetchCompleteItem(flowTargetHandle, 0, new NullProgressMonitor());
					if(flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		if (stream == null) {
			throw new BuildException(NLS.bind(Messages.NO_CURRENT_FLOW_TARGET, ws.getName()));
		}
		return stream;
	}

	/**
	 * Created once per instance; the first call may open and log in the repository connection
	 * through getTeamRepository.
	 */
	public final ISystemDefinitionModelClient getSystemDefinitionClient() throws IllegalArgumentException, TeamRepositoryException {
		if (fSystemDefinitionClient == null) {
			fSystemDefinitionClient = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
		}
		return fSystemDefinitionClient;
	}

	/**
	 * Logs in to the given address with a login handler that answers every challenge with the
	 * captured user id and password. It then adds the repository to the team platform's repository
	 * service.
	 */
	private ITeamRepository getTeamRepository(final String repositoryAddress, final String userId, final String password)
			throws TeamRepositoryException {
		log("Tries to login to " + repositoryAddress, Project.MSG_DEBUG);
		ITeamRepository repo=TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryAddress);
		repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
		    public ITeamRepository.ILoginHandler.ILoginInfo challenge(final ITeamRepository repository) {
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
		// No progress monitor is passed, and login failures propagate to the caller as
		// TeamRepositoryException.
		repo.login(null);
		TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
		return repo;
	}

	/**
	 * Resource definition counterpart of saveLanguageDefinition. On a new name, the definition is
	 * added to the project-area set and to the overall set, which execute must have loaded.
	 */
	public void saveResourceDefinition(IResourceDefinition resDef)
			throws IllegalArgumentException, TeamRepositoryException,
			TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException {

		ISystemDefinitionModelClient client = getSystemDefinitionClient();

		Set<IResourceDefinition> resDefs = getResourceDefinitionsInThisProjectArea();

		boolean found = false;
		for (IResourceDefinition rd:resDefs) {
			String name = rd.getName();
			if (name.equals(resDef.getName())) {
				found = true;
				log(NLS.bind(Messages.UPDATING_EXISTING_RES_DEF, name), Project.MSG_INFO);
				break;
			}
		}

		client.saveSystemDefinition(resDef, null);

		// Log Resource Definition for verification and error detection purposes
		IResourceDefinition resDefCreated = (IResourceDefinition)client.fetchSystemDefinitionComplete(resDef, true, null);
		String xml = getXmlString(resDefCreated);
		log(xml, Project.MSG_DEBUG);

		if(!found) {
			fResourceDefinitionSetInThisProjectArea.add(resDef);
			fResourceDefinitionSet.add(resDef);
		}

	}

	/**
	 * Converts a definition to XML with the parser the factory picks for its kind; when no parser
	 * exists, toString is returned instead, so the debug log always gets some output.
	 */
	protected String getXmlString(ISystemDefinition systemDefinition) throws TransformerConfigurationException,
			UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException, TeamRepositoryException {
		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(systemDefinition);
		if (parser == null)
			return systemDefinition.toString();
		return parser.convertToXml(systemDefinition);
	}

	protected abstract void initializePlatform();

	/**
	 * Resource counterpart of deleteAllLanguageDefinitions, including the reset of the
	 * project-area cache and the full rebuild of the overall set even in preview.
	 */
	public void deleteAllResourceDefinitions(boolean preview) throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> systemDefinitions=client.findSystemDefinitions(getResourceDefinitionType(),
				fProjectAreaHandle, -1, true, Arrays.asList(new String [] {ISystemDefinition.NAME_PROPERTY}),
				null);
		if(systemDefinitions!=null){
			for(ISystemDefinition sysDef : systemDefinitions) {
				if (preview) {
					log(NLS.bind(Messages.DELETE_RES_DEF_PREVIEW, sysDef.getName()), Project.MSG_INFO);
				} else {
					log(NLS.bind(Messages.DELETE_RES_DEF, sysDef.getName()), Project.MSG_INFO);
					client.deleteSystemDefinition(sysDef, null);
				}
			}
		}
		fResourceDefinitionSetInThisProjectArea = null;
		fResourceDefinitionSet = getAllResourceDefinitions();
	}

	/**
	 * Deletes the current project area's resource definitions whose names match any rule, walking
	 * the cached set. Outside preview, each match is deleted in the repository, removed from the
	 * project-area set, and removed by item id from the overall set.
	 */
	public void deleteResourceDefinitions(boolean preview, List<ResourceNameRule> resourceNameRuleList) throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		Set<IResourceDefinition> paResourceDefinitions = getResourceDefinitionsInThisProjectArea();

		Iterator<IResourceDefinition> paIterator = paResourceDefinitions.iterator();
		outerLoop: while (paIterator.hasNext()) {
			IResourceDefinition resourceDefinition = paIterator.next();
			for (ResourceNameRule rule : resourceNameRuleList) {
				if (matchResourceNameRule(resourceDefinition.getName(), rule)) {
					if(preview) {
						log(NLS.bind(Messages.DELETE_RES_DEF_PREVIEW, resourceDefinition.getName()), Project.MSG_INFO);
					} else {
						log(NLS.bind(Messages.DELETE_RES_DEF, resourceDefinition.getName()), Project.MSG_INFO);
						client.deleteSystemDefinition(resourceDefinition, null);
						paIterator.remove();
						if (fResourceDefinitionSet != null) {
							for(IResourceDefinition resourceDefinitionOverall:fResourceDefinitionSet){
								if(resourceDefinitionOverall!=null&&resourceDefinitionOverall.sameItemId(resourceDefinition)){
									fResourceDefinitionSet.remove(resourceDefinitionOverall);
									break;
								}
							}
						}
					}
					// Moves to the next definition after the first matching rule, so a definition
					// matched by two rules is logged and deleted once and iterator.remove is never
					// called twice for it.
					continue outerLoop;
				}
			}
		}
	}

	/**
	 * Compiles rule.getMatch through Ant's RegularExpression type, which picks the regex
	 * implementation configured for the project; the pattern is compiled again on every call.
	 */
	private boolean matchResourceNameRule(String name, MatchRule rule) {
		boolean result = false;
		RegularExpression regularExpression = new RegularExpression();
		regularExpression.setPattern(rule.getMatch());
		Regexp regexp = regularExpression.getRegexp(getProject());
		if (regexp.matches(name)) {
			result = true;
		}
		return result;
	}

	/**
	 * Linear search of the overall resource cache by item id; returns null when the cache is
	 * empty, not loaded, or holds no such id.
	 */
	public IResourceDefinition getResourceDefinition(UUID definitionUUID)
			throws IllegalArgumentException, TeamRepositoryException {
		Set<IResourceDefinition> resDefs = getResourceDefinitions();
		if (!resDefs.isEmpty()) {
			for (IResourceDefinition resDef:resDefs) {
				if (resDef.getItemId().equals(definitionUUID)) {
					return resDef;
				}
			}
		}
		return null;
	}

	/* (non-javadoc)
	 * See {@link com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask#getLanguageDefinitions}.
	 * If no systemdefinitions exist, an empty set is returned
	 */
	public Set<IResourceDefinition> getResourceDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		// Returns the live cached set once execute has run, otherwise a new empty set.
		return  (fResourceDefinitionSet != null) ? fResourceDefinitionSet : new ItemHandleAwareHashSet<IResourceDefinition>();
	}

	/**
	 * Scans every project area for the subclass's resource definition type, mirroring the language
	 * and translator scans.
	 */
	private ItemHandleAwareHashSet<IResourceDefinition> getAllResourceDefinitions() throws TeamRepositoryException {
		ItemHandleAwareHashSet<IResourceDefinition> resDefNameSet = new ItemHandleAwareHashSet<IResourceDefinition>();
	    IProcessItemService itemService = (IProcessItemService)getTeamRepository().getClientLibrary(IProcessItemService.class);
	    ISystemDefinitionModelClient client = getSystemDefinitionClient();
	    List<IProjectArea> projectAreas = null;

	    try {
	        projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
	        if (projectAreas != null) {
	            for(IProjectArea thisProjArea:projectAreas){
	            	List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(getResourceDefinitionType(),
							thisProjArea, -1, false, null);
	            	for(ISystemDefinition def:defs) {
	            		resDefNameSet.add(def);
	            	}
	            }
	        }
	    }
	    catch(TeamRepositoryException ex){
	    	throw new BuildException(ex);
	    }
	    return resDefNameSet;
	}

	public static String getDateString() {
		// Formats the current time with the shared pattern: year-month-day, then hours, minutes,
		// seconds and milliseconds, followed by a space.
		return DATE_FORMAT.format(new Date());
	}

	public Set<ISearchPath> getSearchPathsInThisProjectArea() throws TeamRepositoryException {
		return null;
	}

	public IFileMetadataScanner getDefaultMetadataScanner() throws TeamRepositoryException {
		// Obtained through the repository's client library, so the connection is opened first if
		// needed.
		IMetadataScannerClientLibrary library = (IMetadataScannerClientLibrary)getTeamRepository().getClientLibrary(IMetadataScannerClientLibrary.class);
		return library.getDefaultMetadataScanner();
	}

	/**
	 * Deletes every function definition in the current project area with no preview mode, then
	 * resets the project-area cache and rebuilds the overall set from all project areas.
	 */
	public void deleteAllFunctionDefinitions() throws IllegalArgumentException, TeamRepositoryException {

		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> funcDefs = client.findSystemDefinitions(IFunctionDefinition.ITEM_TYPE, fProjectAreaHandle, -1, true,
				Arrays.asList(new String [] {ISystemDefinition.NAME_PROPERTY}), new NullProgressMonitor());
		for(ISystemDefinition function: funcDefs) {
			log(NLS.bind(Messages.DELETE_FUNCTION_DEFINITION, function.getName()), Project.MSG_INFO);
			client.deleteSystemDefinition(function, new NullProgressMonitor());
		}
		fFunctionDefinitionSetInThisProjectArea = null;
		fFunctionDefinitionSet = getAllFunctionDefinitions();
	}

	/*
	 * Get all Function definitions in the given repository by traversing the project areas. 
	 */
	private ItemHandleAwareHashSet<IFunctionDefinition> getAllFunctionDefinitions() throws TeamRepositoryException {
		// Uses the fixed function definition item type rather than a subclass hook, unlike the
		// language, translator and resource scans.
		ItemHandleAwareHashSet<IFunctionDefinition> funcDefSet = new ItemHandleAwareHashSet<IFunctionDefinition>();
	    IProcessItemService itemService = (IProcessItemService)getTeamRepository().getClientLibrary(IProcessItemService.class);
	    ISystemDefinitionModelClient client = getSystemDefinitionClient();
	    List<IProjectArea> projectAreas = null;
	    
	    try {
	        projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
	        if (projectAreas != null) {
	            for(IProjectArea thisProjArea:projectAreas){
	            	List<ISystemDefinition> defs = client.findSystemDefinitionsComplete(IFunctionDefinition.ITEM_TYPE,
							thisProjArea, -1, false, null);
	            	for(ISystemDefinition def:defs) {
						funcDefSet.add(def);
	            	} 
	            }
	        }
	    } catch(TeamRepositoryException ex) {
	    	throw new BuildException(ex);
	    }
	    return funcDefSet;
	}

	/* (non-javadoc)
	 * See {@link com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask#getLanguageDefinitions}.
	 * If no systemdefinitions exist, an empty set is returned
	 */
	public Set<IFunctionDefinition> getFunctionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		// Unlike the other overall getters, a missing cache triggers a fresh scan of all project
		// areas on every call instead of returning an empty set.
		return  (fFunctionDefinitionSet != null) ? fFunctionDefinitionSet : getAllFunctionDefinitions();
	}

	/**
	 * Linear search by item id over getFunctionDefinitions; returns null when none matches.
	 */
	public IFunctionDefinition getFunctionDefinition(UUID functionDefinitionUuid) throws TeamRepositoryException {
		Set<IFunctionDefinition> funcDefs = getFunctionDefinitions();
		if (!funcDefs.isEmpty()) {
			for (IFunctionDefinition funcDef:funcDefs) {
				if (funcDef.getItemId().equals(functionDefinitionUuid)) {
					return funcDef;
				}
			}
		}
		return null;
	}

	/**
	 * Queries the current project area on every call and adds the results to the cached set,
	 * creating it if needed; entries already in the set stay until a deleteAll reset. It also
	 * creates an empty overall set if none exists, after which getFunctionDefinitions returns that
	 * set instead of scanning.
	 */
	public ItemHandleAwareHashSet<IFunctionDefinition> getFunctionDefinitionsInThisProjectArea() throws TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> funcs = client.findSystemDefinitionsComplete(IFunctionDefinition.ITEM_TYPE, fProjectAreaHandle, -1, false, null);
		if(fFunctionDefinitionSetInThisProjectArea == null) {
			fFunctionDefinitionSetInThisProjectArea = new ItemHandleAwareHashSet<IFunctionDefinition>();
		}
		if(fFunctionDefinitionSet == null) {
			fFunctionDefinitionSet = new ItemHandleAwareHashSet<IFunctionDefinition>();
		}
		for (ISystemDefinition systemDefinition : funcs) {
			fFunctionDefinitionSetInThisProjectArea.add(systemDefinition);
		}
		return fFunctionDefinitionSetInThisProjectArea;
	}

	/**
	 * Looks up the name only to choose the update log message; the save always happens, and no
	 * cache is updated here.
	 */
	public void saveFunctionDefinition(IFunctionDefinition functionDefinition)
			throws IllegalArgumentException, TeamRepositoryException,
			TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException {

		Set<IFunctionDefinition> funcDefs = getFunctionDefinitionsInThisProjectArea();

		for (IFunctionDefinition fd:funcDefs) {
			String name = fd.getName();
			if (name.equals(functionDefinition.getName())) {
				log(NLS.bind(Messages.UPDATING_EXISTING_FUNCTION_DEFINITION, name), Project.MSG_INFO);
				break;
			}
		}

		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		client.saveSystemDefinition(functionDefinition, null);

		// Log details of created Function Definition for verification purposes
		IFunctionDefinition funcDefCreated = (IFunctionDefinition)client.fetchSystemDefinitionComplete(functionDefinition, true, null);
		String xml = getXmlString(funcDefCreated);
		log(xml, Project.MSG_DEBUG);
	}

	/**
	 * Deletes every version definition in the current project area with no preview mode, then
	 * rebuilds the overall version set; versions have no project-area cache.
	 */
	public void deleteAllVersionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> versions = client.findSystemDefinitions(IVersionDefinition.ITEM_TYPE, fProjectAreaHandle,
				-1, true, null, new NullProgressMonitor());
		for (ISystemDefinition version : versions) {
			log(NLS.bind(Messages.DELETE_VERSION_DEFINITION, version.getName()), Project.MSG_INFO);
			client.deleteSystemDefinition(version, new NullProgressMonitor());
		}
		fVersionDefinitionSet = getAllVersionDefinitions();
	}

	/**
	 * Scans every project area for version definitions and adds each area's results in bulk.
	 */
	private ItemHandleAwareHashSet<IVersionDefinition> getAllVersionDefinitions() throws TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
		ItemHandleAwareHashSet<IVersionDefinition> versionDefinitionSet = new ItemHandleAwareHashSet<IVersionDefinition>();

		try {
			List<IProjectArea> projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES,
					null);
			if (projectAreas != null) {
				for (IProjectArea projectArea : projectAreas) {
					List<ISystemDefinition> systemDefinitions = client.findSystemDefinitionsComplete(
							IVersionDefinition.ITEM_TYPE, projectArea, -1, false, null);
					versionDefinitionSet.addAll(systemDefinitions);
				}
			}
		} catch (TeamRepositoryException ex) {
			throw new BuildException(ex);
		}

		return versionDefinitionSet;
	}

	/*
	 * See {@link com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask#getVersionDefinitions}.
	 * If no systemdefinitions exist, an empty set is returned
	 */
	public Set<IVersionDefinition> getVersionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		// Before any load, this returns a plain HashSet rather than an ItemHandleAwareHashSet, and
		// that set is not stored.
		Set<IVersionDefinition> versions = fVersionDefinitionSet != null ? fVersionDefinitionSet : new HashSet<IVersionDefinition>();
		return versions;
	}

	/**
	 * Not cached: each call queries the current project area again and wraps the result in a new
	 * set.
	 */
	public Set<IVersionDefinition> getVersionDefinitionsInThisProjectArea() throws TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> versions = client.findSystemDefinitionsComplete(IVersionDefinition.ITEM_TYPE, fProjectAreaHandle,
				-1, false, null);
		Set<IVersionDefinition> versionsCasted = new ItemHandleAwareHashSet<IVersionDefinition>(versions);
		return versionsCasted;
	}

	/**
	 * Existing versions are recognized by item id rather than by name, and only to choose the
	 * update log message; the save always happens and no cache is changed.
	 */
	public void saveVersionDefinition(IVersionDefinition versionDefinition) throws IllegalArgumentException,
			TeamRepositoryException, TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
		
		for(IVersionDefinition version:getVersionDefinitionsInThisProjectArea()) {
			if(versionDefinition.sameItemId(version)) {
				log(NLS.bind(Messages.UPDATING_EXISTING_VERSION_DEFINITION, version.getName()), Project.MSG_INFO);
				break;
			}
		}
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		client.saveSystemDefinition(versionDefinition, null);

		// Fetch version definition for verification purposes
        IVersionDefinition versDefCreated = (IVersionDefinition)client.fetchSystemDefinitionComplete(versionDefinition, true, null);
        String xml = getXmlString(versDefCreated);
        log(xml, Project.MSG_DEBUG);
	}

	/**
	 * Fetches the definition again from the repository and adds the fresh copy to the overall
	 * cache for its kind. For languages, translators, resources and functions, the project-area
	 * cache also gets the copy, but only when it already contains an equal entry, so definitions
	 * of other project areas never enter it. Versions have only the overall set, and an unmatched
	 * kind is returned without touching any cache.
	 */
	public ISystemDefinition refreshCachedCopy(ISystemDefinition existingDsDef) throws IllegalArgumentException,
			TeamRepositoryException {
		ISystemDefinition sysdef = getSystemDefinitionClient().fetchSystemDefinitionComplete(existingDsDef, false, new NullProgressMonitor());
		// The kinds are tested in this order, and the first match returns.
		if (SystemDefinitionUtil.isTypeOf(sysdef.getItemType(), ILanguageDefinition.ITEM_TYPE)) {
			fLanguageDefinitionSet.add(sysdef);
			if (fLanguageDefinitionSetInThisProjectArea.contains(sysdef)) {
				fLanguageDefinitionSetInThisProjectArea.add(sysdef);
			}
			return sysdef;
		}
		if (SystemDefinitionUtil.isTypeOf(sysdef.getItemType(), ITranslator.ITEM_TYPE)) {
			fTranslatorSet.add(sysdef);
			if (fTranslatorSetInThisProjectArea.contains(sysdef)) {
				fTranslatorSetInThisProjectArea.add(sysdef);
			}
			return sysdef;
		}
		if (SystemDefinitionUtil.isTypeOf(sysdef.getItemType(), IResourceDefinition.ITEM_TYPE)) {
			fResourceDefinitionSet.add(sysdef);
			if (fResourceDefinitionSetInThisProjectArea.contains(sysdef)) {
				fResourceDefinitionSetInThisProjectArea.add(sysdef);
			}
			return sysdef;
		}
		if (SystemDefinitionUtil.isTypeOf(sysdef.getItemType(), IFunctionDefinition.ITEM_TYPE)) {
			fFunctionDefinitionSet.add(sysdef);
			if (fFunctionDefinitionSetInThisProjectArea.contains(sysdef)) {
				fFunctionDefinitionSetInThisProjectArea.add(sysdef);
			}
			return sysdef;
		}		
		if (SystemDefinitionUtil.isTypeOf(sysdef.getItemType(), IVersionDefinition.ITEM_TYPE)) {
			fVersionDefinitionSet.add(sysdef);
			return sysdef;
		}		
		return sysdef;
	}

}
