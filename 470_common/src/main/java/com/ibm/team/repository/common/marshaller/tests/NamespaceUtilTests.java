package com.ibm.team.repository.common.marshaller.tests;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.util.XMLNamespaceUtil;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditable;
import com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.IReport;

import java.util.Date;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.eclipse.emf.ecore.EObject;

/**
 * Test the namespaces referenced by an item of the {@link Tests2Package}
 * package, whose namespace prefix is the same as that of the tests package.
 *
 */
public class NamespaceUtilTests extends TestCase {   
    /**
     * Test the namespaces collected for an item as attributes referencing
     * other namespaces are added.
     */
    public void testSameNsPrefixTest() throws Exception {
        // Look up the item type of the SameNsPrefixAsTestAuditable class
        IItemType sameNsPrefixAsTestsPackageItemType = IItemType.IRegistry.INSTANCE
        .getItemType(Tests2Package.eINSTANCE.getSameNsPrefixAsTestAuditable().getName(),"com.ibm.team.repository.tests2"); //$NON-NLS-1$
        
        // Now create a new instance of this IItemType
        SameNsPrefixAsTestAuditable sameNsPrefixAsTestAuditable = (SameNsPrefixAsTestAuditable)sameNsPrefixAsTestsPackageItemType.createItem();
        // Appending a generated UUID gives the item a different name on every run.
        sameNsPrefixAsTestAuditable.setName("SameNsPrefix" + UUID.generate()); //$NON-NLS-1$
        
        // Get all the namespaces referenced by this instance
        Map<String,String> nsPrefixToNsURIMap = XMLNamespaceUtil.getReferencedNamespaces((EObject) sameNsPrefixAsTestAuditable);
        
        // Since no other IItemType has been referenced we expect only 1 namespace
        Assert.assertEquals(1, nsPrefixToNsURIMap.size());
        
        // set an item attribute
        // this attribute is of a type that belongs to another namespace
        IProblem problem = (IProblem) IProblem.ITEM_TYPE.createItem();
        // Fails with a message here rather than with a NullPointerException at addReport below.
        Assert.assertNotNull("could not create problem", problem); //$NON-NLS-1$
        IReport report = TestsFactory.eINSTANCE.createLogReport();
        report.setSymptoms("1stSave"); //$NON-NLS-1$

        report.setDate(new Date());
        problem.addReport(report);
        sameNsPrefixAsTestAuditable.setLogProblem(problem);
        
        // checking the namespaces referenced, should be one more now
        nsPrefixToNsURIMap = XMLNamespaceUtil.getReferencedNamespaces((EObject) sameNsPrefixAsTestAuditable);
        // The count rises from 1 because the problem's type belongs to a namespace other than the
        // item's own.
        Assert.assertEquals(2, nsPrefixToNsURIMap.size());

        // now for interface attributes
        // attribute of a type which belongs to another namespace
        IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        // modifiedBy is an interface attribute, so this checks that interface-typed references are
        // also collected.
        sameNsPrefixAsTestAuditable.setModifiedBy(contributor);
        
        // we should get 3 namespaces, one more than before
        nsPrefixToNsURIMap = XMLNamespaceUtil.getReferencedNamespaces((EObject) sameNsPrefixAsTestAuditable);
        // Each call re-reads the whole item, so counts are cumulative: the problem set above must
        // stay set for this to reach 3.
        Assert.assertEquals(3, nsPrefixToNsURIMap.size());
    }
}
