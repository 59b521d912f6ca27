package com.ibm.rdm.fronting.server.common;

import com.ibm.rdm.fronting.server.common.util.SecurityUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpMessage;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHeaderValueParser;

/**
 * Enumeration of common HTTP content type MIME types.
 * Supports equality comparison based either on enum or mime type string and a
 * reverse lookup (to get an enum value from a mime type string).
 */
public enum HttpContentTypes implements HttpContentType
{
  Any("*/*"),
  
  // XML types
  ApplicationXml("application/xml"),
  ApplicationOctet("application/octet-stream"),
  
  // JFS types
  Comment("application/x-com.ibm.rdm.comment+xml"),
  CommentsFeed("x-com.ibm.rdm.commentfeed/rdf+xml"),
  GZip("application/x-gzip"),
  HTML("text/html"),
  Jar ("application/java-archive"),
  JazzCompactRendering("application/x-jazz-compact-rendering"),
  OslcCompactrendering("application/x-oslc-compact+xml"),
  OslcDiscServiceProviderCatalog("application/x-oslc-disc-service-provider-catalog+xml"),
  OslcRmServiceDescription("application/x-oslc-rm-service-description+xml"),

  //Rdf Media Types
  OslcRmRequirement("application/x-oslc-rdm-requirement+xml"),
  OslcRmRequirementCollection("application/x-oslc-rdm-requirement-collection+xml"),
  
  // RRC resource media types
  OslcRm10ServiceDescription("application/x-oslc-rm-service-description-1.0+xml"),
  OslcRm10Requirement("application/x-oslc-rm-requirement-1.0+xml"),
  OslcRm10RequirementCollection("application/x-oslc-rm-requirement-collection-1.0+xml"), 
  /**
   * The string carries a parameter, but fromString drops parameters before matching, so fromString
   * never returns this constant. "application/sparql-query;charset=UTF-8" becomes an extended type
   * named "application/sparql-query". Only resolveType, given the exact full string, returns
   * SparqlUtf8.
   */
  SparqlUtf8("application/sparql-query;charset=UTF-8"),
  RdfXml("application/rdf+xml"),
  Json("application/json"),
  RRCActor("application/x-com.ibm.rdm.ba.actor+xml"),
  RRCBaseline("application/x-com.ibm.rdm.baseline+xml"),
  RRCCollection("x-com.ibm.rdm.collection/rdf+xml"),
  RRCBusinessProcessDiagram("application/x-com.ibm.rdm.ba.process+xml"),
  /**
   * Lookups scan values() in declaration order, so fromString and resolveType for this string
   * always return RRCBusinessProcessDiagram.
   */
  RRCSimpleFlowDiagram("application/x-com.ibm.rdm.ba.process+xml"), // same mime type as RRCBusinessProcessDiagram
  RRCFolder("application/x-com.ibm.rdm.folder+xml"),
  RRCFolders("application/x-com.ibm.rdm.folders+xml"),
  /**
   * Same string as Comment, which is declared earlier, so lookups by string return Comment and
   * never RRCComment.
   */
  RRCComment("application/x-com.ibm.rdm.comment+xml"),
  RRCComments("application/x-com.ibm.rdm.comments+xml"),
  RRCGlossary("application/x-com.ibm.rdm.ba.glossary+xml"),
  RRCPart("application/x-com.ibm.sid.part+xml"),
  RRCParticipantResult("x-com.ibm.rdm.review.result/rdf+xml"),
  RRCRequirement("application/x-com.ibm.rdm.requirement+xml"),
  RRCReview("x-com.ibm.rdm.review/rdf+xml"),
  RRCRichText("application/x-com.ibm.rdm.richtext+xml"),
  RRCSavedFilter("x-com.ibm.rdm.saved-filter/rdf+xml"),
  RRCScreenFlow("application/x-com.ibm.sid.screenFlow+xml"),
  RRCSketch("application/x-com.ibm.sid.sketch+xml"),
  RRCStoryboard("application/x-com.ibm.sid.storyboard+xml"),
  RRCTagCount("application/x-com.ibm.rdm.tag.count+xml"),
  RRCTags("application/x-com.ibm.rdm.tags+xml"),
  RRCTerm("application/x-com.ibm.rdm.ba.term+xml"),
  RMType("x-com.ibm.rm.type/rdf+xml"),
  RRCUseCase("application/x-com.ibm.rdm.ba.usecase+xml"),
  RRCUseCaseDiagram("application/x-com.ibm.rdm.ba.usecase.diagram+xml"),
  RRCWrapperResource("x-com.ibm.rdm.reference/rdf+xml"),

