package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Similar to TooltipSupport but employs platform knowledge to determine which
 * element is being hovered over when it comes to LINK elements.
 */
@SuppressWarnings("restriction")
public class BrowserTooltipSupport extends TooltipSupport {
	
	/**
	 * fUri is the link currently hovered; fLastText is the status text it was parsed from.
	 */
	private URI fUri;
	private String fLastText;
	private final Browser fBrowserControl;
	
	public BrowserTooltipSupport(Browser control, boolean isFocusable, boolean isOpenable) {
		super(control, isFocusable, isOpenable);
		fBrowserControl = control;
		
		// no link tracking on the carbon platform
		if ("carbon".equals(SWT.getPlatform())) {
			return;
		}
		
		// clear URI for any type of navigation
		control.addLocationListener(new LocationListener() {
			@Override
			public void changed(LocationEvent event) {
				// Any navigation clears the hovered link so a stale link is not shown.
				fLastText = null;
				fUri = null;
			}
			
			@Override
			public void changing(LocationEvent event) {
				// ignored
			}
		});
		
		// Track the hovered link through the status text and fake
		// mouse exit and hover events for it.
		control.addStatusTextListener(new StatusTextListener() {
			@Override
			public void changed(StatusTextEvent e) {
				Display display = control.getDisplay();
				Point point = display.map(null, control, display.getCursorLocation());
				
				// is cursor within control bounds? If not, abort
				if (! control.getBounds().contains(point)) {
					return;
				}
				
				// is there anything new to process?
				if (fLastText != null && fLastText.equals(e.text)) {
					return;
				}

				URI oldURI = fUri;
				updateElement(e);
				
				// clear?
				if (fUri == null) {
					control.notifyListeners(SWT.MouseExit, newEvent(control, e, fUri));
					return;
				}
				
				// changed?
				if (fUri != oldURI) {
					control.notifyListeners(SWT.MouseExit, newEvent(control, e, fUri));
					fakeMouseHoverEvent(display, newEvent(control, e, fUri));
				} else {
					fakeMouseHoverEvent(display, newEvent(control, e, fUri));
				}
			}
			
	        private void fakeMouseHoverEvent(Display display, final Event event) {
				// Hover fires only once the cursor rests. If it starts at (100,100) and is at
				// (105,92) 200 ms later, both offsets are within 8, so hover fires. At (110,100)
				// the x offset is 10, so that point is recorded and the check runs again after
				// another 200 ms.
				display.timerExec(200, new Runnable() {
					private Point fPoint;
					{
						this.fPoint = new Point(event.x, event.y);
					}
					
					@Override
					public void run() {
						// The control may have been disposed before the timer fires.
						if (control.isDisposed()) {
							return;
						}
						// Identity check against the URI stored in the event; if the link has
						// changed since then, the task ends without retrying.
						if (fUri == event.data) {
							Point point = display.getCursorLocation();
							if (fuzzyEquals(fPoint, point)) {
								control.notifyListeners(SWT.MouseHover, event);
							} else {
								fPoint = point;
								display.timerExec(200, this);
							}
						}
					}
					
					private boolean fuzzyEquals(Point p1, Point p2) {
				        if (Math.abs(p1.x - p2.x) > 8 || Math.abs(p1.y - p2.y) > 8)
				            return false;
				        return true;
				    }					
				});
			}

			private Event newEvent(Browser control, StatusTextEvent e,
					URI uri) {
				Display display = control.getDisplay();
				Point point = display.getCursorLocation();

				Event event = new Event();
				event.time = e.time;
				event.widget = e.widget;
				event.x = point.x;
				event.y = point.y;
				// Carries the URI so the timer task can tell whether the link is still current.
				event.data = uri;
				return event;
			}

			private void updateElement(StatusTextEvent e) {
				// Cleared first so every early return below leaves no hovered link.
				fUri = null;
				fLastText = null;
				
				// trim and handle empty case
				String text = e.text.trim();
				// Blank status text means no link is hovered.
				if (text.length() == 0) {
					return;
				}
				
				// is it a URI?
				URI uri = null;
				try {
					uri = new URI(e.text);
				} catch (URISyntaxException e1) {
					return;
				}
				
				// Is it an absolute URI?
				if (! uri.isAbsolute()) {
					return;
				}
				
				// Is it a URL?
				try {
					// Throws MalformedURLException when no protocol handler exists for the scheme,
					// so only such URIs become hover elements.
					uri.toURL();
				} catch (MalformedURLException e1) {
					return;
				}
				
				// All good
				fLastText = e.text;
				fUri = uri;
			}
		});
    }

	@Override
	public Rectangle getElementBounds(Control control, int x, int y) {
		// Only valid for the browser this instance was created with.
		Assert.isTrue(fBrowserControl == control);
		Rectangle bounds = fBrowserControl.getBounds();
        // The whole control area at origin 0,0 counts as one element's bounds.
        return new Rectangle(0, 0, bounds.width, bounds.height);
	}

	@Override
	protected void showHoverToolTip(Object element, Point location) {
		super.showHoverToolTip(element, computeHoverLocation());
	}

	/**
	 * Computes the location to use for the hover tooltip: the cursor
	 * location, moved up by the height of the browser control.
	 */
	private Point computeHoverLocation() {
		Point point = fBrowserControl.getDisplay().getCursorLocation();
		// With the cursor at y 500 and a browser 300 high, the tooltip is placed at y 200.
		point.y -= fBrowserControl.getBounds().height;
		return point;
	}

	@Override
	protected boolean useDomainAdapter(Object element) {
		// URIs skip the usual adapter lookup because getMarkupInBackground resolves them itself.
		return !(element instanceof URI);
	}
	
	@Override
	public Object getElement(Control control, int x, int y) {
		// Ignores x and y; the element is the last link taken from the status text.
		return fUri;
	}
	
	/**
	 * Much like the superclass, modified to resolve a URI to an element before
	 * looking for a domain adapter.
	 */
	@Override
	protected String getMarkupInBackground(IDomainAdapter adapter, Object element, final IDomainAdapter.Info info, IProgressMonitor monitor) {
		if (element instanceof URI) {
			URI uri = (URI) element;
			try {
				element = Hyperlinks.resolve(uri, null, monitor);
				if (element != null) {
					adapter = DomainAdapterUtils.getDomainAdapter(element);
					if (adapter != null) {
						return DomainAdapterUtils.generateContentAsHTML(adapter, element, info, monitor);
					}
				}
			} catch (CoreException e) {
				// ignored
			}
			// Falls back to the URI text when resolution gives null, no adapter is found, or a
			// CoreException occurs.
			return String.valueOf(uri);
		} else {
			return super.getMarkupInBackground(adapter, element, info, monitor);
		}
	}
	
}
