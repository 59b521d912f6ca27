package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the kinds of system definition offered for export. The elements are item type names; each
 * known one shows as its label, and any other shows as it is.
 */
public class TypeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (IResourceDefinition.ITEM_TYPE.getName().equals(element)) {
			return Messages.ExportSystemDefinitionMappingPage_RESDEF_TYPE;
		}
		if (ILanguageDefinition.ITEM_TYPE.getName().equals(element)) {
			return Messages.ExportSystemDefinitionMappingPage_LANGDEF_TYPE;
		}
		if (ITranslator.ITEM_TYPE.getName().equals(element)) {
			return Messages.ExportSystemDefinitionMappingPage_TRANSLATOR_TYPE;
		}
		if (ISearchPath.ITEM_TYPE.getName().equals(element)) {
			return Messages.ExportSystemDefinitionMappingPage_SEARCH_PATH_TYPE;
		}
		return super.getText(element);
	}
}
