/*
 * Supplies web UI start-up data as JSON, listing every component configuration from the
 * configuration service. The result has the shape {"configurations": [ {componentId: id,
 * configurations: [ {name, value}, ... ]}, ... ]}, where the inner keys are the names of the
 * model's EMF features rather than literals, so the JSON keys follow the model's attribute names.
 */
package com.ibm.team.rtc.common.service.internal.configuration;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IComponentConfigurationService;
import com.ibm.team.rtc.common.configuration.IConfiguration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage;

public class ConfigurationsInitializer extends AbstractService implements IWebUIInitializer
{
  public JSONObject getInitializationData()
  {
    JSONArray componentConfigurationsArray = new JSONArray();
    for (IComponentConfiguration componentConfiguration : getComponentConfigurationService().getAllConfigurations())
    {
      JSONObject componentConfigurationJson = new JSONObject();
      // The key is the name of the ComponentConfiguration componentId feature, keeping the JSON
      // aligned with the model.
      componentConfigurationJson.put(
              ConfigurationPackage.eINSTANCE.getComponentConfiguration_ComponentId().getName(),
              componentConfiguration.getComponentId());
      JSONArray configurationsArray = new JSONArray();
      // Only properties that had a non-null value when the service built the model appear here.
      for (IConfiguration configuration : componentConfiguration.getConfigurations())
      {
        JSONObject configurationJson = new JSONObject();
        configurationJson.put(ConfigurationPackage.eINSTANCE.getConfiguration_Name().getName(), configuration.getName());
        configurationJson.put(ConfigurationPackage.eINSTANCE.getConfiguration_Value().getName(), configuration.getValue());
        configurationsArray.add(configurationJson);
      }
      componentConfigurationJson.put(ConfigurationPackage.eINSTANCE.getComponentConfiguration_Configurations()
              .getName(), configurationsArray);
      componentConfigurationsArray.add(componentConfigurationJson);
    }
    JSONObject result = new JSONObject();
    // The top-level key is a literal, unlike the inner keys, which come from the model.
    result.put("configurations", componentConfigurationsArray);
    return result;
  }

  /**
   * The service is looked up through getService on every call, not held in a field.
   */
  protected IComponentConfigurationService getComponentConfigurationService() {
      return (IComponentConfigurationService) getService(IComponentConfigurationService.class);
  }
}
