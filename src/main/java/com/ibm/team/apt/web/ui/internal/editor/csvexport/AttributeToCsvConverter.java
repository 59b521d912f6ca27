package com.ibm.team.apt.web.ui.internal.editor.csvexport;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.RankFormatter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class that converts supported attribute types into their string representations.
 */
public class AttributeToCsvConverter extends DojoObject {

	/**
	 * Sub-column counts must equal the number of cells produced by getHeaders and
	 * convertAttribute. Progress gives 4, a timespan 2, everything else 1.
	 */
	private static final int DEFAULT_NUM_COLUMNS = 1;
	private static final int NUM_TIMESPAN_COLUMNS = 2;
	private static final int NUM_PROGRESS_COLUMNS = 4;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * 1000 * 60 * 60 = 3,600,000 milliseconds.
	 */
	private static final int ONE_HOUR_IN_MILLISECONDS = 1000 * 60 * 60;

	private final IProgressInformation.Unit fComplexityUnit;
	private final String fComplexityLabel;

	public AttributeToCsvConverter(IPlanModel planModel) {
		fComplexityLabel = lookupComplexityLabel(planModel);
		// A complexity unit exists only when the plan has a complexity attribute. Otherwise it is
		// null, and the complexity cells of a progress value stay blank.
		fComplexityUnit = fComplexityLabel != null ? IProgressInformation.Unit.COMPLEXITY : null;
	}

	private String[] singleElementArray(String s) {
		return new String[] { s };
	}

	/**
	 * Converts any attribute value into its string cells.
	 * 
	 * @param attributeValue
	 *            The valid attribute that needs to be turned into a string.
	 * @param viewEntry
	 *            The {@link IViewEntry} that owns the attribute represented through the attribute
	 *            value.
	 * @param readAccessor
	 *            Access to get {@link IViewModelReader} for gathering information (like rank) about
	 *            other plan items.
	 * 
	 * @return the string version of the specified attributeValue.
	 */
	public String[] convertAttribute(IPlanModel planModel, Object attributeValue, IViewEntry<?> viewEntry, IViewModelReader readAccessor) {
		// The first matching branch wins. Timespan returns 2 cells and progress returns 4; every
		// other type returns 1, and an unsupported type gives one empty cell so the columns stay
		// aligned.
		if (dojo.isString(attributeValue)) {
			return singleElementArray((String) attributeValue);
		} else if (JSNumbers.isNumber(attributeValue)) {
			return singleElementArray(JSNumbers.toString(((Integer) attributeValue).intValue()));
		} else if (attributeValue instanceof Duration) {
			return singleElementArray(convertDuration((Duration) attributeValue));
		} else if (isBoolean(attributeValue)) {
			return convertBoolean((Boolean) attributeValue);
		}  else if (attributeValue instanceof HumanReadableNewRankingAttribute.RankInfo) {
			return singleElementArray(convertRankInfo((HumanReadableNewRankingAttribute.RankInfo) attributeValue, viewEntry, readAccessor));
		} else if (attributeValue instanceof References) {
			return singleElementArray(convertReferences((References) attributeValue));
		} else if (attributeValue instanceof Timespan) {
			return convertTimespan((Timespan) attributeValue);
		} else if (attributeValue instanceof ProgressInformation) {
			return convertProgress((ProgressInformation) attributeValue);
		} else if (attributeValue instanceof IInstant) {
			return convertInstant((IInstant)attributeValue);
		} else if (attributeValue instanceof IUIItem) {
			return singleElementArray(((IUIItem) attributeValue).getLabel());
		} else {
			// Unsupported attribute value type
			return singleElementArray(EMPTY_STRING);
		}
	}

	/**
	 * Retrieves the column labels associated with an {@link IPlanningAttribute}.
	 * 
	 * @param localizedAttributeLabel
	 *            The attribute label as displayed in the browser
	 * @param attribute
	 *            The attribute for which to calculate the column labels
	 * 
	 * @return an array containing the column labels associated with the specified
	 *         attribute.
	 */
	public String[] getHeaders(String localizedAttributeLabel, IPlanningAttribute<?> attribute) {
		PlanningAttributeType attributeType = attribute.getDescription().getAttributeType();
		// Progress is recognized by its attribute id before the type is checked. The header order
		// must match the cells of convertProgress. For example, with "Progress" and a complexity
		// label of "Points", the first header is "Progress:Completed Points".
		if (attribute.getId() == IPlanItem.PROGRESS.getId()) {
			// Without a complexity label the headings become "Total " and "Completed ".
			String complexityLabel = (fComplexityLabel != null) ? fComplexityLabel : EMPTY_STRING;
			String totalComplexityLabel = NLS.bind(Messages.TotalComplexityHeading, complexityLabel, new Object[0]);
			String completedComplexityLabel = NLS.bind(Messages.CompletedComplexityHeading, complexityLabel, new Object[0]);
			return new String[] {
				subColumnLabel(localizedAttributeLabel, completedComplexityLabel),
				subColumnLabel(localizedAttributeLabel, totalComplexityLabel),
				subColumnLabel(localizedAttributeLabel, Messages.CompletedProgressHoursLabel),
				subColumnLabel(localizedAttributeLabel, Messages.TotalProgressHoursLabel)
			};
		} else if (attributeType == PlanningAttributeType.TIMESPAN) {
			return new String[] {
				subColumnLabel(localizedAttributeLabel, Messages.AccumulatedTimeStartLabel),
				subColumnLabel(localizedAttributeLabel, Messages.AccumulatedTimeEndLabel)
			};
		}
		return singleElementArray(localizedAttributeLabel);
	}

