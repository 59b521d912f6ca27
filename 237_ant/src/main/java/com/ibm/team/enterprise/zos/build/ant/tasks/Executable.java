/*
 * Runs one build translator step on z/OS as an Ant task, either by calling a load module directly
 * or by running a TSO or ISPF command through the ISPF gateway. doExecute picks the path from
 * callMethod: the gateway path goes through executeTso, which builds a command line and runs it
 * through a shell, an interactive gateway subprocess or the sub-process macro exec; the direct
 * path allocates the configured DDs, calls compile, optionally parses link-edit output into the
 * build map, and then frees the DDs. Both paths set the return code variable, publish the selected
 * DD outputs and compact DDs marked for compaction. Published logs become plain text contributions
 * or are packed into shared numbered zip files, and the resulting futures are batched in static
 * lists that publishLogZips flushes at the end. The first init call sets up the static debuggers
 * and statistics blocks for all instances, and staticMemoryReset clears the collected publish
 * futures and the cached batch size.
 */
package com.ibm.team.enterprise.zos.build.ant.tasks;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.debug.StatisticsBlock;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AntInstance;
import com.ibm.team.build.extensions.toolkit.ant.DebugTask;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildFileUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.VariableUtil;
import com.ibm.team.enterprise.build.ant.tasks.AbstractEETask;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.util.BuildMapSerializer;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.EBCDICFilterInputStream;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.GatewayResult;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.InteractiveISPFGateway;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.InteractiveISPFGatewayDebug;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcess;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessMacroExec;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessManager;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.TaskLog;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.ZOS;
import com.ibm.team.enterprise.zos.build.ant.types.AbstractDD;
import com.ibm.team.enterprise.zos.build.ant.types.Alloc;
import com.ibm.team.enterprise.zos.build.ant.types.Concat;
import com.ibm.team.enterprise.zos.build.ant.types.Variable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.teamz.build.ant.zos.exceptions.ZosException;
import com.ibm.teamz.build.ant.zos.utils.AllocInfo;
import com.ibm.teamz.build.ant.zos.utils.ISPFGatewayUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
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
import org.apache.tools.ant.types.Environment;
import org.eclipse.emf.common.util.URI;
import org.xml.sax.SAXException;

/**
 * Instance fields hold one translator invocation's configuration and result; static fields are
 * shared by every instance in the JVM and carry the asynchronous log publishing state.
 */
public class Executable extends AbstractEETask implements IStaticReset {

	public static final String LOG_EXTENSION = ".log"; //$NON-NLS-1$
	private static final String BIN_SH = "/bin/sh"; //$NON-NLS-1$
	private static final String COLON = ":"; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final String COMPRESS_LOG_DD = "BLZERROR"; //$NON-NLS-1$
	/**
	 * Padded here because compile expects blank-padded eight-character program names, the same
	 * form exec builds for the translator's own program.
	 */
	private static final String COMPRESS_MODULE = formatInEightChars("BLZCMD"); //$NON-NLS-1$	
	/**
	 * Line terminator written after every line of a published log, whatever the host's own
	 * separator is.
	 */
	private static final String CRLF = "\r\n";	
	private static final String C_OPTION = "-c"; //$NON-NLS-1$

	/**
	 * ZFile path form that opens a DD by name instead of a data set, e.g. "//DD:RTCPRINT".
	 */
	private static final String DD_PREFIX = "//DD:"; //$NON-NLS-1$
	private static final String DEBUG_LBL_CMD = "cmdLine"; //$NON-NLS-1$
	private static final String DEBUG_LBL_ISPF = "ISPF"; //$NON-NLS-1$
	private static final String DEBUG_LBL_SPME = "SPME"; //$NON-NLS-1$
	private static final String DEBUG_LBL_SUBP = "SUBP"; //$NON-NLS-1$
	private static final String DEBUG_LBL_TASK = "TASK"; //$NON-NLS-1$
	private static final String EIGHT_SPACES = "        "; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String ENCODE_PARAM = "ENCODE"; //$NON-NLS-1$
	private static final String END_CDATA = "]]>"; //$NON-NLS-1$

	/**
	 * Program names whose runs are checked for DDs that appear during execution; isFreeHiddenDD
	 * merges this default with the environment variable and the project property below.
	 */
	private static final String[] FREE_HDN_DD_DEF = {"CCNDRVR", "REXXCOMP"}; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String FREE_HDN_DD_FLG = "freeHiddenDD"; //$NON-NLS-1$
	private static final String FREE_HDN_DD_PRP = "freeHiddenDDPrograms"; //$NON-NLS-1$
	private static final String FREE_HDN_DD_VAR = "_FREE_HDN_DD_PROGRAMS"; //$NON-NLS-1$

	private static final String IBM_1047 = "IBM-1047"; //$NON-NLS-1$
	private static final String ISPF_GATEWAY = "ISPFGateway";
	private static final String ISPF_PREFIX = "ispf"; //$NON-NLS-1$
	private static final String KEY_DSNAME = "DSNAME="; //$NON-NLS-1$
	private static final String KEY_MEMBER = "MEMBER="; //$NON-NLS-1$
	private static final String KEY_TYPE = "TYPE="; //$NON-NLS-1$
	private static final String LINK = "LINK"; //$NON-NLS-1$
	private static final String PLAIN_TEXT = "plain/text"; //$NON-NLS-1$

	private static final String PROPERTY_RC = "returnCode"; 
	private static final String PROPERTY_TMP_PFX = "team.enterprise.scm.temporaryPrefix"; //$NON-NLS-1$
	private static final String READ = "r"; //$NON-NLS-1$
	private static final String READ_ONLY = "r"; //$NON-NLS-1$
	private static final String SSI_INFO = "@{ssi_info}";
	private static final String START_CDATA = "<![CDATA["; //$NON-NLS-1$
	private static final String SYSLIB = "SYSLIB"; //$NON-NLS-1$
	private static final String TASKLIB = "TASKLIB"; //$NON-NLS-1$
	private static final String TASKNAME_EXEC = "(internal) exectask"; //$NON-NLS-1$
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$

	/**
	 * Chunk size for the byte-level reader in the ISPF log publisher; a line longer than this is
	 * written in pieces.
	 */
	private static final int BUFFER_SIZE = 256;
	private static final int BUF_SIZE = 8192;
	/**
	 * callMethod values; either one routes doExecute through the ISPF gateway instead of a direct
	 * module call.
	 */
	private static final int CALL_METHOD_ISPF = 1;
	private static final int CALL_METHOD_TSO = 2;
	private static final int EBCDIC_NL = 21;
	private static final int INITIAL_SIZE = 4;
	private static final int ONE_HUNDRED = 100;
	private static final int ONE_MILLION = 1000000;
	/**
	 * Publish type codes stored on an allocation or on the translator's ISPF log setting;
	 * shouldPublish and shouldPublishISPFGatewayLog map each code to a decision.
	 */
	private static final int PUBLISH_ALWAYS = 2;
	private static final int PUBLISH_INHERIT = 1;
	private static final int PUBLISH_NEVER = 0;
	private static final int PUBLISH_ON_ERROR = 3;
	/**
	 * Return code used when postCompile cannot determine the link-edit member, and optionally in
	 * simulation when the SYSLMOD data set is absent.
	 */
	private static final int RC_MBR_NOTFOUND = 12;
	private static final int SIXTEEN = 16;
	private static final int THOUSAND = 1000;
	
	/**
	 * Guards logContributions, which doPublish appends to and publishLogContributions drains from
	 * executor threads.
	 */
	private static final Object logContributionMutex = new Object();
	private static final SecureRandom rand = new SecureRandom();
	/**
	 * Per zip file name, a lock and a queue of log files waiting to be written into that zip;
	 * addFileToZip creates entries on demand.
	 */
	private static final Hashtable<String, ReentrantLock> zipLocks = new Hashtable<String, ReentrantLock>();
	private static final Hashtable<String, ConcurrentLinkedQueue<File>> zipsToAdd = new Hashtable<String, ConcurrentLinkedQueue<File>>();
	private static final List<Future<IBuildResultContribution>> logContributions = new ArrayList<Future<IBuildResultContribution>>();
	/**
	 * A Vector so that publishLogContributions can add futures from several threads;
	 * publishLogZips later waits on each of them.
	 */
	private static final List<Future<Object>> futureLogsConribsPublish = new Vector<Future<Object>>();
	
	/**
	 * Static debug task and debuggers set up once by init and shared by all instances, including
	 * the static execViaSubprocess.
	 */
	private static DebugTask staticTsk;
	private static IDebugger staticDbg;
	private static String staticCls;
	@DebugGroup(value = "gateway")
	private static IDebugger executeTsoDbg;
	private static IDebugger execViaSPMEDbg;
	private static IDebugger execViaTaskDbg;
	private static IDebugger execViaSubpDbg;
	private static StatisticsBlock executeTsoBlk;
	private static StatisticsBlock execViaSPMEBlk;
	private static StatisticsBlock execViaTaskBlk;
	private static StatisticsBlock execViaSubpBlk;
	private static String executeTsoMnm = "executeTso";
	private static String execViaSPMEMnm = "execViaSPME";
	private static String execViaTaskMnm = "execViaTask";
	private static String execViaSubpMnm = "execViaSubprocess";

	/**
	 * Counts every log routed into a zip; publishCount / 100 chooses the zip, so counts 0-99 go to
	 * logs_000.zip and count 250 goes to logs_002.zip.
	 */
	private static AtomicInteger filePublishingCounter = new AtomicInteger(0);

	/**
	 * Source of unique temporary REXX data set names; allocateRexxScript seeds it from the clock
	 * on first use.
	 */
	private static AtomicLong rexxScriptCounter = new AtomicLong(0);
	
	/**
	 * Determines whether the script to be executed by the task is running within a separate process created by the translator.
	 * @return An SubProcessMacroExec instance if the script is running in a separate process, or null otherwise. 
	 */
	private SubProcessMacroExec getSubProcessMacroExec() {
		// Returns the macro exec only when it is a SubProcessMacroExec, which is also the test
		// isMultiProcess uses.
		if (macroExec instanceof SubProcessMacroExec) {
			return (SubProcessMacroExec) macroExec;
		} else {
			return null;
		}
	}

	/**
	 * Unit for the compaction utility's temporary space, read once from the _TEMPORARY_UNIT
	 * environment variable in compactDDs and defaulting to SYSALLDA.
	 */
	private static String TEMPORARY_UNIT;
	/**
	 * Cached contribution batch size parsed lazily in doPublish; staticMemoryReset sets it back to
	 * null so the next use re-reads the property.
	 */
	private static Integer LOG_CONTRIBUTION_BATCH_SIZE;
	/**
	 * Alloc and Concat elements in declaration order; validateDDs may remove entries, and
	 * allocation, publishing, compaction and freeing all iterate this list.
	 */
	private final ArrayList<AbstractDD> allocs = new ArrayList<AbstractDD>(INITIAL_SIZE);
	private final ArrayList<Variable> variables = new ArrayList<Variable>(INITIAL_SIZE);
	/**
	 * Substitution variables for parm and command, filled by initializeVariableMap; also holds the
	 * name of the return code property.
	 */
	private final HashMap<String, String> variableMap = new HashMap<String, String>(INITIAL_SIZE); 
	/**
	 * Set in doExecute from a project reference; when it is a SubProcessMacroExec, module calls
	 * and DD reads are forwarded to the subprocess.
	 */
	private AbstractMacroExec macroExec;
	private File buildmap;
	private File certificateFile;
	private File passwordFile;
	private String buildResultUUID;
	private String command;
	private String ddnamelist;
	private String loadDir;
	private String name;
	private String parm;
	private String password;
	private String pgm;
	private String publishoutputsdds;
	private String repositoryAddress;
	private String ssi_info;
	private String userId;
	private boolean ispfLogCompact;
	private boolean kerberos;
	private boolean linkedit;
	private boolean preview;
	private boolean publishoutputs;
	private boolean publishoutputsforerrorsonly;
	private boolean publishsuccessfullogsaszips;
	private boolean smartCard;
	/**
	 * True while a TASKLIB DD is also allocated as the step library; passed as the attachx flag to
	 * compile.
	 */
	private boolean tasklib;
	private boolean traceDDAlloc;
	private boolean traceDDNames;
	private int callMethod;
	/**
	 * Zero falls to the default branch of the ISPF publishFile switch, so consolidation follows
	 * the macro exec.
	 */
	private int ispfLogConsolidate = 0;
	private int ispfLogPublishType = PUBLISH_INHERIT;
	private int maxrc;
	private int rc;
	/**
	 * Lazily built set of program names for hidden DD cleanup; null until the first isFreeHiddenDD
	 * call on this instance.
	 */
	private Set<String> freeHiddenDD = null;
	
