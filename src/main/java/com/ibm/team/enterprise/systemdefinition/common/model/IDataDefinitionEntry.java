package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A data definition of a z/OS DD allocation or concatenation.
 */
public interface IDataDefinitionEntry {

	String getKind();

	void setKind(String kind);

	String getValue();

	void setValue(String value);

	boolean isMember();

	void setMember(boolean member);
}
