package com.ibm.team.rtc.foundation.web.ui.items.model;

/**
 * <p>
 * A <tt>{@link Future}</tt> that completes once all supplied <tt>{@link Future}</tt>s have completed.
 * </p>
 *
 * @param &lt;T&gt; type of the underlying value of this <tt>Future</tt>, same as the underlying value of the
 *        supplied <tt>Future</tt>s
 *
 */
public class CountDownFuture<T> extends Future<T> {

    public static <T> CountDownFuture<T> defaultCountDownFuture(int count) {
        CountDownFutureParams params = new CountDownFutureParams();
        params.count = count;
        return new CountDownFuture<T>(params);
    }

    public static <T> CountDownFuture<T> namedCountDownFuture(int count, String name) {
        CountDownFutureParams params = new CountDownFutureParams();
        params.count = count;
        params.name = name;
        return new CountDownFuture<T>(params);
    }

    public static class CountDownFutureParams extends FutureParams {

        /**
         * Contagion count
         */
        public int count;

    }

    private int fCount;
    private boolean fErrorFired;

    /**
     * Creates a count-down future
     *
     * @param params params for the <tt>CountDownFuture</tt>; specifically <code>count</code>
     */
    public CountDownFuture(CountDownFutureParams params) {
        super(params);

        // A count of zero would never complete; CountDownFutureBuilder handles the empty case
        // itself.
        assert params.count > 0;
        fCount = params.count;
        fErrorFired = false;
    }

    /**
     * Invoked when one of the contagious futures has been resolved successfully
     *
     * @param result result
     */
    @Override
    public void success(T result) {
        // Only the call that brings the count to zero passes on its result; earlier results are
        // dropped. With count 3, the third success completes this future.
        fCount--;
        if (fCount == 0) {
            super.success(result);
        }
    }

    /**
     * Invoked when one of the contagious futures has been resulted with an error
     *
     * @param x error information
     */
    @Override
    public void error(Object x) {
        // Only the first error is passed on; later errors are ignored.
        if (!fErrorFired) {
            super.error(x);
            fErrorFired = true;
        }
    }

}
