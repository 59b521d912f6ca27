/*
 * Presents a service provider record from its DTO as a read-only item. Each getter returns the
 * matching DTO field as it stands, except the link type, whose stored id is turned into a typed
 * item handle on every call. The dialog flags, the service document URL and the link name pass
 * through unchanged.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.web.client.internal.dto.CALMServiceProviderDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

@SuppressWarnings("restriction")
public class CALMServiceProvider extends UIItem<CALMServiceProviderDTO> implements ICALMServiceProvider {

  public CALMServiceProvider(CALMServiceProviderDTO source) {
    super(source);
  }

  public IUIItemHandle<ILinkType> getLinkType() {
    return UIItemHandle.<ILinkType> fromHandle(fSource.linkTypeId);
  }

  public String getServiceDocumentURL() {
    return fSource.serviceDocumentUrl;
  }

  public boolean hasSelectionDialog() {
    return fSource.hasSelectionDialog;
  }

  public boolean hasCreationDialog() {
    return fSource.hasCreationDialog;
  }

  public String getLinkName() {
    return fSource.linkName;
  }
}
