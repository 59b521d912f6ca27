/*
 * Draws an interactive risk matrix for a work item editor on an SWT canvas, with one column per
 * impact literal and one row per probability literal. Each cell is shaded by the product of the
 * two literals' numeric suffixes, and the cell matching the work item's current impact and
 * probability shows one character of its precision literal. setInput stores the working copy and
 * schedules a background job that loads the three attributes and their value sets into shared
 * fields, then a UI job repaints. Clicks write a new impact and probability into the working copy,
 * and work item change events refresh the selected values and trigger another repaint.
 */
package com.ibm.team.tpt.ide.ui.risk.internal.resource.widgets;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.tpt.ide.ui.Activator;
import com.ibm.team.tpt.ide.ui.risk.internal.util.GCState;
import com.ibm.team.tpt.ide.ui.risk.internal.util.Messages;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

/**
 * Widgets are built in createContent, bound to a work item in setInput and released in dispose;
 * painting depends on fields filled asynchronously after setInput.
 */
public class RiskMatrixPart extends PresentationPart {

	/**
	 * Listener class to be notified on work item changes
	 */
	private class WorkItemListener implements IWorkItemListener {

		/*
		 * (non-Javadoc)
		 * @see
		 * com.ibm.team.workitem.client.IWorkItemListener#workItemAttributeChanged
		 * (com.ibm.team.workitem.client.WorkItemChangeEvent)
		 */
		public void workItemAttributeChanged(WorkItemChangeEvent event) {

			String[] changedAttributes = event.getChangedAttributes();
			// Only attribute changes are handled; dependency changes are ignored by the empty
			// method below.
			performOnAttributeChange(event, changedAttributes);

		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.ibm.team.workitem.client.IWorkItemListener#workItemAttributeDependencyChanged
		 * (com.ibm.team.workitem.client.WorkItemChangeEvent)
		 */
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}
	}

	// this value is actually 80 * 60. It defines the threshold value
	// for the red cells.
	private final int RED_CELL_THRESHOLD = 4800;

	// this value is actually 1601, it defined the threshold value
	// for the yellow cells;
	private final int GREEN_CELL_THRESHOLD = 1601;
	/**
	 * Sentinel returned by getLastIntSegment when no number can be parsed; createAttributeValueSet
	 * drops literals that map to it.
	 */
	private final int INVALID_IDENTIFIER_VALUE = -1;
	/**
	 * Literals whose numeric suffix exceeds this are left out of the matrix axes.
	 */
	private final int IDENTIFIER_MAX_VALUE = 100;

	/**
	 * Margin around the loading text, used both when sizing the canvas and when drawing the text.
	 */
	private static final int TEXT_MARGIN = 10;
	private static final int ERR_MARGIN = 25;

	private final String RISK_IMPACT_IDENTIFIER = "com.ibm.team.workitem.workItemType.risk.impact"; //$NON-NLS-1$
	private final String RISK_PROBABILITY_IDENTIFIER = "com.ibm.team.workitem.workItemType.risk.probability"; //$NON-NLS-1$
	private final String RISK_PRECISION_IDENTIFIER = "com.ibm.team.workitem.workItemType.risk.precision"; //$NON-NLS-1$

	private WorkItemListener fWorkItemListener = new WorkItemListener();
	private WorkItemWorkingCopy fWorkingCopy;

	private IAttribute fImpactAttribute;
	private IAttribute fProbabilityAttribute;
	private IAttribute fPrecisionAttribute;

	/**
	 * Both axis arrays stay null until the fetch job finds at least one usable literal; painting,
	 * sizing and clicks all check for null first.
	 */
	private Object fImpactArray[] = null;
	private Object fProbabilityArray[] = null;
	private Identifier<?> fImpactSelectedValue = null;
	private Identifier<?> fProbabilitySelectedValue = null;
	private Identifier<?> fPrecisionSelectedValue = null;

	private IEnumeration<?> fPrecisionList = null;
	/**
	 * Set by getPrecisionName and read by the mouse track listener to show the full literal name
	 * as a tooltip.
	 */
	private ILiteral fPrecisionLiteral = null;
	private Composite fLabelArea = null;

	private Canvas fCvsMatrix;

	private static Color fThemeColor;
	private static Color fWhiteColorCell;

