/*
 * Builds the query model for a number attribute entry, the element type of the numberAttributes
 * list on the file query model. It exposes a namespace, a local name and a decimal value as query
 * fields, and it registers no references.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseNumberAttributeQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;

public class NumberAttributeQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl implements BaseNumberAttributeQueryModel.ManyNumberAttributeQueryModel,BaseNumberAttributeQueryModel.NumberAttributeQueryModel
{
   private StringField namespace;
   private StringField localName;
   private NumericField value;
   
   
   public NumberAttributeQueryModelImpl(IQueryPath anExtent, String aField)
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
   public NumericField value()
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
      // Unlike the string attribute model, value is a NumericField declared with BigDecimal as its
      // value type.
      value = new NumericField(_implementation, "value", java.math.BigDecimal.class.getName());
      allFieldNames.add("value");
      allFields.put("value", value);
      
      
   }
}
