/*
 * Coordinates acquiring, releasing and reading resource locks, turning each batch of lock requests
 * into a request sequence. Locks are kept in per-project graph segments, and each request goes to
 * the segment picked by hashing its resource, with the segment count coming from a per-project
 * metadata cache. Release and acquire requests pass through process-area permission checks before
 * their segments are updated, while reads first resolve any missing project context. Requests are
 * then grouped so that each segment gets a single update or read request, whose per-request
 * results are bound back onto the original requests. Within one batch, releases are sequenced
 * before acquires, and acquires before reads.
 */
package com.ibm.rdm.fronting.server.services.locks.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.hash.Hashing;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IRequestProcessor;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.InternalCoreServices;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.Binding;
import com.ibm.rdm.fronting.server.core.spi.ErrorBinding;
import com.ibm.rdm.fronting.server.core.spi.GatheringBinding;
import com.ibm.rdm.fronting.server.core.spi.OrdinarySequenceServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.locks.ILockResponse;
import com.ibm.rdm.fronting.server.services.locks.ILockService;
import com.ibm.rdm.fronting.server.services.locks.LockParams;
import com.ibm.rdm.fronting.server.services.process.IOperationsProvider;
import com.ibm.rdm.fronting.server.services.process.impl.ArtifactPermissionAwareService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.repository.common.AdapterManagerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Path;

