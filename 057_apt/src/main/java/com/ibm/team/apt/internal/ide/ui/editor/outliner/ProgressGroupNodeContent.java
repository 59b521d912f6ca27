package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupNodeContent;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GProgressBar;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.graphics.Point;

/**
 * A tree node content that displays progress information. This can be used for group elements only.
 */
public class ProgressGroupNodeContent extends GroupNodeContent {

	private GProgressBar fProgressBar;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param parent	The parent node.
	 * @param groupEntry	The group entry to maintain and display progress information for.
	 */
	public ProgressGroupNodeContent(GTreeNode parent, IViewEntry<? extends GroupElement> groupEntry) {
		super(parent, groupEntry, groupEntry.getElement().getLabel());
		
		IProgressInformation progressInformation  = getProgressInformation(groupEntry);
		// The progress information must implement IScriptableProxy, or this cast throws.
		IProgressLabelProvider labelProvider = ProgressIDE.newLabelProvider(
		((IScriptableProxy)progressInformation).getScriptEnvironment(), groupEntry); 
		
		this.fProgressBar = new GProgressBar(this, labelProvider, progressInformation);
	}

	@Override
	public int computeMinimalWidth() {
		PlanOutlineResources resources = getPlanOutlineResources();
		int mw = super.computeMinimalWidth();
		// The minimal width is the label width plus two spaces plus the bar width, e.g. 120 + 2 *
		// 4 + 60 = 188.
		return mw + 2 * resources.getSpaceWidth() + fProgressBar.computeMinimalWidth();
	}

	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {

		Point parent = super.arrangeContent(x, y, wHint, hHint);

		PlanOutlineResources resources = getPlanOutlineResources();

		// layout the progress bar
		fProgressBar.layout(x, y, -1, -1);

		// align progress bar to the right edge, or behind the labels without a width hint
		fProgressBar.move(wHint != -1 ? max(0, wHint - fProgressBar.getWidth()) : x + parent.x, 0);

		final int barHeight = fProgressBar.getHeight();
		// When the labels and the bar have equal height, nothing is shifted.
		if (parent.y > barHeight) {
			// If there are more lines in the status label than the progress bar
			// claims: center the progress bar to the first line of the status label.
			final int visualFrontHeight = barHeight - fProgressBar.computeTopSpacing();
			// Example: label height 40, bar height 20, top spacing 4 gives a visual height of 16
			// and an offset of (40 - 16) / 2 - 4 = 8. Negative offsets are clamped to 0.
			final int delta = max(0, (parent.y - visualFrontHeight) / 2 - fProgressBar.computeTopSpacing());
			fProgressBar.move(0, delta);
		} else if (barHeight > parent.y) {
			// if the progress bar is higher than the labels: move the
			// status label down by the difference
			fStatusLabel.move(0, barHeight - parent.y);
		}

		// The result is never smaller than the hints. Its height covers both the labels and the
		// bar.
		return new Point(max(wHint, max(fNameLabel.getWidth(), fStatusLabel.getWidth()) + 2 * resources.getSpaceWidth() + fProgressBar.getWidth()), max(hHint, parent.y, barHeight));
	}

}
