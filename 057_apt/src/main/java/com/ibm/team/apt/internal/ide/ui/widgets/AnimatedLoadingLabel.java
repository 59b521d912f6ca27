/*
 * Shows a label that cycles through three loading texts every 500 ms while running, on a composite
 * that copies its parent's background. The start method sets a shared volatile flag and schedules
 * the first tick on the display after the given delay. Each tick shows the next text and
 * reschedules itself until the flag is cleared or the widget is disposed. The stop method clears
 * the flag and the text. The label's width hint is fixed from the third text's extent, so it is
 * recomputed whenever the font changes.
 */
package com.ibm.team.apt.internal.ide.ui.widgets;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Simple animated loading label.
 */
public class AnimatedLoadingLabel extends Composite {

	private static final String LOADING_1 = Messages.AnimatedLoadingLabel_LOADING_1;
	private static final String LOADING_2 = Messages.AnimatedLoadingLabel_LOADING_2;
	private static final String LOADING_3 = Messages.AnimatedLoadingLabel_LOADING_3;

	private static final String[] LABELS = new String[] { LOADING_1, //
														  LOADING_2, //
														  LOADING_3 };

	private Label fLabel;
	/**
	 * Read by every animation tick. Clearing it ends the chain at the next tick, because that tick
	 * does not reschedule.
	 */
	private volatile boolean fRunning;

	private class Animation implements Runnable {

		private int fIndex;

		@Override
		public void run() {
			// A tick can fire after disposal, and touching the label then would fail, so the chain
			// just ends.
			if (isDisposed()) {
				return;
			}
			if (fRunning) {
				// The index runs 0, 1, 2 and then wraps back to 0, so LABELS is shown in a loop.
				fLabel.setText(LABELS[fIndex++]);
				if (fIndex == 3) {
					fIndex = 0;
				}
				// Requeues this same runnable, so one Animation keeps its index across ticks.
				getDisplay().timerExec(500, this);
			}
		}
	}

	/**
	 * Creates a new instance with the label centered horizontally and vertically.
	 */
	public AnimatedLoadingLabel(Composite parent, int style) {
		this(parent, style, SWT.CENTER, SWT.CENTER);
	}

	/**
	 * Creates a new instance with custom label alignment.
	 */
	public AnimatedLoadingLabel(Composite parent, int style, int hAlignment, int vAlignment) {
		super(parent, style);
		setBackground(parent.getBackground());
		GridLayout layout = new GridLayout(1, true);
		setLayout(layout);
		fLabel = new Label(this, SWT.NONE);
		GridData gridData = new GridData(hAlignment, vAlignment, true, true);
		fLabel.setLayoutData(gridData);
		fLabel.setForeground(PlanningUIPlugin.getDefault().getMidShadow());
		fLabel.setBackground(parent.getBackground());
		updateWidthHint();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		fLabel.setFont(font);
		// The text extent depends on the font, so the width hint must follow the new font.
		updateWidthHint();
	}

	public void start(int milliseconds) {
		fRunning = true;
		getDisplay().timerExec(milliseconds, new Animation());
	}

	public void stop() {
		fRunning = false;
		// Takes effect at once. A tick that is already queued will see the cleared flag and do
		// nothing.
		fLabel.setText(""); //$NON-NLS-1$
	}

	private void updateWidthHint() {
		GC gc = new GC(getDisplay());
		try {
			// Measures with the label's own font, so the hint matches what the label will draw.
			gc.setFont(fLabel.getFont());
			((GridData)fLabel.getLayoutData()).widthHint = gc.textExtent(LOADING_3).x + (fLabel.getBorderWidth() * 2); 
		} finally {
			// A GC holds a native resource, so it is released even if measuring throws.
			gc.dispose();
		}
	}
}
