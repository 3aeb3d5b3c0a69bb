package com.obraro.baseclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.haowin.R;
import com.obraro.util.DisposableManager;
import com.obraro.util.MixpanelUtil;

/*
 * Abstract class for Activity
 *
 * Every class must inherit in this AbsActivity and override findViewByID.
 * Basically this class  use in activity.
 * 
 */

public abstract class AbsActivity extends AppCompatActivity
{

	/**
	 * One Intent is reused by every intentToNextClass* method. setClass replaces only its
	 * component, so flags or extras set earlier are sent again on later calls.
	 */
	protected Intent intent;
	protected Bundle bundle;

	protected AlertDialog.Builder alertDialog;
	protected AlertDialog.Builder customAlertDIalog;
	protected AlertDialog.Builder customAlertDIalog2;

	protected DisposableManager disposableManager;


    protected AlertDialog lastDialog = null;

	private Handler handlerUI;


	protected volatile HandlerThread handlerThread;

	private Handler handlerBG;
	private ProgressBar progressBar;

	/**
	 * This holds the activity itself rather than the base context, because the dialog builders
	 * need an activity context to show a window.
	 */
	private Context context= this;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		MixpanelUtil.init(this);

		disposableManager = new DisposableManager();

		final ActionBar actionBar = getSupportActionBar();

