/*
 * Builds a team area pulldown with a clear button beside it, both wrapped in one combined view on
 * the given DOM node. setInput turns a tree of project and team areas into a flat, name-sorted
 * list of combo actions with path-like ids, and puts an "All Team Areas" entry first. That entry
 * is also what the clear button and the fallback selection choose. An observed string value names
 * the area to select: it is stored in fInitialTeamAreaId and applied at once if input exists, or
 * on the next setInput otherwise. showArchived rebuilds the list from the kept process areas and
 * tries to keep the current selection.
 */
package com.ibm.team.apt.web.ui.internal.presentations;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ICallable;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.ComboWithButtonView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;

public class TeamAreaComboPresentation extends DojoObject implements IValueChangedListener<String> {

	public static class ClearTeamAreaButton extends Button {

		public ClearTeamAreaButton(ButtonParameters params) {
			super(params);
		}

	}

	public static final String ALL_TEAMS_HANDLE = "allTeams"; //$NON-NLS-1$

	public static final String VIEW_HIDDEN_CLASS = "team-area-combo-hidden"; //$NON-NLS-1$

	private volatile ComboWithButtonView fView;
	private volatile QueryableComboView fTeamAreaView;
	private volatile ClearTeamAreaButton fClearButton;
	private volatile QueryableComboAction fAllTeamAreas;
	/**
	 * Flattened pulldown contents with the All Team Areas entry at index 0; null until setInput,
	 * which is exactly what isInputSet tests.
	 */
	private volatile QueryableComboAction[] fActions;
	/**
	 * Kept so showArchived can rebuild the list without needing new input.
	 */
	private volatile ProcessClient.ProcessAreaDTO[] fProcessAreas;
	/**
	 * Id of the entry to select, matched against the path ids built by createChildId; read on each
	 * setInput and each observed value change.
	 */
	private volatile String fInitialTeamAreaId;

	/**
	 * Cleared only after the first-click action returns normally, so an action that throws is
	 * tried again on the next mouse-down.
	 */
	private volatile boolean fFirstClick = true;
	private volatile boolean fShowArchived = false;

	private volatile ICallable<Undefined, ? extends Exception> fClickAction;

	public TeamAreaComboPresentation(IValueChangedObservable<String> observable,
										QueryableComboView.QueryableComboViewParams params,
										HTMLElement domNode) {
		// createTeamAreaPulldown also sets fAllTeamAreas, which setToAllTeamAreas below needs, so
		// these steps must stay in this order.
		fTeamAreaView = createTeamAreaPulldown(observable, params);
		fClearButton = createClearButton(domNode);
		ComboWithButtonView.ComboWithButtonViewParams comboParams = new ComboWithButtonView.ComboWithButtonViewParams(fTeamAreaView, fClearButton);
		fView = new ComboWithButtonView(comboParams, domNode);
		setToAllTeamAreas();
		observable.addValueChangedListener(this);
	}

