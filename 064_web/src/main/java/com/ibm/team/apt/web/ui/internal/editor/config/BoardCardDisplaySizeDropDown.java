/*
 * Cell gadget in action rows that lets the user choose the board's default card size.
 * doFillCellContent builds a label and a select with one option per CardDisplaySize, whose id
 * attribute holds the size id, selects the stored size and, unless read-only, writes each change
 * back to the plan mode. The size is kept as the CARD_SIZE parameter of the first
 * IViewModeDescription; with no description or an unreadable value it reads as MEDIUM. Hover
 * styling on the container follows the pointer across clickable elements.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;

/**
 * Board configuration card display drop down for selecting the default card size.
 *
 */
public class BoardCardDisplaySizeDropDown extends AbstractGadget implements IMouseOverListener {

    private static final String CELL_CLASS = "com-ibm-team-apt-web-ui-internal-editor-config-BoardCardDisplaySizeDropDown"; //$NON-NLS-1$

    private static final String CLICKABLE_CLASS = "clickable"; //$NON-NLS-1$

    private static final String LABEL_CLASS = "label"; //$NON-NLS-1$

    private static final String VALUE_CLASS = "value"; //$NON-NLS-1$
    
    /**
     * Parameter key read from and written to the first view mode description.
     */
    private static final String CARD_SIZE_PARAMETER = "CARD_SIZE"; //$NON-NLS-1$
    
    private static final CardDisplaySize DEFAULT_CARD_SIZE = CardDisplaySize.MEDIUM;
    
    private HTMLElement fCellContainer;    
    private HTMLSelectElement fValueField;
    
    
    public BoardCardDisplaySizeDropDown(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
        super(column, rowEntry, viewer);
    }
    
    @Override
    protected void doFillCellContent(HTMLElement container) {
        fCellContainer = container;
        dojo.addClass(fCellContainer, CELL_CLASS + " " + CLICKABLE_CLASS);
        // The label and the select carry their own titles, so the container's title attribute is
        // removed.
        container.removeAttribute("title");
        
        dojo.create(HTMLTags.LABEL, new HTMLLabelElement.HTMLLabelElementAttrs().title("Default Card Size:").innerHTML("Default Card Size:").className(LABEL_CLASS), fCellContainer);
        fValueField = (HTMLSelectElement) dojo.create(HTMLTags.SELECT, new HTMLSelectElement.HTMLSelectElementAttrs().className(VALUE_CLASS + " " + CLICKABLE_CLASS), fCellContainer);
        
        for (CardDisplaySize size : CardDisplaySize.values()) {
            // The option's id attribute holds the size id; both lookups below match on it, and the
            // label is what the user sees.
            dojo.create(HTMLTags.OPTION, new HTMLOptionElement.HTMLOptionElementAttrs().id(size.getId()).title(size.getLabel()).innerHTML(size.getLabel()), fValueField);    
        }
        
        // Runs after all options exist, since the selection is found by searching them.
        setDropDownValue(this.getDatabaseValue());
        
        fValueField.addEventListener(EventType.CHANGE, new IEventHandler<Event>() {
            public void handle(Event event) {
                // In read-only mode the select can still change on screen, but nothing is stored.
                if (!isReadOnly()) {
                    setDatabaseValue(getDropDownValue());
                }
            }
        }, false);
    }

    public boolean onMouseEnter(HTMLElement element) {
        if (!isReadOnly() && dojo.hasClass(element, CLICKABLE_CLASS)) {
            dojo.addClass(fCellContainer, "hover"); //$NON-NLS-1$
        }

        // Always returns false, so the event is never reported as handled here.
        return false;
    }

    public boolean onMouseLeave(HTMLElement element) {
        if (!isReadOnly() && dojo.hasClass(element, CLICKABLE_CLASS)) {
            dojo.removeClass(fCellContainer, "hover"); //$NON-NLS-1$
        }

        return false;
    }

    private void setDropDownValue(CardDisplaySize size) {
        int i = 0;
        
        // Linear search by option id: if the size matches the third option, i ends at 2 and that
        // option is selected; with no match i ends equal to the option count.
        for (i = 0; i < fValueField.options.length; i++) {
            String typeId = ((Element) fValueField.options.item(i)).getAttribute("id");
            
            if (size.getId().equals(typeId)) {
                break;
            }
        }
        
        // No matching option: keep the current selection
        if (i >= fValueField.options.length) {
            return;
        }
        
        fValueField.selectedIndex = i;
    }
    
    private CardDisplaySize getDropDownValue() {
        int selectedIndex = fValueField.selectedIndex;
        
        // selectedIndex is -1 when no option is selected.
        if (selectedIndex == -1) {
            return null;
        } else {
            String typeId = ((Element) fValueField.options.item(selectedIndex)).getAttribute("id");
            
            for (CardDisplaySize size : CardDisplaySize.values()) {
                if (size.getId().equals(typeId)) {
                    return size;
                }
            }
        }
        
        return null;
    }
    
    private CardDisplaySize getDatabaseValue() {
        IViewModeDescription[] cardSizes = getPlanMode().getConfigurationElements(IViewModeDescription.class);
        
        // With no view mode description there is nothing to read, so the default size applies.
        if (cardSizes.length < 1) {
            return DEFAULT_CARD_SIZE;
        }

        // A parameter that fromString cannot map gives null and falls through to the default.
        CardDisplaySize size = CardDisplaySize.fromString(cardSizes[0].getParameter(CARD_SIZE_PARAMETER));
        
        if (size != null) {
            return size;
        }
        
        return DEFAULT_CARD_SIZE;
    }
    
    private void setDatabaseValue(CardDisplaySize value) {
        IViewModeDescription[] descriptions = getPlanMode().getConfigurationElements(IViewModeDescription.class);
        
        if (descriptions.length > 0) {
            // A new element is built from the existing description and swapped in with
            // replaceConfigurationElement rather than edited in place; with no description the
            // change is dropped.
            IViewModeDescription description = getPlanMode().newElement(descriptions[0]);
            description.setParameter(CARD_SIZE_PARAMETER, value.getId());
            getPlanMode().replaceConfigurationElement(descriptions[0], description);
        }
    }
    
    /**
     * Same cast as in the factory: the view model's input must be PlanModeEditData.
     */
    private ResolvedPlanMode getPlanMode() {
        return ((PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput()).planMode;
    }
}
