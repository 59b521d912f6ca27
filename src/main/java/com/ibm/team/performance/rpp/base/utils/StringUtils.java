package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.config.LocalConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared formatting helpers and fixed constants, reached through factory() so every caller uses
 * the same DecimalFormat instances.
 */
public class StringUtils {

  public DecimalFormat smallFmt   = new DecimalFormat("###,###.###");
  public DecimalFormat bigFmt  = new DecimalFormat("###,###");
  public DecimalFormat smallFmtCSV   = new DecimalFormat("######.###");
  public DecimalFormat bigFmtCSV  = new DecimalFormat("######");
  public DecimalFormat hoursFmt  = new DecimalFormat("###.##");
  public DecimalFormat ratioFormat = new DecimalFormat("######.#");
  
  public final String INDENT = "  ";
  public final String TAB = "\t";
  public final String CSV_SEP = ",";
  public final String CSV_EXT = ".csv";
  public final String DIVIDER = "#################################################\n";

  /**
   * GByteMem is binary (1024^3 = 1,073,741,824) and GByte is decimal (10^9); both still fit in an
   * int.
   */
  public final Integer GByteMem = 1024*1024*1024;
  public final Integer GByte = 1000*1000*1000;
  public final Integer Million = 1000*1000;

  /** The singleton instance of this class */
  private static StringUtils singleton = null;
  
  /** A protected constructor for the StringUtils class. */
  protected StringUtils() {
    super();
    // smallFmt always shows three decimals, so 1234.5 renders as "1,234.500".
    smallFmt.setMinimumFractionDigits(3);
    hoursFmt.setMinimumFractionDigits((2));
    // Fixing both limits at one gives exactly one decimal, so 0.1234 passed to percentage()
    // renders as "12.3%".
    ratioFormat.setMaximumFractionDigits(1);
    ratioFormat.setMinimumFractionDigits(1);
  }

  /** Return the singleton instance of this class */
  public static StringUtils factory() {
    if (singleton == null) {
      singleton = new StringUtils();
    }
    return singleton;
  }
  
  /**
   * Substitute for nulls in a string
   * @param s The string to check
   * @return The string, or "<unknown>" if it is null
   */
  public String sN(String s) {
    if (s == null) {
      return "<unknown>";
    }
    return s;
  }
  
  /**
   * Return an association <name="value">
   * 
   * @param name  The name
   * @param v The value the name is associated with
   * @return  The (name,value) association in <name="value"> format.
   */
  public String nv(String name, String v) {
    // The leading space lets attributes be chained directly: nv("a","1")+nv("b","2") gives ` a="1"
    // b="2"`. A null value appears as the text null.
    return new StringBuilder().append(" ").append(name).append("=\"").append(v).append("\"").toString();
  }
  
  public String nv(String name, Integer v) {
    return new StringBuilder().append(" ").append(name).append("=\"").append(v).append("\"").toString();
  }
  
  public String nv(String name, Double v) {
    // Doubles go through smallFmt, so 2.5 becomes "2.500".
    return new StringBuilder().append(" ").append(name).append("=\"").append(smallFmt.format(v)).append("\"").toString();
  }
  
  /**
   * The nvn forms have no leading space and end with a newline, giving one name="value" per line.
   */
  public String nvn(String name, String v) {
    return new StringBuilder().append(name).append("=\"").append(v).append("\"\n").toString();
  }
  
  public String nvn(String name, Integer v) {
    return new StringBuilder().append(name).append("=\"").append(v).append("\"\n").toString();
  }
  
  public String nvn(String name, Double v) {
    return new StringBuilder().append(name).append("=\"").append(smallFmt.format(v)).append("\"\n").toString();
  }

  
  /**
   * Join a collection of strings together with a connector.
   * 
   * @param connector The connector
   * @param strings The strings to be joined
   * @return The joined string
   */
  public String join(String connector, ArrayList<String> strings) {
    int i;
    // An empty list gives "", and a single element comes back with no connector.
    if (strings.size()<1) {
      return "";
    }
    StringBuffer buffer = new StringBuffer(strings.get(0));
    for (i=1;i<strings.size();i++) {
      buffer.append(connector+strings.get(i));
    }
    return buffer.toString();
  }
  