        // set the top level display options
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);

			final Drawable myDrawable;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				myDrawable = context.getResources().getDrawable(R.drawable.action_bar_background, context.getTheme());
			} else {
				myDrawable = context.getResources().getDrawable(R.drawable.action_bar_background);
			}

            // The platform title view id is looked up at runtime. A result of 0 means the id does
            // not exist, and the view may still be absent, hence both checks.
            final int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

            if (actionBarTitleId > 0) {
                final TextView title = (TextView) findViewById(actionBarTitleId);
                if (title != null) {
                    title.setTextColor(Color.WHITE);
                }
            }

            actionBar.setBackgroundDrawable(myDrawable);
        }

		intent = new Intent();
		bundle = new Bundle();
		// Handler() with no Looper binds to the thread running onCreate, the main thread, so posts
		// from any thread run on the UI thread.
		handlerUI = new Handler();
		alertDialog = new AlertDialog.Builder(this);
		customAlertDIalog = new AlertDialog.Builder(this);
		customAlertDIalog2 = new AlertDialog.Builder(this);
		

		// Runs after the handler and builders exist, so subclasses can use them while binding
		// views.
		this.findViewByID();


		super.onCreate(savedInstanceState);
	}

	/**
	 * method is for linking view by view ID
	 */
	protected abstract void findViewByID();

	/**
	 * Home button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		// The home item is handled but not consumed, so the return value is whatever the
		// superclass returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{

		// A failed flush is ignored so that the rest of the teardown still runs.
		try {
			MixpanelUtil.flush();
		} catch (MixpanelUtil.MixPanelException e) {
		}

		disposableManager.dispose();
        disposableManager = null;

		customAlertDIalog2 = null;
		customAlertDIalog = null;
		alertDialog = null;
		// Passing a null token removes every pending post, so queued toasts and dialogs do not run
		// after destruction. Nulling the field afterwards turns every later set* call into a
		// silent no-op.
		handlerUI.removeCallbacksAndMessages(null);
		handlerUI = null;

		bundle = null;
		intent = null;

        // Only dialogs assigned to lastDialog are dismissed here; those from the other overloads
        // are not tracked.
        if (lastDialog != null) lastDialog.dismiss();
        lastDialog = null;

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		// Paired with onStop, so postHandlerBg only accepts work while the activity is started.
		handlerThreadSetting();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		handlerThreadSettingClear();
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Switch to new view and close view
	 * 
	 * @param className
	 */
	public void intentToNextClassAndFinish(Class<?> className)
	{
		intent.setClass(this, className);
		startActivity(intent);
		finish();
		System.gc();
	}
    /**
     * Switch to new view, close this view and clear any previous stack and switch to current class
     *
     * @param className
     */
    public void intentToNextClassAndFinishAndClear(Class<?> className)
    {
        intent.setClass(this, className);
		// NEW_TASK with CLEAR_TASK finishes every activity in the task and makes the target its
		// new root, so back does not return to earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        System.gc();
    }

	/**
	 * Switch to new view not close view
	 * 
	 * @param className
	 */
	public void intentToNextClass(Class<?> className)
	{
		intent.setClass(this, className);
		startActivity(intent);
		System.gc();
	}

	/**
	 * Switch to new view and wait for response
	 * 
	 * @param className
	 * @param requestCode
	 */
	public void intentToNextClassForResult(Class<?> className, int requestCode)
	{
		intent.setClass(this, className);
		startActivityForResult(intent, requestCode);
		System.gc();
	}

	/**
	 * Set toast message in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 * 
	 * @param message
	 * @param isLENGTH_LONG
	 */
	public void setToast(final String message, final Boolean isLENGTH_LONG)
	{
		// isLENGTH_LONG is unboxed inside run(), so passing null throws on the UI thread, not in
		// the caller.
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (isLENGTH_LONG)
					{
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 * 
	 * @param message
	 * @param buttonName
	 */
	public void setAlertDialog(final String message, final String buttonName)
	{
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					// A fresh builder per dialog keeps buttons and cancelable flags from an
					// earlier dialog from carrying over.
					alertDialog = new AlertDialog.Builder(context);
					alertDialog
							.setMessage(message)
							.setPositiveButton(buttonName,
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog, int id)
										{
										}
									}).show();
				}

			});
		}
	}

	/**
	 * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 * 
	 * @param title
	 * @param message
	 * @param buttonName
	 */
	public void setAlertDialog(final String title, final String message,
			final String buttonName)
	{
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					alertDialog = new AlertDialog.Builder(context);
					lastDialog = alertDialog
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(buttonName,
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog, int id)
										{

										}
									}).show();
				}

			});
		}
	}

	/**
	 * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 *
	 * @param title
	 * @param message
	 * @param buttonName
	 * @param onClick
	 */
	public void setAlertDialog(final String title, final String message,
							   final String buttonName, final DialogInterface.OnClickListener onClick)
	{
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					alertDialog = new AlertDialog.Builder(context);
                    // Not cancelable, so back or outside touch cannot close it; only the positive
                    // button does.
                    lastDialog = alertDialog.setTitle(title).setCancelable(false)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.show();
				}

			});
		}
	}

    /**
     * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
     * how to use.
     *
     * @param title
     * @param message
     * @param buttonName
     * @param onClick
     */
    public void setAlertDialog(final String title, final String message,
                               final String buttonName, final DialogInterface.OnClickListener onClick, final String nbuttonName)
    {
        if (handlerUI != null)
        {
            handlerUI.post(new Runnable()
            {
                @Override
                public void run()
                {
                    alertDialog = new AlertDialog.Builder(context);
                    // A null listener on the negative button still dismisses the dialog, but runs
                    // no code.
                    alertDialog.setTitle(title).setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(buttonName, onClick)
							.setNegativeButton(nbuttonName, null)
                            .show();
                }

            });
        }
    }

	/**
	 * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 *
	 * @param title
	 * @param message
	 * @param buttonName
	 * @param onClick
	 */
	public void setAlertDialog(final String title, final String message,
							   final String buttonName, final DialogInterface.OnClickListener onClick, final String nbuttonName, final DialogInterface.OnClickListener nonClick)
	{
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(title).setCancelable(false)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.setNegativeButton(nbuttonName, nonClick)
							.show();
				}

			});
		}
	}

	/**
	 * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 *
	 * @param title
	 * @param message
	 * @param buttonName
	 * @param onClick
	 */
	public void setCancelableAlertDialog(final String title, final String message,
			final String buttonName, final DialogInterface.OnClickListener onClick)
	{
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					alertDialog = new AlertDialog.Builder(context);
					// Cancelable, so back or outside touch closes the dialog without calling
					// onClick.
					alertDialog.setTitle(title).setCancelable(true)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.show();
				}

			});
		}
	}

	/**
	 * Set alert dialog in UI thread, Please use runOnUiThread() if do not know
	 * how to use.
	 *
	 * @param title
	 * @param message
	 * @param buttonName
	 * @param onClick
	 */
	public void setCancelableAlertDialog(final String title, final String message,
			final String buttonName, final DialogInterface.OnClickListener onClick, final String nbuttonName, final DialogInterface.OnClickListener nonClick)
	{
		if (handlerUI != null)
		{
			handlerUI.post(new Runnable()
			{
				@Override
				public void run()
				{
					alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(title).setCancelable(true)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.setNegativeButton(nbuttonName, nonClick)
							.show();
				}

			});
		}
	}

	/*
	 * Set view visibility in UI thread, Please use runOnUiThread() if do not know how to
	 * use.
	 */
	public void setChangeViewVisibility(final View view,
			final Boolean isVisible)
	{
		if (handlerUI != null)
		{
			if (handlerUI != null)
			{
				handlerUI.post(new Runnable()
				{
					@Override
					public void run()
					{
						// false maps to GONE, not INVISIBLE, so the view also gives up its layout
						// space.
						if (isVisible)
						{
							view.setVisibility(View.VISIBLE);
						}
						else
						{
							view.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}

	/*
	 * Handler thread initialize only.
	 */
	private void handlerThreadSetting()
	{
		// The background thread only lives between onStart and onStop. A NEW thread is started. A
		// TERMINATED thread cannot be restarted, so it is replaced. A WAITING thread is already
		// looping, so only its Handler is rebuilt.
		if (handlerThread == null)
		{
			handlerThread = new HandlerThread("AbsActivityHandlerThread");
		}

		if (handlerThread.getState() == Thread.State.NEW)
		{
			handlerThread.start();

		} else if (handlerThread.getState() == Thread.State.TERMINATED)
		{
			handlerThread = null;
			handlerThread = new HandlerThread("handlerThread");
			handlerThread.start();

		} else if (handlerThread.getState() == Thread.State.WAITING)
		{
			handlerBG = new Handler(handlerThread.getLooper());
		}

		if (handlerBG == null)
		{
			// getLooper() blocks until the freshly started thread has prepared its looper, so this
			// Handler is never built on a null looper.
			handlerBG = new Handler(handlerThread.getLooper());
		}
	}

	/**
	 * Identify is handlerUI null before post
	 * 
	 * @param r
	 * @return
	 */
	public boolean postHandlerUi(Runnable r)
	{
		// Returns false only when the UI handler is gone. A null runnable posts nothing, yet still
		// returns true while the handler exists.
		boolean isPost = true;
		if (r == null)
		{
			if (handlerUI == null)
			{
				isPost = false;
			}
		} else
		{
			if (handlerUI == null)
			{
				isPost = false;
			} else
			{
				handlerUI.post(r);
			}
		}
		return isPost;
	}

	/**
	 * Identify is handlerUI null before post
	 * 
	 * @param r
	 * @return
	 */
	public boolean postHandlerUi(Runnable r, int delayMillis)
	{
		boolean isPost = true;
		if (r == null)
		{
			if (handlerUI == null)
			{
				isPost = false;
			}
		} else
		{
			if (handlerUI == null)
			{
				isPost = false;
			} else
			{
				// The delay is measured in uptime milliseconds from now.
				handlerUI.postDelayed(r, delayMillis);
			}
		}
		return isPost;
	}

	/**
	 * Identify is handlerBG null before post
	 * 
	 * @param r
	 * @return
	 */
	public boolean postHandlerBg(Runnable r)
	{
		// The field is copied to a local so that the null check and the post use the same Handler,
		// even if onStop clears the field on the main thread between the two.
		Handler handlerBG = this.handlerBG;
		boolean isPost = true;
		if (r == null)
		{
			if (handlerBG == null)
			{
				isPost = false;
			}
		} else
		{
			if (handlerBG == null)
			{
				isPost = false;
			} else
			{
				handlerBG.post(r);
			}
		}
		return isPost;
	}

	/**
	 * Identify is handlerBG null before post
	 *
	 * @param r
	 * @return
	 */
	public boolean postHandlerBg(Runnable r, int delayMillis)
	{
		Handler handlerBG = this.handlerBG;
		boolean isPost = true;
		if (r == null)
		{
			if (handlerBG == null)
			{
				isPost = false;
			}
		} else
		{
			if (handlerBG == null)
			{
				isPost = false;
			} else
			{
				handlerBG.postDelayed(r, delayMillis);
			}
		}
		return isPost;
	}

	/*
	 * Handler thread clean only.
	 */
	private void handlerThreadSettingClear()
	{
		// handlerBG is cleared before the thread quits so that postHandlerBg returns false from
		// here on. quit() discards any runnables still queued, so they never run.
		handlerBG = null;
		handlerThread.quit();
		handlerThread.interrupt();
		handlerThread = null;
	}

	public ProgressBar getProgressBar() { return progressBar;	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

    public boolean isLoading(){
        // Only VISIBLE counts as loading. A missing bar, or one that is INVISIBLE, reports false.
        return (progressBar != null && progressBar.getVisibility() == View.VISIBLE);
    }

	public void onLoading(){
		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
	}

	public void onFinishLoading(){
		if (progressBar != null) progressBar.setVisibility(View.GONE);
	}

}
