package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.planning.IColorizeDescription;
import com.ibm.team.apt.web.client.PseudoRandomUUID;

/**
 * Client-side colorize rule. Label, expression and color can change; enabled state and priority
 * are fixed once built.
 */
@SuppressWarnings("restriction")
public class ColorizeDescription extends DojoObject implements IColorizeDescription {
  private final String fId;

  private String fLabel;

  private String fExpression;

  private String fColor;

  private final boolean fIsEnabled;

  private final int fPriority;

  public ColorizeDescription(String label, String expression, String color, boolean isEnabled, int priority) {
    // A fresh id on every construction, so two descriptions built from the same data never share
    // an identifier.
    this.fId = PseudoRandomUUID.generate().getUuidValue();
    this.fLabel = label;
    this.fExpression = expression;
    this.fColor = color;
    this.fIsEnabled = isEnabled;
    this.fPriority = priority;
  }

  public boolean isEnabled() {
    return fIsEnabled;
  }

  public String getLabel() {
    return fLabel;
  }

  /**
   * Changes the label of this colorize description.
   * 
   * @param label
   *          the new label
   */
  public void setLabel(String label) {
    fLabel = label;
  }

  public int getPriority() {
    return fPriority;
  }

  public String getExpression() {
    return fExpression;
  }

  /**
   * Changes the expression of this colorize description.
   * 
   * @param expression
   *          the new expression
   */
  public void setExpression(String expression) {
    fExpression = expression;
  }

  public String getColor() {
    return fColor;
  }

  /**
   * Changes the color of this colorize description.
   * 
   * @param color
   *          the new color
   */
  public void setColor(String color) {
    fColor = color;
  }

  /**
   * The class name, two underscores, then the generated id. It is stable for this instance only,
   * not across rebuilds.
   */
  public String getIdentifier() {
    return NLS.bind("${0}__${1}", Types.getName(ColorizeDescription.class), new Object[] { fId });
  }
}
