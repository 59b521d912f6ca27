/*
 * Wraps a StyledText, built by a subclass, that sits over a GText owner gadget while that gadget
 * is being edited. As text changes, the modify listener resizes the control, copies the text to
 * the owner and asks the owner to resize. setOwner records the trim between the owner's bounds and
 * the control's bounds, and setBounds and adjustBounds add that trim back, so an owner must be set
 * before either is called. Mouse events can be forwarded into the control with their coordinates
 * translated, and content-changed listeners are told of changes through fireContentChanged.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Abstract base class for text based edit controls.
 */
public abstract class AbstractTextEditor implements ITextEditor {

	/**
	 * Key under which the control stores this editor, so code holding only the StyledText can get
	 * back to it.
	 */
	public static final String DATA_KEY= "textEditor"; //$NON-NLS-1$

	/**
	 * The gadget being edited; null outside an edit session, which isActive and the modify
	 * listener depend on.
	 */
	private GText fOwner;
	protected StyledText fEditControl;
	private MenuManager fMenuManager;
	private int fStyle;
	/**
	 * Offsets and size differences between the owner's bounds and the control's trimmed bounds;
	 * set only while an owner exists.
	 */
	private Rectangle fTrimmings;
	/**
	 * Wrap width used when there is no maximum width; setBounds resets it to the control's current
	 * width.
	 */
	private int fWidth; // initial width
	/**
	 * Size taken just before each key is verified, so the modify listener can compare the new size
	 * against the size before the edit.
	 */
	private Point fOldSize; // current size
	/**
	 * -1 means no cap, and the control then wraps at fWidth.
	 */
	protected int fMaximumWidth;