	public void init() {
		InteractiveISPFGatewayDebug.init(this.getProject());
		super.init();
		// this block is to ensure that debug and statistics stuff only get initialized once.
		// no need for static methods to synchronize at the method level or sometimes even to borrow the
		// task's synchronization lock, only at initialization of the static block
		if (staticTsk == null) {
			synchronized (this) {
				if (staticTsk==null) {
					staticTsk = new DebugTask();
					staticTsk.setProject(this.getProject());
					staticTsk.setTaskName(getTaskName());
					staticTsk.init();
					staticDbg = new DebuggerAnt(staticTsk, Executable.class);
					staticCls = Executable.class.getSimpleName();
					Field executeTsoFld = null;
					Field execViaSPMEFld = null;
					Field execViaTaskFld = null;
					Field execViaSubpFld = null;
					// The Field objects are handed to getDbg; if any lookup fails, the stack trace
					// is printed and the class itself is used for that debugger instead.
					try {
						executeTsoFld = Executable.class.getDeclaredField("executeTsoDbg");
						execViaSPMEFld = Executable.class.getDeclaredField("execViaSPMEDbg");
						execViaTaskFld = Executable.class.getDeclaredField("execViaTaskDbg");
						execViaSubpFld = Executable.class.getDeclaredField("execViaSubpDbg");	
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					if (executeTsoFld != null) {
						executeTsoDbg = staticDbg.getDbg(staticDbg, executeTsoFld);
					}
					else {
						executeTsoDbg = staticDbg.getDbg(staticDbg, Executable.class);
					}
					// A statistics block is created and registered with the Ant instance only when
					// that debugger has its timer on; otherwise the block stays null.
					if (executeTsoDbg.isTimerOn()) {
						executeTsoBlk = Statistics.getBlock(executeTsoDbg, staticCls, executeTsoMnm, DEBUG_LBL_ISPF);
						AntInstance.getInstance().getStatisticsBlocks().add(executeTsoBlk);
					}
					if (execViaSPMEFld != null) {
						execViaSPMEDbg = staticDbg.getDbg(staticDbg, execViaSPMEFld);
					}
					else {
						execViaSPMEDbg = staticDbg.getDbg(staticDbg, Executable.class);
					}
					if (execViaSPMEDbg.isTimerOn()) {
						execViaSPMEBlk = Statistics.getBlock(execViaSPMEDbg, staticCls, execViaSPMEMnm, DEBUG_LBL_SPME);
						AntInstance.getInstance().getStatisticsBlocks().add(execViaSPMEBlk);
					}
					if (execViaTaskFld != null) {
						execViaTaskDbg = staticDbg.getDbg(staticDbg, execViaTaskFld);
					}
					else {
						execViaTaskDbg = staticDbg.getDbg(staticDbg, Executable.class);
					}
					if (execViaTaskDbg.isTimerOn()) {
						execViaTaskBlk = Statistics.getBlock(execViaTaskDbg, staticCls, execViaTaskMnm, DEBUG_LBL_TASK);
						AntInstance.getInstance().getStatisticsBlocks().add(execViaTaskBlk);
					}
					if (execViaSubpFld != null) {
						execViaSubpDbg = staticDbg.getDbg(staticDbg, execViaSubpFld);
					}
					else {
						execViaSubpDbg = staticDbg.getDbg(staticDbg, Executable.class);
					}
					if (execViaSubpDbg.isTimerOn()) {
						execViaSubpBlk = Statistics.getBlock(execViaSubpDbg, staticCls, execViaSubpMnm, DEBUG_LBL_SUBP);
						AntInstance.getInstance().getStatisticsBlocks().add(execViaSubpBlk);
					}
				}
			}
		}
	}

	public boolean isSmartCard() {
		return smartCard;
	}

	public void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}

	public boolean isKerberos() {
		return kerberos;
	}
	
	public void setKerberos(boolean kerberos) {
		this.kerberos = kerberos;
	}
	
	public File getCertificateFile() {
		return certificateFile;
	}

	public void setCertificateFile(File certificateFile) {
		this.certificateFile = certificateFile;
	}

	/**
	 * Alloc and Concat both land in the same list, so their relative order in the build file is
	 * kept.
	 */
	public void addAlloc(Alloc alloc) {
		this.allocs.add(alloc);
	}
	
	public void addConcat(Concat concat) {
		this.allocs.add(concat);
	}
	
	public final void addVariable(Variable variable) {
		variables.add(variable);
	}	

	/**
	 * Allocate DD statement.
	 * 
	 * @throws IOException
	 */
	private void allocateDDs() throws IOException {
		// Allocates each DD in list order; the first DD named TASKLIB in any case is additionally
		// allocated as step library and sets tasklib, and later TASKLIB entries are not, because
		// the flag is already true.
		for (AbstractDD alloc : this.allocs) {
			alloc.allocate(this);
			if (!this.tasklib) {
				String dd = alloc.getDd() == null ? null : alloc.getDd().toUpperCase(Locale.US);
				if (TASKLIB.equals(dd)) {
					this.tasklib = true;
					alloc.allocateSteplib(this, dd);
				}
			}
		}
	}
	
	/**
	 * Flattens every allocation into AllocInfo entries for the ISPF gateway, which allocates the
	 * DDs on its side rather than in this process.
	 */
	private List<AllocInfo> getAllocInfoList() {
		List<AllocInfo> result = new ArrayList<AllocInfo>(INITIAL_SIZE);
		for (AbstractDD alloc : this.allocs) {
			List<AllocInfo> l = alloc.getAllocInfoList(this, false);
			result.addAll(l);
		}
		
		return result;
	}

	/**
	 * Convert DD name list in array to one fixed length string.
	 * <p>
	 * Each DD name is formatted into 8 bytes left justified. The mnemonic 
	 * options in the translator are originally separated with commas.
	 * 
	 * @return One string (with every 8 bytes having one ddname) or null if
	 * no ddnames specified in translator.
	 */
	private String buildDdnames() {
		// Example: "SYSLIN,SYSLIB" gives "SYSLIN  SYSLIB  ", and a name longer than eight
		// characters is cut to eight; returns null when no list is set, which compile receives
		// unchanged.
		String ddnames = this.getDdnamelist();
    	if (ddnames == null) return null;
		String[] dds = ddnames.split(COMMA);
    	String s = EMPTY_STRING;
    	for (String dd : dds) {
   			s += formatInEightChars(dd);
    	}

		return s;
	}
	
	/**
	 * Chooses between three routes to run the module; all return the module's return code.
	 */
	public int compile(String pgm, String options, String ddnames, boolean attachx) {		
		int rc = 12345; 		//arbitrary value set for debugging purposes
		
		// With performance analysis on, the call is wrapped in a child Ant task so that perform()
		// runs it as a separate task bound to this one.
		if (InitTask.getInstance() != null && InitTask.getInstance().isPerformanceAnalysisEnabled()) {		
			CallMVSModuleTask callMVSModuleTask = new CallMVSModuleTask(pgm, options, ddnames, attachx);
			callMVSModuleTask.bindToOwner(this);
			callMVSModuleTask.setTaskName("(internal) callmvsmoduletask"); //$NON-NLS-1$
			callMVSModuleTask.perform();
			
			return callMVSModuleTask.getRc();
		}
		
		// In multi-process mode the request travels as "compile:pgm<>options<>ddnames<>attachx"; a
		// null or non-numeric reply is only logged, and rc keeps its 12345 start value.
		if (isMultiProcess()) {
			String ret=null;
			try {
				ret = this.getSubProcessMacroExec().sendReceive("compile:" + pgm + "<>" + options + "<>" + ddnames + "<>" + attachx ); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
			} catch (IOException e) {
				throw new BuildException(NLS.bind(Messages.SUBPROCESS_COMMUNICATION_FAILURE, this.name), e);
			}
	
			if (ret == null) {				
				if (dbg.isDebug()) dbg.logMsg("ERROR :Problem on compile",4); //$NON-NLS-1$
			} else {
				try {
					rc = Integer.parseInt(ret);
					if (dbg.isDebug()) dbg.logMsg("compile returns: "+ ret,4); //$NON-NLS-1$
				}
				catch(NumberFormatException e) {
					if (dbg.isDebug()) dbg.logMsg("ERROR :Problem on compile :" + ret,4); //$NON-NLS-1$
				}
			}
			return rc;
		}

		// Direct JNI call in this process, using whatever DDs are currently allocated.
		return new com.ibm.teamz.build.ant.jni.Executable().compile(pgm, options, ddnames, attachx);
	}
	
	/**
	 * Minimal Ant task whose execute performs the JNI module call, so the call can be run through
	 * Task.perform; getRc reads the result afterwards.
	 */
	public class CallMVSModuleTask extends Task {
		private final String pgm;
		private final String options;
		private final String ddnames;
		private final boolean attachx;

		private int rc;
		
		CallMVSModuleTask(String pgm, String options, String ddnames, boolean attachx) {
			super();
			this.pgm = pgm;
			this.options = options;
			this.ddnames = ddnames;
			this.attachx = attachx;
		}
		
		public void execute() {
			rc = new com.ibm.teamz.build.ant.jni.Executable().compile(pgm, options, ddnames, attachx);
		}
		
		public int getRc() {
			return rc;
		}
	}

	/**
	 * Returns the module's return code, or 0 in simulation mode where no module is called; the
	 * link-edit parse below still runs in simulation.
	 */
	public int exec(String parm) throws BuildException {
		int returnCode = 0;

		if (!SimulationUtil.isSimulationMode()) {
			String pgmName = this.getPgm();
			String translatorName = this.getName();

			// The program name must be 1 to 8 characters; e.g. "ASMA90" is padded to "ASMA90  "
			// before the call.
			if (pgmName == null) {
				throw new BuildException(NLS.bind(Messages.PGM_IS_NULL, translatorName));
			} else if (pgmName.length() > 8) {
				// the program/module length is one of 1-8 bytes.
				throw new BuildException(NLS.bind(Messages.PGM_TOO_LONG, translatorName , pgmName));
			}

			// format the pgm with 8 bytes with spaces concatenated 
			// at the end.
			pgmName = formatInEightChars(pgmName);

			// Variables are substituted first, so a variable that expands to @{ssi_info} is also
			// replaced with the build info generated in initializeVariableMap.
			String parameter = substituteVars(parm);

			if (parameter != null && parameter.contains(SSI_INFO)) {
				parameter = parameter.replace(SSI_INFO, ssi_info);
			}

			logMsg(NLS.bind(Messages.MVSEXEC_INFO, new String[] {translatorName, pgmName, parameter, buildDdnames()}), Project.MSG_VERBOSE);

			returnCode = compile(pgmName, parameter, buildDdnames(), this.tasklib);
		}

		// Link-edit parsing runs only when the module stayed within maxrc, and the higher of the
		// two return codes is kept; any failure in it becomes a BuildException.
		if (this.linkedit && returnCode <= this.getMaxrc()) { 
			try {
				int postCompileReturnCode = this.postCompile();
				if (postCompileReturnCode > returnCode) {
					returnCode = postCompileReturnCode;
				}
			} catch (Exception e) {
				throw new BuildException(e);
			}
		}

		return returnCode;
	}
	
	/**
	 * Collects link-edit outputs for the SYSLMOD member and merges them into the build map file,
	 * returning 12 when no member can be found or BLZLKEPS's return code when it exceeds maxrc.
	 */
	private int postCompile() throws IOException, SAXException, ParserConfigurationException, TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, ZosException {
		Mnm mnm = dbg.isOn() ? new Mnm(){}.enter(dbg,cls) : new Mnm(); 
		int returnCode = 0;
		String memberName = getMemberName();
		if (memberName.length() == 0) {
			logMsg(Messages.MEMBER_NAME_IS_NOT_FOUND, Project.MSG_ERR);
			returnCode = RC_MBR_NOTFOUND;
			mnm.leave(LogString.value(returnCode));
			return returnCode;
		}
		
		// When the translator's own program is BLZLKEPS outside simulation, exec has just run it,
		// so only the output reading below is done; otherwise BLZLKEPS is called here with the
		// member name as parm.
		if (!"BLZLKEPS".equals(this.getPgm()) || SimulationUtil.isSimulationMode()) {
			logMsg(NLS.bind(Messages.MVSEXEC_INFO, new String[] {Messages.LINK_EDIT_PARSER, "BLZLKEPS", memberName, null}), Project.MSG_VERBOSE);
			
			// In simulation the SYSLMOD data set must exist; if it does not, the step ends with 12
			// when the skip property is true and with 0 otherwise.
			if (SimulationUtil.isSimulationMode() && !ZOS.datasetExists(this, getMemberNameInDataSet())) {
				boolean skipLKEPSrcMemberNotFound = parseBoolean("team.enterprise.build.toolkit.simBuild.linkEditParser.skipLKEPSrcMemberNotFound"); 
				
				logMsg(NLS.bind(Messages.MEMBER_OBJECT_IS_NOT_FOUND, memberName), skipLKEPSrcMemberNotFound ? Project.MSG_ERR : Project.MSG_INFO);
				returnCode = skipLKEPSrcMemberNotFound ? RC_MBR_NOTFOUND : 0;
				mnm.leave(LogString.value(returnCode));
				return returnCode;
			}
			
			returnCode = compile("BLZLKEPS", memberName, null, tasklib);
			
			logMsg(NLS.bind(Messages.COMPILE_RESULT, new Object[] {Messages.LINK_EDIT_PARSER, returnCode, Integer.toString(returnCode, 16)}), Project.MSG_VERBOSE);
		
			if (returnCode > this.getMaxrc()) {
				mnm.leave(LogString.value(returnCode));
				return returnCode;
			}
		}

		ZFile f = null;
		BufferedReader br = null;
		boolean cuiFound = false;
		Set<IOutputBuildFile> parserOutputs = new HashSet<IOutputBuildFile>();
		try {
			// The RTCPRINT output is read either line by line from the subprocess after a
			// getDDContents request or from the DD directly through ZFile.
			SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(this);
			if (spme != null) {
				spme.send("getDDContents:RTCPRINT");
			} else {
				f = new ZFile(DD_PREFIX + "RTCPRINT", "r"); //$NON-NLS-1$ //$NON-NLS-2$
				InputStream ins = f.getInputStream();
				Reader r = new InputStreamReader(ins);
				br = new BufferedReader(r);
			}
			String s = null;
			String dsname = null;
			String member = null;
			String type = null;
			// Records arrive as TYPE=, DSNAME= and MEMBER= lines, and MEMBER= closes a record;
			// e.g. "TYPE=X", "DSNAME=A.LOAD", "MEMBER=M" yields one output, after which all three
			// fields are cleared for the next record.
			while ((s = spme != null ? spme.readLine() : br.readLine()) != null) {
				s = s.trim();
				logMsg(s,4);
				if (s.startsWith(KEY_TYPE)) {
					cuiFound = true;
					type = s.substring(KEY_TYPE.length()).trim();
				} else if (s.startsWith(KEY_DSNAME)) {
					dsname = s.substring(KEY_DSNAME.length()).trim();
				} else if (s.startsWith(KEY_MEMBER)) {
					member = s.substring(KEY_MEMBER.length()).trim();
					addParserOutput(parserOutputs, dsname, member, type);
					dsname = member = type = null;
				}
			}
			
			// The build map is rewritten only when at least one TYPE= line was seen and at least
			// one output survived addParserOutput's filters.
			if (cuiFound && parserOutputs.size() > 0) {
				BuildMapSerializer ser = new BuildMapSerializer();
				URI bmURI = URI.createURI(getBuildmap().toURI().toString());
				IBuildMap buildMap = ser.deserialize(bmURI);
				List<IOutputBuildFileHandle> oHandles = buildMap.getParserOutputs();
				// Merging needs an existing parser output list; the map is serialized back to the
				// same file even when that list is null.
				if (oHandles != null) {	
					mergeParserOutputs(buildMap, parserOutputs);
				}
					
				// Dump modified build map to local disk
				ser.serialize(bmURI, buildMap);
			}
		}
		finally {
			if (br!= null)  br.close();
			if (f != null)  f.close();
		}
		
		mnm.leave(returnCode, cuiFound, parserOutputs);
		return returnCode;
	}

