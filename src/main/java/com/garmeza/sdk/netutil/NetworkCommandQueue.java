/*
 * Drains a shared list of NetworkCommand objects on its own thread, taking at most one command
 * from the front each pass and sleeping one second between passes. Each command is handed to an
 * AsyncTask whose onPostExecute starts AchievementReachedSequence for achievement commands. The
 * list and the finished flag are static, so building a new queue swaps the list and clears
 * finished for every instance. The loop ends after finishQueue or an interrupt.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;

import com.garmeza.sdk.lootsiehybrid.sequences.AchievementReachedSequence;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.Util;

import java.util.ArrayList;

public class NetworkCommandQueue implements Runnable {
    private static ArrayList<NetworkCommand> commandQueue = null;
    /**
     * volatile so that a finishQueue call from another thread is seen by the loop's next check.
     */
    private static volatile boolean finished = false;
    private static String TAG = "Garmeza NetworkCommandQueue";

    public NetworkCommandQueue(ArrayList<NetworkCommand> inputCommandQueue) {
        finished = false;
        commandQueue = inputCommandQueue;
    }

    /**
     * The loop stops at its next check, which may come after up to one second of sleep.
     */
    public void finishQueue() {
        finished = true;
    }

    @Override public void run() {
        int queueFullChecks = 0;
        int queueDrainCheckLimit = 5;
        DebugLog("NetworkCommandQueue: starting ");
        // An interrupt during sleep lands in the catch below, which sets the interrupt flag again,
        // so the loop ends as it does for finishQueue.
        while (!Thread.interrupted() && !finished) {
            try {
                // One command per pass means the list drains at no more than one command a second.
                if (commandQueue.size() > 0) {
                    final NetworkCommand networkCommand =  commandQueue.get(0);
                    DebugLog1("NetworkCommandQueue (outer): "+networkCommand.commandType+" "+ Util.getThreadSignature());
                    // doInBackground does no work; the task exists so that onPostExecute, which
                    // AsyncTask runs on the main thread, starts the sequence there.
                    class PostNetworkCommandTask extends AsyncTask<String, Void, String> {

                        @Override
                        protected String doInBackground(String... args) {

                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            DebugLog1("NetworkCommandQueue (inner): "+networkCommand.commandType+" "+ Util.getThreadSignature());
                            // SESSION_METRIC reaches the default case and is only logged.
                            switch (networkCommand.commandType) {
                                case ACHIEVEMENT_REACHED:
                                    AchievementReachedSequence.start(networkCommand.achievementId, networkCommand.callback);
                                    break;
                                default:
                                    DebugLog("NetworkCommandQueue: unknown command type");
                                    break;
                            }

                        }
                    }

                    new PostNetworkCommandTask().execute("");

                    // Removed once scheduled; networkCommand is final and captured by the task, so
                    // the task still sees it after removal.
                    commandQueue.remove(0);

                }
                Thread.sleep(1000);
            } catch (Exception e) {
                // Exceptions other than InterruptedException are logged and the loop carries on.
                DebugLog("NetworkCommandQueue: thread interrupted! "+Util.getThreadSignature());
                Logs.e(TAG,"NetworkCommandQueue: run exception "+e.getMessage());
                e.printStackTrace();
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            }
        }
        DebugLog("NetworkCommandQueue: finished ");
    }

    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
    /**
     * Verbose output only when debugLevel is above one, used for the per-command thread traces.
     */
    private void DebugLog1(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 1) {
            Logs.v(TAG, String.format(msg, args));
        }
    }


}