	/**
	 * One-character mark drawn in the selected cell; while it is null the canvas shows an error
	 * message instead of the matrix.
	 */
	private String fPrecisionMarkValue = null;
	/**
	 * Progress monitors held so dispose can cancel a job that is still running.
	 */
	private IProgressMonitor fCreateMatrixMonitor;
	private IProgressMonitor fRedrawMatrixMonitor;

	/**
	 * Every Color created while painting cells is kept here so dispose can release it.
	 */
	ArrayList<Color> fColorList = new ArrayList<Color>();

	/**
	 * Cell size and average character width are recomputed on each paint by setGCProperties and
	 * reused by the drawing and hit-testing code.
	 */
	private int fCellDimension = 0;
	private int fCharWidth = 0;
	private static final int MIN_CELL_WIDTH = 13;
	private static final int OFFSET_1 = 2;
	private static final int OFFSET_2 = 3;
	private static final int OFFSET_3 = 8;

	/**
	 * Origin of the most recently marked cell, used for tooltip hit testing; it stays 0,0 until a
	 * mark has been drawn.
	 */
	private int fLastXPosition = 0;
	private int fLastYPosition = 0;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#createContent(com.ibm.team.ui.editor.ITeamFormLayout)
	 */
	public void createContent(ITeamFormLayout formLayout) {

		// createContent needs both the layout and the editor site, whose toolkit supplies colors
		// and widget adaptation.
		Assert.isNotNull(formLayout);
		Assert.isNotNull(getSite());

		final FormToolkit toolkit = ((WorkItemEditorToolkit) getSite().getToolkit());
		Composite parent = formLayout.getContainer();

		// composite to display risk impact and risk probability label
		// values.
		fLabelArea = toolkit.createComposite(parent, SWT.NONE);

		// composite to display the matrix
		GridLayout layout = new GridLayout();
		// Zero margins and spacing keep the canvas flush with its container, so the cell
		// coordinates used for painting and clicks match the client area.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;

		Composite riskContainer = toolkit.createComposite(parent, SWT.NONE);
		riskContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		riskContainer.setLayout(layout);

		// canvas to draw the risk matrix
		fCvsMatrix = new Canvas(riskContainer, SWT.NO_BACKGROUND) {

			public Point computeSize(int wHint, int hHint, boolean changed) {

				// Before the data arrives, the canvas only has to fit the loading message; the
				// temporary GC is disposed in the finally block.
				if (fImpactArray == null || fProbabilityArray == null) {

					GC gc = new GC(fCvsMatrix);
					try {
						Point size = gc.textExtent(Messages.LOADING_MATRIX_ATTRIBUTES);
						return new Point(size.x + TEXT_MARGIN, size.y + TEXT_MARGIN);
					} finally {
						gc.dispose();
					}

				}

				int cellDimension = getCellDimension();
				// One extra column holds the probability labels, and three extra rows hold the
				// probability caption, the impact numbers and the impact caption; for example 5
				// impacts and 5 probabilities with a 26 pixel cell give 156 by 208.
				int width = (fImpactArray.length + 1) * cellDimension;
				int height = (fProbabilityArray.length + OFFSET_2) * cellDimension;

				return new Point(width, height);

			}
		};

		// DoubleBufferPainter routes paint events to doPaintMatrix, which draws off-screen; the
		// canvas is created with NO_BACKGROUND, so every paint must cover the whole area.
		initAccessible(fCvsMatrix);

		// method to paint the canvas
		new DoubleBufferPainter(fCvsMatrix) {

			public void doPaint(PaintEvent e) {
				doPaintMatrix(e);
			}

		};

		// These colors are static, so each call to createContent overwrites them for every
		// instance.
		fThemeColor = toolkit.getColors().getColor(IFormColors.TITLE);
		fWhiteColorCell = toolkit.getColors().getBackground();

		toolkit.adapt(fCvsMatrix, true, true);
		addWidgetSelectionListener();
		addMouseTrackListener();
		installMouseClickListener();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		// Any earlier listener is removed first so that repeated calls to setInput never register
		// it twice.
		removeListeners();
		if ((input instanceof WorkItemEditorInput) && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();

			computeInputForMatrix();
			addListeners();
		} else {
			// An unresolved or foreign input clears the working copy, so isDirty reports false and
			// no data is fetched.
			fWorkingCopy = null;
		}

	}

