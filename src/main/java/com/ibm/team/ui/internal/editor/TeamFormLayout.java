package com.ibm.team.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The default team form layout.
 * 
 */
public class TeamFormLayout implements ITeamFormLayout {
	
	/**
	 * Either one column guide (horizontal) with one cell per row, or one row guide (vertical) with
	 * one cell per control in that row. Empty cells hold null.
	 */
	private static class InternalGuide {
		
		/**
		 * Each control is indented by fMaxOffset minus its own offset. For example, offsets 3 then
		 * 6 leave the first control at indent 3 and the second at 0.
		 */
		private int fMaxOffset = 0;
		private List<Control> fControls = new ArrayList<Control>();
		private boolean fHorizontal;
		
		public InternalGuide(int initialCells, boolean horizontal) {
			fHorizontal = horizontal;
			for (int i = 0; i < initialCells; i++) {
				addCell();
			}
		}
		
		/**
		 * Put the given control in the last cell of this guide.
		 * May update the indent of existing controls in this guide and updates
		 * the indent of the given control.
		 * 
		 * @param control the control
		 * @param layoutData the layout data for the control
		 */
		public void putControl(Control control, TeamFormData layoutData) {
			// The caller must add a fresh empty cell first, because each cell takes one control.
			Assert.isTrue(fControls.get(fControls.size() - 1) == null);
			int offset = fHorizontal ? layoutData.getHorizOffset(control) : layoutData.getVertOffset(control);
			if (offset > fMaxOffset) {
				int delta = offset - fMaxOffset;
				for (Control current : fControls) {
					if (current != null) {
						GridData data = (GridData)current.getLayoutData();
						if (fHorizontal)
							data.horizontalIndent += delta;
						else
							data.verticalIndent += delta;
					}
				}
				fMaxOffset = offset;
			}
			GridData data = (GridData)control.getLayoutData();
			if (fHorizontal)
				data.horizontalIndent = fMaxOffset - offset;
			else
				data.verticalIndent = fMaxOffset - offset;
			fControls.set(fControls.size() - 1, control);
		}
		
		/**
		 * Adds another cell to this guide
		 */
		public void addCell() {
			fControls.add(null);
		}
		
		/**
		 * Gets the controls in this guide.
		 */
		public List<Control> getControls() {
			// The live list, not a copy.
			return fControls;
		}
	}
	
	private static final String LAYOUT_KEY = TeamFormLayout.class.getName() + "_layout"; //$NON-NLS-1$
	/**
	 * Sentinel id for fill and filler labels, and it always maps to column 0.
	 */
	private static final String NULL_GUIDE = TeamFormLayout.class.getName() + "_null"; //$NON-NLS-1$
	
	/**
	 * Creates a new layout and sets the layout on the given composite in the process.
	 * 
	 * @param composite the composite
	 * @param configuration the configuration
	 */
	public static ITeamFormLayout createLayout(Composite composite, ITeamFormConfiguration configuration) {
		return new TeamFormLayout(composite, (TeamFormConfiguration) configuration);
	}
	
	/**
	 * Gets the layout on the given composite.
	 * 
	 * @param composite the composite
	 * @return the layout or <code>null</code>
	 */
	public static ITeamFormLayout getLayout(Composite composite) {
		Object data = composite.getData(LAYOUT_KEY);
		return (data instanceof ITeamFormLayout) ? (ITeamFormLayout)data : null; 
	}
	
	private Composite fContainer;
	private TeamFormConfiguration fConfiguration;
	private List<InternalGuide> fHorizGuides = new ArrayList<InternalGuide>();
	private Map<String, Integer> fHorizGuideIndices = new HashMap<String, Integer>();
	/**
	 * MAX_VALUE means no row is open, so the next add starts a new row.
	 */
	private int fLastHorizIndex = Integer.MAX_VALUE;
	private List<InternalGuide> fVertGuides = new ArrayList<InternalGuide>();
	
	private TeamFormLayout(Composite container, TeamFormConfiguration configuration) {
		fContainer = container;
		fConfiguration = configuration;
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		container.setData(LAYOUT_KEY, this);
	}
	
	public void fill(Control control, boolean stretchHorizontally, boolean stretchVertically) {
		Assert.isTrue(fContainer == control.getParent());
		add(control, NULL_GUIDE, new TeamFormData(new GridData(SWT.FILL, SWT.FILL, stretchHorizontally, stretchVertically)));
	}
	
	public void add(Control control, String guideId, ITeamFormData layoutData) {
		TeamFormLayouts.setLayoutData(control, layoutData);
		add(control, guideId);
	}
	
