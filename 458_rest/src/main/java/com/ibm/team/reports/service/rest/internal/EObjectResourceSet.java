/*
 * Presents one EMF object at a time as the current resource of a reporting resource set, and turns
 * client filters into repository query predicates. The constructor settles which structural
 * features must be loaded. getFieldValue reads and normalizes one field of the current eObject.
 * getNestedResources opens child resource sets for references, links, history and enum values.
 * buildPredicate walks a filter tree and uses findField and getEnumIntValue to resolve field paths
 * and enum literals. All of them read the shared type, eClass and eObject; eObject is never
 * assigned in this class, and the three readers return null while it is null.
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IPropertyType;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.rational.dataservices.interfaces.filter.ILogicalOperator;
import com.ibm.rational.dataservices.interfaces.filter.ILogicalOperator.LogicalOperator;
import com.ibm.rational.dataservices.interfaces.filter.IRelationalOperator;
import com.ibm.rational.dataservices.interfaces.filter.IRelationalOperator.RelationalOperator;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.AuditableLinksResourceSet;
import com.ibm.team.reports.service.rest.HelperResourceSet;
import com.ibm.team.reports.service.rest.IRepositoryResource;
import com.ibm.team.reports.service.rest.ItemHistoryResourceSet;
import com.ibm.team.reports.service.rest.ItemLinksResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InvalidEnumerationLiteralException;
import com.ibm.team.reports.service.rest.exceptions.InvalidQueryException;
import com.ibm.team.reports.service.rest.exceptions.NonQueryableFieldException;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.QueryException;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Base resource set whose current resource is backed by an EObject.
 */
public abstract class EObjectResourceSet extends AbstractRepositoryResourceSet<IRepositoryResource> {
	protected final IType type;
	protected final EClass eClass;
	protected final IFilter filter;
	/**
	 * Names of the structural features to load, built by the constructor from the requested
	 * fields; this is not the client's own field list.
	 */
	protected final String[] fields;
	protected final Date modifiedSince;
	protected final boolean nested;
	/**
	 * Current object whose fields are served; null until assigned outside this class.
	 */
	protected EObject eObject = null;

	/**
	 * Keeps only requested names that are features of eClass, then adds names the other methods
	 * depend on. Example: fields summary and href with a non-null modifiedSince give summary (if
	 * it is a feature), the modified property, the type's id property (if any) and any extra
	 * fields from the resource.
	 */
	protected EObjectResourceSet(IRepositoryResource resource, IType type, IFilter filter, List<IFieldDefinition> fields, Date modifiedSince, boolean nested) throws ResourceErrorMessageException {
		super(resource);
		this.type = type;
		this.eClass = ResourceUtil.getEClass(type);
		this.filter = filter;
		this.modifiedSince = modifiedSince;
		this.nested = nested;
		Set<String> genericFields = new HashSet<String>();
		boolean hasModifiedField = false;
		boolean hasHRefField = false;
		for (IFieldDefinition fd : fields) {
			String fieldName = resource.getActualFieldName(type, fd.getSimpleName());
			if (eClass.getEStructuralFeature(fieldName) != null) {
				genericFields.add(fieldName);
				if (!hasModifiedField && fieldName.equals(IItem.MODIFIED_PROPERTY))
					hasModifiedField = true;
			}
			// Checked for every name, including ones with no feature, because href, uniqueId and
			// reportableUrl are derived rather than read.
			if (!hasHRefField && (fieldName.equals("href") || fieldName.equals("uniqueId") || fieldName.equals("reportableUrl")))
				hasHRefField = true;
		}
		// The modified date is loaded whenever modifiedSince is set, even if the client did not
		// ask for it.
		if (modifiedSince != null && !hasModifiedField)
			genericFields.add(IItem.MODIFIED_PROPERTY);
		if (hasHRefField) {
			String idProperty = ResourceUtil.getIdProperty(type);
			if (idProperty != null)
				genericFields.add(idProperty);
		}

		List<String> extraFields = resource.getExtraFields(type, fields);
		if (extraFields != null)
			genericFields.addAll(extraFields);

		// The set removes duplicates, so the array order is not defined.
		this.fields = genericFields.toArray(new String[genericFields.size()]);
	}

