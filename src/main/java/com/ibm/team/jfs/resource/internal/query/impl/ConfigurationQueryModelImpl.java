/*
 * Query model for configuration items. It has a string name, a date-time creationTime, an enum
 * type and a self-referencing parent. The scalar fields are built eagerly in initProperties. The
 * parent model is built only on demand by parent(), which getReference also uses when asked for
 * "parent".
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * ConfigurationQueryModelImpl - query model class for ConfigurationQueryModel
 */
public class ConfigurationQueryModelImpl extends SimpleItemQueryModelImpl  implements BaseConfigurationQueryModel.ManyConfigurationQueryModel, BaseConfigurationQueryModel.ConfigurationQueryModel {
	
	private StringField name;
	/**
	 * Lazily created because it has the same type as this class. Building it eagerly in the
	 * constructor would make every new model build its own parent, recursing without end.
	 */
	private ConfigurationQueryModelImpl parent;
	private DateTimeField creationTime;
	private EnumField type;
	
	public ConfigurationQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Configuration", "com.ibm.team.jfs.resource");
	}

	public StringField name() {
		return name;
	}

	public ConfigurationQueryModelImpl parent() {
		// The lock on this instance ensures that concurrent callers get one shared parent model
		// instead of each creating a separate one. Each parent().parent() step builds one more
		// level only when requested.
		synchronized (this) {
			if (parent == null) {
				parent = new ConfigurationQueryModelImpl(_implementation, "parent");
			}
			return parent;
		}
	}

	public DateTimeField creationTime() {
		return creationTime;
	}

	public EnumField type() {
		return type;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
		// Only the name is recorded here; the model object for it is not created until parent() or
		// getReference("parent") is called.
		allReferenceNames.add("parent");
		creationTime = new DateTimeField(_implementation, "creationTime");
		allFieldNames.add("creationTime");
		allFields.put("creationTime", creationTime);
		type = new EnumField(_implementation, "type");
		allFieldNames.add("type");
		allFields.put("type", type);
		
	}

	/**
	 * "parent".equals(name) is safe for a null name, which simply falls through to the superclass
	 * lookup.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("parent".equals(name)) {
			return parent();
		}
		return super.getReference(name);
	}
}
