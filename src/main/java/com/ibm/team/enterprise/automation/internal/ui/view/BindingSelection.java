/*
 * Immutable value object that bundles a binding name, an optional binding value, a select result
 * row and a repository, for handing to extension handlers. The shorter constructors all delegate
 * to the four-argument one, passing null for each argument they omit.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;

public class BindingSelection implements IBindingSelection {

    private String bindingName;
    private String bindingValue;
    private SelectResult result;
    private ITeamRepository repository;

    /**
     * Stores the arguments as given without checks, so any of them may be null.
     */
    public BindingSelection(String bindingName, String bindingValue, SelectResult result, ITeamRepository repository) {
        this.bindingName = bindingName;
        this.bindingValue = bindingValue;
        this.result = result;
        this.repository = repository;
    }
    
    /**
     * Form used by the label provider: no binding value is set, so handlers see getBindingValue
     * return null.
     */
    public BindingSelection(String bindingName, SelectResult result, ITeamRepository repository) {
        this(bindingName, null, result, repository);
    }

    public BindingSelection(String bindingName, SelectResult result) {
        this(bindingName, null, result, null);
    }

    /**
     * Only the name is set; the value, result and repository getters all return null.
     */
    public BindingSelection(String bindingName) {
        this(bindingName, null, null, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection#getBindingName()
     */
    public String getBindingName() {
        return this.bindingName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection#getBindingValue()
     */
    public String getBindingValue() {
        return this.bindingValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection#getRepository()
     */
    public ITeamRepository getRepository() {
        return this.repository;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection#getSelectResult()
     */
    public SelectResult getSelectResult() {
        return this.result;
    }
}