  /**
   * Join a collection of strings together with a connector.
   * 
   * @param connector The connector
   * @param strings The strings to be joined
   * @return The joined string
   */
  public String join(String connector, String strings[]) {
    int i;
    if (strings.length<1) {
      return "";
    }
    StringBuffer buffer = new StringBuffer(strings[0]);
    for (i=1;i<strings.length;i++) {
      buffer.append(connector+strings[i]);
    }
    return buffer.toString();
  }

  
  /**
   * Perform a regular expression match on a string, collecting the capture groups. Group index 0
   * contains the whole match. 
   * 
   * @param s        The string to be matched
   * @param re       The regular expression
   * @return  Returns an arraylist of the matched patterns.
   */
  public ArrayList<String> match(String s, String re) {
     // Only the first match is used. A group that did not take part in it is stored as null, and
     // no match at all returns null, which callers test for.
     Pattern p = Pattern.compile(re);
     Matcher m = p.matcher(s);
     if (m.find()) {
        ArrayList<String> tokens = new ArrayList<String>();
        for (int i=0; i<=m.groupCount(); i++) {   
          String str = m.group(i);
          tokens.add(str);
        }
        return tokens;
     } else return null;
  }

  public ArrayList<String> match(String s, String re, String mandatory) {
    // A plain substring test is done before the regex, and null is returned when the mandatory
    // text is absent.
    if (s.contains(mandatory)) {
      return match(s, re);
    } else {
      return null;
    }
  }

  
  
  /**
   * Reindent text block.  Each line is counted as a line or text terminated with \n.
   * Each line is prefixed with indent without removing any existing indent.
   * 
   * @param a The block to be indented. 
   * @param indent An indent
   * @return  The reindented block
   */
  public String reindent(String a, String indent) {
    StringBuffer buffer = new StringBuffer();
    // split drops trailing empty strings, so blank lines at the end of the block are lost. Every
    // kept line gets its own newline, and "" yields just indent plus newline.
    String lines[] = a.split("\n");
    for (int i=0;i<lines.length;i++) {
      buffer.append(indent+lines[i]+"\n");
    }
    return buffer.toString();
  }
  
  
  /**
   * Render the content in a standard XML manner <tag attributes>body</tag>
   * 
   * @param tag       The tag name
   * @param attribs   The attributes as a (name="value") set
   * @param body      The data block. The rows in the block will be reindented according to indent.
   * @param indent    The indent to be added to each row.
   * @return  String The XML element.
   */
  public String tagify(String tag, String attribs, String body, String indent) {
    String result = new String();
    String attr = attribs;
    // Ensures exactly one space between tag and attributes, and an empty attribs gives "<tag>".
    // Only the closing tag gets the indent.
    if (attribs.length()>0 && !attr.substring(0,1).equals(" ")) {
      attr = " "+attr;
    }
    result = "<"+tag+attr+">\n"+reindent(body, indent)+indent+"</"+tag+">\n";
    return result;
  }
  
  
  /**
   * Render the content in a standard XML manner <tag attributes/>. This function terminates with a nl so that it may be
   * used to render regular lines
   * 
   * @param tag       The tag name
   * @param attribs   The attributes formatted as (name="value") elements
   * @return  String  The XML element.
   */
  public String tagify(String tag, String attribs) {
    return tagifyNoNL(tag, attribs)+"\n";
  }

  
  /**
   * Render the content in a standard XML manner <tag attributes/>. This version is used to render lines within a list
   * of fixed line for presentation.
   * 
   * @param tag       The tag name
   * @param attribs   The attributes formatted as (name="value") elements
   * @return  String  The XML element.
   */
  public String tagifyNoNL(String tag, String attribs) {
    String result = new String();
    String attr = attribs;
    if (attribs.length()>0 && !attr.substring(0,1).equals(" ")) {
      attr = " "+attr;
    }
    result = "<"+tag+attr+"/>";
    return result;
  }
  

