/*
 * Shows a message element as one row of the plan outline, either as a clickable link or as a plain
 * wrapped label, depending on the message's CREATE_LINK option bit. Clicking the link reads the
 * content root entry from the view model. It then asks the outline's item move policy to add an
 * item of the plan's default work item type under that root. Repository failures from that call
 * are shown through ExceptionHandler. The label is centered when it is narrower than the offered
 * width, and the row never draws a selection highlight.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.common.model.IWorkItemType;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.PlatformUI;

public class PlanEditorMessageGadget extends GTreeNode<GTreeNodeContent> {
	
	/**
	 * Node content that owns the single label or link, its padding and the message element that
	 * getElement reports for this row.
	 */
	public class PlanEditorMessageContent extends GTreeNodeContent {
		private final MessageElement fMessage;
		GLabel fMessageLabel;
		private Insets fInsets;

		public PlanEditorMessageContent(GTreeNode parent, final IViewEntry<MessageElement> messageEntry) {
			super(parent);
			fMessage= messageEntry.getElement();
			
			PlanOutlineResources resources= (PlanOutlineResources) getOutlineResources();
			
			// Only messages carrying the CREATE_LINK bit become links; all others fall through to
			// a plain label.
			if((fMessage.getOptions() & MessageElement.CREATE_LINK) != 0) {
				// The plan and move policy are read once here and captured by the action, so a
				// click works on the values present when the row was built.
				final ResolvedPlan plan= (ResolvedPlan) messageEntry.getModel().getInput(); 		
				final ItemMovePolicy itemMovePolicy= ((PlanItemOutline)getOutline()).getSettings().getItemMovePolicy();
				fMessageLabel= new GLink(this, fMessage.getMessage(), SWT.WRAP);
				((GLink)fMessageLabel).setAction(new Action() {
					public void run() {
						// The root entry is fetched inside the model's read function, and its
						// declared exception type is RuntimeException, so no checked exception has
						// to be handled here.
						IViewEntry<?> rootEntry= messageEntry.getModel().readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
							public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
								return readAccessor.getRootEntry(IViewModel.Domain.Content);
							}
						});
						IWorkItemType workItemType= plan.getDefaultWorkItemType();
						// If the plan has no default work item type, the click does nothing.
						if(workItemType != null) {
							try {
								itemMovePolicy.addItemToGroup(rootEntry, workItemType, PlatformUI.getWorkbench().getProgressService());
							} catch(TeamRepositoryException e) {
								ExceptionHandler.handle(e, getOutline().getShell(), Messages.PlanEditorMessageGadget_LABEL, Messages.PlanEditorMessageGadget_FAILED_MESSAGE);
							}
						}
					}
				});
			} else {
				fMessageLabel= new GLabel(this, fMessage.getMessage(), SWT.WRAP);
				// Plain messages are drawn in the completed-item color, so they look different
				// from the blue-style link.
				fMessageLabel.setColor(resources.getItemCompletedColor());
			}
			fInsets= new Insets(2, 4, 2, 4);
		}
		
		public int computeMinimalWidth() {
			return fMessageLabel.computeMinimalWidth();
		}
		
		protected Point arrangeContent(int x, int y, int wHint, int hHint) {
			// The label is laid out at its natural size, and is then shifted right by half the
			// spare width: wHint 200 and label width 120 moves it 40 pixels.
			fMessageLabel.layout(x, y, -1, -1);
			if(fMessageLabel.getWidth() < wHint) {
				fMessageLabel.move((wHint - fMessageLabel.getWidth())/2, 0);
			}
			// The reported width never falls below the hint, so the row fills the offered width
			// even when the label is narrower.
			return new Point(max(wHint, fMessageLabel.getWidth()), fMessageLabel.getHeight());
		}
		
		public void relayout() {
			// The current bounds are copied first, so the same x, y and width can be passed back
			// in while the height (-1) is recomputed from the wrapped text.
			Rectangle oldBounds= Rectangles.create(getBounds());
			layout(oldBounds.x, oldBounds.y, oldBounds.width, -1);
			// The row is redrawn after relayout, so the new height becomes visible.
			getOutlineItem().getOutline().redraw(this, false);
		}
		
		public Insets getInsets() {
			return fInsets;
		}

		public Object getElement() {
			return fMessage;
		}
	}
	

	public PlanEditorMessageGadget(ContentOutlineItem item, final IViewEntry<MessageElement> messageEntry) {
		super(item, 0);
		setContent(new PlanEditorMessageContent(this, messageEntry));
	}

	/**
	 * This empty override suppresses the inherited selection painting.
	 */
	protected void paintSelection(GC gc, OutlineResources resources) {
		// no selection highlight
	}
	
}
