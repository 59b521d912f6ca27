/*
 * An abstract SWT chart viewer that tracks two bars: the bar under the mouse pointer and the bar
 * with keyboard focus. It forwards open and hover notifications to registered listeners and gives
 * subclasses bar values scaled against the total or the maximum. The constructor registers one
 * inner handler for mouse, traversal, key, focus and accessibility events on the composite. It
 * also creates a tooltip helper whose callbacks route back to the abstract hit-testing methods.
 * Elements always come from the content provider's getElements(null), and values and labels come
 * from the chart element provider. Both providers must be set before any event, paint or tooltip
 * that reads them.
 */
package com.ibm.team.jface.charts;

import com.ibm.team.jface.tooltip.TooltipSupport;

import java.text.MessageFormat;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class BarViewer extends Viewer {
	/**
	 * One object serves as every listener the constructor registers. It updates the viewer's
	 * fSelectedBar (mouse highlight) and fFocussedBar (keyboard focus) and redraws the composite
	 * whenever either changes, so the subclass repaints with the new state.
	 */
	private class EventHandler extends AccessibleAdapter 
		implements MouseListener, MouseMoveListener, MouseTrackListener, TraverseListener, FocusListener, KeyListener {

		/**
		 * @see MouseListener#mouseDoubleClick(MouseEvent)
		 */
		public void mouseDoubleClick(MouseEvent e) {
		}
		
		/**
		 * @see MouseListener#mouseDown(MouseEvent)
		 */
		public void mouseDown(MouseEvent e) {
			// A press gives keyboard focus to the bar under the pointer, or null when there is
			// none, and remembers it so focusGained can restore it.
			fFocussedBar = getElement(new Point(e.x, e.y));
			fLastFocusElement = fFocussedBar;
		}

		/**
		 * @see MouseTrackListener#mouseEnter(MouseEvent)
		 */
		public void mouseEnter(MouseEvent e) {
		}
		
		/**
		 * @see MouseTrackListener#mouseExit(MouseEvent)
		 */
		public void mouseExit(MouseEvent e) {
			// Leaving the control clears the mouse highlight; the guard avoids a redraw when
			// nothing was highlighted.
			if (fSelectedBar != null) {
				fSelectedBar = null;
				fComposite.redraw();
			}
		} 
		
		/**
		 * @see MouseTrackListener#mouseHover(MouseEvent)
		 */
		public void mouseHover(MouseEvent e) {
		}
			
		/**
		 * @see MouseMoveListener#mouseMove(MouseEvent)
		 */
		public void mouseMove(MouseEvent e) {
			Object selection = getElement(new Point(e.x, e.y));
			// The comparison is by identity, so the composite is redrawn only when the pointer
			// reaches a different bar or leaves all bars, not on every motion event.
			if (fSelectedBar != selection) {
				fSelectedBar = selection;
				fComposite.redraw();
			}		
		}
				
		/**
		 * @see MouseListener#mouseUp(MouseEvent)
		 */
		public void mouseUp(MouseEvent e) {
			// Only a button-1 release opens, and a release whose modifier state is exactly Command
			// is ignored. The selection holds whatever getElement returns at the release point,
			// including null when no bar is there.
			if (e.button != 1 || e.stateMask == SWT.COMMAND) {
				return;
			}
			StructuredSelection selection = new StructuredSelection(new Object[] { getElement(new Point(e.x, e.y)) });
			fireOpen(new OpenEvent(BarViewer.this, selection));
		}
		
		/**
		 * @see TraverseListener#keyTraversed(TraverseEvent)
		 */
		public void keyTraversed(TraverseEvent e) {
			// Tab order follows the content provider's element order. An empty chart returns
			// before the switch, leaving the traversal event as SWT delivered it.
			final Object[] input= fContentProvider.getElements(null);
			
			if (input.length == 0)
				return;
				
			switch(e.detail) {
				// Shift+Tab with no focused bar enters the chart at the last bar. From the first
				// bar, focus is cleared and doit=true lets SWT move focus out of the chart.
				case SWT.TRAVERSE_TAB_PREVIOUS: {
					if (fFocussedBar == null) {
						fFocussedBar = input[input.length - 1];
						fLastFocusElement = fFocussedBar;  
						fComposite.redraw();
					} else if (fFocussedBar == input[0]) {
						// Do default travers out of chart when first element would be selected
						fFocussedBar = null;
						fComposite.redraw();
						e.doit = true;
					} else if (fFocussedBar != null) {
						// This finds the focused bar by identity and steps back one. With bars
						// [a,b,c] and c focused, pos goes from 2 to 1, b gets focus, and
						// doit=false keeps traversal inside the chart. If the bar is not found,
						// pos goes from 0 to -1 and traversal leaves the chart.
						int pos = 0;
						for (int i = 0; i < input.length; i++) {
							if (input[i] == fFocussedBar)
								pos = i;
						}
						pos--;
						if (pos >= 0) {
							fFocussedBar = input[pos];
							fLastFocusElement = fFocussedBar;
							fComposite.redraw();
							e.doit = false;
						} else {
							e.doit = true;
						}
					}
					break;
				}
				// Tab mirrors Shift+Tab: with no focused bar it enters at the first bar, and from
				// the last bar it hands focus out of the chart.
				case SWT.TRAVERSE_TAB_NEXT: {
					if (fFocussedBar == null) {
						fFocussedBar = input[0];
						fLastFocusElement = fFocussedBar;
						fComposite.redraw();
					} else if (fFocussedBar == input[input.length - 1]) {
						// Do default travers out of chart when last element would be selected
						fFocussedBar = null;
						fComposite.redraw();
						e.doit = true;
					} else if (fFocussedBar != null) {
						// With [a,b,c] and a focused, pos becomes 1 and b gets focus. If the
						// focused bar is not in the array, pos starts at 0, so the second element
						// is focused, or traversal leaves a one-element chart.
						int pos = 0;
						for (int i = 0; i < input.length; i++) {
							if (input[i] == fFocussedBar) 
								pos = i;
						}
						pos++;
						if (pos < input.length) {
							fFocussedBar = input[pos];
							fLastFocusElement = fFocussedBar;
							fComposite.redraw();
							e.doit = false;
						} else {
							e.doit = true;
						}								
					} 
					break;
				}
				// Return opens the focused bar and then drops focus. fLastFocusElement is kept, so
				// regaining focus returns to the same bar.
				case SWT.TRAVERSE_RETURN: {
					if (fFocussedBar != null) {
						OpenEvent event= new OpenEvent(BarViewer.this, new StructuredSelection(new Object[] { fFocussedBar }));
						fireOpen(event);	
						fFocussedBar = null;
						fComposite.redraw();
					}
					break;
				}
			}
		}

		/**
		 * @see FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			// Regaining focus restores the last bar focused by click or traversal and falls back
			// to the first element. An empty chart focuses nothing.
			final Object[] input= fContentProvider.getElements(null);
			if (input.length == 0)
				return;
			if (fLastFocusElement != null) {
				fFocussedBar = fLastFocusElement;
			} else {
				fFocussedBar = input[0];
			}
			fComposite.redraw();
		}
		
		/**
		 * @see FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			// Only the highlight is cleared; fLastFocusElement survives so focusGained can restore
			// it.
			if (fFocussedBar != null) {
				fFocussedBar = null;
				fComposite.redraw();
			}
		}
		
		/**
		 * @see KeyListener#keyPressed(KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {
			// do nothing
		}

		/**
		 * @see KeyListener#keyReleased(KeyEvent)
		 */
		public void keyReleased(KeyEvent e) {
		}
		
		
		/**
		 * @see org.eclipse.swt.accessibility.AccessibleAdapter#getName(org.eclipse.swt.accessibility.AccessibleEvent)
		 */
		public void getName(AccessibleEvent e) {
			// The accessible name describes the bar under the mouse cursor, not the
			// keyboard-focused bar. It is formatted through the localized pattern with the label
			// first and the value second. e.result stays untouched when no bar is found or no
			// provider is set.
			Point pt = fComposite.getDisplay().getCursorLocation();
			Object selectedBar = getElement(pt);
			if (selectedBar != null && fChartElementProvider != null) {
				String label= fChartElementProvider.getText(selectedBar);
				String value= fChartElementProvider.getValueAsString(selectedBar);
				e.result= MessageFormat.format(Messages.BarViewer_TEXT_VALUE, label, value);
			}			
		}
		
		/**
		 * Holds the last bar focused by click or traversal; refresh() resets it to null so a stale
		 * element is not restored.
		 */
		private Object fLastFocusElement;

	}
	
	protected static final String EXTENT_LABEL= "Fog"; //$NON-NLS-1$
	protected static final int VERTICAL_TEXT_GAP= 3;
	
	/**
	 * Identity lists: adding the same listener object again has no effect, and removal matches by
	 * ==.
	 */
	private ListenerList openListeners;
	private ListenerList hoverListeners;
	
	protected IStructuredContentProvider fContentProvider;
	protected IChartElementProvider fChartElementProvider;
	
	protected Composite fComposite;

	/**
	 * Holds the bar under the mouse pointer. Subclasses read it together with fFocussedBar when
	 * painting, and both are compared by identity with the content provider's elements.
	 */
	protected Object fSelectedBar;
	protected Object fFocussedBar;
	protected boolean fUseGradients;
	
	private EventHandler fEventHandler;
	private TooltipSupport fHoverSupport;
	protected String fChartName;
	
	/**
	 * Kept only for getInput; the viewer reads bars from the content provider, not from this
	 * object.
	 */
	private Object fInput;
	
	public BarViewer(Composite comp, String chartName, boolean supportGradients) {
		
		fComposite = comp;			
		fChartName = chartName;
		
		fUseGradients = supportGradients;
		
		openListeners= new ListenerList(ListenerList.IDENTITY);		
		hoverListeners= new ListenerList(ListenerList.IDENTITY);
		
		fEventHandler= new EventHandler();
		
		// The handler is attached before any provider is set. Events arriving before
		// setContentProvider and setLabelProvider would reach code that dereferences them.
		fComposite.addMouseListener(fEventHandler);
		fComposite.addMouseMoveListener(fEventHandler);
		fComposite.addMouseTrackListener(fEventHandler);
		fComposite.addTraverseListener(fEventHandler);
		fComposite.addKeyListener(fEventHandler);
		fComposite.getAccessible().addAccessibleListener(fEventHandler);
		fComposite.addFocusListener(fEventHandler);
		
		// Disposing the widget disposes the viewer too, including both providers.
		fComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();					
			}
		});
		// Bounds and element lookup for tooltips delegate to the subclass's hit-testing, so
		// tooltips follow the same bar geometry as mouse events.
		fHoverSupport = new TooltipSupport(fComposite, true, true) {
			
			public Rectangle getElementBounds(Control ctrl, int x, int y) {
				return BarViewer.this.getElementBounds(new Point(x, y));
			}
			
			// Markup is chosen in order. A progress provider supplies markup for the whole element
			// array; otherwise a non-null subclass getHoverMarkup is used. Only when both give
			// nothing are hover listeners notified, and then the default tooltip markup is
			// returned.
			protected String getMarkup(Object element, boolean focus) {
				if (fChartElementProvider instanceof IProgressChartElementProvider) {
					return getProgressMarkup(focus);
				}
				String hoverMarkup = BarViewer.this.getHoverMarkup(element, focus);
				if (hoverMarkup != null)
					return hoverMarkup;
				StructuredSelection selection = new StructuredSelection(element);
				fireHover(new HoverEvent(BarViewer.this, selection));
				return super.getMarkup(element, focus);
			}
			
			// Tooltips are suppressed while isBusyLoading reports true, which includes a chart
			// with no elements.
			public boolean isBlockHoverEvent() {
				return BarViewer.this.isBusyLoading();
			}
			
			protected Object mapElement(int x, int y) {
				return BarViewer.this.getElement(new Point(x, y));
			}

			protected void openRequested(final Object element) {
				// Only getFirstElement is overridden. The underlying selection is empty, so
				// isEmpty, size and toArray describe an empty selection while getFirstElement
				// returns the element.
				IStructuredSelection selection = new StructuredSelection() {
					@Override
					public Object getFirstElement() {
						return element;
					}
				};
				fireOpen(new OpenEvent(BarViewer.this, selection));
			}
			
			private String getProgressMarkup(boolean focus) {
				Object[] elements = fContentProvider.getElements(null);
				IProgressChartElementProvider provider = (IProgressChartElementProvider)fChartElementProvider;
				return provider.getHoverMarkup(elements, focus);
			}
		};
	}

	public TooltipSupport getHoverSupport() {
		return fHoverSupport;
	}
	
	/**
	 * Subclass hook. A non-null result replaces the default tooltip and also skips hover-listener
	 * notification.
	 */
	protected String getHoverMarkup(Object element, boolean focus) {
		return null;
	}
	
	public void addHoverListener(IHoverListener listener) {		
		hoverListeners.add(listener);
	}

	public void addOpenListener(IOpenListener listener) {
		openListeners.add(listener);
	}	
	
	/**
	 * Providers are disposed first. Listener removal is skipped when the composite is already
	 * disposed, which is the case when this runs from the dispose listener. The accessible
	 * listener is removed only on platforms other than gtk.
	 */
	public void dispose() {
		
		if (fChartElementProvider != null)
			fChartElementProvider.dispose();	
			
		if (fContentProvider != null)
			fContentProvider.dispose();
			
		if (!fComposite.isDisposed()) {		
		
			fComposite.removeMouseListener(fEventHandler);
			fComposite.removeMouseMoveListener(fEventHandler);
			fComposite.removeMouseTrackListener(fEventHandler);
			fComposite.removeTraverseListener(fEventHandler);
			fComposite.removeKeyListener(fEventHandler);		
			fComposite.removeFocusListener(fEventHandler);
			
			if (!"gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
				fComposite.getAccessible().removeAccessibleListener(fEventHandler);
			}			
		}
	}

	/**
	 * Each listener runs inside SafeRunnable, so an exception from one is handled there and the
	 * remaining listeners still receive the event.
	 */
	protected void fireOpen(final OpenEvent event) {
		Object[] listeners= openListeners.getListeners();
		for (int i= 0; i < listeners.length; ++i) {
			final IOpenListener l= (IOpenListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.open(event);
				}
			});
		}	
	}
	
	protected void fireHover(final HoverEvent event) {
		Object[] listeners= hoverListeners.getListeners();
		for (int i= 0; i < listeners.length; ++i) {
			final IHoverListener l= (IHoverListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.hover(event);
				}
			});
		}	
	}
	/**
	 * Returns the bounds of the bar chart
	 */
	protected Rectangle getChartBounds() {
		return fComposite.getClientArea();
	}
	
	/**
	 * @see Viewer#getControl()
	 */	
	public Control getControl() {
		return fComposite;
	}
	
	public abstract Object getElement(Point position);
	
	public abstract Rectangle getElementBounds(Point point);
	 /**
	 * @see Viewer#getInput()
	 */
	public Object getInput() {
		return fInput;
	}
	
	/**
	 * Returns the largest provider value, starting from element 0 and comparing each following
	 * one. Values [3,7,5] give 7; an empty chart gives -1.
	 */
	private int getMaxValue() {
		Object[] elements = fContentProvider.getElements(null);
		if (elements.length == 0) {
			return -1;
		}
		int m = fChartElementProvider.getValue(elements[0]);
		for (int i = 0; i < elements.length - 1; i++) {
			m = Math.max(m, fChartElementProvider.getValue(elements[i + 1]));	
		}
		return m;	
	}

	public abstract Point getMinimalSize();
	public abstract Point getPreferredSize();

	/**
	 * Returns each bar's share of the total: values [1,3] sum to 4 and give [0.25, 0.75]. When the
	 * sum is zero, every bar gets 1/n instead, e.g. three zeros give 1/3 each.
	 */
	protected float[] getRelatives() {
		Object[] contents= fContentProvider.getElements(null);
		float sum= getValueSum();
		float[] relatives= new float[contents.length];
		for (int i= 0; i < contents.length; i++) {
			if (sum != 0) {
				relatives[i]= (float) fChartElementProvider.getValue(contents[i]) / sum;
			} else {
				// all values are zero
				relatives[i]= (float) 1 / contents.length;
			}
		}
		return relatives;
	}

	/**
	 * Scales each bar against the largest value: [2,4,1] with max 4 gives [0.5, 1.0, 0.25]. A zero
	 * maximum yields all zeros instead of dividing by zero.
	 */
	protected float[] getRelativesToMax() {
		Object[] contents= fContentProvider.getElements(null);
		float max= getMaxValue();
		float[] relatives= new float[contents.length];
		for (int i= 0; i < contents.length; i++) {
			if (max != 0) {
				relatives[i]= (float) fChartElementProvider.getValue(contents[i]) / max;
			} else {
				relatives[i]= 0f;
			}
		}
		return relatives;
	}
	
	/**
	 * @see Viewer#getSelection()
	 */
	public ISelection getSelection() {
		// Selection is not tracked: this always reports an empty selection and setSelection
		// ignores its argument.
		return StructuredSelection.EMPTY;
	}
	
	private int getValueSum() {
		Object[] elements = fContentProvider.getElements(null);
		
		int sum = 0;
		for (int i = 0; i < elements.length; i++) {
			sum += fChartElementProvider.getValue(elements[i]);
		}
		return sum;
	}
	
	public boolean isBlockHoverEvent() {
		return fHoverSupport.isBlockHoverEvent();
	}

	/**
	 * No elements counts as loading, so painting and tooltips wait until elements arrive. A single
	 * busy element is enough to block both.
	 */
	protected boolean isBusyLoading() {
		Object[] elements = fContentProvider.getElements(null);
		
		if (elements.length == 0) {
			return true;
		}
		for (int i = 0; i < elements.length; i++) {
			if (fChartElementProvider.isBusyLoading(elements[i])) {
				return true;
			}
		}
		return false;
	}
	
	protected abstract void onPaint(GC gc);
	
	/**
	 * Nothing is painted while loading, so onPaint only runs with a non-empty, fully loaded
	 * element set.
	 */
	public void paintControl(PaintEvent e) {
		
		if (isBusyLoading())
			return;
		
		onPaint(e.gc);
	}
	
	/**
	 * Clears both current and remembered focus so no element from the old content is restored. The
	 * redraw is posted with asyncExec, and the dispose check is repeated inside the runnable
	 * because the composite may be disposed before it runs.
	 */
	public void refresh() {		
		fFocussedBar = null;
		fEventHandler.fLastFocusElement = null;	
		if (!fComposite.isDisposed()) {
			fComposite.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!fComposite.isDisposed())
						fComposite.redraw();
				}
			});
		}
	}
		
	public void removeOpenListener(IOpenListener listener) {
		openListeners.remove(listener);
	}

	public void removeHoverListener(IHoverListener listener) {
		hoverListeners.remove(listener);
	}
	
	public void setContentProvider(IStructuredContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}
	
	/**
	 * @see Viewer#setInput(Object)
	 */
	public void setInput(Object input) {
		// The content provider is told the old input was null, whatever was set before.
		fInput= input;
		if (fContentProvider != null) {
			fContentProvider.inputChanged(this, null, input);
		}
	}
	
	public void setLabelProvider(IChartElementProvider chartElementProvider) {
		fChartElementProvider = chartElementProvider;
	}

	/**
	 * @see Viewer#setSelection(ISelection, boolean)
	 */
	public void setSelection(ISelection selection, boolean revealElement) {
		// do nothing
	}
	
	/**
	 * The change is applied later on the display thread, so isEnabled called right after may still
	 * report the previous state.
	 */
	public void setEnabled(final boolean isEnabled) {	
		
		if (!fComposite.isDisposed()) {
			fComposite.getDisplay().asyncExec(new Runnable() {
				public void run() {
					
					if (!fComposite.isDisposed()) {
						fComposite.setEnabled(isEnabled);
						fComposite.redraw();					
					}
				}
			});
		}
	}

	/**
	 * A disposed composite reports disabled.
	 */
	public boolean isEnabled() {
		if (!fComposite.isDisposed())
			return fComposite.isEnabled();
		else return false;
	}
}
