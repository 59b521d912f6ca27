/*
 * Records and replays regression tests for applying patches to the workspace. generateTestCase
 * snapshots the workspace into an "unpatched" folder, keeps a copy of the patch and its settings,
 * applies the patch, and then stores both a "patched" snapshot and the serialized PatchResult.
 * runTestCase rebuilds the workspace from "unpatched" with the recorded item and component UUIDs,
 * applies the same patch with the stored settings, and compares the workspace and the result
 * against what was recorded. Each snapshot directory has a .uuids properties file that maps child
 * names to item UUIDs, and the snapshot root also has a .components file; both are metadata and
 * are skipped when comparing or copying back.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.ShareTarget;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.preferences.TempFileStore;
import com.ibm.team.repository.rcp.core.utils.FileInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PatchTestUtil {
    /**
     * Properties file at the top of a test directory that holds the patch root path and the
     * ignore-segment count, written by generateTestCase and read by runTestCase.
     */
    private static final String SETTINGS_FILE = ".testSettings"; //$NON-NLS-1$
	/**
	 * Per-directory properties file that maps each child resource name to the UUID of its
	 * versionable item.
	 */
	private static final String UUIDS = ".uuids"; //$NON-NLS-1$
	/**
	 * Written only for the workspace root, so its keys are project names; each value is the UUID
	 * of the component the project belongs to.
	 */
	private static final String COMPONENTS = ".components"; //$NON-NLS-1$
  
    /**
     * Keys inside the settings file; the stored values are plain strings and are parsed back with
     * defaults when the test is run.
     */
    protected static final String PROP_ROOTPATH = "root_path"; //$NON-NLS-1$
    protected static final String PROP_IGNORESEGMENTS = "ignore_segments"; //$NON-NLS-1$

	/**
	 * Names of metadata files that sit inside snapshot directories but are not workspace content,
	 * so comparison and restore must ignore them.
	 */
	private static Set<String> metadataFiles;
	static {
		String[] metadataFilesArray= new String[] {UUIDS, COMPONENTS};
		metadataFiles= new HashSet<String>();
		metadataFiles.addAll(Arrays.asList(metadataFilesArray));
	}
	
	/**
	 * Generates A Test Case
	 * @param targetDirectory the directory to write the test data in
	 * @param patchFile the patch file to test
	 * @param ignoreSegments the number of segments to ignore
	 * @param rootPath the root path of the patch relative to the workspace
	 * @param monitor progress monitor to use
	 */
	public static void generateTestCase(IPath targetDirectory, IPath patchFile, int ignoreSegments, IPath rootPath,
			IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Work is split 10+10+10+30+20+10+10 = 100 across snapshot, patch copy, parse, resolve,
		// apply, second snapshot and result save.
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		try {			
			File targetFile= targetDirectory.toFile();
			if (targetFile.exists())
				targetFile.delete();
			// The pre-patch snapshot must be taken before apply changes the workspace, because it
			// is what runTestCase later restores.
			IPath unpatchedFolder= targetDirectory.append("unpatched"); //$NON-NLS-1$
			copyToTestDir(unpatchedFolder, ResourcesPlugin.getWorkspace().getRoot(), progress.newChild(10));
			IPath patchBackup= targetDirectory.append("testcase.patch"); //$NON-NLS-1$
			copyFile(patchBackup, patchFile, progress.newChild(10));
			
			Properties props= new Properties();
			props.put(PROP_ROOTPATH, rootPath.toString());
			// Stored as text; runTestCase reads it back through getInteger, which falls back to 0
			// if the value is missing or not a number.
			props.put(PROP_IGNORESEGMENTS, ignoreSegments + ""); //$NON-NLS-1$
			File settingsFile= targetDirectory.append(SETTINGS_FILE).toFile();
			saveProperties(settingsFile, props);
			
			FileInputStreamProvider patchContents= new FileInputStreamProvider(patchFile.toFile());
			
			// Parsing, resolving and applying each produce an object that needs disposal; the
			// nested finally blocks release them in reverse order, even when a later step throws.
			ParsedPatch rawOps= ParsedPatch.parse(patchContents, ignoreSegments, rootPath, progress.newChild(10));			
			try {
				ParsedPatch resolvedPatch= rawOps.resolveHunks(progress.newChild(30));
				try {
					PatchResult patchResult= resolvedPatch.apply(progress.newChild(20));
					try {
    					IPath patchedFolder= targetDirectory.append("patched"); //$NON-NLS-1$
						// Snapshot taken after apply has changed the workspace; this is the
						// expected state that runTestCase compares against.
						copyToTestDir(patchedFolder, ResourcesPlugin.getWorkspace().getRoot(), progress.newChild(10));
						savePatchResult(patchResult, targetDirectory.append("result"), progress.newChild(10)); //$NON-NLS-1$
					} finally {
						patchResult.dispose();					
					}
				} finally {
    				resolvedPatch.dispose();				
				}
			} finally {
				rawOps.dispose();
			}
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(PatchTestUtil.class, e));	
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(PatchTestUtil.class, e));
		}
	}

	/**
	 * Serializes the result into a preference tree plus a file store under path/filestore, then
	 * writes the preference tree to path/results; loadPatchResult reads back exactly this layout.
	 */
	private static void savePatchResult(PatchResult patchResult, IPath path, IProgressMonitor monitor) throws CoreException {
	    SubMonitor progress= SubMonitor.convert(monitor, 100);
	    TempFileStore fileStore= new TempFileStore(path.append("filestore")); //$NON-NLS-1$
	    Preferences prefs= PreferencesUtil.createPreferences();
	    patchResult.save(new SerializationContext(prefs, fileStore), progress.newChild(50));
	    File preferenceFile= path.append("results").toFile(); //$NON-NLS-1$
	    try {		    
	        // Creates only the last segment; the parent already exists because copyToTestDir has
	        // called mkdirs on a sibling folder in the same test directory.
	        path.toFile().mkdir();
	        preferenceFile.createNewFile();
	        FileOutputStream outputStream= new FileOutputStream(preferenceFile);
	        try {			    
	    	    PreferencesUtil.writePreference(outputStream, prefs, progress.newChild(50));
	        } finally {			    
	    	    outputStream.close();
	        }
	    } catch (BackingStoreException e) {
	    	throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));	    
	    } catch (IOException e) {
	    	throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));
	    }
	}
	
	/**
	 * Reverses savePatchResult: the preferences are read from path/results, and the PatchResult is
	 * rebuilt from them together with the same filestore directory. A missing results file
	 * surfaces as a CoreException.
	 */
	public static PatchResult loadPatchResult(IPath path, IProgressMonitor monitor) throws CoreException {
	    SubMonitor progress= SubMonitor.convert(monitor, 100);
	    TempFileStore fileStore= new TempFileStore(path.append("filestore")); //$NON-NLS-1$
	    File preferenceFile= path.append("results").toFile(); //$NON-NLS-1$
	    Preferences prefs= PreferencesUtil.createPreferences();
	    FileInputStream inputStream;
	    try {
	        inputStream= new FileInputStream(preferenceFile);
	    } catch (FileNotFoundException e) {
	    	throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));
	    }
	    PreferencesUtil.readPreferences(inputStream, prefs, progress.newChild(50));
	    PatchResult result= new PatchResult(new SerializationContext(prefs, fileStore), progress.newChild(50));
	    return result;
	}
	
	/**
	 * Output comes before input, matching the argument order of InputStreamUtil.copyStream.
	 */
	private static void copyFile(IPath output, IPath input, IProgressMonitor monitor) throws IOException {
	    copyFile(output.toFile(), input.toFile(), monitor);
	}
	
	private static void copyFile(File file, File inputFile, IProgressMonitor monitor) throws IOException {
	    FileOutputStream outputStream= new FileOutputStream(file);
	    FileInputStream inputStream= new FileInputStream(inputFile);
	    try {		    
	        InputStreamUtil.copyStream(outputStream, inputStream, monitor);
	    } finally {		    
		    // Flushes and closes both streams in the finally block, so they are released even when
		    // the copy throws.
		    outputStream.flush();
		    outputStream.close();
		    inputStream.close();
	    }
	}	
	
	/**
	 * The whole replay runs inside a workspace runnable, so its resource changes are batched into
	 * one operation. Work is split 20+10+10+10+30+10+10 = 100.
	 */
	public static void runTestCase(final IPath targetDirectory, IProgressMonitor monitor) throws Exception {
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
			    SubMonitor progress= SubMonitor.convert(monitor, 100);
			    // Every member is removed first so the workspace holds only the restored snapshot;
			    // leftover projects would otherwise show up as extra members in
			    // compareWithTestDir.
			    ResourceUtil.deleteAllMembers(ResourcesPlugin.getWorkspace().getRoot(), progress.newChild(20));
			    
			    IPath unpatchedFolder= targetDirectory.append("unpatched"); //$NON-NLS-1$
			    // A temporary share target is used to share the restored projects with their
			    // recorded components.
			    ShareTarget shareTarget= ShareTarget.createTemp();
			    copyTestDirToWorkspace(ResourcesPlugin.getWorkspace().getRoot(), unpatchedFolder, shareTarget, progress.newChild(10));
			    IPath patchFile= targetDirectory.append("testcase.patch"); //$NON-NLS-1$
			    FileInputStreamProvider patchContents= new FileInputStreamProvider(patchFile.toFile());
			    IPath settingsFile= targetDirectory.append(SETTINGS_FILE);
			    IFileStore target= EFS.getLocalFileSystem().getStore(settingsFile);
			    Properties settings= loadProperties(target);
			    // With no settings file, or with missing keys, the root path becomes an empty Path
			    // and the ignore count becomes 0.
			    IPath rootPath= new Path(settings.getProperty(PROP_ROOTPATH, "")); //$NON-NLS-1$
			    int ignoreSegments= getInteger(settings, PROP_IGNORESEGMENTS, 0);
			    ParsedPatch rawOps= ParsedPatch.parse(patchContents, ignoreSegments, rootPath, progress.newChild(10));			
			    try {
			    	ParsedPatch resolvedPatch= rawOps.resolveHunks(progress.newChild(10));
			    	try {
			    		PatchResult patchResult= resolvedPatch.apply(progress.newChild(30));
			    		try {
			    		    IPath patchedFolder= targetDirectory.append("patched"); //$NON-NLS-1$
			    			// The file tree is checked first; any difference throws right away, so
			    			// the stored result is loaded only when the files match.
			    			Collection<IStatus> diffs= compareWithTestDir(patchedFolder, ResourcesPlugin.getWorkspace().getRoot(), progress.newChild(10));
			    			if (!diffs.isEmpty()) {
			    			    IStatus[] statusArray= new IStatus[diffs.size()];
			    			    diffs.toArray(statusArray);
			    				// The MultiStatus is built with code OK, and the individual
			    				// differences are carried as its children.
			    				throw new CoreException(new MultiStatus(StatusUtil.getPlugin(PatchTestUtil.class), IStatus.OK, statusArray, Messages.PatchTestUtil_6, null));
			    			}
			    			
			    			PatchResult expectedResult= loadPatchResult(targetDirectory.append("result"), progress.newChild(10)); //$NON-NLS-1$
			    			try {			    			    
			    			    // Compares affected paths and the operations per path between the
			    			    // recorded result and the new one.
			    			    diffs= comparePatchResults(expectedResult, patchResult);
			    			    if (!diffs.isEmpty()) {
			    			        IStatus[] statusArray= new IStatus[diffs.size()];
			    			        diffs.toArray(statusArray);
			    			        throw new CoreException(new MultiStatus(StatusUtil.getPlugin(PatchTestUtil.class), IStatus.OK, statusArray, Messages.PatchTestUtil_10, null));
			    			    }
			    			} finally {			    			    
			    			    expectedResult.dispose();
			    			}
			    		} finally {
				    		patchResult.dispose();			    			
			    		}
			    	} finally {
			    		resolvedPatch.dispose();			    		
			    	}
			    } catch (TeamRepositoryException e) {
			    	throw new CoreException(StatusUtil.newStatus(this, e));
			    } catch (IOException e) {
			    	throw new CoreException(StatusUtil.newStatus(this, e));
				} finally {
				    rawOps.dispose();					
				}
			}
		}, monitor);		
	}
	
	/**
	 * Returns the parsed integer or the default: "3" gives 3, while "abc" or a missing key both
	 * give _default.
	 */
	protected static int getInteger(Properties settings, String propertyId, int _default) {
	    String value= settings.getProperty(propertyId);
	    if (value == null)
	        return _default;
	    try {		    
	        return Integer.parseInt(value);
	    } catch (NumberFormatException e) {
	    	return _default;
	    }
	}

	/**
	 * Collects differences between two results. A differing path count is reported once, and then
	 * each observed path missing from the expected set is reported. A path present only in the
	 * expected result shows up only through the count: expected {a,b} and observed {a,c} report c
	 * but not b. Operations are compared as sets, so their order and duplicates are ignored.
	 */
	private static Collection<IStatus> comparePatchResults(PatchResult expectedResult, PatchResult patchResult) {
	    Collection<IStatus> result= new HashSet<IStatus>();
	    Collection<VersionablePath> expectedPaths= expectedResult.getAffectedPaths();
	    Collection<VersionablePath> resultPaths= patchResult.getAffectedPaths();
	    if (expectedPaths.size() != resultPaths.size())
	    	result.add(StatusUtil.newStatus(PatchTestUtil.class, NLS.bind(Messages.PatchTestUtil_7, resultPaths.size() + "", expectedPaths.size() + ""))); //$NON-NLS-1$ //$NON-NLS-2$
	    for (VersionablePath resultPath : resultPaths) {
	        if (!expectedPaths.contains(resultPath))
	            result.add(StatusUtil.newStatus(PatchTestUtil.class, NLS.bind(Messages.PatchTestUtil_8, resultPath.toString())));
	        Collection<PatchOp> expectedOps= expectedResult.getOpsForPath(resultPath);
	        Collection<PatchOp> observedOps= patchResult.getOpsForPath(resultPath);
	        // Copying into HashSets makes the comparison depend on PatchOp equality and hashing
	        // rather than on the collection type returned.
	        HashSet<PatchOp> s1= new HashSet<PatchOp>();
	        HashSet<PatchOp> s2= new HashSet<PatchOp>();
	        s1.addAll(expectedOps);
	        s2.addAll(observedOps);
	        if (!compareSets(s1, s2))
	            result.add(StatusUtil.newStatus(PatchTestUtil.class, NLS.bind(Messages.PatchTestUtil_9, resultPath.toString())));
	    }
	    return result;
    }

	/**
	 * Equal size together with every element of s1 being in s2 is enough to prove the two sets are
	 * equal.
	 */
	private static <T> boolean compareSets(Set<T> s1, Set<T> s2) {
	    if (s1.size() != s2.size())
	    	return false;
	    for (T item : s1) {
	        if (!s2.contains(item))
	            return false;
	    }
	    return true;
    }

	/**
	 * Recursively compares workspace container members with a snapshot directory and returns one
	 * status per difference; an empty collection means they match. Names are matched
	 * case-sensitively through hash maps.
	 */
	private static Collection<IStatus> compareWithTestDir(IPath targetDirectory, IContainer targetContainer, IProgressMonitor monitor) throws CoreException {
		HashSet<IStatus> result= new HashSet<IStatus>();
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		// A child with no entry in .uuids is expected to carry the null item UUID.
		String nullUUID= ItemId.getNullItemUUID().getUuidValue();
		
		try {
			IFileStore target= EFS.getLocalFileSystem().getStore(targetDirectory);
			IResource[] members= targetContainer.members();
			Properties uuids= loadProperties(target.getChild(UUIDS));
			IFileStore[] childStores= target.childStores(IResource.NONE, progress.newChild(1));
			Map<String, IFileStore> childMap= new HashMap<String, IFileStore>();
			
			for (int i= 0; i < childStores.length; i++) {
				IFileStore fileStore= childStores[i];
				String name= fileStore.getName();
				// Metadata files are left out so that they are not counted as missing workspace
				// resources.
				if (!metadataFiles.contains(name))
					childMap.put(name, fileStore);
			}
			
			Map<String, IResource> childResources= new HashMap<String, IResource>();
			for (int i= 0; i < members.length; i++) {
				IResource resource= members[i];
				// Derived resources are skipped, as copyToTestDir never wrote them to disk.
				if (!resource.isDerived())
					childResources.put(resource.getName(), resource);
			}
			// A count mismatch is recorded but does not stop the walk; disk entries that have no
			// workspace counterpart are reported only through this count.
			if (childResources.size() != childMap.size()) {
				result.add(StatusUtil.newStatus(PatchTestUtil.class,
						NLS.bind(Messages.PatchTestUtil_0,
								new String[] { targetContainer.getFullPath().toString(), childResources.size() + "", childMap.size() + "" }))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// One unit per workspace member, and each unit is rescaled to 100: 1 for the item
			// lookup, 1 for fetchInfo, then 98 for recursion or 9+90 for the file compare.
			progress.setWorkRemaining(childResources.size());
			for (Iterator<IResource> it= childResources.values().iterator(); it.hasNext();) {
				SubMonitor iterationProgress= progress.newChild(1).setWorkRemaining(100);
				IResource next= it.next();
				String name= next.getName();
				UUID diskUUID= UUID.valueOf(uuids.getProperty(name, nullUUID));
				IFileStore store= childMap.get(name);
				UUID workspaceItemId= ShareablesUtil.getItem(next, iterationProgress.newChild(1)).getItemUUID();
				// The UUID check runs even when the disk entry is missing, so one resource can
				// produce two statuses.
				if (!diskUUID.equals(workspaceItemId))
					result.add(StatusUtil.newStatus(PatchTestUtil.class,
							NLS.bind(Messages.PatchTestUtil_5, new String[] { next.getFullPath().toString(),
									workspaceItemId.getUuidValue(), diskUUID.getUuidValue() })));
				if (store == null) {
					result.add(StatusUtil.newStatus(PatchTestUtil.class,
							NLS.bind(Messages.PatchTestUtil_1, next.getFullPath().toString())));
				} else {
					IFileInfo info= store.fetchInfo(IResource.NONE, iterationProgress.newChild(1));
    				if (next instanceof IContainer) {
    					IContainer container= (IContainer) next;
    					// A container on one side and a plain file on the other is reported as a
    					// type mismatch, and no deeper comparison is made for that entry.
    					if (!info.isDirectory()) {
    						result.add(StatusUtil.newStatus(PatchTestUtil.class,
    								NLS.bind(Messages.PatchTestUtil_2, next.getFullPath().toString())));
    					} else {
    						result.addAll(compareWithTestDir(targetDirectory.append(name), container, iterationProgress.newChild(98)));
    					}
    				} else if (next instanceof IFile) {
    					IFile file= (IFile) next;
    					if (info.isDirectory()) {
    						result.add(StatusUtil.newStatus(PatchTestUtil.class,
    								NLS.bind(Messages.PatchTestUtil_3, next.getFullPath().toString())));
    					} else {
    						InputStream stream1= file.getContents();
							try {
	    					    InputStream stream2= store.openInputStream(IResource.NONE, iterationProgress.newChild(9));
	    					    try {
	    					        // Contents are compared as byte streams; each stream is closed
	    					        // in its own finally block.
	    					        if (!InputStreamUtil.compareStreams(stream1, stream2, iterationProgress.newChild(90)))
	    								result.add(StatusUtil.newStatus(PatchTestUtil.class,
	    										NLS.bind(Messages.PatchTestUtil_4, next.getFullPath().toString())));
	    					    } finally {
	    					        stream2.close();
	    					    }
	    					} finally {
	    					    stream1.close();
	    					}
    					}
    				}
				}
			}
			
		} catch (IOException e) {
			// IO errors from listing or closing streams are rethrown as CoreException, which
			// discards the differences collected so far.
			throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));	
		}
	    return result;
	}
	
	/**
	 * Public entry point that resolves the source directory on the local file system and restores
	 * it under destination.
	 */
	public static void copyTestDirToWorkspace(IContainer destination, IPath sourceDirectory, ShareTarget workspace, IProgressMonitor monitor) throws CoreException {
	    SubMonitor progress= SubMonitor.convert(monitor, 100);
		IFileStore source= EFS.getLocalFileSystem().getStore(sourceDirectory);
		copyTestDirToWorkspace_(destination, source, workspace, progress.newChild(100));
	}

	/**
	 * For each non-metadata child, creates a folder or a file carrying the UUID recorded in .uuids
	 * (the null UUID if it has none), shares projects with their recorded component, and recurses
	 * into folders.
	 */
	private static void copyTestDirToWorkspace_(IContainer root, IFileStore source, ShareTarget target, SubMonitor progress) throws CoreException {
		IFileStore[] children= source.childStores(IResource.NONE, progress.newChild(1));
		IPath rootPath= root.getFullPath();
		String nullUuidValue= ItemId.getNullItemUUID().getUuidValue();
		
	    Properties uuids= loadProperties(source.getChild(UUIDS));
	    Properties components;
	    // Component mappings exist only at the workspace-root level, where copyToTestDir writes
	    // them; deeper levels use empty properties.
	    if (root instanceof IWorkspaceRoot)
	    	components= loadProperties(source.getChild(COMPONENTS));
	    else
	    	components= new Properties();
	    
    	Location instanceLocation = Platform.getInstanceLocation();
    	IPath defaultRoot;
		try {
			// The sandbox is looked up by the canonical path of the instance location; if
			// canonicalization fails, the raw URL path is used instead.
			String path= new File(instanceLocation.getURL().getPath()).getCanonicalPath();
			defaultRoot= new Path(path);
		} catch (IOException e) {
			defaultRoot= new Path(instanceLocation.getURL().getPath());
		}
		ISharingManager sm = FileSystemCore.getSharingManager();
		ISandbox sandbox = sm.getSandbox(defaultRoot, false);
		    
		progress.setWorkRemaining(children.length);
		for (int i= 0; i < children.length; i++) {
			SubMonitor iterationProgress= progress.newChild(1).setWorkRemaining(100);
			IFileStore next= children[i];
			IFileInfo nextInfo= next.fetchInfo(IResource.NONE, iterationProgress.newChild(1));
			
			String nextName= nextInfo.getName();
			if (!metadataFiles.contains(nextName)) {
				String uuidString= uuids.getProperty(nextName, nullUuidValue);
				UUID uuid= UUID.valueOf(uuidString);
				if (nextInfo.isDirectory()) {
					ItemId<IFolder> nextId= new ItemId(IFolder.ITEM_TYPE, uuid);
					IContainer nextChild= ResourceUtil.getContainer(rootPath.append(nextInfo.getName()));
					CoreShareablesUtil.createFolder(nextChild, nextId, iterationProgress.newChild(1));
					// Only projects whose recorded item ID is not null are shared, and only when
					// the sandbox returns the concrete Shareable type.
					if ((nextChild instanceof IProject) && !nextId.isNull()) {
						IShareable shareable= sandbox.findShareable(nextChild.getFullPath(), true);
						if (shareable instanceof Shareable) {
							Shareable concreteShareable= (Shareable)shareable;
							//share the folder!
							String componentString= components.getProperty(nextName, nullUuidValue);
							UUID component= UUID.valueOf(componentString);
							ItemId<IFolder> folder = nextId;
							// The state ID and the parent folder handle use freshly generated
							// UUIDs, so only the item ID and the component come from the snapshot.
							StateId<IFolder> someState= new StateId(folder, UUID.generate());
							ItemId<IComponent> componentId= new ItemId(IComponent.ITEM_TYPE, component);
							// A project with no .components entry is shared with the null
							// component UUID.
							ISharingDescriptor descriptor= target.setComponent(componentId).asSharingDescriptorFor(someState);
							IFolderHandle parent= (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.generate(), null);
							FileItemInfo itemInfo= new FileItemInfo((IFolderHandle) someState.toHandle(), parent, nextChild.getName(), false);
							SharingManager.getInstance().share(concreteShareable, descriptor, itemInfo, 5, iterationProgress.newChild(10));
							// After 1+1+10 units this rescales what is left to 98, so the
							// recursive call below gets all remaining work, just as in the
							// unshared case where 98 units remain.
							iterationProgress.setWorkRemaining(98);
						}
					} 
					copyTestDirToWorkspace_(nextChild, next, target, iterationProgress.newChild(98));
				} else {
					// Files split the work 50 for opening the snapshot stream and 50 for creating
					// the workspace file with the recorded ID.
					ItemId nextId= new ItemId(IFileItem.ITEM_TYPE, uuid);
					IFile nextFile= ResourceUtil.getFile(rootPath.append(nextInfo.getName()));
					InputStream inputStream= next.openInputStream(IResource.NONE, iterationProgress.newChild(50));
					try {
				    	ShareablesUtil.createFile(nextFile, inputStream, nextId, iterationProgress.newChild(50));
					} finally {
						// The input is closed even when creation fails; a failure to close is
						// rethrown as CoreException.
						try {
	                        inputStream.close();
                        } catch (IOException e) {
	                        throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));
                        }
					}
				}
			}
		}
    }

	/**
	 * Returns empty properties when the file does not exist, so an absent .uuids, .components or
	 * settings file makes every lookup fall back to its default.
	 */
	private static Properties loadProperties(IFileStore uuidFile) throws CoreException {
		Properties uuids= new Properties();
		if (uuidFile.fetchInfo().exists()) {
			try {
				InputStream fos= uuidFile.openInputStream(IResource.NONE, new NullProgressMonitor());
				try {
					uuids.load(fos);
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));
			}
		}
		return uuids;
	}

	/**
	 * Writes a container's non-derived members to disk recursively and records each one's item
	 * UUID and component UUID next to them.
	 */
	public static void copyToTestDir(IPath targetDirectory, IContainer targetContainer, IProgressMonitor monitor) throws CoreException {		
		try {
			IFileStore target= EFS.getLocalFileSystem().getStore(targetDirectory);
			
			File targetDir= targetDirectory.toFile();
			targetDir.mkdirs();
			IResource[] members= targetContainer.members();
			Properties uuids= new Properties();
			Properties components= new Properties();
			// One unit per member, each rescaled to 100: files use 10+89 for the copy, containers
			// use 1+98 for mkdir and recursion, and both use 1 for the item lookup.
			SubMonitor progress= SubMonitor.convert(monitor, members.length);
			for (int i= 0; i < members.length; i++) {
				SubMonitor iterationProgress= progress.newChild(1).setWorkRemaining(100);
				IResource next= members[i];
                if (!next.isDerived()) {
                    // The name is passed through NullUtil.safeString before being used as the file
                    // name and as the properties key.
                    String childName= NullUtil.safeString(next.getName());
                    IFileStore child= target.getChild(childName);			
                    if (next instanceof IFile) {
                        IFile file= (IFile) next;
                        OutputStream outputStream= child.openOutputStream(IResource.NONE, iterationProgress.newChild(10));
                        try {
                            InputStream inputStream= file.getContents();
                            try {
                                InputStreamUtil.copyStream(outputStream, inputStream, iterationProgress.newChild(89));
                            } finally {							
                                inputStream.close();
                            }
                        } finally {
                            outputStream.close();
                        }
                    } else if (next instanceof IContainer) {
                        IContainer container= (IContainer) next;
                        child.mkdir(IResource.NONE, iterationProgress.newChild(1));
                        copyToTestDir(targetDirectory.append(childName), container, iterationProgress.newChild(98));
                    }
                    // The siloed ID supplies both the item UUID and the component UUID; it is
                    // recorded for files and containers alike.
                    SiloedItemId<IVersionable> nextItem= ShareablesUtil.getSiloedItem(next, iterationProgress.newChild(1));
                    uuids.setProperty(childName, nextItem.getItemUUID().getUuidValue());
                    components.setProperty(childName, nextItem.getComponentUUID().getUuidValue());
                }
			}
			// .uuids is written at every level, even for an empty container, while .components is
			// written only for the workspace root, whose members are projects.
			File file= targetDirectory.append(UUIDS).toFile();
			saveProperties(file, uuids);
			if (targetContainer instanceof IWorkspaceRoot) {
				File componentsFile= targetDirectory.append(COMPONENTS).toFile();
				saveProperties(componentsFile, components);
			}
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(PatchTestUtil.class, e));	
		}
	}

	private static void saveProperties(File file, Properties uuids) throws IOException, FileNotFoundException {
		// createNewFile does nothing if the file already exists; opening the FileOutputStream then
		// truncates it before the properties are stored with an empty comment.
		file.createNewFile();
		FileOutputStream fos= new FileOutputStream(file);
		try {
			uuids.store(fos, ""); //$NON-NLS-1$
		} finally {
			fos.close();
		}
	}
}
