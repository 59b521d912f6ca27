/*
 * Creates and keeps the wiki viewer's editing actions, each stored under a retarget or command id,
 * and decides whether they are enabled. initActions must run before getAction, fillContextMenu or
 * updateActions return anything, because the map starts empty. Enablement depends on the group's
 * ActionContext. Only while it is the EDIT constant are actions refreshed. Any other context,
 * including none, disables every action. Undo and redo are also rebound here to the viewer's
 * current undo context.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.actions.IActionProvider;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.SmartHomeAction;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.SmartTableNavigation;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.xxx.DeleteLineAction;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.xxx.MoveLinesAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.UndoContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.FindNextAction;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.IncrementalFindAction;
import org.eclipse.ui.texteditor.TextOperationAction;

public class WikiActionGroup extends ActionGroup implements IActionProvider {

	/**
	 * Turns on console tracing in update and getAction.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * update compares the context with ==, so only this exact instance counts as edit mode; any
	 * other ActionContext, even one with a null selection, disables all actions.
	 */
	public final static ActionContext EDIT = new ActionContext(null);
	public final static ActionContext VIEW = new ActionContext(null);

	private static final String RESOURCE_BUNDLE= "com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiMessages";//$NON-NLS-1$
	/**
	 * Loaded once when the class is initialised; each action reads its label and tooltip from keys
	 * that start with the prefix passed to it, such as "find.". If the bundle is missing,
	 * getBundle throws and class initialisation fails.
	 */
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	protected WikiViewer fViewer;
	/**
	 * Keyed by the id passed to put, which for some actions differs from the definition id. A
	 * second put under the same key replaces the earlier action.
	 */
	protected Map<String,Action> fActions= new HashMap<String,Action>();
	
	/**
	 * Only stores the viewer; no action exists until initActions runs.
	 */
	public WikiActionGroup(WikiViewer viewer) {
		fViewer= viewer;
	}
	
	/**
	 * Initializes all actions and connects them
	 * to ids which are compliant with the
	 * conventions for ids of global retarget menu actions.
	 */
	public void initActions() {
		// Each block builds one action, gives it a definition id for key bindings, and files it
		// under a lookup id. For example, find next is bound to "FindNext" but is looked up as
		// "org.eclipse.ui.edit.findNext".
		Action action;
        
		// Needs the viewer's control to exist already, since the shell comes from it.
		action= new FindReplaceAction(fgResourceBundle, "find.", fViewer.getControl().getShell(), fViewer.getFindReplaceTarget()); //$NON-NLS-1$
		action.setActionDefinitionId(ActionFactory.FIND.getId());
		fActions.put(ActionFactory.FIND.getId(), action);
        
		// The boolean picks the search direction: true here searches forward, false in the next
		// block searches backward.
		action= new FindNextAction(fgResourceBundle, "findNext.", fViewer.getTextEditor(), true); //$NON-NLS-1$
		action.setActionDefinitionId("FindNext"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.findNext", action); //$NON-NLS-1$
		
		action= new FindNextAction(fgResourceBundle, "findPre.", fViewer.getTextEditor(), false); //$NON-NLS-1$
		action.setActionDefinitionId("FindPrevious"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.findPrevious", action); //$NON-NLS-1$
		
		action= new IncrementalFindAction(fgResourceBundle, "findIncre.", fViewer.getTextEditor(), true); //$NON-NLS-1$
		action.setActionDefinitionId("FindIncremental"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.findIncremental", action); //$NON-NLS-1$
		 
		action= new IncrementalFindAction(fgResourceBundle, "findIncreRev", fViewer.getTextEditor(), false); //$NON-NLS-1$
		action.setActionDefinitionId("FindIncrementalReverse"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.findIncrementalReverse", action); //$NON-NLS-1$
        
		action= new TextOperationAction(fgResourceBundle, "cut.", fViewer.getTextEditor(), ITextOperationTarget.CUT); //$NON-NLS-1$
		action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_CUT);
		fActions.put(ActionFactory.CUT.getId(), action);
        
		// The extra true lets copy run even when the editor is read-only, unlike cut and paste.
		action= new TextOperationAction(fgResourceBundle, "copy.", fViewer.getTextEditor(), ITextOperationTarget.COPY, true); //$NON-NLS-1$
		action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		fActions.put(ActionFactory.COPY.getId(), action);
        
		action= new TextOperationAction(fgResourceBundle, "paste.", fViewer.getTextEditor(), ITextOperationTarget.PASTE); //$NON-NLS-1$
		action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
		fActions.put(ActionFactory.PASTE.getId(), action);
		
		action= new TextOperationAction(fgResourceBundle, "selectAll.", fViewer.getTextEditor(), ITextOperationTarget.SELECT_ALL); //$NON-NLS-1$
		action.setActionDefinitionId(ActionFactory.SELECT_ALL.getId());
        fActions.put(ActionFactory.SELECT_ALL.getId(), action);

        // Undo and redo start with a fresh placeholder UndoContext; update later swaps in the
        // viewer's own undo context.
        action= new UndoActionHandler(fViewer.getTextEditor().getSite(), new UndoContext());
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
        fActions.put(ActionFactory.UNDO.getId(), action);

        action= new RedoActionHandler(fViewer.getTextEditor().getSite(), new UndoContext());
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_REDO);
        fActions.put(ActionFactory.REDO.getId(), action);
        
		action= new ContentAssistAction(fgResourceBundle, "contentAssistent.", fViewer.getTextEditor()); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.contentAssist.proposals", action); //$NON-NLS-1$
		 
		// Filed under the Java correction command id, so that command's key binding triggers quick
		// assist here too.
		action= new TextOperationAction(fgResourceBundle, "quickAssistent.", fViewer.getTextEditor(), ISourceViewer.QUICK_ASSIST); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals"); //$NON-NLS-1$
		fActions.put("org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals", action); //$NON-NLS-1$
		
		action= new SmartHomeAction(fViewer);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.goto.lineStart"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.goto.lineStart", action); //$NON-NLS-1$
		  
		action= new SmartTableNavigation(fViewer);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.goto.wordNext"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.goto.wordNext", action);
		  
		action= new DeleteLineAction(fgResourceBundle, "deleteLine.", fViewer, 0); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.delete.line");
		fActions.put("org.eclipse.ui.edit.text.delete.line", action); //$NON-NLS-1$
		 
		// Judging by the keys, the first flag is true for "up" and the second is true for copy
		// instead of move.
		action= new MoveLinesAction(fgResourceBundle, "moveLineUp.", fViewer, true, false); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.moveLineUp"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.moveLineUp", action); //$NON-NLS-1$
		 
		action= new MoveLinesAction(fgResourceBundle, "moveLineDown.", fViewer, false, false); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.moveLineDown"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.moveLineDown", action); //$NON-NLS-1$
		
		action= new MoveLinesAction(fgResourceBundle, "copyLineUp.", fViewer, true, true); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.copyLineUp"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.copyLineUp", action); //$NON-NLS-1$

		action= new MoveLinesAction(fgResourceBundle, "copyLineDown.", fViewer, false, true); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.copyLineDown"); //$NON-NLS-1$
		fActions.put("org.eclipse.ui.edit.text.copyLineDown", action); //$NON-NLS-1$
	}
	
	
	/**
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	public void fillContextMenu(IMenuManager menu) {
		// Each separator must be added before its group is appended to, because appendToGroup
		// fails if the group is missing. Undo and redo come first, then cut, copy and paste.
		menu.add(new Separator("group.file")); //$NON-NLS-1$
		menu.appendToGroup("group.file", getAction(ActionFactory.UNDO.getId())); //$NON-NLS-1$
		menu.appendToGroup("group.file", getAction(ActionFactory.REDO.getId())); //$NON-NLS-1$
		
		menu.add(new Separator("group.editor")); //$NON-NLS-1$
		menu.appendToGroup("group.editor", getAction(ActionFactory.CUT.getId())); //$NON-NLS-1$
		menu.appendToGroup("group.editor", getAction(ActionFactory.COPY.getId())); //$NON-NLS-1$
		menu.appendToGroup("group.editor", getAction(ActionFactory.PASTE.getId())); //$NON-NLS-1$
	}
	
	public void fillLocalToolBar(ToolBarManager toolBar) {
	}
	
	public void fillActionBars(IActionBars actionBars) {
	}
	
	/**
	 * Refreshes every stored action; same as calling updateActions with no ids.
	 */
	public void updateActionBars() {
		updateActions();
	}
	
	public void updateActions() {
		for (Action a : fActions.values()) {
			update(a);
		}
	}
	
	/**
	 * Refreshes only the named actions. Ids that are not in the map give null, and update ignores
	 * null.
	 */
	public void updateActions(String actionId, String... actionIds) {
		Action a = fActions.get(actionId);
		update(a);
		for (String id : actionIds) {
			a = fActions.get(id);
			update(a);
		}
	}
	
	/**
	 * Sets one action's enabled state from the current context and the kind of action.
	 */
	private void update(Action action) {
		if (action == null) {
			return;
		}
		
		//TODO: when in preview or view mode, what actions do we allow?
		if (getContext() == EDIT) {
			// Actions that implement IUpdate work out their own enablement.
			if (action instanceof IUpdate) {
				((IUpdate) action).update();
			} else if (action instanceof OperationHistoryActionHandler) {
				// This cast assumes the viewer's undo manager implements IUndoManagerExtension;
				// otherwise it throws ClassCastException.
				OperationHistoryActionHandler undoAction = (OperationHistoryActionHandler) action;
				IUndoContext undoContext = ((IUndoManagerExtension) fViewer.getUndoManager()).getUndoContext();
				if (undoContext != null)
					undoAction.setContext(undoContext);
				// With no undo context, the handler is disabled and keeps its old context.
				undoAction.setEnabled(undoContext != null);
				if (DEBUG)
					System.out.format("Undo context [%s] for [%s]\n", undoContext, undoAction);
			} else {
				// Any other action is always enabled in edit mode.
				action.setEnabled(true);
			}
		} else {
			// Covers VIEW and a context that was never set.
			action.setEnabled(false);
		}
	}
	
	@Override
	public Action getAction(String id) {
		// Null for an unknown id or before initActions has run.
		Action result = fActions.get(id);
		if (DEBUG)
			System.out.format("[%s] for [%s]%n", result, id);
		return result;
	}
	
	public Map<String,Action> getActions() {
		// A read-only view backed by fActions, so later puts still show through it.
		return Collections.unmodifiableMap(fActions);
	}

}
