/*
 * Describes how a control sits in a team form: a base GridData, horizontal and vertical offsets,
 * and a flag that adds the font's ascent and leading to the vertical offset. Instances are
 * immutable. Each modifier returns this when nothing changes, or a new instance otherwise. The
 * GridData is copied before any field changes and before it is handed out. Shared constants are
 * derived from three base instances by addOffset. setLayoutData and getLayoutData store an
 * instance on a control under a private data key.
 */
package com.ibm.team.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * The grid data used by team forms.
 * 
 */
public class TeamFormData implements ITeamFormData {
	
	/**
	 * These are evaluated once at class load. On platforms other than these two both are false, so
	 * each ternary below takes its last value; for example, READ_ONLY_COMBO gets offsets of 4 and
	 * 4.
	 */
	private static boolean GTK = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
	private static boolean CARBON = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	
	private static final int COMBO_HORIZ_OFFSET = 4;
    private static final int COMBO_VERT_OFFSET = 3;
    private static final int READ_ONLY_COMBO_HORIZ_OFFSET = GTK ? 8 : CARBON ? 13 : 4;
    private static final int READ_ONLY_COMBO_VERT_OFFSET = GTK ? 5 : CARBON ? 6 : 4;
    public static final int HORIZ_BORDER_OFFSET = 4;
    private static final int LABEL_HORIZ_OFFSET = 0;
    private static final int LABEL_VERT_OFFSET = 0;
    private static final int HYPERLINK_HORIZ_OFFSET = CARBON ? 2 : 1;
    private static final int HYPERLINK_VERT_OFFSET = 1;
    private static final int BUTTON_HORIZ_OFFSET = 6;
    private static final int BUTTON_VERT_OFFSET = GTK ? 7 : 5;
    private static final int RADIO_HORIZ_OFFSET = 5;
    private static final int RADIO_VERT_OFFSET = 1;
    private static final int CHECKBOX_HORIZ_OFFSET = 4;
    private static final int CHECKBOX_VERT_OFFSET = 1; 
    private static final int STYLED_TEXT_HORIZ_OFFSET = 0;
    private static final int STYLED_TEXT_VERT_OFFSET = 0;
    private static final int TEXT_HORIZ_OFFSET = 3;
    private static final int TEXT_VERT_OFFSET = GTK ? 2: (CARBON ? 1 : 0);
    private static final int LIST_HORIZ_OFFSET = 2;
    private static final int LIST_VERT_OFFSET = 0;
    private static final int BORDERED_LIST_HORIZ_OFFSET = 4;
    private static final int BORDERED_LIST_VERT_OFFSET = 2;
    
	/**
	 * The three bases start with zero offsets and the font offset on. They differ only in vertical
	 * alignment and grab flags, and the vertical grab flag decides isFixedHeight.
	 */
	public static final ITeamFormData SINGLE_LINE_FIXED = new TeamFormData(new GridData(SWT.FILL, SWT.TOP, false, false));
	public static final ITeamFormData SINGLE_LINE_GROW = new TeamFormData(new GridData(SWT.FILL, SWT.TOP, true, false));
	public static final ITeamFormData MULTI_LINE_GROW = new TeamFormData(new GridData(SWT.FILL, SWT.FILL, true, true));

