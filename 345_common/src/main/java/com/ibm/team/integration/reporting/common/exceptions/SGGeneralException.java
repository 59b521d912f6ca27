/*
 * Wraps a message key in a checked exception whose text, code and client-facing messages all come
 * from ErrorMsgWithCode. Each constructor resolves the key once, at construction. That lookup
 * fills the superclass message, the stored translated text and the exception code. The constructor
 * also keeps the key and any substitutions, so the request-based getters can resolve the key again
 * later. The hasSubstitutions flag is set only by the varargs constructors, and it decides which
 * lookup overload those getters call.
 */
package com.ibm.team.integration.reporting.common.exceptions;

import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;

import javax.servlet.http.HttpServletRequest;

public class SGGeneralException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Filled by getExceptionCode, which reads only the leading characters of the message resolved
     * without substitutions. So the code is the same whatever substitutions were given.
     */
    private String            exceptionCode;
    private String            translatedExceptionCodeMsg;

    private String            messageKey;
    private String[]          substitutions;
    /**
     * Becomes true whenever a varargs constructor runs, even with an empty array. A call with just
     * a key, or a key and a cause, selects the non-varargs constructors and leaves it false.
     */
    private boolean           hasSubstitutions = false;

    public SGGeneralException(String exceptionCode_msgKey) {
        super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey));
        messageKey = exceptionCode_msgKey;
        this.exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
        hasSubstitutions = false;
        this.translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey);
    }

    public SGGeneralException(String exceptionCode_msgKey, String... substitutions) {
        super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey, substitutions));
        messageKey = exceptionCode_msgKey;
        this.substitutions = substitutions;
        hasSubstitutions = true;
        this.exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
        this.translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey, substitutions);
    }

    public SGGeneralException(String exceptionCode_msgKey, Throwable cause) {
        super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey), cause);
        messageKey = exceptionCode_msgKey;
        this.exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
        hasSubstitutions = false;
        this.translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey);
    }

    public SGGeneralException(String exceptionCode_msgKey, Throwable cause, String... substitutions) {
        super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey, substitutions), cause);
        messageKey = exceptionCode_msgKey;
        this.substitutions = substitutions;
        hasSubstitutions = true;
        this.exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
        this.translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey, substitutions);
    }

    /**
     * Returns the text stored at construction rather than the superclass copy. Both come from the
     * same lookup call, so they match.
     */
    @Override
    public String getMessage() {
        return this.getTranslatedExceptionCodeMsg();
    }

    /**
     * Resolves the key again with the request, instead of returning the text stored at
     * construction.
     */
    public String getClientMessage(HttpServletRequest request) {
        if (hasSubstitutions)
            return ErrorMsgWithCode.getClientExceptionMsg(messageKey, request, substitutions);
        else
            return ErrorMsgWithCode.getClientExceptionMsg(messageKey, request);
    }

    /**
     * Looks up a sibling key formed by a suffix, with the same substitutions. For the key
     * Front_AppNotConfigured it reads Front_AppNotConfigured.useraction.
     */
    public String getUserInteractionMessage(HttpServletRequest request) {
        if (hasSubstitutions)
            return ErrorMsgWithCode.getClientExceptionMsg(messageKey + ".useraction", request, substitutions);
        else
            return ErrorMsgWithCode.getClientExceptionMsg(messageKey + ".useraction", request);
    }

    public String getExplanationMessage(HttpServletRequest request) {
        if (hasSubstitutions)
            return ErrorMsgWithCode.getClientExceptionMsg(messageKey + ".explanation", request, substitutions);
        else
            return ErrorMsgWithCode.getClientExceptionMsg(messageKey + ".explanation", request);
    }

    public String getTranslatedExceptionCodeMsg() {
        return translatedExceptionCodeMsg;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
