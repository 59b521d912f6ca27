/*
 * Runs the inherited round-trip tests with the json format and adds tests that write an exception
 * through ISerializer2.serializeException and read it back with
 * IDeserializer2.deserializeException, both created for the JSON media type. Each exception test
 * attaches a payload as process report data or as data, serializes into a StringWriter, and
 * deserializes the resulting text with this class's loader. It then compares the copy's payload
 * with the original through assertSameAs. testException_suppressed instead checks that serializing
 * under a system property leaves out this class's name while the exception type and its cause
 * survive.
 */
package com.ibm.team.repository.common.serialize.tests;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogHandle;
import com.ibm.team.repository.internal.tests.TestsFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Date;

public class SerializeTestsBasicJSON extends SerializeTestsBasicAbstract {

	public SerializeTestsBasicJSON() {
    }

	public SerializeTestsBasicJSON(String name) {
		super(name);
	}
	
	public String getFormat() {
		return "json"; //$NON-NLS-1$
	}
	
	/**
	 * The payload is a fully populated AllTypes set as process report data, and the copied
	 * exception must carry an equal AllTypes.
	 */
	public void testException_simple() throws Throwable {
        
        PermissionDeniedException originalPde = new PermissionDeniedException("meow"); //$NON-NLS-1$
		AllTypes originalPayload = createPopulatedAllTypes();
		originalPde.setProcessReportData(originalPayload);
		
        ISerializer2 ser = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, false, null);
        StringWriter sWriter = new StringWriter();
        ser.serializeException(originalPde, 1, sWriter);
        
        IDeserializer2 des = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
        PermissionDeniedException copiedPde = (PermissionDeniedException)des.deserializeException(
        			new StringReader(sWriter.toString()), getClass().getClassLoader(), null );
		
