/*
 * Saves the split of a two-pane sash form as a "p1,p2" percentage pair in a preference store, and
 * applies a saved pair to the sash. Each resize records a timestamp under fLock. The first resize
 * starts a thread that waits until no resize has come for QUIET_PERIOD ms, posts the save to the
 * UI thread and clears fThread, so a later resize starts a new thread.
 * initializeSashFromPersistedWeights reads the pair back and applies it only when both panes'
 * preferred sizes fit.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Persists weights in a sash on resize.
 */
public class SashFormWeightPersister extends ControlAdapter {
	/**
	 * In milliseconds, this is both the quiet gap required before saving and the sleep step.
	 */
	private static final long QUIET_PERIOD = 100L;
	/**
	 * Guards fThread and the writes to fLastTime.
	 */
	private final Object fLock= new Object();
	private long fLastTime;
	private Thread fThread;
	private final SashForm fSashForm;
	private final String fPreferenceKey;
	private final IPreferenceStore fPreferenceStore;
	
	public SashFormWeightPersister(SashForm sashForm, IPreferenceStore preferenceStore, String preferenceKey) {
		fSashForm= sashForm;
		fPreferenceStore= preferenceStore;
		fPreferenceKey= preferenceKey;
	}
	
	public void controlResized(ControlEvent e) {
		// Store the weights only once resizing has been quiet for a while
		synchronized (fLock) {
			fLastTime= System.currentTimeMillis();
			// Only one waiting thread exists at a time; later resizes just push fLastTime forward.
			if (fThread == null) {
				fThread= new Thread(new Runnable() {
					public void run() {
						// Each further resize resets fLastTime, which extends the wait.
						while (System.currentTimeMillis() - fLastTime < QUIET_PERIOD) {
							try {
								Thread.sleep(QUIET_PERIOD);
							} catch (InterruptedException e) { }
						}
						
						// The weights are read and the preference is written on the widget's UI
						// thread.
						DisplayHelper.asyncExec(fSashForm, new Runnable() {
							public void run() {
								int[] weights= fSashForm.getWeights();
								int percent1;
								int percent2;
								// The smaller pane's share is truncated and the larger pane gets
								// the rest, so the two add to 100. For example, weights 1 and 2
								// give 33 and 67.
								if (weights[0] < weights[1]) {
									percent1= (int)((float)weights[0] / (weights[0] + weights[1]) * 100.0f);
									percent2= 100 - percent1;
								} else {
									percent2= (int)((float)weights[1] / (weights[0] + weights[1]) * 100.0f);
									percent1= 100 - percent2;
								}
								
								fPreferenceStore.setValue(fPreferenceKey, percent1 + "," + percent2); //$NON-NLS-1$
							}
						});
						
						// Clearing under the lock makes a resize that arrives after this point
						// start a fresh thread.
						synchronized (fLock) {
							fThread= null;
						}
					}
				});
				fThread.start();
			}
		}
	}
	
	public void initializeSashFromPersistedWeights() {
		// Read all weights ...
		String entry= fPreferenceStore.getString(fPreferenceKey);
		// An empty entry, a count of tokens other than two, or a non-numeric value leaves the sash
		// unchanged.
		if (entry.length() > 0) {
			StringTokenizer tokenizer= new StringTokenizer(entry, ",");
			if (tokenizer.countTokens() == 2) {
				int percent1;
				int percent2;
				try {
					percent1= Integer.parseInt(tokenizer.nextToken());
					percent2= Integer.parseInt(tokenizer.nextToken());
				} catch (NumberFormatException e) {
					return;
				}

				// The first two children must be Composites.
				Control[] controls = fSashForm.getChildren();
				Composite leftComposite= (Composite)controls[0];
				Composite rightComposite= (Composite)controls[1];
				
				// Here "width" means the extent along the sash orientation, which is the height
				// for a vertical sash.
				int minWidth1, minWidth2, totalWidth;
				if (fSashForm.getOrientation() == SWT.HORIZONTAL) {
					minWidth1= leftComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
					minWidth2= rightComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
					totalWidth= fSashForm.getBounds().width;
				} else {
					minWidth1= leftComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
					minWidth2= rightComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
					totalWidth= fSashForm.getBounds().height;
				}
				
				// If the preferred sizes plus the sash do not fit, the preferred sizes themselves
				// become the weights.
				if (minWidth1 + minWidth2 + fSashForm.getSashWidth() > totalWidth) {
					// This is going to be odd, but do it anyway.
					fSashForm.setWeights(new int[] {minWidth1, minWidth2});
				} else {
					int width1= minWidth1;
					int width2= minWidth2;
					// This is the size pane 1 would need for pane 2, at its minimum, to make up
					// percent2 of the total. For example, minWidth2 100 and percent2 25 give
					// 100*100/25-100 = 300.
					int estimateWidth1= minWidth2 * 100 / percent2 - minWidth2;
					if (estimateWidth1 > minWidth1) {
						// width1 implied by the minimum of width2 exceeds its own minimum
						width1= estimateWidth1;
					} else {
						// width1 hit its minimum, so estimate width2 from it
						int estimateWidth2= minWidth1 * 100 / percent1 - minWidth1;
						if (estimateWidth2 > minWidth2)
							width2= estimateWidth2;
					}
					// The saved percentages are applied only if the estimated sizes fit; otherwise
					// the weights stay as they are.
					if (width1 + width2 + fSashForm.getSashWidth() <= totalWidth) {
						fSashForm.setWeights(new int[] {percent1, percent2});
					}
				}
			}
		}
	}
}
