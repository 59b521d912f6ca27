/*
 * Wraps one filter entry's configuration DTO as a filter description; PlanMode creates one for
 * each entry in its filters array.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.IFilterDescription;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;

@SuppressWarnings("restriction")
public class FilterDescription extends ConfigurationElement<ConfigurationDTO> implements IFilterDescription {

  public FilterDescription(ConfigurationDTO source) {
    super(source);
  }
}
