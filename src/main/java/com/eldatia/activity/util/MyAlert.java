/*
 * Static helpers that build and show Android dialogs: plain messages, confirm and cancel prompts,
 * edit and choice lists, a loading dialog, a download progress dialog, and prompts that go to the
 * Bluetooth or login screens. Most methods show directly on the main thread and post through
 * runOnUiThread when called from another thread. Shared static fields hold the single loading
 * dialog, the download dialog with its polling timer, and a flag that blocks repeat hint dialogs.
 * Several confirm handlers delete stored UserBean rows, clear AppConfig session values and open
 * LoginActivity.
 */
package com.eldatia.activity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.activity.sleep.BluetoothConnectActivity;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.callback.DownloadListener;
import com.eldatia.activity.util.callback.EditListener;
import com.eldatia.activity.util.callback.RadioListener;
import com.eldatia.activity.util.callback.SelectListener;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;
import com.eldatia.activity.view.DeleteAlertDialog;
import com.eldatia.activity.view.NormalDialog;

import java.util.Timer;
import java.util.TimerTask;

public class MyAlert {

	/**
	 * Loading dialog shared by openDialogLoading and openUpLoading; non-null means one was created
	 * and not yet dismissed, so a show from either method is skipped while the other's dialog
	 * exists.
	 */
	private static Dialog dialog = null;
	/**
	 * openUpLoading uses this view as the dialog content, while openDialogLoading inflates it but
	 * sets content from the layout id; both guards test it for null.
	 */
	private static View dialogView = null;
	/**
	 * Download progress dialog; set to null when progress reaches 100.
	 */
	private static Dialog dialogDownloading;
	/**
	 * Polls AppConfig.downloadProgress for the download dialog; reused across calls while
	 * non-null.
	 */
	private static Timer timer;
	/**
	 * Blocks repeat calls to ActivityShowHintDialog; cleared only in its confirm handler.
	 */
	private static boolean isShowing;
	/**
	 * Set by a show call before it posts to the UI thread and cleared when that posted show runs.
	 * A hide arriving in between can then pass the guard even though the dialog fields are still
	 * null. volatile makes the write visible across threads.
	 */
	private static volatile boolean loadingShowPending;

	/**
	 * Only drops references; dialogs are not dismissed, the timer is not cancelled, and
	 * loadingShowPending and isShowing keep their values.
	 */
	public static void clear() {
		dialog = null;
		dialogView = null;
		dialogDownloading = null;
		timer = null;
	}

	/**
	 * 显示AlertDialog
	 *
	 * @param activity activity
	 * @param msg      显示内容
	 */
	public static void openAlertDialogMsg(final Activity activity, final String msg) {
		openAlertDialogMsg(activity, "提示", msg);
	}

