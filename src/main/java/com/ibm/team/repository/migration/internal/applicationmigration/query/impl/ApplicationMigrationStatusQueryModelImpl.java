/*
 * Builds the query path model for the ApplicationMigrationStatus item type, so that queries can
 * name its four scalar properties and eight kinds of extension entries. The scalar field paths are
 * created once in initProperties, which also registers each one by name in the list and map it is
 * handed; the getters return those instances. Each extension reference model is instead built on
 * demand, under a lock on this model, the first time its accessor runs or getReference is asked
 * for its name. Every child path is built with the shared _implementation as its parent.
 */
package com.ibm.team.repository.migration.internal.applicationmigration.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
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
import com.ibm.team.repository.migration.internal.applicationmigration.query.BaseApplicationMigrationStatusQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model implementation for item type ApplicationMigrationStatus.
 * 
 */
public class ApplicationMigrationStatusQueryModelImpl
    extends	SimpleItemQueryModelImpl
    implements BaseApplicationMigrationStatusQueryModel.ManyApplicationMigrationStatusQueryModel,
               BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel
{
  /**
   * The Query Path for Property applicationId.
   **/
  private StringField applicationId;
  
  /**
   * The Query Path for Property applicationName.
   **/
  private StringField applicationName;
  
  /**
   * The Query Path for Property migrationState.
   **/
  private EnumField migrationState;
  
  /**
   * The Query Path for Property startTime.
   **/
  private DateTimeField startTime;
  
  /**
   * Receives the parent path and field name for this model and records on the inherited
   * _implementation the item type name together with the namespace it belongs to.
   */
  public ApplicationMigrationStatusQueryModelImpl(IQueryPath anExtent, String aField)
  {
    super(anExtent, aField);
    _implementation.setItemType("ApplicationMigrationStatus", "com.ibm.team.applicationmigration"); //$NON-NLS-0$ //$NON-NLS-1$
  }
  
  /**
   * Like the three getters after it, returns the path created in initProperties, or null if
   * initProperties has not yet run on this instance.
   */
  public StringField applicationId() {
    return applicationId;
  }
  
  public StringField applicationName() {
    return applicationName;
  }
  
  public EnumField migrationState() {
    return migrationState;
  }
  
  public DateTimeField startTime() {
    return startTime;
  }
  
  /**
   * Stays null until the first call to bigDecimalExtensions(). Like the seven other extension
   * fields below, it is only read and written inside a block synchronized on this model.
   */
  private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
  
  public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
    // Locking on this makes the null check and the creation one atomic step, so two threads
    // calling at once share a single child model instead of each building its own. Every later
    // call returns that same instance.
    synchronized(this) {
      if(bigDecimalExtensions == null) {
        bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        // Marks the reference as not single-valued, so it is treated as a set of entries. All
        // eight extension accessors set this right after creating their model.
        getImplementation(bigDecimalExtensions).setSingleValueRef(false);
      }
      return bigDecimalExtensions;
    }
  }
  
  private BooleanExtensionEntryQueryModelImpl booleanExtensions;
  
  public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
    synchronized(this) {
      if(booleanExtensions == null) {
        booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(booleanExtensions).setSingleValueRef(false);
      }
      return booleanExtensions;
    }
  }
  
  private IntExtensionEntryQueryModelImpl intExtensions;
  
  public IntExtensionEntryQueryModelImpl intExtensions() {
    synchronized(this) {
      if(intExtensions == null) {
        intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(intExtensions).setSingleValueRef(false);
      }
      return intExtensions;
    }
  }
  
  private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
  
  public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
    synchronized(this) {
      if(largeStringExtensions == null) {
        largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(largeStringExtensions).setSingleValueRef(false);
      }
      return largeStringExtensions;
    }
  }
  
  private LongExtensionEntryQueryModelImpl longExtensions;
  
  public LongExtensionEntryQueryModelImpl longExtensions() {
    synchronized(this) {
      if(longExtensions == null) {
        longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(longExtensions).setSingleValueRef(false);
      }
      return longExtensions;
    }
  }
  
  private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
  
  public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
    synchronized(this) {
      if(mediumStringExtensions == null) {
        mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(mediumStringExtensions).setSingleValueRef(false);
      }
      return mediumStringExtensions;
    }
  }
  
  private StringExtensionEntryQueryModelImpl stringExtensions;
  
  public StringExtensionEntryQueryModelImpl stringExtensions() {
    synchronized(this) {
      if(stringExtensions == null) {
        stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(stringExtensions).setSingleValueRef(false);
      }
      return stringExtensions;
    }
  }
  
  private TimestampExtensionEntryQueryModelImpl timestampExtensions;
  
  /**
   * Same lazy pattern as above. The string passed to the constructor must match the name added in
   * initProperties and tested in getReference, or a lookup by name will not reach this model.
   */
  public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
    synchronized(this) {
      if(timestampExtensions == null) {
        timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
        getImplementation(timestampExtensions).setSingleValueRef(false);
      }
      return timestampExtensions;
    }
  }
  
  /**
   * Calls the superclass first, so inherited fields and references are registered before this
   * type's own. Each scalar field is then both appended to allFieldNames and put in allFields
   * under the same name.
   */
  protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
  {
    super.initProperties(allFieldNames, allReferenceNames, allFields);
    
    // Built with _implementation as its parent, so the path resolves relative to this item's
    // model.
    applicationId = new StringField(_implementation, "applicationId");
    allFieldNames.add("applicationId"); //$NON-NLS-0$ //$NON-NLS-1$
    allFields.put("applicationId", applicationId); //$NON-NLS-0$ //$NON-NLS-1$
    
    applicationName = new StringField(_implementation, "applicationName");
    allFieldNames.add("applicationName"); //$NON-NLS-0$ //$NON-NLS-1$
    allFields.put("applicationName", applicationName); //$NON-NLS-0$ //$NON-NLS-1$
    
    migrationState = new EnumField(_implementation, "migrationState");
    allFieldNames.add("migrationState"); //$NON-NLS-0$ //$NON-NLS-1$
    allFields.put("migrationState", migrationState); //$NON-NLS-0$ //$NON-NLS-1$
    
    startTime = new DateTimeField(_implementation, "startTime");
    allFieldNames.add("startTime"); //$NON-NLS-0$ //$NON-NLS-1$
    allFields.put("startTime", startTime); //$NON-NLS-0$ //$NON-NLS-1$
    
    // References are only named here; nothing is created or put in allFields for them. Their
    // models are built later, when getReference or the matching accessor is first called.
    allReferenceNames.add("bigDecimalExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("booleanExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("intExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("largeStringExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("longExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("mediumStringExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("stringExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    allReferenceNames.add("timestampExtensions"); //$NON-NLS-0$ //$NON-NLS-1$
    
  }
  
  
  /**
   * Maps a reference name to its lazily built model. For example, getReference("intExtensions")
   * calls intExtensions(), which creates the model on the first call and returns that instance on
   * every call after it. Because equals is called on each literal, a null name matches none of
   * them and is passed on like any unknown name.
   */
  protected AbstractQueryPathModel getReference(String name) {
    if( "bigDecimalExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return bigDecimalExtensions();
    }
    if( "booleanExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return booleanExtensions();
    }
    if( "intExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return intExtensions();
    }
    if( "largeStringExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return largeStringExtensions();
    }
    if( "longExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return longExtensions();
    }
    if( "mediumStringExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return mediumStringExtensions();
    }
    if( "stringExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return stringExtensions();
    }
    if( "timestampExtensions".equals(name)) { //$NON-NLS-0$ //$NON-NLS-1$
      return timestampExtensions();
    }
    // Any name other than the eight extension references, such as one the superclass registered,
    // is resolved by the superclass.
    return super.getReference(name);
  }
  
  
}
