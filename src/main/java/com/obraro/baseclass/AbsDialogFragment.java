/*
 * Base class for support dialog fragments that ties helper objects to the fragment lifecycle. It
 * holds default shared preferences while attached; an Intent, Bundle, main-thread handlerUI and
 * two dialog builders from onCreate to onDestroy; and a background HandlerThread with handlerBG
 * from start to stop. The toast, dialog and visibility helpers post their work through handlerUI,
 * which is created on the main thread, so they can be called from any thread, but only between
 * onCreate and onDestroy, when handlerUI is non-null.
 */
package com.obraro.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

/**
 * Abstract class for DialogFragment
 *
 * Basically this class  use in Dialogfragment class.
 */

public abstract class AbsDialogFragment extends DialogFragment {
    protected AlertDialog.Builder customAlertDialog;
    protected AlertDialog.Builder alertDialog;

    protected Handler handlerUI = null;
    protected Intent intent = null;
    protected Bundle bundle = null;

    protected volatile HandlerThread handlerThread;
    protected Handler handlerBG;

    protected SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Activity activity) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        sharedPreferences = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        intent = new Intent();
        bundle = new Bundle();
        handlerUI = new Handler();
        alertDialog = new AlertDialog.Builder(getActivity());
        customAlertDialog = new AlertDialog.Builder(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        customAlertDialog = null;
        alertDialog = null;
        // Drops any toast, dialog or visibility runnables still queued, so none run after the
        // fragment is destroyed.
        handlerUI.removeCallbacksAndMessages(null);
        handlerUI = null;
        bundle = null;
        intent = null;
        // After onStop this field is normally already null.
        handlerThread = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both this call and the one in onStart run on first show; the second finds the thread
        // already started and only ensures handlerBG exists.
        handlerThreadSetting();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        handlerThreadSetting();
        super.onStart();
    }

    @Override
    public void onStop() {
        handlerThreadSettingClear();
        super.onStop();
    }

    /**
     * Handles each thread state: a new thread is started, a terminated one is replaced by a fresh
     * started thread, and in the WAITING state handlerBG is rebuilt on the current looper.
     */
    private void handlerThreadSetting() {
        if (handlerThread == null)
            handlerThread = new HandlerThread("AbsFragmentHandlerThread");

        if (handlerThread.getState() == Thread.State.NEW) {
            handlerThread.start();

        } else if (handlerThread.getState() == Thread.State.TERMINATED) {
            handlerThread = null;
            handlerThread = new HandlerThread("handlerThread");
            handlerThread.start();

        } else if (handlerThread.getState() == Thread.State.WAITING) {
            handlerBG = new Handler(handlerThread.getLooper());
        }

        // getLooper() blocks until the started thread has prepared its looper, so the handler can
        // be built right after start().
        if (handlerBG == null)
            handlerBG = new Handler(handlerThread.getLooper());
    }

    /**
     * quit() stops the looper and drops queued messages; nulling the thread makes the next onStart
     * take the null branch and create a new one.
     */
    private void handlerThreadSettingClear() {
        handlerBG = null;
        handlerThread.quit();
        handlerThread.interrupt();
        handlerThread = null;
    }

    /**
     * Switch to new view and close view
     *
     * @param className
     */
    public void intentToNextClassAndFinish(Class<?> className) {
        // The intent is shared by every navigation call, so flags set here stay on it for later
        // intentToNextClass calls.
        intent.setClass(getActivity(), className);
        // CLEAR_TOP closes any activities above an existing instance of the target before it is
        // brought forward; the host activity is then finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Called straight after startActivity so the slide animation applies to this transition.
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        getActivity().finish();
        System.gc();
    }

    /**
     * Switch to new view not close view
     *
     * @param className
     */
    public void intentToNextClass(Class<?> className) {
        intent.setClass(getActivity(), className);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        System.gc();
    }

    /**
     * Set toast message in UI thread, Please use runOnUiThread() if do not know
     * how to use.
     *
     * @param message
     * @param isLENGTH_LONG
     */
    public void setToast(final String message, final Boolean isLENGTH_LONG) {
        handlerUI.post(new Runnable() {
            @Override
            public void run() {
                if (isLENGTH_LONG) {
                    // getActivity() is read when the runnable runs, not when it was posted.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
     * how to use.
     *
     * @param title
     * @param message
     * @param buttonName
     */
    public void setAlertDialog(final String title, final String message, final String buttonName) {
        handlerUI.post(new Runnable() {
            @Override
            public void run() {
                // Reuses the builder made in onCreate, so each call overwrites its title, message
                // and button before show() builds a new dialog.
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            }

        });
    }

    /*
     * Set view visibility in UI thread, Please use runOnUiThread() if do not know how to
     * use.
     */
    public void setChangeViewVisibility(final View view, final boolean isVisble) {
        handlerUI.post(new Runnable() {
            @Override
            public void run() {
                if (isVisble) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
