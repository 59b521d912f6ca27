/*
 * Process specification model whose parse starts from the migration specification builder.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;

public class RTC1ProcessSpecificationModel extends ProcessSpecificationModel {

	public RTC1ProcessSpecificationModel() {
	}
	
	/**
	 * A new root builder is returned on each call, because that builder holds a one-shot
	 * team-configuration field.
	 */
	public AbstractElementBuilder getRootBuilder() {
		return new RCT1ProcessSpecificationBuilder();
	}
}
