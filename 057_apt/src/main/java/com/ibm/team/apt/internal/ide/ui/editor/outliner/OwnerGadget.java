/*
 * Draws the outline row for one plan owner: the owner's photo, name and status labels, and
 * optionally a bar showing either team load or progress. NodeContent builds these parts once, in
 * its constructor, from the resolved plan and the outline's progress mode. It lays them out side
 * by side, with the bar placed at the right. In load mode it listens for load changes and
 * refreshes the bar on the outline's UI thread until it is disposed. OwnerGadget wraps that
 * content as a group node and paints the row's gradient background and border lines.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.internal.client.ILoadListener;
import com.ibm.team.apt.internal.client.IterationPlanSequenceManager;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupNodeContent;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GContributorPhoto;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GDeferredImage;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLoadBar;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GProgressBar;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class OwnerGadget extends GroupGadget {
	/**
	 * Row content for one owner; its getElement returns the contributor rather than the view
	 * entry.
	 */
	static class NodeContent extends GroupNodeContent {
		/**
		 * Registered with the load information only when a GLoadBar is created, so fBarGadget is
		 * non-null whenever this runs; the refresh is posted through UI.asyncExec on the outline.
		 */
		private final ILoadListener fListener= new ILoadListener() {
			public void loadItemChanged(LoadItem load) {
				final Outline outline= getOutline();
				if (outline != null) {
					UI.asyncExec(outline, new Runnable() {
						public void run() {
							// The gadget can be disposed between posting and running, so a late
							// refresh must be dropped.
							if (NodeContent.this.fBarGadget.isDisposed()) {
								return;
							}
							NodeContent.this.fBarGadget.refresh();
						}
					});
				}
			}
		};
		
		private IContributor fOwner;
		private GDeferredImage fImage;
		/**
		 * Null when the mode is load but the owner has no load item, and also when the mode is
		 * neither load nor progress.
		 */
		BarGadget fBarGadget;
		private LoadItem fLoadItem;
		private int fHeaderHeight;

		public NodeContent(GTreeNode parent, IViewEntry<OwnerElement> element) {
			super(parent, element, parent.getOutlineResources().getStandardLabelProvider().getText(element.getElement().getOwner()));
			fOwner= element.getElement().getOwner();
			PlanOutlineResources resources= (PlanOutlineResources)getOutlineResources();
			fImage= new GContributorPhoto(this, fOwner, resources.getOwnerImageFuture(parent.getOutline().getDisplay(), fOwner), resources);
			fImage.setReturnParentElement(true);
			fStatusLabel.setFont(resources.getGroupStatusFont());
			// The load item stays null unless the plan has an interval, load information for it,
			// and an entry for this owner.
			fLoadItem= null;
			
			ResolvedIterationPlan data= (ResolvedIterationPlan)((PlanViewModel)element.getModel()).getInput();
			IIteration iteration= data.getInterval();
			if (iteration != null) {
				LoadInformation loadInformation= data.getLoadInformation(iteration);
				if (loadInformation != null) {
					LoadItem loadItem= loadInformation.getLoadItem(fOwner);
					if (loadItem != null) {
						fLoadItem= loadItem;
					}
				}
			}
			if (getSettings().getProgressMode() == ProgressMode.LOAD) {
				if (fLoadItem != null) {
					// Registering here pairs with the removal in dispose; the bar is built in the
					// same step so the listener's refresh always has a target.
					fLoadItem.getLoadInformation().addTeamLoadListener(fListener);
					fBarGadget= new GLoadBar(this, fLoadItem);
					fBarGadget.setReturnParentElement(true);
				} // else gadget is not created
			} else if (getSettings().getProgressMode() == ProgressMode.PROGRESS) {
				IProgressInformation info= getProgressInformation(element);
				if (iteration != null && Iterations.hasDates(iteration)) {
					IterationPlanSequenceManager manager= data.getItemSequenceManager(fOwner);
					if (manager != null) {
						// Worked time is the time available in the iteration minus the time still
						// left, clamped at zero; for example, 40 available and 15 remaining give
						// 25 done, while 40 available and 50 remaining give 0 rather than -10.
						long availableTime= manager.calculateWorkTime(iteration.getStartDate(), iteration.getEndDate());
						long remainingTime= manager.calculateRemainingWorkTime(iteration.getEndDate());
						info.deltaRealTimeDone(Math.max(0, availableTime - remainingTime));
						info.deltaRealTimeLeft(remainingTime);
					}
				}
				fBarGadget= new GProgressBar(this, ProgressIDE.newLabelProvider(((IScriptableProxy)info).getScriptEnvironment(), element), info);
				fBarGadget.setReturnParentElement(true);
			}
		}
		
		/**
		 * Detaches the load listener before the parent's disposal so that later load changes no
		 * longer post refreshes for this row.
		 */
		@Override
		public void dispose() {
			if (fLoadItem != null) {
				fLoadItem.getLoadInformation().removeTeamLoadListener(fListener);
			}
			super.dispose();
		}
		
		@Override
		public Object getElement() {
			return fOwner;
		}
		
		/**
		 * The 32 matches the 32 by 32 photo size used in arrangeContent; for example, spacing 4,
		 * labels 100, space width 3 and bar 60 give 32+4+100+6+60 = 202.
		 */
		@Override
		public int computeMinimalWidth() {
			PlanOutlineResources resources= getPlanOutlineResources();
			return 32 + resources.getIconSummarySpacing() + super.computeMinimalWidth() + (fBarGadget != null ? 2 * resources.getSpaceWidth() + fBarGadget.computeMinimalWidth() : 0);
		}
		
		@Override
		protected Point arrangeContent(int dx, int dy, int wHint, int hHint) {
			// The labels are first laid out by the parent, then shifted right past the photo and
			// the icon spacing.
			Point s= super.arrangeContent(dx, dy, wHint, hHint);
			fImage.layout(dx, dy, 32, 32);
			int imgIndent= fImage.getWidth() + ((PlanOutlineResources)getOutlineResources()).getIconSummarySpacing();
			fNameLabel.move(imgIndent, 0);
			fStatusLabel.move(imgIndent, 0);
			int h= s.y;
			// When the text block is shorter than the photo, the status label is pushed down to
			// end level with the photo (text 20 high, photo 32: shift 12, height 32); when it is
			// taller, the photo is centred instead (text 40, photo 32: photo shifted 4).
			if (s.y < fImage.getHeight()) {
				fStatusLabel.move(0, fImage.getHeight() - s.y);
				h= fImage.getHeight();
			} else if (fImage.getHeight() < s.y) {
				fImage.move(0, (s.y - fImage.getHeight()) / 2);
			}
			int viewWidth= imgIndent + max(fNameLabel.getWidth(), fStatusLabel.getWidth());
			int w,viewHeight;
			if (fBarGadget != null) {
				PlanOutlineResources resources= getPlanOutlineResources();
				
				// The bar is measured at its natural size, then placed at the right edge of the
				// width hint, or just after the labels when no hint (-1) is given.
				fBarGadget.layout(dx, dy, -1, -1);
				fBarGadget.move(wHint != -1 ? max(0, wHint - fBarGadget.getWidth()) : dx + s.x, 0);
				int barHeight= fBarGadget.getHeight();
				// The visible part of the bar, excluding its top spacing, is centred against the
				// row; for example h 32, bar 20 and top spacing 4 give a visual height of 16 and a
				// shift of (32-16)/2-4 = 4.
				if (h > barHeight) {
					int visualHeight= barHeight - fBarGadget.computeTopSpacing();
					int delta= max(0, (h - visualHeight) / 2 - fBarGadget.computeTopSpacing());
					fBarGadget.move(0, delta);
				} else if (barHeight > h) {
					fImage.move(0, (barHeight - h) / 2);
					fStatusLabel.move(0, barHeight - h);
				}
				// Two space widths separate the labels from the bar, and the hints act only as
				// lower bounds on the returned size.
				w= max(wHint, viewWidth + 2 * resources.getSpaceWidth() + fBarGadget.getWidth());
				viewHeight= max(hHint, h, barHeight);
			} else {
				w= max(wHint, viewWidth);
				viewHeight= max(hHint, h);
			}
			
			return new Point(w, viewHeight);
		}

		public int getColumnHeaderHeight() {
			return fHeaderHeight;
		}

		/**
		 * Requires the owning outline to be a PlanItemOutline; any other outline fails with a
		 * ClassCastException.
		 */
		private IPlanOutlineSettings getSettings() {
			return ((PlanItemOutline)getOutline()).getSettings();
		}
	}
	
	private ColumnDescription[] fColumns;

	/**
	 * The style value 16777216 equals the mask tested in arrangeExpandButton, so that branch
	 * applies to gadgets built here.
	 */
	public OwnerGadget(ContentOutlineItem item, IViewEntry<OwnerElement> element, Image collapsedImage, Image expandedImage) {
		super(item, collapsedImage, expandedImage, 16777216);
		setContent(new NodeContent(this, element));
	}
	
	/**
	 * Relies on getElement yielding the owner contributor supplied by NodeContent.
	 */
	public IContributor getOwner() {
		return (IContributor) getElement();
	}

	public GDeferredImage getImage() {
		return ((NodeContent)getContent()).fImage;
	}
	
	@Override
	protected void arrangeExpandButton() {
		// Centres the expand button vertically in the content height minus the header height; a
		// negative difference is clamped to zero before halving.
		if ((fStyle & 0x1000000) != 0) {
			int dy= max(0, getContent().getHeight() - getHeaderHight() - getExpandButton().getHeight()) / 2;
			getExpandButton().move(0, dy);
		}
	}
	
	@Override
	public Rectangle getSelectionBounds() {
		// When the column header is showing, it is cut off the bottom of the bounds so that only
		// the owner row counts as selected.
		if (!isHeaderVisible()) {
			return super.getSelectionBounds();
		}
		Rectangle b= getBounds();
		return new Rectangle(b.x, b.y, b.width, b.height - getHeaderHight());
	}
	
	@Override
	protected void paintBackground(GC gc, OutlineResources resources) {
		// Saving the GC state and restoring it in finally keeps the colours set here from leaking
		// into later painting, even if a draw call throws.
		GCState state= GCState.save(gc, 264);
		try {
			PlanOutlineResources r= (PlanOutlineResources) resources;
			
			Rectangle b= getTransformation().toViewPort(getBounds());

			gc.setForeground(r.getGroupStroke1Color());
			gc.drawLine(b.x, b.y, b.x + b.width, b.y);
	
			gc.setForeground(r.getGroupHighlightColor());
			gc.drawLine(b.x, b.y + 1, b.x + b.width, b.y + 1);
	
			gc.setForeground(r.getGroupGradientStartColor());
			gc.setBackground(r.getGroupGradientEndColor());
			// The top two lines and the bottom three take five rows, and the header strip is left
			// unpainted; with height 40 and no header, the gradient fills rows 2 to 36 and the
			// lines fall on rows 37, 38 and 39.
			gc.fillGradientRectangle(b.x, b.y + 2, b.width, b.height - 5 - getHeaderHight(), true);
			
			int y= b.y + b.height - 3 - getHeaderHight();
			gc.setForeground(r.getGroupHighlightColor());
			gc.drawLine(b.x, y, b.x + b.width, y);
			y++;
			gc.setForeground(r.getGroupStroke2Color());
			gc.drawLine(b.x, y, b.x + b.width, y);
			y++;
			gc.setForeground(r.getGroupStroke3Color());
			gc.drawLine(b.x, y, b.x + b.width, y);
		} finally {
			state.restore();
		}
	}

	private boolean isHeaderVisible() {
		if (fColumns != null && getOutlineItem().getExpanded()) {
			return true;
		}
		return false;
	}

	private int getHeaderHight() {
		return ((NodeContent)getContent()).getColumnHeaderHeight();
	}
	
}
