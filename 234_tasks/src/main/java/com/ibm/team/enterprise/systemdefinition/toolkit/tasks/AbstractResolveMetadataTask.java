/*
 * An Ant task that sets or clears the "team.enterprise.language.definition" property on files
 * under a project root. init loads the language definitions, and execute then resolves the root.
 * When the root has no project container, execute switches file lookup to a sandbox rooted at the
 * root's parent. It then walks each directory supplied by the subclass. For each non-hidden
 * directory, the subclass handles the folder's own metadata, and every entry in it goes through
 * processFileProperties. That method first tries the nested LangDefRule regexes against
 * "parent/name", then, if default rules are enabled, each definition's extension patterns; clean
 * mode removes the property instead.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.LangDefRule;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * An abstract task to resolve metadata.
 */
public abstract class AbstractResolveMetadataTask extends Task {
	private static final String REGEXP_END_OF_STRING = "$"; //$NON-NLS-1$
	/**
	 * Together with REGEXP_END_OF_STRING, this wraps a default extension pattern so that "cpy"
	 * becomes "\.cpy$".
	 */
	private static final String REGEXP_DOT = "\\."; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final int DEFAULT_ARRAY_SIZE = 5;
	private static final char SLASH = '/';
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

	/**
	 * Loaded once in init and searched by name for nested rules and by default patterns otherwise.
	 */
	private Set<ILanguageDefinition> langDefs;
	/**
	 * Nested rules are tried in the order they were added; the first rule whose regex matches and
	 * whose language definition name exists gives the result.
	 */
	private ArrayList<LangDefRule> langdefrules = new ArrayList<LangDefRule>(DEFAULT_ARRAY_SIZE);
	private boolean clean;
	/**
	 * When true, the language definitions' default patterns are tried after every nested rule has
	 * missed.
	 */
	private boolean useDefaultRules = true;
	private String projectRoot;

	// Set only when no project container is found for the project root; otherwise null.
	protected ISandbox sandbox; 
	/**
	 * The canonical parent of the project root; file paths are made relative to it for sandbox
	 * lookups, and it is set only together with sandbox.
	 */
	protected ILocation rootLocation;

	/**
	 * Ctor
	 */
	public AbstractResolveMetadataTask() {
		super();
	}
	
