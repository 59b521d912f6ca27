package com.ibm.team.repository.service.internal.diagnostic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.Test;

/**
 * In a cluster, a diagnostic declared as scoped to the node is run by the node-scoped diagnostic
 * task of each node and not by the task that runs diagnostics once for the cluster.
 */
public class ScopedDiagnosticTaskTest {

	@Test
	public void eachTaskRunsTheDiagnosticsOfItsScope() {
		DiagnosticDescriptor nodeScoped = descriptor();

		assertTrue(new NodeScopedDiagnosticTask().isCorrectlyScoped(nodeScoped));
		assertFalse(new ClusterScopedDiagnosticTask().isCorrectlyScoped(nodeScoped));
	}

	private static DiagnosticDescriptor descriptor() {
		IConfigurationElement service = mock(IConfigurationElement.class);
		when(service.getName()).thenReturn("extensionService"); //$NON-NLS-1$
		when(service.getAttribute("componentId")).thenReturn("com.ibm.team.repository.service.diagnostics.properties"); //$NON-NLS-1$ //$NON-NLS-2$
		when(service.getAttribute("implementationClass")).thenReturn("com.ibm.team.repository.service.diagnostics.properties.internal.ServicePropertiesDiagnostic"); //$NON-NLS-1$ //$NON-NLS-2$
		when(service.getChildren()).thenReturn(new IConfigurationElement[0]);
		IConfigurationElement element = mock(IConfigurationElement.class);
		when(element.getName()).thenReturn("diagnostic"); //$NON-NLS-1$
		when(element.getAttribute("title")).thenReturn("Service properties"); //$NON-NLS-1$ //$NON-NLS-2$
		when(element.getAttribute("description")).thenReturn("Checks the properties of the services."); //$NON-NLS-1$ //$NON-NLS-2$
		when(element.getAttribute("clusterPolicy")).thenReturn("SCOPED_TO_NODE"); //$NON-NLS-1$ //$NON-NLS-2$
		when(element.getChildren()).thenReturn(new IConfigurationElement[] { service });
		return new DiagnosticDescriptor(element);
	}
}
