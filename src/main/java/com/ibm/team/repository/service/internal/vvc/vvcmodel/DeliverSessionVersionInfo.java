/*
 * Records, for a concept and version string within one deliver session, whether that version was
 * accepted, rejected, merged, ignored or internal. Each of these features has get, set, unset and
 * isSet methods.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItem;

public interface DeliverSessionVersionInfo extends SimpleItem, DeliverSessionVersionInfoHandle {

  /*
   * Version's delivery session handle
   */
  public DeliverSessionHandle getDeliverSession();

  public void setDeliverSession(DeliverSessionHandle deliverSession);

  public void unsetDeliverSession();

  public boolean isSetDeliverSession();

  public String getConcept();

  public void setConcept(String concept);

  public void unsetConcept();

  public boolean isSetConcept();

  public String getVersion();

  public void setVersion(String version);

  public void unsetVersion();

  public boolean isSetVersion();

  /**
   * These flags are independent booleans, so nothing in this interface stops accepted and rejected
   * from both being true. Being primitives, they can show absence only through the isSet methods.
   */
  public boolean isAccepted();

  public void setAccepted(boolean accepted);

  public void unsetAccepted();

  public boolean isSetAccepted();

  public boolean isRejected();

  public void setRejected(boolean rejected);

  public void unsetRejected();

  public boolean isSetRejected();

  public boolean isMerged();

  public void setMerged(boolean merged);

  public void unsetMerged();

  public boolean isSetMerged();

  public boolean isIgnored();

  public void setIgnored(boolean ignored);

  public void unsetIgnored();

  public boolean isSetIgnored();

  public boolean isInternal();

  public void setInternal(boolean internal);

  public void unsetInternal();

  public boolean isSetInternal();
}
