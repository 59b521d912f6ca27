package com.ibm.team.osgi.patch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.framework.internal.core.FrameworkProperties;

/**
 * A server configurator to activate patch files on webapp startup
 */
@SuppressWarnings("nls")
public class PatchConfigurator implements HookConfigurator {
    /**
     * Set by initLogger at the start of addHooks; every other method here logs through it, so
     * nothing may log before that call.
     */
    private static Logger logger = null;

    // NLS variables
    private static final String NLS_patchServiceDisabled = "PatchConfigurator.patchServiceDisabled";
    private static final String NLS_patchServiceStarted =
        "PatchConfigurator.patchServiceStarted";
    private static final String NLS_newPatchFound =
        "PatchConfigurator.newPatchFound";
    private static final String NLS_existingPatchFound =
        "PatchConfigurator.existingPatchFound";
    private static final String NLS_noPatchesFound =
        "PatchConfigurator.noPatchesFound";
    private static final String NLS_lookingForPatchesInX =
        "PatchConfigurator.lookingForPatchesInX";
    private static final String NLS_differingPatchFilesFound =
        "PatchConfigurator.differingPatchFilesFound";
    private static final String NLS_couldNotStartServerBadPatches =
        "PatchConfigurator.couldNotStartServerBadPatches";
    private static final String NLS_couldNotCreateActivePatchDir =
        "PatchConfigurator.couldNotCreateActivePatchDir";

    // System Property
    private static final String SP_patchDisable =
        "com.ibm.team.osgi.patch.disable";
    private static final String SP_patchLogLevel =
        "com.ibm.team.osgi.patch.logLevel";

    // Framework Property
    // If this property is defined, then patches will be copied to this
    // directory prior to use.
    private static final String OFP_activePatchDir = 
        "jazz.activePatchDir";

