/*
 * EMF factory for this test model that creates items, their handles and the helper objects.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.internal.tests.configaware.impl.ConfigawareFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ConfigawareFactory extends EFactory
{
  /**
   * Shared instance, set when the interface initializes, from whatever ConfigawareFactoryImpl.init
   * returns.
   */
  ConfigawareFactory eINSTANCE= ConfigawareFactoryImpl.init();

  CAddress createCAddress();

  CAddressHandle createCAddressHandle();

  CPerson createCPerson();

  CPersonHandle createCPersonHandle();
  
  CBook createCBook();

  CBookHandle createCBookHandle();

  CLibrary createCLibrary();

  CLibraryHandle createCLibraryHandle();
  
  /**
   * Helper types such as events, contact info, ratings and websites have no handle-creating
   * method, and the capital base has no create method.
   */
  CEvent createCEvent();
  
  CContactInfo createCContactInfo();
 
  Bookmobile createBookmobile();
  
  BookmobileHandle createBookmobileHandle();
  
  CComputer createCComputer();
  
  CComputerHandle createCComputerHandle();
  
  CFurniture createCFurniture();
  
  CFurnitureHandle createCFurnitureHandle();
  
  COffice createCOffice();
  
  COfficeHandle createCOfficeHandle();
  
  Rating createRating();
  
  Website createWebsite();

  /**
   * Gives access to the package that holds the model's class metadata.
   */
  ConfigawarePackage getConfigawarePackage();
}
