/*
 * Describes how a user-drawn connection between two FlowVis nodes is painted: line width, color,
 * line style, dash pattern and whether the target end is decorated. A new connection copies the
 * public static defaults. Properties are read and changed through getPropertyValue and
 * setPropertyValue2, keyed by the PropertyId enum, and other keys are passed to FlowVisConnection.
 * Unlike Note, setting a property here changes only this connection and never the static defaults.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;

import java.io.Serializable;

import org.eclipse.draw2d.ColorConstants;

/**
 * A connection representation in the flowvis model.
 */
public class UserConnection<Source extends FlowVisNode, Target extends FlowVisNode>
        extends FlowVisConnection<Source, Target> 
        implements Serializable {

    private static final long serialVersionUID = 4927455494849686145L;
    
    public static enum PropertyId {
        LINE_WIDTH,
        COLOR,
        LINE_STYLE,
        LINE_DASH,
        TARGET_DECORATION;
    }
    
    private int lineWidth;
    private int[] color;
    private int lineStyle;
    private int[] lineDash;
    private boolean targetDecoration;

    /**
     * The Class arguments and nodes go to FlowVisConnection. The style fields are then taken from
     * the static defaults, and color and lineDash share the static arrays.
     */
    public UserConnection(Class<Source> source,
            Class<Target> target,
            Source sourceNode,
            Target targetNode) {
        super(source, target, sourceNode, targetNode);
        lineWidth = s_lineWidth;
        color = s_color;
        lineStyle = s_lineStyle;
        lineDash = s_lineDash;
        targetDecoration = s_targetDecoration;
    } 
    
    public int[] getColor() {
        // Returns a three-entry copy of the color, whereas getLineDash returns the stored array
        // itself.
        int[] result = new int[3];
        System.arraycopy(color, 0, result, 0, 3);
        return result;
    }

    public int getLineWidth() {
        return lineWidth;
    }
    
    public int getLineStyle() {
        return lineStyle;
    }
    
    public int[] getLineDash() {
        return lineDash;
    }
    
    public boolean getTargetDecoration() {
        return targetDecoration;
    }

    /**
     * For a PropertyId key this returns the matching value, boxed for ints and booleans. The
     * trailing null is reached only if the switch matches none of the enum constants.
     */
    public Object getPropertyValue(Object arg) {
        PropertyId id = FlowVisUtil.filter(PropertyId.class, arg);
        if (id == null) {
            return super.getPropertyValue(arg);
        }
        switch (id) {
        case LINE_WIDTH:
            return getLineWidth();
        case COLOR:
            return getColor();
        case LINE_STYLE:
            return getLineStyle();
        case LINE_DASH:
            return getLineDash();
        case TARGET_DECORATION:
            return getTargetDecoration();
        }
        return null;
    }
    
    /**
     * Values of the wrong type are ignored silently. A matching value replaces the field, and
     * arrays are stored by reference.
     */
    protected void setPropertyValue2(Object arg, Object value) {
        PropertyId id = FlowVisUtil.filter(PropertyId.class, arg);
        if (id == null) {
            super.setPropertyValue2(arg, value);
            return;
        }
        switch (id) {
        case LINE_WIDTH:
            if (value instanceof Integer) {
                lineWidth = (Integer) value;
            }
            break;
        case COLOR:
            if (value instanceof int[]) {
                color = (int[]) value;
            }
            break;
        case LINE_STYLE:
            if (value instanceof Integer) {
                lineStyle = (Integer) value;
            }
            break;
        case LINE_DASH:
            if (value instanceof int[]) {
                lineDash = (int[]) value;
            }
            break;
        case TARGET_DECORATION:
            if (value instanceof Boolean) {
                targetDecoration = (Boolean) value;
            }
            break;
        }
    }
    
    /**
     * These are public and mutable, so other code can change the style that new connections
     * receive. The default color is taken from draw2d's gray when the class loads, and the dash
     * pattern alternates 1 and 3.
     */
    public static int s_lineWidth = 1;
    public static int[] s_color = { 
        ColorConstants.gray.getRed(),
        ColorConstants.gray.getGreen(),
        ColorConstants.gray.getBlue() };
    public static int s_lineStyle = 1;
    public static int[] s_lineDash = {1, 3};
    public static boolean s_targetDecoration = false;
    
}
