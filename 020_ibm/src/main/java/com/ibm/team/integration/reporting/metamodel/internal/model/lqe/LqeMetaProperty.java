/*
 * Describes one property of a metamodel type built from query result triples. It extends the
 * generic property with three additions: per-project enumeration values, inverse relationship
 * labels and predicates, and a flag for values kept in a container. initialize reads the property
 * and enumeration triples and fills a map from project id to enumeration value lists.
 * getListOfPossibleValues reads that map first and falls back to a live lookup through the
 * enumeration extension. Inverse data comes from shape triples first, and from a metadata
 * extension's extra triples only when the shape supplied none. copyMetaData copies all of this
 * state, while the cache methods carry only the enumeration state and the container flag.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.lqe;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.ILqeMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.vocabulary.JrsVocabulary;
import com.ibm.team.integration.reporting.common.vocabulary.MergedShape;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaPropertyExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LQEEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaData;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.LQEMetaModelMessages;
import com.ibm.team.integration.reporting.model.validation.ResourceShapeManager;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Enumeration values are cached per project id, with the ALL_PROJECTS key used when the property
 * has no project mapping.
 */
public class LqeMetaProperty extends MetaProperty implements ILqeMetaProperty 
{
	//
	// Member variables
	//
	
	private Map<String, List<EnumerationValue>>projectEnumPropertyValues = null;	// Map of ProjectAreaId -> Enumeration values for the property
	/**
	 * True only when initialize found at least one project with a non-empty value list, or when
	 * the flag was copied or read from the cache; isEnumerationProperty uses it as a shortcut.
	 */
	private boolean hasEnumValues = false;
	
	/**
	 * Pairs an inverse label with its language tag, which is null when the triple had none; equals
	 * compares labels exactly and treats two null languages as equal, so contains can skip
	 * duplicate pairs.
	 */
	public static class LabelLang
	{
		public String label;
		public String lang;
		
		public LabelLang(String label, String lang)
		{
			this.label = label;
			this.lang = lang;
		}
		
		public boolean equals(Object obj)
		{
			if (obj instanceof LabelLang)
			{
				LabelLang that = (LabelLang)obj;
				if (this.label.equals(that.label) &&
					((this.lang == null && that.lang == null) || (this.lang != null && this.lang.equals(that.lang)))
					)
					return true;
				else
					return false;
			}
			return false;
		}
	}
	
	/**
	 * Set once shape triples supplied inverse labels; applyExtension then ignores the extension's
	 * inverse data.
	 */
	private boolean inverseDataSetByShape = false;
	private List<LabelLang>inverseLabels = null;
	/**
	 * Set to PropertyNames when language-less inverse labels disagree, ignoring case.
	 */
	private IMetaProperty.PropertyConflict inverseConflict = null;
	/**
	 * When labels exist but no predicate triple does, this holds one predicate derived from this
	 * property's URI.
	 */
	private List<String>inversePredicates = null;

	/**
	 * Read from the in-container triple in initialize and exposed by valuesResideInContainer.
	 */
	private boolean storesValuesInContainer = false;
	
	//
	// Constants
	//
	
	private static final String OBJECT_LANG_VAR = "value_lang";

	/*******************************************************************
	 * Constructor.
	 ******************************************************************/
	public LqeMetaProperty(IMetaType owner, String uri, String name, String displayName) 
	{
		super(owner, uri, name, displayName);
	}
	
