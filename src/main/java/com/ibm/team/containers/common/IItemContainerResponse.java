package com.ibm.team.containers.common;

import java.util.List;

/**
 * The response of a container operation.
 */
public interface IItemContainerResponse {
  /**
   * Returns a list of {@link IItemContainerHandle}s whose state was modified by the operation.
   */
  public List getModifiedContainers();

}
