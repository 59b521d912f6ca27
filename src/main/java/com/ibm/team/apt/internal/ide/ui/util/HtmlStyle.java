/*
 * Turns text with span-class markup into plain text plus style ranges. Each match appends the text
 * before it, then the span body, with the tags dropped. When the class name is a key in the style
 * map, a range starts at the text length before the body and spans the body's length. Unknown
 * classes keep their text but get no range. For example, a<span class="b">xy</span>z with b mapped
 * gives axyz and a range of start 1, length 2.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextStyleRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.TextStyle;

/**
 * Simple HTML style parser which only supports the following format.
 *
 * <span class="styleName">some text</span>
 */
public class HtmlStyle {
    
    /**
     * One or more spaces may precede class, and class names may hold letters, digits and dots. The
     * body group is greedy and does not cross line breaks.
     */
    private static final Pattern PATTERN = Pattern.compile("<span +class=\"([\\.0-9a-zA-Z]*)\">(.*)</span>"); //$NON-NLS-1$

    private final String fContent;
    private final Map<String, TextStyle> fStyles;
    
    private String fTextValue;
    private List<TextStyleRange> fStyleRanges = new ArrayList<TextStyleRange>();
        
    public static HtmlStyle parse(String content, Map<String, TextStyle> styles) {
        return new HtmlStyle(content, styles);
    }
    
    private HtmlStyle(String content, Map<String, TextStyle> styles) {
        fContent = content;        
        fStyles = styles;
        init();
    }
    
    protected void init() {
        StringBuilder text = new StringBuilder();
        int beginIndex = 0;
        Matcher matcher = PATTERN.matcher(fContent);
        while (matcher.find()) {
            int start = matcher.start();
            text.append(fContent.subSequence(beginIndex, start));
            // The style lookup happens before the body is appended, so text.length() is the body's
            // start offset in the output.
            if (fStyles.containsKey(matcher.group(1))) {                
                TextStyle style = fStyles.get(matcher.group(1));
                TextStyleRange range = new TextStyleRange(text.length(), matcher.group(2).length(), style);
                fStyleRanges.add(range);
            }
            text.append(matcher.group(2));
            beginIndex = matcher.end();
        }        
        // Appends whatever follows the last match, or the whole content when there is none.
        text.append(fContent.substring(beginIndex));
        fTextValue = text.toString();        
    }
    
    public TextStyleRange[] getStyleRanges() {
        // Returns a new array on each call, in the order the spans appear.
        return fStyleRanges.toArray(new TextStyleRange[0]);
    }
    
    public String getTextValue() {
        return fTextValue;
    }

}
