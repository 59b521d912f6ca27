/*
 * Runs an array of asynchronous requests with a limit on how many run at once, and reports one
 * combined result. process() starts up to fMaxParallel requests. Each completion counts down a
 * CountDownFuture sized to the request count and then starts the next request, so the number in
 * flight never exceeds that limit. The count-down future is chained to a wrapper that forwards
 * success or error to the caller's future and ends the progress monitor.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.IProgressMonitor;
import com.ibm.team.rtc.foundation.api.ui.NullProgressMonitor;
import com.ibm.team.rtc.foundation.web.ui.items.model.CountDownFuture;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.progress.ProgressMonitor;

public class BatchRequests<T> extends DojoObject {

    private final String fBatchName;

    private final int fMaxParallel;

    private final CountDownFuture<T> fCallBack;

    private final BatchRequest<T>[] fRequests;

    private final IProgressMonitor fProgressMonitor;

    public BatchRequests(String name, BatchRequest<T>[] requests, int maxParallelBatches, Future<T> callBack,
            boolean showProgress) {
        fBatchName = name;
        fRequests = requests;
        fMaxParallel = maxParallelBatches;
        // Without showProgress a NullProgressMonitor receives the calls, so the later code never
        // checks the flag.
        fProgressMonitor = (showProgress) ? (IProgressMonitor) new ProgressMonitor() : (IProgressMonitor) new NullProgressMonitor();
        // The count is one per request, and each onRequestCompleted counts one down.
        fCallBack = CountDownFuture.defaultCountDownFuture(fRequests.length);
        fCallBack.chain(createBatchRequestsCallBack(callBack));
    }

    private Future<T> createBatchRequestsCallBack(final Future<T> callBack) {
        Future<T> batchRequestsFuture = (Future<T>) Future.defaultFuture();
        batchRequestsFuture.onSuccess(new Future.ICallback<T>() {
            
            @Override
            public void call(T data) {
                callBack.success(data);
                // done() runs after the caller's callback on both paths, so progress ends either
                // way.
                fProgressMonitor.done();
            }
        });
        batchRequestsFuture.onError(new Future.ICallback<Object>() {
            
            @Override
            public void call(Object x) {
                callBack.error(x);
                fProgressMonitor.done();
            }
        });
        return batchRequestsFuture;
    }

    public void process() {
        fProgressMonitor.beginTask(fBatchName, fRequests.length);
        // With 5 requests and fMaxParallel 2, two start here and each completion starts one more;
        // if fMaxParallel exceeds the count, the extra calls find the array empty.
        for (int i = 0; i < fMaxParallel; i++) {
            processNext();
        }
    }

    private void processNext() {
        if (fRequests.length > 0) {
            // pop removes from the array passed to the constructor, so the request list is used up
            // as it runs.
            BatchRequest<T> request = JSArrays.pop(fRequests);

            request.execute(getPostRequest());

        }
    }

    private PostRequest<T> getPostRequest() {
        final PostRequest<T> postRequest = new PostRequest<T>() {

            @Override
            public void onRequestCompleted(T finalData) {
                // The result counts down first, then the next request starts, and then progress
                // moves on by one.
                fCallBack.success(finalData);
                processNext();
                fProgressMonitor.worked(1);
            }
        };
        return postRequest;
    }

    public static interface PostRequest<T> extends IJSFunction {

        void onRequestCompleted(T finalData);
    }

    public static interface BatchRequest<T> extends IJSFunction {

        void execute(PostRequest<T> postRequest);
    }
}
