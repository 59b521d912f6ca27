/*
 * Builds the debugger that all SCMEE file storages share and, when a system property enables it, a
 * load-tracing log. All of this happens in the static initializer, which the JVM runs before the
 * first call to getCommonDbg from a SCMEEFileStorage constructor. The rest of the class gives
 * fixed answers to the storage framework: no EFS, no content transforms, a new backup handler for
 * each request, a content examiner that wraps the local one, and a non-hierarchical load
 * evaluator.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugLogger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.common.common.BuildPropertyTable;
import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.api.storage.AbstractStorageManager;
import com.ibm.team.filesystem.client.internal.api.storage.IBackupHandler;
import com.ibm.team.filesystem.client.internal.magic.LocalContentExaminer;
import com.ibm.team.filesystem.client.internal.operations.ILoadEvaluator;
import com.ibm.team.filesystem.client.internal.operations.NonHierarchicalLoadEvaluator;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;

import java.io.File;

/**
 * Minimal functional implementation of AbstractStorageManager.
 */
public abstract class SCMEEStorageManager extends AbstractStorageManager {

    /**
     * Simple class name, used as the field in debug setup.
     */
    private static final String cls = SCMEEStorageManager.class.getSimpleName();
    // Enables simulation.
    public final static boolean SIMULATION_ENABLED = Boolean.getBoolean("scmee.simulate");
    // Enables tracing.
    public final static boolean TRACING_ENABLED = Boolean.getBoolean("team.enterprise.scm.log.loading");

    /**
     * Created exactly once in the static initializer and shared by every SCMEEFileStorage through
     * getCommonDbg.
     */
    public static final IDebugger commonDbg;
    /**
     * Null unless load tracing is enabled, so callers of getLoadTracing must allow for null.
     */
    public static LoadTracing loadTracing;
    public static IDebugLogger commonLogger;

    public static IDebugger getCommonDbg() {
        return commonDbg;
    }

    public static LoadTracing getLoadTracing() {
        return loadTracing;
    }

    static {
        // The debugger is created first because the tracing block below attaches it to the load
        // trace.
        commonDbg = new Debugger(SCMEEStorageManager.class);

        // Boolean.getBoolean is true only when the property text equals "true", ignoring case; any
        // other value or a missing property leaves tracing off.
        if (TRACING_ENABLED) {
            loadTracing = new LoadTracing();
            // The log file path is set before setWriter is called.
            loadTracing.setLogFile(getLogFile());
            loadTracing.setWriter();
            // The logger wraps both the trace and the debugger and is then given back to the
            // trace, so each refers to the other.
            commonLogger = new DebuggerLoggerLoad(loadTracing, commonDbg);
            loadTracing.setLogger(commonLogger);
            loadTracing.addDebugger(commonDbg);
            // The build property table's debugger joins the trace only when its own debug output
            // is on.
            if (BuildPropertyTable.getInstance().getDbg().isDebugOn())
                loadTracing.addDebugger(BuildPropertyTable.getInstance().getDbg());
        } else {
            loadTracing = null;
            commonLogger = null;
        }

        if (commonDbg.isDebug()) {
            Debug.setup(commonDbg, new String[] { cls });
        }
        if (commonDbg.isTrace()) {
            DebugStack.setup(commonDbg, cls);
        }
    }

    private static String getLogFile() {
        // Output goes to the fetch destination when that property is set, and the directory is
        // created if missing; otherwise it goes to the temporary directory.
        String logDir = System.getProperty("team.enterprise.scm.fetchDestination");
        String buildLabel = System.getProperty("buildLabel");
        String logFile = "";

        if (logDir != null) {
            File dir = new File(logDir);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            // create a temporary log area
            logDir = getTempDirectory();
        }

        // Modify the fetch destination to ensure
        // it is terminated with the file separator.
        final String fileSep = System.getProperty("file.separator");

        // A trailing separator is added when missing. For example, destination /tmp/build with
        // build label L1 becomes /tmp/build/load-L1.log; with no label set, string concatenation
        // produces load-null.log.
        if (fileSep != null && !logDir.endsWith(fileSep)) {
            logDir += fileSep;
        }
        // Create the log file name and join it
        // with the fetch destination directory.
        logFile = logDir + "load-" + buildLabel + ".log";

        return logFile;
    }

    private static String getTempDirectory() {
        String tmpDir = System.getProperty("java.io.tmpdir");

        // Modify the temp directory to ensure
        // it is terminated with the file separator.
        if (tmpDir != null) {
            final String fileSep = System.getProperty("file.separator");

            if (fileSep != null && !tmpDir.endsWith(fileSep)) {
                tmpDir += fileSep;
            }
        } else {
            // Without a temp-directory property the prefix is empty, so the log name becomes a
            // path relative to the working directory.
            tmpDir = "";
        }
        return tmpDir;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractStorageManager#hasEFSSupport()
     */
    @Override
    public boolean hasEFSSupport() {
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractStorageManager#getBackupHandler(com.ibm.team.filesystem.client.ISandbox, com.ibm.team.filesystem.client.
     * operations.BackupDilemmaHandler)
     */
    @Override
    public IBackupHandler getBackupHandler(ISandbox sandbox, BackupDilemmaHandler backupDilemmaHandler) {
        // Every request gets a new backup handler bound to the given sandbox and dilemma handler.
        return new SCMEEBackupHandler(sandbox, backupDilemmaHandler);
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractStorageManager#getContentExaminer(com.ibm.team
     * .filesystem.client.IShareable)
     */
    @Override
    public IContentExaminer getContentExaminer(IShareable shareable) {
        // Each request gets a new encoded examiner wrapped around the shared local content
        // examiner.
        return new EncodedContentExaminer(LocalContentExaminer.getInstance());
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractStorageManager#getLoadEvaluator()
     */
    @Override
    public ILoadEvaluator getLoadEvaluator() {
        // Loading uses the non-hierarchical evaluator.
        return new NonHierarchicalLoadEvaluator();
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractStorageManager #transformsContentsSet()
     */
    @Override
    public boolean transformsContentsSet() {
        // Reports that contents are not transformed when they are set.
        return false;
    }
}
