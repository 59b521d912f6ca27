package com.ibm.team.repository.common;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the release that the annotated code was written for, such as a repair of the data a
 * given release left behind: <code>@ForVersion("4.0")</code>.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ForVersion {

	/**
	 * @return the release, such as "4.0"
	 */
	String value();
}
