package com.ibm.team.vvc.server.core.util.archiver;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.util.Collection;

/**
 * Models various exceptions thrown during archive or unarchive operations.
 */
public class ArchivingException extends ServerRuntimeException
{
   // see descriptions in the static classes

   private enum ArchivingExceptionTypes
   {
      /**
       * Each constant is paired with exactly one public subclass below. Callers tell failures
       * apart by subclass, not by this enum.
       */
      ARCHIVE_CHILDREN, ARCHIVE_DEPENDENCIES, ARCHIVE_BASE_SNAPSHOT, UNARCHIVE_BASE_SNAPSHOT,
      UNARCHIVE_DEPENDENCIES, UNARCHIVE_PARENTS
   }

   /**
    * @param ete the kind of archiving exception, one of the types defined
    *           above.
    * @param resources the resources preventing the operation; must not be
    *           empty.
    */
   private ArchivingException(ArchivingExceptionTypes ete, Collection<String> resources)
   {
      // The enum name is embedded verbatim, so renaming a constant changes the message text.
      // Example: ARCHIVE_CHILDREN with resources a and b gives Archiving
      // exception:ARCHIVE_CHILDREN Resources:"a","b".
      super("Archiving exception:" + ete.name() + " Resources:" + //$NON-NLS-1$ //$NON-NLS-2$
            resourcesToString(resources));

      // The check runs after the message is built. An empty collection makes the caller receive an
      // IllegalArgumentException instead of this exception, so raise one only when at least one
      // resource blocks the operation.
      if (resources == null || resources.size() == 0)
      {
         throw new IllegalArgumentException(
               "Must contain at least one resource preventing the archive or restore operation."); //$NON-NLS-1$
      }
   }

   // //////////
   // Resource grouping is not obvious itself. Therefore more concrete classes of
   // this exception are used.
   // //////////

   /**
    * This _exception happens when the _resource being archived is a parent of
    * one or more other resources.
    */
   public static class ChildrenArchivingException extends ArchivingException
   {
      /**
       * The base constructor is private, so only these nested classes can create archiving
       * exceptions.
       */
      public ChildrenArchivingException(Collection<String> resources)
      {
         super(ArchivingExceptionTypes.ARCHIVE_CHILDREN, resources);
      }
   }

   /**
    * This _exception happens when the _resource to be archived is a base snapshot
    * for one or more resources.
    */
   public static class BaseSnapshotArchivingException extends ArchivingException
   {
      public BaseSnapshotArchivingException(Collection<String> resources)
      {
         super(ArchivingExceptionTypes.ARCHIVE_BASE_SNAPSHOT, resources);
      }
   }

   /**
    * This _exception happens when the _resource to be restored's base snapshot is
    * archived.
    */
   public static class BaseSnapshotUnarchivingException extends ArchivingException
   {
      public BaseSnapshotUnarchivingException(Collection<String> resources)
      {
         super(ArchivingExceptionTypes.UNARCHIVE_BASE_SNAPSHOT, resources);
      }
   }

   /**
    * The _resource cannot be archived because it has non-archived dependents.
    */
   public static class DependenciesArchivingException extends ArchivingException
   {
      public DependenciesArchivingException(Collection<String> resources)
      {
         super(ArchivingExceptionTypes.ARCHIVE_DEPENDENCIES, resources);
      }
   }

   /**
    * The _resource cannot be restored because it's dependency is archived.
    */
   public static class DependenciesUnarchivingException extends ArchivingException
   {
      public DependenciesUnarchivingException(Collection<String> resources)
      {
         super(ArchivingExceptionTypes.UNARCHIVE_DEPENDENCIES, resources);
      }
   }

   /**
    * This _exception happens when the _resource being restored has a parent resource
    * that is archived.
    */
   public static class ParentsUnarchivingException extends ArchivingException
   {
      public ParentsUnarchivingException(Collection<String> resources)
      {
         super(ArchivingExceptionTypes.UNARCHIVE_PARENTS, resources);
      }
   }

   // Returns a comma separated list of elements in quotation marks.
   private static String resourcesToString(Collection<String> resources)
   {
      // Produces no separator before the first element and no trailing comma. Elements keep the
      // collection's iteration order and are appended without escaping.
      StringBuilder msg = new StringBuilder();
      boolean first = true;

      // An empty collection yields an empty string.
      if (resources.size() > 0)
      {
         for (String s : resources)
         {
            if (first)
            {
               first = false;
            }
            else
            {
               msg.append(',');
            }

            msg.append("\"").append(s).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
      return msg.toString();
   }
}
