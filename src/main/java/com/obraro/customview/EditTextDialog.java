/*
 * Dialog with an optional title, one text field and yes/no buttons, used to collect a line of
 * text. Setters only store options; show() sets the content view, looks up the views, applies the
 * stored options and wires the clicks, so a setter takes effect at the next show(). A yes click
 * hands the field's text to the yes listener. dismiss() drops the view references, and the next
 * show() finds them again.
 */
package com.obraro.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obraro.haowin.R;

public class EditTextDialog extends Dialog implements View.OnClickListener {
  // UI controls
  private Button button_preview_sms_dialog_yes, button_preview_sms_dialog_no;
  private EditText edittext_preview_sms_dialog;
  private TextView textview_title_preview_sms_dialog;
  private String title = null;
  private String msg = "";
  private String yesButtonText = "";
  private String noButtonText = "";
  private String hint = "";
  private boolean isPassword = false;
  private boolean enableNoButton = true;

  /**
   * Yes button click event listener
   */
  public interface OnYesButtonClickListener {
    public void onYesButtonClick(String message);
  }

  /**
   * No button click event listener
   */
  public interface OnNoButtonClickListener {
    public void onNoButtonClick();
  }

  // Member variables
  private OnYesButtonClickListener myListener;
  private OnNoButtonClickListener myNoListener;

  /**
   * The title bar is removed here because requestWindowFeature has to run before show() sets the
   * content view.
   */
  public EditTextDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  /**
   * smsBody becomes the field's starting text, and the theme is passed on to Dialog.
   */
  public EditTextDialog(Context context, int theme, String smsBody) {
    super(context, theme);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.msg = smsBody;
  }

  @Override public void show() {
    this.findViewById();
    button_preview_sms_dialog_no.setVisibility(enableNoButton ? View.VISIBLE : View.GONE);
    edittext_preview_sms_dialog.setText(msg);
    edittext_preview_sms_dialog.setHint(hint);
    // Only true applies the password mask. The views are new after setContentView, so false leaves
    // plain text.
    if(isPassword) {
        edittext_preview_sms_dialog.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    // A button keeps the layout's own label while its stored text is empty, which it is by
    // default.
    if (yesButtonText.length() > 0) {
      button_preview_sms_dialog_yes.setText(yesButtonText);
    }

    if (noButtonText.length() > 0) {
      button_preview_sms_dialog_no.setText(noButtonText);
    }

    button_preview_sms_dialog_yes.setOnClickListener(this);
    button_preview_sms_dialog_no.setOnClickListener(this);

    // A null title hides the title view; an empty string still shows it, with no text.
    textview_title_preview_sms_dialog.setVisibility(title == null ? View.GONE : View.VISIBLE);
    textview_title_preview_sms_dialog.setText(title);
    super.show();
  }

  /**
   * Release the view references
   */
  @Override public void dismiss() {
    this.edittext_preview_sms_dialog = null;
    button_preview_sms_dialog_yes = null;
    button_preview_sms_dialog_no = null;
    super.dismiss();
  }

  public void setInputPassword(boolean isPassword) {
    this.isPassword = isPassword;
  }

  public void setEditTextHint(String hint) {
    this.hint = hint;
  }

  public void setYesButtonText(String yesButtonText) {
    this.yesButtonText = yesButtonText;
  }

  public void setNoButtonText(String noButtonText) {
    this.noButtonText = noButtonText;
  }

  /**
   * Find the Views in the layout
   */
  private void findViewById() {
    // This runs on every show(), so each showing inflates a new copy of the layout.
    this.setContentView(R.layout.dialog_edittext);

    textview_title_preview_sms_dialog =
        (TextView) findViewById(R.id.textview_title_preview_sms_dialog);
    button_preview_sms_dialog_yes = (Button) findViewById(R.id.button_preview_sms_dialog_yes);
    button_preview_sms_dialog_no = (Button) findViewById(R.id.button_preview_sms_dialog_no);

    edittext_preview_sms_dialog = (EditText) findViewById(R.id.edittext_preview_sms_dialog);
  }

  @Override public void onClick(View v) {
    // With a listener set, the dialog stays open and the listener has to dismiss it; only without
    // a listener does the click close the dialog.
    if (v.equals(button_preview_sms_dialog_yes)) {
      if (myListener != null) {
        // The text is read at click time, so whatever was typed into the field is what the
        // listener receives.
        myListener.onYesButtonClick(edittext_preview_sms_dialog.getText().toString());
      } else {
        dismiss();
      }
    } else if (v.equals(button_preview_sms_dialog_no)) {
      if (myNoListener != null) {
        myNoListener.onNoButtonClick();
      } else {
        dismiss();
      }
    }
  }

  /**
   * This is to set the title of dialog
   * 
   * @param value
   */
  public void setTitle(String value) {
    this.title = value;
  }

  /**
   * This is to show or hide the no button
   * @param value
   */
  public void enableNoButton(boolean value) {
    this.enableNoButton = value;
  }

  /**
   * This is for the callback when yes button is clicked
   * @param value
   */
  public void setOnYesButtonClickListener(OnYesButtonClickListener value) {
    this.myListener = value;
  }

  /**
   * This is for the callback when no button is clicked
   * @param value
   */
  public void setOnNoButtonClickListener(OnNoButtonClickListener value) {
    this.myNoListener = value;
  }
}
