/*
 * Turns plan progress information into time-based display text: a status message, an HTML progress
 * string of hours done over total hours with an optional ahead/behind delta, an HTML tooltip table
 * and a list of label/value descriptions. Hours conversion, delta direction, the label switch, the
 * work-completed and work-expected rows and table rendering are inherited. The row builders below
 * feed both the tooltip and the description list.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;

public class ProgressLabelProvider extends AbstractProgressLabelProvider implements IProgressLabelProvider {

	/**
	 * Returned by getUnitsLabel whatever unit is passed in.
	 */
	public static final String	SIZE_UNIT_LABEL	= "milliseconds";

	public ProgressLabelProvider(LabelProviderOptions options) {
		super(options);
	}

	/*
	 * Mapping information to UI
	 */

	@Override
	public Unit getSizingUnit() {
		return Unit.TIME;
	}

	public String getUnitsLabel(Unit unit) {
		return SIZE_UNIT_LABEL;
	}

	public String getUnitsShortLabel(Unit unit) {
		return "ms";
	}

	public String getMessage(IProgressInformation element) {
		if (element == null)
			return "Computing...";

		// An element with no items reports "No Work" before the estimate check runs; otherwise
		// open items with zero estimated time give "No Work Estimated", and null means no message.
		if (element.getCount() == 0) {
			return "No Work";
		} else if (element.getEstimatedCount(Unit.TIME) == 0 && element.getOpenCount() > 0) {
			return "No Work Estimated";
		}
		return null;
	}

	public String getProgressText(IProgressInformation element) {
		String result = "";
		if (element == null || element.getCount() == 0) {
			result += "--";
		} else {
			// The sign picks the span class: positive gives "ahead" and a leading "+", negative
			// gives "behind", and zero gives "none".
			double direction = _getDeltaDirectionForUnit(Unit.TIME, element);

			// Builds "done/total", then " | " and the delta span only when real time is specified,
			// then " h", e.g. "A/B | <span class="ahead">+D</span> h".
			result += _toHours(element.getStepsDone(Unit.TIME));
			result += "/";
			result += _toHours(element.getSteps(Unit.TIME));

			if (element.isRealTimeSpecified()) {
				result += " | ";
				result += "<span class=\"" + (direction > 0
						? "ahead"
						: direction < 0
							? "behind"
							: "none") + "\">";
				if (direction > 0)
					result += "+";
				result += _toHours(element.getStepsDoneDelta(Unit.TIME));
				result += "</span>";
			}
			result += " h";
		}
		// The label wraps the whole result, including the "--" shown for null or empty elements.
		if (_showLabels) {
			result = JSStrings.substitute("Progress: ${0}", result);
		}
		return result;
	}

	public String getTooltipText(IProgressInformation element) {
		JSArray<IDescription> descriptions = new JSArray<IDescription>();
		// Push order sets the row order under the "Progress Report" header; the rendered lines are
		// joined with newlines inside the tooltip div.
		descriptions.push(getWorkCompletedText(element));
		descriptions.push(getWorkExpectedText(element));
		descriptions.push(getItemsEstimatedText(element));
		descriptions.push(getItemsCompletedText(element));
		JSArray<String> lines = JSArray.create();
		lines.push("<span class=\"header\">Progress Report</span>");

		renderDescriptionsAsTable(descriptions, lines);

		return JSStrings.substitute("<div class=\"com-ibm-team-apt-progressTooltip\">${0}</div>", lines.join("\n"));
	}

	public String getConfigurationMissingMessage() {
		return null;
	}

	public IDescription[] getAllDescriptions(IProgressInformation element) {
		JSArray<Description> descriptions = new JSArray<Description>();

		// Rows that come back null are dropped here, so the array can hold three or four entries.
		Description description = getWorkCompletedText(element);
		if (description != null)
			descriptions.push(description);

		description = getWorkExpectedText(element);
		if (description != null)
			descriptions.push(description);

		description = getItemsEstimatedText(element);
		if (description != null)
			descriptions.push(description);

		description = getItemsCompletedText(element);
		if (description != null)
			descriptions.push(description);

		return (IDescription[]) descriptions.toArray();
	}

	public Description getItemsEstimatedText(IProgressInformation element) {
		// When all work is done there is no estimate row; otherwise the ratio becomes a rounded
		// percentage, e.g. 0.456 gives "46%".
		if(!element.isAllWorkDone()){
			Description description = new Description();
			description.label = "Items estimated:";
			description.value = JSStrings.substitute("${0}%",JSMath.round((element.getQualityOfPlanning(Unit.TIME)*100)));
			return description;
		}
		return null;
	}

	public Description getItemsCompletedText(IProgressInformation element) {
		Description description = new Description();
		description.label = "Items completed:";
		// For example, 3 closed of 8 with ratio 0.375 gives "3 out of 8 (38%)"; once all work is
		// done it reads "All out of 8 (100%)".
		if (!element.isAllWorkDone()) {
			description.value = JSStrings.substitute("${0} out of ${1} (${2}%)", element.getCloseCount(), element.getCount(), JSMath.round(element.getClosedRatio() * 100));
		} else {
			description.value = JSStrings.substitute("${0} out of ${1} (${2}%)", "All", element.getCount(), 100);
		}
		return description;
	}
}
