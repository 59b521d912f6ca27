/*
 * Describes a work item attribute: its identifier, type id, read-only and value-set flags, null
 * value, dependent attributes, and scripts for a value provider and a validator. Instances come
 * only from the nested AttributeBuilder, since both constructors are private; each builder method
 * writes into the builder's _item and returns the builder. The builder's _check adds identifier
 * and type id as required fields on top of the base checks. At read time getType maps the stored
 * type id to an AttributeType. Provider and validator objects are produced from their
 * ScriptProvider only when requested, and failures are logged and turned into null.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.api.common.IAttribute;
import com.ibm.team.workitem.api.common.providers.IValidator;
import com.ibm.team.workitem.api.common.providers.IValueProvider;
import com.ibm.team.workitem.web.client.internal.ExceptionHelper;
import com.ibm.team.workitem.web.client.internal.ScriptProvider;
import com.ibm.team.workitem.web.model.types.AttributeType;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

/**
 * Contains meta-data about a work item attribute, as well as access to its
 * value provider and validator.
 */
public class Attribute extends Item implements IAttribute, IMappable {

	/**
	 * An attribute is considered equal to another if their super-types' (Item) equals method says so.
	 */
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof Attribute) {
			return super.equals(o);
		} else {
			return false;
		}
	}
	
	public static class AttributeBuilder extends Item.AbstractItemBuilder<Attribute> {
		@Overload
		public AttributeBuilder(String itemId) {
			// Passes JSConstants.VOID as the type id, so the one-argument form maps onto the
			// two-argument constructor.
			this(itemId, (String) JSConstants.VOID);
		}

		public AttributeBuilder(String itemId, String attributeTypeId) {
			super(itemId, attributeTypeId);
		}

		@Override
		protected Attribute _create(String itemId, String typeId) {
			return new Attribute(itemId, typeId);
		}

		public AttributeBuilder identifier(String identifier) {
			_item._identifier = identifier;
			return this;
		}

		public AttributeBuilder typeId(String typeId) {
			_item._typeId = typeId;
			return this;
		}

		public AttributeBuilder isReadOnly(boolean readOnly) {
			_item._isReadOnly = readOnly;
			return this;
		}

		public AttributeBuilder hasValueSet(boolean hasValueSet) {
			_item._hasValueSet = hasValueSet;
			return this;
		}

		public AttributeBuilder nullValue(Object nullValue) {
			_item._nullValue = nullValue;
			return this;
		}

		/**
		 * The first dependency is always added, so at least one must be given; extra ones from the
		 * varargs array follow in order, so dependentAttribtues(a, b, c) appends a, b, c. A second
		 * call appends again rather than replacing.
		 */
		public AttributeBuilder dependentAttribtues(Attribute dependency, Attribute... dependencies) {
			_item._dependentAttributes.add(dependency);
			if(dependencies != null) {
				_item._dependentAttributes.addAll(new ArrayList<Attribute>(dependencies));
			}
			return this;
		}

		public AttributeBuilder valueProvider(ScriptProvider<IValueProvider<?>> provider) {
			_item._valueProvider = provider;
			return this;
		}

		public AttributeBuilder validator(ScriptProvider<IValidator> validator) {
			_item._validator = validator;
			return this;
		}

		/**
		 * Runs the base checks first, then throws IllegalArgumentException when the identifier or
		 * the type id is still null.
		 */
		@Override
		protected void _check() {
			super._check();
			if(_item._identifier == null) {
				throw new com.ibm.jdojox.util.IllegalArgumentException("Identifier is mandatory while building an Attribute");
			}
			if(_item._typeId == null) {
				throw new com.ibm.jdojox.util.IllegalArgumentException("Type id is mandatory while building an Attribute");
			}
		}
	}

	private String _identifier;
	private String _typeId;
	/**
	 * Defaults: writable, no value set, null as the null value, no dependencies, and no value
	 * provider or validator.
	 */
	private boolean _isReadOnly = false;
	private boolean _hasValueSet = false;
	private Object _nullValue = null;
	private IList<Attribute> _dependentAttributes = new ArrayList<Attribute>();
	private ScriptProvider<IValueProvider<?>> _valueProvider = null;
	private ScriptProvider<IValidator> _validator = null;

	@Overload
	private Attribute(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	private Attribute(String itemId, String attributeTypeId) {
		super(itemId, attributeTypeId);
	}

	public String getIdentifier() {
		return _identifier;
	}

	public String getTypeId() {
		return _typeId;
	}

	/**
	 * Looks the type up through AttributeTypes from _typeId on every call; nothing is cached here.
	 */
	public AttributeType<?> getType() {
		return AttributeTypes.getAttributeType(_typeId);
	}

	public boolean isReadOnly() {
		return _isReadOnly;
	}

	public boolean hasValueSet() {
		return _hasValueSet;
	}

	public Object getNullValue() {
		return _nullValue;
	}

	public IList<Attribute> getDependencies() {
		return _dependentAttributes;
	}

	/**
	 * Tests membership in the list filled by dependentAttribtues.
	 */
	public boolean isDependent(Attribute attribute) {
		return _dependentAttributes.contains(attribute);
	}

	/**
	 * Returns null when no provider script is configured, otherwise the result of instantiate; if
	 * that throws, the failure is logged with the provider's script class name and null is
	 * returned, so callers must handle null in both cases.
	 */
	public IValueProvider<?> getValueProvider() {
		try {
			if(_valueProvider == null) {
				return null;
			} else {
				return _valueProvider.instantiate();
			}
		} catch(Exception e) {
			ExceptionHelper.logException(JSStrings.substitute("Problems instantiating value provider {0}", new String[]{_valueProvider.getScriptClass()}), e);
			return null;
		}
	}

	/**
	 * Same pattern as getValueProvider: null when unset, and a logged failure followed by null
	 * when instantiation throws.
	 */
	public IValidator getValidator() {
		try {
			if(_validator == null) {
				return null;
			}
			return _validator.instantiate();
		} catch(Exception e) {
			ExceptionHelper.logException(JSStrings.substitute("Problems instantiating validator {0}", new String[]{_validator.getScriptClass()}), e);
			return null;
		}
	}

}
