/*
 * Builds the header content of a group node as a name label stacked above a status label that
 * shows closed and open counts. The counts are read once, during construction, from the entry's
 * progress information. That information comes from an IProgressComputer set as an option on the
 * PlanViewModel, or else from a default instance created through the script engine. Layout places
 * the two labels one under the other and sizes the content to the wider label.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.internal.client.progress.ProgressScriptEnvironment;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.progress.IProgressComputer;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

public abstract class GroupNodeContent extends GTreeNodeContent {

	protected GLabel fNameLabel;
	protected GLabel fStatusLabel;
	
	/**
	 * These private counts are only assigned in the constructor, so they do not follow later
	 * changes in progress.
	 */
	private int fOpen, fClosed;
	
	private Insets fInsets;

	protected GroupNodeContent(GTreeNode parent, IViewEntry<? extends GroupElement> entry, String name) {
		super(parent);
		PlanOutlineResources or = getPlanOutlineResources();
		fNameLabel = new GLabel(this, name, 64);
		fNameLabel.setColor(or.getGroupTextColor());
		fNameLabel.setFont(or.getGroupTextFont());
		fNameLabel.setReturnParentElement(true);
		// getOpenCloseCount is called from inside the constructor, so an override runs before the
		// subclass's own field initializers have run.
		int[] resolvedOpenCloseCount = getOpenCloseCount(entry);
		fOpen = resolvedOpenCloseCount[0];
		fClosed = resolvedOpenCloseCount[1];
		// The counts are bound closed first, so the message pattern receives closed as {0} and
		// open as {1}.
		fStatusLabel = new GLabel(this, NLS.bind(Messages.GroupNodeContent_CLOSED_OPEN_COUNT, fClosed, fOpen), 64);
		fStatusLabel.setColor(or.getGroupTextColor());
		fStatusLabel.setFont(or.getGroupStatusFont());
		fInsets = new Insets(3, 5, 3, 5);
	}
	
	/**
	 * The model must be a PlanViewModel. If the option is null or not an IProgressComputer, a new
	 * default progress object is created in a fresh progress script environment.
	 */
	protected IProgressInformation getProgressInformation(IViewEntry<?> viewEntry) {
		PlanViewModel model = ((PlanViewModel) viewEntry.getModel());
		Object o = model.getOption(IProgressComputer.class);
		if(o instanceof IProgressComputer) {
			return ((IProgressComputer) o).getProgress(viewEntry);
		}
		return (IProgressInformation) ScriptUtilities.newInstance(
				ProgressScriptEnvironment.createScriptEnvironment(), IProgressInformation.class,
				"com.ibm.team.apt.shared.client.internal.progress.ProgressInformation"); //$NON-NLS-1$
	}
	
	/**
	 * Returns a two-element array with the open count at index 0 and the closed count at index 1,
	 * the order the constructor reads.
	 */
	protected int[] getOpenCloseCount(IViewEntry<? extends GroupElement> entry) {
		IProgressInformation pi = getProgressInformation(entry);
		return new int[] {pi.getOpenCount(), pi.getCloseCount()};
	}
	
	@Override
	public Insets getInsets() {
		return fInsets;
	}
	
	@Override
	public int computeMinimalWidth() {
		// The labels are stacked, so the minimal width is the wider of the two.
		return max(fNameLabel.computeMinimalWidth(), fStatusLabel.computeMinimalWidth());
	}
	
	@Override
	protected Point arrangeContent(int x, int y, int minWidth, int minHeight) {
		// The status label is laid out directly below the name label. For a name label of width 80
		// and height 12, a status label of width 50 and height 10, and minWidth 100, the result is
		// (100, 22).
		fNameLabel.layout(x, y, -1, -1);
		y+= fNameLabel.getHeight();
		fStatusLabel.layout(x, y, -1, -1);
		return new Point(max(minWidth, fNameLabel.getWidth(), fStatusLabel.getWidth()), fNameLabel.getHeight() + fStatusLabel.getHeight());
	}
	
	public int getOpenCount() {
		return fOpen;
	}
	
	public int getClosedCount() {
		return fClosed;
	}

	protected PlanOutlineResources getPlanOutlineResources() {
		return (PlanOutlineResources) getOutlineResources();
	}
	
	/**
	 * Returns the largest FontData height of the font. A null font falls back to the normal text
	 * font, and a font with no FontData gives 0.
	 */
	protected int height(Font font) {
		if (font == null) {
			PlanOutlineResources or = getPlanOutlineResources();
			font = or.getTextFonts().getNormalFont();
		}
		int height = 0;
		for (FontData fontData : font.getFontData()) {
			height = Math.max(height, fontData.getHeight());
		}
		return height;
	}

}
