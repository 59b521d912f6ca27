/*
 * Sets or clears the "team.enterprise.language.definition" metadata property on files below a
 * project root. init loads the language definitions from AbstractInitTask. execute resolves the
 * root against the Ant base directory, opens a sandbox when the root has no project container, and
 * lets the subclass validate the root and list its directories. Each listed directory's folder
 * metadata and direct entries are processed, then each HFS directory itself. The value comes from
 * the first nested LangDefRule whose pattern matches "parent/name", else from a language
 * definition whose default extension matches, or is empty when clean is set. Subclasses supply
 * validation, both directory lists and folder metadata.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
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
import java.util.List;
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

public abstract class AbstractResolveMetadataTask extends Task {

    private static final String REGEXP_END_OF_STRING = "$";

    /**
     * this string contains a regular expression; the '\\.' pattern stands for a dot '.' character
     */
    private static final String REGEXP_DOT = "\\.";

    private static final int DEFAULT_ARRAY_SIZE = 5;

    private static final char SLASH = '/';

    private static final String DOT = ".";

    private static final String ZERO_LENGTH_STRING = "";

    /**
     * the set is filled once the Ant task is initialized
     */
    private Set<ILanguageDefinition> langDefs;

    /**
     * Rules are kept in the order add received them, and the first match wins.
     */
    private final ArrayList<LangDefRule> langdefrules =
        new ArrayList<LangDefRule>(DEFAULT_ARRAY_SIZE);

    /**
     * When true, every processed file gets an empty value, which removes the property instead of
     * setting it.
     */
    private boolean clean;

    private boolean useDefaultRules = true;

    private String projectRoot;
    
    /**
     * sandbox and rootLocation are set only when the project root has no project container.
     * processFileProperties then finds files through the sandbox, relative to rootLocation,
     * instead of through the Eclipse workspace.
     */
    protected ISandbox sandbox;
    
    protected ILocation rootLocation;

    @Override
    public void init() throws BuildException {
        super.init();
        langDefs = AbstractInitTask.getInstance().getLanguageDefinitions();
    }

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
    public void execute() throws BuildException {
        // The resolved absolute path replaces the attribute value and is used for the rest of the
        // run.
        projectRoot = initProjectRoot(this, projectRoot);
        log(NLS.bind(Messages.RESOLVE_METADATA, projectRoot), Project.MSG_INFO);

        try {
			if (AbstractFileMetadataTask.getProjectContainer(projectRoot) == null) {
			    // The sandbox root is the parent of the project root. For a root of /ws/proj,
			    // rootLocation is /ws, so relative locations begin with "proj/".
			    rootLocation = new PathLocation(new Path(new File(projectRoot).getParentFile().getCanonicalPath()));
			    sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
			}
		} catch (IOException e) {
            throw new BuildException(e);
		}
        
        validateProjectFile(projectRoot);

        File[] dirs = processProjectRootDir(projectRoot);

        try {
            // Any IllegalArgumentException or TeamRepositoryException from a directory stops the
            // run as a BuildException. Directories already handled keep their changes.
            for (File dir : dirs) {
                processDir(dir);
            }
        } catch (IllegalArgumentException e) {
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }


        // HFS directories are handled after all regular ones, and only the directory entry itself
        // gets the property, not its contents.
        File[] hfsDirs = processProjectRootHFSDir(projectRoot);

        try {
            for (File dir : hfsDirs) {
                processHFSDir(dir);
            }
        } catch (IllegalArgumentException e) {
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Determine whether project file is a valid.
     * @param projectRoot project path
     */
    protected abstract void validateProjectFile(String projectRoot);

    /**
     * Given path to project folder
     * return array of the folders & items under project root
     * @param projectRoot
     * @return array of files
     */
    protected abstract File[] processProjectRootDir(String projectRoot);

    /**
     * Given path to project folder
     * return array of the hfs items under project root
     * @param projectRoot
     * @return array of files
     */
    protected abstract File[] processProjectRootHFSDir(String projectRoot);

    /**
     * Process the directory and files in the directory
     * Ignores hidden directories
     * @param dir directory to process
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void processDir(File dir) throws IllegalArgumentException, TeamRepositoryException {
        // Any directory whose name starts with a dot is skipped.
        if (isHiddenDir(dir.getName())) return;

        if (dir.isDirectory()) {
            // Process folder itself first
            processFolderMetadata(dir);
                 
            // Process items in the folder
            for (File file : dir.listFiles()) {
                processFileProperties(file);
            }
        }
    }
    
    /**
     * Process the directory
     * Ignores hidden directories
     * @param dir directory to process
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void processHFSDir(File dir) throws IllegalArgumentException, TeamRepositoryException {
        if (isHiddenDir(dir.getName())) return;

        if (dir.isDirectory()) {
            processFileProperties(dir, false);
        }
    }
    
    /**
     * Process folder and set its metadata
     * @param file folder to process
     */
    protected abstract void processFolderMetadata(File file);

    /**
     * Process file and set  its metadata
     * @param file file to process
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected void processFileProperties(File file) throws IllegalArgumentException, TeamRepositoryException {
        processFileProperties(file, false);
    }
    
    /**
     * Process file and set its metadata
     * @param file file to process
     * @param isRoot is this the project root file
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected void processFileProperties(File file, boolean isRoot) throws IllegalArgumentException, TeamRepositoryException {

        String path = file.getAbsolutePath();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        
        IPath sourceFilePath = new Path(path);
        IShareable sourceShareable;
        // Without a sandbox, the path must map to a workspace resource that adapts to IShareable.
        // With one, the file is looked up relative to rootLocation with a FILE type hint.
        if (sandbox == null) {
        	IResource eclipseResource = root.getFileForLocation(sourceFilePath);
        	sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
        } else {
            ILocation location = new PathLocation(sourceFilePath);
            IRelativeLocation relativeLocation = 
                location.getLocationRelativeTo(rootLocation);
            ResourceType typeHint = ResourceType.FILE;
            sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
        }

        try {
            // Get currently set properties
            IMetadataProperties versionableProperties = sourceShareable
                    .getMetadataProperties(new NullProgressMonitor());            
            IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());

            // The key/value is set/unset if needed
            String metadataKey = "team.enterprise.language.definition";
            Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
            // Reads the same key as metadataKey, so currentValue is null when the property is
            // absent.
            String currentValue = propertyMap.get("team.enterprise.language.definition");
            
            String metadataValue    ;
            if (isClean())
                metadataValue = ZERO_LENGTH_STRING;
            else{
            	metadataValue = findMatchingLangdefUUID(file);
                // With no matching rule or default pattern, the file is logged and left unchanged.
                // For a root file the logged name has an empty parent, as in "/name".
                if (metadataValue == null) {
                    String pathNameToMatch = new StringBuilder(isRoot ? ZERO_LENGTH_STRING : file.getParentFile().getName()).append(SLASH).append(file.getName()).toString();
                    log(NLS.bind(Messages.LANG_DEF_NOT_FOUND, pathNameToMatch), Project.MSG_INFO);
                    return;
                }
            }
            
            // Skips writing when nothing would change: the new value equals the current one, or
            // the property is absent and the new value is empty. For example, clean on a file
            // without the property is a no-op.
            if ((metadataValue != null && metadataValue.equals(currentValue)) || (currentValue == null && (metadataValue == null || metadataValue.length() == 0))) {
                return;
            }

            // Copying all current properties means only the language-definition key is touched and
            // the other metadata is preserved.
            Map<String, String> newPropertyMap = new HashMap<String, String>();
            newPropertyMap.putAll(propertyMap);
            // An empty value means clean mode, so the key is dropped rather than stored as an
            // empty string.
            if (metadataValue == null || metadataValue.length() == 0) {
                newPropertyMap.remove(metadataKey);
            } else {
                newPropertyMap.put(metadataKey, metadataValue);
            }
            operation.setProperties(sourceShareable, newPropertyMap);
            operation.run(new NullProgressMonitor());

        } catch (FileSystemException e) {
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }
    }
    
    /**
     * Given the file
     * return the language defn uuid
     *
     * @param file file to match
     * @return the uuid of the matching language definition, or null if none matches
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private String findMatchingLangdefUUID(final File file ) 
            throws IllegalArgumentException, TeamRepositoryException {

        final String fileName = file.getName();

        /**
         * add the parent folder name to the filename string
         */
        String pathNameToMatch = new StringBuilder(file.getParentFile().getName()).append(SLASH).append(fileName).toString();
        
        // match file names against langdef rules
        for (LangDefRule langdefrule : langdefrules) {
            RegularExpression r = new RegularExpression();
            String match = langdefrule.getMatch();
            r.setPattern(match);
            // Each rule's pattern is compiled for every file and tested with default
            // (case-sensitive) options against the parent/name string.
            Regexp re = r.getRegexp(getProject());
            log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP, match, pathNameToMatch), Project.MSG_DEBUG);
            if (re.matches(pathNameToMatch)) {
                String langDefName = langdefrule.getLanguageDefinition();

                // The rule names a language definition, which is found by exact name. If no
                // definition has that name, the search moves on to the next rule.
                for (ILanguageDefinition langDef : langDefs) {

                    String s = langDef.getName();
                    if (langDefName.equals(s)) {
                        log(NLS.bind(Messages.LANG_DEF_FOUND_FOR, langDefName, pathNameToMatch), Project.MSG_INFO);
                        return langDef.getItemId().getUuidValue();
                    }
                }
            }
        }

        // match default patterns
        if (isUseDefaultRules()) { // default rules are enabled
            // Default patterns are tried only after every nested rule fails. The first definition
            // in the set's iteration order with a hit wins.
            for (ILanguageDefinition langDef : langDefs) {
                RegularExpression r = new RegularExpression();
                List<IStringHelper> defaultPatterns = langDef.getDefaultPatterns();
                if (defaultPatterns != null && !defaultPatterns.isEmpty()) {
                    for (IStringHelper pattern : defaultPatterns) {
                        
                        /**
                         * Add '\\.' and '$' to regular expression so that the pattern
                         * can match only at the end of a file name and immediately
                         * after a '.' character
                         */
                        r.setPattern(new StringBuilder(REGEXP_DOT).append(pattern.getValue()).append(REGEXP_END_OF_STRING).toString());
                        Regexp re = r.getRegexp(getProject());
                        log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP, pattern.getValue(), fileName), Project.MSG_DEBUG);
                        if (re.matches(fileName, Regexp.MATCH_CASE_INSENSITIVE)) {
                            log(NLS.bind(Messages.LANG_DEF_FOUND_FOR, langDef.getName(), pathNameToMatch), Project.MSG_INFO);
                            return langDef.getItemId().getUuidValue();
                        }
                    }
                }
            }
        }
        // Null tells processFileProperties to log "not found" and leave the file alone.
        return null;
    }

    private static boolean isHiddenDir(String dir) {
        return dir != null && dir.startsWith(DOT);
    }

    /**
     * A null root becomes the canonical base directory. A relative root is resolved against the
     * base directory and made canonical. An absolute root is returned as given. It is
     * package-private and static, so other classes in this package can call it.
     */
    static String initProjectRoot(Task task, String projectRoot) throws BuildException {
        String root = projectRoot;

        try {
            File baseDir = task.getProject().getBaseDir();
            if (root == null) {
                root = baseDir.getCanonicalPath();
            } else {
                File dir = new File(root);
                if (!dir.isAbsolute()) {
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
     * Adds a nested LangDefRule. Rules are evaluated in the order they were added.
     */
    public final void add(LangDefRule langdefrule) {
        langdefrules.add(langdefrule);
    }
}
