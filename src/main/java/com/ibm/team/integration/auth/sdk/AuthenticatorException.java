package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An exception that can be serialized back to the client upon invocation of the serializeResponse method.
 * <p>
 * There is a close relation between the location where the exception is thrown and the requested function:
 * <ul>
 * <li> The protect(...) will not throw any exception if the configuration and processing of the request went fine. However it will throw
 * an AuthenticatorException if an application error occurs. This should make an application reliant on the protect function,
 * though it can expect a serializeResponse.
 * </ul>
 */
public class AuthenticatorException extends Exception {
  
  /**
   * The writer is fetched once, when the class loads. Every instance sends its error response
   * through this single shared writer.
   */
  private static final transient IAuthenticatorResponseWriter authenticatorResponseWriter;
  static {
    authenticatorResponseWriter = AuthenticatorUtil.getAuthenticatorResponseWriter();
  }
  
  private static final transient ILog _logger = Log.getLogger(AuthenticatorException.class);
  private static final long serialVersionUID = 7828576078433910923L;
  /**
   * Transient, so after Java serialization this is null. The error code and status are kept.
   */
  private final transient IMessage message;
  private final String errorCode;
  private final int status;

  /**
   * Constructor.
   * 
   * @param _message
   *          the message for this exception
   * @param _errorCode
   *          the error code for this exception
   * @param _status
   *          the http-response status code, which should be 500 or higher
   * @param source
   *          the source cause (or null)
   * @param developerMessage
   *          the message to log for this Exception. If null, then a default message is logged
   */
  public AuthenticatorException(IMessage _message, String _errorCode, int _status, Throwable source, String developerMessage) {
    // The error code doubles as the Throwable message, so getMessage() returns the code.
    super(_errorCode, source);
    message = _message;
    errorCode = _errorCode;

    // Only statuses of 500 or higher are accepted. A lower status makes the constructor throw
    // IllegalArgumentException, and no AuthenticatorException reaches the caller.
    if (_status < 500) {
      throw new IllegalArgumentException("An AuthenticatorException has to have a status of 500 or higher, but was " + _status);
    } else {
      status = _status;
    }

    final String defaultMessage;
    if (developerMessage != null) {
      defaultMessage = String.format("status %s, code \"%s\": %s", _status, _errorCode, developerMessage);
    } else {
      defaultMessage = String.format("An authenticator exception was thrown with error code \"%s\" and status %s", _errorCode, _status);
    }
    // Logging happens on construction, not on throw. Every instance is logged at error level,
    // including wrappers created while rethrowing.
    _logger.error(_message, this, defaultMessage);
  }

  /**
   * Constructor.
   * 
   * Use this constructor only when you are re-throwing or wrapping an exception.
   * 
   * @param _message
   *          the message for this exception
   * @param _errorCode
   *          the error code for this exception
   * @param _status
   *          the http-response status code, which should be 500 or higher
   * @param source
   *          the source cause (or null)
   */
  public AuthenticatorException(IMessage _message, String _errorCode, int _status, Throwable source) {
    this(_message, _errorCode, _status, source, null);
  }

  /**
   * Constructor.
   * 
   * @param _message
   *          the message for this exception
   * @param _errorCode
   *          the error code for this exception
   * @param _status
   *          the http-response status code, which should be 500 or higher
   */
  public AuthenticatorException(IMessage _message, String _errorCode, int _status) {
    this(_message, _errorCode, _status, null, null);
  }

  /**
   * Constructor.
   * 
   * @param _message
   *          the message for this exception
   * @param _errorCode
   *          the error code for this exception
   * @param _status
   *          the http-response status code, which should be 500 or higher
   * @param developerMessage
   *          the message to log for this Exception. If null, then a default message is logged
   */
  public AuthenticatorException(IMessage _message, String _errorCode, int _status, String developerMessage) {
    this(_message, _errorCode, _status, null, developerMessage);
  }

  /**
   * Sends the stored status and error code through the shared writer. After deserialization the
   * message passed along is null.
   */
  public void serializeResponse(HttpServletRequest request, HttpServletResponse response) {
    authenticatorResponseWriter.sendError(request, response, message, status, errorCode);
  }

  public String getErrorCode() {
    return errorCode;
  }

  public int getStatus() {
    return status;
  }

  public IMessage getIMessage() {
    return message;
  }

}
