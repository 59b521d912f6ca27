package com.ibm.team.enterprise.zos.build.ant.tasks;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.team.build.ant.task.AbstractPublisherTask;
import com.ibm.team.build.ant.task.LogPublisherTask;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.AuthenticationUtilities;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.VariableUtil;
import com.ibm.team.enterprise.build.ant.tasks.AbstractEETask;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.EBCDICFilterInputStream;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.TaskLog;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.ZOS;
import com.ibm.team.enterprise.zos.build.ant.types.AbstractDD;
import com.ibm.team.enterprise.zos.build.ant.types.Alloc;
import com.ibm.team.enterprise.zos.build.ant.types.Concat;
import com.ibm.team.enterprise.zos.build.ant.types.Variable;
import com.ibm.teamz.build.ant.zos.exceptions.ZosException;
import com.ibm.teamz.build.ant.zos.utils.ISPFGatewayUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.ExecTask;
import org.apache.tools.ant.types.Commandline;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * The Executable class is a base Ant task to invoke a given load module and
 * optionally one or more alloc/concat statements
 */
public class Executable extends AbstractEETask {

	private static final int RETURN_CODE_MEMBER_NOT_FOUND = 12;

	private static final String SYSLIB = "SYSLIB";
	private static final String LINK = "LINK";

	private static final String KEY_MEMBER = "MEMBER=";
	private static final String KEY_DSNAME = "DSNAME=";
	private static final String KEY_TYPE = "TYPE=";
	private static final String INTERNAL = "(internal)";
	private static final String READ = "r";
	private static final int EBCDIC_NL = 0x15;
	private static final int BUFFER_SIZE = 256;
	private static final String START_CDATA = "<![CDATA[";
	private static final String END_CDATA = "]]>";
	private static final String IBM_1047 = "IBM-1047";

	private static final String C_OPTION = "-c";
	private static final String BIN_SH = "/bin/sh";
	private static final String EXEC_TASK = "exec";
	private static final String ISPF_PREFIX = "ispf";
	private static final String ISPF_GATEWAY = "ISPFGateway"; 
	private static final int ONE_HUNDRED_THOUSAND = 100000;
	private static final int THOUSAND = 1000;
	private static final int ONE_HUNDRED = 100;

	private static final String SSI_INFO = "@{ssi_info}";
	private static final int SIXTEEN = 16;
	private static final String COMMA = ",";
	private static final String DD_PREFIX = "//DD:";
	private static final String EIGHT_SPACES = "        ";
	private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";//NON-NLS-1$
	private static final String LOG_EXTENSION = ".log";//NON-NLS-1$
	private static final String ZIP_EXTENSION = ".zip";//NON-NLS-1$
	private static final String PLAIN_TEXT = "plain/text";                    //$NON-NLS-1$
	private static final String READ_ONLY = "r";
	private static final String TASKLIB = "TASKLIB";
	private static final String UTF_8 = "UTF-8";                              //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	protected static final String BLD_TOOLKIT = "BLD_TOOLKIT"; //$NON-NLS-1$

	/**
	 * Line breaker
	 */
	private static final String CRLF = "\r\n";                                //$NON-NLS-1$

	/**
	 * Initial sizing for ArrayList's
	 */
	private static final int INITIAL_SIZE = 4;

	/**
	 * Any other callMethod value runs the program natively through JNI.
	 */
	private static final int CALL_METHOD_TYPE_ISPF = 1;
	private static final int CALL_METHOD_TYPE_TSO = 2;

	private ArrayList<AbstractDD> allocs = new ArrayList<AbstractDD>(INITIAL_SIZE);
	private ArrayList<Variable> variables = new ArrayList<Variable>(INITIAL_SIZE);
	private HashMap<String, String> variableMap = new HashMap<String, String>(INITIAL_SIZE);

	/**
	 * Shared by every Executable in the JVM. It drives both zip file numbering and log file
	 * suffixes.
	 */
	private static int filePublishingCounter = 0;

	private String buildResultUUID;
	private String ddnamelist;
	private int maxrc;
	private String name;
	private String parm;
	private String password;
	private File passwordFile;
	private String pgm;
	private boolean publishoutputs;
	private boolean publishoutputsforerrorsonly;
	private boolean publishsuccessfullogsaszips;
	private String publishoutputsdds;
	private int rc;
	private String repositoryAddress;
    private boolean tasklib;
	private String userId;
    private String loadDir;
    private int callMethod;
    private String command; //$NLS-FIXME-3$
	private boolean preview;
	private String ssi_info;
	private File certificateFile;
	private boolean smartCard;
	private boolean linkedit;
	private File buildmap;

	/**
	 * 
	 * Returns the smartCard.
	 * 
	 * @return the smartCard.
	 */
	public boolean isSmartCard() {
		return smartCard;
	}

