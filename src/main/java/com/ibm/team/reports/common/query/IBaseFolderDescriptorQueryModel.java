package com.ibm.team.reports.common.query;

import com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Folder descriptors inherit owner, shared and area fields from the sharable model. parent()
 * returns a single folder model, so it can be chained upward.
 */
public interface IBaseFolderDescriptorQueryModel extends IBaseSharableDescriptorQueryModel {

	/**
	 * Get the parent folder descriptor.
	 * 
	 * @return the parent folder descriptor
	 */
	public IFolderDescriptorQueryModel parent();


    /**
	 * Root query model builder.
	 */
	public interface IFolderDescriptorQueryModel extends IBaseFolderDescriptorQueryModel, ISingleItemQueryModel {

		/**
		 * root folder descriptor builder
		 */
		public final static IFolderDescriptorQueryModel ROOT = new FolderDescriptorQueryModelImpl(null, null);

	}


	/**
	 * Many root query model builder interface.
	 */
	public interface IManyFolderDescriptorQueryModel extends IBaseFolderDescriptorQueryModel, IManyItemQueryModel {

	}
}
