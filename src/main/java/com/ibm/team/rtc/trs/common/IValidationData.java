package com.ibm.team.rtc.trs.common;

/**
 * Data kept with a validation entry, such as what it takes to repair the problem it reports.
 */
public interface IValidationData {

	/**
	 * @return the handle of the validation entry this data belongs to
	 */
	IValidationEntryHandle getValidationEntry();
}
