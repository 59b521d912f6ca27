package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.PageBook;

/**
 * Wraps a {@link PageBook} whose pages are created and shown by key.
 */
public class PageBookControl {


	/**
	 * The page book control.
	 */
	private final PageBook fPageBook;

	/**
     * The mapping between pages and associated parts.  
     * Keys are key  differentiating the parts, elements are {@link Composite}s; 
     */
	private final HashMap<Object, Composite> fPages;
	
	private Object fCurrentKey;

    public PageBookControl(Composite parent, int style) {
        fPageBook = new PageBook(parent, style);
        fPages = new HashMap<Object, Composite>();
    }

    /**
     * @return the page book 
     */
    public PageBook getPageBook() {
        return fPageBook;        
    }

    /**
     * Creates a new page in this controls page book and returns the new page.
     */
     public Composite createPage(Object key) {
         Composite page = createPage();

         // A repeated key is remapped to the new page. The earlier composite stays a child of the
         // page book.
         fPages.put(key, page);
         return page;
    }

    /**
      * @return returns a page previously added by {@link #createPage(Object)}
      */
    public Composite getPage(Object key) {
        return fPages.get(key);
    }

    /**
     * Shows the page that is mapped to the given key, if there is one.
     * <p>
     * @param key the key of the page to show
     */
    public void showPage(Object key) {
        // An unknown key changes neither the visible page nor the current key.
        Composite page =fPages.get(key);
        if (page != null) {
            fCurrentKey = key;
            fPageBook.showPage(page);
        }
    }

    /**
     * Null until showPage has succeeded at least once.
     */
    public Object getCurrentPageKey() {
        return fCurrentKey;
    }

    /**
     * Creates a new page.
     */
    private Composite createPage() {
        Composite c = new Composite(fPageBook, SWT.NONE);
        // New pages copy the page book's colors and context menu so they look like part of it.
        c.setBackground(fPageBook.getBackground());
        c.setForeground(fPageBook.getForeground());
        c.setMenu(fPageBook.getMenu());
        return c;
    }
}
