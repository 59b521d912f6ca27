package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.MetricTrends;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetricMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetricMetaType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Extends a metric resource shape model at runtime. It links each metric type to its date and
 * dimension types and hides helper types and properties.
 */
public class MetricResourceShapesExtension extends AbstractLQEExtension {

	private static final String METRIC_NS = "http://galbenia.net/ns/lqe/metric#";
	private static final String INDATE_PROPERTY = "inDate";
	private static final String DIMENSION_PROPERTY = "dimension";
	private static final String METRIC_TYPE = "Metric";
	private static final String DATE_TYPE = "Date";
	/**
	 * This one list instance is returned to every caller for metric types, so callers must not
	 * modify it.
	 */
	private static final List<String> hiddenMetricProperties = new ArrayList<String>();

	// properties that are hidden on metric types
	static {
		hiddenMetricProperties.add("http://purl.org/dc/terms/created");
		hiddenMetricProperties.add(METRIC_NS+"configuration");
	}

	private final String ontologyUri;
	private final String ontologyPrefix;


	/**
	 * The URI and prefix are captured once, so later changes to the metamodel are not seen here.
	 */
	public MetricResourceShapesExtension(MetaModel metamodel) {
		this.ontologyUri = metamodel.getURI();
		this.ontologyPrefix = metamodel.getResourceShapePrefix();
	}


	@Override
	public String getOntologyURI() {
		return ontologyUri;
	}


	@Override
	protected String getPrefix() {
		return ontologyPrefix;
	}


	@Override
	protected List<MetaProperty> getDefaultProperties() {
		return Collections.emptyList();
	}

	/**
	 * Updates the metamodel with data needed for the metrics
	 */
	@Override
	public void updateProgrammatically(Map<String,IMetaModel> metaModels,BaseRestService service) {
		// The superclass update runs first; the metric wiring below needs the model's types
		// already in place. The model for this URI must be in the map, or the loop fails with a
		// null pointer.
		super.updateProgrammatically(metaModels, service);
		// get the model being extended
		IMetaModel metaModel = metaModels.get(getOntologyURI());

		for (IMetaType metaType : metaModel.getTypes()) {
			if (isMetric(metaType)) {
				// add an inverse indate property to the date type
				IMetaProperty inDate = metaType.getProperty(METRIC_NS + INDATE_PROPERTY, null);
				if (inDate!=null) {
					IMetaType dateType = inDate.getType();
					if (dateType!=null) {
						// extend the indate end of the indate property with a new property referencing this metric type
						// this new property will get used as the DateProperty on the metrictype
						String newDatePropertyUri = new StringBuilder(String.valueOf(inDate.getURI())).append('_').append(metaType.getName()).append("_inv").toString();
						// The cast assumes the date type creates LqeMetaProperty instances.
						LqeMetaProperty newDateProperty = (LqeMetaProperty) dateType.createProperty(inDate,newDatePropertyUri);
						newDateProperty.setType(metaType.getURI());
						newDateProperty.setPossibleTypes(null);
						// keep track of the metric property that invoked the creation of this property
						newDateProperty.setReversibleProperty(inDate);
						
						metaType.setMetricsDateProperty(newDateProperty);
					}
				}
				// register the dimension type on the metric
				IMetaProperty dimension = metaType.getProperty(METRIC_NS + DIMENSION_PROPERTY, null, true);
				if (dimension!=null) {
					IMetaType dimensionType = dimension.getType();
					if (dimensionType!=null) {
						// hide the dimension type
						dimensionType.setHidden(true);
						// register it as this metrics dimension
						((LqeMetricMetaType)metaType).setDimensionType(dimensionType);
						// Numeric dimension properties are measures and are only kept out of
						// conditions. Every other dimension property must be an
						// LqeMetricMetaProperty, or the cast fails.
						for (IMetaProperty property: dimensionType.getAllProperties(null)) {
							// exclude the numeric properties from conditions
							String type = XSDTypeMap.typeWithoutPrefix(property.getTypeURI());
							if (XSDTypeMap.isNumericType(type)) {
								property.setIsExcludedFromConditions(true);
							} else {
								// override the enum property kind and make the property an attribute
								LqeMetricMetaProperty metricProperty = (LqeMetricMetaProperty)property;
								metricProperty.setEnumPropertyKind(IMetaProperty.EnumPropertyKind.DEREF_VALUES);
								metricProperty.setIsAttribute(true);
								metricProperty.setEquivalentProperty(metricProperty.resolveEquivalentProperty(metaType));
							}
						}
					}
				}
			} else if (isMetricDate(metaType)) {
				// hide the metric dates
				metaType.setHidden(true);
				// set the default trend for this date
				metaType.addMetricTrend(MetricTrends.Trend.TOTAL_COUNT);
				// use the created property as the metrics date if none is set
				if (metaType.getMetricsDateProperty()==null) {
					metaType.setMetricsDateProperty(metaType.getProperty("http://purl.org/dc/terms/created", null));
				}
			}
		}
	}

	/**
	 * True only for LqeMetricMetaType instances whose getSuperTypes() includes metric#Metric;
	 * other type classes never count as metrics.
	 */
	private static boolean isMetric(IMetaType metaType) {
		// metrics must extend from Metric
		if (metaType instanceof LqeMetricMetaType) {
			for (IMetaType superType : metaType.getSuperTypes()) {
				if (superType.getURI().equals(METRIC_NS + METRIC_TYPE)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isMetricDate(IMetaType metaType) {
		for (IMetaType superType : metaType.getSuperTypes()) {
			if (superType.getURI().equals(METRIC_NS + DATE_TYPE)) {
				return true;
			}
		}
		return false;
	}


	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		if (isMetric(metaType)) {
			// hide the redundant metric properties
			return MetricResourceShapesExtension.hiddenMetricProperties;
		}
		return super.getHiddenProperties(metaType);
	}

}
