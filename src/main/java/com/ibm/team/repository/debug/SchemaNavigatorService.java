/*
 * Serves a read-only REST view of database schema mappings, going from the list of installed
 * component packages down to one package's schema map, then one item class's table map, then one
 * feature's map. Each deeper GET resolves its target by walking the level above: resolveFeatureMap
 * calls resolveItemTableMap, which calls resolveSchemaMap. The output is shaped by filters: the
 * three class-level filters apply to every method, and each method adds summary or detail DTOs and
 * name-only filters, so nested model objects render as short strings or links instead of full
 * object graphs.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.filter.BeanFilter;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

@RestResource(
    path="/schemaMaps",
    messages = "nls/messages",
    converters=Traversable.class,
    filters={
        SchemaNavigatorService.SchemaMapFilter.class, 
        SchemaNavigatorService.DbElementLinkFilter.class, 
        SchemaNavigatorService.EStructuralFeatureFilter.class
    }
)
@Service(
	requiredServices = { 
		IComponentMetadataProviderManagerService.class,
		IComponentService.class 
	}
)
public class SchemaNavigatorService extends DebugRestServlet implements ISchemaNavigatorService {

	// Renders a column map as only its database name, which keeps column lists in the item-table
	// view compact.
	public static class ColumnMapToNameFilter extends PojoFilter<ColumnMap, String> {
		@Override
		public String filter(ColumnMap columnMap) throws SerializeException {
			return columnMap.getDbName();
		}
	}
	
	// Renders any database element as its logical name plus " dbElement", so an element with
	// logical name ITEM shows as "ITEM dbElement". It is registered on the whole resource, so
	// nested database elements never expand into their full structure.
	public static class DbElementLinkFilter extends PojoFilter<DbElement, String> {
		@Override
		public String filter(DbElement dbElement) throws SerializeException {
			return dbElement.getLogicalName() + " dbElement";
		}
	}
	
	// Renders an EClass as its simple name, so subclass references show only class names.
	public static class EClassToNameFilter extends PojoFilter<EClass, String> {
		@Override
		public String filter(EClass eClass) throws SerializeException {
			return eClass.getName();
		}
	}
	
	// Builds a one-line feature summary from the name, the type name, an "ordered" marker, the
	// multiplicity, and details from the teamAttribute and queryableProperty annotations when
	// present. For example, an ordered feature "label" of a type named EString, with bounds 0..1,
	// dbStringSize 250 and a queryable annotation with unique=true, yields "label: EString
	// ordered, 0..1, stringSize=250, queryable (unique)". The upper bound is printed as the raw
	// number, so an unbounded EMF feature shows -1.
	public static class EStructuralFeatureFilter extends PojoFilter<EStructuralFeature, String> {
		@Override
		public String filter(EStructuralFeature feature) throws SerializeException {
			StringBuilder sb = new StringBuilder();
			sb.append(feature.getName()).append(": ");
			sb.append(feature.getEType().getName()).append(' ');
			if (feature.isOrdered()) {
				sb.append("ordered, ");
			}
			sb.append(feature.getLowerBound()).append("..").append(feature.getUpperBound());
			EAnnotation teamAttributeAnnotation = feature.getEAnnotation("teamAttribute");
			if (teamAttributeAnnotation != null) {
				String stringSizeDetail = (String)teamAttributeAnnotation.getDetails().get("dbStringSize");
				if(stringSizeDetail != null) {
					sb.append(", stringSize=" + stringSizeDetail);
				}
				String urlStringDetail = (String)teamAttributeAnnotation.getDetails().get("URLString");
				// Flag details match "true" in any case, and a missing key only skips the suffix.
				if(urlStringDetail != null && urlStringDetail.equalsIgnoreCase("true")) {
					sb.append(" (urlString)");
				}
			}
			EAnnotation queryableAnnotation = feature.getEAnnotation("queryableProperty");
			if (queryableAnnotation != null) {
				sb.append(", queryable");
				String uniqueDetail = (String)queryableAnnotation.getDetails().get("unique");
				if(uniqueDetail != null && uniqueDetail.equalsIgnoreCase("true")) {
					sb.append(" (unique)");
				}
			}
			return sb.toString();
		}
	}
	
	// EMF supertypes checked by isConfigurationAware, read once from the repository package
	// singleton.
	public static final EClass CONFIGURATION_AWARE_AUDITABLE = RepositoryPackage.eINSTANCE.getConfigurationAwareAuditable();
	public static final EClass CONFIGURATION_AWARE_SIMPLEITEM = RepositoryPackage.eINSTANCE.getConfigurationAwareSimpleItem();
	
	@RestMethod(
	    name="GET",
	    path="/",
	    properties={
	        @Property(name="HtmlDocSerializer.links", value="{up:'$R{contextPath}/repodebug/repository',options:'?method=OPTIONS'}")
	    }
	)
	public List<Schema> getSchemaMapList() throws Exception {
	    // Packages with no metadata provider are skipped. The rest keep the order the component
	    // service returns them in.
	    List<Schema> schemaMapList = new LinkedList<Schema>();
	    for (EPackage installedComponentPackage : getComponentService().getComponentPackages()) {
	    	String installedComponent = installedComponentPackage.getNsURI();
	    	IComponentMetadataProvider p = getComponentMetadataProviderManagerService().getProviderForPackage(installedComponent);
	    	if (p != null) {
		    	String version = p.getComponentVersion();
		        Schema link = new Schema(installedComponent, version);
		        schemaMapList.add(link);
	    	}
	    }
	    return schemaMapList;
	}
	
	@RestMethod(
	    name="GET",
	    path="/{nsUri}",
	    filters={ItemTableMapSummaryDto.class}
	)
	public SchemaMap getSchemaMap(@Attr String nsUri) throws Exception {
	    return resolveSchemaMap(nsUri);
	}

	@RestMethod(
	    name="GET",
	    path="/{nsUri}/{itemClassName}",
	    filters={
	    		ItemTableMapDto.class, FeatureMapSummaryDto.class, SubclassContributionMapSummaryFilter.class, 
	    			EClassToNameFilter.class, ColumnMapToNameFilter.class
	    }
	)
	public ItemTableMap getItemTableMap(@Attr String nsUri, @Attr String itemClassName) throws Exception {
	    return resolveItemTableMap(nsUri, itemClassName);
	}

	@RestMethod(
	    name="GET",
	    path="/{nsUri}/{itemClassName}/{featureName}",
	    filters={FeatureMapDto.class, ColumnMapFilter.class, ChildTableMapSummaryDto.class}
	)
	public FeatureMap getFeatureMap(@Attr String nsUri, @Attr String itemClassName, @Attr String featureName) throws Exception {
	    return resolveFeatureMap(nsUri, itemClassName, featureName);
	}

	
	private SchemaMap resolveSchemaMap(String nsUri) throws MappingException {
		// The provider is dereferenced without a check, unlike in getSchemaMapList, so nsUri must
		// name a package that has a provider.
		return getComponentMetadataProviderManagerService().getProviderForPackage(nsUri).getSchemaMap();
	}
	
	private ItemTableMap resolveItemTableMap(String nsUri, String itemClassName) throws MappingException {
		SchemaMap schemaMap = resolveSchemaMap(nsUri);
		// Matches by exact simple class name, and the first match wins. Only root item table maps
		// are searched.
		for (ItemTableMap itemTableMap : (List<ItemTableMap>) schemaMap.getRoots()) {
			if (itemTableMap.getItemClass().getName().equals(itemClassName)) {
				return itemTableMap;
			}
		}
		return null;
	}
	
	private static boolean isConfigurationAware(EClass eClass) {
		// EMF's isSuperTypeOf also returns true for the class itself, so this is true for either
		// configuration-aware class and for every class inheriting from one.
		if (CONFIGURATION_AWARE_AUDITABLE.isSuperTypeOf(eClass) || CONFIGURATION_AWARE_SIMPLEITEM.isSuperTypeOf(eClass)) {
			return true;
		}
		return false;
	}
	
	private FeatureMap resolveFeatureMap(String nsUri, String itemClassName, String featureName) throws MappingException {
		ItemTableMap itemTableMap = resolveItemTableMap(nsUri, itemClassName);
		// An unknown item class is passed on as null rather than thrown.
		if (itemTableMap == null) {
			return null;
		}
		for (FeatureMap featureMap : (List<FeatureMap>) itemTableMap.getFeatureMaps()) {
			// Only the item table's direct feature maps are searched, by exact feature name.
			if (featureMap.getFeature().getName().equals(featureName)) {
				return featureMap;
			}
		}
		return null;
	}
	
	private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		// The service is looked up again on each call rather than cached.
		return (IComponentMetadataProviderManagerService)getService(IComponentMetadataProviderManagerService.class);
	}
	
	private IComponentService getComponentService() {
		return (IComponentService)getService(IComponentService.class);
	}
	
	// One row of the package list: the namespace URI as a link to its schema map, plus the
	// provider's component version.
	public static class Schema {
	    public Link name;
	    public String version;
	    private  Schema(String name, String version) {
	        // The relative href is the nsUri prefixed with "schemaMaps/", which matches
	        // getSchemaMap's path.
	        this.name = new Link(name, "schemaMaps/" + name);
	        this.version = version;
	    }
	}

	// Limits a serialized schema map to its schema, dbName and roots properties.
	public static class SchemaMapFilter extends BeanFilter<SchemaMap> {
		public SchemaMapFilter() {
			setProperties("schema", "dbName", "roots");
		}
	}

	public static class ItemTableMapSummaryDto {
		public Link tableMap;
		public boolean auditable;
		/**
		 * Serialized under the key "configAware*" rather than the field name.
		 */
		@BeanProperty(name = "configAware*")
		public boolean configAware;
		public Table table;
		public String dbName;
		public String subclassContributions;
		public ItemTableMapSummaryDto(ItemTableMap itm) {
			// Expects the item table map to sit directly inside a SchemaMap; otherwise the cast
			// fails.
			SchemaMap schemaMap = (SchemaMap)itm.eContainer();
			String modelName = schemaMap.getEPackage().getNsURI();
			String tableMapName = itm.getItemClass().getName();
			// The href template is filled with the package URI and class name, giving the
			// getItemTableMap path for this table.
			tableMap = new Link(tableMapName, "schemaMaps/{0}/{1}", modelName, tableMapName);
			auditable = itm.isAuditable();
			configAware = isConfigurationAware(itm.getItemClass());
			table = itm.getTable();
			dbName = itm.getDbName();
			// Joins subclass names with ", ". The builder is created only on the first subclass,
			// so no subclasses gives "", and subclasses A and B give "A, B".
			StringBuilder subclassContributionSummary = null;
			for (SubclassContributionMap subclassContributionMap : (List<SubclassContributionMap>)itm.getSubclassContributions()) {
				if (subclassContributionSummary == null) {
					subclassContributionSummary = new StringBuilder();
				} else {
					subclassContributionSummary.append(", ");
				}
				subclassContributionSummary.append(subclassContributionMap.getSubClass().getName());
			}
			subclassContributions = subclassContributionSummary == null ? "" : subclassContributionSummary.toString();
		}
	}

	public static class ChildTableMapSummaryDto {
		public Link childTableMap;
		public String dbName;
		public String parentKeyColumn;
		public String rootKeyColumn;
		public String positionColumn;
		public ChildTableMapSummaryDto(ChildTableMap ctm) {
			// The link title is the feature path and the href is empty, so the entry labels the
			// child table but does not navigate.
			childTableMap = new Link(ctm.getFeatureMap().computeFeaturePath(), "");
			dbName = ctm.getDbName();
			// Each key column may be absent, in which case the field stays null rather than
			// failing.
			parentKeyColumn = ctm.getParentKeyColumn() == null ? null : ctm.getParentKeyColumn().getDbName();
			rootKeyColumn = ctm.getRootKeyColumn() == null ? null : ctm.getRootKeyColumn().getDbName();
			positionColumn = ctm.getPositionColumn() == null ? null : ctm.getPositionColumn().getDbName();
		}
	}

	// Detail view returned by getItemTableMap. Its column, feature and subclass lists are rendered
	// through that method's name and summary filters.
	public static class ItemTableMapDto {
		public Table table;
		public String dbName;
		public boolean auditable;
		@BeanProperty(name = "configAware*")
		public boolean configAware;
		public EList<ColumnMap> columnMaps;
		public EList<FeatureMap> featureMaps;
		public EList<SubclassContributionMap> subclassContributions;
		public ItemTableMapDto(ItemTableMap tm) {
			table = tm.getTable();
			dbName = tm.getDbName();
			auditable = tm.isAuditable();
			configAware = isConfigurationAware(tm.getItemClass());
			columnMaps = tm.getColumnMaps();
			featureMaps = tm.getFeatureMaps();
			subclassContributions = tm.getSubclassContributions();
		}
	}
		
	// One row per feature map. Only features contained directly in an item table map get a link,
	// because only those have a URL under getFeatureMap; for others featureMap stays null.
	public static class FeatureMapSummaryDto {
		public Link featureMap;
		public EStructuralFeature feature;
		public FeatureKind kind;
		public ColumnMap firstAttributeColumn;
		@BeanProperty(name = "childTable*")
		public String childTable;
		public FeatureMapSummaryDto(FeatureMap fm) {
			String linkTitle = fm.getFeature().getName();
			// Nested feature maps may sit inside another container, so the type is checked before
			// casting.
			if (fm.eContainer() instanceof ItemTableMap) {
				ItemTableMap tableMap = (ItemTableMap)fm.eContainer();
				SchemaMap schemaMap = (SchemaMap)tableMap.eContainer();
				String modelName = schemaMap.getEPackage().getNsURI();
				String tableMapName = tableMap.getItemClass().getName();
				featureMap = new Link(linkTitle, "schemaMaps/{0}/{1}/{2}", modelName, tableMapName, linkTitle);
			}
			feature = fm.getFeature();
			kind = fm.getKind();
			firstAttributeColumn = fm.getFirstAttributeColumn();
			// Multivalued features show their child table's database name, and every other feature
			// shows "".
			if (fm instanceof MultivaluedFeatureMap) {
				MultivaluedFeatureMap mvFeatureMap = (MultivaluedFeatureMap)fm;
				childTable = mvFeatureMap.getChildTableMap().getTable().getDbName();
			} else {
				childTable = "";
			}
		}
	}

	public static class FeatureMapDto {
		public EStructuralFeature feature;
		public FeatureKind kind;
		public TableMap tableMap;
		public EList<ColumnMap> columnMaps;
		public EList<FeatureMap> featureMaps;
		public FeatureMapDto(FeatureMap fm) {
			feature = fm.getFeature();
			kind = fm.getKind();
			// tableMap is filled only for multivalued features and stays null otherwise.
			if (fm instanceof MultivaluedFeatureMap) {
				tableMap = fm.getTableMap();
			}
			columnMaps = fm.getColumnMaps();
			featureMaps = fm.getFeatureMaps();
		}
	}

	// Limits a column map to its column, dbName and nullable properties.
	public static class ColumnMapFilter extends BeanFilter<ColumnMap> {
		public ColumnMapFilter() {
			setProperties("column", "dbName", "nullable");
		}
	}

	// Limits a subclass contribution to its subclass and feature maps.
	public static class SubclassContributionMapSummaryFilter extends BeanFilter<SubclassContributionMap> {
		public SubclassContributionMapSummaryFilter() {
			setProperties("subClass", "featureMaps");
		}
	}
}
