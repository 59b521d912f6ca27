package com.ibm.team.reports.rcp.ui.internal.utils;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Utilities for dealing with SWT things.
 */
public class SWTUtil {

	/**
	 * Given a selection, convert the selection to a java.util.List.
	 * Can this really be that hard?
	 * @param selection
	 * @return the selected elements, or an empty list
	 */
	public static List selectionToList(ISelection selection)
	{
		// Any other selection, including null, gives an empty immutable list.
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			return structuredSelection.toList();
		} else
		{
			return Collections.EMPTY_LIST;
		}
	}

	public static class ColumnPosition
	{
		public int offset; // the offset of the left side of this column relative to the left side of the table
		public int creationIndex; // the creation index of this column
		public int currentIndex; // the current index of this column
	}

	/**
	 * Wraps a runnable so it is skipped once its control is disposed. Two wrappers of the same
	 * control and an equal runnable compare equal and share a hash code, so a later runOnce
	 * submission matches an earlier pending one.
	 */
	private static final class ControlRunnable implements Runnable
	{
		private Control theControl;
		private Runnable r;

		public ControlRunnable(Control theControl,Runnable r)
		{
			this.theControl = theControl;
			this.r = r;
		}


		public boolean equals(Object obj) {
			if (obj instanceof ControlRunnable)
			{
				ControlRunnable other = (ControlRunnable)obj;
				if (other.theControl == theControl && other.r.equals(r))
				{
					return true;
				} else
				{
					return false;
				}
			} else
			{
				// Object.equals is identity, so anything that isn't a ControlRunnable compares
				// unequal.
				return super.equals(obj);
			}
		}

		public int hashCode()
		{
			return theControl.hashCode()+r.hashCode();
		}

		public void run() {
			// Checked at run time because the control can be disposed between queueing and
			// execution.
			if (!theControl.isDisposed())
			{
				r.run();
			}
		}
	}

	private SWTUtil()
	{
		// Created only by the static factory operations.
	}

	/**
	 * Filter out the mnemonics from a given string.
	 * @param withMnemonics
	 * @return the string without mnemonics
	 */
	public static String filterMnemonics(String withMnemonics) {
		return Action.removeMnemonics(withMnemonics);
	}

	/**
	 * Make this widget match its parent's background color.
	 * This is useful for example on the edges of icons
	 * that have geometries other than rectangular.
	 * @param toSetBackground
	 */
	public static void matchBackground(Control toSetBackground) {
		toSetBackground.setBackground(toSetBackground.getParent().getBackground());
	}

	/**
	 * Queue the runnable on the work queue of the display's realm.
	 * Does nothing if the display has been disposed.
	 * @param d
	 * @param r
	 */
	public static void greedyExec(Display d, Runnable r)
	{
		// A disposed display has no usable realm, so the runnable is dropped.
		if (d.isDisposed()) return;
		greedyExec(DisplayRealm.getRealm(d),r);
	}

	/**
	 * Greedy exec's getting accumulated into a pile by a particular control.
	 * @param d
	 * @param c
	 * @param r
	 */
	public static void greedyExec(Display d, Control c, Runnable r)
	{
		greedyExec(d, new ControlRunnable(c,r));
	}

	/**
	 * This is like a greedy exec but will only ever
	 * execute the last submitted incarnation of the given runnable.
	 * This is useful when updating for example a selection
	 * from an event stream.
	 * @param d
	 * @param c
	 * @param r
	 */
	public static void runOnce(Display d, Control c, Runnable r)
	{
		runOnce(d, new ControlRunnable(c, r));
	}

	/**
	 * This runnable will be executed only
	 * as one copy on the given display.
	 * Furthermore, if the Display has been diposed,
	 * it will be routinely dropped on the floor.
	 * @param d
	 * @param r
	 */
	public static void runOnce(Display d, Runnable r)
	{
		if (d.isDisposed()) return;
		runOnce(DisplayRealm.getRealm(d), r);
	}

	/**
	 * This runnable will be only executed once on this display.
	 * @param realm
	 * @param r
	 */
	public static void runOnce(Realm realm, Runnable r)
	{
		WorkQueue queue = getQueueFor(realm);
		queue.runOnce(r);
	}

	/**
	 * Cancel a pending exec of the given runnable on this display.
	 * @param d
	 * @param r
	 */
	public static void cancelExec(Display d, Runnable r)
	{
		if (d.isDisposed()) return;
		cancelExec(DisplayRealm.getRealm(d),r);
	}

	/**
	 * Cancel a pending exec of the given runnable on this Realm.
	 * @param realm
	 * @param r
	 */
	public static void cancelExec(Realm realm, Runnable r)
	{
		WorkQueue queue = getQueueFor(realm);
		queue.cancelExec(r);
	}

	/**
	 * One WorkQueue per realm, created on first use and kept for the life of the class; access is
	 * synchronized on the map.
	 */
	private static Map<Realm,WorkQueue> mapDisplayOntoWorkQueue = new HashMap<Realm, WorkQueue>();
	private static WorkQueue getQueueFor(Realm realm)
	{
		synchronized(mapDisplayOntoWorkQueue)
		{
			WorkQueue result = mapDisplayOntoWorkQueue.get(realm);
			if (result == null)
			{
				result = new WorkQueue(realm);
				mapDisplayOntoWorkQueue.put(realm, result);
			}
			return result;
		}
	}

	/**
	 * Compute which column has the given x offset from the given table.
	 * @param table
	 * @param p
	 * @return The Column position of the column that has been hit by this offset, given the current scroll position.
	 */
	public static ColumnPosition mapColumn(Table table, Point p) {
		// p is in display coordinates; it is mapped into the table, then the horizontal scroll is
		// added so x is measured from the unscrolled left edge.
		int x = table.getDisplay().map(null, table, p.x, p.y).x;
		int scrollPosition = table.getHorizontalBar().getSelection();

		x = x + scrollPosition;

		TableColumn[] columns = table.getColumns();
		int[] currentOrder = table.getColumnOrder();

		int startPos = 0;
		// Columns are walked in visual order, summing widths. With widths [100, 50] and order [1,
		// 0], x = 70 skips column 1 (0–50) and hits column 0: creationIndex 0, currentIndex 1,
		// offset 50.
		for (int i=0;i<columns.length;i++)
		{
			if (x < startPos+columns[currentOrder[i]].getWidth())
			{
				ColumnPosition pos = new ColumnPosition();
				pos.creationIndex = currentOrder[i];
				pos.offset = startPos;
				pos.currentIndex = i;
				return pos;
			} else
			{
				startPos += columns[currentOrder[i]].getWidth();
			}
		}
		// x lies past the right edge of the last column.
		return null;
	}



	/**
	 * Choose colors that contrast with the original color, and that are likely to
	 * look good.
	 * @param originalColor
	 * @param numberOfDesiredColors
	 * @return A contrasting color set that is likely to look good.
	 */
	public static RGB[] chooseContrastingColors(RGB originalColor, int numberOfDesiredColors)
	{
		float[] hsb = originalColor.getHSB();
		float originalHue = hsb[0];
		float originalSaturation = hsb[1];

		float brightness = 0.5f;
		// The hue span widens as saturation drops: saturation 1 spans 180 degrees, 0 spans 360.
		// Hue 30, saturation 1, 4 colors gives 210, 255, 300, 345.
		float hrange = 180 + (1.0f-originalSaturation)*180;
		float hstart = originalHue + 180; // Start out diametrically opposed
		// With zero colors the loop never runs and an empty array comes back; a negative count
		// throws NegativeArraySizeException.
		float hincrement = hrange/numberOfDesiredColors;

		RGB[] result = new RGB[numberOfDesiredColors];

		int count = 0;
		while(count<numberOfDesiredColors)
		{
			float nextHue = hstart + count*hincrement;
			// Keeps the hue below 360 for the HSB form of the RGB constructor.
			while(nextHue >= 360)
			{
				nextHue -= 360;
			}

			// Every result has full saturation and brightness 0.5, whatever the original.
			RGB nextRGB = new RGB(nextHue,1.0f,brightness);
			result[count] = nextRGB;
			count++;
		}

		return result;
	}

	public static RGB mix(RGB rgb1, RGB rgb2, double ratio) {
		return new RGB(
				interp(rgb1.red,rgb2.red,ratio),
				interp(rgb1.green,rgb2.green,ratio),
				interp(rgb1.blue,rgb2.blue,ratio));
	}

	private static int interp(int from,int to, double ratio)
	{
		// ratio weights from: 1.0 gives rgb1 and 0.0 gives rgb2; from 200, to 100, ratio 0.25
		// gives 125. The clamp covers ratios outside 0..1.
		int result = (int)((from*ratio)+(to*(1.0-ratio)));
		if (result<0)
			result = 0;
		if (result > 255)
			result = 255;
		return result;
	}

	public static Rectangle getDisplayBounds(Control parent) {
		// getBounds is relative to the parent; a control without a parent already reports display
		// bounds.
		if (parent.getParent() == null) return parent.getBounds();
		else return Geometry.toDisplay(parent.getParent(), parent.getBounds());
	}

	/**
	 * Get a Color contrasting a given color by 1/2 of the contrasting space
	 * @param toContrast
	 * @return The contrasting color.
	 */
	public static RGB getContrastingColor(RGB toContrast) {
		return new RGB(
				getContrast(toContrast.red),
				getContrast(toContrast.green),
				getContrast(toContrast.blue)
		);
	}

	public static int getContrast(int component) {
		// Each component flips to a fixed value, e.g. (50, 150, 255) becomes (200, 10, 10).
		if (component < 128)
			return 200;
		else
			return 10;
	}

	/**
	 * Do a greedy exec on this realm.  This exec will be executed relatively quickly
	 * --- but only AFTER the last input.
	 * This operation is virtually identical to async exec.
	 *
	 * @param realm
	 * @param runnable
	 */
	public static void greedyExec(Realm realm, final Runnable runnable) {
		// greedyExec, runOnce and cancelExec all share the same per-realm queue.
		WorkQueue queue = getQueueFor(realm);
		queue.asyncExec(runnable);
	}
}
