/*
 * Keeps one HttpParams reference per thread, in a holder created empty on first access. A thread
 * started from another thread gets its own holder that starts with the parent's reference, the
 * same object and not a copy.
 */
package com.ibm.team.lpa.common.http;

import org.apache.http.params.HttpParams;

public class InheritableThreadParams {
  private static InheritableThreadLocal<InheritableThreadParams> _threadLocal = new InheritableThreadLocal<InheritableThreadParams>() {
    @Override
    protected InheritableThreadParams initialValue() {
      return new InheritableThreadParams();
    }

    @Override
    protected InheritableThreadParams childValue(InheritableThreadParams parent) {
      // A fresh holder is needed here, because handing back the parent's holder would let a set or
      // clear in one thread change the other thread's value.
      InheritableThreadParams threadParams = initialValue();
      if (parent != null) {
        threadParams._set(parent._get());
      }
      return threadParams;
    }
  };

  private HttpParams _params;

  protected InheritableThreadParams() {
  }

  public static HttpParams get() {
    return _threadLocal.get()._get();
  }

  public static void clear() {
    _threadLocal.get()._clear();
  }

  public static HttpParams set(HttpParams params) {
    return _threadLocal.get()._set(params);
  }

  protected void _clear() {
    _params = null;
  }

  protected HttpParams _get() {
    return _params;
  }

  protected HttpParams _set(HttpParams params) {
    _params = params;
    return params;
  }

}
