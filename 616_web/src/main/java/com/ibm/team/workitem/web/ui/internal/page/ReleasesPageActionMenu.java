/*
 * Builds the per-row action menu of the releases page and the toolbar actions that edit, hide,
 * archive, reorder, add and filter release entries. ReleasesPageActionMenu creates its popup items
 * once, then on later input changes rebinds each ReleasesGenericAction to the new row entry. Each
 * action decides availability in canHandle from its row entry and the model's selection. In
 * handle, each action runs a visitor inside updateModel, changes ReleaseEntry flags or sequence
 * values, and calls update on each changed entry so the view shows it. Add and edit go through
 * ReleasesDialog instead and apply their changes only in the dialog's onOK callback.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelQueryHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.model.IVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.SingleElementViewEntryWrapper;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesDialog.ReleasesDialogParameters;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesModel.ReleaseEntry;
import com.ibm.team.workitem.web.ui.internal.page.categories.SeparatorMenuItem;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

/**
 * Row-level menu holding one item per menu constant, plus separators. When this menu itself is
 * activated, it runs only the edit action, and only if it was built with EDIT as its default.
 */
public class ReleasesPageActionMenu extends AbstractAction implements IPopupMenuItem {

	/**
	 * Created lazily on the first refresh; a null value is how refresh tells first creation apart
	 * from rebinding.
	 */
	private SimplePopupMenuManager fMenuManager;
	private final static String ID = Types.getName(ReleasesPageActionMenu.class);
	/**
	 * Entry for the row this menu belongs to; null when the menu is built through getPopupMenu
	 * without an input.
	 */
	private IViewEntry<?> fRowEntry;
	private ReleasesActionMenuItems fDefaultAction;
	public static final String STRING_EMPTY=""; //$NON-NLS-1$

	/**
	 * A default of EDIT also gives the menu the edit icon; any other default leaves it without an
	 * icon and makes handle do nothing.
	 */
	public ReleasesPageActionMenu(ReleasesActionMenuItems defaultAction) {
		fDefaultAction = defaultAction;
		setName("Action Menu"); //$NON-NLS-1$
		if (defaultAction == ReleasesActionMenuItems.EDIT) {
			setIcon(ImagePool.EDIT_CATEGORY);
		}
		setCanHandle(true);
	}

	public String getId() {
		return ID;
	}

	public void handle() {
		// Needs both a row entry and canHandle, which addItem keeps true only while the menu has
		// items.
		if (canHandle() && fRowEntry != null) {
			if (fDefaultAction == ReleasesActionMenuItems.EDIT) {
				ReleasesPageEditAction edit = new ReleasesPageEditAction(fRowEntry);
				edit.handle();
			}
		}
	}

	public int getStyle() {
		return 8;
	}

	public IPopupMenuManager getPopupMenu() {
		// Building on demand uses a null row and simple-toolbar mode, so the menu gets only the
		// toolbar-safe items, none bound to a row.
		if (fMenuManager == null) {
			setInput(null , true);
		}
		return fMenuManager;
	}

	/**
	 * The flag matters only on first creation: after that, only the row entry of existing items
	 * changes and the set of items stays fixed.
	 */
	public void refresh(boolean isSimpleToolBarMenu) {
		if (fMenuManager == null) {
			fMenuManager = new SimplePopupMenuManager();
			createItems(isSimpleToolBarMenu);
		} else {
			updateItems();
		}
	}

	/**
	 * The entry must be stored before refresh, because both createItems and updateItems read
	 * fRowEntry.
	 */
	public void setInput(IViewEntry<?> rowEntry , boolean isSimpleToolBarMenu) {
		this.fRowEntry = rowEntry;
		refresh(isSimpleToolBarMenu);
	}

	public void addItem(IMenuItem item, Integer index) {
		if (index != null) {
			// Because createItems passes a running count as the index, items land in enum order
			// with separators in between.
			fMenuManager.addItemAt(index, item);
		} else {
			fMenuManager.addItem(item);
		}
		// Availability follows content, so an empty manager leaves this menu disabled.
		setCanHandle(!fMenuManager.isEmpty());
	}

