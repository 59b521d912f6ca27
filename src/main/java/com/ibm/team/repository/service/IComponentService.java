package com.ibm.team.repository.service;

import com.ibm.team.repository.common.model.PackageDescription;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

/**
 * One instance of this interface is available per component in the server. This
 * interface allows you to query the component, obtain the EPackages defined by
 * the component, and obtain services that the component offers.
 * 
 * <p>
 * This is a server-only API. Look at
 * {@link IComponentInformation} instead.
 * </p>
 */
public interface IComponentService {
    /**
     * Obtain an EPackage defined by this component given the namespace URI
     * 
     * @param nsuri
     *            The namespace URI you're interested in
     */
    public EPackage getPackage(String nsuri);

    /**
     * Obtain every {@link EPackage} for every component currently running
     * 
     * @return a collection of EPackages for every package defined by every
     *         component on this server.
     */
    public Collection<EPackage> getComponentPackages();
    
    /**
     * Obtain the model version of the component that registered the given package 
     */
    public String getModelVersion(EPackage pkg);

    /**
     * Obtain an array of {@link PackageDescription} objects corresponding to
     * the packages defined by the component referenced by this service
     *
     * @return an array of {@link PackageDescription} objects corresponding to the packages defined by the component
     *         referenced by this service.
     * @see IClientDefinitionService
     */
    PackageDescription[] listPackageDescriptions();

    /**
     * Obtain an array of {@link PackageDescription} objects corresponding to
     * the packages defined by the component referenced by this service
     *
     * @return an array of {@link PackageDescription} objects corresponding to the packages defined by the component
     *         referenced by this service.
     * @see IClientDefinitionService
     */
    PackageDescription[] listPackageDescriptionsForClient(Map<String, String> clientProperties);

    /**
     * Check whether the given component id exists and is available in this
     * server
     * 
     * @return true if the given component id exists and is available in this
     *         server, false otherwise.
     */
    boolean isValidComponent(String componentId);
    
    /**
     * List the components known in the application. This should be an immutable
     * list. A user with appropriate permission may later register services with
     * assigned components (including ones that do not have any known components
     * assigned to them) through the {@link IComponentInformation} or IAdministrationService} interfaces.
     * 
     * @return an array of component IDs.  This method does not include the {@link IAdministrationService#COMPONENT_AGNOSTIC_NAMESPACE}.
     */
    String[] getInstalledComponents();

    /**
     * Lists the URIs under which services have registered. The namespace used
     * is the one from which the StaticServerFactory has been acquired.
     *
     * @param namespaceUri
     *            under which the services were registered
     * @return an array of service intf URIs.
     * @see {@link IAdministrationService#getServiceURIs(String)}
     */
    String[] getServiceURIs(String namespaceUri);

    /**
     * Get the service implementation version of a service given its URI. If no
     * version is specified by the service, the bundle version for the component
     * if returned.
     * 
     * @param namespaceUri
     *            under which the services were registered
     * @param serviceUri
     *            The URI of the desired service
     * @return the service implementation version of a service.
     * @see {@link IAdministrationService#getServiceVersion(String, String)}
     */
    String getServiceVersion(String namespaceUri, String serviceUri);
}
