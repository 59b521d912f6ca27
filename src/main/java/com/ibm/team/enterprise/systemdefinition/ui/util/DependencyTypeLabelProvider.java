/*
 * Fills a two-column table of dependency types: the first column shows each type's name and the
 * second says which translators the type applies to. Column 1 reads the type's level, mapping 0
 * and 1 to fixed all and none texts; any other level lists the type's translators. Translator
 * names come from the consumer's translator cache, keyed by translator value, and a pending text
 * is shown until the cache holds an entry. Substitution variables are shown as their raw value.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.ui.IModeledTranslatorEntryContext;
import com.ibm.team.enterprise.systemdefinition.ui.ITranslatorEntryConsumer;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

public class DependencyTypeLabelProvider extends LabelProvider implements ITableLabelProvider {

	protected TableViewer fTableViewer;
	private final ITeamRepository fTeamRepository;
	private final IProjectAreaHandle fProjectArea;
	private ILanguageDefinition fLanguageDefinition;
	private final ITranslatorEntryConsumer fTranslatorConsumer;
	protected Map<String, String> fValueToLabelMap = new HashMap<String, String>();

	public DependencyTypeLabelProvider(TableViewer tableViewer, ITeamRepository repo, IProjectAreaHandle projArea, ILanguageDefinition languageDefinition, ITranslatorEntryConsumer consumer) {
		fTableViewer = tableViewer;
		fTeamRepository = repo;
		fProjectArea = projArea;
		fLanguageDefinition = languageDefinition;
		fTranslatorConsumer = consumer;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDependencyType) {
			IDependencyType entry = (IDependencyType)element;

			// Only columns 0 and 1 are handled; any other index, or an element that is not a
			// dependency type, gets null.
			switch (columnIndex) {
			case 0:
				return entry.getName();

			case 1:
				
				if (entry.getLevel() == 0) {
					StringBuffer str = new StringBuffer();
					str.append(Messages.DependencyTypeLabelProvider_ALL);
					return str.toString();
				} else if (entry.getLevel() == 1) {
					return Messages.DependencyTypeLabelProvider_NONE;
				} else {
					StringBuffer str = new StringBuffer();
					// Labels are joined by commas with no spaces: two translators labelled A and B
					// give A,B, and a translator not yet cached gives A followed by the pending
					// text.
					for (Object translator : entry.getTranslators()) {
						if (str.length() > 0) {
							str.append(",");
						}
						str.append(getTranslatorEntryLabel((ITranslatorEntry)translator, entry));
					}
					return str.toString();
				}
			}
		}

		return null;
	}

	private String getTranslatorEntryLabel(ITranslatorEntry translator, IDependencyType dependencyType) {
		// A substitution variable entry is shown as its raw value, without a cache lookup.
		if (translator.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
			return translator.getValue();
		} else {
			if (fTranslatorConsumer != null) {
				Map<String, String> translatorCache = fTranslatorConsumer.getTranslatorCache();
				if (translatorCache.containsKey(translator.getValue())) {
					return translatorCache.get(translator.getValue());
				} else {
					return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
				}
			}
		}

		return null;
	}

	protected IModeledTranslatorEntryContext getTranslatorEntryContext(final ITranslatorEntry translatorEntry) {
		// Wraps the entry together with this provider's repository and project area; the wrapper's
		// getTranslatorEntry returns null.
		return new IModeledTranslatorEntryContext() {

			public ITranslatorEntry getModeledTranslatorEntry() {
				return translatorEntry;
			}

			public ITeamRepository getTeamRepository() {
				return fTeamRepository;
			}

			public IProjectAreaHandle getProjectArea() {
				return fProjectArea;
			}

			public com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry getTranslatorEntry() {
				return null;
			}
		};
	}

	/**
	 * Replaces the language definition given to the constructor.
	 */
	public void setLanguageDefinitionWorkingCopy(ILanguageDefinition languageDefinition) {
		this.fLanguageDefinition = languageDefinition;
	}
}
