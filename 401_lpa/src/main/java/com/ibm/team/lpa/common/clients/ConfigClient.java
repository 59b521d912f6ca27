package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.util.registry.ExtensionRegistryReaderListener;
import com.ibm.team.lpa.common.IConfigValidator;
import com.ibm.team.lpa.common.InvalidConfigException;
import com.ibm.team.lpa.common.jfs.clients.ConfigRecordClient;
import com.ibm.team.lpa.common.jfs.resources.ConfigRecord;
import com.ibm.team.lpa.common.registry.ConfigPropertyExtensionRegistryReader;
import com.ibm.team.lpa.common.registry.IConfigPropertyDescriptor;
import com.ibm.team.lpa.common.resources.ConfigProperty;
import com.ibm.team.lpa.common.resources.ConfigPropertyType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Utility for administering LPA configuration properties.
 */
public class ConfigClient {
  /** Listener for changing config properties. */
  private ExtensionRegistryReaderListener<IConfigPropertyDescriptor>
          configPropertyRegistryReaderListener;

  /** Map of config properties descriptors. */
  private Map<String, IConfigPropertyDescriptor> configPropertyDescriptors =
          new HashMap<String, IConfigPropertyDescriptor>();

  /** The config records client. */
  private ConfigRecordClient recordClient;

  /**
   * Constructor - responsible for listening for config property extension contributions and creating
   * the config records client.
   *
   * @param params
   *          HTTP parameters for the config records client.
   * @param context
   *          HTTP context for the config records client.
   */
  public ConfigClient(HttpParams params, HttpContext context) {
    // start the registry reader
    ConfigPropertyExtensionRegistryReader.INSTANCE.start();

    // init the registrar
    hookConfigPropRegistry();

    recordClient = new ConfigRecordClient(params, context);
  }

  /**
   * Gets all known config property descriptors based on contributions to the configProperty
   * extension point.
   *
   * @return List of known {@link IConfigPropertyDescriptor}s.
   */
  public Collection<IConfigPropertyDescriptor> getConfigPropertyDescriptors() {
    // This is a live view of the map's values. It changes as bundles and extensions come and go.
    return configPropertyDescriptors.values();
  }

  /**
   * Gets the full set of config properties. This includes all config properties for which there are
   * contributions to the configProperty extension point, and any miscellaneous persisted config
   * properties that are not based on extension point contributions.
   *
   * @param context
   *          HTTP context.
   * @return A list of {@link ConfigProperty} objects.
   *
   * @throws HttpException
   * @throws IOException
   */
  public List<ConfigProperty> getConfigProperties(HttpContext context) throws HttpException,
          IOException {
    // Descriptor defaults are loaded first, then persisted records override them by full name. The
    // order of the returned list is not defined.
    List<ConfigProperty> configProperties = new ArrayList<ConfigProperty>();
    Map<String, ConfigProperty> props = new HashMap<String, ConfigProperty>();

    // use contributions to config properties extension point:
    for (String curKey : configPropertyDescriptors.keySet()) {
      IConfigPropertyDescriptor curDescriptor = configPropertyDescriptors.get(curKey);
      String type = curDescriptor.getTypeAttribute();
      String name = getPropertyName(curDescriptor);
      String value = curDescriptor.getDefaultAttribute();
      // valueOf throws if the type attribute is null or names no ConfigPropertyType constant.
      props.put(name, new ConfigProperty(name, value, ConfigPropertyType.valueOf(type)));
    }

    // overwrite with currently persisted config properties:
    for (ConfigRecord curRecord : recordClient.getConfigRecords(context)) {
      String name = curRecord.getName();
      String value = curRecord.getValue();
      // A record for a known name replaces only the value, so the descriptor's type is kept. An
      // unknown name becomes an untyped property.
      if (props.containsKey(name)) {
        // replace the default value
        ConfigProperty curProp = props.get(name);
        curProp.setValue(value);
      } else {
        // this is a miscellaneous config property (no descriptor contribution)
        props.put(name, new ConfigProperty(name, value));
      }
    }

    // convert the table into a list
    for (ConfigProperty curProp : props.values()) {
      configProperties.add(curProp);
    }

    return configProperties;
  }

