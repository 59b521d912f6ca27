package com.ibm.team.reports.common.query;

import com.ibm.team.reports.common.internal.query.impl.ReportQueryDescriptorQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Query descriptors extend the core model, not the sharable one, so they have no owner, shared or
 * area fields of their own. report() and folder() each return a single-item model for joining to
 * the parent.
 */
public interface IBaseReportQueryDescriptorQueryModel extends IBaseCoreDescriptorQueryModel {

	/**
	 * Get the parent report descriptor.
	 * 
	 * @return the parent report descriptor
	 */
	public IBaseReportDescriptorQueryModel.IReportDescriptorQueryModel report();

	/**
	 * Get the parent folder descriptor.
	 * 
	 * @return the parent folder descriptor
	 */
	public IBaseFolderDescriptorQueryModel.IFolderDescriptorQueryModel folder();


    /**
	 * Root query model builder.
	 */
	public interface IReportQueryDescriptorQueryModel extends IBaseReportQueryDescriptorQueryModel, ISingleItemQueryModel {

		/**
		 * root report query descriptor builder
		 */
		public final static IReportQueryDescriptorQueryModel ROOT = new ReportQueryDescriptorQueryModelImpl(null, null);

	}


	/**
	 * Many root query model builder interface.
	 */
	public interface IManyReportQueryDescriptorQueryModel extends IBaseReportQueryDescriptorQueryModel, IManyItemQueryModel {

	}
}
