package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IDeliverableValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

public class DeliverableProposalConverterTest {

	private static IDeliverable deliverable(String name) {
		IDeliverable deliverable= mock(IDeliverable.class);
		when(deliverable.getName()).thenReturn(name);
		when(deliverable.getItemId()).thenReturn(UUID.generate());
		return deliverable;
	}

	@Test
	public void deliverablesBecomeProposalsSortedByName() throws Exception {
		IProjectAreaHandle projectArea= mock(IProjectAreaHandle.class);
		ISessionContext session= mock(ISessionContext.class);
		IDeliverable beta= deliverable("Beta"); //$NON-NLS-1$
		IDeliverable alpha= deliverable("Alpha"); //$NON-NLS-1$

		IServerLabelProvider labels= mock(IServerLabelProvider.class);
		when(labels.getText(any())).thenReturn("label"); //$NON-NLS-1$
		IServerLabelProviderService labelService= mock(IServerLabelProviderService.class);
		when(labelService.getLabelProvider("foundIn", projectArea, session)).thenReturn(labels); //$NON-NLS-1$
		IDeliverableValuesResolver resolver= mock(IDeliverableValuesResolver.class);
		when(resolver.resolveValuesToLabels(eq("foundIn"), eq(Arrays.asList(alpha, beta)), eq(projectArea), any())) //$NON-NLS-1$
				.thenReturn(Arrays.asList("\"Alpha\"", "\"Beta\"")); //$NON-NLS-1$ //$NON-NLS-2$

		DeliverableProposalConverter converter= new DeliverableProposalConverter();
		converter.bind(labelService, Collections.<String, Object> singletonMap("objectClass", new Object[] { IServerLabelProviderService.class.getName() })); //$NON-NLS-1$
		converter.bind(resolver, Collections.<String, Object> singletonMap("objectClass", new Object[] { IDeliverableValuesResolver.class.getName() })); //$NON-NLS-1$

		List<IProposal> proposals= converter.convert("foundIn", Arrays.asList(beta, alpha), projectArea, session); //$NON-NLS-1$

		assertEquals(2, proposals.size());
		Proposal first= (Proposal) proposals.get(0);
		assertEquals("\"Alpha\"", first.getText()); //$NON-NLS-1$
		assertEquals("deliverable", first.getType()); //$NON-NLS-1$
		assertEquals(alpha.getItemId().getUuidValue(), first.getAdditionalInfo().get("valueId")); //$NON-NLS-1$
		assertEquals("\"Beta\"", ((Proposal) proposals.get(1)).getText()); //$NON-NLS-1$
	}
}