	/**
	 * Simple toolbar mode drops the single-row variants (VISIBILITY, ARCHIVED, MOVEUP, MOVEDOWN)
	 * and keeps the "all selected" ones. For example, the full menu gets 11 items: EDIT,
	 * separator, the four visibility and archive items, separator, the four move items. Simple
	 * mode gets 7: EDIT, separator, VISIBILITYALL, ARCHIVEALL, separator, MOVEUPALL, MOVEDOWNALL.
	 */
	private void createItems(boolean isSimpleToolBarMenu) {
		ReleasesActionMenuItems[] items = ReleasesActionMenuItems.values();
		int itemCount = 0;

		// The bound of 9 covers EDIT through MOVEDOWNALL (ordinals 0 to 8), so POPUPMENU and ADD
		// never become menu items here.
		for (int i = 0 ; i < 9 ; i++)
		{
			// Separators open the visibility/archive group and the move group; they are added even
			// in simple mode, where the single-row item after them is skipped.
			if ( (items[i].ordinal() == ReleasesActionMenuItems.VISIBILITY.ordinal())
					|| (items[i].ordinal() == ReleasesActionMenuItems.MOVEUP.ordinal()))
			{
				addItem(new SeparatorMenuItem(), itemCount);
				itemCount++;
			}

			switch (items[i]) {
			case EDIT:
			{
				ReleasesPageEditAction edit = new ReleasesPageEditAction(fRowEntry);
				addItem(edit, itemCount);
				itemCount++;
				break ;
			}
			case VISIBILITY:
			{
				// The single-row toggle is left out of the simple toolbar; the break also skips
				// the itemCount increment, so no index gap remains.
				if (isSimpleToolBarMenu) break;
				ReleasesPageFilterAction filter = new ReleasesPageFilterAction(fRowEntry);
				filter.setToogleIcon(true);
				addItem(filter, itemCount);
				itemCount++;
				break ;
			}
			case VISIBILITYALL:
			{
				ReleasesPageFilterAction filterAll = new ReleasesPageFilterAction(fRowEntry);
				// Switching to the multiple variant changes this item's label, its icon and its
				// canHandle selection rules.
				filterAll.setFilterALLSelected();
				filterAll.setToogleIcon(true);
				addItem(filterAll, itemCount);
				itemCount++;
				break ;
			}
			case ARCHIVED:
			{
				if (isSimpleToolBarMenu) break;
				ReleasesPageToggleArchiveAction archive = new ReleasesPageToggleArchiveAction(fRowEntry);
				addItem(archive, itemCount);
				itemCount++;
				break ;
			}
			case ARCHIVEALL:
			{
				ReleasesPageToggleArchiveAction archiveAll = new ReleasesPageToggleArchiveAction(fRowEntry);
				archiveAll.setToggleArchiveAllSelected();
				addItem(archiveAll, itemCount);
				itemCount++;
				break ;
			}
			case MOVEUP:
			{
				if (isSimpleToolBarMenu) break;
				ReleasesPageMoveAction moveUp = new ReleasesPageMoveAction(fRowEntry);
				addItem(moveUp, itemCount);
				itemCount++;
				break ;
			}
			case MOVEUPALL:
			{
				ReleasesPageMoveAction moveUpAll = new ReleasesPageMoveAction(fRowEntry);
				moveUpAll.setMoveAllSelected();
				addItem(moveUpAll, itemCount);
				itemCount++;
				break ;
			}
			case MOVEDOWN:
			{
				if (isSimpleToolBarMenu) break;
				ReleasesPageMoveAction moveDown = new ReleasesPageMoveAction(fRowEntry);
				moveDown.setDirectionDown();
				addItem(moveDown, itemCount);
				itemCount++;
				break ;
			}
			case MOVEDOWNALL:
			{
				ReleasesPageMoveAction moveDownAll = new ReleasesPageMoveAction(fRowEntry);
				moveDownAll.setDirectionDown();
				moveDownAll.setMoveAllSelected();
				addItem(moveDownAll, itemCount);
				itemCount++;
				break ;
			}
			case POPUPMENU:
			default :
				break;
			}
		}
	}

	/**
	 * Reuses the items built earlier; only entries of type ReleasesGenericAction get the new row,
	 * and other items such as separators are left as they are.
	 */
	private void updateItems() {
		for (IMenuItem item : fMenuManager.getItems()) {
			if (item instanceof ReleasesGenericAction) {
				((ReleasesGenericAction)item).setInput(fRowEntry);
			}
		}
	}

	public IAbstractItem getDefaultAction() {
		return null;
	}

