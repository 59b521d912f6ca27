package com.ibm.team.calm.foundation.sample.service.internal.registry;

import com.ibm.team.calm.foundation.sample.service.ISampleContribution;
import com.ibm.team.calm.foundation.sample.service.ISampleDefinition;
import com.ibm.team.calm.foundation.sample.service.internal.SampleServicePlugin;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;

import java.util.ArrayList;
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
 * The sample definitions and sample contributions contributed through the sample service's
 * extension points, read on first use.
 */
public class SampleDefinitionRegistry {

    private static final String DEFINITION_EXTENSION_POINT_ID = SampleServicePlugin.getPluginId() + ".sampleDefinition"; //$NON-NLS-1$
    private static final String DEFINITION_EXTENSION_NAME = "sampleDefinition"; //$NON-NLS-1$
    private static final String CONTRIBUTION_EXTENSION_POINT_ID = SampleServicePlugin.getPluginId() + ".sampleContribution"; //$NON-NLS-1$
    private static final String CONTRIBUTION_EXTENSION_NAME = "sampleContribution"; //$NON-NLS-1$
    private static final String EXTENSIONSERVICE_EXTENSION_NAME = "extensionService"; //$NON-NLS-1$
    private static final String ALIAS_EXTENSION_NAME = "alias"; //$NON-NLS-1$
    private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    private static final String CONTRIBUTION_DEFINITIONID_ATTRIBUTE = "sampleDefinitionId"; //$NON-NLS-1$
    private static final String CONTRIBUTION_SEQUENCENUMBER_ATTRIBUTE = "sequenceNumber"; //$NON-NLS-1$

    /** Keyed by definition id and by alias id; several keys can share one proxy. */
    private static Map<String, DefinitionProxy> fgDefinitions = null;

    /**
     * Returns the definition with the given id or alias, or null if there is none or it cannot be
     * created (the failure is logged).
     */
    public static SampleDefinition getSetupDefinition(String id) {
        initialize();
        DefinitionProxy proxy = fgDefinitions.get(id);
        if (proxy != null) {
            try {
                return proxy.getDefinition();
            } catch (CoreException e) {
                SampleServicePlugin.log(e);
            } catch (TeamServiceRegistryException e) {
                SampleServicePlugin.log(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Definitions are read before contributions, since each contribution names its definition by
     * id or alias.
     */
    private static synchronized void initialize() {
        if (fgDefinitions != null) {
            return;
        }
        fgDefinitions = new HashMap<String, DefinitionProxy>();
        IExtensionPoint extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(DEFINITION_EXTENSION_POINT_ID);
        if (extensionPoint != null) {
            for (IExtension extension : extensionPoint.getExtensions()) {
                for (IConfigurationElement element : extension.getConfigurationElements()) {
                    if (element.getName().equals(DEFINITION_EXTENSION_NAME)) {
                        String definitionId = element.getAttribute(ID_ATTRIBUTE);
                        DefinitionProxy proxy = fgDefinitions.get(definitionId);
                        if (proxy == null) {
                            proxy = new DefinitionProxy(element);
                            fgDefinitions.put(definitionId, proxy);
                        }
                        for (IConfigurationElement alias : element.getChildren(ALIAS_EXTENSION_NAME)) {
                            fgDefinitions.put(alias.getAttribute(ID_ATTRIBUTE), proxy);
                        }
                    }
                }
            }
        }
        extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(CONTRIBUTION_EXTENSION_POINT_ID);
        if (extensionPoint != null) {
            for (IExtension extension : extensionPoint.getExtensions()) {
                for (IConfigurationElement element : extension.getConfigurationElements()) {
                    if (element.getName().equals(CONTRIBUTION_EXTENSION_NAME)) {
                        String definitionId = element.getAttribute(CONTRIBUTION_DEFINITIONID_ATTRIBUTE);
                        DefinitionProxy proxy = fgDefinitions.get(definitionId);
                        if (proxy != null) {
                            proxy.addContribution(element);
                        } else {
                            SampleServicePlugin.log(new Status(IStatus.WARNING, SampleServicePlugin.getPluginId(),
                                String.format("Sample contribution %s references unknown sample definition %s", //$NON-NLS-1$
                                    element.getAttribute(ID_ATTRIBUTE), definitionId)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the configuration elements of a definition and its contributions; the implementations
     * are created on the first getDefinition call.
     */
    private static class DefinitionProxy {
        private final IConfigurationElement fDefinitionElement;
        private final List<IConfigurationElement> fContributionElements = new ArrayList<IConfigurationElement>();
        private SampleDefinition fDefinition;

        DefinitionProxy(IConfigurationElement definitionElement) {
            fDefinitionElement = definitionElement;
        }

        void addContribution(IConfigurationElement element) {
            fContributionElements.add(element);
        }

        synchronized SampleDefinition getDefinition() throws CoreException, TeamServiceRegistryException {
            if (fDefinition == null) {
                ExtensionServiceElementDescriptor<ISampleDefinition> definitionDescriptor = new ExtensionServiceElementDescriptor<ISampleDefinition>(
                    fDefinitionElement.getChildren(EXTENSIONSERVICE_EXTENSION_NAME)[0], ISampleDefinition.class);
                definitionDescriptor.start();

                // contributions run in the order of their sequence numbers
                Collections.sort(fContributionElements, new Comparator<IConfigurationElement>() {
                    public int compare(IConfigurationElement o1, IConfigurationElement o2) {
                        return Integer.parseInt(o1.getAttribute(CONTRIBUTION_SEQUENCENUMBER_ATTRIBUTE))
                            - Integer.parseInt(o2.getAttribute(CONTRIBUTION_SEQUENCENUMBER_ATTRIBUTE));
                    }
                });
                LinkedHashMap<String, ISampleContribution> contributions = new LinkedHashMap<String, ISampleContribution>();
                for (IConfigurationElement contributionElement : fContributionElements) {
                    ExtensionServiceElementDescriptor<ISampleContribution> contributionDescriptor = new ExtensionServiceElementDescriptor<ISampleContribution>(
                        contributionElement.getChildren(EXTENSIONSERVICE_EXTENSION_NAME)[0], ISampleContribution.class);
                    contributionDescriptor.start();
                    contributions.put(contributionElement.getAttribute(ID_ATTRIBUTE), contributionDescriptor.getImplementation());
                }
                fDefinition = new SampleDefinition(fDefinitionElement.getAttribute(NAME_ATTRIBUTE),
                    definitionDescriptor.getImplementation(), contributions);
            }
            return fDefinition;
        }
    }
}
