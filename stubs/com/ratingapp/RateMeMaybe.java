// Stands in for the rating prompt com.ratingapp.RateMeMaybe, whose source was copied into the app and is not in the repo (no registry serves it).
package com.ratingapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

/**
 * Counts launches and days in SharedPreferences and, once the minimums are met, asks the user to
 * rate the app. "Not now" starts the count again with the minimums for the next prompt; the other
 * two choices end the prompting.
 */
public class RateMeMaybe {
    private final FragmentActivity activity;
    private final SharedPreferences prefs;
    private int minLaunchesInitial, minDaysInitial, minLaunchesNext, minDaysNext;
    private boolean runWithoutStore;
    private OnRMMUserChoiceListener listener;
    private String title, message, positiveBtn;

    public interface OnRMMUserChoiceListener {
        void handlePositive();

        void handleNeutral();

        void handleNegative();
    }

    public RateMeMaybe(FragmentActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
    }

    public void setPromptMinimums(int minLaunchesInitial, int minDaysInitial, int minLaunchesNext, int minDaysNext) {
        this.minLaunchesInitial = minLaunchesInitial;
        this.minDaysInitial = minDaysInitial;
        this.minLaunchesNext = minLaunchesNext;
        this.minDaysNext = minDaysNext;
    }

    /** With false, nothing is shown when no installed app can open the store page. */
    public void setRunWithoutPlayStore(boolean runWithoutStore) {
        this.runWithoutStore = runWithoutStore;
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.listener = listener;
    }

    public void setDialogMessage(String message) {
        this.message = message;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    /** Counts this launch and shows the prompt if it is due. */
    public void run() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (prefs.getBoolean("done", false)
                || (!runWithoutStore && store.resolveActivity(activity.getPackageManager()) == null)) {
            return;
        }
        long now = System.currentTimeMillis();
        int launches = prefs.getInt("launches", 0) + 1;
        int total = prefs.getInt("total_launches", 0) + 1;
        long since = prefs.getLong("since", now);
        prefs.edit().putInt("launches", launches).putInt("total_launches", total).putLong("since", since).apply();
        boolean again = prefs.getBoolean("prompted", false);
        if (launches < (again ? minLaunchesNext : minLaunchesInitial)
                || now - since < (again ? minDaysNext : minDaysInitial) * DateUtils.DAY_IN_MILLIS) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message.replace("%totalLaunchCount%", String.valueOf(total)))
                .setPositiveButton(positiveBtn, (dialog, which) -> {
                    prefs.edit().putBoolean("done", true).apply();
                    if (store.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(store);
                    }
                    listener.handlePositive();
                })
                .setNeutralButton("Not now", (dialog, which) -> {
                    prefs.edit().putInt("launches", 0).putLong("since", System.currentTimeMillis())
                            .putBoolean("prompted", true).apply();
                    listener.handleNeutral();
                })
                .setNegativeButton("Never", (dialog, which) -> {
                    prefs.edit().putBoolean("done", true).apply();
                    listener.handleNegative();
                })
                .show();
    }
}
