/*
 * Shows a check box with a client control indented below it, and shows the client only while the
 * box is checked. Clicking the box calls setExpanded. That changes the client's visibility, lays
 * this canvas out again, and reflows the ancestors up to the nearest SharedScrolledComposite so
 * the scrolled area resizes. Then the single registered listener gets an event whose widget is
 * this composite. The inner layout class caches the preferred sizes of the check box and the
 * client. The client must be created with this canvas as parent and handed to setClient.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.ILayoutExtension;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.eclipse.ui.forms.widgets.SizeCache;

/*
 * Replicates SWT ExpandableComposite, but accepts an arbitrary control (button) as toggle,
 * instead of a custom-drawn toggle.
 */
public class CheckboxExpandableComposite extends Canvas 
{
	/**
	 * Style bit; passing it to the constructor starts the composite expanded with the box checked.
	 */
	public static final int EXPANDED = 1 << 1;
	private Button checkbox;
	private Control client;
	private boolean expanded; 
	
	/**
	 * The margins are read on every layout pass, so a change only shows after a new layout.
	 */
	public int marginWidth = 0;

	public int marginHeight = 0;
	final static int IGAP = 4;
	/**
	 * Pixel indent of the client from the left margin; clientVerticalSpacing is the gap between
	 * the box and the client.
	 */
	final static int clientIndent = 15;
	final static int clientVerticalSpacing = 3;

	private SelectionListener selectionListener;
	
