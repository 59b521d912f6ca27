package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IInListValueSource;
import org.eclipse.emf.common.util.EList;

/**
 * A test of whether a value is one of a list of values. A large list reads its values from its source when the query runs.
 */
public class InList extends SimplePredicate {

	public InList() {
		super();
	}

	public FeaturePath getField() {
		return (FeaturePath) get("field"); //$NON-NLS-1$
	}

	public void setField(FeaturePath value) {
		set("field", adopt(value)); //$NON-NLS-1$
	}

	public EList<QueryDataElement> getValues() {
		return getList("values"); //$NON-NLS-1$
	}

	public IInListValueSource getInputValueSource() {
		return (IInListValueSource) get("inputValueSource"); //$NON-NLS-1$
	}

	public void setInputValueSource(IInListValueSource value) {
		set("inputValueSource", value); //$NON-NLS-1$
	}
}
