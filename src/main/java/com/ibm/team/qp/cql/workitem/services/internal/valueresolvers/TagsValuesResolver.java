/*
 * Converts tag labels in queries to tag values and back without any repository lookup. Labels go
 * through the tags attribute type's valueOf, and values are returned unchanged as labels.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.TagsTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.AttributeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsValuesResolver extends TagsTypeService implements ITagsValuesResolver, IValuesResolver<String> {

	@Override
	public List<String> resolveLabelsToValues(String attributeId, List<String> labels,
			IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException {
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<String> values = new ArrayList<String>();
		for (String label : labels) {
			// Conversion uses the attribute type registered under "tags", so the result depends
			// only on the label text and not on the project area or session.
			values.add((String)AttributeTypes.getAttributeType("tags").valueOf(label, null)); //$NON-NLS-1$
		}
		return Collections.unmodifiableList(values);
	}

	@Override
	public List<String> resolveLabelsToValuesIgnoreMissing(String attributeId,
			List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Tag labels are converted rather than looked up, so no label can be missing, and the
		// ignore-missing variant delegates.
		return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext);
	}

	@Override
	public List<String> resolveValuesToLabels(String attributeId, List<String> values,
			IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException {
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// Values are copied unchanged into a new list and wrapped unmodifiable. An empty list has
		// already thrown IllegalArgumentException above.
		List<String> labels = new ArrayList<String>(values);
		return Collections.unmodifiableList(labels);
	}

}
