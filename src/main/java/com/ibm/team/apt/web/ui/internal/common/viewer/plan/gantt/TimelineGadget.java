/*
 * Renders a horizontal row of time ticks for a grid gadget: one labelled, percentage-positioned
 * div per scale step across the current viewport. setViewport stores the timespan, scale and pixel
 * width and re-renders, while doCreate builds the container and renders whatever viewport is
 * already set. Built tick trees are kept in a static cache keyed by scale, start, end, width and
 * context flag, so gadgets with the same viewport reuse one build. Each gadget gets a deep clone
 * and holds a reference count on the entry, and the entry leaves the cache when the last holder
 * releases it.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.ui.internal.gantt.Scale;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.MeasureUtil;

public class TimelineGadget extends GridGadget {
    /**
     * Cache key whose identifier joins the scale name, the start and end times in milliseconds,
     * the width and the context flag, so equal viewports yield equal identifier strings.
     */
    private static class CacheKey extends DojoObject implements IMappable {
        ITimespan fTimespan;
        Scale fScale;
        int fWidth;
        boolean fContext;
        
        public CacheKey(ITimespan timespan, Scale scale, boolean context, int width) {
            fTimespan = timespan;
            fScale = scale;
            fContext = context;
            fWidth = width;
        }
        public String getIdentifier() {
            return fScale.name() + ' ' + fTimespan.getStart().getTime() + ' ' + fTimespan.getEnd().getTime() + ' ' + fWidth + ' ' + fContext;
        }
    }
    
    /**
     * One built tick tree plus the number of gadgets currently showing a clone of it.
     */
    private static class CachedTimeline extends DojoObject {
        private final CacheKey fKey;
        private final HTMLElement fDom;
        private int fRefCount = 0;

        public CachedTimeline(CacheKey key, HTMLElement dom) {
            fKey = key;
            fDom = dom;
        }
        
        /**
         * Each caller gets its own deep clone, since a DOM node can have only one parent; this
         * class never inserts the cached original itself.
         */
        public HTMLElement acquire() {
            fRefCount++;
            return (HTMLElement)fDom.cloneNode(true);
        }  
        
        /**
         * Must be paired with one earlier acquire; when the count drops to zero the entry is
         * removed, so the next render for that key builds afresh.
         */
        public void release() {
            fRefCount--;
            if (0 == fRefCount)
                fRenderCache.remove(fKey);
        }
    }
    
    /**
     * Left margin of a label in pixels, subtracted from each tick's width when choosing a label
     * format.
     */
    private static final int LABEL_MARGIN_LEFT = MeasureUtil.INSTANCE.convertToPixels("0.5em");
    private static final TypedJSMap<CacheKey, CachedTimeline> fRenderCache = new TypedJSMap<CacheKey, CachedTimeline>();
    
    /**
     * Creates the shared formatter at class load unless PlanningUtil1.onDemand is set, in which
     * case getFormatter creates it on first use.
     */
    private static ScaleLabelFormatter createIfNotOnDemand() {
    	return PlanningUtil1.onDemand ? null : new ScaleLabelFormatter();
    }
    
    private static ScaleLabelFormatter fgFormatter = createIfNotOnDemand();

    /**
     * Pixel width of the viewport; -1 until setViewport is called.
     */
    private int fWidthHint = -1;
    private ITimespan fRange;
    private Scale fScale;
    /**
     * The cache entry this gadget holds and the clone of it placed in the gadget node;
     * renderTimeline sets both together and removeRendering clears both together.
     */
    private CachedTimeline fCurrentTimeline;
    private HTMLElement fTimelineRendering;
    private final boolean fIncludeContext;

    public TimelineGadget(GridViewer viewer, boolean includeContext) {
        super(viewer);
        fIncludeContext = includeContext;
    }

    /**
     * Before doCreate this only records the values, because renderTimeline does nothing without a
     * gadget node.
     */
    public void setViewport(ITimespan timespan, Scale scale, int widthHint) {
        fWidthHint = widthHint;
        fRange = timespan;
        fScale = scale;
        renderTimeline();
    }

    @Override
    protected HTMLElement doCreate() {
        fGadgetNode = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("timeline")); //$NON-NLS-1$
        renderTimeline();
        return fGadgetNode;
    }
    
    @Override
    protected void doDestroy() {
        removeRendering();
        super.doDestroy();
    }
    
    /**
     * Gives up this gadget's reference to the cache entry and detaches its clone, leaving the
     * gadget with no rendering.
     */
    private void removeRendering() {
        if (fCurrentTimeline != null) {
            fCurrentTimeline.release();
            fCurrentTimeline = null;
        }
        if (fTimelineRendering != null) {
            fTimelineRendering.parentNode.removeChild(fTimelineRendering);
            fTimelineRendering = null;
        }
    }

    /**
     * Replaces any current rendering, and with no range or scale the gadget is left empty; on a
     * cache miss the tree is built once and stored before it is acquired.
     */
    private void renderTimeline() {
        if (fGadgetNode != null) {
            removeRendering();
            CachedTimeline timeline = null;
            if (fRange != null && fScale != null) {
                CacheKey key = new CacheKey(fRange, fScale, fIncludeContext, fWidthHint);
                timeline = (CachedTimeline)fRenderCache.get(key);
                if (timeline == null) {
                    timeline = new CachedTimeline(key, buildTimeline(fRange, fScale, fWidthHint));
                    fRenderCache.put(key, timeline);
                }
            }
            if (timeline != null) {
                fCurrentTimeline = timeline;
                fTimelineRendering = timeline.acquire();
                // Inserted as the first child, so the ticks come before any other content of the
                // gadget node.
                dojo.place(fTimelineRendering, fGadgetNode, dojo.Position.first);
            }
        }
    }

    private HTMLElement buildTimeline(ITimespan timespan, Scale scale, int widthHint) {
        HTMLElement result = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("ticks")); //$NON-NLS-1$

        IInstant start = timespan.getStart();
        IInstant end = timespan.getEnd();

        // Viewport length in milliseconds, the denominator of every percentage below.
        double visibleDuration = end.getTime() - start.getTime();

        ITimespan[] ticks = new ITimespan[0];
        long totalTickDuration = 0;

        ITimespan currentTick = scale.current(start);
        // The do-while adds at least one tick, so ticks.length is never zero in the average below;
        // ticks keep coming while the next one starts before the viewport end.
        do {
            JSArrays.push(ticks, currentTick);
            totalTickDuration += currentTick.getDuration().getMilliseconds();
            currentTick = scale.relative(currentTick.getStart(), 1);
        } while (currentTick.getStart().before(end));

        long averageTickDuration = totalTickDuration / ticks.length;
        // Pixels per average tick minus the label margin; e.g. width 700 over a 7-day view with
        // 1-day ticks gives 700 / 7 = 100 px, less LABEL_MARGIN_LEFT.
        int cellWidth = ((int)((double)widthHint / (visibleDuration / averageTickDuration))) - LABEL_MARGIN_LEFT;

        String labelClass = "label"; //$NON-NLS-1$
        // Adjust the size of the label if it doesn't all fit within the cell.
        ScaleLabelFormatter.SpecificLabelFormatter labelFormatter = getFormatter().getLabelFormatter(scale, fIncludeContext, cellWidth);
        // The formatter is picked for that cell width; if even its minimum width does not fit,
        // labels get the extra tight class.
        if (labelFormatter.getMinWidth() > cellWidth) {
            labelClass += " tight"; //$NON-NLS-1$
        }

        // Offset of the first tick from the viewport start in milliseconds; each tick's duration
        // is added to it, so ticks are laid end to end.
        double tickStart = ticks[0].getStart().getTime() - timespan.getStart().getTime();

        for (ITimespan tick : ticks) {
            double duration = tick.getDuration().getMilliseconds();
            // Width and left are percentages of the viewport rounded to three significant digits;
            // e.g. a 1-day tick in a 7-day view is 14.3% wide.
            HTMLElement tickContainer = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("tick").style( //$NON-NLS-1$
                        new CSS2Properties.CSS2Attrs()
                              .width(JSNumbers.toPrecision((duration / visibleDuration) * 100.00, 3) + "%") //$NON-NLS-1$
                              .left(JSNumbers.toPrecision((tickStart / visibleDuration) * 100.00, 3) + "%")), result); //$NON-NLS-1$

            if (scale.isWeekend(tick.getStart())) {
                dojo.addClass(tickContainer, "weekend"); //$NON-NLS-1$
            }

            HTMLElement label = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(labelClass), tickContainer);
            label.appendChild(dojo.doc.createTextNode(labelFormatter.getLabel(tick.getStart())));

            tickStart += duration;
        }

        return result;
    }

    /**
     * Returns the shared static formatter, creating it on the first call when class load skipped
     * it.
     */
    private ScaleLabelFormatter getFormatter() {
        if (fgFormatter == null) {
            fgFormatter = new ScaleLabelFormatter();
        }
        return fgFormatter;
    }
}
