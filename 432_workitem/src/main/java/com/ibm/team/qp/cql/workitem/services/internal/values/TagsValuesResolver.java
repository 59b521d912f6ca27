/*
 * Passes tag labels through the tags attribute type's valueOf to get tag values, and returns tag
 * values unchanged as labels. Neither direction touches the project area or the session.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.TagsTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.AttributeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsValuesResolver extends TagsTypeService<String> implements ITagsValuesResolver {

	public List<String> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// An empty list is rejected, as the IValuesResolver contract requires.
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}
		List<String> values = new ArrayList<String>();
		// Each label is converted on its own, with a null second argument, so the output has the
		// same size and order as the input.
		for (String label : labels) {
			//TODO: should de-escape the label
			values.add((String) AttributeTypes.getAttributeType("tags").valueOf(label, null));
		}
		
		return Collections.unmodifiableList(values);
	}

	public List<String> resolveValuesToLabels(String attributeId, List<String> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// The list is copied before wrapping, so later changes to the caller's list do not show
		// through the returned read-only view.
		List<String> labels = new ArrayList<String>(values);
		return Collections.unmodifiableList(labels);
	}

}
