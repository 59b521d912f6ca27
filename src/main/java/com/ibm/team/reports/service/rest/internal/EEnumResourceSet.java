/*
 * Presents a single EMF Enumerator as a resource set under a parent resource. Field reads map the
 * names "value" and "literal" to the enumerator's integer value and literal string, and iteration
 * is driven by the done flag. No nested resources are offered, since getNestedResources returns
 * null for any arguments.
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.IRepositoryResource;

import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

public class EEnumResourceSet extends AbstractRepositoryResourceSet<IRepositoryResource> {

	protected final Enumerator value;
	/**
	 * Set by the first next() call and never reset, so a given instance can be iterated only once.
	 */
	protected boolean done;

	protected EEnumResourceSet(IRepositoryResource parent, Enumerator value) throws ResourceErrorMessageException {
		super(parent);
		this.value = value;
		this.done = false;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException {
		// Field lookups ignore the done flag, so they answer the same before and after next().
		String simpleName = field.getSimpleName();
		if (simpleName.equals("value")) {
			return this.value.getValue();
		}
		else if (simpleName.equals("literal")) {
			return this.value.getLiteral();
		}
		else {
			// Any other name, including "Value" or "LITERAL" because equals is case-sensitive,
			// yields null rather than an error.
			return null;
		}
	}

	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition fieldDef, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		return null;
	}

	// A single enumeration value yields exactly one row.
	public boolean next() throws ResourceErrorMessageException {
		if (this.done) {
			return false;
		}
		else {
			this.done = true;
			return true;
		}
	}
}
