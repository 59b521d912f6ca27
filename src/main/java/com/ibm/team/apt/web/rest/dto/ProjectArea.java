/*
 * A process area that also exposes categories and development lines.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class ProjectArea extends ProcessArea {

	public native Object[] getCategories();

	public native Object[] getDevLines();


}
