/*
 * Declares the base for Ant tasks that add a language extension of a stored type to a language
 * definition, leaving the adding step to subclasses.
 */
package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;

public abstract class AbstractLanguageExtensionTask extends AbstractSystemDefinitionTask {
	protected ILanguageExtensionType languageExtensionType;

	protected abstract void addLanguageExtension(
			ILanguageDefinition languageDefinitionsDef,
			ILanguageExtensionType languageExtensionType);
}
