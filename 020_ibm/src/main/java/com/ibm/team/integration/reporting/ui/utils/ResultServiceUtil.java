/*
 * Turns SPARQL-style query results into chart configuration and JSON chart data, and answers
 * result-view requests with JSP forwards, rendered images, partial HTML tables or redirects.
 * doResultsGet and doResultsUIGet derive a path from the request URI and pick a branch. Chart
 * branches call modifyChartConfigurationParameters, which runs getChartData to fold rows into a
 * ChartData instance and ChartData.getJSONData to serialize it; the updated configuration map is
 * then copied into request attributes for the JSP. buildUIResult runs the query for table output
 * and caches the parsed UIResult on the results object. The remaining static helpers pair label
 * columns with URI columns, find runs of same-label columns and compute hidden variables, and
 * several of them remove entries from the variable lists passed in.
 */
package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.restservices.WhoAmIService;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.QueryResults;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.data.restservices.IResultService;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportVisualizationBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.ui.image.ChartRenderProvider;
import com.ibm.team.integration.reporting.ui.queryresult.UIResult;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.codehaus.jackson.JsonNode;
import org.xml.sax.SAXException;

public class ResultServiceUtil {
    /**
     * Marker meaning the group or count column is to be inferred from the data rather than named;
     * getChartData compares groupID and countID against it to choose its aggregation mode.
     */
    private static final String AUTOMATIC = "__auto__";
    private static final String MANUAL_COUNT = "__auto__";
    private static final String JSP_ROOT = "/WEB-INF/jsp";
    private static final String CHART_PARTIAL_JSP = JSP_ROOT + "/query-chart-partial.jsp";
    private static final String CHART_VIEW_PARTIAL_JSP = JSP_ROOT + "/query-view-chart-partial.jsp";
    private static final String QUERY_PATH = "/query";
    private static final String PARTIAL_PATH = "/partial";
    private static final String PARTIAL_CHART_PATH = "/partialChart";
    private static final String CHART_VIEW_JSP = JSP_ROOT + "/query-view-chart-page.jsp";
    private static final String TABLE_VIEW_JSP = JSP_ROOT + "/query-view-table-page.jsp";
    private static final String RESULTS_PARTIAL_JSP = JSP_ROOT + "/query-results-partial.jsp";
    private static final String RESULTS_PATH = "results";
    private static final String RESULTS_JSP = JSP_ROOT + "/query-results-page.jsp";
    private static final String EMPTY_CATEGORY = "__empty__";
    /**
     * Series string for an empty bracketed list; compared against the chart configuration to spot
     * time-series setups that have no series picked yet.
     */
    private static final String EMPTY_SERIES = "[]";
    private static final String GADGET_PATH = "/gadget";

    /**
     * Parses a cell value as a count, so callers can sum it. Numeric text parses directly; only
     * the exact lowercase strings "true" and "false" fall back to 1.0 and 0.0, because
     * Boolean.toString yields lowercase, so "TRUE" or "abc" rethrow the NumberFormatException.
     * Example: "3.5" gives 3.5, "true" gives 1.0.
     */
    private static double getCount(String value) throws NumberFormatException {
        double dCount;
        try {
            dCount = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // if this is due to the value coming from a column containing boolean
            // then try it as such
            if (!Boolean.FALSE.toString().equals(value) && !Boolean.TRUE.toString().equals(value)) {
                throw e;
            } else {
                boolean boolVal = Boolean.parseBoolean(value);
                dCount = boolVal ? 1.0 : 0.0;
            }
        }
        return dCount;
    }

    /**
     * Mutable holder for one chart: configuration fields copied from the request plus aggregated
     * values. getChartData fills it and modifyChartConfigurationParameters reads the possibly
     * inferred settings back out before calling getJSONData.
     */
    static class ChartData {
        /**
         * Category to (series value to summed count) for every chart type except scatterplot; a
         * LinkedHashMap so categories keep the order in which rows first produced them. Because
         * CategoryValue equality uses only the name, a later put with an equal key replaces the
         * value but keeps the first key object, so href and colour come from the first insertion.
         */
        public Map<CategoryValue, Map<String, Double>> mapGroupToCount;
        /**
         * Scatterplot store: category to every individual row value, so each row becomes its own
         * dot instead of being summed.
         */
        public Map<CategoryValue, List<Double>> mapGroupToArrayOfCount;
        public String group;
        public String series;
        public String colors;
        public String count;
        public boolean side;
        public String sort;
        public String reportTitle;
        public String chartType;
        public boolean isTimeSeries;
        public String dateScale;
        public boolean noValZero;
        public String calcs;
        public String seriesTypes;
        public String seriesSorts;
        public boolean includesAverage;
        //
        // drill down info for each datapoint
        //
        public Map<String, JSONObject> mapDrilldownValues = new HashMap<String, JSONObject>();
        /**
         * Series value to colour (the colour may be null). getChartData assigns the caller's map
         * here and adds series values as it meets them, so caller and holder share one map; its
         * key order drives category ordering in modifyChartConfigurationParameters and
         * getJSONData.
         */
        private Map<String, String> seriesVals;

        //
        // true if chart data indicate empty data set: no category or empty category set
        //
        public boolean emptyResult = false;
        //
        // ignore chart configure other than N/A if error message is set
        //
        public String errorMessage = null;

        /**
         * Private so only code in this file creates instances; both value maps start empty rather
         * than null, which getJSONData relies on when it reads them.
         */
        private ChartData() {
            mapGroupToCount = new LinkedHashMap<CategoryValue, Map<String, Double>>();
            mapGroupToArrayOfCount = new LinkedHashMap<CategoryValue, List<Double>>();
        }

        /**
         * Builds the chart JSON: top-level "group", "series" (one object per series with varName,
         * label, optional color and subreport), "data" (one object per category with label,
         * optional href, colour, drilldown, and a "value" array with one entry per series) and
         * optionally "reportTitle", "groupColor" and "average". It first fixes the series order,
         * then computes the date range needed by goal lines and date lines, adds their synthetic
         * points to mapGroupToCount, orders categories, and finally emits values. Calling it twice
         * on the same instance adds synthetic points again.
         */
        public String getJSONData(HttpServletRequest request, Map<String, String> groupToLabelMap, Map<String, String> groupToTypeMap, ReportDefinitionBean.DrillDownInfo drilldown, String reportSeries, String reportColors,
                boolean emptyResult, boolean sortSeries, List<String> categoryNames) {
            List<String> sortedSeries = new ArrayList<String>();
            Map<String, Map<String, Double>> allGoalLineValues = new HashMap<String, Map<String, Double>>();
            Date maxDate = null;
            Date minDate = null;

            // Non-null only when the report supplies an explicit bracketed series order that is
            // kept after the check below.
            List<String> seriesList = null;
            // handle series values and report series may no match case
            if (reportSeries != null && reportSeries.startsWith("[")) {
                // Strips the surrounding brackets and splits on commas. If the list has the same
                // size as seriesVals but any seriesVals key is missing from it, the list is
                // discarded; a list of a different size is kept as given. Example: "[x,y]" with
                // seriesVals {x,z} is discarded because z is absent.
                reportSeries = reportSeries.substring(1, reportSeries.length() - 1);
                seriesList = Arrays.asList(reportSeries.split(","));
                if (seriesList.size() == seriesVals.size()) {
                    for (String seriesVal : seriesVals.keySet()) {
                        if (!seriesList.contains(seriesVal)) {
                            seriesList = null;
                            break;
                        }
                    }
                }
            }

            List<String> colorList = null;
            if (seriesList != null) {
                sortedSeries = seriesList;
                // When the explicit series order is kept, colours are taken positionally from a
                // bracketed colour string, so entry i colours series i; the colour string must
                // then hold at least as many entries as the series list.
                if (reportColors != null) {
                    reportColors = reportColors.substring(1, reportColors.length() - 1);
                    colorList = Arrays.asList(reportColors.split(","));
                }
            } else {
                // Without a kept explicit order the series are the seriesVals keys, but only when
                // reportSeries is non-empty; this branch dereferences reportSeries, so callers
                // pass a non-null series string.
                if (!reportSeries.isEmpty()) {
                    for (String seriesVal : seriesVals.keySet()) {
                        sortedSeries.add(seriesVal);
                    }
                }
                // A single empty-named series stands for "no series": every category then gets
                // exactly one value, looked up under the empty key.
                if (sortedSeries.isEmpty()) {
                    sortedSeries.add(""); // no series defined
                }
                // don't sort if client has determined the proper order (e.g. goal line)
                if (sortSeries) {
                    // sortSeries is false when the configuration carries explicit series sorts, so
                    // the insertion order of seriesVals is preserved instead of being sorted
                    // alphabetically.
                    Collections.sort(sortedSeries);
                }
            }

            // organize the series as JSON array
            JSONArray jsonSeries = new JSONArray();
            // organize the data as JSON array
            JSONArray data = new JSONArray();
            // organize the chart attributes as a JSON object
            JSONObject jsonData = new JSONObject();
            jsonData.put("group", group);
            jsonData.put("series", jsonSeries);
            jsonData.put("data", data);
            if (reportTitle != null) {
                jsonData.put("reportTitle", reportTitle);
            }

            // For an empty result the JSON keeps only the group, empty series and data arrays, and
            // the title.
            if (!emptyResult) {
                //
                // first make sure __DL__ and __GL__ reflect the right range
                //
                for (String seriesVal : sortedSeries) {
                    // First pass over the series: only goal-line and date-line series matter here,
                    // and both widen the same minDate/maxDate range that the second pass needs
                    // when it generates their points.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // Goal lines span the dates of the real categories: every category name is
                    // tried as yyyy-MM-dd and names that fail to parse are skipped, so non-date
                    // categories never affect the range.
                    if (isGoalLine(seriesVal)) {
                        Set<CategoryValue> allValues = mapGroupToCount.keySet();
                        for (CategoryValue catVal : allValues) {
                            try {
                                Date catDate = formatter.parse(catVal.name);
                                if (maxDate == null || maxDate.before(catDate)) {
                                    maxDate = (Date) catDate.clone();
                                }
                                if (minDate == null || minDate.after(catDate)) {
                                    minDate = (Date) catDate.clone();
                                }
                            } catch (ParseException e) {
                            }
                        }
                    } else if (isDateLine(seriesVal)) {
                        String valueConstraint = "";
                        String relativeDateOp = "";
                        // Date-line series encode a value after "V__" (ending at "OP__" or the
                        // string end) and a relative operator after "OP__" with underscores turned
                        // into spaces. Example: a series "__DL__V__abcOP__x_y" gives
                        // valueConstraint "abc" and relativeDateOp "x y".
                        int valIdx = seriesVal.indexOf("V__");
                        int val2Idx = seriesVal.indexOf("OP__");
                        int valEnd = val2Idx;
                        if (valEnd == -1) {
                            valEnd = seriesVal.length();
                        }
                        if (valIdx != -1) {
                            valueConstraint = seriesVal.substring(valIdx + 3, valEnd);
                        }
                        if (val2Idx != -1) {
                            relativeDateOp = seriesVal.substring(val2Idx + 4, seriesVal.length()).replace("_", " ");
                        }
                        try {
                            // The resolved absolute date must come back as yyyy-MM-dd; if it does
                            // not parse, this date line does not widen the range.
                            String date = ReportDefinitionBean.getAbsoluteTime(valueConstraint, relativeDateOp, QueryBuilderConstants.filterIs);
                            Date catDate = formatter.parse(date);
                            if (maxDate == null || maxDate.before(catDate)) {
                                maxDate = (Date) catDate.clone();
                            }
                            if (minDate == null || minDate.after(catDate)) {
                                minDate = (Date) catDate.clone();
                            }
                        } catch (ParseException e) {
                        }
                    }
                }

                // Second pass: i counts series in sortedSeries order so that it indexes colorList
                // in parallel.
                int i = -1;
                for (String seriesVal : sortedSeries) {
                    String seriesLabel = groupToLabelMap.get(seriesVal);
                    if (seriesLabel == null) {
                        seriesLabel = seriesVal;
                    }
                    //
                    // create JSON object and define variable and label for current series value
                    //
                    i++;
                    // Colour comes from the explicit colour list when one was parsed, otherwise
                    // from the seriesVals entry for this series, which may be null.
                    String color = (colorList == null) ? seriesVals.get(seriesVal) : colorList.get(i);
                    JSONObject seriesItem = new JSONObject();
                    seriesItem.put("varName", Utils.encodeForHTML(seriesVal));
                    seriesItem.put("label", Utils.encodeForHTML(seriesLabel));
                    // Needed to prevent showing "null" in the chart legend area
                    if (color != null && !(color.equals("null"))) {
                        // A colour that is null, or the literal text "null", is left out so the
                        // legend shows no such value.
                        seriesItem.put("color", color);
                    }
                    jsonSeries.add(seriesItem);
                    // Look for a subreport (drilldown) definition for this item
                    if (drilldown != null) {
                        // A per-series drilldown item wins; when none exists and the drilldown is
                        // not fixed, a new item is created carrying the default subreport URL. A
                        // fixed drilldown without an item for this series leaves "subreport"
                        // unset.
                        ReportDefinitionBean.DrillDownDataItem drillDownDataItem = drilldown.getDataItem(seriesVal);
                        // if a per-series drilldown definition is not found for this seriesVal
                        // and the drilldown def is _not_ one that applies to all series then
                        // allocate a new DataItem and use its default URL. Otherwise we
                        // don't create a drilldown at all, and leave the the seriesItem "subreport"
                        // attribute unset
                        if ((!drilldown.isFixedDrillDown()) && drillDownDataItem == null) {
                            drillDownDataItem = drilldown.newDataItem(seriesVal, null);
                            drillDownDataItem.subreportUrl = drilldown.getDefaultSubReportURL();
                        }
                        if (drillDownDataItem != null) {
                            seriesItem.put("subreport", drillDownDataItem.subreportUrl);
                        }
                    }
                    // Goal-line points are generated once per series and merged into
                    // mapGroupToCount under date-label categories, creating categories that did
                    // not exist, so they also show up in the category ordering below. This needs
                    // minDate and maxDate to have been set in the first pass.
                    if (isGoalLine(seriesVal)) {
                        Map<String, Double> goalLineValues = allGoalLineValues.get(seriesVal);
                        if (goalLineValues == null) {
                            goalLineValues = generateGoalLineValues(seriesVal, minDate, maxDate);
                            allGoalLineValues.put(seriesVal, goalLineValues);
                            for (String dateLabel : goalLineValues.keySet()) {
                                CategoryValue catVal = new CategoryValue(dateLabel);
                                Map<String, Double> goalSeriesMap = mapGroupToCount.get(catVal);
                                if (goalSeriesMap == null) {
                                    goalSeriesMap = new HashMap<String, Double>();
                                    mapGroupToCount.put(catVal, goalSeriesMap);
                                }
                                goalSeriesMap.put(seriesVal, goalLineValues.get(dateLabel));
                            }
                        }
                    } else if (isDateLine(seriesVal)) {
                        // A date line gets null values at the minimum and maximum dates so both
                        // dates become categories and the axis spans the range; null values are
                        // emitted as null by addOneValue.
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        CategoryValue catVal = new CategoryValue(formatter.format(minDate));
                        Map<String, Double> dateSeriesMap = mapGroupToCount.get(catVal);
                        if (dateSeriesMap == null) {
                            dateSeriesMap = new HashMap<String, Double>();
                            mapGroupToCount.put(catVal, dateSeriesMap);
                        }
                        dateSeriesMap.put(seriesVal, null);
                        catVal = new CategoryValue(formatter.format(maxDate));
                        dateSeriesMap = mapGroupToCount.get(catVal);
                        if (dateSeriesMap == null) {
                            dateSeriesMap = new HashMap<String, Double>();
                            mapGroupToCount.put(catVal, dateSeriesMap);
                        }
                        dateSeriesMap.put(seriesVal, null);
                    }
                }
                // With no series, a group and a single colour string (no comma), that colour
                // applies to the only slice or bar.
                if (seriesVals.isEmpty() && group != null && group.length() > 0 && reportColors != null && reportColors.indexOf(",") == -1) {
                    // need define color for the only slice of pie or bar
                    jsonData.put("groupColor", reportColors);
                }
                //
                // provide values for each category
                //
                DataServiceUtil.TypeFormatsForLocale typeFormats = new DataServiceUtil.TypeFormatsForLocale(Locale.ENGLISH);

                //
                // decide the validCategories here
                //          
                Set<CategoryValue> validCategories = null;
                // Scatterplot categories come from the per-dot store; every other chart type uses
                // the summed store, which now also holds the goal-line and date-line categories
                // added above.
                if ("scatterplot".equals(chartType)) {
                    validCategories = mapGroupToArrayOfCount.keySet();
                } else {
                    validCategories = mapGroupToCount != null ? mapGroupToCount.keySet() : new HashSet<CategoryValue>();
                }
                // Only used for scatterplots, where they sum all dots to compute the average.
                int totalCount = 0; //totalCount is new added total number for the coordinates
                double totalValue = 0.0; //the total value of counts.
                //
                // using the categoryName first
                //
                List<String> orderedCategoryNames = new ArrayList<String>();
                // Without a caller-supplied order, categories start in insertion order and are
                // reordered to follow the seriesVals key order only under the four conditions
                // below. Example: seriesVals keys [b,a] and categories [a,b] become [b,a], since
                // the comparator sorts by each name's position in that list.
                if (categoryNames == null) {
                    for (CategoryValue categoryLink : validCategories) {
                        orderedCategoryNames.add(categoryLink.name);
                    }
                    //
                    // sort the category by its own columnName order
                    // only sort when:
                    //   1. no sort defined
                    //   2. && series defined
                    //   3. && the series number == category number
                    //   4. && the series column and the category column overlap totally
                    //
                    if (sort == null && seriesVals != null && seriesVals.size() == orderedCategoryNames.size() && orderedCategoryNames.containsAll(seriesVals.keySet())) {
                        // replace the category order with series order
                        List<String> sortedColumnNames = new ArrayList<String>(seriesVals.keySet());
                        Collections.sort(orderedCategoryNames, new Comparator<String>() {
                            @Override
                            public int compare(final String cat1, final String cat2) {
                                return sortedColumnNames.indexOf(cat1) - sortedColumnNames.indexOf(cat2);
                            }
                        });

                    }
                } else {
                    // With a caller-supplied order, names that are both requested and present come
                    // first in the requested order, and remaining present names follow in their
                    // original order; requested names with no data are dropped. Example:
                    // categoryNames [c,a] and present [a,b,c] give [c,a,b].
                    List<String> validNames = new ArrayList<String>();
                    for (CategoryValue categoryLink : validCategories) {
                        validNames.add(categoryLink.name);
                    }
                    for (String name : categoryNames) {
                        if (validNames.contains(name)) {
                            orderedCategoryNames.add(name);
                            validNames.remove(name);
                        }
                    }
                    orderedCategoryNames.addAll(validNames);
                }

                // Name lookup back to the stored key object, so href and colour survive the
                // ordering by plain names.
                Map<String, CategoryValue> nameToCategoryValueMap = new HashMap<String, CategoryValue>();
                for (CategoryValue categoryLink : validCategories) {
                    nameToCategoryValueMap.put(categoryLink.name, categoryLink);
                }

                for (String name : orderedCategoryNames) {
                    CategoryValue categoryLink = nameToCategoryValueMap.get(name);
                    String categoryVal = categoryLink.name;
                    // The empty-group marker is shown as an empty label and the label lookup below
                    // uses the empty string.
                    if (EMPTY_CATEGORY.equals(categoryVal)) {
                        categoryVal = "";
                    }
                    String label = groupToLabelMap.get(categoryVal);
                    if (label == null) {
                        label = categoryVal;
                    }
                    // using the /data/* to define the category
                    JSONObject dataItem = new JSONObject();
                    data.add(dataItem);

                    // set drill down for this category
                    JSONObject drilldownValues = mapDrilldownValues.get(label);
                    // Drilldown values are looked up by the display label, while getChartData
                    // stores them under the raw category value; the two agree when groupToLabelMap
                    // has no entry for the category.
                    if (drilldownValues != null) {
                        dataItem.put("drilldown", drilldownValues);
                    }
                    // set the label naming of this category value
                    dataItem.put("label", Utils.encodeForHTML(label));
                    if (categoryLink.href != null) {
                        dataItem.put("href", categoryLink.href);
                    }
                    // Category colour comes from the stored key first, then from a seriesVals
                    // entry whose name equals the category name (the case where series and
                    // categories are the same values).
                    if (categoryLink.colour != null) {
                        dataItem.put("colour", categoryLink.colour);
                    } else if (seriesVals.get(categoryLink.name) != null) {
                        dataItem.put("colour", seriesVals.get(categoryLink.name));
                    }
                    JSONArray dataValues = new JSONArray();
                    dataItem.put("value", dataValues);
                    // Each dot is emitted separately and counted toward the average. The value
                    // type follows the count column and defaults to "integer" when the count
                    // column has no known type. The continue skips series and goal-line handling
                    // for scatterplots.
                    if ("scatterplot".equals(chartType)) {
                        List<Double> dotList = mapGroupToArrayOfCount.get(categoryLink);
                        String valueType = groupToTypeMap.get(count);
                        if (valueType == null) {
                            valueType = "integer";
                        }
                        for (Double val : dotList) {
                            addOneValue(valueType, val, typeFormats, dataValues);
                            totalCount++;
                            totalValue += val;
                        }
                        continue; //skip the other things..e.g goalline and dateline.
                    }
                    // The series map exists for each name in orderedCategoryNames because every
                    // name comes from the keys of this same map.
                    Map<String, Double> seriesMap = mapGroupToCount.get(categoryLink);
                    // add values for each series value (data style is  y,x)
                    for (String seriesVal : sortedSeries) {
                        // Value type: the series column's own type, else the count column's type,
                        // else "integer" when count is the automatic marker. A series with no
                        // entry in this category yields a null value, so every data item holds
                        // exactly one value per series, in sortedSeries order.
                        String valueType = groupToTypeMap.get(seriesVal);
                        if (valueType == null) {
                            if (!AUTOMATIC.equals(count)) {
                                valueType = groupToTypeMap.get(count);
                            } else {
                                valueType = "integer";
                            }
                        }
                        Double val = seriesMap.get(seriesVal);
                        addOneValue(valueType, val, typeFormats, dataValues);
                    }
                }
                // Average of all scatter dots; with no dots totalCount is 0 and the double
                // division yields NaN.
                if ("scatterplot".equals(chartType) && includesAverage) {
                    jsonData.put("average", totalValue / totalCount);
                }
            }
            return jsonData.toString(false);
        }

