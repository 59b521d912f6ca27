/*
 * Keeps, for each repository, a map from item UUID value to the last-read timestamp, loaded lazily
 * from an XML file on the first put, get or remove and written back by a background job 30 seconds
 * after a change. Loading first copies a migration source file over the target when one exists,
 * then parses repository and item elements. Entries that have only a URL are kept under that URL
 * until a repository state listener re-keys them to the repository id. Writes go through a
 * temporary file renamed over the target. After dispose, later access throws
 * IllegalStateException.
 */
package com.ibm.team.foundation.rcp.core.internal;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.UUID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Two locks are used: the instance monitor serializes scheduling and dispose, while fgLock guards
 * reads and writes of fStore.
 */
public class PersistentReadStateMap {
	/**
	 * How many milliseconds to wait before storing the persistent map.
	 */
	public static final int STORE_DELAY = 30000;
	private static final String ATTR_ITEM_TIME = "time"; //$NON-NLS-1$
	private static final String ATTR_ITEM_ID = "id"; //$NON-NLS-1$
	private static final String TAG_ITEM = "item"; ////$NON-NLS-1$
	private static final String ATTR_REPO_URL = "url"; //$NON-NLS-1$
	private static final String ATTR_REPO_ID = "repoid"; //$NON-NLS-1$
	private static final String TAG_REPOSITORY = "repository"; //$NON-NLS-1$
	private static final String TAG_ROOT = "readstates"; //$NON-NLS-1$
	private File fFile;
	/**
	 * Inner maps use UUID string values as keys and Long timestamps as values; outer keys are
	 * repository ids, or URLs for entries still waiting on the state listener; null before init
	 * and after dispose.
	 */
	private Map/* <String,Map<String,Long>> */fStore;
	/**
	 * Non-null while a store is pending; the job clears it in its finally block, and dispose
	 * clears it after joining.
	 */
	private Job fDelayedStoreJob;
	/**
	 * Creates an empty file if none exists; nothing is read until the first access.
	 */
	public PersistentReadStateMap(String filename) throws CoreException, IOException {
		fFile = new File(filename);
		if (!fFile.exists()) {
			fFile.createNewFile();
		}
	}

	/**
	 * @param repositoryId
	 * @param id
	 * @param lastRead
	 * @throws IOException
	 */
	public void put(String repositoryId, UUID id, long lastRead) throws IOException {
		if (!isInitialized()) {
			init();
		}
		synchronized (fgLock) {
			Map map = (Map)fStore.get(repositoryId);
			if (map == null) {
				map = new HashMap();
				fStore.put(repositoryId, map);
			}
			// Replaces any earlier timestamp for the same item; the key is the UUID string,
			// matching what init reads from the id attribute.
			map.put(id.getUuidValue(), new Long(lastRead));
		}
		
		// Schedules a write only if none is pending, so many puts within STORE_DELAY collapse into
		// a single store.
		delayedStore();
	}

	/**
	 * @param url
	 * @param id
	 * @return the last read timestamp, or -1 if none is stored
	 * @throws IOException if we could not create the map of read timestamps
	 */
	public long get(String url, UUID id) throws IOException {
		if (!isInitialized()) {
			init();
		}
		synchronized (fgLock) {
			Map map = (Map)fStore.get(url);
			if (map == null) {
				// An unknown repository and an unknown item both give -1; a stored value is
				// returned as is.
				return -1;
			}
			if (map.containsKey(id.getUuidValue())) {
				return ((Long)map.get(id.getUuidValue())).longValue();
			}
			return -1;
		}
	}

	/**
	 * @param url
	 * @param id
	 * @throws IOException 
	 */
	public void remove(String url, UUID id) throws IOException {	
		if (!isInitialized()) {
			init();
		}
		synchronized (fgLock) {
			Map map = (Map)fStore.get(url);
			if (map == null || map.isEmpty()) {
				return;
			}
			map.remove(id.getUuidValue());
		}
		// Schedules a write even when the id was not present in a non-empty map.
		delayedStore();
	}
	
	private final Object fgLock = new Object();

	/**
	 * Stays true after dispose; together with a null fStore it marks the instance as disposed.
	 */
	private boolean fIsInit = false;

	private boolean isInitialized() {
		if (fIsInit && fStore == null) {
			throw new IllegalStateException("PersistentReadStateMap already disposed"); //$NON-NLS-1$
		}
		return fIsInit;
	}

