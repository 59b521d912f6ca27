/*
 * Holds the email notification settings as two string sets: recipients, and categories written as
 * "type:status" strings. The byte constructor parses JSON in two passes. First it reads the
 * recipients array. Then it turns each true legacy notification.*.enabled flag into one or more
 * type:status entries, and copies any entries from the newer categories array. toBytes writes back
 * only the recipients and categories arrays, so a load followed by a save moves old settings into
 * the newer shape. addNotification, removeNotification and containsNotification all build their
 * key the same way, with MessageFormat "{0}:{1}". validateJSON checks a document's keys against
 * allowedKeys.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.notify.INotificationConfig;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * POJO to store LQE's EMail Notification Configuration
 */
public class NotificationConfig implements INotificationConfig
{

  // @formatter:off
  public static final String KEY_CATEGORY_LOAD                 = "loadEvt";
  /**
   * Each of these category constants is the type half of a type:status entry. The legacy flags in
   * the byte constructor expand into them, and callers pass them to addNotification.
   */
  public static final String KEY_CATEGORY_BACKUP               = "backup";
  public static final String KEY_CATEGORY_RESTORE              = "restore";
  public static final String KEY_CATEGORY_INITIALINDEX         = "initialindex";
  public static final String KEY_CATEGORY_CHANGELOG            = "changelog";
  public static final String KEY_CATEGORY_REINDEX              = "reindex";
  public static final String KEY_CATEGORY_REMOVE               = "remove";
  public static final String KEY_CATEGORY_DIAGNOSTIC             = "diagnostic";

  /**
   * KEY_RECIPIENTS and KEY_CATEGORIES are the only keys toBytes writes. The notification.*.enabled
   * flags are only read, by the byte constructor, and are still listed in allowedKeys so
   * validateJSON accepts them.
   */
  public static final String KEY_RECIPIENTS                    = "notification.recipients";
  public static final String KEY_CATEGORIES                    = "notification.categories";
  public static final String KEY_EVENT_BACKUP_SUCCESS          = "notification.backupSuccessful.enabled";
  public static final String KEY_EVENT_BACKUP_WARNINGS         = "notification.backupWarnings.enabled";
  public static final String KEY_EVENT_BACKUP_FAILED           = "notification.backupFailures.enabled";
  public static final String KEY_EVENT_LOAD_SUCCESS            = "notification.loadSuccessful.enabled";
  public static final String KEY_EVENT_LOAD_WARNINGS           = "notification.loadWarnings.enabled";
  public static final String KEY_EVENT_LOAD_FAILED             = "notification.loadFailures.enabled";
  public static final String KEY_EVENT_DATASOURCE_SUCCESS      = "notification.datasourceSuccessful.enabled";
  public static final String KEY_EVENT_DATASOURCE_WARNINGS     = "notification.datasourceWarnings.enabled";
  public static final String KEY_EVENT_DATASOURCE_FAILED       = "notification.datasourceFailures.enabled";
  public static final String KEY_EVENT_DIAGNOSTIC_WARNINGS     = "notification.diagnosticWarnings.enabled";
  // @formatter:on

  /**
   * All supported <code>JSONObject</code> keys
   */
  private static final List<String> allowedKeys = Arrays.asList(KEY_RECIPIENTS, KEY_EVENT_BACKUP_FAILED, KEY_EVENT_BACKUP_WARNINGS, KEY_EVENT_BACKUP_SUCCESS,
      KEY_EVENT_DATASOURCE_FAILED, KEY_EVENT_DATASOURCE_WARNINGS, KEY_EVENT_DATASOURCE_SUCCESS, KEY_EVENT_DIAGNOSTIC_WARNINGS, KEY_CATEGORIES, KEY_EVENT_LOAD_WARNINGS,
      KEY_EVENT_LOAD_FAILED, KEY_EVENT_LOAD_SUCCESS);

  /** Target recipients of email notifications */
  private final Set<String> recipients;

  /** Simple category names */
  private final Set<String> categories;

  /**
   * Constructs an empty NotificationConfig
   */
  public NotificationConfig()
  {
    // Both sets start empty and stay mutable inside the object. The getters hand out unmodifiable
    // views, so changes go through the add, remove, set and clear methods.
    this.recipients = new HashSet<String>();
    this.categories = new HashSet<String>();
  }

