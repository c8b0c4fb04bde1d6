package com.garmeza.sdk.lootsiehybrid;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IGarmezaCallback;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.callbacks.IMergePointsCallback;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.callbacks.IRedeemReward;
import com.garmeza.sdk.callbacks.ISignOutCallback;
import com.garmeza.sdk.callbacks.IUpdateAchievementsCallback;
import com.garmeza.sdk.device.Device;
import com.garmeza.sdk.device.LocationUpdates;
import com.garmeza.sdk.device.ScreenOrientationManager;
import com.garmeza.sdk.lootsiehybrid.sequences.InitSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.MergePointsSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.RedemptionSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.UpdateUserAccountSequence;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.netutil.NetworkCommand;
import com.garmeza.sdk.netutil.NetworkCommandQueue;
import com.garmeza.sdk.netutil.RESTDeleteUserSessionTask;
import com.garmeza.sdk.netutil.RESTGetUserAchievementsTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.netutil.TrackingSessionAsyncTask;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.garmeza.sdk.utils.image.ImageCacheManager;
import com.garmeza.sdk.viewcontrollers.AchievementsActivity;
import com.garmeza.sdk.viewcontrollers.RewardsActivity;
import com.garmeza.sdk.viewcontrollers.base.BaseAchievementsActivity;
import com.garmeza.sdk.viewcontrollers.base.BaseAchievementsFragment;
import com.garmeza.sdk.viewcontrollers.base.BaseRewardsActivity;
import com.garmeza.sdk.viewcontrollers.base.BaseRewardsFragment;
import com.garmeza.sdk.viewcontrollers.base.UpdatableFragment;

import java.util.ArrayList;

/**
 * The SDK's entry point for the host game: starts the session with the rewards service, reports
 * achievements, opens the SDK's screens and holds the state that the rest of the SDK reads.
 */
public class GarmezaEngine {
    private static final String TAG = "Garmeza GarmezaEngine";

    private static GarmezaEngine instance = null;

    private Context applicationContext = null;
    private Activity hostActivity = null;
    private Activity currentActivity = null;
    private Application lifecycleApplication = null;
    private String appId = null;
    private GarmezaAccountManager garmezaAccountManager = null;
    private IGarmezaCallback callback = null;
    private Device device = null;
    private LocationUpdates locationUpdates = null;
    private final ScreenOrientationManager screenOrientationManager = new ScreenOrientationManager();
    private int cacheDuration = GarmezaGlobals.NETWORK_CACHE_TIME_SECONDS;

    private final ArrayList<NetworkCommand> networkCommands = new ArrayList<NetworkCommand>();
    private NetworkCommandQueue networkCommandQueue = null;
    private Thread networkCommandThread = null;

    public static synchronized GarmezaEngine getInstance() {
        if (instance == null) {
            instance = new GarmezaEngine();
        }
        return instance;
    }

    /**
     * Starts the SDK for the host's activity: the session with the rewards service, the guest user
     * where none is stored, and the app, settings, account, rewards and achievements.
     *
     * @param appKey   the key that the rewards service knows the game by
     * @param callback told when a screen of the SDK closes
     */
    public void init(Activity activity, String appKey, IInitializationCallback initCallback, IGarmezaCallback callback) {
        hostActivity = activity;
        currentActivity = activity;
        applicationContext = activity.getApplicationContext();
        appId = appKey;
        this.callback = callback;
        // Once per application, however many times init runs: one fix is posted once.
        if (activity.getApplication() != lifecycleApplication) {
            lifecycleApplication = activity.getApplication();
            trackActivities(lifecycleApplication);
            locationUpdates = new LocationUpdates(applicationContext);
            locationUpdates.getCurrentLocation();
        }

        garmezaAccountManager = new GarmezaAccountManager(applicationContext);
        device = new Device(applicationContext);
        ImageCacheManager.getInstance().init(applicationContext);

        InitSequence.start(appKey, initCallback);
    }

