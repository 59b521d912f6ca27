package com.ibm.team.enterprise.build.ui.editors;

import org.eclipse.core.runtime.IStatus;

/**
 * Something that is able to verify a resource prefix
 * string and decide whether it may or may not be used.
 */
public interface IResourcePrefixValidator {

  /**
   * Checks a single prefix string; the returned status indicates whether that prefix may be used.
   */
  IStatus validate(String prefix);

}
