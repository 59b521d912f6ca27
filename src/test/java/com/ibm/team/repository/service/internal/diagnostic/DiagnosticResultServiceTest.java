package com.ibm.team.repository.service.internal.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * A test that has no stored result on this node gets a new result item for this node, and the
 * result is saved with its short description filled in.
 */
public class DiagnosticResultServiceTest {

	@Test
	public void newResultIsMadeForThisNodeAndSaved() throws Exception {
		IDistributedOperationService nodes = mock(IDistributedOperationService.class);
		when(nodes.humanReadableNodeId()).thenReturn("node-1"); //$NON-NLS-1$
		IItemQueryResult noRows = mock(IItemQueryResult.class);
		IServerQueryService queries = mock(IServerQueryService.class);
		when(queries.queryItems(any(IItemQuery.class), any(Object[].class))).thenReturn(noRows);
		IRepositoryItemService items = mock(IRepositoryItemService.class);
		when(items.saveItem(any(IManagedItem.class))).thenAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) {
				return invocation.getArguments()[0];
			}
		});
		DiagnosticResultService service = new DiagnosticResultService();
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IDistributedOperationService.class.getName(), nodes);
		services.put(IServerQueryService.class.getName(), queries);
		services.put(IRepositoryItemService.class.getName(), items);
		service.bindRequiredServices(services);

		DiagnosticTestResultItem item = service.getResultEmptyWorkingCopy("com.example.diagnostic"); //$NON-NLS-1$
		assertEquals("com.example.diagnostic", item.getTestId()); //$NON-NLS-1$
		assertEquals("node-1", item.getNodeId()); //$NON-NLS-1$
		assertNull(item.getShortStatusDescription());
		item.setStatus(IDiagnosticTestResult.STATUS_OK);

		DiagnosticTestResultItem saved = (DiagnosticTestResultItem) service.saveResult(item);
		assertEquals("ignored", saved.getShortStatusDescription()); //$NON-NLS-1$
	}
}