    /**
     * Keeps getActivityContext on the activity on screen, the SDK's own or the host's.
     */
    private void trackActivities(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Runs the queue of achievement commands on its own thread, after the one before has ended.
     */
    public void startNetworkCommandQueue() {
        if (networkCommandThread != null) {
            networkCommandQueue.finishQueue();
            try {
                networkCommandThread.join();
            } catch (InterruptedException e) {
                Logs.e(TAG, "startNetworkCommandQueue: interrupted");
            }
        }
        networkCommandQueue = new NetworkCommandQueue(networkCommands);
        networkCommandThread = new Thread(networkCommandQueue, "GarmezaNetworkCommandQueue");
        networkCommandThread.start();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * @return the activity on screen, else the host's activity
     */
    public Activity getActivityContext() {
        return currentActivity != null ? currentActivity : hostActivity;
    }

    public String getAppId() {
        return appId;
    }

    public GarmezaAccountManager getGarmezaAccountManager() {
        return garmezaAccountManager;
    }

    /**
     * @return how long, in seconds, the app, rewards and settings are read from the network cache
     */
    public int getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(int seconds) {
        cacheDuration = seconds;
    }

    public IGarmezaCallback getCallback() {
        return callback;
    }

    public Device getDevice() {
        return device;
    }

    public String getLocationStr() {
        return locationUpdates == null ? null : locationUpdates.getLocation();
    }

    public ScreenOrientationManager getScreenOrientationManager() {
        return screenOrientationManager;
    }

    /**
     * Refreshes the SDK's activity on screen and the SDK's fragments shown in it.
     */
    public void updateCurrentActivitiesAndFragments() {
        Activity activity = getActivityContext();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseRewardsActivity) {
            ((BaseRewardsActivity) activity).updateActivity();
        } else if (activity instanceof BaseAchievementsActivity) {
            ((BaseAchievementsActivity) activity).updateActivity();
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof UpdatableFragment) {
                ((UpdatableFragment) fragment).updateFragment();
            } else if (fragment instanceof BaseRewardsFragment) {
                ((BaseRewardsFragment) fragment).updateFragment();
            } else if (fragment instanceof BaseAchievementsFragment) {
                ((BaseAchievementsFragment) fragment).updateFragment();
            }
        }
    }

    /**
     * Reports an achievement; the queue posts it to the service and tells the callback.
     */
    public void achievementReached(String achievementId, IAchievementReached callback) {
        synchronized (networkCommands) {
            networkCommands.add(new NetworkCommand(NetworkCommand.GARMEZA_COMMAND_TYPE.ACHIEVEMENT_REACHED, achievementId, callback));
        }
    }

    /**
     * Fetches the user's achievements from the service into DataModel and the stored account.
     */
    public void updateAchievements(final IUpdateAchievementsCallback callback) {
        new RESTGetUserAchievementsTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                if (InitSequence.saveUserAchievements(result)) {
                    updateCurrentActivitiesAndFragments();
                    if (callback != null) callback.onUpdateAchievementsSuccess();
                } else {
                    if (callback != null) callback.onUpdateAchievementsFailure();
                }
            }
        }).execute("");
    }

    public void showRewardsPage() {
        Activity activity = getActivityContext();
        activity.startActivity(new Intent(activity, RewardsActivity.class));
    }

    public void showAchievementsPage() {
        Activity activity = getActivityContext();
        activity.startActivity(new Intent(activity, AchievementsActivity.class));
    }

    /**
     * Registers the email and moves the guest's points to it; the outcome is shown to the user.
     */
    public void mergePoints(String email) {
        MergePointsSequence.start(email, new IMergePointsCallback() {
            @Override
            public void onMergePointsSuccess(String message) {
                showToast(message);
            }

            @Override
            public void onMergePointsFailure(String message) {
                showToast(message);
            }
        });
    }

    private void showToast(String message) {
        if (getActivityContext() != null) {
            Toast.makeText(getActivityContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redeems the reward, sent to the email; RedemptionSequence shows the outcome.
     */
    public void redeemReward(String email, Reward reward) {
        RedemptionSequence.start(email, reward, new IRedeemReward() {
            @Override
            public void onRedeemSuccess(String response) {
                Logs.v(TAG, "redeemReward: success: " + response);
            }

            @Override
            public void onRedeemFailed(String response) {
                Logs.v(TAG, "redeemReward: failed: " + response);
            }
        });
    }

    public void updateUserAccount(User user) {
        UpdateUserAccountSequence.start(user);
    }

    /** Call from the host activity's onResume. */
    public void onResume() {
        new TrackingSessionAsyncTask().execute("onResume");
    }

    /** Call from the host activity's onPause. */
    public void onPause() {
        new TrackingSessionAsyncTask().execute("onPause");
    }

    /** Call from the host activity's onDestroy. */
    public void onDestroy() {
        new TrackingSessionAsyncTask().execute("onDestroy");
        if (networkCommandQueue != null) {
            networkCommandQueue.finishQueue();
        }
    }

    /**
     * Ends the user session; on success the stored account, the tokens and the user are removed.
     */
    public void signOut(final ISignOutCallback callback) {
        new RESTDeleteUserSessionTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                if (result.status == 200 || result.status == 204) {
                    garmezaAccountManager.removeAccount();
                    DataModel.apiSessionToken = null;
                    DataModel.userSessionToken = null;
                    DataModel.user = null;
                    PreferencesHandler.saveString(GarmezaGlobals.KEY_API_SESSION_TOKEN, null, applicationContext);
                    PreferencesHandler.saveString(GarmezaGlobals.KEY_USER_SESSION_TOKEN, null, applicationContext);
                    if (callback != null) callback.onSignOutSuccess();
                } else {
                    if (callback != null) callback.onSignOutFailure();
                }
            }
        }).execute("");
    }
}
