/*
 * Records which patch zip files are active by keeping one combined signature string under a single
 * key in a UTF-8 properties file. The constructor creates the file or checks that it is writable,
 * then loads it. The setter and the checks build signatures from each file's name, length and
 * modification time, sorted by name. A change made by setActivePatches stays in memory until save
 * rewrites the whole file.
 */
package com.ibm.team.osgi.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A class to encapsulate access to the patch.properties file
 *
 */
public class PatchProperties {

    private File file;
    private Properties properties;

    private static final String PROP_activePatches = "activePatches";

    // NLS variables
    private static final String NLS_couldNotCreateFile =
        "PatchProperties.couldNotCreateFile";
    private static final String NLS_couldNotModifyFile =
        "PatchProperties.couldNotModifyFile";

    /**
     * Fails early, with a localized message, when the file cannot be created or an existing one is
     * not writable; a newly created empty file loads as no properties.
     */
    protected PatchProperties(File file) throws IOException {
        this.file = file;

        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException(PatchUtils.getLocalizedMessage(
                            NLS_couldNotCreateFile, file.getAbsolutePath()));
            }
        } else {
            if (!file.canWrite()) {
                throw new IOException(PatchUtils.getLocalizedMessage(
                            NLS_couldNotModifyFile, file.getAbsolutePath()));
            }
        }

        properties = new Properties();
        Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            properties.load(r);
        } finally {
            r.close();
        }
    }

    protected void setActivePatches(File[] patchFiles) {
        properties.put(PROP_activePatches, getPatchSignatures(patchFiles));
    }

    /**
     * Exact string match; a missing key counts as empty, so an empty array matches a file with no
     * entry.
     */
    protected boolean isSameActivePatches(File[] patchFiles) {
        return properties.getProperty(PROP_activePatches, "").equals(
                getPatchSignatures(patchFiles));
    }

    /**
     * Plain substring search over the stored list, with no split on commas.
     */
    public boolean isActive(File patchFile) {
        return properties.getProperty(PROP_activePatches, "").contains(
                getSignature(patchFile));
    }

    /**
     * Any change in size or timestamp changes the signature, e.g. "a.zip|2048|5000".
     */
    protected String getSignature(File f) {
        return f.getName() + '|' + f.length() + '|' + f.lastModified();
    }

    /**
     * The TreeMap sorts by name so the same set in any order gives the same string; of two files
     * with one name, the later wins. Example: "a.zip|1|2,b.zip|3|4".
     */
    private String getPatchSignatures(File[] files) {
        Map<String, File> m = new TreeMap<String, File>();
        for (File f : files) {
            m.put(f.getName(), f);
        }
        StringBuilder sb = new StringBuilder();
        Iterator<File> i = m.values().iterator();
        while (i.hasNext()) {
            File f = i.next();
            sb.append(getSignature(f));
            if (i.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    protected void save() throws IOException {
        // Passing false truncates the file, so properties removed in memory vanish from disk too.
        Writer w = new OutputStreamWriter(new FileOutputStream(file, false),
                                          "UTF-8");
        try {
            properties.store(w, "");
        } finally {
            w.close();
        }
    }
}