        /*
         * * Apply a simple calculation transform from 0-1 giving another value from 0-1.
         */
        interface TrajectoryCalculation {
            /**
             * Maps progress in 0..1 to a shaped value in 0..1; the goal-line code scales the
             * result by the distance between start and target values.
             */
            double doCalculation(double progress);
        }

        /*
         * * Curve transforms built on top of a trajectory calculation
         */
        class CurveTransform {
            /**
             * Wraps a base trajectory and applies it in one of three shapes;
             * generateGoalLineValues picks the shape from the goal type prefix.
             */
            private TrajectoryCalculation subCalc;

            public CurveTransform(TrajectoryCalculation subCalc) {
                this.subCalc = subCalc;
            }

            /*
             * * Apply the trajectory to the first half and its mirror image to the second half.
             */
            public double doSCurve(double progress) {
                // For the first half the base curve is squeezed into 0..0.5; the second half is
                // the point mirror, so the result is 0.5 at the midpoint. Example with quad: 0.25
                // gives quad(0.5)/2 = 0.125 and 0.75 gives (2 - quad(0.5))/2 = 0.875.
                if (progress < 0.5) { // mirror about the center
                    return subCalc.doCalculation(progress * 2) / 2.0;
                }
                // mirror about the center, then map the lower section up above the upper section
                return (2.0 - subCalc.doCalculation((1 - progress) * 2)) / 2.0;
            }

            /*
             * * Apply the trajectory inverted on both axes.
             */
            public double doCurveOut(double progress) {
                // Reflects the curve on both axes, turning a slow start into a fast start. Example
                // with quad at 0.25: 1 - quad(0.75) = 1 - 0.5625 = 0.4375.
                return 1.0 - subCalc.doCalculation(1.0 - progress);
            }

            /*
             * * return the simple calculation doCalculation by the simple trajectory calculation
             */
            public double doCurveIn(double progress) {
                // Plain base curve, unchanged.
                return subCalc.doCalculation(progress);
            }
        }

        /**
         * Equals 1 - sqrt(1 - p^2) for p in 0..1, rising slowly then steeply. Example: 0.6 gives 1
         * - sin(acos(0.6)) = 1 - 0.8 = 0.2; 0 gives 0 and 1 gives 1.
         */
        final double circ(double progress) {
            return (1 - Math.sin(Math.acos(progress)));
        }

        /**
         * Cubic ease: 0.5 gives 0.125.
         */
        final double cube(double progress) {
            return Math.pow(progress, 3);
        }

        /**
         * Quadratic ease: 0.5 gives 0.25.
         */
        final double quad(double progress) {
            return Math.pow(progress, 2);
        }

        /**
         * Goal-line series names start with "__GL__"; a match anywhere but index 0 does not count.
         */
        private boolean isGoalLine(String seriesVal) {
            if ((seriesVal != null) && (seriesVal.indexOf("__GL__") == 0)) {
                return true;
            }
            return false;
        }

        /**
         * Date-line series names start with "__DL__"; as with goal lines, only a prefix match
         * counts.
         */
        private boolean isDateLine(String seriesVal) {
            if ((seriesVal != null) && (seriesVal.indexOf("__DL__") == 0)) {
                return true;
            }
            return false;
        }

        /**
         * Produces date label (yyyy-MM-dd) to value points from minDate to maxDate for one
         * goal-line series. The series name encodes a start value after "V__", an optional target
         * after "VT__" and a type after "TP__". Example: "__GL__V__10VT__20TP__linear" gives from
         * 10, to 20 and type "linear". Both dates must be non-null.
         */
        private Map<String, Double> generateGoalLineValues(String seriesVal, Date minDate, Date maxDate) {
            double fromVal = 0.0;
            double toVal = 0.0;
            TrajectoryCalculation trajectoryFunc = null;
            TrajectoryCalculation transformFunc = null;
            String goalType = "linear";
            if (isGoalLine(seriesVal)) {
                // The start value ends at "VT__" when present, otherwise at the string end;
                // without a target the line is flat at the start value.
                int valIdx = seriesVal.indexOf("V__");
                int val2Idx = seriesVal.indexOf("VT__");
                int gtIdx = seriesVal.indexOf("TP__");
                int valEnd = val2Idx;
                if (valEnd == -1) {
                    valEnd = seriesVal.length();
                }
                String value = new String();
                if (valIdx != -1) {
                    value = seriesVal.substring(valIdx + 3, valEnd);
                    try {
                        // An unparseable number keeps the defaults, so a bad start value leaves
                        // both ends at 0.0.
                        fromVal = Double.valueOf(value);
                        toVal = fromVal;
                    } catch (NumberFormatException e) {
                    }
                }
                if (val2Idx != -1) {
                    // The target runs up to "TP__", so a string containing "VT__" must also
                    // contain "TP__" for this substring to be in range.
                    value = seriesVal.substring(val2Idx + 4, gtIdx);
                    try {
                        toVal = Double.valueOf(value);
                    } catch (NumberFormatException e) {
                    }
                }
                if (gtIdx != -1) {
                    goalType = seriesVal.substring(gtIdx + 4, seriesVal.length());
                }
            }
            // Linear types and flat lines use the identity transform. Other types pick a base
            // curve from the text after the last '-' ("circ", "quad" or "cube") and a shape from
            // the prefix ("s-curve", "curve-in" or "curve-out"); only these combinations produce a
            // transform. Example: "curve-out-quad" gives doCurveOut over quad.
            if (goalType.indexOf("linear") == 0 || fromVal == toVal) {
                transformFunc = new TrajectoryCalculation() {
                    @Override
                    public double doCalculation(double progress) {
                        return progress;
                    }
                };
            } else {
                String trajectory = goalType.substring(goalType.lastIndexOf('-') + 1, goalType.length());
                if (trajectory.equals("circ")) {
                    trajectoryFunc = new TrajectoryCalculation() {
                        @Override
                        public double doCalculation(double progress) {
                            return circ(progress);
                        }
                    };
                } else if (trajectory.equals("quad")) {
                    trajectoryFunc = new TrajectoryCalculation() {
                        @Override
                        public double doCalculation(double progress) {
                            return quad(progress);
                        }
                    };
                } else if (trajectory.equals("cube")) {
                    trajectoryFunc = new TrajectoryCalculation() {
                        @Override
                        public double doCalculation(double progress) {
                            return cube(progress);
                        }
                    };
                }
                if (goalType.indexOf("s-curve") == 0) {
                    CurveTransform ct = new CurveTransform(trajectoryFunc);
                    transformFunc = new TrajectoryCalculation() {
                        @Override
                        public double doCalculation(double progress) {
                            return ct.doSCurve(progress);
                        }
                    };
                } else if (goalType.indexOf("curve-in") == 0) {
                    CurveTransform ct = new CurveTransform(trajectoryFunc);
                    transformFunc = new TrajectoryCalculation() {
                        @Override
                        public double doCalculation(double progress) {
                            return ct.doCurveIn(progress);
                        }
                    };
                } else if (goalType.indexOf("curve-out") == 0) {
                    CurveTransform ct = new CurveTransform(trajectoryFunc);
                    transformFunc = new TrajectoryCalculation() {
                        @Override
                        public double doCalculation(double progress) {
                            return ct.doCurveOut(progress);
                        }
                    };
                }
            }
            // Descending goals are computed as an ascending distance and mapped back below, so
            // delta is always non-negative when stepping.
            boolean invert = false;
            double delta = toVal - fromVal;
            if (delta < 0) {
                invert = true;
                delta = delta * -1;
            }
            Date currentDay = (Date) minDate.clone();
            GregorianCalendar calendar = new GregorianCalendar();
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Map<String, Double> goalLineValues = new HashMap<String, Double>();
            // Inclusive day count: the same min and max date give 1, a three-day gap gives 4.
            long diffInMillies = maxDate.getTime() - minDate.getTime();
            long days = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS) + 1;
            // does not need goal line if they are the same. 
            if (fromVal != toVal) {
                // Step i uses progress i*inc/delta, which equals i/days; the shaped fraction is
                // scaled by delta and rounded to a whole number.
                double inc = delta / days;
                double transformVal = fromVal;
                int i = 0;
                // Loops until the value reaches the target. Trace for 0 to 4 over 4 days (linear):
                // i=0 stores 0 at minDate; i=1 gives 1, stored at currentDay, which still equals
                // minDate, and currentDay advances; i=2 and i=3 give 2 and 3 on the next days; i=4
                // gives 4 on the fourth day and the condition then ends the loop.
                while (invert ? (transformVal > toVal) : (transformVal < toVal)) {
                    transformVal = Math.round(transformFunc.doCalculation(i * inc / delta) * delta);
                    // Ascending adds the step to the start; descending uses toVal + delta - t,
                    // which equals fromVal - t.
                    transformVal = invert ? toVal + delta - transformVal : fromVal + transformVal;
                    if (i == 0) {
                        goalLineValues.put(formatter.format(minDate), fromVal);
                    } else {
                        // A rounded value that passes the target is replaced by the target at
                        // maxDate; that value also fails the loop condition, so the loop ends
                        // there.
                        if (invert ? (transformVal < toVal) : (transformVal > toVal)) {
                            goalLineValues.put(formatter.format(maxDate), toVal);
                        } else {
                            // Values below 0.1, negatives included, are written as 0; the day
                            // counter advances only on this path.
                            goalLineValues.put(formatter.format(currentDay), transformVal < 0.1 ? 0 : transformVal);
                            calendar.setTime(currentDay);
                            calendar.add(Calendar.DATE, 1);
                            currentDay = calendar.getTime();
                        }
                    }
                    i++;
                }
            } else {
                // A flat line needs just its two end points; when minDate equals maxDate both puts
                // hit the same key.
                goalLineValues.put(formatter.format(minDate), fromVal);
                goalLineValues.put(formatter.format(maxDate), toVal);
            }
            return goalLineValues;
        }