  /**
   * Gets the {@link ConfigProperty} with the specified name.
   *
   * @param name
   *          The name of the config property to get.
   * @param params
   *          HTTP params.
   * @param context
   *          HTTP context.
   *
   * @return The config property.
   *
   * @throws HttpException
   * @throws IOException
   */
  public ConfigProperty getConfigProperty(String name, HttpParams params, HttpContext context)
          throws HttpException, IOException {
    // The result stays null when the name has neither a descriptor nor a persisted record.
    ConfigProperty prop = null;
    // does this name match a known property contribution?
    for (String curKey : configPropertyDescriptors.keySet()) {
      IConfigPropertyDescriptor curDescriptor = configPropertyDescriptors.get(curKey);
      if (getPropertyName(curDescriptor).equals(name)) {
        prop =
                new ConfigProperty(name, curDescriptor.getDefaultAttribute(),
                        ConfigPropertyType.valueOf(curDescriptor.getTypeAttribute()));
      }
    }

    // check to see if the value has been overridden in the persisted records
    ConfigRecord record = recordClient.getConfigRecord(name, params, context);
    if (record != null) {
      if (prop != null) {
        // overwrite default value
        prop.setValue(record.getValue());
      } else {
        // this is a miscellaneous config property (no descriptor contribution)
        prop = new ConfigProperty(name, record.getValue());
      }
    }
    return prop;
  }

  /**
   * Sets the specified config property.
   *
   * @param name
   *          Name of the config property to set.
   * @param value
   *          Value of the config property to set.
   * @param params
   *          HTTP params.
   * @param context
   *          HTTP context,
   * @throws HttpException
   * @throws IOException
   * @throws InvalidConfigException
   *           When the set fails because of an invalid value.
   */
  public void setConfigProperty(String name, String value, HttpParams params, HttpContext context)
          throws HttpException, IOException, InvalidConfigException {
    setConfigProperty(new ConfigProperty(name, value), params, context);
  }

  /**
   * Sets the specified config property.
   *
   * @param property
   *          Property to be set.
   * @param params
   *          HTTP params.
   * @param context
   *          HTTP context.
   * @throws HttpException
   * @throws IOException
   * @throws InvalidConfigException
   *           When the set fails because of an invalid value.
   */
  public void setConfigProperty(ConfigProperty property, HttpParams params, HttpContext context)
          throws HttpException, IOException, InvalidConfigException {

    // check to see if there is a validator, and if so, try to use it to validate this value
    IConfigPropertyDescriptor descriptor = configPropertyDescriptors.get(property.getName());
    // Only names with a descriptor are validated; other properties are stored unchecked. A
    // validator that throws stops the call before any record is read or written.
    if (descriptor != null) {
      // a valid known descriptor
      IConfigValidator validator = descriptor.getValidator();
      if (validator != null) {
        // there is a validator for this property, use it
        validator.validate(property.getValue(), context);
      }
    }

    // The existing record is read first to decide between update and create.
    ConfigRecord record = recordClient.getConfigRecord(property.getName(), params, context);
    boolean exists = (record != null);
    if (!exists) {
      record = new ConfigRecord(property.getName());
    }

    record.setName(property.getName());
    record.setValue(property.getValue());

    if (exists) {
      recordClient.updateConfigRecord(record, params, context);
    } else {
      recordClient.createConfigRecord(record, params, context);
    }
  }

  /**
   * Deletes the persisted config property with the given name. Deleting a config property will
   * return the config property to its default value. The current value will be set to the value of
   * the defaultAttribute contributed via the configuration properties extension point (if one
   * exists).
   *
   * @param name
   *          Name of the ConfigProperty to delete.
   * @param params
   *          HTTP params.
   * @param context
   *          HTTP context.
   * @throws HttpException
   * @throws IOException
   */
  public void deleteConfigProperty(String name, HttpParams params, HttpContext context)
          throws HttpException, IOException {
    // The null value is only a placeholder; deletion uses the name alone.
    deleteConfigProperty(new ConfigProperty(name, null), params, context);
  }

