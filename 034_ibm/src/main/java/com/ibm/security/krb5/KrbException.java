/*
 * Carries a Kerberos failure as an integer return code plus a localized message, optionally with
 * the KRBError it came from and a class name shown in its text. Constructors get the message in
 * one of three ways: from an error code mapped to a key by Krb5 and looked up in the exception
 * PropertyResource, from a detail key formatted with arguments, or as already-translated text. The
 * protected constructors that take a className delegate first and only then replace the default
 * name. toString, which getMessage also returns, formats class name, code and message through the
 * general resource.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.i18n.I18NResource;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.krb5.internal.Krb5;

/**
 * This class handles exceptions thrown by the jgss krb5 mechanism.
 */
public class KrbException extends Exception {
    
   private KRBError krbError = null;
    
   private int returnCode;
   private String message;
   /**
    * Static fields are initialized before any instance field, so messages is already filled here
    * even though it is declared further down.
    */
   private String className = messages[0];
		private static final long serialVersionUID = 2128533996461728859L;    

   protected KrbException(String className, int code) {
      this(code);
      if(className != null) {
         this.className = className;
      }
   }
	    
   protected KrbException(String className, String detail,Object[] msg_args){
      this(detail, msg_args);
      if(className != null){
         this.className = className;
      }
   }
    
   protected KrbException(String className, int returnCode, String detail, Object[] msg_args){
      this(returnCode, detail, msg_args);
      if(className != null){
         this.className = className;
      }
   }
    
   protected KrbException(String className, String detail,boolean msg_args){
      this(detail, msg_args);
      if(className != null){
         this.className = className;
      }
   }

    
   /** General exception handler */
   public KrbException(String detail,Object[] msg_args){
      // A null detail leaves message null, which makes toString use the shorter pattern without a
      // message.
      if(detail != null){
         PropertyResource jgssResource =
         PropertyResource.getExceptionInstance();
            
         if (msg_args != null) {
            message = jgssResource.getFormattedString(detail, msg_args);
         }
         else {
            message = jgssResource.getString(detail);
         }
      }
   }

    
   /** Constructor used to pass an Error code */
   public KrbException(int errcode) {
      this.returnCode = errcode;
      this.message = errorMessage(errcode);
   }
    
   /** Constructor used to pass an Error code */
   public KrbException(int errcode, KRBError krb_error) {
      this.returnCode = errcode;
      this.message = errorMessage(errcode);
      this.krbError = krb_error;
   }
    
   /** Constructor used to pass an Error code and detail */
   public KrbException(int errcode, String detail,Object[] msg_args){
      // The delegate leaves returnCode at 0, so it is assigned only after the message has been
      // resolved.
      this(detail, msg_args);
      this.returnCode = errcode;
   }
    
   /** Constructor used to pass an Error code and message */
   public KrbException(int errcode, String message,boolean translated){
      // When translated is true the text is stored unchanged; when false it is treated as a key
      // into the exception resource.
      if(translated){
         this.message = message;
      }else {
         this.message = PropertyResource.getExceptionInstance().getString(message);
      }
      this.returnCode = errcode;
        
   }
    
   /** General exception handler */
   public KrbException(String message,boolean translated){
      if(translated){
         this.message = message;
      }else {
         this.message = PropertyResource.getExceptionInstance().getString(message);
      }
        
   }
    
   /** Exception with a message taken from the given resource */
   public KrbException(String detail,Object[] msg_args,I18NResource i18nResource){
      // Both a detail key and a resource are needed; if either is null, message stays null.
      if(detail != null && i18nResource != null){
         if(msg_args != null){
            this.message = i18nResource.getFormattedString(detail, msg_args);
         }
         else {
            this.message = i18nResource.getString(detail);
         }
      }
   }
    
   /** Constructor used to pass an Error code and detail */
   public KrbException(int errcode,String detail,Object[] msg_args,I18NResource i18nResource){
      this(detail,msg_args,i18nResource);
      this.returnCode = errcode;
   }
    
   protected KrbException(String className, int errcode, String details){
      this(errcode);
      if(className != null){
         this.className = className;
      }
        
      // Appends the caller's details after the code's text with one space between them; if
      // errorMessage returned null, StringBuffer writes the word "null" first.
      StringBuffer buf = new StringBuffer();
      buf.append(message);
      buf.append(" ");
      buf.append(details);
      this.message = buf.toString();
      this.returnCode = errcode;
        
   }
    
   public int returnCode() {
      return(returnCode);
   }
    
   public KRBError retrieveKrbError() {
      return(krbError);
   }
    
   /**
    * Recomputes the text from the stored code, so it omits any details or translated text held in
    * message.
    */
   public String returnCodeMessage() {
      return(errorMessage(returnCode));
   }
    
   public static String errorMessage(int errcode) {
      PropertyResource jgssResource =
      PropertyResource.getExceptionInstance();
        
      // Codes without a key give null here, which flows into message and into the toString choice.
      String key = Krb5.getErrorMessageKey(errcode);
      if(key != null){
         return jgssResource.getString(key);
      }
      else return null;
   }
    
   public String toString(){
      PropertyResource jgssResource =
      PropertyResource.getGeneralInstance();
        
      // A resolved message selects the three-argument pattern messages[2]; otherwise messages[1]
      // is formatted with only class name and code.
      if(message != null){
         Object[] msg_args = { className, new Integer(returnCode), message };
         return jgssResource.getFormattedString(messages[2], msg_args);
      } else {
         Object[] msg_args = { className, new Integer(returnCode) };
         return jgssResource.getFormattedString(messages[1], msg_args);
      }
   }
    
   public String getMessage(){
      return toString();
   }


   private static final String messages[] = {
   decodeString("".toCharArray()),
   decodeString("".toCharArray()),
   decodeString("".toCharArray())
   };

    // Decodes an obfuscated string constant
    private static String decodeString(char[] val) {
	int tmp_chars_len = val.length;
	int val_idx = 0;

	// The do-while runs its body once before it checks the length.
	do
	{
	    int key;
	    // The key repeats every five positions, so for example indices 0 and 5 both use 58; each
	    // char is XORed in place and the result is interned.
	    switch (val_idx % 5)
	    {
	    case 0:
		key = 58;
		break;
	    case 1:
		key = 2;
		break;
	    case 2:
		key = 76;
		break;
	    case 3:
		key = 12;
		break;
	    default:
		key = 23;
		break;
	    }

	    val[val_idx] = (char) (val[val_idx] ^ key);
	    val_idx = val_idx + 1;
	}
	while (val_idx < tmp_chars_len);

	return new String(val).intern();
    }
}
