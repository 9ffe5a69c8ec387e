/*
 * Builds the dialog in two steps: initDialog creates the dialog and places the caller's layout
 * inside a shared frame, then create fills in the title and buttons and sets the frame as the
 * dialog's content. Any call that touches frameView, such as setObjectView, DialogView or create,
 * needs initDialog first. The title and button settings may be given before or after initDialog,
 * since create reads them.
 */
package com.dortevio.cd.sales.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;

/**
 * 类的功能： 标题+自定义内容+确定/取消按钮的对话框
 * 按钮点击不会自动关闭对话框，由监听者决定是否dismiss
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int titleId;
		private CustomDialog dialog;
		private View frameView;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			this.titleId = titleId;
			return this;
		}

		/**
		 * 创建对话框并加载内容布局，之后即可通过DialogView()和getDialog()取得
		 */
		public Builder initDialog(int layoutId) {
			// Each call makes a new dialog and frame, replacing any that an earlier call made.
			dialog = new CustomDialog(context, R.style.CustomDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
			frameView = inflater.inflate(R.layout.dialog_custom, null);
			ViewGroup contentLayout = (ViewGroup) frameView.findViewById(R.id.cd_content_layout);
			// Inflating with the container but with attachToRoot false keeps the layout's own
			// layout params, and the explicit addView then attaches it.
			contentView = inflater.inflate(layoutId, contentLayout, false);
			contentLayout.addView(contentView);
			return this;
		}

		/**
		 * 在内容布局下方再加入一个View
		 */
		public Builder setObjectView(View view) {
			((ViewGroup) frameView.findViewById(R.id.cd_content_layout)).addView(view);
			return this;
		}

		/**
		 * @param text 为null时不显示该按钮
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * @param text 为null时不显示该按钮
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public View DialogView() {
			return contentView;
		}

		public Dialog getDialog() {
			return dialog;
		}

		public Dialog create() {
			TextView titleView = (TextView) frameView.findViewById(R.id.cd_title_tv);
			// A title id of 0, the default, hides the title view.
			if (titleId != 0) {
				titleView.setText(titleId);
			} else {
				titleView.setVisibility(View.GONE);
			}
			initButton((TextView) frameView.findViewById(R.id.cd_positive_btn), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			initButton((TextView) frameView.findViewById(R.id.cd_negative_btn), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// Settings changed after create are not applied, because the title and buttons are
			// filled only here.
			dialog.setContentView(frameView);
			return dialog;
		}

		private void initButton(TextView button, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// A null text hides the button, and its listener is then never wired.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives this dialog and which button was pressed; a null
					// listener makes the button do nothing.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