	/**
	 * Identity-based list, so the same listener instance is kept once even if added twice.
	 */
	private ListenerList fTextEditorListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * Creates a new text editor on a given parent <code>Composite</code>.
	 *
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the style bits
	 */
	public AbstractTextEditor(final Composite parent, final int style) {
		// The style is passed on with bit 4 cleared, while the full style is kept in fStyle for
		// sizing; createStyledText runs before any subclass field initializers.
		fEditControl= createStyledText(parent, style &~ 4);
		fEditControl.setFont(parent.getFont());
		fEditControl.setData(DATA_KEY, this);
		fStyle= style;
		fOldSize= fEditControl.getSize();
		fWidth= fOldSize.x;
		fMaximumWidth= -1;

		fEditControl.addVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(final VerifyEvent event) {
				fOldSize= fEditControl.getSize();
			}
		});
		fEditControl.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// Without an owner there is no edit session, so text changes cause no resizing.
				if (fOwner == null)
					return;

				Point newSize;
				if (fMaximumWidth == -1) {
					newSize= fEditControl.computeSize(fWidth, SWT.DEFAULT);
				} else {
					// Empty text asks for width 0 so the control collapses; otherwise it takes its
					// natural width, and if that exceeds the maximum (or bit 4 is set) the size is
					// recomputed at the maximum so the text wraps. Example: maximum 200, natural
					// width 250, gives width 200 with a taller wrapped height.
					newSize= fEditControl.computeSize(fEditControl.getCharCount() != 0 ? SWT.DEFAULT : 0, SWT.DEFAULT);
					if (newSize.x > fMaximumWidth || (style & 4) != 0) {
						newSize= fEditControl.computeSize(fMaximumWidth, SWT.DEFAULT);
					}
				}
				// Only a real size change updates the owner, so keystrokes that keep the size do
				// no relayout.
				if (newSize.y != fOldSize.y || newSize.x != fOldSize.x) {
					fOwner.setText(getTextContent());
					fEditControl.setSize(newSize.x, newSize.y);
					@SuppressWarnings("unused") int deltaWidth= fOwner.computeMaximumWidth() - fOwner.getBounds().width;
					int deltaHeight= newSize.y - fOldSize.y;
					// The owner has already received the new text, so its resize sees the edited
					// content.
					fOwner.resize(-1, -1);
				}
			}
		});
		fMenuManager= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before every showing, so listeners added through addMenuListener
		// must fill it each time.
		fMenuManager.setRemoveAllWhenShown(true);
		fEditControl.setMenu(fMenuManager.createContextMenu(fEditControl));
	}

	public void addListener(final ITextEditorListener listener) {
		fTextEditorListeners.add(listener);
	}

	public void removeListener(final ITextEditorListener listener) {
		fTextEditorListeners.remove(listener);
	}

	/**
	 * Fires the content changed event.
	 */
	protected void fireContentChanged() {
		// getListeners returns an array snapshot, so a listener may remove itself during
		// notification.
		Object[] listeners= fTextEditorListeners.getListeners();
		for (Object listener : listeners) {
			((ITextEditorListener)listener).contentChanged(this);
		}
	}

	protected abstract String getTextContent();

	protected abstract StyledText createStyledText(Composite parent, int style);

	public abstract void dispose();

	public StyledText getControl() {
		return fEditControl;
	}

	/*
	 * @see ITextEditor#setFocus()
	 */
	public void setFocus() {
		fEditControl.setFocus();
	}

	/*
	 * @see ITextEditor#getSelection()
	 */
	public Point getSelection() {
		return fEditControl.getSelection();
	}

	/*
	 * @see ITextEditor#setSelection(Point)
	 */
	public void setSelection(final Point selection) {
		fEditControl.setSelection(selection);
	}

	/*
	 * @see ITextEditor#setFullSelection()
	 */
	public void setFullSelection() {
		// Selects from 0 to the character count; on empty text this is an empty selection.
		fEditControl.setSelection(0, fEditControl.getCharCount());
	}

	/**
	 * Adds the given menu listener to the editors context menu manager.
	 *
	 * @param listener
	 *            the menu listener
	 */
	public void addMenuListener(final IMenuListener listener) {
		fMenuManager.addMenuListener(listener);
	}

	/**
	 * Removes the given menu listener from the editors context menu manager.
	 *
	 * @param listener
	 *            the menu listener
	 */
	public void removeMenuListener(final IMenuListener listener) {
		fMenuManager.removeMenuListener(listener);
	}

	/**
	 * Returns the edit control's style.
	 *
	 * @return the edit control's style
	 */
	protected int getStyle() {
		return fStyle;
	}

	public boolean isActive() {
		// An editor is active exactly while an owner is set.
		if (fOwner != null)
			return true;
		return false;
	}

	/*
	 * @see ITextEditor#getGadget()
	 */
	public Gadget getGadget() {
		return fOwner;
	}

	public GText getOwner() {
		return fOwner;
	}

	/**
	 * Sets the owner.
	 *
	 * @param newOwner
	 *            the new owner, or <code>null</code>.
	 */
	protected void setOwner(final GText newOwner) {
		fOwner= newOwner;
		if (fOwner != null) {
			Rectangle ownerBounds= fOwner.getBounds();
			// The trim is the difference between computeTrim's rectangle and the owner's bounds.
			// Example: owner (10,20,100,16) with trim rectangle (8,18,104,20) gives trimmings
			// (-2,-2,4,4).
			Rectangle r= fEditControl.computeTrim(ownerBounds.x, ownerBounds.y, ownerBounds.width, ownerBounds.height);
			fTrimmings= new Rectangle(r.x - ownerBounds.x, r.y - ownerBounds.y, r.width - ownerBounds.width, r.height - ownerBounds.height);
		} else
			fTrimmings= null;
	}

	public abstract boolean isOwner(PlanItemGadget owner);

	public void adjustBounds(final Transformation transformation) {
		// Converts the owner's bounds into viewport coordinates and compares them with the
		// control's size minus trim; setBounds is called only when width or height differ.
		Rectangle ownerBounds= transformation.toViewPort(fOwner.getBounds());
		Rectangle editBounds= fEditControl.getBounds();
		boolean fill=  (fStyle & 4) != 0;
		// With bit 4 set, which the code names fill, the expected width is the owner's maximum
		// width rather than its current width.
		int expectedWidth= fill ? fOwner.getMaximumWidth() : ownerBounds.width;
		int actualWidth= editBounds.width - fTrimmings.width;
		int expectedHeight= ownerBounds.height;
		int actualHeight= editBounds.height - fTrimmings.height;

		if (expectedWidth != actualWidth || expectedHeight != actualHeight) {
			Rectangle rect= Rectangles.create(ownerBounds);
			if (fill)
				rect.width= fOwner.getMaximumWidth();
			setBounds(rect);
		}
	}

	public void setBounds(final Rectangle bounds) {
		// Grows the rectangle by the trim, then resets the size snapshot and wrap width so later
		// text changes are measured from these bounds.
		fEditControl.setBounds(bounds.x + fTrimmings.x, bounds.y + fTrimmings.y, bounds.width + fTrimmings.width, bounds.height + fTrimmings.height);
		fOldSize= fEditControl.getSize();
		fWidth= fOldSize.x;
	}

	public abstract IViewEntry<?> getEntry();

	public abstract void startEditSession(GText owner, IViewEntry<?> entry, Transformation transformation);

	/*
	 * @see ITextEditor#storeData()
	 */
	public abstract void storeData();

	public abstract void cancelEditSession();

	public abstract void stopEditSession();

	public void forwardMouseDown(final MouseEvent e) {
		forwardMouseEvent(SWT.MouseDown, e);
	}

	public void forwardMouseUp(final MouseEvent e) {
		forwardMouseEvent(SWT.MouseUp, e);
	}

	public void forwardMouseDoubleClick(final MouseEvent e) {
		forwardMouseEvent(SWT.MouseDoubleClick, e);
	}

	public void forwardMouseMove(final MouseEvent e) {
		forwardMouseEvent(SWT.MouseMove, e);
	}

	private void forwardMouseEvent(final int type, final MouseEvent e) {
		// Events are dropped if the control is disposed or does not have focus.
		if (fEditControl.isDisposed() || ! fEditControl.isFocusControl())
			return;
		Event newEvent= Events.createEvent(type, e);
		// Maps the point from parent-relative coordinates to the display and then into the
		// control. Example: a point at (50,30) with the control at (40,20) in its parent becomes
		// (10,10).
		Point edit= fEditControl.toControl(fEditControl.getParent().toDisplay(e.x, e.y));
		newEvent.x= edit.x;
		newEvent.y= edit.y;
		// Sends the event to the control's own listeners, as if it had happened on the control.
		fEditControl.notifyListeners(type, newEvent);
	}
}
