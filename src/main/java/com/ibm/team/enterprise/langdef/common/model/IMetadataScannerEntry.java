/*
 * A substitutable entry type that adds only a class-name string constant.
 */
package com.ibm.team.enterprise.langdef.common.model;

public interface IMetadataScannerEntry extends ISubstitutableEntry {
	String CLASS_NAME = "com.ibm.teamz.langdef.common.model.IMetadataScannerEntry";
}
