/*
 * Process state model whose parse starts from the migration state builder, which is created new on
 * each getRootBuilder call.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;

public class RTC1ProcessStateModel extends ProcessStateModel {
	public RTC1ProcessStateModel() {
	}
	
	public AbstractElementBuilder getRootBuilder() {
		return new RCT1ProcessStateBuilder();
	}

}
