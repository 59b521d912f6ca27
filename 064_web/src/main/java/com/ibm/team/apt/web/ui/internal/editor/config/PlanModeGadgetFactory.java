/*
 * Builds the grid gadgets (cells, rows and headers) that show a plan mode's configuration as an
 * editable grid. newCellGadget looks at the value wrapped in each row's MappableObject and at the
 * column's PlanModeTransformer.Columns descriptor (Master, Content or Action) to pick a
 * specialized cell, and falls back to an EmptyCell. Every gadget shares fViewer, which
 * setGridViewer must supply first. The viewer's model input, a
 * PlanModeConfigWidget.PlanModeEditData, provides the plan's ranking mode and the ResolvedPlanMode
 * being edited. ConfigurationElementRow adds row styling and hover, and WidthHeaderGadget warns
 * when the column widths do not total 100 and can normalize them.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IColorizeDescription;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IFilterDescription;
import com.ibm.team.apt.api.common.planning.ISortModeDescription;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.shared.client.internal.RankingMode;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewConfiguration;
import com.ibm.team.apt.web.client.internal.util.ArrayUtil;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EmptyCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class PlanModeGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

	/**
	 * Viewer handed to every gadget this factory creates; it stays null until setGridViewer is
	 * called.
	 */
	protected GridViewer fViewer;
	
	public PlanModeGadgetFactory() {
	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		// Assumes every property column in this grid carries a PlanModeTransformer.Columns
		// descriptor, so a column of any other kind would fail this cast.
		PlanModeTransformer.Columns descriptor = (PlanModeTransformer.Columns) column.getPropertyDescriptor();
		IMappable element = rowEntry.getElement();

		// Entries that do not wrap a MappableObject skip all branches and get the EmptyCell at the
		// end.
		if (element instanceof MappableObject) {
			Object configurationElement = ((MappableObject) element).value;

			if (configurationElement instanceof IColumnDescription) {
				IColumnDescription columnDesc = (IColumnDescription) configurationElement;

				switch (descriptor) {
				case Master:
					// A substring match on the attribute's item id, so any column whose id
					// contains the accumulated-time id gets the dedicated gadget.
					if (columnDesc.getAttribute().getItemId().indexOf(IPlanItem.ACCUMULATED_TIME.getId()) != -1) {
						return new AccumulatedTimeColumnGadget(column, rowEntry, fViewer);
					} else {
						return new ColumnGadget(column, rowEntry, fViewer);
					}

				case Content:
					return new ColumnWidthInputCell(column, rowEntry, fViewer);
				
				case Action:
					ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, fViewer);
					
					toolbarCell.addDisplayClasses("toolbar");
					// The two move actions differ only in their boolean flag; removal comes third,
					// so toolbar order is move, move, remove.
					toolbarCell.addAction(new MoveConfigurationElementAction(fViewer, columnDesc, false));
					toolbarCell.addAction(new MoveConfigurationElementAction(fViewer, columnDesc, true));
					toolbarCell.addAction(new RemoveColumnAction(fViewer, columnDesc));

					return toolbarCell;
				default:
					break;
				}
			} else if (configurationElement instanceof IAction) {
				// Action rows fill only the Action column; their Master and Content columns fall
				// through to EmptyCell.
				switch (descriptor) {
				case Action:
					return new ActionGadget(column, rowEntry, fViewer);

				default:
					break;
				}
			} else {
				switch (descriptor) {
				case Master:
					return new MasterCell(column, rowEntry, fViewer);

				case Content:
					// View modes are told apart by their implementation name, not by their type.
					if (configurationElement instanceof IViewModeDescription && 
							((IViewModeDescription) configurationElement).getImplementationName() == "com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode") {
						return new TreeViewCell (column, rowEntry, fViewer);
					} else if (configurationElement instanceof IViewModeDescription) {
						IViewModeDescription viewMode = (IViewModeDescription) configurationElement;
						// Kanban and Taskboard modes both end in a board cell. Only a Kanban mode
						// without the new board configuration gets KanbanViewCell; a Taskboard
						// mode, or a Kanban mode with the new configuration, gets
						// ScrumBoardViewCell.
						if ("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode" == viewMode.getImplementationName() || 
								"com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode" == viewMode.getImplementationName()) {

							if (!ScrumBoardViewConfiguration.isNewBoardConfiguration(viewMode)) {
								
								if ("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode" == viewMode.getImplementationName()) {
									return new KanbanViewCell(column, rowEntry, fViewer);
								} 
							}
							return new ScrumBoardViewCell(column, rowEntry, fViewer);
						}
					} 
					if (configurationElement instanceof IFilterDescription && 
							((IViewModeDescription) configurationElement).getImplementationName() == "com.ibm.team.apt.shared.ui.internal.filter.QuickQueryFilter") {
						return new ExpressionFilterCell(column, rowEntry, fViewer);
					}
					// The new ranking sorter always gets the rank cell, while the older ranking
					// sorter below gets it only when the plan's ranking mode is explicit ranking.
					if (configurationElement instanceof ISortModeDescription &&
							((ISortModeDescription) configurationElement).getImplementationName() == "com.ibm.team.apt.shared.ui.internal.sorting.NewRankingPlanItemSorter") {
						return new NewRankCell(column, rowEntry, fViewer);
					}
					if (configurationElement instanceof ISortModeDescription &&
							((ISortModeDescription) configurationElement).getImplementationName() == "com.ibm.team.apt.shared.ui.internal.sortmode.RankingPlanItemSorter" &&
							RankingMode.isExplicitRanking(rankingMode())) {
						return new NewRankCell(column, rowEntry, fViewer);
					}
					// This generic check comes after the specialized ones, so they keep priority
					// for any element that matches both.
					if (configurationElement instanceof IConfigurationElement) {
						return new ConfigurationElementCell(column, rowEntry, fViewer);
					}
					if (configurationElement instanceof IColorizeDescription) {
						return new ColorizeCell(column, rowEntry, fViewer);
					}
					if (configurationElement instanceof Bars) {
						return new BarsCell(column, rowEntry, fViewer);
					}
					// A Content column with no matching element type leaves the switch and gets
					// the EmptyCell fallback.
					break;

				case Action:
					// Configuration elements other than column descriptions get only a remove
					// action: no move actions.
					ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, fViewer);
					
					toolbarCell.addDisplayClasses("toolbar");
					toolbarCell.addAction(new RemoveConfigurationElementAction(fViewer, configurationElement));

					return toolbarCell;

				default:
					break;
				}
			}
		}

		// return empty cell as fall back
		return new EmptyCell(column, fViewer);
	}
	
	/**
	 * Requires the viewer input to be a PlanModeEditData whose planModel adapts to IResolvedPlan;
	 * the value is read again on every call rather than cached.
	 */
	private String rankingMode() {
		PlanModeConfigWidget.PlanModeEditData editData = (PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput();
		return ((IResolvedPlan) editData.planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getRankingMode();
	}

	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
		// Rows receive this factory, so GridRow can call back into newCellGadget to build each of
		// its cells.
		return new ConfigurationElementRow(rowEntry, entryColumn, readAccessor, this, fViewer);
	}

	/**
	 * <code>GridViewer</code> must be set before any other method is called.
	 * 
	 * @param gridViewer
	 */
	public void setGridViewer(GridViewer gridViewer) {
		fViewer = gridViewer;
	}

	@Override
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		// Only the Content column, which holds the width inputs, gets the header that checks the
		// width total.
		if (column.getId() == PlanModeTransformer.Columns.Content.name()) {
			return new WidthHeaderGadget(column, fViewer);
		}
		
		return new ColumnHeaderGadget(column, fViewer);
	}

	public static class ConfigurationElementRow extends GridRow {
		
		public ConfigurationElementRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
			super(entry, entryColumn, readAccessor, gadgetFactory, viewer);
		}

		@Override
		protected HTMLElement doCreateContent() {
			HTMLElement result = super.doCreateContent();
			
			// Besides the base row content, adds a type-specific class and the generic "row" class
			// for styling.
			dojo.addClass(result, "com-ibm-team-apt-web-ui-internal-editor-config-ConfigurationElementRow");
			dojo.addClass(result, "row");
			
			// hook up row styling
			Object element = fViewEntry.getElement();
			if (element instanceof MappableObject) {
				Object value = ((MappableObject) element).value;
				// Action rows are left without the "configuration" class, so styling can tell them
				// apart from configuration rows.
				if (!(value instanceof IAction)) {
					dojo.addClass(result, "configuration");
				}
			}
			
			return result;
		}

		@Override
		public boolean onMouseEnter(HTMLElement target) {
			// In an editable grid, entering any node inside this row turns on its hover and
			// returns true to mark the event handled. Otherwise the default handling decides.
			if (!isReadOnly() && dojo.isDescendant(target, fGadgetNode)) {
				setHover(true, true);
				return true;
			}
			
			return super.onMouseEnter(target);
		}
		
		@Override
		public boolean onMouseLeave(HTMLElement target) {
			// Mirrors onMouseEnter: leaving a node inside the row clears the hover when the grid
			// is editable.
			if (!isReadOnly() && dojo.isDescendant(target, fGadgetNode)) {
				setHover(false, true);
				return true;
			}
			
			return super.onMouseLeave(target);
		}
	}

	/**
	 * Header for the width column. It adds an info icon with a popup when the configured column
	 * widths do not sum to 100.
	 */
	static class WidthHeaderGadget extends ColumnHeaderGadget {

		/**
		 * Click connection on the popup's Normalize link; it is replaced each time the popup
		 * contents are built and released in doDestroy.
		 */
		ConnectHandle fConnectHandle;
		
		private HoverPopup fHoverPopup;

		public WidthHeaderGadget(IColumn column, GridViewer viewer) {
			super(column, viewer);
		}
		
		@Override
		protected HTMLElement doCreate() {
			String classNames = new StringBuilder(
				"column ").append(fViewer.getColumnClassName(fColumn)).toString();
			
			HTMLElement result = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(classNames));
			doCreateCellContent(result);
			
			final IColumnDescription[] columns = getPlanMode().getConfigurationElements(IColumnDescription.class);

			// Widths are parsed once, when the header is created. For example, three columns of 30
			// give totalWidth 90, so the warning is shown.
			final int[] widths = new int[columns.length];
			int totalWidth = 0;
			for (int i = 0; i < columns.length; ++i) {
				widths[i] = JSNumbers.parseInt(columns[i].getWidth());
				totalWidth += widths[i];
			}
			
			if (totalWidth != 100) {
				HTMLElement fWarning = Sprites.create(PlanImagePool.INFO, new HTMLElement.HTMLElementAttrs().className("warning"));
				
				HoverPopup.HoverPopupConstructorParameters params = new HoverPopup.HoverPopupConstructorParameters();
				params.around = new Node[] { fWarning };
				// Copied into a final local so the anonymous callback can use it.
				final int finalTotalWidth = totalWidth;
				params.createContents = new HoverPopup.ICreateContentsCallback() {
					public Node invoke(HoverPopup hoverPopup) {
						HTMLElement div = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
						div.innerHTML = NLS.bind("Column widths do not add up to <b>100%</b>.<br/><a href=\"#\">Normalize</a> the current values to fix this.", finalTotalWidth);
						dojo.query("a", div).forEach(new dojo.Iterator<HTMLElement>() {
							
							public void apply(final HTMLElement item, int index, HTMLElement[] items) {
								// Dropping the previous handle first keeps at most one click
								// connection alive when the popup contents are rebuilt.
								dojo.disconnect(fConnectHandle);
								fConnectHandle = dojo.connect(item, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
									
									public void handle(MouseEvent event) {
										// Stops the browser from following the "#" link.
										dojo.stopEvent(event);
										
										// The updater below reads the normalized values back from
										// widths, in the same index order as columns.
										ArrayUtil.normalize(widths, 100);
										
										ResolvedPlanMode.IPlanModeUpdater updater = new ResolvedPlanMode.IPlanModeUpdater() {
											
											// Each column is swapped for a clone carrying its new
											// width. The columns array is the one captured when
											// the header was built.
											public void update(ResolvedPlanMode planMode) {
												for (int i = 0; i < columns.length; ++i) {
													IColumnDescription column = columns[i].cloneWithWidth(JSNumbers.toString(widths[i]));
													getPlanMode().replaceConfigurationElement(columns[i], column);
												}
											}
										};
										
										// All replacements run inside one modifyMany call, not as
										// separate modifications.
										getPlanMode().modifyMany(updater);
									}
								});
							}
						});
						
						return div;
					}
				};
				params.orientation = HoverPopup.Orientation.RIGHT;
				
				fHoverPopup = new HoverPopup(params);
				
				// The icon is appended after the label, and the popup opens to its right.
				dojo.place(fWarning, fLabelContainer, dojo.Position.last);
			}
			
			return result;
		}
		
		@Override
		protected void doDestroy() {
			// The popup exists only when the warning was shown, hence the null check.
			if (fHoverPopup != null) {
				fHoverPopup.destroy(false);
			}
			
			dojo.disconnect(fConnectHandle);
			
			super.doDestroy();
		}
		
		/**
		 * Reads the plan mode from the viewer input on each call, so it reflects the input at the
		 * time of the call, not at creation.
		 */
		final ResolvedPlanMode getPlanMode() {
			return ((PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput()).planMode;
		}
	}
}
