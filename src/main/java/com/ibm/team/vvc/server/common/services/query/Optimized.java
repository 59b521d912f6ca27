/*
 * A marker kept at runtime that carries a list of workItems strings, readable through reflection.
 */
package com.ibm.team.vvc.server.common.services.query;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Optimized {
	public String[] workItems();
}
