/*
 * Contributes build-specific toolbar actions and timestamp styling to a Live Log console page.
 * init casts the console to LiveLogConsole, so this participant must only be attached to such
 * consoles. The abandon, open-build and timestamp actions are passed back to the console through
 * its setters so the console can hold and update them. The remove action is only added to the
 * toolbar. When the page's control is a StyledText, a line style listener is registered on it. The
 * remaining lifecycle methods do no work.
 */
package com.ibm.team.build.logging.internal.ui.editors.result.log;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.actions.AbandonBuildActionDelegate;
import com.ibm.team.build.logging.internal.ui.Messages;
import com.ibm.team.build.logging.ui.LiveLogUIPlugin;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.debug.internal.ui.IInternalDebugUIConstants;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

public class LiveLogConsolePageParticipant implements IConsolePageParticipant {

	/**
	 * Runs once per console page, and each action below keeps the console captured from this call,
	 * so every run acts on this page's console only.
	 */
	public void init(final IPageBookViewPage page, final IConsole console) {
		IActionBars bars = page.getSite().getActionBars();
		
		// create abandon build action
		Action abandonAction = new Action(Messages.LiveLogConsole_ACTION_ABANDON) {
			public void run() {
				AbandonBuildActionDelegate delegate = new AbandonBuildActionDelegate();
				// selectionChanged is called before run so that the delegate sees the console's
				// build result record as its current selection when it runs.
				delegate.selectionChanged(this, new StructuredSelection(((LiveLogConsole)console).getBuildResultRecord()));
				delegate.run(this);
			}
		};
		abandonAction.setImageDescriptor(DebugPluginImages.getImageDescriptor(IInternalDebugUIConstants.IMG_LCL_TERMINATE));
		abandonAction.setDisabledImageDescriptor(DebugPluginImages.getImageDescriptor(IInternalDebugUIConstants.IMG_DLCL_TERMINATE));
		abandonAction.setHoverImageDescriptor(DebugPluginImages.getImageDescriptor(IInternalDebugUIConstants.IMG_LCL_TERMINATE));
		abandonAction.setToolTipText(Messages.LiveLogConsole_ACTION_ABANDON_TOOLTIP);
		((LiveLogConsole)console).setAbandonAction(abandonAction);
		// The abandon, remove and open-build actions are all appended to LAUNCH_GROUP in that
		// order, which fixes their left-to-right order in the toolbar.
		bars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP, abandonAction);
		
