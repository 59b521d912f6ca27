/*
 * Helper that pairs one item value with one external value as strings, with flags that mark either
 * side as the default; all four properties have get, set, unset and isSet.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.repository.common.model.Helper;

public interface ValueMapping extends Helper, IValueMapping {

  public String getItemValue();

  public void setItemValue(String value);

  public void unsetItemValue();

  public boolean isSetItemValue();

  public String getExternalValue();

  public void setExternalValue(String value);

  public void unsetExternalValue();

  public boolean isSetExternalValue();

  public boolean isDefaultItemValue();

  public void setDefaultItemValue(boolean value);

  public void unsetDefaultItemValue();

  public boolean isSetDefaultItemValue();

  public boolean isDefaultExternalValue();

  public void setDefaultExternalValue(boolean value);

  public void unsetDefaultExternalValue();

  public boolean isSetDefaultExternalValue();

  /**
   * Declared void, like PropertyMapping.validate and SyncRule.validate.
   */
  public void validate();
}
