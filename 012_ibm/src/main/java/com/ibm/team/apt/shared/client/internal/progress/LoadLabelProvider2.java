/*
 * Turns an IProgressInformation snapshot into work-load text for a plan view: a short status
 * message, an inline string comparing estimated time left against available time left, and tooltip
 * or description rows built from labelled Description objects. Time values arrive in milliseconds
 * and pass through the inherited _toHours before display, while wording comes from the load_
 * entries of ProgressMessages. The protected calculation methods turn the same two quantities into
 * bar ranges and a direction sign, and _getProjectionRangeForUnit relies on both
 * _getDoneRangeForUnit and _getDeltaDirectionForUnit.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;

public class LoadLabelProvider2 extends AbstractProgressLabelProvider implements IProgressLabelProvider
{
    /**
     * Returned by getUnitsLabel whatever unit is passed, because this provider sizes only in time;
     * the raw figures it reads are milliseconds even though the text shows hours.
     */
    public final static String SIZE_UNIT_LABEL = "milliseconds";

    public LoadLabelProvider2(LabelProviderOptions options)
    {
        super(options);
    }

    @Override
    public Unit getSizingUnit()
    {
        // Fixing sizing to TIME matches the Unit.TIME argument used by every getStepsLeft,
        // getEstimatedCount and getQualityOfPlanning call below.
        return Unit.TIME;
    }
    
    @Override
    public String getUnitsLabel(Unit unit)
    {
        return SIZE_UNIT_LABEL;
    }

    @Override
    public String getUnitsShortLabel(Unit unit)
    {
        return "ms";
    }

    @Override
    public String getMessage(IProgressInformation element)
    {
        // The checks run in order and the first match wins: null means data is still being
        // computed, then no available time, then no items at all, then open items lacking time
        // estimates. Null is returned when none of these states apply.
        if (element == null)
        {
            return ProgressMessages.load_computing; 
        }
        else if (element.getRealTimeLeft() <= 0)
        {
            return ProgressMessages.load_noWorkTimeLeft;
        }
        else if (element.getCount() == 0)
        {
            return ProgressMessages.load_noWork;
        }
        else if (element.getEstimatedCount(Unit.TIME) == 0 && element.getOpenCount() > 0)
        {
            return ProgressMessages.load_noWorkEstimated;
        }
        
        return null;
    }
    
    @Override
    public String getProgressText(IProgressInformation element)
    {
        // Builds estimated/available, then an optional signed difference, then the hours suffix
        // and caveat. For example, 30 hours estimated against 20 available gives a negative diff,
        // so the difference goes in a behind span; a positive diff gets the ahead class and an
        // explicit plus sign.
        String result = "";
        if (element != null) 
        {
            result += this._toHours(element.getStepsLeft(Unit.TIME));
            result += "/";
            result += this._toHours(element.getRealTimeLeft());
            
            // Available minus estimated, so a negative value means more work is estimated than
            // time is left.
            long diff = element.getRealTimeLeft() - element.getStepsLeft(Unit.TIME);
            // The difference part is left out whenever diff converts to "0" hours, including
            // differences too small to show in hours.
            if (this._toHours(diff) != "0")
            {
                result += " | ";
                result += "<span class=\"" + ((diff < 0) ? "behind" : "ahead") + "\">";
                if (diff > 0) result += "+";
                result += this._toHours(diff);
                result += "</span>";
            }
    
            result += ProgressMessages.load_ProgressHours;
            result += " (" + ProgressMessages.load_ProgressMayNotCalculate + ")";
        }
        else 
        {
            result += ProgressMessages.load_ProgressNone;
        }
        // Wrapping happens after both branches, so the dash shown for a null element also gets the
        // Load prefix.
        if (this._showLabels) 
        {
            result = NLS.bind(ProgressMessages.load_ProgressLabel, result);
        }
        return result;
    }

    @Override
    public String getTooltipText(IProgressInformation element)
    {
        
        // Row order here sets the order of table rows below the header line; the two work getters
        // are not called here.
        var descriptions = new JSArray<IDescription>();

        descriptions.push(this.getTotalHoursAvailableText(element));
        descriptions.push(this.getTotalHoursEstimatedText(element));
        descriptions.push(this.getOverbookedHoursText(element));
        descriptions.push(this.getItemsEstimatedText(element));
        descriptions.push(this.getQualityOfPlanningText(element));
        descriptions.push(this.getDisclaimer());
        
        var lines = JSArray.<String>create();
        lines.push("<span class=\"header\">" + ProgressMessages.load_tooltipTitle + "</span>");
        
        this.renderDescriptionsAsTable(descriptions, lines);
        
        // The rendered lines are joined with newlines and inserted as ${0} into the outer tooltip
        // div.
        return JSStrings.substitute("<div class=\"com-ibm-team-apt-progressTooltip\">${0}</div>",
            lines.join("\n")
        );
    }

    @Override
    public String getConfigurationMissingMessage()
    {
        return null;
    }

    //
    // Building Components
    //
    
    @Override
    public IDescription[] getAllDescriptions(IProgressInformation element)
    {
        
        // Each getter result is added only when non-null. Because both work getters return null,
        // the list holds the available, estimated, item and quality rows, the overbooked row only
        // when the delta direction is negative, and the disclaimer last.
        var descriptions = new JSArray<Description>();
        
        var description = this.getWorkCompletedText(element);
        if (description != null)
        {
            descriptions.push(description);
        }

        description = this.getWorkExpectedText(element);
        if (description != null)
        {
            descriptions.push(description);
        }
        
        description = this.getTotalHoursAvailableText(element);
        if (description != null)
        {
            descriptions.push(description);
        }

        description = this.getTotalHoursEstimatedText(element);
        if (description != null)
        {
            descriptions.push(description);
        }

        description = this.getOverbookedHoursText(element);
        if (description != null)
        {
            descriptions.push(description);
        }

        description = this.getItemsEstimatedText(element);
        if (description != null)
        {
            descriptions.push(description);
        }

        description = this.getQualityOfPlanningText(element);
        if (description != null)
        {
            descriptions.push(description);
        }

        descriptions.push(this.getDisclaimer());
        
        return (IDescription[]) descriptions.toArray();
    }

    public Description getTotalHoursAvailableText(IProgressInformation element)
    {
        var description = new Description();

        description.label = ProgressMessages.load_tooltipTotalHoursAvailableLabel;
        description.value = this._toHours(element.getRealTimeLeft());

        return description;
    }
    
    public Description getTotalHoursEstimatedText(IProgressInformation element)
    {
        var description = new Description();

        description.label = ProgressMessages.load_tooltipTotalHoursEstimatedLabel;
        description.value = this._toHours(element.getStepsLeft(Unit.TIME));
        
        return description;
    }
    
    public Description getOverbookedHoursText(IProgressInformation element)
    {
        var description = new Description();
        
        // Built only when the inherited getDeltaDirection is negative. The value is estimated
        // minus available, the positive size of the shortfall: 30 hours estimated and 20 available
        // gives 10.
        if (this.getDeltaDirection(element) < 0)
        {
            description.label = ProgressMessages.load_tooltipOverbookedByLabel;
            description.value = NLS.bind(ProgressMessages.load_tooltipOverbookedByValue, this._toHours(element.getStepsLeft(Unit.TIME) - element.getRealTimeLeft()));

            return description;
        }
        
        return null;
    }

    public Description getItemsEstimatedText(IProgressInformation element) 
    {
        var description = new Description();

        description.label = ProgressMessages.load_tooltipItemsEstimatedLabel;
        // Fills the three placeholders in order: time-estimated item count, open item count, and
        // quality of planning as a whole percentage, so 0.456 becomes 46.
        description.value = NLS.bind(ProgressMessages.load_tooltipItemsEstimatedValue
            , element.getEstimatedCount(Unit.TIME)
            , element.getOpenCount()
            , JSMath.round(element.getQualityOfPlanning(Unit.TIME) * 100));

        return description;
    }

    public Description getQualityOfPlanningText(IProgressInformation element)
    {
        var description = new Description();

        description.label = ProgressMessages.load_tooltipQualityOfPlanningLabel;
        var value = element.getQualityOfPlanning(Unit.TIME) * 100;
        
        var qualitativeText = "";
        
        // Bands on the scaled value: below 33 Poor, 33 up to 66 Fair, 66 up to 95 Good, 95 and
        // above Excellent; 0.7 scales to 70 and reads Good. A NaN matches no band and leaves the
        // text empty.
        if (value < 33) qualitativeText = ProgressMessages.load_tooltipQualityOfPlanningPoor;
        else if (value >= 33 && value < 66) qualitativeText = ProgressMessages.load_tooltipQualityOfPlanningFair;
        else if (value >= 66 && value < 95) qualitativeText = ProgressMessages.load_tooltipQualityOfPlanningGood;
        else if (value >= 95) qualitativeText = ProgressMessages.load_tooltipQualityOfPlanningExcellent;
        
        description.value = NLS.bind(ProgressMessages.load_tooltipQualityOfPlanningValue, qualitativeText);
        
        return description;
    }

    /**
     * Always null, so getAllDescriptions never adds a work-completed row.
     */
    public Description getWorkCompletedText(IProgressInformation element) {

        return null;
    }

    /**
     * Always null, so no expected-work row is ever added either.
     */
    public Description getWorkExpectedText(IProgressInformation element) {

        return null;
    }
    
    public Description getDisclaimer()
    {

        // A new Description with fixed text is built on each call instead of reading
        // ProgressMessages; its value is HTML containing a link.
        var description = new Description();
        description.label = "Load may not be calculated correctly.";
        description.value = "See \"<a href=\"http://support.example/docview\" target=\"_blank\">What happened to Work Load calculation in CCM 5.0.1 and 5.0.2?</a>\".";
        return description;
    }
    
    
    
    //
    // Calculations 
    //
    
    protected double[] _getDoneRangeForUnit(Unit unit, IProgressInformation element)
    {
        // Returns the filled part of the bar as a pair starting at 0. Zero available time yields
        // an empty range instead of dividing by zero.
        if (element == null || element.getRealTimeLeft() == 0)
        {
            return new double[] { 0.0, 0.0 };
        }
        else 
        {
            // The ratio is folded into 0..1: 15 hours over 20 available gives 0.75, while 30 over
            // 20 gives 1.5, inverted to about 0.667. Available time is read without the unit
            // argument.
            var stepsProgress = ((double)element.getStepsLeft(unit)) / ((double)element.getRealTimeLeft());
            if (stepsProgress > 1.0) stepsProgress = 1.0 / stepsProgress;
        
            return new double[] { 0.0, stepsProgress };
        }
    }
    
    protected double[] _getProjectionRangeForUnit(Unit unit, IProgressInformation element)
    {
        // Only an overbooked element gets a projection, covering the rest after the done range: a
        // done end of 0.667 gives the pair {0.667, 0.333}. Otherwise both entries are -1.
        if (element != null && this._getDeltaDirectionForUnit(unit, element) < 0)
        {
            var delta = this._getDoneRangeForUnit(unit, element)[1];
            return new double[] { delta, 1.0 - delta };
        }
        else 
        {
            return new double[] { -1.0, -1.0 };
        }
    }

    protected double _getDeltaDirectionForUnit(Unit unit, IProgressInformation element)
    {
        // Gives -1 when estimated time exceeds available time, 1 when it is less, and 0 when they
        // are equal or the element is null.
        return ((element == null) 
            ? 0
            : ((element != null && element.getStepsLeft(unit) != element.getRealTimeLeft()) 
                ? ((element.getStepsLeft(unit) > element.getRealTimeLeft()) ? -1 : 1)
                : 0));
    }    
    
}
