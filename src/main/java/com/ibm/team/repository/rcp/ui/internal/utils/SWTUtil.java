package com.ibm.team.repository.rcp.ui.internal.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SWTUtil {
	/**
	 * There is one WorkQueue per realm, created on demand under this map's lock. Nothing here
	 * removes entries.
	 */
	private static Map<Realm, WorkQueue> mapDisplayOntoWorkQueue = new HashMap<Realm, WorkQueue>();
	
	
	public static List selectionToList(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			return ss.toList();
		} else {
			return Collections.EMPTY_LIST;
		}
		
	}
	
	/**
	 * Equality uses control identity plus the runnable's equals, so two wrappers around the same
	 * control and runnable compare equal and hash alike.
	 */
	private static final class ControlRunnable implements Runnable {

		private Control theControl;
		private Runnable r;

		public ControlRunnable(Control theControl, Runnable r) {
			this.theControl = theControl;
			this.r = r;
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof ControlRunnable) {
				ControlRunnable other = (ControlRunnable) obj;
				if (other.theControl == theControl && other.r.equals(r)) {
					return true;
				}
				return false;
			} else {
				return super.equals(obj);
			}
		}
		
		public int hashCode() {
			return theControl.hashCode() + r.hashCode();
		}

		public void run() {
			// Work for a control that was disposed before this ran is skipped silently.
			if (!theControl.isDisposed()) {
				r.run();
			}
		}
		
		
	}
	private SWTUtil() {
		//Utility
	}
	
	public static String filterMnemonics(String withMnemonics) {
		return Action.removeMnemonics(withMnemonics);
	}
	public static void matchBackground(Control toSetBackground) {
		toSetBackground.setBackground(toSetBackground.getParent().getBackground());
	}
	public static void greedyExec(Display d, Runnable r) {
		// On a disposed display the runnable is dropped without running.
		if (d.isDisposed()) {
			return;
		}
		greedyExec(DisplayRealm.getRealm(d), r);
	}
	public static void greedyExec(Display d, Control c, final Runnable r) {
		greedyExec(d, new ControlRunnable(c, r));
	}
	public static void runOnce(Display d, Control c, Runnable r) {
		runOnce(d, new ControlRunnable(c, r));
	}

	public static void runOnce(Display d, Runnable r) {
		if (d.isDisposed()) {
			return;
		}
		runOnce(DisplayRealm.getRealm(d), r);
	}

	public static void runOnce(Realm realm, Runnable r) {
		WorkQueue queue = getQueueFor(realm);
		queue.runOnce(r);
	}

	public static void cancelExec(Display d, Runnable r) {
		if (d.isDisposed()) {
			return;
		}
		cancelExec(DisplayRealm.getRealm(d), r);
	}
	public static void cancelExec(Realm realm, Runnable r) {
		WorkQueue queue = getQueueFor(realm);
		queue.cancelExec(r);
	}


	private static WorkQueue getQueueFor(Realm d) {
		WorkQueue queue;
		synchronized(mapDisplayOntoWorkQueue) {
			WorkQueue result = mapDisplayOntoWorkQueue.get(d);
			if (result == null) {
				result = new WorkQueue(d);
				WorkQueue q = result;
				mapDisplayOntoWorkQueue.put(d, result);
			}
			queue = result;
		}
		return queue;
	}

	public static class ColumnPosition {
		public int creationIndex;
		public int currentIndex;
		public int offset;
	}

	/**
	 * Determine the column that is at the given point on the provided table.
	 * @param table
	 * @param p the point (in display coordinates)
	 * @return a struct containing the creation index of the column, its current index and the start position
	 * of the column, or <code>null</code> if there was no matching column at the given point.
	 * @see org.eclipse.swt.widgets.Table#getColumnOrder
	 */
	public static ColumnPosition mapColumn(Table table, Point p) {
		// convert to point in table coordinates
		int x = table.getDisplay().map(null, table, p.x, p.y).x;
		// add horizontal scrolling
		int scrollPosition = table.getHorizontalBar().getSelection();
		// The scroll offset is added so x is measured from the start of the table's content, not
		// the visible area.
		x += scrollPosition;

		TableColumn[] columns = table.getColumns();
		int[] currentOrder = table.getColumnOrder();

		int startPos = 0;
		for (int i = 0; i < columns.length; i++) {
			// Columns are walked in their visible order. For example, with widths 50 and 80 and x
			// = 60, the result is the second visible column at offset 50. A point left of the
			// table still maps to the first visible column.
			if (x < startPos + columns[currentOrder[i]].getWidth()) {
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

	
		/**
	 * Determines a set of new HSB colors that contrast with the given color
	 * @param originalColor the color to contrast with
	 * @param numberOfDesiredColors the number of contrasting colors to find
	 * @return an array of RGB values containing the requested number of contrasting colors.
	 */
	public static RGB[] chooseContrastingColors(RGB originalColor, int numberOfDesiredColors) {
		return chooseContrastingColors(originalColor, numberOfDesiredColors, false);
	}
	
	/**
	 * Determines a set of new HSB colors that contrast with the given color
	 * @param originalColor the color to contrast with
	 * @param numberOfDesiredColors the number of contrasting colors to find
	 * @param lightenUp if the desired color should be a weak pastel
	 * @return an array of RGB values containing the requested number of contrasting colors.
	 */
	public static RGB[] chooseContrastingColors(RGB originalColor, int numberOfDesiredColors, boolean lightenUp) {
		float[] hsb = originalColor.getHSB();
		float h0 = hsb[0];
		float s0 = hsb[1];
		float b0 = hsb[2];
		
		// Saturation and brightness are fixed for every result; only the hue varies.
		float b1 = lightenUp?.6f:.5f;
		float s1 = lightenUp?.25f:1f;

		//The smaller s0 is, the wider the range of increments we can draw from.
		float hrange = 180f + (1f - s0)*180f;
		float hstart = h0 + 180f;
		float hincrement = hrange/(float)numberOfDesiredColors;
		// Zero colors gives an empty array. A negative count throws NegativeArraySizeException.
		RGB[] result = new RGB[numberOfDesiredColors];
		for (int count = 0; count < numberOfDesiredColors; count++) {
			float nextHue = hstart + (float)count*hincrement;
			// hstart can exceed 360 and the offsets add up to 360 more, so more than one wrap may
			// be needed.
			while(nextHue >= 360f) {
				nextHue -= 360f;
			}
			RGB nextRGB = new RGB(nextHue, s1, b1);
			result[count] = nextRGB;
		}

		return result;
	}
	
	/**
	 * @parama rgb1 one color
	 * @param rgb2 another color
	 * @param ratio the ratio of the first color to mix in
	 * @return a new color that is the mix of the two provided one 
	 */
	public static RGB mix(RGB rgb1, RGB rgb2, double ratio) {
		return new RGB(
				interp(rgb1.red, rgb2.red, ratio),
				interp(rgb1.green, rgb2.green, ratio),
				interp(rgb1.blue, rgb2.blue, ratio));
	}

	private static int interp(int i1, int i2, double ratio) {
		// A ratio of 1 gives i1 and 0 gives i2. For example, 200 and 100 at 0.25 give 50 + 75 =
		// 125, truncated toward zero. The clamp keeps ratios outside 0 to 1 within 0 to 255.
		int result = (int) ((i1 * ratio) + (i2 * (1. - ratio)));
		if (result < 0) {
			result = 0;
		}
		if (result > 255) {
			result = 255;
		}
		return result;
	}
	// ??? This is used for positioning popup info windows such as tooltips, but
	// do we really need to include the parent's dimensions?
	public static Rectangle getDisplayBounds(Control parent) {
		if ( parent.getParent() == null ) {
			// Without a parent, the control's bounds are returned unchanged as display
			// coordinates.
			return parent.getBounds();
		}
		return Geometry.toDisplay(parent.getParent(), parent.getBounds());
	}

	public static RGB getContrastingColor(RGB toContrast) {
		return new RGB(getContrast(toContrast.red),
		getContrast(toContrast.green), getContrast(toContrast.blue));
	}

	public static int getContrast(int component) {
		// Dark components map to 200 and light ones to 10.
		if (component < 128) {
			return 200;
		} else {
			return 10;
		}
	}

	public static void greedyExec(Realm realm, final Runnable runnable) {
		WorkQueue queue = getQueueFor(realm);
		queue.asyncExec(runnable);
	}

	/**
	 * Determine the approximate width in pixels for rendering the given string as a single
	 * line of text on the given drawable, based on the average character width of its font.
	 * The text is not actually rendered on the drawable so it is valid to pass
	 * Display.getDefault() for the drawable.
	 *
	 * @param drawable The drawable that will be used to render the text. This is used to determine
	 * font metrics.
	 * @param string The string to be rendered
	 * @return The approximate width in pixels.
	 */
	public static int getTextWidth(Drawable drawable, String string) {
		// A GC is needed to access the font metrics; dispose of it as soon as possible.
		GC gc = new GC(drawable);
		try {
			FontMetrics fm= gc.getFontMetrics();
			// One extra character is added as padding. For example, an average width of 7 and
			// "abc" give 28 pixels.
			return fm.getAverageCharWidth() * (string.length() + 1);
		}
		finally {
			gc.dispose();
		}
	}

}
