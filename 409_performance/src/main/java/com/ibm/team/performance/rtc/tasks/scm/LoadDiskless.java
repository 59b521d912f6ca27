/*
 * Reads every file of one workspace component over the network into memory without writing it to
 * disk, to exercise content retrieval. On the first run, buildCache walks the component's folder
 * tree and fetches each file item and its content descriptor into a path-sorted map. That map is
 * stored in the user state's object map, so later runs reuse it and go straight to loadContents.
 * When counters are enabled, saveCounters snapshots server counters before a cache build and
 * around each load.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * LoadDiskless
 * 
 * Reads the contents of all files in the workspace component over the network
 * without writing them to disk.
 * 
 */
public class LoadDiskless extends RTCBaseTask implements SCMInterface {

	private IFileContentManager contentManager;

	private ITeamRepository repo;

	private RTCUserState.RepositoryDetails details;

	/**
	 * Keyed by full path, and a TreeMap so loadContents visits files in sorted path order.
	 */
	private TreeMap<String, FileItemRecord> itemMap; 

	private String className;

	// Output location for counter log files.
	private static String baseDir = null; 
	/**
	 * Static, so the setting is shared by all instances; counter files are written only while it
	 * is true.
	 */
	private static Boolean enableCounters = false;
	/**
	 * Static, so counter file names keep increasing across runs and instances in the same JVM.
	 */
	private static int counter = 0; // used to increment counter log file names.

	private static LogLevel logLevel = LogLevel.FINE;

	@Override
	protected String run(String[] args) throws Exception {
		className = getClass().getSimpleName();
		details = getRepositoryDetails();
		repo = userState.teamRepository;
		contentManager = FileSystemCore.getContentManager(repo);

		String cacheName = className + ".itemMap"; // used to cache fetched data to improve performance.
		
		// The cache key uses the simple class name, so a subclass would get its own cache entry.
		itemMap = (TreeMap<String, FileItemRecord>) baseUserState.objectMap.get(cacheName);
		if (itemMap == null) {
			// Called while itemMap is still null, which makes saveCounters delete old counter
			// files first.
			saveCounters("BuildCache");
			buildCache();	
			// Stash it for reuse.
			baseUserState.objectMap.put(cacheName, itemMap);
		} 

		saveCounters("BeforeLoad");
		loadContents();
		saveCounters("AfterLoad");
		return null;
	}

