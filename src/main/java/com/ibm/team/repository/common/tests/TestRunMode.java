/*
 * Runtime-retained annotation carrying a TestMode value, which falls back to TestMode.ANY when
 * unset.
 */
package com.ibm.team.repository.common.tests;

import com.ibm.team.repository.common.tests.utils.TestMode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( value = RetentionPolicy.RUNTIME )
public @interface TestRunMode
{
	TestMode mode() default TestMode.ANY;
}
