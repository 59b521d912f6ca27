/*
 * Client-side model of an attachment: an Item that carries a numeric id, creator, creation date,
 * content type and content length, each set and read through plain accessors and offered read-only
 * through IAttachment. Equality is left to Item once the other object is known to be an
 * Attachment.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.jdojo.util.JSDate;
import com.ibm.team.workitem.shared.common.Contributor;
import com.ibm.team.workitem.shared.common.Item;

public class Attachment extends Item implements IAttachment {

  private int _id;

  private Contributor _creator;

  private JSDate _creationDate;

  private String _contentType;

  private int _contentLength;

  public Attachment(String itemId, String label) {
    super(itemId, label);
  }


  public int getId() {
    return _id;
  }

  public void setId(int id) {
    this._id = id;
  }

  public Contributor getCreator() {
    return _creator;
  }

  public void setCreator(Contributor creator) {
    this._creator = creator;
  }

  public JSDate getCreationDate() {
    return _creationDate;
  }

  public void setCreationDate(JSDate creationDate) {
    this._creationDate = creationDate;
  }

  public String getContentType() {
    return _contentType;
  }

  public void setContentType(String contentType) {
    this._contentType = contentType;
  }

  public int getContentLength() {
    return _contentLength;
  }

  public void setContentLength(int contentLength) {
    this._contentLength = contentLength;
  }

  /**
   * Returns false for null or any object that is not an Attachment; otherwise the result is
   * whatever Item.equals decides for the two.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof Attachment))
      return false;
    return super.equals(obj);
  }
  
}
