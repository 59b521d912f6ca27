/*
 * Read-only view of an attachment's id, creator, creation date, content type and length,
 * implemented by Attachment.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.jdojo.util.JSDate;
import com.ibm.team.workitem.shared.common.Contributor;

public interface IAttachment {

  public int getId();

  public Contributor getCreator();

  public JSDate getCreationDate();

  public String getContentType();

  public int getContentLength();

}
