/*
 * Change set model that is just an Item; equals rejects null and non-ChangeSet objects before Item
 * compares.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.team.workitem.shared.common.Item;

public class ChangeSet extends Item {

  public ChangeSet(String itemId, String label) {
    super(itemId, label);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof ChangeSet))
      return false;
    return super.equals(obj);
  }
  
}
