/*
 * Copies a field that lists several contributors from a Bugzilla report into a work item
 * attribute. Each non-empty line of the source value is resolved to a contributor handle through
 * the inherited findContributor, which may create a contributor. The resolved handles are then
 * stored together as one list value.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorListMapper extends ContributorMapper {

	/**
	 * Target attribute resolved for the last project area seen. It is resolved again whenever a
	 * work item from another project area is copied.
	 */
	private IAttribute fAttribute;
	
	public ContributorListMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
		
		if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea())) {
			fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
		}

		if (fAttribute == null) {
			return null;
		}
		String contributors = data.getString(getAttributeMapping().getSourceId());
		// A missing or empty source value leaves the work item untouched.
		if (contributors == null || contributors.length() == 0) {
			return null;
		}
		List<String> contributorsList = new ArrayList<String>();
		if (contributors != null && contributors.length() != 0) {
	        BufferedReader reader = new BufferedReader(new StringReader(contributors));
			String line =  null;
			try {
				// readLine splits on \n, \r or \r\n; a line holding only spaces is kept and passed
				// on as a user name.
				while ((line = reader.readLine()) != null) {
					if (line.length() != 0) {
						contributorsList.add(line);
					}
				}
			} catch (IOException e) {
			}
		}
		List<IContributorHandle> handles = new ArrayList<IContributorHandle>();
	    for (String contributor : contributorsList) {
	    	IContributorHandle handle = findContributor(teamRepository, contributor, monitor);
	    	// A name whose mapped user id is empty yields no handle and is dropped, so an empty
	    	// list can still be stored.
	    	if (handle != null)
	    		handles.add(handle);
	    }
	    if (!workItem.hasAttribute(fAttribute))
	    	workItem.addCustomAttribute(fAttribute);
		workItem.setValue(fAttribute, handles);
		return null;
	}

}