	/**
	 * Appends each file whose member and data set pair is not already in the build map's parser
	 * output list; the list is modified in place.
	 */
	private void mergeParserOutputs(IBuildMap buildMap, Set<IOutputBuildFile> files) {
		if (files == null || buildMap.getParserOutputs() == null) {
			return;
		}

		List<IOutputBuildFileHandle> parserOutputs = buildMap.getParserOutputs();
		for (IOutputBuildFile fileToAdd : files) {
			if (!found(fileToAdd, parserOutputs)) {
				parserOutputs.add(fileToAdd);
			}
		}
	}

	/**
	 * Matches by exact member and data set name; each handle in the list is cast to the full item.
	 */
	private boolean found(IOutputBuildFile file, List<IOutputBuildFileHandle> files) {
		String buildFile = file.getBuildFile();
		String buildPath = file.getBuildPath();
		for (IOutputBuildFileHandle fh : files) {
			IOutputBuildFile f = (IOutputBuildFile) fh;
			if (buildFile.equals(f.getBuildFile()) && buildPath.equals(f.getBuildPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the member from the first SYSLMOD Alloc whose DSN has a member, e.g. "HLQ.LOAD(PROG)"
	 * gives "PROG"; the DD name compare is case-sensitive and an empty string means none found.
	 */
	private String getMemberName() {
		String memberName = EMPTY_STRING;
		for (AbstractDD alloc : this.allocs) {
			if (alloc instanceof Alloc && "SYSLMOD".equals(alloc.getDd())) {
				String dsn = ((Alloc)alloc).getDsn();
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
	 * Returns the whole SYSLMOD DSN including any member, for the existence check in simulation
	 * mode.
	 */
	private String getMemberNameInDataSet() {
		for (AbstractDD alloc : this.allocs) {
			if (alloc instanceof Alloc && "SYSLMOD".equals(alloc.getDd())) {
				return ((Alloc)alloc).getDsn();
			}
		}

		return EMPTY_STRING;
	}

	/**
	 * Adds one link-edit output to the set, skipping records with a missing field, duplicates by
	 * data set and member, excluded data sets, SYSLIB entries of usage type 3, and files whose
	 * last-modified time is not positive.
	 */
	private void addParserOutput(Set<IOutputBuildFile> parserOutputs, String dsname, String member, String type) {
		Mnm mnm = dbg.isOn() ? new Mnm(){}.enter(dbg,cls) : new Mnm(); 
		// null or empty dsname or member?
		if (dsname == null || dsname.length() == 0 || member == null || member.length() == 0 || type == null || type.length() == 0) {
			mnm.leave();
			return;
		}

		// already in the parserOutput list
		for (IOutputBuildFile f : parserOutputs) {
			if (dsname.equals(f.getBuildPath()) && member.equals(f.getBuildFile())) {
				mnm.leave();
				return;
			}
		}
		
		boolean added = false;
		if (!BuildFileUtil.isDsNameExcludedFromParserOutput(dsname, member, this)) {
			String newDsName = dsname;
			// In simulation mode, unless the ignoreSyslib property is true, the data set is
			// replaced by the first SYSLIB data set that holds the member.
			if (SimulationUtil.isSimulationMode() && !parseBoolean("team.enterprise.build.toolkit.simBuild.linkEditParser.ignoreSyslib")) {
				String foundNewDsName = findMatchInSyslib(dsname, member);
				if (foundNewDsName != null) {
					newDsName = foundNewDsName;
				}
			}
			
			if (!isExistingDataSetType(newDsName, member)){
				IOutputBuildFile file = (IOutputBuildFile) IOutputBuildFile.ITEM_TYPE.createItem();
				file.setType(LINK);
				file.setBuildFile(member);
				file.setBuildPath(newDsName);

				IFileSystemUtil util = FileSystemUtilFactory.createFileSystemUtil();
				long timestamp = util.lastModified(this, file, false);
				// Only a positive timestamp marks the file as found; otherwise it is just logged
				// at debug level and left out.
				if (timestamp > 0) {
					file.setTimestamp(new Timestamp(timestamp));
					parserOutputs.add(file);
					added = true;
					mnm.inter(NLS.bind(Messages.PARSER_OUTPUT_ADD, formatDatasetMember(newDsName, member)));
				}
				else {
					mnm.debug(NLS.bind(Messages.PARSER_OUTPUT_ADD, formatDatasetMember(newDsName, member)));
				}
			}
		}

		mnm.leave(LogString.valueOf(added));
		return;
	}
		
	/**
	 * Looks for the data set among the SYSLIB concatenation entries; the first matching entry
	 * decides, true only when its usage type is 3, and a data set not in SYSLIB gives false.
	 */
	private boolean isExistingDataSetType(String dsname, String member) {
		for (AbstractDD alloc : this.allocs) {
			if (alloc instanceof Concat && SYSLIB.equals(alloc.getDd())) {
				Concat syslib = (Concat)alloc;
				List<Alloc> syslibdds = syslib.getAllocs();
			    for (Alloc dd : syslibdds) {
			    	if (dsname.equals(dd.getDsn())) {
				    	boolean excluded = (dd.getUsageType() == 3);
				    	if (excluded) {
				    		logMsg(dsname + "(" + member + ") was excluded from the parser output list because it is from an existing data set.", Project.MSG_DEBUG);
				    		return true;
				    	} else {
				    		logMsg(dsname + "(" + member + ") is still considered for adding to the parser output list because it is NOT from an existing data set.", Project.MSG_DEBUG);
				    		return false;
				    	}
			    	}
			    }
			}
		}

		logMsg(dsname + "(" + member + ") was excluded from the parser output list list because it is NOT found in the SYSLIB.", Project.MSG_DEBUG);
		return false;
	}

	@SuppressWarnings("deprecation")
	public void doExecute() throws BuildException {
		if(isPreview()){
		  return;
		}
		if(SimulationUtil.isSimulationMode()) {
			if (!this.linkedit) return;
			if (!ZOS.isZOS()) {
				throw new BuildException(Messages.LINK_EDIT_PARSER_UNSUPPORTED_PLATFORM);
			}
		}
		
		// Boolean.valueOf treats an unset property as false, so both traces are off by default.
		traceDDNames = Boolean.valueOf(this.getProject().getProperty("team.enterprise.build.toolkit.trace.ddnames"));  //$NON-NLS-1$
		traceDDAlloc = Boolean.valueOf(this.getProject().getProperty("team.enterprise.build.toolkit.trace.ddalloc"));  //$NON-NLS-1$

		// Conditional DDs are pruned before any allocation, so a DD removed here is never
		// allocated, published, compacted or freed.
		validateDDs(); 
		
		initializeVariableMap();
		//check if this task is being invoked from a macroExec
		Object macroExecObject = this.getProject().getReference(this.getDescription().toUpperCase());
		if (macroExecObject instanceof AbstractMacroExec) {
			this.macroExec = (AbstractMacroExec) macroExecObject;
		}
		if (this.macroExec != null) {
			resolveDDs();
		}
		
		// On the gateway path a BuildException from executeTso is held so that the return code
		// variable is set, outputs are published and compaction runs before it is rethrown.
		if (this.callMethod == CALL_METHOD_ISPF || this.callMethod == CALL_METHOD_TSO) {
			try {
				if(!SimulationUtil.isSimulationMode()) {
					RuntimeException e = null;
					if (traceDDNames) logCurrentDDs(); 
					try {
						if (traceDDAlloc) logCurrentDDs();
						executeTso(); 
						if (traceDDAlloc) logCurrentDDs();
					}
					catch (BuildException be) {
						e = be;
					}
					
					setReturnCodeVariable(Integer.toString(rc));
					if (macroExec != null) {
						log("(return code) rc=" + this.rc + " component=" + macroExec.getBuildableResource().getComponentName() + " project=" + macroExec.getBuildableResource().getProjectName() + " dataset=" + macroExec.getBuildableResource().getName(), Project.MSG_DEBUG);
					}
					// publish the DDs selected for publishing
					this.publishDDs(rc);
					try {
						this.compactDDs();
					} catch (RuntimeException e2) {
						if (e != null)
							e2.printStackTrace();
						else
							e = e2;
					}
					if (e != null)
						throw e;
				}
			} catch (Exception e) {
				// Every failure on this path, including the rethrown ones, is logged and wrapped
				// in a new BuildException.
				log(e.getMessage(), e, Project.MSG_INFO);
				throw new BuildException(e);
			}
		} else {
			// Tracks whether the main body threw, so that a compaction RcException in the finally
			// block is printed instead of hiding the first exception.
			boolean caughtException;
			try {
				if (this.traceDDAlloc) logCurrentDDs();
				this.allocateDDs();
				caughtException = false;
			} catch (RcException rce) {
				this.freeDDs();
				throw new BuildException(rce);
			} catch (IOException e) {
				throw new BuildException(e);
			}
			try {
				try {
					// Hidden DD cleanup is on unless the freeHiddenDD property is set to something
					// other than true.
					boolean freeHiddenDD = this.getProject().getProperty(FREE_HDN_DD_FLG) == null ? true : Boolean.valueOf(this.getProject().getProperty(FREE_HDN_DD_FLG));
					
					List<String> ddNamesBefore = null;
					String pgmName = this.getPgm();
					// For programs in the hidden DD set, the DD names are captured before the run;
					// an UnsatisfiedLinkError leaves the list null, which turns the cleanup below
					// off.
					if (freeHiddenDD && isFreeHiddenDD(pgmName)) {
						logMsg("hidden ddNamesBefore pgmName: " + pgmName, Project.MSG_DEBUG);
						// get list of DDs before compiler runs. Only useful if RTCzMVSExec library was updated to return a IStringList
						try {
							SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(this);
							ddNamesBefore = ZOS.getDDNames(this, spme);
							logMsg("hidden ddNamesBefore DD list: " + ddNamesBefore, Project.MSG_DEBUG);
						} catch (UnsatisfiedLinkError ex) {
							logMsg("Build toolkit is using an old version of libRTCzMVSExec", Project.MSG_WARN);
						}
					}
					if (traceDDNames) logCurrentDDs(); 
					// The raw return code is logged in decimal and hex, then negative values may
					// be made positive, and that converted value is what the return code variable,
					// publishing and checkRc see.
					this.rc = exec(this.getParm());
					logMsg(NLS.bind(Messages.COMPILE_RESULT, new Object[] {this.name, this.rc, Integer.toString(this.rc, SIXTEEN)}), Project.MSG_VERBOSE);
					this.rc = convertRc(this.rc);
					setReturnCodeVariable(Integer.toString(rc));
					
					for (AbstractDD alloc : this.allocs) {
						if (alloc instanceof Alloc) {
							if (((Alloc) alloc).isInput()) {
								Alloc a = (Alloc) alloc;
								log("(return code) rc=" + this.rc + " component=" + a.getComponentName() + " project=" + a.getProjectName() + " dataset=" + a.getDsn(), Project.MSG_DEBUG);
							}
						}
					}
					// publish the DDs selected for publishing
					this.publishDDs(this.rc);
					// checkRc throws when rc exceeds maxrc, so the hidden DD cleanup below only
					// runs for successful steps; the finally block still compacts and frees.
					this.checkRc(this.rc);
					if (ddNamesBefore != null) {
						if (freeHiddenDD && isFreeHiddenDD(pgmName)) {
							SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(this);
							List<String> ddNamesAfter = ZOS.getDDNames(this, spme);
							logMsg("hidden ddNamesAfter DD list: " + ddNamesAfter, Project.MSG_DEBUG);
								
							// Only DD names that appeared during the run are freed, and only when
							// the list grew; a ZFileException while freeing is logged at debug
							// level.
							if (ddNamesAfter.size() > ddNamesBefore.size()) {
								for (String s : ddNamesAfter) {
									if (!ddNamesBefore.contains(s)) {
										try{
											ZOS.free(this, s, SubProcessManager.getSubProcessMacroExec(this));
										} catch (ZFileException ex) {
											this.getProject().log(ex.getMessage(), ex, Project.MSG_DEBUG);
										}
									}
								}
							}
						}
					}
				} catch (RuntimeException e) {
					caughtException = true;
					throw e;
				}
			} finally {
				// Compaction runs before freeing because it works on the allocated DDs; the nested
				// finally frees them even when compaction throws.
				try {	
					this.compactDDs();
				} catch (RcException e) {
					if (!caughtException)
						throw e;
					else
						e.printStackTrace();
				} finally {
					this.freeDDs();
					if (traceDDAlloc) logCurrentDDs();
				}
			}
		}
	}
	
	/**
	 * Fills in build paths for this resource's unresolved input files whose build path DD names
	 * this translator, using the DSNs of the matching DD, and saves the build map if resolving
	 * changed it.
	 */
	private void resolveDDs() {
		Task compileTask = this.macroExec.getTask();
		boolean needToupdateBuildmap = false;
		Hashtable<String, Object> buildProperties = this.getProject().getProperties();
		IFileSystemUtil util=FileSystemUtilFactory.createFileSystemUtil();
		
		String prefix = (String) buildProperties.get("team.enterprise.scm.resourcePrefix");//$NON-NLS-1$
		util.setPrefix(prefix);
		util.setWorkspaceUuid((String) buildProperties.get("team.enterprise.scm.workspaceUUID"));//$NON-NLS-1$
		
		IBuildableResource buildableResource = this.macroExec.getBuildableResource();
		Set<BuildFileXMLModel> inputFiles = buildableResource.getInputFiles();
		for (BuildFileXMLModel inputFile : inputFiles) {
			//attempt resolve if: resolved file unset AND new file OR existing file with no resolved system
			try {
				// An input file is resolved only when it has no resolved target yet and is not
				// already in the resource's resolved input files.
				if((inputFile.getResolvedTo() == null) && ((buildableResource.getResolvedInputFiles() == null) || (!buildableResource.getResolvedInputFiles().contains(inputFile)))) {
					BuildFileXMLModel.BuildPathDD buildPathDD = inputFile.getBuildPathDD();
					if (buildPathDD != null) {
						logMsg("Buildpath DD is present and named " + buildPathDD.getName() + //$NON-NLS-1$ // $NON-NLS-2$
								" on inputFile " + inputFile + //$NON-NLS-1$ // $NON-NLS-2$
								" for " + buildableResource, Project.MSG_DEBUG); //$NON-NLS-1$
						boolean foundThisTranslator = false;
						// check if any translator in the buildpath dd in the buildmap matches this translator
						for (BuildFileXMLModel.BuildPathTranslator translator : buildPathDD.getTranslators()) {
							logMsg("\ttranslator:  " + translator.getTranslator(), Project.MSG_DEBUG); //$NON-NLS-1$
							if (translator.getTranslator().equals(this.getName())) {
								foundThisTranslator = true;
								logMsg("\ttranslator matches the DD", Project.MSG_DEBUG); //$NON-NLS-1$
								break;
							}
						}

						// find DD that matches buildpath dd
						if (foundThisTranslator) {
							AbstractDD alloc = null;
							for (AbstractDD a : this.allocs) {
								// The DD name compare is exact and case-sensitive; the first
								// matching allocation wins.
								if (a.getDd().equals(buildPathDD.getName())) {
									alloc = a;
									logMsg("\tfound alloc that matches the DD", Project.MSG_DEBUG); //$NON-NLS-1$
									break;
								}						
							}

							// check if a DD was found
							if (alloc != null) {
								// derive the buildpath from the alloc
								StringBuffer buildPathBuffer = new StringBuffer();
								if (alloc instanceof Alloc) {
									buildPathBuffer.append(((Alloc)alloc).getDsn());
								} else if (alloc instanceof Concat) {
									// A concatenation's build path joins its DSNs with colons,
									// e.g. "A.COPY:B.COPY".
									Concat concat = (Concat)alloc;
									String delimiter = EMPTY_STRING;
									for (Alloc a : concat.getAllocs()) {
										String dsn = a.getDsn();
										buildPathBuffer.append(delimiter);
										buildPathBuffer.append(dsn);
										delimiter = COLON;
									}
								}
								String buildPath = buildPathBuffer.toString();
								logMsg("\tderived build path=" + buildPath, Project.MSG_DEBUG); //$NON-NLS-1$
								// update resolve() with derived buildpath
								if (buildPath != null && buildPath.length() > 0) {
									inputFile.setBuildPath(buildPath.toString());
									// resolveFile reports whether the build map changed; the flags
									// are ORed so a single change triggers the save below.
									needToupdateBuildmap |= util.resolveFile(compileTask, buildableResource, inputFile);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Do nothing, we don't want CDD to break 
				logMsg("Error processing inputfile for conditional DD", e, Project.MSG_ERR); //$NON-NLS-1$
			}
		}
		if (needToupdateBuildmap) {
			//serialize now that the map has been modified
			buildableResource.getBuildMap(compileTask);
		}
	}

	/**
	 * Checks the passed in allocs and removes any alloc that have a set
	 * if condition that evaluates to false. Validates no DD has conditions
	 * that are superceded by other true conditions.
	 */
	private void validateDDs() {
		// Pruning happens only when the conditional DD property is true; without it every DD is
		// kept and if/unless are ignored, but the duplicate check below is skipped too.
		String passedConditions = this.getProject().getProperty("team.enterprise.conditional.dds"); //$NON-NLS-1$
		//No automated conditional DD variables set all DDs valid and ignore properly set conditionals
		if (!Boolean.valueOf(passedConditions))
			return;
		//Check that no other DDs with higher condition ordering are true and that the current conditions are met
		Iterator<AbstractDD> it = this.allocs.iterator();
		while (it.hasNext()) {
			AbstractDD dd = it.next();
			String ifProp = dd.getIf();
			String unless = dd.getUnless();
			// An if condition takes precedence: when set, unless is never looked at, and the DD is
			// removed unless its value is "true" in any case.
			if (ifProp != null && !ifProp.isEmpty() ) {
				//dd has an if condition defined, and the if condition does not evaluate to true
				if (!Boolean.valueOf(ifProp)) {
					this.getProject().log(NLS.bind(Messages.CONDITIONAL_DD_SKIPPED_FALSE_CONDITION, dd.getDd(), dd.getIf()), Project.MSG_DEBUG);
					it.remove();
				}
			} else if (unless != null && !unless.isEmpty()) {
				//dd has conditions not met or superceded by another dd
				String[] unlessProps = unless.split(";"); //$NON-NLS-1$
				for (String nextUnless : unlessProps) {
					if (Boolean.valueOf(nextUnless)) {
						this.getProject().log(NLS.bind(Messages.CONDITIONAL_DD_SKIPPED_SUPERCEDED, dd.getDd()), Project.MSG_VERBOSE);
						//remove this dd from submission
						it.remove();
						break;
					}
				}
			}	
		}
		
		//Check that no remaining DDs set the same dd name
		Set<String> seen = new HashSet<String>(this.allocs.size());
		Iterator<AbstractDD> allocIt = this.allocs.iterator();
		while (allocIt.hasNext()) {
			AbstractDD next = allocIt.next();
			String ddName = next.getDd().toUpperCase(Locale.US);
			if (seen.contains(ddName)) {
				throw new BuildException(NLS.bind(Messages.MULTIPLE_CONDITIONAL_DDS_TRUE, ddName));
			} else {
				seen.add(ddName);
			}
		}
	}
	
	/**
	 * Logs the DD names currently allocated to this process at debug level, or returns quietly
	 * when the native library lacks the DD listing call.
	 */
	private void logCurrentDDs() {
		List<String> ddNames = null;
		try {
			SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(this);
			ddNames = ZOS.getDDNames(this, spme);
		} catch (UnsatisfiedLinkError ex) {
			// if the version of libRTCzMVSExec library does not have the interface to return IStringList, 
			// then return without calling ZOS.getDDNames
			dbg.logMsg("Build toolkit is using an old version of libRTCzMVSExec", Project.MSG_ERR);
			return;
		}
		if (ddNames!= null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Currently allocated DD:");
			sb.append(System.lineSeparator());
			for (String ddName : ddNames) {
				sb.append("    ");
				sb.append(ddName);
				sb.append(System.lineSeparator());
			}
			if (dbg.isDebug()) {
				dbg.logMsg(sb.toString(), Project.MSG_DEBUG);
			}
		} else {
			if (dbg.isDebug()) {
				dbg.logMsg("No currently allocated DD", Project.MSG_DEBUG);

			}
		}
	}
	
	/**
	 * Stores the return code in the project property named by the &RTCReturnCodeForTranslator
	 * variable; nothing happens when that variable is unset or empty.
	 */
	private void setReturnCodeVariable(String rc) {
		String rcVar = this.getReturnCodeVariableName();
		if (rcVar != null && !rcVar.isEmpty()) {
			this.getProject().setProperty(rcVar, rc);
		}
	}

	/**
	 * Free DD statement.
	 */
	private void freeDDs() {
		for (AbstractDD alloc : this.allocs) {
			alloc.free(this);
			if (this.tasklib) {
				String dd = alloc.getDd() == null ? null : alloc.getDd().toUpperCase(Locale.US);
				if (TASKLIB.equals(dd)) {
					this.tasklib = false;
					alloc.freeSteplib(this);
				}
			}
		}
	}
	
	/**
	 * Runs the compression module over each Alloc marked compact, collecting the first failure and
	 * throwing it only after every DD was processed.
	 */
	private void compactDDs() throws RcException {		
		String user = null;
		RcException firstException = null;
		boolean useGateway = (this.callMethod == CALL_METHOD_ISPF || this.callMethod == CALL_METHOD_TSO);
		
		for (AbstractDD dd : this.allocs) {
			if (!(dd instanceof Alloc))
				continue;
			Alloc alloc = (Alloc) dd;
			if (alloc.isCompact()) {
				// doExecute never calls allocateDDs on the gateway path, so the DD is allocated
				// here for the compaction and freed after it.
				if (useGateway)
				{
					alloc.allocate(this);
				}
				// Initialize TEMPORARY_UNIT
				if (TEMPORARY_UNIT == null){
					TEMPORARY_UNIT = System.getenv("_TEMPORARY_UNIT");//$NON-NLS-1$
					if (TEMPORARY_UNIT == null || TEMPORARY_UNIT.trim().isEmpty()) {
						TEMPORARY_UNIT = "SYSALLDA"; //$NON-NLS-1$
					}
				}
				
				if (user == null){
					user = ZUtil.getCurrentUser();
				}
				
				boolean blzerrorAllocated = false;
				// Passing rc 10 against maxrc 0 asks whether this DD would be published for a
				// failing step; if so, a BLZERROR data set is allocated to catch the module's
				// messages, and an allocation failure is only logged.
				if (shouldPublish(alloc, 10, 0)) {
						try {
							String allocCmd = "ALLOC DD(" + COMPRESS_LOG_DD + ") cyl space(1,1) dsorg(ps) unit(sysallda)" +
												" lrecl(131) recfm(f,b)  new msg(1)";
							ZOS.bpxwdyn(this, allocCmd, getSubProcessMacroExec());
							blzerrorAllocated = true;
						} catch (Exception e) {
							if (dbg.isDebug()) {
	                            dbg.logMsg(e, Project.MSG_DEBUG);
							}
						}
				} 
				try {
					// Parameters name the DD twice, then the temporary unit and the current user,
					// e.g. "ENCODE,SYSPRINT,SYSPRINT,SYSALLDA,<user>,Y".
					String parms = ENCODE_PARAM + COMMA + alloc.getDd() + COMMA +
							alloc.getDd() + COMMA + TEMPORARY_UNIT + COMMA + user + COMMA + "Y"; //$NON-NLS-1$
					getProject().log("Compacting DD " + alloc.getDd() + " with: " + COMPRESS_MODULE + " " + parms, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							Project.MSG_DEBUG);
					int rc = this.compile(COMPRESS_MODULE, parms, null, this.tasklib);
					// Return codes 0 and 4 count as success; for any other code the BLZERROR
					// messages are published when that DD was allocated.
					if (rc != 0 && rc != 4) {
						RcException rcEx = new RcException(NLS.bind(Messages.DD_COMPACT_FAILED, alloc.getDd()), rc);
						if (firstException == null)
							firstException = rcEx;
						else
							rcEx.printStackTrace();
						if (blzerrorAllocated) {
							try {
								this.publishFile(COMPRESS_LOG_DD, rc, alloc);
							} catch (Exception e) {
								this.getProject().log(e.getMessage(), e, Project.MSG_DEBUG);
							}
						}
					}
					if (useGateway)
					{
						alloc.free(this);
					}
				} finally {
					// BLZERROR is freed even when the compaction call throws; a failure to free is
					// only logged.
					if (blzerrorAllocated) {
						try {
							ZOS.free(this, COMPRESS_LOG_DD, this.getSubProcessMacroExec());
						} catch (Exception e) {
							this.getProject().log(e.getMessage(), e, Project.MSG_DEBUG);
						}
					}
				}
			}
		}
		if (firstException != null) {
			throw firstException;
		}
	}

	/**
	 * Publish the DDs associated with this translator.
	 * <p>Configuration on the allocation statement overrides configuration
	 * on the translator.
	 */
	private void publishDDs(int rc) {
		boolean useGateway = (this.callMethod == CALL_METHOD_ISPF || this.callMethod == CALL_METHOD_TSO);
		Set<String> outputdds = this.getCandidateDDsToBePublished(rc);

		for (AbstractDD alloc : this.allocs) {
			String ddname = alloc.getDd().toUpperCase(Locale.US);
			if (!outputdds.contains(ddname)) continue;
			if (!(alloc instanceof Alloc)) continue;
			Alloc alc = (Alloc) alloc;
			// Skip if gateway is used and DSN is null, probably the dataset is instream
			if (useGateway && alc.getDsn()==null) continue;
			try {
				if (shouldPublish(alc, rc, this.getMaxrc())) {
					if (useGateway) {
						try {
							alc.allocate(this);
							this.publishFile(ddname, rc, alc);
						} catch (ZFileException ze) {
							this.logMsg(ze.toString(), Project.MSG_INFO);
						} finally {
							try {
								alc.free(this);
							} catch (Exception e) {
								//ignore
							}
						}
					} else {
						this.publishFile(ddname, rc, alc);
					}
				}
			} catch (ZFileException ze) {
				this.logMsg(ze.toString(), Project.MSG_INFO);
			} catch (IOException e) {
				throw new BuildException(e);
			}							
		} 
	}
	
	/**
	 * Example: type inherit with publishoutputs on and errors-only on gives true for rc 8 and
	 * maxrc 4 but false for rc 4; an Alloc with publish set and type never also follows the
	 * translator settings.
	 */
	private boolean shouldPublish(Alloc alloc, int rc, int maxrc) {
		boolean shouldPublish = true;
		if (alloc.isPublish() && (alloc.getPublishType() == PUBLISH_NEVER)) {
			shouldPublish = isPublishoutputs() && (!isPublishoutputsforerrorsonly() || rc > maxrc);
		} else {
			switch (alloc.getPublishType()) {
				case PUBLISH_ALWAYS:
					break;
				case PUBLISH_NEVER:
					shouldPublish = false;
					break;
				case PUBLISH_ON_ERROR:
					shouldPublish = rc > maxrc;
					break;
				case PUBLISH_INHERIT:
					shouldPublish = isPublishoutputs() && (!isPublishoutputsforerrorsonly() || rc > maxrc);
					break;
				default:
					break;
			}
		}
		return shouldPublish;
	}
	
	/**
	 * Takes the upper-cased comma list from publishoutputsdds when it is set and does not start
	 * with '$', as an unexpanded ${...} reference would; otherwise every Alloc with publish set is
	 * a candidate. List entries are not trimmed.
	 */
	private Set<String> getCandidateDDsToBePublished(int rc) {
		Set<String> outputdds = new HashSet<String>(INITIAL_SIZE);
		if (getPublishoutputsdds() != null && getPublishoutputsdds().trim().length() > 0 && getPublishoutputsdds().charAt(0) != '$') {
			String s = getPublishoutputsdds().trim().toUpperCase(Locale.US);
    		String[] dds = s.split(COMMA);
    	    for (String dd : dds) {
    	    	outputdds.add(dd);
    	    }
		} else {
			for (AbstractDD alloc : this.allocs) {
				if (alloc instanceof Alloc && ((Alloc)alloc).isPublish()) {
					String ddname = alloc.getDd().toUpperCase(Locale.US);
					outputdds.add(ddname);
				}
			}
		}
		return outputdds;
	}
	
	/**
	 * Format a pgm to 8 bytes by appending spaces on the end
	 * as needed.
	 * 
	 * @param s The pgm or module to be formatted.
	 * @return Pgm that is padded with blank spaces on the end.
	 */
	private static String formatInEightChars(String s) {
		if (s != null && s.length() != 8) {
			s += EIGHT_SPACES;
			s = s.substring(0, 8);
		}
		
		return s; // null or s with 8 characters
	}
	
	public String getBuildResultUUID() {
		return buildResultUUID;
	}
	
	public String getDdnamelist() {
		return ddnamelist;
	}
	
	public int getMaxrc() {
		return maxrc;
	}
	
	public String getName() {
		return name;
	}
	
	public String getParm() {
		return parm;
	}
	
	public String getPassword() {
		return password;
	}
	
    public File getPasswordFile() {
        return passwordFile;
    }

	public String getPgm() {
		return pgm;
	}
	
	public String getPublishoutputsdds() {
		return publishoutputsdds;
	}
	
	protected int getRc() {
		return rc;
	}
	
	public String getRepositoryAddress() {
		return repositoryAddress;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * True when the last stored return code is at most the given limit.
	 */
	public boolean isOK(int maxRc) {
		if (this.getRc() <= maxRc) {
			return true;
		}
		return false;
	}
	
	public boolean isPublishoutputs() {
		return publishoutputs;
	}
	
	public boolean isPublishoutputsforerrorsonly() {
		return publishoutputsforerrorsonly;
	}

	/** 
	 * Property for publish successful logs as part of zip files.
	 * @return boolean to see if successful logs should be zipped
	 */
	public boolean isPublishsuccessfullogsaszips() {
		return publishsuccessfullogsaszips;
	}

	/** 
	 * Property for publish successful logs as part of zip files.
	 * @param publishsuccessfullogsaszips the property to set
	 */
	public void setPublishsuccessfullogsaszips(boolean publishsuccessfullogsaszips) {
		this.publishsuccessfullogsaszips = publishsuccessfullogsaszips;
	}

	/**
	 * Maps the return code to a status, e.g. with maxrc 4: rc 0 is OK, rc 4 WARNING and rc 8
	 * ERROR. A consolidated log owned by the macro exec only records the severity here and is not
	 * published.
	 */
	private void publishOrZip(File filePath, int rc, boolean isConsolidated) {
		BuildStatus status = rc > this.maxrc ? BuildStatus.ERROR : rc > 0 ? BuildStatus.WARNING : BuildStatus.OK;
		logMsg("publishOrZip: rc=" + rc + " error=" + (status == BuildStatus.ERROR) + " isPublishsuccessfullogsaszips():" + isPublishsuccessfullogsaszips(), Project.MSG_DEBUG);
		if (isConsolidated && macroExec != null) {
			macroExec.recordLogSeverity(status);
		} else {
			String logLabel = NLS.bind(Messages.SYSPRINT_DESCRIPTION, getName(), //
			  "&&ANTZTEMP".equals(getDescription()) ? Messages.INSTREAM_SOURCE : getDescription()); //$NON-NLS-1$ 
			String zipInfoMessageInsert = NLS.bind(Messages.SYSPRINT_STORED_AS_SINGLE_INSERT, new String[] { filePath.getName(),
					getName(), "&&ANTZTEMP".equals(getDescription()) ? Messages.INSTREAM_SOURCE : getDescription() }); //$NON-NLS-1$

			publishOrZip(filePath, status, this.getProject(), this, logLabel, zipInfoMessageInsert);				
		}
	}

	/**
	 * An empty log that is not an error is deleted; a non-error log is zipped when the
	 * successfulLogsAsZips property is true; anything else is published as plain text.
	 */
	public static void publishOrZip(File filePath, BuildStatus status, Project project, Task task, String logLabel , String zipInfoMessageInsert) {
		if (status != BuildStatus.ERROR && filePath.length()==0) {
			project.log(NLS.bind(Messages.SKIPPING_EMPTY_LOG, logLabel), Project.MSG_VERBOSE);
            filePath.delete();
		} else  if (status != BuildStatus.ERROR && Boolean.parseBoolean(project.getProperty("team.enterprise.build.publishoutputs.successfulLogsAsZips"))) {
			// zips string from project property
			String tmpdir = AbstractMacroExec.getLoadDir(project);
			// Each zipped log takes the next counter value, which picks both the zip and the
			// unique file name, e.g. count 42 turns "PROG.log" into "PROG_00042.log" inside
			// logs_000.zip.
			int publishCount = filePublishingCounter.getAndIncrement();
			File zipFile = new File(tmpdir + File.separator + String.format("logs_%03d", (publishCount / ONE_HUNDRED)) + ZIP_EXTENSION);
						
			//for cases where publishing requires unique labels per log file, process the filename instead of the file label
			String absolutePath = filePath.getAbsolutePath();
			String newName = absolutePath;
			if (absolutePath != null && absolutePath.endsWith(LOG_EXTENSION)) {
				newName = absolutePath.substring(0, absolutePath.length() - LOG_EXTENSION.length());
				newName += String.format("_%05d", publishCount) + LOG_EXTENSION;
				filePath.renameTo(new File(newName));
				filePath = new File(newName);
			}
			
			try {
				addFileToZip(zipFile, filePath, project);
			} catch (IOException e) {
				throw new BuildException(e);
			}

			project.log(NLS.bind(Messages.SYSPRINT_STORED_AS, new Object[] { zipInfoMessageInsert, filePath.getName(), zipFile.getName() }), Project.MSG_VERBOSE);
			
			// Count 99, 199 and so on is the hundredth log of its zip, so that zip is published at
			// once; partly filled zips wait for publishLogZips.
			if ((publishCount % ONE_HUNDRED) == ONE_HUNDRED - 1) {
				publishZipFile(zipFile, project);
			}
		} else {		
			publishTextFile(filePath, project, logLabel, status);
		}
	}
	
	/**
	 * Copies one DD into a UTF-8 log file and publishes it. The DD's consolidate setting chooses:
	 * 1 never, 2 always, 3 only when rc is within maxrc, otherwise the macro exec's choice.
	 */
	private void publishFile(String dd, int rc, Alloc alloc) throws IOException {
		boolean isConsolidated;	
		switch (alloc.getConsolidate()) {
		case 1:
			isConsolidated = false;
			break;
		case 2:
			isConsolidated = true;
			break;
		case 3:
			isConsolidated = rc <= this.maxrc;
			break;
		default:
			isConsolidated = macroExec == null ? false : macroExec.isConsolidatedLogs();
			break;
		}

		File tempFile;
		if (isConsolidated && macroExec != null) {
			tempFile = macroExec.getConsolidatedLog();
		} else {
			String tmpdir = AbstractMacroExec.getLoadDir(this.getProject());
			String newName = convertSYSPRINT2MemberName(dd);
			String tempFileName = tmpdir + File.separator + newName + LOG_EXTENSION;
			tempFile = new File(tempFileName);
		}
		
		// Appending to an existing consolidated log first writes two CRLFs to separate this DD's
		// output from the previous one.
		boolean needSeparator = isConsolidated && tempFile.exists();
		boolean compact = alloc.isCompact();
		if (!this.isMultiProcess()) {
            // The DD is decoded with the encoding from retrieveEncoding after passing through the
            // EBCDIC filter, and each line is written with CRLF, trimmed of trailing blanks when
            // the DD is compact.
            InputStream ins = new EBCDICFilterInputStream(new ZFile(DD_PREFIX + dd, READ_ONLY).getInputStream());
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile, isConsolidated), UTF_8));
            BufferedReader r = new BufferedReader(new InputStreamReader(ins, com.ibm.teamz.build.ant.jni.Executable.retrieveEncoding()));
            if (needSeparator){
                w.write(CRLF);
                w.write(CRLF);
            }
            String x = null;
            while ((x = r.readLine()) != null) {
                w.write(x, 0, compact ? getCompactedLength(x) : x.length());
                w.write(CRLF);
            }
            w.flush();
            w.close();
            r.close();
		} else {
			// In multi-process mode the subprocess owns the DD, so it writes the file itself with
			// the same append, separator and compact options.
			saveDDContent(dd, tempFile.getAbsolutePath(), isConsolidated, needSeparator, compact);
		}
        this.publishOrZip(tempFile, rc, isConsolidated);
	}

    /**
     * Length without trailing whitespace, e.g. "AB  " gives 2 and an all-blank line gives 0.
     */
    private int getCompactedLength(String s)
    {
        int i = s.length() - 1;
        for (; i >= 0; i--)
        {
            if (!Character.isWhitespace(s.charAt(i)))
                break;
        }
        return i + 1;
    }

	/**
	 * Sends "saveContent:dd<>file<>consolidated<>separator<>compact" with 1 or 0 flags; an
	 * IOException is only printed and the later publish works with whatever file exists.
	 */
	private void saveDDContent(String dd, String tempFileName, boolean isConsolidated, boolean needSeparator, boolean compact) {
		String command ="saveContent:"+dd+"<>"+tempFileName+"<>"+(isConsolidated ? "1" : "0")+"<>"+(needSeparator ? "1": "0")   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+"<>" + (compact ? "1" : "0");
		try {
			this.getSubProcessMacroExec().sendReceive(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Publishes the ISPF gateway output file, whose consolidation comes from ispfLogConsolidate: 1
	 * never, 2 always, 3 only when not failed, otherwise the macro exec's choice.
	 */
	private void publishFile(File f,  String name, boolean failed) throws IOException {
		boolean isConsolidated;	
		switch (getIspfLogConsolidate()) {
			case 1:
				isConsolidated = false;
				break;
			case 2:
				isConsolidated = true;
				break;
			case 3:
				isConsolidated = !failed;
				break;
			default:
				isConsolidated = macroExec == null ? false : macroExec.isConsolidatedLogs();
				break;
		}
	
		File tempFile;  
		if (isConsolidated && macroExec != null) {
			tempFile = macroExec.getConsolidatedLog();
		} else {
			String tmpdir = AbstractMacroExec.getLoadDir(this.getProject());
			tempFile = new File(tmpdir + File.separator + name + LOG_EXTENSION);
		}
		
		boolean needSeparator = isConsolidated && tempFile.exists();
        InputStream ins = new EBCDICFilterInputStream(new FileInputStream(f));
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile, isConsolidated), UTF_8));
        if (needSeparator){
			w.write(CRLF);
			w.write(CRLF);
		}
			
        String encoding = com.ibm.teamz.build.ant.jni.Executable.retrieveEncoding();
		// With IBM-1047 as the configured encoding, the file is read by lines; otherwise it is
		// split on EBCDIC newline bytes and decoded piece by piece below.
		if (IBM_1047.equals(encoding)) {
	        BufferedReader r = new BufferedReader(new InputStreamReader(ins, encoding));
	    	String x = null;
			while ((x = r.readLine()) != null) {
				w.write(x, 0, ispfLogCompact ? getCompactedLength(x) : x.length());
				w.write(CRLF); // DOS OK
			}

			r.close();
		} else {
		    BufferedInputStream bis=new BufferedInputStream(ins,BUFFER_SIZE);
			
	        byte b[]=new byte[BUFFER_SIZE];
	        String s;
	        int i = 0;
	        int c;
			boolean cdata = false;
			// Bytes gather until a newline byte or until the 256-byte buffer fills; a full buffer
			// is written without a line end so the next piece continues the same line.
			while ((c = bis.read()) != -1) {
				boolean newline = (c == EBCDIC_NL);
			    if (!newline) {
	                b[i++] = (byte) c;
			        if (i < BUFFER_SIZE) continue;
			    }
				
                // A carriage return before the newline is dropped so lines do not end with a stray
                // CR.
                if (newline && i > 0 && b[i-1] == 0x0D)
                    i--;
                s = new String(b,0,i,IBM_1047);
				
				String s2 = s.trim();
				// The CDATA end marker line resets the flag before decoding, so the marker itself
				// is written in IBM-1047; the start marker line sets it, so only the lines between
				// the markers are decoded in the configured encoding.
				if (cdata && END_CDATA.equals(s2)) {
					cdata = false;
				}
				if (cdata) {
					// render CDATA content in the original encoding
					s = new String(b,0,i,encoding);  
				} else {
					if (START_CDATA.equals(s2)) {
						cdata = true;
					}
				}
				
				if (newline) {
					w.write(s, 0, ispfLogCompact ? getCompactedLength(s) : s.length());
					w.write(CRLF); // DOS OK
				} else {
					w.write(s);
				}
				i = 0;
			}
			// Trailing bytes after the last newline are written as a final line.
			if (i>0) {
	            s = new String(b,0,i,IBM_1047);
				w.write(s, 0, ispfLogCompact ? getCompactedLength(s) : s.length());
				w.write(CRLF); // DOS OK
			}
			bis.close();
		}
		
		w.flush();
		w.close();
		// Publishing uses the task's stored return code, not the failed flag, to choose the log's
		// status.
		this.publishOrZip(tempFile, this.rc, isConsolidated);
	}
	

	
	public void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}
	
	public void setDdnamelist(String ddnamelist) {
		this.ddnamelist = ddnamelist;
	}
	
	public void setMaxrc(int maxrc) {
		this.maxrc = maxrc;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setParm(String parm) {
		this.parm = parm;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPasswordFile(File passwordFile) {
	    this.passwordFile = passwordFile;
	}

	public void setPgm(String pgm) {
		this.pgm = pgm;
	}
	
	public void setPublishoutputs(boolean publishoutputs) {
		this.publishoutputs = publishoutputs;
	}
	
	public void setPublishoutputsforerrorsonly(boolean publishoutputsforerrorsonly) {
		this.publishoutputsforerrorsonly = publishoutputsforerrorsonly;
	}
	
	@Deprecated
	public void setPublishoutputsdds(String publishoutputsdds) {
		this.publishoutputsdds = publishoutputsdds;
	}
	
	protected void setRc(int rc) {
		this.rc = rc;
	}
	
	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getLoadDir() {
		return loadDir;
	}

	public void setLoadDir(String loadDir) {
		this.loadDir = loadDir;
	}
	
	public int getCallMethod(){
		return this.callMethod;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return this.command;
	}

	public void setCallMethod(int callMethod) {
		this.callMethod = callMethod;
	}	

	public boolean isPreview(){
		return this.preview;
	}

	public void setPreview(boolean value){
		this.preview=value;
	}

	public boolean isLinkedit(){
		return this.linkedit;
	}
	
	public void setLinkedit(boolean value){
		this.linkedit=value;
	}

	/**
	 * Builds the name set once per instance from the defaults, the comma list in the environment
	 * variable and the comma list in the project property; lookups are exact and case-sensitive
	 * against the unpadded program name.
	 */
	public boolean isFreeHiddenDD(String pgmName){
		if(this.freeHiddenDD == null){
			logMsg("Initialize freeHiddenDD", Project.MSG_DEBUG);
			String newFreeHiddenDDvar = System.getenv(FREE_HDN_DD_VAR);
			logMsg("_FREE_HIDDEN_DD=" + newFreeHiddenDDvar, Project.MSG_DEBUG);//$NON-NLS-1$
			String[] newFreeHiddenDDvars = null;
			if(newFreeHiddenDDvar != null && newFreeHiddenDDvar.length() > 0){
				newFreeHiddenDDvars = newFreeHiddenDDvar.split(COMMA);
			}
			
			String newFreeHiddenDDprop = this.getProject().getProperty(FREE_HDN_DD_PRP);
			logMsg(FREE_HDN_DD_FLG + "=" + newFreeHiddenDDprop, Project.MSG_DEBUG);//$NON-NLS-1$
			String[] newFreeHiddenDDprops = null;
			if(newFreeHiddenDDprop != null && newFreeHiddenDDprop.length() > 0){
				newFreeHiddenDDprops = newFreeHiddenDDprop.split(COMMA);
			}
			
			this.freeHiddenDD = new HashSet<String>(Arrays.asList(Executable.FREE_HDN_DD_DEF));
			
			if(newFreeHiddenDDvars != null && newFreeHiddenDDvars.length > 0){
				for(String s:newFreeHiddenDDvars){
					this.freeHiddenDD.add(s);
				}
			}
			
			if(newFreeHiddenDDprops != null && newFreeHiddenDDprops.length > 0){
				for(String s:newFreeHiddenDDprops){
					this.freeHiddenDD.add(s);
				}
			}

			logMsg("Initialize freeHiddenDD done", Project.MSG_DEBUG);
		}
		
		return this.freeHiddenDD.contains(pgmName);
		
	}

	public File getBuildmap() {
		return buildmap;
	}

	public void setBuildmap(File buildmap) {
		this.buildmap = buildmap;
	}

	/**
	 * Convert an negative Compiler return code to its absolute value if the system property allowNegativeReturnCode is not set to true
    *
    * @param rc
    *           - the return code of the compiler's exec()
    * @return the absolute value of the negative return code, the return code as is (zero and positive), unless set to allow negative return code
    */
   private int convertRc(int rc)
   {
      int convertedRc = rc;
      if (rc < 0 && !parseBoolean("team.enterprise.build.ant.allowNegativeReturnCode")) //$NON-NLS-1$
      {
         int positiveRc = Math.abs(rc);
         logMsg(
            NLS.bind(Messages.CONVERT_NEGATIVE_RC, Integer.valueOf(rc), Integer.valueOf(positiveRc)),
            Project.MSG_VERBOSE);
         convertedRc = positiveRc;
      }
      return convertedRc;
   }
	
	private void checkRc(int rc) {
		checkRc(rc > this.getMaxrc());
	}

	/**
	 * Throws with the translator name, return code and maxrc, each in decimal and hex.
	 */
	private void checkRc(boolean failed) {
		if (failed)
			throw new BuildException(NLS.bind(Messages.RC_EXCEEDS_MAXRC, new Object[]{ //
					this.name, this.rc, Integer.toString(this.rc, SIXTEEN), this.maxrc, Integer.toString(maxrc, SIXTEEN) }));
	}

	/**
	 * Retry count for allocating the temporary REXX data set: a negative value means practically
	 * unlimited, an unparsable value or no property gives 100, and 0 makes allocateRexxScript fail
	 * without trying.
	 */
	private int getAllocRetry() {
		String retryValue = this.getProject().getProperty("team.enterprise.build.tempRexxDatasetAllocRetry"); //$NON-NLS-1$
		if (retryValue != null) {
			try {
				int retry = Integer.parseInt(retryValue.trim());
				if (retry < 0) {
					retry = Integer.MAX_VALUE;
				}
				return retry;
			} catch (Exception ex) {
				// ignore
			}
		}

		return ONE_HUNDRED;
	}

	/**
	 * Creates an empty cataloged sequential data set named prefix.IDnnnnnn.EXEC, using the
	 * temporary prefix property when set and the resource prefix otherwise.
	 */
	private String allocateRexxScript() throws BuildException, ZosException {
		String prefix = null;
		String temporaryPrefix = this.getProject().getProperty(PROPERTY_TMP_PFX);
		if(temporaryPrefix != null && !temporaryPrefix.isEmpty()){
			prefix = temporaryPrefix;
		}else{
			prefix = this.getProject().getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
		}	 
		
		// Succeeds only while the counter is still 0, so the first caller seeds it from the clock
		// and later callers keep incrementing; the value modulo one million gives the six digits.
		rexxScriptCounter.compareAndSet(0, System.currentTimeMillis() / 10);

		String rexxScript = null;
		int allocRetry = this.getAllocRetry();
		for (int i = 0; i < allocRetry; i++) {
			try {
				String tempName = String.format("ID%06d", rexxScriptCounter.getAndIncrement() % ONE_MILLION, Locale.US); //$NON-NLS-1$
				rexxScript = String.format("%s.%s.EXEC", prefix, tempName);
				logMsg("Allocate " + rexxScript + " as the REXX script for ISPF Gateway.", Project.MSG_DEBUG);
				String allocationString = new StringBuilder("alloc da(").append(rexxScript).append(") fi(") //$NON-NLS-1$ //$NON-NLS-2$
						.append(tempName).append(") RECFM(V,B) LRECL(255) BLKSIZE(0) TRACKS SPACE(1,1) DSORG(PS) NEW CATALOG") //$NON-NLS-1$
						.toString();
				// The data set is allocated under a DD named like the generated qualifier and that
				// DD is freed at once, leaving only the cataloged data set; an RcException, such
				// as for a name already in use, moves on to the next number.
				ZOS.bpxwdyn(this, allocationString, this.getSubProcessMacroExec());
				// free the DD name
				ZOS.bpxwdyn(this, new StringBuilder("FREE FI(").append(tempName).append(")").toString(), this.getSubProcessMacroExec());
				logMsg(rexxScript + " is allocated.", Project.MSG_DEBUG);
				return rexxScript;
			} catch (RcException e) {
				// ignore
			}
		}

		// fail to allocate after all retries
		throw new ZosException(NLS.bind(Messages.ZOS_COULD_NOT_ALLOC_TEMP_REXX_SCRIPT, new Object[] {rexxScript, Integer.toString(allocRetry)}));
	}

	/*
	 * Execution of the program is handled with program controlled ISPF
	 */
	@DebugGroup(value = "gateway")
	private void executeTso() throws TransformerFactoryConfigurationError, Exception {
		Mnm mnm = new Mnm(){}.put(dbg, cls);
		mnm.enter();

		File parmFile = null;
		File xml = null;
		String cmdLine = null;
		String rexxScript = null;

		Project project = this.getProject();
		boolean reuseISPFSession = Boolean.valueOf(project.getProperty("team.enterprise.build.ant.reuseISPFSession")).booleanValue();
		boolean debugISPFGateway = Boolean.valueOf(project.getProperty("team.enterprise.build.ant.debugISPFGateway")).booleanValue();
		int retries = 1;
		int attempts = 0;

		List<AllocInfo> allocationStringList = getAllocInfoList();

		SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(this);

		// Variables and the build info are substituted into the command before it is passed to the
		// gateway.
		String cmd = substituteVars(getCommand());
		if (cmd!=null && cmd.contains(SSI_INFO)) {
			cmd = cmd.replace(SSI_INFO, ssi_info);
		}
		
		if (mnm.getDbg().isFlow()) {
			String msg = NLS.bind(Messages.RUNNING_TSO_COMMAND, new Object[] { getName(), cmd });
			mnm.inter(msg);
		}

		boolean isInteractive = InteractiveISPFGateway.isInteractiveGatewayEnabled(project);
		InteractiveISPFGateway interactiveGW = isInteractive ? new InteractiveISPFGateway(project, callMethod, cmd, spme, allocationStringList, debugISPFGateway, 
				convertISPFGateway2MemberName(), dbg) : null;

		// attempts runs 0 and then 1, so the body executes at most twice; only a RetryException
		// leads to the second pass.
		while (attempts <= retries) {

			if (attempts > 0 && dbg.isDebug()) {
				String msg = NLS.bind(Messages.RETRYING_TSO_COMMAND, new Object[] { getName(), cmd, attempts + 1 });
				mnm.debug(msg);
			}
			attempts++;

			String dirName = AbstractMacroExec.getLoadDir(this.getProject());
			File dir = new File(dirName);
			// Each attempt gets its own output file in the load directory, which the gateway
			// result is parsed from.
			File out = File.createTempFile(ISPF_PREFIX, LOG_EXTENSION, dir);
			List<Environment.Variable> envVars = null;
			SubProcess subProcess = null;

			if (isInteractive) {
				InteractiveISPFGateway.CommandLine gatewayCmdLine = interactiveGW.getGatewayCmdLine();
				cmdLine = gatewayCmdLine.cmdLine;
				parmFile = gatewayCmdLine.parmFile;
				envVars = gatewayCmdLine.envVars;
				subProcess = gatewayCmdLine.subProcess;
			} else {
				// for each attempt, allocate a temporary REXX script that serves as the ISPF Gateway script to be invoked by ISPZXML.
				rexxScript = allocateRexxScript();

				xml = ISPFGatewayUtil.generateXmlFile(new TaskLog(this), dir, //
						rexxScript, //
						cmd, //
						this.getCallMethod() == CALL_METHOD_TSO ? "TSO" : "ISPF", //
						reuseISPFSession ? "REUSE" : "NONE", //
						allocationStringList, //
						this.isMultiProcess(), //
						false, debugISPFGateway);
				cmdLine = new StringBuilder("cat ").append(xml.getCanonicalPath()).append(" |ISPZXML").toString();
			}
			
			mnm.debug(DEBUG_LBL_CMD, cmdLine);

			try {
				StatisticsBlock block = mnm.getTime(DEBUG_LBL_ISPF,true);
				// The multi-process route takes precedence over the interactive subprocess, and
				// both take precedence over a local shell task that fails the build if it cannot
				// start.
				if (this.isMultiProcess()) {
					this.execViaSPME(project, out, cmdLine);
				} else if (isInteractive) {
					execViaSubprocess(subProcess, project, out, cmdLine);
				} else {
					this.execViaTask(project, this, dir, out, cmdLine, true, envVars);
				}
				mnm.setTime(block,true);

				GatewayResult gwResult = null;
				if (isInteractive) {
					gwResult = interactiveGW.getResult(out);
					this.rc = gwResult.rc;
				} else {
					this.rc = ISPFGatewayUtil.getTranslatorReturnCode(out, debugISPFGateway);
				}
				if (mnm.getDbg().isFlow()) {
					String msg = NLS.bind(Messages.COMPILE_RESULT, new Object[] { this.name, this.rc, Integer.toString(this.rc, SIXTEEN)});
					mnm.inter(msg);
				}
				
				// Only the non-interactive gateway code goes through convertRc; the interactive
				// result is used as returned.
				if (!isInteractive)
					this.rc = convertRc(this.rc);
				
				boolean failed = this.rc > this.maxrc || ((gwResult != null) && gwResult.isFailure);
				if (shouldPublishISPFGatewayLog(failed)) {
					this.publishFile(out, convertISPFGateway2MemberName(), failed);
				}
				if (isInteractive)
					interactiveGW.checkRc(gwResult);
				// A failed step throws a BuildException here, which runs the finally cleanup and
				// leaves this method; the gateway log has already been published.
				this.checkRc(failed);

				// we are done
				break;
			} catch (InteractiveISPFGateway.RetryException e) {
				mnm.log(e, Project.MSG_INFO);
				continue;
			} catch (IOException e) {
				mnm.log(e, Project.MSG_ERR);
				attempts++;
				break;
			} finally {
				// cleanup the generated XML and the out file
				if (!debugISPFGateway) {
					if (xml != null)
						xml.delete();

					if (rexxScript != null)
						ZOS.removeDataset(this, rexxScript);

					if (out != null)
						out.delete();

					if (parmFile != null)
						parmFile.delete();
				}
			}
		}
		mnm.leave();
	}

	/**
	 * Example: "export PATH=/u/bin:${PATH}:<base>/bin; cat req.xml |ISPZXML"; ${PATH} is left for
	 * the shell to expand.
	 */
	private static String buildCLIwithExportPath(Project project, String cmdLine) {
		String path = getISPFBinPath(project);
		String commandString = new StringBuilder("export PATH=").append(path).append("; ").append(cmdLine).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		project.log("commandString=" + commandString, Project.MSG_DEBUG);
		return commandString;
	}

	/**
	 * The custom bin path, when set, is placed first, then the existing PATH, then the bin
	 * directory under _CMDSERV_BASE_HOME.
	 */
	public static String getISPFBinPath(Project project) {
		String myISPFBinPath = project.getProperty("team.enterprise.build.ant.myISPFBinPath");
		String path = (Verification.isNonEmpty(myISPFBinPath) ? myISPFBinPath + COLON : EMPTY_STRING) +
				"${PATH}" + COLON + System.getenv("_CMDSERV_BASE_HOME") + "/bin"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return path;
	}

	/**
	 * Sends "execute:<command> ><output file>" to the subprocess; the reply is only logged, and
	 * the gateway result is later read from the output file.
	 */
	private void execViaSPME(Project project, File out, String cmdLine) throws IOException {
		Mnm mnm = dbg.isOn() ? new Mnm(){}.enter(dbg,cls,cmdLine) : new Mnm(); 
		StatisticsBlock block = mnm.getTime(DEBUG_LBL_SPME,true);
		
		String commandString = buildCLIwithExportPath(project, cmdLine);
		String command = "execute:" + commandString + " >" + out.getCanonicalPath(); 
		String result = this.getSubProcessMacroExec().sendReceive( command ); 

		mnm.setTime(block,true);
	    mnm.leave(cmdLine, result);
		return;
	}
	
	/**
	 * Static twin of execViaSPME for the interactive gateway's subprocess, using the static
	 * debugger since there may be no task instance.
	 */
	public static void execViaSubprocess(SubProcess subProcess, Project project, File out, String cmdLine) throws IOException {
		Mnm mnm = staticDbg.isOn() ? new Mnm(){}.enter(staticDbg,staticCls, cmdLine) : new Mnm(); 
		StatisticsBlock block = mnm.getTime(DEBUG_LBL_SUBP,true);
		
		String commandString = buildCLIwithExportPath(project, cmdLine);
		String command = "execute:" + commandString + " >" + out.getCanonicalPath(); 
		String result = subProcess.sendReceive( command ); 

		if (block!=null) {
			Statistics.logTiming(block);
		}
		mnm.setTime(block,true);
		
	    mnm.leave(cmdLine, result);
		return;
	}

	private int getSpmeRC(String result) {
		int rc = -1;
		try {
			rc = Integer.valueOf(result);
		}
		catch (NumberFormatException ex) {
			rc = -1;
		}
		
		return 0;
	}
	
	/**
	 * Static entry for callers without a task: a throwaway instance is initialized so its debugger
	 * exists, and failOnError false makes it return the shell's exit code.
	 */
	public static int execViaTask(Project project, File out, String cmdLine, List<Environment.Variable> envVars) {
		Executable executable = new Executable();
		executable.setProject(project);
		executable.init();
		return executable.execViaTask(project, null, null, out, cmdLine, false, envVars);
	}
	
	/**
	 * Runs /bin/sh -c with the PATH export prepended, sending output to out; with failOnError true
	 * it returns -1 and a failure to start the shell raises, otherwise the exit code is read back
	 * from the returnCode property.
	 */
	private int execViaTask(Project project, Task owner, File dir, File out, String cmdLine, boolean failOnError, List<Environment.Variable> envVars) {
		Mnm mnm = dbg.isOn() ? new Mnm(){}.enter(dbg,cls, cmdLine) : new Mnm(); 
		StatisticsBlock block = mnm.getTime(DEBUG_LBL_TASK,true);

		int result = -1;
		ExecTask execTask = new ExecTask();
		execTask.setProject(project);
		execTask.setTaskName(TASKNAME_EXEC);
		execTask.setFailIfExecutionFails(failOnError);
		if (envVars != null) {
			for (Environment.Variable envVar : envVars) {
				execTask.addEnv(envVar);
			}
		}
		// Binding to an owner shares its project and target; without one the exec task is
		// initialized on its own.
		if (owner != null) {
			execTask.bindToOwner(owner);
		} else {
			execTask.init();
		}
		if (dir!=null)
			execTask.setDir(dir);
		if (out!=null)
			execTask.setOutput(out);
		
		execTask.setExecutable(BIN_SH);
		   
		Commandline.Argument arg1 = execTask.createArg();
		arg1.setValue(C_OPTION);
		   
		Commandline.Argument arg2 = execTask.createArg();
		arg2.setValue(buildCLIwithExportPath(project, cmdLine));

		if (!failOnError) {
			execTask.setResultProperty(PROPERTY_RC);
		}
		execTask.perform();
		
		if (!failOnError) {
			result = Integer.valueOf(project.getProperty(PROPERTY_RC));
		}		
		
		mnm.setTime(block,true);
	    mnm.leave(cmdLine, result);
	    return result;
	}
		
	/**
	 * Same decision table as shouldPublish, applied to the translator's ISPF log setting; unknown
	 * codes behave like inherit.
	 */
	private boolean shouldPublishISPFGatewayLog(boolean failed) {
		switch (getIspfLogPublishType()) {
		case PUBLISH_NEVER:
			return false;
		case PUBLISH_ALWAYS:
			return true;
		case PUBLISH_ON_ERROR:
			return failed;
		case PUBLISH_INHERIT:
		default:
			if(isPublishoutputs() && (!isPublishoutputsforerrorsonly() || failed)){
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Adds &F and &N for the source data set and member, lets translator variables override them,
	 * and generates the build info as eight upper-case hex digits of the epoch seconds, e.g. 255
	 * seconds gives "000000FF".
	 */
	private void initializeVariableMap() {
		//add default variables
		variableMap.put("&F", "@{source.dataset}"); //$NON-NLS-1$ //$NON-NLS-2$
		variableMap.put("&N", "@{source.member.name}"); //$NON-NLS-1$ //$NON-NLS-2$
		// translator variables have priority over the default variables
		if (!variables.isEmpty()){
			for (Variable var :  variables) {
				variableMap.put(var.getName(), var.getValue());
			}
		}
				
		// generate the build info
		long l =  System.currentTimeMillis() / THOUSAND;
		ssi_info = String.format("%08x",l).toUpperCase(Locale.US); //$NON-NLS-1$
	}

	/**
	 * Logs the before and after text only when substitution changed something.
	 */
	private String substituteVars(String str) {
		String strAfter = VariableUtil.substituteVars(str, this.variableMap, this);
		if (!strAfter.equals(str)) {
			logMsg("\"" + str + "\" was converted into \"" + strAfter + "\" with variable substitutions.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return(strAfter);
	}
	  
	/**
	 * Final flush for non-user builds: publishes the remaining logs_NNN.zip files, submits the
	 * pending contributions and waits for every recorded publish future; errors are logged, not
	 * thrown.
	 */
	public static void publishLogZips(Project project) {
		if (Boolean.parseBoolean(project.getProperty("team.enterprise.build.userbuild"))) {
			project.log("This is a userbuild, do not use publishLogZips at the end of the build", Project.MSG_DEBUG); //$NON-NLS-1$
			return;
		}
		try {
			project.log("publishLogZip: entry", Project.MSG_DEBUG); //$NON-NLS-1$
			String dir = AbstractMacroExec.getLoadDir(project);
			File[] files = new File(dir).listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return Pattern.matches("^logs_\\d{3}\\.zip$", name); //$NON-NLS-1$
				}
			});
			if (files != null) {
				project.log("publishLogZip: # of files to be published: " + files.length, Project.MSG_DEBUG); //$NON-NLS-1$
			}
			for (File file : files) {
				publishZipFile(file, project);
			}
			String buildResultUUID = project.getProperty("buildResultUUID");
			IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
			publishLogContributions(buildResultHandle, project);
			project.log("publishLogZip: looping through log contribution results of size " + futureLogsConribsPublish.size(), Project.MSG_DEBUG); //$NON-NLS-1$
			for (int i = 0; i < futureLogsConribsPublish.size(); i++) {
				futureLogsConribsPublish.get(i).get();
			}
			project.log("publishLogZip: exit", Project.MSG_DEBUG); //$NON-NLS-1$
		} 
		catch (Exception e) {
			project.log(Messages.FAILED_PUBLISHING_RESULTS, e, Project.MSG_ERR);
			if (e.getMessage() != null) {
				project.log(e.getMessage());
			}
		}
	}

	/**
	 * The file is renamed with a random numeric suffix so its original name is free for the next
	 * log, while the original name is passed on as the contribution's file name.
	 */
	private static void publishTextFile(File filePath, Project project, String logLabel, BuildStatus status) {
		File temp = new File(filePath.getAbsolutePath() + rand.nextLong());
		String name = filePath.getName();
		filePath.renameTo(temp); // so that the file can be deleted 
		doPublish(temp, name, logLabel, project, status, PLAIN_TEXT);
	}

	/**
	 * The label shows the range of log numbers in the zip, computed from the current counter.
	 */
	private static Future<IBuildResultContribution> publishZipFile(File filePath, Project project) {
		String label = getZipFileLabel(filePath.getName(), filePublishingCounter.get());
		return doPublish(filePath, label, project, BuildStatus.OK, "application/zip");
	}

	private static Future<IBuildResultContribution> doPublish(File filePath, String label, Project project, BuildStatus contributionStatus, String contentType) {
		return doPublish(filePath, null, label, project, contributionStatus, contentType);
	}

	/**
	 * Submits the publish to the executor and records the future; for user builds the file is
	 * copied instead of attached.
	 */
	private static Future<IBuildResultContribution> doPublish(final File filePath, String desiredName, String label, final Project project, BuildStatus contributionStatus, String contentType) {
		Future<IBuildResultContribution> contribution = getExecutor().submit(new Callable<IBuildResultContribution>() {
			public IBuildResultContribution call() throws Exception {
				boolean userbuild = Boolean.parseBoolean(project.getProperty("team.enterprise.build.userbuild"));
				if (userbuild){
					project.log("This is a userbuild, do not attach log to build result", Project.MSG_DEBUG);
					String nameOfFile = filePath.getName();
					// Cuts the name just after its first ".log", e.g. "PROG.log123456" becomes
					// "PROG.log", so the copy lands under the plain log name; existing content is
					// appended to.
					for (int i=0;i < nameOfFile.length(); i++){
						if (nameOfFile.substring(i).startsWith(LOG_EXTENSION)){
							nameOfFile = nameOfFile.substring(0, i+4);
						}
					}
					String newFilePath = filePath.getParent() + "/" + nameOfFile;
					File logFile = new File(newFilePath);
					project.log("Copying the log here : " + newFilePath, Project.MSG_DEBUG);

					FileReader fr = new FileReader(filePath);
					BufferedReader br = new BufferedReader(fr);
					FileWriter fw = new FileWriter(logFile, true);

					String str = null;
					while ((str = br.readLine()) != null){
						fw.write(str);
						fw.write("\n");
						fw.flush();
					}

					fw.close();
					br.close();
					filePath.delete();
					return null;
				} else {
					project.log("This is not a userbuild, continue with log and build result contribution", Project.MSG_DEBUG);
					// Without a repository connection the file is deleted and no contribution is
					// created.
					if (InitTask.getInstance().getTeamRepository() == null) {
						filePath.delete();
						return null;
					}

					BasicLogPublisher publisher = new BasicLogPublisher(filePath.getAbsolutePath(), label, contentType, UTF_8, desiredName);
					try {
						IBuildResultContribution result = publisher.createContribution(InitTask.getInstance().getTeamRepository(), contributionStatus);
						return result;
					} catch (TeamRepositoryException e) {
						throw new BuildException(e);
					} finally {
						// The temporary file is deleted whether or not the contribution was
						// created.
						filePath.delete();
					}
				}
			}
		});

		synchronized (logContributionMutex) {
			logContributions.add(contribution);
		}
		
		String buildResultUUID = project.getProperty("buildResultUUID");
		
		// Batching needs the build result UUID; without it contributions stay queued for
		// publishLogZips.
		if (buildResultUUID == null || buildResultUUID.trim().isEmpty()) {
			return contribution;
		}
		
		IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
		
		if (LOG_CONTRIBUTION_BATCH_SIZE == null) {
			try {
				// Batch size comes from the batchsize property, is at least 1, and falls back to
				// 10 when missing or unparsable; it is cached until staticMemoryReset.
				LOG_CONTRIBUTION_BATCH_SIZE = Integer.parseInt(project.getProperty("team.enterprise.build.publishoutputs.batchsize"));
				
				if (LOG_CONTRIBUTION_BATCH_SIZE < 1) {
					LOG_CONTRIBUTION_BATCH_SIZE = 1;
				}
			} catch(Exception e) {
				project.log("Error parsing publish batch size, defaulting to 10: " + e.getMessage(), Project.MSG_DEBUG);
				LOG_CONTRIBUTION_BATCH_SIZE = 10;
			}
		}
		
		synchronized (logContributionMutex) {
			// Reaching the batch size hands all queued contributions to one publishing task, which
			// also empties the queue.
			if (logContributions.size() >= LOG_CONTRIBUTION_BATCH_SIZE){
				publishLogContributions(buildResultHandle, project);
			}
		}
		
		return contribution;
	}
	
	/**
	 * Takes all queued contribution futures under the mutex and submits one task that waits for
	 * each and adds them to the build result in a single call.
	 */
	private static Future<Object> publishLogContributions(IBuildResultHandle buildResultHandle, final Project project) {
		List<Future<IBuildResultContribution>> futures;
		synchronized (logContributionMutex) {
			futures = new ArrayList<Future<IBuildResultContribution>>(logContributions);
			logContributions.clear();
		}
		final List<Future<IBuildResultContribution>> finalFutures = futures;
		final IBuildResultHandle finalBuildResultHandle = buildResultHandle;
		Future<Object> future = getExecutor().submit(new Callable<Object>() {
			public Object call() throws Exception {
				project.log("Log Contribution Publishing callable attempting to publish " + finalFutures.size() + " contributions", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
				IBuildResultContribution[] buildResultContributions = new IBuildResultContribution[finalFutures.size()];
				for (int i = 0; i < finalFutures.size(); i++) {
					buildResultContributions[i] = finalFutures.get(i).get();
				}
				
				if (buildResultContributions.length > 0) {
					ClientFactory.getTeamBuildClient(InitTask.getInstance().getTeamRepository())
						.addBuildResultContributions(finalBuildResultHandle, buildResultContributions, null);
				}
				return null;
			}
		});
		futureLogsConribsPublish.add(future);
		return future;
	}

	/**
	 * Example: "logs_002.zip" with counter 250 yields the label message with "00200" and "00249";
	 * names not of the logs_NNN.zip form are returned unchanged.
	 */
	public static String getZipFileLabel(String label, int counter) {
		String s = label;
		if (Pattern.matches("^logs_\\d{3}\\.zip$", s)) {  //$NON-NLS-1$
			int n = Integer.parseInt(label.substring(5, 8));
			s = NLS.bind(Messages.ZIP_FILE_LABEL, String.format("%05d", (n * ONE_HUNDRED)), String.format("%05d", (counter - 1)));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return s;
	}
	
	/**
	 * Copies until end of stream and flushes; neither stream is closed here.
	 */
	private static void copyStreams(InputStream in, OutputStream out) throws IOException {
		// copy from the in stream to the out stream
		byte[] buffer = new byte[BUF_SIZE];
		int len;
		while (true) {
			len = in.read(buffer);
			if (len < 0)
				break;
			out.write(buffer, 0, len);
		}
		out.flush();
	}
	
	/**
	 * Queues the file for its zip, then lets only one thread rewrite that zip; a thread that
	 * cannot take the lock returns at once and relies on the current holder draining the queue.
	 */
	private static void addFileToZip(File zipfile, File fileToAdd, Project project) throws IOException {		
		
		// Get the file queue for the current zip, creating it if necessary 
		// If queue has just been created,
		// then add it data structure containing all queues. 		
		String zipfileName = zipfile.getName();
		ConcurrentLinkedQueue<File> fileQueue = zipsToAdd.get(zipfileName);
		
		if (fileQueue == null) {
			synchronized (zipsToAdd) {
				if (!zipsToAdd.containsKey(zipfileName)) {
					zipsToAdd.put(zipfileName, new ConcurrentLinkedQueue<File>());
				}
				fileQueue = zipsToAdd.get(zipfileName);
			}
		}
		
		// Add new file to the end of the queue
		fileQueue.add(fileToAdd);
		
		// Get the lock for the current zip, creating it if necessary 
		// If lock has just been created,
		// then add it data structure containing all locks.
		ReentrantLock lock = zipLocks.get(zipfileName);
		
		if (lock == null) {
			synchronized (zipLocks) {
				if (!zipLocks.containsKey(zipfileName)) {
					zipLocks.put(zipfileName, new ReentrantLock());
				}
				lock = zipLocks.get(zipfileName);
			}
		}
		
		// Allow only one thread at a time 
		// past this point for each zip file
		if (!lock.tryLock()) {
			return;
		}
		
		File savedFile = null;
		try {
			ZipOutputStream zipout = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			// if it already exists(i.e. some previous threads created it), copy the content into a temp
			// file and call it savedFile
			if (zipfile.exists()) {
				try {
					String tmpdir = AbstractMacroExec.getLoadDir(project);
					savedFile = File.createTempFile(zipfileName, ZIP_EXTENSION, new File(tmpdir));
					in = new BufferedInputStream(new FileInputStream(zipfile),BUF_SIZE);
					out = new BufferedOutputStream(new FileOutputStream(savedFile),BUF_SIZE);
					copyStreams(in, out);
				} finally {
					if (in != null) in.close();
					if (out != null) out.close();
				}
			}

			try {
				zipout = new ZipOutputStream(new FileOutputStream(zipfile));
				out = new BufferedOutputStream(zipout,BUF_SIZE);

				if (zipout != null) {
					// Add the current files (i.e. fileToAdd) to the zip file
					while (!fileQueue.isEmpty()) {
						File fileFromQueue = fileQueue.remove();
						try {
							in = new BufferedInputStream(new FileInputStream(fileFromQueue),BUF_SIZE);
							if (in != null) {
								zipout.putNextEntry(new ZipEntry(fileFromQueue.getName()));
								copyStreams(in, out);
								zipout.closeEntry();
								in.close();
								in = null;
							}
						}
						finally {
							if (fileFromQueue != null) {
								project.log("addFileToZip: delete temp file", Project.MSG_DEBUG); //$NON-NLS-1$
								fileFromQueue.delete();
							}						
						}
					}

					// if there was an existing copy of this zip, add all of those entries
					// to the new zip	
					if (savedFile != null) {
						ZipFile oldzip = new ZipFile(savedFile);

						Enumeration<? extends ZipEntry> entries = oldzip.entries();
						while (entries.hasMoreElements()) {
							ZipEntry entry = entries.nextElement();

							zipout.putNextEntry(entry);
							in = new BufferedInputStream(oldzip.getInputStream(entry),BUF_SIZE);
							copyStreams(in, out);
							zipout.closeEntry();
							in.close();
							in = null;
						}

						oldzip.close();
					}
				}
			} finally {
				if (savedFile != null) {
					savedFile.delete();
				}

				if (in != null) in.close();
				if (out != null) out.close();
			}
		} finally {
			// Release lock for this zip file for other threads after this thread is finished
			lock.unlock();
		}
	}

	/**
	 * Converts the SYSPRINT like DD name to member name for the log file. For SYSPRINT
	 * the member name is used as the log file name. For SYSCPRT and SYSOUT,
	 * "member name _ DD name" is used as the log file name.
	 *  
	 * @param dd the DD name
	 * @return member name for the SYSPRINT like DD, or the original DD name passed in
	 * 
	 */
	private String convertSYSPRINT2MemberName(String dd)
	{
		// Example: with description "COBOL(PROG)", SYSPRINT gives "PROG" and SYSOUT gives
		// "PROG_SYSOUT"; other DDs, or a description without a member, keep the DD name.
		if (!("SYSPRINT".equals(dd) || "SYSCPRT".equals(dd) || "SYSOUT".equals(dd))) {
			return dd;
		}
				
		String memberName = getMemberNameFromDescription();
		if (memberName == null) {
			return dd;
		} 

		if ("SYSPRINT".equals(dd)) {
			return memberName;
		} 
		
		return memberName + "_" + dd;
	}

	/**
	 * Builds the log file name for the ISPF Gateway log from the member name. 
	 *  
	 * @return "member name _ ISPFGateway", or ISPFGateway if there is no member name
	 * 
	 */
	private String convertISPFGateway2MemberName()
	{
		String memberName = getMemberNameFromDescription();
		if (memberName == null) {
			return ISPF_GATEWAY;
		}
		
		return memberName + '_' + ISPF_GATEWAY;
	}

	/**
	 * Gets the member name from the last parenthesized part of the task description.
	 *
	 * @return - member name if any, or null 
	 */
	private String getMemberNameFromDescription()
	{
		String description = this.getDescription();
		if (description == null) {
			return null;
		}
		
		int index = description.lastIndexOf("(");
		if (index == -1) {
			return null;
		}
		
		int index2 = description.indexOf(")", index);
		if (index2 == -1) {
			return null;
		}
		
		return description.substring(index + 1, index2) ;
	}
	
	public HashMap<String, String> getVariableMap() {
	    return variableMap;
	}
	
	/**
	 * Returns the value of the &RTCReturnCodeForTranslator variable, which names the property to
	 * receive the return code.
	 */
	private String getReturnCodeVariableName() {
	  Iterator<String> iterator;
	  String currentKey;

      Set<String> keys =  this.variableMap.keySet();
      iterator = keys.iterator();
      while(iterator != null && iterator.hasNext()){
    	  currentKey = iterator.next();
	    if (currentKey.equals("&RTCReturnCodeForTranslator")){
	    return this.variableMap.get(currentKey);
        }
      }
      return null;
	}

	/**
	 * Reads the message log level property as an integer, defaulting to info; a non-numeric value
	 * makes parseInt throw.
	 */
	protected static int getMsgLogLevel(Project project) {
		String propertyValue = project.getProperty("team.enterprise.build.ant.msgLogLevel"); //$NON-NLS-1$
		if (propertyValue != null) {
			return Integer.parseInt(propertyValue);
		} else {
			return Project.MSG_INFO;
		}
	}

	
	/**
	 * Log publisher that builds the contribution directly, setting status, label and the
	 * primary-result flag, plus the desired file name when one is given.
	 */
	private static class BasicLogPublisher extends LogPublisher {

		private final String label;
		private final String name;
		
		public BasicLogPublisher(String fileLocation, String label, String contentType, String characterEncoding, String name) {
			super(fileLocation, label, contentType, characterEncoding);
			this.label = label;
			this.name = name;
		}

		public IBuildResultContribution createContribution(ITeamRepository teamRepository, BuildStatus contributionStatus) throws TeamRepositoryException {
			IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();

			contribution.setLabel(label);
			contribution.setImpactsPrimaryResult(true);
			contribution.setStatus(contributionStatus);
			contribution.setExtendedContributionTypeId(super.getExtendedContributionTypeId());   
			super.initializeContribution(contribution, teamRepository);
			// set desired name
			if (name != null) {
				contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, name);
			}
			
			return contribution;
		}
	}
	
	public boolean isMultiProcess() {
		return this.macroExec instanceof SubProcessMacroExec;
	}
	
	public void setIspfLogCompact(boolean compact) {
		this.ispfLogCompact = compact;
	}

	
	public boolean isIspfLogCompact() {
		return ispfLogCompact;
	}

	
	public void setIspfLogConsolidate(int consolidate) {
		this.ispfLogConsolidate = consolidate;
	}

	
	public int getIspfLogConsolidate() {
		return ispfLogConsolidate;
	}

	
	public void setIspfLogPublishType(int type) {
		this.ispfLogPublishType = type;
	}

	
	public int getIspfLogPublishType() {
		return this.ispfLogPublishType;
	}
	
	/**
	 * Returns the first SYSLIB data set, other than usage type 3 entries, that is the data set
	 * itself or contains the member; null when none does or no SYSLIB concatenation exists.
	 */
	private String findMatchInSyslib(String dsname, String member) {
		for (AbstractDD alloc : this.allocs) {
			if (alloc instanceof Concat && SYSLIB.equals(alloc.getDd())) {
				Concat syslib = (Concat) alloc;
				List<Alloc> syslibdds = syslib.getAllocs();
				for (Alloc syslibdd : syslibdds) {
					if (syslibdd.getUsageType() == 3) {
						logMsg("Skip " + syslibdd.getDsn() + " because it is an existing dataset type", Project.MSG_DEBUG);
						continue;
					}

					// Short cut if the SYSLIB contains the dsname of the parser output itself
					if (syslibdd.getDsn().equals(dsname)) {
						logMsg("Found " + dsname + " itself in the SYSLIB", Project.MSG_DEBUG);
						return dsname;
					}
					
					boolean found = false;
					try {
						logMsg("Checking " + formatDatasetMember(syslibdd.getDsn(), member) + " for existence in the system", Project.MSG_DEBUG);
						// An exception from the existence check is logged and counted as not
						// found, so the search continues.
						found = ZOS.datasetExists(this, formatDatasetMember(syslibdd.getDsn(), member), true/*console*/, true/*includePath*/);
					} catch (ZosException e) {
						logMsg("An exception occurred while checking existence of " + formatDatasetMember(syslibdd.getDsn(), member) + " :" + e.getLocalizedMessage(), Project.MSG_DEBUG);
						found = false; // do nothing, fall through
					}
					if (found) {
						logMsg("Found: " + member + " in " + syslibdd.getDsn() + " so use that to replace " + formatDatasetMember(dsname, member), Project.MSG_DEBUG);
						return syslibdd.getDsn();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Example: ("A.LOAD", "M") gives "A.LOAD(M)"; a null member returns the data set name alone.
	 */
	private String formatDatasetMember(String dsname, String member) {
		return member == null ? dsname : dsname + '(' + member + ')'; 
	}

	/**
	 * Clears the recorded publish futures and the cached batch size; queued contributions and zip
	 * state are not touched.
	 */
	public static void staticMemoryReset() {
		// clear the futures or else the task-related data they
		// reference will persist and cause memory leaks
		if (futureLogsConribsPublish!=null) {
			futureLogsConribsPublish.clear();
		}
		LOG_CONTRIBUTION_BATCH_SIZE = null;
	}
	
}
