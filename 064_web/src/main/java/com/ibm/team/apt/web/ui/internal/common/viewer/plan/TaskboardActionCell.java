/*
 * A taskboard grid cell that draws a small menu cue and opens a popup menu of actions for its row
 * when the cue is clicked. The constructor captures the row entry, viewer and tab in a menu
 * creator, and showPopupMenu hands that creator a fresh SimplePopupMenuManager on every click.
 * Because of this, the entries that depend on state (tree view mode, whether a revert can be
 * handled, sticky note tags, policy contributions) are decided when the menu opens.
 * doCreateCellContent must run before any mouse handler, since the handlers compare event targets
 * to the cue element it creates.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.ui.essentials.tags.StickyNoteTag;
import com.ibm.team.apt.shared.ui.internal.viewmodes.TreeViewMode;
import com.ibm.team.apt.web.ui.internal.editor.actions.AssignToOwnerAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DiscardChangesAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditWorkItemAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlannedForAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.StickyNoteDisplayModeAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Separator;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

import java.util.List;

public class TaskboardActionCell extends CellGadget implements IMouseClickHandler, IMouseOverListener {

    /**
     * CSS class of the indicator div; the "clicked" class is added to it on a click on the cue and
     * removed when the pointer leaves the cue.
     */
    private static final String MENU_CUE_CLICKED_INDICATOR = "menuCueClickedIndicator"; //$NON-NLS-1$

    private static final String MENU_CUE_CLICKED_INDICATOR_ACTIVE = "clicked"; //$NON-NLS-1$

    private static final String MENU_CUE_CLASS = "menuCue"; //$NON-NLS-1$

    /**
     * Sprite class names resolved once from the image pool URLs; setMenuCueClass keeps exactly one
     * of the two on the cue.
     */
    private final String MENU_CUE_CLASS_NAME;
    private final String MENU_CUE_HOVER_CLASS_NAME;
    /**
     * Fills a new popup manager each time the menu opens, so its entries reflect the row's state
     * at click time.
     */
    private final IPopupMenuCreator fPopupMenuCreator;

    /**
     * Stays null until doCreateCellContent runs; the click and hover handlers match it by identity
     * against the event target.
     */
    private HTMLElement fMenuCue;

    private HTMLElement fMenuCueClickedIndicator;

    private final PlannedItemsTab fPlannedItemsTab;

    public TaskboardActionCell(final IPropertyColumn column, final IViewEntry<? extends IMappable> rowEntry, final GridViewer viewer, final PlannedItemsTab plannedItemsTab) {
        super(column, rowEntry, viewer);
        fPlannedItemsTab = plannedItemsTab;
        final IMappable element = rowEntry.getElement();
        // Built once per cell and reused on every opening, whereas the other actions are rebuilt
        // in each fill.
        final AbstractAction workItemMenuAction = new WorkItemMenuAction(fPlannedItemsTab, fPlannedItemsTab, viewer.getViewModel(), rowEntry, false, fPlannedItemsTab.getDynamicLabelParameters());

        fPopupMenuCreator = new IPopupMenuCreator() {

            public void fill(IPopupMenuManager manager) {
                manager.addItem(new Separator("group.new")); //$NON-NLS-1$
                manager.addAction(workItemMenuAction);

                // The second WorkItemMenuAction, built with the flag set to true, is offered only
                // when the model transformer is a TreeViewMode.
                if (viewer.getViewModel().getModelTransformer() instanceof TreeViewMode) {
                    manager.addAction(new WorkItemMenuAction(fPlannedItemsTab, fPlannedItemsTab, viewer.getViewModel(), rowEntry, true, fPlannedItemsTab.getDynamicLabelParameters()));
                }

                manager.addItem(new Separator("group.open")); //$NON-NLS-1$
                // The row element must be an IPlanElement; the cast runs each time the menu is
                // filled.
                manager.addAction(new EditPopupAction(new EditWorkItemAction(viewer, (IPlanElement) element, fPlannedItemsTab)));

                manager.addItem(new Separator("group.edit")); //$NON-NLS-1$
                final DiscardChangesAction revertAction = new DiscardChangesAction(rowEntry);
                // When canHandle is false, no revert entry is added and the "group.edit" separator
                // has no action after it.
                if (revertAction.canHandle()) {
                    manager.addItem(revertAction);
                }

                manager.addItem(new Separator("group.modify")); //$NON-NLS-1$
                manager.addAction(new PlannedForAction(rowEntry, fPlannedItemsTab));
                manager.addAction(new AssignToOwnerAction(rowEntry));

                manager.addItem(new Separator("group.link")); //$NON-NLS-1$
                manager.addAction(new LinkAction(fPlannedItemsTab, fRowEntry));

                final List<StickyNoteTag> stickyNoteTags = rowEntry.getTags(StickyNoteTag.class);
                // The empty check comes first, so get(0) only runs on a non-empty list; only the
                // first tag decides whether the three display size entries appear.
                if (!stickyNoteTags.isEmpty() && stickyNoteTags.get(0).useNewStickies()) {
                    manager.addItem(new Separator("group.displayMode")); //$NON-NLS-1$
                    manager.addAction(new StickyNoteDisplayModeAction(rowEntry, (ViewModel) viewer.getViewModel(), CardDisplaySize.LARGE));
                    manager.addAction(new StickyNoteDisplayModeAction(rowEntry, (ViewModel) viewer.getViewModel(), CardDisplaySize.MEDIUM));
                    manager.addAction(new StickyNoteDisplayModeAction(rowEntry, (ViewModel) viewer.getViewModel(), CardDisplaySize.SMALL));
                }

                IViewModel viewModel = rowEntry.getModel();
                // The row model's modification policy contributes its actions last, after all the
                // fixed groups.
                viewModel.getModificationPolicy().contributePopupActions(manager, rowEntry);
            }

        };
        MENU_CUE_CLASS_NAME = Sprites.cssClassName(CommonPlanImagePool.MENU_CUE_URL);
        MENU_CUE_HOVER_CLASS_NAME = Sprites.cssClassName(CommonPlanImagePool.MENU_CUE_HOVER_URL);
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        super.doCreateCellContent(cellContainer);
        dojo.addClass(cellContainer, "stickyNoteActions"); //$NON-NLS-1$
        // The indicator div is created before the cue, so it comes first among the container's
        // children.
        fMenuCueClickedIndicator = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(MENU_CUE_CLICKED_INDICATOR), cellContainer);
        fMenuCue = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(MENU_CUE_CLASS), cellContainer);
        // Starts in the non-hover state, with the base sprite class on and the hover class off.
        setMenuCueClass(false);
    }

    private void showPopupMenu() {
        IPopupMenuManager popup = new SimplePopupMenuManager();
        fPopupMenuCreator.fill(popup);
        Menu menu = new PopupMenu(popup).create();
        // The menu is anchored to the cue element and focused after it is shown, so keyboard input
        // goes to the menu.
        fViewer.showMenu(menu, fMenuCue, true);
        menu.focus();
    }

    public boolean onMouseClick(MouseEvent event) {
        // Only a click exactly on the cue element is handled; clicks elsewhere in the cell return
        // false.
        if (event.target == fMenuCue) {
            dojo.addClass(fMenuCueClickedIndicator, MENU_CUE_CLICKED_INDICATOR_ACTIVE);
            showPopupMenu();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns false, even when the cue itself is entered.
     */
    public boolean onMouseEnter(HTMLElement event) {
        if (event == fMenuCue) {
            setMenuCueClass(true);

        }
        return false;
    }

    public boolean onMouseLeave(HTMLElement event) {
        if (event == fMenuCue) {
            setMenuCueClass(false);
            // Leaving the cue resets both the hover sprite and the clicked indicator.
            dojo.removeClass(fMenuCueClickedIndicator, MENU_CUE_CLICKED_INDICATOR_ACTIVE);
        }
        return false;
    }

    private void setMenuCueClass(boolean hover) {
        // The two toggles use opposite flags: with hover true the base class is removed and the
        // hover class added, and with hover false the reverse.
        dojo.toggleClass(fMenuCue, MENU_CUE_CLASS_NAME, !hover);
        dojo.toggleClass(fMenuCue, MENU_CUE_HOVER_CLASS_NAME, hover);
    }

}
