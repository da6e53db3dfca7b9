/*
 * Shows an alert dialog with a single OK button. newInstance stores the title and message in the
 * fragment arguments, and onCreateDialog reads them back under the same keys.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kr.co.zaltatra.missha.R;

public class MessageDialogFragment extends DialogFragment {

  /**
   * Arguments are kept by the framework when it recreates the fragment, so the text survives
   * recreation.
   */
  public static MessageDialogFragment newInstance(String title, String message) {
    MessageDialogFragment mdf = new MessageDialogFragment();
    Bundle args = new Bundle();
    args.putString("extra_title", title);
    args.putString("extra_message", message);
    mdf.setArguments(args);
    return mdf;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString("extra_title");
    String msg = getArguments().getString("extra_message");

    AlertDialog.Builder ab = new AlertDialog.Builder(requireActivity());
    // A null or empty title or message is skipped, so the dialog shows only the parts that have
    // text.
    if (!TextUtils.isEmpty(title))
      ab.setTitle(title);

    if (!TextUtils.isEmpty(msg))
      ab.setMessage(msg);

    ab.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    return ab.create();
  }
}
