package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.Animation;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.fx;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

/**
 * A section is a widget with a title and a content area.
 * <p> Sections expand and collapse based on the 
 * user's click of the section title. One can also explicitly {@link #setExpanded(boolean) expand}/collapse a 
 * section. Furthermore, one can register a callback on expansion events 
 * using the {@link IExpansionListener} callback.
 * <p>One can use {@link #getManager()} and {@link #setTitleDetails(HTMLElement)} to add content to the title area.
 */
public class Section extends _Widget implements _Templated {

    /**
     * Called when an expand or collapse animation ends, with the new state.
     */
    public interface IExpansionListener extends IJSFunction {
        /**
         * @param expanded
         *          true if the section was expanded, false if it was collapsed
         */
        public void changed(boolean expanded);
    }

    public static class SectionParameters extends _WidgetParameters {
        /**
         * The section's title
         */
        public String title;


        /**
         * The element representing the details for the title. May be {@code null}.
         */
        public HTMLElement titleDetails;

        /**
         * The content to place in the section body. Will overwrite any existing content. May be null.
         */
        public HTMLElement content;

        /**
         * States whether the section is expanded or not. Defaults to false.
         */
        public boolean expanded;

        public IExpansionListener onExpand;
    }

    @InitializeInPrototype
    String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "widgets/templates/Section.html"); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The ft* fields are filled from the template's attach points before postCreate runs.
     */
    HTMLElement ftHeader;
    HTMLElement ftTitle;
    HTMLElement ftTitleDetails;
    HTMLElement ftToolbar;
    HTMLElement ftBody;

    private final SectionParameters fParams;

    private SimpleToolbarManager fToolbarManager;

    private boolean fExpanded;

    public Section(SectionParameters params) {
        super(params);
        fParams = params;
        // Only the initial state; fParams.expanded is not read again.
        fExpanded = fParams.expanded;
    }

    @Override
    public void postCreate() {
        dojo.addClass(this.domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-Section"); //$NON-NLS-1$

        // Marks the title as a button that controls the body for assistive technologies. The
        // body's id is the reference.
        dijit.setWaiRole(ftTitle, "button"); //$NON-NLS-1$
        dijit.setWaiState(ftTitle, "controls", ftBody.id); //$NON-NLS-1$

        setTitle(fParams.title);

        // Created here, so getManager returns null before postCreate.
        fToolbarManager = new SimpleToolbarManager();
        fToolbarManager.createToolbar(ftToolbar);

        setTitleDetails(fParams.titleDetails);
        setContent(fParams.content);
        // Set the content to be initially hidden
        if (!fExpanded) {
            // No onEnd is connected for this initial wipe, so the listener is not called and the
            // header keeps no expanded class.
            fx.WipeParameters params = new fx.WipeParameters();
            params.node = ftBody;
            Animation wipeOut = fx.wipeOut(params);
            // End it immediately, we don't want
            // any delay in hiding it
            wipeOut.duration = 1;
            wipeOut.play();
        } else {
            // The expanded start sets the header state directly, since no animation runs.
            dojo.addClass(ftHeader, "expanded"); //$NON-NLS-1$
            dijit.setWaiState(ftTitle, "expanded", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // Wire up our click handler
        connect(ftHeader, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                event.preventDefault();
                // Toggling goes through setExpanded, so the listener fires only after the
                // animation ends.
                setExpanded(!isExpanded());
            }
        });
    }

    public void setExpanded(boolean expanded) {
        // Asking for the current state does nothing: no animation and no listener call.
        if (fExpanded == expanded)
            return;
        // The flag changes at once; the header class and the accessibility state follow only when
        // the animation ends.
        fExpanded = expanded;

        fx.WipeParameters params = new fx.WipeParameters();
        params.node = ftBody;
        Animation animation;
        
        // Wipe in/out based on expanded, 200ms duration
        if (fExpanded) {
            animation = fx.wipeIn(params);
        } else {
            animation = fx.wipeOut(params);
        }
        animation.duration = 200;
        animation.play();
        
        // Connect the onEnd method
        this.connect(animation, "onEnd", "onAnimationEnd"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    /**
     * Reads fExpanded when the animation ends, so a toggle made during the animation wins.
     */
    private void onAnimationEnd(Node source) {
        // Make sure we set the header state properly depending on expanded
        // state
        if (fExpanded) {
            dojo.addClass(ftHeader, "expanded"); //$NON-NLS-1$
            dijit.setWaiState(ftTitle, "expanded", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            dojo.removeClass(ftHeader, "expanded"); //$NON-NLS-1$
            dijit.setWaiState(ftTitle, "expanded", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        if (fParams.onExpand != null)
            fParams.onExpand.changed(fExpanded);
    }

    /**
     * Replaces the title. Null or whitespace-only input leaves it empty, and a text node keeps
     * markup in the title from being interpreted.
     */
    public void setTitle(String title) {
        dojo.empty(ftTitle);
        if (title == null)
            return;

        title = dojo.trim(title);
        if (title.length() == 0)
            return;

        ftTitle.appendChild(dojo.doc.createTextNode(title));
    }

    public SimpleToolbarManager getManager() {
        return fToolbarManager;
    }

    /**
     * Null puts an empty div in the body, which clears any previous content.
     */
    public void setContent(HTMLElement content) {
        if (content == null)
            content = (HTMLElement) dojo.create(HTMLTags.DIV, null);
        dojo.place(content, ftBody, dojo.Position.only);
    }

    /**
     * Same rule as setContent: null clears the details area.
     */
    public void setTitleDetails(HTMLElement details) {
        if (details == null)
            details = (HTMLElement) dojo.create(HTMLTags.DIV, null);
        dojo.place(details, ftTitleDetails, dojo.Position.only);
    }

    @Override
    public void destroy(boolean preserveDOM) {
        // Requires postCreate to have run, since fToolbarManager is created there.
        fToolbarManager.destroy(preserveDOM);
        super.destroy(preserveDOM);
    }
}
