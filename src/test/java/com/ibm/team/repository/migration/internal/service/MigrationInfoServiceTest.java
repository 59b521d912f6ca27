package com.ibm.team.repository.migration.internal.service;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * During an import, a namespace that no migration handler took is given the model version that
 * the exported repository's metadata records for it.
 */
public class MigrationInfoServiceTest {

	@Test
	public void answersTheExportedVersionFromTheRepositoryMetadata() {
		MigrationInfoService service = new MigrationInfoService();
		service.bindRequiredServices(Collections.<String, Object> emptyMap());
		Map<String, String> metadata = Collections.singletonMap("com.example.model", "7"); //$NON-NLS-1$ //$NON-NLS-2$
		service.setRepositoryMetadata(metadata);

		assertEquals("7", service.getExportedModelVersion("com.example.model")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
