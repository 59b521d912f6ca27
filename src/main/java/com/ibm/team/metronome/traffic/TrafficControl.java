/*
 * A status-bar composite with one centered label that shows how many server calls were made since
 * the last reset, refreshed by a one-second timer on the display thread. A mouse-down on the label
 * resets the model's baseline, and a double-click shows a stats message. The timer reschedules
 * itself after each successful tick and stops when the display or label is disposed or a read
 * throws.
 */
package com.ibm.team.metronome.traffic;

import com.ibm.team.metronome.internal.Messages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TrafficControl extends Composite {
	CLabel label;
	TrafficModel traffic;
	/**
	 * Starts at -1, which no count can equal, so the first tick always writes the label;
	 * mouse-down sets it back to -1 for the same reason.
	 */
	int lastHits = -1;
		
	public TrafficControl(Composite parent) {
		super(parent, 0);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 5;
		setLayout(layout);
		label = new CLabel(this, SWT.CENTER);
		label.setText(Messages.TrafficControl_serverHits);
		label.setToolTipText(Messages.TrafficControl_serverHitsTooltip);
		label.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				lastHits = -1;
				label.setText(Messages.TrafficControl_recentlyClearedMessage);
				traffic.clear();
			}
		});
		label.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				label.setText(Messages.TrafficControl_stats);
			}
		});
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		GC gc = new GC(label);
		// The minimum width is measured from a five-digit sample so the label does not shrink or
		// jump as the count changes.
		layoutData.minimumWidth = gc.textExtent("88888 Hits").x;
		layoutData.verticalAlignment = SWT.FILL;
		gc.dispose();
		label.setLayoutData(layoutData);
		traffic = new TrafficModel();
		
		final Display display = getDisplay();
		display.timerExec(1000, new Runnable() {
			@Override
			public void run() {
				if(display.isDisposed() || label.isDisposed()) {
					return;
				}
				try {
					int hits = traffic.getHits();
					if(lastHits != hits) {
						lastHits = hits;
						// Counts of 100000 or more keep this bare-number format, a count of 1 uses
						// the singular text, and any other smaller count, including 0, uses the
						// plural.
						String format = "{0}"; //$NON-NLS-1$
						if(hits == 1) {
							format = Messages.TrafficControl_hitSingular;
						} else if(hits<100000) {
							format = Messages.TrafficControl_hitPlural;
						}
						label.setText(NLS.bind(format, hits));
					}
				} catch (Exception e) {
					// Returning here skips the reschedule below, so polling stops for good after
					// the first failure.
					label.setText(Messages.TrafficControl_hitError);
					return;
				}
				display.timerExec(1000, this);
			}
		});
	}
}
