/*
 * Builds the query model for a string attribute entry, the element type of the stringAttributes
 * list on the file query model. It exposes namespace, local name and value as string query fields,
 * and it registers no references.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseStringAttributeQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;

public class StringAttributeQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl implements BaseStringAttributeQueryModel.ManyStringAttributeQueryModel,BaseStringAttributeQueryModel.StringAttributeQueryModel
{
   private StringField namespace;
   private StringField localName;
   private StringField value;
   
   
   public StringAttributeQueryModelImpl(IQueryPath anExtent, String aField)
   {
      super(anExtent, aField);
   }   
   
   public StringField namespace()
   {
      return namespace;
   }
   public StringField localName()
   {
      return localName;
   }
   public StringField value()
   {
      return value;
   }
   
   /**
    * Creates each field and registers it the same way the file model does, with the name in
    * allFieldNames and the field in allFields under that name. The accessors return null until
    * this has run.
    */
   protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields)
   {
      super.initProperties(allFieldNames, allReferenceNames, allFields);
      namespace = new StringField(_implementation, "namespace");
      allFieldNames.add("namespace");
      allFields.put("namespace", namespace);
      localName = new StringField(_implementation, "localName");
      allFieldNames.add("localName");
      allFields.put("localName", localName);
      // Here value is a plain StringField, which is the only difference from the number attribute
      // model.
      value = new StringField(_implementation, "value");
      allFieldNames.add("value");
      allFields.put("value", value);
      
      
   }
}
