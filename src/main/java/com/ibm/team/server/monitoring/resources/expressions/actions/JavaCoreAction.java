package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.links.LinkType;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Same scheme as CoreDumpAction, but it requests a javacore through Dump.JavaDump and matches
 * files starting with "javacore".
 */
public class JavaCoreAction extends AbstractDumpAction {

    private static final String USER_DIR = System.getProperty("user.dir");
    private static final String JAVA_CORE_PREFIX = "javacore";

    private static final String IBM_DUMP_CLASS_NAME = "com.ibm.jvm.Dump";
    private static final String JAVA_DUMP_METHOD_NAME = "JavaDump";

    /**
     * Separate from CORE_LOCK, so a javacore and a system dump can be requested at the same time.
     */
    private static final Object JAVA_LOCK = new Object();
    
    public JavaCoreAction() {
    }

    @Override
    public void doExecute(IActiveResource resource) {
    	/**
         * By design only a single java dump can be created by the JVM at a time, when 
         * attempting to create more than one an exception is thrown, this should only 
         * happen if two issues fire simultaneously on different threads and both
         * actions attempt to create a new java dump.  We synchronize here to ensure
         * that a single java dump will successfully be taken among all java dump threads
         * and subsequent threads will be forced to retake the initial dump snapshot
         * and place a LocalLink pointing to that java dump immediately after the locked
         * code block.
         */
        try {
            // Stays null on JVMs lacking com.ibm.jvm.Dump, and the action then does nothing.
            Class<?> dumpClass = null;
            try {
                dumpClass = Class.forName(IBM_DUMP_CLASS_NAME);
            }
            catch (ClassNotFoundException e) {

            }

            if (dumpClass != null) {
                Method m = dumpClass.getMethod(JAVA_DUMP_METHOD_NAME);
                if (m != null) {
                    // Taken outside the lock, so a javacore written by another thread after this
                    // point counts as new here.
                    File[] before = getCoreDumps();
                    File newCoreDumpFile = null;
                    synchronized(JAVA_LOCK) {
                    	// A javacore produced by a concurrent caller is reused rather than
                    	// requesting another.
                    	newCoreDumpFile = getNewCoreDump(before);
                        if (newCoreDumpFile == null) {
                            /* we're in a new dump instance, time to actually create one */
                            m.invoke(null);
                        }
                    }
                    if (newCoreDumpFile == null) {
                        /* we've grabbed an existing dump instance, need to query the system to
                         * get the new list for comparison, the one performed in the synchronized 
                         * block was locked by the thread beating us in
                         */ 
                        newCoreDumpFile = getNewCoreDump(before);
                    }
                    
                    // No link is added when zero or several new javacore files turned up.
                    if (newCoreDumpFile != null) {
                        resource.addLocalLink(LinkType.JAVA_CORE, this.computeLinkToDumpFile(newCoreDumpFile.getName()));
                    }
                }
            }

        }
        catch (Exception e) {

            // if the class or method can't be found, do nothing.
        }

    }

    /**
     * Returns the only file absent from oldFiles, or null when none or several appeared. For
     * example, two new javacores give null.
     */
    private File getNewCoreDump(File[] oldFiles) {
        File[] newFiles = getCoreDumps();
        
        Set<File> left = new HashSet<File>();
        Set<File> right = new HashSet<File>();
        Set<File> all = new HashSet<File>();
        
        for (File f : oldFiles) {
            left.add(f);
            all.add(f);
        }
        for (File f : newFiles) {
            right.add(f);
            all.add(f);
        }
        List<File> delta = new ArrayList<File>();
        
        for (File f : all) {
            if (!left.contains(f)) {
                delta.add(f);
            }
        }
        
        
        if (delta.size() == 1) {
            File newCoreDumpFile = delta.get(0);

            return newCoreDumpFile;
        }
        return null;
	}

	private static File[] getCoreDumps() {
        // Returns null when USER_DIR cannot be listed. The caller's loops then throw, and the
        // outer catch swallows the exception.
        return new File(USER_DIR).listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                
                return name.startsWith(JAVA_CORE_PREFIX);
            }
        });
    }

    @Override
    public String getId() {
        return "com.ibm.team.server.monitoring.javaCore";
    }

    @Override
    public void changed(IManagedItem abstractManagedItem, ExecutionContext exeContext) {
        
    }

    
}