	/**
	 * Static fields initialize in textual order, so these must stay below the bases and the
	 * platform-dependent offsets. With offsets 0 and 0, addOffset returns the receiver, so LABEL
	 * is the same object as SINGLE_LINE_FIXED; likewise SINGLE_LINE_STYLED_TEXT is
	 * SINGLE_LINE_GROW.
	 */
	public static final ITeamFormData LABEL = SINGLE_LINE_FIXED.addOffset(LABEL_HORIZ_OFFSET, LABEL_VERT_OFFSET);
	public static final ITeamFormData HYPERLINK = SINGLE_LINE_FIXED.addOffset(HYPERLINK_HORIZ_OFFSET, HYPERLINK_VERT_OFFSET);
	public static final ITeamFormData BUTTON = SINGLE_LINE_FIXED.addOffset(BUTTON_HORIZ_OFFSET, BUTTON_VERT_OFFSET);
	public static final ITeamFormData RADIO = SINGLE_LINE_FIXED.addOffset(RADIO_HORIZ_OFFSET, RADIO_VERT_OFFSET);
	public static final ITeamFormData CHECKBOX = SINGLE_LINE_FIXED.addOffset(CHECKBOX_HORIZ_OFFSET, CHECKBOX_VERT_OFFSET);
	public static final ITeamFormData COMBO = SINGLE_LINE_FIXED.addOffset(COMBO_HORIZ_OFFSET, COMBO_VERT_OFFSET);
	public static final ITeamFormData READ_ONLY_COMBO = SINGLE_LINE_FIXED.addOffset(READ_ONLY_COMBO_HORIZ_OFFSET, READ_ONLY_COMBO_VERT_OFFSET);
	public static final ITeamFormData SINGLE_LINE_TEXT = SINGLE_LINE_GROW.addOffset(TEXT_HORIZ_OFFSET, TEXT_VERT_OFFSET);
	public static final ITeamFormData SINGLE_LINE_READONLY_TEXT = SINGLE_LINE_FIXED.addOffset(TEXT_HORIZ_OFFSET, TEXT_VERT_OFFSET);
	public static final ITeamFormData MULTI_LINE_TEXT = MULTI_LINE_GROW.addOffset(TEXT_HORIZ_OFFSET, TEXT_VERT_OFFSET);
	public static final ITeamFormData SINGLE_LINE_STYLED_TEXT = SINGLE_LINE_GROW.addOffset(STYLED_TEXT_HORIZ_OFFSET, STYLED_TEXT_VERT_OFFSET);
	public static final ITeamFormData MULTI_LINE_STYLED_TEXT = MULTI_LINE_GROW.addOffset(STYLED_TEXT_HORIZ_OFFSET, STYLED_TEXT_VERT_OFFSET);
	public static final ITeamFormData LIST = MULTI_LINE_GROW.addOffset(LIST_HORIZ_OFFSET, LIST_VERT_OFFSET);
	public static final ITeamFormData BORDERED_LIST = MULTI_LINE_GROW.addOffset(BORDERED_LIST_HORIZ_OFFSET, BORDERED_LIST_VERT_OFFSET);
	/**
	 * Grows horizontally but not vertically, so isFixedHeight is true even though it uses list
	 * offsets.
	 */
	public static final ITeamFormData FIXED_LIST = SINGLE_LINE_GROW.addOffset(LIST_HORIZ_OFFSET, LIST_VERT_OFFSET);
	public static final ITeamFormData FIXED_BORDERED_LIST = SINGLE_LINE_GROW.addOffset(BORDERED_LIST_HORIZ_OFFSET, BORDERED_LIST_VERT_OFFSET);
	
	private static final String LAYOUT_DATA_KEY = TeamFormData.class.getName() + "_layoutData"; //$NON-NLS-1$
	
	/**
	 * Gets the layout data for the given control.
	 * 
	 * @param control the control
	 * @return the layout data or <code>null</code>
	 */
	public static ITeamFormData getLayoutData(Control control) {
		// Reads the value stored by setLayoutData under the private key, not the control's SWT
		// layout data; anything else stored there yields null.
		Object data = control.getData(LAYOUT_DATA_KEY);
		if (data instanceof ITeamFormData)
			return (ITeamFormData)data;
		return null;
	}
	
	/**
	 * Sets the layout data for the given control.
	 * 
	 * @param control the control
	 * @param layoutData the layout data (must be an instance of {@link TeamFormData})
	 */
	public static void setLayoutData(Control control, ITeamFormData layoutData) {
		// Checked before setData, so it reflects the control's state before this call.
		boolean update = TeamFormLayouts.getLayoutData(control) != null;
		control.setData(LAYOUT_DATA_KEY, layoutData);
		if (update) {
			Object data = control.getLayoutData();
			// Only the six fields copied by update are written, in place, into the control's
			// existing GridData; its indents and span stay as they are. A layoutData that is not a
			// TeamFormData fails the cast here.
			if (data instanceof GridData)
				update(((TeamFormData)layoutData).fGridData, (GridData)data);
		}
	}

	/**
	 * Shared by every instance derived through addOffset, addVertFontOffset and the max methods.
	 * No method here writes to it: setIgnore and setWidthHint copy it first, and getGridData hands
	 * out a copy.
	 */
	private GridData fGridData;
	private int fHorizOffset;
	private int fVertOffset;
	private boolean fAddVertFontOffset;