	/**
	 * Ordinal order drives the item order in createItems; POPUPMENU and ADD come last so the fixed
	 * loop bound there excludes them.
	 */
	static public enum ReleasesActionMenuItems
	{
		EDIT , VISIBILITY, VISIBILITYALL, ARCHIVED, ARCHIVEALL, MOVEUP, MOVEUPALL, MOVEDOWN, MOVEDOWNALL, POPUPMENU, ADD
	}

	/**
	 * Common base for row-bound actions, so the menu can rebind them to a new row through setInput
	 * without rebuilding them.
	 */
	static public abstract class ReleasesGenericAction extends AbstractAction
	{
		IViewEntry<?> fRowEntry;
		public ReleasesGenericAction()
		{
			super();
		}

		public void setInput(IViewEntry<?> rowEntry) {
			fRowEntry = rowEntry;
		}
	}

	/**
	 * Toolbar action that creates a new release; it depends on the view model, not on a row, so it
	 * can run with nothing selected.
	 */
	static public class ReleasesPageAddAction extends AbstractAction
	{
		private final static String ID = Types.getName(ReleasesPageAddAction.class);
		final IViewModel fModel;

		public ReleasesPageAddAction(IViewModel model)
		{
			super();
			fModel = model;
		}
		public String getId() {
			return ID;
		}
		public void handle() {
			if (canHandle() && fModel != null) {
				// Create New Release Item to add on the fly
				final ReleaseEntry entry = new ReleaseEntry();
				ReleasesDialogParameters arg = new ReleasesDialogParameters();
				// The new entry starts at the model's maximum sequence value, and the dialog
				// receives that value and the existing release names together with the entry.
				arg.sequenceValue = ((ReleasesModel)fModel.getInput()).getMaxSequenceValue();
				arg.editedRelease = entry;
				entry.setSequenceValue(arg.sequenceValue);
				entry.setArchived(false);
				entry.setVisibleToTeam(false);
				arg.releasesName = ((ReleasesModel)fModel.getInput()).getReleasesNameList();

				// Local class so that onOK can capture the final entry and model; nothing is added
				// to the model unless the dialog confirms with OK.
				class UpdateAddEntryHandler implements ReleasesOnOkHandler
				{
					/**
					 * The release goes into the ReleasesModel input first, then the view model
					 * inserts the model's full release list under the root, then a refresh redraws
					 * the view.
					 */
					public void onOK()
					{
						((ReleasesModel)fModel.getInput()).addRelease(entry);

						// update the model to make sure this change will survive through refresh
						fModel.updateModel(new IViewModelUpdateHandler() {
							public void handleUpdate(IViewModelUpdater updateAccessor) {
								updateAccessor.insert(updateAccessor.getRootEntry(), null,
										((ReleasesModel)updateAccessor.getModel()).getReleases());
							}});
						fModel.refresh();
					}

				}

				arg.onOK = new UpdateAddEntryHandler();
				ReleasesDialog dlg = new ReleasesDialog(arg);
				dlg.show();
			}
		}
		public int getStyle() {
			return 1;
		}
		public boolean canHandle() {
			return fModel != null;
		}
		public String getIconUrl() {
			return ImagePool.ADD.toUri();
		}
		public String getName() {
			return "Add Release"; //$NON-NLS-1$
		}
	}

	/**
	 * Opens ReleasesDialog on the row's own ReleaseEntry; the dialog edits that object in place.
	 */
	static public class ReleasesPageEditAction extends ReleasesGenericAction
	{
		private final static String ID = Types.getName(ReleasesPageEditAction.class);
		public ReleasesPageEditAction(IViewEntry<?> rowEntry)
		{
			this.fRowEntry = rowEntry;
		}
		public String getId() {
			return ID;
		}
		public void handle() {
			if (canHandle() && fRowEntry != null) {
				ReleasesDialogParameters arg = new ReleasesDialogParameters();
				// The sequence value and the name list are passed separately from the edited
				// entry, the same way the add action passes them.
				arg.sequenceValue = ((ReleaseEntry)fRowEntry.getElement()).getSequenceValue();
				arg.editedRelease = (ReleaseEntry)fRowEntry.getElement();
				arg.releasesName = ((ReleasesModel)fRowEntry.getModel().getInput()).getReleasesNameList();

				// Only the view row needs refreshing on OK, because the dialog has already changed
				// the element itself.
				class UpdateEntryHandler implements ReleasesOnOkHandler
				{
					public void onOK()
					{

						// update the model to make sure this change will survive through refresh
						fRowEntry.getModel().update(fRowEntry, null);
					}

				}
				arg.onOK = new UpdateEntryHandler();
				ReleasesDialog dlg = new ReleasesDialog(arg);
				dlg.show();
			}
		}
		public int getStyle() {
			return 1;
		}
		public boolean canHandle() {
			if (fRowEntry == null) return false;
			return true;
		}
		public String getIconUrl() {
			return ImagePool.EDIT_CATEGORY.toUri();
		}
		public String getName() {
			return "Edit Release..."; //$NON-NLS-1$
		}
	}