  /**
   * Retrieve the name of the file without the path or the extension.
   * 
   * @param filename  A filename
   * @return A filename stripped of any path and  extension.
   */
  public String fileNameOnly(String filename) {
    File file = new File(filename);
    String s = file.getName();
    // Cuts at the first dot, so "a.b.txt" gives "a". A leading dot (c == 0) keeps the whole name,
    // so ".profile" stays ".profile".
    int c = s.indexOf(".");
    if (c>0) {
      return s.substring(0, c );
    } else {
      return s;
    }
  }
  
  
  /**
   * Returns the tag under the key "tag" and each name="value" under its name. An attribute named
   * tag overwrites that entry.
   */
  public TreeMap<String,String> parseSimpleXMLstring(String in, String reqd[]) throws Exception {
    TreeMap<String,String> results = new TreeMap<String,String>();
    ArrayList<String> tokens = new ArrayList<String>();

    // Parse out the bits
    if ((tokens=match(in,"<(\\S*)(.*)/>"))!=null) {
      results.put("tag", tokens.get(1));
      // The lazy .*? stops at the first closing quote, so a value cannot contain a double quote.
      Pattern p = Pattern.compile("\\s*(\\S*)=\\\"(.*?)\\\"");
      Matcher m = p.matcher(tokens.get(2));
      // Each search resumes where the previous match ended, so each attribute is read once.
      for(int start = 0; m.find(start); start=m.end()) {
        String name = m.group(1);
        String value = m.group(2);
        results.put(name, value);
      }
    }

    // Check we got everything we need.
    if (reqd!=null) {
      for ( int i=0; i<reqd.length; i++) {
        String name = reqd[i];
        if (results.get(name)==null) {
          throw new Exception(new StringBuilder().append("Input line missing field: ").append(name).append("\n")
                  .append(INDENT).append(in).toString());
        }
      }
    }

    return results;
  }

  
  
  
  /**
   * Ask a yes/no question
   * @param question
   * @return The response
   * @throws IOException
   */
  public boolean askYesNoQuestion(String question) throws IOException {
    System.err.println(question+"(y/n): ");
    byte buff[] = new byte[80];
    // One read of at most 80 bytes, and only the first byte counts. End of stream (-1) or any
    // other answer means no.
    int len = System.in.read(buff);
    if (len>0 && (buff[0]=='y' ||  buff[0]=='Y')) {
      return true;
    }
    return false;
  }

  /**
   * A shortcut for combining file names.
   * @param dir
   * @param file
   * @return the combined file and path.
   */
  public String fn(String dir, String file) {
    // No separator is removed, so "dir/" and "f" give "dir//f".
    return dir+File.separator+file;
  }
  
  
  /**
   * Convert a ratio to a percentage.
   */
  public String percentage(Double ratio) {
    return ratioFormat.format(ratio*100)+"%";
  }

  
  /**
   * Local time zone. The month is not padded, the day, year, hour and minute have at least two
   * digits, and seconds are dropped.
   */
  public String timestamp(long ts) {
    String months[] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    DecimalFormat fmt2 = new DecimalFormat("##");
    fmt2.setMinimumIntegerDigits(2);
    Calendar cs = Calendar.getInstance();
    cs.setTimeInMillis(ts);
    Integer yy = cs.get(Calendar.YEAR);
    String mm = months[new Integer(cs.get(Calendar.MONTH)).intValue()];
    Integer mon = cs.get(Calendar.MONTH)+1;
    Integer dd = cs.get(Calendar.DAY_OF_MONTH);
    Integer hh = cs.get(Calendar.HOUR_OF_DAY);
    Integer mins = cs.get(Calendar.MINUTE);
    Integer ss = cs.get(Calendar.SECOND);
    String name = mon+"/"+fmt2.format(dd)+"/"+fmt2.format(yy)+" "+fmt2.format(hh)+":"+fmt2.format(mins);
    return name;
  } 
  
  
  /**
   * The result is milliseconds. For example "90m" gives 5,400,000, "2h" gives 7,200,000 and a bare
   * "30" is read as seconds, giving 30,000. Suffixes are lower case only, and the numeric part
   * must parse as an int or NumberFormatException is thrown.
   */
  public long timeDuration(String arg) throws NumberFormatException {
    long timeSeconds=0;
    if (arg.endsWith("m")||arg.endsWith("h")||arg.endsWith("d")) {
      int mPosition= arg.length()-1;
      long minutes=0;
      if (arg.endsWith("m")) {
        minutes=Integer.parseInt(arg.substring(0,mPosition));
      } else if (arg.endsWith("h")) {
        minutes=60*Integer.parseInt(arg.substring(0,mPosition));
      } else { // "d" the only other option
        minutes=24*60*Integer.parseInt(arg.substring(0,mPosition));
      }
      timeSeconds = minutes*60*1000;
    } else {
      timeSeconds = 1000*new Long(arg).longValue();
    }
    return timeSeconds;
  }
  
 
  public String dateStamp() {
    return dateStamp(new Date());
  }

  
  public String dateStamp(Date date) {
    // dateStamp and parseDateStamp share this pattern, so a stamp parses back to the same Date. A
    // new formatter is made on every call.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SSS");
    String dateString = sdf.format(date);
    return dateString;
  }
  
  
  public Date parseDateStamp(String input) throws ParseException {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SSS");
    Date result = sdf.parse(input);
    return result;
  }
  
  

