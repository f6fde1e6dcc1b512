/*
 * Loading overlay built on a Dialog with a spinning icon and a text line, created in the
 * constructor from the loading layout. showFor either shows it until dismissed, or hands a
 * LoadingTask the number of seconds. That task shows the dialog before sleeping and hides it when
 * done or cancelled. cancel hides the dialog and stops any running task. Key presses go to
 * DialogKeyListener, which reaches back through activity.
 */
package com.example.lanmeiiptv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

public class LoadingDialog {

	private String percent;
	private String text;
	private String subPercent;
	private TextView textView;
	private TextView percentView;
	private ImageView iconView;
	private TextView subPercentView;
	private Animation animation;
	private Context context;
	private Dialog dialog;
	private LoadingTask task;
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * createDialog attaches it.
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogKeyListener(LoadingDialog.this);
	/**
	 * This null initialiser runs before the constructor calls createDialog, so the activity set
	 * there is kept. The context must be a MainActivity, or that cast throws.
	 */
	MainActivity activity = null;

	public LoadingDialog(Context context) {
		this.context = context;
		dialog = createDialog(this.context);
	}

	/**
	 * 创建对话框
	 */
	private Dialog createDialog(Context context) {
		activity = (MainActivity) context;
		View view = LayoutInflater.from(context).inflate(R.layout.loading_view, null);

		FrameLayout layout = (FrameLayout) view.findViewById(R.id.loading_layout);
		iconView = (ImageView) view.findViewById(R.id.loading_icon);
		percentView = (TextView) view.findViewById(R.id.loading_percent_text);
		textView = (TextView) view.findViewById(R.id.loading_text);
		subPercentView = (TextView) view.findViewById(R.id.loading_percent_text2);
		// All three texts are still null at this point; setText fills the main text later.
		percentView.setText(percent);
		textView.setText(text);
		subPercentView.setText(subPercent);
		// 加载动画
		animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}	
	/**
	 * show dialog
	 */
	final void show() {
		dialog.show();
		iconView.startAnimation(animation);
	}
	/**
	 * hide dialog
	 */
	final void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * cancel dialog and task
	 */
	public void cancel() {
		hide();
		if (task != null) {
			// Passing true interrupts the sleeping background thread, and the task's cancellation
			// callback then hides the dialog as well.
			task.cancel(true);
			task = null;
		}
	}
	/**
	 * show dialog for seconds, or until dismissed when seconds is 0
	 */

	public void showFor(int seconds) {
		if (seconds == 0) {
			show();
		} else {
			task = new LoadingTask(this);
			task.execute(seconds);
		}		
	}

	public void setText(String text) {
		this.text = text;
		if (textView != null) {
			textView.setText(this.text);	
		}
	}

}