	/**
	 * Toggles whether a release is visible to the team only, either for this row or, after
	 * setFilterALLSelected, as the selected-releases variant.
	 */
	static public class ReleasesPageFilterAction extends ReleasesGenericAction
	{
		private final static String ID = Types.getName(ReleasesPageFilterAction.class);
		private boolean fIsMultipleItems;
		/**
		 * When true, getIconUrl returns no icon and canHandle adds a selection rule for the single
		 * variant.
		 */
		private boolean fToogleIcon;
		public ReleasesPageFilterAction(IViewEntry<?> rowEntry)
		{
			this.fRowEntry = rowEntry;
			fIsMultipleItems = false;
			fToogleIcon = false;
			super.setName("Hide Release Visibility from All but Members of the Team"); //$NON-NLS-1$
		}
		public String getId() {
			return ID;
		}
		public void setToogleIcon(boolean value) {
			this.fToogleIcon = value;
		}
		public void handle() {
			if (canHandle() && fRowEntry != null) {

				// Copied into a final local so the anonymous visitor can read it.
				final boolean isMultiSelect = fIsMultipleItems;

				fRowEntry.getModel().updateModel(new IViewModelUpdateHandler() { 
					public void handleUpdate(IViewModelUpdater accessor) {
						accessor.update(accessor.getRootEntry(), new IVisitor<ReleaseEntry>() {

							public IVisitor.VisitResult visit(IViewModelUpdater accessor, IViewEntry<ReleaseEntry> entry) {
								// The root entry is never toggled. In the single variant, every
								// entry other than the one equal to fRowEntry is skipped, so
								// exactly that row flips.
								if ( (entry == accessor.getRootEntry())
										|| (!isMultiSelect && !fRowEntry.equals(entry)) )
								{
									return VisitResult.CONTINUE;
								}

								// Marking the element modified and calling update on the entry are
								// both needed so the change is recorded and the row redraws.
								entry.getElement().toggleVisibility();
								entry.getElement().setModified();
								accessor.update(entry, null);
								return VisitResult.CONTINUE;
							}

						});
					}
				});
			}
		}
		public int getStyle() {
			return 1;
		}
		public void setFilterALLSelected()
		{
			fIsMultipleItems = true;
		}
		public boolean canHandle() {

			// The single toggle is unavailable on a selected entry; the multiple variant
			// needs a non-empty selection that contains this entry
			if (fRowEntry == null) return false;
			// For example, a single toggle with an icon on a row that is itself selected returns
			// false here, which leaves that row to the multiple variant.
			if (!fIsMultipleItems
					&& (fRowEntry.getModel().getSelectedEntries().size() > 0)
					&& fToogleIcon && fRowEntry.getModel().isSelected(fRowEntry)) return false;
			// The multiple variant needs a selection, and the row must be part of it. With 3
			// entries selected and this row not among them, the method returns false.
			if (fIsMultipleItems
					&& (fRowEntry.getModel().getSelectedEntries().size() == 0)) return false;
			if (fIsMultipleItems
					&& (fRowEntry.getModel().getSelectedEntries().size() > 0)
					&& !fRowEntry.getModel().isSelected(fRowEntry)) return false;

			return true;
		}
		/**
		 * The checkbox icon shows the current team-only visibility; with no row bound, it falls
		 * back to the checked image.
		 */
		public String getIconUrl() {
			// No icon for the multiple variant or for the toggle variant
			if (fIsMultipleItems) return null;
			if (fToogleIcon) return null;
			// checked/unchecked icons
			if (fRowEntry == null)
				return ImagePool.CHECKBOX_CHECKED.toUri();
			ImageSource icon =
					( ((ReleaseEntry)this.fRowEntry.getElement()).isVisibleToTeam() ^ fToogleIcon )
					? ImagePool.CHECKBOX_CHECKED : ImagePool.CHECKBOX_UNCHECKED;
			return icon.toUri();
		}
		public String getName() {
			// Without a row there is no element to read, so the label comes from the variant
			// alone.
			if (fRowEntry == null) return fIsMultipleItems ? "Hide Selected Releases Visibility from All but Members of the Team" : super.getName(); //$NON-NLS-1$
			String name = STRING_EMPTY;
			// The label offers the opposite of the current state: a release already visible to the
			// team only gets "Restore", and any other release gets "Hide".
			if (fIsMultipleItems)
			{
				name
				= ((ReleaseEntry)this.fRowEntry.getElement()).isVisibleToTeam()
				? "Restore Selected Releases Visibility to All Teams"
						: "Hide Selected Releases Visibility from All but Members of the Team"; //$NON-NLS-1$
			} else {
				name
				= ((ReleaseEntry)this.fRowEntry.getElement()).isVisibleToTeam()
				? "Restore Release Visibility to All Teams"
						: "Hide Release Visibility from All but Members of the Team"; //$NON-NLS-1$
			}
			return name;
		}
	}

