/*
 * Pluggable criteria handler: supports tests whether an object is criteria it handles, and process
 * applies that criteria to a subset, returning the result.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ISubsetCriteriaProcessor {
    public boolean supports(Object criteria);
    
    public ISubset process(ISubsetCriteria criteria, ISubset subset) throws TeamRepositoryException;
}
