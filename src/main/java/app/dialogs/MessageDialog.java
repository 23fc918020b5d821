/*
 * Alert dialog fragment that reports the user's answer as a message on the main handler, not
 * through a callback. Its settings are kept only in the arguments bundle, which the platform keeps
 * when it re-creates the fragment. newInstance writes them, and the dialog reads them back when it
 * is built and when it replies.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core.AppHolder;

/**
 * A message with a button. The button posts replyMsgId with arg1 0 to the main handler; the
 * optional second button (a string id other than 0) and cancelling post it with arg1 -1.
 */
public class MessageDialog extends DialogFragment {

    public static MessageDialog newInstance(String text, int replyMsgId, int buttonStrRes, int otherButtonStrRes) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("reply", replyMsgId);
        args.putInt("button", buttonStrRes);
        args.putInt("otherButton", otherButtonStrRes);
        dialog.setArguments(args);
        return dialog;
    }

    private void reply(int arg1) {
        // The reply id is read again from the arguments. arg1 carries the answer, and the other
        // fields are 0 or null.
        AppHolder.sendMessage(AppHolder.mainHandler, requireArguments().getInt("reply"), null, arg1, 0, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString("text"))
                .setPositiveButton(args.getInt("button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reply(0);
                    }
                });
        // A string id of 0 means there is no second button.
        if (args.getInt("otherButton") != 0) {
            builder.setNegativeButton(args.getInt("otherButton"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reply(-1);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, e.g. Back or a touch outside, replies like the second button, so an answer of
        // 0 always means the main button.
        super.onCancel(dialog);
        reply(-1);
    }
}
