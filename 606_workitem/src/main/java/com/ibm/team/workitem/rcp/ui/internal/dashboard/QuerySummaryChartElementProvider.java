/*
 * Supplies labels, counts, a font and gray color schemes for query summaries drawn as chart bars.
 * Elements are keyed through a wrapper that uses QuerySummaryComparer equality, so summaries with
 * the same project area and values share one color set. Color descriptors are built lazily on the
 * first color request and rebuilt whenever the color count has changed, which also clears every
 * element-to-color assignment. Text and value come from the IQuerySummary label and count, with
 * empty text or zero for other objects.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.jface.ColorUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.charts.IChartElementProviderExt;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.HashMap;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IViewSite;

/**
 * Provides presentation details for a summary of a query.
 */
public class QuerySummaryChartElementProvider implements IChartElementProviderExt {

    // Wraps an element so that map lookups use the comparer's equality and hashing
    private class Wrapper {

        private Object fObject;
        
        public Wrapper(Object object) {
            fObject = object;
        }

        public Object getObject() {
            return fObject;
        }

        /**
         * A Wrapper argument is unwrapped first, so comparing two wrappers compares their elements
         * rather than the wrappers themselves.
         */
        public boolean equals(Object object) {
            if (object instanceof Wrapper)
                object = ((Wrapper)object).getObject();
            return fComparer.equals(fObject, object);
        }

        /**
         * Must agree with equals, so it also delegates to the comparer; otherwise equal summaries
         * could land in different hash buckets and miss each other.
         */
        public int hashCode() {
            return fComparer.hashCode(fObject);
        }

    }
    
    private static class Colors {
        Color foreground;
        Color background;
        Color activeForeground;
        Color activeBackground;
    }
    
    private static class ColorDescriptors {
        ColorDescriptor foreground;
        ColorDescriptor background;
        ColorDescriptor activeForeground;
        ColorDescriptor activeBackground;
    }

    /**
     * Shared empty array meaning no descriptors exist yet; its length of zero differs from any
     * positive color count, so the first color lookup builds them.
     */
    private static ColorDescriptors[] NO_COLORS = new ColorDescriptors[0];
    private static int MAX_COLORS = 5;
    private ResourceManager fResourceManager;
    private FontDescriptor fBarFontDescriptor;
    private Font fBarFont;
    private int fColorCount;
    private ColorDescriptors[] fColorDescriptors;
    /**
     * Holds the color set assigned to each distinct summary; cleared whenever the descriptors are
     * rebuilt.
     */
    private final HashMap<Wrapper, Colors> fColorMap;
    private final QuerySummaryComparer fComparer;
    /**
     * Reused lookup key so that probing the map needs no allocation; only fresh Wrapper instances
     * are ever stored as keys.
     */
    private Wrapper fWrapper = new Wrapper(null);
    
    /**
     * Creates a new provider.
     * @param resourceManager
     */
    public QuerySummaryChartElementProvider(ResourceManager resourceManager) {
        fResourceManager= resourceManager;
        fBarFontDescriptor= Utils.createRelativeHeightFontDescriptor(-1);
        fBarFont= JazzResources.getFont(fResourceManager, fBarFontDescriptor, JFaceResources.getDefaultFont());
        fColorCount= MAX_COLORS;
        fColorDescriptors= NO_COLORS;
        fColorMap = new HashMap<Wrapper, Colors>();
        fComparer = new QuerySummaryComparer();
    }
    
    /**
     * Sets the number of colors to use.
     * @param count The number of colors to use.
     */
    public void setColorCount(int count) {
        // Clamps to the range 0 to MAX_COLORS, e.g. 9 becomes 5 and -2 becomes 0; the descriptors
        // are rebuilt only on the next color request.
        fColorCount= Math.max(0, Math.min(count, MAX_COLORS));
    }
    
    private void updateColors() {
        // Only the array length is compared, so a rebuild happens just when the count differs from
        // the current descriptors.
        if (fColorDescriptors.length == fColorCount)
            return;
        // Old colors are released through the resource manager before the array is replaced, and
        // the cleared map forces every element to be assigned again.
        disposeColors();
        fColorDescriptors= new ColorDescriptors[fColorCount];
        for (int i= 0; i < fColorCount; i++) {
            ColorDescriptors colorDescriptors= new ColorDescriptors();
            // Spreads gray levels evenly from 140 upward; with 5 colors i yields 140, 160, 180,
            // 200 and 220.
            int colorIntensity= 140 + (i * 100 / fColorCount);
            RGB rgb= new RGB(colorIntensity, colorIntensity, colorIntensity);
            colorDescriptors.foreground  = ColorDescriptor.createFrom(ColorUtils.addColor(rgb, 50.0f));
            colorDescriptors.background  = ColorDescriptor.createFrom(rgb);
            colorDescriptors.activeForeground  = ColorDescriptor.createFrom(ColorUtils.addColor(rgb, 30.0f));
            colorDescriptors.activeBackground  = ColorDescriptor.createFrom(ColorUtils.addColor(rgb, new RGB(0, 0, 0), 8.0f));
            fColorDescriptors[i]= colorDescriptors;
        }
    }
    
