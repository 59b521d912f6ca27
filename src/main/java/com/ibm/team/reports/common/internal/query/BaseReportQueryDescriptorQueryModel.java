/*
 * Query model for report query descriptors, built on the core descriptor model. report() moves to
 * a single report descriptor model and folder() to a single folder descriptor model, so conditions
 * can reach fields of the linked report or folder. Many and single variants and a ROOT instance
 * follow the same pattern as the sibling models.
 */
package com.ibm.team.reports.common.internal.query;

import com.ibm.team.reports.common.internal.query.impl.ReportQueryDescriptorQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseReportQueryDescriptorQueryModel extends BaseCoreDescriptorQueryModel {
	public interface ManyReportQueryDescriptorQueryModel extends BaseReportQueryDescriptorQueryModel, IManyItemQueryModel {
	}
	
	public interface ReportQueryDescriptorQueryModel extends BaseReportQueryDescriptorQueryModel, ISingleItemQueryModel {
		static public final ReportQueryDescriptorQueryModel ROOT = new ReportQueryDescriptorQueryModelImpl(null, null);
	}
	
	BaseReportDescriptorQueryModel.ReportDescriptorQueryModel report();
	BaseFolderDescriptorQueryModel.FolderDescriptorQueryModel folder();
}
