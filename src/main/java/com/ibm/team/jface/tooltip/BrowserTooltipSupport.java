package com.ibm.team.jface.tooltip;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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
 * Tooltip support for a Browser control.  This class can be created on all platforms but
 * does nothing on Carbon or Cocoa.
 */
public class BrowserTooltipSupport extends TooltipSupport {

	// the URI being hovered
	private URI fUri;
	// the text associated with the URI hovered over
	private String fLastText;
	// the control we are monitoring
	private final Browser fBrowserControl;
	
	/**
	 * Constructor
	 * 
	 * @param control the browser showing hyperlinks
	 * @param isFocusable true if tooltip is focused when shown
	 * @param isOpenable true if there is an open command when focused
	 * @see TooltipSupport
	 */
	public BrowserTooltipSupport(final Browser control, boolean isFocusable, boolean isOpenable) {
		super(control, isFocusable, isOpenable);
		fBrowserControl = control;

		// The platform check runs after the fields are set, so the object still works on every
		// platform; on Carbon or Cocoa no listeners are added, so fUri stays null and getElement
		// always returns null.
		if ("carbon".equals(SWT.getPlatform())		//$NON-NLS-1$
			|| "cocoa".equals(SWT.getPlatform())) { //$NON-NLS-1$
			// no tooltip on carbon or cocoa
			return;
		}

		control.addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent e) {
			}
			
