/*
 * Builds, on first use, a static table that maps sample definition ids and their alias ids to
 * definitions read from the sampleDefinition and sampleContribution extension points. initialize
 * reads all definitions first, then attaches each contribution to the proxy of the definition id
 * it names, logging a warning when that id is unknown. getSetupDefinition looks up a proxy and
 * asks it to build the SampleDefinition. The delegate and contribution services are started only
 * at that point, and the result is cached. Failures during that build are logged and reported to
 * callers as null.
 */
package com.ibm.team.lpa.sample.sdk.service.internal.registry;

import com.ibm.team.lpa.sample.sdk.service.ISampleContribution;
import com.ibm.team.lpa.sample.sdk.service.ISampleDefinition;
import com.ibm.team.lpa.sample.sdk.service.internal.SampleServicePlugin;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;

/**
 * Registry to manage sample definitions contributed through extensions
 */
public class SampleDefinitionRegistry {

    /**
     * Extension point ids are this plugin's id plus a suffix, while the *_NAME constants match
     * element names inside those extensions.
     */
    private static final String SETUPDEFINITION_EXTENSION_POINT_ID = SampleServicePlugin.getPluginId() + ".sampleDefinition"; //$NON-NLS-1$
    private static final String SETUPDEFINITION_EXTENSION_NAME = "sampleDefinition"; //$NON-NLS-1$
    private static final String EXTENSIONSERVICE_EXTENSION_NAME = "extensionService"; //$NON-NLS-1$
    private static final String ALIAS_EXTENSION_NAME = "alias"; //$NON-NLS-1$
    private static final String ALIAS_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    private static final String SETUPCONTRIBUTION_EXTENSION_POINT_ID = SampleServicePlugin.getPluginId() + ".sampleContribution"; //$NON-NLS-1$
    private static final String SETUPCONTRIBUTION_EXTENSION_NAME = "sampleContribution"; //$NON-NLS-1$
    private static final String DEFINITION_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    private static final String DEFINITION_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    private static final String DEFINITION_DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
    private static final String CONTRIBUTION_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    private static final String CONTRIBUTION_DEFINITIONID_ATTRIBUTE = "sampleDefinitionId"; //$NON-NLS-1$
    private static final String CONTRIBUTION_SEQUENCENUMBER_ATTRIBUTE = "sequenceNumber"; //$NON-NLS-1$

    /**
     * Null until initialize runs. Afterwards it holds one entry per definition id and per alias,
     * and several entries can share a proxy.
     */
    private static Map<String, DefinitionProxy> fgSetupDefinitions = null;

    public static Collection<String> getAvailableSetupDefinitions() {
        initialize();
        // Returns a copy of the keys, aliases included, so callers cannot change the table.
        return new ArrayList<String>(fgSetupDefinitions.keySet());
    }

