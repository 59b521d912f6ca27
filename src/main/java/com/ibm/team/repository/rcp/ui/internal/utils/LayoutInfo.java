package com.ibm.team.repository.rcp.ui.internal.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Stores layout information about a control. This includes most everything
 * ToolBarLayout needs to query, except for preferred sizes of controls with
 * associated control data
 * 
 */
class LayoutInfo {
	
	public static final int FLAG_OFFSET_KNOWN					=  1 << 2;
	public static final int FLAG_PREFERRED_SIZE_KNOWN	= 1 << 3;
	public static final int FLAG_MAX_WIDTH_KNOWN			= 1 << 4;
	public static final int FLAG_MIN_WIDTH_KNOWN			= 1 << 5;
	public static final int FLAG_MAX_HEIGHT_KNOWN			= 1 << 6;
	public static final int FLAG_MIN_HEIGHT_KNOWN			= 1 << 7;

	/********************
	 * Instance members *
	 ********************/
	
	/**
	 * Properties flags
	 */
	int flags					= 0;
	
	int offsetX					= 0;
	int offsetY					= 0;
	
	int preferredX				= 0;
	int preferredY				= 0;
	
	int maxWidthConstraint	= 0;
	int maxWidthResult		= 0;
	int maxHeightConstraint	= 0;
	int maxHeightResult		= 0;
	int minWidthConstraint	= 0;
	int minWidthResult		= 0;
	int minHeightConstraint	= 0;
	int minHeightResult		= 0;
	
	int widthAtLastChange	= 0;
	int heightAtLastChange	= 0;
	
	Control theControl	= null;
	
	/**
	 * LayoutInfo stores its data in the composite's Data field.
	 * The following key string is used to access this data.
	 **/
	private static final String INFO_KEY = LayoutInfo.class.getName();
	
	/**
	 * @param toQuery the control to query
	 * @return the control's LayoutInfo, creating and attaching a new LayoutInfo 
	 * if necessary
	 */
	public static LayoutInfo getInfo(Control toQuery) {
		LayoutInfo info = (LayoutInfo)toQuery.getData(INFO_KEY);
		if (info == null) {
			// Shell is tested before Composite because every Shell is also a Composite.
			if (toQuery instanceof Shell) {
				info = new ShellLayoutInfo((Shell)toQuery);
			} else if (toQuery instanceof Composite) {
				info = new CompositeLayoutInfo((Composite)toQuery);
			} else {
				info = new LayoutInfo(toQuery);
			}
			toQuery.setData(INFO_KEY, info);
		}
		return info;
	}
	
	/**
	 * @return the given control's LayoutInfo (attaching one if necesssary), 
	 * cast into a CompositeLayoutInfo.
	 * @param toQuery the Composite to retrieve the CompositeLayoutInfo for
	 */
	public static CompositeLayoutInfo getCompositeInfo(Composite toQuery) {
		return (CompositeLayoutInfo) getInfo(toQuery);
	}
	
	/**
	 * @return the control's LayoutInfo (attaching one if necessary), cast into a 
	 * ShellLayoutInfo.
	 * @param toQuery the Composite to retrieve the ShellLayoutInfo for
	 */
	public static ShellLayoutInfo getShellInfo(Composite toQuery) {
		// toQuery must be a Shell, or the cast throws ClassCastException.
		return (ShellLayoutInfo) getInfo(toQuery);
	}
	
	/***************************
	 * Constructors (top down) *
	 ***************************/
	
	/** 
	 * The list of size listeners attacherd to this control, or null if there are
	 * no listeners
	 */
	private List sizeListeners = null;
	
	/**
	 * Creates a new LayoutInfo that stores information about the given control
	 */
	public LayoutInfo(Control theControl) {
		this.theControl = theControl;
	}

	/****************************************
	 * Layout & resizing (bottom up methods) *
	 ****************************************/
	 
	/**
	 * Adds a size listener to this control. The size listener is called whenever
	 * the control is reported as changed through controlChanged().
	 * 
	 * @param l The listener to add
	 */
	public void addSizeListener(ISizeListener l) {
		if (sizeListeners == null) {
			sizeListeners = new ArrayList();
		}
		
		sizeListeners.add(l);
	}
	
	 /**
	  * @param l The size listener to remove
	  */
	public void removeSizeListener(ISizeListener l) {
		if (sizeListeners == null) {
			return;
		}
		
		sizeListeners.remove(l);
		
		if (sizeListeners.isEmpty()) {
			// Dropping the empty list returns the object to its no-listener state, so notification
			// skips iteration.
			sizeListeners = null;
		}
	}
	
	 /**
	  * Signals to LayoutInfo that the given control has changed in size and that
	  * this new information should be immediately propagated up the tree to 
	  * re-layout affected controls
	  */
	public void controlChanged() {
		// Only the offset and preferred-size caches are dropped here; the min and max caches keep
		// their flags.
		clearFlags(SIZE_FLAGS);
		Composite parent = theControl.getParent();
		CompositeLayoutInfo parentInfo = getCompositeInfo(parent);
		parentInfo.childChanged(theControl);
		
		notifySizeListeners();
	}
	
