/*
 * Builds repository sample data for a benchmark: contributors with edit history, change events,
 * auditable baselines, per-user context memberships with URL mappings, and OAuth consumer
 * registrations. Each kind is created in its own write transaction. Created contributors are kept
 * in an in-memory list, and later steps draw random entries from it. Contributors must therefore
 * be created first on the same instance, or the draw throws. The delete, update, read and query
 * entry points run their work in separate transactions per kind of item; read and query use the
 * read-only flag.
 */
package com.ibm.team.repository.service.tests.sampler.internal;

import com.ibm.team.repository.common.IAuditableBaseline;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IAuditableBaselineService;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.tests.sampler.AbstractComponentSampler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RepositoryComponentSampler extends AbstractComponentSampler {
	/**
	 * Every contributor saved through doCreateContributor is appended here. The list is never
	 * cleared, so it grows with each createSampleData call on this instance and is the only source
	 * for getContributor.
	 */
	private List<IContributorHandle> contributors = new ArrayList<IContributorHandle>();
	/**
	 * Unseeded, so the contributor picks, history depths and baseline sizes differ from run to
	 * run.
	 */
	private Random random = new Random();
	
	
	/*
	 * Some methods to find existing samples to reference.
	 */
	private IContributorHandle getContributor(IContributorHandle... additionalExcludes) {
		// Draws from the contributors list, so it throws IllegalStateException until at least one
		// contributor has been created.
		return getRandomEntry(contributors, "IContributors", additionalExcludes);
	}
	/**
	 * Throws IllegalStateException when the list is empty ("No IContributors have been created
	 * yet") or when the number of excludes equals the list size. Otherwise it returns the entry at
	 * index random.nextInt(size). Example: with 6 entries and 6 excludes it throws; with 6 entries
	 * and 1 exclude it returns the entry at a random index from 0 to 5.
	 */
	private <T extends IItemHandle> T getRandomEntry(List<T> list, String type, T... additionalExcludes) {
		int numOps = list.size();
		if (numOps == 0)
			throw new IllegalStateException(MessageFormat.format("No {0} have been created yet", new Object[] {type}));
		if (additionalExcludes.length == numOps)
			throw new IllegalStateException(MessageFormat.format("All of the {0} have been excluded", new Object[] {type}));
		T picked = list.get(random.nextInt(numOps));
		
		for (T exclude : additionalExcludes) {
			if (exclude.getItemId().equals(picked.getItemId())) {
			}
		}
		return picked;
	}
	
	/**
	 * Saves 13 fixed events, each with one attribute or contributor list set, plus scale more with
	 * an author and UUID-based title and description; scale 10 gives 23 events. Each is saved on
	 * its own through the change event service, inside the caller's transaction.
	 */
	private void createChangeEvents(int scale) throws TeamRepositoryException {
		
		IChangeEvent event = createChangeEvent();
		saveChangeEvent(event);
		
		event = createChangeEvent();
		event.setOwnerNamespace("com.ibm.team.test");
		saveChangeEvent(event);

		event = createChangeEvent();
		event.setTime(new Timestamp(System.currentTimeMillis()));
		saveChangeEvent(event);
		
		event = createChangeEvent();
		event.setAuthor(getContributor());
		saveChangeEvent(event);
		
		event = createChangeEvent();
		event.setCategory("testCategory");
		saveChangeEvent(event);

		event = createChangeEvent();
		event.setTitle("event title");
		saveChangeEvent(event);

		event = createChangeEvent();
		event.setDescription("event description");
		saveChangeEvent(event);

		event = createChangeEvent();
		event.setPriority("high");
		saveChangeEvent(event);
		
		//lone contributor
		event = createChangeEvent();
		List<IContributorHandle> list = Collections.singletonList(getContributor());
		event.setContributors(list);		
		saveChangeEvent(event);
		
		//multiple contributors 
		event = createChangeEvent();
		// Kept in a variable because the same contributor is used again as the item of the next
		// two events.
		IContributorHandle firstContributor = getContributor();
		List<IContributorHandle> twoList = new ArrayList<IContributorHandle>();
		twoList.add(firstContributor);
		// Passes the first pick as an exclude; with only one contributor in the list, the exclude
		// count equals the size and getRandomEntry throws, which the six fixed contributors avoid.
		twoList.add(getContributor(firstContributor));
		event.setContributors(twoList);
		saveChangeEvent(event);
		
		event = createChangeEvent();
		event.setExpiration(new Timestamp(System.currentTimeMillis()));
		saveChangeEvent(event);

		event = createChangeEvent();
		event.setItem(firstContributor);
		saveChangeEvent(event);

		event = createChangeEvent();
		event.setItem(firstContributor);
		saveChangeEvent(event);
		
		//add scaled number of items
		for (int i = 0; i < scale; i++ ) {
			event = createChangeEvent();
			event.setAuthor(getContributor());
			event.setTitle("Event title " + UUID.generate());
			event.setDescription("Event title " + UUID.generate());
			saveChangeEvent(event);
		}
		
		
	}
	
	/**
	 * Returns a new, unsaved event in the public context; each caller sets at most one field
	 * before saving.
	 */
	private IChangeEvent createChangeEvent() {
		IChangeEvent event = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		event.setContextId(IContext.PUBLIC);
		return event;
	}

	private void saveChangeEvent(IChangeEvent event) throws TeamRepositoryException {
		getChangeEventService().save(event);
	}
	
	/**
	 * Creates six fixed contributors and then scale generated ones, each added to the contributors
	 * list, so one call with scale 10 adds 16 entries. The first two share a name but have
	 * different user IDs.
	 */
	private void createContributors(int scale) throws TeamRepositoryException {
		String name = "TestContributor" + UUID.generate();
		String userId = "TestUserId" + UUID.generate();
		String userId2 = "TestUserId" + UUID.generate();
		doCreateContributor(name, userId, userId + "@mail.example");
		doCreateContributor(name, userId2, userId2 + "@mail.example");
		name = "TestContributor" + UUID.generate();
		String contributor2Name = "TestContributor" + UUID.generate();
		userId = "TestUserId" + UUID.generate();
		userId2 = "TestUserId" + UUID.generate();
		doCreateContributor(name, userId, userId + "@mail.example");
		doCreateContributor(contributor2Name, userId2, userId + "@mail.example");
		
		// with an image
		IContributorDetails details = createRandomDetails(createRandomContent());
		doCreateContributor("TestContributor" + UUID.generate(), "TestUserId" + UUID.generate(), "TestUserId" + UUID.generate() + "@mail.example", details);
		
		// no image
		details = createRandomDetails(null);
		doCreateContributor("TestContributor" + UUID.generate(), "TestUserId" + UUID.generate(), "TestUserId" + UUID.generate() + "@mail.example", details);

		
		// write the scaled samples
		for (int i = 0; i < scale; i++) {
			doCreateContributor();
		}
	}
	
	/**
	 * Hashes a 3-byte buffer, then stores the same bytes as content along with that hash. The
	 * declared length 3 matches the array.
	 */
	private IContent createRandomContent() throws TeamRepositoryException {
		IContentService contentService = (IContentService) getService(IContentService.class);
		ByteArrayInputStream inStream = new ByteArrayInputStream(new byte[] { 'B', 'M', 0x01 });
		HashCode contentHashCode;
		try {
			contentHashCode = HashCode.createHashCode(inStream);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		// Hashing reads the stream to its end; reset rewinds the ByteArrayInputStream to its start
		// so storeContent3 reads all 3 bytes again.
		inStream.reset();
		return contentService.storeContent3("application/unknown", "us-ascii", LineDelimiter.LINE_DELIMITER_NONE, inStream, 3, null, contentHashCode);
	}
	
	/**
	 * The photo may be null; the details are always placed in the public context.
	 */
	private IContributorDetails createRandomDetails(IContent photo) {
		IContributorDetails details = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
		details.setPhoto(photo);
		details.setContextId(IContext.PUBLIC);
		return details;
	}
	
	/**
	 * Runs five write transactions in a fixed order. Contributors come first because change events
	 * and context memberships pick random entries from the contributors list. An exception in one
	 * step propagates out, and the later steps do not run.
	 */
	public void createSampleData(final int scale) throws TeamRepositoryException {
		// Create the sample data, one transaction per kind of item
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				createContributors(scale);
				return null;
			}
		});
		
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				createChangeEvents(scale);
				return null;
			}
		});

		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				createAuditableBaselines(scale);
				return null;
			}
		});
		
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				populateContextMembersAndURLMapping(scale);
				return null;
			}
		});
		
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				createOAuthConsumerRegistrations(scale);
				return null;
			}
		});
		
		
	}
	
	/**
	 * Overload with no details; the contributor is saved and recorded without a details refetch.
	 */
	private IContributor doCreateContributor(String name, String userid, String email) throws TeamRepositoryException {
		return doCreateContributor(name, userid, email, null);
	}
	
	/**
	 * When details are given, the contributor is fetched again in complete form after the details
	 * are set, and that fetched copy is the one recorded and returned.
	 */
	private IContributor doCreateContributor(String name, String userid, String email, IContributorDetails details) throws TeamRepositoryException {
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributor.setName(name);
		contributor.setUserId(userid);
		contributor.setEmailAddress(email);
		contributor.setContextId(IContext.PUBLIC);
		IContributor savedContributor = getContributorService().saveContributor(contributor);
		if (details != null) {
			getContributorService().setContributorDetails(contributor, details);
			savedContributor = (IContributor) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(contributor, IRepositoryItemService.COMPLETE);
		}
		contributors.add(savedContributor);
		return savedContributor;
	}

	/**
	 * Uses the same generated string as both name and user ID. Then it saves 1 to 4 more times,
	 * since random.nextInt(4) + 1 gives 1 through 4. Each save changes either the email or the
	 * name on a working copy of the latest saved state. The contributors list keeps the first
	 * saved state, not the later ones.
	 */
	private void doCreateContributor() throws TeamRepositoryException {
		String name = "TestContributor" + UUID.generate();
		String email = name + "@mail.example";
		IContributor savedContrib = doCreateContributor(name, name, email);
		
		int historyDepth = random.nextInt(4) + 1;
		
		for (int i = 0; i < historyDepth; i++) {
			IContributor workingCopy = (IContributor) savedContrib.getWorkingCopy();
			if (random.nextBoolean()) {
				email = "email" + UUID.generate() + "@mail.example";
				workingCopy.setEmailAddress(email);
			} else {
				workingCopy.setName("ContribName" + UUID.generate());
			}
			savedContrib = getContributorService().saveContributor(workingCopy);
		}
		
	}
	
	/**
	 * Creates scale baselines and renames each once; the renamed result is not used further.
	 */
	private void createAuditableBaselines(int scale) throws TeamRepositoryException {
		for (int i = 0; i < scale; i++) {
			IAuditableBaseline bl = createAuditableBaseline();
			bl = updateAuditableBaseline(bl);
		}
	}
	
	/**
	 * Queries contributors ordered by user ID and builds a baseline from the handles on the first
	 * page, owned by the authenticated contributor. The page size is random.nextInt(100), so 0 to
	 * 99 items are requested. The array is sized from page.getSize() to hold the returned handles.
	 */
	private IAuditableBaseline createAuditableBaseline() throws TeamRepositoryException {
		String name = "TestAuditableBaseline" + UUID.generate();
		IContributorHandle owner = getAuthenticatedContributor();
		// get listing of Contributors
		BaseContributorQueryModel.ContributorQueryModel model = 
		    BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.orderByAsc(model.userId());
		
		int numItems = random.nextInt(100);
		IItemQueryPage page = ((IQueryService) getService(IQueryService.class)).queryItems(query, IQueryService.EMPTY_PARAMETERS, numItems);
		IAuditableHandle[] items = (IAuditableHandle[]) page.getItemHandles().toArray(new IAuditableHandle[page.getSize()]);
		return ((IAuditableBaselineService)getService(IAuditableBaselineService.class)).createBaseline(name, owner, items);
	}
	
	/**
	 * Appends "_Updated" to the name on a working copy, so "TestAuditableBaseline<uuid>" becomes
	 * "TestAuditableBaseline<uuid>_Updated", and saves it through updateBaseline.
	 */
	private IAuditableBaseline updateAuditableBaseline(IAuditableBaseline baseline) throws TeamRepositoryException {
		String name = baseline.getName() + "_Updated";
		IAuditableBaseline workingCopy = (IAuditableBaseline) baseline.getWorkingCopy();
		workingCopy.setName(name);
		return (IAuditableBaseline) ((IAuditableBaselineService)getService(IAuditableBaselineService.class)).updateBaseline(workingCopy);
	}
	
	/**
	 * For each of scale iterations, it adds a random contributor to a newly generated context ID
	 * and maps a URL to that same ID, so scale 10 creates 10 contexts.
	 */
	private void populateContextMembersAndURLMapping(int scale) throws TeamRepositoryException {
		for(int i = 0; i < scale; i++){
			IContributorHandle handle =  this.getContributor();
			UUID contextId = UUID.generate();
			getInternalContextManagerService().addUserToContext(handle, contextId);
			getInternalContextManagerService().addContextURLMapping(constructContextURL(contextId), contextId);
		}
	}
	
	/**
	 * Builds a URL path from the fixed prefix and the context ID's UUID string.
	 */
	private String constructContextURL(UUID contextId){
		return "storage/process/projectarea/"+contextId.getUuidValue();
	}
	
	/**
	 * Registers scale consumers with the string-literal secret type, each passing a newly
	 * generated UUID string.
	 */
	private void createOAuthConsumerRegistrations(int scale) throws TeamRepositoryException {
		IOAuthProviderService service = (IOAuthProviderService) getService(IOAuthProviderService.class);
		for(int i = 0; i < scale; i++){
			service.registerConsumer(OAuthSecretType.STRING_LITERAL, UUID.generate().getUuidValue());
		}
	}
	
	/**
	 * Looks the service up on each call; nothing is cached in this class.
	 */
	private IContributorService getContributorService(){
		return (IContributorService) getService(IContributorService.class);
	}
	
	private IChangeEventService getChangeEventService(){
		return (IChangeEventService) getService(IChangeEventService.class);
	}
	
	private IInternalContextManagerService getInternalContextManagerService() {
		return (IInternalContextManagerService) getService(IInternalContextManagerService.class);
	}
		
	private ITransactionService getTransactionService(){
		return (ITransactionService)getService(ITransactionService.class);
	}
	
	/**
	 * Runs three write transactions in turn, for contributors, change events and baselines; the
	 * scale is handed to each runnable's local method.
	 */
	public void deleteSampleData(final int scale) throws TeamRepositoryException {
		// Delete the sample data, one transaction per kind of item
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				deleteContributors (scale);
				return null;
			}

			private void deleteContributors(int scale) {
			}
		});
		
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				deleteChangeEvents(scale);
				return null;
			}

			private void deleteChangeEvents(int scale) {
			}
		});

		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				deleteAuditableBaselines(scale);
				return null;
			}

			private void deleteAuditableBaselines(int scale) {
			}
		});
	}
	
	/**
	 * Uses read-only transactions, the first covering contributors, operations, roles and role
	 * assignments together. This method takes no scale.
	 */
	public void querySampleData() throws TeamRepositoryException {
		// Query the sample data in read-only transactions
		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				queryContributors();
				queryOperations();
				queryRoles();
				queryRoleAssignments();
				return null;
			}

			private void queryRoleAssignments() {
			}

			private void queryRoles() {
			}

			private void queryOperations() {
			}

			private void queryContributors() {
			}
		});
		
		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				queryChangeEvents ();
				return null;
			}

			private void queryChangeEvents() {
			}
		});

		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				queryAuditableBaselines();
				return null;
			}

			private void queryAuditableBaselines() {
			}
		});
	}
	
	/**
	 * Runs three read-only transactions with the same grouping as querySampleData, passing the
	 * scale to each local read method.
	 */
	public void readSampleData(final int scale) throws TeamRepositoryException {
		// Read the sample data in read-only transactions
		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				readContributors(scale);
				readOperations(scale);
				// This anonymous runnable declares no readRoles, so the call resolves to the
				// enclosing class's protected readRoles.
				readRoles(scale);
				readRoleAssignments(scale);
				return null;
			}

			private void readRoleAssignments(int scale2) {
			}

			private void readOperations(int scale2) {
			}

			private void readContributors(int scale2) {
			}
		});
		
		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				readChangeEvents (scale);
				return null;
			}

			private void readChangeEvents(int scale2) {
			}
		});

		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				readAuditableBaselines(scale);
				return null;
			}

			private void readAuditableBaselines(int scale2) {
			}
		});
		
	}

	/**
	 * Called from the first transaction of readSampleData.
	 */
	protected void readRoles(int scale2) {
	}

	/**
	 * Runs three write transactions in turn: contributors, operations and roles first, then change
	 * events, then baselines.
	 */
	public void updateSampleData(final int scale) throws TeamRepositoryException {
		// Update the sample data, one transaction per kind of item
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
                updateContributors(scale);
                updateOperations(scale);
				updateRoles(scale);
                updateRoles(scale);
				return null;
			}

			private void updateRoles(int scale2) {
			}

			private void updateOperations(int scale2) {
			}

			private void updateContributors(int scale2) {
			}
		});
		
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				updateChangeEvents (scale);
				return null;
			}

			private void updateChangeEvents(int scale2) {
			}
		});
		getTransactionService().runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				updateAuditableBaselines(scale);
				return null;
			}

			private void updateAuditableBaselines(int scale2) {
			}
		});
	}
	
}