	public void add(Control control, String guideId) {
		Assert.isTrue(fContainer == control.getParent());
		TeamFormData layoutData = (TeamFormData)TeamFormLayouts.getLayoutData(control);
		if (layoutData == null) {
			// Controls without team form data get SINGLE_LINE_FIXED.
			layoutData = (TeamFormData) ITeamFormData.SINGLE_LINE_FIXED;
			TeamFormLayouts.setLayoutData(control, layoutData);
		}
		Integer index;
		// In a horizontal configuration each control goes into the column after the previous one,
		// and getIndex is never consulted. All controls therefore stay in one row.
		if (fConfiguration.isHorizontal()) {
			if (fLastHorizIndex == Integer.MAX_VALUE) {
				index = Integer.valueOf(0);
			} else {
				index = Integer.valueOf(fLastHorizIndex + 1);
			}
			addGuide(guideId, index);
		} else {
			// A guide id keeps the column it got on first use.
			index = fHorizGuideIndices.get(guideId);
			if (index == null) {
				if (NULL_GUIDE.equals(guideId)) {
					index = Integer.valueOf(0);
				} else {
					index = Integer.valueOf(fConfiguration.getIndex(guideId));
				}
				// Ids unknown to the configuration get a new column at the right.
				if (index.intValue() == -1)
					index = fHorizGuides.size();
				addGuide(guideId, index);
			}
		}
		// a new row that starts past the first guide gets an invisible filler in front
		if (index.intValue() <= fLastHorizIndex && index.intValue() > 0) {
			// The filler is added as the row's first control, so the code below cuts its span to
			// reach exactly up to this control's column. moveAbove places it before the control in
			// GridLayout's child order.
			Label filler = new Label(fContainer, SWT.NONE);
			filler.setVisible(false);
			filler.moveAbove(control);
			add(filler, NULL_GUIDE, ITeamFormData.SINGLE_LINE_FIXED);
		}
		// An index not past the last used column opens a new row. The filler add may already have
		// opened it and moved fLastHorizIndex to 0.
		if (index.intValue() <= fLastHorizIndex) {
			for (InternalGuide guide : fHorizGuides) {
				guide.addCell();
			}
			fVertGuides.add(new InternalGuide(0, false));
		} else {
			// Same row: the previous control's span is cut back to end just before this column.
			// For example, at column 1 with a new control at 3, the span becomes 2.
			InternalGuide last = fHorizGuides.get(fLastHorizIndex);
			List<Control> controls = last.getControls();
			Control lastControl = controls.get(controls.size() - 1);
			Assert.isNotNull(lastControl);
			((GridData)lastControl.getLayoutData()).horizontalSpan = index.intValue() - fLastHorizIndex;
		}
		
		GridData data = layoutData.getGridData();
		control.setLayoutData(data);
		InternalGuide horizGuide = fHorizGuides.get(index);
		horizGuide.putControl(control, layoutData);
		InternalGuide vertGuide = fVertGuides.get(fVertGuides.size() - 1);
		vertGuide.addCell();
		vertGuide.putControl(control, layoutData);
		// The control spans to the last column. For example, 4 columns with index 1 gives a span
		// of 3, until a later control in the row shrinks it.
		data.horizontalSpan = fHorizGuides.size() - index.intValue();
		fLastHorizIndex = index.intValue();
	}

	/**
	 * Records the guide at the given index and adds columns if the index lies beyond the existing guides.
	 * 
	 * @param guideId the id of the guide
	 * @param index the index of the existing or new guide
	 */
	private void addGuide(String guideId, int index) {
		fHorizGuideIndices.put(guideId, index);
		int columns = index + 1;
		if (columns > fHorizGuides.size()) {
			// All column guides hold the same number of cells, so column 0 gives the row count.
			int rows = 0;
			if (fHorizGuides.size() > 0)
				rows = fHorizGuides.get(0).getControls().size();
			// In each row the rightmost control is widened over the new columns, so the row still
			// reaches the last column.
			for (int row = 0; row < rows; row++) {
				Control lastControl = null;
				for (ListIterator<InternalGuide> iter = fHorizGuides.listIterator(fHorizGuides.size()); iter.hasPrevious();) {
					lastControl = iter.previous().getControls().get(row);
					if (lastControl != null)
						break;
				}
				if (lastControl != null)
					((GridData)lastControl.getLayoutData()).horizontalSpan += columns - fHorizGuides.size();
			}
			while (fHorizGuides.size() < columns) {
				// New columns get one empty cell per existing row, which keeps the cell counts
				// equal.
				fHorizGuides.add(new InternalGuide(rows, true));
			}
			((GridLayout)fContainer.getLayout()).numColumns = fHorizGuides.size();
		}
	}
	
	/**
	 * Ends the current row. It has no effect in a horizontal configuration.
	 */
	public void nextGuide() {
		if (!fConfiguration.isHorizontal())
			fLastHorizIndex = Integer.MAX_VALUE;
	}

	public Composite getContainer() {
		return fContainer;
	}

	public int getNumberOfVerticalGuides() {
		return fVertGuides.size();
	}

}
