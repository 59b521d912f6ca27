/*
 * Measures text and CSS lengths in pixels by rendering them in one hidden, off-screen div that the
 * shared INSTANCE appends to the document body. Line height and converted measurements are cached
 * in one map keyed by string, so each is measured once, while text width is measured on every
 * call. getLineHeight and getTextWidth clear the tester's fixed line height while they measure and
 * restore it to 1 in a finally block.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;

public class MeasureUtil extends DojoObject {

    /**
     * Created eagerly, so the tester div is added to dojo.body() when this class is first loaded.
     */
    public static final MeasureUtil INSTANCE = new MeasureUtil();
    private static final String LINE_HEIGHT = "lineHeight";
    /**
     * Holds the line height under the LINE_HEIGHT key and each converted measurement under its own
     * string.
     */
    private final JSMap<Integer> fCache = new JSMap<Integer>();
    private final HTMLElement fTester;

    private MeasureUtil() {
        fTester = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().style(
                new CSS2Properties.CSS2Attrs().position("absolute").left("-10000px").top("0px").border("0px").margin("0p").padding("0").lineHeight("1").overflow("hidden")),
                dojo.body());
    }

    public int getLineHeight() {
        if (!fCache.contains(LINE_HEIGHT)) {
            dojo.style(fTester, new CSS2Properties.CSS2Attrs().lineHeight("").height("auto"));
            try {
                fTester.innerHTML = "foo<br />bar<br />foo";
                // Three lines are rendered and the total height is divided by three; for example,
                // a block 49.6px tall rounds to 50, and integer division gives 16.
                int value = JSMath.round(dojo.position(fTester).h) / 3;
                fCache.put(LINE_HEIGHT, value);
                return value;
            } finally {
                dojo.style(fTester, LINE_HEIGHT, "1");
            }
        }
        return fCache.get(LINE_HEIGHT);
    }

    /**
     * Returns the minimal size in pixels the specified text renders for the current
     * fonts.
     */
    public int getTextWidth(String text) {
        dojo.style(fTester, new CSS2Properties.CSS2Attrs().lineHeight("").height("auto"));
        try {
            // Position.only replaces the tester's previous content, so only this text is measured;
            // the absolutely positioned div shrinks to the width of its content.
            dojo.place(dojo.doc.createTextNode(text), fTester, dojo.Position.only);
            return JSMath.round(dojo.position(fTester).w);
        } finally {
            dojo.style(fTester, LINE_HEIGHT, "1");
        }
    }

    /**
     * Sets the tester's height to the measurement and reads back the rendered height, so any CSS
     * length such as 2em or 10pt resolves against the tester's font. The height is left set
     * afterwards; the other two methods reset it to auto.
     */
    public int convertToPixels(String measurement) {
        if (!fCache.contains(measurement)) {
            fTester.style.height = measurement;
            int value = JSMath.round(dojo.position(fTester).h);
            fCache.put(measurement, value);
            return value;
        }
        return fCache.get(measurement);
    }

    // Returns the smallest of the given measurements, compared in pixels
    public String min(String first, String... others) {
        int min = convertToPixels(first);
        // -1 means first is still the smallest. Only a strictly smaller value replaces it, so ties
        // return the earlier string in its own units; for example, if 1em renders as 16px,
        // min("1em", "16px") returns "1em".
        int minIdx = -1;
        for (int i = 0; i < others.length; i++) {
            int current = convertToPixels(others[i]);
            if (current < min) {
                minIdx = i;
                min = current;
            }
        }
        return minIdx == -1 ? first : others[minIdx];
    }

    // Returns the largest of the given measurements, compared in pixels
    public String max(String first, String... others) {
        int max = convertToPixels(first);
        // Same scheme as min: only a strictly larger value wins, so ties keep the earlier string.
        int maxIdx = -1;
        for (int i = 0; i < others.length; i++) {
            int current = convertToPixels(others[i]);
            if (current > max) {
                maxIdx = i;
                max = current;
            }
        }
        return maxIdx == -1 ? first : others[maxIdx];
    }
}