	public synchronized void dispose() throws IOException {
		synchronized(fgLock) {
			if(fStore == null) {
				return;
			}
		}
		// Cancelling and joining keeps the job's store from running after fStore is set to null,
		// since store iterates fStore.
		if (fDelayedStoreJob != null) {
			fDelayedStoreJob.cancel();
			try {
				fDelayedStoreJob.join();
			} catch (InterruptedException e) {
				// ignore
			}
			fDelayedStoreJob = null;
		}
		// Writes changes made inside the delay window that the cancelled job never saved.
		store();
		synchronized (fgLock) {
			fStore = null;
		}
	}

	private void init() throws IOException {
		synchronized (fgLock) {
			// Runs before the file is opened, so migrated content is what gets parsed.
			migrateFile(fFile);
			FileInputStream input = new FileInputStream(fFile);
			fStore = new HashMap();
			// An empty file, such as the one the constructor creates, yields an empty map without
			// parsing.
			if (input.available() == 0) {
				fIsInit = true;
				input.close();
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			IMemento root;
			try {
				root = XMLMemento.createReadRoot(reader);
			} catch (CoreException e) {
				FoundationRCPCorePlugin.getDefault().log(e);
				input.close();
				if (!fFile.delete()) {
					throw new IOException();
				} else {
					if (!fFile.createNewFile()) {
						throw new IOException();
					}
				}
				fIsInit = true;
				return;
			} finally {
				input.close();
			}
			boolean didSomeMigration = false;
			IMemento[] repoMementos = root.getChildren(TAG_REPOSITORY);
			for (IMemento repoMemento : repoMementos) {
				String repositoryId = repoMemento.getString(ATTR_REPO_ID);
				if (repositoryId == null) {
					// Check for old style persistence.
					String url = repoMemento.getString(ATTR_REPO_URL);
					if (url == null)
						continue;
					// Only URLs that match a repository currently known to the repository service
					// are kept; other entries are dropped and disappear at the next store.
					ITeamRepository repository = getTeamRepository(url);
					if (repository == null)
						continue;
					repositoryId = url;
					// The listener later moves this map from the URL key to the repository id.
					repository.addGenericListener("state", fRepositoryStateListener); //$NON-NLS-1$
				}
				IMemento[] itemMementos = repoMemento.getChildren(TAG_ITEM);
				if (itemMementos != null) {
					Map itemmap = new HashMap();
					fStore.put(repositoryId,itemmap);
					for (IMemento item : itemMementos) {
						String id = item.getString(ATTR_ITEM_ID);
						long time = item.getLong(ATTR_ITEM_TIME);
						itemmap.put(id, Long.valueOf(time));
					}
				}
			}
			if(didSomeMigration)
				delayedStore();
			fIsInit = true;
		}
	}

	private synchronized void delayedStore() {
		if (fDelayedStoreJob == null) {
			fDelayedStoreJob = new DelayedStoreJob();
			fDelayedStoreJob.setSystem(true);
			fDelayedStoreJob.schedule(STORE_DELAY);
		}
	}

	private void store() throws IOException {
		synchronized (fgLock) {
			XMLMemento root = XMLMemento.createWriteRoot(TAG_ROOT);
			for (Iterator iter = fStore.keySet().iterator(); iter.hasNext();) {
				String repourl = (String)iter.next();
				Map map =  (Map)fStore.get(repourl);
				// Repositories with no entries are not written, so removing their last item drops
				// the whole element.
				if (map == null || map.isEmpty())
					continue;
				IMemento repoMemento = root.createChild(TAG_REPOSITORY);
				repoMemento.putString(ATTR_REPO_ID, repourl);
				for (Iterator iter2 = map.entrySet().iterator(); iter2.hasNext();) {
					Map.Entry entry2 = (Map.Entry)iter2.next();
					IMemento itemMemento = repoMemento.createChild(TAG_ITEM);
					itemMemento.putString(ATTR_ITEM_ID, (String)entry2.getKey());
					itemMemento.putLong(ATTR_ITEM_TIME, ((Long)entry2.getValue()).longValue());
				}
			}
			boolean replaced = false;
			String parent= fFile.getParent();
			if(parent != null) {
				try {
					// The temporary file sits in the target's directory, so the rename stays
					// within one directory.
					File tmpData= new File(parent, "data.tmp"); //$NON-NLS-1$
					FileWriter tmpWriter= new FileWriter(tmpData);
					root.save(tmpWriter);
					tmpWriter.close();
					// If the first rename fails, the target is deleted and the rename retried;
					// replaced stays false if that also fails.
					if(!tmpData.renameTo(fFile)) {
						fFile.delete();
						if(tmpData.renameTo(fFile)) {
							replaced= true;
						}
					}
					else {
						replaced= true;
					}
				}
				catch(IOException e) {
					// will then do direct save
				}
			}
			// Direct write when the file has no parent path or the temporary-file route failed.
			if(!replaced) {
				FileWriter writer= new FileWriter(fFile);
				root.save(writer);
				writer.close();
			}
		}
	}

	private ITeamRepository getTeamRepository(String url) {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			// Matches by exact string equality of the repository URI.
			if (repository.getRepositoryURI().equals(url)) {
				return repository;
			}
		}
		return null;
	}

