/*
 * Content-assist proposal for the quick-query text. It is either an attribute with an operator,
 * optionally followed by a parameter value, or a bare parameter when no operator is given.
 * getContent builds the inserted text and getCursorPosition returns its length, so the caret ends
 * after it. getLabel picks the text shown in the list. compareTo orders proposals by attribute
 * name and then puts those without a parameter first.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.common.util.AttributeDefinitionUtil;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.resource.ImageDescriptor;

public class QuickQueryProposal implements IContentProposal {
   private final IPlanningAttribute fAttribute;
   private final String fOperator;
   private final String fParameter;
   private final int fStart;
   private final int fEnd;
   /**
    * Decides whether the label shows the parameter alone or the attribute together with the
    * parameter.
    */
   private final boolean fAttributeMatched;
   
   public QuickQueryProposal(IPlanningAttribute attribute, String operator,
         int start, int end) {
      this(attribute, operator, null, start, end, false);
   }

   public QuickQueryProposal(IPlanningAttribute attribute, String operator,
         String parameter, int start, int end, boolean attributeMatched) {
      fAttribute = attribute;
      fOperator = operator;
      fParameter = parameter;
      fStart = start;
      fEnd = end;
      fAttributeMatched = attributeMatched;
   }

   public int getStart() {
      return fStart;
   }

   public int getEnd() {
      return fEnd;
   }

   public ImageDescriptor getIcon() {
      return fParameter == null ? ImagePool.QUICKFILTER_ATTRIBUTE : ImagePool.QUICKFILTER_PARAMETER;
   }

   public int compareTo(QuickQueryProposal other) {
      if (!fAttribute.equals(other.fAttribute)) {
         return CollatorCache.getInstance().compare(getDisplayName(fAttribute), getDisplayName(other.fAttribute));
      }
      // For the same attribute, a proposal without a parameter compared with one that has a
      // parameter gives 0 - 1 = -1, so attribute-only proposals sort ahead.
      return (fParameter == null ? 0 : 1) - (other.fParameter == null ? 0 : 1);
   }

   @Override
   public String getContent() {
      // With no operator but a parameter, the content is only the escaped parameter.
      if (fOperator == null & fParameter != null) {
         return escape(fParameter);
      }
      StringBuilder contentBuilder = new StringBuilder();
      contentBuilder.append(getDisplayName(fAttribute));
      contentBuilder.append(fOperator);
      if (fParameter != null) {
         contentBuilder.append(escape(fParameter));
      }
      return contentBuilder.toString();
   }

   @Override
   public String getLabel() {
      if (!fAttributeMatched && fParameter == null) {
         return getDisplayName(fAttribute);
      }
      if (fAttributeMatched && fParameter != null) {
         return fParameter;
      }
      return NLS.bind(Messages.QuickQueryProposal_KEYWORD_PARAMETER, getDisplayName(fAttribute), fParameter);
   }

   @Override
   public String getDescription() {
      return null;
   }

   @Override
	public int getCursorPosition() {
      // Must stay in step with getContent. Example: query id state, operator ':' and parameter 'in
      // progress' give the content state:"in progress", so 6 plus 13 is 19.
      if (fOperator == null & fParameter != null) {
         return escape(fParameter).length();
      }
      int length = getDisplayName(fAttribute).length();
      length += fOperator.length();
      if (fParameter != null) {
         length += escape(fParameter).length();
      }
      return length;
	}

   /**
    * Quotes only values that contain whitespace, escaping embedded double quotes with a backslash;
    * a value without whitespace comes back unchanged even if it contains quotes.
    */
   private String escape(String value) {
      boolean needsEscape = false;
      for (int i = 0; i < value.length(); i++) {
         if (Character.isWhitespace(value.charAt(i))) {
            needsEscape = true;
            break;
         }
      }
      if (!needsEscape) {
         return value;
      }
      return NLS.bind("\"{0}\"", value.replace("\"", "\\\"")); //$NON-NLS-1$ //$NON-NLS-2$
   }

   private String getDisplayName(IPlanningAttribute attribute) {
      // Reference attributes use their display name in camel case; all other attributes use their
      // query id.
      if (attribute.getAttributeType() == PlanningAttributeType.REFERENCE) {
         return AttributeDefinitionUtil.toCamelCase(attribute.getDisplayName());
      }
      return attribute.getQueryId();
   }

}
