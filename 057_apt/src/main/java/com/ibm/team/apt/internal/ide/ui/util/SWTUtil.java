package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SWTUtil {
	// Any selection that is not structured, null included, yields the shared immutable empty list.
	public static List selectionToList(ISelection s) {
		if (s instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) s;
			return ss.toList();
		}
		return Collections.EMPTY_LIST;
	}

	// Wraps work tied to a control so that it is skipped if the control is disposed by the time
	// the queue reaches it.
	private static final class ControlRunnable implements Runnable {
		private Control theControl;
		private Runnable r;

		public ControlRunnable(Control theControl, Runnable r) {
			this.theControl = theControl;
			this.r = r;
		}

		/**
		 * Equal when the control is the same instance and the runnables are equal, so runOnce sees
		 * a repeated control/runnable pair as already queued. cancelExec given only the bare
		 * runnable does not match this wrapper.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof ControlRunnable) {
				ControlRunnable other = (ControlRunnable) obj;
				if (other.theControl == theControl
						&& other.r.equals(r)) {
					return true;
				}
				return false;
			}
			return super.equals(obj);
		}
		
		/**
		 * Kept consistent with equals, because the pending set is a HashSet.
		 */
		public int hashCode() {
			return theControl.hashCode()
					+ r.hashCode();
		}
		public void run() {
			if (theControl.isDisposed())
				return;
			r.run();
		}		
	}
	
	private SWTUtil() {
		//not for instantiation
	}
	
	public static String filterMnemonics(String withMnemonics) {
		return Action.removeMnemonics(withMnemonics);
	}

	// Copies the parent's background as it is now; later changes to the parent are not followed.
	public static void matchBackground(Control toSetBackground) {
		toSetBackground.setBackground(toSetBackground.getParent()
				.getBackground());
	}

	/**
	 * Queues the runnable for asynchronous execution on the display's realm.
	 * Queued runnables are run in batches. Nothing happens if the display
	 * has already been disposed.
	 * 
	 * @param d
	 * @param r
	 */
	public static void greedyExec(Display d, Runnable r) {
		if (d.isDisposed())
			return;
		greedyExec(DisplayRealm.getRealm(d), r);
	}

	public static void greedyExec(final Display d, final Control c, Runnable r) {
		// The wrapper is queued, not r itself.
		greedyExec(d, new ControlRunnable(c, r));
	}
	
	/**
	 * Similar to greedy-exec, except that if the given runnable is already 
	 * scheduled, its invocation is ignored.
	 */
	public static void runOnce(Display d, final Control c, Runnable r) {
		runOnce(d, new ControlRunnable(c, r));
	}
	
	public static void runOnce(Display d, Runnable r) {
		if (d.isDisposed())
			return;
		runOnce(DisplayRealm.getRealm(d), r);
	}

	/**
	 * Similar to greedy-exec, except that if the given runnable is already 
	 * scheduled, its invocation is ignored.
	 */
	public static void runOnce(Realm realm, Runnable r) {
		WorkQueue queue = getQueueFor(realm);
		queue.runOnce(r);
	}

	/**
	 * Cancel a greedyExec/runOnce request
	 */	
	public static void cancelExec(Display d, Runnable r) {
		if (d.isDisposed()) return;
		cancelExec(DisplayRealm.getRealm(d), r);
	}
	
	/**
	 * Cancel a greedyExec/runOnce request
	 */
	public static void cancelExec(Realm realm, Runnable r) {
		WorkQueue queue = getQueueFor(realm);
		queue.cancelExec(r);
	}

	// One WorkQueue per realm, created on first use. Access is locked on the map so that two
	// threads never create two queues for the same realm.
	private static Map<Realm,WorkQueue> mapDisplayOntoWorkQueue = new HashMap();
	
	private static WorkQueue getQueueFor(Realm d) {
		synchronized (mapDisplayOntoWorkQueue) {
			WorkQueue result = mapDisplayOntoWorkQueue.get(d);
			if (result == null) {
				result = new WorkQueue(d);
				WorkQueue q = result;
				mapDisplayOntoWorkQueue.put(d, result);
			}
			return result;
		}
	}

	// Batches runnables onto a realm. pendingWork keeps the order and may hold duplicates from
	// asyncExec. pendingWorkSet holds only what runOnce added. updateScheduled stays true while an
	// updateJob is posted and has not started. All three are guarded by the pendingWork lock.
	static class WorkQueue {
		boolean updateScheduled = false;

		final LinkedList<Runnable> pendingWork = new LinkedList();

		private final Realm d;

		private final Set pendingWorkSet = new HashSet();
		private final Runnable updateJob = new Runnable() {
			public void run() {
				synchronized (pendingWork) {
					// Cleared before the batch runs, so that work added during the batch posts a
					// fresh updateJob.
					updateScheduled = false;
				}
				// The job runs on the display thread, so that thread's display realm is made the
				// default while the work runs.
				Realm.runWithDefault(DisplayRealm.getRealm(Display.getCurrent()), defaultRealmJob);
			}
		};
		final Runnable defaultRealmJob = new Runnable() {
			public void run() {
				doUpdate();
			}
		};
		public WorkQueue(Realm targetDisplay) {
			Assert.isNotNull(targetDisplay);
			this.d = targetDisplay;
		}

		/**
		 * Runs pending work for at most about 100 ms, rescheduling itself
		 * while work remains.
		 */
		final void doUpdate() {
			long operationStart = System.currentTimeMillis();
			while (true) {
				Runnable next;
				synchronized (pendingWork) {
					if (pendingWork.isEmpty())
						return;
					// Posts the next batch before running anything. If this batch stops at the
					// time limit, the remaining work still runs later.
					if (!updateScheduled) {
						updateScheduled = true;
						d.asyncExec(updateJob);
					}
					long currentTime = System.currentTimeMillis();
					// Budget of about 100 ms per batch. The runnable that finds it exceeded is
					// left queued for the next batch.
					if (currentTime - operationStart > 100) {
						return;
					}
					next = (Runnable) pendingWork.removeFirst();
					// Dropped from the set when dequeued, so runOnce can queue the same work again
					// while it runs.
					pendingWorkSet.remove(next);
				}
				try {
					next.run();
				} catch (RuntimeException e) {
					PlanningUIPlugin.log(e.getMessage(), e);
				}
			}
		}

		public void runOnce(Runnable work) {
			synchronized (pendingWork) {
				if (pendingWorkSet.contains(work)) {
					return;
				}
				pendingWorkSet.add(work);
				asyncExec(work);
			}
		}

		public void asyncExec(Runnable work) {
			synchronized (pendingWork) {
				pendingWork.add(work);
				if (!updateScheduled) {
					updateScheduled = true;
					d.asyncExec(updateJob);
				}
			}
		}

		public void cancelExec(Runnable toCancel) {
			synchronized (pendingWork) {
				// Removes only the first equal entry; work queued twice by asyncExec keeps one
				// copy.
				pendingWork.remove(toCancel);
				pendingWorkSet.remove(toCancel);
			}
		}
		public void cancelAll() {
			synchronized(pendingWork) {
				pendingWork.clear();
				pendingWorkSet.clear();
			}
		}
	}


	// p is in display coordinates. It is mapped into the table, then shifted by the horizontal
	// scroll offset to get an x in the full content width. Columns are walked in their visual
	// order. Example: order [1,0], widths columns[1]=80 and columns[0]=50, x=100. The result is
	// creationIndex 0, currentIndex 1, offset 80. Returns null when x lies past the last column.
	public static ColumnPosition mapColumn(Table table, Point p) {
		int x = table.getDisplay().map(null, table, p.x, p.y).x;
		int scrollPosition = table.getHorizontalBar().getSelection();
		
		x += scrollPosition;
		TableColumn[] columns = table.getColumns();
		int[] currentOrder = table.getColumnOrder();
		
		// Find out which column index it falls under in the current sort.
		int startPos = 0;
		for(int i=0; i<columns.length; i++) {
			if(x < (startPos + columns[currentOrder[i]].getWidth())) {
				ColumnPosition pos = new ColumnPosition();
				pos.creationIndex = currentOrder[i];
				pos.offset = startPos;
				pos.currentIndex = i;
				return pos;
			}
			startPos += columns[currentOrder[i]].getWidth();
		}
		return null;
	}

	public static class ColumnPosition {
		public int creationIndex;
		public int currentIndex;
		public int offset;
	}

	/**
	 * Return a list of colors that will contrast with the given 
	 * color in terms of HSB color-space.
	 * 
	 * All new colors are fully saturated and have the same brightness;
	 * their hues start 180 degrees from the original hue and are spread
	 * across NO LESS than 180 degrees on the color-wheel (more for less
	 * saturated originals).
	 * 
	 * @param originalColor the initial color to contrast-from
	 * 
	 * @param numberOfDesiredColors the number of colors to return
	 */
	public static RGB[] chooseContrastingColors(RGB originalColor, int numberOfDesiredColors) {
		float[] hsb = originalColor.getHSB();
		float h0 = hsb[0];
		float s0 = hsb[1];
		float b0 = hsb[2];
		
		// fixed brightness for all generated colors
		float b1 = 0.5f;
		
		// Example: hue 30, saturation 0.5. hrange is 270 and hstart is 210. With 3 colors the step
		// is 90, giving hues 210, 300 and 30.
		float hrange = 180 + (1F-s0)*180F;
		float hstart = h0 + 180; // our first color is 180 degrees from the orignal
		float hincrement = hrange / (float) numberOfDesiredColors; 
		
		// A count of 0 gives an empty array.
		RGB[] result = new RGB[numberOfDesiredColors];
		for (int count = 0; count < numberOfDesiredColors; count++) {
			float nextHue;
			// Wraps the hue back into [0, 360).
			for(nextHue = hstart + (count * hincrement);
			nextHue >= 360F;
			nextHue -= 360F) {
			}

			RGB nextRGB = new RGB(nextHue, 1F, b1);
			result[count] = nextRGB;
		}
		return result;
	}
	
	/**
	 * Linear interpolation of two colors; each component is clamped to 0..255.
	 * 
	 * @param c0 first color
	 * @param c1 second color
	 * @param ratio weight of c0; c1 is weighted with 1 - ratio
	 */
	public static RGB mix(RGB c0, RGB c1, double ratio) {
		return new RGB(interp(c0.red, c1.red, ratio),
				interp(c0.green, c1.green, ratio),
				interp(c0.blue, c1.blue, ratio));
	}

	/**
	 * Linear interpolation of two color components, clamped to 0..255.
	 * 
	 * @param x0 first component
	 * @param x1 second component
	 * @param ratio weight of x0; x1 is weighted with 1 - ratio
	 */
	private static int interp(int x0, int x1, double ratio) {
		// Cast truncates toward zero. Example: x0=200, x1=100, ratio 0.25 gives 50 + 75 = 125. The
		// clamp covers ratios outside 0..1.
		int result = (int)(x0 * ratio + x1 * (1.0 - ratio));
		if (result < 0)
			result = 0;
		if (result > 255)
			result = 255;
		return result;
	}

    public static Rectangle getDisplayBounds(Control parent) {
    	// A control without a parent, such as a top-level shell, already has bounds relative to
    	// the display.
    	if (parent.getParent() == null)
    		return parent.getBounds();
    	return Geometry.toDisplay(parent.getParent(), parent.getBounds());
	}

    /**
     * Return a color that will contrast with the given one
     */
	public static RGB getContrastingColor(RGB toContrast) {
		return new RGB(
				getContrast(toContrast.red),
				getContrast(toContrast.green),
				getContrast(toContrast.blue));
	}
	
	public static int getContrast(int component) {
		// Components below 128 become light (200), all others dark (10).
		return component < 128 ? 200 : 10;
	}
	
	public static void greedyExec(Realm realm, Runnable runnable) {
		WorkQueue queue = getQueueFor(realm);
		queue.asyncExec(runnable);
	}
}
