/*
 * Tests the OSLC build service catalog and service descriptor handlers through the shared
 * ResourceHandlerRegistry, with the auditable and query services mocked. The query yields three
 * project areas: one initialized and open, one archived, and one not initialized. Only the open
 * one may appear in the catalog as a service provider. Paths are bound from the registry's
 * templates and resolved back to resources, whose representations are chosen by the requested
 * content types. The descriptor handler's configuration supplies the project and consumer-registry
 * URL templates, which the rendered links fill in under the public repository URI.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.UnacceptableMediaTypeException;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

/**
 * The build service catalog answering a request: one service provider per initialized, unarchived
 * project area, each with its service descriptor's links.
 */
public class BuildServiceCatalogResourceTest {

	/**
	 * Handler ids under which both handlers are registered; get looks up their path templates by
	 * these ids.
	 */
	private static final String CATALOG = "com.ibm.team.build.resourceHandler.build.serviceCatalog"; //$NON-NLS-1$
	private static final String DESCRIPTORS = "com.ibm.team.build.resourceHandler.build.serviceDescriptors"; //$NON-NLS-1$

	private IAuditableServer fAuditableServer;
	/**
	 * The one initialized, unarchived area, kept so tests can build its expected links from its
	 * item id.
	 */
	private IProjectArea fOpen;

	@Before
	public void setUp() throws Exception {
		fAuditableServer = mock(IAuditableServer.class);
		when(fAuditableServer.getPublicRepositoryURI()).thenReturn("https://host/ccm"); //$NON-NLS-1$
		fOpen = projectArea("Open Area", true, false); //$NON-NLS-1$
		// The three areas cover each case: kept, archived, and not yet initialized.
		List<IProjectArea> all = Arrays.asList(fOpen, projectArea("Old", true, true), projectArea("New", false, false)); //$NON-NLS-1$ //$NON-NLS-2$
		IServerQueryService queryService = mock(IServerQueryService.class);
		IItemQueryResult result = mock(IItemQueryResult.class);
		when(result.toList()).thenReturn(all);
		// Any query run with empty parameters returns all three areas, and resolving them returns
		// the same list, so any filtering happens in the handler.
		when(queryService.queryItems(any(), eq(IServerQueryService.EMPTY_PARAMETERS))).thenReturn(result);
		when(fAuditableServer.resolveAuditables(eq(all), any(ItemProfile.class), any())).thenReturn(all);
		// Resolving any single handle with the default project area profile gives the open area,
		// so a descriptor request for any id resolves to it.
		when(fAuditableServer.resolveAuditable(any(), eq(ItemProfile.PROJECT_AREA_DEFAULT), any())).thenReturn(fOpen);

		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IAuditableServer.class.getName(), fAuditableServer);
		services.put(IServerQueryService.class.getName(), queryService);
		BuildServiceCatalogResourceHandler catalogHandler = new BuildServiceCatalogResourceHandler();
		// Both handlers take their services from the same map, keyed by interface name.
		catalogHandler.bindRequiredServices(services);
		BuildServiceDescriptorResourceHandler descriptorHandler = new BuildServiceDescriptorResourceHandler();
		descriptorHandler.bindRequiredServices(services);
		Map<String, Object> config = new HashMap<String, Object>();
		// The area name and id placeholders are filled per area; the catalog test expects the name
		// URL-encoded and the id as its plain UUID value.
		config.put("oslc.automation.project.url", "web/projects/{projectAreaName}"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("oslc.automation.consumerRegistry.url", "/consumers/{projectAreaId}"); //$NON-NLS-1$ //$NON-NLS-2$
		descriptorHandler.updateConfigurationProperties(config);

		// Registration goes to the process-wide singleton registry, so it is repeated before each
		// test.
		ResourceHandlerRegistry.getInstance().register(CATALOG, "automation/catalog", catalogHandler); //$NON-NLS-1$
		ResourceHandlerRegistry.getInstance().register(DESCRIPTORS, "contexts/{projectAreaId}/automation/services", descriptorHandler); //$NON-NLS-1$
	}

