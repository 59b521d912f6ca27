/*
 * Adds the contributors named in a report field to a work item's subscribers. copy resolves and
 * caches the target attribute per project area, then takes names from the report's cc list (when
 * the source id is "cc" and that list is non-empty) or else from the field text, one name per
 * line. Each name is looked up with the inherited findContributor, and only names that resolve are
 * added. record registers each non-empty cc name with the type-level or attribute-level value
 * mapping.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SubscriptionsMapper extends ContributorMapper {

	/**
	 * Used only to decide whether to proceed: contributors go into getSubscriptions, not into this
	 * attribute. If it cannot be resolved, nothing is added.
	 */
	private IAttribute fAttribute;

	public SubscriptionsMapper(AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		// The work item's origin must be an ITeamRepository, or the cast throws.
		ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
		if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea()))
			fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
		if (fAttribute == null)
			return null;
		List<String> subscribersList = new ArrayList<String>();
		// The cc list is used directly, not copied. When it is empty, the code falls back to
		// parsing the "cc" field text.
		if (getAttributeMapping().getSourceId().equals("cc") && !data.ccs.isEmpty()) { //$NON-NLS-1$
			subscribersList = data.ccs;
		} else {
			String subscribers = data.getString(getAttributeMapping().getSourceId());
			if (subscribers == null || subscribers.length() == 0)
				return null;
			// One name per line with blank lines dropped, so "a\n\nb" gives ["a", "b"].
			BufferedReader reader = new BufferedReader(new StringReader(subscribers));
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// Skip empty lines
					if (line.length() != 0)
						subscribersList.add(line);
				}
			} catch (IOException e) {
			}
		}
		// Names with no matching contributor are skipped silently and no note is returned.
		for (String subscriber : subscribersList) {
			IContributorHandle handle = findContributor(teamRepository, subscriber, monitor);
			if (handle != null)
				workItem.getSubscriptions().add(handle);
		}
		return null;
	}

	@Override
	public void record(ReportData data, IProgressMonitor monitor) {
		// For "cc", each non-empty entry is recorded on the type mapping when its target id is
		// non-empty, otherwise on the attribute mapping. Other source ids use the inherited
		// record.
		if ("cc".equals(getAttributeMapping().getSourceId())) { //$NON-NLS-1$
			for (String cc : data.ccs) {
				if (cc != null && cc.length() > 0) {
					if (getAttributeTypeMapping().getTargetId().length() > 0)
						getAttributeTypeMapping().recordValueMapping(cc);
					else
						getAttributeMapping().recordValueMapping(cc);
				}
			}
		} else {
			super.record(data, monitor);
		}
	}

}
