/*
 * Builds a hideable query strip with a mode drop-down, a text field and an action toolbar, and
 * pushes each expression the field evaluates to the participants registered for the current mode.
 * Participants are kept in two lists: every registered one, and the enabled subset whose mode
 * matches the current mode. Switching mode through the drop-down runs setMode, which disables the
 * old subset, enables the matching one and rebuilds the mode-specific toolbar items. Actions are
 * stored by id and also update their own enablement from each evaluated expression. The
 * constructor must register the actions before building the widgets, because building the toolbar
 * looks them up by id.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.actions.IActionProvider;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.jface.JazzResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.actions.ActionFactory;

public class QuickQueryBar implements IActionProvider {

    /**
     * Every registered participant, whatever its mode.
     */
    private List<IQuickQueryParticipant> fParticipants = new ArrayList<IQuickQueryParticipant>();
    /**
     * Starts as Find, so the toolbar is first built with the Find items.
     */
    private QuickQueryMode fCurrentMode = QuickQueryMode.Find;
    /**
     * Subset of fParticipants whose mode equals fCurrentMode; only these are enabled and receive
     * expressions.
     */
    private List<IQuickQueryParticipant> fCurrentParticipants = new ArrayList<IQuickQueryParticipant>();
    /**
     * Actions keyed by id; getAction checks the text field's actions before this map.
     */
    private Map<String, Action> fActions = new HashMap<String, Action>();

    /**
     * Connects the mode drop-down to this bar; a choice goes through setMode so participants and
     * toolbar switch together.
     */
    private QuickQueryModeSelectionAction fModeSelectionAction = new QuickQueryModeSelectionAction() {
	@Override
	protected Collection<QuickQueryMode> getAvailableModes() {
	    return Arrays.asList(QuickQueryMode.values());
	}

	@Override
	protected QuickQueryMode getCurrentMode() {
	    return fCurrentMode;
	}

	@Override
	protected void setCurrentMode(QuickQueryMode mode) {
	    setMode(mode);
	}
    };

    /**
     * Owns the images created for the toolbar items; released in dispose().
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    private Composite fQuickQueryArea;
    private QuickQueryTextField fQuickQueryInput;
    private ActionContributionItem fModeSelectionItem;
    /**
     * Items for the current mode; disposed and rebuilt on every mode change.
     */
    private ToolItem[] fActionToolbarItems;
    private ToolBar fActionToolBar;

    /**
     * Actions are registered first because createQuickFilterArea calls updateModeSpecificToolbar,
     * which fetches the Find items from fActions by id.
     */
    public QuickQueryBar(Composite parent) {
	initAction(new QuickFindAction(), ActionFactory.FIND.getId());
	initAction(new FindNextAction(), ActionFactory.NEXT.getId());
	initAction(new FindPreviousAction(), ActionFactory.PREVIOUS.getId());
	initAction(new QuickFilterAction(), "com.ibm.team.apt.actions.quickquery.filter"); //$NON-NLS-1$
	initAction(new QuickColorizeAction(), "com.ibm.team.apt.actions.quickquery.colorize"); //$NON-NLS-1$
	initAction(new SelectQuickColorizeColorAction(parent.getShell()), "com.ibm.team.apt.actions.quickquery.colorize.color"); //$NON-NLS-1$

	createQuickFilterArea(parent);
    }

    /**
     * A participant is enabled at once only if its mode matches the current one; otherwise it
     * waits in fParticipants until setMode selects its mode. Unlike setMode, this does not pass it
     * the current expression.
     */
    public void registerParticipant(IQuickQueryParticipant participant) {
	fParticipants.add(participant);
	if (fCurrentMode != null && fCurrentMode.equals(participant.getMode())) {
	    fCurrentParticipants.add(participant);
	    participant.setEnabled(true);
	}
    }

    /**
     * The participant is disabled even if it was not in the current subset.
     */
    public void unregisterParticipant(IQuickQueryParticipant participant) {
	fParticipants.remove(participant);
	fCurrentParticipants.remove(participant);
	participant.setEnabled(false);
    }

    public void showQuickQuery(QuickQueryMode mode) {
	// Clearing exclude lets the grid layout give the area space again, and the parent relayout
	// makes that visible.
	fQuickQueryArea.setVisible(true);
	fQuickQueryInput.getControl().setFocus();
	((GridData) fQuickQueryArea.getLayoutData()).exclude = false;
	fQuickQueryArea.getParent().layout();
    }

    public void hideQuickQuery() {
	// Excluding the area as well as hiding it stops it from reserving empty space in the parent's
	// grid; the text is cleared after relayout so the next show starts blank.
	fQuickQueryArea.setVisible(false);
	((GridData) fQuickQueryArea.getLayoutData()).exclude = true;
	fQuickQueryArea.getParent().layout();
	fQuickQueryInput.setText(""); //$NON-NLS-1$
    }

    public boolean isShown() {
	return fQuickQueryArea.getVisible();
    }

    public QuickQueryMode getCurrentMode() {
	return fCurrentMode;
    }

    /**
     * True only when mode is the current mode and every current participant reports being
     * installed; with no current participants the loop is skipped and the result is true.
     */
    public boolean isActive(QuickQueryMode mode) {
	if (!mode.equals(fCurrentMode)) {
	    return false;
	}
	for (IQuickQueryParticipant participant: fCurrentParticipants) {
	    if (!participant.isInstalled()) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Releases the managed images and lets drop-down actions that create menus release them.
     */
    public void dispose() {
	fResourceManager.dispose();
	for (Action action: fActions.values()) {
	    if (action instanceof IMenuCreator) {
		((IMenuCreator) action).dispose();
	    }
	}
    }

    @Override
    public Action getAction(String id) {
	// For the same id, an action from a live text field wins over the bar's own; once the field is
	// disposed, only the map is used.
	if (fQuickQueryInput != null && !fQuickQueryInput.isDisposed()) {
	    Action result = fQuickQueryInput.getAction(id);
	    if (result != null)
		return result;
	}
	return fActions.get(id);
    }

    /**
     * Copies the map values into a new array; HashMap gives no fixed order.
     */
    public Action[] getActions() {
	Collection<Action> values = fActions.values();
	return values.toArray(new Action[values.size()]);
    }

    public void setQuickQueryParser(QuickQueryParser quickQueryParser) {
	fQuickQueryInput.setQuickQueryParser(quickQueryParser);
    }

    /**
     * The id serves as both command definition id and action id; a null id is set on the action
     * but not stored.
     */
    private void initAction(Action action, String id) {
	action.setActionDefinitionId(id);
	action.setId(id);
	if (id != null) {
	    fActions.put(id, action);
	}
    }

    /**
     * Order matters: the old subset is disabled, the mode swapped, and matching participants
     * enabled and given the field's current expression so they catch up without waiting for new
     * input. Then the mode's delay is applied to the field, the drop-down refreshed and the
     * toolbar rebuilt. With a null mode no participant is enabled and the delay is left unchanged.
     */
    private void setMode(QuickQueryMode mode) {
	for (IQuickQueryParticipant participant: fCurrentParticipants) {
	    participant.setEnabled(false);
	}
	fCurrentMode = mode;
	fCurrentParticipants.clear();
	if (fCurrentMode != null) {
	    for (IQuickQueryParticipant participant: fParticipants) {
		if (fCurrentMode.equals(participant.getMode())) {
		    fCurrentParticipants.add(participant);
		    participant.setEnabled(true);
		    participant.setExpression(fQuickQueryInput.getFilterExpression());
		}
	    }
	    fQuickQueryInput.setExecutionDelay(fCurrentMode.getDelay());
	}
	fModeSelectionItem.update();
	updateModeSpecificToolbar();
    }

    public Control getControl() {
	return fQuickQueryArea;
    }

    private void createQuickFilterArea(final Composite parent) {
	// Three grid columns hold, from left to right, the mode drop-down, the text field and the
	// action toolbar.
	fQuickQueryArea = new Composite(parent, SWT.NONE);
	fQuickQueryArea.setBackground(parent.getBackground());
	GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(fQuickQueryArea);
	((GridData)fQuickQueryArea.getLayoutData()).exclude = true;
	// Excluded and hidden until showQuickQuery, so the area takes no room at first.
	fQuickQueryArea.setVisible(false); // initially hidden
	// Draws a two-pixel separator at the top, a shadow line at y and a highlight line at y+1; the
	// top extended margin of 4 keeps the children clear of it.
	fQuickQueryArea.addPaintListener(new PaintListener() {
	    public void paintControl(PaintEvent e) {
		if (fQuickQueryArea.isDisposed()) {
		    return;
		}
		GC gc = e.gc;
		Rectangle clArea = fQuickQueryArea.getClientArea();

		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(clArea.x, clArea.y, clArea.x + clArea.width, clArea.y);

		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		gc.drawLine(clArea.x, clArea.y + 1, clArea.x + clArea.width, clArea.y + 1);
	    }
	});
	GridLayoutFactory.fillDefaults().margins(3, 0).extendedMargins(0, 0, 4, 2).numColumns(3).applyTo(fQuickQueryArea);

	ToolBar queryTypeBar = new ToolBar(fQuickQueryArea, SWT.FLAT | SWT.RIGHT);
	queryTypeBar.setBackground(fQuickQueryArea.getBackground());
	queryTypeBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
	fModeSelectionItem = new ActionContributionItem(fModeSelectionAction);
	fModeSelectionItem.fill(queryTypeBar, 0);
	queryTypeBar.pack();

	fQuickQueryInput = new QuickQueryTextField(fQuickQueryArea);
	// Reads fCurrentParticipants at each evaluation, so after a mode switch expressions go only to
	// the new subset.
	fQuickQueryInput.addListener(new IQuickQueryListener() {
	    @Override
	    public void evaluateQuery(IQuickQueryExpression expression) {
		for (IQuickQueryParticipant participant: fCurrentParticipants) {
		    participant.setExpression(expression);
		}
	    }
	});
	GridDataFactory.fillDefaults().grab(true, false).
	    indent(4, 0).align(SWT.FILL, SWT.CENTER).applyTo(fQuickQueryInput.getControl());
	fQuickQueryInput.getControl().addKeyListener(new KeyListener() {
	    public void keyReleased(KeyEvent e) {
	    }

	    // Escape acts like the close button: it hides the bar and empties the text.
	    public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.ESC) {
		    hideQuickQuery();
		}
	    }
	});

	fActionToolBar = new ToolBar(fQuickQueryArea, SWT.FLAT | SWT.RIGHT);
	fActionToolBar.setBackground(fQuickQueryArea.getBackground());
	fActionToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));

	// Tests the field control's style for SWT.ICON_CANCEL; when that bit is absent, the bar
	// supplies its own clear button.
	if ((fQuickQueryInput.getControl().getStyle() & SWT.ICON_CANCEL) == 0) {
	    // for controls without a native cancel icon, add a clear button
	    ToolItem clearItem = new ToolItem(fActionToolBar, SWT.PUSH);
	    clearItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.QUICKFILTER_CLEAR_ICON));
	    clearItem.setDisabledImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.QUICKFILTER_CLEAR_ICON_DISABLED));
	    clearItem.setToolTipText(Messages.QuickQueryBar_CLEAR);
	    clearItem.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
		    fQuickQueryInput.setText(""); //$NON-NLS-1$
		}
	    });
	    // The clear button is enabled only while the field holds a non-null expression.
	    attachEnablementListener(clearItem);
	}

	ToolItem closeButton = new ToolItem(fActionToolBar, SWT.PUSH);
	closeButton.setImage(fResourceManager.createImage(ImagePool.QUICKFILTER_CLOSE));
	closeButton.setHotImage(fResourceManager.createImage(ImagePool.QUICKFILTER_CLOSE_HOT));
	closeButton.setToolTipText(Messages.QuickQueryBar_CLOSE_TOOLTIP);
	closeButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		hideQuickQuery();
	    }
	});

	// Runs after the close button exists because mode items are inserted at index 1 of this
	// toolbar.
	updateModeSpecificToolbar();
	fQuickQueryInput.addListener(new IQuickQueryListener() {
	    @Override
	    public void evaluateQuery(final IQuickQueryExpression expression) {
		// Enablement of the IQuickQueryAction actions is updated later through UI.asyncExec on the
		// field's control rather than inside the listener call.
		UI.asyncExec(fQuickQueryInput.getControl(), new Runnable() {
		    @Override
		    public void run() {
			for (Action action: getActions()) {
			    if (action instanceof IQuickQueryAction) {
				((IQuickQueryAction) action).update(expression);
			    }
			}
		    }
		});
	    }
	});
    }

    /**
     * Old items are disposed first so repeated switches do not pile up items; Filter falls to
     * default and gets no mode items. Only the Find items are tied to the expression through
     * attachEnablementListener.
     */
    private void updateModeSpecificToolbar() {
	if (fActionToolbarItems != null) {
	    for (ToolItem item: fActionToolbarItems) {
		item.dispose();
	    }
	}
	fActionToolbarItems = null;
	switch (fCurrentMode) {
	case Find:
	    fActionToolbarItems = new ToolItem[] {
		addActionToolItem(ActionFactory.PREVIOUS.getId()),
		addActionToolItem(ActionFactory.NEXT.getId())
	    };
	    for (ToolItem item: fActionToolbarItems) {
		attachEnablementListener(item);
	    }
	    break;
	case Colorize:
	    fActionToolbarItems = new ToolItem[] {
		addActionToolItem("com.ibm.team.apt.actions.quickquery.colorize.color") //$NON-NLS-1$
	    };
	    break;
	default:
	    break;
	}
	// Packing resizes the toolbar to its new items, and layout(true) lets the area's grid pick up
	// that size.
	fActionToolBar.pack();
	fQuickQueryArea.layout(true);
    }

    /**
     * The item starts in the state matching the current expression and then follows each
     * evaluation. Disposal is checked both before scheduling and inside the runnable, since the
     * item can be disposed by a mode switch in between. The dispose listener removes the field
     * listener, so dropped items leave no listeners behind.
     */
    private void attachEnablementListener(final ToolItem item) {
	item.setEnabled(fQuickQueryInput.getCurrentExpression() != null);
	final IQuickQueryListener enableListener = new IQuickQueryListener() {
	    @Override
	    public void evaluateQuery(final IQuickQueryExpression expression) {
		if (!item.isDisposed()) {
		    item.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
			    if (!item.isDisposed()) {
				item.setEnabled(expression != null);
			    }
			}
		    });
		}
	    }
	};
	item.addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(DisposeEvent e) {
		fQuickQueryInput.removeListener(enableListener);
	    }
	});
	fQuickQueryInput.addListener(enableListener);
    }

    private ToolItem addActionToolItem(String actionId) {
	final Action action = getAction(actionId);
	int flags = SWT.PUSH;
	// Drop-down actions get an SWT.DROP_DOWN item so the arrow part can open their menu.
	if (action.getStyle() == IAction.AS_DROP_DOWN_MENU) {
	    flags = SWT.DROP_DOWN;
	}
	// Always inserted at index 1. With a clear button, Find mode inserts PREVIOUS, then NEXT ahead
	// of it, giving clear, NEXT, PREVIOUS, close; without a clear button, close sits at index 0
	// and the mode items follow it.
	ToolItem result = new ToolItem(fActionToolBar, flags, 1);
	final ToolItem item = result;
	result.setImage(fResourceManager.createImage(action.getImageDescriptor()));
	result.setToolTipText(action.getToolTipText());
	result.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// A click on the arrow opens the action's menu; a body click, a missing menu creator or a
		// null menu falls through to run().
		if (e.detail == SWT.ARROW && action.getStyle() == IAction.AS_DROP_DOWN_MENU) {
		    IMenuCreator menuCreator = action.getMenuCreator();
		    if (menuCreator != null) {
			Menu menu = menuCreator.getMenu(item.getParent());
			if (menu != null) {
			    Rectangle bounds = item.getBounds();
			    // The menu opens below the item's lower-left corner, converted to display
			    // coordinates.
			    Point location = item.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			    UI.showAndDisposeMenu(menu, location);
			    return;
			}
		    }
		}
		action.run();
	    }
	});
	return result;
    }

    /**
     * Actions whose enabled state is recomputed from each evaluated expression.
     */
    private interface IQuickQueryAction extends IAction {
	void update(IQuickQueryExpression expression);
    }

    private class QuickFindAction extends Action {
	public QuickFindAction() {
	    setToolTipText(Messages.QuickQueryBar_FIND_TOOLTIP);
	}
	@Override
	public void run() {
	    showQuickQuery(QuickQueryMode.Find);
	}
    }

    private class QuickFilterAction extends Action {
	public QuickFilterAction() {
	    setToolTipText(Messages.QuickQueryBar_FILTER_TOOLTIP);
	}
	@Override
	public void run() {
	    showQuickQuery(QuickQueryMode.Filter);
	}
    }

    private class QuickColorizeAction extends Action {
	public QuickColorizeAction() {
	    setToolTipText(Messages.QuickQueryBar_COLORIZE_TOOLTIP);
	}
	@Override
	public void run() {
	    showQuickQuery(QuickQueryMode.Colorize);
	}
    }

    private class FindNextAction extends Action implements IQuickQueryAction {
	public FindNextAction() {
	    super(Messages.QuickQueryBar_FIND_NEXT, ImagePool.QUICKFILTER_FIND_NEXT);
	    setToolTipText(Messages.QuickQueryBar_NEXT_TOOLTIP);
	}
	@Override
	public void update(IQuickQueryExpression expression) {
	    // Enabled only in Find mode, with every current participant installed and a non-null
	    // expression.
	    setEnabled(isActive(QuickQueryMode.Find) && expression != null);
	}
	@Override
	public void run() {
	    // Only current participants that implement IQuickQueryEntryFinder are moved.
	    for (IQuickQueryParticipant participant: fCurrentParticipants) {
		if (participant instanceof IQuickQueryEntryFinder) {
		    ((IQuickQueryEntryFinder) participant).findNext(true);
		}
	    }
	}
    }

    private class FindPreviousAction extends Action implements IQuickQueryAction {
	public FindPreviousAction() {
	    super(Messages.QuickQueryBar_FIND_PREVIOUS, ImagePool.QUICKFILTER_FIND_PREVIOUS);
	    setToolTipText(Messages.QuickQueryBar_PREVIOUS_TOOLTIP);
	}
	@Override
	public void update(IQuickQueryExpression expression) {
	    // Uses the same Find-mode test as FindNextAction.
	    setEnabled(isActive(QuickQueryMode.Find) && expression != null);
	}
	@Override
	public void run() {
	    // Only current participants that implement IQuickQueryEntryFinder are moved, in the other
	    // direction from FindNextAction.
	    for (IQuickQueryParticipant participant: fCurrentParticipants) {
		if (participant instanceof IQuickQueryEntryFinder) {
		    ((IQuickQueryEntryFinder) participant).findPrevious(true);
		}
	    }
	}
    }

    private class SelectQuickColorizeColorAction extends AbstractSelectQuickColorizeColorAction implements IQuickQueryAction {
	public SelectQuickColorizeColorAction(Shell shell) {
	    // The starting color is pure yellow.
	    super(shell, new RGB(255, 255, 0));
	    setToolTipText(Messages.QuickQueryBar_SELECT_TOOLTIP);
	}
	@Override
	public void update(IQuickQueryExpression expression) {
	    // Enabled only in Colorize mode, with every current participant installed and a non-null
	    // expression.
	    setEnabled(isActive(QuickQueryMode.Colorize) && expression != null);
	}
	@Override
	protected void colorChanged(RGB color) {
	    for (IQuickQueryParticipant participant: fCurrentParticipants) {
		if (participant instanceof QuickQueryColorizer) {
		    ((QuickQueryColorizer) participant).setColor(color);
		}
	    }
	    fActionToolbarItems[0].setImage(fResourceManager.createImage(getImageDescriptor()));
	}
    }
}
