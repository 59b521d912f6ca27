/*
 * Wraps a configuration DTO as a group mode description, relying on ConfigurationElement for all
 * of its behavior.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.IGroupModeDescription;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;

public class GroupModeDescription extends ConfigurationElement<ConfigurationDTO> implements IGroupModeDescription {

  public GroupModeDescription(ConfigurationDTO source) {
    super(source);
  }
}
