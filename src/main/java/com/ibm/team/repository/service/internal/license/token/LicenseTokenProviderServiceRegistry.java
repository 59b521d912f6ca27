/*
 * Reads the licenseTokenServiceProvider extensions of this bundle and builds a descriptor for each
 * one. A descriptor is indexed by its id only when it has an extensionService child whose
 * implementation class is an ILicenseTokenProviderService. Unless the registry is built with
 * deferActivation, each indexed service is started when added and stopped when removed. Lookups by
 * id, getTokenService and getProviders all read that index, so an id whose service failed the type
 * check is never found.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.ILicenseTokenProviderService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class LicenseTokenProviderServiceRegistry
        extends ExtensionRegistryReader<LicenseTokenProviderServiceElementDescriptor> {

    public static final String EXTENSION_ID = "licenseTokenServiceProvider"; //$NON-NLS-1$

    /**
     * Created on first use inside getDescriptorMap; holds at most one descriptor per id.
     */
    private Map<String, LicenseTokenProviderServiceElementDescriptor> m_idTodescriptorMap;
    /**
     * When true, the registry only indexes descriptors and never calls start or stop on their
     * services. The property validator uses this to check ids without activating providers.
     */
    private boolean m_deferActivation = false;

    public LicenseTokenProviderServiceRegistry(boolean deferActivation) {
        super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_ID);
        m_deferActivation = deferActivation;
    }

    public LicenseTokenProviderServiceRegistry() {
        // The default form activates services, as the token service needs live implementations.
        this(false);
    }

    private Map<String, LicenseTokenProviderServiceElementDescriptor> getDescriptorMap() {
        synchronized (this) {
            if (m_idTodescriptorMap == null) {
                m_idTodescriptorMap = new HashMap<String, LicenseTokenProviderServiceElementDescriptor>();
            }
            return m_idTodescriptorMap;
        }
    }

    @Override
    protected LicenseTokenProviderServiceElementDescriptor handleExtensionAdded(
            IConfigurationElement configurationElement) throws Exception {
        LicenseTokenProviderServiceElementDescriptor desc =
                new LicenseTokenProviderServiceElementDescriptor(configurationElement);
        Map<String, LicenseTokenProviderServiceElementDescriptor> descMap =
                getDescriptorMap();

        IExtensionServiceElementDescriptor<ILicenseTokenProviderService> serviceExtension =
                desc.getServiceExtensionElementDescriptor();
        // Both conditions must hold for the entry to be indexed and started. Otherwise the
        // descriptor is still returned to the superclass but stays out of the id map.
        if (serviceExtension != null
                && ILicenseTokenProviderService.class.isAssignableFrom(
                        serviceExtension.getImplementationClass())) {
            if (!this.m_deferActivation) {
                serviceExtension.start();
            }
            // A second extension with the same id replaces the first in the map, because
            // HashMap.put overwrites.
            descMap.put(desc.getId(), desc);
        }

        return desc;
    }

    /**
     * Iterates the superclass's descriptor collection, which can include descriptors that were
     * never put in the id map.
     */
    public Iterator<LicenseTokenProviderServiceElementDescriptor> iterator() {
        return this.getDescriptors().iterator();
    }

    public LicenseTokenProviderServiceElementDescriptor getDescriptor(String id) {
        return getDescriptorMap().get(id);
    }

    /**
     * Returns null for an unknown id rather than throwing. Errors from creating the implementation
     * surface as TeamServiceRegistryException.
     */
    public ILicenseTokenProviderService getTokenService(String id)
            throws TeamServiceRegistryException {
        ILicenseTokenProviderService svc = null;
        LicenseTokenProviderServiceElementDescriptor desc = getDescriptor(id);
        if (desc != null) {
            svc = desc.getServiceExtensionElementDescriptor().getImplementation();
        }
        return svc;

    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement configurationElement,
                                          LicenseTokenProviderServiceElementDescriptor descriptor) throws Exception {
        IExtensionServiceElementDescriptor<ILicenseTokenProviderService> svcEx =
                descriptor.getServiceExtensionElementDescriptor();
        // Only descriptors with a service were indexed, so others need no cleanup. Removal is by
        // id, so it drops whichever descriptor currently holds that id.
        if (svcEx != null) {
            if (!this.m_deferActivation) {
                svcEx.stop();
            }
            getDescriptorMap().remove(descriptor.getId());
        }

    }

    /**
     * Returns a new array, so callers can hold it while extensions change.
     */
    public LicenseTokenProviderServiceElementDescriptor[] getProviders() {
        return getDescriptorMap().values().toArray(
                new LicenseTokenProviderServiceElementDescriptor[m_idTodescriptorMap.size()]);
    }


}
