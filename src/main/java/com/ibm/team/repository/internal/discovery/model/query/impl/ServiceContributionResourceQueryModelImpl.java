package com.ibm.team.repository.internal.discovery.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.repository.internal.discovery.model.query.BaseServiceContributionResourceQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model implementation for items of type "ServiceContributionResource"
 */
public class ServiceContributionResourceQueryModelImpl
		extends SimpleItemQueryModelImpl
		implements BaseServiceContributionResourceQueryModel.ManyServiceContributionResourceQueryModel,
		BaseServiceContributionResourceQueryModel.ServiceContributionResourceQueryModel {

	/**
	 * Constructor for ServiceContributionResourceQueryModelImpl
	 * 
	 * @param base
	 *            the parent query model
	 * @param property_name
	 *            the name of this property, if this is a property of a parent
	 */
	public ServiceContributionResourceQueryModelImpl(IQueryPath base, String property_name) {
		super(base, property_name);
		// _implementation is an inherited field, so it can only be used once super(...) has
		// returned. ROOT reaches this with a null base and a null property name.
		_implementation.setItemType("ServiceContributionResource",
				"com.ibm.team.repository.discovery");
	}

	/**
	 * The property queries
	 */
	private StringField appName;
	private StringField appId;
	private StringField url;

	/**
	 * The query for the property "appName"
	 * 
	 * @return the query model
	 */
	public StringField appName() {
		// This stays null until initProperties has assigned it, and the same holds for appId and
		// url. Keep these fields without initializers: Java runs initializers after super(...)
		// returns, so if initProperties runs from the superclass constructor, an initializer would
		// overwrite what it stored.
		return appName;
	}

	/**
	 * The query for the property "appId"
	 * 
	 * @return the query model
	 */
	public StringField appId() {
		return appId;
	}

	/**
	 * The query for the property "url"
	 * 
	 * @return the query model
	 */
	public StringField url() {
		return url;
	}

	/**
	 * The query models for the reference properties
	 */
	private ServiceDescriptionQueryModelImpl services;
	/**
	 * Each reference model stays null until its getter first runs, so read these through the
	 * getters, never directly.
	 */
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private IntExtensionEntryQueryModelImpl intExtensions;
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private LongExtensionEntryQueryModelImpl longExtensions;
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private StringExtensionEntryQueryModelImpl stringExtensions;
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;

	/**
	 * Gets the query for the reference property "services"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ServiceDescriptionQueryModelImpl services() {
		// Creation and the setSingleValueRef(false) call happen under the lock on this. Concurrent
		// callers therefore get one instance, already marked multi-valued, and every later call
		// returns that same object. The other reference getters follow the same pattern.
		synchronized (this) {
			if (services == null) {
				// The property name given here must stay identical to the string listed in
				// initProperties and matched in getReference.
				services = new ServiceDescriptionQueryModelImpl(_implementation, "services");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(services).setSingleValueRef(false);
			}
			return services;
		}
	}

	/**
	 * Gets the query for the reference property "bigDecimalExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized (this) {
			if (bigDecimalExtensions == null) {
				bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(bigDecimalExtensions).setSingleValueRef(false);
			}
			return bigDecimalExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "booleanExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized (this) {
			if (booleanExtensions == null) {
				booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(booleanExtensions).setSingleValueRef(false);
			}
			return booleanExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "intExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized (this) {
			if (intExtensions == null) {
				intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(intExtensions).setSingleValueRef(false);
			}
			return intExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "largeStringExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized (this) {
			if (largeStringExtensions == null) {
				largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(largeStringExtensions).setSingleValueRef(false);
			}
			return largeStringExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "longExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized (this) {
			if (longExtensions == null) {
				longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(longExtensions).setSingleValueRef(false);
			}
			return longExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "mediumStringExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized (this) {
			if (mediumStringExtensions == null) {
				mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(mediumStringExtensions).setSingleValueRef(false);
			}
			return mediumStringExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "stringExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized (this) {
			if (stringExtensions == null) {
				stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(stringExtensions).setSingleValueRef(false);
			}
			return stringExtensions;
		}
	}

	/**
	 * Gets the query for the reference property "timestampExtensions"
	 * 
	 * @return the query model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized (this) {
			if (timestampExtensions == null) {
				timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
				// assert that the reference property is not a single valued
				AbstractQueryPathModel.getImplementation(timestampExtensions).setSingleValueRef(false);
			}
			return timestampExtensions;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// super runs first, so the inherited names are added to the lists ahead of these.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Each field is registered under one string in both allFieldNames and allFields. A name
		// already present would be replaced in the map but would appear twice in the list.
		appName = new StringField(_implementation, "appName");
		allFieldNames.add("appName");
		allFields.put("appName", appName);
		appId = new StringField(_implementation, "appId");
		allFieldNames.add("appId");
		allFields.put("appId", appId);
		url = new StringField(_implementation, "url");
		allFieldNames.add("url");
		allFields.put("url", url);
		// References are only named here. Their models are built lazily by the getters and are
		// never put in allFields.
		allReferenceNames.add("services");
		allReferenceNames.add("bigDecimalExtensions");
		allReferenceNames.add("booleanExtensions");
		allReferenceNames.add("intExtensions");
		allReferenceNames.add("largeStringExtensions");
		allReferenceNames.add("longExtensions");
		allReferenceNames.add("mediumStringExtensions");
		allReferenceNames.add("stringExtensions");
		allReferenceNames.add("timestampExtensions");
	}

	/**
	 * determines if the given name is the name of this reference property and returns its
	 * corresponding query model
	 * 
	 * @param name the name of the reference property
	 * @return the query model
	 */
	protected AbstractQueryPathModel getReference(String name) {
		// The literal is compared first, so a null name matches none of these branches and goes to
		// super.getReference.
		if ("services".equals(name)) {
			return services();
		} else if ("bigDecimalExtensions".equals(name)) {
			return bigDecimalExtensions();
		} else if ("booleanExtensions".equals(name)) {
			return booleanExtensions();
		} else if ("intExtensions".equals(name)) {
			return intExtensions();
		} else if ("largeStringExtensions".equals(name)) {
			return largeStringExtensions();
		} else if ("longExtensions".equals(name)) {
			return longExtensions();
		} else if ("mediumStringExtensions".equals(name)) {
			return mediumStringExtensions();
		} else if ("stringExtensions".equals(name)) {
			return stringExtensions();
		} else if ("timestampExtensions".equals(name)) {
			return timestampExtensions();
		} else {
			// Names not handled here, including any inherited reference names, are resolved by the
			// superclass.
			return super.getReference(name);
		}
	}

}
