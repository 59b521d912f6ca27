/*
 * Shows the label of a group row: the group's name, followed by a status label with the counts of
 * open and resolved plan items among the group's children. The counts are read from the view model
 * once, in the constructor, and are fixed into the status text at that point. arrangeContent puts
 * the two labels side by side and pushes the status label down so its baseline lines up with the
 * name's. relayout re-runs layout at the current position and width and asks the outline to redraw
 * this content.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class MyWorkGroupNodeContent extends GTreeNodeContent {
    
    /**
     * The group element taken from the entry; getElement returns it as this content's model
     * object.
     */
    private final GroupElement fGroupElement;
    
    GLabel fNameLabel;
    
    GLabel fStatusLabel;
    
    private Insets fInsets;
    
    public MyWorkGroupNodeContent (GTreeNode parent, final IViewEntry<GroupElement> groupEntry) {
        super(parent);
        
        fGroupElement = groupEntry.getElement();
        
        MyWorkResources timelineResources = getTimelineResources();

        // setReturnParentElement(true) is also set on the ID link in MyWorkItemGadget.
        fNameLabel = new GLabel(this, fGroupElement.getLabel(), 64);
        fNameLabel.setColor(timelineResources.getGroupTextColor());
        fNameLabel.setFont(timelineResources.getGroupTextFont());
        fNameLabel.setReturnParentElement(true);

        // Counts inside readModel, so all children are read through a single reader. Only children
        // that are PlanItem instances are counted. Index 0 holds unresolved items and index 1
        // holds resolved ones. For example, 3 open and 2 resolved children give {3, 2}.
        final int counts[] = groupEntry.getModel().readModel(new IViewModelReadFunction<int[], RuntimeException>() {
			public int[] run(IViewModelReader readAccessor) throws RuntimeException {
				int counts[] = new int[2]; 
				for (Iterator iter = EntryUtils.elementsOfType(
						readAccessor.getChildren(groupEntry), 
						PlanItem.class).iterator(); iter.hasNext();) {
					PlanItem planItem = (PlanItem)iter.next();
					counts[planItem.isResolved() ? 1 : 0]++;
				}
				return counts;
			}
		});
        
        int incompleted = counts[0];
        int completed = counts[1];

        String label;
        // With both counts nonzero, the combined message gets both numbers, e.g. {3, 2} binds 3
        // and 2. Otherwise the single-count message gets whichever count is nonzero: {0, 4} binds
        // 4, and {0, 0} binds 0.
        if (incompleted != 0 && completed != 0) {
        	label = NLS.bind(Messages.MyWorkGroupNodeContent_LABEL_OPEN_AND_CLOSE_COUNT, incompleted, new Object[] {completed});
        }
        else {
        	label = NLS.bind(Messages.MyWorkGroupNodeContent_LABEL_OPEN_OR_CLOSE_COUNT, 
    			completed != 0 ? completed : incompleted, new Object[0]);
        }
        fStatusLabel = new GLabel(this, label, 64);
        fStatusLabel.setColor(timelineResources.getGroupStatusColor());
        fStatusLabel.setFont(timelineResources.getGroupStatusFont());

        fInsets = new Insets(2, 4, 2, 4);
    }

    /**
     * The larger of the two label widths, not their sum.
     */
    public int computeMinimalWidth() {
        return max(fNameLabel.computeMinimalWidth(), fStatusLabel.computeMinimalWidth());
    }

    /**
     * Labels are laid out with no hints (-1). The status label starts after the name width plus
     * two space widths.
     */
    protected Point arrangeContent(int locationX, int locationY, int widthHint, int heightHint) {
        fNameLabel.layout(locationX, locationY, -1, -1);
        locationX += fNameLabel.getWidth()+2*getTimelineResources().getSpaceWidth();
        fStatusLabel.layout(locationX, locationY, -1, -1);
        
        // If the status label is shorter, it moves down by the height difference less the descent
        // difference so that the baselines meet. For example, a name of height 16 and descent 4
        // with a status of height 12 and descent 3 moves the status by 4 - 1 = 3.
        int offsetY = 0;
        if (fStatusLabel.getHeight() < fNameLabel.getHeight()) {
            offsetY = fNameLabel.getHeight()-fStatusLabel.getHeight();
            offsetY -= (fNameLabel.getDescent()-fStatusLabel.getDescent());
            fStatusLabel.move(0, offsetY);
        }
        
        // The width is the larger of widthHint and the two label widths added together. The height
        // is the taller label.
        return new Point(max(widthHint, fNameLabel.getWidth()+fStatusLabel.getWidth()), max(fNameLabel.getHeight(), fStatusLabel.getHeight()));
    }
    
    
    /**
     * Keeps the current x, y and width, and passes -1 as the height so it is recomputed. Then only
     * this content is redrawn.
     */
    public void relayout() {
    	Rectangle oldBounds = Rectangles.create(getBounds());
    	layout(oldBounds.x, oldBounds.y, oldBounds.width, -1);
    	getOutlineItem().getOutline().redraw(this, false);
    }

    public Insets getInsets() {
        return fInsets;
    }
    
    /**
     * Cast fails if the outline resources are not a MyWorkResources.
     */
    private MyWorkResources getTimelineResources() {
        return (MyWorkResources) getOutlineResources();
    }
    
    public Object getElement() {
        return fGroupElement;
    }
    
}
