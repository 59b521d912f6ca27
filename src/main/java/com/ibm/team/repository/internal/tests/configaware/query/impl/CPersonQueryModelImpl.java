/*
 * Builds the query path model for the CPerson item type: two string fields, phone and name,
 * created eagerly in initProperties, and ten child references (address, photo and eight typed
 * extension-entry models) created only on first access. initProperties puts each field name and
 * its StringField into the caller's lists and map and lists every reference name, while
 * getReference maps those same names back to the lazily built child models and passes any other
 * name to the parent class. Every child is built on this model's _implementation together with its
 * field name, so it is a path one step below this one. The lazy accessors lock on this instance so
 * each child is created at most once.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ContentQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCPersonQueryModel;

import java.util.List;
import java.util.Map;

public class CPersonQueryModelImpl extends AuditableQueryModelImpl implements BaseCPersonQueryModel.ManyCPersonQueryModel, BaseCPersonQueryModel.CPersonQueryModel {

  /**
   * Set only by initProperties, so phone() returns null until that method has run; the same holds
   * for name.
   */
  private StringField phone;
  /**
   * Each lazy field is read and written only inside synchronized(this) in its accessor, which
   * keeps a single shared instance per reference.
   */
  private CAddressQueryModelImpl address; // lazy init
  private ContentQueryModelImpl photo; // lazy init
  private StringField name;
  private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions; // lazy init
  private BooleanExtensionEntryQueryModelImpl booleanExtensions; // lazy init
  private IntExtensionEntryQueryModelImpl intExtensions; // lazy init
  private LargeStringExtensionEntryQueryModelImpl largeStringExtensions; // lazy init
  private LongExtensionEntryQueryModelImpl longExtensions; // lazy init
  private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions; // lazy init
  private StringExtensionEntryQueryModelImpl stringExtensions; // lazy init
  private TimestampExtensionEntryQueryModelImpl timestampExtensions; // lazy init

  /**
   * The item type name and namespace are recorded on the inherited _implementation, which is also
   * the parent passed to every child model built below.
   */
  public CPersonQueryModelImpl(final IQueryPath anExtent, final String aField) {
    super(anExtent, aField);
    this._implementation.setItemType("CPerson", "com.ibm.team.repository.tests.configaware");
  }

  public StringField phone() {
    return this.phone;
  }

  /**
   * On the first call this creates the address path and caches it, so later calls, including those
   * from getReference("address"), return the same object.
   */
  public CAddressQueryModelImpl address() {
    // Without the lock, two threads that both saw null could each build a model, and callers would
    // hold different objects for one reference.
    synchronized(this) {
      if (this.address == null) {
        this.address = new CAddressQueryModelImpl(this._implementation, "address");
      }
      return this.address;
    }
  }

  /**
   * Built exactly like address; neither of these two references gets the setSingleValueRef call
   * that every extension accessor makes.
   */
  public ContentQueryModelImpl photo() {
    synchronized(this) {
      if (this.photo == null) {
        this.photo = new ContentQueryModelImpl(this._implementation, "photo");
      }
      return this.photo;
    }
  }

  public StringField name() {
    return this.name;
  }

  /**
   * Same lazy pattern as address, plus one extra step after creation; the other seven extension
   * accessors repeat it with only the type and field name changed.
   */
  public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
    synchronized(this) {
      if (this.bigDecimalExtensions == null) {
        this.bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(this._implementation, "bigDecimalExtensions");
        // The flag is set while the lock is still held, so any other caller of this accessor gets
        // the model only after setSingleValueRef(false) has been applied to it.
        this.getImplementation(this.bigDecimalExtensions).setSingleValueRef(false);
      }
      return this.bigDecimalExtensions;
    }
  }

  public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
    synchronized(this) {
      if (this.booleanExtensions == null) {
        this.booleanExtensions = new BooleanExtensionEntryQueryModelImpl(this._implementation, "booleanExtensions");
        this.getImplementation(this.booleanExtensions).setSingleValueRef(false);
      }
      return this.booleanExtensions;
    }
  }

  public IntExtensionEntryQueryModelImpl intExtensions() {
    synchronized(this) {
      if (this.intExtensions == null) {
        this.intExtensions = new IntExtensionEntryQueryModelImpl(this._implementation, "intExtensions");
        this.getImplementation(this.intExtensions).setSingleValueRef(false);
      }
      return this.intExtensions;
    }
  }

  public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
    synchronized(this) {
      if (this.largeStringExtensions == null) {
        this.largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(this._implementation, "largeStringExtensions");
        this.getImplementation(this.largeStringExtensions).setSingleValueRef(false);
      }
      return this.largeStringExtensions;
    }
  }

  public LongExtensionEntryQueryModelImpl longExtensions() {
    synchronized(this) {
      if (this.longExtensions == null) {
        this.longExtensions = new LongExtensionEntryQueryModelImpl(this._implementation, "longExtensions");
        this.getImplementation(this.longExtensions).setSingleValueRef(false);
      }
      return this.longExtensions;
    }
  }

  public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
    synchronized(this) {
      if (this.mediumStringExtensions == null) {
        this.mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(this._implementation, "mediumStringExtensions");
        this.getImplementation(this.mediumStringExtensions).setSingleValueRef(false);
      }
      return this.mediumStringExtensions;
    }
  }

  public StringExtensionEntryQueryModelImpl stringExtensions() {
    synchronized(this) {
      if (this.stringExtensions == null) {
        this.stringExtensions = new StringExtensionEntryQueryModelImpl(this._implementation, "stringExtensions");
        this.getImplementation(this.stringExtensions).setSingleValueRef(false);
      }
      return this.stringExtensions;
    }
  }

  public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
    synchronized(this) {
      if (this.timestampExtensions == null) {
        this.timestampExtensions = new TimestampExtensionEntryQueryModelImpl(this._implementation, "timestampExtensions");
        this.getImplementation(this.timestampExtensions).setSingleValueRef(false);
      }
      return this.timestampExtensions;
    }
  }

  /**
   * The parent's entries are added first, then this type's, so the caller's lists end with phone
   * and name among the fields and the ten reference names after them.
   */
  protected void initProperties(final List/*<String>*/ allFieldNames, final List/*<String>*/ allReferenceNames, final Map/*<IQueryPath>*/ allFields) {
    super.initProperties(allFieldNames, allReferenceNames, allFields);
    // Fields are stored in the instance and registered under the same name in both allFieldNames
    // and allFields, so a lookup by name returns the object phone() returns.
    this.phone = new StringField(this._implementation, "phone") ;
    allFieldNames.add("phone");
    allFields.put("phone", this.phone);
    // References are only listed by name here, not created; the model behind each name is built
    // later by getReference through the lazy accessor.
    allReferenceNames.add("address");
    allReferenceNames.add("photo");
    this.name = new StringField(this._implementation, "name") ;
    allFieldNames.add("name");
    allFields.put("name", this.name);
    // Each name listed here must match a branch in getReference exactly, otherwise a request for
    // it falls through to super.getReference.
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
   * Compares the name against each reference listed in initProperties, calling the string's equals
   * so a null nm matches no branch; for example, "intExtensions" calls intExtensions(), which
   * builds the model once and returns it on every later request.
   */
  protected AbstractQueryPathModel getReference(final String nm) {
    if ("address".equals(nm)) {
      return this.address();
    }
    if ("photo".equals(nm)) {
      return this.photo();
    }
    if ("bigDecimalExtensions".equals(nm)) {
      return this.bigDecimalExtensions();
    }
    if ("booleanExtensions".equals(nm)) {
      return this.booleanExtensions();
    }
    if ("intExtensions".equals(nm)) {
      return this.intExtensions();
    }
    if ("largeStringExtensions".equals(nm)) {
      return this.largeStringExtensions();
    }
    if ("longExtensions".equals(nm)) {
      return this.longExtensions();
    }
    if ("mediumStringExtensions".equals(nm)) {
      return this.mediumStringExtensions();
    }
    if ("stringExtensions".equals(nm)) {
      return this.stringExtensions();
    }
    if ("timestampExtensions".equals(nm)) {
      return this.timestampExtensions();
    }
    // Names not declared by CPerson, such as those of inherited references, are resolved by the
    // parent class.
    return super.getReference(nm);
  }

}
