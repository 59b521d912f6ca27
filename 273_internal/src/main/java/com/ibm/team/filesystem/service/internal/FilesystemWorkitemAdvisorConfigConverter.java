/*
 * Supplies XML converters for server-side process advisor configurations, each a static subclass
 * of the SCM converter base overriding the same protected hooks: an advisor ID, a configuration
 * class, a namespace and, in some, the tree of child elements under the root. Some converters name
 * a configuration class and return a null namespace. The others return a null class and instead
 * describe their XML shape by building `XMLElementDetails` trees. Those trees are built lazily
 * into static arrays, so every instance of a converter class shares one tree. Two "Deprecated"
 * subclasses reuse a parent's namespace and tree under an older advisor ID.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.internal.process.config.DisinterestedApproverChangeSetLinkAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.DisinterestedApproverWorkItemSaveAdvisorConfig;
import com.ibm.team.filesystem.common.workitems.internal.process.ProtectClosedChangeSetsAdvisorConsts;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData;
import com.ibm.team.filesystem.common.workitems.internal.process.config.ChangesClosedOnLinkConfig;
import com.ibm.team.filesystem.common.workitems.internal.process.config.PreventLinkToApprovedWorkItemConfig;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;
import com.ibm.team.scm.service.internal.process.AbstractSCMXMLConverter;

/**
 * The outer class has no state or members of its own; it only groups the nested converters, which
 * are static so each can be created without an outer instance.
 */
@SuppressWarnings("deprecation")
public class FilesystemWorkitemAdvisorConfigConverter {
	/**
	 * Pairs the advisor ID with a configuration class and overrides nothing else, so any element
	 * layout comes from the base class's defaults.
	 */
	public static class WorkItemsMatchQueryDeliverConverter extends AbstractSCMXMLConverter {

		protected Class getConfigurationClass() {
			return WorkItemsMatchQueryDeliverAdvisorData.class;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor"; //$NON-NLS-1$
		}

		/**
		 * A null namespace is the value returned by every converter here that also names a
		 * configuration class.
		 */
		@Override
		protected String getAdvisorNS() {
			return null;
		}
	}
	
	public static class PreventLinkToApprovedWorkItemConverter extends AbstractSCMXMLConverter {
		protected Class getConfigurationClass() {
			return PreventLinkToApprovedWorkItemConfig.class;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.scm.server.preventLinkToApprovedWorkItem"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return null;
		}
	}
	
	public static class ChangesClosedOnLinkConverter extends AbstractSCMXMLConverter {
		protected Class getConfigurationClass() {
			return ChangesClosedOnLinkConfig.class;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.scm.server.changesClosedOnLinkAdvisor"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return null;
		}
	}
	
	/**
	 * Has no configuration class and instead declares its own namespace and an element tree for
	 * reviewers.
	 */
	public static class ChangesReviewedOnDeliveryConverter extends AbstractSCMXMLConverter {
		private static final String NS = "http://com.ibm.team.scm/deliverChangesRequireReview"; //$NON-NLS-1$
		/**
		 * Static, so one array is shared by all instances of this converter; it stays null until
		 * the first call to `getChildrenForRootElement`.
		 */
		private static AbstractXMLConverter.XMLElementDetails[] fElementDetails = null;
		
		protected Class getConfigurationClass() {
			return null;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.scm.service.advisors.changesReviewed"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return NS;
		}

		@Override
		protected XMLElementDetails[] getChildrenForRootElement() {
			// The array is built on the first call and returned unchanged afterward, so edits to
			// the element details must be made here, before caching.
			if (fElementDetails == null) {
				final AbstractXMLConverter.XMLElementDetails reviewerRoleDetails = new AbstractXMLConverter.XMLElementDetails("role", //$NON-NLS-1$
						false, new String[] {"roleId"}); //$NON-NLS-1$
				final AbstractXMLConverter.XMLElementDetails reviewerDetails = new AbstractXMLConverter.XMLElementDetails("user", //$NON-NLS-1$
						false, new String[] {"userId"}); //$NON-NLS-1$
				// The array lists "user" before "role", though "role" was constructed first; the
				// array order, not construction order, is what gets returned.
				fElementDetails= new AbstractXMLConverter.XMLElementDetails[] { reviewerDetails, reviewerRoleDetails };
			}
			return fElementDetails;
		}
	}

