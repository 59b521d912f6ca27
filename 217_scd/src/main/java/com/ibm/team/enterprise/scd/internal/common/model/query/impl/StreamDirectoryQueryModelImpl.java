/*
 * Defines the query model for "StreamDirectory" items, which has no scalar fields of its own, only
 * four references. initProperties lists the reference names, and each reference model is built
 * lazily under a lock on this. getReference maps those same names back to their getters. Only
 * componentDirectories is marked many-valued, since its getter alone calls
 * setSingleValueRef(false).
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.scd.internal.common.model.query.BaseStreamDirectoryQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;

public class StreamDirectoryQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseStreamDirectoryQueryModel.ManyStreamDirectoryQueryModel,BaseStreamDirectoryQueryModel.StreamDirectoryQueryModel
{
   /**
    * These four reference models remain null until their getter runs; two of them use model
    * classes from the build component.
    */
   private ScanConfigurationQueryModelImpl scanConfiguration;
   private BuildDefinitionQueryModelImpl buildDefinition;
   private BuildResultQueryModelImpl buildResult;
   private ComponentDirectoryEntryQueryModelImpl componentDirectories;
   
   
   public StreamDirectoryQueryModelImpl(IQueryPath anExtent, String aField)
   {
      super(anExtent, aField);
      _implementation.setItemType("StreamDirectory", "com.ibm.team.enterprise.scd");
   }   
   
   public ScanConfigurationQueryModelImpl scanConfiguration()
   {
      // The lock makes sure that concurrent callers get one shared instance; the same pattern
      // guards each of the four getters.
      synchronized (this) {
          if ( scanConfiguration == null) {
            scanConfiguration = new ScanConfigurationQueryModelImpl(_implementation, "scanConfiguration");
          }
          return scanConfiguration;
      }
   }
   public BuildDefinitionQueryModelImpl buildDefinition()
   {
      synchronized (this) {
          if ( buildDefinition == null) {
            buildDefinition = new BuildDefinitionQueryModelImpl(_implementation, "buildDefinition");
          }
          return buildDefinition;
      }
   }
   public BuildResultQueryModelImpl buildResult()
   {
      synchronized (this) {
          if ( buildResult == null) {
            buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult");
          }
          return buildResult;
      }
   }
   public ComponentDirectoryEntryQueryModelImpl componentDirectories()
   {
      synchronized (this) {
          if ( componentDirectories == null) {
            componentDirectories = new ComponentDirectoryEntryQueryModelImpl(_implementation, "componentDirectories");
            // Marks componentDirectories as a collection reference; the other three references
            // skip this call.
            getImplementation(componentDirectories).setSingleValueRef(false);
          }
          return componentDirectories;
      }
   }
   
   /**
    * Adds only reference names, after the superclass's entries; no field objects are created here,
    * because the getters build them on demand.
    */
   protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields)
   {
      super.initProperties(allFieldNames, allReferenceNames, allFields);
      
      allReferenceNames.add("scanConfiguration");
      
      allReferenceNames.add("buildDefinition");
      
      allReferenceNames.add("buildResult");
      
      allReferenceNames.add("componentDirectories");
      
   }
   
   /**
    * Each name in the reference list has a branch here that returns the same instance as its typed
    * getter; an unknown name falls through to the superclass.
    */
   protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name)
   {
      if ( "scanConfiguration".equals(name) )
         return scanConfiguration();
      else if ( "buildDefinition".equals(name) )
         return buildDefinition();
      else if ( "buildResult".equals(name) )
         return buildResult();
      else if ( "componentDirectories".equals(name) )
         return componentDirectories();
      else
         return super.getReference(name);
   }
   
}
