/*
 * Removes metadata properties from folders that a subclass lists, driven by nested delete rules
 * whose patterns are matched against each folder's name. doExecute builds the project helper from
 * the root, lets the subclass check the target project, validates every rule, and hands each
 * non-hidden folder to processRules. processRules resolves the folder as a shareable, through the
 * workspace or, when a sandbox is set, relative to rootLocation, and writes a changed property map
 * back in one operation. A rule match stores its name and value in fields that processRules reads
 * right after, so each match must come before its read.
 */
package team.ant.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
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

import team.ant.type.FolderMetadataDeleteRule;

/**
 * Subclasses supply the project check and the folder list; this class owns rule validation,
 * matching and the property update.
 */
public abstract class AbstractFolderMetadataDeleteTask extends AbstractExtensionsTask
	implements IDebugAnt {

	/**
	 * Label paired with the folder name in the per-item debug output of doExecute.
	 */
	protected static final String LOG_FILE = "File";  //$NON-NLS-1$
	
	/**
	 * Together with newline, formats each accumulated error as its own indented line in
	 * errorMessage.
	 */
	public static String	indent = "\t\t";				//$NON-NLS-1$
	public static String	newline = System.getProperty("line.separator"); //$NON-NLS-1$

    protected ILocation rootLocation;
    protected ISandbox sandbox;
	/**
	 * When true, a matching folder loses all of its properties instead of only the one named by
	 * the rule.
	 */
	private boolean clean;
	private boolean verbose;
	private String root;
	/**
	 * Counts the errors recorded through setErrorText; the total is reported when validation
	 * fails.
	 */
	protected Integer errorCounter;
	protected final StringBuilder errorMessage = new StringBuilder();

	/**
	 * Name and value of the most recently matched rule, written by matchFolderMetadataDeleteRule
	 * and read by processRules.
	 */
	private String propertyName;
	private String propertyValue;

	private final List<FolderMetadataDeleteRule> folderMetadataDeleteRule = new ArrayList<FolderMetadataDeleteRule>();
	
	protected eProject 		ep;

    /**
	 * Runs the Folder Metadata Delete task.
	 * 
	 */
	public void doExecute() throws BuildException
	{
		String methodName = new MethodName() {}.getName();
		if (dbg.isFlow())									// if(flow)...
			Debug.enter(dbg, new String[] { simpleName });

        log(Messages.FMT_FOLDERDELETE_TASK_ENTER + newline);
		
		// Ensure project extension is valid
		ep = new eProject(this, root);
		// The subclass check runs before rule validation, so a bad target project is reported
		// first.
		validateTargetProject();
		
		// Ensure the folder metadata delete rule is valid
		  
		if(!validateFolderMetadataRule()){
	    	// Every rule has been checked by now, so the message gives the total error count and
	    	// the text lists each error.
	    	setErrorText(
	    		NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_TOTAL, errorCounter));
    		throw new BuildException(getErrorText());
	    }
		
		for (File file : getDirectoryListing()) {
	    	if (dbg.isItems())
				Debug.items(dbg, new String[] { simpleName, methodName, 
					LOG_FILE, file.getName() });
			// Hidden folders are skipped, so their metadata is never read or changed.
			if(!FileUtilities.isDirHidden(file.getName()))
				processRules(file);
		}
        log(Messages.FMT_FOLDERDELETE_TASK_LEAVE + newline);        

		if (dbg.isFlow())									// if(flow)...
			Debug.leave(dbg,  new String[] { simpleName });
	}
	
	protected abstract void validateTargetProject() throws BuildException;
	protected abstract File[] getDirectoryListing() throws BuildException;
	
	/**
	 * Process and build the required folder rule information for the submitted
	 * directory. Metadata properties are updated as required.
	 * 
	 * @param file
	 *            the directory that is to be processed.
	 */
    protected void processRules(File file) {
		String methodName = new MethodName() {}.getName();
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
        }
        
        String path = file.getAbsolutePath();
        IPath sourceFilePath = new Path(path);

        // Uses the workspace when no sandbox is set, otherwise a path relative to rootLocation.
        IShareable sourceShareable = resolveShareable(sourceFilePath);
        try {
        	IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
            IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
            Map<String, String> propertyMap = versionableProperties.getCurrentProperties();

            String metadataKey;
            String metadataValue;
            String currentValue;
            
            // We're making changes to the hash map maintained by IMetadataProperties
            // that we don't want to make to the underlying stored value. Make a
            // copy that we can maintain independently.
            Map<String, String> newPropertyMap = new HashMap<String, String>();
            Boolean mapUpdated = false;
            // In clean mode the new map stays empty, so writing it back removes every property;
            // otherwise it starts as a full copy from which single keys are removed.
            if (!clean){
            	newPropertyMap.putAll(propertyMap);
            }

            // Every rule is tried against the folder, so several rules can each remove a different
            // key from the same folder.
            for (FolderMetadataDeleteRule fmr : folderMetadataDeleteRule) {
            	if (matchFolderMetadataDeleteRule(file, fmr)) {
            		if (clean) {
            			// A folder with no properties is not marked as updated, so no empty write
            			// is run for it.
            			if (propertyMap.size() > 0) {
            				log(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_CLEARED, file.getName()));
            				mapUpdated = true;
            			}
            		}
            		else {
            			// These values were just stored by the successful match above.
            			metadataKey = getPropertyName();
            			metadataValue = getPropertyValue();
            			currentValue = (String) propertyMap.get(metadataKey);
            			// Checking the working copy means a key already removed by an earlier rule
            			// is not removed or logged again.
            			if (newPropertyMap.containsKey(metadataKey)) {
	                		if (metadataValue != null) {
	                			// With a rule value, removal needs an exact match: given current
	                			// properties {a=1, b=2}, rule a with value 1 leaves {b=2}, while
	                			// value 3 leaves the map unchanged.
	                			if (metadataValue.equals(currentValue)){
	                				newPropertyMap.remove(metadataKey);
	                				mapUpdated = true;
	                				log(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_MATCHED, metadataKey, file.getName()));
	                			}
	                		}
	                		else{
	                			// A rule without a value removes the key whatever its current
	                			// value is.
	                			newPropertyMap.remove(metadataKey);
	                			mapUpdated = true;
	                			log(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_MATCHED, metadataKey, file.getName()));
	                		}
            			}
	            		
            		}            		
            	}
            }
            // The property operation runs only when at least one rule changed the map, and once
            // for all changes to this folder.
            if (mapUpdated) {
                operation.setProperties(sourceShareable, newPropertyMap);
                operation.run(new NullProgressMonitor());
            }            
        } catch (FileSystemException e) {
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }        

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}        
    }
    
	protected IShareable resolveShareable(IPath sourceFilePath) {
		if (sandbox == null) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IResource eclipseResource = root.getFileForLocation(sourceFilePath);
			return (IShareable)eclipseResource.getAdapter(IShareable.class);
		} else {
		    ILocation location = new PathLocation(sourceFilePath);
		    IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
		    // The FOLDER hint tells the sandbox lookup to expect a directory at this relative
		    // location.
		    ResourceType typeHint = ResourceType.FOLDER;
		    return sandbox.findShareable(relativeLocation, typeHint);
		}
	}

	protected boolean matchFolderMetadataDeleteRule(File file, FolderMetadataDeleteRule fmr){
		String methodName = new MethodName() {}.getName();
		if (dbg.isFlow())
			Debug.enter(dbg, dbg.getDebugLevel(), new String[] { simpleName, methodName });		

		boolean result = false;
		// Only the folder's own name is matched, not its path, so a pattern such as "src" hits
		// every folder named src in the listing.
		String toMatch = file.getName();

		RegularExpression regexp = new RegularExpression();
		regexp.setPattern(fmr.getMatch());
		// The regular expression implementation is chosen through the Ant project.
		Regexp re = regexp.getRegexp(getProject());

		if(re.matches(toMatch)){
			// Storing the rule's name and value here is how processRules learns which key to
			// remove.
			setPropertyName(fmr.getName());
			setPropertyValue(fmr.getValue());
			result = true;
		}

		if (dbg.isFlow())
			Debug.leave(dbg, dbg.getDebugLevel(), new String[] { simpleName, methodName, Boolean.toString(result) });		
		
		return result;
	}
	
	/**
	 * Checks all rules without stopping at the first failure, so one run reports every problem.
	 */
	protected boolean validateFolderMetadataRule(){
		String methodName = new MethodName() {}.getName();
		if (dbg.isFlow())
			Debug.enter(dbg, new String[] { simpleName, methodName });		

		boolean result = true;
		
		for (FolderMetadataDeleteRule fmr : folderMetadataDeleteRule) {
			String match = fmr.getMatch();
			String name = fmr.getName();
			if (!Verification.isNonBlank(match)){
	    		setErrorText(Messages.FMT_FOLDERDELETE_RULE_INVALID_NOMATCH);
	    		result = false;
			}
			if (!Verification.isNonBlank(name)){
				setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_NONAME, fmr.getMatch()));
	    		result = false;
			}
			// A name beginning with "${" is how an Ant property reference reads when it was not
			// resolved, so it is not accepted as a key.
			if (name.startsWith("${") || name.startsWith("$${")){
				setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_NAME, fmr.getMatch(), name));					
	    		result = false;
	    	}
	    	// Any whitespace character in the name fails the rule, for example "my key".
	    	Pattern p = Pattern.compile("\\s");
	    	Matcher m = p.matcher(name);
	    	if (m.find()){
	    		setErrorText(NLS.bind(Messages.FMT_FOLDERDELETE_RULE_INVALID_NAMEWS, fmr.getMatch(), name));
	    		result = false;
	    	}
		}

		if (dbg.isFlow())
			Debug.leave(dbg, new String[] { simpleName, methodName, Boolean.toString(result) });		

		return result;
	}

	/**
	 * Returns every recorded error, each on its own indented line.
	 */
	public String getErrorText() {
		return errorMessage.toString();
	}
	
	protected String getPropertyName(){
		return propertyName;
	}
	
	protected String getPropertyValue(){
		return propertyValue;
	}
	
	protected void setErrorText(String errorText) { 
		// Each call adds one error; after two calls with A and B the text is newline, tab, tab, A,
		// newline, tab, tab, B.
		errorCounter++;
		errorMessage.append(newline).append(indent).append(errorText);
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				Integer.toString(errorCounter) });
	}

	protected void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				this.propertyName });
	}

	protected void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				this.propertyValue });
	}

	protected final boolean getClean() {
		return this.clean;
	}

	/**
	 * Set the "clean" field to the boolean parameter.
	 * 
	 * @param clean the boolean to assign to the "clean" field.
	 */
	public void setClean(boolean clean) {
		this.clean = clean;
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				Boolean.toString(this.clean) });
	}	

	protected final String getProjectRoot() {
		return this.root;
	}
	
	/**
	 * Set the "root" field to the String parameter.
	 * 
	 * @param root the String to assign to the "root" field.
	 */
	
	public void setProjectRoot(String root) {
		// Shares the root field with setRoot, so the two attributes are interchangeable and the
		// one set last wins.
		this.root = root;
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				this.root });
	}	
	
	protected final String getRoot() {
		return this.root;
	}

	/**
	 * Set the "root" field to the String parameter.
	 * 
	 * @param root the String to assign to the "root" field.
	 */
	
	public void setRoot(String root) {
		// Same field as setProjectRoot; the value feeds the eProject built in doExecute.
		this.root = root;
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				this.root });
	}	
	
	protected final boolean getVerbose() {
		return this.verbose;
	}

	/**
	 * Set the "verbose" field to the boolean parameter.
	 * 
	 * @param verbose the boolean to assign to the "verbose" field.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
		// Turns debug output and tracing on when true; setting false does not turn them off.
		if (verbose){
			dbg.setDebugOn(true);
			dbg.setTrace(true);			
		}
		if (dbg.isFlow())						// if(flow)...
			Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), 
				Boolean.toString(this.verbose) });
	}	
	
	/**
	 * Add a folderMetadataDeleteRule object to this task object.
	 * 
	 * @param fmr
	 *            the folderMetadataDeleteRule object to add to this task
	 *            object
	 */
	public void add(FolderMetadataDeleteRule fmr) {
		// Each rule gets the task's debugger before it is stored, so its own debug output follows
		// the task's settings.
		fmr.setDebugger(this.dbg);							// set debug for inline access
		this.folderMetadataDeleteRule.add(fmr);
	}	
	
}
