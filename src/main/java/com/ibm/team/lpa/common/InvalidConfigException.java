package com.ibm.team.lpa.common;

/**
 * Thrown by an {@link IConfigValidator} when a configuration value is rejected; ConfigClient lets
 * it stop the set before any record is written.
 */
public class InvalidConfigException extends Exception
{
  private static final long serialVersionUID = 1L;

  public InvalidConfigException(String message)
  {
    super(message);
  }

  public InvalidConfigException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public InvalidConfigException(Throwable cause)
  {
    super(cause);
  }
}
