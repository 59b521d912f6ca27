/*
 * Removes metadata properties from the folders that a subclass lists, using regex rules declared
 * as nested Ant elements. doExecute builds the project helper, lets the subclass validate its
 * target, checks every rule, and then passes each visible folder to processRules. For each folder,
 * processRules resolves a shareable through the Eclipse workspace or a sandbox, matches each rule
 * by folder name, and writes back a reduced property map only if something changed. Matching
 * stores the matched rule's name and value in shared fields that processRules reads straight
 * after, so the two calls must stay paired.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.FolderMetadataDeleteRule;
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
 * Abstract wrapper class for the deletion of folder
 * metadata within a self-directed directory build.
 */
public abstract class AbstractFolderMetadataDeleteTask extends AbstractExtensionsTask implements IDebugAnt
{
    /**
     * When true, a matching rule wipes every property of the folder instead of removing a single
     * named one.
     */
    private boolean clean;
    private boolean verbose;
    /**
     * Both setRoot and setProjectRoot write this one field, so whichever Ant attribute is set last
     * wins.
     */
    private String root; // it could be a FS root (sandbox) or a LOCAL root depending on the task used
    /**
     * Base location that folder paths are made relative to before the sandbox lookup in
     * resolveShareable; it must be set whenever sandbox is set.
     */
    protected ILocation rootLocation;
    /**
     * Selects the lookup path in resolveShareable: null means the Eclipse workspace is used,
     * otherwise this sandbox.
     */
    protected ISandbox sandbox;
    /**
     * Incremented once per recorded error by setErrorText and reported as the total when
     * validation fails.
     */
    protected Integer errorCounter;
    /**
     * Collects every error line so the BuildException can report all problems at once rather than
     * only the first.
     */
    protected final StringBuilder errorMessage = new StringBuilder();

    /** Folder metadata deletion properties */
    private String propertyName;
    /**
     * Together with propertyName, holds the last matched rule's values;
     * matchFolderMetadataDeleteRule overwrites both on each match.
     */
    private String propertyValue;

    /** Collection of directory rules */
    private final List<FolderMetadataDeleteRule> folderMetadataDeleteRule = new ArrayList<FolderMetadataDeleteRule>();
    /**
     * Project helper built from root at the start of each doExecute run.
     */
    protected eProject ep;

    /** File constants */
	protected static final String LOG_FILE = "File"; //$NON-NLS-1$

