/*
 * Renders a plan item in a grid viewer as a taskboard sticky note: a colored box whose header
 * holds the action and marker cells plus a drag grip, with the other property columns in an
 * attributes area and the summary column as a cell sized to fill the space left over.
 * doCreateContent drives construction. It first colors the gadget node through colorizeStickyNote
 * and reuses the returned base color for the header and the grip contrast, then builds every cell
 * and pushes it into fCells so that setReadOnly and update can pass read-only state on to the
 * cells. The note is also a native drag source: createDragData wraps its view entry, the drag
 * notifications hide and reshow the node, and the nested avatar gadget clones the node to serve as
 * the drag image.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojox.color;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.planning.IReadOnlyInPlan;
import com.ibm.team.apt.api.ui.essentials.tags.ColorizeTag;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.web.ui.internal.util.DragDropUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.MeasureUtil;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragSource;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;

import java.util.ArrayList;
import java.util.List;

public class TaskboardStickyNote extends ViewEntryGadget implements IMouseOverListener, INativeDragSource {
    /**
     * CSS class added on mouse enter and removed on mouse leave, both for the content element and
     * for elements with the summaryBlock class.
     */
    public static final String HOVER_CLASS = "hover";

    /**
     * Fixed note size, put into the inline style that colorizeStickyNote writes through
     * getDefaultColorizeCSS2Attrs.
     */
    private static final String WIDTH = "10em";
    private static final String HEIGHT = "8em";

    /**
     * Assigned in doCreateContent when the summary column is met; it stays null when there is no
     * summary column, and then doBeginEdit does nothing.
     */
    private TaskboardSummaryCell fSummaryGadget;

	/**
	 * Grip element placed inside the note header; the "light" class is added when the note color
	 * is dark, so the grip stays visible against it.
	 */
	protected static class StickyNoteDragGadget extends GridGadget {
		private final boolean fLightGrip;
		public StickyNoteDragGadget(boolean lightGrip, GridViewer viewer) {
			super(viewer);
			this.fLightGrip = lightGrip;
		}
		@Override
        protected HTMLElement doCreate() {
			HTMLElement result = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dragContainer"));
			HTMLElement gripElement = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dragGrip"), result);
			if (fLightGrip) {
				dojo.addClass(gripElement, "light");
			}
			return result;
		}
	}
	
	public TaskboardStickyNote(IViewEntry<? extends IMappable> viewEntry, IEntryColumn column, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
		super(viewEntry, column, readAccessor, gadgetFactory, viewer);
	}
		
    /**
     * {@inheritDoc}
     */
    @Override
    protected HTMLElement doCreate() {
        HTMLElement result = super.doCreate();
        dojo.addClass(result, "stickyNote");
        return result;
    }
	
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	protected HTMLElement doCreateContent() {
		// Content may be built only once per gadget; a second call would trip this assertion.
		assert fContentElement == null;
		
		
		// initialize the color of this note
		String noteColor = colorizeStickyNote(fGadgetNode);
		
		// Without property columns only the coloring is applied, and the still-null content
		// element is returned.
		if (fPropertyColumns != null) {
			
			// Create content element
			this.fContentElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), fGadgetNode, dojo.Position.first);
			
			
			// The RESOLVED attribute is unboxed directly, so it must be present as a Boolean on
			// every plan element shown.
			boolean isResolved = ((Boolean) ((IPlanElement) fViewEntry.getElement()).getAttributeValue(IPlanItem.RESOLVED)).booleanValue();
			// An entry without the primary location tag is shown outside its primary location and
			// gets the "outplace" styling.
			boolean isOutplace = !fViewEntry.hasTag(PrimaryLocationTag.INSTANCE);
						
			dojo.toggleClass(fContentElement, "resolved", isResolved); 
			dojo.toggleClass(fContentElement, "outplace", isOutplace);			
			// This class goes on the whole gadget node, not on the content element like the two
			// above.
			dojo.toggleClass(getGadgetNode(), "outofplan", this.isReadOnlyInPlan());
			
			IPlanElement planElement = (IPlanElement) fViewEntry.getElement();
			IPlanItem adapter = (IPlanItem) planElement.getAdapter(IPlanItem.class);

			
			HTMLElement header = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("header").style(new CSS2Properties.CSS2Attrs().backgroundColor(noteColor)), fContentElement, dojo.Position.first);
			
			// calculate color for drag handle - 'light' indicates that the background color is rather dark					
			color.Color tagColor = new color.Color(noteColor);
			// Weighted luminance whose weights sum to 32, which keeps the result in the 0 to 255
			// channel range. For the default #f8f7b6 (248, 247, 182): (2728 + 3952 + 910) / 32 =
			// 7590 / 32 = 237 in integer division, so the grip is dark.
			int grayValue = (11 * tagColor.r + 16 * tagColor.g + 5 * tagColor.b) / 32;
			
			// Below mid gray (128) the background counts as dark and the grip gets its light
			// variant.
			StickyNoteDragGadget stickyNoteDragGadget = new StickyNoteDragGadget(grayValue < 128, fViewer);
			registerChild(stickyNoteDragGadget);
            HTMLElement dragDIV = stickyNoteDragGadget.createGadget();
			dojo.place(dragDIV, header);
			
			HTMLElement attributes = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("attributes"), fContentElement);
			
			// Computed once before the loop, because the height depends only on the column list
			// and not on the individual column.
			int finalSummaryHeight = _calculateSummaryHeight();
			for (IPropertyColumn column : fPropertyColumns) {
				HTMLElement container = null;
				// Action and marker columns go into the header next to the grip; every other
				// column goes into the attributes area.
				if (_isHeader(column.getId())) {
					container = header;
				}
				else {
					container = attributes;
				}
				if(container != null){
					CellGadget gadget;
					if(_isSummary(column)){
						// The summary gets its own cell type with the precomputed height; the cast
						// through the raw IViewEntry only changes the generic element type.
						TaskboardSummaryCell cell = new TaskboardSummaryCell(column,(IViewEntry<IPlanElement>) (IViewEntry) fViewEntry, finalSummaryHeight,fViewer);
						gadget = cell;
						fSummaryGadget = cell;
					}else{
						gadget = fGadgetFactory.newCellGadget(column, fViewEntry);
					}
					CellGadget cellGadget = gadget;
					HTMLElement gadgetCell = cellGadget.createGadget();
		            dojo.place(gadgetCell, container);
		            // Removes the class the viewer assigns to each grid column, so the grid's
		            // column styling does not apply to cells inside the note.
		            dojo.removeClass(cellGadget.getGadgetNode(), fViewer.getColumnClassName(cellGadget.fColumn));
					
					// Cells take the note's read-only state when they are created; later changes
					// reach them through setReadOnly.
					cellGadget.setReadOnly(this.isReadOnlyInPlan());
					
					// Add cell gadget to the list of cells
					JSArrays.push(fCells, cellGadget);
				}
			}
		}
		return fContentElement;
	}

    /**
     * Height left for the summary: 5.5em minus 1.6em for each attribute row, counting at most two
     * rows, so 0 rows give 5.5em, 1 row gives 3.9em and 2 or more give 2.3em. The result is
     * rounded to whole lines and padded. For example, if 3.9em were 62px with 18px lines, 62/18 ≈
     * 3.44 rounds to 3 lines, or 54px, before the padding is added.
     */
    private int _calculateSummaryHeight() {
        // Counts only the attribute-area columns, leaving out the header columns and the summary
        // itself.
        IPropertyColumn[] columns = (IPropertyColumn[]) dojo.filter(fPropertyColumns, new dojo.Selector<IPropertyColumn>() {
            @Override
			public boolean select(IPropertyColumn element, int index, IPropertyColumn[] array) {
                if(_isHeader(element.getId()) || _isSummary(element)){
                	return false;
                }
            	return true;
            }
        });
        int attributeCount = columns.length;
        
        // We need to base the height of the summary on the number of lines shown for
        // attributes in the note box. This will allow us to properly fill the note with expanding
        // summary field. This number is based on a height of 5.5em minus 1.6 for each attribute line
        // shown up to a max of 2 attribute rows.
        MeasureUtil util = MeasureUtil.INSTANCE;
        int estimatedHeight = util.convertToPixels((5.5 - 1.6 * JSMath.min(2, attributeCount)) + "em");
        
        // Round to a whole number of lines
        double lineHeight = util.getLineHeight();
        int finalSummaryHeight = (int)(JSMath.round(estimatedHeight / lineHeight) * lineHeight);
        
        // Account for padding and borders that are not calculated into em conversion above
        int extraPadding = util.convertToPixels(".2em");
        // In IE with fewer than two attribute rows, 0.7em is subtracted instead of adding 0.2em.
        if(dojo.isIE() && attributeCount < 2){
        	extraPadding = util.convertToPixels(".7em") * -1;
        }
        
        
        return finalSummaryHeight + extraPadding;
        
    }
	
	private boolean _isSummary(IPropertyColumn element) {
        // True only for the column whose id matches the plan item summary attribute.
        if(element.getId() == IPlanItem.SUMMARY.getId()){
        	return true;
        }
        return false;
    }

	private boolean _isHeader(String columnId) {
            // Action and marker are the only columns treated as header columns.
            if(columnId == PlanColumns.ACTION.getIdentifier() || columnId == PlanColumns.MARKER.getIdentifier()){
                        return true;
            }
            return false;
    }

	protected boolean isReadOnlyInPlan() {
		// Read-only state comes from the plan element's READ_ONLY_IN_PLAN attribute and is read
		// anew on each call.
		IReadOnlyInPlan readOnlyInPlan = (IReadOnlyInPlan) ((IPlanElement)this.fViewEntry.getElement()).getAttributeValue(IPlanItem.READ_ONLY_IN_PLAN);
		return readOnlyInPlan.isReadOnly();
	}
	
	@Override
	protected void update(String[] properties, IViewModelReader readAccessor) {
		super.update(properties,readAccessor);
		// Read-only state is reapplied after every base update, so a change in the attribute
		// reaches the note and all of its cells.
		this.setReadOnly(this.isReadOnlyInPlan());
	}
	
	/**
	 * Sets the note's own state, then passes the same flag to each cell collected in fCells during
	 * content creation.
	 */
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		for(CellGadget cellGadget : this.fCells){
			cellGadget.setReadOnly(readOnly);
		}
	}
	
	
	public String colorizeStickyNote(HTMLElement result) {
		
        // Tags are sorted by ascending priority and the first one wins, so with priorities 5 and 2
        // the tag with priority 2 gives the color; with no tags the fixed default yellow is used.
        ColorizeTag[] sCTArray = (ColorizeTag[]) fViewEntry.getTags(ColorizeTag.class).toArray(new ColorizeTag[0]);
        JSArrays.sort(sCTArray, new JSArrays.IComparator<ColorizeTag>() {
            public int compare(ColorizeTag left, ColorizeTag right) {
                return left.priority - right.priority;
            }
        });
        
        String colorValue =  null;
        if (sCTArray.length > 0) {
        	colorValue = sCTArray[0].color;
        } else {
        	colorValue = "#f8f7b6";
        }
		color.Color baseColor =  new color.Color(colorValue);
		color.HSL hsl = baseColor.toHsl();
		
		//CSS style for taskboard item
		//use lighter color for gradient 
		hsl.l =  75+   hsl.l/4;
		color.Color lightColor = color.fromHsl(hsl);
		
		String gradientStartColor= lightColor.toHex();
		// The gradient end is 10 lightness points darker than its start.
		hsl.l -= 10;
		color.Color darkColor = color.fromHsl(hsl);
		String gradientEndColor= darkColor.toHex();
				
        CSS2Properties.CSS2Attrs style = getDefaultColorizeCSS2Attrs();
		
		// A solid background color is kept as a fallback, the standard gradient is set, and then
		// browser-specific values replace it where they apply.
		style = style.backgroundColor(colorValue);
		style.background = "linear-gradient(to bottom, " + gradientStartColor + ", " + gradientEndColor + ")";
		// IE gets a filter gradient, older Firefox gets a flat start color, and later Mozilla and
		// WebKit get their prefixed gradient syntax.
		if (dojo.isIE()) {
			style.filter = "progid:DXImageTransform.Microsoft.gradient(startColorstr='" + gradientStartColor + "', endColorstr='" + gradientEndColor + "')";
		} else if (dojo.isFF <= 3.5) {
            style.background = gradientStartColor;
		} else if (dojo.isMozilla != Undefined.DOUBLE()) {
			//Firefox
			style.background = "-moz-linear-gradient(top, " + gradientStartColor + ", " + gradientEndColor + ")";
		} else if (dojo.isWebKit != Undefined.DOUBLE()) {
			//Safari, Chrome
			style.background = "-webkit-gradient(linear, left top, left bottom, from(" + gradientStartColor
					+ "), to(" + gradientEndColor + "))";
		}
		// The style goes on the element passed in, while the returned value is the untouched base
		// color, not the gradient colors.
		dojo.style(result, style);
		
		return colorValue;
        
    }
	
	/**
	 * Subclasses can override this to change the note's size or add base styling before the colors
	 * are applied.
	 */
	protected CSS2Properties.CSS2Attrs getDefaultColorizeCSS2Attrs() {
		return new CSS2Properties.CSS2Attrs().width(WIDTH).height(HEIGHT);
	}

	/**
	 * Not used in this implementation.
	 */
	protected void doCreateChildren(List<IViewEntry<?>> children,TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
	}
	
	/**
	 * Not used in this implementation.
	 */
	protected HTMLElement doCreateHeader(IViewModelReader readAccessor) {
	    return null;
	}

    @Override
    public boolean onMouseEnter(HTMLElement element) {
        // Hover styling applies only to editable notes; the event is reported as handled either
        // way.
        if (!isReadOnly()) {
            if (dojo.isDescendant(element, fContentElement)) {
                dojo.addClass(fContentElement, HOVER_CLASS);
            }
            if (dojo.hasClass(element, "summaryBlock")) {
                dojo.addClass(element, HOVER_CLASS);
            }
        }
        return true;
    }

    @Override
    public boolean onMouseLeave(HTMLElement element) {
        if (!isReadOnly()) {
            if (dojo.isDescendant(element, fContentElement)) {
                dojo.removeClass(fContentElement, HOVER_CLASS);
            }
            if (dojo.hasClass(element, "summaryBlock")) {
                dojo.removeClass(element, HOVER_CLASS);
            }
        }
        return true;
    }
	
	/**
	 * Intentionally empty; a sticky note has no virtual rendering state.
	 */
	protected void setVirtual(boolean isVirtual) {
		//do nothing
	}
    
    @Override
	public void doBeginEdit() {
		// Editing a note means editing its summary; a note without a summary cell ignores the
		// request.
		if(this.fSummaryGadget != null){
			fSummaryGadget.doEditSummary();
		}
    }

	public IDragData createDragData() {
        // Read-only notes return null drag data, so no drag starts from them.
        if(isReadOnly()){
         	return null;
         } 
        
        List<IViewEntry<?>> thisItem = new ArrayList<IViewEntry<?>>();
        thisItem.add(fViewEntry);
        return new ViewEntryDragData(thisItem, fViewer);
	}

	public void notifyDragStart(IDragData dragData) {
        // The original note is hidden while it is dragged; both completion and cancellation remove
        // the class again.
        if (fGadgetNode != null) {
            dojo.addClass(fGadgetNode, "hidden");
        }		
	}

	public void notifyDragCompleted(IDragData dragData, IDropResponse dropResponse) {
        if (fGadgetNode != null) {
            dojo.removeClass(fGadgetNode, "hidden");
        }		
	}

	public void notifyDragCancelled(IDragData dragData) {
        if (fGadgetNode != null) {
            dojo.removeClass(fGadgetNode, "hidden");
        }		
	}

	public JSMap<Object> getNativeDragData(IDragData dragData) {
		assert (dragData instanceof ViewEntryDragData);
		// Native drag data is produced by the shared plan element provider, which expects view
		// entry drag data like the data createDragData builds.
		return DragDropUtil.PlanElementDragDataProvider.getNativeDragData(dragData);
	}

	public AvatarGadget createDragAvatar(IDragData dragData, dijit.Position clickPosition) {
		return new DragAvatarGadget(this, fViewer, clickPosition);
	}
	
	private static class DragAvatarGadget extends AvatarGadget {
		private final TaskboardStickyNote fStickyNote;
		private final dijit.Position fClickPosition;
		
		public DragAvatarGadget(TaskboardStickyNote stickyNote, GridViewer viewer, dijit.Position clickPosition) {
			super(viewer);
			fStickyNote = stickyNote;
			if (clickPosition != null) {
				// The click position is negated and shifted by 7 and 8 pixels; for a click at (20,
				// 30) the avatar offset is (-27, -38).
				fClickPosition = new dijit.Position(-clickPosition.x-7, -clickPosition.y-8);
			} else {
				fClickPosition = null;
			}
		}
		
		@Override
		protected HTMLElement doCreate() {
			// Measured before cloning, so the avatar gets the same outer size as the note.
			dojo.Box position = dojo.marginBox(fStickyNote.fGadgetNode);
			// In IE the start color is pulled out of the filter gradient, for example
			// startColorstr='#abcdef' gives #abcdef; the filter is cleared and that color is set
			// as a flat background. This changes the original node as well as the clone made from
			// it.
			if( dojo.isIE() && fStickyNote.fGadgetNode.style.filter != null && fStickyNote.fGadgetNode.style.filter.length() > 0 ) {
				String[] match = JSStrings.match(fStickyNote.fGadgetNode.style.filter, new JSRegExp("startColorstr='(\\#\\w+)'"));
				fStickyNote.fGadgetNode.style.filter = "";
				if( match.length > 1) {
					fStickyNote.fGadgetNode.style.background = match[1];
				}
			}
			HTMLElement avatar = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("stickyNoteAvatar"));
			
			// Deep copy of the note; it can carry the "hidden" class that notifyDragStart puts on
			// the original, so the class is removed from the copy.
			HTMLElement content = (HTMLElement) fStickyNote.fGadgetNode.cloneNode(true);
            dojo.removeClass(content, "hidden");
			avatar.appendChild(content);
			dojo.style(avatar, new CSS2Properties.CSS2Attrs().height(position.h + "px").width(position.w + "px"));
			
			return avatar;
		}
		
		@Override
		public dijit.Position getOffset() {
			// Without a recorded click position the avatar uses the base class offset.
			return (fClickPosition == null) ? super.getOffset() : fClickPosition;
		}
	}
}
