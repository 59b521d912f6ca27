/*
 * Declares a named descriptor that links a report handle to a folder handle and carries a
 * string-to-string parameter map. The report and folder have setters, while the map has only a
 * getter.
 */
package com.ibm.team.reports.common;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IItemType;

import java.util.Map;

public interface IReportQueryDescriptor extends IReportQueryDescriptorHandle, ICoreDescriptor {

  public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ReportsPackage.eINSTANCE.getReportQueryDescriptor().getName(),
            ReportConstants.REPORTS_COMPOENENT_ID);

  public IReportDescriptorHandle getReport();

  public IFolderDescriptorHandle getFolder();

  public void setFolder(IFolderDescriptorHandle folder);

  public void setReport(IReportDescriptorHandle report);

  public Map<String, String> getParameters();

}
