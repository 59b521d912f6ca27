package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.ProgressInformation;
import com.ibm.team.apt.internal.common.ProgressItem;
import com.ibm.team.apt.internal.ide.ui.util.Html;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * HTML Generation functionality common to iteration plans and iteration plan folders
 */
@SuppressWarnings("nls")
public abstract class AbstractPlanHTMLGenerator extends HTMLGenerator {
	/**
	 * Key under which the shared style block is cached in the head definitions map; generateHead
	 * does nothing once this key is present.
	 */
	private final static String GENERAL_CSS = "GENERAL_ITERATIONPLAN_CSS"; //$NON-NLS-1$
	
	/**
	 * Builds one complete style element holding the CSS for tables, links and the progress bars,
	 * and stores it under GENERAL_CSS. The bar markup below relies on these class names for
	 * positioning and colour.
	 */
	protected void generateHead(HashMap headDefinitions) {
		// We cache the generated string with the use of the headDefinitions hash map,
		// so it is not generated more than once.
		if (headDefinitions.containsKey(GENERAL_CSS))
			return;
		
		String font = MarkupUtil.getFont();
		StringBuilder style = new StringBuilder();
		Html.STYLE.open(style, new Html.Attribute("type", "text/css"));
		style.append("body {overflow: auto;}\n");
		style.append("table {").append(font).append("}");
		style.append("h5 {margin-bottom: 0px;}");
		
		// Links
		style.append("a:link {text-decoration: none;}" +
				"a:visited {color:#0000FF; text-decoration: none;}" +
				"a:hover {text-decoration: underline;}");
		
		// Databars
		style.append(
				".noWorkEstimatedLabel {height: 1.3em; width: 100%; border:1pt solid #cccccc; overflow:hidden; position:relative; z-index:0; background-color: #ffffff; text-align: center; vertical-align: middle; color: gray;}"
				+ "div {margin: 0pt; padding: 0pt;}"
				+ ".bar {padding: 1pt; background-color:white; border:1pt solid #cccccc; height: 1.3em; }"
				+ ".barContainer {background-color:white; height: 100%; width: 100%; overflow:hidden; position:relative; z-index:0;}"
				+ ".barContainer .barPart {overflow:hidden; position:absolute; z-index:-1;}"
				+ ".barContainer .barPartTitle {bottom:0pt; height:auto; left:0pt; margin:0pt; overflow:hidden; padding:0pt; position:absolute; right:0pt; top:0pt; width:100%;}"
				+ ".barContainer .completed .barPartTitle {border-right: 1pt solid white;}"
				+ ".barContainer .completed {left: 0pt;background-color: #9ebf9e;}"
				+ ".barContainer .difference.none {display: none;}"
				+ ".barContainer .estimated.difference.ahead {background-color: #b9d6b9;}"
				+ ".barContainer .estimated.difference.behind {background-color: #de9c9c;}"
				+ ".barContainer .notEstimated { top: 0pt; background-color: #e0e0e0;}"
				+ ".barContainer .estimated { bottom: 0pt;}"
				+ ".barContainer .open { right: 0pt; background-color: #ffffff;}"
				);
		
		Html.STYLE.close(style);
		headDefinitions.put(GENERAL_CSS, style.toString());
	}

	protected void createControl(Composite parent) {
	}
		
	/**
	 * Fetches the progress of the given plan and renders a progress bar HTML fragment (markup only)
	 * into the supplied builder.
	 * 
	 * @param html The generated markup is appended here
	 * @param iteration The {@link IIterationPlanRecord} whose progress is rendered
	 * @param monitor A progress monitor object
	 * @throws TeamRepositoryException Thrown if a repository access failed
	 */
	public static <T extends Appendable & CharSequence> void renderProgressBar(T html, IIterationPlanRecord iteration, IProgressMonitor monitor) throws TeamRepositoryException {
		IIterationPlanClient client= PlanningClientPlugin.getIterationPlanClient(iteration);
		ProgressInformation progressInformation= client.fetchPlanProgress2(iteration, monitor);
		ProgressItem progress= ProgressItem.create(progressInformation);
		renderProgressBar(html, progress);
	}
	
