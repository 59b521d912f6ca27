/*
 * Outline page that hosts one content outline page at a time inside a PageBook and switches
 * between pages. It shows a placeholder label page when it is given no page. setPageActive
 * initializes and creates a page's control the first time that page is shown, or again after its
 * control was disposed. It then rebuilds the shared toolbar and menu from that page. createControl
 * must run before switching has any effect, and action bars must be set before a switch for
 * contributions to be rebuilt. Selection is held locally: setSelection stores a value for
 * getSelection, and the listener list is only added to and removed from here.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class MultiPageContentOutlinePage extends Page implements IContentOutlinePage {
    /** Holds the selection change listeners */
    private List fSelectionChangedListeners = new LinkedList();
    private ISelection fCurrentSelection;
    private IContentOutlinePage fCurrentPage;
    private EmptyContentOutlinePage fEmptyPage;
    private IActionBars fActionBars;
    private PageBook fPageBook;
    
    /**
     * Placeholder page showing a wrapped, localized label that fills its cell; it has no selection
     * and ignores listeners, focus and selection changes.
     */
    private static class EmptyContentOutlinePage extends Page implements IContentOutlinePage {
        Control fControl;
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
        }

        public void createControl(Composite parent) {
            Label label = new Label(parent, SWT.WRAP);
            label.setText(Messages.MultiPageContentOutlinePage_0); 
            label.setLayoutData(new GridData(GridData.FILL_BOTH));
            fControl = label;
        }
        public Control getControl() {
            return fControl;
        }
        public ISelection getSelection() {
            return null;
        }
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        }
        public void setFocus() {
        }
        public void setSelection(ISelection selection) {
        }
    }
    
    /**
     * This is a content outline page which shows a <code>PageBook</code>,
     * and allows the action bars to be switched depending which page
     * is activated.
     */
    public MultiPageContentOutlinePage(IContentOutlinePage initialPage) {
        super();
        fCurrentPage = initialPage;
    }
    
    public void createControl(Composite parent) {
        // The page book is created before the initial page is activated, because setPageActive
        // returns early while no book exists.
        fPageBook = new PageBook(parent, SWT.NONE);
        setPageActive(fCurrentPage); 
    }
    
    /**
     * Clears references only; afterwards listener calls are ignored and setPageActive returns
     * immediately.
     */
    public void dispose() {
        fSelectionChangedListeners = null;
        fPageBook = null;
    }
    
    public Control getControl() {
        return fPageBook;
    }

    /**
     * Created on first need and reused for every later switch to no page.
     */
    private EmptyContentOutlinePage getEmptyPage() {
        if (fEmptyPage == null) {
            fEmptyPage = new EmptyContentOutlinePage();
        }
        return fEmptyPage;
    }

    /**
     * For example, passing null selects the placeholder page. If its label has not been created
     * yet, or has been disposed, the placeholder is initialized with this page's site, its control
     * is built inside the page book, and then that control is shown.
     */
    public void setPageActive(IContentOutlinePage page) {
        if (fPageBook == null)
            return;
        
        if (page == null) {
            page = getEmptyPage();
        }
        
        Control control = page.getControl();
        if (control == null || control.isDisposed()) {
            // Only Page subclasses receive init, since the outline page interface alone offers no
            // way to hand over the site.
            if (page instanceof Page) {
                ((Page) page).init(getSite());
            }
            page.createControl(fPageBook);
            control = page.getControl();
        }
        
        fCurrentPage = page;
        fPageBook.showPage(control);
        
        updateActionBars();
    }

    /**
     * Both managers are emptied before the new page contributes its items, so contributions from
     * the previous page are dropped instead of piling up. The final update makes the rebuilt bars
     * visible. Nothing happens until action bars have been set.
     */
    private void updateActionBars() {
        if (fCurrentPage != null && fActionBars != null) {
            IToolBarManager toolbarManager = fActionBars.getToolBarManager();
            IMenuManager menuManager = fActionBars.getMenuManager();
            
            toolbarManager.removeAll();
            menuManager.removeAll();
            
            fCurrentPage.setActionBars(fActionBars);
            
            fActionBars.updateActionBars();
        }
    }
    
    /**
     * @see org.eclipse.ui.part.IPage#setActionBars(org.eclipse.ui.IActionBars)
     */
    public void setActionBars(IActionBars actionBars) {
        // Only stores the bars; they are first applied at the next page switch, not to the page
        // already showing.
        fActionBars = actionBars;
    }
    
    public void setFocus() {
        if (fCurrentPage != null)
            fCurrentPage.setFocus();
    }
    
    /**
     * @see ISelectionProvider#addSelectionChangedListener(ISelectionChangedListener)
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (listener != null && fSelectionChangedListeners != null)
            fSelectionChangedListeners.add(listener);
    }

    /**
     * @see ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return fCurrentSelection;
    }
    /**
     * @see ISelectionProvider#removeSelectionChangedListener(ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (listener != null && fSelectionChangedListeners != null)
            fSelectionChangedListeners.remove(listener);
    }
    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection selection) {
        // Stored only for getSelection; the hosted page's selection is not changed and no listener
        // is notified.
        fCurrentSelection = selection;
    }
}
