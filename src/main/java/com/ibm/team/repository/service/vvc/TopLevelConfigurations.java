package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.service.vvc.model.IComponent;

import java.util.Collection;

public class TopLevelConfigurations {
  private final IComponent component;
  private final Collection<String> configurationIds;
  /**
   * Keeps both references as given, with no copy or null check. Later changes to the passed
   * collection show through getConfigurationIds.
   */
  public TopLevelConfigurations(IComponent component, Collection<String> configurationIds) {
    this.component = component;
    this.configurationIds = configurationIds;
  }
  /**
   * @return the component that the top level configurations were computed for
   */
  public IComponent getComponent() {
    return component;
  }
  /**
   * @return the ids of the top-level configurations of that component.
   */
  public Collection<String> getConfigurationIds() {
    return configurationIds;
  }
}
