package com.ibm.team.build.internal.ui.history;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Builds the history table's context menu. It offers a properties comparison when exactly two rows
 * are selected, and makes that entry the default item once the menu is shown.
 */
public class BuildHistoryViewContextMenuListener implements IMenuListener, MenuListener
{
	/** Variables: */
    private final AuditableHistoryPage fBuildHistoryPage;
	
	/** Constructors/Initializers: */

	/**
	 * Creates a new listener to modify the context menu on the AuditableHistoryPage. 
	 * @param BuildHistoryPage The AuditableHistoryPage object that owns this listener. The parameter cannot be null.
	 */
	public BuildHistoryViewContextMenuListener(AuditableHistoryPage BuildHistoryPage) {
        // A null page is rejected here, so the other methods can use the page without checking it.
        ValidationHelper.validateNotNull("BuildHistoryPage", BuildHistoryPage);
	    
		fBuildHistoryPage = BuildHistoryPage;
	    
	} // end of BuildHistoryViewContextMenuListener

	/** External methods: */
	
	/**
	 ******************************************************************************
	 * Implementation of interface IMenuListener. This method is called when the context menu is about to shown
	 * for the AuditableHistoryPage. If exactly two rows are selected, an action comparing their
	 * properties is added.
	 * 
	 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 ******************************************************************************
	 */
	public void menuAboutToShow(IMenuManager manager)
	{
		// retrieve the selected rows 
	    ISelection selection = getBuildHistoryPage().getSelectedRows();
	    // cannot be null so if nothing is selected it will be an empty structured selection
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection selectedRows = (IStructuredSelection) selection;
			// The check for exactly two rows matters because CompareBuildHistoryAction.run reads
			// elements 0 and 1 and relies on it.
			if (selectedRows.size() == 2)
				manager.add(new CompareBuildHistoryAction(selectedRows));
		}
		
