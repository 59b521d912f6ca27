/*
 * A duration attribute part for time spent. When the project's progress mode is TimeSpent it acts
 * like the base part. Otherwise it still stores time spent but shows and edits time remaining:
 * reads convert spent to remaining with PlanDuration, and writes convert remaining back to spent
 * against the effective estimate. Listeners on the estimate and corrected-estimate attributes keep
 * those inputs current. statusCheck runs after every change and flags a remaining time above the
 * estimate.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.planning.ProgressMode;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.PlanDuration;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.ui.internal.common.util.SimpleDurationFormat;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;

/**
 * A specialized Duration part for the time spent attribute. Outside the TimeSpent progress mode
 * it shows and edits the time remaining instead.
 */
public class TimeSpentAttributePart extends DurationAttributePart {
    private static final String ESTIMATE_ATTRIBUTE_ID = "duration"; //$NON-NLS-1$
    private static final String CORRECTED_ESTIMATE_ATTRIBUTE_ID = "correctedEstimate"; //$NON-NLS-1$

    private AttributeValue fEstimate;
    private AttributeValue fCorrectedEstimate;
    /**
     * Assumed true until withProjectConfiguration reads the project's progress mode.
     */
    private boolean fUsesTimeSpent = true;

    public TimeSpentAttributePart(AbstractAttributePart_Params params) {
        super(params);
    }

    protected void estimateAttributeChanged(ItemProxy.ItemProxyCallbackParameters params) {
        this.fEstimate = getAttributeValue(getEstimatePath());
        if (fUsesTimeSpent) {
            // Recalculate based on this new estimate
            setAttributeValue(fAttributeId, getAttributePath(), fValue);
        }
    }

    protected void correctedEstimateAttributeChanged(ItemProxy.ItemProxyCallbackParameters params) {
        this.fCorrectedEstimate = getAttributeValue(getCorrectedEstimatePath());
        if (fUsesTimeSpent) {
            // Recalculate based on this new corrected estimate
            setAttributeValue(fAttributeId, getAttributePath(), fValue);
        }
    }

    @Override
    protected void attributeChanged(ItemProxy.ItemProxyCallbackParameters params) {
        super.attributeChanged(params);
        // Runs after the superclass so that its error, when raised, takes precedence over the
        // status the widget set.
        statusCheck();
    }

    @Override
    protected void internalChanged(AttributeValue oldValue, AttributeValue newValue) {
        super.internalChanged(oldValue, newValue);
        statusCheck();
    }

    @Override
    protected void withProjectConfiguration(ProjectConfiguration projectConfiguration) {
        // The mode flag and both estimates are set before the superclass call, because the value
        // conversions depend on them.
        fUsesTimeSpent = projectConfiguration.getProgressMode() == ProgressMode.TimeSpent;
        this.fEstimate = getAttributeValue(getEstimatePath());
        // Listens on the estimate's "id" sub-path and names the handler method by string.
        attachListener((String[]) JSArrays.concat(getEstimatePath(), "id", new String[0]), "estimateAttributeChanged"); //$NON-NLS-1$ //$NON-NLS-2$
        this.fCorrectedEstimate = getAttributeValue(getCorrectedEstimatePath());
        attachListener((String[]) JSArrays.concat(getCorrectedEstimatePath(), "id", new String[0]), "correctedEstimateAttributeChanged"); //$NON-NLS-1$ //$NON-NLS-2$
        super.withProjectConfiguration(projectConfiguration);
        statusCheck();
    }

    @Override
    protected AttributeValue massageReadAttributeValue(AttributeValue value, String[] path) {
        // Only this part's own attribute path is converted. Other paths, such as the estimate
        // reads, pass through untouched.
        if (!fUsesTimeSpent && isSamePath(path, getAttributePath())) {
            // TimeRemaining = Estimate - TimeSpent
            AttributeValue result = new AttributeValue();
            result.label = value.label;
            IDuration timeSpent = DurationUtil.getDuration(value);
            IDuration estimate = DurationUtil.getDuration(fEstimate);
            IDuration correctedEstimate = DurationUtil.getDuration(fCorrectedEstimate);
            // Only the id changes to the remaining milliseconds. The label still carries the
            // time-spent text.
            PlanDuration planDuration = new PlanDuration(estimate.getMilliseconds(), correctedEstimate.getMilliseconds(), timeSpent.getMilliseconds(), false);
            result.id = String.valueOf(planDuration.getTimeRemaining().getMilliseconds());
            return result;
        }
        return value;
    }

    @Override
    protected AttributeValue massageWriteAttributeValue(String attributeId, String[] path, AttributeValue value) {
        // Only specified values are converted, so an empty entry passes through unchanged. The
        // attribute id is compared by reference.
        if (!fUsesTimeSpent && attributeId == fAttributeId && isSamePath(path, getAttributePath()) && DurationUtil.isSpecified(value)) {
            // TimeSpent = Estimate - TimeRemaining
            AttributeValue result = new AttributeValue();
            IDuration timeRemaining = DurationUtil.getDuration(value);
            IDuration effectiveEstimate = getEffectiveEstimate();
            // A time remaining greater than the estimate is stored as an encoded invalid value
            if (effectiveEstimate.getMilliseconds() < timeRemaining.getMilliseconds()) {
                result.id = String.valueOf(PlanDuration.encodeInvalidTimeRemaining(timeRemaining.getMilliseconds()));
                result.label = "InvalidTimeRemaining"; //$NON-NLS-1$
            } else {
                long timeSpentMillis = effectiveEstimate.getMilliseconds() - timeRemaining.getMilliseconds();
                result.id = String.valueOf(timeSpentMillis);
                number.FormatOptions options = new number.FormatOptions();
                // Up to 20 decimal places keep fractional hours from being rounded off in the
                // label.
                options.places = 20;
                result.label = number.format(fDurationFormat.convertToUnit(new Duration(timeSpentMillis), SimpleDurationFormat.DurationUnit.Hours), options);
            }
            return result;
        }
        return value;
    }

    /**
     * Returns the CorrectedEstimate if it is set, otherwise Estimate
     */
    private IDuration getEffectiveEstimate() {
        if (DurationUtil.isSpecified(this.fCorrectedEstimate)) {
            return DurationUtil.getDuration(this.fCorrectedEstimate);
        }
        return DurationUtil.getDuration(this.fEstimate);
    }

    private void statusCheck() {
        if (fUsesTimeSpent) {
            return;
        }
        IDuration timeRemaining = DurationUtil.getDuration(this.fValue);
        IDuration effectiveEstimate = getEffectiveEstimate();
        if (effectiveEstimate.getMilliseconds() < timeRemaining.getMilliseconds()) {
            fWidget.setStatus(new Status(Severity.ERROR, "Time Remaining cannot be greater than the Estimate")); //$NON-NLS-1$
        } else if (DurationUtil.isValid(this.fValue)) {
            fWidget.setStatus(Status.OK_STATUS);
        }
    }

    private String[] getEstimatePath() {
        return new String[] { "attributes", ESTIMATE_ATTRIBUTE_ID }; //$NON-NLS-1$
    }

    private String[] getCorrectedEstimatePath() {
        return new String[] { "attributes", CORRECTED_ESTIMATE_ATTRIBUTE_ID }; //$NON-NLS-1$
    }

}
