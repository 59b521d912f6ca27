/*
 * Describes a report by label, report UUID and legend entries, and resolves one iteration into an
 * iteration array using a hierarchy. The nested resolver offers the same resolution as a function
 * type, and each legend entry pairs an icon name with a label.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.process.IIteration;

public interface IReportDescription {
    
    public String getLabel();
    
    public String getReportUUID();
    
    public IReportLegendDescription [] getLegends();
    
    public IIteration[] resolveHierarchy(IIteration iteration, IUIItemHierarchy<IIteration> hierarchy);
    
    /**
     * The function for resolving hierarchy
     *
     */
    public interface IReportIterationHierarchyResolver extends IJSFunction {
	
	public IIteration[] resolve(IIteration iteration, IUIItemHierarchy<IIteration> cache);
    }
    
    public interface IReportLegendDescription{
	
	public String getIconName();
	
	public String getLabel();
    }
    

}
