/*
 * Turns plan progress figures measured in complexity units into status messages, a short progress
 * string and labelled tooltip rows. The attribute label and unit suffix are read once from the
 * constructor options, and every public method first checks them through hasUnitsConfigured,
 * falling back to the missing-configuration text when either is absent. Each row builder produces
 * one Description, and getAllDescriptions and getTooltipText gather them in the same order: points
 * done, points expected, time rows only when time steps exist, then items estimated and items
 * completed.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;

/**
 * A progress indicator using complexity points.
 * The complexity points consumed (done), expected and how accurate the estimates were are shown.
 * The user has to configure which work item attribute stands for complexity and which label / suffix to use.
 */
public class StoryPointProgressLabelProvider extends AbstractProgressLabelProvider implements IProgressLabelProvider {

    private String __complexityUnit;       // The suffix of the unit; e.g. "points" or "USD"
    private String __complexityLabel;      // The label of the complexity attribute; e.g. "Story-points" or "Cost"

    /**
     * With null options both fields stay null, so the provider reports itself as unconfigured
     * everywhere.
     */
    public StoryPointProgressLabelProvider(AbstractProgressLabelProvider.LabelProviderOptions options) {
        super(options);
        if (options != null) {
            this.__complexityLabel = options.getParameter.getParameter("complexityLabel");
            this.__complexityUnit = options.getParameter.getParameter("complexityUnit");
        }
    }

    /**
     * Only null counts as missing, so an empty label or unit still passes as configured.
     */
    private boolean hasUnitsConfigured() {
        if (this.__complexityUnit == null || this.__complexityLabel == null) {
            return false;
        }
        return true;
    }

    /*
     * @see com.ibm.team.apt.api.common.planning.IProgressLabelProvider#getSizingUnit()
     */
    @Override
    public IProgressInformation.Unit getSizingUnit() {
        return IProgressInformation.Unit.COMPLEXITY;
    }

    /**
     * A null result means there is no special state to report. The configuration check comes
     * first, so an unconfigured provider never reaches "Computing..." even for a null element. An
     * empty plan is tested before the estimate check, so zero items always gives "No Work".
     */
    public String getMessage(IProgressInformation element) {
        if (hasUnitsConfigured()) {
            if (element != null) {
                if (element.getCount() == 0) {
                    return "No Work";
                } else if (element.getEstimatedCount(IProgressInformation.Unit.COMPLEXITY) == 0 && element.getOpenCount() > 0) {
                    return "No Work Estimated";
                }
            } else {
                return "Computing...";
            }
        } else {
            return "Complexity Attribute Not Defined";
        }
        return null;
    }

    /**
     * Builds done/total plus the unit, for example 5 done of 13 with unit "points" gives "5/13
     * points", or "Progress: 5/13 points" when labels are shown. Unlike the row builders, the
     * numbers are inserted without _format, and element is not checked for null.
     */
    public String getProgressText(IProgressInformation element) {
        String result = JSStrings.substitute("${0}/${1} ${2}",
                new Object[] { element.getStepsDone(IProgressInformation.Unit.COMPLEXITY),
                        element.getSteps(IProgressInformation.Unit.COMPLEXITY), this._getComplexityUnit() });
        if (this._showLabels) {
            result = JSStrings.substitute("Progress: ${0}", new Object[] { result });
        }
        return result;
    }

    /**
     * Returns null when unconfigured. Otherwise it keeps only the non-null rows, so a finished
     * plan drops the expected and estimated rows.
     */
    public IDescription[] getAllDescriptions(IProgressInformation element) {

        if (!hasUnitsConfigured()) {
            return null;
        }

        JSArray<Description> descriptions = new JSArray<Description>();

        // Point related
        Description description = getComplexityUnitsCompletedText(element);
        if (description != null) {
            descriptions.push(description);
        }
        description = getComplexityUnitsExpectedText(element);
        if (description != null) {
            descriptions.push(description);
        }
        // Time related (if available)
        if (element.getSteps(IProgressInformation.Unit.TIME) != 0) {
            description = getWorkCompletedText(element);
            if (description != null) {
                descriptions.push(description);
            }
            description = getWorkExpectedText(element);
            if (description != null) {
                descriptions.push(description);
            }
        }
        // Planning quality
        description = getItemsEstimatedText(element);
        if (description != null) {
            descriptions.push(description);
        }
        description = getItemsCompletedText(element);
        if (description != null) {
            descriptions.push(description);
        }
        return (IDescription[]) descriptions.toArray();
    }

    /**
     * Returns the header and the instruction joined by HTML line breaks, or null once both label
     * and unit are set.
     */
    public String getConfigurationMissingMessage() {
        if (!hasUnitsConfigured()) {
            JSArray<String> lines = JSArray.<String> create();
            lines.push("<span class=\"header\">Missing Configuration</span>");
            lines.push("Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity.");
            return lines.join("<br />");
        }
        return null;
    }

    /**
     * Pushes the same row sequence as getAllDescriptions, without dropping null rows. The report
     * is then rendered as a table under a header and wrapped in the tooltip div.
     */
    public String getTooltipText(IProgressInformation element) {
        if (hasUnitsConfigured()) {
            JSArray<IProgressLabelProvider.IDescription> descriptions = new JSArray<IDescription>();
            descriptions.push(getComplexityUnitsCompletedText(element));
            descriptions.push(getComplexityUnitsExpectedText(element));
            if (element.getSteps(IProgressInformation.Unit.TIME) != 0) {
                descriptions.push(getWorkCompletedText(element));
                descriptions.push(getWorkExpectedText(element));
            }
            descriptions.push(getItemsEstimatedText(element));
            descriptions.push(getItemsCompletedText(element));
            JSArray<String> lines = JSArray.<String> create();
            lines.push("<span class=\"header\">Progress Report</span>");
            this.renderDescriptionsAsTable(descriptions, lines);
            return JSStrings.substitute("<div class=\"com-ibm-team-apt-progressTooltip\">${0}</div>", lines.join("\n"));
        } else {
            return getConfigurationMissingMessage();
        }
    }

