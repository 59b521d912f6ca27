/*
 * Round-trips a newly created item of each locally registered item type through a marshaller, and
 * fails the test when the decoded item reports itself incomplete. _testMarshaller drives the loop.
 * It uses encode to write an item to an in-memory byte stream and decode to read it back with the
 * same marshaller type. On failure, findFirstUnsetFeature finds a persistent feature that is not
 * set, so the message can name it. After the loop, _testNullInputStream checks that both demarshal
 * overloads reject a null stream. The three public tests run this sequence for the EObject,
 * migration and web services marshaller types.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.impl.ItemImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class MarshallerTest extends TestCase
{
	private final static boolean NEW_MARSHELER = true;
	
    public MarshallerTest(String name)
    {
        super(name);
    }

    private void _testMarshaller(MarshallerType marshallerType) throws Exception {
        // One contributor handle with a freshly generated UUID is shared by every item and set as
        // modifiedBy before each item is encoded.
        IContributorHandle modifiedBy = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
        
        List alltypes = Arrays.asList(IItemType.IRegistry.INSTANCE.getLocalItemTypes());
        Iterator types = alltypes.iterator();
        while (types.hasNext()) {
            IItemType type = (IItemType) types.next();
            IItem item = type.createItem();
            ((Item)item).setModifiedBy(modifiedBy);
            ByteArrayOutputStream outputStream = encode(item, marshallerType);
            item = decode(outputStream, marshallerType);
            // A complete decoded item passes, and the loop moves on to the next type.
            if (item.isComplete())
            	continue;

            // Failure to marshal.  Get additional information to report
            EStructuralFeature unsetFeature = findFirstUnsetFeature(item);
            // Round-trip the incomplete item once more before failing
            outputStream = encode(item, marshallerType);
            item = decode(outputStream, marshallerType);
           	fail("ItemType " + ItemUtil.itemType2String(type) + " failed to be marshalled correctly; " +
                        "Feature " + unsetFeature.getName() + " was not set");

        }
        
        _testNullInputStream(marshallerType);
    }

	/**
	 * Each overload is checked separately: the plain one and the one that takes a UTF-8 charset.
	 * If a call returns normally, it reaches fail. An IllegalArgumentException is caught as the
	 * passing outcome.
	 */
	private void _testNullInputStream(MarshallerType marshallerType) throws Exception {
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
        {
        	InputStream nullStream = null;
        	try {
        		marshaller.demarshalInputStreamToObject(nullStream);
        		fail("expected demarshalInputStreamToObject(null) to throw IllegalArgumentException");
        	} catch( IllegalArgumentException e )
        	{
        		// ok - we expected this exception
        	}
        	try {
        		marshaller.demarshalInputStreamToObject(nullStream, Charset.forName("UTF-8"));
        		fail("expected demarshalInputStreamToObject(null,charset) to throw IllegalArgumentException");
        	} catch( IllegalArgumentException e )
        	{
        		// ok - we expected this exception
        	}
        }
	}

	public void testMarshaller() throws Exception {
        _testMarshaller(MarshallerType.EOBJECT_LITERAL);
    }
	
	public void testMigrationMarshaller() throws Exception {
        _testMarshaller(MarshallerType.MIGRATION_LITERAL);
    }
	
	public void testWebServicesMarshaller() throws Exception {
        _testMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
    }

    /**
     * Walks all structural features of the item's EClass, inherited ones included, in the order
     * EMF lists them. Returns the first one that ItemUtil counts as persistent and that eIsSet
     * reports as unset, or null when every persistent feature is set.
     */
    private EStructuralFeature findFirstUnsetFeature(IItem item) {
        ItemImpl itemImpl = (ItemImpl)item;
        EClass itemClass = itemImpl.eClass();
        List features = itemClass.getEAllStructuralFeatures();
        Iterator featureIterator = features.iterator();
        while (featureIterator.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature)featureIterator.next();
            if (ItemUtil.isPersistent(itemClass, feature) && !itemImpl.eIsSet(feature))
                return feature;
        }
        return null;
    }
     
	/**
	 * A MarshallingException becomes a test failure carrying its localized message, so callers
	 * need not handle it.
	 */
	private ByteArrayOutputStream encode(IItem item, MarshallerType t){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(t);
    	try {
			marshaller.marshalObjectToOutputStream(item, outputStream);
		} catch (MarshallingException e) {
			fail(e.getLocalizedMessage());
		}
		return outputStream;
    }

    private IItem decode(ByteArrayOutputStream outputStream, MarshallerType t)throws Exception
    {
    	IItem item = null;
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(t);
        // The written bytes are copied into a fresh input stream and read by a marshaller of the
        // same type that encoded them. Any exception propagates to the calling test.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        item = (IItem)marshaller.demarshalInputStreamToObject(inputStream);
        return item;
    }
}
