/*
 * Answers the dilemmas of applying accepted changes by delegation, with no state of its own beyond
 * two helpers built from the same shell and title. WarnOutOfSync handles the out-of-sync,
 * ignore-all and collision questions. WarnResolveAsMergedUser handles missing required changes.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.common.ILogicalChange;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class WarnApplyAcceptedUser extends ApplyAcceptedDilemmaHandler {

	private WarnOutOfSync warnOutOfSync;
	private WarnResolveAsMergedUser resolveWithMineHandler;

	public WarnApplyAcceptedUser(Shell shell, String title) {
		warnOutOfSync= new WarnOutOfSync(shell, title);
		resolveWithMineHandler= new WarnResolveAsMergedUser(shell, title);
	}
	
	public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
		return warnOutOfSync.outOfSync(sharesOutOfSync);
	}

	public boolean willIgnoreAllSharesOutOfSync() {
		return warnOutOfSync.willIgnoreAllSharesOutOfSync();
	}

	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
		return warnOutOfSync.collision(collisions, removedShares, sharesOutOfSync);
	}
	
	/**
	 * Returns whatever WarnResolveAsMergedUser decides for the given required changes.
	 */
	public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges) {
		return resolveWithMineHandler.missingRequiredChanges(requiredChanges);
	}
	
}