	@Override
	public void init() throws BuildException {
		// Ant calls init before any attributes are set, so the definitions are fetched here, and a
		// repository failure becomes a BuildException.
		super.init();
		try {
			langDefs = AbstractInitTask.getInstance().getLanguageDefinitions();
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	@Override
	public void execute() throws BuildException {
		// A missing or relative root is resolved against the Ant base directory before it is
		// logged or used.
		projectRoot = initProjectRoot(this, projectRoot);
		log(NLS.bind(Messages.RESOLVE_METADATA, projectRoot), Project.MSG_INFO);
		try {
			// With no project container, later lookups must go through the sandbox at the root's
			// parent directory rather than through the Eclipse workspace.
			if (AbstractFileMetadataTask.getProjectContainer(projectRoot) == null) {
				rootLocation = new PathLocation(new Path(new File(projectRoot).getParentFile().getCanonicalPath()));
				sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
		validateProjectFile(projectRoot);
		// The subclass decides which directories are visited; each is handled one level deep,
		// without recursion.
		File[] dirs = processProjectRootDir(projectRoot);
		try {
			for (File dir : dirs) {
				processDir(dir);
			}
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Called before any directory is walked; a subclass can stop the build here.
	 */
	protected abstract void validateProjectFile(String projectRoot);

	/**
	 * Returns the directories whose entries will have their language definition resolved.
	 */
	protected abstract File[] processProjectRootDir(String projectRoot);

	/**
	 * Names beginning with "." (for example ".git") are skipped, and non-directories are ignored.
	 * Every entry of a visited directory, subdirectories included, is passed to
	 * processFileProperties.
	 */
	private void processDir(File dir) throws IllegalArgumentException, TeamRepositoryException {
		if (!isHiddenDir(dir.getName())) { //Do NOT decorate metadata folders/files.
			if (dir.isDirectory()) {
				processFolderMetadata(dir);
				for (File file : dir.listFiles()) {
					processFileProperties(file);
				}
			}
		}
	}

	/**
	 * Called for each visited directory before its entries are processed.
	 */
	protected abstract void processFolderMetadata(File dir);

	/**
	 * Process file properties
	 * 
	 * @param file The incoming file to process.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected void processFileProperties(File file) throws IllegalArgumentException, TeamRepositoryException {
		processFileProperties(file, false);
	}

	/**
	 * isRoot changes only the "not found" log text, giving "/name" instead of "parent/name".
	 */
	protected void processFileProperties(File file, boolean isRoot) throws IllegalArgumentException, TeamRepositoryException {
		String path = file.getAbsolutePath();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		IShareable sourceShareable;

		// Without a sandbox the file is found through the Eclipse workspace; with one, through its
		// path relative to rootLocation.
		if (sandbox == null) {
			IResource eclipseResource = root.getFileForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
		} else {
			ILocation location = new PathLocation(sourceFilePath);
			IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FILE;
			sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
		}

		try{			
			// Reads the current properties and prepares the change operation before deciding
			// whether any change is needed.
			IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
			IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
					
			Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
			String currentValue = propertyMap.get("team.enterprise.language.definition"); //$NON-NLS-1$
			String metadataValue; //NB: empty value means delete existing metadata...but only happens in clean mode
			if (isClean()) {
				// The empty value means "remove the property" in the comparison and update below.
				metadataValue = ZERO_LENGTH_STRING;
			}else{
				metadataValue = findMatchingLangdefUUID(file);
				// With no match, the file's existing property is left unchanged and only logged.
				if (metadataValue == null) {
					String pathNameToMatch = new StringBuilder(isRoot? ZERO_LENGTH_STRING : file.getParentFile().getName()).append(SLASH).append(file.getName()).toString();
					this.log(NLS.bind(Messages.LANG_DEF_NOT_FOUND, pathNameToMatch), Project.MSG_INFO);
					return ;
				}
			}
			
			
			//If same lang def UUID, or can we assume that if no LangDef value and we aren't applying a different one
			if ((metadataValue != null && metadataValue.equals(currentValue))
					|| (currentValue == null && (metadataValue == null || metadataValue.length()==0)) ) {
				// no change
			}else {
				// Reached only when the value changes: for example, current "A" and new "B" stores
				// "B", while clean mode with current "A" removes the key. Equal values, or an
				// absent current value with an empty new one, skip the write.
				Map<String, String> newPropertyMap = new HashMap<String, String>();
				// All existing properties are copied so that only the language definition key
				// differs.
				newPropertyMap.putAll(propertyMap);
				if (metadataValue != null && metadataValue.length() != 0) {
					newPropertyMap.put("team.enterprise.language.definition", metadataValue); //$NON-NLS-1$
				} else {
					newPropertyMap.remove("team.enterprise.language.definition"); //$NON-NLS-1$
				}
				operation.setProperties(sourceShareable, newPropertyMap);
				operation.run(new NullProgressMonitor());
			}
		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Find the metadata UUID that has the LangDef association specified for the file
	 * 
	 * @param file The file to be associated with a LangDef
	 * @return The UUID of the metadata that has the LangDef as its name(perhaps should throw exception)
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private String findMatchingLangdefUUID(File file) throws IllegalArgumentException, TeamRepositoryException {
		String fileName = file.getName();
		// Rules match against the parent folder name plus the file name, for example
		// "cobol/prog.cbl".
		String pathNameToMatch = new StringBuilder(file.getParentFile().getName()).append(SLASH).append(fileName).toString();

		for (LangDefRule langdefrule : langdefrules) {
			RegularExpression regexp = new RegularExpression();
			String match = langdefrule.getMatch();
			regexp.setPattern(match);
			// The regex is compiled with Ant's implementation for this project, once per rule per
			// file.
			Regexp re = regexp.getRegexp(getProject());
			log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP, match, pathNameToMatch), Project.MSG_DEBUG);
			if (re.matches(pathNameToMatch)) {
				// now find the UUID for the langdef name
				String langDefName = langdefrule.getLanguageDefinition();
				// If a rule matches but no definition has that name, the search moves on to the
				// next rule.
				for (ILanguageDefinition langDef : langDefs) {
					String candidateName = langDef.getName();
					if(langDefName.equals(candidateName)) {						
						log(NLS.bind(Messages.LANG_DEF_FOUND_FOR, langDefName, pathNameToMatch), Project.MSG_INFO);
						return langDef.getUuid();
					}
				}
			}
		}

		// match against the default patterns of each language definition
		if (isUseDefaultRules()) {
			// Definitions are tried in the set's iteration order, and the first pattern that
			// matches wins.
			for (ILanguageDefinition langDef : langDefs) {
				RegularExpression regexp = new RegularExpression();
				String defaultPatterns = langDef.getDefaultPatterns();
				if (defaultPatterns != null && defaultPatterns.length() > 0) {
					//use '\\' to escape the '.' case .cpy or .CPY
					String[] patterns = defaultPatterns.trim().split(COMMA);
					for (String pattern : patterns) {
						regexp.setPattern(new StringBuilder(REGEXP_DOT).append(pattern).append(REGEXP_END_OF_STRING).toString());
						Regexp re = regexp.getRegexp(getProject());
						log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP, defaultPatterns, fileName), Project.MSG_DEBUG);
						// Default patterns match only the file name, ignoring case, so "\.cpy$"
						// matches "COPY1.CPY".
						if (re.matches(fileName, Regexp.MATCH_CASE_INSENSITIVE)) {
							log(NLS.bind(Messages.LANG_DEF_FOUND_FOR, langDef.getName(), pathNameToMatch), Project.MSG_INFO);
							return langDef.getUuid();
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns true for names starting with ".", and false for null.
	 */
	private static boolean isHiddenDir(String dir) {
		if (dir != null && dir.startsWith(DOT)) {
			return true;
		}
		return false;
	}

	/**
	 * Shared with AbstractSourceCodeDataTask. A null root becomes the canonical base directory; a
	 * relative "proj" with base "/work" becomes "/work/proj"; an absolute root is returned as
	 * given.
	 */
	static String initProjectRoot(Task task, String projectRoot) throws BuildException {
		String root = projectRoot;
		try {
			File baseDir = task.getProject().getBaseDir();
			if (root == null) {
				// No root is set, so we set the root to be the base directory of the Ant task.
				root = baseDir.getCanonicalPath();
			} else {
				// root is not null, so we need to make sure that it is an absolute path, and not a relative path
				if (!new File(root).isAbsolute()) {
					root = new File(baseDir, projectRoot).getCanonicalPath();
				}
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
		return root;
	}

	public void setClean(boolean clean) {
		this.clean = clean;
	}

	public boolean isClean() {
		return clean;
	}

	public void setProjectRoot(String projectRoot) {
		this.projectRoot = projectRoot;
	}

	public String getProjectRoot() {
		return projectRoot;
	}

	public boolean isUseDefaultRules() {
		return useDefaultRules;
	}

	public void setUseDefaultRules(boolean useDefaultRules) {
		this.useDefaultRules = useDefaultRules;
	}

	/**
	 * Ant calls this for each nested LangDefRule element.
	 */
	public final void add(LangDefRule langdefrule) {
		this.langdefrules.add(langdefrule);
	}

}
