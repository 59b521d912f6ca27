/*
 * Adds a Kanban limits section to the inherited board configuration editor. The section has a
 * combo for what work-in-progress limits count by, a combo for strictness, and a grid whose column
 * headers edit one limit per state group. createAdditionalSections returns the section, and
 * createLimitsConfigurationSection builds it in that order. Both combos, and the header gadgets in
 * the grid, cast fConfiguration to KanbanViewConfiguration and write choices straight into it. The
 * grid's view model uses a transformer that turns the configuration and the inherited state groups
 * into header columns. destroy releases the grid before the superclass tears down the rest.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumnDescriptorFactory;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumns;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.ComboView;

import java.util.List;

@SuppressWarnings("nls")
@Deprecated
public class KanbanBoardConfigurationWidget extends ScrumBoardConfigurationWidget {

	/**
	 * Grid built by createLimitsBoard and kept so destroy can release it; it is null before the
	 * section is built and again after destroy.
	 */
	private GridViewer fViewer;

	public KanbanBoardConfigurationWidget(BoardColumnsConfigurationWidget.BoardColumnsAndLimitsConfigurationWidgetParams params) {
		super(params);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// The superclass builds domNode first, so this class must be added after that call.
		dojo.addClass(domNode, "com-ibm-team-apt-web-ui-internal-editor-config-scrumboard-KanbanBoardConfigurationWidget");
	}

	@Override
	protected BoardColumnsAndLimitsViewConfiguration createConfiguration(final IConfigurationElement configuration, IConfigurationElementFactory factory) {
		// The casts to KanbanViewConfiguration in this file depend on this override creating that
		// type.
		return new KanbanViewConfiguration(configuration, factory);
	}

	@Override
	protected HTMLElement[] createAdditionalSections() {
		// Only one extra section is added after the inherited ones: the limits section.
		return new HTMLElement[] { createLimitsConfigurationSection() };
	}

	private HTMLElement createLimitsConfigurationSection() {

		/*
		 * Top-level div
		 */
		HTMLElement limitsConfigSection = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());

		/*
		 * Section header
		 */
		dojo.place(createSectionHeader(Messages.KanbanBoardConfiguration_LIMITS_SECTION), limitsConfigSection);

		/*
		 * Limits configuration
		 */
		HTMLElement limitsConfiguration = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("config-select-section"), limitsConfigSection);

		// Both combo entries share the config-select-section div, while the grid is placed after
		// them directly under the top-level div.
		createLimitsConfiguration(dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("config-select-entry"), limitsConfiguration));

		/*
		 * Limit strategy configuration
		 */
		createLimitsStrictnessConfiguration(dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("config-select-entry"), limitsConfiguration));

		/*
		 * Limits board
		 */
		dojo.place(createLimitsBoard(), limitsConfigSection);

		return limitsConfigSection;
	}

	/**
	 * The label text is also the combo's aria label, so screen readers announce the same words as
	 * the visible label.
	 */
	private void createLimitsConfiguration(HTMLElement parent) {

		dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().className("config-select-label").innerHTML(Messages.KanbanBoardConfiguration_WIP_LIMITS_BY), parent);

		HTMLElement comboDiv = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("config-combo"), parent);

		ComboView.ComboViewParams comboParams = new ComboView.ComboViewParams();
		comboParams.ariaLabel = Messages.KanbanBoardConfiguration_WIP_LIMITS_BY;
		final ComboView limitsCombo = new ComboView(comboParams, dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), comboDiv));
		ComboView.ComboViewElement[] input = getInputForLimitsByCombo();
		// setInput receives the first Limit as the default together with the full list. The loop
		// below then selects the element matching the stored limit, and the default stays if
		// nothing matches.
		limitsCombo.setInput(input[0], input);
		for (final ComboView.ComboViewElement action : input) {
			// Matching is by enum name, because getInputForLimitsByCombo uses name() as each
			// element's id.
			if (action.id == ((KanbanViewConfiguration) fConfiguration).getLimit().name()) {
				limitsCombo.setValue(action);
				break;
			}
		}
		// Each selection goes straight into the configuration: the id is parsed back into a Limit,
		// and there is no separate apply step in this widget.
		limitsCombo.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>>() {

			public void invokeCallback(AbstractView.ViewChangedEvent<ComboView.ComboViewElement> callbackArg) {
				((KanbanViewConfiguration) fConfiguration).setLimitBy(KanbanViewConfiguration.Limit.parseValue(callbackArg.value.id));
			}
		});
	}

	/**
	 * Builds one element per Limit constant, in declaration order, with name() as the id and
	 * getLabel() as the visible text. The array starts empty and grows through JSArrays.push.
	 */
	private ComboView.ComboViewElement[] getInputForLimitsByCombo() {
		ComboView.ComboViewElement[] input = new ComboView.ComboViewElement[0];
		for (KanbanViewConfiguration.Limit limit : KanbanViewConfiguration.Limit.values()) {
			JSArrays.push(input, new ComboView.ComboViewElement(limit.name(), limit.getLabel()));
		}
		return input;
	}

	/**
	 * Uses the same label, combo and listener pattern as createLimitsConfiguration, but reads and
	 * writes the limit strategy instead.
	 */
	private void createLimitsStrictnessConfiguration(HTMLElement parent) {

		dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().className("config-select-label").innerHTML(Messages.KanbanBoardConfiguration_WIP_LIMIT_STRATEGY), parent);

		HTMLElement comboDiv = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("config-combo"), parent);

		ComboView.ComboViewParams comboParams = new ComboView.ComboViewParams();
		comboParams.ariaLabel = Messages.KanbanBoardConfiguration_WIP_LIMIT_STRATEGY;
		final ComboView strictnessCombo = new ComboView(comboParams, dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), comboDiv));
		ComboView.ComboViewElement[] input = getInputForLimitStrategyCombo();
		strictnessCombo.setInput(input[0], input);
		for (final ComboView.ComboViewElement action : input) {
			// Matches on LimitStrategy.name(), the id given to each element in
			// getInputForLimitStrategyCombo; with no match, the first strategy stays selected.
			if (action.id == ((KanbanViewConfiguration) fConfiguration).getLimitStrategy().name()) {
				strictnessCombo.setValue(action);
				break;
			}
		}
		strictnessCombo.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>>() {

			public void invokeCallback(AbstractView.ViewChangedEvent<ComboView.ComboViewElement> callbackArg) {
				((KanbanViewConfiguration) fConfiguration).setLimitStrategy(KanbanViewConfiguration.LimitStrategy.parseValue(callbackArg.value.id));
			}
		});
	}

	/**
	 * Builds one element per LimitStrategy constant, in declaration order, with the name as id and
	 * the label as text.
	 */
	private ComboView.ComboViewElement[] getInputForLimitStrategyCombo() {
		ComboView.ComboViewElement[] input = new ComboView.ComboViewElement[0];
		for (KanbanViewConfiguration.LimitStrategy limitStrategy : KanbanViewConfiguration.LimitStrategy.values()) {
			JSArrays.push(input, new ComboView.ComboViewElement(limitStrategy.name(), limitStrategy.getLabel()));
		}
		return input;
	}

	/**
	 * The order matters: the viewer and transformer are attached to the model before the input is
	 * set, so the transformer receives the configuration through inputChanged once the rest is
	 * wired up.
	 */
	private HTMLElement createLimitsBoard() {

		fViewer = new GridViewer(new GridViewer.GridViewerAttrs(new KanbanLimitsConfigurationViewGadgetFactory(), new JazzVirtualTableStyle(), false, true));

		/*
		 * Create and initialize the view model.
		 */
		ViewModel viewModel = new ViewModel();
		viewModel.setViewer(fViewer);
		// The transformer gets the inherited state groups here and uses them on every refresh to
		// build one column per group.
		viewModel.setModelTransformer(new KanbanLimitsConfigurationViewModelTransformer(fStateGroups));

		/*
		 * Activate the viewer and set the input.
		 */
		fViewer.setActive(true);
		viewModel.setInput(fConfiguration);

		// Returns the viewer's root node with a board class added, and the caller places it into
		// the limits section.
		dojo.addClass(fViewer.domNode, "board");
		return fViewer.domNode;
	}

	/**
	 * Feeds the limits grid. inputChanged stores the configuration, refreshModel rebuilds the
	 * BoardColumns in CONFIG mode from it, and provideColumnInfo gives the root entry the
	 * state-group column list.
	 */
	private static class KanbanLimitsConfigurationViewModelTransformer extends DojoObject implements IViewModelTransformer {

		private final IWorkflowStateGroup[] fStateGroups;

		protected BoardColumns fColumns;
		protected BoardColumnsAndLimitsViewConfiguration fInput;

		public KanbanLimitsConfigurationViewModelTransformer(IWorkflowStateGroup[] stateGroups) {
			fStateGroups = stateGroups;
		}

		public void inputChanged(IViewModel model, Object newInput) {
			this.fInput = (BoardColumnsAndLimitsViewConfiguration) newInput;
		}

		public void refreshModel(IViewModelUpdater updateAccessor) {

			// Until an input has arrived, a refresh builds no columns.
			if (fInput == null) {
				return;
			}

			// The columns are rebuilt from scratch on every refresh, so limit or grouping changes
			// in the input show up the next time the model refreshes.
			fColumns = new BoardColumns(fInput, fStateGroups, null, BoardColumns.Mode.CONFIG);

			// compute the board columns
			BoardColumnDescriptorFactory descriptorProvider = createColumnDescriptorFactory();
			// The Kanban descriptor factory makes each state-group column carry a descriptor that
			// the gadget factory recognises when choosing a header gadget.
			fColumns.prepareStateGroupColumns(descriptorProvider, updateAccessor);
		}

		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			if (entry.isRootEntry()) {
				// Only the root entry gets columns, which form the single header row of state
				// groups; every other entry gets none.
				return new ColumnTag(null, new IColumnList[] { fColumns.getStateGroupColumnList() });

			} else {
				return new ColumnTag(null, null);
			}
		}

		/**
		 * Create the column descriptor factory for the Kanban view configuration input
		 * 
		 * @return the column descriptor factory
		 */
		protected BoardColumnDescriptorFactory createColumnDescriptorFactory() {
			// The cast requires the input to be a KanbanViewConfiguration, which holds for the
			// configuration passed in createLimitsBoard.
			return new KanbanViewMode.KanbanColumnDescriptorFactory((KanbanViewConfiguration) this.fInput);
		}

		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return null;
		}
	}

	/**
	 * Creates the grid's gadgets: every property cell is an UnsupportedCell, and headers are
	 * chosen by column type so that Kanban state-group columns get an editable limit field.
	 */
	private static class KanbanLimitsConfigurationViewGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		/**
		 * Stays null until setGridViewer is called, and every gadget this factory makes is built
		 * with it.
		 */
		private GridViewer fGridViewer;

		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			return new UnsupportedCell(column, rowEntry, fGridViewer);
		}

		public void setGridViewer(GridViewer gridViewer) {
			fGridViewer = gridViewer;
		}

		@Override
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			if (column instanceof IEntryColumn) {

				Object columnDescriptor = ((IEntryColumn) column).getColumnDescriptor();
				// Only columns whose descriptor is a KanbanStateGroupColumnDescriptor get the
				// limit-editing header; other entry columns get the plain entry header.
				if (columnDescriptor instanceof KanbanStateGroupColumnDescriptor) {
					return new KanbanStateGroupColumnHeaderGadget((IEntryColumn) column, fGridViewer);
				}

				return new EntryColumnHeaderGadget((IEntryColumn) column, fGridViewer);

			} else {

				return new ColumnHeaderGadget(column, fGridViewer);

			}
		}

		@Override
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {

			// Rows get an empty list of display classes, so no extra styling is added to any row.
			String[] entryClasses = new String[0];

			ViewEntryGadget result = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			result.setDisplayClasses(entryClasses);

			return result;
		}
	}

	@Override
	public void destroy(boolean preserveDom) {
		// The null check covers a widget whose limits board was never built or was already
		// destroyed. Clearing the field makes a second destroy call skip the viewer.
		if (fViewer != null) {
			fViewer.destroy(preserveDom);
			fViewer = null;
		}
		super.destroy(preserveDom);
	}
}
