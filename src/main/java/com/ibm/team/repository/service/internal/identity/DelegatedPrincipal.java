package com.ibm.team.repository.service.internal.identity;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal of a request made on behalf of a user: it carries the user id of the identity the
 * request is delegated to. Two principals are equal when their names are.
 */
public class DelegatedPrincipal implements Principal, Serializable {

   private static final long serialVersionUID = 1L;

   private final String name;

   /**
    * @param name the user id of the identity
    */
   public DelegatedPrincipal(String name) {
      if (name == null) {
         throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
      }
      this.name = name;
   }

   public String getName() {
      return name;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof DelegatedPrincipal)) {
         return false;
      }
      return name.equals(((DelegatedPrincipal) obj).name);
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }

   @Override
   public String toString() {
      return name;
   }
}
