/*
 * Contract for one engine configuration element: metadata getters for ids, license, text, build
 * phase, substitution, property lists and XML names, plus hooks. The hooks yield a data type
 * class, build a named property, create a data collector for a task, and process or validate
 * collected data against an IBuildEngine. T binds only the collector returned by newDataInstance.
 * process and validate accept a collector with any type argument, and both may raise
 * TeamRepositoryException.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IBuildEngineConfigurationElementItem<T> {
	
	public String getId();
	
	public String getElementId();

  public String getLicenseId();
    
  public String getName();
    
  public String getDescription();

  public BuildPhase getBuildPhase();
    
  public boolean getSubstitution();
    
  public List<String> getPropertyNameList();
    
  public List<String> getBuildPropertyList();
    
  public String getXmlComment();
    
  public String getXmlElement();
    
  public Class<?> getDataTypeClass();
   
  public IBuildEngineProperty newConfigProperty(String name, IDebugger dbg);
  
  public IBuildEngineDataCollector<T> newDataInstance(IBuildEngineTask task);
  
  public void process(IBuildEngine engine, IBuildEngineDataCollector<?> dataCollector, IDebugger dbg) throws TeamRepositoryException;

  public void validate(IBuildEngineDataCollector<?> dataCollector, IDebugger dbg)	throws TeamRepositoryException;
	
}
