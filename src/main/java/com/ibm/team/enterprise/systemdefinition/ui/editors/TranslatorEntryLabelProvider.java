/*
 * Supplies the text for a table whose rows are ITranslatorEntry objects, and builds
 * IModeledTranslatorEntryContext objects for single entries. In column 0, a substitution-variable
 * entry shows its value. Other entries show the label cached by the ITranslatorEntryConsumer, or a
 * pending label while no label is cached, or their condition when no consumer was given. Columns 1
 * and 2 show the condition and the step name. The repository and project area passed in are read
 * only by the contexts.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.IModeledTranslatorEntryContext;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

public class TranslatorEntryLabelProvider extends LabelProvider
implements ITableLabelProvider{

	protected TableViewer fTableViewer;
	private ITeamRepository fTeamRepository;
	private IProjectAreaHandle fProjectArea;
	/**
	 * May be null. getColumnText then shows the condition in column 0.
	 */
	private ITranslatorEntryConsumer fTranslatorConsumer;
	
	protected Map<String,String> fValueToLabelMap = new HashMap();
	
	public TranslatorEntryLabelProvider(TableViewer tableViewer, ITeamRepository repo, IProjectAreaHandle projArea, ITranslatorEntryConsumer translatorConsumer) {
		fTableViewer = tableViewer;
		fTeamRepository = repo;
		fProjectArea = projArea;
		fTranslatorConsumer = translatorConsumer;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = null; 
		// For elements that are not entries, and for column indexes other than 0 to 2, the result
		// stays null.
		if (element instanceof ITranslatorEntry) { 
			ITranslatorEntry entry = (ITranslatorEntry)element; 
			switch (columnIndex) { 
			// getKind() is called with equals, so an entry whose kind is null throws
			// NullPointerException here.
			case 0: 
				// For a substitution variable entry the value is the variable name
				if(entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) //$NON-NLS-1$
				{
					result = entry.getValue();
				}
				else
				{
					if(fTranslatorConsumer != null)
					{
						Map<String, String> translatorCache = fTranslatorConsumer.getTranslatorCache();
						// The entry value is used as the cache key. For example, with the cache
						// {"X"="Cobol"}, value "X" shows "Cobol" and value "Y" shows the pending
						// label.
						if(translatorCache.containsKey(entry.getValue()))
						{
							result = translatorCache.get(entry.getValue());
						}
						else
						{
							result = Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
						}
					}
					else
					{
						// Without a translator consumer the condition is shown
						result = (entry.getCondition() == null) ? "" : entry.getCondition();  //$NON-NLS-1$
					}
				}
				break;
			case 1:
				// A null condition or step name is shown as an empty string, not as null.
				result = (entry.getCondition() == null) ? "" : entry.getCondition();  //$NON-NLS-1$
				break;
			case 2:
				result = (entry.getStepName() == null) ? "" : entry.getStepName();   //$NON-NLS-1$
				break;
			}
		}
		return result; 
	}
	
	/**
	 * Get an instance of IModeledTranslatorEntryContext for a slightly less awkward instantiation
	 * @param translatorEntry
	 * @return
	 */
	protected IModeledTranslatorEntryContext getTranslatorEntryContext(final ITranslatorEntry translatorEntry){
		
		// The anonymous context keeps the given entry and reads this provider's repository and
		// project-area fields each time it is asked.
		IModeledTranslatorEntryContext translatorEntryContext = new IModeledTranslatorEntryContext(){
	
			public ITranslatorEntry getModeledTranslatorEntry() {
				return translatorEntry;
			}

			public ITeamRepository getTeamRepository() {
				return fTeamRepository;
			}

			public IProjectAreaHandle getProjectArea() {
				return fProjectArea;
			}

			// Returns null: this context supplies only the modeled entry, not the common-package
			// entry.
			public com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry getTranslatorEntry() {
				return null;
			}
		};
		
		return translatorEntryContext;
	}
}
