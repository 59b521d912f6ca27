/*
 * Declares an icon widget with an overlay image as a stub for Java callers. It exposes the icon,
 * description, overlay and layout settings as public fields and as constructor parameters.
 * postCreate is native and the constructor has no body.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("com.ibm.team.scm.web.ui.internal.widgets.OverlayIcon32")
public class OverlayIcon32 extends _Widget {
    /**
     * Each constant is inlined as the matching constant on the widget's script class.
     */
    public static enum Layout {
        @Inline("@{com.ibm.team.scm.web.ui.internal.widgets.OverlayIcon32}.TOP_LEFT")
        TOP_LEFT,
        @Inline("@{com.ibm.team.scm.web.ui.internal.widgets.OverlayIcon32}.TOP_RIGHT")
        TOP_RIGHT,
        @Inline("@{com.ibm.team.scm.web.ui.internal.widgets.OverlayIcon32}.BOTTOM_LEFT")
        BOTTOM_LEFT,
        @Inline("@{com.ibm.team.scm.web.ui.internal.widgets.OverlayIcon32}.BOTTOM_RIGHT")
        BOTTOM_RIGHT
    }

    /**
     * Numeric offsets for placing the overlay, one for each edge.
     */
    public static class LayoutPosition {
        public int top;
        public int left;
        public int bottom;
        public int right;
    }

    public static class OverlayIcon32Parameters extends _WidgetParameters {
        public String icon;
        public String description;
        public String overlay;
        public String overlayDescription;
        /**
         * Typed as Object, so it takes a Layout constant or another layout value.
         */
        public Object layout; 
    }

    public String icon;
    public String description;
    public String overlay;
    public String overlayDescription;
    public Object layout;

    public OverlayIcon32(OverlayIcon32Parameters parameters) { 
    }

    public native void postCreate();
}
