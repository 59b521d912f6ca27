/*
 * Keeps a UTF-8 properties file that records a signature of the active patch files and a
 * comma-separated set of provisioned names. The constructor creates or opens the file and loads
 * both values. The other methods change only the in-memory state, and nothing reaches disk until
 * save rewrites the whole file. isSameActivePatches compares a patch set against the stored
 * signature, and setActivePatches records a new one.
 */
package com.ibm.team.repository.server.servletbridge;

import com.ibm.team.repository.server.servletbridge.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class PatchProperties {
    
    private Properties properties;
    private File file;
    private Set<String> provisioned;
    
    private static final String PROP_activePatches = "activePatches";
    private static final String PROP_provisioned = "provisioned";
    
    private static final String NLS_couldNotCreateFile = "PatchProperties.couldNotCreateFile";
    private static final String NLS_couldNotModifyFile = "PatchProperties.couldNotModifyFile";
    
    /**
     * Throws a localized IOException before anything is read if a missing file cannot be created
     * or an existing one is not writable.
     */
    protected PatchProperties(File file) throws IOException {
        provisioned = new LinkedHashSet<String>();
        this.file = file;
        
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException(Messages.getServerString(NLS_couldNotCreateFile, file.getAbsolutePath()));
            }
        } else {
            if (!file.canWrite()) {
                throw new IOException(Messages.getServerString(NLS_couldNotModifyFile, file.getAbsolutePath()));
            }
        }
        
        properties = new Properties();
        Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            properties.load(r);
        } finally  {
            r.close();
        }
        
        // An absent or empty property gives an empty set; otherwise "a,b,a" becomes [a, b], with
        // the LinkedHashSet dropping the repeat and keeping first-seen order.
        String provs = properties.getProperty(PROP_provisioned, "");
        if (!provs.isEmpty()) {
            provisioned.addAll(Arrays.asList(provs.split(",")));
        }
    }
    
    protected void setActivePatches(File[] patches) {
        properties.put(PROP_activePatches, getPatchSignatures(patches));
    }
    
    protected boolean isSameActivePatches(File[] patches) {
        return properties.getProperty(PROP_activePatches, "").equals(getPatchSignatures(patches));
    }
    
    /**
     * Replaces every recorded name with this single one.
     */
    protected void setProvisioned(String serverName) {
        provisioned.clear();
        provisioned.add(serverName);
    }

    protected boolean isProvisioned(String serviceID) {
        return provisioned.contains(serviceID);
    }
    
    protected void addProvisioned(String serverName) {
        provisioned.add(serverName);
    }

    protected void removedProvisioned(String serverName) {
        provisioned.remove(serverName);
    }
    
    //sort on file name instead of random file-list ordering, calculate list string
    private String getPatchSignatures(File[] files) {
        // Keying by name sorts the files, so the same set gives the same string whatever order the
        // array came in, and two files with the same name keep only the last. For example, b.jar
        // (10 bytes) and a.jar (5 bytes) give "a.jar|5|t1,b.jar|10|t2", where t1 and t2 are the
        // modification times. An empty array gives "", which matches the default when no signature
        // is stored.
        Map<String, File> filesByName = new TreeMap<String, File>();
        for (File f : files) {
            filesByName.put(f.getName(), f);
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<File> i = filesByName.values().iterator(); i.hasNext();) {
            File f = i.next();
            sb.append(f.getName()).append('|').append(f.length()).append('|').append(f.lastModified());
            if (i.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    // Persist the properties
    protected void save() throws IOException{
        // Apply the current provisioned set to the properties
        StringBuilder sb = new StringBuilder();
        // Joins the set with commas in insertion order, the reverse of the constructor's split; an
        // empty set stores an empty value, which reads back as no names.
        for(Iterator<String> i = provisioned.iterator(); i.hasNext();) { 
            sb.append(i.next());
            if (i.hasNext()) {
                sb.append(",");
            }
        }
        properties.setProperty(PROP_provisioned, sb.toString());
        // Passing false for append truncates the file, so each save rewrites every property,
        // activePatches included.
        Writer w = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"); //$NON-NLS-1$
        try {
        	properties.store(w, ""); //$NON-NLS-1$
        } finally {
        	w.close();
        }
    }

}
