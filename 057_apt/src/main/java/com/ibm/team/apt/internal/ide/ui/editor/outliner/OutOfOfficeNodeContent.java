/*
 * Draws an absence as an outline node: an icon with a summary line beside it, and below them a
 * details line built from the absence's start and end. The texts are styled once in the
 * constructor, arrangeContent positions them on each layout, and the single column reports the
 * summary's width.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GImage;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextStyleRange;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;

public class OutOfOfficeNodeContent extends GTreeNodeContent implements IColumnBasedGadget {

	private OutOfOfficeItem fAbsence;
	private GImage fTypeImage;
	private GText fSummary;
	private GText fDetails;

	public OutOfOfficeNodeContent(OutOfOfficeGadget parent, OutOfOfficeItem absence) {
		super(parent);
		fAbsence = absence;

		PlanOutlineResources resources = getOutlineResources();
		fTypeImage = new GImage(this, resources.getOutOfOfficeImage());

		// Resolved absences use the completed colour, and the summary and the details share this
		// colour.
		Color foreground = fAbsence.isResolved() ? resources.getItemCompletedColor() : resources.getSummaryColor();
		Font summaryFont = resources.getTextFonts().getNormalFont();

		String summary = absence.getHTMLSummary().getPlainText();
		// A blank or whitespace-only summary is replaced by a default message before the style
		// range is sized from its length.
		if (summary.trim().length() == 0) {
			summary = Messages.OutOfOfficeNodeContent_SUMMARY;
		}

		fSummary = new GText(this, SWT.NONE);
		fSummary.setTextStyleRanges(new TextStyleRange[] { new TextStyleRange(0, summary.length(), new TextStyle(summaryFont, foreground, null)) });
		fSummary.setText(summary);

		String absenceDetails = MessageFormat.format(Messages.OutOfOfficeNodeContent_DETAILS, new Object[] { fAbsence.getStart(), fAbsence.getEnd() });

		fDetails = new GText(this, SWT.NONE);
		fDetails.setTextStyleRanges(new TextStyleRange[] { new TextStyleRange(0, absenceDetails.length(), new TextStyle(null, foreground, null)) });
		fDetails.setText(absenceDetails.toString());
	}

	@Override
	public Object getElement() {
		return fAbsence;
	}

	@Override
	public int computeMinimalWidth() {
		PlanOutlineResources resources = getOutlineResources();
		int image = fTypeImage.computeMinimalWidth();
		int summary = fSummary.computeMinimalWidth();
		int details = showDetails() ? fDetails.computeMinimalWidth() : 0;
		return max(image + resources.getIconSummarySpacing() + summary, details);
	}

	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {

		int detailsWidth = 0;
		int startY = y;

		PlanOutlineResources resources = getOutlineResources();

		fTypeImage.layout(x, y, -1, -1);
		int tx = x + fTypeImage.getWidth() + resources.getIconSummarySpacing();

		// The summary gets the width left after the icon, and is laid out with that limit only if
		// its natural width is larger.
		int maxSummaryWidth = wHint - tx;
		if (fSummary.computeMaximumWidth() > maxSummaryWidth) {
			fSummary.layout(tx, y, maxSummaryWidth, -1);
		} else {
			fSummary.layout(tx, y, -1, -1);
		}

		fSummary.setMaximumWidth(maxSummaryWidth);

		boolean showDetails = showDetails();
		fDetails.setExclude(!showDetails);
		// The row height is the taller of icon and summary, so the details start below both.
		y += max(fTypeImage.getHeight(), fSummary.getHeight());

		if (showDetails) {
			y += resources.getDescriptionSpacing();
			// Details are indented by getImageWhiteSpace (2) and narrowed by the same amount, so
			// their right edge matches wHint.
			fDetails.layout(x + getImageWhiteSpace(), y, wHint - getImageWhiteSpace(), -1);
			y += fDetails.getHeight();
			detailsWidth = fDetails.getWidth();
		}

		// The width is never below wHint, and the returned height is the distance y moved from
		// startY.
		int width = max(wHint, fTypeImage.getWidth() + resources.getIconSummarySpacing() + fSummary.getWidth(), detailsWidth + getImageWhiteSpace());

		return new Point(width, y - startY);
	}

	@Override
	public PlanOutlineResources getOutlineResources() {
		return (PlanOutlineResources) super.getOutlineResources();
	}

	private IPlanOutlineSettings getPlanOutlineSettings() {
		return ((PlanItemOutline) getOutline()).getSettings();
	}

	private int getImageWhiteSpace() {
		return 2;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnId(int index) {
		// Only index 0 exists; any other index makes Assert.isLegal throw an
		// IllegalArgumentException.
		Assert.isLegal(index == 0);
		return "xxx.internal.problem.summary"; //$NON-NLS-1$
	}

	@Override
	public int getColumnWidth(int index) {
		Assert.isLegal(index == 0);
		return fSummary.computeMaximumWidth();
	}

	private boolean showDetails() {
		return true;
	}
}
