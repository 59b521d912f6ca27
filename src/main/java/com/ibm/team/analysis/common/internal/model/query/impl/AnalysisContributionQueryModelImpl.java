/*
 * Implements both the single-item and many-item contribution query models in one class. The
 * constructor tags the query with the AnalysisContribution item type in the analysis namespace,
 * and initProperties adds engineLabel beside the inherited auditable fields.
 */
package com.ibm.team.analysis.common.internal.model.query.impl;

import com.ibm.team.analysis.common.internal.model.query.BaseAnalysisContributionQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

import java.util.List;
import java.util.Map;

public class AnalysisContributionQueryModelImpl extends AuditableQueryModelImpl implements BaseAnalysisContributionQueryModel.ManyAnalysisContributionQueryModel, BaseAnalysisContributionQueryModel.AnalysisContributionQueryModel {
	
	private StringField engineLabel;
	
	public AnalysisContributionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("AnalysisContribution", "com.ibm.team.analysis");
	}

	/**
	 * Returns the field made in initProperties; it stays null until that method has run.
	 */
	public StringField engineLabel() {
		return engineLabel;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// super runs first so the inherited fields are registered before engineLabel.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		engineLabel = new StringField(_implementation, "engineLabel");
		// The same name goes into the name list and serves as the map key, and it equals the
		// attribute name declared in the analysis package.
		allFieldNames.add("engineLabel");
		allFields.put("engineLabel", engineLabel);
	}
}
