/*
 * Declares a service provider record of five string attributes and two boolean flags, matching
 * feature ids zero to six in RestPackage.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto;

public interface ServiceProviderDTO {
  String getServiceDocumentUrl();

  void setServiceDocumentUrl(String value);

  void unsetServiceDocumentUrl();

  boolean isSetServiceDocumentUrl();

  String getName();

  void setName(String value);

  void unsetName();

  boolean isSetName();

  String getItemLinkType();

  void setItemLinkType(String value);

  void unsetItemLinkType();

  boolean isSetItemLinkType();

  String getItemLinkName();

  void setItemLinkName(String value);

  void unsetItemLinkName();

  boolean isSetItemLinkName();

  String getProjectLinkType();

  void setProjectLinkType(String value);

  void unsetProjectLinkType();

  boolean isSetProjectLinkType();

  /**
   * Boolean flags use is-prefixed getters; RestPackage numbers them five and six.
   */
  boolean isHasSelectionDialog();

  void setHasSelectionDialog(boolean value);

  void unsetHasSelectionDialog();

  boolean isSetHasSelectionDialog();

  boolean isHasCreationDialog();

  void setHasCreationDialog(boolean value);

  void unsetHasCreationDialog();

  /**
   * As for every attribute, is-set pairs with unset to tell a cleared flag from a set one.
   */
  boolean isSetHasCreationDialog();

}