	/**
	 * Action to execute on the first click to open the pulldown.
	 *
	 * @param action
	 *           the action to call the first time user clicks.
	 */
	public void addOnFirstClickAction(ICallable<Undefined, ? extends Exception> action) {
		fClickAction = action;
		// Each call connects another mouse-down handler; fFirstClick still limits the action to
		// one successful run.
		fTeamAreaView.connect(fTeamAreaView.domNode, MouseEventType.MOUSE_DOWN, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				doClickTeamAreaPulldown();
			}
		});
	}

	public void addSelectionChangedListener(CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>> callback) {
		fTeamAreaView.addSelectionChangedListener(callback);
	}

	/**
	 * Emulates a click on the clear team area button.
	 */
	public void clickClearButton() {
		doClickClearButton();
	}

	/**
	 * Emulates a click on the team area pulldown.
	 */
	public void clickTeamAreaPulldown() {
		doClickTeamAreaPulldown();
	}

	/**
	 * @return the list of team area actions (does not include the "All Team Areas" action)
	 */
	public QueryableComboAction[] getInput() {
		// Works on a copy so fActions keeps its All Team Areas entry for later lookups.
		int idx = JSArrays.indexOf(fActions, fAllTeamAreas);
		QueryableComboAction[] input = (QueryableComboAction[])dojo.clone(fActions);
		JSArrays.splice(input, idx, 1);
		return input;
	}

	/**
	 * @return the currently selected team area
	 */
	public QueryableComboAction getValue() {
		return fTeamAreaView.getValue();
	}

	public boolean isAllTeamAreasSelected() {
		QueryableComboAction selection = fTeamAreaView.getValue();
		// Compares by id rather than by reference; with no selection the answer is false.
		return selection != null ? fAllTeamAreas.id.equals(selection.id) : false;
	}

	public boolean isInputSet() {
		if (fActions != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the archived team areas will be included in the pulldown.
	 */
	public boolean isArchivedShown() {
		return fShowArchived;
	}

	/**
	 * @return true if the current team area is archived.
	 */
	public boolean isCurrentTeamArchived() {
		// Archived state is read back from the selected action's icon, since the icon is the only
		// place convertToAction records it; for example, an archived child team shows the
		// TEAM_AREA_ARCHIVED URI.
		String archivedTeamIconUrl = getImageUrl(false, true);
		String archivedProjectIconUrl = getImageUrl(true, true);
		String currentIconUrl = fTeamAreaView.getValue().iconUrl;
		if (archivedTeamIconUrl.equals(currentIconUrl) || archivedProjectIconUrl.equals(currentIconUrl) ) {
			return true;
		}
		return false;
	}

	public boolean isVisible() {
		return !dojo.hasClass(fView.domNode, VIEW_HIDDEN_CLASS);
	}

	@Override
	public void onValueChanged(String value) {
		// The observed value becomes the team area to select.
		fInitialTeamAreaId = value;
		// Without input the id is only remembered and applied by the next setInput; if no entry
		// matches, getInitialSelection falls back to All Team Areas.
		if (isInputSet()) {
			fTeamAreaView.setValue(getInitialSelection());
		}
	}

	/**
	 * Sets the contents of the pulldown to the given collection of teams and projects.
	 *
	 * @param processAreas the teams and projects to place in the pulldown
	 */
	public void setInput(ProcessClient.ProcessAreaDTO[] processAreas) {
		fProcessAreas = processAreas;
		// Passing null as the parent makes each top-level area a root that gets a project-area
		// icon.
		fActions = convertProcessAreaListToActionTree(processAreas, null);
		// Putting All Team Areas first keeps it at the top of the pulldown, ahead of the sorted
		// areas.
		JSArrays.unshift(fActions, fAllTeamAreas, new QueryableComboAction[0]);
		fTeamAreaView.setInput(getInitialSelection(), fActions);
	}

	/**
	 * Sets the currently selected team area to "All Team Area"
	 */
	public void setToAllTeamAreas() {
		fTeamAreaView.setValue(fAllTeamAreas);
	}

	public void setVisible(boolean visible) {
		dojo.toggleClass(fView.domNode, VIEW_HIDDEN_CLASS, !visible);
	}

	/**
	 * Shows or hides the currently archived team areas in the pulldown contents.
	 * Calling this method causes the contents of the pulldown to be reinitialized.
	 *
	 * @param value true if archived team areas should be in the pulldown contents.
	 */
	public void showArchived(boolean value) {
		fShowArchived = value;
		if (isInputSet()) {
			// Saving the current id first lets the rebuilt list reselect it; if that area was
			// archived and is now filtered out, the selection becomes All Team Areas.
			fInitialTeamAreaId = fView.getValue().id;
			setInput(fProcessAreas);
		}
	}


	private ClearTeamAreaButton createClearButton(HTMLElement domNode) {
		Button.ButtonParameters params;
		params = new Button.ButtonParameters()
			.title(Messages.TeamAreaComboPresentation_CLEAR_TEAM_AREA)
			.imgClass(Sprites.cssClassName(PlanImagePool.CLEAR))
			.onClick(new IEventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					doClickClearButton();
				}
			});
		ClearTeamAreaButton clearButton = new ClearTeamAreaButton(params);
		clearButton.placeAt(domNode);
		return clearButton;
	}

	private QueryableComboView createTeamAreaPulldown(IValueChangedObservable<String> observable,
														QueryableComboView.QueryableComboViewParams params) {
		fAllTeamAreas = createDefaultSelection();
		// Created without a DOM node of its own; the constructor hands it to ComboWithButtonView.
		QueryableComboView view = new QueryableComboView(params, null);
		return view;
	}

	private QueryableComboAction[] convertProcessAreaListToActionTree(
				ProcessClient.ProcessAreaDTO[] processAreas,
				QueryableComboAction parentAction) {
		QueryableComboAction[] actions = (QueryableComboAction[]) JSArrays.create();
		// Siblings are sorted by name at every level, and sortProcessAreas reorders the given
		// array itself, including the stored fProcessAreas.
		processAreas = sortProcessAreas(processAreas);
		for (ProcessClient.ProcessAreaDTO child : processAreas) {
			// Each child adds itself followed by its whole subtree, so the result is a pre-order
			// list: for roots B and A where A has child C, the order is A, C, B.
			QueryableComboAction[] tree = convertToActionTree(child, parentAction);
			JSArrays.pushArray(actions, tree);
		}
		return actions;
	}

	private QueryableComboAction[] convertToActionTree(
			ProcessClient.ProcessAreaDTO current,
			QueryableComboAction parentAction)
	{
		QueryableComboAction[] actions = new QueryableComboAction[0];
		// An archived area is dropped together with all its children unless fShowArchived is set,
		// even when a child itself is not archived.
		if (!current.archived || fShowArchived) {
			QueryableComboAction currentAction = convertToAction(current, parentAction);
			JSArrays.push(actions, currentAction);
			if ( current.children != null ) {
				QueryableComboAction[] children = convertProcessAreaListToActionTree(current.children, currentAction);
				JSArrays.pushArray(actions, children);
			}
		}
		return actions;
	}

	private QueryableComboAction convertToAction(
			ProcessClient.ProcessAreaDTO current,
			QueryableComboAction parent){
		boolean isRoot = parent == null;
		QueryableComboAction action = new QueryableComboAction(current.itemId, current.name);
		action.setParentId(isRoot ? null : parent.getId());
		// The id set here is the path of names from the root, built from the parent's id.
		action.setId(createChildId(current.name, action.getParentId()));
		action.setIconUrl(getImageUrl(isRoot , current.archived));
		return action;
	}

	private String createChildId(String currentId, String parentId) {
		// For a root named Proj this yields /Proj, and a child Team A under it gets /Proj/Team A;
		// two siblings with the same name under one parent get equal ids.
		return new StringBuilder(String.valueOf(parentId == null ? "" : parentId)).append("/").append(currentId).toString(); //$NON-NLS-1$
	}

	private QueryableComboAction createDefaultSelection() {
		QueryableComboAction defaultAction = new QueryableComboAction(ALL_TEAMS_HANDLE, Messages.TeamAreaComboPresentation_ALL_TEAM_AREAS_LABEL);
		// Uses the plain team-area icon, so isCurrentTeamArchived is false while this entry is
		// selected.
		defaultAction.setIconUrl(getImageUrl(false, false));
		return defaultAction;
	}

	private void doClickClearButton() {
		setToAllTeamAreas();
	}

	private void doClickTeamAreaPulldown() {
		try {
			// The flag is reset only after call returns normally; an exception skips the reset and
			// is printed rather than passed on to the event dispatcher.
			if (fFirstClick && fClickAction != null) {
				fClickAction.call();
				fFirstClick = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Find the corresponding icon URL
	 *
	 * @param isProjectArea
	 * @param isArchived
	 */
	private String getImageUrl(boolean isProjectArea, boolean isArchived) {
		// Picks one of four icons from the two flags; for example, (true, true) gives the archived
		// project-area icon.
		if (isArchived) {
			ImageSource img = isProjectArea ? ProcessImagePool.PROJECT_AREA_ARCHIVED : ProcessImagePool.TEAM_AREA_ARCHIVED;
			return img.toUri();
		}
		ImageSource img = isProjectArea ? ProcessImagePool.PROJECT_AREA : ProcessImagePool.TEAM_AREA;
		return img.toUri();
	}

	private QueryableComboAction findActionById(String id) {
		if (id != null) {
			// Linear scan over the flattened list, All Team Areas included; callers check
			// isInputSet first because fActions is null before setInput.
			for (QueryableComboAction action : fActions) {
				if (action.id.equals(id)) {
					return action;
				}
			}
		}
		return null;
	}

	private QueryableComboAction getInitialSelection() {
		QueryableComboAction selection = findActionById(fInitialTeamAreaId);
		return selection != null ? selection : fAllTeamAreas;
	}

	private ProcessClient.ProcessAreaDTO[] sortProcessAreas(ProcessClient.ProcessAreaDTO[] dtos) {
		JSArrays.sort(dtos, new JSArrays.IComparator<ProcessClient.ProcessAreaDTO>() {
			@Override
			public int compare(ProcessClient.ProcessAreaDTO left, ProcessClient.ProcessAreaDTO right) {
				// Uses case-sensitive String.compareTo, so uppercase names sort before lowercase
				// ones.
				return left.name.compareTo(right.name);
			}
		});
		return dtos;
	}
}
