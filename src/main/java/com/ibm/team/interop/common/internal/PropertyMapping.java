/*
 * Helper object that maps one item property to one external property. It names both sides and
 * flags whether values flow incoming and outgoing. It can mark either side as an identifier and
 * the external side as a modifier. It lists the required properties on each side as strings, can
 * name a referenced sync rule and a transform extension, and holds value mappings.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface PropertyMapping extends Helper, IPropertyMapping {

  public String getExternalPropertyName();

  public void setExternalPropertyName(String value);

  public void unsetExternalPropertyName();

  public boolean isSetExternalPropertyName();

  public String getItemPropertyName();

  public void setItemPropertyName(String value);

  public void unsetItemPropertyName();

  public boolean isSetItemPropertyName();

  public boolean isIncoming();

  public void setIncoming(boolean value);

  public void unsetIncoming();

  public boolean isSetIncoming();

  public boolean isOutgoing();

  public void setOutgoing(boolean value);

  public void unsetOutgoing();

  public boolean isSetOutgoing();

  public boolean isItemIdentifier();

  public void setItemIdentifier(boolean value);

  public void unsetItemIdentifier();

  public boolean isSetItemIdentifier();

  public boolean isExternalIdentifier();

  public void setExternalIdentifier(boolean value);

  public void unsetExternalIdentifier();

  public boolean isSetExternalIdentifier();

  public boolean isExternalModifier();

  public void setExternalModifier(boolean value);

  public void unsetExternalModifier();

  public boolean isSetExternalModifier();

  public String getRequiredItemProperties();

  public void setRequiredItemProperties(String value);

  public void unsetRequiredItemProperties();

  public boolean isSetRequiredItemProperties();

  public String getRequiredExternalProperties();

  public void setRequiredExternalProperties(String value);

  public void unsetRequiredExternalProperties();

  public boolean isSetRequiredExternalProperties();

  public String getReferenceSyncRule();

  public void setReferenceSyncRule(String value);

  public void unsetReferenceSyncRule();

  public boolean isSetReferenceSyncRule();

  public String getTransformExtension();

  public void setTransformExtension(String value);

  public void unsetTransformExtension();

  public boolean isSetTransformExtension();

  /**
   * Raw List with only get, unset and isSet accessors; ValueMapping is this package's helper that
   * pairs an item value with an external value.
   */
  public List getValueMappings();

  public void unsetValueMappings();

  public boolean isSetValueMappings();

  /**
   * Declared void, so validation failures cannot be returned as a value.
   */
  public void validate();
}
