/*
 * Declares a simple repository item addressed by a type, a key and a sub-key, which holds one
 * piece of content. Each of the four has a getter and setter. The item type is looked up by the
 * model's StorageNode class name.
 */
package com.ibm.team.reports.common;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IStorageNode extends IStorageNodeHandle, ISimpleItem {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ReportsPackage.eINSTANCE.getStorageNode().getName(),
            ReportConstants.REPORTS_COMPOENENT_ID);

	public String getType();

	public void setType(String type);

	public String getKey();

	public void setKey(String key);

	public String getSubKey();

	public void setSubKey(String subKey);

	public IContent getContent();

	public void setContent(IContent content);

}
