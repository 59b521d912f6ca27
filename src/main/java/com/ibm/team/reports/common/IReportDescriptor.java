/*
 * Declares a sharable, extensible report item. It holds an id, the project area it belongs to, a
 * map of named content, a data caching switch, a micro flag and a list of data sets. The design
 * content has its own getter, and its setter takes a name along with the content. The item type is
 * looked up by the model's ReportDescriptor class name under the reports component id.
 */
package com.ibm.team.reports.common;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItemType;

import java.util.List;
import java.util.Map;

public interface IReportDescriptor extends IReportDescriptorHandle, ISharableDescriptor, IExtensibleItem {

  public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ReportsPackage.eINSTANCE.getReportDescriptor().getName(),
            ReportConstants.REPORTS_COMPOENENT_ID);

  public static final String DESIGN = "com.ibm.team.reports.design";
  
  public static final String MICRO = "micro";

  public String getId();

  public void setId(String id);

  public IProcessAreaHandle getParentProjectArea();

  /**
   * The setter takes a project area handle, while the getter returns the wider process area handle
   * type.
   */
  public void setParentProjectArea(IProjectAreaHandle projectArea);

  public Map<String, IContent> getContents();

  public boolean supportsDataCaching();

  public boolean isMicro();

  public void setDataCachingSupport(boolean supportsDataCaching);

  public List<IDataSet> getDataSets();
  
  public IContent getDesignContent();  
  
  public void setDesignContent(String name, IContent content);

}
