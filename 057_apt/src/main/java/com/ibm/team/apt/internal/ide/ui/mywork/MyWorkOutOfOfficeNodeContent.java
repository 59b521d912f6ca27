/*
 * Draws an out-of-office entry as an icon and a summary line, with an optional HTML details line
 * giving start and end below them. Whether the details appear is read from the parent
 * MyWorkOutOfOfficeGadget's show-details flag each time widths or layout are computed, so a change
 * to that flag takes effect on the next layout. Resolved entries are faded through a lower alpha,
 * and the single column reports the wider of summary and details.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GFadeableTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IColumnBasedGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GHTMLText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GImage;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextFonts;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;

/**
 * The content of a grouping gadget that represents an out of office time span.
 */
public class MyWorkOutOfOfficeNodeContent extends GFadeableTreeNodeContent implements IColumnBasedGadget {
	private OutOfOfficeItem fAbsence;
	private GImage fTypeImage;
	private GText fSummary;
	private GText fDetails;

	public MyWorkOutOfOfficeNodeContent(MyWorkOutOfOfficeGadget parent, OutOfOfficeItem absence) {
		super(parent);
		fAbsence = absence;
		MyWorkResources resources= getTimelineResources();
		fTypeImage = new GImage(this, resources.getOutOfOfficeImage());
		
		TextFonts fonts = resources.getTextFonts();
		Font summaryFont = fonts.getNormalFont();
		fSummary= new GText(this,SWT.NONE);
		fSummary.setFont(summaryFont);
		fSummary.setColor(resources.getSummaryColor());
		String summary=absence.getHTMLSummary().getPlainText();
		// A summary that is empty or only whitespace is replaced by the default label.
		if (summary.trim().length()==0)
			summary=Messages.MyWorkOutOfOfficeNodeContent_LABEL;
		fSummary.setText(summary);

		// Start and end are passed as arguments 0 and 1 of the description pattern.
		String absenceDetails = MessageFormat.format(Messages.MyWorkOutOfOfficeNodeContent_DESCRIPTION, fAbsence.getStart(), fAbsence.getEnd()); 
		fDetails = new GHTMLText(this);
		fDetails.setText(absenceDetails);
	}

	@Override
	public Object getElement() {
		return fAbsence;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}
	
	public String getColumnId(int index) {
		// Only one column exists, so any index but 0 fails with IllegalArgumentException.
		Assert.isLegal(index == 0);
		return "xxx.internal.problem.summary"; //$NON-NLS-1$
	}

	public int getColumnWidth(int index) {
		Assert.isLegal(index == 0);
		// Uses both texts' maximum widths whether or not the details are currently shown.
		return Math.max(fSummary.computeMaximumWidth(), fDetails.computeMaximumWidth());
	}
	
	@Override
	public int computeMinimalWidth() {
		MyWorkResources resources= getTimelineResources();
		int image = fTypeImage.computeMinimalWidth();
		int summary = fSummary.computeMinimalWidth();
		int details = showDetails() ? fDetails.computeMinimalWidth() : 0;
		// E.g. icon 16, spacing 4, summary 100 and shown details 150 give max(120, 150) = 150.
		return max(image + resources.getIconSummarySpacing() + summary, details);
	}

	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		int startY = y;
		int detailsWidth = 0;
		MyWorkResources resources= getTimelineResources();

		fTypeImage.layout(x, y, -1, -1);
		int tx = x + fTypeImage.getWidth() + resources.getIconSummarySpacing();
		// Space left for the summary to the right of the icon, e.g. wHint 300, x 10, icon 16 and
		// spacing 4 give tx 30 and 270; the summary is laid out at that width only when its
		// natural width would exceed it.
		int maxSummaryWidth = wHint - tx;
		if (fSummary.computeMaximumWidth() > maxSummaryWidth) {
			fSummary.layout(tx, y, maxSummaryWidth, -1);
		} else {
			fSummary.layout(tx, y, -1, -1);
		}
		fSummary.setMaximumWidth(maxSummaryWidth);
		
		boolean showDetails = showDetails();
		fDetails.setExclude(!showDetails);
		// The next line starts below the taller of icon and summary.
		y += max(fTypeImage.getHeight(), fSummary.getHeight());
		if (showDetails) {
			y += resources.getDescriptionSpacing();
			// Details start 2 pixels in from x and are given the full wHint.
			fDetails.layout(x + getImageWhiteSpace(), y, wHint, -1);
			y += fDetails.getHeight();
			detailsWidth = fDetails.getWidth();
		}
		
		// Width is at least wHint and also covers the icon-plus-summary row and the indented
		// details.
		int width = max(wHint, fTypeImage.getWidth() + resources.getIconSummarySpacing() + fSummary.getWidth(), detailsWidth + getImageWhiteSpace());
		return new Point(width, y - startY);
	}
	
	private MyWorkResources getTimelineResources() {
		return (MyWorkResources) getOutlineResources();
	}
	
	private int getImageWhiteSpace() {
		return 2;
	}
	
	@Override
	protected int getAlphaValue() {
		// Resolved entries are drawn at alpha 120 out of 255, others fully opaque.
		return fAbsence.isResolved() ? 120 : 255;
	}
	
	@Override
	protected Color getBackgroundColor() {
		return getOutline().getBackground();
	}
	
	private boolean isExpanded()
	{
		return ((MyWorkOutOfOfficeGadget)getParent()).isShowDetails();		
	}
	
	/**
	 * @return whether the details are supposed to be shown
	 */
	private boolean showDetails() {
		return isExpanded();
	}

	
}