  /**
   * Constructs a notification configuration from the contents of the <code>serialized</code> byte array.
   * 
   * @param serialized
   *          A byte array containing the byte reperesentation of this configuration.
   * @throws JSONException
   *           If there is an error during parsing of the <code>serialized</code> bytes.
   */
  public NotificationConfig(byte[] serialized) throws JSONException
  {
    // A null array is rejected up front, before any parsing.
    if (serialized == null)
    {
      throw new IllegalArgumentException("serialized must not be null");
    }

    // The object is parsed straight from the bytes. Bad JSON, or a non-string element read later
    // with getString, surfaces as the declared JSONException.
    final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
    // set the recipients
    {
      this.recipients = new HashSet<String>();
      // Each element goes through addRecipient into a set, so a recipient listed twice is stored
      // once.
      JSONArray arr = json.optJSONArray(KEY_RECIPIENTS);
      for (int i = 0; i < arr.length(); i++)
      {
        String recipient = arr.getString(i);
        addRecipient(recipient);
      }
    }
    // set the categories
    {
      // The set must exist before the legacy flags are handled, because addNotification writes
      // into it.
      this.categories = new HashSet<String>();

      // parse the old categories
      if (ConfigUtil.getBoolean(json, KEY_EVENT_LOAD_SUCCESS, false))
      {
        this.addNotification(KEY_CATEGORY_LOAD, "success");
      }
      if (ConfigUtil.getBoolean(json, KEY_EVENT_LOAD_WARNINGS, false))
      {
        this.addNotification(KEY_CATEGORY_LOAD, "warnings");
      }
      if (ConfigUtil.getBoolean(json, KEY_EVENT_LOAD_FAILED, false))
      {
        this.addNotification(KEY_CATEGORY_LOAD, "failed");
      }

      // backup has entries for backup and restore
      if (ConfigUtil.getBoolean(json, KEY_EVENT_BACKUP_SUCCESS, false))
      {
        this.addNotification(KEY_CATEGORY_BACKUP, "success");
        this.addNotification(KEY_CATEGORY_RESTORE, "success");
      }
      if (ConfigUtil.getBoolean(json, KEY_EVENT_BACKUP_WARNINGS, false))
      {
        this.addNotification(KEY_CATEGORY_BACKUP, "warnings");
        this.addNotification(KEY_CATEGORY_RESTORE, "warnings");
      }
      if (ConfigUtil.getBoolean(json, KEY_EVENT_BACKUP_FAILED, false))
      {
        this.addNotification(KEY_CATEGORY_BACKUP, "failed");
        this.addNotification(KEY_CATEGORY_RESTORE, "failed");
      }

      // datasources have entries for initialindex, changelog, reindex and remove
      if (ConfigUtil.getBoolean(json, KEY_EVENT_DATASOURCE_SUCCESS, false))
      {
        this.addNotification(KEY_CATEGORY_INITIALINDEX, "success");
        this.addNotification(KEY_CATEGORY_CHANGELOG, "success");
        this.addNotification(KEY_CATEGORY_REINDEX, "success");
        this.addNotification(KEY_CATEGORY_REMOVE, "success");
      }
      if (ConfigUtil.getBoolean(json, KEY_EVENT_DATASOURCE_WARNINGS, false))
      {
        this.addNotification(KEY_CATEGORY_INITIALINDEX, "warnings");
        this.addNotification(KEY_CATEGORY_CHANGELOG, "warnings");
        this.addNotification(KEY_CATEGORY_REINDEX, "warnings");
        this.addNotification(KEY_CATEGORY_REMOVE, "warnings");
      }
      if (ConfigUtil.getBoolean(json, KEY_EVENT_DATASOURCE_FAILED, false))
      {
        this.addNotification(KEY_CATEGORY_INITIALINDEX, "failed");
        this.addNotification(KEY_CATEGORY_CHANGELOG, "failed");
        this.addNotification(KEY_CATEGORY_REINDEX, "failed");
        this.addNotification(KEY_CATEGORY_REMOVE, "failed");
      }

      // diagnostics have only entries for warnings
      if (ConfigUtil.getBoolean(json, KEY_EVENT_DIAGNOSTIC_WARNINGS, false))
      {
        this.addNotification(KEY_CATEGORY_DIAGNOSTIC, "warnings");
      }

      // set new categories
      if (json.containsKey(KEY_CATEGORIES))
      {
        JSONArray arr = json.optJSONArray(KEY_CATEGORIES);
        for (int i = 0; i < arr.length(); i++)
        {
          this.categories.add(arr.getString(i));
        }
      }
    }
  }

