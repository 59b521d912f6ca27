package com.ibm.team.rtc.common.internal.common;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * An ETag item with a type, ETag type, id, value and owning project area id. isSet separates an
 * attribute that was never set from one set to a value.
 */
public interface ETag extends SimpleItem, ETagHandle {

	public String getType();
  public void setType(String value);
  public void unsetType();
  public boolean isSetType();
  
  /**
   * Returns the value of the 'Project Area Id' attribute.
   * @return the value of the 'Project Area Id' attribute.
   * @see #setProjectAreaId(UUID)
   */
  UUID getProjectAreaId();

  /**
   * Sets the value of the '{@link com.ibm.team.rtc.common.internal.common.ETag#getProjectAreaId <em>Project Area Id</em>}' attribute.
   * @param value the new value of the '<em>Project Area Id</em>' attribute.
   * @see #isSetProjectAreaId()
   * @see #unsetProjectAreaId()
   * @see #getProjectAreaId()
   */
  void setProjectAreaId(UUID value);

  /**
   * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.common.ETag#getProjectAreaId <em>Project Area Id</em>}' attribute.
   * @see #isSetProjectAreaId()
   * @see #getProjectAreaId()
   * @see #setProjectAreaId(UUID)
   */
  void unsetProjectAreaId();

  /**
   * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.common.ETag#getProjectAreaId <em>Project Area Id</em>}' attribute is set.
   * @return whether the value of the '<em>Project Area Id</em>' attribute is set.
   * @see #unsetProjectAreaId()
   * @see #getProjectAreaId()
   * @see #setProjectAreaId(UUID)
   */
  boolean isSetProjectAreaId();

	public String getId();
	public void setId(String value);
	public void unsetId();
  public boolean isSetId();

	public String getValue();
	public void setValue(String value);
	public void unsetValue();
  public boolean isSetValue();
	
	/**
	 * This is separate from getType, and each has its own set state.
	 */
	public String getETagType();
	public void setETagType(String type);
	public void unsetETagType();
  public boolean isSetETagType();	
}
