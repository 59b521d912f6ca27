/*
 * Labels a work-load bar that compares the estimated time still left with the real time still
 * available, both in milliseconds of the TIME unit. The base class's bar methods are overridden so
 * that the done range is the load ratio, the projection marks overbooking, and the delta direction
 * is a sign rather than a size. Text methods format hours with _toHours. The tooltip and the
 * description list both gather optional Description rows and drop those that come back null.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;

public class LoadLabelProvider2 extends AbstractProgressLabelProvider implements IProgressLabelProvider {
	
	public static final String SIZE_UNIT_LABEL = "milliseconds";
	
	public LoadLabelProvider2(LabelProviderOptions options) {
		super(options);
	}
	
	public IProgressInformation.Unit getSizingUnit() {
		return IProgressInformation.Unit.TIME;
	}
	
	/**
	 * The unit argument is ignored, so every unit gets the same label.
	 */
	public String getUnitsLabel(IProgressInformation.Unit unit) {
		return SIZE_UNIT_LABEL;
	}

	public String getUnitsShortLabel(IProgressInformation.Unit unit) {
		return "ms";
	}
	
	
	public String getMessage(IProgressInformation progressInfo) {
		// The first matching case wins, so "No Work Time Left" is reported even when there is no
		// work; null means no message.
		if (progressInfo == null) {
			return "Computing...";
		} else if (progressInfo.getRealTimeLeft() <= 0) {
			return "No Work Time Left";
		} else if (progressInfo.getCount() == 0) {
			return "No Work";
		} else if ((progressInfo.getEstimatedCount(IProgressInformation.Unit.TIME) == 0) && (progressInfo.getOpenCount() >0)) {
			return "No Work Estimated";
		}
		return null;
	}

	public String getProgressText(IProgressInformation progressInfo) {
		String result = "";
		if (progressInfo != null) {
			result += _toHours(progressInfo.getStepsLeft(IProgressInformation.Unit.TIME));
			result += "/";
			result += _toHours(progressInfo.getRealTimeLeft());
			// Available minus estimated: a positive value is spare capacity and gets the "ahead"
			// class with a "+", a negative one gets "behind". Example: 30 h estimated against 40 h
			// available gives "30/40 | <span class="ahead">+10</span> h".
			long diff = progressInfo.getRealTimeLeft() - progressInfo.getStepsLeft(IProgressInformation.Unit.TIME);
			if (_toHours(diff) != "0") {
				result += " | ";
				result += "<span class=\"" + ((diff < 0) ? "behind" : "ahead") + "\">";
				if (diff > 0) {
					result += "+";
				}
				result += _toHours(diff);
				result += "</span>";
			}
			result += " h"; 
		} else {
			result += "--";
		}
		if (_showLabels) {
			result = NLS.bind("Load: ${0}", result);
		}
		return result;
	}
	
	/**
	 * The overbooked row may be null; renderDescriptionsAsTable skips it, so the table under the
	 * header has four or five rows.
	 */
	public String getTooltipText(IProgressInformation progressInfo) {
		JSArray<IDescription> descriptions = new JSArray<IDescription>();
		descriptions.push(getTotalHoursAvailableText(progressInfo));
		descriptions.push(getTotalHoursEstimatedText(progressInfo));
		descriptions.push(getOverbookedHoursText(progressInfo));
		descriptions.push(getItemsEstimatedText(progressInfo));
		descriptions.push(getQualityOfPlanningText(progressInfo));
		
		JSArray<String> lines = JSArray.create();
		lines.push("<span class=\"header\">Work Load Report</span>");
		
		renderDescriptionsAsTable(descriptions, lines);

		return JSStrings.substitute("<div class=\"com-ibm-team-apt-progressTooltip\">${0}</div>", lines.join("\n"));
	}	
	
	public String getConfigurationMissingMessage() {
		return null;
	}
	
	/**
	 * Work completed and work expected are overridden below to return null, so in this class the
	 * list holds four rows, or five when the load is overbooked.
	 */
	public IDescription[] getAllDescriptions(IProgressInformation progressInfo) {
		JSArray<IDescription> descriptions = new JSArray<IDescription>();
		AbstractProgressLabelProvider.Description description = null;
			
		description = getWorkCompletedText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		description = getWorkExpectedText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		description = getTotalHoursAvailableText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		description = getTotalHoursEstimatedText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		description = getOverbookedHoursText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		description = getItemsEstimatedText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		description = getQualityOfPlanningText(progressInfo);
		if (description != null) {
			descriptions.push(description);
		}
		
		return (IDescription[]) descriptions.toArray();
	}
	
	public AbstractProgressLabelProvider.Description getTotalHoursAvailableText(IProgressInformation progressInfo) {
		AbstractProgressLabelProvider.Description details = new AbstractProgressLabelProvider.Description();
		details.label = "Total hours available:";
		details.value = _toHours(progressInfo.getRealTimeLeft());
		return details;
	}

	public AbstractProgressLabelProvider.Description getTotalHoursEstimatedText(IProgressInformation progressInfo) {
		AbstractProgressLabelProvider.Description details = new AbstractProgressLabelProvider.Description();
		details.label = "Total hours estimated:";
		details.value = _toHours(progressInfo.getStepsLeft(IProgressInformation.Unit.TIME));
		return details;
	}
	
	public AbstractProgressLabelProvider.Description getOverbookedHoursText(IProgressInformation progressInfo) {
		// getDeltaDirection uses the TIME sizing unit and the sign-only override below, so this
		// row appears only when estimated time left exceeds the time available. The value is the
		// excess, e.g. 50 h against 40 h gives "10 hours".
		if (this.getDeltaDirection(progressInfo) < 0) {
			AbstractProgressLabelProvider.Description details = new AbstractProgressLabelProvider.Description();
			details.label = "Overbooked by:";
			details.value = NLS.bind("${0} hours", _toHours(progressInfo.getStepsLeft(IProgressInformation.Unit.TIME) - progressInfo.getRealTimeLeft()));
			return details;
		} else {
			return null;
		}
	}

	public AbstractProgressLabelProvider.Description getItemsEstimatedText(IProgressInformation progressInfo) {
		AbstractProgressLabelProvider.Description details = new AbstractProgressLabelProvider.Description();
		details.label = "Items Estimated:";
		// Shows the estimated count against the open count, with the quality of planning as a
		// rounded percentage, e.g. 0.7 gives 70.
		details.value = NLS.bind("${0} out of ${1} (${2}%)", progressInfo.getEstimatedCount(Unit.TIME), new Object[] { progressInfo.getOpenCount(), JSMath.round(progressInfo.getQualityOfPlanning(IProgressInformation.Unit.TIME) * 100 ) });
		return details;
	}	
	
    public AbstractProgressLabelProvider.Description getQualityOfPlanningText(IProgressInformation progressInfo) {
		AbstractProgressLabelProvider.Description details = new AbstractProgressLabelProvider.Description();
		details.label = "Quality of planning (% estimated):";
		double value = progressInfo.getQualityOfPlanning(Unit.TIME) * 100;
		String label = "";
		// Bands are: under 33 Poor, 33 to under 66 Fair, 66 to under 95 Good, 95 and up Excellent;
		// a NaN value matches none of them and leaves the label empty.
		if (value < 33) {
			label = "Poor";
		} else if (value >= 33 && value < 66) {
			label = "Fair";
		} else if (value >= 66 && value < 95) {
			label = "Good";
		} else if (value >= 95) {
			label = "Excellent";
		}
		details.value = NLS.bind("<i>${0}</i>", label);
		return details;
	}
	
	// Overrides
	
	public AbstractProgressLabelProvider.Description getWorkCompletedText(IProgressInformation progressInfo) {
		// Returning null keeps this row out of getAllDescriptions.
		return null;
	}
	
	public AbstractProgressLabelProvider.Description getWorkExpectedText(IProgressInformation progressInfo) {
		return null;
	}
	
	/**
	 * Divides estimated time left by time available and inverts results above 1, which keeps the
	 * bar within [0, 1]: 30/40 gives 0.75, and 50/40 gives 1.25, inverted to 0.8. Zero time
	 * available returns [0, 0] before any division.
	 */
	protected double[] _getDoneRangeForUnit(Unit unit, IProgressInformation progressInfo) {
		if (progressInfo == null || (progressInfo.getRealTimeLeft()) == 0) {
			return new double[] {0, 0};
		}
		double ratio =  progressInfo.getStepsLeft(unit) / progressInfo.getRealTimeLeft();
		if (ratio > 1) {
			ratio = 1 / ratio;
		}
		return new double[] {0, ratio};
	}
	
	/**
	 * Only an overbooked load gets a projection, running from the done ratio to the end of the
	 * bar, so 50 h against 40 h gives [0.8, 0.2].
	 */
	protected double[] _getProjectionRangeForUnit(Unit unit, IProgressInformation progressInfo) {
		if (progressInfo == null || (_getDeltaDirectionForUnit(unit, progressInfo) >= 0)) {
			return new double[] {-1, -1};
		}
		double doneRatio = _getDoneRangeForUnit(unit, progressInfo)[1];
		return new double[] {doneRatio, 1 - doneRatio};
	}
	
	/**
	 * Returns only -1, 0 or 1: -1 when estimated time left exceeds what is available, 1 when it is
	 * below, and 0 when they are equal or there is no info.
	 */
	protected double _getDeltaDirectionForUnit(Unit unit, IProgressInformation progressInfo) {
		return (progressInfo == null || ((progressInfo.getStepsLeft(unit)) == progressInfo.getRealTimeLeft()))
			? 0
			: (progressInfo.getStepsLeft(unit) > progressInfo.getRealTimeLeft() ? -1 : 1); // over capacity 
	}
	
}
