package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.IValidationData;

/**
 * The model object '<em><b>Missing Base Entry Repair Data</b></em>' of the tracked resource set.
 */
public interface MissingBaseEntryRepairData extends ValidationData, IValidationData {
}
