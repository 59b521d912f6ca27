package com.ibm.team.repository.common.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes a repository service property to be modified for a test.
 *
 */
@Retention( value = RetentionPolicy.RUNTIME )
public @interface ModifiedRepositoryServiceProperty
{

  /**
   * the name of the property
   * 
   * @return String
   */
  String propertyName();

  /**
   * the property value to update with
   * 
   * @return String
   */
  String propertyValue();
  
  /**
   * An optional Runnable class to execute after setting the service property.
   */
  Class<? extends Runnable> postSetRunnable() default DoNothing.class;

  /**
   * Default for postSetRunnable: an annotation member cannot default to null, so this class, whose
   * run does nothing, stands for no action.
   */
  public static class DoNothing implements Runnable {
	@Override
	public void run() {}
  }
}
