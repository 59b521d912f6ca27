package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * This class is used to enable tracing output used for debugging the
 * JGSS Kerberos v5 mechanism.
 */
public class Krb5Debug {
  
   /** debug output type for all messages */
   public static final int ALL		= 1;
   /** debug output type for off ie. no output */
   public static final int OFF		= 2;
   /** debug output type for Credential Cache */
   public static final int CCACHE	= 3;
   /** debug output type for Authentication Service */
   public static final int AS		= 4;
   /** debug output type for Configuration file */
   public static final int CONFIG	= 5;
   /** debug output type for exceptions */
   public static final int EXCEPTION	= 6;
   /** debug output type for cryptography */
   public static final int CRYPTO	= 7;
   /** debug output type for key table */
   public static final int KTAB		= 8;
   /** debug output type for Key Distribution Centre */
   public static final int KDC		= 9;
   /** debug output type for replay cache */
   public static final int RCACHE	= 10;
   /** debug output type for Ticket Granting Service */
   public static final int TGS		= 11;
   /** debug output type for GSS Tools */
   public static final int TOOL	= 12;
   /** debug output type for General Utilities */
   public static final int UTIL	= 13;
    
   /** Last available level, essentially an upper limit */
   public static final int LAST	= 13;
    
   private static final int BITSET_SIZE = LAST + 1;
    
   private static BitSet enabledLevels = new BitSet(BITSET_SIZE);
   private static String configValue;
   private static String usageMessage;
   private static String descriptionText;
   