	@Override
	public String getCurrentUrl() throws ResourceErrorMessageException {
		if (eObject == null)
			return null;
		// Only items have a URL; other EObjects give null.
		if (eObject instanceof IItem) {
			return getResource().getItemUrl((IItem) eObject);
		}
		return null;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException {
		// The name is resolved through the resource before the null check, so the lookup runs even
		// when there is no current object.
		String fieldName = getResource().getActualFieldName(type, field.getSimpleName());
		if (eObject == null)
			return null;
		if (eObject instanceof IItem) {
			// Derived item fields are handled before the feature lookup. uniqueId is the MD5 of
			// the item URL, and is null when there is no URL.
			if (fieldName.equals("uniqueId")) {
				String url = getCurrentUrl();
				if (url == null)
					return null;
				return getResource().convertToMD5(url);
			} else if (fieldName.equals("reportableUrl")) {
				return getResource().getReportableUrl((IItem) eObject);
			} else if (fieldName.equals("itemType")) {
				return ResourceUtil.getQualifiedName(((IItem) eObject).getItemType());
			} 
		}
		EStructuralFeature feature = eClass.getEStructuralFeature(fieldName);
		// A name with no EMF feature is left entirely to the resource.
		if (feature == null) {
			return getResource().getCustomFieldValue(type, eObject, field);
		}
		Object value = eObject.eGet(feature);
		// A field flagged both as XML and as URL gets only the XML-to-plain-text conversion,
		// because that check comes first.
		if (value instanceof String) {
			String text = (String) value;
			if (getResource().isXMLField(type, field)) {
				value = XMLString.createFromXMLText(text).getPlainText();
			} else if (getResource().isURLField(type, field)) {
				value = DataWarehouseFunctions.removeDefaultPort(text);
			}
		} else if (value instanceof Character) {
			// Characters are returned as one-character strings.
			value = Character.toString(((Character) value).charValue());
		}
		// Every feature value passes through the resource's override hook last, after the
		// conversions above.
		return getResource().getOverriddenFieldValue(type, eObject, field, value);
	}

	/**
	 * Dispatch order matters: history and audit links come first, then names with no feature
	 * (links or custom sets), then references and enum attributes. Returns null when no case
	 * applies.
	 */
	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		if (eObject == null)
			return null;
		String fieldName = getResource().getActualFieldName(type, field.getSimpleName());
		IRepositoryResource resource = getResource();
		if (fieldName.equals("itemHistory") && (eObject instanceof IAuditable)) {
			// History and audit links are refused inside a nested set, which stops them from
			// nesting further.
			if (nested)
				return null;
			IAuditable auditable = (IAuditable) eObject;
			return new ItemHistoryResourceSet(resource, auditable.getItemType(), filter, nestedFields, reqInfo.getIfModifiedSince(), auditable);
		}
		if (fieldName.equals("auditableLinks") && (eObject instanceof IItem)) {
			if (nested)
				return null;
			IItem item = (IItem) eObject;
			return new AuditableLinksResourceSet(resource, filter, nestedFields, item);
		}
		EStructuralFeature feature = eClass.getEStructuralFeature(fieldName);
		if (feature == null) {
			// For item types, a field with no feature may name a link type; otherwise the resource
			// supplies a custom set.
			if (type instanceof IItemType) {
				IItemType itemType = (IItemType) type;
				IItemType linkType = resource.getLinkItemType(itemType, field);
				if (linkType != null) {
					return new ItemLinksResourceSet(resource, itemType, linkType, filter, nestedFields, (ItemHandle) eObject, field);
				}
			}
			return resource.getCustomNestedResourceSet(type, eObject, field, filter, nestedFields, nested);
		}
		EClassifier classifier = feature.getEType();
		if (classifier instanceof EClass) {
			// The declared reference type is swapped for its actual class before its qualified
			// name is taken.
			classifier = ResourceUtil.getActualClass((EClass)classifier);
		}
		Object value = eObject.eGet(feature);
		if (feature instanceof EReference) {
			String qualifiedName = ResourceUtil.getQualifiedName(classifier);
			IType t = ResourceUtil.getType(qualifiedName);
			if (t instanceof IItemType) {
				List<IItemHandle> itemHandles;
				// A single reference is wrapped in a list. A many-valued list keeps only its item
				// handles, and any other value, such as null, gives an empty list.
				if (value instanceof IItemHandle) {
					itemHandles = Collections.singletonList((IItemHandle) value);
				} else if (value instanceof List) {
					List<?> list = (List<?>) value;
					itemHandles = new ArrayList<IItemHandle>(list.size());
					for (Object o : list) {
						if (o instanceof IItemHandle) {
							itemHandles.add((IItemHandle) o);
						}
					}
				} else {
					itemHandles = Collections.emptyList();
				}
				IItemType itemType = (IItemType) t;
				return new ItemResourceSet(resource, itemType, filter, nestedFields, nested, itemHandles);
			} else if (t instanceof IHelperType) {
				List<IHelper> helpers;
				// Same wrapping and filtering as for item handles, applied to helper values.
				if (value instanceof IHelper) {
					helpers = Collections.singletonList((IHelper) value);
				} else if (value instanceof List) {
					List<?> list = (List<?>) value;
					helpers = new ArrayList<IHelper>(list.size());
					for (Object o : list) {
						if (o instanceof IHelper) {
							helpers.add((IHelper) o);
						}
					}
				} else {
					helpers = Collections.emptyList();
				}
				IHelperType helperType = (IHelperType) t;
				return new HelperResourceSet(resource, helperType, filter, nestedFields, nested, helpers);
			}
		} else if (feature instanceof EAttribute) {
			EAttribute attribute = (EAttribute) feature;
			// This local shadows the type field, so the next line must use this.type.
			EClassifier type = attribute.getEType();
			if (!(type instanceof EEnum)) {
				return resource.getCustomNestedResourceSet(this.type, eObject, field, filter, nestedFields, nested);
			}
			// An enum attribute whose value is not an Enumerator falls through to null.
			if (value instanceof Enumerator) {
				return new EEnumResourceSet(resource, (Enumerator)value);
			}
		}
		// Also reached for a reference whose type is neither an item type nor a helper type.
		return null;
	}
	
