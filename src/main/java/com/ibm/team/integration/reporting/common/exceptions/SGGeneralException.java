/*
 * A checked exception built from a message key. At construction, ErrorMsgWithCode turns the key
 * into an exception code and a translated message, and getMessage returns that stored text. The
 * key and its substitutions are also kept, so the request-based methods can resolve the key again
 * for a client's request. They can also resolve the key with a .useraction or .explanation suffix,
 * and can HTML-encode the substitutions first through Utils.encodeForHTML.
 */
package com.ibm.team.integration.reporting.common.exceptions;

import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.utils.Utils;

import javax.servlet.http.HttpServletRequest;

public class SGGeneralException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String exceptionCode;
	private String translatedExceptionCodeMsg;
	private String messageKey;
	private String[] substitutions;
	/**
	 * This flag picks which ErrorMsgWithCode overload the request methods call. Only the varargs
	 * constructors set it to true, and they do so even when the array they get is empty.
	 */
	private boolean hasSubstitutions = false;
	
	public SGGeneralException(String exceptionCode_msgKey){
		// The super message is resolved by the same call that fills translatedExceptionCodeMsg, so
		// both start with the same text.
		super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey));
		messageKey = exceptionCode_msgKey;
		exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
		hasSubstitutions = false;
		translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey);
	}
	
	/**
	 * Java overload resolution sends a call with a key alone to the one-argument constructor, so
	 * this constructor runs only when at least one substitution or an explicit array is passed.
	 */
	public SGGeneralException(String exceptionCode_msgKey, String... substitutions){
		super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey,substitutions));
		messageKey = exceptionCode_msgKey;
		this.substitutions = substitutions;
		hasSubstitutions = true;
		exceptionCode =  ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
		translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey,substitutions);
	}
	

	public SGGeneralException(String exceptionCode_msgKey, Throwable cause){
		super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey), cause);
		messageKey = exceptionCode_msgKey;
		exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
		hasSubstitutions = false;
		translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey);
	}
	
	public SGGeneralException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey,substitutions), cause);
		messageKey = exceptionCode_msgKey;
		this.substitutions = substitutions;
		hasSubstitutions = true;
		exceptionCode = ErrorMsgWithCode.getExceptionCode(exceptionCode_msgKey);
		translatedExceptionCodeMsg = ErrorMsgWithCode.getExceptionMsg(exceptionCode_msgKey,substitutions);
	}

	/**
	 * This returns the text fixed at construction, which does not follow the request locale. Use
	 * getClientMessage when the text must match the request.
	 */
	@Override
	public String getMessage() {
		return getTranslatedExceptionCodeMsg();
	}

	/**
	 * The key is resolved again against the request instead of reusing the stored text. The
	 * substitutions are passed through unchanged.
	 */
	public String getClientMessage(HttpServletRequest request) {
		if(hasSubstitutions == true)
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey,request,substitutions); 
		else
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey,request);
	}
	
	/**
	 * Only the substitutions are HTML-encoded before they are formatted into the message. When
	 * there are no substitutions, the result is the same as getClientMessage.
	 */
	public String getHtmlSafeClientMessage(HttpServletRequest request) {
		if(hasSubstitutions == true)
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey,request,Utils.encodeForHTML(substitutions)); 
		else
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey,request);
	}
	
	/**
	 * This looks up a sibling key formed by appending .useraction. For example, key X is resolved
	 * as X.useraction with the same substitutions.
	 */
	public String getUserInteractionMessage(HttpServletRequest request) {
		if(hasSubstitutions == true)
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".useraction",request,substitutions); 
		else
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".useraction",request);
	}
	
	public String getHtmlSafeUserInteractionMessage(HttpServletRequest request) {
		if(hasSubstitutions == true)
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".useraction",request,Utils.encodeForHTML(substitutions)); 
		else
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".useraction",request);
	}
	
	/**
	 * This looks up a sibling key formed by appending .explanation, resolved for the request like
	 * getClientMessage.
	 */
	public String getExplanationMessage(HttpServletRequest request) {
		if(hasSubstitutions == true)
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".explanation",request,substitutions); 
		else
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".explanation",request);
	}
	
	public String getHtmlSafeExplanationMessage(HttpServletRequest request) {
		if(hasSubstitutions == true)
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".explanation",request,Utils.encodeForHTML(substitutions)); 
		else
			return ErrorMsgWithCode.getClientExceptionMsg(messageKey+".explanation",request);
	}

	public String getTranslatedExceptionCodeMsg() {
		return translatedExceptionCodeMsg;
	}

	/**
	 * ErrorMsgWithCode derives this code from the message key when the exception is constructed.
	 */
	public String getExceptionCode() {
		return exceptionCode;
	}
	
	public String getMessageKey(){
		return messageKey;
	}

}
