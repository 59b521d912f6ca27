package com.ibm.team.repository.service;

import com.ibm.team.repository.common.model.PackageDescription;

import java.util.Collection;

import org.eclipse.emf.ecore.EPackage;

/**
 * Exposes the EMF packages and service URIs contributed by installed components, keyed by
 * namespace URI and component id.
 */
public interface IComponentService {
    /**
     * Return the EPackage instance that describes the model contributed
     * by a Component.
     * <p>
     * The EPackage instance must contain unique EClassifiers
     * for each model item supported by the component.
     * 
     * @param namespaceURI to lookup the EPackage
     * @return EPackage instance that describes the model contributed
     * by a Component
     */
    public EPackage getPackage(String namespaceURI);

    /**
     * All packages contributed by components, as opposed to the single lookup by namespace URI
     * above.
     */
    public Collection<EPackage> getComponentPackages();

    /**
     * Model version of one of those packages.
     */
    public String getModelVersion(EPackage packageInstance);

    /*
     * List the package descriptions
     * @return an array of PackageDescription, which may be empty but not null
     */
    public PackageDescription[] listPackageDescriptions();

    /**
     * Returns true if the componentId is one for which getServiceURIs can be called.
     * @param componentId
     * @return true if componentId valid, false otherwise
     */
    public boolean isValidComponent(String componentId);

    /**
     * Returns the service ids of known components in the service.
     * @return array of String
     */
    public String[] getInstalledComponents();

    /**
     * Returns the serviceURIs available for a componentId.
     * @param componentId
     * @return array of String; array may be empty but not null
     */
    public String[] getServiceURIs(String componentId);

    /**
     * Returns the version of a service
     * @param componentId
     * @param serviceURI
     * @return version e.g. "1.5.0"
     */
    public String getServiceVersion(String componentId, String serviceURI);
}
