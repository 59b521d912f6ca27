/*
 * Provides XML converters for the configuration of several server advisors. Each converter
 * supplies AbstractSCMXMLConverter with an advisor id, a namespace, an optional configuration
 * class and, optionally, a tree of XML element descriptions. Where a converter describes the tree
 * itself, it builds the tree on the first call and caches it in a static field for later calls.
 * OldRequiredContentConverter reuses RequiredContentConverter's structure and namespace under a
 * different advisor id.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.internal.process.ComponentMatchBlock;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig;
import com.ibm.team.scm.service.internal.process.AbstractSCMXMLConverter;

public class FilesystemAdvisorsConfigConverters {

	/**
	 * Its advisor id is the same one DisallowIncomingChangeAdvisor passes when it creates problem
	 * infos.
	 */
	public static class DisallowIncomingChangeConverter extends AbstractSCMXMLConverter {
		/**
		 * The field is static, so the array is built once and shared by all instances of this
		 * converter.
		 */
		private static XMLElementDetails[] fElementDetails= null;;

		@Override
		protected Class getConfigurationClass() {
			return ComponentMatchBlock.class;
		}

		@Override
		protected XMLElementDetails[] getChildrenForRootElement() {
			if (fElementDetails == null) {
				// The single root child is a components element carrying a match-all attribute.
				// Its children come from parsing ComponentMatchBlock, the configuration class
				// returned above.
				XMLElementDetails rootElement = new XMLElementDetails("components", true, //$NON-NLS-1$
						new String[] {"match-all"}, super.parseConfigClass()); //$NON-NLS-1$
				fElementDetails= new XMLElementDetails[] { rootElement };
			}
			return fElementDetails;
		}

		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.disallowIncomingChanges"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			// This advisor's configuration is read without a namespace.
			return null;
		}

		
	}

	/**
	 * Overrides no getChildrenForRootElement, so it relies on the inherited one together with
	 * ProtectFileTypeAdvisorConfig.
	 */
	public static class ProtectFileTypeConverter extends AbstractSCMXMLConverter {

		@Override
		protected Class getConfigurationClass() {
			return ProtectFileTypeAdvisorConfig.class;
		}

		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.deltaProtectFileType"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return "http://com.ibm.team.process/server/protectFileType"; //$NON-NLS-1$
		}

	}
	
	public static class RequiredContentConverter extends AbstractSCMXMLConverter {

		/**
		 * The subclass OldRequiredContentConverter inherits this field and the method that fills
		 * it, so both converters share one array.
		 */
		private static XMLElementDetails[] fElementDetails= null;
		
		@Override
		protected Class getConfigurationClass() {
			// No configuration class is given, so getChildrenForRootElement below describes the
			// entire element tree.
			return null;
		}

		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.deltaRequiredContent"; //$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return "http://com.ibm.team.process/server/requireContent"; //$NON-NLS-1$
		}

		@Override
		protected XMLElementDetails[] getChildrenForRootElement() {
			if (fElementDetails == null) {
				// Four root children: filePattern with a pattern attribute, requiredText and
				// insertText with a text attribute, and components holding component elements with
				// a name attribute.
				XMLElementDetails filePatternDetails = new XMLElementDetails("filePattern", true, new String[] {"pattern"}); //$NON-NLS-1$ //$NON-NLS-2$
				XMLElementDetails requiredTextDetails = new XMLElementDetails("requiredText", true, new String[] {"text"}); //$NON-NLS-1$ //$NON-NLS-2$
				XMLElementDetails insertTextDetails = new XMLElementDetails("insertText", true, new String[] {"text"}); //$NON-NLS-1$ //$NON-NLS-2$
				XMLElementDetails componentDetails = new XMLElementDetails("component", false, new String[] {"name"}); //$NON-NLS-1$ //$NON-NLS-2$
				XMLElementDetails componentsDetails = new XMLElementDetails("components", true, new String[] {}, //$NON-NLS-1$
						new XMLElementDetails[] { componentDetails });
				fElementDetails= new XMLElementDetails[] { filePatternDetails, requiredTextDetails, insertTextDetails, componentsDetails };
			}
			return fElementDetails;
		}
	}

	/**
	 * Only the advisor id differs, so configurations stored under the older id are parsed with the
	 * same elements and namespace.
	 */
	public static class OldRequiredContentConverter extends RequiredContentConverter {

		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.requiredContent"; //$NON-NLS-1$
		}
		
	}
	
	public static class StreamComponentsPermissionConverter extends AbstractSCMXMLConverter {

		private static XMLElementDetails[] fElementDetails = null;

		@Override
		protected XMLElementDetails[] getChildrenForRootElement() {
			// The tree is built bottom-up: stream(name) contains components, then component(name),
			// then permissions. Permissions holds roleAssignment(processarea) with role(id), plus
			// componentOwner and sourceWorkspace(itemId, name).
			if (fElementDetails == null) {
				
				String[] roleAttrs = {"id"};
				final XMLElementDetails roleDetails = new XMLElementDetails("role", false, roleAttrs); //$NON-NLS-1$
				
				XMLElementDetails[] roleAssChildren = new XMLElementDetails[]{ roleDetails };
				String[] roleAssAttrs = { "processarea"}; //$NON-NLS-1$
				XMLElementDetails roleAssignmentDetails = new XMLElementDetails("roleAssignment", false, roleAssAttrs, roleAssChildren); //$NON-NLS-1$
				
				XMLElementDetails compOwnDetails = new XMLElementDetails("componentOwner", true, null); //$NON-NLS-1$

				String[] sourceAttrs = {"itemId", "name"}; //$NON-NLS-1$ //$NON-NLS-2$
				final XMLElementDetails sourceWsDetails = new XMLElementDetails("sourceWorkspace", false, sourceAttrs, null); //$NON-NLS-1$
				
				final XMLElementDetails[] permChildren = new XMLElementDetails[]{ roleAssignmentDetails, compOwnDetails, sourceWsDetails };
				final XMLElementDetails permisionDetails = new XMLElementDetails("permissions", true, null, permChildren); //$NON-NLS-1$

				final String[] compAttrs = {"name"}; //$NON-NLS-1$
				XMLElementDetails[] componentChildren = { permisionDetails};
				final XMLElementDetails componentDetails = new XMLElementDetails("component", false, compAttrs, componentChildren); //$NON-NLS-1$
				
				final XMLElementDetails[] compsChildren = {componentDetails};
				final XMLElementDetails componentsDetails = new XMLElementDetails("components", true, null, compsChildren); //$NON-NLS-1$
				final String[] streamAttributes = {"name"}; //$NON-NLS-1$
				XMLElementDetails[] streamChildren = { componentsDetails };
				XMLElementDetails streamDetails = new XMLElementDetails("stream", true, streamAttributes, streamChildren); //$NON-NLS-1$

				// Only the stream element sits at the root; every other element is reached through
				// it.
				fElementDetails = new XMLElementDetails[] { streamDetails };
			}
			return fElementDetails;
		}

		@Override
		protected Class getConfigurationClass() {
			// No configuration class is given, so the tree built above is the full description.
			return null;
		}

		@Override
		protected String getAdvisorID() {
			return "com.ibm.team.process.definitions.server.componentPermissions";//$NON-NLS-1$
		}

		@Override
		protected String getAdvisorNS() {
			return null;
		}
		
	}
}
