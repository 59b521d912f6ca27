/*
 * Base view over a configuration DTO, giving an id, label, description, implementation name,
 * archive flag and a key/value parameter list. Parameters live in the DTO's own parameter array,
 * so setParameter writes through to the source. getParameters builds fresh Parameter objects from
 * that array on each call.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IParameter;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

@SuppressWarnings("restriction")
public class ConfigurationElement<T extends ConfigurationDTO> extends UIItem<T> implements IConfigurationElement {

  public ConfigurationElement(T source) {
    super(source);
  }

  @Override
  public String getId() {
    return fSource.id;
  }

  public String getDescription() {
    return fSource.description;
  }

  @Override
  public String getLabel() {
    // A missing name falls back to the id, so the label is null only when both are.
    return fSource.name != null ? fSource.name : getId();
  }

  public String getImplementationName() {
    return fSource.implementation;
  }

  @Override
  public boolean isArchived() {
    // Any non-null deprecated value, whatever its content, marks the element archived.
    if (fSource.deprecated != null) {
      return true;
    } else {
      return false;
    }
  }

  public String getParameter(String name) {
    // Returns the value of the first parameter whose key compares equal, and null both when the
    // DTO has no parameters and when no key matches.
    if (fSource.parameters != null) {
      for (ParameterDTO param : fSource.parameters) {
        if (param.key == name) {
          return param.value;
        }
      }
      return null;
    } else {
      return null;
    }
  }

  public void setParameter(String key, String value) {
    // Creates the array on first write so the push below has a target. A key that already exists
    // is updated in place rather than added a second time.
    if (fSource.parameters == null) {
      fSource.parameters = new ParameterDTO[] {};
    }
    for (ParameterDTO param : fSource.parameters) {
      if (param.key == key) {
        param.value = value;
        return;
      }
    }

    ParameterDTO newParam = new ParameterDTO();
    newParam.key = key;
    newParam.value = value;
    JSArrays.push(fSource.parameters, newParam);

  }

  public IParameter[] getParameters() {
    // Always returns an array, which is empty when the DTO has no parameters.
    IParameter[] parameters = new IParameter[] {};
    if (fSource.parameters != null) {
      for (ParameterDTO param : fSource.parameters) {
        JSArrays.push(parameters, new Parameter(param.key, param.value));
      }
      return parameters;
    } else {
      return parameters;
    }
  }

}