	/**
	 * Renders a progress bar HTML fragment (markup only) into the supplied builder. 
	 * Message and loading items are rendered as a label instead of a bar.
	 * 
	 * @param html The generated bar is appended here
	 * @param progress The {@link ProgressItem} describing the progress
	 */
	public static <T extends Appendable & CharSequence> void renderProgressBar(T html, ProgressItem progress) {
		// Bars for progress data, a label for messages and while loading
		switch (progress.getKind()) {
		case BAR:
		case BAR_WITH_PROJECTION:
		case DONE:
			internalRenderProgressBar(html, progress);
			return;
		case LOADING:
		case MESSAGE:
			internalRenderMessage(html, progress);
			return;
		// Any other kind appends nothing.
		default:
			return;
		}		
	}
	
	/**
	 * Loading and message items share the bordered, centred gray label style rather than a bar.
	 */
	private static <T extends Appendable & CharSequence> void internalRenderMessage(T html, ProgressItem progress) {
        Html.DIV.open(html, classAttribute("noWorkEstimatedLabel")); //$NON-NLS-1$
        Html.append(html, progress.getMessage().getMessage());
		Html.DIV.close(html);
	}

	/**
	 * Draws two stacked rows, a not-estimated row and an estimated row, each split into completed,
	 * difference and open parts. Row heights follow the quality of planning: a value of 60 gives
	 * an estimated row of 60% and a not-estimated row of 40%. A done item gets 100% and 0%.
	 */
	private static <T extends Appendable & CharSequence> void internalRenderProgressBar(T html, ProgressItem progressItem) {
		boolean done= progressItem.getKind() == ProgressItem.Kind.DONE;
		float estimatedFactor= progressItem.getQualityOfPlanning();
		// Determine how large the various items are that need to be drawn
		int estimatedHeight= done ? 100 : (int) estimatedFactor;
		int notEstimatedHeight= 100 - estimatedHeight;

		// Projection size as a whole percent of the bar width, ignoring its sign. A projection of
		// -0.15 gives 15.
		int widthProjectionDifference= (int) (100.0f * Math.abs(progressItem.getProjection()));
		StringBuilder buffer= new StringBuilder();
		buffer.append("height: ").append(notEstimatedHeight).append("%;");
		String notEstimatedHeightString= buffer.toString();
		buffer.setLength(0);
		buffer.append("height: ").append(estimatedHeight).append("%;");
		String estimatedHeightString= buffer.toString();
		buffer.setLength(0);
		buffer.append("width: ").append(widthProjectionDifference).append("%;");
		if (done) {
			buffer.append("visible: none;");
		}
		String widthProjectionDifferenceString= buffer.toString();
		// When behind, the difference part is carved out of the completed width. With a real time
		// ratio of 0.5 and a difference of 15, the bar is green 35, difference at left 35 with
		// width 15, and open 50. When ahead, it is green 50, difference at left 50, and open 35.
		int widthGreenActual= done ? 100 : (int) (100.0f * progressItem.getRealTimeRatio());
		if (!progressItem.isAhead()) {
			widthGreenActual-= widthProjectionDifference;
		}
		buffer.setLength(0);
		buffer.append("width: ").append(widthGreenActual).append("%;");
		String widthGreenActualString= buffer.toString();
		// Clamped at 0 because green plus difference can exceed 100.
		int widthOpen= Math.max(0, 100 - ((widthProjectionDifference + widthGreenActual)));
		buffer.setLength(0);
		buffer.append("width: ").append(widthOpen).append("%;");
		if (done) {
			buffer.append("visible: none;");
		}
		String widthOpenString= buffer.toString();
		buffer.setLength(0);
		buffer.append("left: ").append(widthGreenActual).append("%;");
		String leftProjectionDifferenceString= buffer.toString();
		// Now see how to render
		StringBuilder style= new StringBuilder();
		Html.DIV.open(html, classAttribute("bar"));
		{
			Html.DIV.open(html, classAttribute("barContainer"));
			// Draw the completed, difference and open parts, first for the not estimated row, then for the estimated row
			style.setLength(0);
			renderProgressBarPart(html, classAttribute("barPart notEstimated completed"), styleAttribute(style.append(notEstimatedHeightString).append(widthGreenActualString).toString()));
			style.setLength(0);
			renderProgressBarPart(html, classAttribute("barPart notEstimated difference"), styleAttribute(style.append(notEstimatedHeightString).append(widthProjectionDifferenceString).append(leftProjectionDifferenceString).toString()));
			style.setLength(0);
			renderProgressBarPart(html, classAttribute("barPart notEstimated open"), styleAttribute(style.append(notEstimatedHeightString).append(widthOpenString).toString()));
			style.setLength(0);
			renderProgressBarPart(html, classAttribute("barPart estimated completed"), styleAttribute(style.append(estimatedHeightString).append(widthGreenActualString).toString()));
			style.setLength(0);
			// The ahead or behind class selects the difference colour, which the CSS defines only
			// for the estimated row.
			renderProgressBarPart(html, classAttribute("barPart estimated difference " + (progressItem.isAhead() ? "ahead" : "behind")), styleAttribute(style.append(estimatedHeightString).append(widthProjectionDifferenceString).append(leftProjectionDifferenceString).toString()));
			style.setLength(0);
			renderProgressBarPart(html, classAttribute("barPart estimated open"), styleAttribute(style.append(estimatedHeightString).append(widthOpenString).toString()));
			Html.DIV.close(html);
		}
		Html.DIV.close(html);
	}
	
