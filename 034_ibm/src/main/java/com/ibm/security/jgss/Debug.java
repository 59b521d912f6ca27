/*
 * Keeps debug switches for the security code's categories in a BitSet and prints tagged text or
 * hex dumps for the categories switched on. The switches come from a property read once at class
 * load under a privileged action and split into tokens by parseOptions, unless a caller hands in
 * its own BitSet. out() checks on(category) and writes the category's prefix plus the message to
 * standard output. Display strings are built at load by passing each literal through scrambleChars
 * and then rebuildString. OPTS_ALL turns on every category, while set(OPTS_OFF) empties the set
 * instead of storing a bit.
 */
package com.ibm.security.jgss;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.PropertyResource;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Debug
{
  /**
   * The constants are bit indexes into options and indexes into categoryPrefixes; no constant
   * names bit 0.
   */
  public static final int OPTS_ALL = 1;
  public static final int OPTS_OFF = 2;
  public static final int OPTS_CAT_APPLICATION = 3;
  public static final int OPTS_CAT_CONTEXT = 4;
  public static final int OPTS_CAT_CREDENTIAL = 5;
  public static final int OPTS_CAT_MARSHAL = 6;
  public static final int OPTS_CAT_MIC = 7;
  public static final int OPTS_CAT_PROVIDER = 8;
  public static final int OPTS_CAT_WRAP = 9;
  public static final int OPTS_CAT_UNMARSHAL = 10;
  public static final int OPTS_CAT_QOP = 11;
  private final int bitSetSize = 12;
  /**
   * Holds one bit per category; replacing it with a new empty BitSet is how debug output is
   * switched off.
   */
  private BitSet options = new BitSet(12);
  private HexDumpEncoder hexEncoder = new HexDumpEncoder();
  /**
   * Raw property value shared by every instance; null when it could not be read.
   */
  private static String debugProperty;
  private static String helpText;
  /**
   * Twelve prefixes, one per bit index, put before each printed line.
   */
  private static final String[] categoryPrefixes;
  /**
   * The static block reads this array, so it must be filled first; static initializers run in
   * textual order, which its place above the block ensures.
   */
  private static final String[] encodedStrings = { rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")) };
  
  static
  {
    categoryPrefixes = new String[] { rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")),
      rebuildString(scrambleChars("")), rebuildString(scrambleChars("")), rebuildString(scrambleChars("")) };
    // A failure here is reported and leaves the property null, so parseOptions falls back to the
    // application category.
    try
    {
      debugProperty = 
        ((String)AccessController.doPrivileged(new DebugPropertyAction()));
    }
    catch (Exception e)
    {
      System.err.println(rebuildString(scrambleChars("")) + e.toString());
      
      debugProperty = null;
    }
    helpText = rebuildString(scrambleChars(""));
    // This matches the same token that parseOptions treats as all, and the notice prints once at
    // class load, not once per instance.
    if (encodedStrings[15].equalsIgnoreCase(debugProperty)) {
      System.out.println(rebuildString(scrambleChars("")));
    }
  }
  
  public Debug()
  {
    try
    {
      // Any error while parsing leaves this instance with no categories on.
      parseOptions();
    }
    catch (Exception e)
    {
      System.out.println(encodedStrings[12] + e.toString());
      options = new BitSet(12);
    }
  }
  
  public Debug(BitSet optionSet)
  {
    try
    {
      // A given BitSet is used by reference, not copied, so later changes by the caller or through
      // set and unset are shared.
      if (optionSet != null) {
        options = optionSet;
      } else {
        parseOptions();
      }
    }
    catch (Exception e)
    {
      System.out.println(encodedStrings[12] + e.toString());
      optionSet = new BitSet(12);
    }
  }
  
  public void out(int category, String message)
  {
    try
    {
      // OPTS_ALL and OPTS_OFF are switches, not categories, so nothing is printed for them.
      if (category == 1) {
        return;
      }
      if (category == 2) {
        return;
      }
      // A negative category, or one above 11 that is switched on, throws here; the catch then
      // empties options, turning off all later output of this instance.
      if (on(category))
      {
        System.out.println(categoryPrefixes[category] + message);
        System.out.flush();
      }
    }
    catch (Exception e)
    {
      System.out.println(encodedStrings[11] + e.toString());
      options = new BitSet(12);
    }
  }
  
  public void out(int category, byte[] bytes)
  {
    try
    {
      if (category == 1) {
        return;
      }
      if (category == 2) {
        return;
      }
      if (on(category)) {
        if (bytes != null)
        {
          // Bytes are shown as a hex dump from HexDumpEncoder; a null array prints a fixed note
          // instead.
          String hexString = hexEncoder.encodeBuffer(bytes);
          
          System.out.println(categoryPrefixes[category] + hexString);
          System.out.flush();
        }
        else
        {
          System.out.println(categoryPrefixes[category] + encodedStrings[35]);
          
          System.out.flush();
        }
      }
    }
    catch (Throwable e)
    {
      options = new BitSet(12);
    }
  }
  
  void dumpBytes(int category, byte[] bytes, String stringValue)
  {
    out(category, bytes);
  }
  
  public boolean on()
  {
    // True when OPTS_ALL or any single category is set; bits 0 and 2 are ignored.
    return (options.get(1)) || (options.get(3)) || 
      (options.get(4)) || (options.get(5)) || 
      (options.get(6)) || (options.get(7)) || 
      (options.get(8)) || (options.get(9)) || 
      (options.get(10)) || (options.get(11));
  }
  
  public boolean on(int category)
  {
    // OPTS_ALL enables every category, so on(OPTS_CAT_MIC) is true when only bit 1 is set.
    return (options.get(category)) || (options.get(1));
  }
  
  public void set(int category)
  {
    // Setting OPTS_OFF clears all bits rather than storing bit 2.
    if (category == 2) {
      options = new BitSet(12);
    } else {
      options.set(category);
    }
  }
  
  public void unset(int category)
  {
    if (category == 2) {
      return;
    }
    // Unsetting OPTS_ALL drops every category too, not just bit 1; unsetting OPTS_OFF does
    // nothing.
    if (category == 1) {
      options = new BitSet(12);
    } else {
      options.clear(category);
    }
  }
  
  @Override
  public String toString()
  {
    String ret = getClass().getName() + "";
    
    // With OPTS_ALL set, only one resource label is appended and the category fragments are
    // skipped.
    if (options.get(1))
    {
      PropertyResource propRes = PropertyResource.getGeneralInstance();
      
      ret = ret + propRes.getString(encodedStrings[10]) + "";
      return ret;
    }
    if (!on())
    {
      PropertyResource propRes = PropertyResource.getGeneralInstance();
      
      ret = ret + propRes.getString(encodedStrings[9]) + "";
      
      return ret;
    }
    // Fragments are appended from OPTS_CAT_APPLICATION up to OPTS_CAT_QOP, taken from
    // encodedStrings 8 down to 0.
    if (options.get(3)) {
      ret = ret + encodedStrings[8];
    }
    if (options.get(4)) {
      ret = ret + encodedStrings[7];
    }
    if (options.get(5)) {
      ret = ret + encodedStrings[6];
    }
    if (options.get(6)) {
      ret = ret + encodedStrings[5];
    }
    if (options.get(7)) {
      ret = ret + encodedStrings[4];
    }
    if (options.get(8)) {
      ret = ret + encodedStrings[3];
    }
    if (options.get(9)) {
      ret = ret + encodedStrings[2];
    }
    if (options.get(10)) {
      ret = ret + encodedStrings[1];
    }
    if (options.get(11)) {
      ret = ret + encodedStrings[0];
    }
    ret = ret + "";
    return ret;
  }
  
  private void parseOptions()
  {
    // With no property, only the application category is on.
    if (debugProperty == null)
    {
      options.set(3);
      return;
    }
    // Tokens are read left to right; the off and all tokens end parsing at once, so anything after
    // them is ignored, while bits set by earlier tokens stay unless off empties the set.
    StringTokenizer st = new StringTokenizer(debugProperty, encodedStrings[31]);
    
    while (st.hasMoreTokens())
    {
      String v = st.nextToken();
      if (v.equalsIgnoreCase(encodedStrings[34]))
      {
        options = new BitSet(12);
        return;
      }
      if (v.equalsIgnoreCase(encodedStrings[15]))
      {
        options.set(1);
        return;
      }
      // Several tokens may map to one category, and tokens that match nothing are skipped.
      if ((v.equalsIgnoreCase(encodedStrings[18])) || 
        (v.equalsIgnoreCase(encodedStrings[8]))) {
        options.set(3);
      } else if ((v.equalsIgnoreCase(encodedStrings[20])) || 
        (v.equalsIgnoreCase(encodedStrings[22]))) {
        options.set(4);
      } else if (v.equalsIgnoreCase(encodedStrings[24])) {
        options.set(9);
      } else if (v.equalsIgnoreCase(encodedStrings[26])) {
        options.set(7);
      } else if ((v.equalsIgnoreCase(encodedStrings[28])) || 
        (v.equalsIgnoreCase(encodedStrings[30]))) {
        options.set(6);
      } else if ((v.equalsIgnoreCase(encodedStrings[33])) || 
        (v.equalsIgnoreCase(encodedStrings[14]))) {
        options.set(10);
      } else if ((v.equalsIgnoreCase(encodedStrings[17])) || 
        (v.equalsIgnoreCase(encodedStrings[19])) || 
        (v.equalsIgnoreCase(encodedStrings[21])) || 
        (v.equalsIgnoreCase(encodedStrings[23]))) {
        options.set(8);
      } else if ((v.equalsIgnoreCase(encodedStrings[25])) || 
        (v.equalsIgnoreCase(encodedStrings[27])) || 
        (v.equalsIgnoreCase(encodedStrings[29])) || 
        (v.equalsIgnoreCase(encodedStrings[32]))) {
        options.set(5);
      } else if (v.equalsIgnoreCase(encodedStrings[13])) {
        options.set(11);
      } else if (v.equalsIgnoreCase(encodedStrings[16])) {
        // The help token prints the help text and ends the whole process with status 1.
        System.out.println(helpText);
        System.out.flush();
        System.exit(1);
      }
    }
    if (options.size() == 0) {
      options.set(3);
    }
  }
  
  // first decoding step: a single-character string is XOR-masked on its own
  private static char[] scrambleChars(String paramString)
  {
    char[] chars = paramString.toCharArray();
    // Only one-character strings get this extra step, an XOR with 0x6c, before rebuildString runs.
    if (chars.length == 1) {
      chars[0] ^= 0x6c;
    }
    return chars;
  }
  
  // second decoding step: XOR with a repeating five-value key, then intern
  private static String rebuildString(char[] encodedChars)
  {
    for (int j = 0; j < encodedChars.length; j++)
    {
      // Key by index mod 5: index 7 gives 7 % 5 = 2, so that char is XORed with 36.
      int c; switch (j % 5)
      {
      case 0:  c = 52;break;
      case 1:  c = 98;break;
      case 2:  c = 36;break;
      case 3:  c = 122;break;
      default: c = 108;
      }
      encodedChars[j] = (char) (encodedChars[j] ^ c);
    }
    // Interning makes equal decoded strings the same instance.
    return new String(encodedChars).intern();
  }
}
