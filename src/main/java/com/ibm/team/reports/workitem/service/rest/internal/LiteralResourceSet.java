/*
 * Cursor over a list of enumeration literals that exposes each literal's identifier string and
 * name. An optional identifier restricts the set: next() skips non-matching literals, so a
 * filtered set yields only literals equal to that identifier, usually one. Literals have no nested
 * resources.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.Iterator;
import java.util.List;

public class LiteralResourceSet<T extends ILiteral> extends AbstractRepositoryResourceSet<IWorkItemsResource> {

   private final Iterator<T> iterator;
   /**
    * Null means every literal is returned.
    */
   private final Identifier<T> literalId;
   /**
    * Current literal, set by next(). It is not cleared when the list runs out, so field reads are
    * valid only after next() returned true.
    */
   private ILiteral literal = null;

   public LiteralResourceSet(IWorkItemsResource resource, List<T> literals) {
      this(resource, literals, null);
   }

   public LiteralResourceSet(IWorkItemsResource resource, List<T> literals, Identifier<T> literalId) {
      super(resource);
      iterator = literals.iterator();
      this.literalId = literalId;
   }

   @Override
   public Object getFieldValue(IFieldDefinition field) {
      if (field.getSimpleName().equals("id")) { //$NON-NLS-1$
         // Returns the literal's identifier in string form.
         return literal.getIdentifier2().getStringIdentifier();
      } else if (field.getSimpleName().equals("name")) { //$NON-NLS-1$
         return literal.getName();
      }
      return null;
   }

   @Override
   public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
      return null;
   }

   @Override
   public boolean next() throws ResourceErrorMessageException {
      while (iterator.hasNext()) {
         literal = iterator.next();
         // The loop keeps advancing past non-matching literals and returns false once none are
         // left.
         if ((literalId == null) || literalId.equals(literal.getIdentifier2())) {
            return true;
         }
      }
      return false;
   }
}
