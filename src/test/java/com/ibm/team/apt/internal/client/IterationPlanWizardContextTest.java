package com.ibm.team.apt.internal.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The new-plan wizard keeps the choice to always load all execution items in the plan's auxiliary data.
 */
public class IterationPlanWizardContextTest {

	private static IterationPlanWizardContext newContext() {
		return new IterationPlanWizardContext(new ArrayList<IProjectAreaHandle>());
	}

	@Test
	public void alwaysLoadAllExecutionItemsIsKeptInTheAuxiliaryDataStore() {
		IterationPlanWizardContext context = newContext();
		context.setAlwaysLoadAllExecutionItems(true);

		IStore store = context.getAuxiliaryDataStore();
		assertNotNull(store);
		assertTrue(context.getAlwaysLoadAllExecutionItems());
		assertTrue(new PlanConfigurationStore(store).getAlwaysLoadExecutionItems());
	}
}
