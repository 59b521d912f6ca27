/*
 * Reads, writes and deletes configuration properties through a ConfigRecordClient. Reads and
 * deletes by name are limited to names that have a registered descriptor. The descriptor map is
 * keyed by each descriptor's extension contributor. It is filled from the registry reader when the
 * client is built, and a listener then keeps it current as descriptors are added or removed.
 * Lookups by name turn the descriptor into an id with Activator before calling the record client,
 * while writes go straight to the record client without consulting the map.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.lpa.common.InvalidConfigException;
import com.ibm.team.lpa.common.jfs.clients.ConfigRecordClient;
import com.ibm.team.lpa.common.registry.IConfigPropertyDescriptor;
import com.ibm.team.lpa.common.resources.ConfigProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ExtensionRegistryReaderListener;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;

public class ConfigClient {

    
    /**
     * Keyed by extension contributor; a second descriptor from the same contributor replaces the
     * first, and a null descriptor would sit under the null key.
     */
    private Map<String, IConfigPropertyDescriptor> configPropertyDescriptors = new HashMap<String, IConfigPropertyDescriptor>();
    /**
     * Held in a field so the listener registered with the reader stays referenced for the life of
     * this client.
     */
    private ExtensionRegistryReaderListener<IConfigPropertyDescriptor> configPropertyRegistryReaderListener;
    private ConfigRecordClient recordClient;

    public ConfigClient(HttpParams params, HttpContext context) {
        // The record client keeps these params; getConfigProperties later reuses them in place of
        // caller-supplied ones.
        recordClient = ConfigRecordClientFactory.getInstance().create(params, context);
        // The reader is started before hookConfigPropRegistry reads its current descriptors and
        // registers the listener.
        ConfigPropertyExtensionRegistryReader.getInstance().start();
        hookConfigPropRegistry();
    }

    public Collection<IConfigPropertyDescriptor> getConfigPropertyDescriptors() {
        // Returns the map's live values view, so it reflects later listener updates, and removing
        // from it also removes from the map.
        return configPropertyDescriptors.values();
    }

    public List<ConfigProperty> getConfigProperties(HttpContext context)
            throws HttpException, IOException {
        List<ConfigProperty> props = new ArrayList<ConfigProperty>();
        // Each registered name is fetched with the record client's own params, and names for which
        // the record client returns null are left out of the result.
        for (String name : configPropertyDescriptors.keySet()) {
            ConfigProperty prop = getConfigProperty(name, recordClient.getParams(), context);
            if (prop != null) {
                props.add(prop);
            }
        }

        return props;

    }

    public ConfigProperty getConfigProperty(String name, HttpParams params,
            HttpContext context) throws HttpException, IOException {
        ConfigProperty property = null;
        
        // An unregistered name returns null without contacting the record client.
        if (configPropertyDescriptors.containsKey(name)) {
            return recordClient.getConfigProperty(Activator
                    .getIdFromRegistry(configPropertyDescriptors.get(name)), params, context);
        }
        
        return property;
    }

    public void setConfigProperty(String name, String value, HttpParams params,
            HttpContext context) throws HttpException, IOException, InvalidConfigException {
        // The name is used exactly as given; no descriptor lookup or id translation happens on
        // this path.
        ConfigProperty property = new ConfigProperty(name, value);
        setConfigProperty(property, params, context);
    }

    public void setConfigProperty(ConfigProperty property, HttpParams params, HttpContext context) throws
            HttpException, IOException, InvalidConfigException {
        // Any InvalidConfigException raised by the record client propagates unchanged to the
        // caller.
        recordClient.setConfigProperty(property, params, context);
            
    }

    public void deleteConfigProperty(String name, HttpParams params, HttpContext context)
            throws HttpException, IOException {

        if (configPropertyDescriptors.containsKey(name)) {
            // Builds a property that carries only the registry id and a null value, which
            // identifies the record to delete; unregistered names are ignored silently.
            ConfigProperty property = new ConfigProperty(Activator.getIdFromRegistry(configPropertyDescriptors.get(name)), null);
            deleteConfigProperty(property, params, context);
        }
    }

    public void deleteConfigProperty(ConfigProperty property, HttpParams params,
            HttpContext context) throws HttpException, IOException {

        recordClient.deleteConfigProperty(property, params, context);
    }

    private void hookConfigPropRegistry() {
        ConfigPropertyExtensionRegistryReader reader = ConfigPropertyExtensionRegistryReader
                .getInstance();
        // Descriptors that already exist are copied in first, and the listener then receives later
        // additions and removals.
        for (IConfigPropertyDescriptor descriptor : reader.getDescriptors()) {
            addConfigProperty(descriptor);
        }

        configPropertyRegistryReaderListener = createConfigPropertyExtensionRegistryReaderListener();
        reader.addListener(configPropertyRegistryReaderListener);

    }

    private ExtensionRegistryReaderListener<IConfigPropertyDescriptor> createConfigPropertyExtensionRegistryReaderListener() {
        return new ExtensionRegistryReaderListener<IConfigPropertyDescriptor>() {
            @Override
            public void elementAdded(final IConfigPropertyDescriptor element) {
                addConfigProperty(element);
            }

            @Override
            public void elementRemoved(final IConfigPropertyDescriptor element) {
                removeConfigProperty(element);
            }
        };
    }

    private void addConfigProperty(IConfigPropertyDescriptor descriptor) {
        configPropertyDescriptors.put(getPropertyName(descriptor), descriptor);
    }

    private void removeConfigProperty(IConfigPropertyDescriptor descriptor) {
        // Removes whatever descriptor is currently stored under this contributor, even if it is a
        // different object from the one passed in.
        configPropertyDescriptors.remove(getPropertyName(descriptor));
    }

    private String getPropertyName(IConfigPropertyDescriptor descriptor) {
        // A null descriptor yields a null key, which HashMap accepts.
        if (descriptor != null) {
            return descriptor.getExtensionContributor();
        }
        return null;
    }

}
