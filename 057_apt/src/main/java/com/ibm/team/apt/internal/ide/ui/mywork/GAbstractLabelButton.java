package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IEventHandler;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IGadgetEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Gadget representing a label button.
 * 
 */
public abstract class GAbstractLabelButton extends CompositeGadget {

	private boolean fEnabled = true;
	private Image fImage = null;
	private String fLabel = null;
	private IAction fAction = null;
	protected GLabel fLabelGadget = null;
	/**
	 * -1 means no minimum. Widths use the larger of this value and the label's own width.
	 */
	private int fLabelWidth = -1;
	private boolean fDrawRollover = false;
	private int fStyle;
	
	public GAbstractLabelButton(CompositeGadget parent) {
		this(parent, null, null, SWT.CENTER);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent    the parent composite gadget
	 * @param image     the image for the button
	 * @param label     the label text for the button
	 */
	public GAbstractLabelButton(CompositeGadget parent, Image image, String label)
	{
		this(parent, image, label, SWT.CENTER);
	}

	public GAbstractLabelButton(CompositeGadget parent, Image image, String label, int style)
	{
		super(parent);
		fImage = image;
		fLabel = label;
		fStyle = style;
		fEnabled = true;
		
		fLabelGadget = new GLabel(this, fLabel, 0);
	}
	
	@Override
	public void dispose() {
		// The button disposes its action's menu creator.
		if(fAction != null && fAction.getMenuCreator() != null) {
			fAction.getMenuCreator().dispose();
		}
		super.dispose();
	}

	/**
	 * Returns the image.
	 * @return the image
	 */
	public Image getImage()
	{
		return fImage;
	}

	/**
	 * Sets the image.
	 * @param image the image
	 */
	public void setImage(Image image)
	{
		fImage = image;
	}

	/**
	 * Returns the label.
	 * @return the label
	 */
	public String getLabel()
	{
		return fLabel;
	}

	/**
	 * Sets the label.
	 * @param label the label
	 */
	public void setLabel(String label)
	{
		fLabel = label;
		fLabelGadget.setText(label);
	}

	public void setAction(IAction action) {
		fAction = action;
	}

	/**
	 * Returns true if the button is enabled.
	 * @return if the button is enabled
	 */
    public boolean isEnabled()
    {
        return fEnabled;
    }

    /**
     * Sets the enabled state of the button
     * @param enabled the enabled state
     */
    public void setEnabled(boolean enabled)
    {
        fEnabled = enabled;
    }

    /**
     * Sets the width used for rendering the label part.
     * 
     * @param labelWidth the label width in pixels.
     */
	public void setLabelWidth(int labelWidth) {
		fLabelWidth = labelWidth;
	}
    
	/**
	 * @return Returns the width used for rendering the label part.
	 * @see #setLabelWidth(int)
	 */
	public int getLabelWidth() {
		return fLabelWidth;
	}

	public void setColor(Color color) {
		fLabelGadget.setColor(color);
	}

	@Override
	public void setReturnParentElement(boolean value) {
		super.setReturnParentElement(value);
		fLabelGadget.setReturnParentElement(value);
	}
	
	/**
	 * Compute the minimal width for this block.
	 * 
	 * @return length in pixels
	 */
	public int computeMinimalWidth() {
		// Example: space 4, image 16 wide, label 30, no label width gives 8+16+4+30 = 58. The
		// result is never below 10.
		OutlineResources resources = getOutlineResources();
		
		int width= 2 * resources.getSpaceWidth();
		
		if(fImage != null)
		{
			width += fImage.getBounds().width;
			width += resources.getSpaceWidth();
		}
		
		width += max(fLabelGadget.computeMinimalWidth(), fLabelWidth);
		return max(width, 10);
	}
	
	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		OutlineResources resources= getOutlineResources();
		
		// Mirrors computeMinimalWidth: space, then image and space, then label, then space.
		int tx= x + resources.getSpaceWidth();
		if(fImage != null)
		{
			tx += fImage.getBounds().width;
			tx += resources.getSpaceWidth();
		}
		
		fLabelGadget.layout(tx, y, -1, -1);
		tx += max(fLabelGadget.getWidth(), fLabelWidth);

		int height= max(fImage != null ? fImage.getBounds().height : 0, fLabelGadget.getHeight());
		
		if((fStyle&SWT.CENTER) == SWT.CENTER) {
			// Centers the label within the taller of image and label. For example, a height of 16
			// and a label of 12 shift it by 2.
			fLabelGadget.move(0, (height - fLabelGadget.getHeight()) / 2);
		}
		
		tx += resources.getSpaceWidth();
		
		// wHint acts as a minimum width.
		return new Point(max(wHint, tx - x), height);
	}


