/*
 * Plain holder that returns the result list, namespace and repository given to its constructor,
 * unchanged and without checks.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

public class SelectResultInput implements ISelectResultInput {

    private List<SelectResult> results;
    private String namespace;
    private ITeamRepository repository;

    /**
     * The list is kept by reference, so later changes by the caller show through getResults; a
     * null namespace makes the factory's Hashtable lookups throw NullPointerException.
     */
    public SelectResultInput(List<SelectResult> results, String namespace, ITeamRepository repository) {
        this.results = results;
        this.namespace = namespace;
        this.repository = repository;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.ISelectResultInput#getNamespace()
     */
    public String getNamespace() {
        return this.namespace;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.ISelectResultInput#getRepository()
     */
    public ITeamRepository getRepository() {
        return this.repository;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.view.ISelectResultInput#getResults()
     */
    public List<SelectResult> getResults() {
        return this.results;
    }

}
