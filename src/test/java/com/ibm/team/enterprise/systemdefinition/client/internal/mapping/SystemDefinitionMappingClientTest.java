package com.ibm.team.enterprise.systemdefinition.client.internal.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingService;
import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMappingPair;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;

public class SystemDefinitionMappingClientTest {

	/** The server's store: one document for each type. */
	private static final class StoreService implements ISystemDefinitionMappingService {
		final Map<String, String> documents = new HashMap<String, String>();

		public void saveMapping(String xmlContent, String type) {
			documents.put(type, xmlContent);
		}

		public String getMapping(String type) {
			return documents.get(type);
		}

		public boolean hasPermission() {
			return true;
		}
	}

	private static IClientLibraryContext context(final Object service) {
		return new IClientLibraryContext() {
			public ITeamRepository teamRepository() {
				throw new UnsupportedOperationException();
			}

			public <T> T callCancelableService(IServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException {
				throw new UnsupportedOperationException();
			}

			public Object getServiceInterface(Class serviceInterface) {
				return service;
			}

			public X509Certificate[] getServerCertificatePath() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * A type with nothing stored has no mapping; a saved mapping is stored under its own type and
	 * read back with its pairs, while other types stay empty.
	 */
	@Test
	public void savedMappingIsReadBackUnderItsType() throws Exception {
		StoreService service = new StoreService();
		SystemDefinitionMappingClient client = new SystemDefinitionMappingClient(context(service));
		assertNull(client.getSystemDefinitionMapping("Translator", null));

		UUID src = UUID.generate();
		UUID target = UUID.generate();
		ISystemDefinitionMapping mapping = new SystemDefinitionMapping("Translator");
		mapping.addPair(new SystemDefinitionMappingPair(src, "ASM", target, "ASMNEW"));
		client.save(mapping, null);

		ISystemDefinitionMapping read = client.getSystemDefinitionMapping("Translator", null);
		assertEquals("Translator", read.getType());
		assertEquals(1, read.getPairs().size());
		assertEquals(target, read.getPairs().get(0).getTargetUUID());
		assertEquals(0, read.indexOf(src, "ASM"));
		assertNull(client.getSystemDefinitionMapping("SearchPath", null));
	}
}
