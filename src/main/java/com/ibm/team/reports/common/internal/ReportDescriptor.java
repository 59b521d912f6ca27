package com.ibm.team.reports.common.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IReportDescriptor;

import java.util.List;
import java.util.Map;

/**
 * @model className="ReportDescriptor" interface="true" abstract="true"
 */
public interface ReportDescriptor extends SharableDescriptor, ReportDescriptorHandle, IReportDescriptor {

  /** 
   * @model required="true" changeable="true" default=""
   *        ordered="false" dt="com.ibm.team.repository.CHAR22 -constraint 'pattern = [A-Za-z0-9_\.\-]* could_May' -mutable"
   */
  public String getId();

  /**
   * Ids must match the model pattern of letters, digits, underscore, dot and hyphen.
   */
  @Override
  public void setId(String id);
  
  public void unsetId();
  
  public boolean isSetId();
  
  /**
   * @model required="true" transient="false" changeable="false" containment="false"
   *        resolveProxies="false" copy="false" ordered="false"
	 *        extendedType="com.ibm.team.repository.ContentMap<java.lang.String,com.ibm.team.repository.IContent>"
	 *        valueType="Content" keyType="java.lang.String" keyUnique="true"
   */
  public Map getContents();
  
  /**
   * There is no setter; contents change only through the returned map, whose keys are unique.
   */
  public void unsetContents();
  
  public boolean isSetContents();

  /**
   * @model required="true" changeable="false"
   */
  public IProjectAreaHandle getParentProjectArea();
  
  @Override
  public void setParentProjectArea(IProjectAreaHandle parentProjectArea);
  
  public void unsetParentProjectArea();
  
  /**
   * The model marks the parent project area as required and not changeable.
   */
  public boolean isSetParentProjectArea();

  /**
   * @model
   */
  public boolean isDataCachable();
  
  public void setDataCachable(boolean dataCachable);
  
  public void unsetDataCachable();

  public boolean isSetDataCachable();

  /**
   * @model containment="true" resolvable="false" owned="true"
   */
  @Override
  public List getDataSets();

  /**
   * Data sets are contained in and owned by the report; unsetting clears the list.
   */
  public void unsetDataSets();
  
  public boolean isSetDataSets();
  
}
