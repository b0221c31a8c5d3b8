/*
 * A repeating countdown driven by a Handler that uses the looper of the thread that built the
 * timer. start() fixes a finish time on the elapsed-realtime clock and posts a message. Each
 * message then ticks, waits out the remainder or finishes. cancel() and the handler share the
 * cancelled flag under the object's lock.
 */
package com.brivonia.app.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class TickTimer {
  private final long countDownInterval;

  private long millisInFuture;

  private long finishTime;

  private boolean cancelled = false;

  public TickTimer(long millisInFuture, long countDownInterval) {
    this.millisInFuture = millisInFuture;
    this.countDownInterval = countDownInterval;
  }

  public final synchronized void cancel() {
    cancelled = true;
    handler.removeMessages(1);
  }

  public final synchronized TickTimer start() {
    cancelled = false;
    if (millisInFuture <= 0) {
      onFinish();
    } else {
      finishTime = SystemClock.elapsedRealtime() + millisInFuture;
      Message msg = handler.obtainMessage(1);
      handler.sendMessage(msg);
    }
    return this;
  }

  public abstract void onTick(long millisUntilFinished);

  public abstract void onFinish();

  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      synchronized (TickTimer.this) {
        if (cancelled) {
          return;
        }
        final long millisLeft = finishTime - SystemClock.elapsedRealtime();
        if (millisLeft <= 0) {
          onFinish();
        } else if (millisLeft < countDownInterval) {
          sendMessageDelayed(obtainMessage(1), millisLeft);
        } else {
          long lastTickStart = SystemClock.elapsedRealtime();
          onTick (millisLeft);

          long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

          while (delay < 0) delay += countDownInterval;

          sendMessageDelayed(obtainMessage(1), delay);
        }
      }
    }
  };
}
