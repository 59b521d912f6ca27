/*
 * Declares three modes, COMPATIBILITY, JTS and ANY, with no fields or behavior.
 */
package com.ibm.team.repository.common.tests.utils;

public enum TestMode {
	COMPATIBILITY(),
	JTS(),
	ANY();
}