	/**
	 * Each part holds an empty title div that the CSS stretches over the whole part.
	 */
	private static <T extends Appendable & CharSequence> void renderProgressBarPart(T html, Html.Attribute...attributes) {
		Html.DIV.open(html, attributes);
		{
			Html.DIV.open(html, classAttribute("barPartTitle"));
			Html.DIV.close(html);
		}
		Html.DIV.close(html);
	}

	private static Html.Attribute classAttribute(String clazz) {
		return new Html.Attribute("class", clazz);
	}
	
    private static Html.Attribute styleAttribute(String style) {
        return new Html.Attribute("style", style);
    }

	/**
	 * Computes the length of an iteration in work days. Weekends are not counted.
	 * @param iteration The iteration to be inspected
	 * @return The length of the iteration in work days.
	 */
	protected long getTotalIntervalWorkdays(IIteration iteration) {
		// Both iteration dates must be set; IterationFolderHTMLGenerator calls this only when they
		// are.
		return getDays(iteration.getStartDate().getTime(), iteration.getEndDate().getTime());
	}
	
	/**
	 * Computes the length of an iteration from its start time until now. 
	 * @param iteration The iteration to be inspected
	 * @return The length of the iteration in work days from its start until now.
	 */
	protected long getIntervalWorkdaysSinceStart(IIteration iteration) {
		return getDays(iteration.getStartDate().getTime(), System.currentTimeMillis());
	}
	
	/**
	 * Returns the number of full work days contained from the beginning to the end time.
	 * 
	 * Holidays are not taken into account.
	 * @param beginning The beginning time
	 * @param end The end time
	 * @return The number of work days spanned by beginning and end
	 */
	private long getDays(long beginning, long end) {
		// The subtraction and division are done in long arithmetic, so partial days are dropped
		// before the weekend adjustment. Fourteen days gives 14 - 4 = 10. Ten days gives 10 -
		// 2.86, which truncates to 7.
		double difference= (end - beginning) / (1000 * 60 * 60 * 24);
		difference= difference - difference/7.0d * 2.0d; // minus the weekends
		// Spans under one work day, including an end before the beginning, count as 0.
		return difference < 1.0 ? 0 : (long) difference;
	}
}
