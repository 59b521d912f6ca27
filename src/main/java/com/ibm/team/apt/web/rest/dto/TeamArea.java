/*
 * A process area with categories, a single development line and a path.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class TeamArea extends ProcessArea {

	public native Object[] getCategories();

	public native Object getDevLine();

	public String path;

}
