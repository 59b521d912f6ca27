/*
 * Builds and runs the command lines that send translator work to a z/OS gateway running a TSO or
 * ISPF session. Session IDs are kept in GatewaySessionMgr, keyed by call method and subprocess.
 * Static helpers read gateway settings from two places: the build definition's gateway
 * configuration element, found through a replaceable resolver, and Ant project properties. From
 * these they derive environment variables. For each call, getGatewayCmdLine may first open an
 * empty ISPF session, then writes a parm file and wraps it in an echo piped into ISPZINT or
 * ISPZXENV. Afterwards getResult parses the gateway log and records any new session, and checkRc
 * turns timeouts and enqueue errors into RetryException and other failures into BuildException.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.DebuggerDummy;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.toolkit.ant.DebugTask;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.common.GatewayErrorMessages;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.tasks.Executable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.teamz.build.ant.zos.utils.AllocInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Environment;
import org.eclipse.osgi.util.NLS;

/**
 * Supports allocating and using an interactive ISPF session via the gateway.
 */
@DebugGroup("gateway")
public class InteractiveISPFGateway implements IStaticReset {

    /** Interface to allow overriding resolution of build definition (e.g., for unit tests) */
    public static interface BuildDefResolver {
        /**
         * Returns the build definition, or null; a null result makes every property lookup fall
         * back to its default.
         */
        IBuildDefinition resolve(Project project);
    }
    
    /**
     * Result of getGatewayCmdLine. cmdLine and parmFile are always filled there, while envVars
     * stays null unless the build runs in a single process.
     */
    public static class CommandLine {
        public String cmdLine = null;
        public File parmFile = null;
        public List<Environment.Variable> envVars = null;
        /** the subprocess which should be used to submit this command */
        public SubProcess subProcess;
    }
    
    /**
     * Tells the caller to reissue the translator call; checkRc throws it after an ISPF session
     * timeout or a dataset enqueue error.
     */
    public static class RetryException extends Exception {
        public RetryException(String msg) {
            super();
        }
    }
    
    // Debugging
    private static final String cls = InteractiveISPFGateway.class.getSimpleName();
    /**
     * Debugger shared by the static helpers, which have no instance debugger.
     */
    private static DebugTask staticTsk;
    private static IDebugger staticDbg;
    private static String debugGroup= "gateway";
    
    static {
        staticTsk = new DebugTask();
        staticTsk.setTaskName(cls);
        staticTsk.init();
        // If DebuggerAnt cannot be built, a DebuggerDummy is used so the static helpers still have
        // a debugger.
        try {
            staticDbg= new DebuggerAnt(staticTsk, InteractiveISPFGateway.class); 
        } catch (Exception e) {
            staticDbg= new DebuggerDummy(); 
        }
    }

    
    /**
     * ISPF return code that checkRc treats as a session timeout: it clears the current session and
     * asks for a retry.
     */
    public static final int GW_RC_SESSION_TIMEOUT = -93;

    /**
     * Marker put first in trace data so that gateway entries can be picked out of the log.
     */
    public static final String GW_TRACE_MARKER = "*GATEWAY";
    
    /**
     * Gateway module names; formatGatewayCall pipes into ISPZXENV when
     * team.enterprise.gateway.ispzxenv is true, and into ISPZINT otherwise.
     */
    private static final String GW_ISPZXENV = "ISPZXENV";
    private static final String GW_ISPZINT = "ISPZINT";

    private static final String GW_STEPLIB = "STEPLIB";

    private static final String BLZISPGW = "%%BLZISPGW";

    /**
     * Shared prefix of gateway build-definition property IDs and project property names.
     */
    private static final String GATEWAY_PARM_PREFIX = "team.enterprise.gateway.";
    
    /**
     * Project property whose value, when set, the constructor installs as the current session.
     */
    public static final String GATEWAY_PARM_SESSION = GATEWAY_PARM_PREFIX + "sessionid";

    public static final String GATEWAY_RETRIES = GATEWAY_PARM_PREFIX + "translatorRetries";
    
    /**
     * When this property is absent or true, getGatewayCmdLine opens an empty ISPF session before
     * the first ISPF-method command that has no session.
     */
    public static final String  GATEWAY_SYNC_NEW_ISPF = GATEWAY_PARM_PREFIX + "syncNewISPF";
    
