/*
 * Declares a sharable folder item whose parent is another folder handle, so folders can nest, and
 * which reports whether it is a system folder. Its item type is looked up by the model's class
 * name.
 */
package com.ibm.team.reports.common;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IItemType;

public interface IFolderDescriptor extends IFolderDescriptorHandle, ISharableDescriptor {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ReportsPackage.eINSTANCE.getFolderDescriptor().getName(),
            ReportConstants.REPORTS_COMPOENENT_ID);

	public IFolderDescriptorHandle getParent();

	public void setParent(IFolderDescriptorHandle parent);

	public boolean isSystem();

}