	/**
	 * Notifies all size listeners attached to this control that the control
	 * has changed. Typically called by controlChanged()
	 */
	protected void notifySizeListeners() {
		
		// Listeners must not add or remove listeners on this control from inside the callback, or
		// the iterator throws ConcurrentModificationException.
		if (sizeListeners != null) {
			Iterator iter = sizeListeners.iterator();
			while (iter.hasNext()) {
				ISizeListener l = (ISizeListener) iter.next();
				l.controlChanged(theControl);
			}
		}
	}
	
	public int computeMinSize(int constrainedDimension, boolean widthNeeded) {
		if (widthNeeded) {
			// A cached result is reused regardless of the constraint for controls that do not
			// wrap; wrapping controls reuse it only for the same constraint.
			if ((flags & FLAG_MIN_WIDTH_KNOWN) != 0 && (isWrapping() == false || minWidthConstraint == constrainedDimension)) {
				return minWidthResult;
			}
			
			int result = internalComputeMinSize(constrainedDimension, widthNeeded);
			
			minWidthResult = result;
			minWidthConstraint = constrainedDimension;
			setFlags(FLAG_MIN_WIDTH_KNOWN);
			return minWidthResult;
		} else {
			if ((flags & FLAG_MIN_HEIGHT_KNOWN) != 0 && (isWrapping() == false || minHeightConstraint == constrainedDimension)) {
				return minHeightResult;
			}
			
			int result = internalComputeMinSize(constrainedDimension, widthNeeded);
			
			minHeightResult = result;					
			minHeightConstraint = constrainedDimension;
			
			setFlags(FLAG_MIN_HEIGHT_KNOWN);
			return minHeightResult;
		}
	}
	
	public int computeMaxSize(int constrainedDimension, boolean widthNeeded) {
		if (widthNeeded) {
			if ((flags & FLAG_MAX_WIDTH_KNOWN) != 0 && (isWrapping() == false || maxWidthConstraint == constrainedDimension)) {
				return maxWidthResult;
			}
			
			int result = internalComputeMaxSize(constrainedDimension, widthNeeded);
			maxWidthResult = result;
			maxWidthConstraint = constrainedDimension;
			
			setFlags(FLAG_MAX_WIDTH_KNOWN);
			return maxWidthResult;
		} else {
			if ((flags & FLAG_MAX_HEIGHT_KNOWN) != 0 && (isWrapping() == false || maxHeightConstraint == constrainedDimension)) {
				return maxHeightResult;
			}
			
			int result = internalComputeMaxSize(constrainedDimension, widthNeeded);
			maxHeightResult = result;
			maxHeightConstraint = constrainedDimension;
			
			setFlags(FLAG_MAX_HEIGHT_KNOWN);
			return maxHeightResult;
		}
		
	}
	/**
	 * Internal method for computing the maximum width or height of the
	 * control (calls either theControl.computeSize() or
	 * ISizeProvider.computeMaxSize()
	 */
	private int internalComputeMaxSize(int constrainedDimension, boolean widthNeeded) {
		if (theControl instanceof ISizeProvider) {
			ISizeProvider size = (ISizeProvider)theControl;
			return size.computeMaxSize(constrainedDimension, widthNeeded);
		}
		
		Class clazz = theControl.getClass();
		
		// Only exact Label and ToolBar classes are capped at their preferred size; everything else
		// reports Integer.MAX_VALUE, meaning unbounded.
		if (clazz == Label.class || clazz == ToolBar.class) {
			return computePreferredSize(constrainedDimension, widthNeeded);
		}
		
		return Integer.MAX_VALUE;
	}
	
	
	/**
	 * @param constrainedDimension is the maximum width or height that can be consumed
	 * @param widthNeeded is true if we're computing the preferred
	 * width, and false if we're calculating the preferred height
	 * 
	 * @return an estimate of the preferred width or height of this control (depending on
	 * widthNeeded)
	 */
	public int computePreferredSize(int constrainedDimension, boolean widthNeeded) {
		int constrainedHint = constrainedDimension;
		
		// Integer.MAX_VALUE means no constraint, which SWT expresses as SWT.DEFAULT.
		if (constrainedDimension == Integer.MAX_VALUE) {
			constrainedHint = SWT.DEFAULT;
		} else {
			// Remove the trim from the hint so computeSize() gets the inner size
			constrainedHint = Math.max(constrainedHint - getCorrection(!widthNeeded), 0);				
		}
		
		int result;
		if (widthNeeded) {
			Point sz = theControl.computeSize(SWT.DEFAULT, constrainedHint, false);
			result = sz.x;
		} else {
			Point sz = theControl.computeSize(constrainedHint, SWT.DEFAULT, false);						
			result = sz.y;
		}
		
		return result;
	}
	
	/**
	 * @return the amount of pixels that can be subtracted from the given dimension
	 * and still return a consistent value from computeSize(), using this
	 * dimension as the hint
	 * 
	 * If <i>width</i> is true, then the difference is the horizontal
	 * difference (i.e. difference between computeSize(...).x and the horizontal hint),
	 * and otherwise the difference is the vertical difference.
	 * 
	 * @param width
	 */
	public int getCorrection(boolean width) {
		computeInnerOffsetCorrection();
		
		if (width) {
			return offsetX;
		}
		return offsetY;
	}
	