  /**
   * Deletes the persisted config property. Deleting a config property will return the config
   * property to its default value. The current value will be set to the value of the defaultAttribute
   * contributed via the configuration properties extension point (if one exists).
   *
   * @param property
   *          Property to be deleted.
   * @param params
   *          HTTP params.
   * @param context
   *          HTTP context.
   * @throws HttpException
   * @throws IOException
   */
  public void deleteConfigProperty(ConfigProperty property, HttpParams params, HttpContext context)
          throws HttpException, IOException {
    // Deleting a name that has no record does nothing.
    ConfigRecord record = recordClient.getConfigRecord(property.getName(), params, context);
    if (record != null) {
      recordClient.deleteConfigRecord(record, params, context);
    }
  }

  /**
   * Hooks the config registry and populates the initial set of mappings.
   */
  private void hookConfigPropRegistry() {
    // The descriptors already registered are loaded first. The listener then keeps the map
    // current.
    List<IConfigPropertyDescriptor> descriptors =
            ConfigPropertyExtensionRegistryReader.INSTANCE.getDescriptors();

    // build the initial table of mappings
    for (IConfigPropertyDescriptor descriptor : descriptors) {
      addConfigProperty(descriptor);
    }

    configPropertyRegistryReaderListener = createConfigPropertyExtensionRegistryReaderListener();

    // add tracking of extension point changes
    ConfigPropertyExtensionRegistryReader.INSTANCE
            .addListener(configPropertyRegistryReaderListener);
  }

  /**
   * @return A new listener for reacting to changes in the configProperty extension point.
   */
  private ExtensionRegistryReaderListener<IConfigPropertyDescriptor>
          createConfigPropertyExtensionRegistryReaderListener() {
    return (new ExtensionRegistryReaderListener<IConfigPropertyDescriptor>() {

      // Starting or stopping a bundle adds or removes all of that bundle's descriptors at once.
      public void handleBundleStarted(String bundleSymbolicName,
              List<IConfigurationElement> currentElements,
              List<IConfigPropertyDescriptor> descriptors) throws Exception {
        // add all the descriptors
        for (IConfigPropertyDescriptor descriptor : descriptors) {
          addConfigProperty(descriptor);
        }
      }

      public void handleBundleStopped(String bundleSymbolicName,
              List<IConfigurationElement> currentElements,
              List<IConfigPropertyDescriptor> descriptors) throws Exception {
        // remove all the descriptors
        for (IConfigPropertyDescriptor descriptor : descriptors) {
          removeConfigProperty(descriptor);
        }
      }

      @Override
      public void handleExtensionAdded(IConfigurationElement element,
              IConfigPropertyDescriptor descriptor) throws Exception {
        // a new extension was added
        addConfigProperty(descriptor);
      }

      @Override
      public void handleExtensionRemoved(IConfigurationElement element,
              IConfigPropertyDescriptor descriptor) throws Exception {
        // an existing extension was removed
        removeConfigProperty(descriptor);
      }
    });
  }

  /**
   * Adds a {@link IConfigPropertyDescriptor}.
   *
   * @param descriptor
   *          The ExtensionPoint descriptor.
   */
  private void addConfigProperty(IConfigPropertyDescriptor descriptor) {
    // The key is the full property name. A later descriptor with the same name replaces the
    // earlier one.
    configPropertyDescriptors.put(getPropertyName(descriptor), descriptor);
  }

  /**
   * Removes a {@link IConfigPropertyDescriptor}.
   *
   * @param descriptor
   *          The ExtensionPoint descriptor.
   */
  private void removeConfigProperty(IConfigPropertyDescriptor descriptor) {
    // Removal goes by name, so it drops whichever descriptor currently holds that name.
    configPropertyDescriptors.remove(getPropertyName(descriptor));
  }

  /**
   * @param descriptor
   *          The descriptor for the config property.
   * @return The name of the config property defined by the descriptor.
   */
  private String getPropertyName(IConfigPropertyDescriptor descriptor) {
    // For example, contributor "my.bundle" and name "pageSize" give "my.bundle.pageSize".
    return descriptor.getExtensionContributor() + "." + descriptor.getNameAttribute();
  }
}
