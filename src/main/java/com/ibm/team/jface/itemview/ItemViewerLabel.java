/*
 * Holds the display data for one item: title, description, link, date, primary and secondary image
 * URLs with tooltips, color and font settings, and a CSS map. An IItemViewerLabelProvider fills it
 * through the setters. The constructor sets the font name and height from the JFace default font,
 * so callers only need to override what differs.
 */
package com.ibm.team.jface.itemview;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ItemViewerLabel {
    
    private String fTitle, fDescription, fLink, fImageTooltip, fSecondaryImageTooltip;
    
    private URL fImage, fSecondaryImage;
    
    private Date fDate;
    
    private HashMap fCSS;
    
    /**
     * Stays null until setColor is called.
     */
    private RGB fColor;
    
    private int fFontStyle, fFontHeight;
    
    private String fFontName;
    
    public ItemViewerLabel(HashMap css) {
        // The tooltips start as empty strings, while title, description, link, images, date and
        // color start as null.
        fImageTooltip = ""; //$NON-NLS-1$
        fSecondaryImageTooltip = ""; //$NON-NLS-1$
        fCSS = css;
        initDefaults();
    }
    
    private void initDefaults() {
        // Uses only the first FontData entry of the default font for the name and height.
        FontData def = JFaceResources.getDefaultFont().getFontData()[0];
        fFontName = def.getName();
        fFontHeight = def.getHeight();
        // The style starts as plain (SWT.NONE); callers can set SWT style bits such as SWT.BOLD
        // through setFontStyle.
        fFontStyle = SWT.NONE;
    }

    public Date getDate() {
        return fDate;
    }

    public void setDate(Date date) {
        this.fDate = date;
    }

    public String getDescription() {
        return fDescription;
    }

    public void setDescription(String description) {
        this.fDescription = description;
    }

    public URL getImage() {
        return fImage;
    }

    public void setImage(URL image) {
        this.fImage = image;
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        this.fTitle = title;
    }

    public String getLink() {
        return fLink;
    }

    public void setLink(String link) {
        this.fLink = link;
    }

    /**
     * Returns the same map passed to the constructor, which may be null.
     */
    public HashMap getCSS() {
        return fCSS;
    }

    public RGB getColor() {
        return fColor;
    }

    public void setColor(RGB color) {
        this.fColor = color;
    }

    public int getFontStyle() {
        return fFontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fFontStyle = fontStyle;
    }

    public String getFontName() {
        return fFontName;
    }

    public void setFontName(String fontName) {
        this.fFontName = fontName;
    }

    public int getFontHeight() {
        return fFontHeight;
    }

    public void setFontHeight(int fontHeight) {
        this.fFontHeight = fontHeight;
    }

    public URL getSecondaryImage() {
        return fSecondaryImage;
    }

    public void setSecondaryImage(URL secondaryImage) {
        fSecondaryImage = secondaryImage;
    }

    public String getImageTooltip() {
        return fImageTooltip;
    }

    public void setImageTooltip(String imageTooltip) {
        fImageTooltip = imageTooltip;
    }

    public String getSecondaryImageTooltip() {
        return fSecondaryImageTooltip;
    }

    public void setSecondaryImageTooltip(String secondaryImageTooltip) {
        fSecondaryImageTooltip = secondaryImageTooltip;
    }
    

}