	/**
	 * Like the reviewed-on-delivery converter, this returns a null configuration class and
	 * describes a single root child through the advisor's shared constants.
	 */
	public static class ProtectClosedChangeSetsXMLConverter extends AbstractSCMXMLConverter {
		private static final String NS = "http://com.ibm.team.process/server/protectClosedChangeSets"; //$NON-NLS-1$
		private static AbstractXMLConverter.XMLElementDetails[] fElementDetails = null;

		protected XMLElementDetails[] getChildrenForRootElement() {
			if (fElementDetails == null) {
				// The child element name and its one attribute come from
				// `ProtectClosedChangeSetsAdvisorConsts`, so renaming them there changes the XML
				// this converter expects.
				final AbstractXMLConverter.XMLElementDetails PROPERTIES_DETAILS= new AbstractXMLConverter.XMLElementDetails(
						ProtectClosedChangeSetsAdvisorConsts.ATTR_PROPERTIES, 
						true,
						new String[] {ProtectClosedChangeSetsAdvisorConsts.ATTR_RESTRICT_SAMEPROJECT});
				fElementDetails= new AbstractXMLConverter.XMLElementDetails[] { PROPERTIES_DETAILS };
			}
			return fElementDetails;
		}

		protected Class getConfigurationClass() {
			return null;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.scm.server.protectClosedChangeSetsAdvisor"; //$NON-NLS-1$
		}

		protected String getAdvisorNS() {
			return NS;
		}	
	}
	
	public static class DisinterestedApproverWorkItemSaveConverter extends AbstractSCMXMLConverter {
		protected Class getConfigurationClass() {
			return DisinterestedApproverWorkItemSaveAdvisorConfig.class;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.disinterestedApproverWorkItemSaveAdvisor"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return null;
		}
	}
	
	public static class DisinterestedApproverChangeSetLinkConverter extends AbstractSCMXMLConverter {
		protected Class getConfigurationClass() {
			return DisinterestedApproverChangeSetLinkAdvisorConfig.class;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.disinterestedApproverChangeSetLinkAdvisor"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return null;
		}
	}
	
	public static class AddCommentChangeSetsXMLConverter extends AbstractSCMXMLConverter {
		/**
		 * Cached the same way as the other converters' static detail arrays: built once on first
		 * call and then shared.
		 */
		private static AbstractXMLConverter.XMLElementDetails[] fElementDetails = null;

		protected XMLElementDetails[] getChildrenForRootElement() {
			if (fElementDetails == null) {
				// The attribute names are literal strings here, unlike the constant-based names
				// used by the protect-closed converter, even though both describe a "properties"
				// element.
				final String[] attributeNames = new String[] {"date", "comment"};
				final AbstractXMLConverter.XMLElementDetails PROPERTIES_DETAILS= new AbstractXMLConverter.XMLElementDetails(
						"properties", 
						true,
						attributeNames);
				fElementDetails= new AbstractXMLConverter.XMLElementDetails[] { PROPERTIES_DETAILS };
			}
			return fElementDetails;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.scm.server.protectClosedChangeSetsParticipant"; //$NON-NLS-1$
		}

		/**
		 * This converter has both a null namespace and a null configuration class, leaving the
		 * element tree below as its only description of the XML.
		 */
		protected String getAdvisorNS() {
			return null;
		}

		@Override
		protected Class getConfigurationClass() {
			return null;
		}
	}
	
	/**
	 * The namespace is public so code outside this class can refer to it, and the deprecated
	 * subclass inherits it unchanged.
	 */
	public static class RequireWorkItemApprovalsConverter extends AbstractSCMXMLConverter {
		public static final String NS = "http://com.ibm.team.process/server/requireWorkItemApproval"; //$NON-NLS-1$
		private static AbstractXMLConverter.XMLElementDetails[] elementDetails = null;

