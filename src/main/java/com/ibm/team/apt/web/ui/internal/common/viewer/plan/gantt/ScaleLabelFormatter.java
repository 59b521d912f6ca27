/*
 * Picks a label format for each time scale that fits the available column width. The constructor
 * runs initialize once, and initialize works through every Scale. For each of the scale's
 * formatters it measures the rendered text width of the labels it produces for the scale's sample
 * instants. It stores the mean plus one standard deviation of those widths as that formatter's
 * minimum width, and then sorts the formatters by it. Lookups then choose the widest formatter
 * that still fits and whose context flag matches the request.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.shared.ui.internal.gantt.IScaleFormatter;
import com.ibm.team.apt.shared.ui.internal.gantt.Scale;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.MeasureUtil;

public class ScaleLabelFormatter extends DojoObject {
	
	public static class SpecificLabelFormatter extends DojoObject {
		private IScaleFormatter fFormatter;
		private int fMinWidth;
		
		public SpecificLabelFormatter(IScaleFormatter formatter, int minWidth) {
			fFormatter= formatter;
			fMinWidth= minWidth;
		}
		
		public String getLabel(IInstant instant) {
			return fFormatter.getLabel(instant);
		}
		
		public int getMinWidth() {
			return fMinWidth;
		}
		
	}
	
	private TypedJSMap<Scale, JSArray<SpecificLabelFormatter>> fFormatters= new TypedJSMap<Scale, JSArray<SpecificLabelFormatter>>();
	
	public ScaleLabelFormatter() {
		initialize();
	}
	private void initialize() {
		for (Scale scale : Scale.values()) {
			JSArray<SpecificLabelFormatter> factories= new JSArray<SpecificLabelFormatter>();
			
			IScaleFormatter[] scaleFormatters= scale.getFormatters();
			IInstant[] samples= scale.getSamples();
			
			for (IScaleFormatter scaleFormatter : scaleFormatters) {
				double total= 0;
				double totalSquare= 0;
				for (IInstant sample : samples) {
					String label= scaleFormatter.getLabel(sample);
					int width= MeasureUtil.INSTANCE.getTextWidth(label);
					
					total+= width;
					totalSquare+= width * width;
				}
				double average= total / (double) samples.length;
				// Uses variance as the mean of squares minus the square of the mean; for widths
				// 40, 50 and 60 the mean is 50, the variance is 2566.67 - 2500 = 66.67, the
				// deviation is about 8.16, and the stored minimum width truncates to 58.
				double standardDerivation= JSMath.sqrt((totalSquare / (double) samples.length) - (average * average));
				factories.push(new SpecificLabelFormatter(scaleFormatter, (int) (average + standardDerivation)));
			}
			// The ascending order by minimum width lets getLabelFormatter scan from the widest
			// formatter downwards.
			factories.sort(new JSArray.IComparator<SpecificLabelFormatter>() {
				public int compare(SpecificLabelFormatter element1, SpecificLabelFormatter element2) {
					return element1.fMinWidth - element2.fMinWidth;
				}
			});
			
			fFormatters.put(scale, factories);
		}
	}
	public SpecificLabelFormatter getLabelFormatter(Scale scale, boolean useContext, int width) {
		JSArray<SpecificLabelFormatter> formatters= fFormatters.get(scale);
		
		if (formatters.length > 0) {
			int n= formatters.length-1;
			// Index 0 is never tested, so the narrowest formatter is the fallback even when it is
			// wider than the column or its context flag differs.
			while (n>0) {
				SpecificLabelFormatter delegate= formatters.get(n);
				if (width > delegate.fMinWidth && useContext == delegate.fFormatter.hasContext()) {
					break;
				}
				n--;
			}
			return formatters.get(n);
		}
		else {
			return null;
		}
	}
	public String getLabel(IInstant instant, Scale scale, boolean useContext, int width) {
		SpecificLabelFormatter delegate= getLabelFormatter(scale, useContext, width);
		
		// Yields an empty label when the scale has no formatters at all.
		return delegate != null ? delegate.getLabel(instant) : "";
	}
}