	/**
	 * Recursive. Logical nodes fold their children left to right, and relational nodes become one
	 * field comparison. Example: AND(a, OR(b, c)) becomes a._and(b._or(c)).
	 */
	protected IPredicate buildPredicate(IDynamicQueryModel model, IFilter filter) throws ResourceErrorMessageException {
		IPredicate predicate = null;
		if (filter instanceof ILogicalOperator) {
			ILogicalOperator logicalOperator = (ILogicalOperator) filter;
			LogicalOperator op = logicalOperator.getLogicalOperatorType();
			for (IFilter f : logicalOperator.getNestedFilters()) {
				IPredicate p = buildPredicate(model, f);
				// The first child's predicate is taken as is. An operator other than AND or OR
				// ignores the remaining children, and an empty child list returns null.
				if (predicate == null) {
					predicate = p;
				} else if (op == LogicalOperator.AND) {
					predicate = predicate._and(p);
				} else if (op == LogicalOperator.OR) {
					predicate = predicate._or(p);
				}
			}
			return predicate;
		}
			
		if (filter instanceof IRelationalOperator) {
			IRelationalOperator relationalOperator = (IRelationalOperator) filter;
			RelationalOperator op = relationalOperator.getOperator();
			String value = relationalOperator.getValue();
			// Each missing part of the comparison is rejected with the filter text.
			if (value == null)
				throw new InvalidQueryException(filter.toString());
			IFieldDefinition fieldDefinition = relationalOperator.getFieldDefinition();
			if (fieldDefinition == null)
				throw new InvalidQueryException(filter.toString());
			IPropertyType propertyType = fieldDefinition.getType();
			if (propertyType == null)
				throw new InvalidQueryException(filter.toString());
			String fieldType = propertyType.getType();
			if (fieldType == null)
				throw new InvalidQueryException(filter.toString());
			
			// If the path does not resolve to a query field, the string is converted by its xs
			// type and the resource is asked for a custom predicate.
			IField field = findField(model, fieldDefinition);
			if (field == null) {
				// attempt predicating the field by the means provided by resource 
				Object val = null;
				try {
					if (fieldType.equals("xs:boolean")) {
						val = new Boolean(value);
					} else if (fieldType.equals("xs:integer")) {
						val = new Integer(value);
					} else if (fieldType.equals("xs:long")) {
						val = new Long(value);
					} else if (fieldType.equals("xs:float")) {
						val = new Float(value);
					} else if (fieldType.equals("xs:double")) {
						val = new Double(value);
					} else if (fieldType.equals("xs:string")) {
						val = value;
					} else if (fieldType.equals("xs:decimal")) {
						val = new BigDecimal(value);
					} else if (fieldType.equals("xs:date")) {
						val = ResourceUtil.stringToDate(value);
					} else if (fieldType.equals("xs:time")) {
						val = ResourceUtil.stringToDate(value);
					} else {
						// This throw is caught just below and rethrown as the same exception type,
						// along with any conversion failure.
						throw new InvalidQueryException(filter.toString());
					}
				} catch (Exception e) {
					throw new InvalidQueryException(filter.toString());
				}
				predicate = getResource().buildCustomPredicate(type, fieldDefinition, op, val);
				// A null from the resource means the field cannot be queried at all.
				if (predicate == null)
					throw new NonQueryableFieldException(fieldDefinition.getFullyQualifiedName());
			} else if (field instanceof IBooleanField) {
				if (op == RelationalOperator.Equals) {
					// new Boolean(value) is true only for "true" in any case, so any other text
					// compares as false. NotEquals is the negation of Equals.
					predicate = ((IBooleanField) field)._eq(new Boolean(value));
				} else if (op == RelationalOperator.NotEquals) {
					predicate = ((IBooleanField) field)._eq(new Boolean(value))._not();
				} else {
					throw new InvalidQueryException(filter.toString());
				}
			} else if (field instanceof INumericField) {
				Number val;
				// Only these four types are accepted here; xs:decimal is rejected for numeric
				// fields.
				if (fieldType.equals("xs:integer")) {
					val = new Integer(value);
				} else if (fieldType.equals("xs:long")) {
					val = new Long(value);
				} else if (fieldType.equals("xs:float")) {
					val = new Float(value);
				} else if (fieldType.equals("xs:double")) {
					val = new Double(value);
				} else {
					throw new InvalidQueryException(filter.toString());
				}
				INumericField numericField = (INumericField) field;
				if (op == RelationalOperator.Equals) {
					predicate = numericField._eq(val);
				} else if (op == RelationalOperator.NotEquals) {
					predicate = numericField._notEq(val);
				} else if (op == RelationalOperator.LessThan) {
					predicate = numericField._lt(val);
				} else if (op == RelationalOperator.GreaterThan) {
					predicate = numericField._gt(val);
				} else if (op == RelationalOperator.LessThanOrEqual) {
					predicate = numericField._ltOrEq(val);
				} else if (op == RelationalOperator.GreaterThanOrEqual) {
					predicate = numericField._gtOrEq(val);
				} else {
					throw new InvalidQueryException(filter.toString());
				}
			} else if (field instanceof IDateTimeField) {
				IDateTimeField dateField = (IDateTimeField) field;
				Date val;
				try {
					// A parse failure is reported with the parser's message rather than the filter
					// text.
					val = ResourceUtil.stringToDate(value);
				} catch (ParseException e) {
					throw new InvalidQueryException(e.getMessage());
				}
				if (op == RelationalOperator.Equals) {
					predicate = dateField._eq(val);
				} else if (op == RelationalOperator.NotEquals) {
					predicate = dateField._notEq(val);
				} else if (op == RelationalOperator.LessThan) {
					predicate = dateField._lt(val);
				} else if (op == RelationalOperator.GreaterThan) {
					predicate = dateField._gt(val);
				} else if (op == RelationalOperator.LessThanOrEqual) {
					predicate = dateField._ltOrEq(val);
				} else if (op == RelationalOperator.GreaterThanOrEqual) {
					predicate = dateField._gtOrEq(val);
				} else {
					throw new InvalidQueryException(filter.toString());
				}
			} else if (field instanceof IUUIDField) {
				// UUID fields support only Equals and NotEquals.
				if (op == RelationalOperator.Equals) {
					predicate = ((IUUIDField) field)._eq(UUID.valueOf(value));
				} else if (op == RelationalOperator.NotEquals) {
					predicate = ((IUUIDField) field)._eq(UUID.valueOf(value))._not();
				} else {
					throw new InvalidQueryException(filter.toString());
				}
			} else if (field instanceof IStringField) {
				if (op == RelationalOperator.Equals) {
					predicate = ((IStringField) field)._eq(value);
				} else if (op == RelationalOperator.NotEquals) {
					predicate = ((IStringField) field)._notEq(value);
				} else {
					throw new InvalidQueryException(filter.toString());
				}
			} else if (field instanceof IEnumField) {
				// The client's text is mapped to the stored integer, so Equals compares against
				// that integer.
				int val = getEnumIntValue(value, fieldDefinition);
				if (op == RelationalOperator.Equals) {
					predicate = ((IEnumField)field)._eq(val);
				} else if (op == RelationalOperator.NotEquals) {
					predicate = ((IEnumField)field)._eq(val)._not();
				} else {
					throw new InvalidQueryException(filter.toString());
				}
			} else {
				throw new InvalidQueryException(filter.toString());
			}
		}
		// A filter that is neither logical nor relational gives null.
		return predicate;
	}

