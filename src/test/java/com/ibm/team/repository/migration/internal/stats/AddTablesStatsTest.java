package com.ibm.team.repository.migration.internal.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

public class AddTablesStatsTest {

	private static final String NAMESPACE = "com.example.model"; //$NON-NLS-1$

	@Test
	public void errorsOfBothStagesAreCountedAndWarningsAreNot() {
		AddTablesStats stats = AddTablesStats.INSTANCE;
		long before = stats.getPostAddTablesErrorCount();

		stats.fireBeginPostAddTables(NAMESPACE);
		stats.fireEndPostAddTables(NAMESPACE, new Status(IStatus.WARNING, NAMESPACE, "slow")); //$NON-NLS-1$
		stats.fireEndPostAddTables(NAMESPACE, Status.OK_STATUS);
		stats.fireEndPostAddTables(NAMESPACE, null);
		assertEquals(before, stats.getPostAddTablesErrorCount());

		stats.fireEndPostAddTables(NAMESPACE, new Status(IStatus.ERROR, NAMESPACE, "failed")); //$NON-NLS-1$
		stats.fireBeginPostAddTablesStage2(NAMESPACE);
		stats.fireEndPostAddTablesStage2(NAMESPACE, new Status(IStatus.ERROR, NAMESPACE, "failed again")); //$NON-NLS-1$

		assertEquals(before + 2, stats.getPostAddTablesErrorCount());
		assertFalse(stats.isAddTablesSuccessful());
	}
}
