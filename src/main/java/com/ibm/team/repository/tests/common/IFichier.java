package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Date;

/**
 * This interface represents an unmanaged item, and provides setter/getter
 * methods for its state.
 */
public interface IFichier extends IFichierHandle, IUnmanagedItem {

  /**
   * The static variable holding the item type.
   */
  public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
    TestsPackage.eINSTANCE.getFichier().getName(), "com.ibm.team.repository.tests");

  /**
   * Getter method for <code>content</code>.
   */
	public IContent getContent();

  /**
   * Setter method for <code>content</code>.
   */
	public void setContent(  IContent  name );

  /**
   * Getter method for <code>executable</code>.
   */
	public boolean isExecutable();

  /**
   * Setter method for <code>executable</code>.
   */
	public void setExecutable(  boolean  name );

  /**
   * Getter method for <code>fileTimestamp</code>.
   */
	public Date getFileTimestamp();

  /**
   * Setter method for <code>fileTimestamp</code>.
   */
	public void setFileTimestamp(  Date  name );

}