	/**
	 * Reorders releases by swapping sequence values with a neighbouring entry, upward by default;
	 * it moves this row alone or, after setMoveAllSelected, the selected rows.
	 */
	static public class ReleasesPageMoveAction extends ReleasesGenericAction
	{
		private final static String ID = Types.getName(ReleasesPageMoveAction.class);
		private boolean fIsMultipleItems;
		private boolean fIsDirectionUp;
		public ReleasesPageMoveAction(IViewEntry<?> rowEntry)
		{
			this.fRowEntry = rowEntry;
			fIsMultipleItems = false;
			fIsDirectionUp = true;
		}
		public void setDirectionDown() { fIsDirectionUp = false; }
		public void setMoveAllSelected() { fIsMultipleItems = true; }
		public String getId() {
			return ID;
		}
		public void handle() {
			if (canHandle() && fRowEntry != null) {

				// Both flags are copied into final locals so the anonymous visitor reads the
				// values in effect when handle started.
				final boolean isMultiSelect = fIsMultipleItems;
				final boolean isDirectionUp = fIsDirectionUp;
				fRowEntry.getModel().updateModel(new IViewModelUpdateHandler() {
					public void handleUpdate(final IViewModelUpdater accessor) {
						accessor.update(accessor.getRootEntry() , new IVisitor<ReleaseEntry>() {

							// A wrapped single row is unwrapped so the swap works on the
							// underlying entry the navigator knows. Otherwise the visitor skips
							// the root, and in the single variant any entry that is not fRowEntry.
							@SuppressWarnings("unchecked")
							public VisitResult visit(IViewModelUpdater accessor, IViewEntry<ReleaseEntry> entry) {
								if (!isMultiSelect &&
										(fRowEntry instanceof SingleElementViewEntryWrapper))
								{
									moveEntry(
											(IViewEntry)((SingleElementViewEntryWrapper<?>)fRowEntry).getWrappedViewEntry(),
											accessor , isDirectionUp);

								} else {

									if (entry == accessor.getRootEntry())
									{
										return VisitResult.CONTINUE;
									}

									if (!isMultiSelect && !fRowEntry.equals(entry))
									{
										return VisitResult.CONTINUE;
									}

									moveEntry(entry , accessor , isDirectionUp);

								}

								return VisitResult.CONTINUE;
							}
						});

					}});
			}
		}
		/**
		 * Swaps the source's sequence value with its predecessor (up) or successor (down). For
		 * example, if the source has 5 and its predecessor has 4, then after moving up the source
		 * holds 4 and the target holds 5. Nothing happens at the ends of the list, or when the
		 * neighbour's element is not a ReleaseEntry.
		 */
		final void moveEntry(IViewEntry<?> source , IViewModelUpdater updateAccessor , boolean isDirectionUp)
		{

			IViewModelNavigator entryNavigator = updateAccessor.getEntryNavigator(false);
			final IViewEntry<?> targetEntry
			= (isDirectionUp
					? entryNavigator.predecessorEntry(source)
							: entryNavigator.successorEntry(source));

			if (null != targetEntry && targetEntry.getElement() instanceof ReleaseEntry)
			{
				// The target's old value is saved before it is overwritten, because the source
				// receives it afterwards.
				final int temp = ((ReleaseEntry)targetEntry.getElement()).getSequenceValue();
				((ReleaseEntry)targetEntry.getElement()).setSequenceValue(((ReleaseEntry)source.getElement()).getSequenceValue());
				((ReleaseEntry)targetEntry.getElement()).setModified();

				((ReleaseEntry)source.getElement()).setSequenceValue(temp);
				((ReleaseEntry)source.getElement()).setModified();
				((ReleaseEntry)source.getElement()).setDirty();

				// Refresh both swapped entries
				updateAccessor.update(source, null);
				// Both entries are updated so the view can re-sort them by their new sequence
				// values.
				updateAccessor.update(targetEntry, null); 
			}
		}
		public int getStyle() {
			return 1;
		}
		/**
		 * Returns false before the selection checks when the row element is not a ReleaseEntry or
		 * its canMove() is false. After that come the same selection rules as the other toggles,
		 * and then a model read that checks there is a neighbour in the move direction.
		 */
		public boolean canHandle() {
			if (fRowEntry == null) return false;

			if (fRowEntry.getElement() instanceof ReleaseEntry
					&& ((ReleaseEntry)fRowEntry.getElement()).canMove())
			{
				// A single move is unavailable on a selected entry;
				//     a multiple move needs a non-empty selection
				//     that contains this entry

				if (!fIsMultipleItems
						&& fRowEntry.getModel().getSelectedEntries().size() > 0
						&& fRowEntry.getModel().isSelected(fRowEntry)) return false;

				if (fIsMultipleItems
						&& fRowEntry.getModel().getSelectedEntries().size() == 0) return false;

				if (fIsMultipleItems
						&& fRowEntry.getModel().getSelectedEntries().size() > 0
						&& !fRowEntry.getModel().isSelected(fRowEntry)) return false;

				final boolean isDirectionUp = fIsDirectionUp;
				final boolean isMultiSelect = fIsMultipleItems;

				// The answer is the Boolean that readAll produces from walking this visitor over
				// the model.
				return fRowEntry.getModel().readModel(new IViewModelQueryHandler<Boolean>()
				{
					public Boolean handleQuery(IViewModelReader readAccessor)
					{
						return ((Boolean)readAccessor.readAll(new IVisitor<ReleaseEntry>()
						{
							public VisitResult visit(IViewModelReader accessor, IViewEntry<ReleaseEntry> entry)
							{
								// Security: check rowEntry item otherwise the move up / down action
								// could finally update the wrong items (ie not the selected ones)
								if (fRowEntry.equals(entry)
										&& canMove(entry , accessor , isDirectionUp))
								{
									// In the single variant the walk stops at the matching movable
									// row. The multiple variant keeps walking after it.
									if (isMultiSelect) return VisitResult.CONTINUE;
									return VisitResult.STOP;
								}

								return VisitResult.CONTINUE;
							}
						}));
					}
				});
			}

			return false;
		}
		/**
		 * Checks only that a neighbour exists in the given direction. For example, moving up the
		 * first entry has no predecessor, so the result is false.
		 */
		public boolean canMove(IViewEntry<?> entry , IViewModelReader readAccessor , boolean directionUp)
		{
			// Move action must be disabled if trying to move up the first item 
			// or move down the last one
			IViewModelNavigator entryNavigator = readAccessor.getEntryNavigator(true);

			if ((directionUp && null == entryNavigator.predecessorEntry(entry))
					|| (!directionUp && null == entryNavigator.successorEntry(entry)))
			{
				return false;
			}

			return true;
		}
		public String getIconUrl() {
			// The multiple variant uses whatever icon the base action holds; single moves show an
			// up or down arrow.
			if (fIsMultipleItems) return super.getIconUrl();
			ImageSource icon = fIsDirectionUp ? ImagePool.UP : ImagePool.DOWN;
			return icon.toUri();
		}
		public String getName() {
			String name = STRING_EMPTY;
			if (fIsMultipleItems)
			{
				name = fIsDirectionUp ? "Move Up Selected" : "Move Down Selected";  //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				name = fIsDirectionUp ? "Move Up" : "Move Down";  //$NON-NLS-1$//$NON-NLS-2$
			}
			return name;
		}
	}


