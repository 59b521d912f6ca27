/*
 * Starts the out-of-sync cache refresh on demand. init() registers one shared instance once, both
 * as a listener on the sharing manager and for the component sync model's
 * "refreshedRemoteCompleted" events. Either kind of notification leads to OutOfSyncCache.update(),
 * which schedules the rebuild.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.outofsync;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.repository.client.util.IListener;

import java.util.List;

public class OutOfSyncCacheManager implements ICopyFileAreaListener, IListener {

	static OutOfSyncCacheManager INSTANCE;
	
	public static synchronized void init() {
		if (INSTANCE != null) {
			return;
		}
		INSTANCE = new OutOfSyncCacheManager();
		FileSystemCore.getSharingManager().addListener(INSTANCE);
		FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener("refreshedRemoteCompleted", INSTANCE); //$NON-NLS-1$
	}
	
	@Override
	public void change(ICopyFileAreaEvent[] events) {
		boolean doit = false;
		for (ICopyFileAreaEvent event : events) {
			switch (event.getReason()) {
			case 1:
			case 2:
			case 6:
			case 9:
			case 10:
				doit = true;
				break;
			}
		}
		if (doit) {
			updateOutOfSyncShares();
		}
	}
	
	@Override
	public void handleEvents(List events) {
		updateOutOfSyncShares();
	}
	
	private void updateOutOfSyncShares() {
		OutOfSyncCache.get().update();
	}
}
