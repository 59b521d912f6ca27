/*
 * Read-only view of one binding of one result row, as handed to value handlers, resource bundles
 * and default actions.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;

public interface IBindingSelection {

    public ITeamRepository getRepository();

    public String getBindingName();

    public String getBindingValue();

    public SelectResult getSelectResult();

}