		assertSameAs(originalPayload, copiedPde.getProcessReportData());
		
    }
    
    /**
     * Data is a plain String set next to an EObject payload; only the process report data is
     * compared, so the String must not disturb that payload's round trip.
     */
    public void testException_nonEObjects() throws Throwable {
        
        PermissionDeniedException originalPde = new PermissionDeniedException("meow"); //$NON-NLS-1$
		originalPde.setData("text"); //$NON-NLS-1$
		AllTypes originalPayload = createPopulatedAllTypes();
		originalPde.setProcessReportData(originalPayload);
		
        ISerializer2 ser = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, false, null);
        StringWriter sWriter = new StringWriter();
        ser.serializeException(originalPde, 1, sWriter);
        
        IDeserializer2 des = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
        PermissionDeniedException copiedPde = (PermissionDeniedException)des.deserializeException(
        			new StringReader(sWriter.toString()), getClass().getClassLoader(), null );
		
		assertSameAs(originalPayload, copiedPde.getProcessReportData());
		
    }
    
    /**
     * Data is an EObject item with ids, a timestamp and a name containing markup characters; the
     * copy's data must match it feature by feature.
     */
    public void testException_eObjects() throws Throwable {
        
        LogContributor contrib = TestsFactory.eINSTANCE.createLogContributor();
        contrib.setItemId(UUID.generate());
        contrib.setModified(new Timestamp(new Date().getTime()));
        contrib.setStateId(UUID.generate());
        contrib.setName("Alex Sample&&<<>>"); //$NON-NLS-1$
        contrib.setEmailAddress(null);
        contrib.setUserId("alex.sample"); //$NON-NLS-1$
        
        TeamRepositoryException tre = new TeamRepositoryException("foo"); //$NON-NLS-1$
        tre.setData(contrib);
        
        ISerializer2 ser = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, false, null);
        StringWriter sWriter = new StringWriter();
        ser.serializeException(tre, 1, sWriter);
        
        IDeserializer2 des = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
        TeamRepositoryException copied = (TeamRepositoryException) des.deserializeException(
        			new StringReader(sWriter.toString()), getClass().getClassLoader(), null );
        
        assertSameAs(contrib, copied.getData());
		        
    }
    
    /**
     * Data is set to null explicitly, and the process report data must still round-trip.
     */
    public void testException_null() throws Throwable {
        
        PermissionDeniedException originalPde = new PermissionDeniedException("meow"); //$NON-NLS-1$
		originalPde.setData(null);
		AllTypes originalPayload = createPopulatedAllTypes();
		originalPde.setProcessReportData(originalPayload);
		
        ISerializer2 ser = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, false, null);
        StringWriter sWriter = new StringWriter();
        ser.serializeException(originalPde, 1, sWriter);
        
        IDeserializer2 des = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
        PermissionDeniedException copiedPde = (PermissionDeniedException)des.deserializeException(
        			new StringReader(sWriter.toString()), getClass().getClassLoader(), null );
		
		assertSameAs(originalPayload, copiedPde.getProcessReportData());
		
    }
    
    public void testException_handle() throws Throwable {
        
        PermissionDeniedException originalPde = new PermissionDeniedException("meow"); //$NON-NLS-1$
		// The handle gets only an item id, reached through the ItemHandle cast. Because
		// assertSameAs compares eIsSet feature by feature, the copy must have exactly that feature
		// set.
		LogHandle logHandle = TestsFactory.eINSTANCE.createLogHandle();
		((ItemHandle) logHandle).setItemId(UUID.generate());
		originalPde.setData(logHandle);
		
        ISerializer2 ser = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, false, null);
        StringWriter sWriter = new StringWriter();
        ser.serializeException(originalPde, 1, sWriter);
        
        IDeserializer2 des = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
        PermissionDeniedException copiedPde = (PermissionDeniedException)des.deserializeException(
        			new StringReader(sWriter.toString()), getClass().getClassLoader(), null );
		
		assertSameAs(logHandle, copiedPde.getData());
		
    }
    
    /**
     * The PermissionDeniedException is created in this method, so its stack frames name this
     * class; it becomes the cause of a TeamRepositoryException.
     */
    public void testException_suppressed() throws Throwable {
        
    	TeamRepositoryException originalTre = null;
    	try {
    		throw new PermissionDeniedException("woof"); //$NON-NLS-1$
        } catch (PermissionDeniedException e) {
    		originalTre = new TeamRepositoryException(e);

    		// serialize the exception
    		
            ISerializer2 ser = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, false, null);
            StringWriter sWriter = new StringWriter();
            // Sets the property to true only for the serializeException call. setProperty returns
            // the previous value, or null when there was none, and null is replaced by "false"
            // because System.setProperty rejects a null value.
            String oldProp = System.setProperty("com.ibm.team.repository.neverSerializeExceptions", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            if (oldProp == null) oldProp = "false"; //$NON-NLS-1$
            try {
                ser.serializeException(originalTre, 1, sWriter);
            } finally {
                // Restored in finally so the property does not leak into later tests, even when
                // serialization throws.
                System.setProperty("com.ibm.team.repository.neverSerializeExceptions", oldProp); //$NON-NLS-1$
            }

            // The class name appears in the exception's stack frames, so its absence shows that
            // those frames were left out of the output.
            assertTrue("Secure serialized stack should not include class name", sWriter.toString().indexOf(getClass().getName()) == -1); //$NON-NLS-1$
 
            // now deserialize the exception, it should be an TRE, PDE is in the stack

            IDeserializer2 des = IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null);
            Throwable result = des.deserializeException(
            			new StringReader(sWriter.toString()), getClass().getClassLoader(), null );
    		
    		// Even with the stack left out, the outer type and the cause's type must both survive
    		// deserialization.
    		assertTrue("Incorrect result class: "+result, result instanceof TeamRepositoryException); //$NON-NLS-1$    		    
    		assertTrue("Incorrect nested result class: "+result, result.getCause() instanceof PermissionDeniedException); //$NON-NLS-1$

            
            
        }
        
		
    }
}