    /**
     * When this property is absent or true, getEnv adds CGI_PING=TRUE.
     */
    public static final String  GATEWAY_CGI_PING = GATEWAY_PARM_PREFIX + "cgiPing";
    
    public static final int GATEWAY_RETRIES_DEFAULT = 5;
    
    /** interval in milliseconds to wait before retrying after an enqueue error */
    private static final int GATEWAY_RETRY_SLEEP_INTERVAL_MS = 1000;
        
        
    /**
     * Prefix of the temp file that receives the output of a session-start call.
     */
    private static final String BLZSTOP = "BLZSTOP";
    
    /**
     * getRequest joins NEW or RECONN with one of these, giving for example NEWTSOISPF for the ISPF
     * method. Any call method other than 2 is treated as ISPF.
     */
    private static final String SERVICE_TSO = "TSO";
    private static final String SERVICE_ISPF = "TSOISPF";
    public static final int CALL_METHOD_TYPE_ISPF = 1;
    public static final int CALL_METHOD_TYPE_TSO = 2;
    
    private final Project project;
    private final int callMethod;
    private final String translatorCmd;
    /**
     * Identifies the subprocess whose current session GatewaySessionMgr looks up and updates.
     */
    private final SubProcessMacroExec spme;
    private final List<AllocInfo> allocationInfos;
    private final boolean debugISPFGateway;
    private final String memberGatewayLog;
    private final IDebugger dbg;
    
