/*
 * Implements a user-to-role map read from CSV text supplied by a ReaderProvider, where each row
 * holds a user id and a semicolon-separated role list that may be wrapped in brackets. Every
 * lookup goes through loadCache, which compares the provider's current state id with the id the
 * cached map was built for. When they differ it reparses the whole input, so changes to the source
 * show up on the next query. With ignoreCase, user ids are lowercased both when loading and when
 * looking up.
 */
package com.ibm.team.repository.localgroups.realm;

import au.com.bytecode.opencsv.CSVReader;

import com.ibm.team.repository.localgroups.IUserRoleMap;
import com.ibm.team.repository.localgroups.UserRoleException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RoleMappingFile implements IUserRoleMap {

  /**
   * Guards cacheId and userIdToRoleCache together so a reader never pairs one state id with a map
   * built for another.
   */
  private final Object lock = new Object();

  /**
   * Starts at 0 with a null map, so the first call to loadCache always parses.
   */
  private long cacheId;
  private Map<String, Set<String>> userIdToRoleCache;
  boolean ignoreCase;

  private final ReaderProvider readerProvider;

  public RoleMappingFile(ReaderProvider readerProvider, boolean ignoreCase) {
    this.readerProvider = readerProvider;
    this.ignoreCase = ignoreCase;
  }

  public RoleMappingFile(ReaderProvider readerProvider) {
    this.readerProvider = readerProvider;
    this.ignoreCase = false;
  }

  /**
   * @return true if this map should ignore case in user names
   */
  protected boolean ignoreCase() {
    return ignoreCase;
  }

  /**
   * Returns the map only if it was built for state id cId; on a mismatch it also drops the stale
   * map.
   */
  private Map<String, Set<String>> getUserIdToRoleCache(long cId) {
    synchronized (lock) {
      if (cacheId != cId) {
        userIdToRoleCache = null;
      }
      return userIdToRoleCache;
    }
  }

  private void setUserIdToRoleCache(long cacheId, Map<String, Set<String>> cache) {
    synchronized (lock) {
      this.cacheId = cacheId;
      this.userIdToRoleCache = cache;
    }
  }

  /**
   * Parsing runs outside the lock, so callers that see a changed id at the same time may each
   * parse; the last one to store wins, and each caller still gets a complete map.
   */
  private Map<String, Set<String>> loadCache() throws UserRoleException {
    long id;
    try {
      id = readerProvider.getStateId();
    } catch (IOException e) {
      throw new UserRoleException("The state id of the role reader failed to be calculated.", e);
    }
    Map<String, Set<String>> cache = getUserIdToRoleCache(id);
    if (cache == null) {
      final Map<String, Set<String>> newCache = new HashMap<String, Set<String>>();
      parseFile(new UserCallback() {
        @Override
        public void handleUser(String userId, Set<String> roles) throws UserRoleException {
          // Rows for the same user merge into one set, as do ids differing only in case when
          // ignoreCase is set; rows alice,admin and Alice,dev give alice mapped to {admin, dev}.
          if (ignoreCase()) {
            userId = userId.toLowerCase(Locale.ROOT);
          }
          Set<String> cachedRoles = newCache.get(userId);
          if (cachedRoles == null) {
            cachedRoles = new HashSet<String>(4);
            newCache.put(userId, cachedRoles);
          }
          cachedRoles.addAll(roles);
        }
      });
      setUserIdToRoleCache(id, newCache);
      cache = newCache;
    }
    return cache;
  }

  @Override
  public Set<String> getRolesForUser(String targetUserId) throws UserRoleException {
    // Must lowercase the same way as the keys built in loadCache, or case-insensitive lookups
    // would miss.
    if (ignoreCase) {
      targetUserId = targetUserId.toLowerCase(Locale.ROOT);
    }
    Map<String, Set<String>> loadCache = loadCache();
    Set<String> cachedRoles = loadCache.get(targetUserId);
    if (cachedRoles != null) {
      // Returns a copy so callers cannot alter the shared cache; an unknown user gets a new empty
      // set.
      return new HashSet<String>(cachedRoles);
    }
    return new HashSet<String>(0);
  }

  /* (non-Javadoc)
   * This implementation does a linear scan of the role/user map so may be incredibly slow if
   * the role map is long.
   */
  public Set<String> getUsersInRole(String role) throws UserRoleException {
    Map<String, Set<String>> loadCache = loadCache();
    Set<String> users = new HashSet<String>();
    // The ids returned are cache keys, so they come back lowercased when ignoreCase is set.
    for (Map.Entry<String, Set<String>> entry : loadCache.entrySet()) {
      if (entry.getValue().contains(role)) {
        users.add(entry.getKey());
      }
    }
    return users;
  }

  private void parseFile(UserCallback callback) throws UserRoleException {
    try {
      Reader reader = readerProvider.getReader();
      try {
        CSVReader csvReader = new CSVReader(reader);
        try {
          String[] row;
          while ((row = csvReader.readNext()) != null) {
            // Rows with fewer than two columns are skipped, and any columns after the second are
            // ignored.
            if (row.length >= 2) {
              String userId = row[0];
              String rolesString = row[1];
              Set<String> roles = parseRolesString(rolesString);
              callback.handleUser(userId, roles);
            }
          }
        } finally {
          // The nested finally blocks close both readers even when parsing or the callback throws.
          csvReader.close();
        }
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      throw new UserRoleException("The user to role mapping file failed to be processed.", e);
    }
  }

  /**
   * Example: " [admin; dev ; ] " is trimmed, loses its brackets to give "admin; dev ; ", splits
   * into "admin", " dev " and " ", and the entry that trims to empty is dropped, giving {admin,
   * dev}.
   */
  private static Set<String> parseRolesString(String roleString) {
    roleString = roleString.trim();
    if (roleString.startsWith("[")) {
      roleString = roleString.substring(1);
    }
    if (roleString.endsWith("]")) {
      roleString = roleString.substring(0, roleString.length() - 1);
    }
    String[] untrimedRoles = roleString.split(";");
    Set<String> roles = new HashSet<String>(untrimedRoles.length);
    for (String untrimedRole : untrimedRoles) {
      String trimedRole = untrimedRole.trim();
      if (trimedRole.length() > 0) {
        roles.add(trimedRole);
      }
    }
    return roles;
  }

  private interface UserCallback {
    void handleUser(String userId, Set<String> roles) throws UserRoleException;
  }

  /**
   * getStateId must change whenever the content from getReader changes, because it alone decides
   * when the cache is rebuilt.
   */
  public interface ReaderProvider {
    public Reader getReader() throws IOException;

    public long getStateId() throws IOException;
  }
}
