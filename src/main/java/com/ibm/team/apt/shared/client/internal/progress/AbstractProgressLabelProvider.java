/*
 * Turns an IProgressInformation into the strings, percentages and bar ranges that a progress
 * display shows. Each public bar getter passes the unit from the subclass's getSizingUnit to a
 * protected _...ForUnit method, so a subclass changes a bar by overriding either that method or
 * the unit. Time values arrive in milliseconds and are shown as hours rounded to quarter hours
 * through _toHours and dojo.number.format. _showLabels is read once at construction and decides
 * whether texts get a leading caption. Description rows built here are turned into an HTML table
 * by renderDescriptionsAsTable.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;

public abstract class AbstractProgressLabelProvider extends DojoObject implements IProgressLabelProvider {
	
	public static class Description extends DojoObject implements IProgressLabelProvider.IDescription {
		 public String label;
		 public String value;
		public String getLabel() {
			return this.label;
		}
		public String getValue() {
			return this.value;
		}
	}

	public static class LabelProviderOptions {
		public LabelProviderOptions(IParamaterProvider getParameter) {
		}
		IParamaterProvider getParameter;
	}

	/**
	 * Defaults to true, so captions such as "Closed: " are shown when no options are passed.
	 */
	protected boolean _showLabels = true;
	
	public AbstractProgressLabelProvider(LabelProviderOptions options) {
		// With options present, captions stay on only when the showLabels parameter reads "true"
		// in any letter case; any other value switches them off.
		if (options != null) {
			this._showLabels = "true".equals(String.valueOf(options.getParameter.getParameter("showLabels")).toLowerCase());
		}
	}

	abstract public IProgressInformation.Unit getSizingUnit();

	public String getOpenCloseText(IProgressInformation progressInfo) {
		String result = null;
		// Null info counts as finished; otherwise the closed ratio becomes a rounded percentage,
		// e.g. 0.456 gives "46%".
		if (progressInfo == null || progressInfo.isAllWorkDone()) {
			result = "Done";
		} else {
			result = JSStrings.substitute("${0}%", new Object[] { JSMath.round(progressInfo.getClosedRatio() * 100) });
		}
		if (_showLabels) {
			result = JSStrings.substitute("Closed: ${0}", new String[] { result });
		}
		return result;
	}

	public double getFillLevel(IProgressInformation progressInfo) {
		return _getFillLevelForUnit(getSizingUnit(), progressInfo);
	}
	
	public double[] getDoneRange(IProgressInformation progressInfo) {
		return _getDoneRangeForUnit(getSizingUnit(), progressInfo);
	}
	
	public double[] getProjectionRange(IProgressInformation progressInfo) {
		return _getProjectionRangeForUnit(getSizingUnit(), progressInfo);
	}
	
	public double getDeltaDirection(IProgressInformation progressInfo) {
		return _getDeltaDirectionForUnit(getSizingUnit(), progressInfo);
	}
	
	public String getQualityText(IProgressInformation progressInfo) {
		return _getQualityTextForUnit(getSizingUnit(), progressInfo);
	}
	
	/**
	 * Returns [start, end] of the done bar. While the ratio is below 1, the end is pulled back by
	 * how far the steps are ahead of real time, so the bar stops where the projection segment
	 * begins; a ratio of 1 or more is used unchanged.
	 */
	protected double[] _getDoneRangeForUnit (Unit unit, IProgressInformation progressInfo) {
		if (progressInfo == null) {
			return new double[] {0, 0};
		}
		double ratio = progressInfo.getStepsProgress(unit);
		return new double[] {
			0,
			(ratio < 1 ? ratio - __aheadRange(unit, progressInfo) : ratio)
		};
	}
	
	protected double _getFillLevelForUnit(Unit unit, IProgressInformation progressInfo) {
		return progressInfo != null ? progressInfo.getQualityOfPlanning(unit) : 0;
	}

	/**
	 * Gives [start, length] of the projection segment, or [-1, -1] when no real time is set.
	 * Example: steps 0.6 and real time 0.4 give ahead 0.2, so the done bar ends at 0.4 and the
	 * projection is [0.4, 0.2]; steps 0.3 and real time 0.5 give [0.3, 0.2] after an unchanged
	 * done end of 0.3.
	 */
	protected double[] _getProjectionRangeForUnit(Unit unit, IProgressInformation progressInfo) {
		if (progressInfo == null || progressInfo.isRealTimeSpecified() == false) {
			return new double[] {-1, -1};
		}
		double ahead = progressInfo.getStepsProgress(unit) - progressInfo.getRealTimeProgress();
		if (ahead > 0) {
			return new double[] {progressInfo.getStepsProgress(unit) - __aheadRange(unit, progressInfo), ahead};
		} 
		return new double[] {progressInfo.getStepsProgress(unit), -ahead};
	}
	
	/**
	 * Positive means the steps are ahead of real time and negative means behind; 0 also stands for
	 * no real time.
	 */
	protected double _getDeltaDirectionForUnit(Unit unit, IProgressInformation progressInfo) {
		if ((progressInfo == null) || (progressInfo.isRealTimeSpecified() == false)) {
			return 0; // unspecified 
		}
		return (progressInfo.getStepsProgress(unit) - progressInfo.getRealTimeProgress());
	}
	

	protected String _getQualityTextForUnit(Unit unit, IProgressInformation progressInfo) {
		String result = null;
		// "--" covers no info, no items, or all work done, so a finished plan never shows a
		// quality percentage.
		if (progressInfo == null || progressInfo.getCount() == 0 || progressInfo.isAllWorkDone() ) {
			 result = "--";
		} else {
			result = JSStrings.substitute("${0}%", new Object[] { JSMath.round(progressInfo.getQualityOfPlanning(unit) * 100) });
		}
		if (_showLabels) {
			result = JSStrings.substitute("Estimated: ${0}", new String[] { result });
		}
		return result;
	}

	/**
	 * Only a positive lead counts; being behind yields 0, which leaves the done bar's end
	 * untouched.
	 */
	private double __aheadRange(Unit unit, IProgressInformation progressInfo) {
		if (progressInfo == null || progressInfo.isRealTimeSpecified() == false) {
			return 0;
		} else {
			double ahead = progressInfo.getStepsProgress(unit) - progressInfo.getRealTimeProgress();
			return JSMath.max(0, ahead);
		}
	}

	@Inline(value="dojo.number.format(${value})", requires="dojo.number")
	protected native String _format(double value);

	/**
	 * Strips one leading minus sign, so "-1.5" becomes "1.5"; other strings pass through as they
	 * are.
	 */
	protected String _absString(String str) {
		if (str.charAt(0) == '-') {
			return str.substring(1);
		} else {
			return str;
		}
	}

	protected boolean _hasWork(IProgressInformation info) {
		if (info.getCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True only when there are items and at least one of them is estimated in the given unit.
	 */
	protected boolean _hasEstimatedWork(Unit unit, IProgressInformation info) {
		if (_hasWork(info) && info.getEstimatedCount(unit) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * progressInfo must not be null; shows the done and total TIME steps in hours, e.g. "3 of 8".
	 */
	public Description getWorkCompletedText(IProgressInformation progressInfo) {
		Description description = new Description();
		description.label = "Work hours done:";
		description.value = JSStrings.substitute("${0} of ${1}", new Object[] { _toHours(progressInfo.getStepsDone(Unit.TIME)), _toHours(progressInfo.getSteps(Unit.TIME)) });
		return description;
	}

	public Description getWorkExpectedText(IProgressInformation progressInfo) {
		// Returns null unless real time is set and work remains, so callers must allow for a
		// missing row.
		if (progressInfo.isRealTimeSpecified() && !progressInfo.isAllWorkDone()) {
			double dir = _getDeltaDirectionForUnit(Unit.TIME, progressInfo);
			// The wording follows the sign of the delta direction, while the figure comes from the
			// absolute steps-done delta; "On time" has no placeholder, so the figure is dropped.
			String deltaMessage = 
				(dir > 0) 
					? 	"Ahead by ${0} hrs" 
					: ((dir < 0) 
							? "Behind by ${0} hrs" 
							: "On time");
			String delta = JSStrings.substitute(deltaMessage, new Object[] { _toHours(JSMath.abs(progressInfo.getStepsDoneDelta(Unit.TIME))) });	
			Description description = new Description();
			description.label = "Expected work hours:";
			description.value = JSStrings.substitute("${0} (${1})", new Object[] { _toHours(progressInfo.getStepsDoneExpected(Unit.TIME)), delta });
			return description;
		} else {
			return null;
		}
	}
	
	
	
	/**
	 * Converts milliseconds to hours and rounds to two decimals. It then drops a fraction up to
	 * 0.125 and raises larger ones to the next of 0.25, 0.5, 0.75 or 1; the sign is removed first
	 * and put back at the end. Example: 4,000,000 ms is 1.11 h, fraction 0.11 drops, giving 1;
	 * 4,680,000 ms is 1.3 h, fraction 0.3 rises to 0.5, giving 1.5; -6,840,000 ms is 1.9 h, giving
	 * -2.
	 */
	protected String _toHours(double ms) {
		double n = 2;
		double fac = JSMath.pow(10, n);
		boolean neg = ms < 0;
		double result = JSMath.abs(ms);
		result /= 3600000;
		result = JSMath.round(result * fac) / fac;
		
		double fraction = result - JSMath.floor(result);
		result -= fraction;
		
		if (fraction <= 0.125) {
			fraction = 0.0;
		} else if (fraction > 0.125 && fraction <= 0.25) {
			fraction = 0.25;
		} else if (fraction > 0.25 && fraction <= 0.5) {
			fraction = 0.5;
		} else if (fraction > 0.5 && fraction <= 0.75) {
			fraction = 0.75;
		} else if (fraction > 0.75) {
			fraction = 1;
		}
		
		return _format((result+fraction) * (neg ? -1 : 1));
	}
	
	/**
	 * Appends an opening table tag, one label/value row per description and the closing tag to
	 * lines. Null entries are skipped, so callers may push optional rows that came back null.
	 */
	protected void renderDescriptionsAsTable(JSArray<IProgressLabelProvider.IDescription> descriptions, JSArray<String> lines) {
		lines.push("<table border=\"0\">");
		for (int i = 0; i < descriptions.length; i++) {
			IProgressLabelProvider.IDescription desc = descriptions.get(i);
			if (desc != null) {
				lines.push(JSStrings.substitute("<tr><td class=\"label\">${0}</td><td class=\"value\">${1}</td></tr>", new Object[] { desc.getLabel(), desc.getValue() }));
			}
		}
		lines.push("</table>");
	}

	/**
	 * Named-parameter lookup that the constructor uses to read showLabels; it extends IJSFunction.
	 */
	public static interface IParamaterProvider extends IJSFunction {
		String getParameter(String paramName);
	}

}
