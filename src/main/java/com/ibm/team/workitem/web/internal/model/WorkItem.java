/*
 * Work item model that holds its attributes in a map keyed by attribute id, and derives its label
 * and icon URL from that map on demand.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.shared.common.Item;
import com.ibm.team.workitem.shared.common.RichText;
import com.ibm.team.workitem.shared.common.WorkItemType;
import com.ibm.team.workitem.web.model.IWorkItem;

public class WorkItem extends Item implements IWorkItem {

  private JSMap<Object> _values = new JSMap<Object>();

  public WorkItem(String itemId) {
    // No label is stored here; getLabel builds it from the attribute map instead.
    super(itemId, null);
  }

  public void setValue(String attributeId, Object value) {
    _values.put(attributeId, value);
  }

  public <T> T getValue(String attributeId) {
    return (T) _values.get(attributeId);
  }

  public String getLabel() {
    // Joins the id attribute and the summary's rich-text content, so id 42 with summary Fix login
    // gives "42: Fix login".
    String summary = _values.get("id") + ": " + ((RichText) _values.get("summary")).getContent();
    return summary;
  }

  public String getIconUrl() {
    WorkItemType workItemType = (WorkItemType) _values.get("workItemType");
    // Returns an empty string when no workItemType attribute has been set.
    return workItemType == null ? "" : workItemType.getIconUrl();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof WorkItem))
      return false;
    return super.equals(obj);
  }

  
}