	/**
	 * @return the preferred size of this control (result of calling computeSize
	 * with both parameters set to SWT.DEFAULT) 
	 */
	public Point getPreferredSize() {
		if ((flags & FLAG_PREFERRED_SIZE_KNOWN) == 0) {
			// -1 is SWT.DEFAULT in both dimensions, so this is the unconstrained size.
			Point preferred = theControl.computeSize(-1, -1, false);
			preferredX = preferred.x;
			preferredY = preferred.y;
			setFlags(FLAG_PREFERRED_SIZE_KNOWN);
		}
		
		// A new Point is built on each call, so callers can change it without touching the cache.
		return new Point(preferredX, preferredY);
	}

	protected final void clearFlags(final int toClear) {
		flags = flags & ~toClear;
	}

	protected final void setFlags(final int toSet) {
		flags = flags | toSet;
	}
	
	///////////////////////
	// Private functions //
	///////////////////////
	
	/**
	 * Sets up offsetX and offsetY to contain the horizontal and vertical
	 * difference between the size computed by computeSize() and the hint
	 * passed to it. The result is cached until the offset flag is cleared.
	 */
	private void computeInnerOffsetCorrection() {
		if ((flags & FLAG_OFFSET_KNOWN) != 0) {
			return;
		}
		
		Class controlClass = theControl.getClass();

		
		if (controlClass == Composite.class || controlClass == Text.class) {
			// the trim around the client area is the offset
			Scrollable c = (Scrollable)theControl;
			// Measures trim on a 100x100 client area: a trim of 104x106 gives offsetX 4 and
			// offsetY 6.
			Rectangle trim = c.computeTrim(0, 0, 100, 100);
			offsetX = trim.width - 100;
			offsetY = trim.height - 100;
		} else if (controlClass == Button.class || controlClass == Link.class ||
						controlClass == ProgressBar.class || controlClass == Sash.class || 
						controlClass == Scale.class || controlClass == Slider.class) {
			// Only the border lies outside these controls, counted once per side.
			int border = 2 * theControl.getBorderWidth(); 
			offsetX = border;
			offsetY = border;
		} else  {
			// Other controls are probed with a 32x32 hint; a result of 36x34 gives offsets of 4
			// and 2.
			Point result = theControl.computeSize(32, 32, false);
			offsetX = result.x - 32;
			offsetY = result.y - 32;
		}
			 
		flags = flags | FLAG_OFFSET_KNOWN;
	}
	
	/**
	 * @return If true, then the control is linewrapped with respect to the parent
	 */
	private boolean isWrapping() {
		Class clazz = theControl.getClass();
		// These exact classes keep their size whatever the parent offers. Subclasses fall through
		// to the checks below.
		if (clazz == Button.class ||
				clazz == ProgressBar.class ||
				clazz == Sash.class ||
				clazz == Scale.class ||
				clazz == Slider.class ||
				clazz == org.eclipse.swt.widgets.List.class ||
				clazz == Combo.class ||
				clazz == Tree.class) {
				return false;
		}
		else if(theControl instanceof Label || theControl instanceof Text){
			if ((theControl.getStyle() & SWT.WRAP) != 0) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Internal method for computing the minimum width or height of the
	 * control.
	 */
	private int internalComputeMinSize(int constrainedDimension,
			boolean widthNeeded) {
		if (theControl instanceof ISizeProvider) {
			ISizeProvider size = (ISizeProvider) theControl;
			return size.computeMinSize(constrainedDimension, widthNeeded);
		}
		
		// A control that can scroll in the queried direction, or a read-only Text asked for width,
		// may shrink to 0.
		if (scrollable(widthNeeded)) {
			return 0;
		} 
		else {
			return computePreferredSize(constrainedDimension, widthNeeded);
		}			
	}
	
	/**
	 * compute scrollable 
	 * @param widthNeeded boolean
	 * @return boolean is scrollable 
	 */
	private boolean scrollable(boolean widthNeeded) {
		if (theControl instanceof Scrollable) {
			  Scrollable control = (Scrollable)theControl;
			  if (widthNeeded && control instanceof Text) {
				  Text txt = (Text)control;
				  if ((txt.getStyle() & SWT.READ_ONLY) != 0) {
					  return true;
				  }
			  }	
			  if (widthNeeded) {
		            if (control.getHorizontalBar() != null) {
		                return true;
		            } 
		            else {
		              return false;
		            }
		          } 
		          else {
		            if (control.getVerticalBar() != null) {
		              return true;
		            } 
		            else {
		              return false;
		            }
		          }
		} 
		else {
			return false;
		}
	}

	/**
	 * Covers only the offset and preferred-size bits; min and max bits are left out.
	 */
	public static final int SIZE_FLAGS = FLAG_OFFSET_KNOWN | FLAG_PREFERRED_SIZE_KNOWN;
}
