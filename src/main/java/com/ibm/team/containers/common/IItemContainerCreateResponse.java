package com.ibm.team.containers.common;

import java.util.List;

/**
 * Created containers are listed apart from the modified ones inherited from
 * IItemContainerResponse.
 */
public interface IItemContainerCreateResponse extends IItemContainerResponse {
  /**
   * The containers created based on the hierarchical names.
   */
  public List getCreatedContainers();
}