		// create remove console action
		Action removeAction = new Action(Messages.LiveLogConsole_ACTION_REMOVE) {
			public void run() {
				// Remove this console
				IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
				// Only this console is passed to the shared console manager, so any other consoles
				// stay open.
				consoleManager.removeConsoles(new IConsole[] {console});
			}
		};
		removeAction.setImageDescriptor(DebugPluginImages.getImageDescriptor(IInternalDebugUIConstants.IMG_LCL_REMOVE));
		removeAction.setDisabledImageDescriptor(DebugPluginImages.getImageDescriptor(IInternalDebugUIConstants.IMG_DLCL_REMOVE));
		removeAction.setHoverImageDescriptor(DebugPluginImages.getImageDescriptor(IInternalDebugUIConstants.IMG_ELCL_REMOVE));
		removeAction.setToolTipText(Messages.LiveLogConsole_ACTION_REMOVE_TOOLTIP);
		bars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP, removeAction);
		
		// create open build action
		Action openBuildAction = new Action(Messages.LiveLogConsole_ACTION_OPEN_BUILD) {
			public void run() {
				IBuildResult buildResult = ((LiveLogConsole)console).getBuildResult();
				// The build result's origin is cast to ITeamRepository, so the result must have
				// come from a team repository.
				BuildUI.getDefault().open(buildResult, (ITeamRepository)buildResult.getOrigin(), null);
			}
		};
		// The icon is resolved through BuildUIPlugin's image registry, not LiveLogUIPlugin's, so
		// the path is relative to that bundle.
		openBuildAction.setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/obj16/bld_rslt.gif")); //$NON-NLS-1$
		openBuildAction.setToolTipText(Messages.LiveLogConsole_ACTION_OPEN_BUILD_TOOLTIP);
		((LiveLogConsole)console).setOpenBuildResultAction(openBuildAction);
		bars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP, openBuildAction);
		
		boolean pprActionEnabled = false;
		if (pprActionEnabled) {
			// create preprocessor action
			final PreprocessingMenuAction ppr = new PreprocessingMenuAction();
			((LiveLogConsole)console).setPreprocessAction(ppr);
			bars.getToolBarManager().appendToGroup(IConsoleConstants.OUTPUT_GROUP, ppr);
		
			if (bars.getToolBarManager() instanceof ToolBarManager) {
				final ToolBarManager mgr = (ToolBarManager)bars.getToolBarManager();
				final ToolBar toolBar = mgr.getControl();
				toolBar.addMouseListener(new MouseAdapter() {
					public void mouseDown(MouseEvent e) {
						ToolItem item = toolBar.getItem(new Point(e.x, e.y));
						
						if (item != null && item.getData() instanceof ActionContributionItem) {
							ActionContributionItem actionContributionItem = (ActionContributionItem) item.getData();
							// open the drop down menu only for the preprocessor action
							IAction action = actionContributionItem.getAction();
							if (action == ppr) {
								Event event = new Event();
								event.widget = item;
								event.x = e.x;
								event.y = e.y;
								action.runWithEvent(event);
							}
						}
					}
				});
			}
		}
		
		// create timestamp action
		Action timestampAction = new Action(Messages.LiveLogConsole_ACTION_TIMESTAMP, IAction.AS_CHECK_BOX) {
			// With AS_CHECK_BOX the checked state has already flipped when run is called, so
			// isChecked() gives the new value to store. The value goes into BuildUIPlugin's
			// preference store under LiveLogUIPlugin's key.
			public void run() {
				BuildUIPlugin.getDefault().getPreferenceStore().setValue(LiveLogUIPlugin.PREF_CONSOLE_SHOW_TIMESTAMPS, isChecked());
			}
		};
		timestampAction.setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/obj16/timestamp.gif")); //$NON-NLS-1$
		timestampAction.setToolTipText(Messages.LiveLogConsole_ACTION_TIMESTAMP_TOOLTIP);
		((LiveLogConsole)console).setTimestampAction(timestampAction);
		// The initial checked state is not set here. The console receives the action through
		// setTimestampAction.
		bars.getToolBarManager().appendToGroup(IConsoleConstants.OUTPUT_GROUP, timestampAction);
		
		// register line style listener
		if (page.getControl() instanceof StyledText) {
			StyledText viewer = (StyledText) page.getControl();
			// A new listener is made for each page. Pages whose control is not a StyledText get no
			// timestamp styling.
			viewer.addLineStyleListener(new LiveLogLineStyleListener());
		}
	}
	
	/**
	 * Acts as both the toolbar action and its own IMenuCreator, so the drop-down menu is built by
	 * this same object.
	 */
	@SuppressWarnings("unchecked")
	public static class PreprocessingMenuAction extends Action implements IMenuCreator {
		private Menu fMenu;
		private int fCurrentLevel = -1;
		
		public PreprocessingMenuAction() {
			super();
			setText(Messages.LiveLogConsole_ACTION_PPR_LEVEL);
			setToolTipText(Messages.LiveLogConsole_ACTION_PPR_LEVEL_TOOLTIP);
			setImageDescriptor(DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_ACT_DEBUG));
			setMenuCreator(this);
			
			// initialise current preprocessing level with preference  value
			fCurrentLevel = BuildUIPlugin.getDefault().getPreferenceStore().getInt(LiveLogUIPlugin.PREF_CONSOLE_PREPROCESSING_LEVEL);
		}
		
		public int getCurrentLevel() {
			return fCurrentLevel;
		}
		
		@Override
		public void runWithEvent(Event event) {
			// Only a ToolItem can anchor the menu, so events from any other widget are ignored.
			if (event.widget instanceof ToolItem) {
				ToolItem toolItem = (ToolItem) event.widget;
				Control control = toolItem.getParent();
				Menu menu = getMenu(control);
				
				Rectangle bounds = toolItem.getBounds();
				// Places the menu just below the item. For example, an item at y=2 with height 22
				// gives a top-left of (x, 24) in toolbar coordinates, which toDisplay then turns
				// into screen coordinates.
				Point topLeft = new Point(bounds.x, bounds.y + bounds.height);
				menu.setLocation(control.toDisplay(topLeft));
				menu.setVisible(true);
			}
		}
		
		public Menu getMenu(Control parent) {
			// The previous menu is disposed on every call, so at most one menu exists at a time.
			// Rebuilding it each time lets the radio checks reflect the current fCurrentLevel.
			if (fMenu != null) {
				fMenu.dispose();
			}
			
			fMenu = new Menu(parent);
			PreprocessingAction noneAction = new PreprocessingAction(Messages.LiveLogConsole_ACTION_PPR_LEVEL_NONE, -1);
			PreprocessingAction errorAction = new PreprocessingAction(Messages.LiveLogConsole_ACTION_PPR_LEVEL_ERROR, -1);
			PreprocessingAction warnAction = new PreprocessingAction(Messages.LiveLogConsole_ACTION_PPR_LEVEL_WARNING, -1);
			PreprocessingAction infoAction = new PreprocessingAction(Messages.LiveLogConsole_ACTION_PPR_LEVEL_INFO, -1);
			PreprocessingAction debugAction = new PreprocessingAction(Messages.LiveLogConsole_ACTION_PPR_LEVEL_DEBUG, -1);
			
			addAction(noneAction, fMenu);
			addAction(errorAction, fMenu);
			addAction(warnAction, fMenu);
			addAction(infoAction, fMenu);
			addAction(debugAction, fMenu);
			
			return fMenu;
		}
		
		private void addAction(Action action, Menu parent) {
			ActionContributionItem item = new ActionContributionItem(action);
			// An index of -1 appends the item at the end, so entries appear in the order addAction
			// is called.
			item.fill(parent, -1);
		}
		
		/**
		 * Returns null, so the action offers no cascading-submenu form and only the control-based
		 * menu above.
		 */
		public Menu getMenu(Menu parent) {
			return null;
		}
		
		public void dispose() {
		}
		
		/**
		 * Non-static so that each entry can read and write the enclosing menu action's
		 * fCurrentLevel.
		 */
		private class PreprocessingAction extends Action {
			private int fPreferenceValue;
			
			public PreprocessingAction(String label, int preferenceValue) {
				super(label, IAction.AS_RADIO_BUTTON);
				fPreferenceValue = preferenceValue;
				// The radio state is fixed when the entry is built, which is why getMenu builds
				// new entries each time the menu is shown.
				setChecked(preferenceValue == fCurrentLevel);
			}
			
			public void run() {
				// The field is updated as well as the store, so the next menu build checks this
				// entry without reading preferences again.
				fCurrentLevel = fPreferenceValue;
				BuildUIPlugin.getDefault().getPreferenceStore().setValue(LiveLogUIPlugin.PREF_CONSOLE_PREPROCESSING_LEVEL, fPreferenceValue);
			}
		}
	}

	/**
	 * No work is needed when the page gains focus, because the actions were all set up in init.
	 */
	public void activated() {
	}

	public void deactivated() {
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Holds no fields of its own, so there is nothing to release here.
	 */
	public void dispose() {
	}
}
