/*
 * Supplies a label string; every resource handle extends this interface.
 */
package com.ibm.team.lpa.resources;

public interface ILabel {
	String getLabel();
}