    /** function used to resolve the builddef used to configure a gateway session */
    private static BuildDefResolver buildDefResolver = new BuildDefResolver() {
        // Reads the build definition UUID from the project and fetches the complete item through
        // InitTask's team repository. Any exception during this lookup is swallowed, and null is
        // returned.
        public IBuildDefinition resolve(Project proj) {
            IBuildDefinition result = null;
            try {
                String buildDefProp = proj.getProperty("team.enterprise.buildDefinitionUUID"); //$NON-NLS-1$
                
                IBuildDefinitionHandle buildDefHandle = (IBuildDefinitionHandle)
                    IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefProp), null);
                
                ITeamRepository repo = InitTask.getInstance().getTeamRepository();
                result = (IBuildDefinition) repo.itemManager().fetchCompleteItem(
                    buildDefHandle,  0, null);
            } catch (Exception e1) {
                // ignore problems resolving the build definition
            }
            return result;
        }
    };
    
    
    /**
     * @return true if the interactive gateway mode has been enabled
     */
    public static boolean isInteractiveGatewayEnabled(Project project) {
        // Gives true only when the build definition's team.enterprise.gateway.enabled value parses
        // as true. A null project or an unresolvable definition gives false.
        boolean result = false;
        if (project != null) {
            String enabled = getPropertyValue(project, "team.enterprise.gateway.enabled", null);
            result = Boolean.valueOf(enabled);
        }
        return result;
    }
    
    /**
     * Get a property value from the build definition resolved via buildDefResolver.
     */
    private static String getPropertyValue(Project project, String propertyId, String defaultValue) {
        // Resolves the build definition again on every call, so each lookup may go back to the
        // repository.
        return getPropertyValue(buildDefResolver.resolve(project), propertyId, defaultValue);
    }
    
    /**
     * General method for getting property values from the build definition.
     */
    private static String getPropertyValue(IBuildDefinition buildDef, String propertyId, String defaultValue) {
        if (buildDef == null) {
            return defaultValue;
        }
        return buildDef.getConfigurationPropertyValue(
                "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                propertyId, defaultValue);
    }
        
    /**
     * Add gateway-related environment variables to the gateway environment.
     * 
     * @param env List to be updated with environment variable strings
     */
    public static void setupEnv(Project project, List<String> env) {
        // Each variable is added as the "key=value" string from Environment.Variable.getContent.
        // When the gateway is disabled, env is left unchanged.
        if (isInteractiveGatewayEnabled(project)) {
            Mnm mnm = new Mnm() {}.put(staticDbg, cls);
            
            List<Environment.Variable> envVars = getEnv(project);
            for (Environment.Variable envVar : envVars) {
                env.add(envVar.getContent());
                mnm.trace(new Object[] {staticDbg, "setting env " + envVar.getKey() + "=" + envVar.getValue()});
            }
        }
    }
    
    /**
     * Return Variable instances corresponding to the gateway environment
     */
    static List<Environment.Variable> getEnv(Project project) {
        // Returns an empty list when the gateway is disabled. Otherwise it always adds
        // CGI_CEATSO=TRUE, adds CGI_PING unless turned off, and adds STEPLIB only for a non-empty
        // value.
        List<Environment.Variable> result = new ArrayList<Environment.Variable>();
        
        if (isInteractiveGatewayEnabled(project)) {
            createEnv(result, "CGI_CEATSO", "TRUE");
            
            String cgiPing = project.getProperty(GATEWAY_CGI_PING);
            // Boolean.valueOf accepts only "true" in any case, so a value such as "yes" or "false"
            // leaves CGI_PING out.
            if (cgiPing == null || Boolean.valueOf(cgiPing)) {
                createEnv(result, "CGI_PING", "TRUE");          
            }
            
            String steplib = getPropertyValue(project, GATEWAY_PARM_PREFIX + "steplib", null);
            if (steplib != null && steplib != null && steplib.length() > 0) {
                createEnv(result, GW_STEPLIB, steplib);         
            }
        }
        
        return result;
    }
    
    /**
     * Add the specified environment variable to env.
     */        
    private static void createEnv(List<Environment.Variable> env, String key, String value) {
        // A null key or value is skipped without adding anything.
        if (key == null || value == null) {
            return;
        }            
        Mnm mnm = new Mnm() {}.put(staticDbg, cls);
        mnm.items(key, value);
        Environment.Variable result = new Environment.Variable();
        result.setKey(key);
        result.setValue(value);
        env.add(result);
    }
    
    /**
     * Convenience form with no member gateway log and a DebuggerDummy.
     */
    public InteractiveISPFGateway(Project project, int callMethod, String cmd, 
                SubProcessMacroExec spme, List<AllocInfo> allocationInfos, boolean debugISPFGateway) {
        
        this(project, callMethod, cmd, spme, allocationInfos, debugISPFGateway, null, new DebuggerDummy());
    }
    
    public InteractiveISPFGateway(Project project, int callMethod, String cmd, 
            SubProcessMacroExec spme, List<AllocInfo> allocationInfos, boolean debugISPFGateway, 
            String memberGatewayLog, IDebugger debugger) {
        
        this.project = project;
        this.callMethod = callMethod;
        this.translatorCmd = cmd;
        this.spme = spme;
        this.allocationInfos = allocationInfos;
        this.debugISPFGateway = debugISPFGateway;
        this.memberGatewayLog = memberGatewayLog;
        
        // The instance debugger comes from the supplied one and is used for all later tracing of
        // this gateway.
        this.dbg= debugger.getDbg(debugger, getClass());

        // allow a session to be specified at the project scope
        String session = project.getProperty(GATEWAY_PARM_SESSION);
        // A session named at project scope becomes current before initSubProcess runs, so the
        // first command reuses it instead of opening a new one.
        if (session != null) {
            if (this.dbg.isInfo()) {
                dbg.logMsg("using session from project properties: " + " " + session);           
            }
            GatewaySessionMgr.setCurrentGatewaySession(callMethod, spme, session);
        }
                        
        // Always prepares the subprocess for this macro exec, whether or not a session was given.
        GatewaySessionMgr.initSubProcess(project, spme, dbg);
    }

    public IDebugger getDbg() {
        return dbg;
    }
    
    public int getCallMethod() {
        return callMethod;
    }
    
    public String getTranslatorCmd() {
        return translatorCmd;
    }

    public SubProcessMacroExec getSpme() {
        return spme;
    }

    public List<AllocInfo> getAllocationInfos() {
        return allocationInfos;
    }
    
    public String getMemberGatewayLog() {
        return memberGatewayLog;
    }
    
    /** Signature to override building the builddefinition (e.g., for unit tests) */
    public static void configure(BuildDefResolver aBuildDefResolver, GatewaySessionMgr.SessionsResolver aSessionsResolver) {
        // Replaces the static resolvers for every instance, so all later property and session
        // lookups use them.
        buildDefResolver = aBuildDefResolver;
        GatewaySessionMgr.setSessionsResolver(aSessionsResolver);
    }
    
    /**
     * Get the parts needed to construct the gateway command line.
     * May establish a new session before the real command is run.
     * 
     * @return object containing the command line/parmfile
     */
    public CommandLine getGatewayCmdLine() {
        // Steps: make sure a session exists if needed, generate the parm file, build the gateway
        // command, wrap it in the echo pipe, then attach environment and subprocess details.
        Mnm mnm = new Mnm() {}.put(dbg, cls);
        
        String propSyncNewISPF = project.getProperty(GATEWAY_SYNC_NEW_ISPF);
        // start a new session in isolation
        if ((propSyncNewISPF == null || Boolean.valueOf(propSyncNewISPF)) && callMethod == CALL_METHOD_TYPE_ISPF) {
           
            // see if there's an existing session to use 
            if (GatewaySessionMgr.getCurrentGatewaySession(callMethod, spme) == null) {
                createNewISPFSession();
            }
        }
        
        CommandLine result = new CommandLine();
        
        // generate parm file and build the command
        File parmFile = GatewayParmFile.generateParmFile(this);
        result.parmFile = parmFile;
        
        // The "%%" in the format gives one "%". With parm file /tmp/p.parm and trace on, the
        // result is %BLZISPGW 'PATH(/tmp/p.parm) ( TRACE(I)'.
        String debugISPFGatewayProp = project.getProperty("team.enterprise.gateway.trace");
        boolean debugISPFGateway = Boolean.valueOf(debugISPFGatewayProp);
        
        // tag the gateway log for debugging
        String cmdLine = String.format("%%BLZISPGW 'PATH(%s)%s'", parmFile.getAbsolutePath(),
                                    debugISPFGateway? " ( TRACE(I)":"");
        
        // formatGatewayCommand adds the TSO prefix and session or request parameters;
        // formatGatewayCall then wraps everything in the echo pipe.
        cmdLine = formatGatewayCommand(cmdLine);
        result.cmdLine = formatGatewayCall(project, cmdLine);    
        
        // set the environment variables if single-process builds
        String processCount = project.getProperty("team.enterprise.build.dependency.ProcessCount");
        // ProcessCount must be an integer when present, because Integer.valueOf throws
        // NumberFormatException otherwise. Only a value of 1 sets envVars.
        if (processCount!=null && Integer.valueOf(processCount).intValue() == 1) {
            result.envVars = getEnv(project);
        }
            
        // The subprocess is set in every case; CommandLine documents it as the one to submit the
        // command through.
        result.subProcess = GatewaySessionMgr.getSubProcessForSingleProcessBuilds();
        
        mnm.leave(Debug.data(
            GW_TRACE_MARKER,
            this.getGatewayTraceId(),
            "translatorCmd", LogField.valueOf(this.translatorCmd),
            "memberLog", LogField.valueOf(this.memberGatewayLog)
            ) + Debug.data("cmdLine", LogField.valueOf(result.cmdLine)));
        return result;
    }
    
    /**
     * @return callMethod/subproc name
     */
    private String getGatewayTraceId() {
        SubProcess subProcess = GatewaySessionMgr.getSubProcess(spme);
        
        return getGatewayTraceId(callMethod, subProcess);        
    }

    /**
     * Produces, for example, "TSOISPF/name", or "TSO/" when there is no subprocess.
     */
    public static String getGatewayTraceId(int callMethod, SubProcess subProcess) {
        return getCallMethod(callMethod) + "/"
                + (subProcess != null ? subProcess.getName() : "");        
    }
    
    /**
     * Called in gateway initialization (or after previous session times out).
     * 
     * Send it an empty command, which effectively initializes the gateway session, but
     * doesn't do anything.
     */
    private void createNewISPFSession() {
        
        // Sends an empty gateway command so that the gateway only opens a session. getResult then
        // parses the output and records the new session ID as current.
        Mnm mnm = new Mnm() {}.enter(dbg, cls);
        
        String gatewayCommand = formatGatewayCommand("");
        gatewayCommand = formatGatewayCall(project, gatewayCommand);

        // getTempFile returns null if the file cannot be created.
        File out = getTempFile(project, BLZSTOP); // this file must be dedicated to the gateway and process invocation
        
        GatewayResult gatewayResult = null;
        // serialize requests to start a new session
        synchronized (InteractiveISPFGateway.class) {
            try {
                Executable.execViaSubprocess(
                        GatewaySessionMgr.getSubProcess(spme), 
                        project,out, gatewayCommand);
            } catch (IOException e) {
                if (dbg.isError()) {
                    Debug.error(dbg, e, "Couldn't issue request to start a new ISPF session");
                }
            }
        }
        
        try {
            gatewayResult = getResult(out);
        } catch (Exception e) {
            if (dbg.isError()) {
                Debug.error(dbg, e, "Couldn't start a new ISPF session");
            }
        }
        
        mnm.leave(Debug.data(GW_TRACE_MARKER, this.getGatewayTraceId(), "result", LogField.valueOf(gatewayResult)));
        
    }
    
    /**
     * Include sessionid if existing session being reused.
     */
    private String formatGatewayCommand(String cmdLine) {
        Mnm mnm = new Mnm() {}.put(dbg, cls);
        
        String loglevel = project.getProperty("team.enterprise.gateway.loglevel");
        
        // For the ISPF method with no session and loglevel 47: "TSO <cmd> &LOGLEVEL=47
        // &REQUEST=NEWTSOISPF &PROCNAME=… &ACCTNUM=… &GROUPID=… &REGIONSZ=…". With session S and
        // ping on: "TSO <cmd> &REQUEST=PING S &REQUEST=REUSE".
        String session = GatewaySessionMgr.getCurrentGatewaySession(callMethod, spme);
        boolean isExistingSession = session != null;
    
        // The TSO call method gets no prefix; the ISPF method is prefixed with "TSO ".
        String gwCmd = (callMethod == CALL_METHOD_TYPE_TSO ? "" : SERVICE_TSO + " ") + cmdLine
            + (loglevel != null ? " &LOGLEVEL="+loglevel : "");
        
        // reuse the existing session
        if (isExistingSession) {
            gwCmd += getPingRequest() + " " + session + " &REQUEST=REUSE";
        }
        else {
            // include request and related params when not reusing an existing session
            
            IBuildDefinition buildDef = buildDefResolver.resolve(this.project);
            
            gwCmd += " &REQUEST=" + this.getRequest() +
                " &PROCNAME=" + getPropertyValue(buildDef, GATEWAY_PARM_PREFIX + "procname", "") +
                " &ACCTNUM=" + getPropertyValue(buildDef, GATEWAY_PARM_PREFIX + "acctnum", "") +
                " &GROUPID=" + getPropertyValue(buildDef, GATEWAY_PARM_PREFIX + "groupid", "") +
                " &REGIONSZ=" + getPropertyValue(buildDef, GATEWAY_PARM_PREFIX + "regionsz", "");
        }
    
        mnm.trace(gwCmd);
    
        return gwCmd;
    
    }
    
    /**
     * @return sub-string for params used to control NEW/RECONN of ISPF
     */
    private String getRequest() {            
        Mnm mnm = new Mnm() {}.put(dbg, cls);
        
        // isReuseISPFSession always returns false, so the request is always NEWTSO or NEWTSOISPF.
        Boolean reuseIspfSession = isReuseISPFSession(project.getProperties());
        String result = String.format("%s%s", 
                reuseIspfSession ? "RECONN" : "NEW",
                       callMethod == CALL_METHOD_TYPE_TSO ? SERVICE_TSO : SERVICE_ISPF);
        
        mnm.items(result);
        
        return result;
    }
    
    /**
     * @return sub-string for PING param
     */
    private String getPingRequest() {
        String pingProp = project.getProperty("team.enterprise.gateway.ping");
        // Unless the ping property is "true", nothing is added, and the session ID follows the
        // command directly.
        return Boolean.valueOf(pingProp) ? " &REQUEST=PING" : "";
    }

    
    /**
     * Return formatted command used to start the gateway.
     */
    static String formatGatewayCall(Project project, String gatewayCmd) {
        String gwModuleProp = project.getProperty("team.enterprise.gateway.ispzxenv");
        String gwModule = (Boolean.valueOf(gwModuleProp) ? GW_ISPZXENV : GW_ISPZINT);
        // Example: gatewayCmd TSO x with the default module gives echo "TSO x" |ISPZINT.
        String result = String.format("echo \"%s\" |%s", gatewayCmd, gwModule);
        return result;
    }
    
    /**
     * Reuse of ISPF sessions is always disabled.
     */
    static Boolean isReuseISPFSession(Hashtable<String, Object> properties) {
        return Boolean.FALSE;
    }

    /** ensure unique generation of tempfile using prefix */
    static File getTempFile(Project project, String prefix) {
        Mnm mnm = new Mnm() {}.put(staticDbg, cls);
        String dirName = AbstractMacroExec.getLoadDir(project);
        File dir = new File(dirName);
        File out = null;
        try {
            out = File.createTempFile(prefix, ".log", dir);
        } catch (IOException e) {
            if (staticDbg.isError()) {
                Debug.error(staticDbg, e, "Error creating tempfile for gateway log");
           }
        }
        
        mnm.items(out);
        return out;        
    }
    
    /*
     *  JUnit needs public method
     */
    public static GatewayResult getGatewayResultForTest(File gatewayLog, boolean debug) {
        return GatewayResult.getGatewayResult(gatewayLog, debug);
    }
    
    /**
     * Get gateway result from the gateway output.
     * 
     * @param gatewayLog to get gateway trace from
     */
    public GatewayResult getResult(File gatewayLog) throws RetryException {
        // The debugISPFGateway flag given to the constructor controls debug output while the log
        // is parsed.
        final GatewayResult result = GatewayResult.getGatewayResult(gatewayLog, debugISPFGateway);
        
        // Update session if a new one was established.
        if (result.session != null) {
            // Recording the session returned by the gateway lets later commands for this call
            // method and subprocess reuse it.
            GatewaySessionMgr.setCurrentGatewaySession(callMethod, spme, result.session);
        }
        
        return result;
    }
    
    /**
     * Throw/retry exception based on return code
     */
    public void checkRc(GatewayResult gwResult) throws RetryException {
        // The ispfRC cases are checked before isFailure, so timeouts and enqueues lead to a retry
        // rather than a build failure. A result that matches none of the cases returns normally.
        Mnm mnm = new Mnm() {}.put(dbg, cls);

        if (dbg.isFlow()) {
            mnm.debug(Debug.data(GW_TRACE_MARKER, this.getGatewayTraceId(), "result", LogField.valueOf(gwResult)));
        }
        
        if (gwResult.ispfRC == GW_RC_SESSION_TIMEOUT) {
            // check the RC from ISPF (not the gateway RC)
            if (dbg.isFlow()) {
                Debug.trace("session timeout detected from ISPF rc;  will retry translator command.");
            }
            
            // Clearing the session makes the retried call request a new one.
            GatewaySessionMgr.setCurrentGatewaySession(callMethod, spme, null); // don't reuse session
        
            throw new RetryException(NLS.bind(Messages.TRANSLATOR_SESSION_TIMEDOUT, null));
        }
        else if (gwResult.ispfRC == -992) {
        
            // dataset enqueue is retryable:
            // throw exception after closing the session so that this translator invocation will be retried
            mnm.trace("detected ISPF enqueue;  will stop the session and retry....");
            // Stops the session named in the result, passing the retry flag; the current session
            // is cleared only if the stop succeeds.
            if (GatewaySessionMgr.stop(
                    this.project,
                    GatewaySessionMgr.getSubProcess(this.spme), this.callMethod,
                    gwResult.session,
                    true /* retry */)) {
                GatewaySessionMgr.setCurrentGatewaySession(this.callMethod, spme, null);
            }
            else {
                mnm.warn("couldn't stop the gateway session after detecting enqueue error");
            }
            
            // wait before retrying
            try {
                // Pauses 1000 ms before the retry that the thrown exception asks for.
                Thread.sleep(GATEWAY_RETRY_SLEEP_INTERVAL_MS);
            } catch (InterruptedException e) {
                // NOP
            }
            
            throw new RetryException(GatewayErrorMessages.msg(-992));
        }
        else if (gwResult.isFailure) {
            mnm.trace("throwing build exception due to result.rc=" + gwResult.rc);
            // Reports both the gateway rc and its error message in the failure.
            throw new BuildException(
                    NLS.bind(Messages.TRANSLATOR_ERROR_WITH_GATEWAY_CALL,
                            gwResult.rc, gwResult.errorMessage));
        }
    }
    
    static String getCallMethod(int callMethod) {
        return callMethod == CALL_METHOD_TYPE_TSO ? SERVICE_TSO : SERVICE_ISPF;
    }
    
}
