/*
 * Declares a criteria processor: supports reports whether it handles any given object, while
 * process takes the common criteria type and process2 the dto type.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ICriteriaProcessor {
    public boolean supports(Object object);
    public void process(IBuildableSubsetCriteria criteria) throws TeamRepositoryException;
    public void process2(IBuildableSubsetCriteria2 criteria) throws TeamRepositoryException;
}
