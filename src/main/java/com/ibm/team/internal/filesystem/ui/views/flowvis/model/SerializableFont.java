/*
 * Keeps the name, height and style of each SWT FontData in parallel arrays so a font description
 * can be serialized with the model, and turns them back into FontData and a Font on demand.
 * getFont rebuilds the data through getFontData and falls back to the JFace default font when
 * rebuilding fails.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import java.io.Serializable;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class SerializableFont implements Serializable {

    private static final long serialVersionUID = 7042366926534945288L;
    
    private String[] name;
    private int[] height;
    private int[] style;
    
    /**
     * All three arrays get the same length as data, with one slot per FontData entry.
     */
    public SerializableFont(FontData[] data) {
        name = new String[data.length];
        height = new int[data.length];
        style = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            FontData d = data[i];
            name[i] = d.getName();
            height[i] = d.getHeight();
            style[i] = d.getStyle();
        }
    }
    
    /**
     * A created font comes from the given ResourceManager, which then owns it; the fallback font
     * comes from JFaceResources.
     */
    public Font getFont(ResourceManager resourceManager) {
        Font font = null;
        FontData[] data = getFontData();
        if (data == null) {
            font = JFaceResources.getDefaultFont();
        } else {
            font = resourceManager.createFont(
                    FontDescriptor.createFrom(data));
        }
        return font;
    }

    public FontData[] getFontData() {
        try {
            FontData[] data = new FontData[name.length];
            for (int i = 0; i < data.length; i++) {
                data[i] = new FontData(name[i], height[i], style[i]);
            }
            return data;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
