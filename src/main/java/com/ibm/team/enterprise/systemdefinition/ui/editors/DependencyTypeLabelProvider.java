/*
 * Supplies text for a table of dependency types. Column 0 shows the type's name, and column 1
 * summarises which translators the type applies to. The summary depends on the type's level. For
 * types that list translators one by one, it uses labels an ITranslatorEntryConsumer has already
 * cached, and shows a pending label until they are present. No column has an image, and elements
 * that are not IDependencyType get no text.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.IModeledTranslatorEntryContext;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

public class DependencyTypeLabelProvider extends LabelProvider implements ITableLabelProvider {

	
	protected TableViewer fTableViewer;
	protected Map<String, String> fValueToLabelMap = new HashMap<String, String>();
	
	private ITeamRepository fTeamRepository;
	private IProjectAreaHandle fProjectArea;
	private ILanguageDefinition fLanguageDefinition;
	private ITranslatorEntryConsumer fTranslatorConsumer;
	
	public DependencyTypeLabelProvider(TableViewer tableViewer, ITeamRepository repo, IProjectAreaHandle projArea, 
			ILanguageDefinition languageDefinition, ITranslatorEntryConsumer consumer) {
		fTableViewer = tableViewer;
		fTeamRepository = repo;
		fProjectArea= projArea;
		fLanguageDefinition = languageDefinition;
		fTranslatorConsumer = consumer;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDependencyType) {
			IDependencyType entry = (IDependencyType)element;

			switch(columnIndex) {
				case 0 : {
					return entry.getName();
				}
				
				case 1 : {
					
					// level 0: all translators
					if (entry.getLevel() == 0) {
						StringBuffer str = new StringBuffer();
						str.append(Messages.DependencyTypeLabelProvider_ALL);
						return str.toString();
					} 
					
					// level 1: no translators
					else if (entry.getLevel() == 1) {
						return Messages.DependencyTypeLabelProvider_NONE;
					}
					
					else {
						// For any other level, the translator labels are joined with commas and no
						// spaces. Translators labelled Compile and Link give Compile,Link, and an
						// empty list gives an empty cell.
						StringBuffer str = new StringBuffer();
						Iterator translatorsIter = entry.getTranslators().iterator();
						while (translatorsIter.hasNext()) {
							if (str.length() > 0) {
								str.append(",");
							}
							str.append(getTranslatorEntryLabel((ITranslatorEntry)translatorsIter.next(), entry));
						}
						return str.toString();
					}
				}
			}
		}
		
	    // Other column indexes, and elements of any other type, return null.
	    return null;
	}

	private String getTranslatorEntryLabel(ITranslatorEntry translator, final IDependencyType dependencyType) {
	    // Substitution-variable entries show their raw value, with no cache lookup.
	    if (translator.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
	        return translator.getValue();
	    }
	    if (fTranslatorConsumer != null) {
	        Map<String, String> translatorCache = fTranslatorConsumer.getTranslatorCache();
	        // Cache keys are translator values. A value not yet cached yields the pending label
	        // instead of waiting for a fetch.
	        if (translatorCache.containsKey(translator.getValue())) {
	            return translatorCache.get(translator.getValue());
	        }
	        else {
	            return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
	        }
	    }
	    // Without a consumer the label is null, which StringBuffer.append writes into the joined
	    // text as the word null.
	    return null;
	    
	}
	
    protected IModeledTranslatorEntryContext getTranslatorEntryContext(final ITranslatorEntry translatorEntry) {
        // The context exposes only the modeled entry, because the deprecated getTranslatorEntry
        // returns null; callers must use getModeledTranslatorEntry.
        return new IModeledTranslatorEntryContext() {
            public ITranslatorEntry getModeledTranslatorEntry() {
                return translatorEntry;
            }
            
            public com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry getTranslatorEntry() {
                return null;
            }
            
            public ITeamRepository getTeamRepository() {
                return fTeamRepository;
            }
            
            public IProjectAreaHandle getProjectArea() {
                return fProjectArea;
            }
            
        };
    }

	public void setLanguageDefinitionWorkingCopy(ILanguageDefinition languageDefinition) {
		// Replaces the stored definition; getColumnText does not read it when building labels.
		fLanguageDefinition = languageDefinition;
	}

	
}
