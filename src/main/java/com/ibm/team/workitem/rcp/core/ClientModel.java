package com.ibm.team.workitem.rcp.core;

import com.ibm.team.workitem.rcp.core.activation.IWorkItemActivationManager;
import com.ibm.team.workitem.rcp.core.history.HistoryManager;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;
import com.ibm.team.workitem.rcp.core.internal.activation.WorkItemActivationManager;
import com.ibm.team.workitem.rcp.core.internal.queries.QueriesManager;

/**
 * Manages the client model. public interfaces exposed from
 * this class manage the actual model implementation
 * 
 * The client model is where views and work item editors shall be able to store
 * data that needs to be kept across IDE sessions. Then the data can be restored
 * upon IDE startup. The model is contained in a ClientModelRoot.
 */
public class ClientModel {

	// cmPlugin is an instance of the plugin that has the model
	private static WorkItemRCPCorePlugin fgClientModelPlugin;

	private static HistoryManager fgHistoryManager;

	private static QueriesManager fgQueriesManager;

	// plugin must be initialized
	static {
		// Captured once when the class loads. store() uses it without a null check, while wipe()
		// checks it first.
		fgClientModelPlugin = WorkItemRCPCorePlugin.getDefault();
	}

	/**
	 * call when shutting down client model plugin
	 */
	public static void dispose() {
	}

	// ///////////////////////////////////////////////////////////////
	// Model support
	// ///////////////////////////////////////////////////////////////

	public static IWorkItemActivationManager getWorkItemActivationManager() {
		// Not cached or reset here, so wipe() leaves activation state untouched.
		return WorkItemActivationManager.getInstance();
	}

	public static HistoryManager getHistoryManager() {
		// Created on first request and reused until wipe() clears it.
		if (fgHistoryManager == null) {
			fgHistoryManager = new HistoryManager(fgClientModelPlugin);
		}
		return fgHistoryManager;
	}

	public static QueriesManager getQueriesManager() {
		if (fgQueriesManager == null) {
			fgQueriesManager = new QueriesManager(fgClientModelPlugin);
		}
		return fgQueriesManager;
	}

	/**
	 * Reports whether the manager exists without creating it, unlike getQueriesManager().
	 */
	public static boolean isQueriesManagerInitialized() {
		if (fgQueriesManager != null) {
			return true;
		}
		return false;
	}

	/**
	 * public hook for store
	 */
	public static void store() {
		fgClientModelPlugin.storeClientModel();
	}

	/**
	 * wipe does the following: - wipes the plugin's model - wipes and
	 * releases the history manager - wipes and releases the queries manager
	 */
	public static void wipe() {

		if (fgClientModelPlugin != null) {
			fgClientModelPlugin.wipe();
		}

		if (fgHistoryManager != null) {
			fgHistoryManager.wipe();
			// Dropping the reference makes the next getter build a new, empty manager.
			fgHistoryManager = null;
		}

		if (fgQueriesManager != null) {
			fgQueriesManager.wipe();
			fgQueriesManager = null;
		}

	}

}
