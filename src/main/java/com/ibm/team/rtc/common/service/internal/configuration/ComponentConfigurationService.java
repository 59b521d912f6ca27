/*
 * Builds configuration model objects from the registry's details records. For each record it
 * creates a component configuration holding the component id, then adds one name/value
 * configuration for every declared property whose provider returns a non-null value. Values are
 * asked of the provider on every call and are not cached here.
 */
package com.ibm.team.rtc.common.service.internal.configuration;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IComponentConfigurationService;
import com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration;
import com.ibm.team.rtc.common.internal.configuration.Configuration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationFactory;
import com.ibm.team.rtc.common.service.IConfigurationValueProvider;
import com.ibm.team.rtc.common.service.internal.configuration.ComponentConfigurationRegistry.ComponentConfigurationDetails;

import java.util.ArrayList;

public class ComponentConfigurationService extends AbstractService implements IComponentConfigurationService {

    public IComponentConfiguration[] getAllConfigurations() {
        ArrayList<IComponentConfiguration> configurations = new ArrayList<IComponentConfiguration>();

        for (ComponentConfigurationDetails details : ComponentConfigurationRegistry.getInstance().getConfigurations()) {
            ComponentConfiguration componentConfiguration = getComponentConfiguration(details);
            configurations.add(componentConfiguration);
        }
        // The order follows the registry's HashMap iteration, so callers cannot rely on any
        // component order.
        return configurations.toArray(new IComponentConfiguration[configurations.size()]);
    }

    public IComponentConfiguration getConfiguration(String componentId) {
        return getComponentConfiguration(ComponentConfigurationRegistry.getInstance().getConfiguration(componentId));
    }

    private ComponentConfiguration getComponentConfiguration(ComponentConfigurationDetails details) {
        // A fresh model object is built on each call, so changes a caller makes to it do not reach
        // the registry.
        ComponentConfiguration componentConfiguration = ConfigurationFactory.eINSTANCE.createComponentConfiguration();
        componentConfiguration.setComponentId(details.getComponentId());
        IConfigurationValueProvider provider = details.getProvider();
        for (String property : details.getConfigurations()) {
            String value = provider.getValue(property);
            // Null means no value: with declared names a and b, where the provider returns "x" for
            // a and null for b, only a=x is added.
            if (value != null) {
                Configuration configuration = ConfigurationFactory.eINSTANCE.createConfiguration();
                configuration.setName(property);
                configuration.setValue(value);
                componentConfiguration.getConfigurations().add(configuration);
            }
        }
        return componentConfiguration;
    }
}
