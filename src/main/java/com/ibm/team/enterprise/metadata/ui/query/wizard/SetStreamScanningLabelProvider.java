package com.ibm.team.enterprise.metadata.ui.query.wizard;

import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the rows of the stream scanning pages: a stream property map shows its "name" value; any
 * other element (the placeholder shown while the streams are retrieved) shows its own text.
 */
public class SetStreamScanningLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof Map) {
			Object name = ((Map<?, ?>) element).get("name"); //$NON-NLS-1$
			return name == null ? "" : name.toString(); //$NON-NLS-1$
		}
		return super.getText(element);
	}
}