	/**
	 * Gets the number of sub columns based on the attribute
	 * 
	 * @param attribute
	 * @return number of sub columns for this attribute
	 */
	public int getNumSubColumns(IPlanningAttribute<?> attribute) {
		PlanningAttributeType attributeType = attribute.getDescription().getAttributeType();
		if (attribute.getId() == IPlanItem.PROGRESS.getId()) {
			return NUM_PROGRESS_COLUMNS;
		} else if (attributeType == PlanningAttributeType.TIMESPAN) {
			return NUM_TIMESPAN_COLUMNS;
		}
		return DEFAULT_NUM_COLUMNS;
	}

	/**
	 * Matches only values whose constructor is Boolean.
	 */
	@Inline("${value}.constructor === Boolean")
	private static native boolean isBoolean(Object value);

	private String[] convertBoolean(boolean b) {
		return singleElementArray(b ? Messages.True : Messages.False);
	}

	/**
	 * Concatenates the column label and the subfield label
	 * 
	 * @param columnLabel
	 * @param subfieldLabel
	 * @return concatenated string
	 */
	private String subColumnLabel(String columnLabel, String subfieldLabel) {
		return NLS.bind(Messages.ConcatenatedLabel, columnLabel, new Object[] { subfieldLabel });
	}

	private String convertDuration(Duration attributeValue) {
		if (attributeValue == null || !attributeValue.isSpecified())
			return EMPTY_STRING;
		// Milliseconds divided by 3,600,000 gives hours; for example 7,200,000 ms becomes "2". A
		// null or unspecified duration gives an empty cell.
		return JSNumbers.toString(attributeValue.getMilliseconds() / ONE_HOUR_IN_MILLISECONDS); // Convert from milliseconds to hours.
	}

	private String convertRankInfo(HumanReadableNewRankingAttribute.RankInfo rankInfo, IViewEntry<?> viewEntry, IViewModelReader readAccessor) {
		return RankFormatter.getFormattedRank(rankInfo, viewEntry, readAccessor);
	}
	
	/**
	 * Comments are joined with one space, and the trailing space is cut off at the end. A link
	 * comment is preferred over the reference's own comment. A reference with neither still adds a
	 * space, so there may be repeated spaces. No references gives "".
	 */
	private String convertReferences(References refs) {
		String output = EMPTY_STRING;
		for (IReference ref : refs.getReferences()) {
			ILink link = ref.getLink();
			if (link != null)
				output += link.getComment(ref.getEndpoint());
			else if (ref.getComment() != null)
				output += ref.getComment();
			output += " "; // add space between comments //$NON-NLS-1$ 
		}
		if (output.length() != 0)
			output = JSStrings.slice(output, 0, output.length() - 1);
		return output;
	}

	/**
	 * Start and end each fill one cell, formatted with default options, in the order the "Start"
	 * and "End" headers use.
	 */
	private String[] convertTimespan(Timespan timespan) {
		final IInstant.InstantFormatOptions formatOptions = new IInstant.InstantFormatOptions();
		IInstant start = timespan.getStart();
		String startStr = start.format(formatOptions);
		IInstant end = timespan.getEnd();
		String endStr = end.format(formatOptions);
		return new String[] { startStr, endStr };
	}
	
	/**
	 * Always returns 4 cells: completed complexity, total complexity, completed hours, total
	 * hours. A zero total or a missing unit leaves that pair blank rather than writing 0. Time
	 * steps are in milliseconds and are converted to hours.
	 */
	private String[] convertProgress(ProgressInformation progressInfo) {
		List<String> cells = new ArrayList<String>();
		
		long complexitySteps = progressInfo.getSteps(fComplexityUnit);
		long timeSteps = progressInfo.getSteps(IProgressInformation.Unit.TIME) / ONE_HOUR_IN_MILLISECONDS;
		
		// complexity
		if (fComplexityUnit != null && complexitySteps != 0) {
			long complexityStepsDone = progressInfo.getStepsDone(fComplexityUnit);
			cells.add(JSNumbers.toString(complexityStepsDone));
			cells.add(JSNumbers.toString(complexitySteps));
		} else {
			// we need to add blank strings if we don't have a complexity value so that the columns line up later
			cells.add(EMPTY_STRING);
			cells.add(EMPTY_STRING);
		}
		// time
		if (timeSteps != 0) {
			long timeStepsDone = progressInfo.getStepsDone(IProgressInformation.Unit.TIME) / ONE_HOUR_IN_MILLISECONDS;
			cells.add(JSNumbers.toString(timeStepsDone));
			cells.add(JSNumbers.toString(timeSteps));
		} else {
			// we need to add blank strings if we don't have a time duration value so that the columns line up later
			cells.add(EMPTY_STRING);
			cells.add(EMPTY_STRING);
		}
		
		return cells.toArray(new String[cells.size()]);
	}

	private String[] convertInstant(IInstant instant) {
		final IInstant.InstantFormatOptions formatOptions = new IInstant.InstantFormatOptions();
		return singleElementArray(instant.format(formatOptions));	
	}

	/**
	 * Returns the complexity presentation label, or null when the plan has no complexity
	 * attribute.
	 */
	private String lookupComplexityLabel(IPlanModel planModel) {
		IPlanningAttribute<?> complexityAttr = planModel.findAttribute(IPlanItem.COMPLEXITY);
		ComplexityAttribute complexityAttributeImpl = (ComplexityAttribute) complexityAttr;
		if (complexityAttributeImpl != null) {
			ComplexityAttribute.ComplexityPresentation presentation = complexityAttributeImpl.getPresentationOptions();
			return presentation.label;
		}
		return null;
	}
}
