/*
 * Empty interface with no members, so implementing it adds only a type.
 */
package com.ibm.team.apt.internal.ide.ui.common;

public interface IMarker {
	
}
