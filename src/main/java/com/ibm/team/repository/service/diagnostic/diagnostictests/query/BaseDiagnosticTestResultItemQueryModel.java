package com.ibm.team.repository.service.diagnostic.diagnostictests.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.diagnostic.diagnostictests.query.impl.DiagnosticTestResultItemQueryModelImpl;

/**
 * The query model of the results of diagnostic tests: the test and the node that ran it can be
 * queried.
 */
public interface BaseDiagnosticTestResultItemQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * The model of one DiagnosticTestResultItem.
	 */
	interface DiagnosticTestResultItemQueryModel extends BaseDiagnosticTestResultItemQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the DiagnosticTestResultItem items
		 */
		DiagnosticTestResultItemQueryModel ROOT = new DiagnosticTestResultItemQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of DiagnosticTestResultItem.
	 */
	interface ManyDiagnosticTestResultItemQueryModel extends BaseDiagnosticTestResultItemQueryModel, IManyItemQueryModel {
	}

	IStringField testId();

	IStringField nodeId();

}
