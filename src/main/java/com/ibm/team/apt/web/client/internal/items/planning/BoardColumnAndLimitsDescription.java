/*
 * Wraps a configuration DTO as a configuration element and exposes it through the filter
 * description interface, adding no behavior of its own.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.IFilterDescription;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;

@SuppressWarnings("restriction")
public class BoardColumnAndLimitsDescription extends ConfigurationElement<ConfigurationDTO>
    implements IFilterDescription {

  public BoardColumnAndLimitsDescription(ConfigurationDTO source) {
    super(source);
  }
}