	public static void openAlertDialogMsg(final Activity activity, final String title, final String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Off the main thread the show is posted, and isFinishing is checked inside the runnable
		// because the activity may finish before it runs.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						builder.show();
					}
				}
			});
		} else {
			if (!activity.isFinishing()) {
				builder.show();
			}
		}
	}

	/**
	 * listener is called after dismiss on either button with no null check, so it must not be
	 * null.
	 */
	public static void openAlertDialogSelect(final Activity activity, final String title, final String msg, final SelectListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.selectCancel();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.selectOk();
			}
		});
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						builder.show();
					}
				}
			});
		} else {
			if (!activity.isFinishing()) {
				builder.show();
			}
		}
	}

	/**
	 * 清除用户信息并回到登录页面
	 */
	public static void openAlertDialogExitToLogin(final Activity activity, final String title, final String msg) {
		// Dismisses and forgets any loading dialog so the loading guards do not see a leftover
		// dialog once the session ends.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialogView = null;
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Order on confirm: delete stored users, clear token and userId, disconnect
				// Bluetooth if connected, open LoginActivity, then finish every activity in
				// ActivityStack.
				UserBean tmp = new UserBean();
				DbManager.getInstance().deleteAll(tmp);
				dialog.dismiss();
				AppConfig.token = "";
				AppConfig.userId = "";
				if (AppConfig.bleConnected) {
					BleConnector.getInstance().disconnect(true);
				}
				AppUtils.getInstance().openActivity(activity, LoginActivity.class);
				ActivityStack.finishAll();
			}
		});
		// Unlike openAlertDialogMsg, this shows without checking isFinishing.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
		} else {
			builder.show();
		}
	}


	/**
	 * 确定后关闭当前activity
	 *
	 * @param activity activity
	 * @param msg      信息
	 */
	public static void openAlertDialogExit2(final Activity activity, final String title, final String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		// No isFinishing check here; confirm finishes the calling activity.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
		} else {
			builder.show();
		}
	}

	public static void openAlertDialogFinish(final Activity activity, final String title, final String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		// isFinishing is checked on the calling thread before posting, not again inside the
		// runnable.
		if (!activity.isFinishing()) {
			if (Looper.getMainLooper() != Looper.myLooper()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.show();
					}
				});
			} else {
				builder.show();
			}
		}
	}

	public static void openAlertDialogTokenFailure(final Activity activity, final String title, final String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		// 1.删除本地用户信息
		// 2.跳转到登录界面重新登录
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes stored users and opens login but finishes only this activity; AppConfig
				// token, userId and the Bluetooth connection are left unchanged.
				dialog.dismiss();
				UserBean tmp = new UserBean();
				DbManager.getInstance().deleteAll(tmp);
				AppUtils.getInstance().openActivity(activity, LoginActivity.class);
				activity.finish();
			}
		});
		if (!activity.isFinishing()) {
			if (Looper.getMainLooper() != Looper.myLooper()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.show();
					}
				});
			} else {
				builder.show();
			}
		}
	}

	public static void exitAlertDialogModifySuccess(final Activity activity, final String title, final String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Back and outside touches cannot close it, so the confirm handler, which ends the
		// session, is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (AppConfig.bleConnected) {
					BleConnector.getInstance().disconnect(true);
				}
				UserBean tmp = new UserBean();
				DbManager.getInstance().deleteAll(tmp);
				AppConfig.token = "";
				AppConfig.userId = "";
				// Here every activity is finished before LoginActivity is opened, the reverse of
				// openAlertDialogExitToLogin.
				ActivityStack.finishAll();
				AppUtils.getInstance().openActivity(activity, LoginActivity.class);
			}
		});
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
		} else {
			builder.show();
		}
	}

	public static void opoenAlertDialogEdit(final Activity activity, final String title, final String msg,
			final TextView textView, final EditListener listener) {
		// Prefilled with msg. textView is handed back with the result so the listener knows which
		// field was edited. Shown directly, so it must be called on the main thread.
		final EditText editText = new EditText(activity);
		editText.setText(msg);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.sendEditResult(textView, editText.getText().toString());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void openAlertDialogRadioButton(final Activity activity, final String[] arr,
			final String title, final TextView textView, final RadioListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		// Item 0 starts checked, and tapping any item reports its index and closes the dialog at
		// once; there is no confirm button.
		builder.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.sendRadioResult(textView, which);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void openAlertDialogRadioButtonByIndex(final Activity activity, final String[] arr,
			final String title, final TextView textView, final RadioListener listener, int checkDefaultPosition) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		// checkDefaultPosition picks the preselected item; -1 leaves none checked.
		builder.setSingleChoiceItems(arr, checkDefaultPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.sendRadioResult(textView, which);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void openAlertDialogItems(final Activity activity, final String[] arr,
			final String title, final TextView textView, final RadioListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		// A plain list with no check marks; a tap reports the index and closes.
		builder.setItems(arr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.sendRadioResult(textView, which);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * A show while the shared fields are set, or a hide while either is null and no show is still
	 * posted, returns at once, so repeated show or hide calls have no further effect.
	 */
	public static void openDialogLoading(final Activity activity, final boolean isShow) {
		// Example: a show sets pending and posts; a hide arriving before that runs finds the
		// fields null but pending true, so it posts too. The show runs first, creating and showing
		// the dialog, and the hide then dismisses it. Without the flag the hide would return early
		// and the dialog would stay up.
		if (!isShow && !loadingShowPending && (dialogView == null || dialog == null)) {
			Logger2.getInstance().debug("隐藏时为null，不处理");
			return;
		} else if (isShow && (dialogView != null || dialog != null)) {
			Logger2.getInstance().debug("打开时不为null，不处理");
			return;
		}
		if (isShow) {
			loadingShowPending = true;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialogView == null) {
					if (!activity.isFinishing()) {
						dialogView = activity.getLayoutInflater().inflate(R.layout.layout_public_loading, null);
					}
				}
				// When the activity is finishing nothing is created and dialog stays null.
				if (dialog == null) {
					if (!activity.isFinishing()) {
						dialog = new Dialog(activity);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setContentView(R.layout.layout_public_loading);
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						Window dialogWindow = dialog.getWindow();
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();
						// Both sides come from screen width: on a 1080 px wide screen this gives
						// 648 × 540.
						lp.width = (int) (AppUtils.getInstance().getScreenWidth(activity) * 0.6); // 宽度
						lp.height = (int) (AppUtils.getInstance().getScreenWidth(activity) * 0.5); // 高度
						dialogWindow.setAttributes(lp);
						dialogWindow.setWindowAnimations(R.style.DialogAnimator);
					}
				}
				if (isShow) {
					loadingShowPending = false;
					// The isFinishing check also covers the case where dialog was not created
					// because the activity was finishing.
					if (!activity.isFinishing()) {
						dialog.show();
						Logger2.getInstance().info("show：");
					}
				} else {
					// Fields are cleared only when the activity is not finishing; otherwise they
					// keep the old dialog and later show calls are skipped by the guard.
					if (!activity.isFinishing()) {
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = null;
						dialogView = null;
						Logger2.getInstance().info("dismiss：");
					}
				}
			}
		});

	}

	public static void openDialogDownloading(final Activity activity, final DownloadListener listener) {
		View view = activity.getLayoutInflater().inflate(R.layout.layout_public_downloading, null);
		final TextView tvTotal = (TextView) view.findViewById(R.id.tv_total);
		final TextView tvCurrent = (TextView) view.findViewById(R.id.tv_current);
		final TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		if (dialogDownloading == null) {
			if (!activity.isFinishing()) {
				dialogDownloading = new Dialog(activity);
				dialogDownloading.setCanceledOnTouchOutside(false);
				dialogDownloading.setCancelable(false);
				dialogDownloading.setContentView(view);
				Window dialogWindow = dialogDownloading.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// Width 60% and height 40% of screen width.
				lp.width = (int) (AppUtils.getInstance().getScreenWidth(activity) * 0.6); // 宽度
				lp.height = (int) (AppUtils.getInstance().getScreenWidth(activity) * 0.4); // 高度
				dialogWindow.setAttributes(lp);
			}
		}
		// Reached when the activity is finishing and no dialog existed, so no timer is started.
		if (dialogDownloading == null) {
			return;
		}
		dialogDownloading.show();
		Logger2.getInstance().info("show：");
		// An existing timer is reused, and each call schedules one more task on it.
		if (timer == null) {
			timer = new Timer();
		}

		// Runs on the Timer thread, first after 500 ms and then every 100 ms. Bar width is total
		// width × progress / 100, multiplied first so integer division keeps precision: 400 px at
		// 25% gives 100. View changes are posted to the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				final int rate = tvTotal.getWidth() * AppConfig.downloadProgress / 100;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvCurrent.getLayoutParams();
						params.width = rate;
						tvCurrent.setLayoutParams(params);
						tvMsg.setText("下载进度:" + AppConfig.downloadProgress + "%");
					}
				});
				Logger2.getInstance().debug("rate:" + rate + "///" + AppConfig.downloadProgress);
				// Completion runs only at exactly 100. The null checks let only the first task
				// that sees it cancel the timer, dismiss, clear the fields and call
				// downloadSuccess.
				if (AppConfig.downloadProgress == 100) {
					if (timer != null && dialogDownloading != null) {
						timer.cancel();
						timer = null;
						dialogDownloading.dismiss();
						dialogDownloading = null;
						listener.downloadSuccess();
					}
				}
			}
		}, 500, 100);
	}

	public static void openDialogDate(Activity activity) {
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

			}
		};
		// Months are zero-based here, so 11 opens on the twelfth month.
		new DatePickerDialog(activity, onDateSetListener, 2018, 11, 13).show();
	}

	/**
	 * 提示用户蓝牙未连接
	 */
	public static void openAlertDialogToBt(final Activity activity, final String title, final String msg) {
		final DeleteAlertDialog alertDialog = new DeleteAlertDialog(activity);
		// An empty or null title leaves setTitle uncalled.
		if(title != null && !title.isEmpty()) {
			alertDialog.setTitle(title);
		}
		alertDialog.setMessage(msg);
		alertDialog.setYesButton("确定", new DeleteAlertDialog.YesListener() {
			@Override
			public void onYes() {
				alertDialog.dismiss();
				// Dismisses before opening BluetoothConnectActivity; the other button only
				// dismisses.
				AppUtils.getInstance().openActivity(activity, BluetoothConnectActivity.class);
			}
		});
		alertDialog.setNoButton("点错了", new DeleteAlertDialog.NoListener() {
			@Override
			public void onNo() {
				alertDialog.dismiss();
			}
		});
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						alertDialog.show();
					}
				}
			});
		} else {
			if (!activity.isFinishing()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * 提示用户无数据，前往绑定新设备
	 */
	public static void showNoDataDialog(final Activity activity, final String title, final String msg) {
		// Same flow and target as openAlertDialogToBt; only the caller's title and message differ.
		final DeleteAlertDialog alertDialog = new DeleteAlertDialog(activity);
		if(title != null && !title.isEmpty()) {
			alertDialog.setTitle(title);
		}
		alertDialog.setMessage(msg);
		alertDialog.setYesButton("确定", new DeleteAlertDialog.YesListener() {
			@Override
			public void onYes() {
				alertDialog.dismiss();
				AppUtils.getInstance().openActivity(activity, BluetoothConnectActivity.class);
			}
		});
		alertDialog.setNoButton("点错了", new DeleteAlertDialog.NoListener() {
			@Override
			public void onNo() {
				alertDialog.dismiss();
			}
		});
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						alertDialog.show();
					}
				}
			});
		} else {
			if (!activity.isFinishing()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * 显示提示对话框，已有提示框显示时不处理
	 */
	public static void showHintDialog(final Context context, final String title, final String msg) {
		// The flag is a static of NormalDialog shared by all its users; this method sets it before
		// show and never clears it itself.
		if(NormalDialog.isShowing) {
			return;
		}
		final NormalDialog hintDialog = new NormalDialog(context);
		if(title != null && !title.isEmpty()) {
			hintDialog.setTitle(title);
		}
		hintDialog.setMessage(msg);
		hintDialog.setConfirmButton("确 定", new NormalDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				hintDialog.dismiss();
			}
		});
		NormalDialog.isShowing = true;
		hintDialog.show();
	}

	/**
	 * 显示提示对话框，确定后关闭activity
	 */
	public static void ActivityShowHintDialog(final Activity activity, final String title, final String msg) {
		// Uses MyAlert's own isShowing, not NormalDialog's. Only the confirm handler clears it,
		// after finishing the activity.
		if(isShowing) {
			return;
		}
		final NormalDialog hintDialog = new NormalDialog(activity);
		if(title != null && !title.isEmpty()) {
			hintDialog.setTitle(title);
		}
		hintDialog.setMessage(msg);
		hintDialog.setConfirmButton("确 定", new NormalDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				hintDialog.dismiss();
				activity.finish();
				isShowing = false;
			}
		});
		isShowing = true;
		hintDialog.show();
	}


	public static void openUpLoading(final Activity activity, final boolean isShow) {
        // Same guard as openDialogLoading but without the pending flag, so a hide sent before a
        // posted show runs returns early. Both methods share the same fields, so either one's hide
        // dismisses whichever dialog is up.
        if (!isShow && (dialogView == null || dialog == null)) {
            Logger2.getInstance().debug("隐藏时为null，不处理");
            return;
        } else if (isShow && (dialogView != null || dialog != null)) {
            Logger2.getInstance().debug("打开时不为null，不处理");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogView == null) {
                    if (!activity.isFinishing()) {
                        dialogView = activity.getLayoutInflater().inflate(R.layout.layout_public_loading_2, null);
                    }
                }
                if (dialog == null) {
                    if (!activity.isFinishing()) {
                        dialog = new Dialog(activity);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // dialogView is set as content here. Both are created under the same
                        // isFinishing check, so it is non-null whenever this runs.
                        dialog.setContentView(dialogView);
                        TextView textView = (TextView) dialogView.findViewById(R.id.tv_loading);
                        textView.setText("睡眠数据同步中，请稍候……");
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // Width 80% and height 50% of screen width, wider than the
                        // openDialogLoading dialog.
                        lp.width = (int) (AppUtils.getInstance().getScreenWidth(activity) * 0.8); // 宽度
                        lp.height = (int) (AppUtils.getInstance().getScreenWidth(activity) * 0.5); // 高度
                        dialogWindow.setAttributes(lp);
                        dialogWindow.setWindowAnimations(R.style.DialogAnimator);
                    }
                }
                if (isShow) {
                    if (!activity.isFinishing()) {
                        dialog.show();
                        Logger2.getInstance().info("show：");
                    }
                } else {
                    if (!activity.isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = null;
                        dialogView = null;
                        Logger2.getInstance().info("dismiss：");
                    }
                }
            }
        });

    }
}
