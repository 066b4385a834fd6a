/*
 * Forwards an owner's lifecycle events to an AutoRegisterNetListener. ON_RESUME calls register,
 * ON_PAUSE calls unregister and ON_DESTROY calls clean. Any other event does nothing, and a call
 * made with onAny set returns at once. When a MethodCallsLogger is passed, each listener call runs
 * only if approveCall allows it; without a logger it always runs.
 */
package com.bralatro.base.utils.network;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AutoRegisterNetListener_LifecycleAdapter implements GeneratedAdapter {
  final AutoRegisterNetListener listener;

  AutoRegisterNetListener_LifecycleAdapter(AutoRegisterNetListener listener) {
    this.listener = listener;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("register", 1)) {
        listener.register();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("unregister", 1)) {
        listener.unregister();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("clean", 1)) {
        listener.clean();
      }
      return;
    }
  }
}