			@Override
			public void changed(LocationEvent e){
				// A new page may show the same status text for a different link, so the cached
				// text and URI are cleared to treat the next status change as a fresh hover.
				fLastText = null;
				fUri = null;
			}
		});
		
		control.addStatusTextListener(new StatusTextListener() {
			@Override
			public void changed(StatusTextEvent e) {
				Display display = control.getDisplay();
				// Status text can change while the cursor is outside the browser; the cursor is
				// mapped into control coordinates so those changes can be ignored.
				Point point = display.map(null, control, display.getCursorLocation());
				if (!control.getBounds().contains(point)) {
					// check the component to see if the mouse is actually inside the browser
					return;
				}
				// Repeated status events for the same text must not fire exit or hover events
				// again.
				if (fLastText != null  &&  fLastText.equals(e.text)) {
					// we're still hovering over the same thing
					return;
				}
				// URIs are compared by reference below, not with equals().
				URI oldURI = fUri;
				updateElement(e);
				if (fUri == null) {
					// Hovered off of link
					control.notifyListeners(SWT.MouseExit, newEvent(control, e, fUri));
					return;
				}
				if (fUri != oldURI) {
					// We've switched links
					control.notifyListeners(SWT.MouseExit, newEvent(control, e, fUri));
					fakeMouseHoverEvent(display, newEvent(control, e, fUri));
				} else {
					// This is a new hover on the same element, but the mouse hover event
					// we expect from the browser will not show up, so fake it
					fakeMouseHoverEvent(display, newEvent(control, e, fUri));
				}
			}
			
			/**
			 * The next element is the same as the old while the actual text has changed, so we'll manually
			 * run the timer for the mouse hover event.
			 */
			private void fakeMouseHoverEvent(Display display, final Event event) {
				// The hover is synthesized only after the cursor has rested for 400 ms.
				int delay = 400;
				display.timerExec(delay, new Runnable() {
					
					private Point fPoint;

					{
						// Holds the cursor position in display coordinates, the same space
						// getCursorLocation returns, so the two can be compared directly.
						fPoint = new Point(event.x, event.y);
					}
					
					@Override
					public void run() {
						if (control.isDisposed()) {
							return;
						}
						// event.data is the URI this timer was started for. If the hover moved to
						// another link or off all links, this timer stops.
						if (fUri == event.data) {
							// still on the same link; stop if the cursor left the control
							Point point = display.getCursorLocation();
							Point pointOnControl = control.toControl(point);
							if (!control.getBounds().contains(pointOnControl)) {
								return;
							}
							// If the cursor is still near the last sample, the hover fires.
							// Otherwise the timer rearms at the new position, so the hover needs a
							// 400 ms pause.
							if (fuzzyEquals(fPoint, point)) {
								control.notifyListeners(SWT.MouseHover, event);
							} else {
								// update to the cursor position
								fPoint = point;
								display.timerExec(400, this);
							}
						}
					}
					
					private boolean fuzzyEquals(Point p1, Point p2) {
						// Each axis may differ by up to 8 pixels: (100,100) and (108,92) match,
						// while (100,100) and (109,100) do not.
						final int threshold = 8;
						
						if (Math.abs(p1.x - p2.x) <= threshold
							&& Math.abs(p1.y - p2.y) <= threshold) {
							return true;
						}
						
						return false;
					}
				});
			}
			
			private Event newEvent(Browser control, StatusTextEvent e, URI uri) {
				Display display = control.getDisplay();
				Point point = display.getCursorLocation();
				Event event = new Event();
				// x and y are display coordinates, not coordinates relative to the browser.
				event.time = e.time;
				event.widget = e.widget;
				event.x = point.x;
				event.y = point.y;
				event.data = uri;
				return event;
			}
			
			// Extract a possible team artifact from the link and update fUri
			private void updateElement(StatusTextEvent event) {
				fUri = null;
				fLastText = null;
				// Status text that is only whitespace counts as empty and leaves the hover
				// cleared.
				String text = event.text.trim();
				
				if (text.length() == 0) {
					return;
				}

				URI uri = null;
				try {
					uri = new URI(event.text);
				} catch (URISyntaxException e) {
					// not a URI, so not a team artifact
					return;
				}

				// This check must come before toURL(), which throws IllegalArgumentException for a
				// URI that is not absolute.
				if (!uri.isAbsolute()) {
					// not absolute so not a team artifact
					return;
				}

				// the URI has to be convertible to a URL
				try {
					// A scheme with no URL protocol handler fails here and is not treated as a
					// link.
					uri.toURL();
				} catch (MalformedURLException e) {
					return;
				}
				
				Location location;
				try {
					location = Location.location(uri);
				} catch (TeamRepositoryException e) {
					// not a team location
					return;
				}
				
				// Only item or named locations count as team artifacts.
				if (!location.isItem() && !location.isNamed()) {
					// not a team artifact
					return;
				}
				
				// Both fields are set only on success. Text that is not an artifact leaves
				// fLastText null, so it is parsed again on every status event.
				fLastText = event.text;
				fUri = uri;
			}
		});
	}

	@Override
	public Rectangle getElementBounds(Control control, int mouseX, int mouseY) {
		// compute our own bounds so the default doesn't take up the entire browser
		Point cursorLocation = fBrowserControl.getDisplay().getCursorLocation();
		Point locationInControl = fBrowserControl.toControl(cursorLocation);
		// Builds a 64x16 box centred on the cursor. With the cursor at (200,100) the box is
		// (168,92,64,16).
		return new Rectangle(locationInControl.x - 32,
				locationInControl.y - 8,
				64,
				16);
	}
	
	/**
	 * URIs skip the default domain adapter and are resolved in getMarkupInBackground instead.
	 */
	@Override
	protected boolean useDomainAdapter(Object element) {
		// this doesn't look like a team item; don't use a domain adapter
		return ! (element instanceof URI);
	}
	
	@Override
	public Object getElement(Control control, int x, int y) {
		return fUri;
	}

	@Override
	protected void openRequested(Object element) {
		if (!(element instanceof URI)) {
			return;
		}
		URI uri = (URI) element;
		if (! uri.isAbsolute()) {
			return;
		}
		// Only absolute URIs reach this point.
		Hyperlinks.open(uri, null);
	}

	@Override
	protected String getMarkupInBackground(IDomainAdapter domainAdapter, Object element, IDomainAdapter.Info info, IProgressMonitor monitor) {
		if (!(element instanceof URI)) {
			return super.getMarkupInBackground(domainAdapter, element, info, monitor);
		}
		URI uri = (URI) element;
		try {
			// Resolving can block, which is acceptable because this runs in the background.
			Object input = Hyperlinks.resolve(uri, null, monitor);
			if (input != null) {
				IDomainAdapter newDomainAdapter = DomainAdapterUtils.getDomainAdapter(input);
				if (newDomainAdapter != null) {
					return DomainAdapterUtils.generateContentAsHTML(newDomainAdapter, input, info,
							monitor);
				}
			}
		} catch (CoreException e) {
			// Permission denied gets its own message. Any other CoreException falls through and
			// shows the raw URI.
			final IStatus status = e.getStatus();
			if (status != null  &&  status.getException() instanceof PermissionDeniedException) {
				return Messages.BrowserTooltipSupport_PERMISSION_DENIED;
			}
		}
			
		// fall back to just showing the URI if other methods of creating markup didn't produce results
		return String.valueOf(uri);
	}

}
