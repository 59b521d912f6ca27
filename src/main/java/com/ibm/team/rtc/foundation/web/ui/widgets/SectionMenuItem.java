/*
 * Heading row placed among dijit menu items, showing a label in smaller grey text.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class SectionMenuItem extends _Widget implements _Templated {
    public static class SectionMenuItemAttrs extends _WidgetParameters {
        private String label;

        public SectionMenuItemAttrs(String label){
            this.label = label;
        }
    }

    /**
     * The single cell spans four columns across the row. dojoAttachPoint binds it to ftLabel, and
     * tabIndex -1 keeps the row out of the tab order.
     */
    @InitializeInPrototype
    final String templateString = 
"<tr class=\"dijitReset dijitMenuItem section\" waiRole=\"menuitem\" tabIndex=\"-1\">\n" + //$NON-NLS-1$
"	<td class=\"dijitReset dijitMenuItemLabel\" colspan=\"4\" valign=\"bottom\" dojoAttachPoint=\"ftLabel\"></td>\n"+ //$NON-NLS-1$
"</tr>\n"; //$NON-NLS-1$
    private HTMLElement ftLabel;
    private String fLabel;

    public SectionMenuItem(SectionMenuItemAttrs params) {
        super(params);
        fLabel = params.label;
    }

    @Override
    public void postCreate() {
        super.postCreate();

        // ftLabel is filled from the template before postCreate. The label is added as a text
        // node, so it is never parsed as markup.
        ftLabel.appendChild(dojo.doc.createTextNode(fLabel));
        dojo.style(ftLabel, new CSS2Properties.CSS2Attrs()
        	.fontSize("0.9em") //$NON-NLS-1$
        	.color("#999") //$NON-NLS-1$
        	.padding("0.6em 0 0 0.8em")); //$NON-NLS-1$
    }
}
