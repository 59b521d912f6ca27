/*
 * Runtime exception that carries a typed, user-facing message with an HTTP status and response
 * headers for a REST error reply. Chainable setters return the same instance, so an explanation,
 * user action, status and headers can be added after construction. toJson reads every field
 * through the getters, so the explanation fallback to the cause also applies to the JSON.
 */
package com.ibm.team.rtc.relm.internal;

import com.ibm.team.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Exception carrying a user-facing message, serializable to JSON.
 */
public class MessageBoxException extends RuntimeException {
  
  public static enum Type {
    WARNING,
    ERROR,
    INFO;
  }
  
  private static final long serialVersionUID = 1L;
  private final Type type;
  private final String summary;
  private String explanation;
  private String userAction;
  /**
   * Defaults to 409 Conflict until setStatusCode replaces it.
   */
  private int statusCode = HttpServletResponse.SC_CONFLICT;
  private Map<String, String> responseHeaders;
  
  
  public MessageBoxException(final Type type, final String summary) {
    this(type, summary, null);
  }
  
  /**
   * A null summary becomes a generic internal-error text, but the superclass still receives the
   * raw value, so getMessage can be null while getSummary is not.
   */
  public MessageBoxException(final Type type, final String summary, final Throwable t) {
    super(summary, t);
    this.summary = (summary != null) ? summary : "Internal Error: See RTC server log for details."; //$NON-NLS-1$
    this.type = type;
    responseHeaders = new HashMap<>();
  }
  
  public MessageBoxException setExplanation(final String explanation) {
    this.explanation = explanation;
    return this;
  }
  
  public String getExplanation() {
    // With no explanation set, the cause's toString is returned; with neither an explanation nor a
    // cause, the result is null.
    if (explanation == null) {
      final Throwable cause = this.getCause();
      if (cause != null) {
        return cause.toString();
      }
    }
    return explanation;
  }
  
  public String getUserAction() {
    return userAction;
  }
  
  public MessageBoxException setUserAction(final String userAction) {
    this.userAction = userAction;
    return this;
  }
  
  public String getSummary() {
    return summary;
  }
  
  public Type getType() {
    return type;
  }
  
  public int getStatusCode() {
    return statusCode;
  }
  
  public MessageBoxException setStatusCode(final int statusCode) {
    this.statusCode = statusCode;
    return this;
  }
  
  /**
   * @return the responseHeaders
   */
  public Map<String, String> getResponseHeaders() {
    return responseHeaders;
  }
  
  /**
   * A repeated key overwrites the earlier value, because this is a plain HashMap put.
   */
  public MessageBoxException addResponseHeader(final String key, final String value) {
    responseHeaders.put(key, value);
    return this;
  }
  
  public JSONObject toJson() {
    final JSONObject jsonError = new JSONObject();
    final String summary = getSummary();
    jsonError.put("summary", summary); //$NON-NLS-1$
    final String explanation = getExplanation();
    // Optional fields are left out of the JSON rather than written as null, while summary and type
    // are put unconditionally.
    if (explanation != null) {
      jsonError.put("explanation", explanation); //$NON-NLS-1$
    }
    final String userAction = getUserAction();
    if (userAction != null) {
      jsonError.put("userAction", userAction); //$NON-NLS-1$
    }
    jsonError.put("type", getType().name()); //$NON-NLS-1$
    return jsonError;
  }
}
