/*
 * Extends the board column configuration editor with a "Limits" section for Kanban boards. The
 * base constructor calls createConfiguration, so the shared fConfiguration is a
 * KanbanViewConfiguration here, and every cast in this class relies on that. The base postCreate
 * calls back into createAdditionalSections. That builds two combos, which read and write the limit
 * and strictness settings of the configuration, and a grid preview. The preview runs a ViewModel
 * whose transformer turns the configuration into state group columns and whose gadget factory
 * renders their headers; destroy tears the preview down before the base widget.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import static com.ibm.jdojo.util.JSArrays.push;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumnDescriptorFactory;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumns;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumns.Mode;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView.ViewChangedEvent;
import com.ibm.team.workitem.web.mvvm.view.ComboView;
import com.ibm.team.workitem.web.mvvm.view.ComboView.ComboViewElement;
import com.ibm.team.workitem.web.mvvm.view.ComboView.ComboViewParams;

import java.util.List;

/**
 * Widget that extends the board columns configuration with limit settings
 * specific to {@link KanbanViewMode}.
 */
public class BoardColumnsAndLimitsConfigurationWidget extends BoardColumnsConfigurationWidget {

    /**
     * Grid viewer of the limits preview, assigned by createLimitsBoard and cleared in destroy.
     */
    private GridViewer fViewer;

