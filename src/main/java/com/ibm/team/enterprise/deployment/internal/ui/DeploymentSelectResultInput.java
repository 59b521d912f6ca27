/*
 * Hands its results and repository to SelectResultInput together with a fixed URI string, and adds
 * no other behaviour; binding that string is its only effect.
 */
package com.ibm.team.enterprise.deployment.internal.ui;

import com.ibm.team.enterprise.automation.internal.ui.view.SelectResultInput;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

/**
 * SelectResultInput implementation for deployment
 * 
 */
public class DeploymentSelectResultInput extends SelectResultInput {

	public DeploymentSelectResultInput(List<SelectResult> results, ITeamRepository repository) {
		super(results, "http://www.ibm.com/team/enterprise/deployment/", repository); //$NON-NLS-1$
	}

}
