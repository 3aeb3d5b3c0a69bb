package com.obraro.baseclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obraro.haowin.R;
import com.obraro.util.DisposableManager;

/**
 * Base fragment that owns a UI handler, a background HandlerThread with its Handler, reusable
 * dialog builders and an optional progress bar. Subclasses supply the view through
 * findViewById(inflater, container).
 */
public abstract class AbsFragment extends Fragment {
  protected Handler handlerUI = null;
  protected DisposableManager disposableManager;
  protected Intent intent = null;
  protected Bundle bundle = null;
  protected volatile HandlerThread handlerThread;
  protected Handler handlerBG;
  protected AlertDialog.Builder alertDialog, customAlertDialog;
  private ProgressBar progressBar;
  private String fragmentName = "";
  protected AlertDialog lastDialog = null;
  protected String title = "";

  /**
   * The helpers are built before super.onCreate, so every field used by the posting and dialog
   * helpers is set from onCreate until onDestroy.
   */
  @Override public void onCreate(Bundle savedInstanceState) {

    disposableManager = new DisposableManager();
    intent = new Intent();
    bundle = new Bundle();
    handlerUI = new Handler();
    alertDialog = new AlertDialog.Builder(getActivity());
    customAlertDialog = new AlertDialog.Builder(getActivity());

    super.onCreate(savedInstanceState);
  }

  /**
   * Everything is nulled after the disposables are released, so helpers called after this point
   * see null; postHandlerUi and postHandlerBg check for that and return false.
   */
  @Override public void onDestroy() {
    disposableManager.dispose();
    disposableManager = null;
    customAlertDialog = null;
    alertDialog = null;
    handlerUI.removeCallbacksAndMessages(null);
    handlerUI = null;
    bundle = null;
    intent = null;
    handlerThread = null;
    lastDialog = null;
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The subclass layout may omit R.id.progressBar, in which case progressBar stays null and the
    // loading helpers do nothing.
    View v = this.findViewById(inflater, container);
    this.setProgressBar((ProgressBar) v.findViewById(R.id.progressBar));
    return v;
  }

  public abstract View findViewById(LayoutInflater inflater, ViewGroup container);

  /**
   * This runs here and again in onStart; the second call finds the thread already running and only
   * fills handlerBG if it is null.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    handlerThreadSetting();
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onStart() {
    handlerThreadSetting();
    super.onStart();
  }

  @Override public void onStop() {
    handlerThreadSettingClear();
    super.onStop();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Starts a fresh thread when none exists or the old one has ended. A waiting thread gets a new
   * handlerBG on its looper. Afterwards handlerBG is never null, because getLooper blocks until
   * the started thread has its looper.
   */
  private void handlerThreadSetting() {
    if (this.handlerThread == null) {
      this.handlerThread = new HandlerThread("AbsFragmentHandlerThread");
    }
    if (this.handlerThread.getState() == Thread.State.NEW) {
      this.handlerThread.start();
    } else if (this.handlerThread.getState() == Thread.State.TERMINATED) {
      this.handlerThread = null;
      this.handlerThread = new HandlerThread("handlerThread");
      this.handlerThread.start();
    } else if (this.handlerThread.getState() == Thread.State.WAITING) {
      this.handlerBG = new Handler(this.handlerThread.getLooper());
    }
    if (this.handlerBG == null) {
      this.handlerBG = new Handler(this.handlerThread.getLooper());
    }
  }

  /**
   * Called from onStop. handlerBG becomes null first, so postHandlerBg returns false until onStart
   * builds a new handler. The quitting thread is dropped, so onStart starts a fresh one.
   */
  private void handlerThreadSettingClear() {

    this.handlerBG = null;
    this.handlerThread.quit();
    this.handlerThread.interrupt();
    this.handlerThread = null;
  }

  /**
   * This class will call startActivity() use intent
   * @param className Target Class Name
   */
  public void intentToNextClassAndFinish(Class<?> className) {
    // The shared intent keeps flags and extras from earlier calls, because each helper only
    // overwrites the target class and sometimes the flags.
    intent.setClass(getActivity(), className);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    getActivity().finish();
    System.gc();
  }
  /**
   * This class will call startActivity() use intent
   * @param className Target Class Name
   */
  public void intentToNextClass(Class<?> className) {
    intent.setClass(getActivity(), className);
    startActivity(intent);
    System.gc();
  }
  public void intentToNextClassForResult(Class<?> className, int requestCode) {
    intent.setClass(getActivity(), className);
    startActivityForResult(intent, requestCode);
    System.gc();
  }
  /**
   * This class will call startActivity() use intent and clear task(Activities) in stack
   * @param className Target Class Name
   */
  public void intentToNextClassAndFinishAndClear(Class<?> className) {
    intent.setClass(getActivity(), className);
    // The new task replaces the whole back stack, and the current activity is finished as well.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    getActivity().finish();
    System.gc();
  }

