/*
 * Renders the configuration cell for a plan-mode column and provides the action that adds new
 * columns to a plan mode. The add action gathers planning attribute descriptions that are not yet
 * columns, drops some reference attributes over work-item-to-other link types, and offers the
 * rest, sorted by label, in a multiselect dialog. In that dialog a toolbar toggle can hide
 * reference attributes, and a second filter hides archived or internal ones. On OK, the widths of
 * existing and new columns are normalized against the previous total width, and every change is
 * applied through a single modifyMany call.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.web.client.PseudoRandomUUID;
import com.ibm.team.apt.web.client.internal.items.planning.ColumnDescription;
import com.ibm.team.apt.web.client.internal.util.ArrayUtil;
import com.ibm.team.apt.web.ui.internal.util.MappableUIItem;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.apt.web.ui.internal.widgets.ListSelectionDialogContent;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

/* package */class ColumnGadget extends AbstractGadget {

	/**
	 * A dialog content for selecting attributes.
	 */
	private static class AttributeSelectionDialogContent extends ListSelectionDialogContent {

		/**
		 * A checkable toolbar entry that carries an IFilter. Filter applies that IFilter only
		 * while this action is unchecked.
		 */
		private static class FilterAction extends AbstractAction {
			private final String fId;
			private final AttributeSelectionDialogContent fOuter;
			private final IFilter fFilter;

			public FilterAction(AttributeSelectionDialogContent outer, String name, boolean checked, IFilter filter) {
				// Each instance generates its own id, so filter actions of the same class still
				// have distinct ids on one toolbar.
				fId = PseudoRandomUUID.generate().getUuidValue();
				fOuter = outer;
				fFilter = filter;
				setName(name);
				setCanHandle(true);
				setChecked(checked);
			}

			@Override
			public String getId() {
				return fId;
			}

			@Override
			public void handle() {
				// The check state is flipped first so that the filter refresh that follows reads
				// the new state; without the refresh, the list would keep the old entries.
				setChecked(!isChecked());
				fOuter.fViewModel.refreshFilters();
			}

			public int getStyle() {
				return 4;
			}

			public IFilter getFilter() {
				return fFilter;
			}
		}

		/**
		 * Combines every toolbar toggle: an entry passes only if each unchecked action's filter
		 * accepts it.
		 */
		private static class Filter extends DojoObject implements IViewEntryFilter {

			private final AttributeSelectionDialogContent fOuter;

			public Filter(AttributeSelectionDialogContent outer) {
				fOuter = outer;
			}

			/*
			 * An unchecked filter action hides the entries its filter rejects.
			 */
			@Override
			public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
				IToolBarItem[] items = fOuter.fManager.getItems();
				for (IToolBarItem item : items) {
					// The cast assumes every toolbar item is a FilterAction; any other kind of
					// item added to fManager would fail here.
					FilterAction action = (FilterAction) item;
					if (!action.isChecked()) {
						IFilter filter = action.getFilter();
						if (!filter.select(entry, readAccessor)) {
							return false;
						}
					}
				}
				return true;
			}

			public boolean isFilterProperty(IViewEntry<?> entry, String property) {
				return true;
			}
		}

		private static class InternalAttributeFilter extends DojoObject implements IViewEntryFilter {
			@Override
			public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
				// The list entries must wrap an IPlanningAttributeDescription in a MappableUIItem,
				// or these casts fail.
				IPlanningAttributeDescription element = (IPlanningAttributeDescription) ((MappableUIItem) entry.getElement()).getUIItem();
				return !element.isArchived() && !element.isInternal();
			}

			public boolean isFilterProperty(IViewEntry<?> entry, String property) {
				return true;
			}
		}

		public AttributeSelectionDialogContent(ListSelectionDialogContentParameters params) {
			super(params);
		}

		@Override
		public void postCreate() {
			super.postCreate();
			// The toggle-driven filter is added first; InternalAttributeFilter hides archived and
			// internal attributes whatever the toggles say.
			fViewModel.addFilter(new Filter(this));
			fViewModel.addFilter(new InternalAttributeFilter());
		}

		@Override
		public void destroy(boolean preserveDom) {
			// fManager is created by this class in createButtonBar rather than by the superclass,
			// so it is destroyed here before the rest of the content.
			fManager.destroy(preserveDom);
			super.destroy(preserveDom);
		}

		@Override
		protected void createButtonBar(HTMLElement result) {
			// Filter.select reads fManager, so the manager has to exist before the view model runs
			// its filters.
			fManager = new SimpleToolbarManager();
			// The action starts checked, so reference attributes are shown at first; unchecking it
			// hides every attribute whose type is REFERENCE.
			fManager.addAction(new FilterAction(this, "Reference Attributes", true, new IFilter() { //$NON-NLS-1$
				public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
					IPlanningAttributeDescription element = (IPlanningAttributeDescription) ((MappableUIItem) entry.getElement()).getUIItem();
					return element.getAttributeType() != PlanningAttributeType.REFERENCE;
				}
			}));
			fManager.createToolbar(result);
			// The toolbar is created into result before the superclass adds its own buttons.
			super.createButtonBar(result);
		}

		interface IFilter extends IJSFunction {
			public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor);
		}

		private SimpleToolbarManager fManager;
	}

	/**
	 * Opens the column selection dialog for the plan mode being edited in the grid viewer, and
	 * adds the chosen attributes as columns with rebalanced widths.
	 */
	static class AddColumnAction extends AbstractAction {

		public static final String ID = Types.getName(AddColumnAction.class);
		/**
		 * Parameter keys read from reference attribute descriptions: the link type id and whether
		 * the attribute describes the source end.
		 */
		private static final String PARAM_LINK_TYPE = "linkType"; //$NON-NLS-1$
		private static final String PARAM_IS_SOURCE = "isSource"; //$NON-NLS-1$

		protected final GridViewer fViewer;
		/**
		 * handle assigns these fields; the dialog callbacks check them for null before using them.
		 */
		protected ListSelectionDialogContent fDialogContents;
		protected Dialog fDialog;

		public AddColumnAction(GridViewer viewer) {
			fViewer = viewer;
			setCanHandle(true);
			setName("Add Column"); //$NON-NLS-1$
			setIcon(EditorConfigImagePool.ADD);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 33;
		}

		protected ListSelectionDialogContent.ListSelectionDialogContentParameters getListSelectionDialogContentParameters(IUIItem[] attributes) {
			ListSelectionDialogContent.ListSelectionDialogContentParameters contentParams = new ListSelectionDialogContent.ListSelectionDialogContentParameters();
			// The sort reorders the passed array in place, ordering attributes by label.
			JSArrays.sort(attributes, new JSArrays.IComparator<IUIItem>() {
				public int compare(IUIItem left, IUIItem right) {
					return left.getLabel().compareTo(right.getLabel());
				}
			});
			contentParams.fItems = attributes;
			contentParams.fIsMultiselect = true;
			contentParams.fOnCancel = new StyledBox.IStyledBoxCallback() {
				public boolean invoke() {
					if (fDialog != null) {
						fDialog.close(null);
					}
					return false;
				}
			};
			contentParams.fOnOK = new StyledBox.IStyledBoxCallback() {
				public boolean invoke() {
					if (fDialogContents != null) {
						// widths first holds each existing column's parsed width, then one default
						// width per selected attribute, in selection order. For example, existing
						// widths 100 and 200 give totalWidth 300; one selected attribute appends
						// its default, and the three entries are passed to normalize with 300.
						final ResolvedPlanMode planMode = ((PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput()).planMode;
						final IUIItem[] selection = fDialogContents.getSelection();
						final IColumnDescription[] columns = planMode.getConfigurationElements(IColumnDescription.class);
						int[] widths = new int[columns.length];
						int totalWidth = 0;
						for (int i = 0; i < columns.length; i++) {
							widths[i] = JSNumbers.parseInt(columns[i].getWidth());
							totalWidth += widths[i];
						}
						for (int i = 0; i < selection.length; i++) {
							JSArrays.pushInt(widths, ColumnDescription.getDefaultColumnWidth(ColumnDescription.getColumnId(selection[i])));
						}
						ArrayUtil.normalize(widths, totalWidth);
						ResolvedPlanMode.IPlanModeUpdater updater = new ResolvedPlanMode.IPlanModeUpdater() {
							public void update(ResolvedPlanMode planMode) {
								for (int i = 0; i < columns.length; i++) {
									// The updater relies on the layout of widths: entry i replaces
									// the width of columns[i], and entry i + columns.length
									// becomes the width of selection[i].
									IColumnDescription newColumn = columns[i].cloneWithWidth(JSNumbers.toString(widths[i]));
									planMode.replaceConfigurationElement(columns[i], newColumn);
								}
								for (int i = 0; i < selection.length; i++) {
									planMode.addConfigurationElement(new ColumnDescription(JSNumbers.toString(widths[i + columns.length]), UIItemHandle.itemHandleFor(selection[i]).getHandleValue()));
								}
							}
						};
						// All width replacements and additions are applied in a single modifyMany
						// call on the resolved plan mode.
						planMode.modifyMany(updater);
					}
					if (fDialog != null) {
						fDialog.close(null);
					}
					return false;
				}
			};
			return contentParams;
		}

		protected Dialog.DialogParameters getDialogParameters() {
			Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
			dialogParams.primaryTitle = "Select Columns"; //$NON-NLS-1$
			dialogParams.closable = true;
			dialogParams.closeOnEsc = true;
			dialogParams.onOpen = new StyledBox.IStyledBoxCallback() {
				public boolean invoke() {
					if (fDialogContents != null) {
						fDialogContents.focus();
					}
					return false;
				}
			};
			return dialogParams;
		}

		@Override
		public void handle() {
			// Used as a set of link type ids, and the stored 0 values are never read. It holds
			// only link types whose source end references a work item and whose target end does
			// not.
			final JSMap<Integer> workItem2SomethingLinkTypes = new JSMap<Integer>();
			final PlanModeConfigWidget.PlanModeEditData input = (PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput();
			for (int i = 0; i < input.configurationElements.length; i++) {
				IUIItem element = input.configurationElements[i];
				if (element instanceof ILinkType) {
					ILinkType linkType = (ILinkType) element;
					if (linkType.getEndpointDescriptor(Endpoint.Source).getReferencedItemType() == ItemType.WorkItem && linkType.getEndpointDescriptor(Endpoint.Target).getReferencedItemType() != ItemType.WorkItem) {
						workItem2SomethingLinkTypes.put(linkType.getItemId(), 0);
					}
				}
			}
			// Attributes that already back a column are excluded from the offer, so a column
			// cannot be added twice.
			final JSMap<String> existingColumnIds = getExistingColumns(input.planMode.getConfigurationElements(IColumnDescription.class));
			IUIItem[] attributes = dojo.filter(input.configurationElements, new dojo.Selector<IUIItem>() {
				public boolean select(IUIItem element, int index, IUIItem[] array) {
					if (element.getItemType() != ItemType.PlanningAttributeDesc) {
						return false;
					}
					if (existingColumnIds.contains(element.getItemId())) {
						return false;
					} else {
						IPlanningAttributeDescription description = (IPlanningAttributeDescription) element;
						if (description.getAttributeType() == PlanningAttributeType.REFERENCE) {
							String linkTypeId = description.getParameter(PARAM_LINK_TYPE);
							if (workItem2SomethingLinkTypes.contains(linkTypeId)) {
								// For such a work-item-to-other link, a reference attribute is
								// kept only when its isSource parameter equals the string form of
								// true. Reference attributes over any other link type are kept
								// unconditionally.
								if (description.getParameter(PARAM_IS_SOURCE) != String.valueOf(true)) {
									return false;
								}
							}
							return true;
						} else {
							return true;
						}
					}
				}
			});
			// The filtered attributes pass through the plan mode's
			// getAvailableConfigurationElements before they are sorted and shown.
			ListSelectionDialogContent.ListSelectionDialogContentParameters contentParams = getListSelectionDialogContentParameters(input.planMode.getAvailableConfigurationElements(attributes));
			Dialog.DialogParameters dialogParams = getDialogParameters();
			// fDialogContents is set before the Dialog is built, so the onOpen callback can focus
			// it.
			fDialogContents = new AttributeSelectionDialogContent(contentParams);
			dialogParams.contentNode = fDialogContents.domNode;
			fDialog = new Dialog(dialogParams);
		}

		private JSMap<String> getExistingColumns(IColumnDescription[] existingColumns) {
			JSMap<String> existingColumnIds = new JSMap<String>();
			for (IColumnDescription description : existingColumns) {
				// Only key membership matters, so the stored value is null.
				existingColumnIds.put(description.getAttribute().getItemId(), null);
			}
			return existingColumnIds;
		}
	}

	public ColumnGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "configuration"); //$NON-NLS-1$
		// fItem must be an IColumnDescription; FutureLabel renders the label of the column's
		// attribute into container with the column class.
		IColumnDescription element = (IColumnDescription) fItem;
		FutureLabel.FutureLabelParameters<IPlanningAttributeDescription> params = new FutureLabel.FutureLabelParameters<IPlanningAttributeDescription>(element.getAttribute());
		params.fDomNode = container;
		params.fLabelClassName = "column"; //$NON-NLS-1$
		// The FutureLabel is not kept; it attaches to container through fDomNode.
		new FutureLabel(params);
	}
}