  public String formatHost(String name) throws Exception {
    String appTag = Configuration.getString("PATH_ENDING");
    String defaultPort = "9443";
    String url = null;
    if ( !name.startsWith("https://")) {
      name = "https://"+name;
    }
    if ((match(name,"https://(\\S+):(\\d+)/(\\S+)$","https:"))!=null){ /// Test whether full URL to start with, as port numbers may occur.
      url = name;
    } else if ((match(name,"https://(\\S+):(\\d+)$","https:"))!=null) { // port but no app
      url = name+"/"+appTag;
    } else if ((match(name,"https://(\\S+)/(\\S+)$","https:"))!=null) { // may not have port
      url = name;
    } else { // add port and app defaults
      url = name+":"+defaultPort+"/"+appTag;
    }
    return url;
  }

  
  /**
   * Splits text into lines at "\n" only, so a carriage return stays inside its line. A final
   * "\n" ends the last line rather than starting an empty one; empty text gives no lines.
   */
  public static ArrayList<String> convertStringToArrayListString(String text) {
    ArrayList<String> lines = new ArrayList<String>();
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      lines.add(text.substring(start, end));
      start = end + 1;
    }
    return lines;
  }

  /**
   * Describes where two texts differ, one line per differing character position (its index and
   * both characters), stopping after maxDiffs of them, then a line with both lengths when those
   * differ. Empty when the texts are equal.
   */
  public static String compareStrings(String first, String second, int maxDiffs) {
    StringBuffer diffs = new StringBuffer();
    int common = Math.min(first.length(), second.length());
    int found = 0;
    for (int i = 0; i < common && found < maxDiffs; i++) {
      if (first.charAt(i) != second.charAt(i)) {
        diffs.append("Character " + i + ": " + (int) first.charAt(i) + " vs " + (int) second.charAt(i) + "\n");
        found++;
      }
    }
    if (first.length() != second.length()) {
      diffs.append("Lengths: " + first.length() + " vs " + second.length() + "\n");
    }
    return diffs.toString();
  }

  /**
   * Describes where two line lists differ, one entry per differing line (its index and both
   * lines), stopping after maxDiffs of them, then a line with both line counts when those
   * differ. Empty when the lists are equal.
   */
  public static String compareArrayListStrings(ArrayList<String> first, ArrayList<String> second, int maxDiffs) {
    StringBuffer diffs = new StringBuffer();
    int common = Math.min(first.size(), second.size());
    int found = 0;
    for (int i = 0; i < common && found < maxDiffs; i++) {
      if (!first.get(i).equals(second.get(i))) {
        diffs.append("Line " + i + ":\n< " + first.get(i) + "\n> " + second.get(i) + "\n");
        found++;
      }
    }
    if (first.size() != second.size()) {
      diffs.append("Line counts: " + first.size() + " vs " + second.size() + "\n");
    }
    return diffs.toString();
  }

  /**
   * Prints the result for each of the seven input shapes formatHost handles.
   */
  private void testFormatHost() {
    try {
      System.out.println("1. Try <host> "+formatHost("host"));
      System.out.println("2. Try https:/<host> "+formatHost("https://host"));
      System.out.println("3. Try <host>:port "+formatHost("host:9443"));
      System.out.println("4. Try https:/<host>:port "+formatHost("https://host:9443"));
      System.out.println("5. Try <host>:port/app "+formatHost("host:9443/app"));
      System.out.println("6. Try https:/<host>:port/app "+formatHost("https://host:9443/app"));
      System.out.println("7. Try https:/<host>/app "+formatHost("https://host/app"));
    } catch (Exception e) {
      System.out.println("Exception: "+e.getMessage());
    }
  }
  
  
  public static void main(String args[]) {   
    // Configuration must be initialized before formatHost reads PATH_ENDING.
    BaseConfiguration.initialize(LocalConfiguration.class,false);
    StringUtils su = StringUtils.factory();
    su.testFormatHost();
  }

}