    public BoardColumnsAndLimitsConfigurationWidget(BoardColumnsAndLimitsConfigurationWidgetParams params) {
        // The base constructor calls the overridden createConfiguration, so fConfiguration is
        // already a KanbanViewConfiguration when this returns.
        super(params);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.BoardColumnsConfigurationWidget#postCreate()
     */
    public void postCreate() {
        // The base postCreate builds every section, including the limits section returned by
        // createAdditionalSections, before the extra CSS class below is added.
        super.postCreate();

        dojo.addClass(domNode, "com-ibm-team-apt-web-ui-internal-editor-config-scrumboard-KanbanBoardConfigurationWidget"); //$NON-NLS-1$
    }

    protected BoardColumnsAndLimitsViewConfiguration createConfiguration(
            IConfigurationElement configuration, IConfigurationElementFactory factory) {
        // Every cast of fConfiguration to KanbanViewConfiguration in this class depends on this
        // override.
        return new KanbanViewConfiguration(configuration, factory);
    }

    protected HTMLElement[] createAdditionalSections() {
        // The base class places this section in its own container, after the grouping section when
        // that one is built.
        return new HTMLElement[] { createLimitsConfigurationSection() };
    }

    private HTMLElement createLimitsConfigurationSection() {
        HTMLElement limitsConfigSection = dojo.create(HTMLTags.DIV, new HTMLElementAttrs());

        dojo.place(createSectionHeader("Limits"), limitsConfigSection); //$NON-NLS-1$

        // Both combo rows share one select section, the limit row first and the strictness row
        // second; the preview board is placed after them in the outer section.
        HTMLElement limitsConfiguration = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CONFIG_SELECT_SECTION), limitsConfigSection);
        createLimitsConfiguration(dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CONFIG_SELECT_ENTRY), limitsConfiguration));
        createLimitsStrictnessConfiguration(dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CONFIG_SELECT_ENTRY), limitsConfiguration));

        dojo.place(createLimitsBoard(), limitsConfigSection);

        return limitsConfigSection;
    }

    private void createLimitsConfiguration(HTMLElement parent) {
        dojo.create(HTMLTags.LABEL, new HTMLElementAttrs().className(CONFIG_SELECT_LABEL).innerHTML("Limit:"), parent); //$NON-NLS-1$
        HTMLElement comboDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CLASS_COMBO), parent);

        ComboViewParams comboParams = new ComboViewParams();
        comboParams.ariaLabel = "Limit:"; //$NON-NLS-1$

        // The combo is rendered into a fresh DIV inside comboDiv, which carries the combo CSS
        // class.
        ComboView limitsCombo = new ComboView(comboParams,dojo.create(HTMLTags.DIV, new HTMLElementAttrs(), comboDiv)); 

        ComboViewElement[] input = getInputForLimitsByCombo();
        // The first Limit constant is the initial selection. The loop below replaces it with the
        // element whose id matches the name of the limit stored in the configuration; without a
        // match, the first constant stays selected.
        limitsCombo.setInput(input[0], input);

        for (ComboViewElement action : input) {
            if (action.id == ((KanbanViewConfiguration)fConfiguration).getLimit().name()) {
                limitsCombo.setValue(action);
                break;
            }
        }

        // Each selection writes straight back to the configuration. The element id is the enum
        // constant name, which Limit.parseValue turns back into the constant.
        limitsCombo.addSelectionChangedListener(new ICallback<ViewChangedEvent<ComboViewElement>>() {
            public void invokeCallback(ViewChangedEvent<ComboViewElement> callbackArg) {
                ((KanbanViewConfiguration)fConfiguration).setLimitBy(KanbanViewConfiguration.Limit.parseValue(callbackArg.value.id));
            }
        });

    }

    private ComboViewElement[] getInputForLimitsByCombo() {
        // push appends in place, so the initially empty array ends with one element per Limit
        // constant in declaration order, each with the constant name as id and getLabel as its
        // visible text.
        ComboViewElement[] input = new ComboViewElement[0];
        for (KanbanViewConfiguration.Limit limit : KanbanViewConfiguration.Limit.values()) {
            push(input, new ComboViewElement(limit.name(), limit.getLabel()));
        }
        return input;
    }

    private void createLimitsStrictnessConfiguration(HTMLElement parent) {
        dojo.create(HTMLTags.LABEL, new HTMLElementAttrs().className(CONFIG_SELECT_LABEL).innerHTML("Strictness:"), parent); //$NON-NLS-1$
        HTMLElement comboDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CLASS_COMBO), parent);

        ComboViewParams comboParams = new ComboViewParams();
        comboParams.ariaLabel = "Strictness:"; //$NON-NLS-1$

        ComboView strictnessCombo = new ComboView(comboParams, dojo.create(HTMLTags.DIV, new HTMLElementAttrs(), comboDiv));

        ComboViewElement[] input = getInputForLimitStrategyCombo();
        // As with the limit combo, the first strategy is the default selection until the loop
        // finds the strategy stored in the configuration.
        strictnessCombo.setInput(input[0], input);

        for (ComboViewElement action : input) {
            if (action.id == ((KanbanViewConfiguration)fConfiguration).getLimitStrategy().name()) {
                strictnessCombo.setValue(action);
                break;
            }
        }

        // Writes the chosen strategy back through LimitStrategy.parseValue, applied to the
        // constant name kept as the element id.
        strictnessCombo.addSelectionChangedListener(new ICallback<ViewChangedEvent<ComboViewElement>>() {
            public void invokeCallback(ViewChangedEvent<ComboViewElement> callbackArg) {
                ((KanbanViewConfiguration)fConfiguration).setLimitStrategy(KanbanViewConfiguration.LimitStrategy.parseValue(callbackArg.value.id));
            }
        });

    }

    private ComboViewElement[] getInputForLimitStrategyCombo() {
        // Built the same way as getInputForLimitsByCombo, but over the LimitStrategy constants.
        ComboViewElement[] input = new ComboViewElement[0];
        for (KanbanViewConfiguration.LimitStrategy limitStrategy : KanbanViewConfiguration.LimitStrategy.values()) {
            push(input, new ComboViewElement(limitStrategy.name(), limitStrategy.getLabel()));
        }
        return input;
    }

    
    private HTMLElement createLimitsBoard() {
        // A second grid, separate from the base class's grouping preview, with its own gadget
        // factory, view model and transformer.
        fViewer = new GridViewer(new GridViewerAttrs(new KanbanLimitsConfigurationViewGadgetFactory(),
                new JazzVirtualTableStyle(),
                false,
                true
        ));
        ViewModel viewModel = new ViewModel();
        viewModel.setViewer(fViewer);

        // The transformer receives the state groups here; the configuration reaches it as the
        // model input set below.
        viewModel.setModelTransformer(new KanbanLimitsConfigurationViewMode(fStateGroups));

        fViewer.setActive(true);

        // The input is fConfiguration itself, which the transformer casts to
        // BoardColumnsAndLimitsViewConfiguration and, for column descriptors, to
        // KanbanViewConfiguration.
        viewModel.setInput(fConfiguration);

        dojo.addClass(fViewer.domNode, CLASS_BOARD);

        // createLimitsConfigurationSection places this node after the two combo rows.
        return fViewer.domNode;
    }

    /**
     * Transformer for the limits preview. It stores the configuration when the input changes,
     * rebuilds the state group columns from it on each refresh and offers those columns only on
     * the root entry.
     */
    private static class KanbanLimitsConfigurationViewMode extends DojoObject implements IViewModelTransformer {

        private final IWorkflowStateGroup[] fStateGroups;
        /**
         * Built by refreshModel and read by provideColumnInfo for the root entry, so a refresh
         * with a non-null input must come first.
         */
        protected BoardColumns fColumns;
        protected BoardColumnsAndLimitsViewConfiguration fInput;

        public KanbanLimitsConfigurationViewMode(IWorkflowStateGroup[] stateGroups) {
            super();

            fStateGroups = stateGroups;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#inputChanged(com.ibm.team.rtc.foundation.api.ui.model.IViewModel, java.lang.Object)
         */
        public void inputChanged(IViewModel model, Object newInput) {
            // Only stores the input; columns are built later, when refreshModel runs.
            this.fInput = (BoardColumnsAndLimitsViewConfiguration) newInput;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#refreshModel(com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater)
         */
        public void refreshModel(IViewModelUpdater updateAccessor) {
            // Nothing is built until a configuration has arrived, and fColumns keeps its previous
            // value.
            if (fInput == null)
                return;
            // Each refresh creates a new BoardColumns in CONFIG mode, with null as its third
            // argument, and fills its state group columns with descriptors from the Kanban
            // factory.
            fColumns = new BoardColumns(fInput, fStateGroups, null, Mode.CONFIG);
            BoardColumnDescriptorFactory descriptorProvider = createColumnDescriptorFactory();
            fColumns.prepareStateGroupColumns(descriptorProvider, updateAccessor);
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#getElementsToExpandInitially()
         */
        public List<IViewEntry<?>> getElementsToExpandInitially() {
            return null;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#provideColumnInfo(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
         */
        public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
            // Only the root entry gets columns, namely the state group column list built in
            // refreshModel; every other entry gets a tag with no column lists.
            if (entry.isRootEntry()) {
                return new ColumnTag(null, new IColumnList[] {fColumns.getStateGroupColumnList()});
            } else {
                return new ColumnTag(null, null);
            }
        }

        protected BoardColumnDescriptorFactory createColumnDescriptorFactory() {
            // The cast holds because the only input this transformer receives is the widget's
            // KanbanViewConfiguration.
            return new KanbanViewMode.KanbanColumnDescriptorFactory((KanbanViewConfiguration) fInput);
        }

    }

    /**
     * Gadget factory for the limits preview. Every property cell is an UnsupportedCell, Kanban
     * state group columns get their own header gadget, and rows are plain GridRows.
     */
    private static class KanbanLimitsConfigurationViewGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

        /**
         * Viewer handed to every gadget this factory creates; it is null until setGridViewer is
         * called.
         */
        private GridViewer fGridViewer;

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory#newCellGadget(com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn, com.ibm.team.rtc.foundation.api.ui.model.IViewEntry)
         */
        public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
            // Every property column cell becomes an UnsupportedCell, whatever the column or row.
            return new UnsupportedCell(column, rowEntry, fGridViewer);
        }

        /**
         * @param gridViewer
         *            The viewer to use when creating gadgets
         */
        public void setGridViewer(GridViewer gridViewer) {
            this.fGridViewer = gridViewer;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory#newHeaderGadget(com.ibm.team.rtc.foundation.api.ui.model.IColumn, com.ibm.team.rtc.foundation.api.ui.model.IViewEntry)
         */
        public ColumnHeaderGadget newHeaderGadget(IColumn column, final IViewEntry<? extends IMappable> viewEntry) {
            // Headers are chosen in three cases: entry columns whose descriptor is a
            // KanbanStateGroupColumnDescriptor get the Kanban state group header, other entry
            // columns get the generic entry header, and any other column gets the plain header.
            if (column instanceof IEntryColumn) {
                Object columnDescriptor = ((IEntryColumn) column).getColumnDescriptor();
				if (columnDescriptor instanceof KanbanStateGroupColumnDescriptor) {
                    return new KanbanStateGroupColumnHeaderGadget((IEntryColumn) column, fGridViewer);
                }
                return new EntryColumnHeaderGadget((IEntryColumn) column, fGridViewer);
            }
            return new ColumnHeaderGadget(column, fGridViewer);
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory#newEntryGadget(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
         */
        public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
            String[] entryClasses = new String[0];
            // The row receives this factory and the viewer; entryClasses is empty, so no display
            // classes are added to it.
            ViewEntryGadget result = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
            result.setDisplayClasses(entryClasses);
            return result;
        }

    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.BoardColumnsConfigurationWidget#destroy(boolean)
     */
    public void destroy(boolean preserveDom) {
        // The limits viewer is destroyed and cleared first, so a repeated destroy skips it; the
        // base class then destroys the grouping viewer and the widget itself.
        if(fViewer != null) {
            fViewer.destroy(preserveDom);
            fViewer = null;
        }
    
        super.destroy(preserveDom);
    }
}
