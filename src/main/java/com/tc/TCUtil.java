/*
 * Small helpers shared by the screens: inflating layouts, short toasts, an exit dialog, and
 * starting the camera so that its photo lands in the file that WeiboActivity reads.
 */
package com.tc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.widget.Toast;

import cn.com.alsato.android.tiananmen.R;

public class TCUtil {

	public static LayoutInflater getLayoutInflater(Context context) {
		return LayoutInflater.from(context);
	}

	public static void showTip(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** OK finishes the activity, cancel only closes the dialog. */
	public static void showExitDialog(final Activity activity) {
		createPositiveDialog(activity, activity.getString(R.string.tc_exit_question),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * The negative button passes a null listener, so it only dismisses the dialog, and onOk runs
	 * only on the positive button. The dialog is created but not shown, so callers must call
	 * show().
	 */
	public static Dialog createPositiveDialog(Context context, String message,
			DialogInterface.OnClickListener onOk) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.tc_exit_ok, onOk)
				.setNegativeButton(R.string.tc_exit_cancel, null).create();
	}

	/** The photo goes to TCData's camera file. */
	public static void startCameraForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full photo to this file instead of returning
		// a thumbnail. Each capture overwrites the same camera.jpg.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(TCData.getCameraFile(activity)));
		// The result comes back through the activity's onActivityResult with this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
