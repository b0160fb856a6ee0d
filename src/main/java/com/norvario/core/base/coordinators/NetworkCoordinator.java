/*
 * Runs delegates in the background and checks connectivity for the activity this coordinator
 * serves. The constructor stores itself as the static instance, so hasInternet and retry only work
 * after one has been built. runAsync starts AsyncTasks on the shared thread pool and records them
 * so cancelTasks can cancel unfinished ones. Threads passed to addThread can later be interrupted
 * by cancelThreads. retry must be called off the main thread; it polls connectivity and reruns the
 * delegate with jittered pauses until it succeeds or the time runs out.
 */
package com.norvario.core.base.coordinators;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ThrowableDelegate;

import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkCoordinator extends Coordinator{
    private static NetworkCoordinator instance;
    /**
     * Every task started by runAsync is added here, and cancelTasks walks it.
     */
    private Vector<AsyncTask> tasks;
    /* Track Threads */
    private ConcurrentLinkedQueue<Thread> threads = new ConcurrentLinkedQueue<>();

    public NetworkCoordinator(CoordinatorActivity mAct) {
        super(mAct);
        // A later construction replaces the shared instance; getInstance returns null until one
        // exists.
        instance = this;
        tasks = new Vector<>();
    }

    /**
     * Uses AsyncTask.
     */
    public void runAsync(Delegate setup, Delegate async, Delegate post) {
        // setup runs on the main thread before the work, async on a pool thread, and post on the
        // main thread afterwards. Any of the three may be null and is then skipped.
        AsyncTask<Void, Void, Void> cTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(setup != null) setup.execute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A task that was cancelled before it started returns without running async.
                if (isCancelled()) return null;
                if(async != null) async.execute();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                if(post != null) post.execute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        tasks.add(cTask);
    }

    public static boolean hasInternet() {
        return getInstance().checkInternet();
    }

    public boolean checkInternet() {
        ConnectivityManager
                cm = (ConnectivityManager)
                mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ninfo = cm.getActiveNetworkInfo();
        // Any active network counts, without a check that it is connected.
        return ninfo != null;
    }

    public static NetworkCoordinator getInstance() {
        return instance;
    }

    /**
     * Allows for retrying a networking method if there is a problem with an active Internet connection.
     * If the device is disconnected from the Internet, this method keeps retrying until the timeout or the attempt limit is reached.
     * @param delegate The networking logic to run.
     * @return the number of attempts made
     */
    public static int retry(ThrowableDelegate delegate) {
        long init_retry = System.currentTimeMillis();
        long timeout = 5000;

        // A blocking loop with sleeps must not run on the UI thread.
        if(Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
        boolean success = true; int attempts = 0;
        // Each pause is 500 ms plus up to 250 ms, so the 5000 ms window fits about seven to ten
        // attempts.
        while(System.currentTimeMillis() - init_retry < timeout) {
            attempts++;
            OCVLog.i("OCV - Information", System.currentTimeMillis()-init_retry + "ms Attempt # " + attempts);
            if(!success) {
                OCVLog.d("OCV - Warning", "There was an error. Retrying the method..");
            }
            try {
                if(hasInternet()) {
                    delegate.execute();
                    // Stops after the first run that throws nothing; a thrown exception falls to
                    // the catch below, then the loop pauses and retries.
                    break;
                }
                else {
                    OCVLog.e("OCV - No Internet Connection", "No internet connection.");
                    if(attempts > 10) {
                        break;
                    }
                }
            }
            catch (Exception e) {
                OCVLog.d("OCV - Network Error", "Couldn't get a proper response\n" + e.toString());
                success = false;
            }
            try {
                Thread.sleep(500 + Math.round((Math.random() * 500) / 2));
            } catch (InterruptedException e) {
                OCVLog.e("OCV - Critical Error", "The networking thread was exited early.");
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
        return attempts;
    }

    public void cancelThreads() {
        for(Thread thread : threads) {
            if(thread.isAlive()) {
                thread.interrupt();
                // The queue's iterator is weakly consistent, so removing during the loop does not
                // throw; threads that are no longer alive are not removed.
                threads.remove(thread);
            }
        }
    }

    public void cancelTasks() {
        for(AsyncTask task: tasks) {
            if(task.getStatus() != AsyncTask.Status.FINISHED) {
                // Passing true also interrupts a background step that is already running.
                task.cancel(true);
            }
        }
    }

    public void addThread(Thread thread) {
        threads.add(thread);
    }
}
