/*
 * Fills the display-configuration grid model with a single row. It defines the Master and Content
 * columns, picks the view mode to show, and adds it as one content entry tagged with those
 * columns. PlanModeDisplayGadgetFactory then turns that entry into cells. The mode comes from the
 * plan mode's own configuration element, with a fallback to a sorted view mode among the available
 * configuration elements.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class PlanModeDisplayTransformer extends PlanModeTransformer implements IViewModelTransformer {

    public PlanModeDisplayTransformer(PlanModeConfigWidget configWidget, GridViewer gridViewer) {
        super(configWidget, gridViewer, false);
    }

    public void refreshModel(IViewModelUpdater updater) {
        // With no input there is nothing to show, so the model is left unchanged.
        if (fInput == null)
            return;
        IEntryColumn rootColumn = updater.getRootColumn();
        IPropertyColumnList optionsPropertyColumnList = rootColumn.addPropertyColumnList("__row_display_configuration", updater); //$NON-NLS-1$
        
        // Master passes 7em for both size arguments and the value 2, while Content passes no sizes
        // and the value 8.
        defineColumn(optionsPropertyColumnList, Columns.Master, null, new IColumn.Size(7, IColumn.Unit.em), new IColumn.Size(7, IColumn.Unit.em), 2, updater);
        defineColumn(optionsPropertyColumnList, Columns.Content, null, null, null, 8, updater);
        
        // Tagging the entry with this column list ties its cells to the two columns just defined.
        ColumnTag optionsColumnTag = new ColumnTag(optionsPropertyColumnList, null);
        
        IViewModeDescription element = fInput.planMode.getConfigurationElement(IViewModeDescription.class);
        // Fallback when the plan mode carries no view mode: take the first configuration element
        // whose implementation name matches the sorted view mode, or leave element null if none
        // matches.
        if (element == null) {
            for (IUIItem item : fInput.configurationElements) {
                if (item instanceof IViewModeDescription && ((IViewModeDescription)item).getImplementationName() == "com.ibm.team.apt.shared.ui.internal.structure.SortedViewMode") { //$NON-NLS-1$
                    element = (IViewModeDescription)item;
                    break;
                }
            }
        }
        // The entry's identity is supplied by IdentityDelegate's getIdentifier, looked up by name.
        MappableObject<Object> mappable = new MappableObject<>(Functions.getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), element); //$NON-NLS-1$
        // One entry in the content domain under the shared PATH, holding the chosen view mode.
        IViewEntry<?> optionsEntry = updater.addEntry(IViewModel.Domain.Content, PATH, mappable);
        updater.setTag(optionsEntry, optionsColumnTag);
    }

}
