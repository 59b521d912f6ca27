/*
 * Holds the identifiers of the data set definition, language definition and translator editors as
 * shared string constants, so other code can reference them instead of repeating the literals.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

public interface IEditorConstants {
	final String ID_DATA_SET_DEFINITION_EDITOR = "com.ibm.team.enterprise.zos.systemdefinition.ui.editors.dataSetDefinitionEditor";
	final String ID_LANGUAGE_DEFINITION_EDITOR = "com.ibm.team.enterprise.zos.systemdefinition.ui.editors.languageDefinitionEditor";
	final String ID_TRANSLATOR_EDITOR = "com.ibm.team.enterprise.zos.systemdefinition.ui.editors.translatorEditor";
}
