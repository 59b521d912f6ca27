/*
 * Declares a record of three string attributes, content, error message and version, each with get,
 * set, unset and is-set accessors.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto;

public interface ResourceResultDTO {
  String getContent();

  void setContent(String value);

  void unsetContent();

  boolean isSetContent();

  String getErrorMessage();

  void setErrorMessage(String value);

  void unsetErrorMessage();

  boolean isSetErrorMessage();

  /**
   * RestPackage numbers this attribute feature two, after content zero.
   */
  String getVersion();

  void setVersion(String value);

  void unsetVersion();

  boolean isSetVersion();

}
