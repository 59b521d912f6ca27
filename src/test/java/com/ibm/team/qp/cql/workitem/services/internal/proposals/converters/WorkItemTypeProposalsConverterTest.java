package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IWorkItemTypeValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

public class WorkItemTypeProposalsConverterTest {

	private static IWorkItemType type(String id, String name) {
		IWorkItemType type= mock(IWorkItemType.class);
		when(type.getIdentifier()).thenReturn(id);
		when(type.getDisplayName()).thenReturn(name);
		return type;
	}

	@Test
	public void typesBecomeProposalsSortedByDisplayName() throws Exception {
		IProjectAreaHandle projectArea= mock(IProjectAreaHandle.class);
		ISessionContext session= mock(ISessionContext.class);
		IWorkItemType task= type("task", "Task"); //$NON-NLS-1$ //$NON-NLS-2$
		IWorkItemType defect= type("defect", "Defect"); //$NON-NLS-1$ //$NON-NLS-2$

		IServerLabelProvider labels= mock(IServerLabelProvider.class);
		when(labels.getText(defect)).thenReturn("Defect"); //$NON-NLS-1$
		when(labels.getText(task)).thenReturn("Task"); //$NON-NLS-1$
		when(labels.getImageUrl(defect)).thenReturn(new URL("http://host/defect.gif")); //$NON-NLS-1$
		IServerLabelProviderService labelService= mock(IServerLabelProviderService.class);
		when(labelService.getLabelProvider("type", projectArea, session)).thenReturn(labels); //$NON-NLS-1$
		IWorkItemTypeValuesResolver resolver= mock(IWorkItemTypeValuesResolver.class);
		when(resolver.resolveValuesToLabels(eq("type"), eq(Arrays.asList("defect", "task")), eq(projectArea), any())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.thenReturn(Arrays.asList("Defect", "Task")); //$NON-NLS-1$ //$NON-NLS-2$

		WorkItemTypeProposalsConverter converter= new WorkItemTypeProposalsConverter();
		bind(converter, labelService, IServerLabelProviderService.class);
		bind(converter, resolver, IWorkItemTypeValuesResolver.class);

		List<IProposal> proposals= converter.convert("type", Arrays.asList(task, defect), projectArea, session); //$NON-NLS-1$

		assertEquals(2, proposals.size());
		Proposal first= (Proposal) proposals.get(0);
		Proposal second= (Proposal) proposals.get(1);
		assertEquals("Defect", first.getDisplayString()); //$NON-NLS-1$
		assertEquals("Defect", first.getText()); //$NON-NLS-1$
		assertEquals("defect", first.getAdditionalInfo().get("valueId")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("type", first.getType()); //$NON-NLS-1$
		assertEquals("http://host/defect.gif", first.getIconUrl()); //$NON-NLS-1$
		assertEquals("task", second.getAdditionalInfo().get("valueId")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(null, second.getIconUrl());
	}

	private static void bind(WorkItemTypeProposalsConverter converter, Object service, Class<?> type) {
		converter.bind(service, Collections.<String, Object> singletonMap("objectClass", new Object[] { type.getName() })); //$NON-NLS-1$
	}
}