	/**
	 * Flips the archived flag of this row or, after setToggleArchiveAllSelected, acts as the
	 * selected-releases variant with the same visitor as the visibility toggle.
	 */
	static public class ReleasesPageToggleArchiveAction extends ReleasesGenericAction
	{
		private final static String ID = Types.getName(ReleasesPageToggleArchiveAction.class);
		private boolean fIsMultipleItems;
		public ReleasesPageToggleArchiveAction(IViewEntry<?> rowEntry)
		{
			this.fRowEntry = rowEntry;
			fIsMultipleItems = false;
		}
		public String getId() {
			return ID;
		}
		public void handle() {
			if (canHandle() && fRowEntry != null) {

				final boolean isMultiSelect = fIsMultipleItems;

				fRowEntry.getModel().updateModel(new IViewModelUpdateHandler() { 
					public void handleUpdate(IViewModelUpdater accessor) {
						accessor.update(accessor.getRootEntry(), new IVisitor<ReleaseEntry>() {

							public IVisitor.VisitResult visit(IViewModelUpdater accessor, IViewEntry<ReleaseEntry> entry) {
								// The root entry is never changed; in the single variant only the
								// entry equal to fRowEntry is flipped.
								if (entry == accessor.getRootEntry())
								{
									return VisitResult.CONTINUE;
								}
								
								if (!isMultiSelect && !fRowEntry.equals(entry))
								{
									return VisitResult.CONTINUE;
								}

								// Inverts the current flag rather than setting a fixed value, so
								// running the action twice restores the entry.
								entry.getElement().setArchived(!entry.getElement().isArchived());
								entry.getElement().setModified();
								accessor.update(entry, null);
								return VisitResult.CONTINUE;
							}

						});
					}
				});
			}
		}
		public int getStyle() {
			return 1;
		}
		public boolean canHandle() {
			// The single toggle is unavailable on a selected entry; the multiple variant
			// needs a non-empty selection that contains this entry
			if (fRowEntry == null) return false;
			// These are the same selection rules as the visibility toggle, but without the icon
			// condition: a single toggle on a selected row is unavailable whenever the selection
			// is non-empty.
			if (!fIsMultipleItems
					&& (0 < fRowEntry.getModel().getSelectedEntries().size())
					&& fRowEntry.getModel().isSelected(fRowEntry)) return false;
			if (fIsMultipleItems
					&& (0 == fRowEntry.getModel().getSelectedEntries().size())) return false;
			if (fIsMultipleItems
					&& (0 < fRowEntry.getModel().getSelectedEntries().size())
					&& !fRowEntry.getModel().isSelected(fRowEntry)) return false;

			return true;
		}
		public void setToggleArchiveAllSelected()
		{
			fIsMultipleItems = true;
		}
		public String getIconUrl() {
			if (fIsMultipleItems) return null;

			if (fRowEntry == null)
				return ImagePool.ARCHIVE_CATEGORY.toUri();

			// The icon shows the action on offer: an archived release gets the unarchive image,
			// and any other release gets the archive image.
			ImageSource icon = ((ReleaseEntry)fRowEntry.getElement()).isArchived() ? ImagePool.UNARCHIVE_CATEGORY : ImagePool.ARCHIVE;
			return icon.toUri();
		}
		public String getName() {
			// With no row bound, the label cannot show the archived state, so it defaults to the
			// archive wording.
			if (fRowEntry == null) return fIsMultipleItems ? "Archive All Selected" : "Archive"; //$NON-NLS-1$ //$NON-NLS-2$

			String name = STRING_EMPTY;
			if (fIsMultipleItems)
			{
				name = ((ReleaseEntry)this.fRowEntry.getElement()).isArchived()
				? "Unarchive All Selected"
						: "Archive All Selected"; //$NON-NLS-1$
			} else {
				name = ((ReleaseEntry)this.fRowEntry.getElement()).isArchived()
				? "Unarchive"
						: "Archive"; //$NON-NLS-1$
			}
			return name;
		}
	}