   private static final String[] levelPrefixes = {
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")) };
    
    
   private HexDumpEncoder hexEncoder = new HexDumpEncoder();
    
   private static final String messages[] = {
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")),
   decodeString(decodeChars("")) };

    
   /** Constructor */
   public Krb5Debug(){
      this(null);
   }
    
   /** Constructor with Prefix */
   public Krb5Debug(String prefix){
      if(prefix != null){
         this.prefix = prefix;
      } else {
         this.prefix = "";
      }
   }
    
   private String prefix;
    
   /** Outputs the message considering the current levels that are set*/
   public void out(int dbgLevel, String message){
      if((dbgLevel == ALL) || (dbgLevel == OFF)){
         return;
      }
        
      try 
      {
         if(on(dbgLevel))
         {
            if(prefix != null)
            {
               message = levelPrefixes[dbgLevel] + prefix + message;
            }
            else
            {
               message = levelPrefixes[dbgLevel] + message;
            }
            System.out.println(message);
            System.out.flush();
         }
      }
      catch(Exception e){
         System.out.println(messages[0] + e.toString());
         // Turns off logging because the output could not be written
         enabledLevels = new BitSet(BITSET_SIZE);
         refreshDescription();
      }
   }
    
   /** Make an output of bytes */  
   public void out(int dbgLevel, byte[] bytes){
      if((dbgLevel == ALL) || (dbgLevel == OFF)){
         return;
      }
        
      try {
         if(on(dbgLevel)){
            String message = "";
                
            if(bytes == null){
               if(prefix != null)
               {
                  message = levelPrefixes[dbgLevel] + prefix + messages[1];
               }
               else
               {
                  message = levelPrefixes[dbgLevel] + messages[1];
               }
            }
            else {
               message = hexEncoder.encodeBuffer(bytes);
					if(prefix != null){
						message = levelPrefixes[dbgLevel] + prefix + message;
					}
					else{
						message = levelPrefixes[dbgLevel] + message;
					}
            }
            System.out.println(message);
            System.out.flush();
         }
      }
      catch(Throwable t){
         // Trap all errors and turn off logging
         enabledLevels = new BitSet(BITSET_SIZE);
         refreshDescription();
      }
   }
    
   /** Dump a byte array using Hex encoding in the System.out */
   void dumpBytes(int dbgLevel, byte bytes[], String label){
      out(dbgLevel, bytes);
   }
    
   public static boolean on(){
      return enabledLevels.get(ALL)
      || enabledLevels.get(KDC)
      || enabledLevels.get(CCACHE)
      || enabledLevels.get(CONFIG)
      || enabledLevels.get(EXCEPTION)
      || enabledLevels.get(CRYPTO)
      || enabledLevels.get(AS)
      || enabledLevels.get(TGS)
      || enabledLevels.get(KTAB)
      || enabledLevels.get(RCACHE)
      || enabledLevels.get(UTIL)
      || enabledLevels.get(TOOL);
   }
    
   /** Tests if the debug type is currently enabled so that its 
   * output can be printed to the console. */
   public static boolean on(int dbgType){
      return enabledLevels.get(dbgType) || enabledLevels.get(ALL);
   }
    
   /** Sets the levels of debug messages that are enabled. All levels
   *   are cumulative.
   */
   public synchronized void set(int dbgType){
      if((dbgType == OFF)){
         enabledLevels = new BitSet(BITSET_SIZE);
         return;
      }
      if(isValidLevel(dbgType)){
         enabledLevels.set(dbgType);
      }
   }


   /**
   *   Ascertain that the specified debug level is valid.
   *
   *   @param level The debug level to check
   *
   *   @return <code>true</code> if the debug level is legal
   *           <code>false</code> otherwise
   */
   private boolean isValidLevel(int level){
      return (level >= ALL && level <= LAST);
   }
    
    
   public void unset(int dbgType){
      if(dbgType == OFF){
         return;
      }
      if(dbgType == ALL){
         enabledLevels = new BitSet(BITSET_SIZE);
         return;
      }
      if(isValidLevel(dbgType)){
         enabledLevels.clear(dbgType);
      }
      return;
   }
    
   public String toString(){
      return descriptionText;
   }
    
   private static synchronized void refreshDescription(){
      String log = messages[32];
      if(enabledLevels.get(ALL))
      {
         descriptionText = log + messages[31];
      }
      else if(!on()){
         descriptionText = log + messages[30];
      }
      else {
         // Append the user set debug levels
         StringBuffer levels = new StringBuffer(log);
            
         if (enabledLevels.get(KDC))
         {
            levels.append(messages[29]);
         }
         if (enabledLevels.get(CONFIG))
         {
            levels.append(messages[27]);
         }
         if (enabledLevels.get(EXCEPTION))
         {
            levels.append(messages[37]);
         }
         if (enabledLevels.get(CCACHE))
         {
            levels.append(messages[36]);
         }
         if (enabledLevels.get(AS))
         {
            levels.append(messages[35]);
         }
         if (enabledLevels.get(TGS))
         {
            levels.append(messages[34]);
         }
         if (enabledLevels.get(CRYPTO))
         {
            levels.append(messages[33]);
         }
         if (enabledLevels.get(KTAB))
         {
            levels.append(messages[28]);
         }
         if (enabledLevels.get(RCACHE))
         {
            levels.append(messages[26]);
         }
         if (enabledLevels.get(UTIL))
         {
            levels.append(messages[25]);
         }
         if (enabledLevels.get(TOOL))
         {
            levels.append(messages[24]);
         }
            
         // Replace a trailing space with ']'
         int lastelem = levels.length() - 1;
         if(levels.charAt(lastelem) == ' ')
         {
            levels.setCharAt(lastelem, ']');
         }
         else
         {
            levels.append("");
         }
            
         descriptionText = levels.toString();
      }
   }
    
   public void out(int dbgLevel, Exception exception){
      if((exception == null)){
         return;
      }
        
      try {
         if((dbgLevel == EXCEPTION) || on(dbgLevel)){
            // Output exceptions for the EXCEPTION level or any enabled level
            System.out.println(exception.toString());
            System.out.flush();
         }
      }
      catch(Exception e){
         System.out.println(messages[3] + e.toString());
         // Turns off logging because the output could not be written
         enabledLevels = new BitSet(BITSET_SIZE);
         refreshDescription();
      }
   }
    
   public void exception(int dbgLevel, Exception exception){
      if((exception == null)){
         return;
      }

      try 
      {
         if((dbgLevel == EXCEPTION) || on(dbgLevel))
         {
            // Output exceptions for the EXCEPTION level or any enabled level
				String exceptionName;
				if(prefix != null){
					exceptionName = levelPrefixes[dbgLevel] + prefix;
				}
				else{
					exceptionName = levelPrefixes[dbgLevel];
				}

            System.out.println(exceptionName);
            exception.printStackTrace();
            System.out.flush();
         }
      }
      catch(Exception e){
         System.out.println(messages[2] + e.toString());
         // Turns off logging because the output could not be written
         enabledLevels = new BitSet(BITSET_SIZE);
         refreshDescription();
      }
   }
    
   // Load the debug flags from the configured value
   static{
      String usage = decodeString(decodeChars(""));
      try {
         usageMessage = usage;
         configValue = (String)
         AccessController.doPrivileged(
                                       new GetDebugConfigAction(
                                             )
         );
         loadConfig();
         refreshDescription();
      }
      catch(Exception e){
         System.err.println(decodeString(decodeChars("")) + e.toString());
         // Turns on the KDC debug flag if an exception happens
         enabledLevels.set(KDC);
         configValue = null;
      }
   }

    
   /** Parses the configuration value into the enabled levels. */
   private static void loadConfig(){
      if(configValue == null){
         enabledLevels.set(OFF);
         return;
      }
      StringTokenizer stToke = null;
      String nextToke = null;
        
      stToke = new StringTokenizer(configValue, messages[21]);
        
      while(stToke.hasMoreTokens()){
         nextToke = stToke.nextToken();
            
         if(nextToke.equalsIgnoreCase(messages[19])){
            // Reset to empty
            enabledLevels = new BitSet(BITSET_SIZE);
            break;
         }
         else if(nextToke.equalsIgnoreCase(messages[16])){
            // Set to all levels
            enabledLevels.set(ALL);
            break;
         }
         else if(nextToke.equalsIgnoreCase(messages[15])){
            // Set KDC level
            enabledLevels.set(KDC);
         }
         else if(nextToke.equalsIgnoreCase(messages[13])){
            // Set CCACHE level
            enabledLevels.set(CCACHE);
         }
         else if(nextToke.equalsIgnoreCase(messages[11])){
            // Set AS level
            enabledLevels.set(AS);
         } 
         else if (nextToke.equalsIgnoreCase(messages[9])) {
            // Set TGS level 
            enabledLevels.set(TGS);
         }
         else if (nextToke.equalsIgnoreCase(messages[5])) {
            //Set crypto factor level
            enabledLevels.set(CRYPTO);
         }
         else if (nextToke.equalsIgnoreCase(messages[23]) ||
                  nextToke.equalsIgnoreCase(messages[20])){
            // Set CONFIG level
            enabledLevels.set(CONFIG);
         } 
         else if (nextToke.equalsIgnoreCase(messages[18])) {
            // Set KTAB level
            enabledLevels.set(KTAB);
         }
         else if (nextToke.equalsIgnoreCase(messages[6]) ||
                  nextToke.equalsIgnoreCase(messages[4])){
            // Set EXCEPTION level
            enabledLevels.set(EXCEPTION);
         }
            
         else if (nextToke.equalsIgnoreCase(messages[22])) {
            // Set RCACHE level
            enabledLevels.set(RCACHE);
         }
         else if (nextToke.equalsIgnoreCase(messages[17])) {
            // Set UTIL level
            enabledLevels.set(UTIL);
         }
         else if (nextToke.equalsIgnoreCase(messages[14]) ||
                  nextToke.equalsIgnoreCase(messages[12])){
            // Set TOOL level
            enabledLevels.set(TOOL);
         }
         else if (nextToke.equalsIgnoreCase(messages[10]) ||
                  nextToke.equalsIgnoreCase(messages[8]) ||
                  nextToke.equalsIgnoreCase("") ||
                  nextToke.equalsIgnoreCase(messages[7])){
            System.out.println(usageMessage);
            System.out.flush();
            System.exit(0);
         }
      }
        
      if(enabledLevels.size() == 0){
         // Turn on KDC if no level is set
         enabledLevels.set(KDC);
      }
   }


    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String val) {
	char[] chars = val.toCharArray();
	int len;
	do
	{
	    len = chars.length;
	    if (len >= 2)
	    {
		return chars;
	    }
	}
	while (len == 0);
	chars[0] = (char) (chars[0] ^ 94);
	return chars;
    }

    // Second step of decoding an obfuscated string constant
    private static String decodeString(char[] val) {
	int tmp_chars_len = val.length;
	int val_idx = 0;

	do
	{
	    int key;
	    switch (val_idx % 5)
	    {
	    case 0:
		key = 79;
		break;
	    case 1:
		key = 2;
		break;
	    case 2:
		key = 36;
		break;
	    case 3:
		key = 67;
		break;
	    default:
		key = 94;
		break;
	    }

	    val[val_idx] = (char) (val[val_idx] ^ key);
	    val_idx = val_idx + 1;
	}
	while (val_idx < tmp_chars_len);

	return new String(val).intern();
    }
}
