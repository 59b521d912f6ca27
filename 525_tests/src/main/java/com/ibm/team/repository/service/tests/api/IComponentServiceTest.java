/*
 * Checks the component service's registry of installed components, model packages and services
 * against values known for the repository and its test component. Most tests scan a listing and
 * return as soon as the expected entry appears, calling fail if the loop ends without a match.
 * getModelVersion turns a component-to-version map into a client-specific package listing and
 * picks out one model's version by namespace URI.
 */
package com.ibm.team.repository.service.tests.api;

import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IComponentService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

public class IComponentServiceTest extends AbstractRepositoryServiceTest
{
	public IComponentServiceTest(String name)
	{
		super(name);
	}

	public void testGetPackage()
	{
		EPackage repoPackage = getComponentService().getPackage("com.ibm.team.repository");
		assertNotNull(repoPackage);
		EPackage repoTestPackage = getComponentService().getPackage("com.ibm.team.repository.tests");
		assertNotNull(repoTestPackage);
	}

	public void testListPackageDescriptions()
	{
		IComponentService componentService = getComponentService();
		PackageDescription[] packages = componentService.listPackageDescriptions();
		for (PackageDescription packageDescription : packages)
		{
			if ("com.ibm.team.repository".equals(packageDescription.getNsURI()))
				return;
		}

		fail("The com.ibm.team.repository package description was missing");
	}

	public void testListPackageDescriptionsForClient()
	{
		// A null component id sends an empty map, so this reads the version offered to a client
		// that declares no component versions. parseInt throws NumberFormatException on a
		// non-numeric version, which also fails the test.
		String currentRepoModelVersion = getModelVersion(null, null, "com.ibm.team.repository");
		int currentRepoModelVersionInt = Integer.parseInt(currentRepoModelVersion);
		assertTrue(currentRepoModelVersionInt >= 37);

		// A client that declares the foundation component at 5.0.1 must be offered version 2 of
		// the test model.
		String testModelVersion = getModelVersion("com.ibm.team.jazz.foundation", "5.0.1", "com.ibm.team.repository.tests");
		assertEquals("2", testModelVersion);
	}

	private String getModelVersion(String componentId, String componentVersion, String modelURI)
	{
		IComponentService service = getComponentService();
		Map<String, String> configVersions = new HashMap<String, String>();
		// Only a non-null id is added; with a null id the map passed to the service is empty.
		if (componentId != null)
		{
			configVersions.put(componentId, componentVersion);
		}
		PackageDescription[] packages = service.listPackageDescriptionsForClient(configVersions);
		for (PackageDescription packageDescription : packages)
		{
			// The first description whose namespace URI matches wins; its version string is
			// returned unparsed.
			if (modelURI.equals(packageDescription.getNsURI()))
			{
				return packageDescription.getVersion();
			}
		}

		fail(NLS.bind("The package URI {0} was not found.", modelURI));
		// fail throws, so this return is never reached; it only satisfies the compiler.
		return null;
	}

	public void testGetInstalledComponents()
	{
		String[] componentIds = getComponentService().getInstalledComponents();
		for (String componentId : componentIds)
		{
			if ("com.ibm.team.repository".equals(componentId))
				return;
		}

		fail("The com.ibm.team.repository component was missing");
	}

	public void testGetServiceURIs()
	{
		String[] serviceURIs = getComponentService().getServiceURIs("com.ibm.team.repository.tests");
		for (String serviceURI : serviceURIs)
		{
			if ("com.ibm.team.repository.tests.common.service.ILogService".equals(serviceURI))
				return;
		}

		fail("The \"com.ibm.team.repository.tests.common.service.ILogService\" service was missing from the \"com.ibm.team.repository.tests\" component");
	}

	public void testGetServiceVersion()
	{
		// Looks up the version of one named service within the test component; it must be exactly
		// the string 1.
		String serviceVersion = getComponentService().getServiceVersion("com.ibm.team.repository.tests", "com.ibm.team.repository.tests.common.service.ILogService");
		assertEquals("1", serviceVersion);
	}

	private IComponentService getComponentService()
	{
		return getService(IComponentService.class);
	}
}
