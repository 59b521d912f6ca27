package com.ibm.team.enterprise.systemdefinition.common;

/**
 * A translator as a language definition lists it: a kind, the translator or snippet (the value), a
 * step name and a condition; its members are those of the model's translator entry.
 */
public interface ITranslatorEntry extends com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry {
}