	/**
	 * Build a cache of the component's files before we try to exercise the loading over the network
	 * reads the list of files, and fetches and stashes their relevant details. 
	 * @throws Exception
	 */
	private void buildCache() throws Exception {
		itemMap = new TreeMap<String, FileItemRecord>();

		IWorkspaceHandle wsh = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo,
				UUID.valueOf(details.workspaceId), null);
		IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
				repo, UUID.valueOf(details.componentId), null);
		IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo)
				.getWorkspaceConnection(wsh, null);

		// The map holds root child entries keyed by component id; only the entry whose key equals
		// details.componentId is walked.
		Map<UUID, Map<String, IVersionableHandle>> entries = connection.configuration()
				.childEntriesForRoots(null);
		Iterator<UUID> keys = entries.keySet().iterator();
		while (keys.hasNext()) {
			UUID key = (UUID) keys.next();

			if (key.equals(component.getItemId())) {
				infoLog(logLevel, className + ".buildCache: initializing "+details.componentName);
				Map<String, IVersionableHandle> entry = entries.get(key);
				// we now basically process children of this component.
				Iterator<String> keys2 = entry.keySet().iterator();
				while (keys2.hasNext()) {
					String name = (String) keys2.next();
					IVersionableHandle item = (IVersionableHandle) entry.get(name);
					walkItems(name, item, connection, component);
				}
			}
		} 
	}

	private void walkItems(String name, IVersionableHandle item, IWorkspaceConnection connection,
			IComponentHandle component) throws Exception {
		IItemType type = item.getItemType();
		String typeName = type.getName();
		// Items are split by type name: folders are recursed into, plain files are fetched, and
		// any other resource type is skipped.
		boolean isFolder = typeName.equals("Folder");

		ResourceType remoteType = ResourceType.getResourceType(item);

		if (isFolder) {
			// recurse to the folders contents and walk them
			Map<String, IVersionableHandle> children;
			if (connection instanceof IWorkspaceConnection) {
				children = connection.configuration(component).childEntries((IFolderHandle) item, null);
			}
			else {
				children = ((IBaselineConnection)connection).configuration().childEntries((IFolderHandle) item, null);				
			}
			for (Map.Entry<String, IVersionableHandle> entry2 : children.entrySet()) {
				String name2 = entry2.getKey();
				IVersionableHandle handle = entry2.getValue();

				// The child's key is built from the parent path and the child name, so map keys
				// carry the full path down the tree.
				walkItems(su.fn(name, name2), handle, connection, component);
			}
		} else {
			if (remoteType == ResourceType.FILE) {
				try {
					IFileItemHandle handle = (IFileItemHandle) item;
					StateId<IFileItem> state = new StateId<IFileItem>(handle);
					// Fetches the full file item state, whose content descriptor is what
					// loadContents later retrieves.
					IFileItem fileItem = (IFileItem) RepoFetcher.fetchItem(repo, state, null);

					IFileContent fileContents = fileItem.getContent();
					itemMap.put(name, new FileItemRecord(name, handle, fileItem, fileContents));
				} catch (TeamRepositoryException exception) { 
					// Failing to fetch any one file aborts the build; the rethrow leaves run
					// before the put, so a partial map is never cached.
					infoLog(LogLevel.ALWAYS, 
							className+".walkItems:Unable to build cache, can't find remote file item " + name);
					// this is fatal!
					baseUserState.fatalError = true;
					throw exception;
				}
			}
		}
	}

	/**
	 * Load the file contents - 
	 * @throws TeamRepositoryException
	 */
	private void loadContents() throws TeamRepositoryException {
		infoLog(logLevel, className + ".loadContents: Starting");

		int fileCount = 0;
		int totalSize = 0;
		Iterator<String> iterator = itemMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			FileItemRecord record = itemMap.get(key);

			// The estimated converted length feeds both the running total and the buffer's initial
			// capacity.
			long size = record.contents.getEstimatedConvertedLength();
			totalSize += size;
			fileCount++;
			
			// read content to a baos to verify reading works
			// Note we are not actually writing it out
			ByteArrayOutputStream remoteBytes = new ByteArrayOutputStream(
					(int) size);

			// Content is streamed into the in-memory buffer, which is dropped at the end of the
			// iteration.
			contentManager.retrieveContent(record.handle, record.contents, 
					remoteBytes, null);	
			// count bytes rather then converting to string.
			remoteBytes.size();
		}		
		
		// Integer division: 3,000,000 bytes is reported as 2 MBytes, and any total under 1,048,576
		// bytes as 0.
		infoLog(logLevel, className + ".loadContents: retrieved "+fileCount+" files, total size "+totalSize/1048576+" MBytes");
	}
	

	private void saveCounters(String name) throws Exception  {
		if (enableCounters) {
			// Computed once and kept in the static field for later calls.
			if (baseDir == null) {
				String tempDir = Configuration.getPath("PATH_OUTPUT_DIR");
				baseDir = su.fn(tempDir, className +".ccm");
			}

			// Clean up old traces
			if (itemMap == null) {
				infoLog(logLevel, className + ".saveCounters: Deleting old");
				FileSystemUtils.deleteDir(new File(baseDir));
			}

			// Record the RTC Counters
			File baseDirFile = new File(baseDir);
			if (!baseDirFile.exists()) {
				baseDirFile.mkdirs();
			}

			// Retrieving the contents of a servlet requires a "GET /service/com.ibm.team..."
			String stats = httpGet("/service/com.ibm.team.repository.service.internal.counters.ICounterContentService", String.format(""));
			// E.g. CounterContentServer_BeforeLoad_3.html, where 3 is the running counter before
			// it is incremented.
			String fileName = su.fn(baseDir, "CounterContentServer_"+name+"_"+(counter++)+".html");
			infoLog(logLevel,className + ".saveCounters: Writing "+fileName);
			FileSystemUtils.writeFile(fileName, stats);
		}
	}

	/**
	 * basic record
	 *
	 */
	private class FileItemRecord {

		String name;

		IFileItemHandle handle;

		IFileItem item;

		IFileContent contents;

		/**
		 * Holding the handle, item and content together lets loadContents retrieve bytes without
		 * fetching items again.
		 */
		FileItemRecord(String name, IFileItemHandle handle, IFileItem item, IFileContent contents) {
			this.name = name;
			this.handle = handle;
			this.item = item;
			this.contents = contents;
		}

	}
	
}