	TeamFormData(GridData baseData) {
		this(baseData, 0, 0, true);
	}

	private TeamFormData(GridData baseData, int horizOffset, int vertOffset, boolean addVertFontOffset) {
		fGridData = baseData;
		fHorizOffset = horizOffset;
		fVertOffset = vertOffset;
		fAddVertFontOffset = addVertFontOffset;
	}
	
	/**
	 * Offsets accumulate. On platforms other than GTK, SINGLE_LINE_FIXED (0, 0) plus (6, 5) gives
	 * BUTTON (6, 5), and BUTTON.addOffset(1, 1) gives (7, 6).
	 */
	public ITeamFormData addOffset(int horizOffset, int vertOffset) {
		if (horizOffset == 0 && vertOffset == 0)
			return this;
		return new TeamFormData(fGridData, fHorizOffset + horizOffset, fVertOffset + vertOffset, fAddVertFontOffset);
	}
	
	public ITeamFormData addVertFontOffset(boolean addVertFontOffset) {
		if (fAddVertFontOffset == addVertFontOffset)
			return this;
		return new TeamFormData(fGridData, fHorizOffset, fVertOffset, addVertFontOffset);
	}
	
	/**
	 * Keeps this instance's horizontal offset; only the vertical offset takes the larger value.
	 * Assert.isTrue fails when the two font flags differ, and a non-TeamFormData argument fails
	 * the cast.
	 */
	public ITeamFormData maxVertOffset(ITeamFormData other) {
		TeamFormData internal = (TeamFormData)other;
		Assert.isTrue(fAddVertFontOffset == internal.fAddVertFontOffset);
		if (fVertOffset == internal.fVertOffset)
			return this;
		return new TeamFormData(fGridData, fHorizOffset, Math.max(fVertOffset, internal.fVertOffset), fAddVertFontOffset);
	}
	
	public ITeamFormData maxOffset(ITeamFormData other) {
		TeamFormData internal = (TeamFormData)other;
		Assert.isTrue(fAddVertFontOffset == internal.fAddVertFontOffset);
		if (fHorizOffset == internal.fHorizOffset && fVertOffset == internal.fVertOffset)
			return this;
		return new TeamFormData(fGridData, Math.max(fHorizOffset, internal.fHorizOffset), Math.max(fVertOffset, internal.fVertOffset), fAddVertFontOffset);
	}
	
	public ITeamFormData setIgnore(boolean ignore) {
		if (ignore == fGridData.exclude)
			return this;
		GridData gridData = copy(fGridData);
		gridData.exclude = ignore;
		return new TeamFormData(gridData, fHorizOffset, fVertOffset, fAddVertFontOffset);
	}
	
	public ITeamFormData setWidthHint(int widthHint) {
		if (widthHint == fGridData.widthHint)
			return this;
		GridData gridData = copy(fGridData);
		gridData.widthHint = widthHint;
		return new TeamFormData(gridData, fHorizOffset, fVertOffset, fAddVertFontOffset);
	}
	
	public GridData getGridData() {
		return copy(fGridData);
	}
	
	public int getHorizOffset(Control control) {
		return fHorizOffset;
	}
	
	/**
	 * Creates and disposes a GC on every call to read the control's current font metrics. With the
	 * font flag on, a vertical offset of 1, an ascent of 12 and a leading of 2 give 15.
	 */
	public int getVertOffset(Control control) {
		if (!fAddVertFontOffset)
			return fVertOffset;
		GC gc = new GC(control);
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		return fVertOffset + fontMetrics.getAscent() + fontMetrics.getLeading();
	}
	
	public boolean isFixedHeight() {
		return !fGridData.grabExcessVerticalSpace;
	}
	
	/**
	 * Starts from a default GridData, so fields that update does not copy, such as spans, indents
	 * and height hints, keep their defaults.
	 */
	private static GridData copy(GridData original) {
		GridData copy = new GridData();
		update(original, copy);
		return copy;
	}
	
	private static void update(GridData source, GridData target) {
		target.horizontalAlignment = source.horizontalAlignment;
		target.verticalAlignment = source.verticalAlignment;
		target.grabExcessHorizontalSpace = source.grabExcessHorizontalSpace;
		target.grabExcessVerticalSpace = source.grabExcessVerticalSpace;
		target.widthHint = source.widthHint;
 		target.exclude = source.exclude;
	}

}
