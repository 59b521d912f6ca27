/*
 * Expands environment variable references in paths. processPath scans the input once and copies
 * characters until it meets $ followed by ( or {. It then collects the name up to the matching
 * closing bracket and appends the substituted value. defaultSubstitute looks names up in the
 * process environment.
 */
package com.ibm.team.projects.ericsson.internal;

import java.util.function.Function;

public class MapFileUtil {
  
  public static final char DOLLAR = '$';
  
  public static class SubstitutionException extends RuntimeException {
    private static final long serialVersionUID = -1L;
    public SubstitutionException(String message) {
      super(message);
    }
  }
  
  private static String BRACKETS = "(){}";
  
  /**
   * Opening brackets sit at even indices of BRACKETS, so '(' gives ')' and '{' gives '}'; any
   * other character, including a closing bracket, gives '\0'.
   */
  private static char closing(char opening) {
    int i = BRACKETS.indexOf(opening);
    return i >= 0 && (i%2) == 0 ? BRACKETS.charAt(i+1) : '\0';
  }
  
  public static String defaultSubstitute(String name) {
    String value = System.getenv(name);
    // An unset variable aborts the whole path with an exception instead of expanding to empty
    // text.
    if (value == null) {
      throw new SubstitutionException(String.format("Enviroment variable \"%s\" is not defined", name));
    }
    return value;
  }
  
  public static String processPath(String input, Function<String, String> substitute) throws SubstitutionException {
    StringBuilder sb = new StringBuilder();
    StringBuilder varName = null;
    //replaces $(NAME) and ${NAME} by substitute(NAME); an unterminated reference is kept as written
    int i = 0;
    boolean varRef = false;
    char opening = '\0', closing = '\0';
    // For example, "${HOME}/ws" gives the value of HOME followed by "/ws", "$x" stays "$x", and a
    // trailing "$" is kept.
    while (i < input.length()) {
      if (!varRef) {
        if (input.charAt(i) == DOLLAR) {
          i++;
          if (i >= input.length()) {
            sb.append(DOLLAR);
          } else {
            closing = closing(opening = input.charAt(i));
            if (closing != '\0') {//openning bracket
              varRef = true;
              varName = new StringBuilder();
            } else {
              sb.append(DOLLAR).append(input.charAt(i));
            }
          }
        } else {
          sb.append(input.charAt(i));
        }
      } else {
        // Only the matching closer ends the name, so "$(a}b)" looks up "a}b"; references cannot be
        // nested.
        if (input.charAt(i) == closing) {
          sb.append(substitute.apply(varName.toString()));
          varRef = false;
        } else {
          varName.append(input.charAt(i));
        }
      }
      i++;
    }
    if (varRef) {
      sb.append(DOLLAR).append(opening).append(varName.toString());
    }
    return sb.toString();
  }
  
  public static String processPath(String input) {
    return processPath(input, MapFileUtil::defaultSubstitute);
  }
}
