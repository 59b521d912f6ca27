/*
 * Builds the settings for one chart or table view from HTTP request parameters and, when given,
 * from one visualization of a stored report definition. It exposes those settings as maps and as
 * rendered or default images. The constructor reads the request first, then lets the report
 * definition overwrite most fields, then optionally replaces layout fields with auto-configure
 * markers. Both init paths end in sortSeries, which reorders the bracketed, comma-separated series
 * lists together. The image getters render through ChartRenderProvider or fall back to bundled
 * PNGs, and they cache rendered images in static maps that every instance shares, keyed by report
 * type, sort, side and colors.
 */
package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportVisualizationBean;
import com.ibm.team.integration.reporting.ui.image.ChartRenderProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class ViewQueryUtil {

	/**
	 * Fallback series type and calculation, used when a series has no type or calc of its own.
	 */
	private static final String TYPE_DEFAULT_VALUE = "default";
	private static final String CALC_DEFAULT_VALUE = "sum";

	/**
	 * tableType and chartType both start as the request "type" parameter; getReportType picks one
	 * of them using defaultType.
	 */
	private String tableType;
	private String chartType;

	private String side;
	private String sort;

	// these map to actual parameter names
	private String group;
	private String series;
	/**
	 * Bracketed, comma-separated list of data item values, e.g. "[a,b]"; when set and non-empty,
	 * sortSeries reorders it instead of series.
	 */
	private String seriesValues;
	private String seriesLabels;
	private String count;
	private String groupTitle;
	private String countTitle;
	private String chartTitle;
	private boolean showValues;
	private boolean showTotals;
	private String colors;
	private String showTitle;
	private String mode;
	private String imgType;
	private String includeAverage;
	private String dateScale;
	private boolean noValZero; // show / hide zero values in the chart
	private String calcs; // list of series calculations
	private String seriesTypes;
	private String seriesSorts;
	private boolean isTimeSeries;

	/**
	 * Decides which of tableType and chartType getReportType returns when both are non-null.
	 */
	private String defaultType = "table";

	/**
	 * Static caches shared by all instances; _loadImage adds entries only after a chart is
	 * actually rendered, so default images are never stored here.
	 */
	static Map<String, ImageResponse> thumbnailImages = new HashMap<String, ImageResponse>();
	static Map<String, ImageResponse> previewImages = new HashMap<String, ImageResponse>();
	static Map<String, ImageResponse> iconImages = new HashMap<String, ImageResponse>();

	// message keys
	public static final String EMPTY_RESULT_TEXT = "emptyResultText";

	public static final String TYPE_PARAM = "type";
	public static final String SIDE_PARAM = "side";
	public static final String SORT_PARAM = "sort";
	public static final String GROUP_PARAM = "group";
	public static final String COUNT_PARAM = "count";
	public static final String SERIES_PARAM = "series";
	public static final String SERIES_VALS_PARAM = "seriesVals";
	public static final String SERIES_LABELS_PARAM = "seriesLabels";
	public static final String COLORS_PARAM = "colors";
	public static final String GROUP_TITLE_PARAM = "groupTitle";
	public static final String COUNT_TITLE_PARAM = "countTitle";
	public static final String CHART_TITLE_PARAM = "chartTitle";
	public static final String SHOW_VALUES = "showValues";
	public static final String SHOW_TOTALS = "showTotals";
	public static final String TYPE_TABLE = "table";
	public static final String TYPE_LINECHART = "linechart";
	public static final String TYPE_CHART = "chart";
	public static final String SHOW_TITLE_PARAM = "showTitle";
	public static final String MODE_PARAM = "mode";
	public static final String IMAGE_TYPE_PARAM = "imgType";
	public static final String INCLUDE_AVERAGE_PARAM = "includeAverage";
	public static final String DATESCALE_PARAM = "dateScale";
	public static final String CALCS_PARAM = "calcs";
	public static final String SERIES_TYPES_PARAM = "seriesTypes";
	public static final String SERIES_SORTS_PARAM = "seriesSorts";
	public static final String TIMESERIES_PARAM = "isTimeSeries";
	public static final String NO_VALUE_ZERO_PARAM = "noValZero";

	public static final String CHART_TYPE_BARCHART = "barchart";
	public static final String CHART_TYPE_STACKEDBARCHART = "stackedbarchart";
	public static final String CHART_TYPE_GROUPEDBARCHART = "groupedbarchart";
	public static final String CHART_TYPE_LINECHART = "linechart";
	public static final String CHART_TYPE_PIECHART = "piechart";
	public static final String CHART_TYPE_BUBBLECHART = "bubblechart";
	public static final String CHART_TYPE_SCATTERPLOT = "scatterplot";

	public static final String AGGREGATE_FUNCTION_MANUAL = "count";

	public static final String MODE_PREVIEW = "preview";
	public static final String MODE_THUMB = "thumb";
	public static final String MODE_ICON = "icon";

	/**
	 * Marker value: for count it stands for an aggregate count instead of a measure, and
	 * autoConfigure also puts it into several layout fields.
	 */
	public static final String COUNT_MANUAL = "__auto__";

	// default images
	private static final ImageResponse DEFAULT_CHART_THUMB;
	private static final ImageResponse DEFAULT_CHART_ICON;
	private static final ImageResponse DEFAULT_TABLE_THUMB;
	private static final ImageResponse DEFAULT_TABLE_PREVIEW;
	private static final ImageResponse DEFAULT_TABLE_ICON;

	static {
		// Resource paths resolved against the servlet context in ImageResponse.processResponse.
		String iconPathRoot = "/graphics/gadgets/";

		DEFAULT_CHART_THUMB = new ImageResponse(iconPathRoot + "chart-thumb.png");
		DEFAULT_CHART_ICON = new ImageResponse(iconPathRoot + "chart-icon.png");

		DEFAULT_TABLE_THUMB = new ImageResponse(iconPathRoot + "table-thumb.png");
		DEFAULT_TABLE_PREVIEW = new ImageResponse(iconPathRoot + "table-preview.png");
		DEFAULT_TABLE_ICON = new ImageResponse(iconPathRoot + "table-icon.png");
	}

	/**
	 * Holds either rendered image bytes or a resource path; a path is read only on the first
	 * processResponse and then replaced by its bytes, so the shared default instances read their
	 * PNG once.
	 */
	public static class ImageResponse {
		private ChartRenderProvider.TypedImage typedImage;
		private String imageURL;

		public ImageResponse(ChartRenderProvider.TypedImage ti) {
			this.typedImage = ti;
		}

		public ImageResponse(String url) {
			this.imageURL = url;
		}

		public void processResponse(ServletContext context, HttpServletResponse response) throws IOException {
			if (this.imageURL != null) {
				// Resource images are always labelled image/png, whatever the file holds.
				this.typedImage = new ChartRenderProvider.TypedImage(IOUtils.toByteArray(context.getResourceAsStream(this.imageURL)), "image/png");
				this.imageURL = null;
			}

			if (this.typedImage != null) {
				byte[] buf = this.typedImage.getImageBytes();

				// Status, type and length are set before any body bytes are written, since headers
				// cannot change once the response is committed.
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType(this.typedImage.getContentType());
				response.setHeader("Content-Length", String.valueOf(buf.length));

				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				OutputStream os = response.getOutputStream();
				OutputStream bos = os;

				// Copies the buffer one byte at a time, then flushes; the output stream is left
				// open for the container.
				int b;
				while ((b = bais.read()) != -1) {
					bos.write(b);
				}

				bos.flush();
			}
		}
	}

	/**
	 * Order matters: request values first, report definition values override them, and
	 * autoConfigure overrides last, so autoConfigure wins over both.
	 */
	public ViewQueryUtil(HttpServletRequest servletRequest, ReportDefinitionBean repBean, String vizID, boolean autoConfigure) {
		initializeFromServlet(servletRequest);
		if (repBean != null) {
			initializeFromReportDefinition(repBean, vizID);
		}
		if (autoConfigure) {
			// Resets layout fields to the marker and clears series lists and colors; titles, mode,
			// imgType and tableType keep their earlier values.
			group = COUNT_MANUAL;
			count = COUNT_MANUAL;
			series = COUNT_MANUAL;
			chartType = COUNT_MANUAL;
			side = COUNT_MANUAL;
			dateScale = COUNT_MANUAL;
			noValZero = false;
			calcs = "";
			seriesTypes = "";
			seriesSorts = "";
			sort = "";
			colors = null;
		}
	}

	public ViewQueryUtil(HttpServletRequest servletRequest, ReportDefinitionBean repBean, String vizID) {
		this(servletRequest, repBean, vizID, false);
	}

	public ViewQueryUtil(HttpServletRequest servletRequest, ReportDefinitionBean repBean) {
		// A null vizID is passed on to getReportVisualization unchanged.
		this(servletRequest, repBean, null);
	}

	private void initializeFromServlet(HttpServletRequest servletRequest) {
		group = servletRequest.getParameter(GROUP_PARAM);
		series = servletRequest.getParameter(SERIES_PARAM);
		count = servletRequest.getParameter(COUNT_PARAM);
		groupTitle = servletRequest.getParameter(GROUP_TITLE_PARAM);
		countTitle = servletRequest.getParameter(COUNT_TITLE_PARAM);
		chartType = servletRequest.getParameter(TYPE_PARAM);
		// Both types come from the same "type" parameter, so after this step they are either both
		// null or both set.
		tableType = chartType;
		side = servletRequest.getParameter(SIDE_PARAM);
		sort = servletRequest.getParameter(SORT_PARAM);
		dateScale = servletRequest.getParameter(DATESCALE_PARAM);
		// parseBoolean gives false for a missing parameter and for anything other than "true" in
		// any letter case.
		noValZero = Boolean.parseBoolean(servletRequest.getParameter(NO_VALUE_ZERO_PARAM));
		calcs = servletRequest.getParameter(CALCS_PARAM);
		seriesTypes = servletRequest.getParameter(SERIES_TYPES_PARAM);
		seriesSorts = servletRequest.getParameter(SERIES_SORTS_PARAM);
		isTimeSeries = Boolean.parseBoolean(servletRequest.getParameter(TIMESERIES_PARAM));

		try {
			Object obj = servletRequest.getParameter(COLORS_PARAM);
			// seriesVals is read only when a colors parameter is present; seriesLabels is read
			// regardless.
			if (obj != null) {
				colors = URLDecoder.decode((String) obj, "UTF-8");
				obj = servletRequest.getParameter(SERIES_VALS_PARAM);
				if (obj != null) {
					seriesValues = URLDecoder.decode((String) obj, "UTF-8");
				}
			}

			obj = servletRequest.getParameter(SERIES_LABELS_PARAM);
			if (obj != null) {
				seriesLabels = URLDecoder.decode((String) obj, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		showTitle = servletRequest.getParameter(SHOW_TITLE_PARAM);
		mode = servletRequest.getParameter(MODE_PARAM);
		imgType = servletRequest.getParameter(IMAGE_TYPE_PARAM);

		sortSeries();
	}

	/**
	 * Runs only when colors is a bracketed list and series or seriesValues is too. It strips the
	 * brackets, splits every list on commas, sorts the parallel lists as one, and writes them back
	 * bracketed. For example, series "[b,a]" and colors "[red,blue]" with no sort values or labels
	 * become "[a,b]" and "[blue,red]". Once the branch is entered it expects calcs, seriesTypes
	 * and seriesSorts to be non-null.
	 */
	private void sortSeries() {
		if (((series != null && series.startsWith("[") && series.endsWith("]")) || (seriesValues != null && seriesValues.startsWith("[") && seriesValues.endsWith("]")))
				&& colors != null && colors.startsWith("[") && colors.endsWith("]")) {
			boolean hasSeriesValues = seriesValues != null && seriesValues.length() > 0;
			// seriesValues takes precedence over series as the list to reorder.
			String seriesString = hasSeriesValues ? seriesValues.substring(1, seriesValues.length() - 1) : series.substring(1, series.length() - 1);
			String colorString = colors.substring(1, colors.length() - 1);
			// Labels are optional; a missing or unbracketed label string is treated as having no
			// labels.
			String seriesLabelString = seriesLabels != null && seriesLabels.startsWith("[") && seriesLabels.endsWith("]") ? seriesLabels.substring(1,
					seriesLabels.length() - 1) : "";
			String calcsString = calcs.startsWith("[") && calcs.endsWith("]") ? calcs.substring(1, calcs.length() - 1) : "";
			String seriesTypesString = seriesTypes.startsWith("[") && seriesTypes.endsWith("]") ? seriesTypes.substring(1, seriesTypes.length() - 1) : "";
			String seriesSortsString = seriesSorts.startsWith("[") && seriesSorts.endsWith("]") ? seriesSorts.substring(1, seriesSorts.length() - 1) : "";

			List<String> seriesList = new ArrayList<String>();
			// Commas inside labels and data values were written as %2c, so they do not split items
			// here.
			seriesList.addAll(Arrays.asList(seriesString.split(",")));
			List<String> colorList = new ArrayList<String>();
			colorList.addAll(Arrays.asList(colorString.split(",")));
			List<String> seriesLabelsList = new ArrayList<String>();
			// An empty label string yields an empty list rather than [""], so every entry gets an
			// empty label in the sort.
			if (!seriesLabelString.isEmpty()) {
				seriesLabelsList.addAll(Arrays.asList(seriesLabelString.split(",")));
			}
			List<String> calcsList = new ArrayList<String>();
			calcsList.addAll(Arrays.asList(calcsString.split(",")));
			List<String> seriesTypesList = new ArrayList<String>();
			seriesTypesList.addAll(Arrays.asList(seriesTypesString.split(",")));
			List<String> seriesSortsList = new ArrayList<String>();
			seriesSortsList.addAll(Arrays.asList(seriesSortsString.split(",")));

			sortSeriesAndColors(seriesList, seriesLabelsList, colorList, calcsList, seriesTypesList, seriesSortsList);

			// The sorted list goes back into whichever field it came from.
			if (hasSeriesValues) {
				seriesValues = toJsonArrayString(seriesList);
			} else {
				series = toJsonArrayString(seriesList);
			}
			colors = toJsonArrayString(colorList);
			// Labels are always rewritten; with no labels, two series give "[,]".
			seriesLabels = toJsonArrayString(seriesLabelsList);
			calcs = toJsonArrayString(calcsList);
			seriesTypes = toJsonArrayString(seriesTypesList);
			seriesSorts = toJsonArrayString(seriesSortsList);
		}
	}

	/**
	 * Maps the visualization kind to chartType; any other kind sets tableType to "table" and
	 * leaves chartType at its request value.
	 */
	private void initializeFromReportDefinition(ReportDefinitionBean repBean, String vizID) {
		// Cleared so request values for these two fields never survive a report-defined view.
		count = "";
		series = "";

		ReportVisualizationBean reportViz = repBean.getReportVisualization(vizID);

		String vizKind = reportViz.getKind();
		// A null or unrecognized bar subtype falls back to a plain bar chart.
		if ("BarChart-Visualization".equals(vizKind)) {
			String barSubType = reportViz.getBarChartSubType();
			if (barSubType == null) {
				chartType = CHART_TYPE_BARCHART;
			} else if (barSubType.equals("Stacked")) {
				chartType = CHART_TYPE_STACKEDBARCHART;
			} else if (barSubType.equals("Grouped")) {
				chartType = CHART_TYPE_GROUPEDBARCHART;
			} else {
				chartType = CHART_TYPE_BARCHART;
			}
		} else if ("LineChart-Visualization".equals(vizKind)) {
			chartType = CHART_TYPE_LINECHART;
		} else if ("PieChart-Visualization".equals(vizKind)) {
			chartType = CHART_TYPE_PIECHART;
		} else if ("BubbleChart-Visualization".equals(vizKind)) {
			chartType = CHART_TYPE_BUBBLECHART;
		} else if ("Scatterplot-Visualization".equals(vizKind)) {
			chartType = CHART_TYPE_SCATTERPLOT;
			// includeAverage is set only for scatterplots; for other kinds it stays null.
			includeAverage = Boolean.toString(reportViz.shouldIncludeAverage());
		} else {
			tableType = TYPE_TABLE;
		}

		// side becomes the string "true" or "false".
		side = Boolean.toString(reportViz.getOrientHorizontal());

		String defaultVizType = repBean.getDefaultVisualizationSimpleType();
		if (defaultVizType != null) {
			// Any default simple type other than "table" is treated as "chart".
			setDefaultType(defaultVizType.equals("table") ? "table" : "chart");
		}

		// DESC maps to "top" and ASC to "bottom"; any other value keeps the sort from the request.
		String sortOrder = reportViz.getMeasureSortOrder();
		if (sortOrder != null) {
			if (sortOrder.equals("DESC")) {
				this.sort = "top";
			} else if (sortOrder.equals("ASC")) {
				this.sort = "bottom";
			}
		}

		group = reportViz.getCategoryVariable();
		groupTitle = reportViz.getCustomGroupTitle();
		countTitle = reportViz.getCustomCountTitle();
		chartTitle = reportViz.getCustomChartTitle();

		showValues = reportViz.getShowValues();
		showTotals = reportViz.getShowTotals();

		dateScale = reportViz.getDateScale();
		noValZero = reportViz.getIsNoValueZero();

		List<String> calcsCollection = new ArrayList<String>(reportViz.getGraphScaleCalculations());
		List<String> seriesTypesCollection = new ArrayList<String>(reportViz.getSeriesTypes());
		List<String> seriesSortsCollection = new ArrayList<String>(reportViz.getSeriesSortOrder());
		List<String> seriesLabelsCollection = new ArrayList<String>(reportViz.getSeriesLabels(repBean.getLocale()));

		List<String> measuresVars = new ArrayList<String>(reportViz.getMeasureVariables());
		Collection<String> seriesVars = reportViz.getSeriesVariables();
		String aggregateFunction = reportViz.getAggregateFunction();

		List<String> colorVals = null;
		// Per-measure colors are used only for several measures, or for one measure with no series
		// variable.
		if ((measuresVars.size() > 1) || ((measuresVars.size() == 1) && (seriesVars.isEmpty()))) {
			colorVals = new ArrayList<String>(reportViz.getColors());
		}

		// With no usable per-measure colors, the data-item map provides one entry per series value
		// for colors, calcs, types and sorts, built as parallel bracketed lists.
		if ((colorVals == null) || ((colorVals.size() == 1) && (colorVals.toArray()[0] == null))) {
			Map<String, Map<String, String>> dataValuesConfigMap = reportViz.getDataItemValuesAndAssociatedGraphConfigMap();
			if (dataValuesConfigMap.size() > 0) {

				seriesValues = "[";
				colors = "[";
				calcs = "[";
				seriesTypes = "[";
				seriesSorts = "[";
				int i = 0;
				// Entries follow the map's iteration order; sortSeries later puts them in a fixed
				// order.
				for (String seriesValue : dataValuesConfigMap.keySet()) {
					if (i > 0) {
						seriesValues += ",";
						colors += ",";
						calcs += ",";
						seriesTypes += ",";
						seriesSorts += ",";
					}
					// Commas in values become %2c so the later comma split keeps each value whole.
					seriesValues += seriesValue.replace(",", "%2c");
					// A missing key is concatenated as the text "null".
					colors += dataValuesConfigMap.get(seriesValue).get(ReportVisualizationBean.COLOR_KEY);
					calcs += dataValuesConfigMap.get(seriesValue).get(ReportVisualizationBean.CALC_KEY);
					seriesTypes += dataValuesConfigMap.get(seriesValue).get(ReportVisualizationBean.TYPES_KEY);
					seriesSorts += dataValuesConfigMap.get(seriesValue).get(ReportVisualizationBean.SORTS_KEY);
					i++;
				}

				seriesValues += "]";
				colors += "]";
				calcs += "]";
				seriesTypes += "]";
				seriesSorts += "]";
			} else {
				colorVals = new ArrayList<String>(reportViz.getCategoryDataItemColor());

				if (colorVals.size() > 0) {
					// A single unbracketed color, so sortSeries leaves it alone.
					colors = colorVals.iterator().next();
				}
			}
		}

		// Three cases: one measure with one series variable; several measures, or one measure with
		// no series but with calculations, where each measure becomes a series; otherwise the
		// series variable plus a count.
		if ((measuresVars.size() == 1) && (seriesVars.size() == 1)) {

			// we have one measure and one series
			Iterator<String> seriesIter = seriesVars.iterator();
			series = "";
			if (seriesIter.hasNext()) {
				series = seriesIter.next();
			}

			Iterator<String> measuresIter = measuresVars.iterator();
			if (measuresIter.hasNext()) {
				count = measuresIter.next();
			}

		} else if ((measuresVars.size() > 1) || ((measuresVars.size() == 1) && (seriesVars.size() == 0) && !calcsCollection.isEmpty())) {
			// Example: measures m1 and m2 with colors [red] and nothing else give series
			// "[m1,m2]", colors "[red,null]", calcs "[sum,sum]", seriesTypes "[default,default]",
			// seriesSorts "[,]" and seriesLabels "[m1,m2]".
			series = "[";
			colors = "[";
			calcs = "[";
			seriesTypes = "[";
			seriesSorts = "[";
			seriesLabels = "[";
			int i = 0;
			// colorVals is non-null here because the conditions of this branch imply those of the
			// earlier getColors call.
			Iterator<String> colorIter = colorVals.iterator();
			Iterator<String> calcIter = calcsCollection.iterator();
			Iterator<String> seriesTypesIter = seriesTypesCollection.iterator();
			Iterator<String> seriesSortsIter = seriesSortsCollection.iterator();
			Iterator<String> seriesLabelsIter = seriesLabelsCollection.iterator();

			// each measure becomes one series
			for (String seriesVal : measuresVars) {
				if (i++ != 0) {
					series += ",";
					colors += ",";
					calcs += ",";
					seriesTypes += ",";
					seriesSorts += ",";
					seriesLabels += ",";
				}
				series += seriesVal;
				colors += colorIter.hasNext() ? colorIter.next() : null;
				String calcVal = calcIter.hasNext() ? calcIter.next() : CALC_DEFAULT_VALUE;
				calcs += calcVal != null ? calcVal : CALC_DEFAULT_VALUE;
				String typeVal = seriesTypesIter.hasNext() ? seriesTypesIter.next() : TYPE_DEFAULT_VALUE;
				seriesTypes += typeVal != null ? typeVal : TYPE_DEFAULT_VALUE;
				String sortVal = seriesSortsIter.hasNext() ? seriesSortsIter.next() : "";
				seriesSorts += sortVal != null ? sortVal : "";
				// A measure without a label uses its own name as the label.
				seriesLabels += seriesLabelsIter.hasNext() ? seriesLabelsIter.next().replace(",", "%2c") : seriesVal;
			}
			series += "]";
			colors += "]";
			calcs += "]";
			seriesTypes += "]";
			seriesSorts += "]";
			seriesLabels += "]";

			// The measures are carried as series, so no separate count measure remains.
			count = "";

		} else {

			Iterator<String> seriesIter = seriesVars.iterator();
			series = "";
			// With several series variables only the first is kept, wrapped in brackets.
			if (seriesVars.size() > 1) {
				if (seriesIter.hasNext()) {
					series = "[";
					series += seriesIter.next();
					series += "]";
				}
			} else {
				if (seriesIter.hasNext()) {
					series = seriesIter.next();
				}
			}
			// Filled only when the data-item branch did not already set it, defaulting to "[sum]";
			// types and sorts default to "[default]" and "[]".
			if (calcs == null) {
				Iterator<String> calcIter = calcsCollection.iterator();
				String calcVal = calcIter.hasNext() ? calcIter.next() : CALC_DEFAULT_VALUE;
				calcs = "[" + (calcVal != null ? calcVal : CALC_DEFAULT_VALUE) + "]";
			}
			if (seriesTypes == null) {
				Iterator<String> seriesTypesIter = seriesTypesCollection.iterator();
				String typeVal = seriesTypesIter.hasNext() ? seriesTypesIter.next() : TYPE_DEFAULT_VALUE;
				seriesTypes = "[" + (typeVal != null ? typeVal : TYPE_DEFAULT_VALUE) + "]";
			}
			if (seriesSorts == null) {
				Iterator<String> seriesSortsIter = seriesSortsCollection.iterator();
				String sortVal = seriesSortsIter.hasNext() ? seriesSortsIter.next() : "";
				seriesSorts = "[" + (sortVal != null ? sortVal : "") + "]";
			}

			// The "count" aggregate selects the marker; otherwise the first measure, and with no
			// measures count stays "".
			if (AGGREGATE_FUNCTION_MANUAL.equals(aggregateFunction)) {
				count = COUNT_MANUAL;
			} else {
				// use the first measure, if any
				Iterator<String> measuresIter = measuresVars.iterator();
				if (measuresIter.hasNext()) {
					count = measuresIter.next();
				}
			}
		}
		// Reorders the report-derived lists; the request-derived lists were already sorted
		// earlier.
		sortSeries();
	}

	/**
	 * Example: type "barchart", sort "top", side "false" and colors "[red]" give
	 * "barcharttopfalse[red]"; null fields appear as "null". Group, series and imgType are not
	 * part of the key, so views differing only there share a cached image.
	 */
	private String getImageKey() {
		return getReportType() + this.sort + this.side + this.colors;
	}

	private String getReportType() {

		// The non-short-circuit & gives the same result here because both operands are plain null
		// checks.
		if (tableType != null & chartType != null) {
			if (defaultType.equals(TYPE_TABLE)) {
				return tableType;
			} else {
				return chartType;
			}
		} else {
			if (tableType != null) {
				return tableType;
			} else {
				return chartType;
			}
		}
	}

	public String getChartType() {
		return chartType;
	}

	public String getTableType() {
		return tableType;
	}

	/**
	 * Table types get the default table image. A non-empty imgType triggers a render that is
	 * cached under imageKey, and an empty imgType gets the default chart image.
	 */
	private static ImageResponse _loadImage(HttpServletRequest origRequest, Map<String, ImageResponse> imageCache, String imageKey, String imgType,
			String clientLocale, ImageResponse defaultTableImage, ImageResponse defaultChartImage, Map<String, Object> chartConfig) {

		ImageResponse loadedImage = null;

		// Table images are never rendered or cached.
		if ("table".equals(chartConfig.get("type"))) {
			loadedImage = defaultTableImage;
		} else {
			try {
				// getIconImage passes an empty imgType, so icons are always the bundled defaults
				// and are never cached.
				if (!imgType.isEmpty()) {
					String[] acceptableFormats = new String[1];
					acceptableFormats[0] = imgType;

					ChartRenderProvider crp = new ChartRenderProvider();

					Map<String, String[]> debugParameters = new HashMap<String, String[]>();

					// Requests a single output format, the caller's imgType, with no debug
					// parameters.
					loadedImage = new ImageResponse(crp.getChartImage(origRequest, chartConfig, clientLocale, acceptableFormats, debugParameters));

					if (imageCache != null) {
						imageCache.put(imageKey, loadedImage);
					}
				} else {
					loadedImage = defaultChartImage;
				}
			} catch (Error e) {
				// An Error during rendering falls back to the default chart image without caching,
				// so the next call tries to render again.
				loadedImage = defaultChartImage;
			}
		}

		return loadedImage;

	}

	/**
	 * Looks up the shared cache first and renders only on a miss, marking the config as both
	 * preview and thumbnail.
	 */
	public ImageResponse getThumbNailImage(HttpServletRequest origRequest, String imgType) {
		String imageKey = getImageKey();
		String clientLocale = origRequest.getLocale().toString();
		ImageResponse thumbImg = thumbnailImages.get(imageKey);

		if (thumbImg == null) {
			Map<String, Object> chartConfig = getPreviewImageParameters();
			chartConfig.put("preview", true);
			chartConfig.put("thumb", true);
			thumbImg = _loadImage(origRequest, thumbnailImages, imageKey, imgType, clientLocale, DEFAULT_TABLE_THUMB, DEFAULT_CHART_THUMB, chartConfig);
		}
		return thumbImg;
	}

	public ImageResponse getPreviewImage(HttpServletRequest origRequest, String imgType) {
		String imageKey = getImageKey();
		String clientLocale = origRequest.getLocale().toString();
		ImageResponse previewImg = previewImages.get(imageKey);

		if (previewImg == null) {
			Map<String, Object> chartConfig = getPreviewImageParameters();
			chartConfig.put("preview", true);
			// Preview requests fall back to the chart thumbnail image, since there is no separate
			// chart preview default.
			previewImg = _loadImage(origRequest, previewImages, imageKey, imgType, clientLocale, DEFAULT_TABLE_PREVIEW, DEFAULT_CHART_THUMB, chartConfig);
		}
		return previewImg;
	}

	public ImageResponse getIconImage() {
		String imageKey = getImageKey();
		ImageResponse iconImg = iconImages.get(imageKey);

		if (iconImg == null) {
			Map<String, Object> chartConfig = getPreviewImageParameters();
			iconImg = _loadImage(null, iconImages, imageKey, "", "", DEFAULT_TABLE_ICON, DEFAULT_CHART_ICON, chartConfig);
		}
		return iconImg;
	}

	/**
	 * Returns a new map on each call, so callers may add keys without affecting others.
	 */
	public Map<String, Object> getPreviewImageParameters() {
		Map<String, Object> chartConfig = new HashMap<String, Object>();
		chartConfig.put("type", getReportType());
		chartConfig.put("sort", sort);
		chartConfig.put("side", side);
		chartConfig.put("colors", colors);
		chartConfig.put("imgType", imgType);
		return chartConfig;
	}

	public void setDefaultType(String type) {
		this.defaultType = type;
	}

	/**
	 * Extends the preview parameters; booleans are stored as Boolean objects and may-be-null
	 * strings stay null.
	 */
	public Map<String, Object> getConfigurationParameters() {
		Map<String, Object> chartConfig = getPreviewImageParameters();
		chartConfig.put("group", group);
		chartConfig.put("count", count);
		chartConfig.put("groupTitle", groupTitle);
		chartConfig.put("countTitle", countTitle);
		chartConfig.put("chartTitle", chartTitle);
		chartConfig.put("showValues", showValues);
		chartConfig.put("showTotals", showTotals);
		chartConfig.put("series", series);
		chartConfig.put("seriesVals", seriesValues);
		chartConfig.put("showTitle", showTitle);
		chartConfig.put("mode", mode);
		chartConfig.put("includeAverage", includeAverage);
		chartConfig.put("dateScale", dateScale);
		chartConfig.put("noValZero", noValZero);
		chartConfig.put("calcs", calcs);
		chartConfig.put("seriesTypes", seriesTypes);
		chartConfig.put("seriesSorts", seriesSorts);
		chartConfig.put("isTimeSeries", isTimeSeries);
		chartConfig.put("seriesLabels", seriesLabels);

		return chartConfig;
	}

	/**
	 * Zips the parallel lists into records, sorts them, and refills the same list objects in
	 * sorted order, so the caller reads the results from its own lists. Afterwards every list has
	 * exactly seriesList.size() entries.
	 */
	private static void sortSeriesAndColors(List<String> seriesList, List<String> seriesLabels, List<String> colorList, List<String> calcList,
			List<String> typesList, List<String> sortsList) {

		class SortedSeriesAndColors {
			String series, label, color, calc, type, sort;

			SortedSeriesAndColors(String series, String label, String color, String calc, String type, String sort) {
				this.series = series;
				this.label = label;
				this.color = color;
				this.calc = calc;
				this.type = type;
				this.sort = sort;
			}
		}

		List<SortedSeriesAndColors> sortedList = new ArrayList<SortedSeriesAndColors>();

		// Shorter lists are padded: empty label, null color, "sum", "default", empty sort. Entries
		// beyond seriesList's length are dropped.
		for (int i = 0; i < seriesList.size(); i++) {
			SortedSeriesAndColors sac = new SortedSeriesAndColors(seriesList.get(i), i < seriesLabels.size() ? seriesLabels.get(i) : "",
					i < colorList.size() ? colorList.get(i) : null, i < calcList.size() ? calcList.get(i) : CALC_DEFAULT_VALUE, i < typesList.size() ? typesList
							.get(i) : TYPE_DEFAULT_VALUE, i < sortsList.size() ? sortsList.get(i) : "");
			sortedList.add(sac);
		}

		// Entries with a sort value come before those without and are ordered numerically; equal
		// numbers compare equal without a tie-break. A non-numeric sort value, or no sort on
		// either side, falls through to label order when both labels are non-empty, else to series
		// name. Example: sorts "2", "", "1" end up as "1", "2", "".
		Collections.sort(sortedList, new Comparator<SortedSeriesAndColors>() {
			public int compare(SortedSeriesAndColors o1, SortedSeriesAndColors o2) {
				try {
					if (o1.sort.isEmpty() && !o2.sort.isEmpty()) {
						return 1;
					} else if (!o1.sort.isEmpty() && o2.sort.isEmpty()) {
						return -1;
					} else if (!o1.sort.isEmpty() && !o2.sort.isEmpty()) {
						int n1 = Integer.parseInt(o1.sort);
						int n2 = Integer.parseInt(o2.sort);
						if (n1 == n2) {
							return 0;
						} else if (n1 < n2) {
							return -1;
						} else if (n1 > n2) {
							return 1;
						}
					}
				} catch (NumberFormatException e) {
				}
				if (!o1.label.isEmpty() && !o2.label.isEmpty()) {
					return o1.label.compareTo(o2.label);
				} else {
					return o1.series.compareTo(o2.series);
				}
			}
		});

		// Lists are cleared before refilling because the records now hold all values in sorted
		// order.
		colorList.clear();
		seriesLabels.clear();
		seriesList.clear();
		calcList.clear();
		typesList.clear();
		sortsList.clear();
		for (int i = 0; i < sortedList.size(); i++) {
			colorList.add(sortedList.get(i).color);
			// Restores the commas that were escaped as %2c in labels.
			seriesLabels.add(sortedList.get(i).label.replace("%2c", ","));
			seriesList.add(sortedList.get(i).series);
			calcList.add(sortedList.get(i).calc);
			typesList.add(sortedList.get(i).type);
			sortsList.add(sortedList.get(i).sort);
		}
	}

	/**
	 * Joins items with commas inside brackets without quoting; nulls appear as "null". For example
	 * ["a","b"] gives "[a,b]" and an empty list gives "[]".
	 */
	private static String toJsonArrayString(List<String> items) {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		int i = 0;
		for (String name : items) {
			if (i > 0)
				sb.append(',');
			sb.append(name);
			++i;
		}
		sb.append(']');
		return sb.toString();
	}
}
