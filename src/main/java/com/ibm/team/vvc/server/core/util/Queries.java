/*
 * Holds a set of shared query templates as public static fields, which callers pass to Query.of
 * together with named parameters. None of the fields has an initializer here. The static block
 * hands the whole class to QueryTemplateLoader.load, which runs when the class is initialized.
 * That happens before any field can be read from outside, for example when
 * PointToTimeOrderValueCache first reads getTimeOrder. Each field is marked with the same
 * @Optimized annotation.
 */
package com.ibm.team.vvc.server.core.util;

import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;

public class Queries {
    static {
        // This block runs only once per class loader. If the load throws, class initialization
        // fails, and no template here can be used.
        QueryTemplateLoader.load(Queries.class);
    }
    @Optimized(workItems = "41125")
    public static QTemplate dimensionQuery;
    @Optimized(workItems = "41125")
    public static QTemplate dimensionOrderQuery;
    @Optimized(workItems = "41125")
    public static QTemplate enumerationValueOrderQuery;
    @Optimized(workItems = "41125")
    public static QTemplate maxValueOfNextLesserDimensionQuery;
    @Optimized(workItems = "41125")
    public static QTemplate conceptUrisQuery;
    @Optimized(workItems = "41125")
    public static QTemplate mappingQuery;
    @Optimized(workItems = "41125")
    public static QTemplate mappingBulkQuery;
    @Optimized(workItems = "41125")
    public static QTemplate simpleMappingQuery;
    @Optimized(workItems = "41125")
    public static QTemplate versionQuery;
    @Optimized(workItems = "41125")
    public static QTemplate mappingAndVersionBulkQuery;
    @Optimized(workItems = "41125")
    public static QTemplate mappingAndVersionBulkQueryWithChangesets;
    @Optimized(workItems = "41125")
    public static QTemplate findConfigurationsOtherThanSnapshotsQuery;
    @Optimized(workItems = "41125")
    public static QTemplate unhandledMappings;
    @Optimized(workItems = "41125")
    public static QTemplate allSpacesQuery;
    @Optimized(workItems = "41125")
    public static QTemplate findSetting;
    @Optimized(workItems = "41125")
    public static QTemplate getAllCompareProvidersStorage;
    @Optimized(workItems = "41125")
    public static QTemplate getAllPointsInSpace;
    @Optimized(workItems = "41125")
    public static QTemplate getAllMappingsInSpace;
    @Optimized(workItems = "41125")
    public static QTemplate getAllDependencyResourcesInSpace;
    @Optimized(workItems = "41125")
    public static QTemplate getAllChangeSetsInSpace;
    @Optimized(workItems = "41125")
    public static QTemplate getAllConfigurationsInSpace;
    @Optimized(workItems = "41125")
    public static QTemplate getAllDimensions;
    @Optimized(workItems = "41125")
    public static QTemplate getConfigurationSpaceForProjectArea;
    @Optimized(workItems = "41125")
    public static QTemplate CompareProviderStorageService_getStorageUriFromProviderUri;
    @Optimized(workItems = "41125")
    public static QTemplate findConfigurations;
    /**
     * PointToTimeOrderValueCache binds this template's "point" parameter to a point URI. It reads
     * a single optional "value" column, which it then parses as a BigInteger.
     */
    @Optimized(workItems = "41125")
    public static QTemplate getTimeOrder;
    @Optimized(workItems = "41125")
    public static QTemplate getTimeOrdersBulk;
    @Optimized(workItems = "41125")
    public static QTemplate getEnumerationValuesForDimension;
    @Optimized(workItems = "41125")
    public static QTemplate getHighestOrderedDimensionsForConfigurationSpace;
    @Optimized(workItems = "41125")
    public static QTemplate getSecurityContext;
    @Optimized(workItems = "41125")
	public static QTemplate getGlobalConfigurations;
    @Optimized(workItems = "41125")
	public static QTemplate getGlobalConfigurationsWithTitle;
    @Optimized(workItems = "41125")
	public static QTemplate getGlobalConfigurationsWithTitleAndMutable;
    @Optimized(workItems = "41125")
	public static QTemplate getGlobalConfigurationsWithContributions;
}
