package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryFactory;

public class SaveTests extends AbstractAutoLoginClientTest {

    public SaveTests(String name) {
        super(name);
    }

    private IContributor createContributor(String name) {
        IContributor c = (IContributor)IContributor.ITEM_TYPE.createItem();
        c.setName(name);
        c.setUserId(c.getName());
        c.setEmailAddress(c.getName());
        return c;
    }
    
    private IContributor createContributor() {
    	return createContributor(Helper.uniqueName("hulot"));
    }
    
    private void save(IContributor item) throws TeamRepositoryException {
        UUID itemId = item.getItemId();
    	repo.contributorManager().saveContributor(item, null);
    	try {
            assertEquals(itemId, item.getItemId());
            assertNotNull(item.getStateId());
            assertFalse(item.isWorkingCopy());
        
            IContributorHandle xh = (IContributorHandle) item.getItemType().createItemHandle(itemId, null);
            IContributor x = (IContributor)repo.itemManager().fetchCompleteItem(xh, 1, null);
            assertEquals(itemId, x.getItemId());
            assertEquals(item.getStateId(), x.getStateId());
    	} catch (TeamRepositoryException e) {
    	    fail();
    	}
    }
    
    public void testNullFields() {
        IContributor user1 = createContributor();
        
        try {
            user1.setName(null);
            fail();
        } catch (IllegalArgumentException e) {
            // Expected
        }
        
        try {
            user1.setUserId(null);
            fail();
        } catch (IllegalArgumentException e) {
            // Expected
        }
    }

    public void testSaveNotLoggedIn() throws TeamRepositoryException {
    	IContributor user1 = createContributor();
    	
    	repo.logout();
        
        try {
            save(user1);
            fail();
        } catch (NotLoggedInException e) {
        	// Expected
        } catch (TeamRepositoryException e) {
            fail();
        } finally {
        	repo.login(null);
        }
    }

    public void testSaveOne() throws TeamRepositoryException {
        IContributor user1 = createContributor(Helper.uniqueName("testSaveOne"));
        UUID itemId = user1.getItemId();
        assertNull(user1.getStateId());
        assertTrue(user1.isWorkingCopy());
        
        save(user1);
    
        IContributorHandle xh = (IContributorHandle) user1.getItemType().createItemHandle(itemId, null);
        IContributor x = (IContributor)repo.itemManager().fetchCompleteItem(xh, 1, null);
        assertEquals(itemId, x.getItemId());
        assertEquals(user1.getStateId(), x.getStateId());
        assertEquals(user1.getName(), x.getName());  
        assertEquals(user1.getUserId(), x.getUserId());
        assertNull(x.getPredecessorState());
        assertNull(x.getMergePredecessorState());
    }

    public void testSaveOneDotOne() throws TeamRepositoryException {
        StringBuffer nameBuf = new StringBuffer("testSaveOneDotOne\u0001");
        nameBuf.append('\\');
        nameBuf.append('0');
        nameBuf.append('0');
        nameBuf.append('0');
        nameBuf.append('1');
        String name = Helper.uniqueName(nameBuf.toString());

        IContributor user1 = createContributor(name);
        UUID itemId = user1.getItemId();
        assertNull(user1.getStateId());
        assertTrue(user1.isWorkingCopy());
        
        save(user1);
        
        IContributorHandle xh = (IContributorHandle) user1.getItemType().createItemHandle(itemId, null);
        IContributor x = (IContributor)repo.itemManager().fetchCompleteItem(xh, 1, null);
        assertEquals(itemId, x.getItemId());
        assertEquals(user1.getStateId(), x.getStateId());
        assertEquals(name, user1.getName());
        assertEquals(user1.getName(), x.getName());  
        assertEquals(user1.getUserId(), x.getUserId());  
        assertNull(x.getPredecessorState());
        assertNull(x.getMergePredecessorState());
    }

