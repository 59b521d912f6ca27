/*
 * Cursor over resolution records, exposing each record's identifier string and name. An optional
 * identifier filter works as in the literal set: next() skips records until one matches, or
 * returns false when none do. The only nested field is "workflow". It is served as a workflow
 * resource set holding just the resolution's own workflow, filtered to that workflow's id, so at
 * most one workflow row results. A caller must call next() and get true before reading fields or
 * nested resources, because both read the current record.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ResolutionResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

   private final Iterator<Resolution> iterator;
   /**
    * Null means every resolution is returned.
    */
   private final Identifier<IResolution> resolutionId;
   /**
    * Current record. It stays null until next() first succeeds, and it keeps the last record after
    * the list runs out.
    */
   private Resolution resolution = null;

   public ResolutionResourceSet(IWorkItemsResource resource, List<Resolution> resolutions) {
      this(resource, resolutions, null);
   }

   public ResolutionResourceSet(IWorkItemsResource resource, List<Resolution> resolutions, Identifier<IResolution> resolutionId) {
      super(resource);
      iterator = resolutions.iterator();
      this.resolutionId = resolutionId;
   }

   @Override
   public Object getFieldValue(IFieldDefinition field) {
      if (field.getSimpleName().equals("id")) { //$NON-NLS-1$
         // Returns the identifier in string form.
         return resolution.id.getStringIdentifier();
      } else if (field.getSimpleName().equals("name")) { //$NON-NLS-1$
         return resolution.name;
      }
      return null;
   }

   @Override
   public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
      // Resolutions without a workflow, and any other field name, yield no nested set.
      if (field.getSimpleName().equals("workflow") && (resolution.workflow != null)) { //$NON-NLS-1$
         return new WorkflowResourceSet(getResource(), Collections.singletonList(resolution.workflow), resolution.workflow.id);
      }
      return null;
   }

   @Override
   public boolean next() throws ResourceErrorMessageException {
      while (iterator.hasNext()) {
         resolution = iterator.next();
         // Records are compared on their identifier only.
         if ((resolutionId == null) || resolutionId.equals(resolution.id)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Immutable value holder for one resolution row. The workflow may be null.
    */
   public static class Resolution {

      public Resolution(Identifier<IResolution>id, String name, WorkflowResourceSet.Workflow workflow) {
         this.id = id;
         this.name = name;
         this.workflow = workflow;
      }

      public final Identifier<IResolution> id;
      public final String name;
      public final WorkflowResourceSet.Workflow workflow;
   }
}
