package com.ibm.team.lpa.common;

import org.apache.http.protocol.HttpContext;

/**
 * Implementations reject a value by throwing InvalidConfigException; returning normally means the
 * value is accepted.
 */
public interface IConfigValidator
{
  /**
   * Validate a configuration value.
   *   
   * @param value the value to validate
   * @param httpContext http context in case the validation needs repository access
   * @throws InvalidConfigException
   */
  public void validate(String value, HttpContext httpContext)
    throws InvalidConfigException;
}