    /**
     * @return point specific work completed text
     */
    public Description getComplexityUnitsCompletedText(IProgressInformation element) {
        // For label "Story-points" with 5 of 13 done, this gives "Story-points done:" and "5 of
        // 13", with both numbers passed through _format.
        Description description = new Description();
        description.label = JSStrings.substitute("${0} done:", new Object[] { this._getComplexityLabel() });
        description.value = JSStrings.substitute("${0} of ${1}",
                new Object[] { this._format(element.getStepsDone(IProgressInformation.Unit.COMPLEXITY)),
                        this._format(element.getSteps(IProgressInformation.Unit.COMPLEXITY)) });
        return description;
    }

    /**
     * @return point specific expected work, or null if no real time is specified or all work is done
     */
    public Description getComplexityUnitsExpectedText(IProgressInformation element) {
        // Without real time there is no expected value to compare against, and once all work is
        // done the comparison is no longer shown.
        if (element.isRealTimeSpecified() && !element.isAllWorkDone()) {
            // The sign alone picks the wording. The size of the gap comes from getStepsDoneDelta,
            // rounded to two decimals and then made positive.
            double dir = this.getDeltaDirection(element);
            String deltaMessage = dir > 0 ? "Ahead by ${0} ${1}" : (dir < 0 ? "Behind by ${0} ${1}" : "On track");
            // Example: a delta of -1.234 with a negative direction gives "Behind by 1.23 points".
            // "On track" has no placeholders, so the arguments are ignored in that case.
            String delta = JSStrings.substitute(deltaMessage,
                    new Object[] { JSMath.abs(this._round(element.getStepsDoneDelta(IProgressInformation.Unit.COMPLEXITY), 2)), this._getComplexityUnit() });
            Description description = new Description();
            description.label = JSStrings.substitute("Expected ${0}:", new Object[] { this._getComplexityLabel() });
            // The expected value is rounded to a whole number, so 6.6 expected gives "7 (Behind by
            // 1.23 points)".
            description.value = JSStrings.substitute("${0} (${1})", new Object[] { JSMath.round(element.getStepsDoneExpected(IProgressInformation.Unit.COMPLEXITY)), delta });
            return description;
        }
        return null;
    }

    public Description getItemsEstimatedText(IProgressInformation element) {
        if (!element.isAllWorkDone()) {
            Description description = new Description();
            description.label = "Items estimated:";
            description.value = JSStrings.substitute(
                    "${0}%", new Object[] { JSMath.round(element.getQualityOfPlanning(IProgressInformation.Unit.COMPLEXITY) * 100.0) });
            return description;
        }
        return null;
    }

    /**
     * Always returns a row, but its value stays unset when the provider is unconfigured.
     */
    public Description getItemsCompletedText(IProgressInformation element) {
        Description description = new Description();
        description.label = "Items completed:";
        if (hasUnitsConfigured()) {
            if (!element.isAllWorkDone()) {
                // Example: 3 of 12 items closed with ratio 0.25 gives "3 out of 12 (25%)".
                description.value = JSStrings.substitute(
                        "${0} out of ${1} (${2}%)", new Object[] { element.getCloseCount(), element.getCount(), JSMath.round(element.getClosedRatio() * 100) });
            } else {
                // With all work done, the literal "All" and a fixed 100 replace the counts and the
                // ratio.
                description.value = JSStrings.substitute("${0} out of ${1} (${2}%)", new Object[] { "All", element.getCount(), 100 });
            }
        }
        return description;
    }

    /*
     * @see com.ibm.team.apt.api.common.planning.IProgressLabelProvider#getUnitsLabel(com.ibm.team.apt.api.common.planning.IProgressInformation.Unit)
     */
    public String getUnitsLabel(IProgressInformation.Unit unit) {
        if (hasUnitsConfigured()) {
            return this._getComplexityLabel();
        } else {
            // Returns the same instruction text as getConfigurationMissingMessage, but without the
            // header line.
            return "Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity.";
        }
    }

    /*
     * @see com.ibm.team.apt.api.common.planning.IProgressLabelProvider#getUnitsShortLabel(com.ibm.team.apt.api.common.planning.IProgressInformation.Unit)
     */
    public String getUnitsShortLabel(IProgressInformation.Unit unit) {
        if (hasUnitsConfigured()) {
            return this._getComplexityUnit();
        } else {
            return "Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity.";
        }
    }

    /**
     * Does simple rounding to the requested number of digits
     *
     * @param d The number to be rounded
     * @param digits The digit the rounding operation should be applied to
     * @returns the resulting number
     */
    private double _round(double d, int digits) {
        // Scales the number so the wanted digit sits before the decimal point, rounds it, then
        // scales back. For example, 1.236 with 2 digits gives 123.6, which rounds to 124 and then
        // becomes 1.24.
        double fac = JSMath.pow(10, digits);
        return JSMath.round(d * fac) / fac;
    }


    /**
     * Tries to get whatever current complexity label is set ...
     * 
     * @returns the label or the empty string if no "points" are there
     */
    protected String _getComplexityLabel() {
        // The empty-string fallback keeps the message templates from receiving null.
        return this.__complexityLabel != null ? this.__complexityLabel : "";
    }

    /**
     * Tries to get whatever current complexity unit is set ...
     * 
     * @returns the unit or the empty string if no "points" are there
     */
    protected String _getComplexityUnit() {
        return this.__complexityUnit != null ? this.__complexityUnit : "";
    }
}
