package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.MacroDef;
import org.apache.tools.ant.taskdefs.MacroInstance;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractMacroExec implements Callable<AbstractMacroExec>, IStaticReset {
	
	private static final String KEY_OUTPUT_NAME_KIND = "outputNameKind"; //$NON-NLS-1$
	private static final String KEY_OUTPUT_NAME = "outputName"; //$NON-NLS-1$
	private static final char HYPHEN_CHAR = '-';
	private static final char UNDERSCORE_CHAR = '_';
	protected static final String DOT = "."; //$NON-NLS-1$
	private static final String VARIABLE_ATTR_PREFIX = "var."; //$NON-NLS-1$

	// macro attribute property keys
	public static final String INPUT_LIBRARY = "input.library"; //$NON-NLS-1$
	public static final String INPUT_SOURCE_PF = "input.sourcepf"; //$NON-NLS-1$
	public static final String INPUT_MEMBER_NAME = "input.membername"; //$NON-NLS-1$
	public static final String INPUT_MEMBER_TYPE = "input.membertype"; //$NON-NLS-1$
	public static final String OUTPUT_LIBRARY = "output.library"; //$NON-NLS-1$
	public static final String OUTPUT_NAME = "output.name"; //$NON-NLS-1$
	public static final String BUILDMAP = "buildmap"; //$NON-NLS-1$
	public static final String SOURCE_VERSION = "source.version"; //$NON-NLS-1$
	public static final String SOURCE_DATASET = "source.dataset"; //$NON-NLS-1$
	public static final String SOURCE_MEMBER = "source.member"; //$NON-NLS-1$; 	
	public static final String SOURCE_MEMBER_NAME = "source.member.name"; //$NON-NLS-1$; 
	public static final String SOURCE_PROJECT = "source.project";  //$NON-NLS-1$
	public static final String SOURCE_COMPONENT = "source.component";  //$NON-NLS-1$
	public static final String SOURCE_MEMBER_SCM_LOCATION = "source.member.scm.location"; //$NON-NLS-1$
	public static final String SOURCE_MEMBER_FILE_EXTENSION = "source.member.file.extension"; //$NON-NLS-1$
	public static final String REASON_TO_REBUILD = "source.reasontorebuild"; //$NON-NLS-1$	
	public static final String CONSOLIDATE_LOGS = "consolidate.logs"; //$NON-NLS-1$
	
	public static final String CURRENT_DATE = "current.date"; //$NON-NLS-1$
	public static final String CURRENT_TIME = "current.time"; //$NON-NLS-1$
	public static final String CURRENT_MILLISECOND = "current.millisecond"; //$NON-NLS-1$

	public static final int CONSOLIDATE_INHERIT = 0;
	public static final int CONSOLIDATE_NEVER = 1;
	public static final int CONSOLIDATE_ALWAYS = 2;
	public static final int CONSOLIDATE_ON_SUCCESS = 3;
	
	private static final String JOB = "job"; //$NON-NLS-1$
	private static final String BUILD_MACRO_PREFIX = "team.enterprise.build.macro."; //$NON-NLS-1$

	/**
	 * Maps lang-def name to macro name, as read from team.enterprise.build.macro.* properties.
	 */
	private static Map<String, String> langDefToMacro = null;

	private boolean preview = false;
	protected IBuildableResource buildableResource = null;
	String buildMacro = null;
	String langDefName = null;
	protected Task parentTask = null;
	Exception exception = null;
	protected Map<String, String> fJobProperties = null;	
	protected boolean isConsolidatedLogs;
	protected File consolidatedLog;
	protected BuildStatus highestLogSeverity;

	public AbstractMacroExec(Task parentTask, IBuildableResource buildableResource, boolean preview) {
		this.parentTask = parentTask;
		this.buildableResource = buildableResource;
		this.preview = preview;
		init(parentTask, buildableResource);
	}

	private void init(Task parentTask, IBuildableResource buildableResource) {

		// The lang-def map is built once from the first project seen and reused by every later
		// execution until staticMemoryReset clears it.
		if (langDefToMacro == null) {
			initializeMap(parentTask.getProject());
		}

		buildMacro = buildableResource.getBuildMacro();
		langDefName = buildableResource.getLangDefName();

		// get build macro from buildableResource
		if (buildMacro == null || buildMacro.length() == 0) {
			// fail if langDefName isn't defined
			if (langDefName == null || langDefName.length() == 0) {
				throw new BuildException(NLS.bind(Messages.MODEL_NOT_DEFINED, buildableResource.getName()));
			}

			//resolve macro from langDefName
			buildMacro = getBuildMacro(langDefName);
		}
	}

	@Override
	public AbstractMacroExec call() {

		// Ant returns null when no task or macro of this name is defined.
		Task task = parentTask.getProject().createTask(buildMacro);

		if (task == null) {
			throw new BuildException(NLS.bind(Messages.TASK_NOT_CREATED, buildMacro));
		}

		log(NLS.bind(Messages.PROCESSING_BUILDABLE_FILE, buildableResource.getName().toUpperCase(), langDefName), Project.MSG_VERBOSE);
		Properties p = null;
		try {
			p = getAttributes();
		} catch (Exception e) {
			throw new BuildException(Messages.EXCEPTIONS_DURING_PROCESSING, e);
		}

		// Only a MacroInstance is configured and executed; any other task is created but never
		// run, and call still returns normally.
		if (task instanceof MacroInstance){

			fJobProperties = new HashMap<String, String>();
			MacroInstance job = (MacroInstance) task;
			MacroDef macroDef = job.getMacroDef();
			@SuppressWarnings("unchecked")
			List<MacroDef.Attribute> attributes = macroDef.getAttributes();

			// set the var.* attributes from the properties, or fall back to their defaults
			for (MacroDef.Attribute attribute : attributes) {
				String key = attribute.getName();
				String defaultValue = attribute.getDefault();	

				if (key.startsWith(VARIABLE_ATTR_PREFIX)) {

					int index = key.lastIndexOf(DOT);
					// Only the text after the last dot is used, lowercased, so "var.Opt-Level"
					// reads the "opt-level" property that getAttributes stores for an OPT_LEVEL
					// variable.
					String var = key.substring(index+1).toLowerCase(Locale.US);

					String value = p.getProperty(var);
					if (value != null){
						job.setDynamicAttribute(key, value);	
						fJobProperties.put(key,value);
						log(NLS.bind(Messages.SET_DYNAMIC_ATTRIBUTE, key, value), Project.MSG_DEBUG);
					} else {
						// For fake dynamic variable attributes
						p.setProperty(var, defaultValue);
						fJobProperties.put(var,defaultValue);		
						
						log(NLS.bind(Messages.USE_DEFAULT_ATTRIBUTE, key, defaultValue), Project.MSG_DEBUG);
					}					
				}
			}

			// set the remaining attributes from the properties or their defaults
			for (MacroDef.Attribute attribute : attributes) {

				String key = attribute.getName();
				String defaultValue = attribute.getDefault();
				String description = attribute.getDescription();

				// An attribute whose description holds a JSON output-name definition is set here
				// and skipped below, even if its name starts with "var.".
				if (processMacroDefAttributeDescription(job, key, description, p)) {
					continue;
				}
				if (key.startsWith(VARIABLE_ATTR_PREFIX)) {
					continue;
				}

				String value = p.getProperty(key);
				if (value == null && defaultValue != null) {
					log(NLS.bind(Messages.USE_DEFAULT_ATTRIBUTE, key, defaultValue), Project.MSG_DEBUG);
					value = defaultValue;
				} else if (value == null && key.startsWith(OUTPUT_NAME)){//for the sub attribute of output name, should use the same value
					value = p.getProperty(OUTPUT_NAME); 
				}
				job.setDynamicAttribute(key, value);
				
				fJobProperties.put(key, value);
				log(NLS.bind(Messages.SET_DYNAMIC_ATTRIBUTE, key, value), Project.MSG_DEBUG);
			}


			// set up log file as needed
			isConsolidatedLogs = Boolean.parseBoolean(fJobProperties.get(CONSOLIDATE_LOGS));
			
			String tmpdir = getLoadDir(parentTask.getProject());
			// The log path is <loadDir>/<member name>[.<extension>].log, for example
			// /tmp/PAYROLL.cbl.log.
			StringBuilder tmpPath = new StringBuilder(tmpdir);
			tmpPath.append(File.separatorChar);
			tmpPath.append(fJobProperties.get(SOURCE_MEMBER_NAME));
			String extension = fJobProperties.get(SOURCE_MEMBER_FILE_EXTENSION);
			if (extension != null && 
				!extension.isEmpty()) {				
				tmpPath.append('.');
				tmpPath.append(extension);
			}
			tmpPath.append(".log"); //$NON-NLS-1$
			
			consolidatedLog = new File(tmpPath.toString());
			// Any earlier log with this name is removed first, so this run's log starts empty.
			if (consolidatedLog.exists()) {
				consolidatedLog.delete();
			}			
			
			log(NLS.bind(Messages.EXECUTE_MACRO, langDefName), Project.MSG_DEBUG);

			try {
				Project proj = job.getProject();	
				// Several executions may run on the same shared Project at once, so each reference
				// update is synchronized on that project.
				synchronized (proj) {
					job.getProject().addReference(JOB, this);
				}

				// The upper-cased resource name lets code running inside the macro find the
				// execution for its own resource, while "job" holds whichever execution registered
				// last.
				String key = buildableResource.getName().toUpperCase();

				synchronized (proj) {
					job.getProject().addReference(key, this);
				}

				job.execute();	
			} catch (BuildException be){
				exception = be;

				// clean up buildmap if the build failed
				String buildMap = p.getProperty(BUILDMAP);
				if (buildMap != null){
					new File(buildMap).delete();
				}

				return this;
			} finally {
				// Runs whether the macro succeeded or failed, after the buildmap has been deleted.
				cleanup();
			}
		}
		return this;
	}
	
	/**
	 * get input/output load directory from Ant project property "team.enterprise.scm.fetchDestination"
	 * 
	 * @param project	Ant project
	 * @return	the value of team.enterprise.scm.fetchDestination if it exists, 
	 * 			otherwise the value of "java.io.tmpdir" system property
	 */
	public static String getLoadDir(Project project) {
		String loadDir = null;
		if (project != null) {
			loadDir = project.getProperty("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		}
		if (loadDir == null) {
			loadDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		}
		return loadDir;
	}

	private boolean processMacroDefAttributeDescription(MacroInstance job, String key, String description, Properties p) {
		ITranslator.OutputNameKind outputNameKind = ITranslator.OutputNameKind.SAME_AS_INPUT;

		String outputName = null;
		if (description != null) {
			// the description contains the definition of the outputName,
			// here we parse JSON format string and get the outputName
			try {
				// The description must hold both outputName and outputNameKind; if either is
				// missing the attribute is handled as an ordinary one.
				JSONObject jsonObject = JSONObject.parse(new StringReader(description));
				if (jsonObject == null) {
					return false;
				}
				outputName = (String) jsonObject.get(KEY_OUTPUT_NAME);
				if (outputName == null) {
					return false;
				}
				String s = (String) jsonObject.get(KEY_OUTPUT_NAME_KIND);
				if (s == null) {
					return false;
				}
				outputNameKind = Enum.valueOf(ITranslator.OutputNameKind.class, s);
		
				String value = calculateOutputName(outputName, outputNameKind, p);
				job.setDynamicAttribute(key, value);
				
				fJobProperties.put(key, value);
				log(NLS.bind(Messages.SET_DYNAMIC_ATTRIBUTE, key, value), Project.MSG_DEBUG);
				return true;
			} catch (Exception e) {
				throw new BuildException(e);
			}
		}
		return false;
	}

	private Properties getAttributes() throws Exception {
		Properties p = new Properties();

		// get platform dependent attributes from the sub class
		getPlatformDependentAttributes(p);

		// set current date, time to the properties
		Date now = new Date();
		SimpleDateFormat formater = new SimpleDateFormat("yyMMdd"); //$NON-NLS-1$
		String val = formater.format(now);
		p.setProperty(CURRENT_DATE, val);
		
		formater = new SimpleDateFormat("HHmmss");     //$NON-NLS-1$
		val = formater.format(now);
		p.setProperty(CURRENT_TIME, val);
		
		// Milliseconds are zero-padded to six digits, for example 42 ms gives "000042".
		formater = new SimpleDateFormat("SSSSSS"); 	   //$NON-NLS-1$
		val = formater.format(now);
		p.setProperty(CURRENT_MILLISECOND, val);

		// add normalized variables to the properties
		Map<String, String> variablesMap = buildableResource.getVariables();
		if (variablesMap != null) {
			Set<String> keySet = variablesMap.keySet();
			for (String key : keySet) {
				String value = variablesMap.get(key);
				// Keys are normalized so that OPT_LEVEL becomes "opt-level", the form the var.*
				// and USE_VARIABLE lookups expect.
				p.put(key.replace(UNDERSCORE_CHAR, HYPHEN_CHAR).toLowerCase(Locale.US), value);
			}
		}

		// In preview no buildmap is requested, so BUILDMAP stays unset.
		if (!preview) {
			// Finally add buildmap to properties
			File buildMap = buildableResource.getBuildMap(parentTask);
			if (buildMap != null) {
				p.setProperty(BUILDMAP, buildMap.getCanonicalPath());
			}
		}

		return p;
	}

	/**
	 * Get platform dependent attributes that should be passed into the macro.
	 */
	protected abstract void getPlatformDependentAttributes(Properties p) throws Exception;

	/**
	 * Get rule for converting file name the output file name.
	 */
	protected abstract MemberNamePattern getMemberNamePattern();

	/**
	 * Get the member name from the properties
	 */
	protected abstract String getMemberName(Properties p);


	/**
	 * Calculate real output name based on the input output name kind string 
	 * 
	 * @param outputName			OutputNameKind string
	 * @param outputNameKind		Output naming kind
	 * @param p						Attributes used for rename variables
	 */
	protected String calculateOutputName(String outputName, ITranslator.OutputNameKind outputNameKind,
			Properties p) {

		// get the MemberNamePattern rule
		MemberNamePattern mnp = getMemberNamePattern();
		String memberName = getMemberName(p);
		
		String output = null;		
		String pattern;
		// SAME_AS_INPUT returns the member name unchanged; no pattern or date substitution is
		// applied.
		if(ITranslator.OutputNameKind.SAME_AS_INPUT.equals(outputNameKind)) {
			output = memberName;
			return output;
		} else if(ITranslator.OutputNameKind.USE_VARIABLE.equals(outputNameKind)) {		
			// The variable name is normalized like the keys in getAttributes, so OUT_NAME is
			// looked up as "out-name".
			String varName = outputName.toLowerCase(Locale.US).replace(UNDERSCORE_CHAR, HYPHEN_CHAR);
			pattern = p.getProperty(varName);
			
			log(NLS.bind(Messages.USE_VARIABLE_FOR_RENAMING_OUTPUT, outputName, pattern), Project.MSG_DEBUG);
		} else {// use File naming rule
			pattern = outputName;
			
			log(NLS.bind(Messages.USE_PATTERN_FOR_RENAMING_OUTPUT, pattern), Project.MSG_DEBUG);
		}	
		
		// Date variables are substituted before splitting, so they may appear in any dot-separated
		// part.
		if (mnp.containsDateVars(pattern)) {
			String newPattern = mnp.substituteDateVars(pattern, getCurrentDate(p), getCurrentTime(p), getCurrentMillisecond(p));
			pattern = newPattern;
		}
		
		if (pattern != null) {
			// Each dot-separated part is validated and converted on its own, then the results are
			// joined with dots; "a.b" yields two converted parts.
			String[] subPatterns = pattern.split("\\."); //$NON-NLS-1$
			String[] subResults = new String[subPatterns.length];
			int i = 0;
			for(String subPattern : subPatterns) {
				mnp.validate(subPattern);
				subResults[i] = mnp.convert(subPattern,memberName);
				i++;
			}
			for(String subResult : subResults) {
				// If nothing has been built yet, or it is still empty, the part starts the result
				// instead of being appended after a dot.
				if (output != null && !output.isEmpty()) {
					output = output + "." + subResult; //$NON-NLS-1$
				} else {
					output = subResult;
				}
			}	
		} else {
			mnp.validate(pattern);
			output = mnp.convert(pattern, memberName);
		}
		
		final String outputTrace = NLS.bind(Messages.OUTPUT_RENAMED, new String[]{memberName, output, pattern});
		log(outputTrace, Project.MSG_DEBUG);
		
		return output;
	}

	private static String getBuildMacro(String langDefName) {
		String macroName = null;
		if (langDefName != null) {
			macroName = langDefToMacro.get(langDefName);
		}

		if (macroName != null) {
			return macroName;
		} else {
			throw new BuildException(NLS.bind(Messages.MACRO_NOT_FOUND, langDefName));
		}
	}

	// build up a map from langDef to macro name
	private static void initializeMap(Project project) {
		langDefToMacro = new HashMap<String, String>();

		Hashtable<String, Object> properties = project.getProperties();

		Set<String> keys = properties.keySet();
		for (String key : keys) {
			// A property team.enterprise.build.macro.compileCobol=COBOL maps COBOL to
			// compileCobol; if two macros name the same lang-def, whichever key is iterated last
			// wins.
			if (key.startsWith(BUILD_MACRO_PREFIX)) {
				String langDef = (String) properties.get(key);
				String macro = key.substring(BUILD_MACRO_PREFIX.length());
				langDefToMacro.put(langDef, macro);
			}
		}
	}

	/**
	 * Buildable resource for this macro execution
	 * 
	 * @return the buildableResource
	 */
	public IBuildableResource getBuildableResource() {
		return buildableResource;
	}

	/**
	 * Get the name of the Ant macro for this buildable resource
	 * 
	 * @return the buildMacro
	 */
	public String getBuildMacro() {
		return buildMacro;
	}

	/**
	 * Get the name of the LangDef for this buildable resource
	 * 
	 * @return the langDefName
	 */
	public String getLangDefName() {
		return langDefName;
	}

	/**
	 * Get any exception that occured during this thread
	 * 
	 * @return the exception or null if there was none
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Return the Ant task that is actually making the call
	 */
	public Task getTask() {
		return parentTask;
	}

	/**
	 * Return the job properties
	 */
	public Map<String, String> getJobProperties() {
		return fJobProperties;
	}

	public void log(String s) {
		log(s, Project.MSG_INFO);
	}

	public void log(String s, int msgLevel) {
		if (parentTask != null) {
			parentTask.log(s, msgLevel);
		} else {
			System.out.println(s);
		}
	}

	/**
	 * clean up any state. This will be called even if an exception is thrown
	 */
	protected void cleanup() {
		// nothing to do
	}
	
	/**
	 * Returns current date from variable ${current.date} by default, some platforms may override with their expectations
	 */
	protected String getCurrentDate(Properties p) {
		return p.getProperty(CURRENT_DATE);
	}
	
	/**
	 * Returns current time from variable ${current.time} by default, some platforms may override with their expectations
	 */
	protected String getCurrentTime(Properties p) {
		return p.getProperty(CURRENT_TIME);
	}
	
	/**
	 * Returns current time from variable ${current.millisecond} by default, some platforms may override with their expectations
	 */
	protected String getCurrentMillisecond(Properties p) {
		return p.getProperty(CURRENT_MILLISECOND);
	}

	public void destroy() {
		
	}
	public boolean isConsolidatedLogs() {
		return isConsolidatedLogs;
	}	
	public File getConsolidatedLog() {
		return consolidatedLog;
	}
	public void recordLogSeverity(BuildStatus status) {
		// Keeps the most severe status seen; the first call always records its status.
		if (highestLogSeverity == null || status.isMoreSevere(highestLogSeverity)) {
			highestLogSeverity = status;
		}
	}	
	/**
	 * There is no destroy method for custom task. So this method is provided
	 * for cleanup static variable that used to prevent memory leak.
	 */
	public static void staticMemoryReset() {
		// The next construction rebuilds the map from its own project's properties.
		langDefToMacro = null;
	}
}
