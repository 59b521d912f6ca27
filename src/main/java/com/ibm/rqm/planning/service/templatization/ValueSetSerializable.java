/*
 * Carries one value set through template serialization: the id of the dependent category type and
 * the category ids listed in the value set, filled on export and read on import.
 */
package com.ibm.rqm.planning.service.templatization;

import java.io.Serializable;

public class ValueSetSerializable implements Serializable {

  private static final long serialVersionUID = -2050648976092068182L;

  public String categoryType;

  public String[] values;

  ValueSetSerializable() {
  }

  public void setValues(String[] valueSets) {
    this.values = valueSets;
  }

  public String[] getValues() {
    return values;
  }

  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    this.categoryType = categoryType;
  }

}
