package com.ibm.team.reports.viewlets.internal.service.reports;

import com.ibm.team.dashboard.common.IViewletFilter2;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.reports.common.service.IReportService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * IViewletFilter2 implementation for the TrendReportViewlet
 */
public class TrendReportViewletFilter extends AbstractService implements IViewletFilter2
{
	private static final String ELEMENT_NAME_PREFERENCE = "preference"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VALUE_REPORT = "report"; //$NON-NLS-1$

	/**
	 * Determines if the TrendReportViewlet should be displayed. Checks to see if the 
	 * report associated with this viewlet exists.
	 *  
	 * @param viewletEntryElement
	 * @param processArea
	 * @return whether the viewlet should be displayed or not
	 */
	public boolean accept(IConfigurationElement viewletEntryElement, IProcessArea processArea) {
		IProjectAreaHandle handle = getProjectAreaHandle(processArea);
		String reportID = getReportID(viewletEntryElement);
		
		try {
			// The handle or the report id may be null here; both are passed to the service
			// unchanged.
			return getReportsService().doesReportDescriptorExist(handle, reportID);
		} catch (TeamRepositoryException e) {
			// if we don't have a connection or can't determine the report associated with this viewlet,
			// we should return true.
			return true;
		} catch (Exception e) {
			// Any other failure also falls back to showing the viewlet, so accept never hides it
			// unless the service answers false.
			return true;
		}
	}

	/**
	 * Determines if the TrendReportViewlet should be displayed. Checks to see if the 
	 * report associated with this viewlet exists.
	 *  
	 * @param viewletProcessEntryElement
	 * @param processArea
	 * @return whether the viewlet should be displayed or not
	 */
	public boolean accept(IProcessConfigurationElement viewletProcessEntryElement, IProcessArea processArea) {
		IProjectAreaHandle handle = getProjectAreaHandle(processArea);
		String reportID = getReportID(viewletProcessEntryElement);
		
		try {
			return getReportsService().doesReportDescriptorExist(handle, reportID);
		} catch (TeamRepositoryException e) {
			// if we don't have a connection or can't determine the report associated with this viewlet,
			// we should return true.
			return true;
		} catch (Exception e) {
			// Any other failure also falls back to showing the viewlet, matching the
			// IConfigurationElement overload.
			return true;
		}
	}
	
	/**
	 * Get the Reports Service.
	 * 
	 * @return {@link IReportService}
	 */
	private IReportService getReportsService() {
		return (IReportService)getService(IReportService.class);
	}
	
	/**
	 * Get the {@link IProjectAreaHandle}.
	 *  
	 * @param processArea
	 * @return the {@link IProjectAreaHandle}
	 */
	private IProjectAreaHandle getProjectAreaHandle(IProcessArea processArea) {
		if (processArea instanceof IProjectArea) {
			// A project area reports itself through getProjectArea, so both branches give the
			// owning project's handle.
			return ((IProjectArea)processArea).getProjectArea();
		} else if (processArea instanceof ITeamArea) {
			return ((ITeamArea)processArea).getProjectArea();
		}
		
		// Process areas that are neither project nor team areas yield a null handle.
		return null;
	}
	
	/**
	 * Get the report id corresponding to this Viewlet.
	 * 
	 * @param viewletEntryElement
	 * @return the report id associated with this viewlet
	 */
	private String getReportID(IConfigurationElement viewletEntryElement) {
		IConfigurationElement[] elements = viewletEntryElement.getChildren();
		// Only the first "preference" child whose id is "report" counts; later matches are
		// ignored.
		for(int i=0; i<elements.length; i++) {
			IConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_PREFERENCE)) {
				String id = currentElement.getAttribute(ATTRIBUTE_NAME_ID);
				// Calling equals on the constant keeps a preference without an id attribute from
				// throwing.
				if(ATTRIBUTE_VALUE_REPORT.equals(id)) {
					return currentElement.getAttribute(ATTRIBUTE_NAME_VALUE);
				}
			}
		}

		// Null means no report preference was found.
		return null;
	}

	/**
	 * Get the report id corresponding to this Viewlet.
	 * 
	 * @param viewletProcessEntryElement
	 * @return the report id associated with this viewlet
	 */
	private String getReportID(IProcessConfigurationElement viewletProcessEntryElement) {
		IProcessConfigurationElement[] elements = viewletProcessEntryElement.getChildren();
		// Must stay in step with the IConfigurationElement version so both accept overloads find
		// the same report.
		for(int i=0; i<elements.length; i++) {
			IProcessConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_PREFERENCE)) {
				String id = currentElement.getAttribute(ATTRIBUTE_NAME_ID);
				if(ATTRIBUTE_VALUE_REPORT.equals(id)) {
					return currentElement.getAttribute(ATTRIBUTE_NAME_VALUE);
				}
			}
		}

		return null;
	}

}
