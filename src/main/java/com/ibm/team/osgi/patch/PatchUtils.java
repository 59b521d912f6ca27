package com.ibm.team.osgi.patch;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * A class to abstract away funtionality that may be needed by
 * PatchConfigurator or PatchingHook
 *
 */
@SuppressWarnings("nls")
public class PatchUtils {

    private static final ResourceBundle messages = 
        ResourceBundle.getBundle("com.ibm.team.osgi.patch.nls.messages");

    // System property holding the Jazz home directory
    private static final String SP_jazzHome = "JAZZ_HOME";

    // System property set explictly
    private static final String SP_patchDir = "com.ibm.team.osgi.patch.directory";
    private static final String SP_contextPathPropertyForRepotools = 
            "com.ibm.team.repository.provision.context.path";
    private static final String SP_serverUriProperty = "server.uri";

    // Framework property holding the web application's context path
    private static final String OFP_contextPathPropertyForWebApps = "jazz.contextPath";

    // NLS variables
    private static final String NLS_couldNotCopyFile = "PatchUtils.couldNotCopyFile";

    // Constants
    private static final String FILE_patch_properties = "patch.properties";
    private static final String FILE_patch_repotools_properties = "patch_repotools.properties";

    // Only include .zip files
    private static final FileFilter zipFilter = new FileFilter() {
        public boolean accept(File file) {
            // Only regular files with a lower-case ".zip" suffix are accepted; directories and
            // ".ZIP" are not.
            if (file.isFile() && file.getName().endsWith(".zip")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Convert an osgi version string into a canonical form.  This means discarding
     * everything from the first whitespace or comma on and padding the version to
     * four parts.  Eg, "1.2.3 I070813" becomes "1.2.3.0"
     * @param v
     * @return a canonical versioned string
     */
    public static String getNormalizedVersion(String v) {
        if (v == null) {
            return null;
        }
        // Canonical form is x.y.z.qualifier
        
        // Trim and keep just the first token before any whitespace or comma
        v = v.trim();
        v = v.replaceAll("[\\s\\,].*", "");

        // Only purely numeric two- or three-part versions are padded; anything else is returned as
        // it is.
        if (v.matches("\\d+\\.\\d+")) {
            v += ".0.0";
        } else if (v.matches("\\d+\\.\\d+\\.\\d+")) {
            v += ".0";
        }

        return v;
    }

    /**
     * @param zipFile
     * @return the server version as contained in the .metadata file, or "N/A" if
     * it is not defined
     */
    public static String getPatchServerVersion(File zipFile) throws IOException {
        // Opens the zip each time it is called.
        Properties p = getPatchMetaData(zipFile);
        String v = p.getProperty("versionBuiltOn", "");
        if (v.isEmpty()) {
            return "N/A";
        }
        return getNormalizedVersion(v);
    }

    /**
     * @param zipFile
     * @return whether this patch is a development patch.  false if the property
     * does not exist
     * @throws IOException
     */
    public static boolean isDevPatch(File zipFile) throws IOException {
        // Only the value "true", in any case, marks a dev patch.
        return Boolean.parseBoolean(getPatchMetaData(zipFile).getProperty("isDevPatch", "false"));
    }

    /**
     * @param zipFile
     * @return the properties of the .metadata file within the patch, or empty
     * properties if it does not exist
     */
    public static Properties getPatchMetaData(File zipFile) throws IOException {
        // A file that is not a valid zip throws here.
        ZipFile zf = new ZipFile(zipFile);
        Properties p = new Properties();
        try {
            ZipEntry ze = zf.getEntry(".metadata");
            if (ze != null) {
                InputStream is = zf.getInputStream(ze);
                try {
                    p.load(is);
                } finally {
                    is.close();
                }
            }
        } finally {
            zf.close();
        }
        return p;
    }

    /**
     * The iterable wraps a single enumeration, so it can be iterated only once. Removal is not
     * supported.
     */
    public static Iterable<ZipEntry> getEntries(ZipFile zf) {
        final Enumeration<? extends ZipEntry> e = zf.entries();
        return new Iterable<ZipEntry>() {
            public Iterator<ZipEntry> iterator() {
                return new Iterator<ZipEntry>() {
                    public boolean hasNext() {
                        return e.hasMoreElements();
                    }

                    public ZipEntry next() {
                        return e.nextElement();
                    }

                    public void remove() {
                        throw new NoSuchMethodError();
                    }
                };
            }
        };
    }

    protected static String getLocalizedMessage(String key, Object... args) {
        String msg;
        if (!messages.containsKey(key)) {
            // A missing key yields "{!key}" instead of throwing, so callers always get text.
            msg = "{!" + key + "}";
        } else {
            msg = messages.getString(key);
            if (args.length > 0) {
                msg = MessageFormat.format(msg, args);
            }
        }
        return msg;
    }

    // Simple trick to copy the contents of a file
    protected static void copy(File fromFile, File toFile) throws IOException {
        // A failure to open the source is thrown as is; failures after that are rethrown with both
        // paths in the message.
        FileInputStream input = new FileInputStream(fromFile);
        try {
            // Any existing destination is overwritten.
            FileOutputStream output = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[1024];
                int i = 0;
                while ((i = input.read(buffer)) != -1) {
                    output.write(buffer, 0, i);
                }
            } finally {
                output.close();
            }
        } catch(IOException e) {
            throw new IOException(PatchUtils.getLocalizedMessage(
                NLS_couldNotCopyFile,
                fromFile.getAbsolutePath(),
                toFile.getAbsolutePath()), e);
        } finally {
            input.close();
        }
    }

    /**
     * Get the Jazz home directory, or null if it is not defined
     */
    private static File getJazzHome() {
        String s = System.getProperty(SP_jazzHome);
        if (s == null) {
            return null;
        }
        s = s.replace('\\', '/');
        // A value containing ":/" is parsed as a URI, e.g. "file:/opt/jazz/server"; anything else
        // is treated as a plain path.
        if (s.indexOf(":/") != -1) {
            return new File(URI.create(s));
        } else {
            return new File(s);
        }
    }

    /**
     * @return the application's config directory or null if it is not known
     */
    public static File getAppConfigDir() {
        File jazzHome = getJazzHome();
        String contextPath = getAppContextPath();
        if (jazzHome != null && contextPath != null) {
            return new File(jazzHome, contextPath);
        }
        return null;
    }

    /**
     * @return the application's context path, or null if it is not known
     */
    public static String getAppContextPath() {
        // This will be set when running within Jazz
        Bundle bundle = FrameworkUtil.getBundle(PatchUtils.class);
        BundleContext context = bundle == null ? null : bundle.getBundleContext();
        String contextPath = context == null ? null : context.getProperty(
                OFP_contextPathPropertyForWebApps);
        // Lookup order is the Jazz framework property, then the repotools property, then the
        // server URI.
        if (contextPath == null) {
            // This will be set when running within repotools
            contextPath = System.getProperty(SP_contextPathPropertyForRepotools);
        }
        if (contextPath == null) {
            // Fall back to the last path segment of the server URI
            String serverUri = System.getProperty(SP_serverUriProperty, "");
            if (!serverUri.isEmpty()) {
                contextPath = serverUri.substring(serverUri.lastIndexOf('/') + 1);
            }
        }
        return contextPath;
    }
        
    /**
     * @return the directory containing the patch zips, or null
     * for no patch directory.
     */
    public static File getPatchDir() throws IOException {
        // See if directory was explictly given for this application
        String p = System.getProperty(
                SP_patchDir + "." + getAppContextPath(), "");
        // A configured directory that does not exist falls through to the next candidate rather
        // than failing.
        if (!p.isEmpty()) {
            File patchDir = new File(p);
            if (patchDir.exists()) {
                return patchDir;
            }
        }

        // See if the patch directory is in the application's config directory
        File appConfigDir = getAppConfigDir();
        if (appConfigDir != null) {
            File patchDir = new File(appConfigDir, "patch");
            if (patchDir.exists()) {
                return patchDir;
            }
        }

        // See if the directory was explictly given as a System property. 
        p = System.getProperty(SP_patchDir, "");
        if (!p.isEmpty()) {
            File patchDir = new File(p);
            if (patchDir.exists()) {
                return patchDir;
            }
        }

        // Check next to the Jazz home directory
        File jazzHome = getJazzHome();
        if (jazzHome != null) {
            // E.g. JAZZ_HOME "/opt/jazz/server" gives "/opt/jazz/patch". The app-level candidate
            // before this is "/opt/jazz/server/ccm/patch".
            File patchDir = new File(jazzHome.getParentFile(), "patch");
            if (patchDir.exists()) {
                return patchDir;
            }
        }

        // No patches.  That's okay
        return null;
    }

    /**
     * @return the patch directory for this particular application
     */
    public static File getAppPatchDir() {
        // Same precedence as the first two steps of getPatchDir, but the directory need not exist.
        String p = System.getProperty(SP_patchDir + "." + getAppContextPath(), "");
        if (!p.isEmpty()) {
            return new File(p);
        } else {
            File appConfigDir = getAppConfigDir();
            if (appConfigDir != null) {
                return new File(appConfigDir, "patch");
            }
        }
        return null;
    }

    /**
     * @return the server-wide patch directory, or null if it is not known
     */
    public static File getServerPatchDir() {
        // Same precedence as the last two steps of getPatchDir, but the directory need not exist.
        String p = System.getProperty(SP_patchDir, "");
        if (!p.isEmpty()) {
            return new File(p);
        } else {
            File jazzHome = getJazzHome();
            if (jazzHome != null) {
                return new File(jazzHome.getParentFile(), "patch");
            }
        }
        return null;
    }

    /**
     * @return the PatchProperties object for this application context
     */
    public static PatchProperties getPatchProperties() throws IOException {
        // With no config dir the parent is null, so the file name resolves against the working
        // directory. Repotools keeps its own record so it does not overwrite the server's.
        File ppf = new File(PatchUtils.getAppConfigDir(), isRepoTools() ? FILE_patch_repotools_properties : FILE_patch_properties);
        return new PatchProperties(ppf);
    }

    /**
     * @return true if repo tools context
     */
    protected static boolean isRepoTools() {
        // Repotools is detected only by the presence of its context-path property.
        if (System.getProperty(SP_contextPathPropertyForRepotools) != null) {
            return true;
        }
        return false;
    }

    public static File[] getPatchFiles(File patchDir) {
        if (patchDir == null || !patchDir.exists()) {
            // That's okay, it may not be defined.
            return new File[0];
        }

        // Sorted by file name so the order is stable across starts.
        Map<String, File> zipMap = new TreeMap<String, File>();
        File[] fileList = patchDir.listFiles(zipFilter);
        // listFiles returns null on an I/O error; this is turned into an unchecked exception
        // naming the directory.
        if (fileList == null) {
            throw new RuntimeException(new IOException(patchDir.toString()));
        }

        for (File f : fileList) {
            zipMap.put(f.getName(), f);
        }
        return zipMap.values().toArray(new File[zipMap.size()]);
    }
}