	private class DelayedStoreJob extends FoundationJob {
		public DelayedStoreJob() {
			super(Messages.PersistentReadStateMap_STORING_READ_STATES);
		}

		protected IStatus runProtected(IProgressMonitor monitor) {
			try {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				store();
			} catch (IOException e) {
				return new Status(IStatus.ERROR, "com.ibm.team.hyperlinks", 0, Messages.PersistentReadStateMap_ERROR_STORING_READ_STATES, e); //$NON-NLS-1$
			} finally {
				// Clearing in finally, even after an error, lets the next change schedule a new
				// job.
				fDelayedStoreJob = null;
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Copies the source's bytes over the target, truncating it, then deletes the source; failures
	 * are logged and init goes on with whatever the target holds.
	 */
	private void migrateFile(File file) {
		File fileToMigrate = getMigrationSourceFile();
		if(fileToMigrate == null || !fileToMigrate.exists()) return;
		FileChannel in = null;
		FileChannel out = null;
		try {
			in = new FileInputStream(fileToMigrate).getChannel();
			out = new FileOutputStream(file).getChannel();
			out.transferFrom(in, 0, in.size());
			// The copy is forced to disk before the source is deleted.
			out.force(true);
			in.close();
			fileToMigrate.delete();
		} catch (FileNotFoundException e) {
			FoundationRCPCorePlugin.getDefault().log(e);
		} catch (IOException e) {
			FoundationRCPCorePlugin.getDefault().log(e);
		} finally {
			try {
				if (in != null && in.isOpen()) in.close();
			} catch (IOException e) {
				FoundationRCPCorePlugin.getDefault().log(e);
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				FoundationRCPCorePlugin.getDefault().log(e);
			}
		}
		
	}

	private File getMigrationSourceFile() {
		File migrationSourceFile = null;
		URI toMigrateURI = FoundationRCPCorePlugin.getResourceFileURI("workitem_read_timestamps.xml"); //$NON-NLS-1$
		if(toMigrateURI != null) {
			try {
				migrationSourceFile = new File(toMigrateURI);
			} catch (IllegalArgumentException e) {
				// A workspace on a UNC share (\\host\share\...) gives a file URI with an
				// authority component, which File(URI) rejects. In that case build the
				// path from the platform location instead.
				IPath path = Platform.getLocation();
				// On a non-UNC location the result stays null and no migration happens.
				if (path.isUNC()) {
					String filePath = new StringBuilder(path.toOSString()).append('/').append("workitem_read_timestamps.xml").toString(); //$NON-NLS-1$
					migrationSourceFile = new File(filePath);
				}
			}
		}
		return migrationSourceFile;
	}
	
	private IListener fRepositoryStateListener = new IListener () {
		public void handleEvents(List events) {
			for (Iterator it= events.iterator(); it.hasNext();) {
				ITeamRepository repository= (ITeamRepository)((IEvent)it.next()).getEventSource();
				// This state listener is only added to repositories found through old style persistence.
				if (repository.getId() != null) {
					// Moves the URL-keyed map to the repository id and schedules a store, so the
					// file gets the id form.
					Map map =  (Map)fStore.remove(repository.getRepositoryURI());
					if (map != null) {
						fStore.put(repository.getId().getUuidValue(), map);
						delayedStore();
					}
					// Detaching after the re-key makes this run once per repository.
					repository.removeGenericListener("state", this); //$NON-NLS-1$
				}
			}
		}
	};
}
