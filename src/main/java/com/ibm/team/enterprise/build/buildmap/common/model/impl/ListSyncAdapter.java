/*
 * Mirrors edits to three list features of a BuildMapImpl into its matching lists of state UUIDs,
 * as an EContentAdapter that receives every change notification. notifyChanged picks the target
 * list from the feature id, then replays the add, remove or set at the same position with each
 * handle's state id. A REMOVE_MANY instead sets a per-list out-of-sync flag, after which that list
 * is no longer updated.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;

public class ListSyncAdapter extends EContentAdapter {
	/**
	 * A single shared adapter; the private constructor prevents other instances.
	 */
	public static final ListSyncAdapter INSTANCE = new ListSyncAdapter();
	
	private ListSyncAdapter() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void notifyChanged(Notification notification) {
		super.notifyChanged(notification);
		
		// Touch notifications change no value, so there is nothing to mirror.
		if (notification.isTouch()) return;
		
		// Feature ids are resolved relative to BuildMapImpl, which gives the numbers tested below.
		int featureId = notification.getFeatureID(BuildMapImpl.class);
		BuildMapImpl buildmap = null;
		
		if (notification.getNotifier() instanceof BuildMapImpl) {
			buildmap = (BuildMapImpl) notification.getNotifier();
		} else {
			return;
		}
		
		List targetList = null;
		
		// Returns true for a list already flagged out of sync and for any untracked feature, so
		// both stop here.
		if (checkOutOfSync(buildmap, featureId)) return;
		
		// 33, 36 and 39 are the input, output and parser output state features of the build map
		if (featureId == 33) {
			targetList = buildmap.getInputStates();
		} else if (featureId == 36) {
			targetList = buildmap.getOutputStates();
		} else if (featureId == 39) {
			targetList = buildmap.getParserOutputStates();
		} else {
			return;
		}
		
		switch (notification.getEventType()) {
			case Notification.ADD :
				targetList.add(getState(notification.getNewValue()));
				break;
			case Notification.ADD_MANY:
				for (Object obj : (Collection) notification.getNewValue()) {
					targetList.add(getState(obj));
				}
				break;
			case Notification.REMOVE :
				// Removing by the notification's position relies on the target list matching the
				// source list index for index.
				targetList.remove(notification.getPosition());
				break;
			case Notification.SET :
				targetList.set(notification.getPosition(), getState(notification.getNewValue()));
				break;
			case Notification.MOVE :
				System.err.println("MOVE: " + notification.getNewValue() + " " + notification.getOldValue());
				break;
			case Notification.UNSET :
				System.err.println("UNSET: " + notification.getNewValue() + " " + notification.getOldValue());
				break;
			case Notification.REMOVE_MANY :
				// Several removals are not replayed one by one; the list is flagged so later
				// changes to it are skipped.
				setOutOfSync(buildmap, featureId);
		}
	}

	private void setOutOfSync(BuildMapImpl buildMap, int featureId) {
	
		switch (featureId) {
			case 33 :
				buildMap.setInputStatesOutOfSync(true);
				return;
			case 36 :
				buildMap.setOutputStatesOutOfSync(true);
				return;
			case 39 :
				buildMap.setParserOutputStatesOutOfSync(true);
				return;
		}
	}
	
	private boolean checkOutOfSync(BuildMapImpl buildMap, int featureId) {
		
		switch (featureId) {
			case 33 :
				return buildMap.isInputStatesOutOfSync();
			case 36 :
				return buildMap.isOutputStatesOutOfSync();
			case 39 :
				return buildMap.isParserOutputStatesOutOfSync();
		}
		// Other features are not tracked and are skipped
		return true;
	}

	private IItemHandle getHandle(Object obj) {
		if (obj instanceof IItemHandle) 
			return (IItemHandle) obj;
		return null;
	}
	
	/**
	 * A value that is not an IItemHandle yields null, so a null entry is stored in the target
	 * list.
	 */
	private UUID getState(Object obj) {
		IItemHandle handle = getHandle(obj);
		if (handle == null) return null;
		return handle.getStateId();
	}
}