	public void paint(GC gc, OutlineResources resources)
	{
		// All drawing is done in viewport coordinates.
		final Rectangle view= getTransformation().toViewPort(fBounds);
		if(fEnabled && fDrawRollover)
		{
			// Background and antialias are restored afterwards so later painting is unchanged.
			Color color= gc.getBackground();
			int antialias= gc.getAntialias();
			gc.setAntialias(SWT.ON);
			gc.setBackground(getOutlineResources().getHoverHightlightColor());
			
			gc.fillRoundRectangle(view.x, view.y, view.width, view.height, 5, 5);
			
			gc.setBackground(color);
			gc.setAntialias(antialias);
		}

		if(fImage != null)
		{
			int y = view.y;
			if((fStyle&SWT.CENTER)==SWT.CENTER)
			{
				// Same vertical centering as the label.
				y += (getBounds().height - fImage.getBounds().height) / 2;
			}
			
			gc.drawImage(getImage(), view.x, y);
		}

		super.paint(gc, resources);
		
		// The drop-down triangle is drawn near the top-right corner of the image, so it needs an
		// image.
		if (fImage != null && hasDropdown() && isEnabled() && (fDrawRollover || hasStyle(getShell().getSelectionMode(), 1)))
		{
			// Restored in finally even if drawing throws.
			GCState state= GCState.save(gc, 8);
			try
			{
				int s0x= view.x + fImage.getBounds().width - 7;
				int s0y= view.y + 6;
				int width= 7;
				int centerX= 4;
				int height= 5;
				gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
				// A white downward triangle 7 pixels wide and 5 high. The colored one inside is
				// inset by one pixel, leaving a white border.
				gc.fillPolygon(new int[] {
						s0x, s0y,
						s0x + width, s0y,
						s0x + width, s0y + 1,
						s0x + centerX, s0y + height,
						s0x, s0y + 1,
				});
				gc.setBackground(resources.getDropDownTriangleColor());
				gc.fillPolygon(new int[] {
						s0x + 1, s0y + 1,
						s0x + width - 1, s0y + 1,
						s0x + centerX, s0y + height - 1
				});
			}
			finally
			{
				state.restore();
			}

			if(resources.debugLayout) gc.drawRectangle(view.x, view.y, view.width - 1, view.height - 1);
		}
	}

	/**
	 * Process mouse enter event of event loop. If this block is not enabled, do
	 * nothing. Otherwise set the drawRollover flag so that this block will be
	 * highlight.
	 * 
	 * @param receiver
	 *            a receiver of event
	 * @param e
	 *            a mouse event
	 * 
	 * @see org.eclipse.swt.events.MouseListener#mouseEnter(MouseEvent)
	 */
	protected void handleMouseEnter(IEventHandler receiver, MouseEvent e)
	{
		// A disabled button never starts highlighting, and paint also skips the highlight while
		// disabled.
		if (!fEnabled) return;
		fDrawRollover = true;
		redraw(false);
	}

	/**
	 * Process mouse exit event of event loop. If this block is not enabled, do
	 * nothing. Otherwise clear drawRollover flag so that the highlighting of
	 * this block will be removed.
	 * 
	 * @param handler
	 *            a receiver of event
	 * @param e
	 *            a mouse event
	 * @see org.eclipse.swt.events.MouseListener#mouseExit(MouseEvent)
	 */
	protected void handleMouseExit(IEventHandler handler, MouseEvent e)
	{
		if (!fEnabled) return;
		fDrawRollover = false;
		redraw(false);
	}

	/**
	 * Process mouse down event of event loop. If this block is not enabled, do
	 * nothing. Otherwise runs it associated action that is specified by
	 * {@link #setAction(IAction)}.
	 * 
	 * @param receiver
	 *            a receiver of event
	 * @param e
	 *            a mouse event
	 * 
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(MouseEvent)
	 */
	protected IGadgetEditor handleMouseDown(IEventHandler receiver, MouseEvent e)
    {
		// Only the first mouse button triggers the action.
		if(fEnabled && fAction != null && e.button == 1) {
			Outline outline= getOutline();
			// The outline item is selected before the menu opens or the action runs.
			outline.setSelection(getOutlineItem());

			if(hasDropdown()) {
				// The drop-down style relies on the action having a menu creator.
				final Menu menu= fAction.getMenuCreator().getMenu(outline);
				final Rectangle viewBounds= getTransformation().toViewPort(getBounds());
				// The menu opens at the button's bottom-left corner, in display coordinates.
				final Point p= outline.toDisplay(new Point(viewBounds.x, viewBounds.y + viewBounds.height));
				
				menu.setLocation(p.x, p.y);
				menu.setVisible(true);
				
				final Display display= outline.getDisplay();
				// Nested event loop: blocks here, dispatching events, until the menu closes.
				while(!menu.isDisposed() && menu.isVisible()) {
					if(!display.readAndDispatch()) {
						display.sleep();
					}
				}
				
				// The menu is disposed after each use, and the next click asks the menu creator
				// again.
				if(!menu.isDisposed()) {
					menu.dispose();
				}
			} else
			{
				fAction.run();
			}
        }
   
        return null; // editor not required, the execution is done immediately
    }

	protected void stop(IEventHandler receiver)
	{
		super.stop(receiver);
		// Clears the highlight whether or not the button is enabled.
		if(fDrawRollover)
		{
			fDrawRollover= false;
			redraw(false);
		}
		
	}
	
	private boolean hasDropdown() {
		if(fAction != null && fAction.getStyle() == IAction.AS_DROP_DOWN_MENU) {
			return true;
		}
		return false;
	}
}
