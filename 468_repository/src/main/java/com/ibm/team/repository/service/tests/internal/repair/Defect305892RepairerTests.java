/*
 * Runs Defect305892Repairer's repairTables once against the test repository, with the repairer
 * built from the internal transaction service and the component metadata provider manager service.
 * The test passes as long as the repair completes without throwing, since nothing is asserted
 * afterwards.
 */
package com.ibm.team.repository.service.tests.internal.repair;

import com.ibm.team.repository.migration.internal.repair.Defect305892Repairer;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.tests.api.AbstractRepositoryServiceTest;

public class Defect305892RepairerTests extends AbstractRepositoryServiceTest {
	
	public Defect305892RepairerTests(String name) {
		super(name);
	}

	public void testRepair() throws Exception {
		IInternalTransactionService internalTransactionService = getService(IInternalTransactionService.class);
		IComponentMetadataProviderManagerService componentMetadataProviderManagerService = getService(IComponentMetadataProviderManagerService.class);
		Defect305892Repairer repairer = new Defect305892Repairer(internalTransactionService, componentMetadataProviderManagerService);

		repairer.repairTables();
	}
	
}