	private static IProjectArea projectArea(String name, boolean initialized, boolean archived) {
		IProjectArea area = mock(IProjectArea.class);
		when(area.getItemId()).thenReturn(UUID.generate());
		when(area.getName()).thenReturn(name);
		when(area.isInitialized()).thenReturn(initialized);
		when(area.isArchived()).thenReturn(archived);
		return area;
	}

	/**
	 * A request whose only content is its list of acceptable types, in the order given.
	 */
	private static IResourceRequest accepting(final ContentType... types) {
		return new IResourceRequest() {
			public List<ContentType> getRequestedContentTypes() {
				return Arrays.asList(types);
			}
		};
	}

	/**
	 * Turns a handler id and variable values into a resource: the handler's path template is
	 * bound, then resolved through the registry with no request parameters.
	 */
	private static IResource get(String handlerId, Map<String, String> bindings) {
		VariablePath path = ResourceHandlerRegistry.getInstance().getPath(handlerId);
		return ResourceHandlerRegistry.getInstance().getResource(path.bind(bindings), RequestParameters.EMPTY);
	}

	@Test
	public void catalogListsOpenProjectAreas() throws Exception {
		IResource catalog = get(CATALOG, Collections.<String, String> emptyMap());
		String xml = ((XMLHelper) catalog.getRepresentation(accepting(ContentType.XML)).render()).getString();

		String id = fOpen.getItemId().getUuidValue();
		assertTrue(xml, xml.contains("https://host/ccm/oslc/automation/catalog.xml")); //$NON-NLS-1$
		assertTrue(xml, xml.contains("https://host/ccm/oslc/contexts/" + id + "/automation/services.xml")); //$NON-NLS-1$ //$NON-NLS-2$
		// The space in the area name may be encoded as + or %20, so either form is accepted.
		assertTrue(xml, xml.contains("https://host/ccm/web/projects/Open+Area") || xml.contains("https://host/ccm/web/projects/Open%20Area")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(xml, xml.contains("https://host/ccm/consumers/" + id)); //$NON-NLS-1$
		// Splitting on the element name counts opening and closing tags together, and the -1 limit
		// keeps trailing empty parts. One provider gives three parts, and 3 / 2 is 1; two
		// providers would give five parts, and 5 / 2 is 2.
		assertEquals(xml, 1, xml.split("ServiceProvider>", -1).length / 2); //$NON-NLS-1$
		// The archived area's name must not appear anywhere in the output.
		assertFalse(xml, xml.contains("Old")); //$NON-NLS-1$
	}

	@Test
	public void descriptorRefusesOtherContentTypes() throws Exception {
		IResource descriptor = get(DESCRIPTORS, Collections.singletonMap("projectAreaId", fOpen.getItemId().getUuidValue())); //$NON-NLS-1$
		try {
			// Asking only for JSON must fail, and the refused type must be named in the message.
			descriptor.getRepresentation(accepting(ContentType.JSON));
			fail();
		} catch (UnacceptableMediaTypeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("application/json")); //$NON-NLS-1$
		}
		// The OSLC service XML type is accepted, and its links point under the open area's id.
		String xml = ((XMLHelper) descriptor.getRepresentation(accepting(ContentType.OSLC_SERVICE_XML)).render()).getString();
		assertTrue(xml, xml.contains("https://host/ccm/oslc/contexts/" + fOpen.getItemId().getUuidValue() + "/automation/plans")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The id "no-uuid" must end the request in BadRequestException, whether it is raised on lookup
	 * or on reading the title.
	 */
	@Test(expected = BadRequestException.class)
	public void descriptorOfMalformedIdIsBadRequest() throws Exception {
		((BuildServiceDescriptorResource) get(DESCRIPTORS, Collections.singletonMap("projectAreaId", "no-uuid"))).getTitle(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
