/*
 * Builds a JUnit 3 suite from the ReqIF and migration test classes. The class overrides
 * addTestSuite so that each class becomes a plain sub-suite. Every test method that carries
 * MigrationAnnotation also gets a second instance, placed in a "_Migration" sub-suite and run with
 * the migration flag set. Sub-suites with no tests are not added.
 */
package com.ibm.rdm.client.api.tests.reqif;

import com.ibm.rdm.client.api.tests.migration_doors.MigrationAcceptanceTests;
import com.ibm.rdm.client.api.tests.migration_doors.MigrationPackageAcceptanceTests;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * ReqIF Service Acceptance Tests for original and migrated resources
 */
public class AllReqIFServiceAcceptanceTests extends TestSuite {

  /**
   * Each call here goes through the overriding addTestSuite below, not the TestSuite version.
   */
  public AllReqIFServiceAcceptanceTests() {
    this.addTestSuite(ReqIfPackageTests.class);
    this.addTestSuite(ReqIFServiceAcceptanceTests.class);
    this.addTestSuite(ReqIFServiceAcceptanceTestsPart2_LONG_RUNNING.class);
    this.addTestSuite(ReqIFServiceDiagramArtifactAcceptanceTests.class);

    this.addTestSuite(ReqIFServiceBasicOperationsTests.class);
        
    this.addTestSuite(MigrationAcceptanceTests.class);
    this.addTestSuite(MigrationPackageAcceptanceTests.class);
  }

  /**
   * Static suite() is the method JUnit 3 runners look for to obtain the suite.
   */
  public static Test suite() {
    return new AllReqIFServiceAcceptanceTests();
  }
  
  /*
   * A test method is public, takes no arguments and its name starts with "test".
   */
  public boolean isTestMethod(Method theMethod) {
      boolean isTestMethod = false;

      String name= theMethod.getName();
      // Masks the modifier bits, so a method counts as public regardless of its other modifiers.
      boolean isPublic= (theMethod.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC;
      boolean zeroArgs = theMethod.getParameterTypes().length == 0;
      
      if (isPublic && zeroArgs && name.startsWith("test"))
          isTestMethod = true;
      
      return isTestMethod;
  }
  
  public boolean isMigrationTestMethod(Method theMethod) {
    boolean isMigrationTestMethod = false;
    
    Annotation[] annotations = theMethod.getDeclaredAnnotations();
    
    // The loop does not stop at the first match; the result is true if any declared annotation is
    // a MigrationAnnotation.
    for(Annotation annotation : annotations) {
      if(annotation instanceof MigrationAnnotation) {
        isMigrationTestMethod = true;
      }
    }
    
    return isMigrationTestMethod;
  }

  // For each test method, create an instance with the name for the plain suite; methods marked with MigrationAnnotation also get a migration instance in the migration suite.
  public void addTestSuite(Class clazz) {
    TestSuite plainSuite = new TestSuite(clazz.getName());
    TestSuite migrationSuite = new TestSuite(clazz.getName() + "_Migration");
    
    // getMethods includes inherited public methods, so test methods declared in superclasses are
    // collected too.
    for(Method method : clazz.getMethods()) {
      
      String name = method.getName();
      
      if (isTestMethod(method)) {
        try {
          Constructor constructor = clazz.getConstructor(String.class);
          TestCase testCase = (TestCase) constructor.newInstance(name);
          
          if(testCase instanceof ReqIfAcceptanceTestCase) {
            ReqIfAcceptanceTestCase reqIfTestCase = (ReqIfAcceptanceTestCase) testCase;
            reqIfTestCase.setMigration(false);
            plainSuite.addTest(reqIfTestCase);
            
            if(isMigrationTestMethod(method)) {
              // A separate instance is created so that the migration flag set on it does not
              // affect the plain instance.
              ReqIfAcceptanceTestCase migrationTestCase = (ReqIfAcceptanceTestCase) constructor.newInstance(name);
              migrationTestCase.setMigration(true);
              migrationSuite.addTest(migrationTestCase);                
            }
          }
          
          else {
            // Test cases that are not ReqIfAcceptanceTestCase are added unchanged and never get a
            // migration instance.
            plainSuite.addTest(testCase);
          }
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
    
    if(plainSuite.countTestCases() > 0) {
      super.addTest(plainSuite);
    }
    
    if(migrationSuite.countTestCases() > 0) {
      super.addTest(migrationSuite);
    }
  }
  
}