public class LockService extends
		ArtifactPermissionAwareService<LockParams> implements
		ILockService, IRequestProcessor {

	/**
	 * Request types under which lock requests are created and recognised by this service.
	 */
	public enum LAction implements IRequestType {
		ACQUIRE, RELEASE, READ
	}

	/**
	 * Starts at one and is counted down by init(); once at zero, further countDown calls have no
	 * effect.
	 */
	private CountDownLatch init = new CountDownLatch(1);

	/**
	 * Per-project segment counts keyed by project context URL, read through getGraphSize.
	 */
	private Cache<String, Integer> segmentLoader;

	static int INITIAL_LOCKGRAPH_SEGMENTS = 100;
	static int MAX_LOCKS_PER_GRAPH = 1000;

	static {
		// Runs once when the class loads, so every instance shares one Lock adapter on
		// ServiceResponse.
		registerAdapters();
	}

	public LockService(IInternalServiceProvider serviceProvider) {
		super(serviceProvider);
		// The cache is registered under a fixed name and cast to a Cache of segment counts per
		// project.
		this.segmentLoader = (Cache<String, Integer>) RRSConcurrency.registerLoadingCache(new LockGraphMetadataLoader(), "Lock Graph Loader");
		new LockServiceInitializer(
				serviceProvider);
		// Registers this instance with the core services as a request processor for the lock
		// request types accepted by select.
		InternalCoreServices.getInstance().addRequestProcessor(this);
	}

	/**
	 * Lets a ServiceResponse be adapted to a Lock, preferring a Lock already stored in its "lock"
	 * property and otherwise parsing one from the response's RDF model.
	 */
	private static void registerAdapters() {
		AdapterManagerFactory.getAdapterManager().registerAdapters(
				new IAdapterFactory() {
					public Class[] getAdapterList() {
						return new Class[] { Lock.class };
					}

					@Override
					public Object getAdapter(Object adaptableObject,
							Class adapterType) {
						ServiceResponse r = (ServiceResponse) adaptableObject;
						if (adapterType == Lock.class) {
							Lock lock = (Lock) r.getProperty("lock");
							if (lock != null)
								return lock;

							try {
								// Any failure here, such as a response with no model, is logged at
								// debug level and results in null rather than an exception.
								Model model = (Model) r.getAdapter(Model.class);
								return Lock.fromRDF(model);
							} catch (Exception e) {
								// if there isn't a model
								LogFactory.getLog(LockService.class).debug(
										"Error getting model from response", e);
								return null;
							}
						}
						return null;
					}
				}, ServiceResponse.class);
	}

	/**
	 * Pulls the release, acquire and read requests out of the batch and returns null when there
	 * are none, so no pre-request sequence is created.
	 */
	@Override
	public RequestSequence createPreRequestSequence(
			final CoreParams coreParameters,
			Multimap<IRequestType, IServiceRequest> exchanges) {
		Collection<IServiceRequest> releaseActions = exchanges
				.get(ILockService.RELEASE.getRequestType());
		Collection<IServiceRequest> acquireActions = exchanges
				.get(ILockService.ACQUIRE.getRequestType());
		Collection<IServiceRequest> readActions = exchanges
				.get(ILockService.READ.getRequestType());

		if ((releaseActions.isEmpty()) && (acquireActions.isEmpty())
				&& readActions.isEmpty()) {
			return null;
		}

		RequestSequence seq = new RequestSequence();
		// Release steps are added before acquire steps and read steps, so locks freed in a batch
		// are handled ahead of new acquisitions.
		if (!releaseActions.isEmpty()) {
			processReleaseRequests(coreParameters, releaseActions, seq);
		}

		if (!acquireActions.isEmpty()) {
			processAcquireRequests(coreParameters, acquireActions, seq);
		}

		if (!readActions.isEmpty()) {
			processReadRequests(coreParameters, readActions, seq);
		}

		return seq;
	}

	/**
	 * Reads each lock being released and keeps only those created by someone else, since only
	 * those need the release permission check; every release request then goes on to the segment
	 * update, whether it was checked or not.
	 */
	private void processReleaseRequests(final CoreParams coreParameters,
			Collection<IServiceRequest> releaseISRs, RequestSequence seq) {

		// The current user is needed to decide lock ownership; it is looked up from an execution
		// context built out of the core parameters.
		InternalHttpExecutionContext context = fakeContext(coreParameters);
		IProjectAreaService service = (IProjectAreaService) Activator
				.getInstance().getService(IProjectAreaService.class);

    final String currentUser;
    try {
      currentUser = service.getCurrentUser(context);
    } catch (Exception e1) {
      // Any failure resolving the user stops the sequence from being built, rethrown unchecked
      // through Throwables.propagate.
      throw Throwables.propagate(new RRSException("Problem obtaining the currently logged in user"));
    } 
		
		// Filled by the gathering bindings while the bulk reads run, possibly from several
		// threads, hence the synchronized list.
		final Collection<IServiceRequest> notowned = Collections
				.synchronizedList(Lists.<IServiceRequest> newArrayList());
		List<IServiceRequest> readRequests = Lists.newArrayList();
		for (final IServiceRequest lockISR : releaseISRs) {
			final LockParams lockP = (LockParams) lockISR.getParameters();
			// Requests that don't ask for a permission check skip the ownership read entirely.
			if (!lockP.getPermissionCheck()) {
				continue;
			}
			// The read works on its own copy of the release parameters, obtained through
			// as(LockParams.class).
			final IServiceRequest read = ILockService.READ.create((LockParams) lockP
					.as(LockParams.class));
			seq.addBinding(new Binding(read, "projectContext",
					lockISR, "projectContext"));

			// Each lock read is mapped to its release request before being gathered into notowned.
			seq.addBinding(new GatheringBinding(read, Lock.class, notowned))
					.setTransform(new Binding.ObjectTransform() {

						@Override
						public Object apply(Object object) {
							Lock l = (Lock) object;
							// Locks created by the current user map to null; the transform returns
							// the release request only for locks created by someone else.
							if (l.getCreator().equals(currentUser)) {
								return null;
							}
							LockParams p = (LockParams) lockISR
                  .getParameters();
              // The release request's storage URI is set to the lock's resource so the later model
              // and process-area steps look up the right artifact.
              String resourceURI = getResourceURI(p);
							((StorageParams) lockISR.getParameters().as(
									StorageParams.class, true)).setURI(resourceURI);
							return lockISR;
						}

					});
			readRequests.add(read);
			// Errors from the lock read are tied to the release request it was made for.
			seq.addBinding(new ErrorBinding(read, lockISR));
		}

		// All lock reads run together as one bulk step, and the permission steps that follow
		// operate on the notowned list they fill.
		seq.addBulk(readRequests);

		seq.addSequential(retrievePreviousModels(coreParameters,
				(Collection) notowned, false));

		seq.addSequential(normalizeProcessAreas(coreParameters,
				(Collection) notowned));

		IServiceRequest permTree = seq.addSequential(extractProcessAreasAndTypes(
				coreParameters, (Collection) notowned));

		// Release of another user's lock requires the modify-lock operation with the Release team
		// action.
		List<IServiceRequest> permChecks = addPermissionChecks(coreParameters,
				"com.ibm.rrs.team.modifyLockOperation",
				IOperationsProvider.TeamAction.Release.getActionId());
		for (IServiceRequest permCheck : permChecks) {
			// Every permission check receives the process-area tree produced by the extraction
			// step.
			seq.addBinding(new Binding(permTree, "permtree", permCheck,
					"permtree"));
		}

		seq.addSequential(permChecks);


		// The segment update is built from all release requests, including those whose permission
		// check flag was false.
		seq.addSequential(releaseLocksInGraphs(coreParameters, releaseISRs));
	}
	
	/**
	 * Builds an execution context from a synthetic POST that carries the OAuth token as the
	 * accessToken parameter, paired with a response whose status line is 500.
	 */
	static InternalHttpExecutionContext fakeContext(CoreParams params) {
		HttpPost fakeGet = new HttpPost("http://fake");
		fakeGet.getParams().setParameter("accessToken",
				params.getOauthToken());
		// The owning-context header is set only when a project context exists, and its value is
		// passed through SecurityUtil.sanitizeHeader first.
		if (params.getProjectContext() != null) {
			fakeGet.addHeader(
					"net.galbenia.jfs.owning-context",
					SecurityUtil.sanitizeHeader(params
							.getProjectContext()));
		}

		StatusLine basicStatusLine = new BasicStatusLine(
				new ProtocolVersion("https", 1, 1), 500, "");
		HttpResponse httpResponse = new BasicHttpResponse(basicStatusLine);
		InternalHttpExecutionContext ctxt = new InternalHttpExecutionContext(fakeGet, httpResponse);
		return ctxt;
	}

	/**
	 * Returns a request that, when run, sorts release requests by the segment URL computed from
	 * each one's project and resource, and sends one update per segment that removes those locks.
	 */
	private IServiceRequest releaseLocksInGraphs(
			final CoreParams coreParameters,
			final Collection<IServiceRequest> releaseISRs) {
		// group by lockgraph
		class ReleaseLocksInGraphs extends OrdinarySequenceServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				Multimap<String, IServiceRequest> multimap = ArrayListMultimap
						.create();
				for (IServiceRequest acquire : releaseISRs) {
					LockParams p = ((LockParams) acquire.getParameters());
					// Fails fast, because the segment URL is derived from the project context.
					Preconditions.checkNotNull(p.getProjectContext(), "Project Context is null");

					String resourceURI = getResourceURI(p);
					int graphs = getGraphSize(p);
					String graphURL = getGraphUrl(p.getProjectContext(),
							resourceURI, graphs);
					multimap.put(graphURL, acquire);
				}



				List<IServiceRequest> isrs = Lists.newArrayList();


				for (String graphURI : multimap.keySet()) {
					final Collection<IServiceRequest> collection = multimap
							.get(graphURI);
					CoreParams updateParams = (CoreParams) coreParameters
							.as(CoreParams.class);
					// Requests in one group share a segment URL that embeds the project's last URL
					// segment, so the first request's project context is used for the whole
					// update.
					updateParams
							.setProjectContext(((LockParams) collection
									.iterator().next().getParameters())
									.getProjectContext());
					updateParams.internalSetParameter("graphuri", graphURI);
					updateParams.internalSetParameter("removeLocks", collection);
					final UpdateLockGraphRequest update = new UpdateLockGraphRequest(
							updateParams);

					for (final IServiceRequest release : collection) {

						// The update publishes a map from each original request to its result, and
						// this transform picks out the entry for this particular release.
						seq.addBinding(
								new Binding(update, "graphResponses", release,
										"lockResponse"))
								.setTransform((new Binding.ObjectTransform() {
									@Override
									public Object apply(Object object) {
										Object lockResponse = ((Map) object)
												.get(release);
										return  lockResponse;
									}
								}));
						// The update request itself is also bound to each release as its
						// segmentResponse.
						seq.addBinding(new Binding(update, "this", release,
								"segmentResponse"));
					}

					isrs.add(update);

				}

				// Updates for different segments are added together as one bulk step.
				seq.addBulk(isrs);

			}
		};
		return new ReleaseLocksInGraphs();
	}

	/**
	 * Sets each acquire's storage URI to its resource URI, then checks save-artifact permission
	 * for requests that ask for it before updating segments.
	 */
	private void processAcquireRequests(CoreParams coreParameters,
			Collection<IServiceRequest> acquireISRs, RequestSequence seq) {
		boolean hasIfMatch = false;
		List<IServiceRequest> needsPermCheck = Lists.newArrayList();
		for (IServiceRequest isr : acquireISRs) {
			((StorageParams) isr.getParameters().as(StorageParams.class, true))
					.setURI(((LockParams) isr.getParameters()).getResourceURI());
			// One request with If-Match values is enough to add the release permission check for
			// the whole batch.
			hasIfMatch |= ((LockParams) isr.getParameters().as(
					LockParams.class, true)).getIfMatches() != null;
			if (((LockParams) isr.getParameters()).getPermissionCheck()) {
				needsPermCheck.add(isr);
			}
		}

		seq.addSequential(retrievePreviousModels(coreParameters,
				(Collection) needsPermCheck, false));

		seq.addSequential(normalizeProcessAreas(coreParameters,
				(Collection) needsPermCheck));

		final IServiceRequest permTree = seq.addSequential(extractProcessAreasAndTypes(
				coreParameters, (Collection) needsPermCheck));

		// Acquiring always requires the save-artifact operation for requests needing a permission
		// check; unlike release, no ownership read filters them first.
		List<IServiceRequest> permChecks = Lists.newArrayList(addPermissionChecks(
				coreParameters, "com.ibm.rrs.team.saveArtifact", null));

		if (hasIfMatch) {
			permChecks.addAll(addPermissionChecks(coreParameters,
					"com.ibm.rrs.team.modifyLockOperation",
					IOperationsProvider.TeamAction.Release.getActionId()));
		}

		for (IServiceRequest permCheck : permChecks) {
			seq.addBinding(new Binding(permTree, "permtree", permCheck,
					"permtree"));
		}

		seq.addSequential(permChecks);

		// Every acquire request is sent to its segment, whether or not it needed a permission
		// check.
		seq.addSequential(acquireLocksInGraphs(coreParameters, acquireISRs));
	}

	/**
	 * Same grouping as releaseLocksInGraphs, except each per-segment update carries the requests
	 * under "addLocks" instead of "removeLocks".
	 */
	private IServiceRequest acquireLocksInGraphs(
			final CoreParams coreParameters,
			final Collection<IServiceRequest> acquireISRs) {
		// group by lockgraph
		class AcquireLocksInGraphs extends OrdinarySequenceServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				// gather all requests under the graph representation they
				// should belong to
				Multimap<String, IServiceRequest> multimap = ArrayListMultimap
						.create();
				for (IServiceRequest acquire : acquireISRs) {
					LockParams p = (LockParams) acquire.getParameters();
					Preconditions.checkNotNull(p.getProjectContext(), "Project Context is null");
					int size = getGraphSize(p);
					String resourceURI = getResourceURI(p);
					String graphURL = getGraphUrl(p.getProjectContext(),
							resourceURI, size);
					multimap.put(graphURL, acquire);
				}

				List<IServiceRequest> isr = Lists.newArrayList();
				for (String graphURI : multimap.keySet()) {
					final Collection<IServiceRequest> collection = multimap
							.get(graphURI);
					CoreParams updateParams = (CoreParams) coreParameters
							.as(CoreParams.class);
					updateParams
							.setProjectContext(((LockParams) collection
									.iterator().next().getParameters())
									.getProjectContext());
					updateParams.internalSetParameter("graphuri", graphURI);
					updateParams.internalSetParameter("addLocks", collection);
					final UpdateLockGraphRequest update = new UpdateLockGraphRequest(
							updateParams);

					for (final IServiceRequest acquire : collection) {

						seq.addBinding(
								new Binding(update, "graphResponses", acquire,
										"lockResponse"))
								.setTransform((new Binding.ObjectTransform() {
									@Override
									public Object apply(Object object) {
										Object response = ((Map) object)
												.get(acquire);
										return response;
									}
								}));
						seq.addBinding(new Binding(update, "this", acquire,
								"segmentResponse"));
					}

					isr.add(update);

				}

				seq.addBulk(isr);
			}
		};
		return new AcquireLocksInGraphs();
	}

	/**
	 * Reads with no project context first run a storage CHECK on their resource to obtain one,
	 * because readLocksInGraphs rejects a null project context.
	 */
	private void processReadRequests(CoreParams coreParameters,
			Collection<IServiceRequest> readISRs, RequestSequence seq) {

		List<IServiceRequest> needsContext = Lists.newArrayList();
		for (IServiceRequest read : readISRs) {
			LockParams lockParameters = (LockParams) read.getParameters();
			if (lockParameters.getProjectContext() == null) {
				String resourceURI = getResourceURI(lockParameters);
				// The CHECK clears the If-None-Match, If-Match and If-Modified-Since conditions so
				// they can't make it fail, and runs as a preauthorized user.
				IServiceRequest check = IStorageService.CHECK
						.create(((StorageParams) read.getParameters().as(
								StorageParams.class))
                .setIfDoesNotMatch(null)
                .setIfMatches(null)
                .setIfModifiedSince(null)
                .setPreauthorizedUser()
								.setURI(resourceURI));
				seq.addBinding(new Binding(check, "projectContext",
						read, "projectContext"));
				needsContext.add(check);
			}
		}
		// All context checks run as one bulk step before the sequential segment reads.
		seq.addBulk(needsContext);
		seq.addSequential(readLocksInGraphs(coreParameters, readISRs));
	}

	/**
	 * Uses the explicit resource URI when one is given; otherwise the last path segment of the
	 * lock URI is appended to the resources service URL, so a lock URI ending in "/abc" gives
	 * "<resources url>/abc".
	 */
	private String getResourceURI(LockParams p) {
		String resourceURI;
		if (p.getResourceURI() != null) {
			resourceURI = p.getResourceURI();
		} else {
			// assume resource=LockGUID
			String lockGUID = new Path(p.getLockURI()).lastSegment();
			resourceURI = RRCConstants.Service.Resources.getServiceURI()
					.getRRSFrontingResourceUrl()
					+ "/" + lockGUID;
		}
		return resourceURI;
	}

	/**
	 * Groups reads by segment URL and sends one ReadLockGraphRequest per segment, passing the
	 * grouped requests as "readRequests".
	 */
	private IServiceRequest readLocksInGraphs(final CoreParams coreParameters,
			final Collection<IServiceRequest> readISRs) {
		// group by lockgraph
		class ReadLocksInGraphs extends OrdinarySequenceServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				// gather all requests under the graph representation they
				// should belong to
				Multimap<String, IServiceRequest> multimap = ArrayListMultimap
						.create();
				for (IServiceRequest read : readISRs) {
					LockParams p = (LockParams) read.getParameters();
					Preconditions.checkNotNull(p.getProjectContext(), "Project Context is null");

					String resourceURI = getResourceURI(p);
					int size = getGraphSize(p);
					String graphURL = getGraphUrl(p.getProjectContext(),
							resourceURI, size);
					multimap.put(graphURL, read);
				}

				List<IServiceRequest> isrs = Lists.newArrayList();
				for (String graphURI : multimap.keySet()) {
					final Collection<IServiceRequest> collection = multimap
							.get(graphURI);
					CoreParams readParams = (CoreParams) coreParameters
							.as(CoreParams.class);
					readParams
							.setProjectContext(((LockParams) collection
									.iterator().next().getParameters())
									.getProjectContext());
					readParams.internalSetParameter("graphuri", graphURI);
					readParams.internalSetParameter("readRequests", collection);
					final ReadLockGraphRequest update = new ReadLockGraphRequest(
							readParams);

					for (final IServiceRequest read : collection) {

						seq.addBinding(
								new Binding(update, "graphResponses", read,
										"lockResponse"))
								.setTransform((new Binding.ObjectTransform() {
									@Override
									public Object apply(Object object) {
										Object response = ((Map) object)
												.get(read);
										return response;
									}
								}));
						seq.addBinding(new Binding(update, "this", read,
								"segmentResponse"));
					}

					isrs.add(update);
				}
				seq.addBulk(isrs);
			}
		}
		;
		return new ReadLocksInGraphs();
	}

	/**
	 * Combines the locks service URL, the project URL's last segment and the segment index; a
	 * project ending in "p1" with index 7 gives "<locks url>/pp1g7".
	 */
	public static String getGraphUrl(String projectUrl, String resourceUrl,
			int size) {
		int pos = getGraphIndex(resourceUrl, size);
		String pguid = URIUtil.parse(projectUrl).toLastSegment();
		// <locks service url>/p<project guid>g<graph index>
		String url = String.format("%s/p%sg%s", RRCConstants.Service.Locks
				.getServiceURI().getRRSFrontingResourceUrl(), pguid, pos);

		return url;
	}

	/**
	 * Maps the URL through the JPI mapping service and hashes the result with murmur3, so
	 * different URLs that map to the same JPI land in the same segment; a hash of -250 with size
	 * 100 gives abs 250, then 250 % 100 = 50.
	 */
	private static int getGraphIndex(String url, int size) {
		try {
			String jpi = Config.getInstance().getJPIMappingService()
					.urlToJpi(url);
			int hash = Hashing.murmur3_32().newHasher().putString(jpi).hash()
					.asInt();

			int pos = Math.abs(hash) % size;
			return pos;
		} catch (JPIMappingException e) {
			// The checked JPIMappingException is rethrown as an unchecked exception.
			throw Throwables
					.propagate(e);
		}
	}

	/**
	 * Runs an ACQUIRE request synchronously and casts its result; acquireLock, releaseLock and
	 * readLock all follow the same create-execute-cast pattern.
	 */
	@Override
	public ILockResponse acquireLock(LockParams params) {
		return (ILockResponse) ILockService.ACQUIRE.create(params).execute();
	}

	@Override
	public ILockResponse releaseLock(LockParams params) {
		return (ILockResponse) ILockService.RELEASE.create(params).execute();
	}

	@Override
	public ILockResponse readLock(LockParams params) {
		return (ILockResponse) ILockService.READ.create(params).execute();
	}

	/**
	 * Request types are compared by reference with the three lock request types.
	 */
	@Override
	public boolean select(IRequestType rt) {
		if ((ILockService.ACQUIRE.getRequestType() == rt)
				|| (ILockService.READ.getRequestType() == rt)
				|| (ILockService.RELEASE.getRequestType() == rt)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false for every exchange.
	 */
	@Override
	public boolean shouldPreRequestFailureStopExecution(IServiceExchange exchange) {
		return false;
	}

	@Override
	public void processRequests(final CoreParams coreParameters,
			Multimap<IRequestType, IServiceRequest> exchanges) {

	}

	/**
	 * Counts down the latch created with a count of one.
	 */
	public void init() {
		init.countDown();
	}

	@Override
	protected String getServiceName() {
		return ILockService.class.getName();
	}

	/**
	 * Returns true for every request, so createRequestSequence is always used.
	 */
	@Override
	protected boolean hasRequestSequence(BaseServiceRequest<LockParams> Params) {
		return true;
	}

	/**
	 * Wraps the request in the handler for its type and copies the lock, lock URI and, for
	 * releases, resource URI onto the wrapper's parameters; any other type yields an empty
	 * sequence.
	 */
	@Override
	protected RequestSequence createRequestSequence(
			final BaseServiceRequest<LockParams> params) {

		RequestSequence seq = new RequestSequence();

		if (LAction.ACQUIRE == params.getRequestType()) {
			Lock lock = ((LockParams) params.getParameters()).getLock();
			AcquireLockRequest acquire = new AcquireLockRequest(
					((LockParams) params.getParameters()));
			((LockParams) acquire.getParameters()).setLock(lock);
			seq.addSequential(acquire);
		} else if (LAction.RELEASE == params.getRequestType()) {
			Lock lock = ((LockParams) params.getParameters()).getLock();
			ReleaseLockRequest release = new ReleaseLockRequest(
					((LockParams) params.getParameters()));
			((LockParams) release.getParameters()).setLock(lock);
			((LockParams) release.getParameters())
					.setLockURI(((LockParams) params.getParameters())
							.getLockURI());
			((LockParams) release.getParameters())
					.setResourceURI(((LockParams) params.getParameters())
							.getResourceURI());
			seq.addSequential(release);
		} else if (LAction.READ == params.getRequestType()) {

			// Reads copy only the lock URI, not a Lock object.
			ReadLockRequest read = new ReadLockRequest(
					((LockParams) params.getParameters()));
			((LockParams) read.getParameters())
					.setLockURI(((LockParams) params.getParameters())
							.getLockURI());

			seq.addSequential(read);
		}

		return seq;

	}

	/**
	 * Lock requests add no permission checks beyond those the superclass builds.
	 */
	@Override
	protected Collection<IServiceRequest> addAdditionalPermissionChecks(CoreParams coreParams, RequestSequence seq, String processArea, String opId, String actionId, Collection<IServiceRequest> reqs) {
		return Collections.emptyList();
	}

  /**
   * Looks up the segment count by project context; a loading failure is rethrown unchecked through
   * Throwables.propagate.
   */
  private int getGraphSize(LockParams p) {
    try {
      return (Integer) getMetadataLoader().get(p.getProjectContext());
    } catch (ExecutionException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Returns the same cache object held in segmentLoader, cast to the loader type.
   */
  LockGraphMetadataLoader getMetadataLoader() {
    return (LockGraphMetadataLoader)segmentLoader;
  }
}