    public static SampleDefinition getSetupDefinition(String id) {
        initialize();
        DefinitionProxy proxy = fgSetupDefinitions.get(id);
        if (proxy != null) {
            // Both checked failures are logged and turned into null, the same result as an unknown
            // id.
            try {
                return proxy.getSetupDefinition();
            } catch (CoreException e) {
                SampleServicePlugin.log(e);
                return null;
            } catch (TeamServiceRegistryException e) {
                SampleServicePlugin.log(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * Synchronized and guarded by the null check, so the table is built once. All contributions
     * are attached before it returns, which keeps addSetupContribution ahead of any
     * getSetupDefinition call made through the public methods.
     */
    private static synchronized void initialize() {
        if (fgSetupDefinitions != null) {
            return;
        }
        fgSetupDefinitions = new HashMap<String, DefinitionProxy>();
        IExtensionPoint extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(SETUPDEFINITION_EXTENSION_POINT_ID);
        if (extensionPoint != null) {
            for (IExtension extension : extensionPoint.getExtensions()) {
                for (IConfigurationElement element : extension.getConfigurationElements()) {
                    if (element.getName().equals(SETUPDEFINITION_EXTENSION_NAME)) {
                        String setupDefinitionId = element.getAttribute(DEFINITION_ID_ATTRIBUTE);
                        // For a repeated definition id the first element keeps the proxy, but
                        // aliases of later elements still point at that first proxy.
                        DefinitionProxy proxy = fgSetupDefinitions.get(setupDefinitionId);
                        if (proxy == null) {
                            proxy = new DefinitionProxy(element);
                            fgSetupDefinitions.put(setupDefinitionId, proxy);
                        }
                        IConfigurationElement[] aliases = element.getChildren(ALIAS_EXTENSION_NAME);
                        if (aliases != null) {
                            for (IConfigurationElement alias : aliases) {
                                String aliId = alias.getAttribute(ALIAS_ID_ATTRIBUTE);
                                // An alias replaces any earlier entry with the same key, including
                                // a real definition id, so the last one read wins.
                                fgSetupDefinitions.put(aliId, proxy);
                            }
                        }
                    }
                }
            }
        }
        extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(SETUPCONTRIBUTION_EXTENSION_POINT_ID);
        if (extensionPoint != null) {
            for (IExtension extension : extensionPoint.getExtensions()) {
                for (IConfigurationElement element : extension.getConfigurationElements()) {
                    if (element.getName().equals(SETUPCONTRIBUTION_EXTENSION_NAME)) {
                        String contributionId = element.getAttribute(CONTRIBUTION_ID_ATTRIBUTE);
                        String setupDefinitionId = element.getAttribute(CONTRIBUTION_DEFINITIONID_ATTRIBUTE);
                        // The lookup also matches alias keys, so a contribution may name its
                        // definition by any of its aliases.
                        DefinitionProxy proxy = fgSetupDefinitions.get(setupDefinitionId);
                        if (proxy != null) {
                            proxy.addSetupContribution(element);
                        } else {
                            SampleServicePlugin.log(new Status(IStatus.WARNING, SampleServicePlugin.getPluginId(),
                                String.format("Sample contribution %s references unknown sample definition %s", contributionId, setupDefinitionId))); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds a definition's configuration element and its contribution elements until first use,
     * then caches the built SampleDefinition.
     */
    private static class DefinitionProxy {
        private final IConfigurationElement fSetupDefinition;
        private final List<IConfigurationElement> fSetupContributionConfigs = new ArrayList<IConfigurationElement>();
        private SampleDefinition fInstantiatedDefinition;

        public DefinitionProxy(IConfigurationElement setupDefinition) {
            fSetupDefinition = setupDefinition;
        }

        public void addSetupContribution(IConfigurationElement element) {
            // Contributions can only be added before the definition is built, because the built
            // map is not updated afterwards.
            if (fInstantiatedDefinition != null) {
                throw new IllegalStateException("Can't add sample contributions after creation");
            }
            fSetupContributionConfigs.add(element);
        }

        public SampleDefinition getSetupDefinition() throws CoreException, TeamServiceRegistryException {
            // Not synchronized. If building throws, nothing is cached and the next call starts
            // over, creating and starting new descriptors.
            if (fInstantiatedDefinition == null) {
                String id = fSetupDefinition.getAttribute(DEFINITION_ID_ATTRIBUTE);
                String name = fSetupDefinition.getAttribute(DEFINITION_NAME_ATTRIBUTE);
                String description = fSetupDefinition.getAttribute(DEFINITION_DESCRIPTION_ATTRIBUTE);
                ExtensionServiceElementDescriptor<ISampleDefinition> sampleDescriptor = new ExtensionServiceElementDescriptor<ISampleDefinition>(
                    fSetupDefinition.getChildren(EXTENSIONSERVICE_EXTENSION_NAME)[0], ISampleDefinition.class);
                sampleDescriptor.start();
                ISampleDefinition setupDelegate = sampleDescriptor.getImplementation();

                // order contributions by their sequence number
                Collections.sort(fSetupContributionConfigs, new Comparator<IConfigurationElement>() {
                    public int compare(IConfigurationElement o1, IConfigurationElement o2) {
                        // Sorts ascending by sequenceNumber, so 20, 5, 10 becomes 5, 10, 20.
                        // Collections.sort is stable, so equal numbers keep registration order. A
                        // missing or non-numeric value makes parseInt throw NumberFormatException.
                        return Integer.parseInt(o1.getAttribute(CONTRIBUTION_SEQUENCENUMBER_ATTRIBUTE))
                            - Integer.parseInt(o2.getAttribute(CONTRIBUTION_SEQUENCENUMBER_ATTRIBUTE));
                    }
                });
                LinkedHashMap<String, ISampleContribution> setupContributions = new LinkedHashMap<String, ISampleContribution>();
                for (IConfigurationElement setupContributionConfig : fSetupContributionConfigs) {
                    String contributionId = setupContributionConfig.getAttribute(CONTRIBUTION_ID_ATTRIBUTE);
                    ExtensionServiceElementDescriptor<ISampleContribution> sampleContributionDescriptor = new ExtensionServiceElementDescriptor<ISampleContribution>(
                        setupContributionConfig.getChildren(EXTENSIONSERVICE_EXTENSION_NAME)[0], ISampleContribution.class);
                    sampleContributionDescriptor.start();
                    ISampleContribution contribution = sampleContributionDescriptor.getImplementation();
                    // A repeated contribution id replaces the earlier implementation but keeps
                    // that entry's original position in the LinkedHashMap.
                    setupContributions.put(contributionId, contribution);
                }
                // Later calls return this cached instance, so the set of contributions is fixed
                // from here on.
                fInstantiatedDefinition = new SampleDefinition(id, name, description, setupDelegate, setupContributions);
            }
            return fInstantiatedDefinition;
        }
    }

}
