package com.ibm.team.enterprise.systemdefinition.common;

/**
 * A translator as a language definition lists it: a kind, the translator or snippet (the value), a
 * step name and a condition.
 */
public interface ITranslatorEntry {

	String getKind();

	void setKind(String kind);

	String getValue();

	void setValue(String value);

	String getStepName();

	void setStepName(String stepName);

	String getCondition();

	void setCondition(String condition);
}
