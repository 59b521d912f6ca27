/*
 * Wraps a list of SelectResult query rows as view input, passing the rows, a fixed package
 * namespace string and the repository to SelectResultInput unchanged.
 */
package com.ibm.team.enterprise.packaging.internal.ui;

import com.ibm.team.enterprise.automation.internal.ui.view.SelectResultInput;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

public class PackageSelectResultInput extends SelectResultInput {
    
    public PackageSelectResultInput(List<SelectResult> results, ITeamRepository repo) {
        super(results, "http://www.ibm.com/team/enterprise/package/", repo);
    }

}