  /**
   * Posted to the UI handler, so any thread may call this; it throws if called after onDestroy,
   * because handlerUI is null by then.
   */
  public void setToast(final String message, final Boolean isLENGTH_LONG) {
    handlerUI.post(
        new Runnable() {
          @Override public void run() {
            if (isLENGTH_LONG) {
              Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
          }
        }
    );
  }

  public void setAlertDialog(final String title, final String message, final String buttonName) {
    this.handlerUI.post(
        new Runnable() {
          @Override public void run() {
            alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                  }
                })
                .show();
          }
        }
    );
  }

  public void setAlertDialog(final String title, final String message, final String buttonName, final DialogInterface.OnClickListener onClick) {
    this.handlerUI.post(
        new Runnable() {
          @Override public void run() {
            alertDialog = new AlertDialog.Builder(getActivity());
            // Only this overload stores the shown dialog in lastDialog; the others leave it
            // unchanged.
            lastDialog = alertDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonName, onClick)
                .show();
          }
        }
    );
  }

  public void setAlertDialog(final String title, final String message, final String buttonName, final DialogInterface.OnClickListener onClick, final String nbuttonName, final DialogInterface.OnClickListener nonClick) {
    this.handlerUI.post(
        new Runnable() {
          @Override public void run() {
            alertDialog = new AlertDialog.Builder(getActivity());
            // Not cancelable, so the dialog can only be closed with one of its two buttons.
            alertDialog.setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(buttonName, onClick)
                .setNegativeButton(nbuttonName, nonClick)
                .show();
          }
        }
    );
  }

  public void setCancelableAlertDialog(final String title, final String message, final String buttonName, final DialogInterface.OnClickListener onClick) {
    this.handlerUI.post(
        new Runnable() {
          @Override public void run() {
            alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(title)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(buttonName, onClick)
                .show();
          }
        }
    );
  }

  public void setCancelableAlertDialog(final String title, final String message, final String buttonName, final DialogInterface.OnClickListener onClick, final String nbuttonName, final DialogInterface.OnClickListener nonClick) {
    this.handlerUI.post(
        new Runnable() {
          @Override public void run() {
            alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(title)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(buttonName, onClick)
                .setNegativeButton(nbuttonName, nonClick)
                .show();
          }
        }
    );
  }

  public void setChangeViewVisibility(final View view, final boolean isVisble) {
    // A null view or a fragment after onDestroy is ignored silently.
    if (handlerUI == null || view == null) {
      return;
    }
    handlerUI.post(new Runnable() {
      @Override public void run() {
        if (isVisble) {
          view.setVisibility(View.VISIBLE);
        } else {
          view.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * use this method instead of call handlerUi directly.
   * @param r runnable you want to run on UI thread
   * @return true: have set the runnable into the UI thread queue. false: cannot set runnable into the MessageQueue
   */
  public boolean postHandlerUi(final Runnable r) {
    // A null runnable posts nothing but still returns true whenever the handler exists.
    if (r == null) {
      if (handlerUI == null) {
        return false;
      }
    } else {
      if (handlerUI == null) {
        return false;
      } else {
        handlerUI.post(r);
      }
    }
    return true;
  }

  /**
   * use this method instead of call handlerUi directly.
   * @param r         runnable you want to run on UI thread
   * @param delayInMs The delay (in milliseconds) until the Runnable will be executed.
   * @return true: have set the runnable into the UI thread queue. false: cannot set runnable into the MessageQueue
   */
  public boolean postHandlerUi(final Runnable r, final int delayInMs) {
    if (r == null) {
      if (handlerUI == null) {
        return false;
      }
    } else {
      if (handlerUI == null) {
        return false;
      } else {
        handlerUI.postDelayed(r, delayInMs);
      }
    }
    return true;
  }

  /**
   * use this method instead of call handlerBg directly.
   * @param r runnable you want to run on BG thread
   * @return true: have set the runnable into the BG thread queue. false: cannot set runnable into the MessageQueue
   */
  public boolean postHandlerBg(final Runnable r) {
    Handler handlerBG = this.handlerBG;
    if (r == null) {
      if (handlerBG == null) {
        return false;
      }
    } else {
      if (handlerBG == null) {
        return false;
      } else {
        handlerBG.post(r);
      }
    }
    return true;
  }

  /**
   * use this method instead of call handlerBg directly.
   * @param r         runnable you want to run on BG thread
   * @param delayInMs The delay (in milliseconds) until the Runnable will be executed.
   * @return true: have set the runnable into the BG thread queue. false: cannot set runnable into the MessageQueue
   */
  public boolean postHandlerBg(final Runnable r, final int delayInMs) {
    Handler handlerBG = this.handlerBG;
    if (r == null) {
      if (handlerBG == null) {
        return false;
      }
    } else {
      if (handlerBG == null) {
        return false;
      } else {
        handlerBG.postDelayed(r, delayInMs);
      }
    }
    return true;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public void setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  /**
   * Reports true only while the progress bar is VISIBLE; with no progress bar it always reports
   * false.
   */
  public boolean isLoading() {
    if (progressBar == null) {
      return false;
    }
    return progressBar.getVisibility() == View.VISIBLE;
  }

  public void onLoading() {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  public void onFinishLoading() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }
}
