package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

/**
 * Vocabulary terms in the jazz.net jrs namespace, each given as a namespace ending in '#' and a
 * local name.
 */
public class JrsIdentifiers {
  /**
   * <div class="geeSpecDoc">
   * Alternate label for properties intended for display to the user when the property
   * refers to a reliable inverse. This is only intended for use on properties that have
   * other labels (e.g. dcterms:title)
   * </div>
   * <p>
   *   Corresponds to the <code>http://galbenia.net/ns/jrs#inversePropertyLabel</code> property.
   * </p>
   */
  public final static Property INVERSE_PROPERTY_LABEL = 
      new Property("http://galbenia.net/ns/jrs#", "inversePropertyLabel");
}
