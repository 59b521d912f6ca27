package com.ibm.team.rtc.trs.common.internal.trs.model;

/**
 * The model object '<em><b>String Triple</b></em>' of the tracked resource set.
 */
public interface StringTriple extends Triple {
}
