/*
 * Records one archived item together with the list of items archived along with it. The item has
 * get, set, unset and isSet, while the list has no setter.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface ImplicitArchive extends SimpleItem, ImplicitArchiveHandle
{

	public IItemHandle getArchivedItem();

	public void setArchivedItem(IItemHandle value);


	public void unsetArchivedItem();

	public boolean isSetArchivedItem();

	public List getImplicitlyArchivedItems();

	public void unsetImplicitlyArchivedItems();

	public boolean isSetImplicitlyArchivedItems();

}
