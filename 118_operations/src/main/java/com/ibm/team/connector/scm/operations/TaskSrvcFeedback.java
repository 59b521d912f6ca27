package com.ibm.team.connector.scm.operations;

import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;

import javax.wvcm.Feedback;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.PropertyRequestItem.PropertyRequest;

public class TaskSrvcFeedback extends SrvcFeedback
{
	TaskDetailedFeedback _tdf;

	public TaskSrvcFeedback(TaskDetailedFeedback f)
	{
		super(f);
		_tdf = f;
	}
	
	  /**
	   * How does "nested" work? We start with a TaskSrvcFeedback that knows how to report 0-100.  It is
	   * going to run operations that know how tell it "arrange for us to report between x and y". We can manage
	   * that by associating an offset with the nested feedback so that when we nest and notify of 0-100% complete
	   * we automatically times it by (y-x) and add x. 
	   *
	   */
	public class TaskSrvcNestedDetailedFeedback extends TaskSrvcFeedback {

		private TaskDetailedFeedback _detailedFeedback  = null;
		private PropertyRequestItem.PropertyRequest _forResult = null;
		private int _begin = 0;
		private int _end = 0;
		
		public TaskSrvcNestedDetailedFeedback(TaskDetailedFeedback f, PropertyRequestItem.PropertyRequest fr, int end)
		{
			super(f);
			_detailedFeedback = f;
			_forResult = fr;
			// The range starts at whatever the shared feedback last reported when this object is
			// built.
			_begin = f.get_last();
			_end = end;
		}
		
		public PropertyRequest getPropertyRequestForResult()
		{
			return _forResult;
		}

		@Override
	    public Feedback nest()
		{
			return nest(null, 0);
		}
		@Override
	    public Feedback nest(PropertyRequest forResult)
	    {
			return nest(forResult, 0);
	    }
		@Override
	    public Feedback nest(int percentCompleted)
	    {
			return nest(null, percentCompleted); 
	    }
		
		private boolean equalPropertyRequest(PropertyRequest pr1, PropertyRequest pr2)
		{
			// Two null requests count as equal.
			if (pr1 == pr2)
				return true;
			if (pr1 != null)
				return pr1.equals(pr2);
			
			return false;
		}
		
		@Override
	    public Feedback nest(PropertyRequest forResult, int percentToBeCompleted)
	    {
			// A nest for the same result request on a zero-width range reuses this object instead
			// of creating a new empty range.
			if (equalPropertyRequest(forResult, _forResult) && (_end - _begin) == 0)
			{
				return this;
			}
			// The child's end is percentToBeCompleted of this range, truncated. For example, with
			// _begin 20, _end 60 and 50%, the end is 20 + 50*40/100 = 40.
			int end = percentToBeCompleted * (_end - _begin) / 100;
			end = _begin + end;
			return new TaskSrvcNestedDetailedFeedback(_detailedFeedback, forResult, end);
	    }
		
		public void notifyPercentComplete(int percentComplete)
		{
			// Scales 0-100 into [_begin, _end]. For example, 50% of 20..60 reports 40.
			int done = percentComplete * (_end - _begin) / 100;
			done = _begin + done;
			// Only forward progress is passed on, so the reported total never goes backwards.
			if (done > _tdf.get_last())
			{
				_detailedFeedback.notifyPercentComplete(done);
			}
		}
		
		public void setPropertyRequestForResult(PropertyRequest r)
		{
			_forResult = r;
		}
	}
	
	public void notifyNestedActive(String message)
	{
		_tdf.notifyNestedActive(message);
	}

    public Feedback nest()
	{
		return nest(null, 0);
	}
    public Feedback nest(PropertyRequest forResult)
    {
		return nest(forResult, 0);
    }
    public Feedback nest(int percentCompleted)
    {
		return nest(null, percentCompleted); 
    }
    public Feedback nest(PropertyRequest forResult, int percentToBeCompleted)
    {
		int end = _last;
		//make sure that if this happens to be greater than
		//last that we do push last out
		if (end < percentToBeCompleted)
			end = percentToBeCompleted;
		
		return new TaskSrvcNestedDetailedFeedback(_tdf, forResult, end);
    }

}
