package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

/**
 * A Java representation of a group header row
 *
 */
public class TableGroupHeader extends AbstractGadgetHolderTableElement
{
    /**
     * Cell element that holds the content of this group header
     */
	HTMLElement fTableCellElement; 

    /**
     * Group Header 
     */
    private static final String GROUP_HEADER_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableGroupHeader"; //$NON-NLS-1$
    
    /**
     * Creates a group header
     * 
     * @param identifier
     *            the unique identifier for this table element.
     * @param table
     *            table who owns this group header
     * 
     */
    protected TableGroupHeader(String identifier, Table table, IHTMLGadgetFactory<?> contentFactory)
    {
        super(identifier, table);
        fHTMLGadgetFactory = contentFactory;
        addClass(GROUP_HEADER_CLASS_NAME);
    }
    
    /**
     * Sets the span of this cell for the group header
     * 
     * @param i
     *            span of the header
     * 
     */
    protected void setColumnSpan(int i)
    {
    	// Ignored until performRefresh has created the cell, and for spans below 1.
    	if (fTableCellElement != null && i > 0)
    	{
    		((HTMLTableCellElement) fTableCellElement).colSpan = i;
    	}
    }
    
    // ABSTRACT GADGET HOLDER TABLE ELEMENT
    
    /**
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractGadgetHolderTableElement#createRootElement()
     */
	@Override
	protected HTMLElement createRootElement() 
	{
		// The row is the root. The single cell holding the content is created in performRefresh.
		return (HTMLElement) dojo.create(HTMLTags.TR, new HTMLTableCellElement.HTMLTableCellElementAttrs().className(getClasses()));
	}
    
    /**
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractGadgetHolderTableElement#performRefresh()
     */
    @Override
    protected void performRefresh()
    {
    	// The cell is created once, inside the row, and reused on every later refresh.
    	if(fTableCellElement == null)
    	{
    		fTableCellElement = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLTableCellElement.HTMLTableCellElementAttrs(), fRootElement);  
    	}
    	
    	// The cell is emptied so each refresh shows the content container only once.
    	while(fTableCellElement.hasChildNodes())
    	{
    		fTableCellElement.removeChild(fTableCellElement.firstChild);
    	}
    	 
    	// The span is reset on every refresh from the table's current getColumnCount(null).
    	setColumnSpan(getTable().getColumnCount(null));
		
    	fTableCellElement.appendChild(getContainerElement());
    }
    
    /**
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractGadgetHolderTableElement#addToRefreshQueue()
     */
    @Override
    protected void addToRefreshQueue()
    {
    	// Painting is deferred to the table's painting helper instead of happening here.
    	getTable().fTablePaintingHelper.addTableGroupHeaderRefresh(this);
    }
}
