package com.ibm.team.foundation.rcp.core.internal.readstate;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.internal.FoundationRCPCorePlugin;
import com.ibm.team.foundation.rcp.core.internal.PersistentReadStateMap;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateListener;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.foundation.rcp.core.readstate.ReadStateChangeEvent;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;

/**
 * The read state manager of the rich client: keeps, per repository and item, the time up to which
 * the user has read the item, in a {@link PersistentReadStateMap} in this bundle's state location.
 * An item counts as read while its stored time is not older than the state the caller asks about.
 */
public class ReadStateManager implements IReadStateManager {

	/**
	 * Name of the file in the bundle's state location that holds the read states: the name of the
	 * file the map migrates from the resource location (as the favourites file keeps its name).
	 */
	private static final String READ_STATES_FILE = "workitem_read_timestamps.xml"; //$NON-NLS-1$

	private final ListenerList fListeners = new ListenerList();
	private final Object fLock = new Object();
	private PersistentReadStateMap fMap;

	public void addListener(IReadStateListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IReadStateListener listener) {
		fListeners.remove(listener);
	}

	public void markRead(IItem item) {
		markRead(item, item.modified());
	}

	public void markRead(IItemHandle itemHandle, Date time) {
		PersistentReadStateMap map = getMap();
		String repositoryKey = getRepositoryKey(itemHandle);
		if (map == null || repositoryKey == null || time == null)
			return;
		try {
			map.put(repositoryKey, itemHandle.getItemId(), time.getTime());
		} catch (IOException e) {
			log(e);
			return;
		}
		fireReadStateChanged(itemHandle, true);
	}

	public void markUnread(IItemHandle itemHandle) {
		PersistentReadStateMap map = getMap();
		String repositoryKey = getRepositoryKey(itemHandle);
		if (map == null || repositoryKey == null)
			return;
		try {
			map.remove(repositoryKey, itemHandle.getItemId());
		} catch (IOException e) {
			log(e);
			return;
		}
		fireReadStateChanged(itemHandle, false);
	}

	public boolean isMarkedRead(IItem item) {
		return isMarkedRead(item, item.modified());
	}

	/**
	 * With a <code>null</code> date, tells whether any read time is stored for the item.
	 */
	public boolean isMarkedRead(IItemHandle itemHandle, Date latestCreationDate) {
		long stored = getStoredMillis(itemHandle);
		if (stored < 0)
			return false;
		return latestCreationDate == null || stored >= latestCreationDate.getTime();
	}

	/**
	 * @return the time up to which the item was read, or <code>null</code> if none is stored
	 */
	public Date getStoredTime(IItemHandle itemHandle) {
		long stored = getStoredMillis(itemHandle);
		return stored < 0 ? null : new Date(stored);
	}

	/**
	 * Writes the read states out and releases the map; a later use opens the file again.
	 */
	public void dispose() {
		PersistentReadStateMap map;
		synchronized (fLock) {
			map = fMap;
			fMap = null;
		}
		if (map != null) {
			try {
				map.dispose();
			} catch (IOException e) {
				log(e);
			}
		}
	}

	private long getStoredMillis(IItemHandle itemHandle) {
		PersistentReadStateMap map = getMap();
		String repositoryKey = getRepositoryKey(itemHandle);
		if (map == null || repositoryKey == null)
			return -1;
		try {
			return map.get(repositoryKey, itemHandle.getItemId());
		} catch (IOException e) {
			log(e);
			return -1;
		}
	}

	/**
	 * The map is opened on first use, as the bundle's state location is known only once the
	 * plug-in runs; <code>null</code> while it is not running or the file cannot be opened.
	 */
	private PersistentReadStateMap getMap() {
		synchronized (fLock) {
			if (fMap == null) {
				if (FoundationRCPCorePlugin.getDefault() == null)
					return null;
				try {
					File file = new File(FoundationRCPCorePlugin.getBundleContextFileURI(READ_STATES_FILE));
					fMap = new PersistentReadStateMap(file.getAbsolutePath());
				} catch (CoreException e) {
					log(e);
				} catch (IOException e) {
					log(e);
				}
			}
			return fMap;
		}
	}

	/**
	 * The map keys repositories by their id; a repository whose id is not known yet is keyed by its
	 * URI, as the map does for entries of the old format.
	 */
	private String getRepositoryKey(IItemHandle itemHandle) {
		if (itemHandle == null || !(itemHandle.getOrigin() instanceof ITeamRepository))
			return null;
		ITeamRepository repository = (ITeamRepository) itemHandle.getOrigin();
		if (repository.getId() != null)
			return repository.getId().getUuidValue();
		return repository.getRepositoryURI();
	}

	private void fireReadStateChanged(IItemHandle itemHandle, boolean read) {
		ReadStateChangeEvent event = new ReadStateChangeEvent(itemHandle, read);
		Object[] listeners = fListeners.getListeners();
		for (Object listener : listeners) {
			try {
				((IReadStateListener) listener).readStateChanged(event);
			} catch (RuntimeException e) {
				log(e);
			}
		}
	}

	private static void log(Exception e) {
		FoundationLog.log(new Status(IStatus.ERROR, FoundationRCPCorePlugin.PLUGIN_ID, FoundationRCPCorePlugin.CODE_INTERNAL, e.getMessage() == null ? "" : e.getMessage(), e)); //$NON-NLS-1$
	}
}