  ModuleStructureCache("x-com.ibm.rdm.module.structure/octet-stream"),
  
  TextJson("text/json"),
  
  // Text types
  TextPlain("text/plain"),
  TextCsv("text/csv"),
  textHtml("text/xml"),

  //Form types
  WWWFormUtf8("application/x-www-form-urlencoded;charset=UTF-8"),
  /**
   * fromString("application/x-www-form-urlencoded;charset=UTF-8") strips the parameter and returns
   * this constant, not WWWFormUtf8.
   */
  FormURLEncoded("application/x-www-form-urlencoded"),
  WWWMultipartForm("multipart/form-data"),
  MultipartHttp("multipart/http"),

  // Common XML
  XAML("application/xaml+xml"),
  XHTML("application/xhtml+xml"),
  AtomXml("application/atom+xml"),
  
  // MS Types
  MSExcel("application/vnd.ms-excel"),
  MSExcelX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
  MSPowerPoint("application/vnd.ms-powerpoint"),
  MSPowerPointx("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
  MSWord("application/msword"),
  MSWordX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
  /**
   * Same string as MSWord, so lookups by string return MSWord.
   */
  MSRTF("application/msword"),
  
  
  // OO Types
  OOPresentation("application/vnd.oasis.opendocument.presentation"),
  OOSpreadsheet("application/vnd.oasis.opendocument.spreadsheet"),
  OODocument("application/vnd.oasis.opendocument.text"),

  // Image types
  BMP("image/bmp","image"),
  EMF("image/x-emf","image"),
  GIF("image/gif","image"),
  ICO("image/x-icon","image"),
  JPEG("image/jpeg","image"),
  PICT("image/x-pict","image"),
  PNG("image/png","image"),
  WMF("image/x-wmf","image"),

  // zip
  ApplicationZip("application/zip"),

  // text
  ApplicationText("application/text"),

  // text
  TextJavascript("text/javascript"),

  // Visio
  ApplicationVisio("application/vnd.visio");
  
  private final String mimeTypeString;
  /**
   * Only the image constants set a group. All others hold "" (never null), so asking for group ""
   * selects every ungrouped constant.
   */
  private final String mimeTypeGroup;
  
  private HttpContentTypes(String mimeTypeString){
    this.mimeTypeString=mimeTypeString;
    this.mimeTypeGroup="";
  }
  
  private HttpContentTypes(String mimeTypeString,String mimeTypeGroup){
      this.mimeTypeString=mimeTypeString;
      this.mimeTypeGroup=mimeTypeGroup;
  }

  /**
   * This overloads equals rather than overriding Object.equals, which Enum makes final, so
   * collections still compare constants by identity. Constants that share a string, such as MSWord
   * and MSRTF, are equal here. So is an extended type with the same string.
   */
  public boolean equals(HttpContentType type) {
    if(type == null){
      return false;
    }
    if(this==type){
      return true;
    }
    return getMimeType().equals(type.getMimeType());
    
  }
  
  /**
   * The MIME type String
   * 
   * @return the MIME type string
   */
  @Override
  public String getMimeType() {
    return this.mimeTypeString;
  }  
  
  public String getMimeTypeGroup() {
    return this.mimeTypeGroup;
  }

  // cache of content types that have no matching enum constant
  private static Map<String,HttpContentType> extended = new HashMap<String,HttpContentType>();
  
  /**
   * Parses the constant's own string as a header value and looks up the bare type. SparqlUtf8
   * yields an extended "application/sparql-query" and WWWFormUtf8 yields FormURLEncoded. Returns
   * null if parsing gives no element.
   */
  public HttpContentType stripHeaderParams() {
    BasicHeader header = new BasicHeader("Content-Type", SecurityUtil.sanitizeHeader(getMimeType()));
    HeaderElement[] elems = header.getElements();
    if(elems.length == 0)
      return null;
    return HttpContentTypes.fromString(elems[0].getName());
  }

  @Override
  public String toString() {
    // For example "Json [application/json]".
    return super.toString() + " [" + getMimeType() + "]";
  }

  /**
   * Parse an HttpMessage and return the HttpContentType identified by its 'Content-Type' header if present.
   * 
   * @param msg
   *        The HttpMessage instance. May be null.
   * @return An HttpContentType instance if a 'Content-Type' header is present on the msg instance, null otherwise.
   */
  public static HttpContentType fromHttpMessage(HttpMessage msg) {
    if(msg == null)
      return null;
    Header[] headers = msg.getHeaders("Content-Type");
    
    if(headers == null || headers.length == 0)
      return null;
    
    // Several Content-Type headers are joined with ", ". fromString parses only the first element,
    // so the first header's type wins: "text/plain, application/json" gives TextPlain.
    String val = getHeaderValue(headers);
    
    return HttpContentTypes.fromString(val);
  }
  
  /**
   * Return the value of the specified header element or "" if not available.
   * If there are multiple headers of the same type, the values are joined with ", ".
   * 
   * @param headers The list of headers
   * 
   * @return
   *    The value of the element or "" if there was no value.
   */    
  private static String getHeaderValue(Header[] headers) {

    if (headers == null || headers.length == 0)
      return "";

    // A single value is returned untrimmed; the parser in fromString ignores surrounding
    // whitespace.
    if (headers.length == 1) {
      String val = headers[0].getValue();
      return (val !=null) ? val : "";
    }

    StringBuffer buf = new StringBuffer();
    boolean first = true;
    for (Header header : headers) {
      String val = header.getValue();
      if(val!=null){
        // Trimming and removing a trailing comma stops the join producing an empty element such as
        // "a, , b". Null values are skipped without adding a separator.
        val= val.trim();
        if(val.endsWith(","))
          val = val.substring(0,val.length()-1);
        if (!first) {
          buf.append(", ");
        } else 
          first = false;
        buf.append(val);
      }
    }

    return buf.toString();
  }
  
  /**
   * Given an http mime type return an HttpContentType.
   * The Mime Type may specify parameters (e.g., text/xml; charset=UTF-8) if desired.
   * 
   * @param mimeTypeLiteral
   *        The complete mime type.
   * @return
   *        Null if the mime type string in not passed in otherwise an instance 
   *        of HttpContentType will be returned.
   */
  public static HttpContentType fromString(String mimeTypeLiteral) {
    // A null or blank input returns null and never creates an extended type.
    if (mimeTypeLiteral == null || mimeTypeLiteral.trim().length() == 0)
      return null;
    
    // Parameters such as "; charset=UTF-8" are discarded. Matching on the name is case-sensitive,
    // so "Application/JSON" becomes an extended type.
    HeaderElement elem = BasicHeaderValueParser.parseHeaderElement(mimeTypeLiteral, null);
    final String val = elem.getName();
    for (HttpContentTypes httpContentTypes : HttpContentTypes.values()) {
      if (val.equals(httpContentTypes.getMimeType())){
        return httpContentTypes;
      }
    }

    // look in the extended list
    synchronized(extended) {
      // Guarded by the map's own lock. Each distinct unknown name gets exactly one instance, so
      // later calls return the same object. Entries are never removed, so every new name adds one
      // for the life of the class.
      HttpContentType type=extended.get(val);
      if (type == null) {
        type = new HttpContentType() {
        
          @Override
          public String getMimeType() {
            return val;
          }
          
          // val is already free of parameters, so there is nothing to strip.
          public HttpContentType stripHeaderParams() {
            return this;
          }

          @Override
          public String toString() {
            return "Extended HttpContentType [" + getMimeType() + "]";
          }
        };
        extended.put(val, type);
      }
      
      return type;
    }
  }
  
  /**
   * With no arguments the result is empty. Matching uses String.equals on the group.
   */
  public static Set<HttpContentTypes> getMimeTypesFromGroup(String... type) {
    Set<HttpContentTypes> mimeTypes = new HashSet<HttpContentTypes>();
    List<String> requestedTypes = Arrays.asList(type);
    
    for (HttpContentTypes mimeType : HttpContentTypes.values()) {
      if(requestedTypes.contains(mimeType.getMimeTypeGroup())){
        mimeTypes.add(mimeType);
      }
    }
    
    return mimeTypes;
  }
  
  /**
   * Exact, case-sensitive match on the full string, with no trimming or parameter stripping. Null
   * or unknown input returns null, and no extended type is created.
   */
  public static HttpContentTypes resolveType(String type) {
    for (HttpContentTypes mimeType : HttpContentTypes.values()) {
      if(mimeType.getMimeType().equals(type)){
        return mimeType;
      }
    }
    return null;
  }

  /**
   * A string with no exact constant resolves to null and so gives false.
   */
  public static boolean existsInGroup(String mimeType, String... group) {
    return existsInGroup(resolveType(mimeType), group);
  }

  public static boolean existsInGroup(HttpContentTypes mimeType, String... group) {
    if (mimeType == null)
      return false;

    Set<HttpContentTypes> mimeTypes = getMimeTypesFromGroup(group);
    return mimeTypes.contains(mimeType);
  }
}
