package com.ibm.team.apt.internal.common;

import com.ibm.team.foundation.common.util.IMemento;

/**
 * The settings of an iteration plan kept in its auxiliary data store.
 */
public class PlanConfigurationStore {

	/**
	 * The key of the plan's settings in the auxiliary data store.
	 */
	private static final String PLAN_CONFIGURATION = "planConfiguration"; //$NON-NLS-1$

	private static final String ALWAYS_LOAD_EXECUTION_ITEMS = "alwaysLoadExecutionItems"; //$NON-NLS-1$

	private final IStore fStore;

	public PlanConfigurationStore(IStore store) {
		fStore = store;
	}

	/**
	 * Whether the plan loads all its execution items, whatever the plan mode shows; false until set.
	 */
	public boolean getAlwaysLoadExecutionItems() {
		IMemento configuration = fStore.getStore(PLAN_CONFIGURATION, false);
		if (configuration == null) {
			return false;
		}
		Boolean value = configuration.getBoolean(ALWAYS_LOAD_EXECUTION_ITEMS);
		return value != null && value.booleanValue();
	}

	public void setAlwaysLoadExecutionItems(boolean value) {
		fStore.getStore(PLAN_CONFIGURATION, true).putBoolean(ALWAYS_LOAD_EXECUTION_ITEMS, value);
	}
}
