/*
 * Keeps the set of copy file area roots and a sandbox-listening flag in instance-scope preferences
 * so they carry over between sessions. On construction a background job loads the stored entries,
 * tries to register each one with the sharing manager, and registers the workspace root location
 * too. It then subscribes as a listener and reconciles the stored set with what is actually
 * registered, dropping entries that failed. Later change events add or remove roots and flip the
 * flag, and preferences are rewritten only when something actually changed; both are guarded by
 * the instance lock.
 */
package com.ibm.team.filesystem.rcp.ui.internal;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class SandboxPersistence implements ICopyFileAreaListener {

    /**
     * Preference key for newline-separated entries: hfs locations are stored as portable paths,
     * all others as "storageId:<id>/<location>".
     */
    private final static String SANDBOX_PATHS = "com.ibm.team.filesystem.rcp.core.SandboxPaths"; //$NON-NLS-1$
    /**
     * Preference key holding "true" or "false".
     */
    private final static String SANDBOX_LISTENING = "com.ibm.team.filesystem.rcp.core.SandboxListening"; //$NON-NLS-1$

    /**
     * Loaded lazily by getPersistedCopyFileAreas and null until then; the listener is added only
     * after loading, so change always sees a non-null set.
     */
    private Collection<ILocation> copyFileAreas;
    /**
     * Becomes true on load only when the stored value is exactly "true".
     */
    private boolean sandboxListening = false;
    
    public SandboxPersistence() {
        initialize();
    }
    	
	private void initialize() {
		new Job(com.ibm.team.filesystem.rcp.core.internal.Messages.SandboxPersistence_0) { 
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ISharingManager sharingManager = FileSystemCore.getSharingManager();
				Collection<ILocation> paths = getPersistedCopyFileAreas();
				// One unit per stored path, one for enabling listening and one for the workspace
				// root; the listening unit goes unused when the flag is off.
				SubMonitor progress = SubMonitor.convert(monitor, paths.size() + 2);
				// The flag was set by getPersistedCopyFileAreas just above, so this reads the
				// stored value.
				if(sandboxListening) {
				    try {
                        sharingManager.enableSandboxListening(progress.newChild(1));
                    } catch (FileSystemException e) {
                        StatusUtil.log(this, e);
                    }
				}
				List<ILocation> toRemove = new ArrayList<ILocation>();
			    for (ILocation path : paths) {
    				// paths is the live copyFileAreas set, so failures are collected and removed
    				// after the loop; removing them here would break the iteration.
    				if (!ensureRegistererd(path, true, progress.newChild(1)))
    					toRemove.add(path);
    			}
                IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			    // Failures for the workspace root are not logged, and the root is never added to
			    // the stored set.
			    ensureRegistererd(new PathLocation(workspace), false, progress.newChild(1)); 
				// Holding the lock means a change event fired right after addListener waits until
				// reconciliation and the write are done.
				synchronized (this) {
					sharingManager.addListener(SandboxPersistence.this);
					boolean needsWrite = false;
					// Merges in sandboxes registered elsewhere, including those registered above.
					for (ISandbox s : sharingManager.getRegisteredSandboxes()) {
						needsWrite |= addCopyFileArea(s.getRoot());
					}
					for (ILocation path : toRemove) {
						needsWrite |= removeCopyFileArea(path);
					}
					if (needsWrite)
						write();
				}
				progress.done();
				return Status.OK_STATUS;
			}
			// Returns true if the location is already found or registration succeeds; a
			// FileSystemException is logged only when logFailure is set, while a RuntimeException
			// is always logged, and both count as failure.
			private boolean ensureRegistererd(ILocation path, boolean logFailure, SubMonitor progress) {
				ISharingManager sharingManager = FileSystemCore.getSharingManager();
			    boolean registered = true;
                // A null here means not yet registered, so a sandbox obtained with false is then
                // passed to register.
                ISandbox sandbox = sharingManager.getSandbox(path, true);
				if (sandbox == null) {
                    registered = false;
					try {
						sharingManager.register(sharingManager.getSandbox(path, false), true, progress);
                        registered = true;
                    } catch (FileSystemException e) {
                    	if(logFailure)
                    		StatusUtil.log(this, e);
                    } catch (RuntimeException e) {
                        StatusUtil.log(this, e);
                    }
                }
			    return registered;
			}
		}.schedule();
	}
	
    private synchronized Collection<ILocation> getPersistedCopyFileAreas() {
    	if (copyFileAreas == null) {
    		String paths = getPreferences().get(SANDBOX_PATHS,""); //$NON-NLS-1$
    		String isSandboxListening = getPreferences().get(SANDBOX_LISTENING, ""); //$NON-NLS-1$
    		StringTokenizer tokenizer = new StringTokenizer(paths, "\n"); //$NON-NLS-1$
    		copyFileAreas = new HashSet<ILocation>();
    		while (tokenizer.hasMoreTokens()) {
    			String pathStr = tokenizer.nextToken();
    			if(pathStr.length() > 0) {
    			    ILocation toAdd;
    			    // For example, in "storageId:abc/some/loc", storageBegin is 10, the first '/'
    			    // is at 13, the id is "abc" and the rest is "some/loc".
    			    if(pathStr.startsWith("storageId:")) { //$NON-NLS-1$
    			        int storageBegin = pathStr.indexOf("storageId:") + "storageId:".length(); //$NON-NLS-1$ //$NON-NLS-2$
    			        int storageEnd = pathStr.indexOf('/');
    			        String storageId = pathStr.substring(storageBegin, storageEnd);
    			        String restOfLocation = pathStr.substring(storageEnd + 1);
    			        toAdd = SharingManager.getInstance().getStorageManager(storageId).createLocation(restOfLocation);
    			    } else {
                        IPath path = Path.fromPortableString(pathStr);
                        toAdd = new PathLocation(path);
                    }
    			    // Entries for which the storage manager creates no location are skipped.
    			    if(toAdd != null)
    			        copyFileAreas.add(toAdd);
    			}
    		}
    		if("true".equals(isSandboxListening)) //$NON-NLS-1$
    		    sandboxListening = true;
    	}
    	return copyFileAreas;
    }

	public void dispose() {
		FileSystemCore.getSharingManager().removeListener(this);
	}

	/**
	 * Reason codes follow the inline comments and all other reasons are ignored; flag events count
	 * toward a write only when the value actually flips.
	 */
	public synchronized void change(ICopyFileAreaEvent[] events) {
		boolean needsWrite = false;
		for (ICopyFileAreaEvent event : events) {
    		if (event.getReason() == 9) // copy file area registered
    			needsWrite |= addCopyFileArea(event.getCopyFileAreaRoot());
    		else if (event.getReason() == 10) // copy file area unregistered
    			needsWrite |= removeCopyFileArea(event.getCopyFileAreaRoot());
    		else if (event.getReason() == 11) { // sandbox listening enabled
    			needsWrite |= !sandboxListening;
    			sandboxListening = true;
    		} else if (event.getReason() == 12) { // sandbox listening disabled
    			needsWrite |= sandboxListening;
    			sandboxListening = false;
    		}
		}
		if (needsWrite)
			write();
	}

	/**
	 * The return value tells callers whether preferences need rewriting.
	 */
	private boolean removeCopyFileArea(ILocation copyFileAreaRoot) {
		if (copyFileAreas.contains(copyFileAreaRoot)) {
			copyFileAreas.remove(copyFileAreaRoot);
			return true;
		}
		return false;
	}

	private boolean addCopyFileArea(ILocation copyFileAreaRoot) {
	    IPath copyFileAreaPath = (IPath) copyFileAreaRoot.getAdapter(IPath.class);
	    // The workspace root is excluded because initialize registers it again on every start.
	    if(copyFileAreaPath != null && copyFileAreaPath.equals(ResourcesPlugin.getWorkspace().getRoot().getLocation())) {
	        return false;
	    }
		if (!copyFileAreas.contains(copyFileAreaRoot)) {
			copyFileAreas.add(copyFileAreaRoot);
			return true;
		}
		return false;
	}

	private void write() {
		try {
			Preferences preferences = getPreferences();
			// An empty set removes the key, and on the next load a missing key reads as "" and
			// yields no entries.
			if (copyFileAreas.size() != 0) {
				StringBuffer buffer = new StringBuffer();
				for (ILocation cfa : copyFileAreas) {
				    // Mirrors the parsing in getPersistedCopyFileAreas; an hfs location with no
				    // IPath adapter is left out of the output.
				    if("com.ibm.team.filesystem.hfs".equals(cfa.getStorageId())) { //$NON-NLS-1$
				        IPath path = (IPath) cfa.getAdapter(IPath.class);
				        if(path != null) {
				            buffer.append(path.toPortableString());
				            buffer.append('\n');
				        }
				    } else {
				        buffer.append("storageId:"); //$NON-NLS-1$
				        buffer.append(cfa.getStorageId());
				        buffer.append('/');
				        buffer.append(cfa.toString());
				        buffer.append('\n');
				    }
                }
				preferences.put(SANDBOX_PATHS, buffer.toString());
			} else {
				preferences.remove(SANDBOX_PATHS);
			}
			if(!sandboxListening) {
			    preferences.put(SANDBOX_LISTENING, "false"); //$NON-NLS-1$
			} else {
			    preferences.put(SANDBOX_LISTENING, "true"); //$NON-NLS-1$
			}
			// Persists to the backing store; if this fails the error is logged and the in-memory
			// state is kept.
			preferences.flush();
		} catch (BackingStoreException e) {
			StatusUtil.log(this, e);
		}
	}

	private Preferences getPreferences() {
		// The node is named after this bundle's symbolic name.
		return new InstanceScope().getNode(FileSystemResourcesPlugin.getDefault().getBundle().getSymbolicName());
	}
}