        /**
         * Appends one chart value. The value is formatted with the English locale formats, then
         * every character other than digits, '-' and '.' is stripped before parsing back. Example:
         * a formatted "1,234.5" becomes "1234.5" and is added as a number; if stripping leaves
         * unparseable text the unformatted value string is added instead. English formats are used
         * so '.' stays the decimal separator that survives stripping.
         */
        private void addOneValue(String valueType, Double val, DataServiceUtil.TypeFormatsForLocale typeFormats, JSONArray dataValues) {
            // Values equal to -9999999 are written as null, the same as a missing value.
            if (val != null && val == -9999999) {
                val = null;
            }
            if (val != null) {
                String localeValue = DataServiceUtil.getLocalizedValueForType(valueType, val.toString(), Locale.ENGLISH, typeFormats);
                // strip everything but digits, minus sign and period
                // if the result is not a number, just leave it be
                localeValue = localeValue.replaceAll("[^0-9-.]", "");
                try {
                    double value = Double.parseDouble(localeValue);
                    dataValues.add(value);
                } catch (NumberFormatException e) {
                    localeValue = val.toString();
                    dataValues.add(localeValue);
                }
            } else {
                dataValues.add(null);
            }
        }
    }

    /**
     * Folds query rows into a new ChartData. With a named group and no series columns, each row
     * gives a category from the group column, a series from the seriesID column and a count from
     * the count column, the preferred numeric column or a row count. With the automatic group or
     * series columns, every numeric column becomes a series summed per category. In automatic mode
     * the method then infers group, count, series, chart type and layout and calls itself once
     * with those settings, returning that second result. Throws NumberFormatException when a
     * preferred count column holds non-numeric text.
     */
    private static ChartData getChartData(HttpServletRequest request, IQueryResults results, String groupID, String seriesID, String colors, String countID,
            String chartType, boolean side, String sort, boolean includesAverage, String dateScale, boolean noValZero, String calcs, String seriesTypes, String seriesSorts,
            Map<String, String> seriesVals, Map<String, String> seriesDataItemVals, Map<String, String> groupToTypeMap, Map<String, String> groupToLabelMap,
            Map<String, String> labelToUriNamesMap, ReportDefinitionBean.DrillDownInfo drilldownInfo, QueryBean query, Logger rawResultServiceLogger) throws JSONException {
        ChartData chartData = new ChartData();
        // One map per full numeric type name (prefix included); columns sharing a type write into
        // the same map, so their series sit side by side under each category.
        Map<String, LinkedHashMap<CategoryValue, Map<String, Double>>> mapNumericGroupsToCount = new HashMap<String, LinkedHashMap<CategoryValue, Map<String, Double>>>();
        // Name of the numeric column used for automatic counts; stays null when no numeric column
        // exists, which makes each row count as 1.
        String defaultCount = null;
        // process chart configuration params
        chartData.group = groupID;
        chartData.count = countID;
        chartData.series = seriesID;
        chartData.colors = colors;
        chartData.chartType = chartType;
        chartData.side = side;
        chartData.sort = sort;
        chartData.seriesVals = seriesVals;
        chartData.dateScale = dateScale;
        chartData.noValZero = noValZero;
        chartData.calcs = calcs;
        chartData.seriesTypes = seriesTypes;
        chartData.seriesSorts = seriesSorts;
        // Initial time-series flag from the group column's type; automatic mode may change it
        // after inference.
        chartData.isTimeSeries = (chartData.group != null) && XSDTypeMap.isDateType(groupToTypeMap.get(chartData.group));
        chartData.includesAverage = includesAverage;
        // determine whether any of the seriesVals are also group values
        Set<String> seriesColumns = new HashSet<String>();
        // Series values that were already known before any row is read; a non-empty set forces the
        // column-per-series mode even when a group is named.
        seriesColumns.addAll(seriesVals.keySet());
        // need to find group name for count or all numeric types
        if (AUTOMATIC.equals(groupID) || !seriesColumns.isEmpty()) {
            // build default group for count information to use in chart data
            Map<String, String> defaultNumericGroup = new HashMap<String, String>();
            // compute information based on variable information
            for (String groupName : groupToTypeMap.keySet()) {
                // For each numeric column the unprefixed type maps to a column name; a later
                // column of the same type replaces an earlier one, in HashMap iteration order.
                String typeName = groupToTypeMap.get(groupName);
                String type = XSDTypeMap.typeWithoutPrefix(typeName);
                if (XSDTypeMap.isNumericType(type)) {
                    defaultNumericGroup.put(type, groupName);
                    mapNumericGroupsToCount.put(typeName, new LinkedHashMap<CategoryValue, Map<String, Double>>());
                }
            }
            // if a report definition does not contain any count information then
            // the default information is empty. If there are any numeric items
            // then the default will be for the group where percentage, then integer is the preferred
            // type and if one of those is not found then any other numeric type
            // will be used
            if (AUTOMATIC.equals(countID) && defaultNumericGroup.size() > 0) {
                // Preference for the automatic count column: a percentage column, then an integer
                // column, then any numeric one. Example: columns a (integer) and b (percentage)
                // give b.
                defaultCount = (defaultNumericGroup.get("percentage") != null) ? defaultNumericGroup.get("percentage")
                        : (defaultNumericGroup.get("integer") != null) ? defaultNumericGroup.get("integer") : defaultNumericGroup.values().iterator().next();
            }
        }
        Set<CategoryValue> categoryVals = new HashSet<CategoryValue>();
        // support for inferring category name based on result columns since one can be used
        Map<String, Set<CategoryValue>> mapCategoryToValues = new HashMap<String, Set<CategoryValue>>();
        // obtain data and compute the possible defaults for the group and series and count
        DataServiceUtil.TypeFormatsForLocale typeFormats = new DataServiceUtil.TypeFormatsForLocale(request.getLocale());
        // Stays true unless at least one row is read; an error message from the results suppresses
        // the iterator, so no rows are read.
        chartData.emptyResult = true;
        chartData.errorMessage = results.hasQueryResponseError();
        Iterator<IQueryResults.QueryResultsEntry> it = null;
        if (chartData.errorMessage == null || (chartData.errorMessage.isEmpty())) {
            // Rows may be copies in which consecutive same-label columns are joined; see
            // getChartResultIterator.
            it = getChartResultIterator(groupID, groupToTypeMap, query, results);
        }
        // count result for scatterplot, just use first C for the average
        boolean firstC = true;
        // avoid comparing C with previous A count if no A is found.
        boolean ignoreC = false;
        // The "C" rows, marked by the distinguisher column, are handled in the column-per-series
        // branch below, where firstC and ignoreC decide whether they add to an existing sum.
        while (it != null && it.hasNext()) {
            chartData.emptyResult = false;
            IQueryResults.QueryResultsEntry resultEntry = it.next();
            String categoryVal = "", uriValue = "", seriesVal = "";
            // countVal is reassigned in both branches before use.
            Double countVal = 0.0;
            if (!AUTOMATIC.equals(groupID) && seriesColumns.isEmpty()) {
                // a group is given and no series column is also a group value
                for (String varName : groupToTypeMap.keySet()) {
                    // In this branch mapGroupToCount is the chart's own map; it is not redirected
                    // to the per-type maps as in the other branch.
                    String szKey = varName;
                    String varValue = resultEntry.get(varName);
                    String value = (varValue != null) ? varValue : "";
                    // Name of the URI column paired with this label column, if any; its value
                    // becomes the category href.
                    String uriName = labelToUriNamesMap.get(varName);
                    // determine category
                    if (szKey.equals(groupID)) {
                        // Non-date group values are localized for display. When localization
                        // leaves the value unchanged and no series column is configured, the
                        // category also becomes a series, coloured from seriesDataItemVals with
                        // commas encoded as "%2c" in the lookup key; seriesID must be non-null
                        // here. Date values stay raw so later date parsing works.
                        if (!XSDTypeMap.isDateType(groupToTypeMap.get(groupID))) {
                            categoryVal = DataServiceUtil.getLocalizedValueForType(groupToTypeMap.get(groupID), value, request.getLocale(), typeFormats);
                            // if there's no series column then use these values as the series values too.
                            if (value != null && value.equals(categoryVal) && seriesID.isEmpty()) {
                                chartData.seriesVals.put(categoryVal, seriesDataItemVals == null ? null : seriesDataItemVals.get(categoryVal.replace(",", "%2c")));
                            }
                        } else {
                            categoryVal = value;
                        }
                        if (uriName != null) {
                            uriValue = resultEntry.get(uriName);
                        }
                        // Remembered for the padding pass after the loop, which gives every series
                        // a zero in each category.
                        categoryVals.add(new CategoryValue(categoryVal, uriValue));
                        continue;
                    }
                    // determine series that is defined and has a value
                    if (szKey.equals(seriesID)) {
                        // The series value is registered even if no colour is known; seriesVals
                        // and chartData.seriesVals are the same map.
                        seriesVal = value;
                        // make sure its on the seriesVals
                        chartData.seriesVals.put(seriesVal, seriesDataItemVals == null ? null : seriesDataItemVals.get(seriesVal));
                    }
                } // end for each variable

                // compute count with the category (group) and series (series)
                Map<String, Double> seriesMap = null;
                List<Double> dotList = null;
                // Scatterplots start from 0 for every row, so each row's own count becomes a
                // separate dot rather than a running total.
                if ("scatterplot".equals(chartData.chartType)) {
                    dotList = chartData.mapGroupToArrayOfCount.get(new CategoryValue(categoryVal));
                    if (dotList == null) {
                        dotList = new ArrayList<Double>();
                    }
                    countVal = 0.0;
                } else {
                    // For other charts the count accumulates on whatever was already stored for
                    // this category and series; a fresh seriesMap is stored below only when a
                    // count is found.
                    seriesMap = chartData.mapGroupToCount.get(new CategoryValue(categoryVal));
                    if (seriesMap == null) {
                        seriesMap = new HashMap<String, Double>();
                    }
                    countVal = seriesMap.get(seriesVal);
                }
                // The automatic count path adds the preferred numeric column (a missing cell
                // counts as "0") or 1 per row when no numeric column exists. Example: three rows
                // in one category with no numeric column give 3.0. getCount exceptions are not
                // caught on this path.
                if (countID == null || countID.isEmpty() || AUTOMATIC.equals(countID) || MANUAL_COUNT.equals(countID)) {
                    if (countVal == null) {
                        countVal = 0.0;
                    }
                    if (defaultCount != null) {
                        // Records which column supplied the automatic count so the returned
                        // configuration names it.
                        chartData.count = defaultCount;
                        String countValue = resultEntry.get(defaultCount);
                        String szCount = (countValue != null) ? countValue : "0";
                        countVal += Double.valueOf(getCount(szCount));
                    } else {
                        countVal += 1;
                    }
                } else {
                    // An explicit count column adds its value; a missing cell leaves countVal as
                    // is, which may be null for a new category and series so nothing is stored,
                    // and a non-numeric cell is ignored.
                    String countValue = resultEntry.get(countID);
                    if (countValue != null) {
                        String szCount = (countValue != null) ? countValue : "0";
                        try {
                            if (countVal == null) {
                                countVal = 0.0;
                            }
                            countVal += Double.valueOf(getCount(szCount));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                if ("scatterplot".equals(chartData.chartType)) {
                    if (countVal != null) {
                        // Dots are keyed by category and URI; the list object is the one already
                        // stored when the category exists, so earlier dots are kept.
                        dotList.add(countVal);
                        chartData.mapGroupToArrayOfCount.put(new CategoryValue(categoryVal, uriValue), dotList);
                    }
                } else {
                    if (countVal != null) {
                        seriesMap.put(seriesVal, countVal);
                        // For pie and bar charts a category whose name has a colour in
                        // seriesDataItemVals gets that colour on its key, but only if this put
                        // inserts the key; an existing equal key keeps its own colour.
                        if (("piechart".equals(chartData.chartType) || "barchart".equals(chartData.chartType)) && seriesDataItemVals.get(categoryVal) != null) {
                            chartData.mapGroupToCount.put(new CategoryValue(categoryVal, uriValue, seriesDataItemVals.get(categoryVal)), seriesMap);
                        } else {
                            chartData.mapGroupToCount.put(new CategoryValue(categoryVal, uriValue), seriesMap);
                        }
                    }
                }
            } else { // automatic group or series columns defined
                // A row with no value under groupID yields an empty category, which is stored
                // under EMPTY_CATEGORY below.
                categoryVal = resultEntry.get(groupID);
                if (categoryVal == null) {
                    categoryVal = "";
                }
                // compute category information in case there is no group defined
                for (String varName : groupToTypeMap.keySet()) {
                    String szKey = varName;
                    String varValue = resultEntry.get(varName);
                    if (varValue == null) {
                        varValue = "";
                    }
                    // uriValue keeps the last non-null lookup across columns of the row, since it
                    // is only overwritten when a URI partner exists.
                    String uriName = labelToUriNamesMap.get(varName);
                    if (uriName != null) {
                        uriValue = resultEntry.get(uriName);
                    }
                    CategoryValue categoryObj = new CategoryValue(varValue, uriValue);
                    String columnVal = szKey;
                    String dataType = groupToTypeMap.get(columnVal);
                    // mapGroupToCount is pointed at the per-type map for this column's type; null
                    // means the column is not numeric. It is replaced with a merged or chosen map
                    // after the row loop.
                    chartData.mapGroupToCount = mapNumericGroupsToCount.get(dataType);
                    // Non-numeric columns that are not series columns are collected as candidate
                    // groups, recording their distinct values so automatic mode can pick the
                    // column with the fewest.
                    if (chartData.mapGroupToCount == null && !seriesColumns.contains(szKey)) {
                        Set<CategoryValue> values = mapCategoryToValues.get(szKey);
                        if (values == null) {
                            values = new HashSet<CategoryValue>();
                            mapCategoryToValues.put(szKey, values);
                        }
                        values.add(categoryObj);
                    } else {
                        try {
                            // any numeric category becomes a series
                            if (AUTOMATIC.equals(groupID) || seriesColumns.contains(columnVal)) {
                                // A non-numeric value in a numeric or series column throws here
                                // and is dropped by the catch below, so that column contributes
                                // nothing for this row.
                                double dbCount = getCount(categoryObj.name);
                                String seriesKey = columnVal;
                                // Empty categories use the marker key; non-date categories are
                                // localized like in the other branch so both branches produce the
                                // same keys.
                                String categoryKey = categoryVal.isEmpty() ? EMPTY_CATEGORY : categoryVal;
                                // obtain locale-sensitive category value
                                if (!XSDTypeMap.isDateType(groupToTypeMap.get(groupID))) {
                                    categoryKey = DataServiceUtil.getLocalizedValueForType(groupToTypeMap.get(groupID), categoryKey, request.getLocale(), typeFormats);
                                }
                                // compute count with the category (group) and series (series)
                                Map<String, Double> seriesMap = chartData.mapGroupToCount.get(new CategoryValue(categoryKey));
                                if (seriesMap == null) {
                                    seriesMap = new HashMap<String, Double>();
                                }
                                // First value for a category and series is stored as is; later
                                // values are added, subject to the C-row and -9999999 rules below.
                                countVal = seriesMap.get(seriesKey);
                                if (countVal == null) {
                                    countVal = dbCount;
                                } else {
                                    // count only the values for C if we aren't already ignoring it because firstC flag is set to true
                                    // note that aren't using the labelToUri map, as the name of C is always the same
                                    if ("C".equals(resultEntry.get("distinguisher")) && (firstC || ignoreC)) {
                                        // A C row that lands on an existing sum is skipped while
                                        // firstC is still set, and that sets ignoreC, so every
                                        // later C row that lands on an existing sum is skipped
                                        // too. If the first C row creates a new entry instead,
                                        // firstC is cleared and later C rows are summed normally.
                                        ignoreC = true;
                                        continue;
                                    }
                                    // ignore the -9999999 item but take what it gave me before
                                    if (dbCount == -9999999) {
                                        // A -9999999 reading contributes 0, keeping the earlier
                                        // sum; an earlier stored -9999999 is reset to 0 before
                                        // adding. Example: stored 3 plus incoming -9999999 gives
                                        // 3.0; stored -9999999 plus incoming 5 gives 5.0.
                                        dbCount = 0;
                                    } else if (countVal == -9999999) {
                                        // ignore the previous -9999999 item, and use 0
                                        countVal = 0.0;
                                    }
                                    countVal = countVal + Double.valueOf(dbCount);
                                }
                                seriesMap.put(seriesKey, countVal);
                                if ("C".equals(resultEntry.get("distinguisher")) && firstC) {
                                    firstC = false;
                                }
                                // The stored category key takes its href from the group column's
                                // URI partner, not from the current column.
                                uriName = labelToUriNamesMap.get(groupID);
                                if (uriName != null) {
                                    uriValue = resultEntry.get(uriName);
                                }
                                chartData.mapGroupToCount.put(new CategoryValue(categoryKey, uriValue), seriesMap);
                            }
                        } catch (NumberFormatException e) {
                        } // anything that is not a number is ignored
                    }
                } // end for each variable
            }
            // Row values for drilldown are collected in both aggregation modes and keyed by the
            // raw category value that getJSONData later looks up by label.
            if (drilldownInfo != null) {
                // There is drill down information for this report definition
                // Construct a client-side JSON object of variable > value pairs for this row's drill
                // down and stash that in the full list of drill downs we are creating,
                // keyed by the category value
                JSONObject rowValues = new JSONObject();
                for (String varName : drilldownInfo.getVariableNames()) {
                    String value = resultEntry.get(varName);
                    // The data item is looked up by variable name, then by the cell value, so
                    // items can be defined per column or per value.
                    ReportDefinitionBean.DrillDownDataItem dataItem = drilldownInfo.getDataItem(varName);
                    // if there is no DataItem keyed by varName then see if we can fetch one
                    // by using the value of this varName bound variable
                    if (dataItem == null) {
                        dataItem = drilldownInfo.getDataItem(value);
                    }
                    // if this variable has a value constraint, use that JSON array value
                    // otherwise use the bound value for key with column name
                    if ((dataItem != null) && (dataItem.valueConstraint != null)) {
                        // A data item with a value constraint contributes its JSON array instead
                        // of the cell; if parsing fails the error is logged and only the display
                        // label is recorded.
                        JSONArray valueObj = null;
                        try {
                            valueObj = JSONArray.parse(new StringReader(dataItem.valueConstraint));
                        } catch (Exception e) {
                            rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception"), e);
                        }
                        if (valueObj != null) {
                            rowValues.put(varName, valueObj);
                        }
                        rowValues.put("__displayVarLabel__", dataItem.displayVarLabel);
                    } else {
                        // Missing cells are sent as the text "IS_NULL" so the client can tell them
                        // from empty strings.
                        value = (value == null) ? "IS_NULL" : value;
                        rowValues.put(varName, value);
                    }
                }
                // A fixed drilldown merges all rows of one category into one object. Example: rows
                // {v:"a"} and {v:"b"} become {v:["a","b"]}; a value that was already an array is
                // appended to.
                if (drilldownInfo.isFixedDrillDown()) {
                    // record this row's values under our category key; values from
                    // multiple rows of the same category are merged
                    rowValues.put("__fixedDrillDown__", true);
                    JSONObject allRowValues = chartData.mapDrilldownValues.get(categoryVal);
                    if (allRowValues == null) {
                        // save the first rowValues that correspond to our category
                        chartData.mapDrilldownValues.put(categoryVal, rowValues);
                    } else {
                        // for this category, merge the JSONArray values from each variable
                        for (Object varName : rowValues.keySet()) {
                            if (varName == "__fixedDrillDown__") {
                                continue;
                            }
                            Object eo = allRowValues.get(varName);
                            JSONArray allValues = null;
                            if (eo instanceof JSONArray) {
                                allValues = (JSONArray) eo;
                            } else {
                                allValues = new JSONArray();
                                allRowValues.put(varName, allValues);
                                if (eo != null) {
                                    allValues.add(eo);
                                }
                            }
                            Object rowValue = rowValues.get(varName);
                            if (rowValue != null) {
                                allValues.add(rowValue);
                            }
                        }
                    }
                } else { // save the rowValues under a seriesValue key
                    // Otherwise each category holds one object per series value; a later row with
                    // the same category and series replaces the earlier one.
                    JSONObject seriesRowValues = chartData.mapDrilldownValues.get(categoryVal);
                    if (seriesRowValues == null) {
                        seriesRowValues = new JSONObject();
                        chartData.mapDrilldownValues.put(categoryVal, seriesRowValues);
                    }
                    seriesRowValues.put(seriesVal, rowValues);
                }
            }
            // firstC is cleared after any C row in either mode, so only the first C row can
            // trigger the skip rule above.
            if ("C".equals(resultEntry.get("distinguisher")) && firstC) {
                firstC = false;
            }
        } // end query to result iteration
          // perform some fix up to make sure that the chart configuration information is not completely useless
        boolean isPercentage = false;
        // With a named group, the per-type maps (filled only in column-per-series mode) are merged
        // into one fresh map, so several numeric types become series under shared categories.
        if (!AUTOMATIC.equals(groupID)) {
            // merge numeric values in case area series value is not the same as the group name
            if (mapNumericGroupsToCount.size() > 0) {
                chartData.mapGroupToCount = new LinkedHashMap<CategoryValue, Map<String, Double>>();
                for (String dataType : mapNumericGroupsToCount.keySet()) {
                    Map<CategoryValue, Map<String, Double>> dataTypeGroupToCount = mapNumericGroupsToCount.get(dataType);
                    for (CategoryValue category : dataTypeGroupToCount.keySet()) {
                        Map<String, Double> seriesMap = chartData.mapGroupToCount.get(category);
                        if (seriesMap == null) {
                            seriesMap = new LinkedHashMap<String, Double>();
                            chartData.mapGroupToCount.put(category, seriesMap);
                        }
                        Map<String, Double> dataTypeSeriesMap = dataTypeGroupToCount.get(category);
                        if (dataTypeSeriesMap != null) {
                            seriesMap.putAll(dataTypeGroupToCount.get(category));
                        }
                    }
                }
            }
            // make a final pass over the data and make sure that every category
            // has a value (0) for each series
            Set<String> seriesSet = chartData.seriesVals.keySet();
            // Padding pass: each category collected in the named-group mode whose name is not
            // itself a series gets 0.0 for every series it lacks. Example: series {x,y} and
            // category k holding only x=2 become {x:2.0, y:0.0}.
            for (CategoryValue categoryVal : categoryVals) {
                if (!seriesSet.contains(categoryVal.name)) {
                    for (String seriesVal : seriesSet) {
                        Map<String, Double> seriesMap = chartData.mapGroupToCount.get(categoryVal);
                        if (seriesMap == null) {
                            seriesMap = new HashMap<String, Double>();
                            chartData.mapGroupToCount.put(categoryVal, seriesMap);
                        }
                        Double countVal = seriesMap.get(seriesVal);
                        if (countVal == null) {
                            seriesMap.put(seriesVal, 0.0);
                        }
                    }
                }
            }
        } else {
            // merge numeric values of all count values
            if (mapNumericGroupsToCount.size() > 0) {
                // use percentage if available
                chartData.mapGroupToCount = mapNumericGroupsToCount.get("gw:percentage");
                // Automatic group: the percentage map wins; otherwise the map with the most
                // categories is chosen. The sort is ascending and stable, so among equal sizes the
                // last one in HashMap order is taken.
                if (chartData.mapGroupToCount == null) {
                    // find longest array and choose it
                    List<Map<CategoryValue, Map<String, Double>>> numericCounts = new ArrayList<Map<CategoryValue, Map<String, Double>>>();
                    for (String dataType : mapNumericGroupsToCount.keySet()) {
                        numericCounts.add(mapNumericGroupsToCount.get(dataType));
                    }
                    Collections.sort(numericCounts, new Comparator<Map<CategoryValue, Map<String, Double>>>() {
                        @Override
                        public int compare(Map<CategoryValue, Map<String, Double>> o1, Map<CategoryValue, Map<String, Double>> o2) {
                            return (Double.valueOf(o1.size())).compareTo(Double.valueOf(o2.size()));
                        }
                    });
                    if (numericCounts.size() > 0) {
                        chartData.mapGroupToCount = numericCounts.get(numericCounts.size() - 1);
                    }
                } else {
                    // Remembered so the later chart-type choice does not switch percentages to a
                    // grouped bar chart.
                    isPercentage = true;
                }
            }
            // if still no hit, then try category inference
            String dateKey = null;
            // count number of date type columns. If there are more than one, then unable to decide
            int dateCount = 0;
            // pick category key based on the smallest number of unique keys
            if (mapCategoryToValues.size() > 0) {
                // The candidate group with the fewest distinct values wins; the first key replaces
                // the automatic marker unconditionally. Example: a with 3 values and b with 2 give
                // b. Date columns are counted along the way.
                for (String key : mapCategoryToValues.keySet()) {
                    // track whenever there is a date type column
                    if (XSDTypeMap.isDateType(groupToTypeMap.get(key))) {
                        dateKey = key;
                        dateCount++;
                    }
                    if (AUTOMATIC.equals(chartData.group)) {
                        chartData.group = key;
                    } else {
                        if (mapCategoryToValues.get(key).size() < mapCategoryToValues.get(chartData.group).size()) {
                            chartData.group = key;
                        }
                    }
                }
            } else {
                // there are no category entries, group is empty, check whether there is a date column
                for (String key : groupToTypeMap.keySet()) {
                    // track whenever there is a date type column
                    if (XSDTypeMap.isDateType(groupToTypeMap.get(key))) {
                        dateKey = key;
                        dateCount++;
                    }
                }
                // With no non-numeric candidates there is no grouping, but a lone date column can
                // still become the group below.
                chartData.group = "";
            }
            // Exactly one date column turns the chart into a daily time series grouped by that
            // column; zero or several leave the earlier choice.
            if (dateCount == 1) {
                chartData.group = dateKey;
                chartData.isTimeSeries = true;
                chartData.dateScale = "Days";
            }
            boolean noDataCollection = false;
            // determine whether there was a single category computed, and if so, then take it out of the category (group)
            // and place it as the value
            int countSize = (chartData.mapGroupToCount != null) ? chartData.mapGroupToCount.size() : 0;
            // countSize counts categories in the chosen numeric map; with none there is nothing to
            // plot, so the automatic count and no series are used.
            if (countSize == 0) {
                // nothing to show, configure as automatic count with no series
                chartData.count = AUTOMATIC;
                chartData.series = "";
            } else {
                // One category, or a time series: the count becomes that first category's name.
                // When it is the empty-group marker, every numeric column in it is listed as a
                // series, e.g. "[p,q]" in HashMap key order, and added to seriesVals; a time
                // series with only that marker has nothing to plot and returns early below.
                if (countSize == 1 || chartData.isTimeSeries) {
                    chartData.count = (chartData.mapGroupToCount.size() > 0) ? chartData.mapGroupToCount.keySet().iterator().next().name : AUTOMATIC;
                    if (EMPTY_CATEGORY.equals(chartData.count)) {
                        Map<String, Double> valueSet = chartData.mapGroupToCount.get(new CategoryValue(chartData.count));
                        if (!chartData.isTimeSeries) {
                            // no single count value is used, so list all numeric columns
                            // that contain data as series
                            chartData.count = ""; // no single count value is used
                            chartData.series = "[";
                            for (String countColumn : valueSet.keySet()) {
                                if (chartData.series.length() != 1) {
                                    chartData.series += ",";
                                }
                                chartData.series += countColumn;
                                chartData.seriesVals.put(countColumn, null);
                            }
                            chartData.series += "]"; // close the series list            
                        } else {
                            // time-series mode makes no sense if there is no count information to display,
                            // just show an empty panel instead
                            chartData.count = AUTOMATIC;
                            chartData.series = "";
                            noDataCollection = true;
                        }
                    } else {
                        chartData.series = "";
                    }
                } else {
                    // Several categories in a non-time series: each category is listed in the
                    // bracketed series string and its name added to seriesVals, and the count is
                    // left empty.
                    if (countSize > 1) {
                        chartData.count = "";
                        chartData.series = "[";
                        for (CategoryValue countColumn : chartData.mapGroupToCount.keySet()) {
                            if (chartData.series.length() != 1) {
                                chartData.series += ",";
                            }
                            chartData.series += countColumn;
                            chartData.seriesVals.put(countColumn.name, null);
                        }
                        chartData.series += "]";
                    }
                }
            }
            // determine the default chart type (bar if there is no time series)
            if (chartData.isTimeSeries) {
                // Time series are drawn as line charts with sorting cleared; the early return
                // skips the re-run because there is no count data.
                chartData.chartType = "linechart";
                chartData.sort = ""; // clear out sort
                if (noDataCollection) {
                    chartData.emptyResult = true;
                    return chartData;
                }
            } else {
                // Non-time series default to bar charts. With a group and series they stack; with
                // at least five distinct group values the chart turns sideways; with fewer values
                // and series, non-percentage data becomes a grouped bar chart. The group must be a
                // key of mapCategoryToValues here. The inferred settings are then passed back into
                // getChartData, sharing the same seriesVals map, and that result replaces
                // chartData.
                chartData.chartType = "barchart";
                chartData.sort = ""; // clear out sort
                                     // preset limits for number of categories
                if (!chartData.group.isEmpty()) {
                    if (!chartData.series.isEmpty()) {
                        chartData.chartType = "stackedbarchart";
                    }
                    Collection<CategoryValue> values = mapCategoryToValues.get(chartData.group);
                    if (values.size() >= 5) {
                        chartData.side = true;
                    } else if (!chartData.series.isEmpty()) {
                        if (!isPercentage) {
                            chartData.chartType = "groupedbarchart";
                        }
                    }
                }
            } // end bar chart default config
              // recompute the chart data with the inferred configuration
            chartData = getChartData(request, results, chartData.group, chartData.series, chartData.colors, chartData.count,
                    chartData.chartType, chartData.side, chartData.sort, chartData.includesAverage, chartData.dateScale,
                    chartData.noValZero, chartData.calcs, chartData.seriesTypes, chartData.seriesSorts,
                    chartData.seriesVals, seriesDataItemVals, groupToTypeMap, groupToLabelMap, labelToUriNamesMap,
                    drilldownInfo, query, rawResultServiceLogger);
        } // end correct the default config
        // Normalization after either path: an empty map stays allocated so callers can iterate it
        // and the result is flagged empty.
        if (chartData.mapGroupToCount == null || chartData.mapGroupToCount.size() < 1) {
            // if nothing valid was found, then allocate an empty map to avoid NPE
            chartData.mapGroupToCount = new LinkedHashMap<CategoryValue, Map<String, Double>>();
            chartData.emptyResult = true;
        } else if (chartData.mapGroupToCount.size() == 1) {
            // A single category whose every value is the -9999999 marker counts as no data, so the
            // map is cleared and the result is flagged empty.
            Map<String, Double> values = chartData.mapGroupToCount.values().iterator().next();
            // whether the result contains ignore value
            int ignoreValueCount = 0;
            for (Double value : values.values()) {
                if (value == -9999999) {
                    ignoreValueCount++;
                }
            }
            // if all values are ignored, the result is an empty result
            if (ignoreValueCount == values.size()) {
                chartData.mapGroupToCount.clear();
                chartData.emptyResult = true;
            }
        }
        return chartData;
    }

    /**
     * Supplies the rows for charting. When the query has runs of consecutive columns with the same
     * label, each row is cloned and, for every run, the non-empty values are joined with commas
     * and written into every column of that run. Example: label1="a", label2="", label3="b" all
     * become "a,b". Rows of the original results are not modified because only clones are written.
     */
    private static Iterator<IQueryResults.QueryResultsEntry> getChartResultIterator(String groupID, Map<String, String> groupToTypeMap, QueryBean query, IQueryResults results) {
        // find the related variables that have same label like label1, label2, label3.
        Map<String, List<VariableBean>> groupIdToVariables = findConsecutiveVariablesWithSameLabel(query.getDataTypes(), query.getQueryBuilderOutput());
        // No runs of same-label columns means the rows can be used unchanged.
        if (groupIdToVariables.isEmpty()) {
            // all variables is different, no need to combine the column
            return results.iterator();
        }

        List<IQueryResults.QueryResultsEntry> chartResults = new ArrayList<IQueryResults.QueryResultsEntry>();
        Iterator<IQueryResults.QueryResultsEntry> it = results.iterator();
        while (it.hasNext()) {
            IQueryResults.QueryResultsEntry resultEntry = (IQueryResults.QueryResultsEntry) it.next().clone();
            chartResults.add(resultEntry);
            StringBuffer combineValue = new StringBuffer();
            for (List<VariableBean> list : groupIdToVariables.values()) {
                // The buffer is reused, so it is reset for each run before joining.
                combineValue.setLength(0);
                for (VariableBean var : list) {
                    String value = resultEntry.get(var.getName());
                    if (value != null && value.length() > 0) {
                        if (combineValue.length() > 0) {
                            combineValue.append(',');
                        }
                        combineValue.append(value);
                    }
                }
                // combine this result value for the chart groups.
                for (VariableBean var : list) {
                    resultEntry.put(var.getName(), combineValue.toString());
                }
            }
        }
        return chartResults.iterator();
    }

    /**
     * Chart category key. Equality and hash use only the name, so a lookup built from a name alone
     * finds an entry stored with href and colour; colour is mutable and may be filled in after the
     * key is stored without disturbing the map. The name must be non-null.
     */
    private static class CategoryValue {
        private final String name;
        private final String href;
        private String colour;

        public CategoryValue(String value) {
            this(value, null);
        }

        public CategoryValue(String value, String href) {
            this(value, href, null);
        }

        public CategoryValue(String value, String href, String colour) {
            name = value;
            this.href = href;
            this.colour = colour;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CategoryValue) {
                CategoryValue ocat = (CategoryValue) o;
                return ocat.name.equals(this.name);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }
    }

    /**
     * Recomputes the chart for one visualization and writes the effective settings back. It reads
     * the requested options, builds column type and label maps from the report or query variables,
     * applies custom series labels, turns bracketed series and colour strings into colour maps,
     * runs getChartData, reorders series, attaches category colours, and stores the JSON plus the
     * possibly inferred type, group, count, series, titles and empty-result text. The same map
     * object is changed and returned; it must hold a Boolean under "noValZero".
     */
    public static Map<String, Object> modifyChartConfigurationParameters(HttpServletRequest request, ReportDefinitionBean reportDef, ReportVisualizationBean reportViz, QueryBean query,
            IQueryResults queryResults, Map<String, Object> chartConfigurationParams, Logger rawResultServiceLogger) throws IOException, InvalidEndpointException, SparqlParseException,
            InfoInsufficientException, ModelHandleException, IncongruentVariableException, STParseException, SPARQLRuntimeException, InvalidDataTypeException, IllegalStateException, SAXException,
            JSONException {

        String group = (String) chartConfigurationParams.get("group");
        String series = (String) chartConfigurationParams.get("series");
        String seriesValsStr = (String) chartConfigurationParams.get("seriesVals");
        String seriesLabels = (String) chartConfigurationParams.get("seriesLabels");
        // chart configuration parameters (overriding those from embedded query definition)
        String customGroupTitle = (String) chartConfigurationParams.get("groupTitle");
        String customCountTitle = (String) chartConfigurationParams.get("countTitle");
        String chartTitle = (String) chartConfigurationParams.get("chartTitle");
        String count = (String) chartConfigurationParams.get("count");
        String type = (String) chartConfigurationParams.get("type");
        boolean side = Boolean.parseBoolean((String) chartConfigurationParams.get("side"));
        String sort = (String) chartConfigurationParams.get("sort");
        String showTitleParm = (String) chartConfigurationParams.get("showTitle");
        // Missing or non-"true" text (compared ignoring case by Boolean.valueOf) means false;
        // includeAverage below follows the same rule.
        boolean showTitle = (showTitleParm != null) ? Boolean.valueOf(showTitleParm) : false;
        String colors = (String) chartConfigurationParams.get("colors");
        String dateScale = (String) chartConfigurationParams.get("dateScale");
        boolean noValZero = (Boolean) chartConfigurationParams.get("noValZero");
        String calcs = (String) chartConfigurationParams.get("calcs");
        String seriesTypes = (String) chartConfigurationParams.get("seriesTypes");
        String seriesSorts = (String) chartConfigurationParams.get("seriesSorts");
        String includesAverageParm = (String) chartConfigurationParams.get("includeAverage");
        boolean includesAverage = (includesAverageParm != null) ? Boolean.valueOf(includesAverageParm) : false;
        // fill-in group to type mapping information
        Map<String, String> groupToLabelMap = new HashMap<String, String>();
        // Both maps are keyed by variable name; labels go through getLabel4UI and may be
        // overridden below by custom series labels.
        Map<String, String> groupToTypeMap = new HashMap<String, String>();
        // find the uri variables and automatically remove them
        Map<String, String> labelToUriNamesMap = removeUriVariables(query);
        // drill down information comes from the report definition
        ITDBResourceStore model2 = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
        ReportDefinitionBean.DrillDownInfo drilldownInfo = reportDef == null ? null : reportDef.getDrillDownInfos(model2, reportViz.getID());
        // Takes the report's view of the query variables when a report exists, otherwise the
        // query's own list, which removeUriVariables has already pruned of URI partner columns.
        List<VariableBean> variables = reportDef != null ? reportDef.getDataTypes(query, true, false) : query.getDataTypes();
        for (VariableBean variable : variables) {
            groupToTypeMap.put(variable.getName(), variable.getType());
            groupToLabelMap.put(variable.getName(), variable.getLabel4UI());
        }
        // support for specific labels if user chooses to customize them
        if ((seriesLabels != null) && !seriesLabels.isEmpty() && (seriesLabels.startsWith("[")) && (series != null) && !series.isEmpty() && series.startsWith("[")) {
            // Custom labels apply positionally only when both strings are bracketed and have the
            // same number of entries. Example: labels "[L1,L2]" with series "[s1,s2]" map s1 to L1
            // and s2 to L2.
            List<String> seriesLabelsList = Arrays.asList(seriesLabels.substring(1, seriesLabels.length() - 1).split(","));
            List<String> seriesList = Arrays.asList(series.substring(1, series.length() - 1).split(","));
            if (seriesLabelsList.size() == seriesList.size()) {
                for (int i = 0; i < seriesLabelsList.size(); i++) {
                    groupToLabelMap.put(seriesList.get(i), seriesLabelsList.get(i));
                }
            }
        }
        // chart data is computed from the query results
        ChartData chartData = new ChartData();
        // Colours configured per series value in the report, keyed by value in configured order;
        // filled only from the seriesVals parameter.
        Map<String, String> seriesDataItemVals = new LinkedHashMap<String, String>();
        if (queryResults != null) {
            Map<String, String> seriesVals = new LinkedHashMap<String, String>();
            String seriesID = series;
            // A bracketed series list fills seriesVals (series to colour) directly; otherwise a
            // bracketed seriesVals parameter fills seriesDataItemVals.
            if ((seriesID != null) && (seriesID.startsWith("["))) {
                // check seriesVals string,
                buildSeriesValToColorMap(seriesID, seriesVals, colors);
            } else if ((seriesValsStr != null) && (seriesValsStr.startsWith("["))) {
                buildSeriesValToColorMap(seriesValsStr, seriesDataItemVals, colors);
            }
            if (!seriesDataItemVals.isEmpty()) {
                // Colours already parsed into seriesDataItemVals are not parsed again positionally
                // by getJSONData.
                colors = ""; // colors were already resolved into seriesDataItemVals above
            }
            chartData = getChartData(request, queryResults, group, series, colors, count, type, side, sort, includesAverage,
                    dateScale, noValZero, calcs, seriesTypes, seriesSorts, seriesVals, seriesDataItemVals, groupToTypeMap, groupToLabelMap, labelToUriNamesMap, drilldownInfo, query,
                    rawResultServiceLogger);
            
            //
            // merge from seriesDataItemVal (report setting) with seriesVals
            //
            if (seriesDataItemVals.size() > 0) {
                Map<String, String> seriesValsTemp = new HashMap<String, String>();
                for (String key : seriesDataItemVals.keySet()) {
                    String valKey = seriesVals.get(key);
                    if (valKey != null) {
                        seriesValsTemp.put(key, valKey);
                    } 
                }
                // in case old ones
                seriesValsTemp.putAll(seriesVals);

                // reorder the seriesVals
                seriesVals.clear();
                for (String key : seriesDataItemVals.keySet()) {
                    String valKey = seriesValsTemp.get(key);
                    if (valKey != null) {
                        seriesVals.put(key, valKey);
                        seriesValsTemp.remove(key);
                    }
                }
                // rest ones 
                for (String key : seriesValsTemp.keySet()) {
                    seriesVals.put(key, seriesValsTemp.get(key));
                }
            }

            // Categories without a colour take one from the configured per-value colours when the
            // category name matches.
            for (CategoryValue value : chartData.mapGroupToCount.keySet()) {
                if (value.colour == null) {
                    String color = seriesDataItemVals.get(value.name);
                    if (color != null && color.length() > 0) {
                        value.colour = color;
                    }
                }
            }
        }
        chartData.reportTitle = (reportDef != null ? reportDef.getTitle4UI() : query.getTitle4UI());
        List<String> orderedCategoryNames = null;
        // Category order hints apply only when sort is still null: seriesVals keys, else
        // configured value keys. Automatic inference sets sort to "", so inferred charts get no
        // hint.
        if (chartData.sort == null) {
            if (chartData.seriesVals != null && !chartData.seriesVals.isEmpty()) {
                orderedCategoryNames = new java.util.ArrayList<String>();
                orderedCategoryNames.addAll(chartData.seriesVals.keySet());
            } else {
                if (seriesDataItemVals.size() > 0) {
                    orderedCategoryNames = new java.util.ArrayList<String>();
                    orderedCategoryNames.addAll(seriesDataItemVals.keySet());
                }
            }
        }
        // Series are sorted alphabetically in the JSON only when no series sorts are configured.
        String jsonChartData = chartData.getJSONData(request, groupToLabelMap, groupToTypeMap, drilldownInfo, chartData.series, colors,
                chartData.emptyResult, (chartData.seriesSorts == null || chartData.seriesSorts.isEmpty()), orderedCategoryNames);
        chartConfigurationParams.put("chartData", jsonChartData);

        // Writes back the settings the chart was actually built with, which may differ from the
        // request when they were inferred.
        chartConfigurationParams.put("type", chartData.chartType);
        chartConfigurationParams.put("side", chartData.side);
        chartConfigurationParams.put("sort", chartData.sort);
        chartConfigurationParams.put("group", chartData.group);
        chartConfigurationParams.put("count", chartData.count);
        chartConfigurationParams.put("series", chartData.series);
        chartConfigurationParams.put("colors", chartData.colors);
        chartConfigurationParams.put("dateScale", chartData.dateScale);
        chartConfigurationParams.put("noValZero", chartData.noValZero);
        chartConfigurationParams.put("calcs", chartData.calcs);
        chartConfigurationParams.put("seriesTypes", chartData.seriesTypes);
        chartConfigurationParams.put("seriesSorts", chartData.seriesSorts);
        chartConfigurationParams.put("groupTitle", groupToLabelMap.get(chartData.group));
        // if we are not supplied an "embedded" parameter value of true, then
        // we need to set the count title
        if (!Boolean.valueOf(request.getParameter("embedded"))) {
            // Count titles are set only when the request is not marked "embedded"; embedded
            // requests get an "embedded" flag instead.
            chartConfigurationParams.put("countTitle", groupToLabelMap.get(chartData.count));
        } else {
            chartConfigurationParams.put("embedded", "true");
        }
        // if there is a non-null custom value
        if ((customGroupTitle != null) && (!customGroupTitle.isEmpty())) {
            // Custom titles replace the computed ones and are HTML-encoded because they come from
            // configuration text.
            chartConfigurationParams.put("groupTitle", Utils.encodeForHTML(customGroupTitle));
        }
        if ((customCountTitle != null) && (!customCountTitle.isEmpty())) {
            chartConfigurationParams.put("countTitle", Utils.encodeForHTML(customCountTitle));
        }
        if ((chartTitle != null) && (!chartTitle.isEmpty())) {
            chartConfigurationParams.put("chartTitle", Utils.encodeForHTML(chartTitle));
        }
        chartConfigurationParams.put("query", query);
        // The page title is the query's title only when showTitle is true.
        chartConfigurationParams.put("title", (showTitle ? query.getTitle4UI() : null));
        // Empty-result text: a query error message wins; otherwise a generic empty-chart message,
        // a template-query variant for the configure action, or, for time series, messages asking
        // for a count or series selection.
        if (chartData.errorMessage != null && !(chartData.errorMessage.isEmpty())) {
            chartConfigurationParams.put("emptyResultText", chartData.errorMessage);
        } else if (chartData.emptyResult) {
            String text = SGSMessages.getClientString(SGSMessages.UIResult_EmptyChartResult, request);
            String action = request.getParameter("action");
            if ("configureChart".equals(action) && query.getTemplateVariables() != null && !(query.getTemplateVariables().isEmpty())) {
                text = SGSMessages.getClientString(SGSMessages.UIResult_TemplateQueryEmptyChartResult, request);
            }
            if (chartData.isTimeSeries) {
                if (chartData.count.equals(AUTOMATIC)) {
                    text = SGSMessages.getClientString(SGSMessages.UIResult_NeedInputResult, request);
                } else if (chartData.series.equals(EMPTY_SERIES)) {
                    text = SGSMessages.getClientString(SGSMessages.UIResult_NeedInputResult2, request);
                }
            }
            chartConfigurationParams.put("emptyResultText", text);
        }
        chartConfigurationParams.put("isTimeSeries", chartData.isTimeSeries);
        // The average label is added only when the chart asked for an average.
        if (chartData.includesAverage) {
            String text = SGSMessages.getClientString(SGSMessages.UIResult_Average, request);
            chartConfigurationParams.put("averageMessage", text);
        }
        return chartConfigurationParams;
    }

    /**
     * Fills the map with series value to colour, pairing entries by position. A trailing comma
     * adds an empty series because String.split drops trailing empty strings. Example: "[a,b,]"
     * with colours "[c1]" gives a->c1, b->null, ""->null; "[]" gives a single empty series.
     * Colours without brackets leave every colour null.
     */
    private static void buildSeriesValToColorMap(String seriesValsStr, Map<String, String> seriesDataItemVals, String colors) {
        seriesValsStr = seriesValsStr.substring(1, seriesValsStr.length() - 1);
        List<String> seriesList = new ArrayList<String>();
        seriesList.addAll(Arrays.asList(seriesValsStr.split(",")));
        if (seriesValsStr.endsWith(",")) {
            seriesList.add("");
        }
        String colorsID = colors;
        List<String> colorsList = new ArrayList<String>();
        if ((colorsID != null) && (!colorsID.isEmpty()) && (colorsID.startsWith("["))) {
            colorsID = colorsID.substring(1, colorsID.length() - 1);
            colorsList = Arrays.asList(colorsID.split(","));
        }
        Iterator<String> iter = colorsList.iterator();
        for (String seriesVal : seriesList) {
            seriesDataItemVals.put(seriesVal, iter.hasNext() ? iter.next() : null);
        }
    }

    /**
     * Serves the view endpoints. Does nothing unless the query has an endpoint. It resolves the
     * path, loads a report definition from the "report" id when none is attached, then handles
     * "view/gadget" (gadget state dispatch), "view/partial" (access check for private gadgets,
     * then chart partial or table HTML) and "view" (table page, stored preview, thumbnail or icon
     * image, rendered image, or chart page). Any exception is logged and answered with an
     * internal-error response.
     */
    public static void doResultsGet(HttpRequest request, HttpResponse response, IResultService resultService, Logger rawResultServiceLogger) throws IOException {
        QueryBean query = resultService.getQuery();
        ReportDefinitionBean repDef = resultService.getReportDefinition();
        // Both servlet objects come from the thread context, so this must run on the request
        // thread that set it.
        HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        HttpServletResponse servletResponse = ServletThreadContext.getCurrent().getServletResponse();
        String contextPath = servletRequest.getContextPath();
        String path = null;
        String requestURI = servletRequest.getRequestURI();
        // need to set path because there is no end point valid for report definition
        if (repDef != null) {
            rawResultServiceLogger.info("Getting results for report: " + repDef.getReportDefinitionURL());
            repDef.setLocale(StringUtils.toLanguageTag(servletRequest.getLocale()));
            // Only the tail of the path matters, since the branches test it with endsWith.
            // Example: context "/app" and URI "/app/reportdefinition/5/view" give "/5/view".
            path = requestURI.substring(contextPath.length() + "reportdefinition".length() + 1);
        } else if (requestURI.contains("report")&& !requestURI.contains(QUERY_PATH)) {
            path = requestURI.substring(contextPath.length() + "report".length());
        } else {
            path = requestURI.substring(contextPath.length() + QUERY_PATH.length());
        }
        if (query != null && query.getEndpoint() != null) {
            try {
                int repDefId = -1;
                String repDefIdParam = servletRequest.getParameter("report");
                if (repDefIdParam != null) {
                    // A non-integer "report" value throws here and ends in the internal-error
                    // response below.
                    repDefId = Integer.parseInt(repDefIdParam);
                    rawResultServiceLogger.info("Report id: " + repDefId);
                }
                // An explicitly attached report definition wins over the "report" id parameter.
                if (repDef == null && repDefId >= 0) {
                    ITDBResourceStore model2 = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
                    repDef = TDBReportDefinitionResourceOperations.getReportDefinition(model2, repDefId, "TURTLE");
                    if (repDef != null) {
                        rawResultServiceLogger.info("Getting results for query: " + repDef.getReportDefinitionURL());
                    }
                }
                String vizIdParam = servletRequest.getParameter("viz");
                ReportVisualizationBean reportViz = (repDef != null) ? repDef.getReportVisualization(vizIdParam) : null;
                // Supplies the chart configuration map and the chart type override used below.
                ViewQueryUtil viewQueryUtil = new ViewQueryUtil(servletRequest, repDef, vizIdParam);
                Map<String, Object> chartConfig = viewQueryUtil.getConfigurationParameters();
                //
                // gadget view state path
                //
                if (path.endsWith("view/gadget")) {
                    if (repDef != null) {
                        GadgetViewStateUtil gadgetViewUtil = new GadgetViewStateUtil(query, repDef);
                        gadgetViewUtil.dispatch(servletRequest, servletResponse);
                    }
                    return;
                }
                if (path.endsWith("view/partial")) {
                    // A pageIndex parameter selects table rendering instead of a chart; init and
                    // dd only need to be present, not true.
                    boolean renderAsTable = servletRequest.getParameter("pageIndex") != null;
                    boolean initTable = servletRequest.getParameter("init") != null;
                    boolean drilldown = servletRequest.getParameter("dd") != null;
                    String fields = Utils.decodeForHTML(servletRequest.getParameter("fields"));
                    String[] values = servletRequest.getParameterValues("gadgetMode");
                    UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(servletRequest);
                    // A private report shown in gadget mode is only for holders of the two admin
                    // roles or for its creator and contributors; others get a plain HTML message
                    // with status 200.
                    if (repDef != null && ("private".equals(repDef.getVisibility())) && ownerAccount != null && (values != null && values.length > 0 && values[0].equals("true"))) {
                        String userURL = ownerAccount.getUserURL();
                        boolean isAdmin = servletRequest.isUserInRole("ReportManager") || servletRequest.isUserInRole("JazzAdmins");
                        boolean isOwnerOrContributor = userURL != null && repDef.isContributorOrCreator(userURL);
                        if (!isAdmin && !(isOwnerOrContributor)) {
                            String clientMsg = SGSMessages.getClientString("WebUI_Gadget_Report_Not_Available", servletRequest);
                            response.setHeader("Content-Type", "text/html");
                            response.setStatusCode(200);
                            StringEntity entity = new StringEntity("<b>" + clientMsg + "</b>", servletRequest.getCharacterEncoding());
                            response.setEntity(entity);
                            return;
                        }
                    }
                    if (repDef != null && !renderAsTable) {
                        IQueryResults queryResults = resultService.queryEndpoint(request, response, query, 1);
                        // When the endpoint answered with the authorization substatus, the
                        // response already carries that answer, so nothing more is written.
                        if ((queryResults == null) && checkLQEUnauth(response)) {
                            // Simple return as LQE responsed with authorization requirement.
                            return;
                        }
                        // if the client has passed in a chart type then override the
                        // chart type of this viz
                        String chartType = viewQueryUtil.getChartType();
                        // A chart type from the client replaces the stored visualization type.
                        if (chartType != null) {
                            chartConfig.put("type", chartType);
                        }
                        modifyChartConfigurationParameters(servletRequest, repDef, reportViz, query, queryResults, chartConfig, rawResultServiceLogger);
                        // The JSP reads every configuration entry as a request attribute.
                        for (String attr : chartConfig.keySet()) {
                            servletRequest.setAttribute(attr, chartConfig.get(attr));
                        }
                        // A width or height that is not an integer becomes 0 instead of failing
                        // the request.
                        if (servletRequest.getParameter("width") != null) {
                            try {
                                Integer width = Integer.parseInt(servletRequest.getParameter("width"));
                                servletRequest.setAttribute("width", width);
                            } catch (Exception e) {
                                servletRequest.setAttribute("width", 0);
                            }
                        }
                        if (servletRequest.getParameter("height") != null) {
                            try {
                                Integer height = Integer.parseInt(servletRequest.getParameter("height"));
                                servletRequest.setAttribute("height", height);
                            } catch (Exception e) {
                                servletRequest.setAttribute("height", 0);
                            }
                        }
                        boolean showDetails = Boolean.valueOf(servletRequest.getParameter("detail"));
                        servletRequest.setAttribute("detail", showDetails);
                        AppContainerServletUtil.forwardRequest(CHART_VIEW_PARTIAL_JSP, request, response, servletRequest, servletResponse);
                        return;
                    } else {
                        // Table rendering writes the partial HTML into the response entity; the
                        // content type is set after the entity.
                        buildUIResult(request, response, resultService, query, repDef, reportViz, false, initTable, drilldown, fields);
                        response.setHeader("Content-Type", "text/html");
                        return;
                    }
                } else if (path.endsWith("view")) {
                    // Table visualizations get the full table page; URI partner columns are
                    // removed from the query's variable list first so they are not shown as
                    // columns.
                    if ("table".equals(chartConfig.get("type"))) {
                        servletRequest.setAttribute("partial", RESULTS_PARTIAL_JSP);
                        removeUriVariables(query);
                        servletRequest.setAttribute("query", query);
                        setAttributeUsingRequestParameter(servletRequest, "maxRows");
                        AppContainerServletUtil.forwardRequest(TABLE_VIEW_JSP, request, response, servletRequest, servletResponse);
                        return;
                    }
                    String mode = (String) chartConfig.get("mode");
                    String type = (String) chartConfig.get("type");
                    ViewQueryUtil.ImageResponse reportImage = null;
                    // Preview, thumbnail and icon modes may return a ready image; when none is
                    // returned the chart is computed from live results.
                    if ("preview".equals(mode)) {
                        reportImage = viewQueryUtil.getPreviewImage(servletRequest, type);
                    } else if ("thumb".equals(mode)) {
                        reportImage = viewQueryUtil.getThumbNailImage(servletRequest, type);
                    } else if ("icon".equals(mode)) {
                        reportImage = viewQueryUtil.getIconImage();
                    }
                    if (reportImage == null) {
                        IQueryResults queryResults = resultService.queryEndpoint(request, response, query, 1);
                        modifyChartConfigurationParameters(servletRequest, repDef, reportViz, query, queryResults, chartConfig, rawResultServiceLogger);
                        for (String attr : chartConfig.keySet()) {
                            servletRequest.setAttribute(attr, chartConfig.get(attr));
                        }
                        // An image type requests a server-rendered image of that format; without
                        // it the chart page renders on the client.
                        String imgType = (String) chartConfig.get("imgType");
                        if (imgType != null && !imgType.isEmpty()) {
                            String[] acceptableFormats = { "image/" + imgType };
                            String clientLocale = servletRequest.getLocale().toString();
                            try {
                                ChartRenderProvider crp = new ChartRenderProvider();
                                Map<String, String[]> debugParameters = new HashMap<String, String[]>();
                                String debugPort = servletRequest.getParameter("debugPort");
                                String[] debugParams = { debugPort };
                                debugParameters.put("debugPort", debugParams);
                                ChartRenderProvider.TypedImage typedImage = crp.getChartImage(servletRequest, chartConfig, clientLocale, acceptableFormats, debugParameters);
                                response.setHeader("Content-Type", typedImage.getContentType());
                                byte[] buf = typedImage.getImageBytes();
                                response.setHeader("Content-Length", String.valueOf(buf.length));
                                response.setEntity(new ByteArrayEntity(buf));
                            } catch (Error e) {
                                // Only Error is caught here; exceptions from rendering fall
                                // through to the outer catch, which answers the same way.
                                rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception"), e);
                                HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("RawResultService_catch_exception"),
                                        ErrorMsgWithCode.getClientExceptionMsg("RawResultService_catch_exception", ServletThreadContext.getCurrent().getServletRequest()), e);
                            }
                        } else {
                            AppContainerServletUtil.forwardRequest(CHART_VIEW_JSP, request, response, servletRequest, servletResponse);
                        }
                        return;
                    }
                    // A ready image is written straight to the servlet response.
                    reportImage.processResponse(servletRequest.getServletContext(), servletResponse);
                    return;
                }
            } catch (Exception e) {
                rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception"), e);
                HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("RawResultService_catch_exception"),
                        ErrorMsgWithCode.getClientExceptionMsg("RawResultService_catch_exception", ServletThreadContext.getCurrent().getServletRequest()), e);
                return;
            }
        }
    }

    /**
     * Set the request attribute specified by name using the parameter value with the same name. Supports
     * only String typed request parameters.
     * 
     * @param servletRequest
     * @param names
     */
    public static void setAttributeUsingRequestParameter(HttpServletRequest servletRequest, String... names) {
        // getParameter returns a String or null, so absent parameters leave their attributes
        // unset.
        for (String name : names) {
            Object value = servletRequest.getParameter(name);
            if (value instanceof String) {
                servletRequest.setAttribute(name, value);
            }
        }
    }

    /**
     * add the parameter to the map
     * 
     * @param servletRequest
     * @param paramName
     * @param paramValue
     */
    public static void addToParameterMap(HttpServletRequest servletRequest, String paramName, String paramValue) {

        // Appends one pair to the parallel pName and pVal parameters. Example: pName [a] and pVal
        // [1] plus ("userids","u") become [a,userids] and [1,u]. Pairs stay aligned only when both
        // arrays start with the same length, and the map from getParameterMap must accept put.
        String[] names = servletRequest.getParameterValues("pName");
        if (names == null) {
            names = new String[0];
        }
        String[] values = servletRequest.getParameterValues("pVal");
        if (values == null) {
            values = new String[0];
        }
        List<String> pNames = new ArrayList<String>(Arrays.asList(names));
        List<String> pValues = new ArrayList<String>(Arrays.asList(values));
        pNames.add(paramName);
        pValues.add(paramValue);
        @SuppressWarnings("unchecked")
        Map<String, String[]> map = servletRequest.getParameterMap();
        map.put("pName", pNames.toArray(new String[0])); //$NON-NLS-1$
        map.put("pVal", pValues.toArray(new String[0]));
    }

    /**
     * Serves the results UI. It resolves the path (the preview and configureChart actions redirect
     * it to the partial results or partial chart target), then renders partial table HTML, the
     * chart partial JSP, the full results page, or a redirect that adds pageIndex=0. Does nothing
     * unless the query has an endpoint; exceptions become an internal-error response.
     */
    public static void doResultsUIGet(HttpRequest request, HttpResponse response, IResultService resultService, Logger rawResultServiceLogger) throws IOException {
        QueryBean query = resultService.getQuery();
        ReportDefinitionBean repDef = resultService.getReportDefinition();
        HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        HttpServletResponse servletResponse = ServletThreadContext.getCurrent().getServletResponse();
        String contextPath = servletRequest.getContextPath();
        String path = null;
        String requestURI = servletRequest.getRequestURI();
        boolean previewQuery = false;
        boolean configureChart = false;
        // first, make sure that report definition is set in the
        // request and any related calculations are made
        // needs to make sure that the uri indicates that a report is there before looking at the name
        // since the path can match even though we have a completely different page!
        if (repDef != null) {
            // keep consistent with report view
            repDef.setLocale(StringUtils.toLanguageTag(servletRequest.getLocale()));
            // A report-definition path is taken only when the URI actually contains
            // "reportdefinition"; otherwise the branches below decide.
            if (requestURI.indexOf("reportdefinition") != -1) {
                path = requestURI.substring(contextPath.length() + "reportdefinition".length() + 1);
            }
        }
        if (path == null) {
            if (requestURI.contains("report")&& !requestURI.contains(QUERY_PATH)) {
                path = requestURI.substring(contextPath.length() + "report".length());
                // check for the preview action to set the path appropriately
                // check for the configureChart action similarly
                String action[] = servletRequest.getParameterMap().get("action");
                // Only the first "action" value is checked.
                if (action != null && action[0].equals("preview")) {
                    path = RESULTS_PATH + PARTIAL_PATH;
                    previewQuery = true;
                } else if (action != null && action[0].equals("configureChart")) {
                    path = RESULTS_PATH + PARTIAL_CHART_PATH;
                    configureChart = true;
                }
            } else {
                path = requestURI.substring(contextPath.length() + QUERY_PATH.length());
            }
        }
        // Applied before the endpoint check, so it runs for every request.
        PageUtils.instrumentDebugMode(servletRequest);
        if (query != null && query.getEndpoint() != null) {
            try {
                // Adds the remote user as a "userids" parameter pair for later query processing.
                addToParameterMap(servletRequest, "userids", servletRequest.getRemoteUser());
                servletRequest.setAttribute("query", query);
                String vizIdParam = servletRequest.getParameter("viz");
                ReportVisualizationBean reportViz = null;
                if (repDef != null) {
                    // Visualization choice: the requested one, else the default chart
                    // visualization, else the default visualization.
                    if (vizIdParam == null) {
                        reportViz = repDef.getDefaultChartVisualization();
                    } else {
                        reportViz = repDef.getReportVisualization(vizIdParam);
                    }
                    // if no viz is available, make sure that there is a fallback
                    if (reportViz == null) {
                        reportViz = repDef.getDefaultVisualization();
                    }
                }
                if (path.endsWith(RESULTS_PATH + PARTIAL_PATH)) {
                    // first, ensure that there is a report definition
                    if (repDef == null) {
                        // A report definition may also arrive as a request attribute set by an
                        // earlier handler.
                        repDef = (ReportDefinitionBean) servletRequest.getAttribute("report");
                    }
                    buildUIResult(request, response, resultService, query, repDef, reportViz, previewQuery, false, false, null);
                    response.setHeader("Content-Type", "text/html");
                    return;
                } else if (path.endsWith(RESULTS_PATH + PARTIAL_CHART_PATH)) {
                    // autoConfigure is read from a request attribute, so only the code that set
                    // the attribute can turn it on.
                    boolean autoConfigure = Boolean.parseBoolean((String) servletRequest.getAttribute("autoConfigure"));
                    ViewQueryUtil viewQueryUtil = new ViewQueryUtil(servletRequest, repDef, (reportViz != null) ? reportViz.getID() : null, autoConfigure);
                    Map<String, Object> chartConfig = viewQueryUtil.getConfigurationParameters();
                    IQueryResults queryResults = null;
                    // This cast requires the configuration map to hold a Boolean under
                    // "isTimeSeries".
                    boolean isTimeSeries = (Boolean) chartConfig.get("isTimeSeries");
                    String count = (String) chartConfig.get("count");
                    String series = (String) chartConfig.get("series");
                    // if time series, it is possible to have empty result if either date or category is not set
                    if (isTimeSeries && (count.equals(AUTOMATIC) || count.equals(EMPTY_CATEGORY) || series.equals(EMPTY_SERIES))) {
                        // A time-series setup missing its count or series would chart nothing, so
                        // an empty results object is used instead of querying the endpoint.
                        queryResults = new QueryResults(null, query); // clear out incomplete configuration
                    } else {
                        queryResults = (IQueryResults) resultService.queryEndpoint(request, response, query, 1);
                    }
                    modifyChartConfigurationParameters(servletRequest, repDef, reportViz, query, queryResults, chartConfig, rawResultServiceLogger);
                    for (String attr : chartConfig.keySet()) {
                        servletRequest.setAttribute(attr, chartConfig.get(attr));
                    }
                    // Report views get the view partial; configuring or a bare query gets the
                    // configuration partial.
                    if ((repDef != null) && (!configureChart)) {
                        AppContainerServletUtil.forwardRequest(CHART_VIEW_PARTIAL_JSP, request, response, servletRequest, servletResponse);
                        return;
                    } else {
                        AppContainerServletUtil.forwardRequest(CHART_PARTIAL_JSP, request, response, servletRequest, servletResponse);
                        return;
                    }
                } else {
                    String uri = request.getRequestLine().getUri();
                    String pageIndexParam = "pageIndex=";
                    int i = uri.indexOf('?');
                    // A request that already carries pageIndex gets the full results page, with a
                    // private placeholder report so everything is shown.
                    if (i != -1 && uri.indexOf(pageIndexParam) != -1) {
                        // need to just format the result display
                        // we don't know the report definition to use at this point
                        // so opt to give it same behavior as embedding in an unshared report (show all)
                        ReportDefinitionBean repDefBean = new ReportDefinitionBean();
                        repDefBean.setVisibility("private");
                        servletRequest.setAttribute("report", repDefBean);
                        servletRequest.setAttribute("resourceBean", repDefBean);
                        servletRequest.setAttribute("serverPath", AppConfiguration.getInstance().getAppURL());
                        Map<String, String> labelToUriNamesMap = removeUriVariables(query);
                        servletRequest.setAttribute("labelToUriNamesMap", labelToUriNamesMap);
                        servletRequest.setAttribute("partial", RESULTS_PARTIAL_JSP);
                        servletRequest.setAttribute("partialChart", CHART_PARTIAL_JSP);
                        servletRequest.setAttribute("supportQueryEditing", AppConfiguration.getInstance().shouldAllowQueryEditing());
                        AppContainerServletUtil.forwardRequest(RESULTS_JSP, request, response, servletRequest, servletResponse);
                        return;
                    }
                    String redirectUri;
                    // The redirect keeps the path but drops the existing query string apart from
                    // reportID and copyReportID. Example: "/q?x=1" becomes "/q?pageIndex=0".
                    if (i == -1) {
                        redirectUri = uri + '?';
                    } else {
                        redirectUri = uri.substring(0, i + 1);
                    }
                    redirectUri += pageIndexParam + 0;
                    // keep any report IDs from the query when we redirect
                    String report = servletRequest.getParameter("reportID");
                    if (report != null) {
                        report = report.replaceAll("[\\r\\n]+", ""); // cr/lf removal to prevent HTTP response splitting
                        redirectUri += "&reportID=" + report;
                    }
                    report = servletRequest.getParameter("copyReportID");
                    if (report != null) {
                        report = report.replaceAll("[\\r\\n]+", ""); // cr/lf removal to prevent HTTP response splitting
                        redirectUri += "&copyReportID=" + report;
                    }
                    // A temporary redirect keeps the method for the retried request.
                    response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
                    response.setHeader("Location", redirectUri);
                    return;
                } // end test for target JSP page
            } catch (Exception e) {
                rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception"), e);
                HttpErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("RawResultService_catch_exception"),
                        ErrorMsgWithCode.getClientExceptionMsg("RawResultService_catch_exception", ServletThreadContext.getCurrent().getServletRequest()), e);
            }
        }
    }

    /**
     * Key under which a parsed UIResult is cached on the query results object.
     */
    private static String getUIResultDataKey() {
        return UIResult.class.getSimpleName();
    }

    /**
     * True only for a 401 whose "substatus" header matches the expected code, compared ignoring
     * case.
     */
    private static boolean checkLQEUnauth(HttpResponse httpResponse) {
        if (HttpStatus.SC_UNAUTHORIZED == httpResponse.getStatusLine().getStatusCode()) {
            Header header = httpResponse.getFirstHeader("substatus");
            if (header != null) {
                String substatus = header.getValue();
                if (substatus.equalsIgnoreCase(LQE_AUTH_REQUIRED_CODE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolved once at class initialization from the message catalog.
     */
    private static String LQE_AUTH_REQUIRED_CODE = ErrorMsgWithCode.getExceptionCode("ResultBaseService_LQE_authorization_required");

    /**
     * Suffix marking a display-name column; getHiddenVariables uses it to hide the matching ID
     * column.
     */
    static final String DISPLAY_NAME = "_displayName";

    /**
     * Runs the query and writes partial HTML for the results table. Drilldown requests first
     * remove query modifiers for the requested fields and drop the report when any were removed.
     * clearCache removes the disk-cached results and the parameter from the URI used for links. A
     * valid cached UIResult is reused; otherwise the results are transformed to bytes, parsed and
     * cached. Failures give status 400 with an HTML-encoded message unless checkLQEUnauth already
     * applies.
     */
    private static void buildUIResult(HttpRequest httpRequest, HttpResponse httpResponse, IResultService resultService, QueryBean query, ReportDefinitionBean report,
            ReportVisualizationBean reportViz, boolean previewQuery, boolean initTable, boolean drilldown, String fields)
                    throws IOException, InvalidEndpointException, InvalidDataTypeException, SGGeneralException {

        HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        if (drilldown) {
            IMetaModelManager metamodel = MetaModelManager.getInstance();
            UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(servletRequest);
            if (ownerAccount == null) {
                // obtain the user account from the who-am-i service
                WhoAmIService whoAmIService = new WhoAmIService();
                // Without an account on the request, the who-am-i service supplies one.
                whoAmIService.service(null, httpRequest, httpResponse);
                ownerAccount = whoAmIService.getUserAccount(httpRequest, httpResponse);
            }
            String userURL = HttpUtil.getUserURL(ownerAccount);
            Locale locale = servletRequest.getLocale();
            if (query.clearModifiersInQueryBuilderOutput(metamodel, userURL, locale, fields)) {
                report = null;
            }
        }
        if (query.isRelmQuery()) {
            RelmQueryUtils.setSystemParametersToRuntimeParameter(report);
        }
        String requestURI = httpRequest.getRequestLine().getUri();
        boolean clearCache = servletRequest.getParameter("clearCache") != null;
        if (clearCache) {
            QueryRunner runner = new QueryRunner((BaseRestService) resultService, query, QueryRunner.CachingType.DiskCaching, 1);
            runner.removeCachedResults();
            // Removes the parameter from the URI used for links. Example: "/x?clearCache=true&a=1"
            // gives "/x?a=1" and "/x?a=1&clearCache=true" gives "/x?a=1"; a lone
            // "?clearCache=true" is left as is.
            if (requestURI.indexOf("?clearCache=true&") >= 0) {
                requestURI = requestURI.replace("clearCache=true&", "");
            } else {
                requestURI = requestURI.replace("&clearCache=true", "");
            }
        }

        IQueryResults queryResults = resultService.queryEndpoint(httpRequest, httpResponse, query, 1);
        // A null results object or any error text is treated as a failure.
        if ((queryResults != null) && (queryResults.hasQueryResponseError() == null)) {
            httpResponse.setStatusCode(HttpStatus.SC_OK);
            String charset = queryResults.getResultsCharSet();
            // create a UIResult instance and transform the result stream directly into it to
            // produce the display-ready partial data
            String dataKey = getUIResultDataKey();
            Object data = queryResults.getData(dataKey);
            int resultsAge = queryResults.getResultsAgeInSeconds();
            UIResult result = null;
            // An invalid cached result is rebuilt rather than reused.
            if (data instanceof UIResult && ((UIResult) data).isValid()) {
                result = ((UIResult) data);
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataServiceUtil.runStAXTransformation(httpRequest, httpResponse, queryResults, baos, charset, query, "UI_DATA_SERVICE");
                // The transformation may set an error status on the response; in that case it has
                // already written the answer.
                if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                    return;
                }
                // The bytes are decoded with the results' own charset, which is also used for the
                // response entity.
                Reader reader = new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), charset);
                BufferedReader resultReader = new BufferedReader(reader);
                result = new UIResult(query, report, reportViz, resultReader, previewQuery);
                result.setTruncationCount(queryResults.resultsTruncated());
                // Caching the parsed UIResult lets later page requests on the same results skip
                // the transformation.
                queryResults.setData(dataKey, result);
            }
            // determine whether gadget mode is enabled
            String[] values = servletRequest.getParameterValues("gadgetMode");
            // Gadget mode is on only when the first gadgetMode value is exactly "true".
            result.enableGadgetMode( (values != null && values.length > 0 && values[0].equals("true") ) );

            String partialResult = result.getPartialResult(query, requestURI, ServletThreadContext.getCurrent().getServletRequest(), initTable, resultsAge);
            StringEntity entity = new StringEntity(partialResult, charset);
            httpResponse.setEntity(entity);
        } else {
            if (checkLQEUnauth(httpResponse)) {
                // Simple return as LQE responsed with authorization requirement.
                return;
            }
            httpResponse.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            // Error text from the endpoint is HTML-encoded before being sent back.
            String errorMsg = (queryResults == null) ? SGSMessages.getString("RawResultService_catch_exception") : Utils.encodeForHTML(queryResults.hasQueryResponseError());
            httpResponse.setEntity(new StringEntity(errorMsg));
            return;
        }
    }

    /**
     * Uses the query's variable list, so removals apply to the list that query.getDataTypes
     * returns.
     */
    public static Map<String, String> removeUriVariables(QueryBean query) {
        return removeUriVariables(query.getDataTypes());
    }

    /**
     * Compute the list of variables that appear to be tied to labels and remove those from the list of results.
     * 
     * @param variables
     * @return Map of label names to their associated uri reference variable names
     */
    public static Map<String, String> removeUriVariables(List<VariableBean> variables) {
        // Returns label column name to URI column name and removes the URI columns from the list,
        // so they are not displayed while the label columns can still link through them.
        Map<VariableBean, VariableBean> labelToUriVariableMap = findLabelToCorrespondingUriVariables(variables);
        Map<String, String> labelToUriNamesMap = new HashMap<String, String>();
        for (Map.Entry<VariableBean, VariableBean> labelVar : labelToUriVariableMap.entrySet()) {
            labelToUriNamesMap.put(labelVar.getKey().getName(), labelVar.getValue().getName());
        }
        if (labelToUriVariableMap != null && !labelToUriVariableMap.isEmpty()) {
            variables.removeAll(labelToUriVariableMap.values());
        }
        return labelToUriNamesMap;
    }

    /**
     * Compute the list of consecutive variables that have same label and remove all but the first of each group from the list of columns.
     * 
     * @param variables
     * @param queryBuilderString
     */
    public static void removeConsecutiveVariablesWithSameLabel(List<VariableBean> variables, String queryBuilderString) {
        // Keeps only the first variable of each run of consecutive same-label columns. Example:
        // label1, label2 and label3 in a row keep label1.
        Map<String, List<VariableBean>> nameToVariables = findConsecutiveVariablesWithSameLabel(variables, queryBuilderString);
        for (String name : nameToVariables.keySet()) {
            List<VariableBean> list = nameToVariables.get(name);
            List<VariableBean> toBeRemoved = new ArrayList<VariableBean>(list);
            if (list.size() > 1) {
                toBeRemoved.remove(0);
                variables.removeAll(toBeRemoved);
            }
        }
    }

    /**
     * Find the consecutive variables that have same label. The key is the label.
     * 
     * @param dataTypes
     * @param queryBuilderString
     * @return
     */
    public static Map<String, List<VariableBean>> findConsecutiveVariablesWithSameLabel(List<VariableBean> dataTypes, String queryBuilderString) {
        // Groups variables by label among columns without modifiers; a group continues only while
        // positions are consecutive. Example: "L" at positions 1 and 2, then "L" at 5: the first
        // list is moved to key "L0" and a new "L" list holds position 5; singles are then dropped,
        // giving {"L0": [pos1, pos2]}. Null labels are skipped and the numeric suffix counter is
        // shared across all labels.
        List<VariableBean> variables = excludeColumnWithModifier(dataTypes, queryBuilderString);
        Map<String, List<VariableBean>> map = new HashMap<String, List<VariableBean>>();
        int groupIndex = 0;

        for (int i = 0; i < variables.size(); i++) {
            VariableBean var = variables.get(i);
            String label = var.getLabel();
            if (label == null) {
                continue;
            }
            List<VariableBean> list = map.get(label);
            if (list == null) {
                list = new ArrayList<VariableBean>();
                map.put(label, list);
            } else {
                VariableBean lastVar = list.get(list.size() - 1);
                // A gap moves the finished run under a numbered key so the label key can start a
                // new run.
                if (lastVar.getPosition() + 1 != var.getPosition()) {
                    // make a new group if the previous label gap is not consecutive
                    String groupLabel = label + groupIndex++;
                    map.put(groupLabel, list);
                    list = new ArrayList<VariableBean>();
                    map.put(label, list);
                }
            }
            list.add(var);
        }
        List<String> nonGroupLabels = new ArrayList<String>();
        for (String label : map.keySet()) {
            List<VariableBean> list = map.get(label);
            // Only runs of two or more survive, so callers see only columns that need combining.
            if (list.size() < 2) {
                nonGroupLabels.add(label);
            }
        }
        // drop labels without a group of at least two variables
        for (String label : nonGroupLabels) {
            map.remove(label);
        }

        return map;
    }

    /**
     * Returns a copy of the variables without those whose result column carries a modifier in the
     * query builder JSON; the input list is not changed, and null input or null JSON returns the
     * input as is.
     */
    private static List<VariableBean> excludeColumnWithModifier(List<VariableBean> variables, String queryBuilderString) {
        if (variables == null || queryBuilderString == null) {
            return variables;
        }
        List<VariableBean> varList = new ArrayList<VariableBean>();
        varList.addAll(variables);
        JsonNode queryBuilderOutput = JSONUtils.load(queryBuilderString);
        JsonNode queryBuilder = queryBuilderOutput.get(QueryBuilderConstants.queryBuilder);
        JsonNode resultColumns = queryBuilder.get(QueryBuilderConstants.resultColumns);
        for (int index = 0; index < resultColumns.size(); index++) {
            JsonNode resultColumn = resultColumns.get(index);
            JsonNode columnMap = resultColumn.get(QueryBuilderConstants.resultColumn);
            String modifier = JSONUtils.getString(columnMap, QueryBuilderConstants.modifier);
            String name = JSONUtils.getString(columnMap, QueryBuilderConstants.variableName);
            // Each modified column removes at most one variable, the first whose name matches
            // ignoring case.
            if (modifier != null && modifier.length() > 0 && name != null) {
                // Variable has a modifier and is taken out of the list.
                for (int i = 0; i < varList.size(); i++) {
                    VariableBean var = varList.get(i);
                    String varName = var.getName();
                    if (name.equalsIgnoreCase(varName)) {
                        varList.remove(i);
                        break;
                    }
                }
            }
        }
        return varList;
    }

    /**
     * Pairs label columns with URI columns by name. A column ending in "title" or "label", with
     * one optional "_" before the suffix, is paired with the anyURI column named by the remaining
     * prefix when its own type starts with "xsd:" and ends with "string". Example: "owner_title"
     * (xsd:string) pairs with "owner" (xsd:anyURI); "ownerlabel" also pairs with "owner".
     */
    public static Map<VariableBean, VariableBean> findLabelToCorrespondingUriVariables(List<VariableBean> variables) {
        Map<VariableBean, VariableBean> map = new HashMap<VariableBean, VariableBean>();
        Map<String, VariableBean> uriVariableMap = new HashMap<String, VariableBean>();
        for (VariableBean variable : variables) {
            // URI columns are indexed by lowercase name so the prefix match ignores case.
            if ("xsd:anyURI".equals(variable.getType())) {
                uriVariableMap.put(variable.getName().toLowerCase(Locale.ENGLISH), variable);
            }
        }
        if (uriVariableMap.isEmpty()) {
            // No candidate URI variable
            return map;
        }
        String[] nameSufix = { "title", "label" };
        for (VariableBean variable : variables) {
            String name = variable.getName().toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < nameSufix.length; i++) {
                if (name.endsWith(nameSufix[i])) {
                    int index = name.length() - nameSufix[i].length();
                    if (index > 0 && name.charAt(index - 1) == '_') {
                        index--;
                    }
                    String prefix = name.substring(0, index);
                    VariableBean uriVariable = uriVariableMap.get(prefix);
                    String type = variable.getType().toLowerCase(Locale.ENGLISH);
                    if (uriVariable != null && type.startsWith("xsd:") && type.endsWith("string")) {
                        map.put(variable, uriVariable);
                    }
                    // Only the first matching suffix is tried for each column.
                    break;
                }
            }
        }

        return map;
    }

    public static Map<String, VariableBean> getHiddenVariables(QueryBean query, ReportDefinitionBean report) {
        return getHiddenVariables(query.getDataTypes(), report);
    }

    /**
     * @param queryVars
     * @param report
     * @return a map of hidden query variables, where the key is the variable name. If a report is provided, the set of hidden
     *         variables is defined as query variables that are not also report variables. Otherwise, the set of hidden variables
     *         is th eset of query variables that are identified as hidden by the hidden flag.
     */
    public static Map<String, VariableBean> getHiddenVariables(List<VariableBean> queryVars, ReportDefinitionBean report) {
        // With a report, every query variable that the report does not list is hidden; without
        // one, the variables' own hidden flags decide.
        Map<String, VariableBean> hiddenVariables = new HashMap<String, VariableBean>();
        if (report != null) { // ignore any variable not listed in the report definition
            List<String> reportVarNames = report.getReportVariables();
            for (VariableBean queryVar : queryVars) {
                String varName = queryVar.getName();
                int index = reportVarNames.indexOf(varName);
                if (index == -1) {
                    hiddenVariables.put(varName, queryVar);
                }
            }
        } else {
            for (VariableBean queryVar : queryVars) {
                if (queryVar.isHidden()) {
                    hiddenVariables.put(queryVar.getName(), queryVar);
                }
            }
        }

        // Determine whether we have _displayName variables that ought to be hidden
        String displayNameForID = null;
        // Only the first variable ending in "_displayName" is considered; the variable named by
        // its prefix is hidden too. Example: "owner_displayName" hides "owner".
        for (VariableBean queryVar : queryVars) {
            String varName = queryVar.getName();
            if (varName.endsWith(DISPLAY_NAME)) {
                displayNameForID = varName.substring(0, varName.length() - DISPLAY_NAME.length());
                break;
            }
        }

        // If we have a _displayName variable, search for the variable that it is associated to
        // and put it in the hiddenVariables map so that it is hidden as well
        if (displayNameForID != null) {
            for (VariableBean queryVar : queryVars) {
                if (displayNameForID.equals(queryVar.getName())) {
                    hiddenVariables.put(displayNameForID, queryVar);
                    break;
                }
            }
        }

        return hiddenVariables;
    }

    /**
     * @param allVars
     * @param hiddenVars
     */
    public static void removeHiddenVariables(List<VariableBean> allVars, Map<String, VariableBean> hiddenVars) {
        // Removes by name, at most one list entry per hidden variable.
        for (VariableBean hidden : hiddenVars.values()) {
            // find the variable corresponding to the hidden variable and remove it to
            // prevent it from being shown on the results page
            int found = -1;
            for (int v = 0; v < allVars.size(); v++) {
                final VariableBean var = allVars.get(v);
                if (hidden.getName().equals(var.getName())) {
                    found = v;
                    break;
                }
            }
            if (found > -1) {
                allVars.remove(found);
            }
        }
    }

    /**
     * extract the plain text from the given HTML simple text
     * this is due to that some lable or URI text is style enriched.
     * it is not a real HTML parser, only a very simple way to remove all simple HTML tags.
     * 
     * @param htmlText
     */
    public static String extractPlainText(String htmlText) {
        // Removes every "<...>" span. Example: "a<b>c</b>" gives "ac". Text without both
        // characters, or whose next '<' has no later '>', stops there and keeps the rest; entities
        // are not decoded.
        if (htmlText != null && htmlText.indexOf('<') != -1 && htmlText.indexOf('>') != -1) {
            StringBuffer sb = new StringBuffer(htmlText);
            int start;
            do {
                start = sb.indexOf("<");
                if (start != -1) {
                    int end = sb.indexOf(">", start);
                    if (end == -1) {
                        break;
                    }
                    sb.delete(start, end + 1);
                }
            } while (start != -1);
            return sb.toString();
        }
        return htmlText;
    }
}