	/**
	 * Toolbar button that carries its own label, icon and style. It does nothing until
	 * updateViewModel has supplied a model, and it acts on the model's current selection instead
	 * of a fixed row.
	 */
	static public class ReleasesSimpleToolbarActionWrapper extends AbstractAction
	{
		ReleasesActionMenuItems fAction;
		IViewModel fModel;
		int fStyle;
		HTMLElement fPopUpMenuContainer;
		public ReleasesSimpleToolbarActionWrapper(ReleasesActionMenuItems actionClass , String label , String iconUrl, int style)
		{
			super();
			this.fAction = actionClass;
			this.fStyle = style;
			super.setName(label);
			super.setIconUrl(iconUrl);
			super.setCanHandle(true);
		}
		public String getId() {
			return Types.getName(ReleasesSimpleToolbarActionWrapper.class);
		}
		/**
		 * ADD opens the add dialog and then falls through to the selection step; setActionHandle
		 * changes nothing for ADD.
		 */
		public void handle() {
			if (canHandle()) {

				if (fModel == null) return ;

				if (fAction == ReleasesActionMenuItems.ADD)
				{
					ReleasesPageAddAction add = new ReleasesPageAddAction(fModel);
					add.handle();
				}

				// Only the first selected entry is taken, and only to check that there is a
				// selection; the ARCHIVED branch then visits every selected entry.
				IViewEntry<ReleaseEntry> rowEntry = (fModel.getSelectedEntries().size() > 0) ?
						(IViewEntry<ReleaseEntry>)fModel.getSelectedEntries().get(0) : null;

						setActionHandle(rowEntry);
			}
		}
		private void setActionHandle(IViewEntry<ReleaseEntry> rowEntry)
		{
			if (rowEntry == null) return;
			// Only ARCHIVED changes the model; every other constant is a no-op here.
			switch (fAction) {
			case ARCHIVED:
			{
				if (0 == fModel.getSelectedEntries().size()) return;

				// The target archived flag is computed once from the button's label and then
				// applied to every selected entry.
				final boolean archiveAction = (this.getName() == "Archive Selected") ? true : false;				 

				fModel.updateModel(new IViewModelUpdateHandler() { 
					public void handleUpdate(IViewModelUpdater accessor) {
						accessor.update(accessor.getRootEntry(), new IVisitor<ReleaseEntry>() {

							public IVisitor.VisitResult visit(IViewModelUpdater accessor, IViewEntry<ReleaseEntry> entry) {
								if (entry == accessor.getRootEntry())
								{
									return VisitResult.CONTINUE;
								}
								
								// Unlike the row toggles, this variant filters by the model's own
								// selection, so unselected entries stay unchanged.
								if (!fModel.isSelected(entry))
								{
									return VisitResult.CONTINUE;
								}

								entry.getElement().setArchived(archiveAction);
								entry.getElement().setModified();
								accessor.update(entry, null);
								return VisitResult.CONTINUE;
							}

						});
					}
				});
				break;
			}
			case ADD:
			case EDIT:
			case VISIBILITY:
			case VISIBILITYALL:
			case MOVEDOWN:
			case MOVEDOWNALL:
			case MOVEUP:
			case MOVEUPALL:
			case POPUPMENU:
			case ARCHIVEALL:
			default:
			break;
			}


		}
		public int getStyle() {
			return fStyle;
		}
		public void updateViewModel(IViewModel viewModel)
		{
			fModel = viewModel;
		}
		public void setPopUpMenuPlacement(HTMLElement container)
		{
			// A null container is ignored and any container set earlier is kept.
			if (container == null) return;
			fPopUpMenuContainer = container;
		}
	}

