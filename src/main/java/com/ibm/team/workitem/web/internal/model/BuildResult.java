/*
 * Build result model that is an Item with only an id and label; equals accepts only other
 * BuildResult objects.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.team.workitem.shared.common.Item;

public class BuildResult extends Item {
  
  public BuildResult(String itemId, String label) {
    super(itemId, label);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof BuildResult))
      return false;
    return super.equals(obj);
  }

}
