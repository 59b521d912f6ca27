package com.ibm.team.tpt.internal.service.mspimport;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.util.Collections;

import org.junit.Test;

import com.ibm.team.tpt.internal.service.rest.IMSPImportRestService;

/**
 * The scheduled clean-up of the Microsoft Project import deletes the import requests that have
 * gone stale.
 */
public class ImportItemCleanupAsyncTaskTest {

	@Test
	public void deletesStaleImportRequests() throws Exception {
		IMSPImportRestService imports = mock(IMSPImportRestService.class);
		ImportItemCleanupAsyncTask task = new ImportItemCleanupAsyncTask();
		task.bindRequiredServices(Collections.<String, Object> singletonMap(IMSPImportRestService.class.getName(), imports));

		task.runTask();

		verify(imports).deleteStaleImportRequestItems();
	}
}