	/**
	 * Fetches the value from server in non-UI thread
	 */
	private void computeInputForMatrix() {
		// Repository lookups run in a background job; the fetched values are stored in fields that
		// the UI thread reads when painting.
		Job job = new FoundationJob(Messages.LOADING_MATRIX) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				try {
					fCreateMatrixMonitor = monitor;
					IWorkItem workitem = fWorkingCopy.getWorkItem();
					ITeamRepository repository = (ITeamRepository) workitem.getOrigin();
					WorkItemClient workItemClient = (WorkItemClient) repository.getClientLibrary(IWorkItemClient.class);

					// The redraw is scheduled only after a successful fetch; a
					// TeamRepositoryException is logged, the job still returns OK, and the canvas
					// keeps showing the loading text.
					fetchWorkitemAttributes(workItemClient, workitem, monitor);
					forceRedraw();
				} catch (TeamRepositoryException teamRepositoryException) {
					Activator.log(teamRepositoryException);
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule();
		fCreateMatrixMonitor = null;
	}

	private void forceRedraw() {
		// Canvas.redraw must run on the UI thread, and this method is called from the background
		// job as well as from listeners, so the redraw is wrapped in a UI job.
		UIJob uijob = new FoundationUIJob(Messages.REDRAW_MATRIX) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor uimonitor) {
				fRedrawMatrixMonitor = uimonitor;
				fCvsMatrix.redraw();
				return Status.OK_STATUS;
			}
		};
		uijob.schedule();
		fRedrawMatrixMonitor = null;
	}

	/**
	 * Fetches the work item attributes in non-uithread
	 * @throws TeamRepositoryException
	 */
	private void fetchWorkitemAttributes(WorkItemClient workItemClient, IWorkItem workitem, IProgressMonitor progressmonitor) throws TeamRepositoryException {

		// Nine ticks are allotted, one for each of the nine repository calls below (three per
		// attribute).
		SubMonitor monitor = SubMonitor.convert(progressmonitor, 9);
		try {
			fImpactAttribute = workItemClient.findAttribute(fWorkingCopy.getWorkItem().getProjectArea(), RISK_IMPACT_IDENTIFIER, monitor.newChild(1));
			fImpactSelectedValue = (Identifier<?>) fImpactAttribute.getValue(workItemClient.getAuditableCommon(), workitem, monitor.newChild(1));
			List<Identifier<String>> returnedList = createAttributeValueSet(fImpactAttribute.getValueSet(workItemClient.getAuditableCommon(), workitem, monitor.newChild(1)));
			// An empty filtered list leaves the array as it was, null on first load, so the
			// loading message stays on screen.
			if (!returnedList.isEmpty()) {
				fImpactArray = returnedList.toArray(new Object[returnedList.size()]);
			}

			fProbabilityAttribute = workItemClient.findAttribute(fWorkingCopy.getWorkItem().getProjectArea(), RISK_PROBABILITY_IDENTIFIER, monitor.newChild(1));
			fProbabilitySelectedValue = (Identifier<?>) fProbabilityAttribute.getValue(workItemClient.getAuditableCommon(), workitem, monitor.newChild(1));
			returnedList = createAttributeValueSet(fProbabilityAttribute.getValueSet(workItemClient.getAuditableCommon(), workitem, monitor.newChild(1)));

			if (!returnedList.isEmpty()) {
				fProbabilityArray = returnedList.toArray(new Object[returnedList.size()]);
			}

			fPrecisionAttribute = workItemClient.findAttribute(fWorkingCopy.getWorkItem().getProjectArea(), RISK_PRECISION_IDENTIFIER, monitor.newChild(1));
			fPrecisionSelectedValue = (Identifier<?>) fPrecisionAttribute.getValue(workItemClient.getAuditableCommon(), workitem, monitor.newChild(1));
			fPrecisionList = workItemClient.resolveEnumeration(fPrecisionAttribute, monitor.newChild(1));

			// The mark is only computed when the precision enumeration resolves; if no literal
			// name is found, the failure is logged and painting shows the missing-precision
			// message.
			if (fPrecisionList != null) {
				fPrecisionMarkValue = getPrecisionName(fPrecisionAttribute, fPrecisionSelectedValue);
				if (fPrecisionMarkValue == null)
					Activator.log(new Status(IStatus.ERROR, "com.ibm.team.tpt.ide.ui", NLS.bind(Messages.MISSING_PRECISION_LOG_MESSAGE, fPrecisionAttribute.getDisplayName()))); //$NON-NLS-1$
			}
		} finally {
			monitor.done();
		}

	}

	/**
	 * Paints on the canvas called from canvas PaintEvent.
	 * @param e
	 */
	private void doPaintMatrix(PaintEvent e) {

		// The data is still loading or did not produce usable literals, so only the loading text
		// is drawn.
		if (fImpactArray == null || fProbabilityArray == null) {
			e.gc.drawText(Messages.LOADING_MATRIX_ATTRIBUTES, TEXT_MARGIN, TEXT_MARGIN);
			return;
		}

		if (fPrecisionMarkValue == null) {

			e.gc.drawText(NLS.bind(Messages.MISSING_PRECISION_MESSAGE, fPrecisionAttribute.getDisplayName()), ERR_MARGIN, ERR_MARGIN);
			return;
		}

		GC gc = e.gc;
		// This must run before the size is computed below, because it sets fCellDimension and
		// fCharWidth for this paint.
		setGCProperties(gc);

		// The canvas is placed with a 15 pixel left offset and 20 extra pixels of width, and the
		// label area's height hint is set to match the matrix height.
		int width = (fImpactArray.length + 1) * fCellDimension;
		int height = (fProbabilityArray.length + OFFSET_2) * fCellDimension;
		((Canvas) e.widget).setBounds(15, 0, width + 20, height);

		GridData gd = new GridData(GridData.BEGINNING);
		gd.heightHint = height;
		fLabelArea.setLayoutData(gd);

		// The selected literals are reduced to their numeric suffixes, which drawMatrix compares
		// against each cell to place the mark.
		int probabilityVal = getLastIntSegment(fProbabilitySelectedValue.getStringIdentifier());
		int impactVal = getLastIntSegment(fImpactSelectedValue.getStringIdentifier());

		createMatrix(gc, fCvsMatrix.getClientArea(), impactVal, probabilityVal, fPrecisionMarkValue);
	}

	/**
	 * Draws the matrix in canvas's gc.
	 * @param g
	 * @param bounds
	 * @param xCell
	 * @param yRow
	 * @param mark
	 */
	private void createMatrix(GC g, Rectangle bounds, int xCell, int yRow, String mark) {

		// The GC state is saved before drawing and restored in the finally block, so color and
		// antialias changes do not leak into later painting.
		GCState state = GCState.save(g, 268);
		try {

			int yAxisCellStart = 0;
			// Cells and axis labels are drawn only when both axes have at least one literal.
			if (fProbabilityArray != null && fProbabilityArray.length > 0 && fImpactArray != null && fImpactArray.length > 0) {
				yAxisCellStart = drawMatrix(g, xCell, yRow, mark, yAxisCellStart);
				setThemeBasedColor(g);

				drawXAxisCellLabel(g, yAxisCellStart);
			}
			g.setAntialias(SWT.OFF);
		} finally {
			state.restore();
		}
	}

	/**
	 * constructs a two-dimensional matrix in the svGraphics and paints it in the canvas.
	 * @param svGraphics
	 * @param xCell
	 * @param yRow
	 * @param mark
	 * @param yAxisCellStart
	 * @return the y position of the last drawn row
	 */
	private int drawMatrix(GC svGraphics, int xCell, int yRow, String mark, int yAxisCellStart) {

		// Screen row r (top at r = 0) is drawn at y = (r + 1) cells and uses probability element
		// length - r - 1, so the first literal in the value set is at the bottom; with three
		// literals, r = 2 draws element 0 at y = 3 cells and r = 0 draws element 2 at y = 1 cell.
		for (int row = fProbabilityArray.length - 1; row >= 0; row--) {

			Identifier<?> probabilityIdetifier = (Identifier<?>) fProbabilityArray[fProbabilityArray.length - row - 1];
			int probabilityLitVal = getLastIntSegment(probabilityIdetifier.getStringIdentifier());

			yAxisCellStart = (row + 1) * fCellDimension;
			drawVAxisCellLabel(svGraphics, probabilityLitVal, yAxisCellStart);

			// on x-axis, no. of cells must start at 0. otherwise an additional cell
			// would be drawn
			// on the x-axis
			for (int column = 0; column < fImpactArray.length; column++) {

				// The colors are reset for each cell because the label and fill steps change the
				// foreground and background.
				setThemeBasedColor(svGraphics);

				boolean markflag = false;
				int xAxisCellStart = 0;
				xAxisCellStart = (column + 1) * fCellDimension;

				// creating the risk matrix label
				if (row == 0 && column == 0) {
					// Drawn once, during the final row pass, in the empty top-left area above the
					// probability labels.
					svGraphics.drawText(Messages.RISK_MATRIX_PROBABILITY_LABEL, 6, 5);
				}

				Identifier<?> impactIdetifier = (Identifier<?>) fImpactArray[column];
				int impactLitVal = getLastIntSegment(impactIdetifier.getStringIdentifier());

				// The product of the two suffixes decides the cell's band in paintRectangle; for
				// example impact 50 and probability 40 give 2000, which falls in the middle band.
				int cellValue = impactLitVal * probabilityLitVal;

				// The mark goes on the cell whose suffixes equal the work item's selected impact
				// and probability.
				if (xCell == impactLitVal && yRow == probabilityLitVal) {
					markflag = true;
				}

				setCellBorderColor(svGraphics);

				// drawing the actual cell according to the number of impact selected by the user and
				// it is
				// filled with color depending on its cell number
				paintRectangle(svGraphics, xAxisCellStart, yAxisCellStart, cellValue, mark, markflag);
			}
		}
		return yAxisCellStart;
	}

	/**
	 * Method to display risk value on V-axis
	 * @param svGraphics
	 * @param probabilityLitVal
	 * @param yAxisCellStart
	 */
	private void drawVAxisCellLabel(GC svGraphics, int probabilityLitVal, int yAxisCellStart) {
		setThemeBasedColor(svGraphics);
		int length = String.valueOf(probabilityLitVal).length();
		// Right-aligns the number in the label column, 5 pixels before the grid; with a 26 pixel
		// cell, a 7 pixel character width and the value 40, x = 26 - 14 - 5 = 7, and the text sits
		// a quarter cell below the row top.
		svGraphics.drawText(String.valueOf(probabilityLitVal), fCellDimension - (fCharWidth * length) - 5, yAxisCellStart + (fCellDimension / 4));
	}

	/**
	 * Method to displays the values on X-axis.
	 * @param svGraphics
	 * @param yCellStart
	 */
	private void drawXAxisCellLabel(GC svGraphics, int yCellStart) {
		int x = 0;
		// The incoming y is not used; the impact numbers always go in the row just below the grid.
		yCellStart = (fProbabilityArray.length + 1) * fCellDimension;
		int length = 0;
		for (int column = 0; column < fImpactArray.length; column++) {
			x = (column + 1) * fCellDimension;
			Identifier<?> impactIdetifier = (Identifier<?>) fImpactArray[column];
			int impactLitVal = getLastIntSegment(impactIdetifier.getStringIdentifier());
			length = String.valueOf(impactLitVal).length();
			// Each number is right-aligned inside its column with an 8 pixel inset, using the
			// average character width as an estimate of text width.
			svGraphics.drawText("" + impactLitVal, x + fCellDimension - (fCharWidth * length) - OFFSET_3, yCellStart); //$NON-NLS-1$
		}

		yCellStart = (fProbabilityArray.length + OFFSET_1) * fCellDimension;
		// The caption is placed one row further down, raised by 8 pixels, at one third of the
		// width of impacts plus two cells; for 5 impacts and a 26 pixel cell, x = 182 / 3 = 60.
		x = (fImpactArray.length + OFFSET_1) * fCellDimension;

		svGraphics.drawText(Messages.RISK_MATRIX_IMPACT_LABEL, x / OFFSET_2, yCellStart - OFFSET_3);

	}

	/**
	 * Method to paint the color to the matrix's cell.
	 * @param svGraphics
	 * @param xAxisCellStart
	 * @param yAxisCellStart
	 * @param cellValue
	 * @param mark
	 * @param markflag
	 */
	private void paintRectangle(GC svGraphics, int xAxisCellStart, int yAxisCellStart, int cellValue, String mark, boolean markflag) {

		// The border is cell - 2 pixels wide, and the fill below is inset by one pixel and cell -
		// 3 wide, so a gap remains between neighbouring cells.
		svGraphics.drawRectangle(xAxisCellStart, yAxisCellStart, fCellDimension - OFFSET_1, fCellDimension - OFFSET_1);

		int colorCellEndPoint = fCellDimension - OFFSET_2;

		// The three checks split products into below 1601, 1601 to 4800 inclusive, and above 4800,
		// so each cell is filled exactly once; a new Color is created for every fill and tracked
		// for disposal.
		if (cellValue < GREEN_CELL_THRESHOLD) {
			Color cellColor = new Color(svGraphics.getDevice(), 173, 215, 152);
			svGraphics.setBackground(cellColor);
			svGraphics.fillRectangle(xAxisCellStart + 1, yAxisCellStart + 1, colorCellEndPoint, colorCellEndPoint);
			fColorList.add(cellColor);
		}

		if ((cellValue >= GREEN_CELL_THRESHOLD) && (cellValue <= RED_CELL_THRESHOLD)) {
			Color cellColor = new Color(svGraphics.getDevice(), 240, 226, 183);
			svGraphics.setBackground(cellColor);
			svGraphics.fillRectangle(xAxisCellStart + 1, yAxisCellStart + 1, colorCellEndPoint, colorCellEndPoint);
			fColorList.add(cellColor);
		}

		if ((cellValue > RED_CELL_THRESHOLD)) {
			Color cellColor = new Color(svGraphics.getDevice(), 237, 176, 176);
			svGraphics.setBackground(cellColor);
			svGraphics.fillRectangle(xAxisCellStart + 1, yAxisCellStart + 1, colorCellEndPoint, colorCellEndPoint);
			fColorList.add(cellColor);

		}

		// The marked cell's origin is kept for tooltip hit testing, and the mark is drawn
		// transparently so the band fill shows through.
		if (markflag) {
			fLastXPosition = xAxisCellStart;
			fLastYPosition = yAxisCellStart;
			svGraphics.drawText(mark, xAxisCellStart + (fCellDimension / 3) - 1, yAxisCellStart + (fCellDimension / 4), true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#dispose()
	 */
	@Override
	public void dispose() {
		removeListeners();
		fWorkingCopy = null;

		// Cancelling a job still in flight keeps it from touching this part after disposal.
		if (fRedrawMatrixMonitor != null)
			fRedrawMatrixMonitor.setCanceled(true);

		if (fCreateMatrixMonitor != null)
			fCreateMatrixMonitor.setCanceled(true);

		// Releases every Color created while painting; colors that are already disposed are
		// skipped.
		if (!fColorList.isEmpty()) {
			Iterator<Color> it = fColorList.iterator();
			while (it.hasNext()) {
				Color c = it.next();
				if (!c.isDisposed()) {
					c.dispose();
				}
			}
		}

		super.dispose();
	}

	/**
	 * Method to get the precision name specified by the user.
	 * @param attribute
	 * @param identfierVal
	 * @return
	 */
	private String getPrecisionName(IAttribute attribute, Identifier identfierVal) {
		// Returns null when there is no selection, no attribute or no resolved enumeration, which
		// makes painting show the missing-precision message.
		if (identfierVal == null || attribute == null || fPrecisionList == null)
			return null;

		// The literal is cached in a field for the tooltip; only the first character of its name
		// becomes the mark in the cell.
		fPrecisionLiteral = (ILiteral) fPrecisionList.findEnumerationLiteral(identfierVal);

		return getLastStringSegment(fPrecisionLiteral.getName());
	}

	/**
	 * Method to add a listener which is called when work item is changed.
	 */
	private void addListeners() {

		if (getSite() != null) {
			// The work item listener is reached through the editor site's adapter; without a site
			// or adapter, no change events are received.
			UIWorkItemListener uiWorkItemListener = ((UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class));
			if (uiWorkItemListener != null)
				uiWorkItemListener.addListener(fWorkItemListener);
		}
	}

	/**
	 * Method to remove a listener which is called when work item is changed.
	 */
	private void removeListeners() {
		if (getSite() != null) {
			UIWorkItemListener uiWorkItemListener = ((UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class));
			if (uiWorkItemListener != null)
				uiWorkItemListener.removeListener(fWorkItemListener);
		}
	}

	/**
	 * Method to set a mouse click listener on the canvas.
	 */
	private void installMouseClickListener() {

		// Clicks are handled on mouse down and mapped to cells in performMouseDown.
		fCvsMatrix.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				performMouseDown(event);
			}
		});
	}

	/**
	 * Method that filters the invalid values in a set.
	 * @param valueSet
	 * @return
	 */
	private List<Identifier<String>> createAttributeValueSet(Object valueSet[]) {

		List<Identifier<String>> validLiteralList = new ArrayList<Identifier<String>>();

		// A null or empty value set yields an empty list, which the caller treats as having no
		// axis data.
		if (valueSet != null && valueSet.length > 0) {

			for (int cnt = 0; cnt < valueSet.length; cnt++) {
				Identifier<String> identifierVal = (Identifier<String>) valueSet[cnt];
				int identVal = getLastIntSegment(identifierVal.getStringIdentifier());
				// Only literals with a parseable suffix of at most 100 are kept, so that cell
				// products stay within the thresholds used for shading.
				if (identVal != INVALID_IDENTIFIER_VALUE && identVal <= IDENTIFIER_MAX_VALUE) {
					validLiteralList.add(identifierVal);
				}
			}
		} else {
			return validLiteralList;
		}
		return validLiteralList;
	}

	/**
	 * Method that extract the numeric literal value from the literal id.
	 * @param identfier
	 * @return
	 */
	private int getLastIntSegment(String identfier) {

		int literalNumber = INVALID_IDENTIFIER_VALUE;
		if (identfier != null) {
			// The substring starts two characters after the last dot, skipping the dot and one
			// prefix character, so an id ending in ".x40" yields 40; without a dot the index is -1
			// and only the first character is skipped.
			int indx = identfier.lastIndexOf('.');
			String literalId = identfier.substring(indx + 2);

			try {
				// A suffix that is not numeric is logged, and the -1 sentinel is returned.
				literalNumber = Integer.parseInt(literalId);
			} catch (NumberFormatException e) {
				Activator.log(e);
			}
		}
		return literalNumber;
	}

	/**
	 * Method that return the first character of the label.
	 * @param identfier
	 * @return
	 */
	private String getLastStringSegment(String identfier) {
		// Returns only the first character of the literal name, used as the mark in the selected
		// cell.
		String literalMark = identfier.substring(0, 1);
		return literalMark;
	}

	/**
	 * Method that is called from the listener set on the work item if its attribute's value is changed.
	 * @param event
	 * @param changedAttributes
	 */
	private void performOnAttributeChange(WorkItemChangeEvent event, String[] changedAttributes) {

		boolean redrawFlag = false;
		// The flag is reset for each entry, so a redraw is scheduled separately for every changed
		// entry that names one of the three risk attributes.
		for (int cnt = 0; cnt < changedAttributes.length; cnt++) {
			redrawFlag = false;
			if (changedAttributes[cnt].equals(RISK_IMPACT_IDENTIFIER)) {
				fImpactSelectedValue = (Identifier<String>) event.getWorkItem().getValue(fImpactAttribute);
				redrawFlag = true;
			}

			if (changedAttributes[cnt].equals(RISK_PROBABILITY_IDENTIFIER)) {
				fProbabilitySelectedValue = (Identifier<String>) event.getWorkItem().getValue(fProbabilityAttribute);
				redrawFlag = true;
			}

			if (changedAttributes[cnt].equals(RISK_PRECISION_IDENTIFIER)) {
				fPrecisionSelectedValue = (Identifier<String>) event.getWorkItem().getValue(fPrecisionAttribute);
				// A precision change also recomputes the mark and the cached literal used for the
				// tooltip.
				fPrecisionMarkValue = getPrecisionName(fPrecisionAttribute, fPrecisionSelectedValue);
				redrawFlag = true;
			}

			if (redrawFlag) {
				forceRedraw();
			}
		}
	}

	/**
	 * handles the mouse down event on the canvas.
	 */
	private void performMouseDown(Event event) {

		// Clicks are ignored until both axes have loaded.
		if (fImpactArray == null || fProbabilityArray == null) {
			return;
		}

		int width = (fImpactArray.length + 1) * fCellDimension;
		int height = (fProbabilityArray.length + 1) * fCellDimension;

		// Accepts points inside the grid only: the label column (x below one cell) and the caption
		// row are excluded, and y must be below one cell height and above the impact number row.
		if (event.x >= fCellDimension && event.x < width && event.y < height && event.y > fCellDimension) {

			// Integer division gives the 1-based column and row; for example, with 5 probabilities
			// and a 26 pixel cell, y = 60 gives row 2 and probability element 5 - 2 = 3, matching
			// drawMatrix, which draws that element at y = 52.
			int xPosition = (event.x) / fCellDimension;
			int yPosition = (event.y) / fCellDimension;

			// These clamps keep both indices within 1 and the axis length before they are used to
			// index the arrays.
			if (xPosition > fImpactArray.length) {
				xPosition = fImpactArray.length;
			}

			if (yPosition > fProbabilityArray.length) {
				yPosition = fProbabilityArray.length;

			}

			if (yPosition == 0) {
				yPosition = 1;
			}

			if (xPosition == 0) {
				xPosition = 1;
			}

			fImpactSelectedValue = (Identifier<?>) fImpactArray[xPosition - 1];

			fProbabilitySelectedValue = (Identifier<?>) fProbabilityArray[fProbabilityArray.length - yPosition];

			// The new values go into the working copy, which makes the editor dirty; the canvas is
			// then repainted to move the mark.
			fWorkingCopy.getWorkItem().setValue(fImpactAttribute, fImpactSelectedValue);

			fWorkingCopy.getWorkItem().setValue(fProbabilityAttribute, fProbabilitySelectedValue);

			forceRedraw();
		}
	}

	/**
	 * sets the theme-based foreground and background colors of the graphics.
	 * @param g
	 */
	private void setThemeBasedColor(GC g) {
		g.setForeground(fThemeColor);
		g.setBackground(fWhiteColorCell);
	}

	/**
	 * sets the cell's border color.
	 * @param gc
	 */
	private void setCellBorderColor(GC gc) {
		// Cell borders use the system dark gray, independent of the form theme.
		gc.setForeground(fCvsMatrix.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
	}

	/**
	 * method to set the various properties to gc.
	 * @param gc
	 */
	private void setGCProperties(GC gc) {
		gc.setAntialias(SWT.ON);
		// The character width is measured with the GC's current font, before the default font is
		// applied below; the drawing code uses it to right-align numbers.
		fCharWidth = gc.getFontMetrics().getAverageCharWidth();

		fCellDimension = getCellDimension();

		Font systemFont = JFaceResources.getDefaultFont();
		gc.setFont(systemFont);
	}

	/**
	 * Method that calculates the cell's dimension based on the system font
	 * @return
	 */
	private int getCellDimension() {
		Font systemFont = JFaceResources.getDefaultFont();
		// Cells are twice the default font height in points, with a floor of 26; for example a 9
		// point font gives 26 and a 16 point font gives 32.
		int cellDimension = systemFont.getFontData()[0].getHeight();

		if (cellDimension <= MIN_CELL_WIDTH) {
			cellDimension = 2 * MIN_CELL_WIDTH;
		} else {
			cellDimension = cellDimension * 2;
		}
		return cellDimension;
	}

	/**
	 * Adds the widget selection listener
	 */
	private void addWidgetSelectionListener() {

		fCvsMatrix.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Gives screen readers a name for the canvas as a whole; child elements get no
				// name.
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.RISK_MATRIX;
				}
			}
		});

		fCvsMatrix.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Allowing Tab and Shift+Tab traversal lets keyboard focus leave the canvas, which
				// would otherwise keep those keys.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
					e.doit = true;
			}
		});

	}

	/**
	 * Method that has the implementation for mouse track events.
	 */
	private void addMouseTrackListener() {
		fCvsMatrix.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent e) {

				// The full precision name is shown only while the pointer is strictly inside the
				// most recently marked cell; anywhere else the tooltip shows the generic matrix
				// title.
				if ((e.x > fLastXPosition && e.x < fLastXPosition + fCellDimension) && (e.y > fLastYPosition && e.y < fLastYPosition + fCellDimension)) {
					fCvsMatrix.setToolTipText(fPrecisionLiteral.getName());
				} else {
					fCvsMatrix.setToolTipText(Messages.RISK_MATRIX);
				}
			}

			public void mouseExit(MouseEvent e) {
				// Leaving the canvas resets the tooltip, so the precision name does not carry over
				// to the next entry.
				fCvsMatrix.setToolTipText(Messages.RISK_MATRIX);
			}

			public void mouseEnter(MouseEvent e) {
				if ((e.x > fLastXPosition && e.x < fLastXPosition + fCellDimension) && (e.y > fLastYPosition && e.y < fLastYPosition + fCellDimension)) {
					fCvsMatrix.setToolTipText(fPrecisionLiteral.getName());
				} else {
					fCvsMatrix.setToolTipText(Messages.RISK_MATRIX);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#isDirty()
	 */
	protected boolean isDirty() {
		// With no bound working copy the part is never dirty.
		return fWorkingCopy != null ? fWorkingCopy.isDirty() : false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#doUpdateReadOnly(boolean)
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
	}

}
