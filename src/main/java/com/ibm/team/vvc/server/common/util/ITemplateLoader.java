package com.ibm.team.vvc.server.common.util;

/**
 * Implementations read the templates declared in the given class.
 */
public interface ITemplateLoader {
  /**
   * Method to read the templates in a class.
   * @param type represents the class which contains the templates to be read
   *
   */
  public void loadTemplates(Class<?> type);
}
