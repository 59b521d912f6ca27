/*
 * Renders one plan item as an outline row: a type icon button, an editable summary, a status line
 * of per-field gadgets and, for draft items, an HTML description. The constructor builds these
 * children and records the field ids from the entry's field tags in tag index order.
 * arrangeContent lays them out and puts the status line beside the summary when it fits, or below
 * it otherwise. The column methods expose the summary plus each status-line gadget, so outline
 * column widths and ids can be matched to the row.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.ui.actions.LinkTypeColorizeAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.AttributeDropDownAction;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GDuration;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GStatusLine;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GStatusLineItem;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.PlanItemColumnFactory;
import com.ibm.team.apt.internal.ide.ui.common.structure.FieldTag;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GButton;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GHTMLText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Gadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextStyleRange;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PlanItemNodeContent extends IterationPlanItemNodeContent implements IColumnBasedGadget {

	private GButton fImage;
	private GText fSummary;
	private GText fDescription;
	private GStatusLine fStatusLine;
	private GDuration fDurationItem;

	/**
	 * Holds -1 until the first arrangeContent; after that it is the horizontal offset from the
	 * row's x to the summary's start (icon width plus spacing). getColumnWidth uses it for column
	 * 0.
	 */
	private int fSummaryColumnWidth;
	/**
	 * Set of field ids, used only for isLabelProperty lookups; fFieldIds keeps the same ids in tag
	 * index order for column lookups.
	 */
	private final HashSet<String> fFields;
	private final String[] fFieldIds;
	private final IViewEntry<?> fEntry;

	/**
	 * Drop-down behind the type icon that lists work item types and, on selection, sets the plan
	 * item's type identifier.
	 */
	private class ItemTypeDropDownAction extends AttributeDropDownAction<IWorkItemType> {

		public ItemTypeDropDownAction(PlanItem planItem) {
			super(planItem, planItem.getPlan().getWorkItemTypeAttribute(), false);
		}

		@Override
		protected List<IWorkItemType> slowResolveValues(IProgressMonitor monitor) throws TeamRepositoryException {
			Object[] ids = null;
			if (getPlanItem().isNewItem()) {
				WorkItemClient wic = (WorkItemClient) PlanningClientPlugin.getWorkItemClient(getPlanItem().getPlan()
						.getTeamRepository());
				IProcessAreaHandle processArea = wic.findProcessArea(getPlanItem().getWorkItem(false), new SubProgressMonitor(
						monitor, 1));
				if (processArea instanceof ITeamAreaHandle) {
					ids = wic.findCachedAvailableWorkItemTypes(processArea);
				}
			}
			if (ids == null) { // not a new item, or no types found for its team area
				ids = getValueSet(new SubProgressMonitor(monitor, 1));
			}
			
			IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(getPlanItem().getPlan().getTeamRepository());

			List<IWorkItemType> result = new ArrayList<IWorkItemType>(ids.length);
			
			monitor.beginTask("", ids.length);
			for (int i = 0; i < ids.length; i++) {
				// Ids are cast to String, so every element of the value set must be a String
				// identifier.
				result.add(((IWorkItemCommon) workItemClient).findWorkItemType(getPlanItem().getPlan().getProjectArea(), (String) ids[i],
						new SubProgressMonitor(monitor, 1)));
			}
			return result;
		}

		@Override
		protected void setValue(IWorkItemType type) {
			getPlanItem().setItemType(type.getIdentifier());
		}

		@Override
		protected MenuItem createMenuItem(Menu menu, IWorkItemType type) {
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setImage(PlanItemNodeContent.this.getPlanOutlineResources().getWorkItemTypeImage(type));
			item.setText(type.getDisplayName());
			return item;
		}

		@Override
		protected String getNotAvailableText() {
			return Messages.PlanItemNodeContent_NO_WORK_ITEM_TYPE_AVAILABLE;
		}

	}

	public PlanItemNodeContent(CompositeGadget parent, PlanItem planItem, IViewEntry<?> outlineEntry,
			boolean markResolved, boolean isPlaceholder) {
		super(parent, planItem, isPlaceholder);

		fEntry = outlineEntry;

		final PlanOutlineResources resources = getPlanOutlineResources();
		fImage = new GButton(this, resources.getWorkItemLabelProvider().getImage(planItem.getWorkItem(false)), 1024);
		fImage.setAction(new ItemTypeDropDownAction(planItem));

		// The summary gets a border only in single-click mode.
		fSummary = new GText(this, resources.isSingleClickMode() ? SWT.BORDER : SWT.NONE);
		// Placeholders never get the completed color, even when markResolved is set.
		fSummary.setColor(markResolved && !isPlaceholder ? resources.getItemCompletedColor() : null);
		fSummary.setText(planItem.getHTMLSummary().getPlainText());
		fSummary.setAlternateText(Messages.PlanItemNodeContent_EMPTY_SUMMARY_PLACEHOLDER);
		fSummary.setAlternateColor(resources.getNoContentColor());
		fSummary.setId("summary");
		fSummary.setFont(resources.getTextFonts().getNormalFont());
		fSummaryColumnWidth = -1;

		fDescription = new GHTMLText(this);
		// One style range with start -1 and length Integer.MAX_VALUE carries the completed color
		// when markResolved, and otherwise a null foreground.
		fDescription.setTextStyleRanges(new TextStyleRange[] { new TextStyleRange(-1, Integer.MAX_VALUE, new TextStyle(null,
				markResolved ? resources.getItemCompletedColor() : null, null)) });
		fDescription.setText(planItem.getHTMLDescription().getXMLText());
		fDescription.setAlternateText(Messages.PlanItemNodeContent_EMPTY_DESCRIPTION_PLACEHOLDER);
		fDescription.setAlternateColor(resources.getNoContentColor());
		fDescription.setId("description");

		fStatusLine = new GStatusLine(this);

		fFields = new HashSet<String>();
		List<FieldTag> fieldTag = outlineEntry.getTags(FieldTag.class);
		fFieldIds = new String[(fieldTag.size())];
		// Sorts by ascending getIndex so fFieldIds follows the tags' column order; getColumnId and
		// setStatusLineWidths rely on that order.
		Collections.sort(fieldTag, new Comparator<FieldTag>() {

			@Override
			public int compare(FieldTag o1, FieldTag o2) {
				return o1.getIndex() - o2.getIndex();
			}
		});

		// Status items of progress plan items are created disabled, so their status can't be
		// edited from the row.
		boolean canEditStatus = !planItem.isProgressPlanItem();
		int index = 0;
		for (FieldTag field : fieldTag) {
			// The created gadget is used here only to disable status-line items; the field id is
			// recorded whatever the factory returns.
			Gadget item = PlanItemColumnFactory.getInstance().createItem(field, planItem, outlineEntry, fStatusLine);
			if (item instanceof GStatusLineItem) {
				((GStatusLineItem) item).setEnabled(canEditStatus);
			}
			String fieldId = field.getValue();
			fFields.add(fieldId);
			// A duplicated field id appears once in fFields but twice in fFieldIds.
			fFieldIds[index++] = field.getValue();
		}

		if (markResolved) {
			fStatusLine.setColor(resources.getItemCompletedColor());
		}
	}

	@Override
	public boolean isLabelProperty(String property) {
		// Any configured field id counts as a label property; other properties are left to the
		// superclass.
		if (fFields.contains(property)) {
			return true;
		}
		return super.isLabelProperty(property);
	}

	/**
	 * Copies each outline column's current width, in fFieldIds order, as the status line's width
	 * hints; every field id must name an existing outline column.
	 */
	private void setStatusLineWidths() {
		int[] hints = new int[fFieldIds.length];
		for (int i = 0; i < fFieldIds.length; i++) {
			hints[i] = getOutline().getColumn(fFieldIds[i]).getWidth();
		}
		fStatusLine.setWidthHints(hints);
	}

	public Object getElement() {
		return getPlanItem();
	}

	public GText getSummary() {
		return fSummary;
	}

	public GText getDescription() {
		return fDescription;
	}

	@Override
	public void paint(GC gc, OutlineResources resources) {
		// A reference tag on the entry draws a rounded highlight behind the summary before the
		// children paint.
		if (!fEntry.getTags(LinkTypeColorizeAction.ReferenceTag.class).isEmpty()) {
			GCState state = GCState.save(gc, 266);
			Rectangle bounds = Rectangles.create(fSummary.getBounds());
			bounds = getOutline().getTransformation().toViewPort(bounds);
			int scale = 4;
			// Resizing by scale (4) and then moving by -scale/2 (-2) centers the extra width
			// around the summary bounds.
			Rectangles.resize(bounds, scale, 0);
			Rectangles.move(bounds, -scale / 2, 0);
			boolean isSource = !fEntry.getTags(LinkTypeColorizeAction.ReferenceSourceTag.class).isEmpty();
			// Green marks the reference source and yellow any other referenced entry.
			gc.setBackground(gc.getDevice().getSystemColor(isSource ? SWT.COLOR_GREEN : SWT.COLOR_YELLOW));
			gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, scale, scale);
			// Restoring before super.paint lets the children draw with the caller's GC settings.
			state.restore();
		}
		super.paint(gc, resources);
	}

	@Override
	public int computeMinimalWidth() {
		PlanOutlineResources resources = getPlanOutlineResources();

		int image = fImage.computeMinimalWidth();
		int summary = fSummary.computeMinimalWidth();
		int status = showDetails() ? fStatusLine.computeMinimalWidth() : 0;
		int description = showDescription() ? fDescription.computeMinimalWidth() : 0;
		int summaryWidth = image + resources.getIconSummarySpacing() + summary;
		return max(summaryWidth, status, description);
	}

	@Override
	protected org.eclipse.swt.graphics.Point arrangeContent(int x, int y, int wHint, int hHint) {
		boolean showStatus = showDetails();
		boolean showDescription = showDescription();

		int descriptionWidth = 0;
		int statusWidth = 0;
		final int startY = y;

		setStatusLineWidths();

		PlanOutlineResources resources = getPlanOutlineResources();

		/* image */
		fImage.layout(x, y, SWT.DEFAULT, SWT.DEFAULT);

		/* summary */
		int tx = x + fImage.getWidth() + resources.getIconSummarySpacing();
		boolean showStatusOnNewLine;
		if (showStatus) {
			int statusMinWidth = fStatusLine.computeMinimalWidth() + resources.getStatusSpacing();
			int summaryMinWidth = fImage.computeMinimalWidth() + resources.getIconSummarySpacing()
					+ fSummary.computeMinimalWidth();
			// For example, a status row of 200+10 and a summary row of 16+4+150 need 380, which
			// exceeds a wHint of 300, so the status line wraps below the summary.
			showStatusOnNewLine = statusMinWidth + summaryMinWidth > wHint;
		} else {
			showStatusOnNewLine = false;
		}
		int tWidth = wHint;
		// Space left for the summary: wHint minus the icon offset, minus the inline status line
		// when it stays on this row, minus one trailing status spacing. If this is zero or less,
		// the summary keeps its natural width.
		int maxSummaryWidth = wHint
				- ((tx - x)
						+ ((showStatus && !showStatusOnNewLine) ? (fStatusLine.computeMinimalWidth() + resources.getStatusSpacing())
								: 0) + resources.getStatusSpacing());
		int summaryX = tx;
		// The summary is constrained only when its natural maximum width would exceed the space
		// available.
		fSummary.layout(summaryX, y, maxSummaryWidth > 0 && fSummary.computeMaximumWidth() > maxSummaryWidth ? maxSummaryWidth : SWT.DEFAULT, SWT.DEFAULT);
		fSummary.setMaximumWidth(maxSummaryWidth);
		fSummaryColumnWidth = (tx - x);

		/* status line */
		tWidth -= getImageWhiteSpace();
		tx += getImageWhiteSpace();
		fStatusLine.setExclude(!showStatus);
		if (showStatus) {
			// A wrapped status line starts at the row's left edge, 5 pixels below the taller of
			// the summary and the icon.
			if (showStatusOnNewLine) {
				tx = x;
				y += max(fSummary.getHeight(), fImage.getHeight());
				y += 5; /* extra spacing */
			} else {
				tx += resources.getStatusSpacing();
				tx += fSummary.getWidth();
			}
			fStatusLine.layout(tx, y, tWidth, -1);
			statusWidth = fStatusLine.getWidth();
			// Shifts the status line right by the leftover space, so its right edge lands at
			// x+wHint minus one status spacing. For example, x=0, wHint=500, tx=300, width 150 and
			// spacing 10 give a shift of 40.
			fStatusLine.move(x + wHint - (tx + statusWidth + resources.getStatusSpacing()), 0);
		}

		/**
		 * status lines can grow in size, so consider this into outline election
		 */
		if (showStatusOnNewLine) {
			y += showStatus ? fStatusLine.getHeight() : 0;
		} else {
			// On one line, the row is as tall as its tallest visible part.
			y += max(fImage.getHeight(), fSummary.getHeight(), showStatus ? fStatusLine.getHeight() : 0);
		}

		/* duration gadget */
		if (fDurationItem != null) {
			fDurationItem.setEnabled(!getPlanItem().isProgressPlanItem());
		}

		/* description */
		fDescription.setExclude(!showDescription);
		if (showDescription) {
			y += resources.getDescriptionSpacing();
			// The description's width is measured from the summary's start, so it sits under the
			// summary and not under the icon.
			int maxDescriptionWidth = wHint - (resources.getStatusSpacing() + (summaryX - x));

			fDescription.setMaximumWidth(maxDescriptionWidth);
			// The description is laid out at its natural width first, and laid out again wrapped
			// at maxDescriptionWidth only if that is too wide.
			fDescription.layout(summaryX, y, SWT.DEFAULT, SWT.DEFAULT);
			if (fDescription.getBounds().width > maxDescriptionWidth) {
				fDescription.layout(summaryX, y, maxDescriptionWidth, SWT.DEFAULT);
			}
			y += fDescription.getHeight();
			descriptionWidth = fDescription.getWidth();
		}
		int width;
		// The width never drops below wHint. When the status line sits inline, its width and
		// spacing add to the summary row.
		if (showStatusOnNewLine){
			width = max(wHint, fImage.getWidth() + resources.getIconSummarySpacing() + fSummary.getWidth(), statusWidth, descriptionWidth);
		} else {
			width = max(wHint, fImage.getWidth() + resources.getIconSummarySpacing() + fSummary.getWidth() + statusWidth
					+ resources.getStatusSpacing(), descriptionWidth);
		}
		return new org.eclipse.swt.graphics.Point(width, y - startY);
	}

	@Override
	protected Point relayout(int x, int y, int deltaWidth, int deltaHeight, Gadget changedChild) {
		int width = getBounds().width;
		int height = getBounds().height;
		if (changedChild == fSummary) {
			height += deltaHeight;
			if (!fDescription.isExcluded()) {
				fDescription.move(0, deltaHeight);
			}
			if (!fStatusLine.isExcluded()) {
				fStatusLine.move(0, deltaHeight);
			}
		} else if (changedChild == fDescription) {
			height += deltaHeight;
			if (!fStatusLine.isExcluded()) {
				fStatusLine.move(0, deltaHeight);
			}
		}
		return new Point(width, height);
	}

	/**
	 * Up and down arrows move editing between summary and description; every other case returns
	 * null.
	 */
	public Gadget findNextEditableGadget(Gadget child, Gadget owner, int direction) {
		if (child == fDescription) {
			if (direction == SWT.ARROW_UP) {
				return fSummary;
			}
		}
		if (child == fSummary) {
			if (direction == SWT.ARROW_DOWN) {
				return fDescription;
			}
		}
		return null;
	}

	/**
	 * Only draft items show their description.
	 */
	protected boolean showDescription() {
		return getPlanItem().isDraftItem();
	}

	protected boolean showDetails() {
		return getPlanOutlineSettings().getShowDetails();
	}

	/**
	 * Column 0 is the summary, followed by one column per status-line gadget.
	 */
	public int getColumnCount() {
		return 1 + fStatusLine.getGadgetCount();
	}

	public String getColumnId(int index) {
		if (index == 0) {
			return "xxx.internal.problem.summary";
		}
		// Indexes from 1 on map to fFieldIds[index-1], so the gadget count must not exceed the
		// number of field ids.
		return fFieldIds[index - 1];
	}

	public int getColumnWidth(int index) {
		Assert.isLegal(index >= 0 && index < getColumnCount());
		switch (index) {
		case 0:
			// Before the first layout the summary's minimal width is used. For example, with
			// fSummaryColumnWidth=-1 and a minimal width of 120, the result is 120.
			return fSummaryColumnWidth == -1 ? fSummary.computeMinimalWidth() : fSummaryColumnWidth;
		default:
			return fStatusLine.getGadget(index - 1).computeMinimalWidth();
		}
	}
}
