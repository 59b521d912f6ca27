/*
 * Shows a work item's progress as a drawn bar with two text labels under it: hours done of total
 * on the left, and the estimate or a done message on the right. The constructor builds a
 * two-column grid with a double-buffered canvas spanning both columns and the two labels below it.
 * setProgress stores the progress and the computing flag, which the canvas paint callback and the
 * three tooltips read, then refreshes the label texts and repaints at once. computeBounds measures
 * a sample label so callers can size the widget through getMinimalWidth and getMinimalHeight.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.apt.internal.common.ProgressInformation;
import com.ibm.team.apt.internal.common.ProgressItem;
import com.ibm.team.apt.internal.common.ProgressItem.Kind;
import com.ibm.team.apt.internal.common.duration.TimeUnit;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Messages;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ProgressBarPainter;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class WorkItemProgressBar extends Composite {

	private final Canvas fCanvas;
	private final Label fHours;
	private final Label fEstimated;

	/**
	 * Starting values that the paint and tooltip callbacks read until setProgress first replaces
	 * them.
	 */
	private ProgressInformation fProgress= new ProgressInformation();
	private boolean fComputing= true;
	
	private final ProgressBarPainter fPainter;
	private final BarResources fResources;
	
	private int fMinHeight;
	private int fMinWidth;

	public WorkItemProgressBar(Composite parent) {
		super(parent, SWT.NONE);

		fResources= new BarResources(this);
		
		Color fontColor= parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		
		Font normal= fResources.getMessageFont();

		fPainter= new ProgressBarPainter(fResources);

		GridLayout layout= new GridLayout(2, false);
		layout.horizontalSpacing= 0;
		layout.verticalSpacing= 0;
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		setLayout(layout);

		fCanvas= new Canvas(this, SWT.NO_BACKGROUND);
		GridData data= new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan= 2;
		// The canvas is never laid out shorter than the painter's minimal bar height, which is
		// derived from the message font.
		data.minimumHeight= fPainter.computeMinimalHeight();
		data.heightHint= data.minimumHeight;
		fCanvas.setLayoutData(data);
		new DoubleBufferPainter(fCanvas) {
			@Override
			public void doPaint(PaintEvent event) {
				// A fresh ProgressItem is built from the fields on every paint, so the bar always
				// reflects the latest setProgress call.
				fPainter.paint(event.gc, fCanvas.getBounds(), ProgressItem.create(fProgress, fComputing));
			};
		};
		
		fHours= new Label(this, SWT.LEFT);
		fHours.setForeground(fontColor);
		fHours.setFont(normal);
		data= new GridData(SWT.TOP, SWT.LEFT, true, true);
		data.horizontalSpan= 1;
		fHours.setLayoutData(data);

		fEstimated= new Label(this, SWT.RIGHT);
		fEstimated.setForeground(fontColor);
		fEstimated.setFont(normal);
		data= new GridData(SWT.TOP, SWT.RIGHT, false, true);
		data.horizontalSpan= 1;
		fEstimated.setLayoutData(data);
		
		// All three tooltips return the same progress object regardless of pointer position, so
		// hovering the bar or either label gives the same tooltip content.
		new TooltipSupport(fCanvas, true, false) {
			@Override
			public Object getElement(Control control, int x, int y) {
				return fProgress;
			}
		};
		
		new TooltipSupport(fHours, true, false) {
			@Override
			public Object getElement(Control control, int x, int y) {
				return fProgress;
			}
		};
		
		new TooltipSupport(fEstimated, true, false) {
			@Override
			public Object getElement(Control control, int x, int y) {
				return fProgress;
			}
		};
		
		computeBounds(normal);
	}

	private void computeBounds(Font normal) {
		TextLayout layout= new TextLayout(getDisplay());
		layout.setAscent(-1);
		layout.setDescent(-1);
		layout.setWidth(-1);
		layout.setAlignment(SWT.LEFT);
		layout.setFont(normal);

		// Both labels are formatted with sample values (9999 of 9999 hours, estimate 100) and
		// joined by a space, so the measured width leaves room for label values up to those sizes.
		layout.setText(new StringBuilder(MessageFormat.format(Messages.GProgressBar_HOURS_LABEL, new Object[] { 9999, 9999})).append(" ").append(MessageFormat.format(Messages.GProgressBar_ESTIMATED_LABEL, new Object[] { 100 })).toString());
		fMinWidth= layout.getBounds().width;
		// The labels sit below the bar, so the minimal height is one text line plus the bar's
		// minimal height.
		fMinHeight= layout.getBounds().height + fPainter.computeMinimalHeight();
		// TextLayout holds native resources, so it is disposed as soon as measuring is done.
		layout.dispose();
	}

	public int getMinimalHeight() {
		return fMinHeight;
	}
	
	public int getMinimalWidth() {
		return fMinWidth;
	}
	
	public void setProgress(ProgressInformation progress, boolean computing) {
		// A null progress is rejected because the stored field is later read by the paint and
		// tooltip callbacks.
		Assert.isNotNull(progress);
		this.fProgress= progress;
		this.fComputing= computing;
		
		ProgressItem p= ProgressItem.create(progress, computing);
		
		Long hoursDone= p.getWorkHoursDone(TimeUnit.HOURS);
		Long hoursTotal= p.getWorkHoursTotal(TimeUnit.HOURS);
		
		fHours.setText(MessageFormat.format(Messages.GProgressBar_HOURS_LABEL, new Object[] { hoursDone, hoursTotal }));
		// For the DONE kind the estimate text is replaced by the fixed done message.
		if (p.getKind() == Kind.DONE)
			fEstimated.setText(Messages.GProgressBar_ESTIMATED_DONE);
		else
			fEstimated.setText(MessageFormat.format(Messages.GProgressBar_ESTIMATED_LABEL, new Object[] { p.getQualityOfPlanning() }));
		
		// The label texts may have changed width, so both labels are laid out again.
		layout(new Control[] { fHours, fEstimated });
		fCanvas.redraw();
		// update() forces the pending paint right away instead of waiting for the event loop.
		fCanvas.update();
	}
}
