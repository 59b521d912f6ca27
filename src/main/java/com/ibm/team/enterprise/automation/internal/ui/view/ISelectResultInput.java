/*
 * Result rows plus the repository and namespace that the label provider uses to build selections
 * and pick handlers.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

public interface ISelectResultInput {

    public List<SelectResult> getResults();

    public ITeamRepository getRepository();

    public String getNamespace();

}
