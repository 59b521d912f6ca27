/*
 * Starts one helper process, either a native SubProcess program or a Java class chosen by the
 * subProcessFlag property, and exchanges line-based commands with it over its standard input and
 * output. Replies are lines that begin with the SPME: prefix: sendReceive skips any other output
 * line and strips the prefix, while readLine returns only the unprefixed lines. A status guarded
 * by a read-write lock marks the process NEW, READY or BUSY. It starts BUSY, setReady makes it
 * available, claim moves it back to BUSY for one caller, and a read failure or stop resets it to
 * NEW. SubProcessMacroExec probes a process with sendReceive before building with it and calls
 * setReady when its build ends.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.DebugMessage;
import com.ibm.team.build.extensions.common.debug.DebugUtility;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.StatisticsBlock;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.tools.ant.Project;

@DebugUtility
@DebugGroup("gateway")
@SuppressWarnings("nls")
public class SubProcess {

    /**
     * Formatted with the BLD_TOOLKIT directory, or "." when that variable is unset, to give the
     * path of the native program.
     */
    private static final String SUBPROCESS_CMD = "%s/SubProcess";
    private static final String BIN_SH = "/bin/sh";
    private static final String BIN_SH_C = "-c";
    private static final String BIN_SH_D = "-d";
    private static final String Java = "java";
    private static final String JavaCP = "-cp";
    private static final String JavaDebug = "-Xdebug";
    /**
     * Makes the child JVM listen for a debugger on socket port 54321, and with suspend=y it waits
     * for the debugger to attach before running.
     */
    private static final String JavaDebugJdwp = "-Xrunjdwp:server=y,transport=dt_socket,address=54321,suspend=y";
    /**
     * %1$s is filled twice from the subProcessTest property, so both jars come from one directory;
     * for /u/t this gives /u/t/SubCompiler.jar:/u/t/com.ibm.teamz.build.ant.zos.jar.
     */
    private static final String JavaSubComp = "%1$s/SubCompiler.jar:%1$s/com.ibm.teamz.build.ant.zos.jar";
    private static final String JavaSubCompClass = "com.ibm.team.enterprise.zos.build.subprocess.SubProcess";

    private static final String SUBPROCESS_FLG = "subProcessFlag";
    private static final String SUBPROCESS_TST = "subProcessTest";
    /**
     * Filled with the fetch destination and the process name: /tmp/f and SP1 give
     * /tmp/f/subProcess.SP1.log. Only the CDebug mode passes this path to the program.
     */
    private static final String SUBPROCESS_LOG = "%s/subProcess.%s.log";
    /**
     * Marks protocol reply lines on the child's stdout; every other stdout line is treated as
     * extra output.
     */
    private static final String SUBPROCESS_PFX = "SPME:";
    private static final String BLD_TOOLKIT = "BLD_TOOLKIT";
    private static final String BPX_SHAREAS = "_BPX_SHAREAS";
    
    public static enum subProcessStatus { NEW, READY, BUSY };
    /**
     * Guards status, and in setNew also the clearing of the three stream wrappers.
     */
    private final ReentrantReadWriteLock statusLock = new ReentrantReadWriteLock();
    private subProcessStatus status;
    
    private final IDebugger dbg;
    private final String cls;
    private final boolean dbgOn;
    private final Project project;
    private final String name;

    /**
     * The child process. The three stream wrappers below are built lazily from it and dropped by
     * setNew, so the next access wraps this same process's streams again.
     */
    private Process subProcess;
    private PrintStream subProcessStdIn;
    private InputStreamReader subProcessStdErr;
    private BufferedReader subProcessStdOut;
    public GatewaySessionMgr.Sessions gatewaySessions = new GatewaySessionMgr.Sessions();
    
    private StatisticsBlock block;
    
    public SubProcess(Project p, String n, IDebugger id) throws IOException {
        project = p;
        name = n;
        dbg = id.getDbg(id, getClass());
        cls = getClass().getSimpleName();
        dbgOn = dbg.isOn();
        statusLock.writeLock().lock();
        status = subProcessStatus.NEW;
        statusLock.writeLock().unlock();

        String sBldToolkit = System.getenv(BLD_TOOLKIT);
        if (sBldToolkit==null) sBldToolkit=".";
        
        /* The value of team.enterprise.scm.fetchDestination is used as the
         * location of the log file, or the current directory if it is not set.
         */
        String fetchDestination = project.getProperty("team.enterprise.scm.fetchDestination");
        if (fetchDestination == null) fetchDestination = ".";
        
        /* Log file of the SubProcess, one per SubProcess name.
         */
        String sSubProcessLog = String.format(SUBPROCESS_LOG, fetchDestination, name);
        
        /* SubProcess runs in C or Java and can run in various modes as defined
         * by the "subProcessFlag" property if set:
         * subProcessFlag = C | CDebug | COld | J | JDebug
         * C       /bin/sh -c SubProcess
         * CDebug  /bin/sh -c "SubProcess -d log"
         * COld    SubProcess
         * J       java -cp <SubCompiler.jar and com.ibm.teamz.build.ant.zos.jar> <class> <name>
         * JDebug  above plus the remote debug options
         * Any other value runs as C.
         */
        String sC = String.format(SUBPROCESS_CMD, sBldToolkit);
        String subProcessFlag = Verification.toNonNull(project.getProperty(SUBPROCESS_FLG));
        String subProcessTest = Verification.toNonNull(project.getProperty(SUBPROCESS_TST));

        // Each array is one launch mode; only the one the switch picks is executed.
        String[] asC =       new String[]{ BIN_SH, BIN_SH_C, sC }; // Default
        String[] asCOld =    new String[]{ sC };
        String[] asCDebug =  new String[]{ BIN_SH, BIN_SH_C, sC + " " + BIN_SH_D + " " + sSubProcessLog };
        // In both Java modes the process name is passed to the main class as its last argument.
        String[] asJ =       new String[]{ Java, JavaCP, String.format(JavaSubComp, subProcessTest), JavaSubCompClass, name };
        String[] asJDebug =  new String[]{ Java, JavaDebug, JavaDebugJdwp, JavaCP, String.format(JavaSubComp, subProcessTest), JavaSubCompClass, name };

        // Pass in all current environment variables to subProcess
        List<String> envp = new ArrayList<String>();
        // Runtime.exec with a non-null environment gives the child only those variables, so the
        // whole current environment is copied first and the gateway settings are appended after
        // it.
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            envp.add(key + "=" + value);
        }
        // append additional environment variables for gateway setup
        InteractiveISPFGateway.setupEnv(project, envp);
        String[] penvp = envp.toArray(new String[envp.size()]);
        
        // Select the command from the subProcessFlag property
        String[] aCmd;
        // An empty flag falls to the _BPX_SHAREAS check, and any unrecognised flag goes to default
        // and runs as C.
        switch (subProcessFlag) {
            case "COld":    aCmd = asCOld;      break;
            case "C":       aCmd = asC;         break;
            case "CDebug":  aCmd = asCDebug;    break;
            case "J":       aCmd = asJ;         break;
            case "JDebug":  aCmd = asJDebug;    break;
            case "":
                /* If no flag is set, check for shared address space:
                 * _BPX_SHAREAS=YES for C shared memory or else old mode
                 */
                if ("yes".equalsIgnoreCase(System.getenv(BPX_SHAREAS)))
                    aCmd = asC;
                 else aCmd = asCOld;
                break;
            default:        aCmd = asC;         break;
        }
        
        // Only COld has a single element. exec(String) splits that string on whitespace into
        // tokens, while the array form passes each element as one argument.
        if (aCmd.length==1)
             subProcess = Runtime.getRuntime().exec(aCmd[0], penvp);
        else subProcess = Runtime.getRuntime().exec(aCmd, penvp);
        
        // A newly started process is BUSY, so claim will not hand it out until setReady is called.
        status = subProcessStatus.BUSY;
        if (id.isFlow()) {
            DebugMessage dm = new DebugMessage(null, null, false);
            dm.append(aCmd);
            Debug.setup(dbg, 
                cls, getName(), dm.get());
        }
    }
    
    public void send(String cmd) throws IOException {
        Mnm mo;
        mo =  dbgOn ? new Mnm() {}.enter(dbg, cls, getName(), cmd) : new Mnm();
        // println adds the line terminator the child reads on, and flush pushes the line out of
        // the PrintStream at once because the caller may then block waiting for a reply.
        getSubProcessStdIn().println(cmd);
        getSubProcessStdIn().flush();
        mo.leave(getName(), cmd);
    }
    
    public String sendReceive(String cmd) throws IOException {
        Mnm mo;
        mo =  dbgOn ? new Mnm() {}.enter(dbg, cls, getName(), cmd) : new Mnm();
        mo.getTime(getName(), true); // Reset timer
        String ret = null;
        send(cmd);
        mo.setInterval(block, getNameLabel("send"));
        // Loops until there is an answer. Unprefixed lines are skipped, a prefixed line loses
        // SPME: (SPME:resource:X returns resource:X), and end of stream ends the loop with null.
        for (;;) {
            ret = innerReadline(dbg);
            mo.setInterval(block, getNameLabel("line"));
            // A null line means the child closed its stdout, so the status drops to NEW and the
            // stream wrappers are forgotten.
            if (ret == null) { // SubProcess has failed
                DebugMessage emsg = new DebugMessage(Messages.SUBPROCESS_READLINE_NULL, getName());
                mo.error(new String[]{emsg.bind()});
                setNew();
                try {
                    // exitValue returns the code if the child has ended and otherwise throws
                    // IllegalThreadStateException; in that case the still-running child is
                    // destroyed.
                    int rc = subProcess.exitValue();
                    DebugMessage dm = new DebugMessage(Messages.SUBPROCESS_READLINE_EXIT, getName(), rc);
                    mo.error(new String[]{dm.bind()});

                } catch (IllegalThreadStateException ite) {
                    DebugMessage dm = new DebugMessage(Messages.SUBPROCESS_READLINE_TERM, getName());
                    mo.error(new String[]{dm.bind()});
                    subProcess.destroy();
                } 
                break; // return null
                
            } else if (!ret.startsWith(SUBPROCESS_PFX)) {
                if (dbg.isTrace()) {
                    DebugMessage dm = new DebugMessage(Messages.SUBPROCESS_READLINE_XTRA, getName(), ret);
                    mo.trace(new String[]{dm.bind()}); 
                }
                continue;
            }
            if (dbg.isTrace()) {
                DebugMessage dm = new DebugMessage(Messages.SUBPROCESS_READLINE_RECV, getName(), ret);
                mo.trace(new String[]{dm.bind()});
            }
            ret = ret.substring(SUBPROCESS_PFX.length());
            break;
        }
        
        mo.logTiming(block, true);

        mo.leave(getName(), LogString.valueOf(ret));
        return ret;
    }
    
    private String innerReadline(IDebugger dbg) throws IOException {
        Mnm mo;
        mo =  dbgOn ? new Mnm() {}.enter(dbg, cls, getName()) : new Mnm();
        mo.getTime(getName());
        String ret = null;
        // Stderr is emptied of whatever is already waiting before this blocks on stdout. What is
        // read there is kept only in the trace.
        drainStdErr();
        mo.setInterval(block, getNameLabel("stderr"));
        try {
            ret = getSubProcessStdOut().readLine();
            mo.setInterval(block, getNameLabel("stdout"));
        } catch (IOException ioe) {
            // An I/O failure on stdout resets the status to NEW before the exception reaches the
            // caller.
            setNew(); // SubProcess failure
            throw ioe;
        }
        mo.logTiming(block);
        mo.leave(getName(), LogString.valueOf(ret));
        return ret;
    }
    
    private void drainStdErr() {
        Mnm mo;
        mo =  dbgOn ? new Mnm() {}.enter(dbg, cls, getName()) : new Mnm();
        StringBuffer sb = new StringBuffer();
        try {
            // The available() test means nothing is read from an empty stderr. The loop then reads
            // chunks of up to 8192 chars for as long as the reader reports ready.
            if (subProcess.getErrorStream().available() > 0) { // content to read
                InputStreamReader sr = getSubProcessStdErr();
                char[] buffer = new char[8192];
                while (sr.ready()) {
                    int c = sr.read(buffer, 0, buffer.length);
                    if (c == -1) break;
                    sb.append(buffer, 0, c);
                } 
                if (dbg.isTrace() && sb.length()>0) {
                    DebugMessage dm = new DebugMessage(Messages.SUBPROCESS_READLINE_STDE, getName(), sb.toString());
                    mo.trace(new String[]{dm.bind()}); 
                }
            }
        } catch (Exception e) { // Ignore
            if (dbg.isDebug()) mo.error(new String[]{ e.getMessage() });
        }
        mo.leave(getName(), sb.length());
    }
    
    public String readLine() throws IOException {
        return readLine(dbg);
    }
    
    public String readLine(IDebugger dbg) throws IOException {
        String ret = null;
        ret = innerReadline(dbg);
        // Unlike sendReceive, this returns the child's unprefixed output lines. A prefixed reply
        // line and end of stream both yield null, so the result alone cannot tell them apart.
        if (ret == null || ret.startsWith(SUBPROCESS_PFX)) return null;
        return ret;
    }
    
    public String getName() {
        return name;
    }
    
    public String getNameLabel(String l) {
        return name + ":" + l;
    }
    
    public Project getProject() {
        return project;
    }
    
    private PrintStream getSubProcessStdIn() {  
        if (subProcessStdIn==null) {
            OutputStream out = subProcess.getOutputStream();
            subProcessStdIn = new PrintStream(out);
        }
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName());
        return subProcessStdIn;
    }
    
    private InputStreamReader getSubProcessStdErr() {  
        if (subProcessStdErr==null) {
            subProcessStdErr = new InputStreamReader(subProcess.getErrorStream());
        }
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName());
        return subProcessStdErr;
    }
    
    public BufferedReader getSubProcessStdOut() {
        if (subProcessStdOut==null) {
            InputStream in = subProcess.getInputStream();
            subProcessStdOut = new BufferedReader(new InputStreamReader(in));
        }
        return subProcessStdOut;
    }
    
    private boolean isReady() {
        boolean ret = false;
        statusLock.readLock().lock();
        try { ret = status.equals(subProcessStatus.READY);
        } finally { statusLock.readLock().unlock(); }
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName(), LogString.valueOf(ret));
        return ret;
    }
    
    public void setReady() {
        statusLock.writeLock().lock();
        try { status = subProcessStatus.READY;
        } finally { statusLock.writeLock().unlock(); }
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName(), LogString.valueOf(status));
    }

    /**
     * Checks twice: a read-locked test first, then a recheck under the write lock, so when two
     * threads race for a READY process only one gets true and moves it to BUSY. isReady takes the
     * read lock while this thread holds the write lock, which ReentrantReadWriteLock allows.
     */
    public boolean claim() {
        boolean ret = false;
        if (isReady()) {
            statusLock.writeLock().lock();
            if (isReady()) {
                status = subProcessStatus.BUSY;
                ret = true;
            } 
            statusLock.writeLock().unlock();
        }
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName(), LogString.valueOf(ret));
        return ret;
    }

    public subProcessStatus getStatus() {
        subProcessStatus ret = null;
        statusLock.readLock().lock();
        try { ret = status;
        } finally { statusLock.readLock().unlock(); }
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName(), LogString.valueOf(ret));
        return ret;
    }
    
    /**
     * Leaves the process itself alone; it only forgets the stream wrappers and marks the status
     * NEW.
     */
    private void setNew() {
        Mnm mo;
        mo =  dbgOn ? new Mnm() {}.enter(dbg, cls, getName()) : new Mnm();
        statusLock.writeLock().lock();
        status = subProcessStatus.NEW;
        subProcessStdIn = null;
        subProcessStdErr = null;
        subProcessStdOut = null;
        statusLock.writeLock().unlock();    
        mo.leave(getName());
    }
    
    /**
     * setNew clears the stdin wrapper first, so send builds a fresh one to deliver Stop before the
     * process is destroyed. An IOException from send skips destroy and is only logged.
     */
    public void stop() {
        Mnm mo;
        mo =  dbgOn ? new Mnm() {}.enter(dbg, cls, getName()) : new Mnm();
        try {
            setNew();
            send("Stop");
            subProcess.destroy();
        } catch (IOException ie) {
            mo.error(ie, new String[]{ ie.getMessage() });
        }
        mo.logCounter(block);
        mo.leave(getName());
    }

    @Override
    protected void finalize() throws java.lang.Throwable {
        // Destroys the child if this object is garbage collected while it still holds one.
        if (subProcess!=null) subProcess.destroy();
        super.finalize();
        if (dbgOn) new Mnm() {}.inout(dbg, cls, getName());
    }
}
