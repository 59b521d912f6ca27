/*
 * Builds the IUserRoleMap that the realm helper looks up through JNDI. It takes a Reference whose
 * class name is IUserRoleMap, reads its pathname and optional ignorecase addresses, and returns a
 * RoleMappingFile backed by that file. Any other object or class name yields null.
 */
package com.ibm.team.repository.localgroups.realm;

import com.ibm.team.repository.localgroups.IUserRoleMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class RoleMappingResourceFactory implements ObjectFactory {

  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
    boolean ignoreCase = false;
    if ((obj == null) || !(obj instanceof Reference)) {
      return null;
    }

    Reference ref = (Reference) obj;
    // create only this type of resource
    if (!IUserRoleMap.class.getName().equals(ref.getClassName())) {
      return null;
    }
    // pathname must be present; unlike ignorecase it gets no null check.
    RefAddr refAddr = ref.get("pathname");
    final String localMappingFile = refAddr.getContent().toString();
    refAddr = ref.get("ignorecase");
    if (refAddr != null && refAddr.getContent() != null) {
      String caseSensitive = refAddr.getContent().toString();
      // Only the exact string true turns on case-insensitive matching; TRUE or yes leave it off.
      if (caseSensitive.equals("true")) {
        ignoreCase = true;
      }
    }
    RoleMappingFile roleMap = new RoleMappingFile(new RoleMappingFile.ReaderProvider() {
      @Override
      public Reader getReader() throws IOException {
        // Opens the file afresh on each parse and decodes it as UTF-8.
        FileInputStream input = new FileInputStream(localMappingFile);
        return new InputStreamReader(input, "UTF-8");
      }
      @Override
      public long getStateId() throws IOException {
        // The modification time serves as the state id, so rewriting the file triggers a reparse;
        // File.lastModified returns 0 for a missing file.
        File f = new File(localMappingFile);
        return f.lastModified();
      }
    }, ignoreCase);

    return roleMap;
  }
}
