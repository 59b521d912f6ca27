/*
 * Keeps a bounded list of activities for one user, content and set of project areas, treating
 * index 0 as the newest entry. update() asks the FeedClient for user, subscribed and project
 * activities in parallel, passing the newest kept activity's published time as since. When all
 * three answer, _update merges them through _merge, _filterDuplicates and _filterExisting, trims
 * the result to the limit and prepends it. feed() hands out an unmodifiable view of the same list,
 * and overlapping update() calls share one pending promise.
 */
package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IIterator;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.IBindableList;

public class ActivityFeedEngine extends DojoObject {
	@Inline("100")
	private static final int DEFAULT_LIMIT = 100;
	private final FeedClient _client;
	private final String _user;
	private final String _content;
	private final String[] _projectAreas;
	private IBindableList<Activity> _activities;
	private Promise<Void> _promise = null;
	private int _limit;
	
	@Overload
	public ActivityFeedEngine(FeedClient client, String user, String content, String[] projectAreas)
	{
		// Passes limit as JSConstants.VOID, leaving the five-argument constructor to fall back to
		// DEFAULT_LIMIT.
		this(client, user, content, projectAreas, (Integer)JSConstants.VOID);
	}

	public ActivityFeedEngine(FeedClient client, String user, String content, String[] projectAreas, Integer limit)
	{
		if( client == null )
		{
			throw new com.ibm.jdojox.util.IllegalArgumentException("client parameter cannot be null");
		}
		
		if( user == null )
		{
			throw new com.ibm.jdojox.util.IllegalArgumentException("user parameter cannot be null");
		}
		
		if( content == null )
		{
			throw new com.ibm.jdojox.util.IllegalArgumentException("content parameter cannot be null");
		}
		
		if( projectAreas == null )
		{
			throw new com.ibm.jdojox.util.IllegalArgumentException("projectAreas parameter cannot be null");
		}
		
		if( limit == null )
		{
			limit = DEFAULT_LIMIT;
		}
		
		_client = client;
		_user = user;
		_content = content;
		_projectAreas = projectAreas;
		_limit = limit.intValue();
		
		_activities = new BindableList<>();
	}
	
	public Promise<Void> update()
	{
		// While the previous request is still unfulfilled, callers get that same promise, so no
		// second round of three requests starts.
		if( _promise != null && !_promise.isFulfilled() )
		{
			return _promise;
		}
		
		FeedClient.FeedClientParams parms = new FeedClient.FeedClientParams()
			.userId(_user)
			.projectAreaIds(_projectAreas)
			.limit(_limit);
		
		// With an empty list no since is set, so the first update asks each source for up to
		// _limit activities.
		if( _activities.size() > 0 )
		{
			JSDate lastSeen = _activities.at(0).getPublished();
			parms.since(_createTimestampIso8601(lastSeen));
		}
		
		
		// The order matters: each source's index becomes the group of its activities in _merge,
		// and on equal ids the lower group wins, so user activities beat subscribed ones, which
		// beat project ones.
		Promise<ActivitySource>[] promises = (Promise[])new Promise<?>[]{
			_client.getUserActivities(_content, parms),
			_client.getSubscribedActivities(parms),
			_client.getProjectActivities(_content, parms)
		};
		
		// On success _update runs and the chain resolves with null; a failure is logged to the
		// console.
		_promise = (Promise)Promise.<ActivitySource[]>all(promises)
			.then(new Promise.IDeferredHandler<ActivitySource[]>() {
				
				@Override
				public ActivitySource[] handle(ActivitySource[] result) {
					ActivityFeedEngine.this._update(result);
					return null;
				}
			})
			.otherwise(new Promise.IDeferredHandler<JSError>() {
				
				@Override
				public JSError handle(JSError object) {
					Console.error(object);
					return object;
				}
			});
		
		return _promise;
	}
	
	public IBindableList<Activity> feed()
	{
		return _activities.unmodifiable();
	}
	
	private void _update(ActivitySource[] result)
	{
		IList<Activity> candidates = _filterExisting(_activities, _merge(result));
		
		int curSize = _activities.size();
		int size = curSize + candidates.size();
		// Oldest kept entries go first, at most all of them, then the oldest candidates. With a
		// limit of 100, 90 kept and 30 new, the last 20 kept are removed, giving 70 plus 30. With
		// 10 kept and 120 new, all 10 go and then the last 20 candidates.
		if( size > _limit )
		{
			int overflow = size - _limit;
			if( curSize > 0 )
			{
				if( overflow > curSize )
				{
					overflow = curSize;
				}
				_activities.removeAllAt(curSize - overflow, overflow);
			}
			size = _activities.size() + candidates.size();
			if( size > _limit )
			{
				overflow = size - _limit;
				for( int i = 0; i < overflow; i++ )
				{
					candidates.removeAt(candidates.size() - 1);
				}
			}
		}
		if( candidates.size() > 0 )
		{
			_activities.addAllAt(0, candidates);
		}
	}
	
	private IList<Activity> _merge(ActivitySource[] sources)
	{
		Activity[] result = new Activity[]{};
		
		for( int index = 0; index < sources.length; index++ )
		{
			ActivitySource cur = sources[index];
			for( Activity activity : cur.getData() )
			{
				JSArrays.push(result, activity.setGroup(index));
			}
		}
		
		// _filterDuplicates depends on this sort, because it compares each activity only with the
		// last one it kept.
		JSArrays.sort(result, new ActivityComparator());
		
		return _filterDuplicates(result);
	}
	
	private IList<Activity> _filterDuplicates(Activity[] activities)
	{
		if( activities.length <= 1 )
		{
			return new ArrayList<Activity>(activities);
		}
		
		Activity[] result = new Activity[]{};
		// Assigning index 0 of an empty array adds its first element; the length check above
		// guarantees there is one.
		result[0] = activities[0];
		
		for( int i = 1; i < activities.length; i++ )
		{
			Activity cur = activities[i];
			Activity last = result[result.length - 1];
			
			if( cur.getId() == last.getId() )
			{
				// For equal ids the activity from the lower source index replaces the one already
				// kept.
				if( cur.getGroup() < last.getGroup() )
				{
					result[result.length - 1] = cur;
				}
			}
			else
			{
				JSArrays.push(result, cur);
			}
			
		}
		
		return new ArrayList<Activity>(result);
	}
	
	private IList<Activity> _filterExisting(IList<Activity> existing, IList<Activity> newItems)
	{
		if( existing.size() > 0 )
		{
			Activity latest = existing.at(0);
			IIterator<Activity> it = newItems.iterator();
			while( it.hasNext() )
			{
				Activity a = it.next();
				// Keeps only activities that latest.isBefore accepts; all others are removed from
				// newItems in place through the iterator.
				if( latest.isBefore(a))
				{
					continue;
				}
				else
				{
					it.remove();
				}
			}
			return newItems;
		}
		else
		{
			return newItems;
		}
	}
	
	private String _createTimestampIso8601(JSDate date)
	{
		// Produces an ISO 8601 string in UTC without milliseconds, the form update() sends as
		// since.
		Stamp.__Options options = new Stamp.__Options();
		options.milliseconds = false;
		options.zulu = true;
		
		return Stamp.toISOString(date, options);
	}
}
