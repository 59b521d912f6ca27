/*
 * Describes one plan column as a width string, a handle to a planning attribute and a string-keyed
 * parameter map, and gives each instance a fresh random identifier. The static helpers supply
 * default widths by column id and pull the column id out of a combined handle value; PlanMode uses
 * both when a column has no stored width. Width and attribute are final, so a column only changes
 * through its parameters. The clone methods instead build a new description with one part replaced
 * and copy the parameters across, so every clone also gets a new identifier.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.web.client.PseudoRandomUUID;

@SuppressWarnings("restriction")
public class ColumnDescription extends DojoObject implements IColumnDescription {

  private final String fId;

  /**
   * Shared by all instances and filled lazily on the first call to getDefaultColumnWidth; it stays
   * null until then.
   */
  @InitializeInPrototype
  private static JSMap<Integer> fColumnWeights;

  /**
   * Returns a weight/default column width for the column with the given id
   * 
   * @param columnId
   *          the id of the column
   * @return the weight for the column
   */
  public static int getDefaultColumnWidth(String columnId) {
    // Built once on first use, and later calls reuse the same map. The values are relative
    // weights, so the summary column (100) starts far wider than the id column (7).
    if (fColumnWeights == null) {
      fColumnWeights = new JSMap<Integer>();
      fColumnWeights.put(IPlanItem.SUMMARY.getId(), 100);
      fColumnWeights.put(IPlanItem.TIMESPENT.getId(), 8);
      fColumnWeights.put(IPlanItem.ESTIMATE.getId(), 8);
      fColumnWeights.put(IPlanItem.WORKFLOW_STATE.getId(), 14);
      fColumnWeights.put(IPlanItem.SCHEDULED_TIME.getId(), 80);
      fColumnWeights.put(IPlanItem.ACCUMULATED_TIME.getId(), 80);
      fColumnWeights.put(IPlanItem.ID.getId(), 7);
      fColumnWeights.put(IPlanItem.CONSTRAINT_DATE.getId(), 9);
      fColumnWeights.put(IPlanItem.PROPOSED_START_DATE.getId(), 9);
      fColumnWeights.put(IPlanItem.PROPOSED_END_DATE.getId(), 9);
      fColumnWeights.put(IPlanItem.PLANNED_START_DATE.getId(), 9);
      fColumnWeights.put(IPlanItem.PLANNED_END_DATE.getId(), 9);
      fColumnWeights.put(IPlanItem.RESOLUTION_DATE.getId(), 9);
      fColumnWeights.put(IPlanItem.CONSTRAINT_TYPE.getId(), 10);
      fColumnWeights.put(IPlanItem.PROPOSED_TIME.getId(), 80);
      fColumnWeights.put(IPlanItem.PLANNED_TIME.getId(), 80);
      fColumnWeights.put(IPlanItem.SCHEDULE_PREDECESSORS.getId(), 10);
      fColumnWeights.put(IPlanItem.SCHEDULE_SUCCESSORS.getId(), 10);
      fColumnWeights.put(IPlanItem.OWNER.getId(), 15);
      fColumnWeights.put(IPlanItem.CREATOR.getId(), 15);
      fColumnWeights.put(IPlanItem.TAGS.getId(), 15);
      fColumnWeights.put(IPlanItem.ACCUMULATED_TIME_READ_ONLY.getId(), 15);
    }

    // Ids not in the table fall back to 10: an unlisted attribute id returns 10, while the owner
    // id returns 15.
    Integer result = fColumnWeights.get(columnId);
    return (result == null) ? 10 : result.intValue();
  }

  /**
   * The handle value is a combined identifier, and only its second part is the column id that keys
   * the weight table.
   */
  public static String getColumnIdFromHandleValue(String handleValue) {
    return new CombinedIdentifier(handleValue).second();
  }

  public static String getColumnId(IUIItem column) {
    return getColumnIdFromHandleValue(UIItemHandle.itemHandleFor(column).getHandleValue());
  }

  private final String fWidth;

  private final IUIItemHandle<IPlanningAttributeDescription> fAttribute;

  private JSMap<String> fParams;

  /**
   * The attribute string is a handle value; it is wrapped into a typed handle here, and the
   * parameter map starts empty. Every construction draws a new UUID, so two descriptions of the
   * same attribute still have different identifiers.
   */
  public ColumnDescription(String width, String attribute) {
    this.fId = PseudoRandomUUID.generate().getUuidValue();
    this.fWidth = width;
    this.fAttribute = UIItemHandle.<IPlanningAttributeDescription> fromHandle(attribute);
    this.fParams = new JSMap<String>();
  }

  public String getIdentifier() {
    return fId;
  }

  public String getWidth() {
    return fWidth;
  }

  @Override
  public IUIItemHandle<IPlanningAttributeDescription> getAttribute() {
    return fAttribute;
  }

  public String getParameter(String key) {
    return fParams.get(key);
  }

  public void setParameter(String key, String value) {
    fParams.put(key, value);
  }

  public String[] getParameterKeys() {
    return fParams.keys();
  }

  /**
   * Copies each parameter key and value into the target's map; keys already present on the target
   * are overwritten.
   */
  private void copyParameters(ColumnDescription copyTo) {
    String[] parameterKeys;
    for (String key : parameterKeys = getParameterKeys()) {
      copyTo.setParameter(key, getParameter(key));
    }
  }

  @Override
  public IColumnDescription clone() {
    // Rebuilds through the constructor from the width and the attribute's handle value, so the
    // result has its own UUID and its own parameter map.
    ColumnDescription result = new ColumnDescription(getWidth(), getAttribute().getHandleValue());
    copyParameters(result);
    return result;
  }

  public IColumnDescription cloneWithWidth(String width) {
    ColumnDescription result = new ColumnDescription(width, getAttribute().getHandleValue());
    copyParameters(result);
    return result;
  }

  public IColumnDescription cloneWithAttribute(IUIItemHandle<IPlanningAttributeDescription> attribute) {
    ColumnDescription result = new ColumnDescription(getWidth(), attribute.getHandleValue());
    copyParameters(result);
    return result;
  }

  public IColumnDescription cloneWithParameters(JSMap<String> params) {
    ColumnDescription result = new ColumnDescription(getWidth(), getAttribute().getHandleValue());
    // The given map is assigned, not copied, so the caller's map and the clone's parameters are
    // the same object. Parameters of this column are not carried over.
    result.fParams = params;
    return result;
  }

  /**
   * Columns count as equal when their attribute handle values match; width, parameters and
   * identifier are ignored. Null, or any object that is not an IColumnDescription, gives false.
   */
  public boolean isEqualTo(Object object) {
    if (object == null || !(object instanceof IColumnDescription)) {
      return false;
    }
    IColumnDescription column = (IColumnDescription) object;
    return getAttribute().getHandleValue().equals(column.getAttribute().getHandleValue());
  }
}
