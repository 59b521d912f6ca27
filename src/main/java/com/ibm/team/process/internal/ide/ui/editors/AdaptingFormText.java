/*
 * A FormText that wraps to the width of the nearest enclosing Section. Its size methods take the
 * width from that section minus a margin, ignoring the width hint, so the text reflows as the
 * section changes. Parent resizes are collapsed into a single asynchronous relayout of the
 * section's parent, and setText triggers a relayout only when the text actually changes.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A form text that will get its width constrained to the client
 * width of the section in which it is contained.
 */
class AdaptingFormText extends FormText {
	
	/**
	 * Margin in pixels taken off the section width. For example, a section 300 pixels wide makes
	 * the text wrap at 275, and one 20 pixels wide gives 0 because of Math.max.
	 */
	private static final int DELTA = 25;

	private class ResizeHandler implements Runnable {

		/**
		 * Set while a relayout is waiting, so a burst of resize events queues only one run. It is
		 * cleared in a finally block so that a failed relayout does not block later ones.
		 */
		private boolean fQueued= false;
		
		public void run() {
			try {
				relayout();
			} finally {
				fQueued= false;
			}
		}
		
        public void handleResize() {
			if (!fQueued) {
				fQueued= true;
				asyncRunnable(this);
			}
		}
        
		private void asyncRunnable(final Runnable runnable) {
			Display display = getDisplay();
			if (display != null && ! isDisposed()) {
				display.asyncExec(new Runnable() { 
					 public void run() {
						 // Checked again because the control may be disposed between queuing the
						 // runnable and running it.
						 if (! isDisposed())
							 runnable.run(); 
					 }
				});
			}
		}
	}
	
	private ResizeHandler fResizeHandler= new ResizeHandler();
	private String fContent;

	public AdaptingFormText(Composite parent, int style) {
		super(parent, style);
		
		parent.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				fResizeHandler.handleResize();
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		Point size = getSection().getSize();
		if (size != null && size.x > 0)
			return super.computeSize(Math.max(0, size.x - DELTA), SWT.DEFAULT, true);
		else
			return super.computeSize(wHint, hHint);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = getSection().getSize();
		if (size != null && size.x > 0)
			return super.computeSize(Math.max(0, size.x - DELTA), SWT.DEFAULT, changed);
		else
			return super.computeSize(wHint, hHint, changed);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.widgets.FormText#setText(java.lang.String, boolean, boolean)
	 */
	public  void setText(String text, boolean parseTags, boolean expandURLs) {
		// Setting the same text again skips reparsing and relayout. The first call always goes
		// through, because fContent starts out null.
		if (fContent == null || ! fContent.equals(text)) {
			fContent= text;
			super.setText(text, parseTags, expandURLs);
			relayout();
		}
	}
	
	private void relayout() {
		Section section= getSection();
		if (section != null) {
			// The section's parent is laid out, rather than the section itself, so that the
			// section's new height is taken into account.
			section.getParent().layout(true);
		}
	}
	
	private Section getSection() {
		Composite current= getParent();
		while (current != null && ! (current instanceof Section))
			current= current.getParent();
		return (Section) current;
	}

}
