package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.transport.ComponentConfiguration;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * A registry for {@link ComponentConfiguration}.
 */
public class ComponentConfigurationRegistry {
    public static final ComponentConfigurationRegistry INSTANCE = new ComponentConfigurationRegistry();

    /**
     * Null until first requested; then built once from the extension registry.
     */
    private List<ComponentConfiguration> componentConfigurations;
	private HashMap<String, String> componentConfigurationsVersionMap;
    private HashMap<String, String> clientCompatibilityMap;
    
    /**
     * Formats a list of configurations for use in an HTTP header.
     * This method returns one header value that can be used to represent
     * the list of {@link ComponentConfiguration}.
     * No guarantees are made about the order of the values in the configuration string.
     * @param configurations a List&lt;ComponentConfiguration&gt;
     * @throws IllegalArgumentException if configurations is <code>null</code>.
     * @return string representing the list of configurations, possibly the empty string, never <code>null</code>. 
     */
    public static String formatConfigurationsForHttpHeader(List<ComponentConfiguration> configurations) {
        if (configurations == null)
            throw new IllegalArgumentException("configurations must not be null"); //$NON-NLS-1$
        // Sized for about 40 characters per entry, so 3 configurations start with a capacity of
        // 120.
        StringBuffer buffer = new StringBuffer(configurations.size() * 40);
        for (Iterator<ComponentConfiguration> iterator = configurations.iterator(); iterator.hasNext();) {
            ComponentConfiguration componentConfiguration = iterator.next();
            // A comma goes before every entry but the first, giving for example "a=1,b=2". Ids and
            // versions may not contain ',' or '=', so the value splits unambiguously.
            if (buffer.length() > 0)
                buffer.append(","); //$NON-NLS-1$
            buffer.append(componentConfiguration.getId());
            buffer.append('=');
            buffer.append(componentConfiguration.getVersion());
        }
        return buffer.toString();
    }
    
    private ComponentConfigurationRegistry() {
    }

    /**
     * Returns a list of {@link ComponentConfiguration}.
     * This is determined by the registered com.ibm.team.repository.common.componentConfigurations
     * extension points.
     * @return a List of {@link ComponentConfiguration}, never <code>null</code>.
     */
    public List<ComponentConfiguration> getComponentConfigurations() {
        if (componentConfigurations == null) {
            synchronized (this) {
                if (componentConfigurations == null) {
                    // The field is assigned only after the whole list is computed. If computing
                    // throws, it stays null and the next call tries again.
                    List<ComponentConfiguration> newConfigs = computeComponentConfigurations();
                    componentConfigurations = newConfigs;
                }
            }
        }
        return componentConfigurations;
    }
    
	public Map<String, String> getComponentConfigurationsVersionMap() {
        ensureMapsAreInitialized();
		return Collections.unmodifiableMap(componentConfigurationsVersionMap);
	}
    
    public Map<String, String> getClientCompatibilityMap() {
        ensureMapsAreInitialized();
        return Collections.unmodifiableMap(clientCompatibilityMap);
    }
    
    private void ensureMapsAreInitialized() {
        // The two maps are checked and built separately. Building either one may call
        // getComponentConfigurations, which takes this lock again; Java monitors are reentrant.
        if (componentConfigurationsVersionMap == null) {
            synchronized (this) {
                if (componentConfigurationsVersionMap == null) {
                    HashMap<String, String> newMap = buildComponentConfigurationsVersionMap();
                    componentConfigurationsVersionMap = newMap;
                }
            }
        }
        if (clientCompatibilityMap == null) {
            synchronized (this) {
                if (clientCompatibilityMap == null) {
                    HashMap<String, String> newMap = buildClientCompatibilityMap();
                    clientCompatibilityMap = newMap;
                }
            }
        }
    }

    private HashMap<String, String> buildComponentConfigurationsVersionMap() {
		List<ComponentConfiguration> configs = getComponentConfigurations();
		// Room for every entry under the default 0.75 load factor, so there is no rehash. For
		// example, 6 configurations give 6*4/3+1 = 9.
		int hashmapSize = configs.size() * 4 / 3 + 1;
		HashMap<String, String> map = new HashMap<String, String>(hashmapSize);
		for (ComponentConfiguration config : configs) {
			// If two configurations share an id, the later one wins.
			map.put(config.getId(), config.getVersion());
		}
		return map;
	}

    private HashMap<String, String> buildClientCompatibilityMap() {
        List<ComponentConfiguration> configs = getComponentConfigurations();
        int hashmapSize = configs.size() * 4 / 3 + 1;
        HashMap<String, String> map = new HashMap<String, String>(hashmapSize);
        for (ComponentConfiguration config : configs) {
            map.put(config.getId(), config.getClientCompatibilityVersion());
        }
        return map;
    }

    private static List<ComponentConfiguration> computeComponentConfigurations() {
        List<ComponentConfiguration> componentConfigs = new ArrayList();
        final IConfigurationElement[] elements = getComponentConfigurationDeclarations();
        for(int i = 0; i < elements.length; ++i) {
        	IConfigurationElement element = elements[i];
        	String id = element.getAttribute("id");
			// A declaration with a blank id or version is skipped silently. A comma or equal sign
			// in either one throws instead and aborts the whole list.
			if (id != null && id.trim().length() > 0) {
				String version = element.getAttribute("version");
				if (version != null && version.trim().length() > 0) {
					if (id.indexOf(',') != -1 || id.indexOf('=') != -1 || version.indexOf(',') != -1 ||
						version.indexOf('=') != -1) {
						throw new IllegalArgumentException(NLS.bind("componentConfigurations id and version attribute values may not contain a comma or equal sign. id: {0} version: {1}", id, new Object[] {version}));
					}
                    // Extract the clientCompatibilityVersion attribute from the element since it is an optional attribute.  
                    // Also make sure it is set to something reasonable in case it is absent or empty.
                    String clientCompatibilityVersion = element.getAttribute("clientCompatibilityVersion");
                    if ((clientCompatibilityVersion == null) || (clientCompatibilityVersion.trim().length() == 0)) {
                        // A missing or blank clientCompatibilityVersion is stored as
                        // "unspecified", never null.
                        clientCompatibilityVersion = "unspecified"; //$NON-NLS-1$
                    }
					// Id and version are stored untrimmed; trim is used only for the blank checks.
					componentConfigs.add(new ComponentConfiguration(id, version, clientCompatibilityVersion));
				}
			}
        }
        return componentConfigs;
    }

    private static IConfigurationElement[] getComponentConfigurationDeclarations() {
        return Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.ibm.team.repository.common.componentConfigurations"); //$NON-NLS-1$
    }
}