	/**
	 * Check-style toggle that shows archived releases by removing the archive filter from the view
	 * model, and hides them again by adding the filter back.
	 */
	static public class ShowArhivedReleasesAction extends AbstractAction {
		private IViewModel fModel;
		/**
		 * Starts unchecked, which matches the archive filter being in place; setIsChecked lets a
		 * caller set the starting state to match the model.
		 */
		private boolean fIsChecked = false;
		IViewEntryFilter fArchiveFilter;

		public ShowArhivedReleasesAction(IViewEntryFilter filter) {
			fArchiveFilter = filter;
		}

		public void updateViewModel(IViewModel model) {
			fModel = model;
		}

		@Override
		public String getId() {
			return Types.getName(ShowArhivedReleasesAction.class);
		}

		@Override
		public String getName() {
			return "Show Archived"; //$NON-NLS-1$
		}

		@Override
		public String getIconUrl() {
			return null;
		}

		@Override
		public boolean canHandle() {
			return true;
		}

		@Override
		public void handle() {
			// Without a model the action returns before the checked flag changes.
			if (fModel == null) return;

			// The flag flips even when the model has no input or no filter is set; in that case
			// the filters on the model stay unchanged.
			fIsChecked = !fIsChecked;

			if (fModel.getInput() != null &&
					fArchiveFilter != null)	
			{
				// Checked means archived releases are shown, so the filter that hides them is
				// removed.
				if (fIsChecked) {
					fModel.removeFilter(fArchiveFilter);
				} else {
					fModel.addFilter(fArchiveFilter);                    			
				}
			}

		}

		@Override
		public int getStyle() {
			return 4;
		}

		public boolean isChecked() {
			return fIsChecked;
		}

		public void setIsChecked(boolean isChecked) {
			this.fIsChecked = isChecked;
		}

	}

}
