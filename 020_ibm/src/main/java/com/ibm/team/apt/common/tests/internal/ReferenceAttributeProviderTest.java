/*
 * Checks the reference attribute descriptors that ReferenceAttributeProvider reports when it is
 * built over a mocked process context. Each test asks for all reference attributes, narrows them
 * with chained calls to filter using small predicates, then asserts on the count or ids of what
 * remains. The predicates read descriptor parameters ("isSource", "isSingleValued", "otherRef") or
 * the query id, so they classify descriptors by their data, not their type. setUp must assign
 * fProjectArea before building the mocks, because the stubbed getProjectArea returns the field's
 * value at stubbing time.
 */
package com.ibm.team.apt.common.tests.internal;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.apt.common.tests.PlanningUnitTestCase;
import com.ibm.team.apt.internal.common.ReferenceAttributeProvider;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class ReferenceAttributeProviderTest extends PlanningUnitTestCase {

	/**
	 * Single-method test matcher, so that filter can take any of the nested predicate classes and
	 * Not can invert them.
	 */
	interface Predicate<T> {
    	boolean matches(T t);
	}
	
	/**
	 * Inverts a wrapped predicate, for example turning the source test into a target test or the
	 * query test into a no-query test.
	 */
	static class Not<T> implements Predicate<T> {
		
		private Predicate<T> fPredicate;
		
		public Not(Predicate<T> predicate) {
			fPredicate = predicate;
		}
		
		public boolean matches(T t) {
			return ! fPredicate.matches(t);
		}
	}

	/**
	 * A descriptor counts as a source only when its "isSource" parameter parses as true; a missing
	 * parameter yields null, and Boolean.valueOf(null) is false, so it is treated as a target.
	 */
	static class IsSourcePredicate implements Predicate<IAttributeDefinitionDescriptor> {
	    public boolean matches(IAttributeDefinitionDescriptor descriptor) {
	    	boolean isSource = Boolean.valueOf(getParamValue(descriptor, "isSource"));
	    	return isSource;
	    }
	}

	/**
	 * A missing "isSingleValued" parameter parses as false, so such a descriptor counts as
	 * multi-valued.
	 */
	static class IsMultiValuedPredicate implements Predicate<IAttributeDefinitionDescriptor> {
		public boolean matches(IAttributeDefinitionDescriptor descriptor) {
			boolean isSingleValued = Boolean.valueOf(getParamValue(descriptor, "isSingleValued"));
			return ! isSingleValued;
		}
	}

	/**
	 * Matches any descriptor with a non-null query id, including an empty one.
	 */
	static class HasQueryPredicate implements Predicate<IAttributeDefinitionDescriptor> {
		public boolean matches(IAttributeDefinitionDescriptor descriptor) {
			if (null != descriptor.getQueryId()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Combines the source check with a lookup of the opposite end, whose id is held in the
	 * descriptor's "otherRef" parameter, among the supplied descriptors.
	 */
	static class IsSourceWithQueryableTargetPredicate implements Predicate<IAttributeDefinitionDescriptor> {

		private Collection<IAttributeDefinitionDescriptor> fAvailableDescriptors;
		private IsSourcePredicate isSourcePredicate = new IsSourcePredicate();
		private HasQueryPredicate hasQueryPredicate = new HasQueryPredicate();

		public IsSourceWithQueryableTargetPredicate(Collection<IAttributeDefinitionDescriptor> availableDescriptors) {
			fAvailableDescriptors = availableDescriptors;
		}

		public boolean matches(IAttributeDefinitionDescriptor descriptor) {
			if (! isSourcePredicate.matches(descriptor)) {
				return false;
			}
			// If "otherRef" is absent this is null; findDescriptor then finds no match and the
			// descriptor is rejected.
			String targetRefId = getParamValue(descriptor, "otherRef");
			IAttributeDefinitionDescriptor targetDescriptor = findDescriptor(fAvailableDescriptors, targetRefId);
			if (targetDescriptor != null && hasQueryPredicate.matches(targetDescriptor)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Matches by substring, not equality, so a shared prefix such as the test class name selects
	 * every attribute whose id contains it.
	 */
	static class AttributeIdPredicate implements Predicate<IAttributeDefinitionDescriptor> {

		private String fAttributeId;
		
		public AttributeIdPredicate(String attributeId) {
			fAttributeId = attributeId;
		}
		
		public boolean matches(IAttributeDefinitionDescriptor descriptor) {
			return descriptor.getId().contains(fAttributeId);
		}
	}
	
	private IProjectArea fProjectArea;
	private ReferenceAttributeProvider fTestObject;

	/**
	 * Runs before each test, so every test works on a fresh provider and fresh mocks.
	 */
	protected void setUp() throws TeamRepositoryException {
		fProjectArea = $.projectArea().build();
		// NullProgressMonitor lets the provider report progress without any listener.
		fTestObject = new ReferenceAttributeProvider(anAuditableCommonProcess(), new NullProgressMonitor());
	}

	/**
	 * Drops references so that state cannot carry from one test into the next.
	 */
	protected void tearDown() {
		fProjectArea = null;
		fTestObject = null;
	}
	
	/**
	 * Every source descriptor must carry a query id: the queryable subset must match the full
	 * count and the complement must be empty.
	 */
	public void testAllSourceReferenceAttributesAreQueriable() {
		Collection<IAttributeDefinitionDescriptor> allDescriptors = fTestObject.getAllReferenceAttributes();
		Collection<IAttributeDefinitionDescriptor> allSourceDescriptors = filter(allDescriptors, new IsSourcePredicate());
		Collection<IAttributeDefinitionDescriptor> allQueryableSourceDescriptors = filter(allSourceDescriptors, new HasQueryPredicate());
		Collection<IAttributeDefinitionDescriptor> allNonQueryableSourceDescriptors = filter(allSourceDescriptors, new Not<IAttributeDefinitionDescriptor>(new HasQueryPredicate()));
		// Size equality suffices because the queryable list is a subset of the source list.
		assertEquals(allSourceDescriptors.size(), allQueryableSourceDescriptors.size());
		assertTrue(allNonQueryableSourceDescriptors.isEmpty());
	}

	/**
	 * Passes only if the URL link target is either absent from the targets or has a query id.
	 */
	public void testNonQueryableURLTargetReferenceAttribute() {
		Collection<IAttributeDefinitionDescriptor> allDescriptors = fTestObject.getAllReferenceAttributes();
		// query target reference attributes
		Collection<IAttributeDefinitionDescriptor> allTargetDescriptors = filter(allDescriptors, new Not<IAttributeDefinitionDescriptor>(new IsSourcePredicate()));
		// Targets are the descriptors whose "isSource" is not true; this keeps those with a null
		// query id.
		Collection<IAttributeDefinitionDescriptor> allNonQueryableTargetDescriptors = filter(allTargetDescriptors, new Not<IAttributeDefinitionDescriptor>(new HasQueryPredicate()));

		String expectedId = "com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest.workitemtourllink";
		Collection<IAttributeDefinitionDescriptor> workItemToUrlAttr = filter(allNonQueryableTargetDescriptors,new AttributeIdPredicate(expectedId));
		assertTrue(workItemToUrlAttr.isEmpty());
	}
	
	/**
	 * Same check as the URL case, applied to the change set link target.
	 */
	public void testNonQueryableChangeSetTargetReferenceAttribute() {
		Collection<IAttributeDefinitionDescriptor> allDescriptors = fTestObject.getAllReferenceAttributes();
		// query target reference attributes
		Collection<IAttributeDefinitionDescriptor> allTargetDescriptors = filter(allDescriptors, new Not<IAttributeDefinitionDescriptor>(new IsSourcePredicate()));
		Collection<IAttributeDefinitionDescriptor> allNonQueryableTargetDescriptors = filter(allTargetDescriptors, new Not<IAttributeDefinitionDescriptor>(new HasQueryPredicate()));
		
		String expectedId = "com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest.workitemtochangesetlink";
		Collection<IAttributeDefinitionDescriptor> workItemToChangeSetAttr = filter(allNonQueryableTargetDescriptors,new AttributeIdPredicate(expectedId));
		assertTrue(workItemToChangeSetAttr.isEmpty());
	}

	/**
	 * Exactly one queryable target may contain the bidirectional link id; a second match or none
	 * fails.
	 */
	public void testQueryableTargetReferenceAttribute() {
		Collection<IAttributeDefinitionDescriptor> allDescriptors = fTestObject.getAllReferenceAttributes();
		// query target reference attributes
		Collection<IAttributeDefinitionDescriptor> allTargetDescriptors = filter(allDescriptors, new Not<IAttributeDefinitionDescriptor>(new IsSourcePredicate()));
		Collection<IAttributeDefinitionDescriptor> allQueryableTargetDescriptors = filter(allTargetDescriptors, new HasQueryPredicate());
		// the bi-directional work item link target is expected to have a query
		String expectedId = "com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest.bidirectionalworkitemlink";
		Collection<IAttributeDefinitionDescriptor> bidirectionalTestAttr = filter(allQueryableTargetDescriptors,
				new AttributeIdPredicate(expectedId));
		assertTrue(bidirectionalTestAttr.size() == 1);

	}
	
	/**
	 * Keeps sources that are not multi-valued, meaning "isSingleValued" is true, and expects
	 * exactly one whose id contains the single-valued link id.
	 */
	public void testSingleValuedReferences() {
		Collection<IAttributeDefinitionDescriptor> sourceDescriptors = filter(fTestObject.getAllReferenceAttributes(), new IsSourcePredicate());
		Collection<IAttributeDefinitionDescriptor> singleValuedDescriptors = filter(sourceDescriptors, new Not<IAttributeDefinitionDescriptor>(new IsMultiValuedPredicate()));
		String expectedId = "com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest.singlevaluedworkitemlink";
		Collection<IAttributeDefinitionDescriptor> singleValuedAttr = filter(singleValuedDescriptors, new AttributeIdPredicate(expectedId));
		assertTrue(singleValuedAttr.size() == 1);
	}
	
	/**
	 * Matching on the class-name prefix gathers every multi-valued source id, which must be
	 * exactly the two listed.
	 */
	public void testMultiValuedReferences() {
		Collection<IAttributeDefinitionDescriptor> sourceDescriptors = filter(fTestObject.getAllReferenceAttributes(), new IsSourcePredicate());
		Collection<IAttributeDefinitionDescriptor> multiValuedDescriptors = filter(sourceDescriptors, new IsMultiValuedPredicate());
		String expectedId = "com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest";
		List<IAttributeDefinitionDescriptor> multiValuedReferences = filter(multiValuedDescriptors, new AttributeIdPredicate(expectedId));
		List<String> expectedIds = Arrays.asList(new String[] {
			"planning/source/com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest.bidirectionalworkitemlink",
			"planning/source/com.ibm.team.apt.common.tests.ReferenceAttributeProviderTest.workitemtourllink" });
		// Ids carry a "planning/source/" prefix, which is why the substring predicate was needed
		// to find them.
		assertIds(expectedIds, multiValuedReferences);
	}
	
	/**
	 * The mock hands back the project area it is given and resolves any list of links to an empty
	 * list, so the provider finds no linked project areas.
	 */
	private IAuditableCommon anAuditableCommon() throws TeamRepositoryException {
		IAuditableCommon auditableCommon = mock(IAuditableCommon.class);
		// getArguments()[0] is the project area passed in, returned unchanged in place of a
		// resolved copy.
		when(auditableCommon.resolveAuditable(any(IProjectArea.class), any(ItemProfile.class), any(IProgressMonitor.class))).thenAnswer(new Answer<IProjectArea>() {
			public IProjectArea answer(InvocationOnMock invocation) throws Throwable {
				return (IProjectArea)invocation.getArguments()[0];
			}
		});
		// The raw List matcher accepts any list, and an empty result stands for resolving no
		// links.
		when(auditableCommon.resolveAuditables(any(List.class), any(ItemProfile.class), any(IProgressMonitor.class))).thenAnswer(new Answer<List<IProjectLink>>() {
			public List<IProjectLink> answer(InvocationOnMock invocation) throws Throwable {
				return Collections.emptyList();
			}
		});
		return auditableCommon;
	}
	
	/**
	 * Builds the process context the provider receives, tying the mocked auditable service to the
	 * current project area.
	 */
	private IAuditableCommonProcess anAuditableCommonProcess() throws TeamRepositoryException {
		IAuditableCommonProcess auditableProcess = mock(IAuditableCommonProcess.class);
		IAuditableCommon auditableCommon = anAuditableCommon();
		when(auditableProcess.getAuditableCommon()).thenReturn(auditableCommon);
		// This returns the value of fProjectArea at the time of the call, so calling this before
		// setUp assigns the field would stub a null area.
		when(auditableProcess.getProjectArea()).thenReturn(fProjectArea);
		return auditableProcess;
	}
	
	/**
	 * Checks the sizes first, then that each actual id appears in the expected list, so an extra
	 * or unknown id fails.
	 */
	private void assertIds(Collection<String> expectedIds, Collection<IAttributeDefinitionDescriptor> actualDescriptors) {
		assertEquals("Expected collection size does not match actual collection size.", expectedIds.size(), actualDescriptors.size());
		for (Iterator<IAttributeDefinitionDescriptor> iterator = actualDescriptors.iterator(); iterator.hasNext();) {
			IAttributeDefinitionDescriptor descriptor = iterator.next();
			assertTrue(expectedIds.contains(descriptor.getId()));
		}
	}
	
	/**
	 * Linear search by exact id equality; returns null when nothing matches, including when
	 * descriptorId is null.
	 */
	private static IAttributeDefinitionDescriptor findDescriptor(Collection<IAttributeDefinitionDescriptor> descriptors, String descriptorId) {
		for (Iterator<IAttributeDefinitionDescriptor> iterator = descriptors.iterator(); iterator.hasNext();) {
			IAttributeDefinitionDescriptor descriptor = iterator.next();
			if (descriptor.getId().equals(descriptorId)) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * Returns the value of the first parameter whose key matches, for example "true" for
	 * "isSource".
	 */
	private static String getParamValue(IAttributeDefinitionDescriptor descriptor, String key) {
		IParameter[] parameters = descriptor.getParameters();
		for (IParameter param : parameters) {
			if (param.getKey().equals(key)) {
				return param.getValue();
			}
		}
		// A null here is read as false by Boolean.valueOf in the predicates above.
		return null;
	}

	/**
	 * Builds a new list in the input's iteration order and leaves the input unchanged; an empty
	 * input gives an empty list.
	 */
	private <T> List<T> filter(Collection<T> all, Predicate<T> p) {
		List<T> result = new ArrayList<T>();
		for (T t : all) {
			if (p.matches(t)) {
				result.add(t);
			}
		}
		return result;
	}
	
}
