/*
 * Renders the name column of the categories tree: a twistie indented by the entry's tree level,
 * then a span holding the category name. CSS classes mark root and archived categories. Mouse
 * clicks and the Enter key run the edit action, which is created only for non-root categories, so
 * the root row can only be viewed. The constructor prepares the twistie and the action, and
 * doCreateCellContent later builds the DOM from the row's CategoryEntry.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

/**
 * Cell for the Categories View
 */
public class CategoriesCell extends SelectionCell implements IKeyboardHandler {

	/**
	 * Registered as a child of this cell. Its indentation level comes from
	 * CategoriesGadgetTreeUtility.getTreeLevel for this row.
	 */
	private TreeTwistie fTreeTwistie;
	/**
	 * Stays null for the root category and for rows that are not a CategoryEntry. Every use checks
	 * for null before calling it.
	 */
	private CategoryEditAction fEditCategoryAction;
	/**
	 * Constructor
	 * 
	 * @param column
	 * @param rowEntry
	 * @param viewer
	 */
	public CategoriesCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer, null /* no checkbox */);
		// tree twistie indented by the tree level of the entry
		this.fTreeTwistie = (TreeTwistie) registerChild(new TreeTwistie(CategoriesGadgetTreeUtility.getTreeLevel(rowEntry), (IViewEntry) rowEntry, (GridViewer) this.fViewer));
		// non root categories could be edited
		if (this.fRowEntry != null && this.fRowEntry.getElement() instanceof CategoryEntry && !((CategoryEntry)this.fRowEntry.getElement()).isRootCategory())
			this.fEditCategoryAction = new CategoryEditAction((IViewEntry<CategoryEntry>) fRowEntry);
	}
	
	public boolean onMouseClick(MouseEvent evt) {
		 // Runs the edit action when one exists and the row is not the root. It always returns
		 // false, so the click is not reported as consumed.
		 if (this.fEditCategoryAction != null && !((CategoryEntry)this.fRowEntry.getElement()).isRootCategory())
			this.fEditCategoryAction.handle();
		return false;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "categories");
		
		// The row element is cast to CategoryEntry without a check, so content can only be built
		// for rows whose element is one.
		if (((CategoryEntry)this.fRowEntry.getElement()).isRootCategory())
			dojo.addClass(cellContainer, "rootCategory");
		
		dojo.place(this.fTreeTwistie.createGadget(), cellContainer);
		
		final HTMLElement catSpan = (HTMLElement) dojo.create(HTMLTags.SPAN, null);
		dojo.addClass(catSpan, "category");
		cellContainer.appendChild(catSpan);
		
		// When the category is not archived, the class is removed explicitly, so a container that
		// already carries "archived" from earlier content loses it.
		if (((CategoryEntry)this.fRowEntry.getElement()).fCategory.isArchived) {
			dojo.addClass(cellContainer, "archived");
		} else if (dojo.hasClass(cellContainer, "archived")) {
			dojo.removeClass(cellContainer, "archived");
		}
		String name = ((CategoryEntry)this.fRowEntry.getElement()).fCategory.name;
		// The root row shows a fixed label instead of its stored name.
		if (((CategoryEntry)this.fRowEntry.getElement()).isRootCategory()) {
			name = "Unassigned <Root Category>";
		}
		dojo.place(dojo.doc.createTextNode(name), catSpan);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler#onKeyDown(com.ibm.jdojo.dom.events.KeyboardEvent)
	 */
	public boolean onKeyDown(KeyboardEvent evt) {
		switch (evt.keyCode) {
			case 13: { // Enter
				// Enter is consumed only for editable rows. For the root row the break falls
				// through to return false, so the default is not blocked and the viewer may handle
				// the key.
				if (this.fEditCategoryAction != null && !((CategoryEntry)this.fRowEntry.getElement()).isRootCategory()) {
					this.fEditCategoryAction.handle();
					evt.preventDefault();
					return true;
				}
				break;
			}
		}
		return false;
	}
}
