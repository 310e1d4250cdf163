/*
 * Turns each start intent into a task on a fixed-size thread pool that calls the subclass's
 * onHandleIntent. A shared counter tracks the tasks not yet finished, and the task that brings it
 * to zero calls stopSelf. Subclasses report back with sendSuccess or the two failure helpers.
 * These look up the receiver and request id that the caller put in the same intent.
 */
package com.obbero.cm.restfull.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A started service that runs onHandleIntent for each intent on a pool of at most maxThreads
 * threads, and sends each result back through the ResultReceiver the intent carries. It stops
 * itself when no intent is left to run.
 */
public abstract class WorkerService extends Service {

	/**
	 * Keys shared with the request side; the caller must use these exact strings for the receiver
	 * and the id.
	 */
	public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extras.receiver";
	public static final String INTENT_EXTRA_REQUEST_ID = "com.foxykeep.datadroid.extras.requestId";
	public static final String INTENT_EXTRA_ERROR = "com.foxykeep.datadroid.extras.error";

	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CODE = -1;

	/**
	 * Put under INTENT_EXTRA_ERROR in the payload of a failure, next to the result code
	 * ERROR_CODE.
	 */
	public static final int ERROR_TYPE_CONNEXION = 1;
	public static final int ERROR_TYPE_DATA = 2;

	private final int mMaxThreads;
	private ThreadPoolExecutor mThreadPool;
	/**
	 * Intents started but not yet finished; read and written only while holding the lock on this
	 * service.
	 */
	private int mPending;

	public WorkerService(int maxThreads) {
		mMaxThreads = maxThreads;
	}

	protected abstract void onHandleIntent(Intent intent);

	@Override
	public void onCreate() {
		super.onCreate();
		// Core and maximum are both mMaxThreads, so with the unbounded queue extra intents wait in
		// line rather than start more threads.
		mThreadPool = new ThreadPoolExecutor(mMaxThreads, mMaxThreads, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, WorkerService.this.getClass().getSimpleName());
						// Daemon threads don't keep the JVM alive on their own.
						thread.setDaemon(true);
						return thread;
					}
				});
		// Lets even the core threads end after 10 s idle, so a quiet service holds no threads.
		mThreadPool.allowCoreThreadTimeOut(true);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		synchronized (this) {
			// Counted before the task is queued, so a task finishing meanwhile can't see zero
			// while this intent still waits.
			mPending++;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					onHandleIntent(intent);
				} finally {
					boolean idle;
					synchronized (WorkerService.this) {
						// The decrement and the zero test happen under one lock, so exactly one
						// finishing task sees idle.
						idle = --mPending == 0;
					}
					if (idle) {
						// Only stops when startId is still the latest start.
						stopSelf(startId);
					}
				}
			}
		});
		// The system won't restart the service with a null intent after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable: clients reach it only through start intents and the receiver they carry.
		return null;
	}

	protected void sendSuccess(Intent intent, Bundle data) {
		sendResult(intent, data, SUCCESS_CODE);
	}

	protected void sendConnexionFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_CONNEXION);
	}

	protected void sendDataFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_DATA);
	}

	private void sendFailure(Intent intent, Bundle data, int errorType) {
		if (data == null) {
			data = new Bundle();
		}
		// The error type rides in the payload; the result code itself is always ERROR_CODE.
		data.putInt(INTENT_EXTRA_ERROR, errorType);
		sendResult(intent, data, ERROR_CODE);
	}

	private void sendResult(Intent intent, Bundle data, int code) {
		// With no receiver in the intent, the result is dropped without notice.
		ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
		if (receiver != null) {
			if (data == null) {
				data = new Bundle();
			}
			// Copies the caller's id back, or -1 when the intent had none, so the caller can match
			// the reply to its request.
			data.putInt(INTENT_EXTRA_REQUEST_ID, intent.getIntExtra(INTENT_EXTRA_REQUEST_ID, -1));
			receiver.send(code, data);
		}
	}
}