	/**
	 * Walks the path one segment at a time, resolving each name against the current type. A
	 * reference moves both the type and the query model to the referenced class, and the last
	 * segment is fetched from the model reached. Example: for path owner then name, owner moves to
	 * the owner's type and reference model, and name returns m.getField("name"). An empty path
	 * returns null.
	 */
	protected IField findField(IDynamicQueryModel model, IFieldDefinition fieldDefinition) throws ResourceErrorMessageException {
		List<IPropertyType> path = fieldDefinition.getPath();
		int size = path.size();
		int index = 0;
		IType t = type;
		IDynamicQueryModel m = model;
		for (IPropertyType p : path) {
			String n = getResource().getActualFieldName(t, p.getName());
			++index;
			try {
				if (index == size)
					return m.getField(n);
				EClass c = ResourceUtil.getEClass(t);
				EStructuralFeature f = c.getEStructuralFeature(n);
				if (f == null)
					m = null;
				else if (f instanceof EReference) {
					t = ResourceUtil.getType(ResourceUtil.getActualClass(((EReference)f).getEReferenceType()));
					m = m.getReference(n);
				} else if (f instanceof EAttribute) {
					// An enum attribute ends the walk early and returns its field, leaving any
					// later segment (such as value or literal) to getEnumIntValue.
					if (((EAttribute) f).getEType() instanceof EEnum)
						return m.getField(n);
					else
						m = null;
				}
			} catch (QueryException e) {
				// A missing feature, a non-enum attribute in mid-path, or a QueryException means
				// the path is not a query field.
				m = null;
			}
			if (m == null)
				return null;
		}
		return null;
	}
	// EMF stores enumeration literals as integers, so the predicate for queries needs the integer value.
	// The value given by the client is compared either against the numeric value of the enum literal
	// (attribute "value"), in which case the string is converted to an integer, or against the literal
	// name (attribute "literal"), in which case the integer value is taken from the matching EEnumLiteral.
	