    /** Error message formatting */
	public static String indent = "\t\t"; //$NON-NLS-1$
	/**
	 * Platform line separator, so multi-line error text matches the host system.
	 */
	public static String newline = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Runs the task in a fixed order: project setup, target validation, rule validation, then one
	 * processRules call per folder.
	 */
	public void doExecute() throws BuildException
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, (new String[]{simpleName}));

        log(Messages.FMT_FOLDERDELETE_TASK_ENTER + newline);

        /* Assign and validate the project */
        this.ep = new eProject(this, root);
        // Runs before rule validation so a bad target fails the build before any rule is checked.
        this.validateTargetProject();

        // Rule errors are collected first, so the total reported here counts every invalid field
        // across all rules.
        if (!this.validateFolderMetadataRule())
        	{
        	setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_TOTAL, errorCounter));
        	throw new BuildException(getErrorText());
        	}

        /*
         * Iterate over the folders and apply any folder metadata deletion rules
         */
        for (File file: this.getDirectoryListing())
        	{
        	if (dbg.isItems()) Debug.items(dbg, (new String[]{simpleName, methodName, LOG_FILE, file.getName()}));
        	// Hidden directories are skipped entirely, so no rule is ever applied to them.
        	if (!FileUtilities.isDirHidden(file.getName())) this.processRules(file);
        	} // folders

        log(Messages.FMT_FOLDERDELETE_TASK_LEAVE + newline);

        if (dbg.isFlow()) Debug.leave(dbg, (new String[]{simpleName}));

        return;

    } // doExecute()

    protected abstract void validateTargetProject() throws BuildException;
    protected abstract File[] getDirectoryListing() throws BuildException;

    /**
     * Applies all rules to one folder and commits at most one property change operation for it.
     */
    protected void processRules(File file)
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, (new String[]{simpleName, methodName}));

	    String path = file.getAbsolutePath();
	    IPath sourceFilePath = new Path(path);
	    // With no sandbox, the folder is looked up in the Eclipse workspace; otherwise it is
	    // looked up in the sandbox relative to rootLocation.
	    IShareable sourceShareable = this.resolveShareable(sourceFilePath);

        try {
			IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
	    	IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());

	    	Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
	    	Map<String, String> newPropertyMap = new HashMap<String, String>();
	    	Boolean mapUpdated = Boolean.FALSE;
	    	// In clean mode the new map starts empty, so committing it removes all existing
	    	// properties; otherwise it starts as a copy that rules remove keys from.
	    	if (!this.clean) newPropertyMap.putAll(propertyMap);

	    	for (FolderMetadataDeleteRule fmr: this.folderMetadataDeleteRule)
	    		{
		    	if (this.matchFolderMetadataDeleteRule(file, fmr))
		    		{
		    		if (this.clean)
		    			{
		    			// An empty property map gives nothing to clear, so no write happens for
		    			// that folder.
		    			if (propertyMap.size() > 0)
		    				{
		    				// clear ALL metadata
		    		    	log(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_CLEARED, file.getName()));
		    		    	mapUpdated = Boolean.TRUE;
		    				}
		    			// Clean mode ignores the rule's name and value; any single matching rule
		    			// is enough to clear the folder.
		    			continue;
		    			}

		    		String metadataKey   = this.getPropertyName();
		    		String metadataValue = this.getPropertyValue();
			    	String currentValue  = propertyMap.get(metadataKey);
			    	// The check is against the working copy, so a second rule for a key that an
			    	// earlier rule already removed does nothing.
			    	if (newPropertyMap.containsKey(metadataKey))
			    		{
			    		// With a value, the key is removed only if the current value is equal.
			    		// Example: current {lang=cobol, opt=x}, rule lang=cobol on a matching
			    		// folder leaves {opt=x}, while rule lang=pli changes nothing.
			    		if (metadataValue != null)
			    			{
				    		if (metadataValue.equals(currentValue))
				    			{
				    			newPropertyMap.remove(metadataKey);
				    			mapUpdated = Boolean.TRUE;
				    			log(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_MATCHED, metadataKey, file.getName()));
				    			} // verified
			    			} // value specified
			    		else
			    			{
			    			// With no value, the key is removed whatever its current value is.
			    			newPropertyMap.remove(metadataKey);
			    			mapUpdated = Boolean.TRUE;
			    			log(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_MATCHED, metadataKey, file.getName()));
			    			} // key only verification
			    		}
		    		} // match
	    		} // iterate

	    	// Writing only when something changed avoids a property operation on folders that no
	    	// rule affected.
	    	if (mapUpdated)
	    		{
	    		operation.setProperties(sourceShareable, newPropertyMap);
	    		operation.run(new NullProgressMonitor());
	    		}
		} catch (FileSystemException e)
			{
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
    	// Workspace lookup: the folder path goes through getFileForLocation and is adapted to
    	// IShareable.
    	if (this.sandbox == null)
    		{
    		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    		IResource eclipseResource = root.getFileForLocation(sourceFilePath);
    		return (IShareable) eclipseResource.getAdapter(IShareable.class);
    		}
		// Sandbox lookup: the absolute path is made relative to rootLocation and searched with a
		// folder type hint.
		final ILocation location = new PathLocation(sourceFilePath);
		final IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
		final ResourceType typeHint = ResourceType.FOLDER;
		return this.sandbox.findShareable(relativeLocation, typeHint);

    } // resolveShareable()

    /**
     * Match the folder name against a folder metadata deletion rule
     * and record the rule's property name and value on a match
     *
     * @param file File
     * @param fmr FolderMetadataDeleteRule
     * @return boolean
     */
    protected boolean matchFolderMetadataDeleteRule(File file, FolderMetadataDeleteRule fmr)
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, dbg.getDebugLevel(), (new String[]{simpleName, methodName}));

        boolean result = false;
        // Only the folder's simple name is tested against the pattern, never its full path.
        String toMatch = file.getName();
        RegularExpression regexp = new RegularExpression();
        regexp.setPattern(fmr.getMatch());
        // The regex engine is the one Ant picks for the current project.
        Regexp re = regexp.getRegexp(this.getProject());
        if (re.matches(toMatch))
        	{
        	// These fields are the hand-off to processRules, which reads them straight after a
        	// true return.
        	this.setPropertyName(fmr.getName());
        	this.setPropertyValue(fmr.getValue());
        	result = true;
        	}

        if (dbg.isFlow()) Debug.leave(dbg, dbg.getDebugLevel(), (new String[]{simpleName, methodName, Boolean.toString(result)}));

        return result;

    } // matchFolderMetadataDeleteRule()

    /**
     * Checks every rule and records every problem, returning false if any rule failed at least one
     * check.
     */
    protected boolean validateFolderMetadataRule()
    {
        String methodName = (new MethodName() {}).getName();
        if (dbg.isFlow()) Debug.enter(dbg, (new String[]{simpleName, methodName}));

        boolean result = true; // default to valid
        for (FolderMetadataDeleteRule fmr: this.folderMetadataDeleteRule)
        	{
        	String match = fmr.getMatch();
        	String name  = fmr.getName();
        	if (!Verification.isNonBlank(match))
        		{
        		setErrorText(Messages.FMT_FOLDERDELETE_RULE_INVALID_NOMATCH);
            	result = false;
        		}
        	if (!Verification.isNonBlank(name))
        		{
        		setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_NONAME, fmr.getMatch()));
            	result = false;
        		}
        	// Names that begin with a property reference such as ${x} are rejected.
        	if (name.startsWith("${") || name.startsWith("$${"))
        		{
        		setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_NAME, fmr.getMatch(), name));
            	result = false;
        		}
            // check for whitespaces in property names
            Pattern p = Pattern.compile("\\s");  //$NON-NLS-1$
            Matcher m = p.matcher(name);
            if (m.find())
            	{
            	setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_NAMEWS, fmr.getMatch(), name));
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
    	// Each call adds one to the counter and one line to the message.
    	this.errorCounter++; // task error counter
	    // Every error starts on a new line with two tabs. Example: errors A then B give newline,
	    // tab, tab, A, newline, tab, tab, B.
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

	public void setRoot(String root)
	{
	this.root = root;
	if (dbg.isFlow()) Debug.inout(dbg, (new String[]{simpleName , (new MethodName() {}).getName(), this.root} ));
	}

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
		// Verbose only switches debugging and tracing on; setting it false does not switch them
		// off.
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
     * @param fmr FolderMetadataDeleteRule
     */
    public void add(FolderMetadataDeleteRule fmr)
    	{
    	// The rule shares the task's debugger, and rules are evaluated in the order they were
    	// added.
    	fmr.setDebugger(dbg);
    	this.folderMetadataDeleteRule.add(fmr);
    	}

}