    /**
     * Entry point for the Equinox configurator
     *
     * Unless the system property com.ibm.team.osgi.patch.disable is true,
     * this activates the .zip patch files found in the directory returned by
     * PatchUtils.getPatchDir().  If the set of patches changed since the last
     * start, the patches are first checked for conflicting files.
     */
    public void addHooks(HookRegistry hookRegistry) {
        // Runs before the disable check, so even the "disabled" message goes to the patch log.
        initLogger(PatchUtils.getAppContextPath(), PatchUtils.isRepoTools());
        if (Boolean.getBoolean(SP_patchDisable)) {
            logger.info(NLS_patchServiceDisabled);
            return;
        }
        logger.log(Level.INFO, NLS_patchServiceStarted);                

        try {
            File patchDir = PatchUtils.getPatchDir();
            PatchProperties pp = PatchUtils.getPatchProperties();

            if (patchDir == null) {
                // No patch directory
                logger.log(Level.INFO, NLS_noPatchesFound);
                pp.setActivePatches(new File[0]);
                pp.save();
                return;
            } 

            logger.log(Level.INFO, NLS_lookingForPatchesInX, patchDir.getCanonicalPath());
            File[] zipFiles = PatchUtils.getPatchFiles(patchDir);

            // Signatures cover each file's name, size and modification time, so touching or
            // replacing a patch counts as a change and triggers validation again.
            if (pp.isSameActivePatches(zipFiles)) {
                for (File f : zipFiles) {
                    logger.log(Level.INFO, NLS_existingPatchFound, 
                        new Object[]{
                            f.getName(),
                            PatchUtils.getPatchServerVersion(f) });
                }
            } else {
                // The set of patches changed, so make sure they do not
                // contain conflicting files
                validateNoConflicts(zipFiles);

                for (File f : zipFiles) {
                    logger.log(Level.INFO, NLS_newPatchFound, 
                        new Object[]{
                            f.getName(),
                            PatchUtils.getPatchServerVersion(f) });
                }
                pp.setActivePatches(zipFiles);
            }
            // Saved even when nothing changed, so the properties file is rewritten on every start.
            pp.save();

            // Checked after save so that an empty set is also recorded as the active set.
            if (zipFiles.length == 0) {
                logger.log(Level.INFO, NLS_noPatchesFound);
                return;
            }

            File activePatchDir = getActivePatchDir();
            if (activePatchDir != null) {
                // Copy each patch file to the active patch directory unless
                // an unchanged copy is already there
                File[] zipCopies = new File[zipFiles.length];
                for (int i = 0; i < zipFiles.length; ++i) {
                    File src = zipFiles[i];
                    File dest = new File(activePatchDir, src.getName());
                    // A copy is made when the destination is missing or its modification time
                    // differs from the source.
                    if (!dest.exists() || src.lastModified() != dest.lastModified()) {
                        PatchUtils.copy(src, dest);
                    }
                    zipCopies[i] = dest;
                }
                // From here on, the hook reads the copies rather than the originals in the patch
                // directory.
                zipFiles = zipCopies;
            }

            PatchingHook rmHook = new PatchingHook(zipFiles);
            hookRegistry.addBundleFileWrapperFactoryHook(rmHook);
        } catch (IOException e) {
            // An I/O failure is only logged and no hook is registered, so the server starts
            // unpatched. Conflict errors are not caught here and propagate.
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Returns true or throws; it never returns false. Fewer than two patches cannot conflict.
     */
    private boolean validateNoConflicts(File[] patches) throws IOException {
        if (patches.length <= 1) {
            return true;
        }

        // Need to detect conflicts.  A patch conflict is defined as at least two
        // patch files that both contain the same file, but there CRC signatures
        // differ.
        //
        // Consider such conflicts to be an error, since only one of the versions
        // will be used at runtime.
        int numErrors = 0;
        Map<String, Long> fileMap = new HashMap<String, Long>();
        for (File f : patches) {
            // Dev patches are left out of fileMap, so they never conflict with anything.
            if (PatchUtils.isDevPatch(f)) {
                // Skip dev patches, since they do not need to be validated
                continue;
            }
            ZipFile zf = new ZipFile(f);
            try {
                for (ZipEntry ze : PatchUtils.getEntries(zf)) {
                    String name = ze.getName();
                    // Each patch carries its own .metadata and patch.log, so these names are
                    // expected to repeat and are not compared.
                    if (name.equals(".metadata") ||
                        name.equals("patch.log")) {
                        continue;
                    }
                    long crc = ze.getCrc();
                    // ZipEntry reports -1 when the CRC is unknown; the entry is then read in full
                    // to compute it.
                    if (crc == -1) {
                        crc = getCrc(zf, ze);
                    }
                    // The same name with the same CRC is allowed. Each entry is compared with the
                    // last patch seen, e.g. CRCs 1, 1, 2 for one name give one error.
                    if (fileMap.containsKey(name) && !fileMap.get(name).equals(crc)) {
                        logger.log(Level.WARNING, NLS_differingPatchFilesFound, name);
                        numErrors++;
                    }
                    fileMap.put(name, crc);                
                }
            } finally {
                zf.close();
            }
        }
        if (numErrors > 0) {
            logger.log(Level.SEVERE, NLS_couldNotStartServerBadPatches);
            throw new RuntimeException(logger.getResourceBundle().getString(NLS_couldNotStartServerBadPatches));
        }
        return true;
    }

    /**
     * Reads the whole entry to compute its CRC-32.
     */
    private long getCrc(ZipFile zf, ZipEntry ze) throws IOException {
        InputStream is = zf.getInputStream(ze);
        try {
            byte[] b = new byte[1024];
            CRC32 crc = new CRC32();
            int i = 0;
            while ((i = is.read(b)) != -1) {
                crc.update(b, 0, i);
            }
            return crc.getValue();
        } finally {
            is.close();
        }
    }
        
    // Get the directory the patches are copied to before use, or null
    private File getActivePatchDir() throws IOException {
        File activePatchDir = null;
        // An explicit jazz.activePatchDir takes precedence over the instance-area default.
        String p = FrameworkProperties.getProperty(OFP_activePatchDir);
        if (p == null) {
            p = System.getProperty("osgi.instance.area");
            if (p != null) {
                // The instance area is given as a URL, e.g. "file:/C:/work/" becomes
                // "C:/work/patch".
                if (p.startsWith("file:/")) {
                    p = p.substring(6);
                }
                if (p.endsWith("/")) {
                    p = p.substring(0, p.length() - 1);
                }
                p += "/patch";
            }
        }
        if (p != null) {
            activePatchDir = new File(p);
            // If the directory cannot be created, the IOException makes addHooks skip registering
            // the hook.
            if (!activePatchDir.exists() && !activePatchDir.mkdirs()) {
                throw new IOException(PatchUtils.getLocalizedMessage(
                            NLS_couldNotCreateActivePatchDir, 
                            activePatchDir.getAbsolutePath()));
            }
        }
        return activePatchDir;
    }

    protected static Logger getLogger() {
        return logger;
    }

    private static void initLogger(String appName, boolean isRepoTools) {

        String messageBundleName = "com.ibm.team.osgi.patch.nls.messages";

        try {
            // E.g. appName "ccm" gives "ccm-patch.log", or "ccm-repotools-patch.log" under
            // repotools.
            String patchLogName = appName + (isRepoTools ? "-repotools" : "") + "-patch.log";

            logger = Logger.getLogger("com.ibm.team.osgi.patch", messageBundleName);
            
            if (isRepoTools) {
                // If using repotools, then we want to prevent this log messages from
                // being propagated to the parent handlers
                logger.setUseParentHandlers(false);

                // If using repotools, also honour the com.ibm.team.osgi.patch.logLevel
                // system property
                String logLevel = System.getProperty(SP_patchLogLevel, "");
                if (!logLevel.isEmpty()) {
                    // An unrecognised level name throws IllegalArgumentException, which is not
                    // caught here.
                    Level level = Level.parse(logLevel);
                    logger.setLevel(level);
                }
            }

            // Relative to the process working directory.
            File logDir = new File("logs");
            if (!logDir.exists() && !logDir.mkdirs()) {
                System.err.println("Could not create " + logDir.getAbsolutePath());
            }
            File f = new File(logDir, patchLogName);
            // The log is discarded at startup once it exceeds 1,000,000 bytes, then appended to.
            if (f.length() > 1000000) {
                if (!f.delete()) {
                    System.err.println("Could not delete patch.log");
                }
            }

            final OutputStream logStream = new FileOutputStream(f, true);
        
            Formatter formatter = new Formatter() {
                @Override
                public String format(LogRecord r) {
                    String msg = r.getMessage(); 
                    ResourceBundle rb = r.getResourceBundle();
                    // A message is looked up as a bundle key when the bundle has it; otherwise it
                    // is used as literal text.
                    if (rb.containsKey(msg)) {
                        msg = rb.getString(msg);
                    }
                    Object[] params = r.getParameters(); 
                    // MessageFormat is applied only when parameters are present, so quotes and
                    // braces in plain messages are kept as written.
                    if (params != null && params.length > 0) {
                        msg = MessageFormat.format(msg, params);
                    }
                    // Timestamp with milliseconds, thread name padded to 30 characters, level, and
                    // class and method names each cut to 50 characters.
                    msg = String.format("%1$tF %1$tT,%1$tL [%2$30s]  %3$s %4$.50s.%5$.50s  - %6$s%n",
                        r.getMillis(),
                        Thread.currentThread().getName(),
                        r.getLevel(),
                        r.getSourceClassName(),
                        r.getSourceMethodName(),
                        msg);
                    return msg;
                }
            };

            StreamHandler h = new StreamHandler(logStream, formatter) {
                @Override
                public void publish(LogRecord record) {
                    super.publish(record);
                    // Flushed after each record so the log is current even if the process stops
                    // abruptly.
                    super.flush();
                }
        
                @Override
                public void close() {
                    try {
                        logStream.flush();
                        logStream.close();
                    } catch (IOException e) {
                        e.printStackTrace(System.err);
                    }
                }
            };

            // Make sure we capture all levels.
            h.setLevel(Level.FINEST);

            // Close and remove any handlers already attached to the logger so
            // that messages only go to the patch log.
            for (Handler h2 : logger.getHandlers()) {
                h2.close();
                logger.removeHandler(h2);
            }

            // If opening the log stream failed, this is never reached and the logger keeps any
            // handlers it already had.
            logger.addHandler(h);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    } 
}
