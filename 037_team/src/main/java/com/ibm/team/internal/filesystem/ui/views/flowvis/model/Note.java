/*
 * Holds the state of a free-text note in the FlowVis graph: its bounds, text, fill, border and
 * font settings. These are read through getPropertyValue and changed through setPropertyValue2,
 * both keyed by the PropertyId enum. Setting a style property also writes it into the matching
 * static default, so each Note constructed afterwards starts with the most recently chosen style.
 * Getters for colors and bounds hand out copies, while setters for colors store the given array by
 * reference.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;

import java.io.Serializable;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;

/**
 * A note node in the FlowVis graph.
 */
public class Note extends FlowVisNode implements Serializable {

    private static final long serialVersionUID = -442510344548078801L;
    
    /**
     * Keys recognised by getPropertyValue and setPropertyValue2; any other key is passed on to
     * FlowVisNode.
     */
    public static enum PropertyId {
        CONSTRAINT,
        TEXT,
        OPAQUE,
        BACKGROUND_COLOR,
        BORDER,
        BORDER_COLOR,
        FONT,
        FONT_COLOR;
    }
    
    private Rectangle constraint;
    private String text;
    private boolean opaque;
    private int[] bgColor;
    private boolean border;
    private int[] fgColor;
    private int[] fontColor;
    private SerializableFont font;
    
    /**
     * Text starts empty and the bounds start at the origin with width and height of -1. The style
     * fields take the current static defaults and share those arrays rather than copying them.
     */
    public Note() {
        text = new String();
        constraint = new Rectangle(0, 0, -1, -1);
        opaque = s_opaque;
        bgColor = s_bgColor;
        border = s_border;
        fgColor = s_fgColor;
        fontColor = s_fontColor;
        font = s_font;
    }
    
    public Rectangle getConstraint() {
        // Returns a copy so callers cannot move the note by editing the result; changes must go
        // through setPropertyValue2.
        return constraint.getCopy();
    }

    public String getText() {
        return text;
    }
    
    public int[] getBackgroundColor() {
        int[] result = new int[3];
        // Copies exactly three color components, so the stored array must hold at least three
        // values or arraycopy throws.
        System.arraycopy(bgColor, 0, result, 0, 3);
        return result;
    }

    public int[] getBorderColor() {
        int[] result = new int[3];
        System.arraycopy(fgColor, 0, result, 0, 3);
        return result;
    }
    
    public int[] getFontColor() {
        int[] result = new int[3];
        System.arraycopy(fontColor, 0, result, 0, 3);
        return result;
    }
    
    public SerializableFont getFont() {
        return font;
    }
    
    public boolean isOpaque() {
        return opaque;
    }
    
    public boolean isOpaqueBorder() {
        return border;
    }
    
    /**
     * Maps a key to its getter; when filter yields null, the key belongs to the superclass.
     * Booleans come back boxed, and colors and bounds come back as fresh copies.
     */
    public Object getPropertyValue(Object id) {
        PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
        if (pid == null) {
            return super.getPropertyValue(id);
        }
        switch (pid) {
        case CONSTRAINT:
            return getConstraint();
        case TEXT:
            return getText();
        case OPAQUE:
            return isOpaque();
        case BACKGROUND_COLOR:
            return getBackgroundColor();
        case BORDER:
            return isOpaqueBorder();
        case BORDER_COLOR:
            return getBorderColor();
        case FONT:
            return getFont();
        case FONT_COLOR:
            return getFontColor();
        default:
            return super.getPropertyValue(id);
        }
    }
    
    public String toString() {
        return getText();
    }

    /**
     * A value of the wrong type is ignored without error and leaves the field unchanged. Style
     * cases also update the static default, while CONSTRAINT and TEXT stay per-note.
     */
    protected void setPropertyValue2(Object id, Object value) {
        PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
        if (pid == null) {
            super.setPropertyValue2(id, value);
            return;
        }
        switch (pid) {
        case CONSTRAINT:
            if (value instanceof Rectangle) {
                // setBounds copies the coordinates into the existing rectangle, so the caller's
                // Rectangle is not kept.
                constraint.setBounds((Rectangle) value);
            }
            break;
        case TEXT:
            if (value instanceof String) {
                text = (String) value;
            }
            break;
        case OPAQUE:
            if (value instanceof Boolean) {
                opaque = (Boolean) value;
                // Storing the choice statically makes the next new Note opaque or transparent to
                // match.
                s_opaque = opaque;
            }
            break;
        case BACKGROUND_COLOR:
            if (value instanceof int[]) {
                bgColor = (int[]) value;
                s_bgColor = bgColor;
            }
            break;
        case BORDER:
            if (value instanceof Boolean) {
                border = (Boolean) value;
                s_border = border;
            }
            break;
        case BORDER_COLOR:
            if (value instanceof int[]) {
                fgColor = (int[]) value;
                s_fgColor = fgColor;
            }
            break;
        case FONT:
            if (value instanceof SerializableFont) {
                font = (SerializableFont) value;
                s_font = font;
            }
            break;
        case FONT_COLOR:
            if (value instanceof int[]) {
                fontColor = (int[]) value;
                s_fontColor = fontColor;
            }
            break;
        }
    }

    /**
     * These defaults are read by the constructor and rewritten by setPropertyValue2. s_fontColor
     * starts as three zeros, which is black, and s_font is built from the JFace default font's
     * data when the class loads.
     */
    private static boolean s_opaque = true;
    private static int[] s_bgColor = { 248, 248, 200 };
    private static int[] s_fgColor = { 184, 152, 48 };
    private static int[] s_fontColor = new int[3];
    private static boolean s_border = true;
    private static SerializableFont s_font = 
        new SerializableFont(
                JFaceResources.getDefaultFontDescriptor().getFontData());

}