	public CheckboxExpandableComposite(Composite parent, String label,
			int expansionStyle) {
		super(parent, SWT.NONE);
		// Calls super because the setLayout override below ignores every argument, which keeps
		// ExpandableLayout as the layout.
		super.setLayout(new ExpandableLayout());

		if ((expansionStyle & EXPANDED) != 0)
			expanded = true;

		checkbox = new Button(this, SWT.CHECK);
		checkbox.setText(label);
		checkbox.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// Expansion follows the box's new state before the listener is told.
				setExpanded(checkbox.getSelection());
				if (selectionListener != null) {
					Event newEvent = createEvent();
					SelectionEvent event = new SelectionEvent(newEvent);
					selectionListener.widgetSelected(event);
				}
			}
		});

		if (expanded)
			checkbox.setSelection(true);
	}
	
	/**
	 * Declines focus; the check box is the focusable child.
	 */
	public boolean forceFocus() {
		return false;
	}
	
	public void setMenu(Menu menu) {
		if (null != checkbox) {
			checkbox.setMenu(menu);
		}
		super.setMenu(menu);
	}
	
	public final void setLayout(Layout layout) {
		// do nothing
	}
	
	public void setBackground(Color bg) {	
		super.setBackground(bg);
		if (null != checkbox) {
			checkbox.setBackground(bg);
		}
	}
	
	public void setForeground(Color fg) {	
		super.setForeground(fg);
		if (null != checkbox) {
			checkbox.setForeground(fg);
		}
	}
	
	public void setFont(Font font) {	
		super.setFont(font);
		if (null != checkbox) {
			checkbox.setFont(font);
		}
	}
	
	/**
	 * The check box is enabled or disabled together with the canvas.
	 */
	public void setEnabled(boolean enabled) {
		if (null != checkbox) {
			checkbox.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
	
	public boolean getSelection() {
		return checkbox.getSelection();
	}

	public void setClient(Control client) {
		// Fails on null or on a control with another parent, since the layout positions the client
		// inside this canvas.
		Assert.isTrue(client != null && client.getParent().equals(this));
		this.client = client;
	}

	public Control getClient() {
		return client;
	}

	protected Event createEvent() {
		Event event = new Event();
		event.widget = this;
		return event;
	}

	public void addSelectionListener(SelectionListener listener) {
		// Replaces any earlier listener; only one is kept.
		selectionListener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		internalSetExpanded(expanded);
	}

	protected void internalSetExpanded(boolean expanded) {
		// Visibility and layout change only when the state flips, but reflow runs on every call.
		if (this.expanded != expanded) {
			this.expanded = expanded;
			if (client != null)
				client.setVisible(expanded);
			layout();
		}
		reflow();
	}

	/**
	 * Three walks up the parent chain. The first turns redraw off from this canvas up to, but not
	 * including, the first SharedScrolledComposite or Shell. The second lays out each level and
	 * calls reflow on the first SharedScrolledComposite. The third turns redraw back on for the
	 * same controls the first walk covered.
	 */
	protected void reflow() {
		Composite c = this;
		while (c != null) {
			c.setRedraw(false);
			c = c.getParent();
			if (c instanceof SharedScrolledComposite || c instanceof Shell)
				break;
		}

		c = this;
		while (c != null) {
			c.layout(true);
			c = c.getParent();
			if (c instanceof SharedScrolledComposite) {
				((SharedScrolledComposite) c).reflow(true);
				break;
			}
		}

		c = this;
		while (c != null) {
			c.setRedraw(true);
			c = c.getParent();
			if (c instanceof SharedScrolledComposite || c instanceof Shell)
				break;
		}
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		ExpandableLayout layout = (ExpandableLayout) getLayout();
		Point size;
		// Two explicit hints are used as they are; otherwise the layout computes the size, and
		// computeTrim adds the border trim.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			size = new Point(wHint, hHint);
		} else {
			size = layout.computeSize(this, wHint, hHint, changed);
		}
		Rectangle trim = computeTrim(0, 0, size.x, size.y);
		return new Point(trim.width, trim.height);
	}

	private class ExpandableLayout extends Layout implements ILayoutExtension {
		private SizeCache toggleCache = new SizeCache();
		private SizeCache clientCache = new SizeCache();

		/**
		 * The controls are set on every call, so a client given after construction is picked up;
		 * changed clears the cached sizes.
		 */
		private void initCache(boolean changed) {
			toggleCache.setControl(checkbox);
			clientCache.setControl(client);
			if (changed) {
				toggleCache.flush();
				clientCache.flush();
			}
		}

		protected void layout(Composite parent, boolean flushCache) {
			initCache(flushCache);
			int x = marginWidth;
			int y = marginHeight;

			Point toggleSize = toggleCache.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			toggleCache.setBounds(x, y, toggleSize.x, toggleSize.y);
			y += toggleSize.y;

			if (expanded) {
				y += clientVerticalSpacing;
				Point clientSize = clientCache.computeSize(SWT.DEFAULT,
						SWT.DEFAULT);
				// The client's preferred size is reduced by both margins; a client 200 pixels wide
				// with marginWidth 5 gets 190.
				int clientWidth = clientSize.x - marginWidth - marginWidth;
				int clientHeight = clientSize.y - marginHeight - marginHeight;
				clientCache.setBounds(x + clientIndent, y, clientWidth, clientHeight);
			}
		}

		protected Point computeSize(Composite parent, int wHint, int hHint,
				boolean changed) {
			initCache(changed);
			Point toggleSize = toggleCache.computeSize(wHint, hHint);
			Point clientSize = clientCache.computeSize(wHint, hHint);

			// Width is the wider of the two children plus both margins, plus the indent when
			// expanded; a toggle of 80, a client of 120 and zero margins give 135.
			int width = Math.max(toggleSize.x, clientSize.x) + marginWidth
					+ marginWidth;
			if (expanded) {
				// indent client
				width += clientIndent; 
			}

			// The spacing is counted even when collapsed; a toggle 20 high with an expanded client
			// 50 high gives 73 with zero margins.
			int height = toggleSize.y + clientVerticalSpacing + marginHeight + marginHeight;
			if (expanded)
				height += clientSize.y;
			return new Point(width, height);
		}

		public int computeMinimumWidth(Composite parent, boolean changed) {
			// The minimum uses a width hint of 0; the maximum uses no hints at all.
			return computeSize(parent, 0, SWT.DEFAULT, changed).x;
		}

		public int computeMaximumWidth(Composite parent, boolean changed) {
			return computeSize(parent, SWT.DEFAULT, SWT.DEFAULT, changed).x;
		}
	}
}
