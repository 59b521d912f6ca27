/*
 * Holds the names, prefixes and header keys used to build and read ClearQuest unique ids,
 * attachment and user properties, and interop messages. It also keeps one shared static map from a
 * project area item id to the ClearQuest attachment field name. The map is created lazily on first
 * read or write, emptied by reset, and queried by value or by key. A debug print helper joins its
 * arguments onto one standard-output line.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.HashMap;
import java.util.Map;

/**
 * CQ specific definition for constants
 */

public class CQInteropConstants {
  
  public static final String cqTypeNamePrefix = "com.ibm.rational.clearquest."; //$NON-NLS-1$
  public static final String cqDefectType = cqTypeNamePrefix + "Defect"; //$NON-NLS-1$
  public static final String cqRecordLocationType = "cq-record"; //$NON-NLS-1$
  /**
   * The record type name follows this prefix up to the next slash; the parser turns
   * "CQ:repo/cq-record:Defect/12" into "Defect".
   */
  public static final String uniqueId700Prefix = "CQ:repo/cq-record:";//$NON-NLS-1$
  
  /**
   * Resolves to "CQ:cq.repo.cq-record:", the older form the parser reads as the text between the
   * second colon and the first slash.
   */
  public static final String uniqueIdPrefix = "CQ:cq.repo." + cqRecordLocationType + ":"; //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Matched by contains rather than as a prefix, so any unique id holding this text anywhere is
   * treated as a user.
   */
  public static final String userUniqueIdPrefix = "CQ:cq.user"; //$NON-NLS-1$
  
  
  public static final String userFriendlyUniqueIdPrefix = "CQ:cq.record:"; //$NON-NLS-1$

  
  public static final String PENDING_PROTOCOL = "pending:"; //$NON-NLS-1$
  public static final String PENDING_PROTOCOL_NAME = "pending"; //$NON-NLS-1$
  
  // attachment support
  public static final String INPUTSTREAM_PROPERTY = "INPUTSTREAM_PROPERTY";
  public static final String DESCRIPTION_PROPERTY = "description";
  public static final String FILE_NAME_PROPERTY = "file-name";
  public static final String ATTACHMENT_TYPE_NAME = "attachments";
  
  /**
   * Stays null until the first get or put, and becomes null again after a reset.
   */
  private static Map<String, String> fCqAttachmentFieldNamesMap;
  
  /**
   * Creating an empty map on first use lets the lookup and membership checks return null or false
   * before any put, instead of failing on a null field.
   */
  private static Map<String, String> getCQAttachmentFieldNameMap() {
    if (fCqAttachmentFieldNamesMap == null)
      fCqAttachmentFieldNamesMap = new HashMap<String, String>();
    return fCqAttachmentFieldNamesMap;
  }
  /**
   * Reads the field directly so the check does not create the map; it is false both when the map
   * is null and when it is empty.
   */
  public static boolean hasNonEmptyCQAttachmentFieldNameMap() {
    if (fCqAttachmentFieldNamesMap != null && !fCqAttachmentFieldNamesMap.isEmpty())
      return true;
    else
      return false;
  }
  /**
   * Drops every entry at once; the next access builds a fresh empty map.
   */
  public static void resetCQAttachmentFieldNameMap() {
    fCqAttachmentFieldNamesMap = null;
  }
  /**
   * A second put for the same item id replaces the earlier field name.
   */
  public static synchronized void putCQtAttachmentFieldName(String paItemId, String cqAttachmentFieldName) {
    getCQAttachmentFieldNameMap().put(paItemId, cqAttachmentFieldName);
  }
  public static final String WORKITEM_ATTACHMENT_FIELD_NAME = "Attachments";
  
  //users
  public static final String USER_TYPE_NAME = "users";
  public static final String LOGIN_NAME_PROPERTY = "login_name";
  public static final String FULL_NAME_PROPERTY = "fullname";

  // Interop Property Names
  public static final String INTEROP_OPERATION_CONTENT_TYPE = "InteropOperation";    //$NON-NLS-1$ Interop Manager Headers
  public static final String ATTACHMENT_CONTENT_TYPE             = "Attachment";              //$NON-NLS-1$
  
  public static final String PARENT_OBJECT_URI                   = "ParentObjectURI";         //$NON-NLS-1$
  public static final String PROJECT_AREA_ID                     = "ProjectAreaId";           //$NON-NLS-1$ 
  public static final String EXTERNAL_REPOSITORY_URI             = "ExternalRepositoryURI";   //$NON-NLS-1$
  public static final String CONTENT_IDENTIFIER                  = "ContentIdentifier";       //$NON-NLS-1$
  public static final String ATTACHMENT_FIELD_NAME_HEADER        = "AttachmentFieldName";     //$NON-NLS-1$
  public static final String ATTACHMENT_FILE_NAME                = "AttachmentFileName";      //$NON-NLS-1$
  
  public static final String CONTENT_PROPERTY                    = "Content";                 //$NON-NLS-1$
  
  // Gateway Request Types
  public static final String GATEWAY_REQUEST_TYPE_HEADER         = "GatewayRequestType";     //$NON-NLS-1$  
  public static final String SYNC_RULE_EDITOR_REQUEST            = "SyncRuleEditorRequest";    //$NON-NLS-1$
  public static final String RETRIEVE_REQUEST                    = "RetrieveRequest";              //$NON-NLS-1$
    
  public static final String MODIFIED_BY_PROPERTY = "modifiedBy"; //$NON-NLS-1$


  public static final String CATEGORY_PATH_SEPARATOR = "/"; //$NON-NLS-1$
  public static final String DOT_NOTATION = "."; //$NON-NLS-1$
  public static final String EMPTY_STRING = new String();
  
  public final static String UTF8 = "UTF-8";
  
  // enumerated values
  public final static String XML = "xml";
  public final static String HTTPS = "https";
  public final static String HTTP = "http";
  public final static String TEXT = "text";
  
  public static final String CQ_LOCATION_PREFIX = "CQ:";
  public static final String SLASH = "/";
  public static final String BACKSLASH = "\\";

  
  /**
   * Arguments are appended with no separator; a null argument prints as "null".
   */
  public static void print(Object ... args) {
    StringBuilder b = new StringBuilder();
    for (Object o : args) b.append(o);
    System.out.println(b.toString());
  }

  /**
   * Searches the values, not the keys, so it is true if any item id is mapped to this name. Each
   * call scans the whole map.
   */
  public static boolean isCQAttachmentFieldName(String aName) {
    return getCQAttachmentFieldNameMap().containsValue(aName);
  }

  /**
   * Returns null when no field name was stored for this item id.
   */
  public static String lookupCQAttachmentFieldName(String paItemId) {
    
    return getCQAttachmentFieldNameMap().get(paItemId);
  }
  
  

}