	@Override
	/*******************************************************************
	 * Gets the property's display name. For work item, change request
	 * and time sheet entry types some property URIs are mapped to
	 * different message keys.
	 ******************************************************************/
	public String getDisplayName(Locale locale)
	{
		// Key derived from this property's URI; the branches below may swap it for another key
		// depending on the owning type.
		String key = getUriAsMessageKey();

		if(getOwner() instanceof LqeMetaType)
		{	
			LqeMetaType parentType = (LqeMetaType) getOwner();
			// Owners with no rtcInternalWorkItemTypeUri that are not the work item or change
			// request URIs only remap keys for the time sheet entry type, where creator shows
			// under the contributor message. The else branches serve the other owners: iteration
			// maps to plannedFor and fixed maps to resolved.
			if(parentType.rtcInternalWorkItemTypeUri == null && !parentType.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem") && !parentType.getURI().equals("http://open-services.net/ns/cm#ChangeRequest"))
			{
				if(parentType.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/TimeSheetEntry"))
				{
					if(getURI().equals("http://purl.org/dc/terms/creator"))
					{
						key = "purl_org_dc_terms_contributor";
					}
					else if(getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/startDate"))
					{
						key = "jazz_net_xmlns_prod_jazz_rtc_cm_1_0_workDate";
					}
				}
			}
			else if(getURI().equals("http://galbenia.net/ns/process#iteration"))
			{
				key = "jazz_net_xmlns_prod_jazz_rtc_cm_1_0_plannedFor";
			}
			else if(getURI().equals("http://open-services.net/ns/cm#fixed"))
			{
				key = "open_services_net_ns_cm_resolved";
			}
		}
		
		String result = LQEMetaModelMessages.getClientString(key, locale);
		// A message starting with "!" is treated like a missing message, so the superclass display
		// name is used instead.
		if (result == null || result.indexOf("!") == 0) // !Well we should not have the "!" character coming back from LQEMetaModelMessages
			result = super.getDisplayName(locale);
		return result;
	}
	
	/*******************************************************************
	 * Initialize this property from query results.
	 ******************************************************************/
	public void initialize(IQueryResults.QueryResultsList propTriples, IQueryResults.QueryResultsList enumTriples, String enumValueType)
	{
		// Process standard property initialization:
		super.initialize(propTriples);
		
		// Stays null when there are neither project-area triples nor enumeration triples, and that
		// null then reaches initProjectEnumPropertyvalues.
		Map<String, List<EnumerationValue>>projectEnumValues = null;
		// Each project-area triple's value is a project id; every id gets a null entry that the
		// enumeration pass below can fill.
		IQueryResults.QueryResultsList projectTriples = filterTriples(propTriples, "predicate", ResourceShapeManager.process_projectArea.getURI());
		if (projectTriples.size() > 0)
		{
			// This property has enum values, but requires a projectID filter. Force the creation of all possible project mappings, and
			// we'll add the enum values from enumTriples later:
			
			projectEnumValues = new HashMap<String, List<EnumerationValue>>();
			for (IQueryResults.QueryResultsEntry triple : projectTriples)
			{
				String projectId = (String)triple.get("value");
				if (!projectEnumValues.keySet().contains(projectId))
					projectEnumValues.put(projectId, null);
			}
		}
		
		// check if the property stores its values in a different container property
		IQueryResults.QueryResultsList inContainerTriples = filterTriples(propTriples, "predicate", 
				MergedShape.inContainer.getURI(), JrsVocabulary.inContainer.getURI());
		if(inContainerTriples.size() > 0) {
			// Only the first in-container triple is read; any value other than "true" in any case
			// leaves the flag unchanged.
			String booleanStr = (String) ((IQueryResults.QueryResultsEntry) inContainerTriples.get(0)).get("value");
			if(Boolean.parseBoolean(booleanStr)) {
				storesValuesInContainer = true;
			}
		}

		
		IMetaModel.MetaModelKind metaModelKind = this.getMetaModelKind();
		// Shape inverse data is read only for the two LQE shape model kinds; passing true marks it
		// as shape-supplied so a later extension cannot overwrite it.
		if ((metaModelKind == IMetaModel.MetaModelKind.LQE_ResourceShape) || (metaModelKind == IMetaModel.MetaModelKind.LQE_MergedShape))
		{
			// check for inverse relationship attributes
			boolean isResourceShapeProperty = true;
			extractInverseRelationshipData(propTriples, isResourceShapeProperty);
		}
		
		// Process enum triples:
		if (enumTriples != null && enumTriples.size() > 0)
		{			
			// check and see if we have any project mappings.  if we do not, then we fake this property into thinking
			// that it is applicable to all projects.
			if (projectTriples == null || projectTriples.isEmpty())
			{
				projectEnumValues = new HashMap<String, List<EnumerationValue>>();
				projectEnumValues.put(LQEEnumerationExtension.ALL_PROJECTS, null);
			}

			// Enumerated properties are forced to string attributes with no possible target types.
			setAttribute(true);
			setType("http://www.w3.org/2001/XMLSchema#string");
			setPossibleTypes(null);
			
			boolean isTree = false;
			// Any entry with a non-empty enumParent makes the whole property hierarchical.
			for (IQueryResults.QueryResultsEntry enumResult : enumTriples)
			{
				String enumParent = (String)enumResult.get("enumParent");
				if (enumParent != null && !enumParent.isEmpty())
				{
					isTree = true;
					break;
				}
			}
			
			IMetaProperty.EnumPropertyKind enumTypeFlag = IMetaProperty.EnumPropertyKind.MULTI_VALUES;
			// Names are formatted for trees when the values span more than one project key or the
			// extension lists the URI as a tree property; for example, two project ids give true
			// even when no value has a parent.
			boolean formatNamesForTree = ((projectEnumValues != null && projectEnumValues.keySet().size() > 1)
											|| LQEEnumerationExtension.isEnumTreeProperty(getURI()));
			setIsHierarchicalProperty(isTree);
			
			// enum values typed as references or resources are marked for dereferencing
			if(ResourceShapeManager.OslcReference.getURI().equals(enumValueType)
					|| ResourceShapeManager.OslcResource.getURI().equals(enumValueType)) {
				enumTypeFlag = isHierarchicalProperty()
						? IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES
						: IMetaProperty.EnumPropertyKind.DEREF_VALUES;
			}
			
			setEnumPropertyKind(enumTypeFlag);			
			setFilterByFQN(isHierarchicalProperty());

			// The extension fills the lists in projectEnumValues from enumTriples and reports a
			// name conflict, if any, which becomes this property's conflict.
			IMetaProperty.PropertyConflict enumNameConflict = LQEEnumerationExtension.processEnumValueTriples(projectEnumValues, enumTriples, formatNamesForTree);
			if (enumNameConflict != null)
				setConflict(enumNameConflict);

			// Recomputed here: true only if at least one project's list is non-null and non-empty.
			hasEnumValues = false;
			if (projectEnumValues != null)
			{
				for (String projectId : projectEnumValues.keySet())
				{
					List<EnumerationValue> enumValues = projectEnumValues.get(projectId);
					if (enumValues != null && enumValues.size() > 0)
					{
						hasEnumValues = true;
						break;
					}
				}
			}
		}
		else if (LQEEnumerationExtension.getInstance().isEnumerationProperty(this))
		{
			setAttribute(true);
			setType("http://www.w3.org/2001/XMLSchema#string");
			setPossibleTypes(null);
			hasEnumValues = false;
		}
					
		// Merges rather than replaces, so values held from an earlier initialize or cache read
		// survive.
		initProjectEnumPropertyvalues(projectEnumValues);		
	}
	
	/**
	 * Returns true if any entry was set or the whole map was taken. With an existing map, only
	 * keys whose current value is null are overwritten; for example, {p1:[a], p2:null} merged with
	 * {p1:[b], p2:[c]} gives {p1:[a], p2:[c]}. With no map, the argument itself, even null,
	 * becomes the field.
	 */
	public boolean initProjectEnumPropertyvalues(Map<String, List<EnumerationValue>>newProjectEnumPropertyValues)
	{
		// Copy these values to the instance variable:				
		// Copy all non-null values from the newProjectEnumPropertyValues into our own map, but retain any
		// values that exist in the imported Map, but are not provided in this one:
		boolean updated = false;

		if (projectEnumPropertyValues != null)
		{
			for (String projectId : newProjectEnumPropertyValues.keySet())
			{
				if (projectEnumPropertyValues.get(projectId) == null)
				{
					// We didn't have a set of values for this key, so set it to the new set (could also be null):
					projectEnumPropertyValues.put(projectId, newProjectEnumPropertyValues.get(projectId));
					updated = true;
				}
			}
		}
		else
		{
			// We didn't have any projectProperty values, so just copy the Map that was created here:
			projectEnumPropertyValues = newProjectEnumPropertyValues;
			updated = true;
		}
		return updated;
	}
	
	@Override
	public boolean isEnumerationProperty()
	{
		// Non-attributes are never enumerations; cached values answer next, and the extension
		// decides when there are none.
		if (!isAttribute())
			return false;
		
		if (hasEnumValues)
			return true;
		
		return LQEEnumerationExtension.getInstance().isEnumerationProperty(this);
	}

	@Override
	public List<EnumerationValue>getListOfPossibleValues(List<String>projectIds, String searchString, boolean showArchived, boolean limitNumberOfResults, BaseRestService service)
	{
		// The config component property passes this check even when it is not an attribute.
		boolean isComponentProperty = "http://open-services.net/ns/config#component".equals(getURI());
		
		if (!isAttribute() && !isComponentProperty)
			return null;
		
		// Request of the current thread, used for duplicate removal and for swapping the user
		// account below.
		HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();

		if (projectEnumPropertyValues != null)
		{
			List<EnumerationValue>enumPropertyValues = new ArrayList<EnumerationValue>();
			// Collects values from projects named in projectIds, from the ALL_PROJECTS entry, or
			// from every project when projectIds is null; projects with null lists are skipped.
			for (String projectId : projectEnumPropertyValues.keySet())
			{
				List<EnumerationValue> enumValues = projectEnumPropertyValues.get(projectId);
				if (enumValues != null &&
					(projectIds == null || projectIds.contains(projectId) || LQEEnumerationExtension.ALL_PROJECTS.equals(projectId)))
					enumPropertyValues.addAll(enumValues);
			}
			// Only a non-empty collected list is returned from the cache; otherwise the method
			// falls through to a live lookup.
			if (enumPropertyValues.size() > 0)
			{
				// We might have multiple values with the same displayName - remove any duplicates from the values:
				enumPropertyValues = LQEEnumerationExtension.removeDuplicateEnumValues(enumPropertyValues, servletRequest);
				return enumPropertyValues;
			}
		}
		
		// Without a service no live lookup is possible, so null means no values are known.
		if (service == null)
			return null;

		List<EnumerationValue> values = null;
		// The owner is cast to MetaData to reach the endpoint of its metamodel type.
		EndpointBean endpoint = ((MetaData)getOwner()).getMetamodelType().getEndpoint();

		UserAccountBean origUser = HttpUtil.getUserAccountFromRequest(service.getHttpRequest());
		UserAccountBean functionalUser = null;
		
		// When a functional account exists, it is put on the request for the extension call and
		// the original account may be put back afterwards.
		functionalUser = AuthenticationUtil.getFunctionalUserAccount(servletRequest);		
		
		if (functionalUser != null)
		{
			HttpUtil.addUserAccountToRequest(servletRequest, functionalUser);
		}
			// Use the LQEEnumerationExtension to get the current values for the enumeration:
			values = LQEEnumerationExtension.getInstance().getEnumeration(this, projectIds, endpoint, searchString, service);
		
		// Restores the original account only if the functional account reports itself as
		// functional and both an original account and a service request exist.
		if (functionalUser != null && functionalUser.isFunctionalUser() && origUser != null && service.getHttpRequest() != null)
		{
			HttpUtil.addUserAccountToRequest(servletRequest, origUser);
		}
		return values;
	}
	
	/*******************************************************************
	 * Get a list of referenced types.
	 ******************************************************************/
	public List<IMetaType> getReferencedTypes()
	{
		// Possible type URIs take precedence over the single declared type; the result is empty,
		// not null, when neither is set.
		List<IMetaType>targetTypes = new ArrayList<IMetaType>();
		
		IMetaType targetType = null;
		
		List<String> possibleTypeURIs = getPossibleTypes();        
		if (possibleTypeURIs != null && possibleTypeURIs.size() != 0)
		{
			targetTypes.addAll(resolvesTypes(possibleTypeURIs));
		}
		else
		{
			targetType = getType();

			if(targetType != null)
			{
				targetTypes.add(targetType);
			}
		}
		
		return targetTypes;
	}
	
	//
	// ILqeMetaProperty Methods
	//
	
	public Collection<String>getProjects()
	{
		if (projectEnumPropertyValues != null)
		{
			// Copies the keys, so removing ALL_PROJECTS does not touch the map; null rather than
			// an empty list is returned when no map exists.
			Collection<String> projectIds = new ArrayList<String>(projectEnumPropertyValues.keySet());
			projectIds.remove(LQEEnumerationExtension.ALL_PROJECTS); // We set this internally when no project mappings are found
			return projectIds;
		}
		return null;
	}
	
	public void setProjects(Collection<String>projectIds)
	{
		// Adds null-valued entries for new project ids only; existing entries keep their values,
		// and a null or empty argument does nothing.
		if (projectIds != null && projectIds.size() > 0)
		{
			if(projectEnumPropertyValues == null)
			{
				projectEnumPropertyValues = new HashMap<String, List<EnumerationValue>>();
			}
			for (String projectId : projectIds)
			{
				if (!projectEnumPropertyValues.keySet().contains(projectId))
					projectEnumPropertyValues.put(projectId, null);
			}
		}
	}
	
	public List<LabelLang>getInverseLabels()
	{
		return inverseLabels;
	}

	public IMetaProperty.PropertyConflict getInverseConflict()
	{
		return inverseConflict;
	}
	
	public List<String>getInversePredicates()
	{
		return inversePredicates;
	}
	
	public void clearInverseData()
	{
		inverseLabels = null;
		inverseConflict = null;
		inversePredicates = null;
		// Also clears the superclass reversible property; inverseDataSetByShape is left as is, so
		// extension data stays blocked after a shape has set it.
		setReversibleProperty(null);
	}
	
	public boolean valuesResideInContainer()
	{
		return storesValuesInContainer;
	}
	
	@Override
	/*******************************************************************
	 * Apply metadata extension; inverse relationship data from the
	 * extension is used only if the shape did not provide it.
	 ******************************************************************/
	public boolean applyExtension(MetaPropertyExt ext, BaseRestService service) 
	{
		// The superclass result is returned unchanged; the inverse step below only adds state.
		boolean result = super.applyExtension(ext, service);
		
		IQueryResults.QueryResultsList extraTriples = ext.getExtraTriples();
		if(extraTriples != null && !inverseDataSetByShape) {
			// Extension triples pass false, so they never set the shape flag and a later extension
			// may replace them.
			extractInverseRelationshipData(extraTriples, false);
		}
		
		return result;
	}
	
	/****************************************************
	 * This method extracts data about any inverse relationship
	 * attributes from the given property data. The attribute 
	 * data can come from resource shape data or from the
	 * extra triples of a metadata extension.
	 ***************************************************/
	private void extractInverseRelationshipData(IQueryResults.QueryResultsList triples, boolean processingShapeData) {
		// check for inverse relationship attributes
		if (triples != null)
		{
			// Custom and merged-shape inverse label predicates are tried first; the OSLC
			// inverseLabel predicate is used only when neither matched.
			IQueryResults.QueryResultsList invLabelTriples = filterTriples(triples, "predicate",
																JrsVocabulary.inversePropertyLabel.getURI(), 
																MergedShape.inversePropertyLabel.getURI());
			if (invLabelTriples == null || invLabelTriples.size() == 0)
				invLabelTriples = filterTriples(triples, "predicate",
						ResourceShapeManager.oslcinverseLabel.getURI());
			if (invLabelTriples != null && invLabelTriples.size() > 0)
			{
				String defaultLabel = null;
				// The label list is rebuilt from scratch whenever labels are found, replacing any
				// earlier list.
				inverseLabels = new ArrayList<LabelLang>();
				for (IQueryResults.QueryResultsEntry triple : invLabelTriples)
				{
					// check for a common name for the multi-valued value property.
					String inverseLabel = (String)triple.get("value");
					String inverseLabelLang = (String)triple.get(OBJECT_LANG_VAR);
					// Only language-less labels are compared; "Parent" then "parent" is no
					// conflict, but "Parent" then "Owner" sets PropertyNames.
					if (inverseLabelLang == null)
					{
						if (defaultLabel == null)
							defaultLabel = inverseLabel;
						else if (!defaultLabel.equalsIgnoreCase(inverseLabel))
							inverseConflict = IMetaProperty.PropertyConflict.PropertyNames;
					}
					
					LabelLang labelLang = new LabelLang(inverseLabel, inverseLabelLang);
					if (!inverseLabels.contains(labelLang))
						inverseLabels.add(labelLang);
				}
				IQueryResults.QueryResultsList invPredicateTriples = filterTriples(triples, "predicate",
						JrsVocabulary.inversePropertyDefinition.getURI(), 
						MergedShape.inversePropertyDefinition.getURI());
				if (invPredicateTriples != null && invPredicateTriples.size() > 0) {
					// A new predicate list replaces the old one only when predicate triples exist.
					inversePredicates = new ArrayList<String>();
					for (IQueryResults.QueryResultsEntry triple : invPredicateTriples)
					{
						String inversePredicate = (String)triple.get("value");
						if (!inversePredicates.contains(inversePredicate))
							inversePredicates.add(inversePredicate);
					}
				}
				// For example, a property URI U with no predicate triple gets the single predicate
				// U_inv.
				if(inversePredicates == null || inversePredicates.size() == 0) {
					// no inverse predicate given, so derive a fake one from this property's URI
					String fakeInversePredicate = getURI() + "_" + "inv";
					if(inversePredicates == null) {
						inversePredicates = new ArrayList<String>();
					}
					inversePredicates.add(fakeInversePredicate);
				}
				if(processingShapeData) {
					inverseDataSetByShape = true;
				}
			}
		}
		
	}
	
	@Override
	/*******************************************************************
	 * Calculate derived target types if required, keeping any
	 * Reference and Resource types.
	 ******************************************************************/
	public void processDerivedTargetTypes()
	{
		// Works only when includeDerivedTargetTypes is set: the Reference and Resource entries are
		// saved before the superclass recomputes the possible types, then appended again if the
		// new list lacks them.
		List<String> typesToAdd = null;
		if (includeDerivedTargetTypes)
		{
			// cache off Reference and Resource properties
			typesToAdd = new ArrayList<String>();
			List<String> possibleTypes = getPossibleTypes();
			if (possibleTypes != null)
			{
				for (String typeUri : possibleTypes)
				{
					if (("http://open-services.net/ns/core#Reference".equals(typeUri)) ||
						("http://open-services.net/ns/core#Resource".equals(typeUri)))
					{
						typesToAdd.add(typeUri);
					}
				}
			}
			
			// now do super processing
			super.processDerivedTargetTypes();
			
			// add back in the property Reference and Resource properties
			if (typesToAdd != null && typesToAdd.size() > 0)
			{
				possibleTypes = getPossibleTypes();
				for (String typeUri : typesToAdd)
				{
					// This contains check avoids duplicates when the superclass already kept the
					// type.
					if (!possibleTypes.contains(typeUri))
					{
						possibleTypes.add(typeUri);
					}
				}
				setPossibleTypes(possibleTypes);
			}
		}
	}
	
//
	//serialization support for type initializing metadata objects from a cached model
	//
	/*******************************************************************
	 * Copy type data from source type.
	 ******************************************************************/
	protected void copyMetaData(IMetaData srcMetaData) 
	{
		// A source of another class is ignored entirely, including the superclass data.
		if (srcMetaData instanceof LqeMetaProperty)
		{
			LqeMetaProperty srcLqeProperty = (LqeMetaProperty) srcMetaData;
			super.copyMetaData(srcLqeProperty);
			
			// The map is copied shallowly, so the value lists are shared with the source; a null
			// or empty source map leaves this instance's map unchanged.
			if (srcLqeProperty.projectEnumPropertyValues != null && srcLqeProperty.projectEnumPropertyValues.size() > 0)
			{
				this.projectEnumPropertyValues = new HashMap<String, List<EnumerationValue>>(srcLqeProperty.projectEnumPropertyValues);
			}
		
			hasEnumValues = srcLqeProperty.hasEnumValues;
			inverseDataSetByShape = srcLqeProperty.inverseDataSetByShape;
			inverseConflict = srcLqeProperty.inverseConflict;
			// Like the map, the label and predicate lists are copied only when non-empty,
			// otherwise the current lists are kept.
			if(srcLqeProperty.inverseLabels != null && srcLqeProperty.inverseLabels.size() > 0) {
				inverseLabels = new ArrayList<LabelLang>(srcLqeProperty.inverseLabels);
			}
			if(srcLqeProperty.inversePredicates != null && srcLqeProperty.inversePredicates.size() > 0) {
				inversePredicates = new ArrayList<String>(srcLqeProperty.inversePredicates);
			}
			storesValuesInContainer = srcLqeProperty.storesValuesInContainer;
		}		
	}	

	@Override
	/*******************************************************************
	 * Serialize metadata object to cache.
	 ******************************************************************/
	public void writeMetaDataToCache(MetaModelCache cache) throws Exception 
	{
		super.writeMetaDataToCache(cache);
		// False flags and empty maps are not written, and no inverse relationship data is written
		// here.
		if(storesValuesInContainer) {
			cache.writeAttributeValue("storesValuesInContainer", storesValuesInContainer);
		}
		if (hasEnumValues)
			cache.writeAttributeValue("hasEnumValues", hasEnumValues);
		if (projectEnumPropertyValues != null && projectEnumPropertyValues.size() > 0)
			cache.writeAttributeMap("projectEnumPropertyValues", projectEnumPropertyValues);
	}

	@Override
	/*******************************************************************
	 * Initialize metadata object from cache.
	 ******************************************************************/
	public void readMetaDataFromCache(MetaModelCache cache) throws Exception 
	{
		super.readMetaDataFromCache(cache);
		
		// The flags are assigned only when a Boolean comes back, so a missing entry leaves the
		// current value.
		Object value = cache.readAttributeValue("storesValuesInContainer", MetaModelCache.Attr_Kind.Bool);
		if(value instanceof Boolean) {
			storesValuesInContainer = (boolean) value;
		}
		value = cache.readAttributeValue("hasEnumValues", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean)
			hasEnumValues = (Boolean)value;
		
		// Unlike the flags, the map is assigned whatever the cache returns, replacing any existing
		// map.
		projectEnumPropertyValues = (Map<String, List<EnumerationValue>>)cache.readAttributeMap("projectEnumPropertyValues", MetaModelCache.Attr_Kind.Enum);
	}
}