    private void disposeColors() {
        for (ColorDescriptors descriptor : fColorDescriptors) {
            fResourceManager.destroyColor(descriptor.foreground);
            fResourceManager.destroyColor(descriptor.background);
            fResourceManager.destroyColor(descriptor.activeForeground);
            fResourceManager.destroyColor(descriptor.activeBackground);
        }
        fColorDescriptors= NO_COLORS;
        fColorMap.clear();
    }
    
    private Colors getColors(Object element) {
        updateColors();
        // A color count of zero leaves no descriptors, so every color getter returns null.
        if (fColorDescriptors.length == 0)
            return null;
        fWrapper.fObject = element;
        Colors colors= fColorMap.get(fWrapper);
        if (colors == null) {
            colors= new Colors();
            // Colors are handed out round-robin in order of first request: with 5 colors the sixth
            // distinct summary gets index 5 % 5 = 0, the same shades as the first.
            ColorDescriptors descriptors= fColorDescriptors[fColorMap.size() % fColorCount];
            colors.foreground= JazzResources.getColor(fResourceManager, descriptors.foreground);
            colors.background= JazzResources.getColor(fResourceManager, descriptors.background);
            colors.activeForeground= JazzResources.getColor(fResourceManager, descriptors.activeForeground);
            colors.activeBackground= JazzResources.getColor(fResourceManager, descriptors.activeBackground);
            // A fresh wrapper is stored because fWrapper is overwritten on the next lookup and
            // would change the stored key.
            fColorMap.put(new Wrapper(element), colors);
        }
        return colors;
    }

    public void init(IViewSite viewSite) {
    }
    
    /**
     * After this call getFont returns null.
     */
    public void dispose() {
        fResourceManager.destroyFont(fBarFontDescriptor);
        fBarFontDescriptor= null;
        fBarFont= null;
    }

    public Font getFont(Object element) {
        return fBarFont;
    }

    public String getShortText(Object element) {
        String text = getText(element);
        int maxLength = 6;
        // Binding an empty string measures how many characters the shortening pattern itself adds.
        String probe = NLS.bind(Messages.QuerySummaryChartElementProvider_SHORTENED, ""); //$NON-NLS-1$
        int probeLength = probe.length();
        // If the pattern alone reaches the 6-character limit, its truncated form is returned
        // whatever the label.
        if (probeLength >= maxLength)
            return probe.substring(0, maxLength);
        if (text.length() > maxLength) {
            // The label keeps 6 minus the pattern length characters; e.g. with a 2-character
            // pattern a 10-character label keeps its first 4.
            return NLS.bind(Messages.QuerySummaryChartElementProvider_SHORTENED, text.substring(0, maxLength - probeLength));
        }
        // Labels of 6 characters or fewer, including the empty text of non-summary elements, are
        // returned unchanged.
        return text;
    }

    public String getText(Object element) {
        if (element instanceof IQuerySummary) {
            IQuerySummary summary= (IQuerySummary) element;
            return summary.getLabel();
        }
        return "";   //$NON-NLS-1$
    }

    public int getValue(Object element) {
        if (element instanceof IQuerySummary) {
            IQuerySummary summary= (IQuerySummary) element;
            return summary.getCount();
        }
        return 0;
    }

    public String getValueAsString(Object element) {
        return String.valueOf(getValue(element));
    }

    public boolean isBusyLoading(Object element) {
        return false;
    }

    public String getAnnotation(Object element) {
        return null;
    }

    public Font getAnnotationFont(Object element) {
        return null;
    }

    public Color getActiveBackgroundColor(Object element) {
        Colors colors= getColors(element);
        return colors != null ? colors.activeBackground : null;
    }

    public Color getActiveForegroundColor(Object element) {
        Colors colors= getColors(element);
        return colors != null ? colors.activeForeground : null;
    }

    public Color getBackgroundColor(Object element) {
        Colors colors= getColors(element);
        return colors != null ? colors.background : null;
    }

    public Color getForegroundColor(Object element) {
        Colors colors= getColors(element);
        return colors != null ? colors.foreground : null;
    }

    public Color getColor(Object element) {
        return null;
    }

}
