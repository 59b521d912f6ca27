/*
 * Provides hit testing for grid gadgets: a point-in-box check and a binary search over gadgets
 * laid out along one axis, where Direction decides which half of the array to keep.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Coordinates;
import com.ibm.jdojo.lang.DojoObject;

public class Utils extends DojoObject {

	public enum Direction {
		Horizontal {
			@Override
			boolean isLow(Coordinates coords, int x, int y) {
				// The point is "low" when it lies left of the box's start, which sends the search
				// to the lower half.
				if (x < coords.x) {
					return true;
				}
				return false;
			}
		},
		Vertical {
			@Override
			boolean isLow(Coordinates coords, int x, int y) {
				// The point is "low" when it lies above the box's top, which sends the search to
				// the lower half.
				if (y < coords.y) {
					return true;
				}
				return false;
			}
		};

		abstract boolean isLow(Coordinates coords, int x, int y);
	}

	/**
	 * Edges count as inside: for a box at x=10 with w=20, both x=10 and x=30 match.
	 */
	static public boolean contains(Coordinates box, int x, int y) {
		if (x >= box.x && x <= (box.x+box.w) && y >= box.y &&
				y <= (box.y+box.h)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The gadgets must be ordered by position along the given direction. On a hit, the search
	 * delegates to that gadget's findGadget for a nested match; it returns null when no gadget
	 * contains the point or the array is empty.
	 */
	public static GridGadget find(GridGadget[] gadgets, int x, int y, Direction direction) {
		int i0= 0;
		int i1= gadgets.length - 1;
		int i= 0;
		while (i0 <= i1) {
			// Addition binds tighter than the shift, so this is (i0 + i1) >> 1, the midpoint.
			i= i0 + i1 >> 1;
			GridGadget gadget= gadgets[i];
			Coordinates coords= dojo.position(gadget.getGadgetNode());
			if (contains(coords, x, y)) {
				return gadget.findGadget(x, y);
			}
			if (direction.isLow(coords, x, y)) {
				i1= i - 1;
			} else {
				i0= i + 1;
			}
		}
		return null;
	}
}
