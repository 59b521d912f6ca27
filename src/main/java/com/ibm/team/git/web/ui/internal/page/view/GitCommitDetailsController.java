/*
 * Keeps the commit details model it is given when constructed, as a Dojo object.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.git.web.model.internal.GitCommitDetailsModel;

public class GitCommitDetailsController extends DojoObject {

	private GitCommitDetailsModel _model;

	public GitCommitDetailsController(GitCommitDetailsModel model) {
		// The model is stored as passed, with no null check.
		this._model = model;
	}

}
