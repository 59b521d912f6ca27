package com.ibm.team.workitem.common.internal.query;

import java.util.List;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

/**
 * The model class of a stored query: its name, id, type, creator, project area, the serialized
 * expression and the items it is shared with.
 */
public interface QueryDescriptor extends Auditable, QueryDescriptorHandle, IQueryDescriptor {

	String getInternalExpression();

	void setInternalExpression(String value);

	String getSerializationVersion();

	void setSerializationVersion(String value);

	List getInternalAssociations();

	boolean isInternalHasParameters();

	void setInternalHasParameters(boolean value);
}
