package com.ibm.team.build.logging.internal.ui.editors.result.log;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Styling for lines in the Live Log console such
 * as time stamps.
 *
 */
public class LiveLogLineStyleListener implements LineStyleListener {
		
	// regex pattern to search text for match
	public static final Pattern pattern = Pattern.compile("^\\d{2}:\\d{2}:\\d{2}\\ \\p{Upper}{3}");
		
	/**
	 * Greys a leading timestamp prefix such as "12:34:56 ABC". A line is changed only if it
	 * matches and already has a style range starting at the line offset. Otherwise its styles are
	 * left as they are.
	 */
	public void lineGetStyle(LineStyleEvent event) {
		StyleRange textStyle = null;

		// match the line text with the pattern, and
		// check if we have some styles to change colour
		Matcher matcher = pattern.matcher(event.lineText);
		if (matcher.find() && event.styles != null) {
			
			// compile all existing styles while searching
			// for a text style object that starts on this
			// line's offset
			LinkedList<StyleRange> styleRanges = new LinkedList<StyleRange>();
			for (StyleRange styleRange : event.styles) {
				styleRanges.add(styleRange);
				// check if style range starts at same position
				// as the line offset
				if (event.lineOffset == styleRange.start) {
					// If several ranges start at the line offset, the last one is used.
					textStyle = styleRange;
				}
			}
			
			if (textStyle != null) {
				// modify text style
				textStyle.start += matcher.end();
				textStyle.length -= matcher.end();
				
				// create grey scale colour
				StyleRange grayTimestampStyle = (StyleRange) textStyle.clone();
				// Grey is the mean of the RGB components, e.g. (200, 100, 30) gives 110.
				int tmpAverageRGB = (textStyle.foreground.getRed() + textStyle.foreground.getGreen() + textStyle.foreground.getBlue()) / 3;
				grayTimestampStyle.foreground = new Color(null, tmpAverageRGB, tmpAverageRGB, tmpAverageRGB);
				
				// set up the style to grey out the time stamp
				grayTimestampStyle.start = event.lineOffset;
				grayTimestampStyle.length = matcher.end();
				
				// first style to be handled in the ranges
				styleRanges.addFirst(grayTimestampStyle);
				event.styles = styleRanges.toArray(new StyleRange[styleRanges.size()]);
			}
		}
	}
}
