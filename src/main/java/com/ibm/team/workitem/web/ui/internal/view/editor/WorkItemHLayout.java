/*
 * Lays out a work item page in four slots (top, left, right, bottom) that come from the template.
 * postCreate clears the slots and runs each section of pageProps through LayoutUtil.layoutSection
 * into a new TwoColumnLayout. It then appends that layout to the slot the section names. It also
 * counts presentations in the left and right sections; if one side has none, the other side is
 * made full width and the empty side is hidden. The two column-count overrides keep all
 * presentations in the left column unless the section has a "twocolumns" property set to "true".
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.Property;
import com.ibm.team.workitem.web.client.dtos.SectionPresentationDTO;
import com.ibm.team.workitem.web.ui.internal.view.layout.LayoutUtil;
import com.ibm.team.workitem.web.ui.internal.view.layout.TwoColumnLayout;

public class WorkItemHLayout extends WorkItemOverview {
	
	public boolean isHLayout = true;
	
	public WorkItemHLayout(WorkItemLayoutCreationParams params){
		super(params);
	}

	public String buttonSaveText;

	/**
	 * The attach point names must match the public _slot fields below, which the template
	 * mechanism fills.
	 */
	@InitializeInPrototype
	public String templateString = 
		"<div class=''>"+
			"<div dojoAttachPoint='_slotTop' class='com-ibm-team-workitem-hLayout-topSlot'></div>" +
			"<div dojoAttachPoint='_middleContainer'>" +
				"<div dojoAttachPoint='_middleContainer'>" +
					"<div dojoAttachPoint='_slotLeft' class='com-ibm-team-workitem-hLayout-leftSlot'></div>" +
					"<div dojoAttachPoint='_slotRight' class='com-ibm-team-workitem-hLayout-rightSlot'></div>" +
				"</div>" +
			"</div>" +
			"<div dojoAttachPoint='_slotBottom' class='com-ibm-team-workitem-hLayout-bottomSlot'></div>" +
		"</div>";
	
    public HTMLElement _slotTop;
    public HTMLElement _slotLeft;
    public HTMLElement _slotRight;
    public HTMLElement _slotBottom;
    public Object parentController;
    
    /**
     * Returns the value of the first property whose key is "twocolumns", true only if that value
     * is "true"; a null array or no match gives false.
     */
    private boolean _isTwoColum(Property[] properties){
    	if(properties!=null){
    	for(Property p : properties){
    		if(p.key.equals("twocolumns")){
    			return p.value.equals("true");
    		}
    	}
    	}
    	return false;
    }
	
	@Override
	protected  int _getCorrectedLeftColumnCount(SectionPresentationDTO section, int leftColumnCount) {
		// Without two columns every presentation goes to the left column: 5 presentations give 5
		// here and 0 on the right; null presentations give 0.
		if(!_isTwoColum(section.properties)){
			return (section!=null && section.presentations!=null) ? section.presentations.length : 0;
		}
		return super._getCorrectedLeftColumnCount(section,leftColumnCount);
		
	}

	@Override
	protected  int _getCorrectedRightColumnCount(SectionPresentationDTO section, int rightColumnCount) {
		// The right column gets 0 unless the section is marked two-column, matching the left
		// override that takes everything.
		return _isTwoColum(section.properties) ? super._getCorrectedRightColumnCount(section,rightColumnCount):0;
	}
	
	public static class SlotElement {
		public boolean highlightBackground;
		public String column;
		public String renderFunctionName;
		public JSMap<Boolean> exclude;
	}

	public static class SectionMap {
		public SlotElement top;
		public SlotElement left;
		public SlotElement right;
		public SlotElement bottom;
	}
	
	@Override
	public void postCreate() {
		allWidgets = new JSMap<String>();
		this.sectionMap = new SectionMap();
        // One SlotElement instance is shared by all four slots, so each slot renders through
        // "_renderDetails" in a single column.
        SlotElement slotElement = new SlotElement();
        slotElement.renderFunctionName = "_renderDetails";
        slotElement.column = "single";
        sectionMap.top = slotElement;
        sectionMap.left = slotElement;
        sectionMap.right = slotElement;
        sectionMap.bottom = slotElement;
		
        int rightSlotCount = 0;
        int leftSlotCount = 0;
        
        // Clears any earlier children so the slots hold only the sections added below.
        dojo.empty(this._slotTop);
        dojo.empty(this._slotRight);
        dojo.empty(this._slotLeft);
        dojo.empty(this._slotBottom);
        
		this._workItem = this.workItem;
		if(pageProps != null && pageProps.sections != null){
			for (int i = 0; i < pageProps.sections.length; i++) {
				String slot = pageProps.sections[i].slot;
				TwoColumnLayout columnLayout = new TwoColumnLayout();
				// A section with a null or unrecognised slot lands in the left slot but does not
				// add to leftSlotCount.
				HTMLElement slotDiv = this._slotLeft;
				if (slot != null) {
					if (slot == "top") {
						slotDiv = this._slotTop;
					}
					if (slot == "right") {
						slotDiv = this._slotRight;
						// Counts presentations, not sections: two right sections with 3 and 2
						// presentations give 5.
						if(pageProps.sections[i].presentations!=null){
							rightSlotCount += pageProps.sections[i].presentations.length;
						}
					}
					if (slot == "left") {
						slotDiv = this._slotLeft;
						if(pageProps.sections[i].presentations!=null){
							leftSlotCount += pageProps.sections[i].presentations.length;
						}
					}
					if (slot == "bottom") {
						slotDiv = this._slotBottom;
					}
					
				}
				// The same allWidgets map and parentController are passed for every section.
				LayoutUtil.layoutSection(this, pageProps.sections[i], sectionMap, columnLayout, parentController, allWidgets);
				slotDiv.appendChild(columnLayout.domNode);
			}
		}
		
		// If both counts are 0, both blocks run: each slot gets the full-width class and both
		// slots end up hidden.
		if(rightSlotCount == 0){
			// Called with no class name, this clears the slot's existing classes before the
			// full-width class is added.
			dojo.removeClass(this._slotLeft);
			dojo.addClass(this._slotLeft, "com-ibm-team-workitem-hLayout-fullWidthSlot");
			this._slotRight.style.display = "none";
		}
		if(leftSlotCount == 0){
			dojo.removeClass(this._slotRight);
			dojo.addClass(this._slotRight, "com-ibm-team-workitem-hLayout-fullWidthSlot");
			this._slotLeft.style.display = "none";
		}
		
	}
	
}