  @Override
  public int hashCode()
  {
    // Combines the hashes of the two sets, matching equals, which compares only those two fields.
    // A set's hash does not depend on insertion order.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.categories == null) ? 0 : this.categories.hashCode());
    result = prime * result + ((this.recipients == null) ? 0 : this.recipients.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // The exact-class check means an instance of a subclass never equals a NotificationConfig.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    // Two configs are equal when their category and recipient sets hold the same strings. It does
    // not matter whether an entry came from a legacy flag or from the categories array.
    NotificationConfig other = (NotificationConfig) obj;
    if (this.categories == null)
    {
      if (other.categories != null)
      {
        return false;
      }
    }
    else if (!this.categories.equals(other.categories))
    {
      return false;
    }
    if (this.recipients == null)
    {
      if (other.recipients != null)
      {
        return false;
      }
    }
    else if (!this.recipients.equals(other.recipients))
    {
      return false;
    }
    return true;
  }

  /**
   * Serializes the configuration to an array of bytes representing the JSON serialization of this object.
   */
  public byte[] toBytes() throws JSONException
  {
    // Only recipients and categories are written, never the legacy flags. Reading these bytes back
    // therefore goes only through the "set new categories" branch of the constructor.
    final JSONObject json = new JSONObject();

    // set the recipients
    {
      JSONArray arr = new JSONArray(recipients.size());
      for (String string : recipients)
      {
        arr.add(string);
      }
      json.put(KEY_RECIPIENTS, arr);
    }

    // set the categories
    {
      JSONArray arr = new JSONArray(recipients.size());
      for (String string : categories)
      {
        arr.add(string);
      }
      json.put(KEY_CATEGORIES, arr);
    }
    // serialize to bytes
    return json.toString(false).getBytes();
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#getRecipients()
   */
  @Override
  public Set<String> getRecipients()
  {
    // The returned view is read-only but live, so it shows later changes made through the
    // mutators.
    return Collections.unmodifiableSet(this.recipients);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#setRecipients(java.util.Set)
   */
  @Override
  public void setRecipients(Set<String> recipients)
  {
    // The set is cleared and then refilled, so this object never holds the caller's set itself.
    // Later changes to the argument are not seen here.
    this.recipients.clear();
    this.recipients.addAll(recipients);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#addRecipient(java.lang.String)
   */
  @Override
  public void addRecipient(String recipient)
  {
    // Adding a recipient that is already present leaves the set unchanged.
    this.recipients.add(recipient);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#removeRecipient(java.lang.String)
   */
  @Override
  public void removeRecipient(String recipient)
  {
    this.recipients.remove(recipient);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#containsRecipient(java.lang.String)
   */
  @Override
  public boolean containsRecipient(String recipient)
  {
    return this.recipients.contains(recipient);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#getNotifications()
   */
  @Override
  public Set<String> getNotifications()
  {
    return Collections.unmodifiableSet(this.categories);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#addNotification(java.lang.String, java.lang.String)
   */
  @Override
  public void addNotification(String type, String status)
  {
    // Both parts are checked before formatting, so a null never turns into the text "null" inside
    // a stored key.
    if (type == null)
    {
      throw new IllegalArgumentException("type must not be null");
    }
    if (status == null)
    {
      throw new IllegalArgumentException("status must not be null");
    }
    // Builds the stored key from the two parts. For example, ("backup", "failed") becomes
    // "backup:failed", the same string the legacy backupFailures flag produces.
    String category = MessageFormat.format("{0}:{1}",new Object[]{type,status});
    this.categories.add(category);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#removeNotification(java.lang.String, java.lang.String)
   */
  @Override
  public void removeNotification(String type, String status)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("type must not be null");
    }
    if (status == null)
    {
      throw new IllegalArgumentException("status must not be null");
    }
    String category = MessageFormat.format("{0}:{1}",new Object[]{type,status});
    // Removes only the exact type:status string. Any other status for the same type stays in
    // place.
    this.categories.remove(category);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#containsNotification(java.lang.String, java.lang.String)
   */
  @Override
  public boolean containsNotification(String type, String status)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("type must not be null");
    }
    if (status == null)
    {
      throw new IllegalArgumentException("status must not be null");
    }
    String category = MessageFormat.format("{0}:{1}",new Object[]{type,status});
    // The lookup uses the same key format. After the legacy diagnosticWarnings flag was read,
    // ("diagnostic", "warnings") returns true.
    return this.categories.contains(category);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.notify.INotificationConfig#clearNotifications()
   */
  @Override
  public void clearNotifications()
  {
    // Only categories are cleared; the recipients are kept.
    this.categories.clear();
  }

  // ################ ###############
  // ################ Validators ###############

  /**
   * Validates the keys of the given JSON object against the supported keys.
   * 
   * @param json
   *          The JSON object to be validated
   * @param requireAllFields
   *          Whether or not to require all properties to be present
   * @throws JSONException
   *           If there are any validation errors with any of the JSON parameters.
   */
  public static void validateJSON(JSONObject json, boolean requireAllFields) throws JSONException
  {
    // The keys allowed are the two arrays plus every legacy flag. requireAllFields is passed
    // straight through to ConfigUtil.validateJSONKeys.
    ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);
  }
}
