/*
 * Routes the action contributions of a text editor contributor through a SubActionBars wrapper of
 * the multi-page editor's bars. On each page switch the contributor is pointed at the new page.
 * The shared global handlers are then cleared and refilled from the sub bars, except revert. When
 * no page is active the sub bars are deactivated instead.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class MultiPageProcessEditorActionBarContributor extends MultiPageEditorActionBarContributor {

	private SubActionBars fSourceEditorBars;
	private TextEditorActionContributor fActionContributor;
	
	public MultiPageProcessEditorActionBarContributor() {
		super();
		fActionContributor = new TextEditorActionContributor();
	}

	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
	}

	public void init(IActionBars bars) {
		// The sub bars are created and the contributor initialised before the superclass init, so
		// fSourceEditorBars is set for setActivePage and dispose.
		fSourceEditorBars = new SubActionBars(bars);
		fActionContributor.init(fSourceEditorBars);
		super.init(bars);
	}
	
	public void setActivePage(IEditorPart activeEditor) {
        fActionContributor.setActiveEditor(activeEditor);
        IActionBars multiPageEditorBars = getActionBars();
        // Clearing first ensures that handlers from the previously active page do not remain
        // registered.
        multiPageEditorBars.clearGlobalActionHandlers();
        if (activeEditor != null) {
			fSourceEditorBars.activate();
			Map globalActionHandlers = fSourceEditorBars.getGlobalActionHandlers();
			if (globalActionHandlers != null) {
                for (Iterator it = globalActionHandlers.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry)it.next();
                    // Do not register revert with the action bar
                    if (entry.getKey().equals(ActionFactory.REVERT.getId()) == false) {
                        multiPageEditorBars.setGlobalActionHandler((String)entry.getKey(), (IAction)entry.getValue());
                    }
                }
			}
			fSourceEditorBars.updateActionBars();
        } else {
			fSourceEditorBars.deactivate();
        	getActionBars().updateActionBars();
        }
    }

	/**
	 * Assumes init(IActionBars) ran, because fSourceEditorBars is assigned only there.
	 */
	public void dispose() {
		fSourceEditorBars.dispose();
		fActionContributor.dispose();
		super.dispose();
	}
}
