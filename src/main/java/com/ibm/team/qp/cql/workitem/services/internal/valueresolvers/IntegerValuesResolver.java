/*
 * Parses decimal label text into Integers and turns Integers back into decimal text, with no
 * repository lookup. The lenient variant delegates to the strict one.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IntegerTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntegerValuesResolver extends IntegerTypeService implements
		IValuesResolver<Integer> {

	@Override
	public List<Integer> resolveLabelsToValuesIgnoreMissing(String attributeId,
			List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Text that is not a number still throws here, because nothing is looked up that could be
		// missing.
		return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext);
	}

	@Override
	public List<Integer> resolveLabelsToValues(String attributeId,
			List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		if (labels.isEmpty()) {
			throw new IllegalArgumentException();
		}
		
		List<Integer> values = new ArrayList<Integer>();
		for (String label : labels) {
			try {
				// parseInt accepts "+7" and "-7" but rejects "7.0", " 7" and values outside the
				// int range such as "2147483648".
				values.add(Integer.parseInt(label));
			} catch (NumberFormatException e) {
				// A bad number fails with IllegalArgumentException carrying the label, not with
				// TeamRepositoryException.
				throw new IllegalArgumentException(NLS.bind(
						Messages.getString("IntegerValuesResolver.INVALID_INTEGER_VALUE"), label)); //$NON-NLS-1$
			}
		}

		return Collections.unmodifiableList(values);
	}

	@Override
	public List<String> resolveValuesToLabels(String attributeId,
			List<Integer> values, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
        if (values.isEmpty()) {
            throw new IllegalArgumentException();
        }
        List<String> labels = new ArrayList<String>();
        for (Integer value : values) {
            // Uses plain decimal text, so the value 42 becomes "42".
            labels.add(Integer.toString(value.intValue()));
        }
        return Collections.unmodifiableList(labels);
	}

}
