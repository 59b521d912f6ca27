/*
 * Checks a metadata query. Objects that are not IMetadataQuery get
 * VALIDATION_ERROR_OBJECT_NOT_APPLICABLE. Otherwise it goes through the statement's term
 * expressions and returns an error naming the first NUMBER or BOOLEAN attribute expression whose
 * value is null or blank, or OK when none is found. Other attribute types and expressions that are
 * not attribute expressions are not checked.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IValidator;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MetadataQueryValidator implements IValidator {

	@Override
    public IStatus validate(Object object) {
		if (!isApplicable(object)) {
			return VALIDATION_ERROR_OBJECT_NOT_APPLICABLE;
		}
		
		IMetadataQuery query = (IMetadataQuery)object;
		// Needs the statement and term to be non-null.
		List<Expression> expressions = query.getStatement().getTerm().getExpressions();
		for (Expression expression : expressions) {
			if (expression instanceof AttributeExpression) {
				AttributeExpression attrExpression = (AttributeExpression)expression;
			    IAttribute.AttributeType attrType = attrExpression.getAttribute().getType();
			    if ((attrType == IAttribute.AttributeType.NUMBER) 
			    		|| (attrType == IAttribute.AttributeType.BOOLEAN)) {
			        Object value = attrExpression.getValue();
			    	// The value is trimmed, so "   " counts as missing. The method returns at the
			    	// first failure, so only one error is reported.
			    	if (value == null || value.toString().trim().equals("")) {
			    		String errorMessage = Messages.bind(Messages.QueryValidationError_MISSING_VALUE, attrExpression.getAttribute().getDisplayName());
			            return createErrorStatus(errorMessage);
			    	}
			    }
			}
		}
		
		return Status.OK_STATUS;
	}
	
    private IStatus createErrorStatus(String message) {
        // The status carries a fixed plugin id with ERROR severity.
        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.query.common", message); //$NON-NLS-1$
    }
	
    public boolean isApplicable(Object object) {
		return object instanceof IMetadataQuery;
	}

}
