package com.ibm.team.repository.migration.internal.impl;

/**
 * Internal interface for all migration handlers so that we can use a common
 * entry point to process change events.
 * 
 */
public interface IInternalMigrationHandler {

   /**
    * Takes no arguments, so each handler must keep whatever state it needs to process events.
    */
   void postProcessChangeEvents();

}
