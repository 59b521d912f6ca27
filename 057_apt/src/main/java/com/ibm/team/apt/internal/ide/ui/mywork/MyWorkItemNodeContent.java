/*
 * Shows the content of one plan item row. It holds a type icon, a priority button with a drop-down
 * to change the value, the summary text, and an estimate control pinned to the right edge. Below
 * these is a column box of planning durations that is laid out only while the parent node shows
 * details. Resolved items are drawn faded with alpha 120. isLabelProperty checks a sorted list of
 * property IDs to decide whether a property change touches this row. When only the summary changes
 * height, relayout moves the planning box rather than redoing the whole layout.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.EstimateMode;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.AttributeUtils;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GFadeableTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IColumnBasedGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GButton;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GImage;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Gadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextFonts;
import com.ibm.team.workitem.common.model.IPriority;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class MyWorkItemNodeContent extends GFadeableTreeNodeContent implements IColumnBasedGadget {

    /**
     * Sorted at class load, after all IDs are listed, because isLabelProperty uses a binary
     * search; a new ID can go anywhere in the list.
     */
    private static final String[] LABEL_PROPERTIES;
    static {
    	LABEL_PROPERTIES = new String[] {
    		PlanItem.DIRTY.getId(),
    		PlanItem.ITEM_TYPE.getId(),
    		PlanItem.PRIORITY.getId(),
    		PlanItem.SUMMARY.getId(),
    		PlanItem.ID.getId(),
    		PlanItem.ESTIMATE.getId(),
    		PlanItem.DURATION.getId(),
    		PlanItem.MINIMAL_ESTIMATE.getId(),
    		PlanItem.MAXIMAL_ESTIMATE.getId(),
    		PlanItem.ORIGINAL_ESTIMATE.getId(),
    		PlanItem.CORRECTED_ESTIMATE.getId(),
    		PlanItem.TIMESPENT.getId(),
    		PlanItem.DUE_DATE.getId(),
    		PlanItem.MARKED_READ.getId(),
    		PlanItem.DRAFT_ITEM.getId(),
    		PlanItem.STATE.getId(),
    		PlanItem.PLANCHECK_REPORT.getId()                
    	};
    	Arrays.sort(LABEL_PROPERTIES);
    }

    private PlanItem fPlanItem; 
    
    private GImage fTypeImage;
    
    private GButton fImportanceGadget;
    
    private GText fSummary;
    
    private GMyWorkDuration fEstimateControl;
    
    private GColumnBox fPlanningControls;

    /**
     * fPlanningControls must be assigned before contributeToPlanningControls runs, because that
     * method adds its children to the field rather than to its parameter.
     */
    public MyWorkItemNodeContent(MyWorkItemGadget parent, PlanItem planItem) {
        super(parent);
        
        fPlanItem = planItem;
        
        MyWorkResources resources = getTimelineResources();

        Image workItemImage= resources.getWorkItemLabelProvider().getImage(planItem.getWorkItem(false));
        
        fTypeImage= new GImage(this, workItemImage);

        IPlanningAttribute<PlanItem, IPriority> importanceAttribute= fPlanItem.getPlan().findAttribute(PlanItem.PRIORITY);
        Image importanceImage= AttributeUtils.getIcon(planItem, importanceAttribute, resources);
        
        fImportanceGadget = new GButton(this, importanceImage, 1024);
        fImportanceGadget.setAction(new AttributeUtils.AttributeValueSetDropDownAction(planItem, importanceAttribute, resources));

        fEstimateControl= new GMyWorkDuration(this, planItem, PlanItem.ESTIMATE);
        fEstimateControl.setLabelWidth(resources.getDurationLabelWidth());
        
        TextFonts fonts = resources.getTextFonts();
        
        // Unread items get the bold font and read items the normal font; this is decided once
        // here.
        Font summaryFont= planItem.isMarkedRead() ? fonts.getNormalFont() : fonts.getBoldFont();

        fSummary= new GText(this, (resources.isSingleClickMode()) ? 2048 : 0);
        fSummary.setFont(summaryFont);
        fSummary.setColor(resources.getSummaryColor());
        fSummary.setText(planItem.getHTMLSummary().getPlainText());

        fPlanningControls = new GColumnBox(this);
        fPlanningControls.setHorizontalSpacing(15);
        contributeToPlanningControls(fPlanningControls);
    }

    public Object getElement() {
        return fPlanItem;
    }

    public GText getSummary() {
    	return fSummary;
    }
	
	// IColumnBasedGadget
	public int getColumnCount() {
        // Only one column exists; both getColumnId and getColumnWidth reject any index other than
        // 0 through Assert.isLegal.
        return 1;
    }
    
    public String getColumnId(int index) {
        Assert.isLegal(index==0);
        return "xxx.internal.problem.summary"; //$NON-NLS-1$
    }
    
    /**
     * The column width is always the current minimum width.
     */
    public int getColumnWidth(int index) {
        Assert.isLegal(index==0);
        return computeMinimalWidth();
    }
    
    /**
     * begin is the icon area: type image, type-priority spacing, priority button and icon-summary
     * spacing. When details are hidden, planningWidth is 0, so the first term in the max wins.
     * When they are shown, planningWidth already includes begin before begin is added again.
     */
    public int computeMinimalWidth() {
        MyWorkResources resources = getTimelineResources();
        
        int imageWidth= fTypeImage.computeMinimalWidth();
        int importanceWidth= fImportanceGadget.computeMinimalWidth();
        int summaryWidth= fSummary.computeMinimalWidth();
        
        int estimation= resources.getSummaryDurationSpacing() + fEstimateControl.computeMinimalWidth();
        int begin = imageWidth + resources.getTypePrioSpacing() + importanceWidth + resources.getIconSummarySpacing();
        
        int planningWidth = 0;
        if (showPlanningDetails()) {
            planningWidth = begin + fPlanningControls.computeMinimalWidth();
        }
        
        return max(begin+summaryWidth+estimation, begin+planningWidth);
    }

    /**
     * Children are placed left to right: type image, priority button, then summary. The estimate
     * is laid out at location_x and then moved by whint minus its width, which puts its right edge
     * at whint past location_x. The return value is the width and the height added up from
     * location_y.
     */
    protected Point arrangeContent(int location_x, int location_y, int whint, int hhint) {
        int planningWidth= 0;
        int oldY= location_y;
        
        MyWorkResources resources = getTimelineResources();
        boolean showPlanningDetails= showPlanningDetails();
        
        fTypeImage.layout(location_x, location_y, -1, -1);
        int x= location_x+fTypeImage.getWidth()+resources.getTypePrioSpacing();
        
        fImportanceGadget.layout(x, location_y, -1, -1);
        x+= fImportanceGadget.getWidth() + resources.getIconSummarySpacing();

        int width= whint;
        
        fEstimateControl.layout(location_x, location_y, -1, -1);
        int estimationWidth= fEstimateControl.getWidth()+resources.getSummaryDurationSpacing();
        fEstimateControl.move(whint-fEstimateControl.getWidth(), 0);
        
        // The width left for the summary after the icon area and the estimate. For example, whint
        // 400, an icon area of 40 and an estimate of 60 plus spacing 8 leave 400 - 40 - 68 = 292.
        int descriptionMaximalWidth= width-(x-location_x)-estimationWidth;

        // The summary is constrained only when its natural width would exceed the space; the
        // maximum width is recorded either way.
        if (fSummary.computeMaximumWidth() > descriptionMaximalWidth) {
            fSummary.layout(x, location_y, descriptionMaximalWidth, -1);
        }
        else {
            fSummary.layout(x, location_y, -1, -1);
        }
        fSummary.setMaximumWidth(descriptionMaximalWidth);
        
        // Takes the image white space off both the width and the x offset. The planning box below
        // is still placed at x, with width minus begin.
        width-= getImageWhiteSpace();
        location_x+= getImageWhiteSpace();
        
        int begin = fTypeImage.getWidth()+resources.getTypePrioSpacing()+fImportanceGadget.getWidth()+resources.getIconSummarySpacing();

        // The next row starts below the taller of the type image and the summary.
        location_y+=max(fTypeImage.getHeight(), fSummary.getHeight());
        
        // Excluding the box while details are hidden also makes relayout skip moving it.
        fPlanningControls.setExclude(!showPlanningDetails);
        if (showPlanningDetails) {
            location_y+= resources.getDescriptionSpacing();
            fPlanningControls.layout(x, location_y, width-begin, -1);
            location_y+= fPlanningControls.getHeight();
            planningWidth= fPlanningControls.getWidth();
            
            location_y+= resources.getStatusSpacing();
        }

        // The width is the largest of the hint, the icon area plus summary plus estimate, and the
        // icon area plus the planning box width.
        int maxWidth= max(whint, begin+fSummary.getWidth()+estimationWidth, begin+planningWidth);
        return new Point(maxWidth, location_y-oldY);
    }
    
    /**
     * Only height changes from the summary matter here. The height grows by deltaHeight, and the
     * visible planning box moves down by the same amount so it stays under the summary. Changes
     * from any other child return the current size unchanged.
     */
    protected Point relayout(int x, int y, int deltaWidth, int deltaHeight, Gadget changedChild) {
        int width= getBounds().width;
        int height= getBounds().height;
        if (changedChild == fSummary) {
            height+= deltaHeight;
            if (!fPlanningControls.isExcluded()) {
                fPlanningControls.move(0, deltaHeight);
            }
        }
        return new Point(width, height);
    }
        
    private MyWorkResources getTimelineResources() {
        return (MyWorkResources) getOutlineResources();
    }
    
    /**
     * The outline must be a MyWorkCanvas or the cast throws.
     */
    private IMyWorkSettings getMyWorkSettings() {
        return ((MyWorkCanvas) getOutline()).getSettings();
    }
    
    private int getImageWhiteSpace() {
        return 2;
    }

    /**
     * Resolved items are drawn at alpha 120 out of 255; all others are drawn opaque.
     */
    protected int getAlphaValue() {
        return fPlanItem.isResolved() ? 120 : 255;
    }

    protected Color getBackgroundColor() {
        return getOutline().getBackground();
    }
    
    /**
     * The binary search depends on LABEL_PROPERTIES having been sorted in the static initializer.
     */
    public boolean isLabelProperty(String propertyId) {
        if (Arrays.binarySearch(LABEL_PROPERTIES, propertyId) >= 0) {
            return true;
        }
        return false;
    }
	
	/**
	 * Children are added to fPlanningControls in label-then-duration pairs. With tempo enabled
	 * there are three pairs: the minimal, original and maximal estimates. Otherwise there is one
	 * pair. A corrected item shows its original estimate with the action cleared, while an
	 * uncorrected item shows the editable corrected estimate.
	 */
	protected void contributeToPlanningControls(GColumnBox planningBox) {
	    if (getMyWorkSettings().isTempoEnabled()) {
	    	new GLabel(fPlanningControls, Messages.MyWorkItemNodeContent_MINIMAL, 0);
	    	new GMyWorkDuration(fPlanningControls, fPlanItem, PlanItem.MINIMAL_ESTIMATE);

	    	new GLabel(fPlanningControls, Messages.MyWorkItemNodeContent_NOMINAL, 0);
	    	new GMyWorkDuration(fPlanningControls, fPlanItem, PlanItem.ORIGINAL_ESTIMATE);

	    	new GLabel(fPlanningControls, Messages.MyWorkItemNodeContent_MAXIMAL, 0);
	    	new GMyWorkDuration(fPlanningControls, fPlanItem, PlanItem.MAXIMAL_ESTIMATE);
	    } else {
	        if (fPlanItem.isEstimateCorrected()) {
	            new GLabel(fPlanningControls, Messages.MyWorkItemNodeContent_LABEL_ESTIMATE_ORIGINAL, 0);
	            
	            GMyWorkDuration originalEstimate = new GMyWorkDuration(fPlanningControls, fPlanItem, PlanItem.ORIGINAL_ESTIMATE);
	            originalEstimate.setAction(null);
	        }
	        else {
	            new GLabel(fPlanningControls, Messages.MyWorkItemNodeContent_LABEL_ESTIMATE_CORRECTED, 0);
	            new GMyWorkDuration(fPlanningControls, fPlanItem, PlanItem.CORRECTED_ESTIMATE);
	        }
	    }
	    // Every variant ends with an effort pair labelled by the plan's estimate mode. The plan
	    // must be a ResolvedPersonalPlan or the cast throws.
	    ResolvedPersonalPlan rPlan = (ResolvedPersonalPlan)fPlanItem.getPlan();
	    EstimateMode m = rPlan.getDurationSupport().getEstimateMode();
		new GLabel(fPlanningControls, m.getDisplayName(), 0);
        new GMyWorkDuration(fPlanningControls, fPlanItem, PlanItem.EFFORT);
        
	}
	
	/**
	 * Reads the parent's show-details flag, so the parent must be a GExpandableTreeNode.
	 */
	protected boolean isExpanded() {
        return ((GExpandableTreeNode) getParent()).isShowDetails();
	}

	protected boolean showPlanningDetails() {
		return isExpanded();
	}
	
	/**
	 * Editing is tied to the parent row being selected.
	 */
	protected boolean isEditable() {
		return ((GExpandableTreeNode) getParent()).isSelected();
	}
	
}
