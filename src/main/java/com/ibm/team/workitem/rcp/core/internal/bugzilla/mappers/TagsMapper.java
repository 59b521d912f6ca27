/*
 * Copies a source field into a list-valued attribute by splitting the text into separate tags. Its
 * copy repeats the parent's steps (resolve and cache the attribute per project area, apply a value
 * mapping, convert, add the attribute if absent, set the value) but has no state or resolution
 * lookup and no internal or read-only check. Because it keeps its own attribute field, the parent
 * field stays null, so shortenValue sees no attribute type and the text passes through unshortened
 * before it is split.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;

public class TagsMapper extends StringMapper {

	/**
	 * Separate from the parent's cached attribute and refreshed whenever the work item's project
	 * area changes.
	 */
	private IAttribute fAttribute;

	public TagsMapper(AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea()))
			fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
		if (fAttribute == null)
			return null;
		String sourceValue = data.getString(getAttributeMapping().getSourceId());
		if (sourceValue == null)
			return null;
		ValueMapping valueMapping = getValueMapping(sourceValue);
		String targetValueId;
		if (valueMapping != null)
			targetValueId = valueMapping.getTargetId();
		else
			targetValueId = sourceValue;
		Object targetValue = findValue(targetValueId);
		// The converted value is turned back into text and split, so the attribute receives a list
		// of strings, not one string.
		List<String> tagList = convertToList(targetValue.toString());
		if (!workItem.hasAttribute(fAttribute))
			workItem.addCustomAttribute(fAttribute);
		workItem.setValue(fAttribute, tagList);
		if (!isAccurate(valueMapping, targetValueId))
			return XMLString.createFromPlainText(NLS.bind(Messages.getString(localization, "EnumerationMapper_ATTRIBUTE_WAS_VALUE"), fAttribute.getDisplayName(), new Object[] { sourceValue })); //$NON-NLS-1$
		else
			return null;
	}

	private List<String> convertToList(String tagsInString) {
		// Spaces, tabs, line breaks and commas all separate tags and are dropped, so "a, b\tc"
		// gives [a, b, c]; runs of delimiters yield no empty tags, and blank text gives an empty
		// list.
		StringTokenizer tokenizer = new StringTokenizer(tagsInString, " \t\r\n,", false);
		List<String> tagList = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			tagList.add(token);
		}
		return tagList;
	}

}
