/*
 * Turns error conditions in servlet handlers into HTTP error responses. Each public method fixes a
 * status code and a summary message, then passes it to one of two writers. writeErrorJson emits a
 * JSON object, and writeErrorPlainText emits UTF-8 text made of the summary plus either a detailed
 * message or a stack trace. Summaries come either from ErrorMessageHelper, keyed by status and the
 * request's preferred locales, or from fixed server message keys. Methods that take useJson let
 * the caller pick the writer, and the rest always write plain text; both writers flush the buffer,
 * which commits the response.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.utils.error.ErrorMessageHelper;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Writer for HTTP errors.
 */
public class HttpErrorWriter {

  /**
   * Used only by the two internalError overloads, and only at debug level.
   */
  private static final Log logger = LogFactory.getLog(HttpErrorWriter.class);

  // 401

  public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
    // The summary here comes from the server message bundle rather than the request's locales, and
    // with no detailed message the plain-text body gets the throwable's stack trace appended.
    writeErrorPlainText(request, response, 401, null, Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), null, t);
  }

  public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
    // The JSON branch uses this locale-negotiated message, while the plain-text branch below
    // ignores it and uses the fixed server string instead.
    String message = ErrorMessageHelper.getErrorMessage(401, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 401, message, detailedmessage, null);
    }
    else
    {
      writeErrorPlainText(request, response, 401, null, Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), detailedmessage, null);
    }
  }

  // 500

  public static void internalError(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
    // Logged before the response is written, so the throwable is recorded even if writing the
    // response later fails; it shows up only when debug logging is enabled.
    logger.debug("Internal Error", t);

    String message = ErrorMessageHelper.getErrorMessage(500, request.getLocales());
    if (useJson)
    {
      // With no detailed message, the JSON object carries only "title" and "stackTrace" keys.
      writeErrorJson(response, 500, message, null, t);
    }
    else
    {
      writeErrorPlainText(request, response, 500, null, message, null, t);
    }
  }

  public static void internalError(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
    // String concatenation means a null detailedmessage is logged as the text "null".
    logger.debug("Internal Error: " + detailedmessage);

    String message = ErrorMessageHelper.getErrorMessage(500, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 500, message, detailedmessage, null);
    }
    else
    {
      writeErrorPlainText(request, response, 500, null, message, detailedmessage, null);
    }
  }

  // 400

  public static void badRequest(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    // Always plain text; there is no JSON variant for 400.
    writeErrorPlainText(request, response, 400, null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), detailedmessage, null);
  }

  public static void badRequest(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    // The throwable's stack trace becomes the body after the summary line, because no detailed
    // message is passed.
    writeErrorPlainText(request, response, 400, null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), null, t);
  }

  // 404

  public static void notFound(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException
  {
    String message = ErrorMessageHelper.getErrorMessage(404, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 404, message, detailedmessage, null);
    }
    else
    {
      writeErrorPlainText(request, response, 404, null, message, detailedmessage, null);
    }
  }

  public static void notFound(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException
  {
    String message = ErrorMessageHelper.getErrorMessage(404, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 404, message, null, t);
    }
    else
    {
      writeErrorPlainText(request, response, 404, null, message, null, t);
    }
  }

  // 405

  public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    // Same pattern as the other plain-text-only codes: a fixed server string as summary, with the
    // caller's text on the next line.
    writeErrorPlainText(request, response, 405, null, Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), detailedmessage, null);
  }

  public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 405, null, Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), null, t);
  }

  // 406

  public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    writeErrorPlainText(request, response, 406, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), detailedmessage, null);
  }

  public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 406, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), null, t);
  }

  // 501

  public static void notImplemented(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    writeErrorPlainText(request, response, 501, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), detailedmessage, null);
  }

  public static void notImplemented(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 501, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), null, t);
  }

  // 415

  public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    // The body is still text/plain, whatever media type the rejected request used.
    writeErrorPlainText(request, response, 415, null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), detailedmessage, null);
  }

  public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 415, null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), null, t);
  }

  // 403

  public static void forbidden(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    writeErrorPlainText(request, response, 403, null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), detailedmessage, null);
  }

  public static void forbidden(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 403, null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), null, t);
  }

  // 409

  public static void conflict(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    writeErrorPlainText(request, response, 409, null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), detailedmessage, null);
  }

  public static void conflict(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 409, null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), null, t);
  }

  // 410

  public static void gone(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    writeErrorPlainText(request, response, 410, null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), detailedmessage, null);
  }

  public static void gone(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 410, null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), null, t);
  }

  // 412

  public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
  {
    // Like the other fixed-key methods, the summary does not depend on the request's locales.
    writeErrorPlainText(request, response, 412, null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), detailedmessage, null);
  }

  public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
  {
    writeErrorPlainText(request, response, 412, null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), null, t);
  }

  // 503

  public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException
  {
    String message = ErrorMessageHelper.getErrorMessage(503, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 503, message, detailedmessage, null);
    }
    else
    {
      writeErrorPlainText(request, response, 503, null, message, detailedmessage, null);
    }
  }

  /**
   * Takes both a detailed message and a throwable. JSON output includes both, but plain text shows
   * the stack trace only when detailedmessage is null or empty.
   */
  public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String detailedmessage, Throwable t, boolean useJson) throws IOException
  {
    String message = ErrorMessageHelper.getErrorMessage(503, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 503, message, detailedmessage, t);
    }
    else
    {
      writeErrorPlainText(request, response, 503, null, message, detailedmessage, t);
    }
  }

  public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException
  {
    String message = ErrorMessageHelper.getErrorMessage(503, request.getLocales());
    if (useJson)
    {
      writeErrorJson(response, 503, message, null, t);
    }
    else
    {
      writeErrorPlainText(request, response, 503, null, message, null, t);
    }
  }

  // Generic 'Exception' handlers

  public static void writeHttpResponseExceptionAsError(HttpServletRequest request, HttpServletResponse response, HttpResponseException e) throws IOException {
    // The status comes from the exception itself, for example 404 from a downstream call, and its
    // getMessage() becomes the summary line, followed by the stack trace.
    writeErrorPlainText(request, response, e.getStatusCode(), null, e.getMessage(), null, e);
  }

  public static void writeUnknownExceptionAsError(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
    // A wrapped HTTP failure keeps its own status code, but it is always written as plain text,
    // even when useJson is true.
    if (t instanceof HttpResponseException) {
      HttpErrorWriter
          .writeHttpResponseExceptionAsError(request, response, (HttpResponseException) t);
    } else {
      // Any other throwable is reported as a 500 in the requested format.
      HttpErrorWriter.internalError(request, response, t, useJson);
    }
  }

  // Helpers
  
  private static void writeErrorJson(HttpServletResponse response, int status, String title, String message, Throwable t) throws IOException
  {
    // Null arguments leave their keys out; for example, title "Not Found" with null message and
    // throwable yields an object with only "title".
    JSONObject json = new JSONObject();
    try {
      if (title != null) {
        json.put("title", title);
      }
      if (message != null) {
        json.put("message", message);
      }
      if (t != null) {
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          t.printStackTrace(pw);
          json.put("stackTrace", sw.toString());
      }
    }
    catch (JSONException e) {
      // Wrapping keeps IOException as the only checked exception that callers see.
      throw new IOException(e);
    }
    
    // Convert and flush response
    response.setContentType("application/json");
    response.setStatus(status);
    response.getWriter().write(json.toString(false));
    // flushBuffer commits the response, so headers and status can no longer change after this
    // call.
    response.flushBuffer();
  }

  public static void writeErrorPlainText(HttpServletRequest request, HttpServletResponse response, int status, String subStatus, String message, String detailedmessage, Throwable t) throws IOException
  {
    // Status and content type are set before the HEAD check, so HEAD responses still carry them,
    // just without a body.
    response.setStatus(status);
    response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString());
    
    // Case-sensitive comparison of the request method with the enum constant's name, for example
    // "HEAD".
    if (request.getMethod().equals(HttpConstants.HttpMethod.HEAD.name())){
      // HEAD request. Don't set return body.
      return;
    }

    // A non-empty detailed message takes priority over the throwable; an empty string falls
    // through, so detailedmessage "" with a non-null t still appends the stack trace.
    if (detailedmessage != null && detailedmessage.length() > 0) {
      message += '\n' + detailedmessage;
    }
    else if (t != null) {
      StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      t.printStackTrace(pw);
      // The trace goes on its own line after the summary, giving a body of "summary\ntrace".
      message += '\n' + stackTrace.toString();
    }
    response.getWriter().write(message);
    // Committing here means that callers must not write further output or change the status after
    // this method returns.
    response.flushBuffer();
  }
}
