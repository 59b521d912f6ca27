/*
 * Turns the category, custom attribute and risk values of EMF artifacts into CSV columns and cell
 * text, on top of the generic CSV handler and writer. The handler fetches category types and
 * custom attributes for the print job's project area, for its own scope and optionally for a
 * parent scope, before the inherited init runs. Column names encode what a column holds: the
 * category prefix plus a type name (plus the parent suffix), or the custom prefix plus an
 * attribute name (plus "|" and the parent scope). The writer parses those names back in initColumn
 * to map each column to a category type or attribute, and getCSVFieldString uses those maps to
 * pick how each cell is formatted.
 */
package com.ibm.rqm.print.csv.service.impl;

import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.web.rest.dto.ArtifactPriorityDTO;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.CustomAttributeValueDTO;
import com.ibm.rqm.print.csv.service.ICategoryCSVService;
import com.ibm.rqm.risk.common.model.RiskPackage;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class AbstractCategoryCSVService extends AbstractCSVService implements ICategoryCSVService {

	/**
	 * Subclasses must supply the category feature and category scope; the custom attribute, parent
	 * and risk hooks return null by default, which turns the parent lookups off.
	 */
	protected abstract class CategoryCSVHandler extends AbstractCSVService.CSVHandler {
		protected static final String CATEGORY_PREFIX = "isCategoryColumn"; //$NON-NLS-1$
		protected static final String PARENT_CATEGORY_SUFFIX = "parentCategory"; //$NON-NLS-1$
		protected static final String CUSTOM_ATTRIBUTE_PREFIX = "isCustomColumn" ;  //$NON-NLS-1$
		protected static final String PARENT_CUSTOM_ATTRIBUTE_SEPARATOR = "|"; //$NON-NLS-1$
		protected CategoryCSVHandler () {
			super();
		}
		
		protected abstract EStructuralFeature getCategoryFeature();
		
		protected EStructuralFeature getCustomAttributesFeature() {
			return null;
		}
		
		/**
		 * Filled by initCategoryTypes and initCustomAttributes; the two parent arrays stay null
		 * when the matching parent scope hook returns null.
		 */
		protected ICategoryType[] categoryTypes;
		protected ICustomAttribute[] customAttributes;
		protected ICustomAttribute[] parentCustomAttributes;
		protected ICategoryType[] parentCategoryTypes;
		
		protected abstract String getCategoryScope();
		protected String getParentCategoryScope() {
			return null;
		}
		protected String getCustomAttributeScope() {
			return null;
		}
		protected String getParentCustomAttributeScope() {
			return null;
		}
		
		/**
		 * Needs init to have run, since categoryTypes is read without a null check; a type "Area"
		 * gives "isCategoryColumnArea", and the parent type "Area" gives
		 * "isCategoryColumnAreaparentCategory".
		 */
		protected List<Column> getDefaultCategoryColumns() {
			List<Column> columns = new ArrayList<Column>();
			for(int i = 0; i < this.categoryTypes.length; ++i) {
				String categoryTypeName = this.categoryTypes[i].getName();
				String colName = CATEGORY_PREFIX + categoryTypeName;
				Column column = new Column(colName);
				columns.add(column);
			}
			if (this.parentCategoryTypes == null){
				return columns;
			}
			for(int i = 0; i < this.parentCategoryTypes.length; ++i) {
				String categoryTypeName = this.parentCategoryTypes[i].getName();
				String colName = CATEGORY_PREFIX + categoryTypeName + PARENT_CATEGORY_SUFFIX;
				Column column = new Column(colName);
				columns.add(column);
			}
			return columns;
		}
		
		/**
		 * Needs init to have run, since customAttributes is read without a null check.
		 */
		protected List<Column> getDefaultCustomAttributeColumns() {
			List<Column> columns = new ArrayList<Column>();
			for(int i = 0; i < this.customAttributes.length; ++i) {
				String customAttributeName = this.customAttributes[i].getName();
				String colName = CUSTOM_ATTRIBUTE_PREFIX + customAttributeName;
				Column column = new Column(colName);
				columns.add(column);
				
			}
			// without parent custom attributes only the own columns are returned
			if (this.parentCustomAttributes == null){
				return columns;
			}
			for(int i = 0; i < this.parentCustomAttributes.length; ++i) {
				String customAttributeName = this.parentCustomAttributes[i].getName();
				// the scope of the parent custom attribute is appended to the column name
				String colName = CUSTOM_ATTRIBUTE_PREFIX + customAttributeName + PARENT_CUSTOM_ATTRIBUTE_SEPARATOR + getParentCustomAttributeScope();
				Column column = new Column(colName);
				columns.add(column);
			}
			return columns;
			      
		}
		
		/**
		 * True only when some column is named with the prefix and a parent attribute name but
		 * without the "|scope" part; for the parent attribute "Owner", "isCustomColumnOwner" gives
		 * true, "isCustomColumnOwner|S" gives false, and a null parent array gives false.
		 */
		protected boolean isParentCustomAttributeResolved(List<Column> columns){
			if(this.parentCustomAttributes != null){
				for (Column column : columns) {
					for(int j = 0; j < this.parentCustomAttributes.length; ++j) {
						String customAttributeName = this.parentCustomAttributes[j].getName();
						String colName = CUSTOM_ATTRIBUTE_PREFIX + customAttributeName;
						if(colName.equals(column.getName())){
							return true;
						}
					}
				}
			}
			return false;
		}
		
		@Override
		protected void init() throws TeamRepositoryException {
			initCategoryTypes();
			initCustomAttributes();
			super.init();
		}
		
		protected void initCategoryTypes() throws TeamRepositoryException {
			ICategoryTypeRestService categoryTypeService = getService(ICategoryTypeRestService.class);
			ICategoryTypeRestService.ParamsGetCategoryTypes categoryTypesParams = new ICategoryTypeRestService.ParamsGetCategoryTypes();
			// The category type service takes the UUID string, while the custom attribute query
			// takes the item id itself.
			categoryTypesParams.processAreaUUID = printJobDTO.getProjectArea().getItemId().getUuidValue();
			
			categoryTypesParams.itemType = this.getCategoryScope();
			categoryTypes = categoryTypeService.getCategoryTypes(categoryTypesParams);
			
			String parentCategoryScope = this.getParentCategoryScope();
			if (parentCategoryScope != null){
				// The same params object is reused, so only itemType changes between the own query
				// and the parent query.
				categoryTypesParams.itemType = parentCategoryScope;
				this.parentCategoryTypes = categoryTypeService.getCategoryTypes(categoryTypesParams);
			}
			
		}
		
		protected void initCustomAttributes() throws TeamRepositoryException {
			ICustomAttributeRestService customAttributeService = getService(ICustomAttributeRestService.class);
			ICustomAttributeRestService.ParamsGetCustomAttributes params = new ICustomAttributeRestService.ParamsGetCustomAttributes();
			params.processAreaUUID = printJobDTO.getProjectArea().getItemId();
			
			params.scope = this.getCustomAttributeScope();
			customAttributes = customAttributeService.getCustomAttributes(params);
			
			String parentCustomAttributeScope = this.getParentCustomAttributeScope();
			if (parentCustomAttributeScope != null){
				// As with categories, only the scope differs between the own query and the parent
				// query.
				params.scope = parentCustomAttributeScope;
				this.parentCustomAttributes = customAttributeService.getCustomAttributes(params);
			}
			
		}
		
		protected abstract class CategoryCSVWriter extends AbstractCSVService.CSVHandler.CSVWriter {
			
			/**
			 * These features are read from the handler's hooks in init; riskFeature stays null
			 * unless getRiskFeature is overridden.
			 */
			protected EStructuralFeature categoryFeature = null;
			protected EStructuralFeature customAttributesFeature = null;
			protected EStructuralFeature riskFeature = null;
			protected Map<Column, ICategoryType> categoryMap = new HashMap<Column, ICategoryType>();
			protected Map<Column, ICustomAttribute> customAttributeMap = new HashMap<Column, ICustomAttribute>();
			/**
			 * The risk feature names double as column names; getCSVFieldString recognises risk
			 * columns by comparing against them.
			 */
			protected final String COMMUNITY_RISK = RiskPackage.eINSTANCE.getRisk_CommunityRisk().getName();
			protected final String CALCULATED_RISK = RiskPackage.eINSTANCE.getRisk_CalculatedRisk().getName();
			public CategoryCSVWriter(CSVHandler csvHandler) {
				super(csvHandler);
			}
			@Override
			protected void init() {
				categoryFeature = getCategoryFeature();
				customAttributesFeature = getCustomAttributesFeature();
				riskFeature = getRiskFeature();
				super.init();
			}
			protected EStructuralFeature getRiskFeature(){
				return null;
			}
			
			@Override
			protected void initColumn(Column column) {
				super.initColumn(column);
				String columnName = column.getName();
				if (columnName.startsWith(CATEGORY_PREFIX)) {
					// Regular category column
					{
						// Everything after the prefix is matched against the own type names, so
						// for a parent column this compares "AreaparentCategory" with each plain
						// type name.
						String categoryTypeName = columnName.substring(CATEGORY_PREFIX.length());
						for(ICategoryType categoryType: categoryTypes) {
							String name = categoryType.getName();
							if (categoryTypeName.equals(name)) {
								categoryMap.put(column, categoryType);
								break;
							}
						}
					}
					
					// Parent category column
					if(columnName.endsWith(PARENT_CATEGORY_SUFFIX)) {
						// The remainder keeps the suffix and is compared with each parent name
						// plus the suffix, so "isCategoryColumnAreaparentCategory" maps to parent
						// type "Area"; a match here replaces any earlier entry for this column.
						String categoryTypeName = columnName.substring(CATEGORY_PREFIX.length());	
						
						for (ICategoryType parentCategoryType: parentCategoryTypes){
							String name = parentCategoryType.getName() + PARENT_CATEGORY_SUFFIX;	
							if (categoryTypeName.equals(name)){
								categoryMap.put(column,parentCategoryType);
								break;
							}
						}
					} 
				// Regular custom Attribute
				} else if (columnName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
					// Own attributes are matched first by exact name; only when none matches is
					// the parent scope stripped and the parent attributes searched.
					boolean isFound = false;
					String attributeName = columnName.substring(CUSTOM_ATTRIBUTE_PREFIX.length());
					for(ICustomAttribute customAttribute: customAttributes) {
						String name = customAttribute.getName();
						if (attributeName.equals(name)) {
							customAttributeMap.put(column, customAttribute);
							isFound=true;
							break;
						}
					}
					// parent attribute
					if(!isFound){
						attributeName = columnName.substring(CUSTOM_ATTRIBUTE_PREFIX.length());
						// "Owner|S" becomes "Owner"; replace removes every occurrence of "|S", not
						// just the trailing one; a column that matches nothing stays unmapped and
						// falls through in getCSVFieldString.
						attributeName = attributeName.replace(PARENT_CUSTOM_ATTRIBUTE_SEPARATOR + getParentCustomAttributeScope(),""); 
						for(ICustomAttribute customAttribute: parentCustomAttributes) {
							String name = customAttribute.getName();
							if (attributeName.equals(name)) {
								customAttributeMap.put(column, customAttribute);
								break;
							}
						}
					}
				}
			}
			
			protected String getCSVFieldRiskString(EObject eObject, EStructuralFeature feature,String columnName) {
				// The feature value is read as a String; null or empty yields ZERO.
				String risk = (String) eObject.eGet(feature);
				if(risk!=null && risk.length()!=0){
					if(COMMUNITY_RISK.equals(columnName)){
						// Returns the single character at index n+1, where n is the community risk
						// name's length, so the value must be at least n+2 characters long or
						// substring throws.
						return risk.substring(COMMUNITY_RISK.length()+1, COMMUNITY_RISK.length()+2);
					}else if(CALCULATED_RISK.equals(columnName)){
						// The calculated risk cell is the value's last character.
						return risk.substring(risk.length()-1);
					}
				}
				return ZERO;
			} 
			
			/**
			 * Joins, with commas, the names of the assigned categories whose type UUID equals this
			 * column's type; categories "A" and "B" of the type give "A,B", and an empty result
			 * gives the localized unassigned label.
			 */
			protected String getCSVFieldCategoryString(EObject eObject, EStructuralFeature feature, ICategoryType categoryType) {
				StringBuilder strBuilder = new StringBuilder();
				@SuppressWarnings("unchecked")
				Collection<CategoryDTO> categories = (Collection<CategoryDTO>) eObject.eGet(feature);
												
				if (!categories.isEmpty()) {
					for (CategoryDTO category : categories) {
						// The category type's item id is compared directly against this type's
						// UUID string.
						if (categoryType.getItemId().getUuidValue().equals(category.getCategoryType().getItemId())) {
							if (strBuilder.length() > 0) {
								strBuilder.append(',');
							}
							strBuilder.append(category.getName());
						}
					}

					if (strBuilder.length() > 0) {
						return strBuilder.toString();
					}
				}				
				
				return Messages.getClientString(
						"labelUnassigned", clientLocale //$NON-NLS-1$
				);
			}	
			
			/**
			 * Returns the value of the first DTO whose item id equals the attribute's UUID;
			 * timestamp attributes are passed through the date formatting, others are returned as
			 * is.
			 */
			protected String getCSVFieldCustomAttributeString(EObject eObject, EStructuralFeature feature, ICustomAttribute attribute ) {
				String uuid =  attribute.getItemId().getUuidValue();
				
				@SuppressWarnings("unchecked")
				Collection<CustomAttributeValueDTO> attributeDTOs = (Collection<CustomAttributeValueDTO>) eObject.eGet(feature);
				for (CustomAttributeValueDTO attributeDTO: attributeDTOs) {
					if (attributeDTO.getItemId().equals(uuid)){
						String value = attributeDTO.getValue();
						if(attribute.getType()==CustomAttributeType.TIMESTAMP_LITERAL){
							return getCSVFieldDateString(value);
						} else {
							return value;
						}
					}
				}
				
				// Reached when the artifact has no value for this attribute.
				return Messages.getClientString(
						"labelUnassigned", clientLocale //$NON-NLS-1$
				);
				
				
			}			
			
			@Override
			protected String getCSVFieldString(EObject eObject, Column column) {
				// Mapped category columns are checked before custom attribute columns, then the
				// risk names, then the inherited formatting.
				if(categoryMap.containsKey(column)) {
					ICategoryType categoryType = categoryMap.get(column);
					return getCSVFieldCategoryString(eObject, categoryFeature, categoryType);
				} else if(customAttributeMap.containsKey(column)) {
					ICustomAttribute attribute = customAttributeMap.get(column);
					return getCSVFieldCustomAttributeString(eObject, customAttributesFeature, attribute);
				} else {
					String columnName = column.getName();
					if(columnName.equals(COMMUNITY_RISK)
							|| columnName.equals(CALCULATED_RISK)) {
						return getCSVFieldRiskString(eObject, riskFeature,columnName);
					} else {
					
					return super.getCSVFieldString(eObject, column);
					}
				}
				
			}
			
			/**
			 * Casts the feature's value to a priority DTO and returns its name, with no null check
			 * on the DTO.
			 */
			protected String getCSVFieldPriority(EObject eObject, EStructuralFeature feature ) {
				ArtifactPriorityDTO dto = (ArtifactPriorityDTO) eObject.eGet(feature);
				return dto.getName();				
			}
			
		}

	}

}
