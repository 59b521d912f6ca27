/*
 * Collects futures and builds one Future<Void> that succeeds after all of them succeed, by
 * chaining each of them into a CountDownFuture sized to their count.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;

public class CountDownFutureBuilder extends DojoObject {

    private int fCount = 0;
    private Future<?>[] fFutures = JSArrays.create();

    public void add(Future<?> other) {
        fCount++;
        JSArrays.push(fFutures, other);
    }

    public Future<Void> buildNamed(String name) {
        // CountDownFuture asserts a count above zero, so an empty builder returns a future that
        // has already succeeded.
        if (fCount == 0) {
            Future<Void> immediateFuture = Future.<Void>namedFuture(name);
            immediateFuture.success(null);
            return immediateFuture;
        }

        CountDownFuture<Void> countDownFuture = CountDownFuture.<Void>namedCountDownFuture(fCount, name);
        for (Future<?> f : fFutures) {
            ((Future<Void>) f).chain(countDownFuture);
        }
        return countDownFuture;
    }

    public Future<Void> build() {
        return buildNamed(Undefined.VALUE());
    }

}