		// Add a separator so other plugins can add their actions below
		manager.add(new Separator());
		
	} // end of menuAboutToShow
	
	/**
	 ******************************************************************************
	 * Implementation of interface MenuListener. This method is called when the context menu is
	 * completely shown for the AuditableHistoryPage. This will call the setDefaultItem on the 
	 * CompareBuildHistoryAction menu item if it is present in the context menu.
	 * 
	 * @param e The MenuEvent object containing information about the event.
	 * 
	 ******************************************************************************
	 */
	public void menuShown(MenuEvent e)
	{
		// get the source of the event (the context popup menu) 
		Object o = e.getSource();
		if (o instanceof Menu)
		{
			Menu menu = (Menu) o;
			// get all menu items for the context menu of the AuditableHistoryPage
			MenuItem[] allMenuItems = menu.getItems();
			
			// iterate through the menu items and determine if the CompareBuildHistoryAction is part of it and if it is then make it the default menu item
			for (MenuItem currentItem : allMenuItems)
			{
				if (currentItem.getData() instanceof ActionContributionItem)
				{
					// The first match wins, and only the compare action is ever made the default
					// item.
					if ((((ActionContributionItem) currentItem.getData()).getAction()) instanceof CompareBuildHistoryAction)
					{
						menu.setDefaultItem(currentItem);
						break;
					}
				}
			}
		}
	} // end of menuShown
	
	/**
	 ******************************************************************************
	 * This method is not used.
	 * Implementation of interface MenuListener. This method is called when the context menu is about to be hidden.
	 * 
	 * @param e The MenuEvent object containing information about the event.
	 * @see org.eclipse.swt.events.MenuListener#menuHidden(org.eclipse.swt.events.MenuEvent)
	 ******************************************************************************
	 */
	public void menuHidden(MenuEvent e) {
		// not used
	} // end of menuHidden
	
	/** Internal methods: */
	
	/**
	 ******************************************************************************
	 * Gets The owning AuditableHistoryPage object.
	 * @return The owning AuditableHistoryPage object.
	 ******************************************************************************
	 */
	protected AuditableHistoryPage getBuildHistoryPage()
	{
		return fBuildHistoryPage;
	} // end of getBuildHistoryPage
	
	/** Inner classes: */
	
	/**
	 *******************************************************************************************************************************************************
	 * A context menu action that opens a compare editor on the properties of the two selected rows.
	 *  
	 *******************************************************************************************************************************************************
	 */
	public class CompareBuildHistoryAction extends Action
	{
	    // The selected rows
	    private final IStructuredSelection fSelectedRows;
	    
		/**
		 **********************************************************************************************
		 * Creates a new action comparing the properties of the selected rows.
		 * 
		 * @param selectedRows The selected rows that we are comparing.
		 **********************************************************************************************
		 */
		public CompareBuildHistoryAction(IStructuredSelection selectedRows)
		{
            super(BuildUIHistoryMessages.AuditableHistoryPage_COMPARE_PROPERTIES);
            ValidationHelper.validateNotNull("selectedRows", selectedRows);
			fSelectedRows = selectedRows;
		} // end of CompareBuildHistoryAction

		/**
		 **********************************************************************************************
		 * Implementation of Action.run(). Runs the command to compare the properties of the
		 * two selected rows.
		 * @see org.eclipse.jface.action.Action#run()
		 **********************************************************************************************
		 */
		public void run() {
		    // The left side is the first selected element and the right side the second, in the
		    // selection's order.
		    Object[] selectedElements = fSelectedRows.toArray();
		    if ((selectedElements != null)) {
		        Object leftElement  = selectedElements[0];
		        Object rightElement = selectedElements[1];
		        String leftLabel    = getBuildHistoryPage().getCompareInputItemLabel(leftElement);
		        String rightLabel   = getBuildHistoryPage().getCompareInputItemLabel(rightElement);
                // Both sides are read-only because they show text produced by getPropertiesAsText,
                // not editable sources.
                CompareConfiguration configuration= new CompareConfiguration();
                configuration.setLeftEditable(false);
                configuration.setRightEditable(false);
                configuration.setLeftLabel(leftLabel);
                configuration.setRightLabel(rightLabel);
                BuildPropertyCompareEditorInput input = new BuildPropertyCompareEditorInput(
                        getBuildHistoryPage().getPropertiesAsText(leftElement),
                        getBuildHistoryPage().getPropertiesAsText(rightElement),
                        null, leftLabel, rightLabel, configuration);
                String title = getBuildHistoryPage().getInputID();
                // The title is "<id>-<compare title>", or just the compare title when there is no
                // ID.
                input.setTitle(title != null ? (title + "-" + BuildUIHistoryMessages.AuditableHistoryPage_COMPARE_TITLE) : BuildUIHistoryMessages.AuditableHistoryPage_COMPARE_TITLE);//$NON-NLS-1$
                // An open compare editor with an equal input is looked up first so it can be
                // reused.
                BuildHistoryViewContextMenuListener.internalOpenCompareEditor(input, fBuildHistoryPage.getSite().getPage(), findReusableEditor(input, fBuildHistoryPage.getSite().getPage()));
		    }
		} // end of run
		
	} // end of CompareBuildHistoryAction
	
	/**
	 * Opens a compare editor on the given input on the given page.
	 * 
	 * If a reusable editor is given and it is neither dirty nor pinned, it is
	 * shown when its input equals the given input. If it is dirty or pinned, a
	 * new compare editor on the given input is opened instead.
	 * 
	 * @param input
	 *            the input for the compare editor.
	 * @param page
	 *            the page on which to open the compare editor.
	 * @param editor
	 *            an optional editor to reuse
	 */
	private static void internalOpenCompareEditor(final CompareEditorInput input, final IWorkbenchPage page,
	        IReusableEditor editor) {
	
	    // Without a page or an input, nothing is opened.
	    if (page == null || input == null)
	        return;
	
	    if (editor != null) {
	        // find the open editor reference
	        IEditorReference r = getEditorReference(editor, page);
	        // check if the reference is dirty or pinned
	        if (r.isDirty() || r.isPinned()) {
	            // a dirty or pinned editor is not reused
	            CompareUI.openCompareEditorOnPage(input, page);
	        } else {
	            // A clean, unpinned editor is only brought forward when it already shows an equal
	            // input.
	            IEditorInput otherInput = editor.getEditorInput();
	            if (otherInput.equals(input))
	                showEditor(page, editor);
	        }
	    } else {
	        CompareUI.openCompareEditorOnPage(input, page);
	    }
	} // end of internalOpenCompareEditor
	
	/**
	 * Looks for an editor reference for the given editor and page.
	 * 
	 * @param editor
	 *            the editor for which a reference has to be find
	 * @param page
	 *            the page which owns the editor
	 * @return the reference for the given editor or <code>null</code> if not
	 *         found
	 */
	public static IEditorReference getEditorReference(IEditorPart editor, IWorkbenchPage page) {
	    IEditorReference[] references = page.getEditorReferences();
	    for (int i = 0; i < references.length; i++) {
	        // getEditor(false) does not restore editors, so an editor that has not been restored
	        // never matches.
	        if (editor.equals(references[i].getEditor(false)))
	            return references[i];
	    }
	    return null;
	} // end of getEditorReference
	
	/**
	 * Looks for a reusable editor that satisfies the given arguments.
	 * 
	 * @param input
	 *            the input that the reusable editor has to compare
	 * @param page
	 *            the page in which the editor has to be found
	 * @return the reusable editor or <code>null</code> if not found
	 */
	public static IReusableEditor findReusableEditor(CompareEditorInput input, IWorkbenchPage page) {
	
	    // find an open reusable editor with the given input
	    IEditorReference refs[] = page.getEditorReferences();
	    for (int i = 0; i < refs.length; i++) {
	        // Only already restored editors are checked, and the first one with an equal input is
	        // returned.
	        IEditorPart part = refs[i].getEditor(false);
	        if ((part instanceof IReusableEditor)) {
	            IReusableEditor re = (IReusableEditor) part;
	            IEditorInput ei = re.getEditorInput();
	            if (input.equals(ei))
	                return re;
	        }
	    }
	
	    return null;
	} // end of findReusableEditor
	
	/**
	 * Shows the given editor on the given page. This ensures the proper
	 * activation when the shell is configured to do so.
	 * 
	 * @param page
	 *            the page on which the editor is shown
	 * @param editor
	 *            the editor to show
	 */
	private static void showEditor(final IWorkbenchPage page, final IReusableEditor editor) {
	    Display display = Display.getDefault();
	    // syncExec runs the activation on the UI thread and waits for it to finish.
	    display.syncExec(new Runnable() {
	        public void run() {
	            // Follows the workbench open strategy: either activate the editor, or only bring
	            // it to the top without moving focus.
	            if (OpenStrategy.activateOnOpen())
	                page.activate(editor);
	            else
	                page.bringToTop(editor);
	        }
	    });
	} // end of showEditor
	
} // end of BuildHistoryViewContextMenuListener
