/*
 * Supplies the text for a three-column table of translator entries: value, condition and step
 * name. Substitution-variable entries show their raw value, while other entries use their value as
 * a key into a translator cache held by the consumer, showing a pending label until the cache
 * holds that key. The repository and project area given at construction are not used for labels;
 * they are only handed out through the context built by getTranslatorEntryContext.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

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

/**
 * Label Provider for ITranslatorEntry
 */
public class TranslatorEntryLabelProvider extends LabelProvider implements
        ITableLabelProvider {

    protected TableViewer fTableViewer;
    protected Map<String, String> fValueToLabelMap = new HashMap<String, String>();
    private final ITeamRepository fTeamRepository;
    private final IProjectAreaHandle fProjectArea;
    /**
     * May be null; without a consumer, column 0 of a non-substitution entry shows the condition
     * text instead of a value.
     */
    private final ITranslatorEntryConsumer fTranslatorConsumer;

    public TranslatorEntryLabelProvider(TableViewer tableViewer, ITeamRepository repo, IProjectAreaHandle projArea, ITranslatorEntryConsumer consumer) {
        fTableViewer = tableViewer;
        fTeamRepository = repo;
        fProjectArea = projArea;
        fTranslatorConsumer = consumer;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) { 
        return null;
    }


    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Elements that are not translator entries get null text in every column.
        if (element instanceof ITranslatorEntry){
            ITranslatorEntry entry = (ITranslatorEntry) element;
            switch (columnIndex) {  
                case 0:
                    // value column
                    if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
                        return entry.getValue();
                    } else {
                        if (fTranslatorConsumer != null) {
                            Map<String, String> translatorCache = fTranslatorConsumer.getTranslatorCache();
                            // This method never fills the cache; a missing key just yields the
                            // pending label, so the cell shows real text only once the viewer asks
                            // again after the cache holds it.
                            if (translatorCache.containsKey(entry.getValue())) {
                                return translatorCache.get(entry.getValue());
                            } else {
                                return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
                            }
                        }
                    }                    
                    // without a consumer, falls through to the condition
                case 1:
                    // condition column
                    if(entry.getCondition() == null){
                        return "";
                    }else{
                        return entry.getCondition();
                    }
                    
                case 2:
                    // step column
                    if (entry.getStepName() == null) {
                        return "";
                    } else {
                        return entry.getStepName();
                    }
                // Column indexes other than 0, 1 and 2 get no text.
                default:
                    return null;
            }
        }
        return null;
    }


    /*
     * Creates a context describing the given translator entry together with its repository and project area
     */
    protected IModeledTranslatorEntryContext getTranslatorEntryContext(final ITranslatorEntry translatorEntry) {

        // The anonymous context keeps the entry passed in and reads the enclosing provider's
        // repository and project area each time it is asked.
        return new IModeledTranslatorEntryContext() {

            @Override
            public ITranslatorEntry getModeledTranslatorEntry() {
                return translatorEntry;
            }

            @Override
            public ITeamRepository getTeamRepository() {
                return TranslatorEntryLabelProvider.this.fTeamRepository;
            }

            @Override
            public IProjectAreaHandle getProjectArea() {
                return TranslatorEntryLabelProvider.this.fProjectArea;
            }

            // This context returns null for the common-model entry; only the modeled entry is
            // supplied.
            @Override
            public com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry getTranslatorEntry() {
                return null;
            }

        };
    }



}