	/**
	 * 
	 * Sets the smartCard.
	 * 
	 * @param smartCard the smartCard to set.
	 */
	public void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}

	/**
	 * Returns the certificate file.
	 * 
	 * @return the certificate file.
	 */
	public File getCertificateFile() {
		return certificateFile;
	}

	/**
	 * Sets the certificateFile.
	 * 
	 * @param certificateFile The certificateFile to set.
	 */
	public void setCertificateFile(File certificateFile) {
		this.certificateFile = certificateFile;
	}

	/**
	 * Add an alloc
	 * 
	 * @param alloc An alloc
	 */
	public void addAlloc(Alloc alloc) {
		allocs.add(alloc);
	}

	/**
	 * Add a concat
	 * 
	 * @param concat A concat
	 */
	public void addConcat(Concat concat) {
		allocs.add(concat);
	}

	/**
	 * Adds a &lt;variable&gt; element to this &lt;executable&gt; element.
	 * 
	 * @param var Variable to be added to this &lt;executable&gt; element
	 */
	public final void addVariable(final Variable var) {
		variables.add(var);
	}

	/**
	 * Allocate input or output datasets for the executable
	 */
	private void allocateDDs() throws IOException {
		for (AbstractDD alloc : allocs) {
			alloc.allocate(this);
			// Any DD named TASKLIB, in any case, sets the attach flag passed to the native call.
			// The flag is never reset to false.
			if (TASKLIB.equals(alloc.getDd().toUpperCase(Locale.US))) {
				tasklib = true;
			}
		}
	}

	/**
	 * Gets all concatenations
	 * 
	 * @return All of the concatenated allocations
	 */
	private List<String[]> getAllocationStringList() {
		List<String[]> allocationStringList = new ArrayList<String[]>(
				INITIAL_SIZE);
		for (AbstractDD alloc : allocs) {
			List<String[]> list = alloc.getAllocationStringList(this);
			allocationStringList.addAll(list);
		}
		return allocationStringList;
	}

	/**
	 * Builds the DDNames string that will be passed to the native compiler
	 * C function. The DDNames string consists of 8-character fullword ddnames
	 * left justified with trailing spaces
	 * 
	 * @return appropriately formatted DDNames string
	 */
	private String buildDdnames() {
		String ddnames = this.getDdnamelist();
		if (ddnames == null) {
			return null;
		}
		// Example: "SYSLIN,SYSPRINT" becomes the 16-character "SYSLIN  SYSPRINT". Trailing empty
		// entries disappear, an empty middle entry becomes eight spaces, and names are not
		// trimmed.
		String[] dds = ddnames.split(COMMA);
		String s = ZERO_LENGTH_STRING;
		for (String dd : dds) {
			s = s + formatInEightChars(dd);
		}
		return s;
	}

	/**
	 * This is the wrapper of the native compiler C function.
	 * If performance analysis is enabled, the call runs inside an Ant task so
	 * that its statistics are collected.
	 * 
	 * @param pgm the name of the program to execute.
	 * @param parm the parameter to pass to the executable
	 * @param ddnames the concatenation of DD names. 
	 * @param attach passed on to the native call. 
	 * @return completion code from the executable
	 */
	public int compile(String pgm, String parm, String ddnames, boolean attach) {
		if (InitTask.getInstance() != null && InitTask.getInstance().isPerformanceAnalysisEnabled()) {
			CallMVSModuleTask callMVSModuleTask = new CallMVSModuleTask(pgm, parm, ddnames, attach);
			callMVSModuleTask.bindToOwner(this);
			callMVSModuleTask.setTaskName("(internal) callmvsmoduletask");//$NON-NLS-1$
			callMVSModuleTask.perform();
			return callMVSModuleTask.getRc();
		}
		return new com.ibm.teamz.build.ant.jni.Executable().compile(pgm, parm, ddnames, attach);
	}

	/**
	 * An simple Ant Task to call MVS program to compile using JNI.
	 */
	public class CallMVSModuleTask extends Task {
		private String pgm;
		private String parm;
		private String ddnames;
		private boolean attach;
		private int rc;

		/**
		 * Constructor
		 */
		CallMVSModuleTask(String pgm, String parm, String ddnames,
				boolean attach) {
			this.pgm = pgm;
			this.parm = parm;
			this.ddnames = ddnames;
			this.attach = attach;
		}

		/**
		 * Invoke the executable.
		 */
		public void execute() {
			rc = new com.ibm.teamz.build.ant.jni.Executable().compile(pgm,parm,ddnames,attach);
		}

		/**
		 * Returns the return code after the task is invoked.
		 * @return rc the return code after the task is invoked.
		 */
		public int getRc() {
			return rc;
		}
	}

	// end of class CallMVSModuleTask

	/**
	 * The heart of the Executable class. Runs the program and, for link edits,
	 * the link edit parser.
	 * 
	 * @param parm Command line parameter for the executed program.
	 * @return The return code of the executed program
	 * @throws BuildException
	 */
	public int exec(String parm) throws BuildException {

		int returnCode = 0;
		if (!SimulationUtil.isSimulationMode()) {
			// get the program name to run
			String pgmName = getPgm();
			String translatorName= getName();
			if (pgmName == null) {
				throw new BuildException(NLS
						.bind(Messages.PGM_IS_NULL, translatorName));
			}

			// Names longer than 8 characters are rejected before padding, so formatInEightChars
			// never truncates a program name.
			if (pgmName.length() > 8) {
				throw new BuildException(NLS.bind(Messages.PGM_TOO_LONG, translatorName, pgmName));
			}

			// Format
			pgmName = formatInEightChars(pgmName);
			// Substitute
			String parameter = substituteVars(parm);
			// ssi_info is set only by initializeVariableMap. execute runs that before exec, and
			// exec depends on that order.
			if (parameter != null && parameter.contains(SSI_INFO)) {
				parameter = parameter.replace(SSI_INFO, ssi_info);
			}

			log(NLS
					.bind(
							Messages.MVSEXEC_INFO,
							new String[] { translatorName, pgmName, parameter,
									buildDdnames() }), Project.MSG_VERBOSE);

			// call the JNI compiler
			returnCode = compile(pgmName, parameter, buildDdnames(), tasklib);
		}
		
		// In simulation mode returnCode is still 0 here, so the link-edit parsing still runs.
		if (isLinkedit() && returnCode<= getMaxrc()) {
			//Parse SYSPRINT to generate compile unit data
			try {
				int postCompileReturnCode =this.postCompile();
				//should not overwrite original return code
				if (postCompileReturnCode>returnCode)
					returnCode = postCompileReturnCode;
			} catch (Exception e) {
				throw new BuildException(e);
			} 
		}

		return returnCode;
		// end of function exec
	}

	/**
	 * Invoke the link edit parser if it is applicable. Parse its output and
	 * return the return code of BLZLKEPS job. If there's any errors while
	 * parsing the RTCPRINT log, the exit code will not be changed. That is to
	 * say, the exit code will be the same as BLZLKEPS job if it succeeds while
	 * invoking the parser.
	 * 
	 * @return return code of BLZLKEPS job
	 */
	private int postCompile() throws IOException, SAXException, ParserConfigurationException, TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, ZosException {


		int returnCode = 0;
		String memberName = getMemberName();
		// An empty name means no SYSLMOD Alloc carries a "(member)" suffix. The result is 12,
		// which the caller uses only if it is higher than its own code.
		if (memberName.length() == 0) {
			log(Messages.MEMBER_NAME_IS_NOT_FOUND, Project.MSG_ERR);
			return RETURN_CODE_MEMBER_NOT_FOUND;
		}
		// run the link edit parser unless it already was the executed program
		if (!"BLZLKEPS".equals(getPgm()) || SimulationUtil.isSimulationMode()) {
			log(NLS.bind(Messages.MVSEXEC_INFO, new String[] { Messages.LINK_EDIT_PARSER,
					"BLZLKEPS", memberName, null }), Project.MSG_VERBOSE);
			// In simulation mode the SYSLMOD data set must already exist. Otherwise the result is
			// 12, as for a missing member.
			if (SimulationUtil.isSimulationMode() && !ZOS.datasetExists(this, getMemberNameInDataSet())) {
				log(NLS.bind(Messages.MEMBER_OBJECT_IS_NOT_FOUND, memberName), Project.MSG_ERR);
				return RETURN_CODE_MEMBER_NOT_FOUND;
			} 
			// return code from the link edit parser job
			returnCode = compile("BLZLKEPS", memberName, null, tasklib);

			log(NLS.bind(Messages.COMPILE_RESULT, new Object[] { Messages.LINK_EDIT_PARSER, Integer.valueOf(returnCode), Integer.toString(returnCode, SIXTEEN) }), Project.MSG_VERBOSE);
			if (returnCode > getMaxrc()) {
				return returnCode;
			}
		}
		ZFile printFile;
		printFile = null;
		BufferedReader br;
		BufferedOutputStream bos;
		br = null;
		bos = null;
		try {
			printFile = new ZFile("//DD:RTCPRINT", READ_ONLY);
			br = new BufferedReader(new InputStreamReader(
					printFile.getInputStream()));
			Set<IBuildFile> parserOutputs = new HashSet<IBuildFile>();
			String dsname = null;
			String member = null;
			String type = null;
			boolean cuiFound = false;
			String s;

			// RTCPRINT lines are trimmed before matching. TYPE= and DSNAME= may come in either
			// order, but both must precede MEMBER=, which closes the entry and clears all three.
			while ((s = br.readLine()) != null) {
				// read and print out each line
				s = s.trim();
				log(s, Project.MSG_DEBUG);
				// Possible entries
				if (s.startsWith(KEY_TYPE)) {
					// Any TYPE= line counts as compile unit information, even if no complete entry
					// follows.
					cuiFound = true;
					type = s.substring(KEY_TYPE.length()).trim();
					continue;
				} else if (s.startsWith(KEY_DSNAME)) {
					dsname = s.substring(KEY_DSNAME.length()).trim();
					continue;
				} else if (s.startsWith(KEY_MEMBER)) {
					member = s.substring(KEY_MEMBER.length()).trim();

					// found a new build path/file pair; add to
					// list,
					// if previously found entries
					addParserOutput(parserOutputs, dsname, member, type);
					dsname = member = type = null;
				}

			}
			if (!cuiFound) {
				log("No Compile Unit Information was found.",
						Project.MSG_DEBUG);
				return returnCode;
			}


			// The build map file is rewritten only when at least one entry survived. Entries
			// already in the map are merged in unless the new set has the same path and file.
			if (parserOutputs.size() > 0) {
				IBuildMap buildMap =BuildMapUtil.createBuildMapFromRDFXML(getBuildmap());
				Object o = buildMap.getParserOutputs();
				if (o != null && o instanceof Set<?>) {
					mergeFileSets(parserOutputs, (Set<IBuildFile>) o);
				}
				buildMap.setParserOutputs(parserOutputs);
				bos= new BufferedOutputStream(new FileOutputStream(getBuildmap()));
				// The map is read from and written back to the same file, always encoded as UTF-8.
				bos.write(BuildMapUtil.getXmlString(buildMap).getBytes("UTF-8")); 
				bos.flush();				
			}

		} finally {
			if (br != null) {
				br.close();
			}
			if (printFile != null) {
				printFile.close();
			}
			if (bos != null) {
				bos.close();
			}

		}
		return returnCode;
		// end of function postCompile
	}

	/**
	 * Merge two Set of IBuildFile. 
	 * If two entries are found to have the same build path and build file name, 
	 * only one of them (of the same) will be added to the first parameter.
	 *
	 * @param files the primary Set of IBuildFile
	 * @param filesToAdd the Set of IBuildFile that will be merged into the primary one
	 */
	private void mergeFileSets(Set<IBuildFile> files, Set<IBuildFile> filesToAdd) {
		if (files != null && filesToAdd != null) {
			for (IBuildFile fileToAdd : filesToAdd) {
				if (!found(fileToAdd, files)) {
					files.add(fileToAdd);
				}
			}
		}
	}

	/**
	 * Whether a build file is in a Set of IBuildFile.
	 * 
	 * @param file the build file
	 * @param files a Set of IBuildFile
	 * @return the result whether the build file is found in Set or not
	 */
	private boolean found(IBuildFile file, Set<IBuildFile> files) {
		String buildFile =file.getBuildFile();
		String buildPath = file.getBuildPath();
		for (IBuildFile existing:files) {
			if (buildFile.equals(existing.getBuildFile()) && buildPath.equals(existing.getBuildPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the member name, which is parsed out from the output member. When we
	 * use the link edit parser, we are going to pass in this member to it so it
	 * will parse that member and create compile unit information.
	 * 
	 * @return the member name
	 */
	private String getMemberName() {
		String memberName = ZERO_LENGTH_STRING;
		for (AbstractDD alloc : allocs) {
			if (alloc instanceof Alloc && "SYSLMOD".equals(alloc.getDd())) {
				String dsn = ((Alloc) alloc).getDsn();
				// dsn will look like //hlq.PDS.NAME(CICS4D1)
				int i = dsn.lastIndexOf("(");
				int j = dsn.lastIndexOf(")");
				if (i > 0 && j > i) {
					memberName = dsn.substring(i + 1, j);
					break;
				}
			}
		}
		return memberName;
	}

	/**
	 * Gets the data set name of the first SYSLMOD allocation.
	 * 
	 * @return the data set name, or an empty string if there is none
	 */
	private String getMemberNameInDataSet() {
		for (AbstractDD alloc : allocs) {
			if (alloc instanceof Alloc && "SYSLMOD".equals(alloc.getDd())) {
				return ((Alloc) alloc).getDsn();
				
			}
		}
		return ZERO_LENGTH_STRING;
	}
	
	/**
	 * Add a parser output. If type, dsname or member is empty, the entry will
	 * be excluded from the the Set of parser output.
	 * 
	 * @param parserOutputs the Set of parser output entries for a build map
	 * @param dsname the data set name
	 * @param member the member name
	 * @param type the type in which the member is. (usually it is LINK for JCL link edit job)
	 */
	private void addParserOutput(Set<IBuildFile> parserOutputs, String dsname,
			String member, String type) {
		// indicates a non-empty entry
		if (dsname == null || dsname.length() == 0 || member == null ||member.length() == 0|| type == null || type.length() == 0) {
			return;
		}
		
		// Entries repeating a path and member already collected in this run are skipped before any
		// timestamp lookup.
		for (IBuildFile file : parserOutputs) {
			if (dsname.equals(file.getBuildPath()) && member.equals(file.getBuildFile())) {
				return;
			}
		}

		if (isDsNameExcluded(dsname, member)) {
			return;
		}
		IBuildFile file = new BuildFile();
		// The type is always LINK. The parsed TYPE value only decides whether the entry counts as
		// complete.
		file.setType(LINK);
		file.setBuildFile(member);
		file.setBuildPath(dsname);
		IFileSystemUtil util = FileSystemUtilFactory.createFileSystemUtil();
		long timestamp = util.lastModified(this, file, false);
		// A timestamp of zero or less means the member was not found, so the entry is left out.
		if (timestamp > 0L) {
			file.setTimestamp(timestamp);
			parserOutputs.add(file);
			log(dsname + "(" + member + ") was added to the parser output list." , Project.MSG_DEBUG);
		} else {
			log(dsname + "(" + member + ") was excluded from the parser output list because no time stamp was found." , Project.MSG_DEBUG);
		}
	}

	/**
	 * Indicates whether a data set name is excluded from build map
	 * 
	 * @param dsname data set name
	 * @param member member name
	 * @return whether the link edit outputs for the data set name are excluded
	 * from the build map
	 */
	private boolean isDsNameExcluded(String dsname, String member) {
		// Check team.enterprise.build.toolkit.linkEditExcludeNameFilter
		String excludeFilter = getProject().getProperty(
				"team.enterprise.build.toolkit.linkEditExcludeNameFilter");
		if (excludeFilter != null) {
			if (isExcludedByFilter(dsname, member, excludeFilter)) {
				log(dsname + "(" + member+ ") was excluded from the parser output by user defined exclude name filter: " + excludeFilter, Project.MSG_DEBUG);
				return true;
			}
		}

		for (AbstractDD alloc : allocs) {
			if (!(alloc instanceof Concat)) {
				continue;
			}

			// Only members of a SYSLIB concatenation are checked, with the DD and data set names
			// compared exactly.
			if (SYSLIB.equals(alloc.getDd())) {
				Concat syslib = (Concat) alloc;
				List<Alloc> syslibdds = syslib.getAllocs();
				for (Alloc dd : syslibdds) {
					if (dsname.equals(dd.getDsn())) {
						// usage type 3 marks an existing data set
						boolean excluded = dd.getUsageType() == 3;
						if (excluded) {
							log(dsname + "(" + member+ ") was excluded from the parser output list because it is from an existing data set.", Project.MSG_DEBUG);
							return true;
						}
					}
				}

			}
		}
		return false;
	}

	/**
	 * 
	 * Indicates whether a name (format: DSNAME.MEMBER) is excluded by the exclude filter rule.
	 * 
	 * Non-regular expression:
	 * period:      .  ==> \.
	 * asterisk:    *  ==> .*
	 * dollar:      $  ==> \$
	 * User's rule must match 'from the beginning' instead of being contained somewhere,
	 * so prepend '^' to the regular expression statement.
	 *  
	 * @param dsname data set name
	 * @param member member name
	 * @param excludeFilter comma separated exclude rules
	 * @return whether the name is excluded
	 */
	public static boolean isExcludedByFilter(String dsname, String member, String excludeFilter) {
		if (excludeFilter == null || excludeFilter.trim().length() == 0){
			return false;
		}
		
		// Rules are matched against "DSNAME.MEMBER", for example "BLD.LOAD.MEM1".
		String fullDsName = dsname + "." + member;
		// Trailing commas yield no entry. An empty entry between or before commas becomes the rule
		// "^", which matches every name.
		String[] filters = excludeFilter.trim().split(",");
		for (String s : filters) {
			String origRule = s.trim();
			// The dots must be escaped before '*' becomes ".*", or the dot that replacement adds
			// would be escaped too. Example: "BLD.*.LOAD" becomes "^BLD\..*\.LOAD". With find()
			// and the leading '^' this is a prefix match, so "BLD.X.LOAD.MEM1" is excluded. Other
			// regex characters such as '+' or '(' pass through unescaped.
			String rule = "^" + origRule.replaceAll("\\.", "\\\\.").replaceAll(
					"\\*", ".*").replaceAll("\\$", "\\\\\\$");
			Pattern p = Pattern.compile(rule);
			Matcher m = p.matcher(fullDsName);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Function called by Ant to execute this task's logic. Checks for required
	 * attributes, calls exec to execute, calls publishDDs to publish the output
	 * datasets.
	 * 
	 * @throws BuildException
	 */
	public void execute() throws BuildException {
		// A preview does nothing. In simulation mode only link-edit tasks continue, and only on
		// z/OS.
		if (isPreview()) {
			return;
		}
		
		if (SimulationUtil.isSimulationMode()) {
			if (!this.linkedit) {
				return;
			} else {
				if (!ZOS.isZOS()) {
					throw new BuildException(Messages.LINK_EDIT_PARSER_UNSUPPORTED_PLATFORM);
				}
			}
		}
		
		initializeVariableMap();

		// In ISPF/TSO mode no DDs are allocated in this JVM. The DDs are published even when
		// executeTso threw, and only then is its exception rethrown. The outer catch wraps every
		// exception, including that rethrown BuildException, in a new BuildException.
		if (callMethod == CALL_METHOD_TYPE_ISPF
				|| callMethod == CALL_METHOD_TYPE_TSO) {
			try {
				if (!SimulationUtil.isSimulationMode()) {
					BuildException e = null;
					try {
						// executeTso sets rc and publishes the gateway log itself. publishDDs then
						// adds the data set outputs.
						executeTso();
					} catch (BuildException be) {
						e = be;
					}
					this.publishDDs(rc); // publish the DD's.
					if (e != null) {
						throw e;
					}
				}
			} catch (Exception e) {
				throw new BuildException(e);
			}
		} else {
			try {
				allocateDDs();
			} catch (RcException rce) {
				freeDDs();
				throw new BuildException(rce);
			} catch (IOException e) {
				throw new BuildException(e);
			} // end of try...catch block

			rc = exec(getParm());

			log(
					NLS.bind(
							Messages.COMPILE_RESULT,
							new Object[] { name, Integer.valueOf(rc),
									Integer.toString(rc, SIXTEEN) }),
					Project.MSG_VERBOSE);

			// Convert negative return code,
			// depending on
			// team.enterprise.build.ant.allowNegativeReturnCode
			rc = convertRc(rc);

			// Log the return code for each input data set
			for (AbstractDD alloc : allocs) {
				if (alloc instanceof Alloc) {
					if (((Alloc) alloc).isInput()) {
						Alloc allocation = (Alloc) alloc;
						log("(return code) rc=" + rc + " component="
								+ allocation.getComponentName() + " project="
								+ allocation.getProjectName() + " dataset="
								+ allocation.getDsn(), Project.MSG_DEBUG);
					}
				}
			}

			// Publishing must happen while the DDs are still allocated, because publishFile reads
			// them through "//DD:" names. checkRc runs last, so outputs are published and freed
			// even when rc exceeds maxrc.
			this.publishDDs(rc); // publish the DD's.

			freeDDs();

			checkRc(rc);
		}

		// end of function execute
	}

	/**
	 * Frees all allocations
	 */
	private void freeDDs() {
		for (AbstractDD alloc : allocs) {
			alloc.free(this);
		}
	}

	/**
	 * Publishes all dds that are marked for publishing
	 * 
	 * @param rc
	 *            the return code of the commands we are publishing
	 */
	private void publishDDs(int rc) {
		boolean useGateway = callMethod == CALL_METHOD_TYPE_ISPF
				|| callMethod == CALL_METHOD_TYPE_TSO;

		// Get the list of dds to publish
		Set<String> outputdds = getDDsToBePublished(rc);

        //publish output dds
        for (AbstractDD alloc : allocs) {
            String ddname = alloc.getDd().toUpperCase(Locale.US);
            if (outputdds.contains(ddname)) {
            	// Only Alloc entries are published. A Concat listed in the DD names is ignored.
            	if (alloc instanceof Alloc) {
					Alloc alc = (Alloc)alloc;
            		// In gateway mode each published DD is allocated here just long enough to read
            		// it, then freed. Allocations without a data set name cannot be read and are
            		// skipped.
            		if (useGateway && alc.getDsn() == null) {
            			continue; //Ignore allocations without dataset specified
            		}
		            try {
		            	if (useGateway) {
		            		alc.allocate(this);
		            	}
		                this.publishFile(ddname,rc);
		            	if (useGateway) {
		            		alloc.free(this);
		            	}
		            } catch (ZFileException ze) {
		            	log(ze.toString(), Project.MSG_INFO);
		            } catch (IOException e) {
						throw new BuildException(e);
					}
            	}
            }
        }
		// end of function publishDDs
	}

	/**
	 * Determines list of dds to be published
	 * 
	 * @param rc return code
	 * @return the upper case names of the dds to publish
	 */
	private Set<String> getDDsToBePublished(int rc) {
		Set<String> outputdds = new HashSet<String>(4);
		// Outputs are published when publishoutputs is on, and only on failure (rc > maxrc) when
		// publishoutputsforerrorsonly is also on.
		if (isPublishoutputs() && 
			    (! isPublishoutputsforerrorsonly() || rc > getMaxrc()) ) {
	        // An explicit DD list overrides the per-allocation publish flags. A value starting
	        // with '$', such as an unexpanded Ant property, counts as unset. Entries are not
	        // trimmed one by one, so "SYSPRINT, SYSLIN" yields " SYSLIN", which matches no DD.
	        if (getPublishoutputsdds() != null && 
	        	getPublishoutputsdds().trim().length() > 0 &&
	        	(getPublishoutputsdds().charAt(0) != '$') ) {
				String s = getPublishoutputsdds().trim().toUpperCase(Locale.US);
				String[] dds = s.split(COMMA);
				for (String dd : dds) {
					outputdds.add(dd);
				}	        	
	        } else {
				for (AbstractDD alloc : allocs) {
					if (alloc instanceof Alloc) {
						if (((Alloc) alloc).isPublish()) {
							String ddname = alloc.getDd().toUpperCase(Locale.US);
							outputdds.add(ddname);
						}
					}
				}	        	
	        }		}
		return outputdds;
		// end of function getDDsToBePublished
	}

	/**
	 * Format the string "s" into eight characters.
	 * 
	 * @param s
	 *            the string to format
	 * @return the eight characters long string
	 */
	private static String formatInEightChars(String s) {
		// The string is padded with spaces and cut to 8 characters: "IEWL" becomes "IEWL    " and
		// "SYSPRINTX" becomes "SYSPRINT".
		return (s + EIGHT_SPACES).substring(0, 8);
	}

	/**
	 * Returns the buildResultUUID.
	 * 
	 * @return the buildResultUUID.
	 */
	public String getBuildResultUUID() {
		return this.buildResultUUID;
	}

	/**
	 * Returns the ddnamelist.
	 * 
	 * @return the ddnamelist.
	 */
	public String getDdnamelist() {
		return this.ddnamelist;
	}

	/**
	 * Returns the maxrc.
	 * 
	 * @return the maxrc.
	 */
	public int getMaxrc() {
		return this.maxrc;
	}

	/**
	 * Returns the name.
	 * 
	 * @return the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the parm.
	 * 
	 * @return the parm.
	 */
	public String getParm() {
		return this.parm;
	}

	/**
	 * Returns the password.
	 * 
	 * @return the password.
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * 
	 * Returns the passwordFile.
	 * 
	 * @return the passwordFile.
	 */
	public File getPasswordFile() {
		return this.passwordFile;
	}

	/**
	 * Returns the pgm.
	 * 
	 * @return the pgm.
	 */
	public String getPgm() {
		return this.pgm;
	}

	/**
	 * Returns the publishoutputsdds.
	 * 
	 * @return the publishoutputsdds.
	 */
	public String getPublishoutputsdds() {
		return this.publishoutputsdds;
	}

	/**
	 * Returns the rc.
	 * 
	 * @return the rc.
	 */
	protected int getRc() {
		return this.rc;
	}

	/**
	 * Returns the repositoryAddress.
	 * 
	 * @return the repositoryAddress.
	 */
	public String getRepositoryAddress() {
		return this.repositoryAddress;
	}

	/**
	 * Returns the userId.
	 * 
	 * @return the userId.
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * Returns true if return code from compile &lt;= maxRC.
	 * 
	 * @param maxRc
	 *            the maximum allowable return code.
	 * @return true if return code from compile &lt;= maxRC.
	 */
	public boolean isOK(int maxRc) {
		if (getRc() <= maxRc) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the publishoutputs.
	 * 
	 * @return the publishoutputs.
	 */
	public boolean isPublishoutputs() {
		return this.publishoutputs;
	}

	/**
	 * Returns the publishoutputsforerrorsonly.
	 * 
	 * @return the publishoutputsforerrorsonly.
	 */
	public boolean isPublishoutputsforerrorsonly() {
		return this.publishoutputsforerrorsonly;
	}

    /**
     * See publishsuccessfullogsaszips setter
     * @return publishsuccessfullogsaszips See publishsuccessfullogsaszips setter
     */
    public boolean isPublishsuccessfullogsaszips() {
        return this.publishsuccessfullogsaszips;
    }

    /**
     * Instructs whether to publish successful outputs as ZIPs. 
     * 
     * @param publishsuccessfullogsaszips Instructs whether to publish successful outputs as ZIPs.
     */
    public void setPublishsuccessfullogsaszips(boolean publishsuccessfullogsaszips) {
        this.publishsuccessfullogsaszips = publishsuccessfullogsaszips;
    }
	
	/**
	 * if (!publishsuccessfullogsaszips || rc &gt; maxrc) {
	 *     publish(filePath, rc)
	 * } else {
	 *     if file name extension = .log 
	 *         add counter to file name;
	 *     add file to zip
	 *     increment counter of files zipped
	 *     if counter of files zipped % 100 = 0
	 *         publish zip
	 *         delete zip
	 *     }
	 * 
	 * @param filePath (reference to) file to publish (or add to zip) 
	 * @param rc return code
	 */
    private void publishOrZip(File filePath, int rc) {
    	try {

	        boolean error = rc > maxrc;
	        log("publishOrZip: rc=" + rc + " error=" + error + " isPublishsuccessfullogsaszips():" + isPublishsuccessfullogsaszips(),Project.MSG_DEBUG);
	        if ((!isPublishsuccessfullogsaszips()) || error) {
	            publish(filePath, rc);
	        } else {
	    		String originalName = filePath.getName();
	    		String tmpdir = null;
	    		if (getLoadDir()==null) {
	    			tmpdir = System.getProperty(JAVA_IO_TMPDIR);
	    		} else {
	    			tmpdir = getLoadDir();
	    		}

	            //add counter to .log files to avoid possible file name clash
	            File zipFile = new File(tmpdir +  File.separator + String.format("logs_%03d", new Integer(filePublishingCounter/ONE_HUNDRED)) + ZIP_EXTENSION);
	            String absolutePath = filePath.getAbsolutePath();
	            String newName = absolutePath;
	            // Only ".log" files get the counter suffix, for example SYSPRINT.log becomes
	            // SYSPRINT_00042.log. Entries are unique in the zip as long as the base names are.
	            if (absolutePath != null && absolutePath.endsWith(LOG_EXTENSION)) {
	                newName = (absolutePath
	                        .substring(0, absolutePath.length() - LOG_EXTENSION.length())
	                        + String.format("_%05d", new Integer(
	                        		filePublishingCounter)) + LOG_EXTENSION);
	                filePath.renameTo(new File(newName));
	                // From here filePath refers to the renamed file, so the finally block deletes
	                // it under its new name.
	                filePath = new File(newName);
	            }
	            
	            try {
	                addFileToZip(zipFile, filePath);
	            } catch (IOException e) {
	            	throw new BuildException(e);
				}
	            log(NLS.bind(Messages.SYSPRINT_STORED_AS, new String[] { originalName, getName(), "&&ANTZTEMP".equals(getDescription()) ? Messages.INSTREAM_SOURCE: getDescription(), filePath.getName(), zipFile.getName() }), Project.MSG_VERBOSE);
	
	            filePublishingCounter++;
	
	            // Every hundredth file the current zip is published and deleted. A partly filled
	            // zip stays on disk until publishLogZips runs.
	            if (filePublishingCounter % ONE_HUNDRED == 0) {
	                publishZip(zipFile,getProject());
	                zipFile.delete();
	            }
	        }
    	} finally {
    		// The temp log is deleted whether it was published, zipped or failed in between.
    		// Callers must not use it afterwards.
    		if (filePath != null) {
    			log("publishOrZip: delete temp file", Project.MSG_DEBUG);
    			filePath.delete();
    		}
    	}
    	
    } // end of method publishOrZip
	
    /**
     * Publishes an output file (dataset, PDS member, report, zip file, etc)
     * as a build log.
     * 
     * @param filePath (reference to) file to publish 
     * @param rc return code 
     */
	private void publish(File filePath, int rc) {
		LogPublisherTask logPublisherTask = getLogPublisherTask(filePath, rc);
		logPublisherTask.perform();
		
		// end of function publish
	}

	/**
	 * Return a log publisher task that is configured from a given file path and
	 * the return code.
	 * 
	 * @param filePath
	 * @param rc
	 * @return a log publisher task.
	 */
	public LogPublisherTask getLogPublisherTask(File filePath, int rc) {
		LogPublisherTask logPublisherTask = new LogPublisherTask();
		logPublisherTask.setProject(getProject());
		logPublisherTask.setVerbose(true);
		logPublisherTask.bindToOwner(this);
		logPublisherTask.setTaskName("(internal) logpublishertask");//$NON-NLS-1$

		logPublisherTask.setBuildResultUUID(buildResultUUID);
		logPublisherTask.setCharacterEncoding(UTF_8);
		logPublisherTask.setContentType(PLAIN_TEXT);
		logPublisherTask.setLabel(NLS.bind(Messages.SYSPRINT_DESCRIPTION,
				getName(), "&&ANTZTEMP".equals(getDescription()) ? Messages
						.INSTREAM_SOURCE
						: getDescription()));
		logPublisherTask.setDescription(logPublisherTask.getLabel());
		logPublisherTask.setFilePath(filePath);
		logPublisherTask.setRepositoryAddress(repositoryAddress);
        AuthenticationUtilities.setAuthenticationAttributes(logPublisherTask, getRepositoryAddress(), getUserId(), getPasswordFile());
		// rc above maxrc is ERROR, 1 to maxrc is WARNING, and zero or a permitted negative rc is
		// OK.
		logPublisherTask.setStatus((AbstractPublisherTask.BuildStatusAttribute) AbstractPublisherTask.BuildStatusAttribute
				.getInstance(AbstractPublisherTask.BuildStatusAttribute.class,
						(rc > maxrc) ? "ERROR" : (rc > 0) ? "WARNING" : "OK"));
		return logPublisherTask;
	}

	/**
	 * Gets the contents of a dd, writes it to a temporary log file and
	 * publishes it.
	 * 
	 * @param dd the ddname to publish
	 * @param rc return code that will be set with this report
	 */
    private void publishFile(String dd, int rc) throws IOException {
    	
		// '&&' binds tighter than '||', so the last term is satisfied by either a user id or a
		// certificate file. Without a password or password file, a build result UUID, a repository
		// address, and a user id or certificate, nothing is published and nothing is reported.
		if ((password==null && passwordFile==null) || buildResultUUID==null || repositoryAddress==null || userId==null && certificateFile==null) {
			return;
		}

		String tmpdir = null;
		if (getLoadDir()==null) {
			tmpdir = System.getProperty(JAVA_IO_TMPDIR);
		} else {
			tmpdir = getLoadDir();
		}
		String newName = convertSYSPRINT2MemberName(dd);
		File tempFile = new File(tmpdir +  File.separator+ newName + LOG_EXTENSION);
        InputStream ins = new EBCDICFilterInputStream(new ZFile(DD_PREFIX + dd, READ_ONLY).getInputStream());

        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile),UTF_8));
		BufferedReader r = new BufferedReader(new InputStreamReader(ins,com.ibm.teamz.build.ant.jni.Executable.retrieveEncoding()));
		String x = null;
		while ((x = r.readLine()) != null) {
			w.write(x+CRLF);
			}
		w.flush();w.close();r.close();
    	
        publishOrZip(tempFile, rc);

		// end of function publishFile
        }

    /**
     * Publishes an output file (dataset, PDS member, report, zip file, etc)
     * as a build log.
     * 
     * @param f file to publish 
     * @param name name of the file 
     * @param rc return code 
     */
    private void publishFile(File f, String name, int rc) throws IOException {
    	
		// Same publishing precondition as publishFile(String, int). The temp file is not written
		// at all when it fails.
		if ((password==null && passwordFile==null) || buildResultUUID==null || repositoryAddress==null || userId==null && certificateFile==null) {
			return;
		}

		String tmpdir = null;
		if (getLoadDir()==null) {
			tmpdir = System.getProperty(JAVA_IO_TMPDIR);
		} else {
			tmpdir = getLoadDir();
		}
		File tempFile = new File(tmpdir +  File.separator + name + LOG_EXTENSION);
        // convert input stream into ASCII
        InputStream ins = new EBCDICFilterInputStream(new FileInputStream(f));
        // write the ASCII contents into the temporarily file

        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile),UTF_8));
		String encoding = com.ibm.teamz.build.ant.jni.Executable.retrieveEncoding();
		// For IBM-1047 whole lines are decoded directly. Any other encoding takes the byte-wise
		// path below, which splits records on the EBCDIC NL byte (0x15) and decodes each record on
		// its own.
		if (IBM_1047.equals(encoding)) {
			BufferedReader r = new BufferedReader(new InputStreamReader(ins,encoding));
			String x = null;
			while ((x = r.readLine()) != null) {
				w.write(x + CRLF);
			}
			r.close();
		} else {
			// special handling to handle various encodings
			// including EUC-JP
			BufferedInputStream bis = new BufferedInputStream(ins, BUFFER_SIZE);
			byte[] b = new byte[BUFFER_SIZE];
			int c;
			int i = 0;
			boolean cdata = false; // Used to indicate where an XML CDATA
			// begins and ends
			while ((c = bis.read()) != -1) {
				// search for NL to know when to stop reading each line
				boolean newline = (c == EBCDIC_NL);
				// A record longer than BUFFER_SIZE (256) bytes is written in 256-byte pieces with
				// no CRLF between them, so it still appears as one line. A multibyte character
				// that straddles a piece boundary is decoded in two halves.
				if (newline == false){
					b[i++] = (byte)c;
					// Check if we exceed BUFFER_SIZE
					if (i < BUFFER_SIZE) {
						continue;
					}
				}

				// Remove the last '\r' character. Note NL is nonprintable so 
				// there will be no extra space in the log. The code below
				// can handle BUFFER_SIZE is exceeded, but no NL is encountered.
				if ((newline) && (i > 0) && (b[i-1] == '\r')) {
					--i;
				}

				// Convert bytes into an EBCDIC-based string
				String s = new String(b, 0, i, IBM_1047);	// NON-NLS-1$

				// CDATA handling, where escape is necessary
				// if the input contains any XML tags,
				// The wrapper is CDATA[ ... ]
				String trimmed = s.trim();
				// The end marker switches CDATA mode off before the line is decoded, and the start
				// marker switches it on only after. So both marker lines are always decoded as
				// IBM-1047, and only the lines between them use the platform encoding.
				if (cdata && END_CDATA.equals(trimmed)) {
					cdata = false;
				}
				if (cdata) {
					s = new String(b, 0, i, encoding);
				} else if (START_CDATA.equals(trimmed)) {
					cdata = true;
				}

				// convert the EBCDIC-base string into file encoding and write it out				
				w.write(s);
				// add the line feed back
				if (newline) {
					w.write(CRLF); 
				}

				// Reset for next line
				i = 0;
				
			}
			// Bytes left after the last NL are written as a final line with CRLF. They are always
			// decoded as IBM-1047, even inside a CDATA block.
			if (i > 0) {
				// does not end with NL
				String s = new String(b, 0, i, IBM_1047);
				w.write(s + CRLF);
			}
			bis.close();
		}
		w.flush();w.close();
    	
        // File will be deleted after it is published or added to the zip file
        publishOrZip(tempFile, rc);

    	// end of function publishFile
        }

	/**
	 * Sets the buildResultUUID.
	 * 
	 * @param buildResultUUID
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}

	/**
	 * Sets the ddnamelist.
	 * 
	 * @param ddnamelist
	 *            the ddnamelist to set.
	 */
	public void setDdnamelist(String ddnamelist) {
		this.ddnamelist = ddnamelist;
	}

	/**
	 * Sets the maxrc.
	 * 
	 * @param maxrc
	 *            the maxrc to set.
	 */
	public void setMaxrc(int maxrc) {
		this.maxrc = maxrc;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the parm.
	 * 
	 * @param parm
	 *            the parm to set.
	 */
	public void setParm(String parm) {
		this.parm = parm;
	}

	/**
	 * Sets the password.
	 * 
	 * @param password
	 *            the password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 
	 * Sets the passwordFile.
	 * 
	 * @param passwordFile the passwordFile to set.
	 */
	public void setPasswordFile(File passwordFile) {
		this.passwordFile = passwordFile;
	}

	/**
	 * Sets the pgm.
	 * 
	 * @param pgm
	 *            the pgm to set.
	 */
	public void setPgm(String pgm) {
		this.pgm = pgm;
	}

	/**
	 * Sets the publishoutputs.
	 * 
	 * @param publishoutputs
	 *            the publishoutputs to set.
	 */
	public void setPublishoutputs(boolean publishoutputs) {
		this.publishoutputs = publishoutputs;
	}

	/**
	 * Sets the publishoutputsforerrorsonly.
	 * 
	 * @param publishoutputsforerrorsonly
	 *            the publishoutputsforerrorsonly to set.
	 */
	public void setPublishoutputsforerrorsonly(boolean publishoutputsforerrorsonly) {
		this.publishoutputsforerrorsonly = publishoutputsforerrorsonly;
	}

	/**
	 * Sets the publishoutputsdds.
	 * 
	 * @param publishoutputsdds
	 *            the publishoutputsdds to set.
	 */
	public void setPublishoutputsdds(String publishoutputsdds) {
		this.publishoutputsdds = publishoutputsdds;
	}

	/**
	 * Sets the return code.
	 * 
	 * @param rc
	 *            the return code to set.
	 */
	protected void setRc(int rc) {
		this.rc = rc;
	}

	/**
	 * Sets the repositoryAddress.
	 * 
	 * @param repositoryAddress
	 *            the repositoryAddress to set.
	 */
	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}

	/**
	 * Sets the userId.
	 * 
	 * @param userId
	 *            the userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

    /**
     * getLoadDir
     * 
     * @return loadDir load directory
     */
    public String getLoadDir() {
        return loadDir;
    }

    /**
     * setLoadDir
     * 
     * @param loadDir load directory
     */
    public void setLoadDir(String loadDir) {
        this.loadDir = loadDir;
    }

    /**
     * getCallMethod
     * 
     * @return callMethod call method, NATIVE, ISPF or TSO
     */
    public int getCallMethod() {
        return callMethod;
    }
    
    /**
     * setCommand
     * 
     * @param command
     */
    public void setCommand(String command) {
        this.command = command;  //$NLS-FIXME-1$
    }

    /**
     * Get the command
     * 
     * @return the command
     */
    public String getCommand() {
        return command;
    }


    /**
     * setCallMethod
     * 
     * @param callMethod
     */
    public void setCallMethod(int callMethod) {
        this.callMethod = callMethod;
    }

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public boolean isLinkedit() {
		return linkedit;
	}

	public void setLinkedit(boolean linkedit) {
		this.linkedit = linkedit;
	}

	public File getBuildmap() {
		return buildmap;
	}

	public void setBuildmap(File buildmap) {
		this.buildmap = buildmap;
	}

	/**
	 * Convert a negative return code into a positive return code,
	 * depending on property:
	 * team.enterprise.build.ant.allowNegativeReturnCode
	 * 
	 * @param rc original return code, could be negative
	 * @return possibly converted positive return code
	 */
	private int convertRc(int rc) {
		int convertedRc = rc;
		if (rc < 0) {
			Project project = this.getProject();
			// When the property is unset, Boolean.valueOf(null) is false, so negatives are
			// converted by default. Example: -4 becomes 4.
			boolean allowNegativeReturnCode = Boolean.valueOf(project.getProperty("team.enterprise.build.ant.allowNegativeReturnCode"));
			if (!allowNegativeReturnCode) {
				int positiveRc = Math.abs(rc);
				log(NLS.bind(Messages.CONVERT_NEGATIVE_RC, rc, positiveRc), Project.MSG_VERBOSE);
				convertedRc = positiveRc;
			}
		}
		return convertedRc;
	}

	private void checkRc(int rc) {
		if (rc > getMaxrc()) {
			throw new BuildException(NLS.bind(Messages.RC_EXCEEDS_MAXRC,
					new Object[] { name,
							Integer.valueOf(rc),
							Integer.toString(rc, SIXTEEN),
							Integer.valueOf(maxrc),
							Integer.toString(maxrc, SIXTEEN) }));
		}
	}

	private String allocateRexxScript() throws BuildException, ZosException {
		Project project = this.getProject();
		String prefix = project.getProperty("team.enterprise.scm.resourcePrefix");

		long sec = System.currentTimeMillis() / THOUSAND;
		boolean retry = true;
		String rexxScript = null;
		while (true) {
			try {
				// Example: sec 1234567 gives "ID34567". The name is PREFIX.ID34567.EXEC.
				String tempName = String.format("ID%05d", sec
						% ONE_HUNDRED_THOUSAND, Locale.US);
				rexxScript = String.format("%s." + tempName + ".EXEC", prefix);

				log("Allocate " + rexxScript
						+ " as the REXX script for ISPF Gateway.",
						Project.MSG_DEBUG);

				String allocationString = "ALLOC DA(" + rexxScript + ") FI("
				+ tempName + ") "
				+ "RECFM(F,B) LRECL(80) TRACKS SPACE(1,1) "
				+ "DSORG(PS) NEW CATALOG";
				// The data set is created and cataloged, then its DD is freed at once, so it stays
				// for the gateway. executeTso removes it afterwards unless debugging is on.
				ZOS.bpxwdyn(this, allocationString);
				ZOS.bpxwdyn(this, "FREE FI(" + tempName + ")");

				log(rexxScript + " is allocated.", Project.MSG_DEBUG);
				break;
			} catch (RcException e) {
				// retry once with another name
				if (retry) {
					// One retry with the next second's name. A second allocation failure is
					// rethrown.
					sec++;
					retry = false;
				} else {
					throw e;
				}
			}
		}
		return rexxScript;
	}

	private void executeTso() throws TransformerFactoryConfigurationError,
	Exception {
		Project project = getProject();
		boolean reuseISPFSession = Boolean.valueOf(project.getProperty("team.enterprise.build.ant.reuseISPFSession"));
		boolean debugISPFGateway = Boolean.valueOf(project.getProperty("team.enterprise.build.ant.debugISPFGateway"));

		// Step 1, substitute the variables
		String cmd = substituteVars(getCommand());


		if (cmd != null && cmd.contains(SSI_INFO)) {
			cmd = cmd.replace(SSI_INFO, ssi_info);
		}

		// Step 2, get the working directory
		String dirName = null;
		if (getLoadDir()==null) {
			dirName = System.getProperty(JAVA_IO_TMPDIR);
		} else {
			dirName = getLoadDir();
		}
		File dir = new File(dirName);

		// Step 3, allocate REXX script on z/OS
		String rexxScript = allocateRexxScript();

		// Step 4, get the concatenation list
		List<String[]> allocationStringList = getAllocationStringList();

		// Step 5, generate XML file
		File xml = ISPFGatewayUtil.generateXmlFile(new TaskLog(this), dir,
				rexxScript, cmd,
				getCallMethod() == CALL_METHOD_TYPE_TSO ? "TSO" : "ISPF",
						reuseISPFSession ? "REUSE" : "NONE", allocationStringList);

		// Step 6, execute ISPF Gateway
		File out = File.createTempFile(ISPF_PREFIX,LOG_EXTENSION,dir);
		ExecTask execTask = new ExecTask();
		execTask.bindToOwner(this);
		execTask.setTaskName("(internal) exectask");
		execTask.setDir(dir);
		execTask.setOutput(out);
		execTask.setExecutable(BIN_SH);

		Commandline.Argument arg1 = execTask.createArg();
		arg1.setValue(C_OPTION);
		Commandline.Argument arg2 = execTask.createArg();
		String myISPFBinPath = getProject().getProperty("team.enterprise.build.ant.myISPFBinPath");

		// PATH is the optional myISPFBinPath, then the inherited ${PATH}, which /bin/sh expands,
		// then _CMDSERV_BASE_HOME/bin, where ISPZXML is looked up.
		String path = (((myISPFBinPath != null && myISPFBinPath.length() > 0) ? (myISPFBinPath + ":") : ZERO_LENGTH_STRING) + "${PATH}:" + System.getenv("_CMDSERV_BASE_HOME")+"/bin");

		arg2.setValue("export PATH=" + path + "; cat " + xml.getCanonicalPath() + "|ISPZXML");


		execTask.setFailIfExecutionFails(true);

		try {
			execTask.perform();

			// The translator's return code is read from the captured gateway output, not taken
			// from the exit status of the shell.
			rc = ISPFGatewayUtil.getTranslatorReturnCode(out);

			log(NLS.bind(Messages.COMPILE_RESULT, new Object[] { name, Integer.valueOf(rc), Integer.toString(rc, SIXTEEN) }), Project.MSG_VERBOSE);

			// Convert negative return code,
			// depending on
			// team.enterprise.build.ant.allowNegativeReturnCode
			rc = convertRc(rc);

			if (isPublishoutputs() && 
					(! isPublishoutputsforerrorsonly() || rc > getMaxrc()) ) {
				this.publishFile(out, convertISPFGateway2MemberName(),rc);
			}
			checkRc(rc);
		} finally {
			// With debugISPFGateway set, the XML file, the REXX data set and the output log are
			// kept for inspection.
			if (!debugISPFGateway) {
				if (xml != null) {
					xml.delete();
				}
				if (rexxScript != null) {
					ZOS.removeDataset(this, rexxScript);
				}
				if (out != null) {
					out.delete();
				}
			}
		}
	}

	/**
	 * Initialize variableMap
	 * 
	 */
	private void initializeVariableMap(){
		variableMap.put("&F", "@{source.dataset}");
		variableMap.put("&N", "@{source.member.name}");

		if (!variables.isEmpty()) {
			for (Variable variable : variables) {
				// User variables are added after the &F and &N defaults, so a variable of the same
				// name overrides them.
				variableMap.put(variable.getName(), variable.getValue());
			}
		}
		long seconds = System.currentTimeMillis() / THOUSAND;
		// Epoch seconds as 8 uppercase hex digits. Example: 1234567 seconds gives "0012D687".
		ssi_info = String.format("%08x", Long.valueOf(seconds)).toUpperCase(Locale.US);

	}

	/**
	 * Substitute a string with variable definitions.
	 * 
	 * @param str the original string before substitution
	 * @return the string after substitutions
	 */
	private String substituteVars(String str) {
		String strAfter = VariableUtil.substituteVars(str, variableMap, this);
		if (!strAfter.equals(str)) {
			log("\"" + str + "\" was converted into \"" + strAfter
					+ "\" with variable substitutions.", Project.MSG_DEBUG);
		}

		return strAfter;
	}

	/**
	 * Publishes the zips of logs that were created as part of the build.
	 * It also deletes all zip files to avoid republication 
	 * 
	 * 
	 * @param project the Project 
	 */
	public static void publishLogZips(Project project) {

		try {
			project.log("publishLogZip: entry", Project.MSG_DEBUG);
			// Zips are looked for in the fetch destination or the temp directory. Each one is
			// deleted after publishing so it is not published twice.
			String dir = project.getProperty("team.enterprise.scm.fetchDestination");
			if (dir == null || dir.length() == 0) {
				dir = System.getProperty(JAVA_IO_TMPDIR);
			}

			File[] files = new File(dir).listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return Pattern.matches("^logs_\\d{3}\\.zip$", name); //$NLS-FIXME-1$
				}
			});
			
			// listFiles returns null when the directory does not exist, and then nothing is
			// published.
			if (files != null) {
				project.log("publishLogZip: # of files to be published: " + files.length, Project.MSG_DEBUG);

				for (File file : files) {
					publishZip(file,project);
					file.delete();
				}
			}
			project.log("publishLogZip: exit", Project.MSG_DEBUG);
		} catch (Exception e) {
			project.log(Messages.FAILED_PUBLISHING_RESULTS, e, Project.MSG_ERR);
			if (e.getMessage() != null) {
				project.log(e.getMessage()); 
			}
		}
	} // end of method publishLogZips

	/**
	 * Publish zip file
	 * 
	 * @param filePath (reference to) file to publish
	 * @param project the Project 
	 */
	private static void publishZip(File filePath, Project project) {
		String repositoryAddress = project
		.getProperty("repositoryAddress");
		String buildResultUUID = project.getProperty("buildResultUUID");
		// The credentials come from the environment here, not from the task attributes. If
		// JAZZ_PASSWORD_FILE is unset, new File(null) throws NullPointerException. publishLogZips
		// logs that exception; the publishOrZip path lets it propagate.
		File passwordFile = new File(System.getenv("JAZZ_PASSWORD_FILE"));
		String userId = System.getenv("JAZZ_USER");
		LogPublisherTask logPublisherTask = getLogPublisherTask2(filePath,
				project, repositoryAddress, buildResultUUID,passwordFile,userId);
		logPublisherTask.perform();
	}

	/**
	 * Return a log publisher task that is configured to publish a given zip
	 * file.
	 * 
	 * @param filePath (reference to) file to publish
	 * @param project the current project
	 * @param repositoryAddress 
	 * @param buildResultUUID
	 * @param passwordFile 
	 * @param userId 
	 * @return a log publisher task.
	 */
	public static LogPublisherTask getLogPublisherTask2(File filePath, Project project,
			String repositoryAddress, String buildResultUUID, File passwordFile, String userId) {
		LogPublisherTask logPublisherTask = new LogPublisherTask();
		logPublisherTask.setVerbose(true);
		logPublisherTask.setProject(project);
		logPublisherTask.setTaskName("(internal) logpublishertask");//$NON-NLS-1$

		logPublisherTask.setBuildResultUUID(buildResultUUID);
		logPublisherTask.setCharacterEncoding(UTF_8);
		logPublisherTask.setContentType("application/zip");               //$NON-NLS-1$
		// The label uses the static counter as it stands at publish time, which must already be
		// past the last file in this zip.
		String label = getZipFileLabel(filePath.getName(), filePublishingCounter);
		logPublisherTask.setLabel(label); 
		logPublisherTask.setDescription(logPublisherTask.getLabel());
		logPublisherTask.setFilePath(filePath);
		logPublisherTask.setPasswordFile(passwordFile);      
		logPublisherTask.setRepositoryAddress(repositoryAddress);
		logPublisherTask.setUserId(userId);      
	
		logPublisherTask.setStatus((AbstractPublisherTask.BuildStatusAttribute) AbstractPublisherTask.BuildStatusAttribute
				.getInstance(AbstractPublisherTask.BuildStatusAttribute.class,
						"OK"));
		return logPublisherTask;
	}

	/**
	 * Returns label for zip file. If file name matches pattern logs_nnn.zip (where 
	 * nnn is the zip counter, 000, 001, 002, etc) then convert label to 
	 * Messages.ZIP_FILE_LABEL with appropriate values.
	 * 
	 * @param label file label (file name)
	 * @param counter file publishing counter
	 * 
	 * @return label for zip file.
	 */
	public static String getZipFileLabel(String label, int counter) {
		String s = label;
		if (Pattern.matches("^logs_\\d{3}\\.zip$", s)) { //$NLS-FIXME-1$
			// Characters 5 to 7 are the three digits after "logs_". Example: logs_003.zip with
			// counter 342 gets the range 00300 to 00341. The counter is one past the last file
			// added, hence counter-1.
			int n = Integer.parseInt(label.substring(5,8));
			s = NLS.bind(Messages.ZIP_FILE_LABEL,
					String.format("%05d", new Integer (n*ONE_HUNDRED)),
					String.format("%05d", new Integer (counter-1))
					);
		}
		return s;
	}
	
    private static void copyStreams(InputStream in, OutputStream out)
    throws IOException {
    	byte[] buffer = new byte[8192];
    	int length;
    	// read() returns -1 at end of stream. A zero-length read just loops again.
    	while ((length = in.read(buffer)) >= 0) {
    		out.write(buffer, 0, length);
    	}
    	// The flush matters: the same BufferedOutputStream wraps zipout across entries, so
    	// buffered bytes must reach the current entry before closeEntry().
    	out.flush();
    } // end of method copyStreams

    /**
     * Add a file to a zip file. If the zip file does not exist, it is created.
     * If the file exists, it saves the zip file, recreates it with the new
     * entry and copies the saved entries back.
     *
     * 
     * @param zipfile target zip file
     * @param fileToAdd (reference to) the file to add to the zip file 
     */
    private void addFileToZip(File zipfile, File fileToAdd)  throws IOException{
    	File savedFile =null;
    	// ZipOutputStream cannot append. An existing zip is first copied to a temp file, then
    	// rewritten with the new entry first and the old entries after it.
    	if (zipfile.exists()) {
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try {
				String tmpdir = null;
				if (getLoadDir()==null) {
					tmpdir = System.getProperty(JAVA_IO_TMPDIR);
				} else {
					tmpdir = getLoadDir();
				}
				savedFile = File.createTempFile(zipfile.getName(),ZIP_EXTENSION, new File(tmpdir));
				in = new BufferedInputStream(new FileInputStream(zipfile),
						8192);
				out = new BufferedOutputStream(new FileOutputStream(savedFile), 8192);
				copyStreams(in, out);
			} finally {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
    	}
		ZipOutputStream zipout = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			zipout = new ZipOutputStream(new FileOutputStream(zipfile));
			if (zipout != null) {
				// add file to zip
				in = new BufferedInputStream(new FileInputStream(fileToAdd), 8192);
				if (in != null) {
					zipout.putNextEntry(new ZipEntry(fileToAdd.getName()));
					out = new BufferedOutputStream(zipout, 8192);
					copyStreams(in, out);
					zipout.closeEntry();
					in.close(); in=null;
				}
				if (savedFile != null) {
					// copy other zip file entries from saved file
					ZipFile oldzip = new ZipFile(savedFile);
					Enumeration<? extends ZipEntry> entries = oldzip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) entries.nextElement();
						zipout.putNextEntry(entry);
						in = new BufferedInputStream(oldzip.getInputStream(entry), 8192);
						// Old entries are written through the same buffered stream, which relies
						// on copyStreams flushing before each closeEntry().
						copyStreams(in, out);
						zipout.closeEntry();
						in.close(); in=null;
					}
				}
			}
		} finally {
			// The saved copy is deleted in every case. If rewriting fails part-way, the zip keeps
			// only what was written before the failure.
			if (savedFile != null) {
				savedFile.delete();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	} // end of method addFileToZip

    /**
     * Returns member name for SYSPRINT.
     * 
     * @param dd the ddname
     * @return member name for SYSPRINT. 
     *         Defaults to the ddname if member name cannot be determined.
     */
    private String convertSYSPRINT2MemberName(String dd) {
    	// Only SYSPRINT is renamed after the member, so "BLD.COM.SCM(MAIN)" produces MAIN.log.
    	// Other DDs keep the ddname as the file name.
    	if (!"SYSPRINT".equals(dd)) { //$NLS-FIXME-1$
    		return dd;
    	}
    	String memberName = getMemberNameFromDescription();
    	if (memberName == null) {
    		return dd;
    	}
    	return memberName;
    }

    /**
     * Returns member name for ISPFGateway.
     * 
     *      
     * @return member name for ISPFGateway. 
     *         Defaults to ISPFGateway if member name cannot be determined.
     */
    private String convertISPFGateway2MemberName() {
    	String memberName = getMemberNameFromDescription();
    	if (memberName == null) {
    		return ISPF_GATEWAY;
    	}
    	// Example: the description "BLD.COM.SCM(MAIN)" gives MAIN_ISPFGateway.log.
    	return memberName + '_' + ISPF_GATEWAY;
    }

    /**
     * Returns the member name found between the last parentheses of the
     * description. For example, for the description BLD.COM.SCM(MAIN),
     * MAIN is returned. If a member name cannot be determined
     * null is returned.
     * 
     *      
     * @return member name taken from the description or null if one cannot be determined.
     */
    private String getMemberNameFromDescription() {
    	String description = getDescription();
    	if (description == null) {
    		return null;
    	}
    	int index = description.lastIndexOf("(");  //$NLS-FIXME-1$
    	if (index == -1) {
    		return null;
    	}
    	// The ')' is searched only after the last '('. "A(B" yields null, and "BLD.COM.SCM(MAIN)"
    	// yields "MAIN".
    	int index2 = description.indexOf(")", index); //$NLS-FIXME-1$
    	if (index2 == -1) {
    		return null;
    	}
    	return description.substring(index+1, index2);
    }

}