	protected int getEnumIntValue(String value, IFieldDefinition fieldDefinition) throws InvalidEnumerationLiteralException {
		List<IPropertyType> path = fieldDefinition.getPath();
		// Looks up the second-to-last path segment as a feature of this eClass only. A one-segment
		// path, or a feature that is not an attribute, is rejected.
		if (path.size() > 1) {
			EStructuralFeature feature = eClass.getEStructuralFeature(path.get(path.size()-2).getName());
			if (feature instanceof EAttribute) {
				EAttribute attribute = (EAttribute) feature;
				return getEnumIntValue(value, attribute);
			}

		}
		throw new InvalidEnumerationLiteralException(value);
	}

	protected int getEnumIntValue(String value, EAttribute attribute) throws InvalidEnumerationLiteralException {
		// The cast assumes the attribute is enum-typed. The branch is chosen by the attribute's
		// own name.
		EEnum eEnum = (EEnum) attribute.getEType();
		String fieldName = attribute.getName();
		if (fieldName.equals("value")) {
			try {
				int val = Integer.parseInt(value);
				// Example: "2" is returned as 2 only if the enum has a literal with value 2;
				// non-numeric text is rejected.
				EEnumLiteral eEnumLiteral = eEnum.getEEnumLiteral(val);
				if (eEnumLiteral == null)
					throw new InvalidEnumerationLiteralException(value);
				return val;
			} catch (NumberFormatException e) {
				throw new InvalidEnumerationLiteralException(value);
			}
		} else if (fieldName.equals("literal")) {
			// Looked up by literal name, and the literal's integer value is returned.
			EEnumLiteral eEnumLiteral = eEnum.getEEnumLiteral(value);
			if (eEnumLiteral == null)
				throw new InvalidEnumerationLiteralException(value);
			return eEnumLiteral.getValue();
		}
		// Any other attribute name is rejected.
		throw new InvalidEnumerationLiteralException(value);
	}
}
