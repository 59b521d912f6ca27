/*
 * Validator that accepts everything: each validate overload ignores its arguments and returns the
 * same OK status, built once per instance with its message taken from the Messages bundle.
 * getValidValues offers no fixed values and returns an empty list.
 */
package com.ibm.team.enterprise.build.ui.metadata.core.validators;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IValidator;
import com.ibm.team.enterprise.build.ui.metadata.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The default validator; it doesn't do anything except 
 * return OK.
 *
 */
public class DefaultValidator implements IValidator {

    /** status used */
    private IStatus defaultStatus = new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", IStatus.OK, Messages.DefaultValidator_OK_STATUS, null);  //$NON-NLS-1$
    
    /** constructor */
    public DefaultValidator(){
    }
    
    /**
     * @see com.ibm.team.enterprise.build.ui.metadata.api.IValidator#validate(com.ibm.team.enterprise.build.ui.metadata.api.IMetadata)
     */
    @Override
    public IStatus validate(IMetadata key) {
        // All three overloads return this same status object, even when the arguments are null.
        return defaultStatus;
    }

    /**
     * @see com.ibm.team.enterprise.build.ui.metadata.api.IValidator#validate(com.ibm.team.enterprise.build.ui.metadata.api.IMetadata, java.lang.String)
     */
    @Override
    public IStatus validate(IMetadata key, String value) {
        return defaultStatus;
    }

    /**
     * @see com.ibm.team.enterprise.build.ui.metadata.api.IValidator#validate(java.lang.String)
     */
    @Override
    public IStatus validate(String value){
        return defaultStatus;
    }

    /**
     * @see com.ibm.team.enterprise.build.ui.metadata.api.IValidator#getValidValues(java.lang.String)
     */
    @Override
    public List<String> getValidValues(String key){
        // A new empty list is built on every call, so a caller that adds to it does not change
        // what later calls return.
        return new ArrayList<String>();
    }
}
