/*
 * Builds the query model for FileSourceCodeData items, so that queries can filter on a file's
 * type, language, logical name, name and path, and can traverse its file, dependencies, four
 * attribute lists and extended item. The constructor sets the item type. initProperties builds the
 * scalar fields and records every field and reference name. Reference models are created only when
 * their accessor or getReference is first called, so the name strings registered in initProperties
 * and the ones tested in getReference must stay identical.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseFileSourceCodeDataQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;

public class FileSourceCodeDataQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseFileSourceCodeDataQueryModel.ManyFileSourceCodeDataQueryModel,BaseFileSourceCodeDataQueryModel.FileSourceCodeDataQueryModel
{
   /**
    * The scalar fields are built in initProperties, not in the constructor, and their accessors
    * return them unchanged, so any of them is null if read before initProperties has run.
    */
   private StringField fileType;
   private StringField language;
   private StringField logicalName;
   /**
    * The reference models start as null and are created on first request by their accessor;
    * initProperties only registers their names.
    */
   private ItemQueryModelImpl file;
   private StringField fileName;
   private StringField filePath;
   private DependencyQueryModelImpl dependencies;
   private StringAttributeQueryModelImpl stringAttributes;
   private BooleanAttributeQueryModelImpl booleanAttributes;
   private NumberAttributeQueryModelImpl numberAttributes;
   private ComplexAttributeQueryModelImpl complexAttributes;
   private com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl extendedItem;
   
   
   public FileSourceCodeDataQueryModelImpl(IQueryPath anExtent, String aField)
   {
      super(anExtent, aField);
      // Tags the underlying implementation with the item type name and its namespace, which
      // together identify the item type this model queries.
      _implementation.setItemType("FileSourceCodeData", "com.ibm.team.enterprise.scd");
   }   
   
   public StringField fileType()
   {
      return fileType;
   }
   public StringField language()
   {
      return language;
   }
   public StringField logicalName()
   {
      return logicalName;
   }
   public ItemQueryModelImpl file()
   {
      // Locking on this makes the check and the creation one atomic step, so concurrent callers
      // get the same model rather than each building its own. The model is bound to the reference
      // name "file".
      synchronized (this) {
          if ( file == null) {
            file = new ItemQueryModelImpl(_implementation, "file");
          }
          return file;
      }
   }
   public StringField fileName()
   {
      return fileName;
   }
   public StringField filePath()
   {
      return filePath;
   }
   public DependencyQueryModelImpl dependencies()
   {
      synchronized (this) {
          if ( dependencies == null) {
            dependencies = new DependencyQueryModelImpl(_implementation, "dependencies");
            // Marks the reference as multi-valued right after creating it, so it stands for a
            // collection of entries. The four attribute lists below do the same, while file and
            // extendedItem skip this call and keep the default.
            getImplementation(dependencies).setSingleValueRef(false);
          }
          return dependencies;
      }
   }
   public StringAttributeQueryModelImpl stringAttributes()
   {
      synchronized (this) {
          if ( stringAttributes == null) {
            stringAttributes = new StringAttributeQueryModelImpl(_implementation, "stringAttributes");
            getImplementation(stringAttributes).setSingleValueRef(false);
          }
          return stringAttributes;
      }
   }
   public BooleanAttributeQueryModelImpl booleanAttributes()
   {
      synchronized (this) {
          if ( booleanAttributes == null) {
            booleanAttributes = new BooleanAttributeQueryModelImpl(_implementation, "booleanAttributes");
            getImplementation(booleanAttributes).setSingleValueRef(false);
          }
          return booleanAttributes;
      }
   }
   public NumberAttributeQueryModelImpl numberAttributes()
   {
      synchronized (this) {
          if ( numberAttributes == null) {
            numberAttributes = new NumberAttributeQueryModelImpl(_implementation, "numberAttributes");
            getImplementation(numberAttributes).setSingleValueRef(false);
          }
          return numberAttributes;
      }
   }
   public ComplexAttributeQueryModelImpl complexAttributes()
   {
      synchronized (this) {
          if ( complexAttributes == null) {
            // Each attribute list is backed by its own helper model type, which defines the
            // namespace, localName and value fields of its entries.
            complexAttributes = new ComplexAttributeQueryModelImpl(_implementation, "complexAttributes");
            getImplementation(complexAttributes).setSingleValueRef(false);
          }
          return complexAttributes;
      }
   }
   public com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl extendedItem()
   {
      synchronized (this) {
          if ( extendedItem == null) {
            extendedItem = new com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl(_implementation, "extendedItem");
          }
          return extendedItem;
      }
   }
   
   /**
    * Each scalar field is registered twice: its name is appended to allFieldNames and the field
    * object is put in allFields under that name. Reference names go only into allReferenceNames,
    * because their models are built lazily. The superclass call comes first, so inherited
    * properties are registered before these.
    */
   protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields)
   {
      super.initProperties(allFieldNames, allReferenceNames, allFields);
      fileType = new StringField(_implementation, "fileType");
      allFieldNames.add("fileType");
      allFields.put("fileType", fileType);
      language = new StringField(_implementation, "language");
      allFieldNames.add("language");
      allFields.put("language", language);
      logicalName = new StringField(_implementation, "logicalName");
      allFieldNames.add("logicalName");
      allFields.put("logicalName", logicalName);
      
      // Only the name is recorded here. The string must match the one tested in getReference, or a
      // lookup by this name falls through to the superclass.
      allReferenceNames.add("file");
      fileName = new StringField(_implementation, "fileName");
      allFieldNames.add("fileName");
      allFields.put("fileName", fileName);
      filePath = new StringField(_implementation, "filePath");
      allFieldNames.add("filePath");
      allFields.put("filePath", filePath);
      
      allReferenceNames.add("dependencies");
      
      allReferenceNames.add("stringAttributes");
      
      allReferenceNames.add("booleanAttributes");
      
      allReferenceNames.add("numberAttributes");
      
      allReferenceNames.add("complexAttributes");
      
      allReferenceNames.add("extendedItem");
      
   }
   
   /**
    * Resolves a reference name by calling its accessor, which creates the model on first lookup.
    * For example, "dependencies" returns the same multi-valued instance as dependencies(). Any
    * other name, including a scalar field name such as "fileName", is passed to the superclass.
    */
   protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name)
   {
      if ( "file".equals(name) )
         return file();
      else if ( "dependencies".equals(name) )
         return dependencies();
      else if ( "stringAttributes".equals(name) )
         return stringAttributes();
      else if ( "booleanAttributes".equals(name) )
         return booleanAttributes();
      else if ( "numberAttributes".equals(name) )
         return numberAttributes();
      else if ( "complexAttributes".equals(name) )
         return complexAttributes();
      else if ( "extendedItem".equals(name) )
         return extendedItem();
      else
         return super.getReference(name);
   }
   
}