		/**
		 * The tree is three levels deep: `requires` (no attributes) contains `approval` (type),
		 * which contains `approvers` (role and number of approvers).
		 */
		protected XMLElementDetails[] getChildrenForRootElement() {
			if (elementDetails == null) {
				final AbstractXMLConverter.XMLElementDetails approvers = 
					new AbstractXMLConverter.XMLElementDetails(ServerRequireWorkItemApprovalAdvisor.ELEMENT_APPROVERS, 
							false,
							new String[] { ServerRequireWorkItemApprovalAdvisor.ATTR_ROLE, 
							ServerRequireWorkItemApprovalAdvisor.ATTR_NUMBER_OF_APPROVERS });
				
				// Leaves are built before their parents because each parent's constructor takes
				// its children array, so the build order runs bottom-up.
				final AbstractXMLConverter.XMLElementDetails approval =
					new AbstractXMLConverter.XMLElementDetails(ServerRequireWorkItemApprovalAdvisor.ELEMENT_APPROVAL, 
						false,
						new String[] {ServerRequireWorkItemApprovalAdvisor.ATTR_TYPE},
						new XMLElementDetails[] { approvers });
				
				final AbstractXMLConverter.XMLElementDetails requires =
					new AbstractXMLConverter.XMLElementDetails(ServerRequireWorkItemApprovalAdvisor.ELEMENT_REQUIRES, 
							true, 
							new String[] { },  
							new XMLElementDetails[] { approval });
				
				elementDetails= new AbstractXMLConverter.XMLElementDetails[] { requires };
			}
			return elementDetails;
		}

		protected Class getConfigurationClass() {
			return null;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.process.deliver.server.deltaRequireWorkItemApproval"; //$NON-NLS-1$
		}

		protected String getAdvisorNS() {
			return NS;
		}
	}
	
	/**
	 * Overrides only the advisor ID, so the older ID is read and written with exactly the same
	 * namespace and element tree as the delta version.
	 */
	public static class DeprecatedRequireWorkItemApprovalsConverter extends RequireWorkItemApprovalsConverter {

		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.deliver.server.requireWorkItemApproval"; //$NON-NLS-1$
		}
		
	}

	/**
	 * Describes a two-level tree: `requires`, carrying a value attribute, with a nested `workitem`
	 * element carrying owner and target attributes.
	 */
	public static class ServerRequireWorkItemConverter extends AbstractSCMXMLConverter {
		public static final String NS = "http://com.ibm.team.process/server/requireWorkItem"; //$NON-NLS-1$
		private static AbstractXMLConverter.XMLElementDetails[] elementDetails = null;

		protected XMLElementDetails[] getChildrenForRootElement() {
			if (elementDetails == null) {
				final String[] workitemAttributes = new String[] {
						ServerRequireWorkItemAdvisor.ATTR_OWNER, 
						ServerRequireWorkItemAdvisor.ATTR_TARGET };

				final AbstractXMLConverter.XMLElementDetails workitemDetails =
					new AbstractXMLConverter.XMLElementDetails(ServerRequireWorkItemAdvisor.ELEMENT_WORKITEM, 
							true, workitemAttributes);
				
				// Element and attribute names all come from `ServerRequireWorkItemAdvisor`
				// constants, keeping this converter's XML in step with that advisor.
				final String[] requiredAttributes = new String[] { ServerRequireWorkItemAdvisor.ATTR_VALUE };	
				final AbstractXMLConverter.XMLElementDetails requiresDetails =
					new AbstractXMLConverter.XMLElementDetails(ServerRequireWorkItemAdvisor.ELEMENT_REQUIRES, 
							true, 
							requiredAttributes, 
							new XMLElementDetails[] { workitemDetails });  
				
				elementDetails = new AbstractXMLConverter.XMLElementDetails[] { requiresDetails };
			}
			return elementDetails;
		}

		protected Class getConfigurationClass() {
			return null;
		}

		protected String getAdvisorID() {
			return "com.ibm.team.process.deliver.server.deltaRequireWorkItem"; //$NON-NLS-1$
		}

		protected String getAdvisorNS() {
			return NS;
		}
	}
	
	/**
	 * Shares the parent's namespace and cached element array; only the advisor ID differs, mapping
	 * the older requireWorkItem advisor onto the same format.
	 */
	public static class DeprecatedServerRequireWorkItemConverter extends ServerRequireWorkItemConverter {
		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.deliver.server.requireWorkItem"; //$NON-NLS-1$
		}
	}
}
