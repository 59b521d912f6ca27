/*
 * Renders the team-area column of a categories tree row as an indented expand/collapse twistie, a
 * project- or team-area icon and the area name. The twistie's depth comes from
 * CategoriesGadgetTreeUtility.getTreeLevel and is fixed when the cell is constructed. An area
 * whose parent is the project area shows its timeline name in brackets when that name is
 * non-empty.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

/**
 * The team area cell in the categories page
 */
public class CategoriesTeamAreaCell extends CellGadget {

	private TreeTwistie fTreeTwistie;

	public CategoriesTeamAreaCell(final IPropertyColumn column, final IViewEntry<? extends IMappable> rowEntry, final GridViewer viewer) {

		super(column, rowEntry, viewer);

		// The tree level is read once here and passed to the twistie.
		fTreeTwistie = (TreeTwistie)registerChild(new TreeTwistie(CategoriesGadgetTreeUtility.getTreeLevel(rowEntry), rowEntry, (GridViewer)fViewer));
	}

	protected void doCreateCellContent(final HTMLElement cellContainer) {

		dojo.addClass(cellContainer, "teamArea");

		dojo.place(fTreeTwistie.createGadget(), cellContainer);

		// The cast requires the row element to be a TeamAreaEntry; any other element type throws
		// ClassCastException.
		final CategoriesModel.TeamAreaEntry entry = (CategoriesModel.TeamAreaEntry)fRowEntry.getElement();

		String categoryName = entry.fTeamArea.name;

		// For example, a top-level team "Dev" on timeline "Main" shows as "Dev [Main]", while a
		// nested team or an empty timeline name leaves the name unchanged.
		if ( entry.fTeamArea.parentItemId == ((CategoriesModel)getViewModel().getInput()).getProjectAreaId() ) {
			final String timelineName = ((CategoriesModel)getViewModel().getInput()).getTimelineName(entry.fTeamArea.timelineId);
			if  ( ( timelineName != null ) && (timelineName.length() != 0 )) {
				categoryName += " [" + timelineName + "]";
			}
		}

		// The project area row gets the project icon and every other row the team icon; the 5px
		// right margin separates the icon from the text.
		final ImageSource image = (entry.fTeamArea.itemId == ((CategoriesModel)getViewModel().getInput()).getProjectAreaId()) ? ImagePool.PROJECT_AREA : ImagePool.TEAM_AREA;
		final HTMLElement img = Sprites.create(image, new HTMLElement.HTMLElementAttrs().style(new CSS2Properties.CSS2Attrs().marginRight("5px")));
		dojo.place(img, cellContainer);

		// The name is added as a text node, so any markup characters in it are shown literally.
		dojo.place(dojo.doc.createTextNode(categoryName), cellContainer);
	}
}
