/*
 * Builds one collapsible dashboard section: a header row holding a twistie, a title label, a
 * teaser area filled by the section implementation and a toolbar with a menu and an open button,
 * with content below that is created only on first expansion. The constructor runs initData to
 * create the ISection and read the saved slot settings, then initializes the section with a
 * SectionSite, then builds the header, and finally restores the saved expansion. SectionPartLayout
 * stacks header over content, and DefaultContentLayout sizes the implementation's content inside
 * its container. SectionSite is the implementation's handle back into this part, and
 * SectionSiteProgressService tracks scheduled jobs to switch the header font and cursor. Expansion
 * state and height are written back to the perspective's section slot so they survive relayouts.
 */
package com.ibm.team.jface.internal.dashboard.views;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.dashboard.ISection;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.ISectionSiteProgressService;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.dashboard.ColorRegistry;
import com.ibm.team.jface.internal.dashboard.ErrorSection;
import com.ibm.team.jface.internal.dashboard.SectionTwistie;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SectionPart extends Composite {
	
	/** lays out the header above the content, respecting borders and margins */
	static class SectionPartLayout extends Layout {
		
		/** (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// The right slot is always null in this layout, so rightSize stays 0,0 and only the
			// header width and height count.
			SectionPart section = (SectionPart) composite;
			Control left = section.fHeader;
			Control right = null;
			Control content = section.fContent;
			Point leftSize = new Point(0, 0);
			if (left != null)
				leftSize = left.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			Point rightSize = new Point(0, 0);
			if (right != null)
				rightSize = right.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			Point size = new Point(0, 0);
			// Both branches sum the header widths and add horizontalSpacing once per gap between
			// two nonzero widths. With only the header present no spacing is added, so a header
			// 120 wide gives size.x 120.
			if (wHint != SWT.DEFAULT && leftSize.x + rightSize.x > wHint) {
				/* the label and text controls will be wrapped */
				size.x = leftSize.x + rightSize.x;
				if (leftSize.x > 0 && rightSize.x > 0)
					size.x += section.horizontalSpacing;
				size.y = Math.max(leftSize.y, rightSize.y);
			} else {
				size.x = leftSize.x + rightSize.x;
				int count = -1;
				if (leftSize.x > 0) count++;
				if (rightSize.x > 0) count++;
				if (count > 0) size.x += count * section.horizontalSpacing;
				size.y = Math.max(leftSize.y, rightSize.y);
			}
			
			// Content counts only while expanded, so a collapsed section reports just the header
			// height plus margins.
			if (content != null && section.isExpanded()) {
				Point contentSize = new Point(0, 0);
				contentSize = content.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				size.x = Math.max(size.x, contentSize.x);
				size.y += contentSize.y;
				// size.y exceeds contentSize.y only when the header gave some height, so the
				// spacing goes between two stacked parts and never above a lone content control.
				if (size.y > contentSize.y)
					size.y += section.verticalSpacing;
			}
			
			// Margins apply on both sides, and any explicit hint then overrides the computed axis.
			// Example: header 100x20, expanded content 150x80, zero margins and spacing gives
			// 150x100.
			size.x = size.x + 2 * section.marginWidth;
			size.y = size.y + 2 * section.marginHeight;
			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}
		
		/**
		 * For a Scrollable this is the horizontal trim around an empty client area, and for any
		 * other control it is twice its border width. The wrapping branch of layout subtracts it
		 * from the header's width hint.
		 */
		int computeTrim(Control c) {
			if (c instanceof Scrollable) {
				Rectangle rect = ((Scrollable)c).computeTrim(0, 0, 0, 0);
				return rect.width; 
			}
			return 2 * c.getBorderWidth();
		}
		
		/** (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Layout#flushCache(org.eclipse.swt.widgets.Control)
		 */
		protected boolean flushCache(Control control) {
			// This layout keeps no cached sizes of its own, so there is nothing to clear and it
			// always reports success.
			return true;
		}
		
		/** (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
		 */
		protected void layout(Composite composite, boolean flushCache) {
			SectionPart section = (SectionPart) composite;
			Control left = section.fHeader;
			Control right = null;
			Control content = section.fContent;
			Rectangle rect = composite.getClientArea();
			Point leftSize = new Point(0,0);
			if (left != null && !left.isDisposed())
				leftSize = left.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			Point rightSize = new Point(0,0);
			if (right != null && !right.isDisposed())
				rightSize = right.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			/* check if there is enough space side by side */
			boolean top = false;
			// This is the narrowest client width that fits the header unwrapped, with margin and
			// highlight counted on both sides.
			int minTopWidth = leftSize.x + rightSize.x + 2 * section.marginWidth + 2 * section.highlight;
			int count = -1;
			if (leftSize.x > 0) count++;
			if (rightSize.x > 0) count++;
			if (count > 0) {
				minTopWidth += count * section.horizontalSpacing;
			}
			// x starts at the inner right edge, and any right control would be placed leftward
			// from it; y starts below the top margin and highlight.
			int x = rect.x + rect.width - section.marginWidth - section.highlight;
			int y = rect.y + section.marginHeight + section.highlight;
			
			// The header gets a width hint equal to whatever is left after trim, so a header that
			// can wrap grows taller instead of overflowing.
			if (minTopWidth > rect.width) {
				/* Not enough space, so wrap each label and text aligned left */
				int topHeight = Math.max(rightSize.y, leftSize.y);
				if (right != null && !right.isDisposed()) {
					top = true;
					x -= rightSize.x;
					right.setBounds(x, y, rightSize.x, topHeight);
					x -= section.horizontalSpacing;
				}
				if (left != null && !left.isDisposed()) {
					top = true;
					int trim = computeTrim(left);
					int leftW = x - rect.x - section.marginWidth - section.highlight - trim;
					leftSize = left.computeSize(leftW, SWT.DEFAULT, false);
					left.setBounds(rect.x + section.marginWidth + section.highlight, y, leftSize.x, topHeight);
				}
				if (top) {
					y += topHeight + section.verticalSpacing;
				}
			} else {
				/* everything will fit side-by-side. */
				int topHeight = Math.max(rightSize.y, leftSize.y);
				if (right != null && !right.isDisposed()) {
					top = true;
					x -= rightSize.x;
					right.setBounds(x, y, rightSize.x, topHeight);
					x -= section.horizontalSpacing;
				}
				if (left != null && !left.isDisposed()) {
					top = true;		
					// Only a Composite reports trim here; any other header gets no trim subtracted
					// from the width and height hints.
					Rectangle trim = left instanceof Composite ? ((Composite)left).computeTrim(0, 0, 0, 0) : new Rectangle(0, 0, 0, 0);
					int w = x - rect.x - section.marginWidth - section.highlight - trim.width;
					int h = topHeight - trim.height;
					leftSize = left.computeSize(w, h, false);
					// The header always gets the full row height, whatever height its own
					// computeSize returned.
					left.setBounds(rect.x + section.marginWidth + section.highlight, y, leftSize.x, topHeight);
				}		
				if (top) {
					y += topHeight + section.verticalSpacing;
				}
			}
			
			// separator records the y at which content starts, or -1 when no content is laid out;
			// the old value is kept to repaint the band between the two positions.
			int oldSeperator = section.separator;
			section.separator = -1;
			
			if (content != null && !content.isDisposed() && section.isExpanded()) {
				
				// left is fHeader, so the separator is set only when a header exists.
				if (left != null || right != null)
					section.separator = y;
				// Content fills the rest of the client area under the header. Example: client area
				// 0,0,300x200, header height 30, zero margins, highlight and spacing puts the
				// content at y 30 with size 300x170.
				content.setBounds(rect.x + section.marginWidth + section.highlight, y, rect.width - 2 * section.marginWidth - 2 * section.highlight, rect.y + rect.height - y - section.marginHeight - section.highlight);
			}
			// When the separator moves, only the band between the old and new positions is
			// redrawn. Example: old 30, new 40 redraws a 10 pixel strip starting at y 30.
			if (oldSeperator != -1 && section.separator != -1) {
				int t = Math.min(section.separator, oldSeperator);
				int b = Math.max(section.separator, oldSeperator);
				section.redraw(section.borderLeft, t, section.getSize().x - section.borderLeft - section.borderRight, b - t, false);
			}
		}
	}
	
	/**
	 * Sizes the single child that the section implementation creates inside the content container,
	 * using the implementation's default and minimal content sizes.
	 */
	static class DefaultContentLayout extends Layout {
		private ISection fSection;		
		public DefaultContentLayout(ISection section) {
			fSection = section;
		}
		
		/*
		 * @see Layout#computeSize(Composite, int, int, boolean)
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// A -1 in either axis of the default size means the container's current size is used
			// for that axis.
			Point parentSize = composite.getSize();
			Point defaultContentSize = fSection.getDefaultContentSize();
			if (defaultContentSize.x == -1)
				defaultContentSize.x = parentSize.x;
			if (defaultContentSize.y == -1)
				defaultContentSize.y = parentSize.y;
			return defaultContentSize;
		}

		/*
		 * @see Layout#layout(Composite, boolean)
		 */
		protected void layout(Composite composite, boolean flushCache) {
			// Each axis of the child is the larger of the container size and the minimal size, or
			// just the container size when the minimal size is -1. Example: container 200x100 with
			// minimal 250x-1 gives a 250x100 child.
			Point parentSize = composite.getSize();
			Point minimalContentSize = fSection.getMinimalContentSize();
			Point childrenSize = new Point(-1, -1);
			if (minimalContentSize.x == -1)
				childrenSize.x = parentSize.x;
			else {
				if (parentSize.x > minimalContentSize.x)
					childrenSize.x = parentSize.x;
				else
					childrenSize.x = minimalContentSize.x;
			}
			if (minimalContentSize.y == -1)
				childrenSize.y = parentSize.y;
			else {
				if (parentSize.y > minimalContentSize.y)
					childrenSize.y = parentSize.y;
				else
					childrenSize.y = minimalContentSize.y;
			}
			// Only the first child is sized; with no children nothing happens.
			if (composite.getChildren().length != 0)
				composite.getChildren()[0].setSize(childrenSize.x, childrenSize.y);
		}
	}
	
	/**
	 * Handed to ISection.init in the constructor; it reads and changes the enclosing part's
	 * fields, so it is only valid for the life of that part.
	 */
	public class SectionSite implements ISectionSite {
		private ArrayList<ISectionListener> fSectionListener = new ArrayList<ISectionListener>();
		private String fContext;

		public String getId() {
			return fId;
		}

		/**
		 * A listener already present, by equals, is not added a second time, so each gets one call
		 * per event.
		 */
		public void addSectionListener(ISectionListener sectionListener) {
			if (!fSectionListener.contains(sectionListener))
				fSectionListener.add(sectionListener);
		}

		public void addSelectionProvider(ISelectionProvider provider) {
			fMultiTracker.registerControl(provider);
		}

		void fireCollapse() {
			// Notification iterates a copied array, so a listener may add or remove listeners
			// while being called without breaking the loop.
			ISectionListener[] listeners = fSectionListener.toArray(new ISectionListener[fSectionListener.size()]);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].sectionCollapsed();
			}
		}

		void fireExpand() {
			ISectionListener[] listeners = fSectionListener.toArray(new ISectionListener[fSectionListener.size()]);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].sectionExpanded();
			}
		}

		/**
		 * isContentClipped tells listeners whether the section still ends up shorter than its
		 * preferred height.
		 */
		void fireMaximize(boolean isContentClipped) {
			ISectionListener[] listeners = fSectionListener.toArray(new ISectionListener[fSectionListener.size()]);				
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].sectionMaximized(isContentClipped);
			}
		}
								
		void fireOpen() {
			ISectionListener[] listeners = fSectionListener.toArray(new ISectionListener[fSectionListener.size()]);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].sectionOpened();
			}
		}
		
		void fireResize() {
			ISectionListener[] listeners = fSectionListener.toArray(new ISectionListener[fSectionListener.size()]);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].sectionResized();
			}
		}
		
		public String getName() {
			return fSectionDescriptor.getName();
		}
		
		public Menu getSectionMenu() {
			return fSectionMenu;
		}

		public IViewSite getViewSite() {
			return fTeamCentralView.getViewSite();
		}

		public boolean isTeamCentralVisible() {
			// Asks the workbench page whether the part behind this site's view is currently
			// visible.
			return getViewSite().getPage().isPartVisible(getViewSite().getPart());
		}
		
		/**
		 * Relayouts the header recursively, for example after the implementation changed teaser
		 * controls; it does nothing once the header is disposed.
		 */
		public void layoutTeaser() {
			if (fHeaderContainer.isDisposed())
				return;
			fHeaderContainer.layout(true, true);
		}

		/**
		 * The up chevron image marks the maximized state, so a new maximize event goes out only in
		 * that state and only when the current height is below the preferred height.
		 */
		public void onContentChange() {
			//notify maximize again when the maximized section no longer fits its content
			Rectangle sectionBounds = getBounds();
			Point preferredSize = computePreferredSize(sectionBounds.width, -1);
			if (fChevron.getImage().equals(fChevronUpImage) && getBounds().height < preferredSize.y) {
				fireMaximize(true);
			}				
		}
		
		public void removeSectionListener(ISectionListener sectionListener) {
			fSectionListener.remove(sectionListener);
		}

		/**
		 * fTitle also feeds toString and the twistie's accessible name, so both follow the new
		 * name; the label is updated only once it exists.
		 */
		public void setName(String name) {
			fSectionDescriptor.setName(name);
			fTitle = name;
			if (fHeaderLabel != null)
				fHeaderLabel.setText(name);
		}

		public void hideAlert() {
			setHeaderTeasing(false);
		}

		public void showAlert(boolean showUntilViewOpened, boolean overlayIcon, boolean teaseSection) {
			showAlert(showUntilViewOpened, teaseSection);
		}

		/**
		 * Teasing switches the header label to a bold font; the view's alert is shown whatever
		 * teaseSection is.
		 */
		public void showAlert(boolean showUntilViewOpened, boolean teaseSection) {
			if (teaseSection)
				setHeaderTeasing(true);
			fTeamCentralView.showAlert(showUntilViewOpened);
		}

		public String getParameter(String parameterName) {
			return fSectionDescriptor.getParameter(parameterName);
		}

		public String getParameterValue(String parameterName) {
			return fSectionDescriptor.getParameterValue(parameterName);
		}

		public Object createExecutableParameter(String parameterName) throws CoreException {
			return fSectionDescriptor.createExecutableParameter(parameterName);
		}

		public boolean hasParameter(String parameterName) {
			return fSectionDescriptor.hasParameter(parameterName);
		}

		public ISectionSiteProgressService getProgressService() {
			return fProgressService;
		}

		public String getContext() {
			return fContext;
		}
		
		/**
		 * When this section is the last selected one, it is set again on the sections manager, so
		 * that setter runs again after the context changed.
		 */
		public void setContext(String context) {
			fContext = context;		
			if (fTeamCentralView.getSectionsManager().getLastSelectedSection() == SectionPart.this)
				fTeamCentralView.getSectionsManager().setLastSelectedSection(SectionPart.this);
		}
		
		/**
		 * A repeated value returns at once. The font change is queued with asyncExec so it runs on
		 * the display thread whatever thread calls this, and the label is checked again there
		 * because it may be disposed before the runnable runs.
		 */
		public void setBusy(boolean busy) {
			if (fBusy == busy)
				return;
			fBusy = busy;
					
			if (fHeaderLabel.isDisposed())
				return;
			
			fHeaderLabel.getDisplay().asyncExec(new Runnable(){
				public void run() {
					if (fHeaderLabel.isDisposed())
						return;
					updateFont();
					fHeaderContainer.layout(true, true);
				}				
			});		
		}
	}

	/**
	 * Paints the header background as a one pixel wide image that SWT tiles across the header,
	 * holding a vertical gradient and the border lines; the image is rebuilt on each resize and
	 * released on dispose.
	 */
	private class SectionHeaderPainter {
		
		public SectionHeaderPainter() {
			// This replaces the INHERIT_FORCE mode that initComponents sets just before the
			// painter is built, so children inherit the background by default.
			fHeaderContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);
			fHeaderContainer.setBackground(fHeaderGradientStart);
			updateTeaserBackgroundImage();
			fHeaderContainer.addListener(SWT.Resize, new Listener() {
				public void handleEvent(Event event) {
					updateTeaserBackgroundImage();
				}				
			});
			fHeaderContainer.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					// The current background image is owned here, so it is disposed together with
					// the header.
					Image backgroundImage = fHeaderContainer.getBackgroundImage();
					if (backgroundImage != null && !backgroundImage.isDisposed())
						backgroundImage.dispose();
				}				
			});
		}

		/**
		 * An empty client area leaves the existing image in place. Only the height matters, since
		 * the one pixel column repeats horizontally.
		 */
		void updateTeaserBackgroundImage() {
			Rectangle rect = fHeaderContainer.getClientArea();
			// location is this section's position in its parent; at y 0 the section is topmost,
			// and its top border lines are drawn in the gradient start color so no line shows.
			Point location = getLocation();
			
			if (!rect.isEmpty()) {
				int height = Math.max(1, rect.height);
				Image newImage = new Image(fHeaderContainer.getDisplay(), 1, height);
				GC gc = new GC(newImage);
				
				gc.setForeground(fHeaderGradientStart);
				gc.setBackground(fHeaderGradientEnd);
				gc.fillGradientRectangle(rect.x, rect.y, 1, height, true);
				
				// Expanded, the borders sit on rows 0, 1, h-2 and h-1. Collapsed, the bottom
				// borders move up one row and the last row holds the separator; with height 24 the
				// inner bottom is row 21, the outer bottom row 22 and the separator row 23.
				if(isExpanded())
				{
					//top outer border
					gc.setForeground(location.y==0 ? fHeaderGradientStart : fHeaderOuterBorderTop);
					gc.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
					//bottom outer border
					gc.setForeground(fHeaderOuterBorderBottom);
					gc.drawLine(rect.x, rect.y + rect.height-1, rect.x + rect.width, rect.y + rect.height-1);
					//top inner border
					gc.setForeground(location.y==0 ? fHeaderGradientStart : fHeaderInnerBorder);
					gc.drawLine(rect.x, rect.y+1, rect.x + rect.width, rect.y+1);
					//bottom inner border
					gc.setForeground(fHeaderInnerBorder);
					gc.drawLine(rect.x, rect.y + rect.height-2, rect.x + rect.width, rect.y + rect.height-2);
				}
				else
				{
					//top outer border
					gc.setForeground(location.y==0 ? fHeaderGradientStart : fHeaderOuterBorderTop);
					gc.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
					//bottom outer border
					gc.setForeground(fHeaderOuterBorderBottom);
					gc.drawLine(rect.x, rect.y + rect.height-2, rect.x + rect.width, rect.y + rect.height-2);
					//top inner border
					gc.setForeground(location.y==0 ? fHeaderGradientStart : fHeaderInnerBorder);
					gc.drawLine(rect.x, rect.y+1, rect.x + rect.width, rect.y+1);
					//bottom inner border
					gc.setForeground(fHeaderInnerBorder);
					gc.drawLine(rect.x, rect.y + rect.height-3, rect.x + rect.width, rect.y + rect.height-3);

					//separator
					gc.setForeground(fHeaderSeparator);
					gc.drawLine(rect.x, rect.y + rect.height-1, rect.x + rect.width, rect.y + rect.height-1);
				}
				
				// The GC is disposed before the image is installed; the old image is disposed only
				// after the replacement is set, so one image is held at a time.
				gc.dispose();
				Image oldImage = fHeaderContainer.getBackgroundImage();
				fHeaderContainer.setBackgroundImage(newImage);
				if (oldImage != null && !oldImage.isDisposed())
					oldImage.dispose();
			}
		}
	}
	
	/**
	 * Expands a collapsed section once a drag has hovered over its header for EXPAND_HYSTERESIS
	 * milliseconds.
	 */
	private final DropTargetAdapter fgExpandingDropListener = new DropTargetAdapter() {
		private static final int EXPAND_HYSTERESIS = 500;
		private long fExpandBeginTime = 0;
		
		public void dragOver(DropTargetEvent event) {
			// The empty handler swallows any exception from expanding, so the drag carries on.
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable exception) {
					// do nothing
				}
				public void run() throws Exception {
					// The first dragOver sets a deadline and later ones expand once it has passed.
					// Example: first dragOver at 1000 sets 1500, and a dragOver at 1600 expands
					// the section.
					if (fExpandBeginTime == 0) {
						fExpandBeginTime = System.currentTimeMillis() + EXPAND_HYSTERESIS;
					} else {
						if (System.currentTimeMillis() > fExpandBeginTime) {
							if (!isExpanded())
								setSectionExpanded(true, false, true);
						}
					}
				}				
			});
			// The header accepts no drop; it only reacts to the hover.
			event.detail = DND.DROP_NONE;
		}

		// Entering or leaving resets the deadline, so each new hover waits the full delay again.
		public void dragEnter(DropTargetEvent event) {
			fExpandBeginTime = 0;
		}
		
		public void dragLeave(DropTargetEvent event) {
			fExpandBeginTime = 0;
		}
	};
	private static final boolean SHOW_LINK_ICON_IN_SECTION = true;

	public static final boolean SHOW_ICONS_IN_SECTIONS = false;
	
	public static final boolean ENABLE_CHEVRON = false;
	
	public static final boolean ENABLE_TWISTIE = true;
	
	private static final int CHEVRON_HEIGHT = 12;
	
	public static final String EXTENSION_POINT_ID = "com.ibm.team.jface.expandableSection"; //$NON-NLS-1$
	
	public static final String SECTION_REQUIRED_INSTANCE = "requiredInstance"; //$NON-NLS-1$
	
	/**
	 * Position used to move a replaced header or content out of view without disposing it.
	 */
	static final int OFFSCREEN= -200;
	
	/**
	 * Border widths are set by setBorderVisible and subtracted in getClientArea and added back in
	 * computeTrim.
	 */
	int borderBottom= 0;
	int borderLeft= 0;
	int borderRight= 0;
	int borderTop= 0;
	Control fContent; //the content of the expanded section
	Control fHeader; //the part that always shows
	/**
	 * Extra inset on every side, 2 when a border is shown on a non-flat section and 0 otherwise;
	 * the layout and computeTrim add it on top of the borders.
	 */
	int highlight;

	private ResourceManager fResourceManager;
	private Image fChevronDownImage;
	private Image fChevronUpImage;
	private Label fChevron;
	private Composite fContentContainer;
	private Composite fContentContainerMargin;
	private Display fDisplay;
	private SectionDNDImpl fDndImpl;
	private Color fHeadBackground;	
	private Color fHeaderGradientStart;
	private Color fHeaderGradientEnd;
	private Color fHeaderInnerBorder;
	private Color fHeaderOuterBorderTop;
	private Color fHeaderOuterBorderBottom;
	private Color fHeaderSeparator;
	private Composite fHeaderContainer;
	private SectionLabel fHeaderLabel;
	
	private Font fHeaderTeaseFont;
	private Font fHeaderBusyFont;
	private Font fHeaderBusyTeaseFont;
	
	private String fId;
	private boolean fIsErrorLoading = false;
	private boolean fIsExpanded;
	private boolean fIsOpenable;
	private boolean fIsDeletable;
	private boolean fIsCloneable;
	private boolean fIsTrimmed;
	private boolean fGrabExcassVerticalSpace;
	private MultiTrackingSelectionProvider fMultiTracker;
	private SectionDescriptor fSectionDescriptor;
	/**
	 * -1 means no stored height; otherwise, while expanded, it replaces the computed height in
	 * computeSize and computeHeight.
	 */
	private int fSectionHeight = -1;
	private Image fSectionIcon;
	private ISection fSectionImpl;
	private Menu fSectionMenu;
	private SectionPart.SectionSite fSectionSite;
	private ToolBar fSectionToolBar;
	private TeamCentralView fTeamCentralView;
	private Composite fTeaser;
	private String fTitle;
	private SectionTwistie fTwistie;
	private boolean fTease;
	private boolean fBusy;
	private ISectionSiteProgressService fProgressService;
	
	public int horizontalSpacing= 1;
	public int marginHeight= 0;
	public int marginWidth= 0;
	/**
	 * Size at the previous resize, used by onResize to redraw only the strips that changed.
	 */
	Point oldSize;
	/**
	 * y at which content starts, or -1 when no content is laid out; written by
	 * SectionPartLayout.layout.
	 */
	int separator= -1;
	
	boolean showBorder = false;
	/**
	 * Zero means not yet computed; computeHeaderHeight fills it on first use.
	 */
	private int fCachedHeaderHeight;
    public int verticalSpacing = 0;

	private SectionHeaderPainter fSectionHeaderPainter;

	public SectionPart(TeamCentralView view, Composite parent, MultiTrackingSelectionProvider multiTracker, SectionDescriptor sectionDescriptor, int style) {
		super(parent, checkStyle(style));
		
		// super.setLayout is needed because this class's own setLayout ignores its argument.
		super.setLayout(new SectionPartLayout());
		fTeamCentralView = view;
		fDisplay = parent.getDisplay();
		fMultiTracker = multiTracker;			
		fSectionDescriptor = sectionDescriptor;
		fId = fSectionDescriptor.getId();
		fHeadBackground = parent.getBackground();
		
		// The local manager owns every color, image and font created here, and onDispose releases
		// them together.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		ColorDescriptor gradStart = ColorRegistry.getDefault().getColorDescriptor("SECTION_HEADER_GRADIENT_START"); //$NON-NLS-1$
		fHeaderGradientStart = fResourceManager.createColor(gradStart);
		ColorDescriptor gradEnd = ColorRegistry.getDefault().getColorDescriptor("SECTION_HEADER_GRADIENT_END"); //$NON-NLS-1$
		fHeaderGradientEnd = fResourceManager.createColor(gradEnd);
		ColorDescriptor headerInnerBorder = ColorRegistry.getDefault().getColorDescriptor("SECTION_HEADER_INNER_BORDER"); //$NON-NLS-1$
		fHeaderInnerBorder = fResourceManager.createColor(headerInnerBorder);
		ColorDescriptor headerOuterBorderTop = ColorRegistry.getDefault().getColorDescriptor("SECTION_HEADER_OUTER_BORDER_TOP"); //$NON-NLS-1$
		fHeaderOuterBorderTop = fResourceManager.createColor(headerOuterBorderTop);
		ColorDescriptor headerOuterBorderBottom = ColorRegistry.getDefault().getColorDescriptor("SECTION_HEADER_OUTER_BORDER_BOTTOM"); //$NON-NLS-1$
		fHeaderOuterBorderBottom = fResourceManager.createColor(headerOuterBorderBottom);
		ColorDescriptor headerSeparator = ColorRegistry.getDefault().getColorDescriptor("SECTION_HEADER_SEPARATOR"); //$NON-NLS-1$
		fHeaderSeparator = fResourceManager.createColor(headerSeparator);
		// showBorder starts false, so this changes anything only when SWT.BORDER was given.
		setBorderVisible((style & SWT.BORDER) != 0);

		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
			    switch (e.type) {
					case SWT.Dispose:
					    onDispose();
					    break;
			    }
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
			    switch (e.type) {
					case SWT.Resize:
					    onResize();
					    break;
			    }
			}
		});
		// Page-changed listeners hear about the activation 100 ms later, and not at all if the
		// section is disposed by then.
		addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				getDisplay().timerExec(100, new Runnable() {
					public void run() {
						if(!isDisposed())
							fTeamCentralView.firePageChanged(new PageChangedEvent(fTeamCentralView, SectionPart.this));
					}
				});
			}
		});
		// initData must come first because it creates fSectionImpl, and init must run before
		// initComponents because the header asks the implementation for its teaser.
		initData();
		fSectionSite = new SectionPart.SectionSite();
		// A failing init is logged rather than thrown, so one broken section does not stop the
		// view from building.
		SafeRunner.run(new ISafeRunnable() {
			public void handleException(Throwable e) {
				JFacePlugin.getDefault().log(Messages.SectionPart_INIT_SECTION, e);
			}			
			public void run() throws Exception {
				fSectionImpl.init(fSectionSite, fSectionDescriptor.getSavedUserSettings());
			}
		});
		
		fProgressService = new SectionPart.SectionSiteProgressService();

		fChevronDownImage = JazzResources.getImageWithDefault(fResourceManager, ImagePool.CHEVRON_DN);
		fChevronUpImage = JazzResources.getImageWithDefault(fResourceManager, ImagePool.CHEVRON_UP);
		
		// The three header variants are bold, italic and bold italic copies of the default font,
		// created through the local manager.
		Font defaultFont =  JFaceResources.getDefaultFont();
		fHeaderTeaseFont = createFontVariant(defaultFont, SWT.BOLD);
		fHeaderBusyFont = createFontVariant(defaultFont, SWT.ITALIC);
		fHeaderBusyTeaseFont = createFontVariant(defaultFont, SWT.ITALIC | SWT.BOLD);
		
		initComponents();
		
		// Restores the saved expansion without focusing the twistie and without asking the view
		// for a layout.
		if (fIsExpanded) {
			setSectionExpanded(true, false, false);
		}
	}
	
	public Point computeHeaderSize() {
		return fHeader.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}
	
	/**
	 * Header height at the given width plus the widget border on top and bottom; setSectionHeight
	 * uses it as the smallest height it accepts.
	 */
	public int computeMinimalHeight(int wHint) {
		if(fIsExpanded)
		{
		}
		
		return fHeader.computeSize(wHint, -1).y + ((getBorderWidth() * 2));
		
	}
	
	/**
	 * Widths as well as heights of header and preferred content are summed. Example: header 200x24
	 * and content 180x100 give 380x124.
	 */
	public Point computePreferredSize(int wHint, int hHint) {
		Point headerSize = fHeader.computeSize(wHint, hHint);
		Point preferredContentSize = fSectionImpl.getPreferredContentSize(wHint, hHint);
		return new Point(headerSize.x + preferredContentSize.x, headerSize.y + preferredContentSize.y);
	}
	
	/** use the stored section height when the section is expanded
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		// An expanded section with a stored height reports that height, whatever its children
		// would need.
		Point size = super.computeSize(wHint, hHint);
		if (fSectionHeight != -1 && fIsExpanded)
			size.y = fSectionHeight;
		return size;
	}
	
	/**
	 * The first computed header height is reused from then on; a computed 0 would be computed
	 * again on the next call.
	 */
	public int computeHeaderHeight() {
		if (fCachedHeaderHeight == 0)  {
			fCachedHeaderHeight = fHeader.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		}
		return fCachedHeaderHeight;
	}
	
	public int computeHeight(int wHint, int hHint) {
		if (fSectionHeight != -1 && fIsExpanded) {
			return fSectionHeight;
		}
		return super.computeSize(wHint, hHint).y;
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (fSectionHeight != -1 && fIsExpanded)
			size.y = fSectionHeight;
		return size;
	}
	
	/**
	 * Widens the rectangle by the borders and the highlight. Example: with a border shown on a
	 * non-flat section, borderBottom 1 and highlight 2 give x-2, y-2, width+4 and height+5.
	 */
	public Rectangle computeTrim(int x, int y, int width, int height) {
		checkWidget();
		x -= borderLeft + highlight;
		y -= borderTop + highlight;
		width += borderLeft + borderRight + 2 * highlight;
		height += borderTop + borderBottom + 2 * highlight;
		return new Rectangle(x, y, width, height);
	}
	
	/**
	 * Nothing is fired before the implementation exists. On expansion the label cursor is cleared,
	 * and is set back to the arrow only when the view supports neither maximize nor open.
	 */
	private void fireExpandableSectionEvent(boolean gotExpanded) {
		if (fSectionImpl == null)
			return;
		if (gotExpanded) {
			fHeaderLabel.setCursor(null);
			fSectionSite.fireExpand();
			if (!fTeamCentralView.isMaximizeSupport() && !fTeamCentralView.isOpenViewSupport())
				fHeaderLabel.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		} else {
			fSectionSite.fireCollapse();
		}
	}
	
	/**
	 * Only borders are removed here; the highlight inset is applied by SectionPartLayout.
	 */
	public Rectangle getClientArea() {		
		checkWidget();
		Rectangle clientArea = super.getClientArea();
		clientArea.x += borderLeft;
		clientArea.y += borderTop;
		clientArea.width -= borderLeft + borderRight;
		clientArea.height -= borderTop + borderBottom;
		return clientArea;
	}
	
	/**
	 * Each call returns a new adapter. A left click toggles expansion only when the view supports
	 * neither maximize nor open; otherwise it focuses the section, and if focus did not move it
	 * focuses the twistie so the header click still takes focus.
	 */
	private MouseAdapter getHeaderMouseAdapter() {
		return new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				setHeaderTeasing(false);
				if (e.button == 1 && !fTeamCentralView.isMaximizeSupport() && !fTeamCentralView.isOpenViewSupport()) {
					setSectionExpanded(!fIsExpanded, true, true);
				}
				else if (e.button == 1) {
					Control focusControl = fDisplay.getFocusControl();
					fSectionImpl.setFocus();
					if (focusControl == fDisplay.getFocusControl() && focusControl != fTwistie) {
						fTwistie.setFocus();
					}
				}
			}
		};
	}

	public String getId() {
		return fId;
	}

	public SectionDescriptor getSectionDescriptor() {
		return fSectionDescriptor;
	}
	
	public int getSectionHeight() {
		return fSectionHeight;
	}
	
	public ISection getSectionImpl() {
		return fSectionImpl;
	}

	SectionPart.SectionSite getSectionSite() {
		return fSectionSite;
	}

	private void initComponents() {
		setBackground(fHeadBackground);
		/* container */
		int cols = 2;			
		// The header row holds three children, the twistie and label container, the teaser and the
		// toolbar, so three columns keep them on one line.
		if (SectionPart.ENABLE_TWISTIE) {
			cols++;
		}
		GridLayout headerLayout = new GridLayout(cols, false);
		headerLayout.marginHeight = 4;
		headerLayout.marginLeft = 2;
		headerLayout.marginWidth = 3;
		headerLayout.horizontalSpacing = 0;
		fHeaderContainer = new Composite(this, SWT.NONE);
		fHeaderContainer.setLayout(headerLayout);
		fHeaderContainer.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		fHeaderContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		// The painter sets the header background mode and colors and paints the first background
		// image.
		fSectionHeaderPainter = new SectionHeaderPainter();
		fSectionHeaderPainter.updateTeaserBackgroundImage();

		// The drag handler listens on the header container, the title label and the teaser so a
		// section can be dragged by any of them.
		fDndImpl = new SectionDNDImpl(fTeamCentralView, this);
		
		fHeaderContainer.addMouseListener(fDndImpl);
		fHeaderContainer.addMouseMoveListener(fDndImpl);
		
		// The resize listener shares the drag handler and receives move, down, up and exit events
		// on the header container.
		SectionResizeMouseListener sectionResizeListener = new SectionResizeMouseListener(this, fDndImpl);
		fHeaderContainer.addListener(SWT.MouseMove, sectionResizeListener);
		fHeaderContainer.addListener(SWT.MouseDown, sectionResizeListener);
		fHeaderContainer.addListener(SWT.MouseUp, sectionResizeListener);
		fHeaderContainer.addListener(SWT.MouseExit, sectionResizeListener);

		GridLayout topLeftLayout = new GridLayout(2, false);
		topLeftLayout.marginWidth = 0;
		topLeftLayout.marginHeight = 0;
		topLeftLayout.horizontalSpacing = 3;
		
		Composite topleftContainer = new Composite(fHeaderContainer, SWT.NONE);
		topleftContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topleftContainer.setLayout(topLeftLayout);
		topleftContainer.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		topleftContainer.addMouseListener(getHeaderMouseAdapter());
		
		//add twistie and label
		if (ENABLE_TWISTIE) {
			fTwistie = new SectionTwistie(topleftContainer, SWT.NONE);
			fTwistie.setBackground(topleftContainer.getBackground());
			fTwistie.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
			((GridData)fTwistie.getLayoutData()).exclude = false;
			fTwistie.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					setHeaderTeasing(false);
					setSectionExpanded(!fIsExpanded, true, true);
				}
			});
			fTwistie.addMouseTrackListener(new MouseTrackAdapter() {
				public void mouseEnter(MouseEvent e) {
					fTwistie.setDrawHighlighted(true);
					fTwistie.redraw();
				}
				public void mouseExit(MouseEvent e) {
					fTwistie.setDrawHighlighted(false);
					fTwistie.redraw();
				}
			});
			// Screen readers read the twistie by the section title.
			fTwistie.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = fTitle;
				}
			});
		}
		
		fHeaderLabel = new SectionLabel(topleftContainer, SWT.NONE);
		fHeaderLabel.setText(fTitle);
		fHeaderLabel.addMouseListener(getHeaderMouseAdapter());
        fHeaderLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		if (!fTeamCentralView.isMaximizeSupport() && !fTeamCentralView.isOpenViewSupport())
			fHeaderLabel.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		
		// A double click on the label or teaser maximizes the section when only maximize is
		// supported, or calls sectionOpened on the implementation when open is supported and it is
		// a listener.
		MouseAdapter doubleClickListener = new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				if (fTeamCentralView.isMaximizeSupport() && !fTeamCentralView.isOpenViewSupport()) {
					fTeamCentralView.getSectionsManager().maximizeSection(SectionPart.this);
				}
				else if (fTeamCentralView.isOpenViewSupport() && fSectionImpl instanceof ISectionListener) {
					((ISectionListener) fSectionImpl).sectionOpened();
				}
			}
		};
		fHeaderLabel.addMouseListener(doubleClickListener);
		fHeaderLabel.addMouseListener(fDndImpl);
		fHeaderLabel.addMouseMoveListener(fDndImpl);
		
		fTeaser = new Composite(fHeaderContainer, SWT.NONE);
		fTeaser.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		fTeaser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		fTeaser.addMouseListener(getHeaderMouseAdapter());
		fTeaser.addMouseListener(doubleClickListener);
		if (!fTeamCentralView.isMaximizeSupport() && !fTeamCentralView.isOpenViewSupport())
			fTeaser.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		
		fTeaser.addMouseListener(fDndImpl);
		fTeaser.addMouseMoveListener(fDndImpl);

		fSectionToolBar = new ToolBar(fHeaderContainer, SWT.FLAT);
		fSectionToolBar.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));


		Accessible sectionToolBarAccessible = fSectionToolBar.getAccessible();
		sectionToolBarAccessible.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// childID 0 gets the menu name and any other id the open-section name.
				if (e.childID == 0) {
					e.result = Messages.SectionPart_MENU;
				} else {
					e.result = NLS.bind(Messages.SectionPart_OPEN_SECTION, fSectionSite.getName());
				}				
			}
		});
		
		// Context Menu 
		fSectionMenu = new Menu(fSectionToolBar);
		
		// The menu is disposed explicitly when the toolbar is.
		fSectionToolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fSectionMenu.dispose();
			}
		});
		
		final ToolItem sectionToolBarDropDownItem = new ToolItem (fSectionToolBar, SWT.PUSH);
		sectionToolBarDropDownItem.setToolTipText(Messages.SectionPart_MENU);
		sectionToolBarDropDownItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.DROP_DOWN));
		sectionToolBarDropDownItem.setDisabledImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.DROP_DOWN_DISABLED));
		sectionToolBarDropDownItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The menu opens just under the drop-down item, converted from toolbar to display
				// coordinates.
				Rectangle rect = sectionToolBarDropDownItem.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = fSectionToolBar.toDisplay(pt);
				fSectionMenu.setLocation(pt.x, pt.y);
				fSectionMenu.setVisible(true);
			}
		});
		ToolItem openViewItem = new ToolItem (fSectionToolBar, SWT.PUSH);
		openViewItem.setToolTipText(NLS.bind(Messages.SectionPart_OPEN_SECTION,  fSectionSite.getName()));
		// The open item is enabled only for an openable descriptor, and clicking it fires
		// sectionOpened through the site.
		openViewItem.setEnabled(fSectionDescriptor != null && fSectionDescriptor.isOpenable());
		openViewItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.LNCH_VIEW));
		openViewItem.setDisabledImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.LNCH_VIEW_DISABLED));
		openViewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fSectionImpl != null) {
					setHeaderTeasing(false);
					fSectionSite.fireOpen();
				}
			}
		});
		
		GridLayout noMarginsGrid = new GridLayout(1, false);
		noMarginsGrid.marginWidth = 0;
		noMarginsGrid.marginHeight = 0;
		fTeaser.setLayout(noMarginsGrid);		
		
		// A failing teaser is logged and leaves the teaser empty, so the header still shows.
		SafeRunner.run(new ISafeRunnable() {
			public void handleException(Throwable e) {
				JFacePlugin.getDefault().log(Messages.SectionPart_CREATING_TEASER, e);
			}			
			public void run() throws Exception {
				fSectionImpl.createTeaser(fTeaser);
			}
		});
		// Hook mouse listeners on the teaser's labels
		Control[] teaserChildren = fTeaser.getChildren();
		for (Control child : teaserChildren) {
			hookListeners(child, doubleClickListener);
		}
		// Hook menu
		Control[] headerChildren = fHeaderContainer.getChildren();
		for (Control child : headerChildren) {
			hookMenu(child);
		}	
		// Hook drop target
		for (Control child : headerChildren) {		
			hookDropTarget(child);
		}	
		// The header container is a child of this part, so it passes setHeader's parent check.
		setHeader(fHeaderContainer);
	}

	private void hookDropTarget(Control c) {
		DropTarget target = new DropTarget(c, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		// Both local selections and plain text are accepted, so either kind of drag can trigger
		// the hover expansion.
		target.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer(), TextTransfer.getInstance() });
		target.addDropListener(fgExpandingDropListener);
	}

	private void hookMenu(Control c) {
		Menu sectionMenu = fTeamCentralView.getSectionsManager().getSectionMenu(c, this);
		c.setMenu(sectionMenu);
		if (!(c instanceof Composite))
			return;
		for (Control child : ((Composite)c).getChildren()) {
			hookMenu(child);
		}			
	}

	/**
	 * Only labels get the listeners; composites are searched recursively and any other control is
	 * skipped.
	 */
	private void hookListeners(Control c, MouseListener listener) {
		if (c instanceof SectionLabel || c instanceof Label) {
			c.addMouseListener(listener);
			c.addMouseListener(getHeaderMouseAdapter());
			c.addMouseListener(fDndImpl);
			c.addMouseMoveListener(fDndImpl);
		} else if (c instanceof Composite) {
			Control[] children = ((Composite)c).getChildren();
			for (Control child : children) {
				hookListeners(child, listener);
			}
		}
	}

	/**
	 * When the descriptor fails to create its section, an ErrorSection takes its place and the
	 * saved height is discarded further down, so the error section starts with no stored height.
	 */
	private void initData() {
		fTitle = fSectionDescriptor.getName();
		if (fSectionDescriptor.createSection()) {
			fSectionImpl = fSectionDescriptor.getSection();
		} else {
			fSectionImpl = new ErrorSection(fTeamCentralView.getSectionsManager(), fSectionDescriptor);
			fIsErrorLoading = true;
		}
		/* get saved settings */
		PerspectiveSectionSlot secContainer = fTeamCentralView.getPerspectivesManager().getSectionSlot(fId);
		
		/* icon data */
		String imgPath = fSectionDescriptor.getSectionIconPath();
		// An icon is loaded only for a non-empty path with a namespace to resolve it from.
		if (imgPath != null && imgPath.length() > 0 && fSectionDescriptor.getNamespace() != null) {
			fSectionIcon = JazzResources.getImageWithDefault(fResourceManager, AbstractUIPlugin.imageDescriptorFromPlugin(fSectionDescriptor.getNamespace(), imgPath));
		}
		
		fIsExpanded = secContainer.isExpanded();
		fGrabExcassVerticalSpace = secContainer.isGrabExcessVerticalSpace();
		fSectionHeight = secContainer.getHeight();

		fIsOpenable = fSectionDescriptor.isOpenable();
		fIsDeletable = fSectionDescriptor.isDeletable();
		fIsCloneable = fSectionDescriptor.isCloneable();
		
		if (fIsErrorLoading) {
			fSectionHeight = -1;
		}
	}

	public boolean isErrorLoading() {
		return fIsErrorLoading;
	}

	public boolean isExpanded() {
		return fIsExpanded;
	}

	boolean isOpenable() {
		return fIsOpenable;
	}

	boolean isCloneable() {
		return fIsCloneable;
	}

	boolean isDeletable() {
		return fIsDeletable;
	}

	public boolean isTrimmed() {
		return fIsTrimmed;
	}

	public boolean isGrabExcessVerticalSpace() {
		return fGrabExcassVerticalSpace;
	}
	
	/**
	 * Listeners are told only once the implementation exists.
	 */
	public void notifyResize() {
		if (fSectionImpl != null)
			fSectionSite.fireResize();
	}

	void onDispose() {	
		// Header and content are cleared first, so SectionPartLayout finds null controls if a
		// layout runs during disposal.
		fHeader = null; 
		fTeaser = null;
		fContent = null;
		oldSize = null;
		if (fDndImpl != null)
			fDndImpl.dispose();
		if (fSectionImpl != null) {
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable e) {
					JFacePlugin.getDefault().log(Messages.SectionPart_DISPOSING_SECTION, e);
				}			
				public void run() throws Exception {
					fSectionImpl.dispose();
				}
			});
		}
		if (fHeaderContainer != null) {
			fHeaderContainer.dispose();
		}
		if (fContentContainer != null) {
			fContentContainer.dispose();
		}
		// The head background is disposed unless it is the display's system white; the local
		// manager then releases every color, image and font it created.
		if (fHeadBackground != null && fHeadBackground != getDisplay().getSystemColor(SWT.COLOR_WHITE)) {
			fHeadBackground.dispose();
		}
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * With NO_REDRAW_RESIZE set, SWT does not repaint on resize, so only the right and bottom
	 * strips that changed are redrawn along with the border and highlight. Example: width growing
	 * from 200 to 250 with no border redraws x 200 to 250. The first resize, or one after a zero
	 * size, redraws everything.
	 */
	void onResize() {
		Point size = getSize();
		if (oldSize != null && oldSize.x != 0 && oldSize.y != 0) {
		    int width = 0;
			if (oldSize.x < size.x) {
				width = size.x - oldSize.x + borderRight + highlight;
			} else if (oldSize.x > size.x) {
			    width = borderRight + highlight;
			}
			redraw(size.x - width, 0, width, size.y, false);
		    
			int height = 0;
			if (oldSize.y < size.y) {
				height = size.y - oldSize.y + borderBottom + highlight;
			} 
			if (oldSize.y > size.y) {
				height = borderBottom + highlight;
			}
			redraw(0, size.y - height, size.x, height, false);
		} else {
			redraw();
		}
		oldSize = size;
	}
	
	/**
	 * Focus entering the content clears the alert and, for an untrimmed section not yet last
	 * selected, makes it last selected and animates a relayout.
	 */
	private void registerFocusHandler() {
		FocusAdapter focusAdapter = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// interacting with the section clears its alert highlight
				setHeaderTeasing(false);
				
				if (!fIsTrimmed && fTeamCentralView.getSectionsManager().getLastSelectedSection() != SectionPart.this) {
					fTeamCentralView.getSectionsManager().setLastSelectedSection(SectionPart.this);
					
					fTeamCentralView.layoutAnimated();
				}
			}
		};
		// Only controls that exist when this runs get the listener; controls added to the content
		// later do not.
		registerFocusHandler(fContentContainer, focusAdapter);
	}

	private void registerFocusHandler(Control control, FocusAdapter focusAdapter) {
		control.addFocusListener(focusAdapter);
		if (control instanceof Composite) {
			Composite composite = (Composite)control;
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				registerFocusHandler(children[i], focusAdapter);
			}
		}
	}
	
	/**
	 * Hovering acts only when the view restores sections on hover and focus, and only on a trimmed
	 * section, which then becomes last selected and is relayouted.
	 */
	private void registerHoverHandler() {
		MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if(!fTeamCentralView.isRestoreSectionOnHoverAndFocus())
					return;
				
				// interacting with the section clears its alert highlight
				setHeaderTeasing(false);
				
				if (fIsTrimmed && fTeamCentralView.getSectionsManager().getLastSelectedSection() != SectionPart.this) {
					fTeamCentralView.getSectionsManager().setLastSelectedSection(SectionPart.this);
					
					fTeamCentralView.layoutAnimated();
				}
			}
		};
		registerHoverHandler(fContentContainer, mouseTrackAdapter); 
	}
	
	private void registerHoverHandler(Control control, MouseTrackAdapter hoverAdapter) {
		control.addMouseTrackListener(hoverAdapter);
		if (control instanceof Composite) {
			for (int i = 0; i < ((Composite)control).getChildren().length; i++) {
				registerHoverHandler(((Composite)control).getChildren()[i], hoverAdapter);
			}
		}
	}

	/**
	 * Shows or hides the border and relayouts the section.
	 * 
	 * @param show if true shows the border if needed, hides it if it is false
	 */
	public void setBorderVisible(boolean show) {
		// A shown border sets only the bottom border to 1, plus highlight 2 unless the style is
		// flat; hiding zeros all four borders and the highlight.
		checkWidget();
		if (showBorder == show){
			return;
		}
		
		showBorder = show;
		if (showBorder){
			borderBottom= 1;
			
			if ((getStyle() & SWT.FLAT) == 0) {
				highlight= 2;
			}
		}else{
			borderRight= 0;
			borderLeft= 0;
			borderTop= 0;
			borderBottom= 0;
			highlight= 0;
		}
		layout(false);
		redraw();
	}
	
	public void setChevronVisible(boolean visible) {
		if (fChevron!= null && fChevron.isVisible() != visible) {
			fChevron.setVisible(visible);
			fChevron.redraw();
		}
	}
	
	/**
	 * The new content must be a child of this part. The old content is moved offscreen, not
	 * disposed, so it can be set again later.
	 */
	public void setContent(Control content) {
		checkWidget();
		if (content != null && content.getParent() != this) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		if (fContent != null && !fContent.isDisposed()) {
			fContent.setBounds(OFFSCREEN, OFFSCREEN, 0, 0);
		}
		fContent = content;
		layout(false);
	}
	
	public void setHeadBackground(Color headBackground) {
		fHeadBackground = headBackground;
	}

	/**
	 * The old header is moved by its own size past OFFSCREEN so none of it stays visible, and it
	 * is not disposed.
	 */
	public void setHeader(Control c) {
		checkWidget();
		if (c != null && c.getParent() != this) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		if (fHeader != null && !fHeader.isDisposed()) {
			Point size = fHeader.getSize();
			fHeader.setLocation(OFFSCREEN - size.x, OFFSCREEN - size.y);
		}
		fHeader = c;
		layout(false);
	}
	
	/**
	 * The flag is stored even when the label is already disposed, but the font and layout are
	 * updated only while it lives.
	 */
	private void setHeaderTeasing(boolean tease) {
		fTease = tease;
		
		if (fHeaderLabel.isDisposed())
			return;
				
		updateFont();	
		fHeaderContainer.layout(true, true);
	}

	/**
	 * Bold marks teasing, italic marks busy and bold italic marks both. Each variant is chosen
	 * only while the label does not already show the bold tease font; when it does, or when
	 * neither flag is set, the font registry's lookup is used.
	 */
	private void updateFont() {
		if (fHeaderLabel == null || fHeaderLabel.isDisposed())
			return;
		
		Font font;
		if (fHeaderLabel.getFont() != fHeaderTeaseFont && fTease && !fBusy)
			font = fHeaderTeaseFont;
		else if (fHeaderLabel.getFont() != fHeaderTeaseFont && !fTease && fBusy)
			font = fHeaderBusyFont;
		else if (fHeaderLabel.getFont() != fHeaderTeaseFont && fTease && fBusy)
			font = fHeaderBusyTeaseFont;
		else
			font = JFaceResources.getFontRegistry().get(""); //$NON-NLS-1$
		
		if (fHeaderLabel.getFont() != font)
			fHeaderLabel.setFont(font);
	}
	
	/**
	 * Any change to the trimmed state turns the chevron back to its down direction.
	 */
	public void setIsTrimmed(boolean isTrimmed) {
		fIsTrimmed = isTrimmed;
		setChevronDirection(fChevronDownImage);
	}

	/**
	 * The tooltip follows the direction: down offers more and up offers less; nothing happens
	 * before the chevron exists.
	 */
	private void setChevronDirection(Image direction) {
		if (fChevron != null && fChevron.getImage() != direction) {
			fChevron.setImage(direction);
			if(direction == fChevronDownImage){
				fChevron.setToolTipText(Messages.SectionPart_SHOW_MORE);
			}
			if(direction == fChevronUpImage){
				fChevron.setToolTipText(Messages.SectionPart_SHOW_LESS);
			}
		}
	}

	/**
	 * The layout installed by the constructor always stays in place, because this ignores its
	 * argument.
	 */
	public void setLayout(Layout layout) {
		checkWidget();
	}

	public void setSectionExpanded(boolean expanded, boolean giveTwistieFocus, boolean layout) {
		// Listeners hear of the change before fIsExpanded is updated.
		fireExpandableSectionEvent(expanded);
		fTwistie.setExpanded(expanded);
		if (giveTwistieFocus && !fTwistie.isFocusControl())
			fTwistie.setFocus();
		Point headerSize = computeHeaderSize();
		// An expanded section is at least three header heights tall; a 24 pixel header gives 72.
		int minExpandedSize = headerSize.y * 3;
		// The first expansion builds the content: a two-column margin composite holding the
		// chevron column and the container the implementation fills.
		if (expanded  && fContentContainer == null) {
		    GridLayout contentMarginGrid = new GridLayout(2, false);
			contentMarginGrid.marginHeight = 0;
			contentMarginGrid.marginWidth = 0;
			contentMarginGrid.horizontalSpacing = 0;
			contentMarginGrid.verticalSpacing = 0;
			fContentContainerMargin = new Composite(this, SWT.NONE);
			fContentContainerMargin.setLayout(contentMarginGrid);
			fContentContainerMargin.setBackground(getBackground());
			
			GridLayout chevronGrid = new GridLayout(1, false);
			chevronGrid.marginHeight = 0;
			chevronGrid.marginWidth = 0;
			chevronGrid.marginLeft = 2;
			chevronGrid.marginRight = 3;
			chevronGrid.marginBottom = 3;
			
			Composite chevronContainer = new Composite(fContentContainerMargin, SWT.NONE);
			chevronContainer.setBackground(getBackground());
			chevronContainer.setLayout(chevronGrid);
			chevronContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, true));
			
			fChevron= new Label(chevronContainer, SWT.NONE);
			fChevron.setBackground(getBackground());
			fChevron.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, true));
			fChevron.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_HAND));
			setChevronDirection(fChevronDownImage);
			fChevron.setVisible(false);
			// Clicking the down chevron sets the height to the preferred height just long enough
			// for the animated layout and the maximize event, then restores the stored height;
			// clicking the up chevron gives last selected back to the section that had it, which
			// is null when this one already had it.
			fChevron.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					setHeaderTeasing(false);
					SectionPart lastSelectedSection = null;
					if (fTeamCentralView.getSectionsManager().getLastSelectedSection() != SectionPart.this)
						lastSelectedSection = fTeamCentralView.getSectionsManager().getLastSelectedSection();
					
					if (fChevron.getImage().equals(fChevronDownImage)) {									
						int tmpSectionHeight = fSectionHeight;
						int preferredContentHeight = fSectionImpl.getPreferredContentSize(-1, -1).y;
						int preferredSectionHeight = fHeader.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + preferredContentHeight;
						
						fTeamCentralView.getSectionsManager().setLastSelectedSection(SectionPart.this);
						fSectionHeight = preferredSectionHeight;
						fTeamCentralView.layoutAnimated();
						fSectionSite.fireMaximize(getBounds().height < preferredSectionHeight);
						setChevronDirection(fChevronUpImage);
						fSectionHeight = tmpSectionHeight;
						
						setChevronVisible(true);
					} else if (fChevron.getImage().equals(fChevronUpImage)) {
						fTeamCentralView.getSectionsManager().setLastSelectedSection(lastSelectedSection);
						setChevronDirection(fChevronDownImage);
						fTeamCentralView.layoutAnimated();
					}
				}
			});
			
		    ((GridLayout)fContentContainerMargin.getLayout()).marginWidth = 0;
			// The chevron column is hidden and excluded from the grid while ENABLE_CHEVRON is
			// false, so the content takes the full width.
			chevronContainer.setVisible(ENABLE_CHEVRON);
			((GridData)chevronContainer.getLayoutData()).exclude = !ENABLE_CHEVRON;
			fContentContainer = new Composite(fContentContainerMargin, SWT.NONE);
			fContentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			fContentContainer.setBackground(getBackground());
			fContentContainer.setLayout(new DefaultContentLayout(fSectionImpl));
			
			// Content creation failures are logged, so expansion goes on with whatever the
			// implementation created.
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable e) {
					JFacePlugin.getDefault().log(Messages.SectionPart_CREATING_CONTENT, e);
				}			
				public void run() throws Exception {
					fSectionImpl.createContent(fContentContainer);
				}
			});
			
			// Focus and hover handlers are registered after createContent so they reach the
			// implementation's controls.
			registerFocusHandler();
			registerHoverHandler();
			
			setContent(fContentContainerMargin);
			
			// With no stored height it becomes header plus default content height, measuring the
			// container when that height is -1; example: header 24 and a measured 150 give 174. A
			// stored height below the minimum is raised to it.
			if (fSectionHeight == -1) {
				Point contentSize = fSectionImpl.getDefaultContentSize();
				if (contentSize.y == -1)
					contentSize.y = fContentContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT). y;
				
				fSectionHeight = headerSize.y + contentSize.y;
			} else if (fSectionHeight < minExpandedSize) {
				fSectionHeight = minExpandedSize;
			}
		} else if(expanded && fSectionHeight < minExpandedSize){
			fSectionHeight = minExpandedSize;
		}
		if (fContent == null) {
			setContent(fContentContainerMargin);
		}
		// The state is saved to the slot only after the content exists, so the saved flag matches
		// what is shown.
		fIsExpanded = expanded;
		
		PerspectiveSectionSlot secContainer = fTeamCentralView.getPerspectivesManager().getSectionSlot(fId);
		secContainer.setExpanded(fIsExpanded);
		secContainer.setGrabExcessVerticalSpace(fGrabExcassVerticalSpace);
		
		fTeamCentralView.getSectionsManager().setLastSelectedSection(this);

		// Content is shown before the animated layout and hidden only after it and the header
		// repaint, so it is visible while an expansion animates.
		if(fIsExpanded){
			fContentContainerMargin.setVisible(true);
		}

		if (layout) {
			fTeamCentralView.layoutAnimated();
		}

		// The header repaint is needed because expanded and collapsed headers draw their bottom
		// borders on different rows.
		fSectionHeaderPainter.updateTeaserBackgroundImage();
		
		if (!fIsExpanded && fContentContainerMargin != null) {
			fContentContainerMargin.setVisible(false);
		}

		if (expanded && giveTwistieFocus) {
			// if section expanded and change focus, must update context
			fTeamCentralView.getSectionsManager().updateContext(this);
		}
	}
	
	/**
	 * A repeated value neither changes anything nor triggers a layout.
	 */
	public void setGrabExcessVerticalSpace(boolean grabExcessVerticalSpace, boolean layout) {
		if (grabExcessVerticalSpace != fGrabExcassVerticalSpace) {
			fGrabExcassVerticalSpace = grabExcessVerticalSpace;
			if (layout)
				fTeamCentralView.layoutAnimated();
		}
	}
	
	/**
	 * Heights below the minimal height are refused with false, except -1, which clears the stored
	 * height; accepted values go to the slot. Example: with a 24 pixel header and no widget
	 * border, 30 is accepted and 20 refused.
	 */
	public boolean setSectionHeight(int sectionHeight) {
		if (sectionHeight < computeMinimalHeight(-1) && sectionHeight != -1) {
			return false;
		}
		fSectionHeight = sectionHeight;
		fTeamCentralView.getPerspectivesManager().getSectionSlot(fId).setHeight(fSectionHeight);
		return true;
	}

	/** (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return fTitle;
	}
	
	public void updateGradient() {
		if (fContentContainerMargin != null)
			fContentContainerMargin.redraw();
	}

	static int checkStyle(int style) {
		// Orientation and flat are the only caller bits kept; the layout and onResize handle
		// border, redraw and sizing themselves.
		int mask = SWT.RIGHT_TO_LEFT | SWT.LEFT_TO_RIGHT | SWT.FLAT;
		/*
		 * Only the orientation and flat bits are kept;
		 * NO_REDRAW_RESIZE is always added.
		 */
		return (style & mask) | SWT.NO_REDRAW_RESIZE;
	}
	
	/**
	 * Tracks jobs scheduled through this site: jobs run on other threads, so the four sets are
	 * guarded by fMutex and widget updates are queued to the display thread. Running normal jobs
	 * switch the header to its busy font, and running half-busy jobs switch the section cursor.
	 */
	class SectionSiteProgressService implements ISectionSiteProgressService {
		
		// these jobs need busy cursor
		private HashSet<Job> nBusyJobs = new HashSet<Job>();
		// these jobs need half-busy cursor
		private HashSet<Job> nHalfBusyJobs = new HashSet<Job>();
		// these jobs running and need busy cursor
		private HashSet<Job> fRunningBusyJobs = new HashSet<Job>();
		// these jobs running and need half-busy cursor
		private HashSet<Job> fRunningHalfBusyJobs = new HashSet<Job>();
		
		private Object fMutex = new Object();
		private IJobChangeListener fJobLister = new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				synchronized(fMutex) {
					Job job = event.getJob();
					
					// A finished job leaves both its running and registered sets, so running it
					// again is tracked only after another schedule call here.
					if (fRunningBusyJobs.remove(job)) {
						nBusyJobs.remove(job);
					}
					
					if (fRunningHalfBusyJobs.remove(job)) {
						nHalfBusyJobs.remove(job);
					}
				}
				updateBusyIndication();
			}
			
			public void running(IJobChangeEvent event) {
				synchronized(fMutex) {
					Job job = event.getJob();
					
					// Only jobs registered through schedule are tracked, and a job in both
					// registered sets counts as busy.
					if (nBusyJobs.contains(job)) {
						fRunningBusyJobs.add(job);
					} else if (nHalfBusyJobs.contains(job)){
						fRunningHalfBusyJobs.add(job);
					}
				}
				updateBusyIndication();
			}
		};
		
		public void schedule(Job job) {
			schedule(job, false);
		}
		
		public void schedule(Job job, long delay) {
			schedule(job, delay, false);
		}
		
		public void schedule(Job job, boolean useHalfBusyCursor) {
			schedule(job, 0, useHalfBusyCursor);
		}
		
		/**
		 * The listener is attached before scheduling, and the job is recorded under the mutex as
		 * busy or half-busy according to the flag.
		 */
		public void schedule(Job job, long delay, boolean useHalfBusyCursor) {
			job.addJobChangeListener(fJobLister);			
			job.schedule(delay);
			synchronized(fMutex) {
				if (!useHalfBusyCursor)
					nBusyJobs.add(job);
				else
					nHalfBusyJobs.add(job);
			}
		}

		/**
		 * fBusy is set directly from the running busy jobs, and the font and layout update is
		 * queued with asyncExec; the cursor is set on the whole section to the app-starting cursor
		 * while any half-busy job runs, and cleared otherwise.
		 */
		private void updateBusyIndication() {
			if (fHeaderLabel != null && !fHeaderLabel.isDisposed()) {
				synchronized (fMutex) {
					fBusy = fRunningBusyJobs.size() > 0;					
				}
				
				if (fHeaderLabel.isDisposed())
					return;
				
				fHeaderLabel.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (fHeaderLabel.isDisposed())
							return;
						
						updateFont();
						fHeaderContainer.layout(true, true);
						
						synchronized(fMutex) {
							Cursor cursor = fRunningHalfBusyJobs.size() > 0? getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING): null;
							setCursor(cursor);
						}
					}
				});
			}
		}
		
	}
	/**
	 * Repaints the header background only while the painter and header container exist and are not
	 * disposed.
	 */
	void redrawTeaser() {
		if (fSectionHeaderPainter !=null && fHeaderContainer != null && !fHeaderContainer.isDisposed())
			fSectionHeaderPainter.updateTeaserBackgroundImage();
	}
	
	/**
	 * setStyle replaces the style bits on every FontData, so the result is exactly the given
	 * style. The font comes from the local manager, which releases it on dispose, with the
	 * original font passed as the fallback.
	 */
	private Font createFontVariant(Font font, int style) {
		FontData[] fontData = font.getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(style);
		}
		FontDescriptor descriptor = FontDescriptor.createFrom(fontData);
		return JazzResources.getFont(fResourceManager, descriptor, font);
	}

}
