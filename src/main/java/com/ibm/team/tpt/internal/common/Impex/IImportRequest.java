package com.ibm.team.tpt.internal.common.Impex;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.tpt.internal.common.Impex.model.ImpexPackage;

/**
 * An import request: the content of a plan import or export request, saved so that the task that
 * does the work can fetch it by the item id.
 */
public interface IImportRequest extends ISimpleItem, IImportRequestHandle {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ImpexPackage.eINSTANCE.getImportRequest().getName(), ImpexPackage.eNS_URI);

	/**
	 * @return the id of the request, of the form "projectAreaName/planId"
	 */
	public String getImportRequestID();

	public void setImportRequestID(String value);

	/**
	 * @return the stored request body
	 */
	public IContent getContent();

	public void setContent(IContent value);
}
