/*
 * Native accessors and public fields describing a process area and its parent and children.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class ProcessArea {

	public native ProcessArea getParent();

	public native ProcessArea[] getChildren();

	public String itemId, itemType, label, iconURL;
	public boolean archived;
}
