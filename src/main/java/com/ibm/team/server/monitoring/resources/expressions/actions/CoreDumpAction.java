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
 * Takes a system dump through com.ibm.jvm.Dump when that class exists, and links the new core file
 * to the resource.
 */
public class CoreDumpAction extends AbstractDumpAction {

    private static final String USER_DIR = System.getProperty("user.dir");
    private static final String CORE_DUMP_PREFIX = "core";

    private static final String IBM_DUMP_CLASS_NAME = "com.ibm.jvm.Dump";
    private static final String CORE_DUMP_METHOD_NAME = "SystemDump";

    /**
     * Static, so across all instances only one thread at a time checks for a dump and requests
     * one.
     */
    private static final Object CORE_LOCK = new Object();
    
    public CoreDumpAction() {
    }

    @Override
    public void doExecute(IActiveResource resource) {
        // Every exception, including one from the dump call itself, ends up in the outer catch, so
        // this method never fails its caller.
        try {
            Class<?> dumpClass = null;
            try {
                // On JVMs without this class the action does nothing.
                dumpClass = Class.forName(IBM_DUMP_CLASS_NAME);
            }
            catch (ClassNotFoundException e) {

            }

            if (dumpClass != null) {
                Method m = dumpClass.getMethod(CORE_DUMP_METHOD_NAME);
                if (m != null) {
                    
                    // Snapshot of the core* files taken before any dump, used to spot the file a
                    // dump adds.
                    File[] before = getCoreDumps();
                    /**
                     * By design only a single core dump can be created by the JVM at a time, when 
                     * attempting to create more than one an exception is thrown, this should only 
                     * happen if two issues fire simultaneously on different threads and both
                     * actions attempt to create a new core dump.  We synchronize here to ensure
                     * that a single core dump will successfully be taken among all core dump threads
                     * and subsequent threads will be forced to retake the initial dump snapshot
                     * and place a LocalLink pointing to that core dump immediately after the locked
                     * code block.
                     */
                    File newCoreDumpFile = null;
                    synchronized(CORE_LOCK) {
                        // If another thread's dump has appeared since the snapshot, it is reused
                        // instead of requesting a second one.
                        newCoreDumpFile = getNewCoreDump(before);
                        if (newCoreDumpFile == null) {
                            /* we're in a new core dump instance, time to actually create one */
                            m.invoke(null);
                        }
                    }
                    if (newCoreDumpFile == null) {
                        /* we've grabbed an existing core dump instance, need to query the system to
                         * get the new list for comparison, the one performed in the synchronized 
                         * block was locked by the thread beating us in
                         */ 
                        newCoreDumpFile = getNewCoreDump(before);
                    }
                    
                    // No link is added when the rescan finds zero new files or more than one.
                    if (newCoreDumpFile != null) {
                        resource.addLocalLink(LinkType.CORE_DUMP, this.computeLinkToDumpFile(newCoreDumpFile.getName()));
                        
                    }
                }
            }

        }
        catch (Exception e) {

            // if the class or method can't be found, do nothing.
        }

    }

	/**
	 * Returns the single file present now but absent from oldFiles, or null when there are none or
	 * several. For example, before {core.1} and now {core.1, core.2, core.3} gives null.
	 */
	private File getNewCoreDump(File[] oldFiles) {
		// listFiles returns null when USER_DIR cannot be listed. The loops below then throw, and
		// doExecute's catch ends the action.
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

    /**
     * Any file in USER_DIR whose name starts with "core" counts, not only dumps.
     */
    private static File[] getCoreDumps() {
        return new File(USER_DIR).listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                
                return name.startsWith(CORE_DUMP_PREFIX);
            }
        });
    }
    

    @Override
    public String getId() {
        return "com.ibm.team.server.monitoring.coreDump";
    }

    @Override
    public void changed(IManagedItem abstractManagedItem, ExecutionContext exeContext) {
        
    }

}
