package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.FolderMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.eProject;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Abstract wrapper class for the actual implementation for
 * folder metadata operations within a self-directed build.
 */
public abstract class AbstractFolderMetadataTask extends AbstractExtensionsTask implements IDebugAnt
{
    private boolean clean;
    private boolean verbose;
    private String root; // it could be a FS root (sandbox) or a LOCAL root depending on the task used
    protected ILocation rootLocation; // only defined for FS
    protected ISandbox sandbox; // only defined for FS
    protected Integer errorCounter;
    protected final StringBuilder errorMessage = new StringBuilder();

    /** Folder metadata properties */
    private String propertyName;
    private String propertyValue;

    /** Collection of directory rules */
    private final List<FolderMetadataRule> folderMetadataRule = new ArrayList<FolderMetadataRule>();
    protected eProject ep;

    /** File constants */
	protected static final String LOG_FILE = "File"; //$NON-NLS-1$

    /** Error message formatting */
	public static String indent = "\t\t"; //$NON-NLS-1$
	public static String newline = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Order matters: the project is validated first, then every rule is checked, and only then are
	 * folders changed.
	 */
	public void doExecute() throws BuildException
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, (new String[]{simpleName}));

        log(Messages.FMT_FOLDER_TASK_ENTER + newline);

        /* Assign and validate the project */
        this.ep = new eProject(this, root);
        this.validateTargetProject();

        // Validation collects every bad rule, so the build failure lists all of them. The bound
        // count excludes this summary line, which setErrorText then adds to the counter.
        if (!this.validateFolderMetadataRule())
        	{
        	setErrorText(NLS.bind(Messages.FMT_FOLDER_RULE_INVALID_TOTAL, errorCounter));
        	throw new BuildException(getErrorText());
        	}

        /*
         * Iterate over the folders and apply any folder rules
         */
        for (File file: this.getDirectoryListing())
        	{
        	if (dbg.isItems()) Debug.items(dbg, (new String[]{simpleName, methodName, LOG_FILE, file.getName()}));
        	// Folders whose names FileUtilities treats as hidden get no rules applied.
        	if (!FileUtilities.isDirHidden(file.getName())) this.processRules(file);
        	} // folders

        log(Messages.FMT_FOLDER_TASK_LEAVE + newline);

        if (dbg.isFlow()) Debug.leave(dbg, (new String[]{simpleName}));

        return;

    } // doExecute()

    protected abstract void validateTargetProject() throws BuildException;
    protected abstract File[] getDirectoryListing() throws BuildException;

    /**
     * Sets rule properties on one folder and writes them back only when some value differs from
     * the stored one.
     */
    protected void processRules(File file)
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, (new String[]{simpleName, methodName}));

	    String path = file.getAbsolutePath();
	    IPath sourceFilePath = new Path(path);
	    IShareable sourceShareable = this.resolveShareable(sourceFilePath);

        try {
			IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
	    	IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());

	    	Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
	    	Map<String, String> newPropertyMap = new HashMap<String, String>();
	    	Boolean mapUpdated = Boolean.FALSE;
	    	// With clean, the new map starts empty, so only keys put by matching rules survive a
	    	// write. Otherwise the existing properties are carried over.
	    	if (!this.clean) newPropertyMap.putAll(propertyMap);

	    	for (FolderMetadataRule fmr: this.folderMetadataRule)
	    		{
		    	// The match call sets the name and value fields read just below, so it must come
		    	// first.
		    	if (this.matchFolderMetadataRule(file, fmr))
		    		{
		    		String metadataKey   = this.getPropertyName();
		    		// The value is normalized before the equals call below, because a rule may
		    		// leave its value unset.
		    		String metadataValue = Verification.toNonNull(this.getPropertyValue());
			    	String currentValue  = propertyMap.get(metadataKey);
		    		// The comparison is against the stored properties, not against values put by
		    		// earlier rules during this pass.
		    		if (!metadataValue.equals(currentValue))
		    			{
		    			newPropertyMap.put(metadataKey, metadataValue);
		    			mapUpdated = Boolean.TRUE;
		    			log(NLS.bind(Messages.FMT_FOLDER_RULE_MATCHED, metadataKey, file.getName()));
		    			}
		    		else
		    			{
		    			log(NLS.bind(Messages.FMT_FOLDER_RULE_PRESENT, metadataKey, file.getName()));
		    			continue;
		    			}
		    		} // match
	    		} // iterate

	    	// The folder is written only when some value actually changed. With clean, a folder
	    	// where every matching value is already present keeps its other properties.
	    	if (mapUpdated)
	    		{
	    		operation.setProperties(sourceShareable, newPropertyMap);
	    		operation.run(new NullProgressMonitor());
	    		}
		} catch (FileSystemException e)
			{
			// The first failing folder stops the task. Earlier folders keep the properties already
			// written.
			throw new BuildException(e);
			} catch (TeamRepositoryException e) {
			throw new BuildException(e);
			}

        if (dbg.isFlow()) Debug.leave(dbg, (new String[]{simpleName, methodName}));

        return;

    } // processRules()

    /**
     * Resolve the shareable for the given folder path
     *
     * @param sourceFilePath IPath
     * @return IShareable
     */
    protected IShareable resolveShareable(IPath sourceFilePath)
    {
    	// With no sandbox, the path is resolved through the Eclipse workspace. Otherwise the path
    	// is taken relative to rootLocation, and the lookup is hinted as a folder.
    	if (this.sandbox == null)
    		{
    		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    		IResource eclipseResource = root.getFileForLocation(sourceFilePath);
    		return (IShareable) eclipseResource.getAdapter(IShareable.class);
    		}
		final ILocation location = new PathLocation(sourceFilePath);
		final IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
		final ResourceType typeHint = ResourceType.FOLDER;
		return this.sandbox.findShareable(relativeLocation, typeHint);

    } // resolveShareable()

    /**
     * Match the folder name against a folder metadata rule
     * and record the rule's property name and value on a match
     *
     * @param file File
     * @param fmr FolderMetadataRule
     * @return boolean
     */
    protected boolean matchFolderMetadataRule(File file, FolderMetadataRule fmr)
    {
        // Matches only the folder name. On a match, stores the rule's name and value in this
        // task's fields for processRules.
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, dbg.getDebugLevel(), (new String[]{simpleName, methodName}));

        boolean result = false;
        String toMatch = file.getName();
        RegularExpression regexp = new RegularExpression();
        regexp.setPattern(fmr.getMatch());
        Regexp re = regexp.getRegexp(this.getProject());
        if (re.matches(toMatch))
        	{
        	this.setPropertyName(fmr.getName());
        	this.setPropertyValue(fmr.getValue());
        	result = true;
        	}

        if (dbg.isFlow()) Debug.leave(dbg, dbg.getDebugLevel(), (new String[]{simpleName, methodName, Boolean.toString(result)}));

        return result;

    } // matchFolderMetadataRule()

    protected boolean validateFolderMetadataRule()
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, (new String[]{simpleName, methodName}));

        boolean result = true; // default to valid
        for (FolderMetadataRule fmr: this.folderMetadataRule)
        	{
        	String match = fmr.getMatch();
        	String name  = fmr.getName();
        	if (!Verification.isNonBlank(match))
        		{
        		setErrorText(Messages.FMT_FOLDER_RULE_INVALID_NOMATCH);
            	result = false;
        		}
        	if (!Verification.isNonBlank(name))
        		{
        		setErrorText(NLS.bind(Messages.FMT_FOLDER_RULE_INVALID_NONAME, fmr.getMatch()));
            	result = false;
        		}
        	// Ant expands ${x} in attributes, so a name still starting with ${ or $${ is an
        	// unexpanded or escaped reference.
        	if (name.startsWith("${") || name.startsWith("$${"))
        		{
        		setErrorText(NLS.bind(Messages.FMT_FOLDER_RULE_INVALID_NAME, fmr.getMatch(), name));
            	result = false;
        		}
            // check for whitespaces in property names
            Pattern p = Pattern.compile("\\s");  //$NON-NLS-1$
            Matcher m = p.matcher(name);
            if (m.find())
            	{
            	setErrorText(NLS.bind(Messages.FMT_FOLDER_RULE_INVALID_NAMEWS, fmr.getMatch(), name));
            	result = false;
            	}
            } // rules

        if (dbg.isFlow()) Debug.leave(dbg, (new String[]{simpleName, methodName, Boolean.toString(result)}));
        return result;

    } // validateFolderMetadataRule()

    /**
     * Return the task error messages
     * @return String
     */
	public String getErrorText()
	{
		return this.errorMessage.toString();
	}

    /**
     * Return the metadata property name
     * @return String
     */
    protected String getPropertyName()
	{
		return propertyName;
	}

	/**
	 * Return the metadata property value
	 * @return String
	 */
	protected String getPropertyValue()
	{
		return propertyValue;
	}

	/**
     * Set the error message text for the task
     * @param errorText String
     */
    protected void setErrorText(String errorText)
	{
    	// Each call counts one error and appends its text on a new indented line.
    	this.errorCounter++; // task error counter
	    this.errorMessage.append(newline).append(indent).append(errorText);
	    if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), Integer.toString(errorCounter)} ));
	} // setErrorText()

	/**
     * Set the metadata property name
     *
     * @param propertyName String
     */
	protected void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
		if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), this.propertyName} ));
	}

	/**
     * Set the metadata property value
     *
     * @param propertyValue String
     */
	protected void setPropertyValue(String propertyValue)
	{
		this.propertyValue = propertyValue;
		if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), this.propertyValue} ));
	}

	/*-----------------------------------------------------------------------------------------------------------
	 * Top level task attributes being set
	 *-----------------------------------------------------------------------------------------------------------*/

	/**
	 * Get the optional <code>clean</code> attribute to delete all metadata.
	 *
	 * @return boolean
	 */
	protected final boolean getClean() {
		return clean;
	}

	/**
	 * Set the optional <code>clean</code> attribute to delete all metadata.
	 *
	 * @param clean Boolean
	 */
	public void setClean(boolean clean) {
		this.clean = clean;
		if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), Boolean.toString(this.clean)} ));
	}

	/**
	 * Get the mandatory <code>root</code> attribute.
	 *
	 * @return String
	 */
	protected final String getProjectRoot() {
		return root;
	}

	/**
	 * Set the mandatory <code>root</code> attribute.
	 *
	 * @param root String
	 */
	public void setProjectRoot(String root) {
		this.root = root;
		if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), this.root} ));
	}

	protected final String getRoot()
	{
	return root;
	}

	/**
	 * Shares its field with setProjectRoot, so whichever is applied last wins.
	 */
	public void setRoot(String root)
	{
	this.root = root;
	if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), this.root} ));
	}

	/**
     * Get the optional <code>verbose</code> attribute.
     *
     * @return boolean
     */
	protected final boolean getVerbose() {
		return verbose;
	}

	/**
	 * Set the optional <code>verbose</code> attribute.
	 *
	 * @param verbose Boolean
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
		// Turning verbose off later leaves debugging and tracing enabled.
		if (verbose) dbg.setDebugOn(true);
		if (verbose) dbg.setTrace(true);
		if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), Boolean.toString(this.verbose)} ));
	}

	/*-----------------------------------------------------------------------------------------------------------
	 * Metadata element interface
	 *-----------------------------------------------------------------------------------------------------------*/

    /**
     * Add the FMR element to the collection of rules
     *
     * @param fmr FolderMetadataRule
     */
    public void add(FolderMetadataRule fmr)
    	{
    	// The rule shares this task's debugger, so verbose output also covers rule tracing.
    	fmr.setDebugger(dbg);
    	this.folderMetadataRule.add(fmr);
    	}

}