    public void testSaveTwo() throws TeamRepositoryException {
        IContributor user1 = createContributor();
        UUID itemId = user1.getItemId();
        assertNull(user1.getStateId());
        assertTrue(user1.isWorkingCopy());
        
        save(user1);

        IContributor user2 = (IContributor)user1.getWorkingCopy();
        user2.setName("X" + user1.getName());
        user2.setUserId("X" + user1.getUserId());
        
        save(user2);
        
        IContributorHandle xh = (IContributorHandle) user1.getItemType().createItemHandle(itemId, null);
        IContributor x = (IContributor)repo.itemManager().fetchCompleteItem(xh, 1, null);
        assertEquals(itemId, x.getItemId());
        assertEquals(user2.getStateId(), x.getStateId());
        assertEquals(user2.getName(), x.getName());  
        assertEquals(user2.getUserId(), x.getUserId());  
        assertEquals(user1.getStateId(), x.getPredecessorState().getStateId());
        assertNull(x.getMergePredecessorState());
    }

    public void testSaveIndependentCreate() throws TeamRepositoryException {
        IContributor user1 = RepositoryFactory.eINSTANCE.createContributor();
        assertNull(user1.getItemId());
        assertNull(user1.getStateId());
        assertFalse(user1.isWorkingCopy());
        user1.setName(Helper.uniqueName("Independent user"));
        
        try {
            repo.contributorManager().saveContributor(user1, null);
            fail();
        } catch (Exception e) {
            // Expected - it's not a working copy
        }
        
        IContributor user2 = (IContributor)user1.getWorkingCopy();
        UUID itemId = user2.getItemId();
        assertNull(user2.getStateId());
        assertTrue(user2.isWorkingCopy());
        user2.setName("X"+user1.getName() + (UUID.generate()));
        user2.setUserId(user2.getName());
        user2.setEmailAddress(user2.getName());
        
        save(user2);
        
        IContributorHandle xh = (IContributorHandle) user1.getItemType().createItemHandle(itemId, null);
        IContributor x = (IContributor)repo.itemManager().fetchCompleteItem(xh, 1, null);
        assertEquals(itemId, x.getItemId());
        assertEquals(user2.getStateId(), x.getStateId());
        assertEquals(user2.getName(), x.getName());  
        assertNull(x.getMergePredecessorState());
    }
    
    public void testSaveSaveConflict() throws TeamRepositoryException {
        IContributor user1 = createContributor();
        
        save(user1);

        IContributor user2 = (IContributor)user1.getWorkingCopy();
        user2.setName("X" + user1.getName());
        
        save(user2);
        
        IContributor user2a = (IContributor)user1.getWorkingCopy();
        user2a.setName("Y" + user1.getName());
        
        try {
            save(user2a);
            fail();
        } catch (StaleDataException e) {
            // Expected
        }
        assertTrue(user2a.isWorkingCopy());
        assertFalse(user2a.hasStateId());
    }

    public void testSaveFetchSave() throws TeamRepositoryException {
        IContributor user1 = createContributor();
        UUID itemId = user1.getItemId();
        
        save(user1);
        
        /*
         * Fetch the item, take a working copy of it and then save it. 
         * The save will succeed since it hasn't been changed since the fetch.
         */
        IContributor user2 = (IContributor)repo.itemManager().fetchCompleteItem(user1, 1, null);
        user2 = (IContributor)user2.getWorkingCopy();
        user2.setName("X" + user1.getName());
        user2.setUserId("X" + user1.getUserId());
        
        save(user2);
        
        IContributorHandle xh = (IContributorHandle) user1.getItemType().createItemHandle(itemId, null);
        IContributor x = (IContributor)repo.itemManager().fetchCompleteItem(xh, 1, null);
        assertEquals(itemId, x.getItemId());
        assertEquals(user2.getStateId(), x.getStateId());
        assertEquals(user2.getName(), x.getName());  
        assertEquals(user2.getUserId(), x.getUserId());  
        assertEquals(user1.getStateId(), x.getPredecessorState().getStateId());
        assertNull(x.getMergePredecessorState());
    }
    
    public void testSaveNonWorkingCopy() throws TeamRepositoryException {
        IContributor user1 = createContributor();
        
        save(user1);
        
        try {
            save(user1);
            fail();
        } catch (IllegalArgumentException e) {
            // Expected
        }
    }
}
