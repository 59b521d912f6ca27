/*
 * Builds the text, tooltips and bar geometry for a plan progress display that measures work in two
 * units: time in hours and a configured complexity unit. The constructor reads its settings from
 * optional label options, and each getter takes a progress snapshot. Most getters first call
 * mentionComplexity to decide whether the complexity unit takes part, then read steps, estimates
 * and real-time progress for one or both units. Formatting and the per-unit computations come from
 * the base class (_getFillLevelForUnit, _toHours, _format, _showLabels). getAllDescriptions
 * collects the per-unit descriptions that getTooltipText renders as a table.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;

public class ProgressLabelProvider2 extends AbstractProgressLabelProvider implements IProgressLabelProvider {
    /**
     * Fallback value for every option the constructor reads, so a missing option yields an empty
     * string, not null.
     */
    private static final String EMPTY = ""; //$NON-NLS-1$
    
	/**
	 * When set, complexity is reported even for elements that have no complexity steps.
	 */
	private final boolean fForTopLevelWorkItemType;
    private final String/*| null*/fComplexityLabel;
    private final String/*| null*/fComplexityUnit;
	/**
	 * Name of the complexity attribute's type; when it equals DURATION's name, complexity values
	 * are shown as hours.
	 */
	private final String fComplexityType;

	public ProgressLabelProvider2(final LabelProviderOptions/*| null*/ options) {
		super(options);
        // The option defaults to the text of false, so the flag is set only when the option's
        // value matches the text of true.
        this.fForTopLevelWorkItemType = this.getParameterValue(options, "topLevelWorkItemType", String.valueOf(false)) == String.valueOf(true); //$NON-NLS-1$
        this.fComplexityLabel = this.getParameterValue(options, "complexityLabel", EMPTY); //$NON-NLS-1$
        this.fComplexityUnit = this.getParameterValue(options, "complexityUnit", EMPTY); //$NON-NLS-1$
        this.fComplexityType = getParameterValue(options, "type", EMPTY); //$NON-NLS-1$
    }
    
    /**
     * Returns the default for a null options object or a missing key, so a non-null default always
     * gives a non-null result.
     */
    private String getParameterValue(final LabelProviderOptions/*| null*/option, final String key, final String defaultValue) {
    	if (option == null)
    		return defaultValue;
    	String value = option.getParameter.getParameter(key);
    	if (value == null)
    		value = defaultValue;
    	return value;
    }

    @Override
    public /*override*/ double getFillLevel(final IProgressInformation/*| null*/element) {
        // Both units count equally; for example, a complexity level of 0.4 and a time level of 0.8
        // give a fill of 0.6.
        final double complexityLevel = this._getFillLevelForUnit(Unit.COMPLEXITY, element);
        final double timeLevel = this._getFillLevelForUnit(Unit.TIME, element);
        return avg(complexityLevel, timeLevel);
    }
    
    @Override
    public /*override*/ double[] getDoneRange(IProgressInformation/*| null*/element) {
        // range for time
        final double[] rangeTime = this._getDoneRangeForUnit(Unit.TIME, element);
        // Without complexity the time range is returned as is, including its own start.
        if (!this.mentionComplexity(element)) // complexity not mentioned
            return rangeTime;
        // range for complexity is valid
        final double[] rangeComplexity = this._getDoneRangeForUnit(Unit.COMPLEXITY, element);
        // work is only measured in complexity
        if (element.getStepsDone(Unit.TIME) == 0 && element.getStepsLeft(Unit.TIME) == 0) {
            // With no time steps done or left, only the complexity end counts; the start is pinned
            // at 0.
            return new double[] {0.0, rangeComplexity[1]};
        }
        // average the complexity and time ranges
        return new double[] {0.0, avg(rangeComplexity[1], rangeTime[1])};
    }
    
    @Override
    public /*override*/ double[] getProjectionRange(final IProgressInformation/*| null*/element) {
        // A pair of -1 values means there is nothing to project.
        if (element == null || !element.isRealTimeSpecified())
            return new double[] {(double) -1, (double) -1};
        // compute projection for complexity or hours:
        final double stepsProgress;
        // Uses complexity progress whenever complexity is mentioned; time progress is used only
        // otherwise.
        if (this.mentionComplexity(element))
            stepsProgress = element.getStepsProgress(Unit.COMPLEXITY);
        else
            stepsProgress = element.getStepsProgress(Unit.TIME);
        // compute absolute delta:
        final double ratio = stepsProgress - element.getRealTimeProgress();
        // Returns a start and a length that together span the gap between steps progress and
        // real-time progress. Ahead: 0.7 steps against 0.5 real gives ratio 0.2 and {0.5, 0.2}.
        if (ratio > 0.0)
            return new double[] {stepsProgress - ratio, ratio}; // ahead of schedule
        // Behind: 0.3 steps against 0.5 real gives ratio -0.2 and {0.3, 0.2}, so the length is
        // never negative.
        return new double[] {stepsProgress, -ratio}; // behind estimates
    }
    
    @Override
    public /*override*/ double getDeltaDirection(final IProgressInformation/*| null*/element) {
        if (element == null || !element.isRealTimeSpecified())
            return (double) 0; // on target
        final double stepsProgress;
        if (this.mentionComplexity(element))
            stepsProgress = element.getStepsProgress(Unit.COMPLEXITY);
        else
            stepsProgress = element.getStepsProgress(Unit.TIME);
        // A positive result means ahead and a negative one behind, matching the gap that
        // getProjectionRange draws.
        return stepsProgress - element.getRealTimeProgress();
    }

	/*override*/ public /*String?*/String getMessage(final IProgressInformation/*| null*/element) {
		// Checks run in a fixed order, and the first one that applies wins; null means the normal
		// progress text should be shown.
		if (element == null) {
			return EMPTY;
		}
		if (!this.hasUnitsConfigured()) {
            return "Complexity Attribute Not Defined";
        }
        if (element.getCount() == 0) {
            return "No Work";
        }
        // Missing estimates matter only while some items are open, so a fully closed set gets no
        // estimate warning.
        if (element.getOpenCount() > 0) {
            if (element.getEstimatedCount(Unit.TIME) + element.getEstimatedCount(Unit.COMPLEXITY) == 0) {
                return "No Work Estimated";
            }
        }
		return null; // no message set
	}

	@Override
	/*override*/ public /*String*/String getQualityText(final IProgressInformation/*| null*/element) {
		String result = "--"; //$NON-NLS-$
		// Stays "--" for a null element, an empty element or one whose work is all done.
		if (element != null && element.getCount() != 0 && !element.isAllWorkDone()) {
            final double value;
			final int estimatedCountComplexity = element.getEstimatedCount(Unit.COMPLEXITY);
			final int estimatedCountTime = element.getEstimatedCount(Unit.TIME);
            // XOR: when exactly one unit has estimated items, only that unit's quality counts,
            // scaled to a percentage.
            if ((estimatedCountComplexity == 0) ^ (estimatedCountTime == 0)) {
                // take the one which has some value
                value = (estimatedCountComplexity != 0 ? element.getQualityOfPlanning(Unit.COMPLEXITY) : element.getQualityOfPlanning(Unit.TIME)) * 100.0;
            } else {
                // Both or neither unit estimated: the mean of the two qualities as a percentage,
                // e.g. 0.6 and 0.8 give 70.
                value = (element.getQualityOfPlanning(Unit.COMPLEXITY) + element.getQualityOfPlanning(Unit.TIME)) * 50.0; // num * 100.0 / 2
            }
			result = NLS.bind("${0}%", JSMath.round(value));
		}
		// The label prefix is applied even to the "--" placeholder.
		if (this._showLabels) {
			result = NLS.bind("Estimated: ${0}", result);
        }
		return result;
	}

	/*override*/ public /*String*/ String getProgressText(final IProgressInformation/*?*/ element) {
		if (element == null) {
			return "--"; //$NON-NLS$
		}
        String complexityPart = null;
        String timePart = null;
        // A duration-typed complexity is shown in hours; otherwise done and total are printed as
        // whole step counts followed by the configured complexity unit, e.g. "3/5 " plus that
        // unit.
        if (this.mentionComplexity(element)) {
        	if (fComplexityType.equals(WorkItemAttributeType.DURATION.name())) {
        		 final String done = this._toHours(element.getStepsDone(Unit.COMPLEXITY));
                 final String total = this._toHours(element.getSteps(Unit.COMPLEXITY));
        		 complexityPart = NLS.bind("${0}/${1} ${2}", done, new Object[] {total, this.getUnitsShortLabel(Unit.COMPLEXITY)}); //$NON-NLS$ //$NON-NLS-1$
			} else {
				final long done = element.getStepsDone(Unit.COMPLEXITY);
                final long total = element.getSteps(Unit.COMPLEXITY);
        		 complexityPart = NLS.bind("${0}/${1} ${2}", done, new Object[] {total, this.getUnitsShortLabel(Unit.COMPLEXITY)}); //$NON-NLS$ //$NON-NLS-1$
			}
        }
        // Time is shown only when it has total steps, unlike complexity, which can be forced on by
        // the top-level flag.
        if (element.getSteps(Unit.TIME) > 0) {
            final String done = this._toHours(element.getStepsDone(Unit.TIME));
            final String total = this._toHours(element.getSteps(Unit.TIME));
            timePart = NLS.bind("${0}/${1} ${2}", done, new Object[] {total, this.getUnitsShortLabel(Unit.TIME)}); //$NON-NLS$ //$NON-NLS-1$
        }
        // XOR picks the single available part; both parts are joined with " | "; with neither,
        // "--" is returned.
        if ((complexityPart != null) ^ (timePart != null)) {
            // only one part is available
            return complexityPart != null ? complexityPart : timePart;
        }
        else if ((complexityPart != null) && (timePart != null)) {
        	return NLS.bind("${0} | ${1}", complexityPart, timePart); //$NON-NLS$ //$NON-NLS-1$
        }
        return "--"; //$NON-NLS$
	}

	/*override*/ public /*String*/ String getTooltipText(final IProgressInformation/*?*/ element) {
		if (element == null) {
			return "";
		}
        final JSArray<String> lines = JSArray.create();
        lines.push(NLS.bind("<span class=\"header\">${0}</span>", "Progress Report")); //$NON-NLS$
        // Appends the rows built from getAllDescriptions to the header line; the lines are joined
        // with newlines inside a styled div.
        this.renderDescriptionsAsTable(new JSArray(this.getAllDescriptions(element)), lines);
        return JSStrings.substitute("<div class=\"com-ibm-team-apt-progressTooltip\">${0}</div>", lines.join("\n")); //$NON-NLS$ //$NON-NLS$
    }
    
    /**
     * Row order: complexity done and expected, time done and expected, quality per unit, then item
     * counts. Expected rows are skipped when there is no real-time data, because they come back
     * null.
     */
    public /*override*/ IProgressLabelProvider.IDescription[] getAllDescriptions(final IProgressInformation/*?*/ element) {
        final JSArray<IProgressLabelProvider.IDescription> result = new JSArray<IProgressLabelProvider.IDescription>();
        if (element != null) {
            if (this.mentionComplexity(element)) {
                pushIfNotNull(result, this.getWorkProgressTextForUnit(Unit.COMPLEXITY, element));
                pushIfNotNull(result, this.getWorkExpectedTextForUnit(Unit.COMPLEXITY, element));
            }
            pushIfNotNull(result, this.getWorkProgressTextForUnit(Unit.TIME, element));
            pushIfNotNull(result, this.getWorkExpectedTextForUnit(Unit.TIME, element));
            if (this.mentionComplexity(element))
                pushIfNotNull(result, this.getQualityTextForUnit(Unit.COMPLEXITY, element));
            pushIfNotNull(result, this.getQualityTextForUnit(Unit.TIME, element));
            final Description desc = new Description();
            desc.label = "Items Completed:"; //$NON-NLS$
            // Labels are switched off so that getOpenCloseText returns only the bare percentage
            // inside this row's parentheses; the finally block restores the flag even if binding
            // throws.
            final boolean oldShowLabel = this._showLabels;
            this._showLabels = false;
            try {
                desc.value = NLS.bind("${0} of ${1} (${2})"//$NON-NLS$
                        , element.getCloseCount(), new Object[] {element.getCount(), this.getOpenCloseText(element)}
                );
            } finally {
                this._showLabels = oldShowLabel;
            }
            pushIfNotNull(result, desc);
        }
        return (IProgressLabelProvider.IDescription[])result.toArray();
    }

    @Override
    public /*override*/ String getOpenCloseText(final IProgressInformation/*?*/ element) {   
        String result = "--"; //$NON-NLS$
        if (element != null) {
            // The closed ratio is rounded as a percentage; for example, 0.456 gives "46%".
            result = NLS.bind("${0}%", JSMath.round((element.getClosedRatio() * 100.0))); //$NON-NLS$ //$NON-NLS$
        }
        if (this._showLabels) {
            result = NLS.bind("Closed: ${0}", result); //$NON-NLS$
        }
        return result;
    }
    
    /**
     * Returns null when units are configured; otherwise it returns the header and the instructions
     * joined with HTML line breaks.
     */
    public /*override*/ /*String?*/String getConfigurationMissingMessage() {
        if (!this.hasUnitsConfigured()) {
            final JSArray<String> lines = JSArray.create();
            lines.push(JSStrings.substitute("<span class=\"header\">${0}</span>", "Missing Configuration")); //$NON-NLS$ //$NON-NLS$
            lines.push("Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity.");
            return lines.join(("<br />"));
        }
        return null;
    }
    
    private boolean hasUnitsConfigured() {
        // Both fields come from getParameterValue with a non-null default.
        if (this.fComplexityLabel != null && this.fComplexityUnit != null) {
            return true;
        }
        return false;
    }
   
    private boolean mentionComplexity(final IProgressInformation/*| null*/element) {
        // The element is read only when the top-level flag is off; complexity is then mentioned
        // only if its total steps are positive.
        if (!this.fForTopLevelWorkItemType && element.getSteps(Unit.COMPLEXITY) <= 0) {
            return false;
        }
        return true;
    }
    
    protected /*Description*/Description getQualityTextForUnit(final Unit unit, final IProgressInformation/*| null*/element) {
        final Description desc = new Description();
        desc.label = NLS.bind("Items with '${0}':" // 
               , this.getUnitsLabel(unit) //
        );
        // The value text comes from the base class's per-unit quality computation.
        desc.value = this._getQualityTextForUnit(unit, element);
        return desc;
    }
   
    protected /*Description*/Description getWorkProgressTextForUnit(final Unit unit, final IProgressInformation/*| null*/element) {
        final Description desc = new Description();
        desc.label = NLS.bind("${0} Done:", this.getUnitsLabel(unit)); //$NON-NLS$
        // The attribute type decides the format for either unit: duration shows both units in
        // hours, while other types format each unit through formatByUnit.
        if (fComplexityType.equals(WorkItemAttributeType.DURATION.name())) {
        	desc.value = NLS.bind("${0} of ${1} (${2}%)" // 
        			, this._toHours(element.getStepsDone(unit)) //
        			, new Object[] {
    	               this._toHours(element.getSteps(unit)) //
    	               , JSMath.round((element.getStepsProgress(unit) * 100.0)) //
    				});
		} else {
			desc.value = NLS.bind("${0} of ${1} (${2}%)", formatByUnit(unit, element.getStepsDone(unit)), new Object[] {formatByUnit(unit,element.getSteps(unit)), JSMath.round(element.getStepsProgress(unit)*100.0)});
		}
        return desc;
    }

    protected /*Description*/Description/*?*/ getWorkExpectedTextForUnit(final Unit unit, final IProgressInformation/*| null*/element) {
        // Returns null without real-time progress; the sign of the delta direction chooses ahead,
        // behind or on time.
        if (element != null && element.isRealTimeSpecified()) {
            final double dir = this._getDeltaDirectionForUnit(unit, element);
            final String pattern;
            if (dir > 0.0)
                pattern = "Ahead by ${0}${1}";
            else if (dir < 0.0)
                pattern = "Behind by ${0}${1}";
            else
                pattern = "On Time"; //$NON-NLS$
            final Description desc = new Description();
            desc.label = NLS.bind
                    ( "Expected ${0}:", this.getUnitsLabel(unit) //$NON-NLS$ 
                    );
            if (fComplexityType.equals(WorkItemAttributeType.DURATION.name())) {
                // In hours the delta magnitude is not rounded first, while the other branch rounds
                // it before formatting.
                final String message = NLS.bind(pattern, this._toHours(JSMath.abs(element.getStepsDoneDelta(unit))), new Object[]{this.getUnitsShortLabel(unit)});
            	// The value reads as the expected amount followed by the ahead, behind or on-time
            	// message in parentheses.
            	desc.value = JSStrings.substitute("${0} (${1})", new Object[]{ //$NON-NLS$
                			  this._toHours(element.getStepsDoneExpected(unit)) //
                             , message //
                     	});
            }else {
            	final String message = NLS.bind(pattern, formatByUnit(unit, JSMath.round(JSMath.abs(element.getStepsDoneDelta(unit)))), new Object[]{this.getUnitsShortLabel(unit)});
            	desc.value = JSStrings.substitute("${0} (${1})", new Object[]{ //$NON-NLS$
                        formatByUnit(unit, element.getStepsDoneExpected(unit)) //
                        , message //
                });
			}
            return desc;
        }
        return null;
    }

	/**
	 * Time goes through the hours formatter and complexity through the base class's number
	 * formatter; any other unit falls back to the plain number text.
	 */
	private String formatByUnit(Unit unit, double value) {
		switch(unit) {
		case TIME:
			return this._toHours(value);
		case COMPLEXITY:
			return this._format(value);
		default:
			return String.valueOf(value);
		}
	}

    public /*override*/ /*String*/String getUnitsLabel(final Unit unit) {
        // Time is always labelled "Hours"; complexity uses the configured label, which is empty
        // when the option is absent.
        return unit == Unit.COMPLEXITY ? this.fComplexityLabel: "Hours"; //$NON-NLS$
    }

    public /*override*/ /*String*/String getUnitsShortLabel(final Unit unit) {
        return unit == Unit.COMPLEXITY ? this.fComplexityUnit : "hrs"; //$NON-NLS$
    }

    @Override
    public /*override*/ Unit/*|null*/getSizingUnit() {
        // Every call throws, so callers must not ask this provider for a sizing unit.
        throw new RuntimeException("not supported");
    }
   
    /**
     * Lets descriptions that can be null be collected without gaps in the result.
     */
    private static <T> void pushIfNotNull(final JSArray<T> array, final T/*?*/element) {
        if (element != null) {
            array.push(element);
        }
    }
  
    /**
     * Sum divided by count; callers here always pass two values, which gives their arithmetic
     * mean.
     */
    private static double avg(final double ... values) {
        double result = 0;
        for (int i = 0; i < values.length; i++) {
            result += values[i];
        }
        return result / values.length;
    }

}
