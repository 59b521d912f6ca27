/*
 * The base of every outline gadget, covering tree links, bounds, layout and event bubbling. Bounds
 * start at Integer.MIN_VALUE to mean "not laid out": layout calls arrangeContent and stores the
 * result. Most bound accessors throw an exception until then. Each public event method returns
 * early once disposed, and otherwise calls its protected twin, which forwards to the parent with
 * the original receiver. A child joins its parent in the constructor and takes the outline from
 * the parent's shell. The package constructor serves a parentless top gadget that gets its outline
 * from an OutlineItem.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public abstract class Gadget implements IEventHandler, IGObject {

	/* package */ static final boolean TRACE_GADGETS= Boolean.valueOf(Platform.getDebugOption("com.ibm.team.apt.ide.ui/traceGadgets")); //$NON-NLS-1$
	
	/**
	 * Style bits tested with hasStyle by subclasses.
	 */
	public static final int TWISTIE_ON_SELECTION_ONLY= 0x00000400;
	public static final int OPENABLE= 0x00000800;
	
	private static final int UNUSED= 0x80000000;
	private static final int DISPOSED = 0x00000001;
	
	/**
	 * Bit flags for the gadget's lifecycle, currently holding DISPOSED.
	 */
	private int fState;
	private Outline fOutline;
	
	protected CompositeGadget fParent;
	protected Rectangle fBounds;

	private boolean fExclude;
	private boolean fReturnParentElement;
	private String fToolTipText;

	protected Gadget(CompositeGadget parent) {
		// Gadgets built with this constructor must have a parent: the parentless path is the
		// package constructor.
		if (parent == null)
			throw new IllegalArgumentException();
		fParent= parent;
		fBounds= new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		fOutline= fParent.getShell().getOutline();
		// Registration happens last, after the bounds and outline are set.
		fParent.addGadget(this);
	}
	
	/* package */ Gadget(OutlineItem item) {
		fOutline= item.getOutline();
		fBounds= new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	public void dispose() {
		fState |= DISPOSED;
		// Dropping the outline and parent makes getShell and getOutlineItem return null
		// afterwards.
		fOutline= null;
		fParent= null;
		fBounds= new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE); // reset the layout
	}
	
	public boolean isDisposed() {
		if ((fState & DISPOSED) != 0)
			return true;
		return false;
	}
	
	public CompositeGadget getParent() {
		return fParent;
	}
	
	public IEventHandler getParentHandler() {
		if (fParent != null)
			return fParent;
		// Top gadgets, which have no parent, hand events on to their outline item.
		return getOutlineItem();
	}
	
	public Display getDisplay() {
		return getOutline().getDisplay();
	}
	
	public GShell getShell() {
		if (getParent() == null)
			return null; // composite starts here
		return getParent().getShell();
	}
	
	public Outline getOutline() {
		return fOutline;
	}
	
	public OutlineItem getOutlineItem() {
		if (getShell() == null)
			return null;
		return getShell().getOutlineItem();
	}
	
	public Transformation getTransformation() {
		return fOutline.getTransformation();
	}
	
	public OutlineResources getOutlineResources() {
		return fOutline.getOutlineResources();
	}
	
	public void setToolTipText(String toolTip) {
		fToolTipText = toolTip;
	}
	
	public String getToolTipText() {
		if (fToolTipText != null)
			return fToolTipText;
		if (fParent != null)
			return fParent.getToolTipText();
		return null;
	}
	
	public void setExclude(boolean exclude) {
		fExclude= exclude;
	}
	
	public boolean isExcluded() {
		return fExclude;
	}
	
	public void setReturnParentElement(boolean value) {
		fReturnParentElement = value;
	}
	
	public Object getElement() {
		// Returns null unless a parent exists and this gadget was told to stand for the parent's
		// element.
		if (fReturnParentElement && fParent != null)
			return fParent.getElement();
		return null;
	}
	
	// --- bounds ----------------------------------------------------------------------------------------------------------------------------
	
	public boolean contains(Point point) {
		if (!isLayouted())
			return false;
		return fBounds.contains(point);
	}
	
	public boolean containsY(int y)	{
		if (!isLayouted())
			return false;
		// The range is half-open: bounds y=10 and height 20 cover y values 10 through 29.
		if (fBounds.y <= y && y < (fBounds.y + fBounds.height))
			return true;
		return false;
	}
	
	public Rectangle getBounds() {
		checkBounds();
		return fBounds;
	}
	
	protected Rectangle getContentBounds() {
		return getBounds(); // Composite gadgets may have other bounds for their content
	}
	
	public int getHeight() {
		checkBounds();
		return fBounds.height;
	}

	public int getWidth() {
		checkBounds();
		return fBounds.width;
	}
	
	public void move(int deltaX, int deltaY) {
		if (deltaX == 0 && deltaY == 0)
			return;
		checkBounds();
		Rectangles.move(fBounds, deltaX, deltaY);
	}
	
	public boolean isLayouted () {
		// Checks only x, whereas checkBounds also rejects an unset width.
		if (fBounds.x != Integer.MIN_VALUE)
			return true;
		return false;
	}
	
	protected void checkBounds() {
		if (fBounds.x == Integer.MIN_VALUE || fBounds.width == Integer.MIN_VALUE)
			throw new IllegalStateException(NLS.bind("GADGET {0}[{1}]", getClass().getName(), new Object[] { this })); //$NON-NLS-1$
	}
	
	public void layout(int x, int y, int wHint, int hHint) {
		// The subclass computes its size from the position and hints. Bounds are assigned only
		// afterwards.
		Point size= arrangeContent(x, y, wHint, hHint);
		Rectangles.assign(fBounds, x, y, size.x, size.y);
	}
		
	protected Point relayout(int x, int y, int deltaWidth, int deltaHeight, Gadget changedChild) {
		// Uses the current size plus the deltas as hints, clamped at zero. For example, width 50
		// with delta -80 gives a width hint of 0. This does not update fBounds.
		return arrangeContent(x, y, max(0, fBounds.width + deltaWidth), max(0, fBounds.height + deltaHeight));
	}
	
	/**
	 * @return the size required for the content (without padding)
	 */
	public abstract int computeMinimalWidth();
	
	protected abstract Point arrangeContent(int x, int y, int wHint, int hHint);
	
	public void resize(int deltaWidth, int deltaHeight) {
		checkBounds();
		// Clamps shrinking so the size cannot go negative: width 30 with delta -50 becomes delta
		// -30. The parent sees the clamped values.
		if (fBounds.width < -deltaWidth)
			deltaWidth= -fBounds.width;
		if (fBounds.height < -deltaHeight)
			deltaHeight= -fBounds.height;
		Rectangles.resize(fBounds, deltaWidth, deltaHeight);
		if (fParent != null)
			fParent.resized(this, deltaWidth, deltaHeight, this);
	}
	
	void clearBounds() {
		fBounds= new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	// --- event handling --------------------------------------------------------------------------------------------------------------------
	
	public boolean isOpenable() {
		return false;
	}
	
	// --- painting --------------------------------------------------------------------------------------------------------------------------
	
	public abstract void paint(GC gc, OutlineResources resources);
	
	public void redraw(boolean all) {
		// Disposed or unlaid-out gadgets are skipped, and the request is logged only when tracing.
		if (isDisposed() || !isLayouted()) {
			if (TRACE_GADGETS)
				PlanningUIPlugin.log(new Status(
						IStatus.ERROR, PlanningUIPlugin.getPluginId(), 0,
						NLS.bind("Bad redraw request for gadget {0}[{1}]", getClass().getName(), new Object[] { this }), null)); //$NON-NLS-1$
			return;
		}
		getOutline().redraw(this, all);
	}
		
	// --- event handling --------------------------------------------------------------------------------------------------------------------
	
	public IGadgetEditor handleMouseDown(MouseEvent e) {
		if (isDisposed())
			return null;
		return handleMouseDown(this, e);
	}

	protected IGadgetEditor handleMouseDown(IEventHandler receiver, MouseEvent e) {
		// Bubbles to the parent with the original receiver, so ancestors can tell which gadget was
		// hit.
		return fParent.handleMouseDown(receiver, e);
	}
	
	public void handleMouseUp(MouseEvent e) {
		if (isDisposed())
			return;
		handleMouseUp(this, e);
	}

	protected void handleMouseUp(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseUp(receiver, e);
	}
	
	public void handleMouseDoubleClick(MouseEvent e) {
		if (isDisposed())
			return;
		handleMouseDoubleClick(this, e);
	}
	
	protected void handleMouseDoubleClick(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseDoubleClick(receiver, e);
	}
	
	public void handleMouseMove(MouseEvent e) {
		if (isDisposed())
			return;
		handleMouseMove(this, e);
	}
	
	protected void handleMouseMove(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseMove(receiver, e);
	}
	
	public void handleMouseEnter(MouseEvent e) {
		if (isDisposed())
			return;
		if (getToolTipText() != null)
			getOutline().setToolTipText(getToolTipText());
		handleMouseEnter(this, e);
	}
	
	protected void handleMouseEnter(IEventHandler receiver, MouseEvent e) {
		fParent.handleMouseEnter(receiver, e);
	}
	
	public void handleMouseExit(MouseEvent e) {
		if (isDisposed())
			return;
		// Clears the tooltip unconditionally when the pointer leaves.
		getOutline().setToolTipText(null);
		handleMouseExit(this, e);
	}
	
	protected void handleMouseExit(IEventHandler handler, MouseEvent e) {
		fParent.handleMouseExit(this, e);
	}
	
	public void handleContextMenuShown(Menu menu, MenuEvent e) {
		if (isDisposed())
			return;
		handleContextMenuShown(this, menu, e);
	}
	
	protected void handleContextMenuShown(IEventHandler receiver, Menu menu, MenuEvent e) {
		fParent.handleContextMenuShown(receiver, menu, e);
	}
	
	public void stop() {
		if (isDisposed())
			return;
		stop(this);
	}
	
	protected void stop(IEventHandler receiver) {
		fParent.stop(receiver);
	}
	
	public boolean requestsSelection() {
		return true;
	}
	
	// helpers
	
	protected static boolean hasStyle(int style, int bit) {
		// True when any bit of the mask is set in the style.
		if ((style & bit) != 0)
			return true;
		return false;
	}
	
	protected int max(int i1, int i2) {
		return Math.max(i1, i2);
	}
	
	protected int max(int i1, int i2, int i3) {
		return Math.max(i1, Math.max(i2, i3));
	}
	
	protected int max(int i1, int i2, int i3, int i4) {
		return Math.max(i1, Math.max(i2, Math.max(i3, i4)));
	}
	
}
