package com.ibm.team.enterprise.systemdefinition.common;

/**
 * Marks an Ant type that extends a language definition. A language definition task accepts every
 * nested element whose type implements it, and hands each to its language extension task.
 */
public interface ILanguageExtensionType {

}
