/*
 * Builds a borderless confirmation dialog as a DialogFragment. The setters store its title,
 * message, button labels, visibility flags and text sizes in fields, and onCreateDialog reads them
 * only once, when the layout is inflated. Each of the three buttons reports to one
 * SFDialogListener, if one is set, and then dismisses the dialog. Configuration must therefore be
 * done before the dialog is shown; later setter calls change nothing on screen until the dialog is
 * created again. The listener constructors retain the instance, so the fields survive a
 * configuration change.
 */
package com.inter.sharesdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.util.DensityUtil;

/**
 * 覆盖弹框
 */
@SuppressLint("ValidFragment")
public class SFDialog extends DialogFragment {
	/**
	 * These view references are assigned in onCreateDialog and stay null before it runs; their
	 * setters only swap the references and do not touch the inflated layout.
	 */
	private TextView _title;
	private TextView _content;
	private Button leftButton, rightButton;
	private Button oneButton;

	/**
	 * Receives all three button callbacks; when it is null, a click only dismisses the dialog.
	 */
	private SFDialogListener listener;
	//是否显示title
	private boolean isShowTitle = false;
	/**
	 * A null or empty label, title or message keeps the text from the layout, because
	 * onCreateDialog calls setText only for non-empty values.
	 */
	private String leftBtnText;
	private String rightBtnText;
	private String title;
	private String content;
	//是否显示左右两个按钮
	private boolean isShowLeftButton = true;
	/**
	 * By default the two side buttons are shown and the single button is hidden; turning the
	 * single button on without turning the other two off shows all three.
	 */
	private boolean isShowRightButton = true;
	//是否显示一个按钮
	private boolean isShowOneButton = false;
	//字体大小
	private int titleSize;
	/**
	 * Values in dp; the default of zero keeps the sizes defined in the layout.
	 */
	private int contentSize;

	/**
	 * Leaves the listener null and the instance not retained.
	 */
	public SFDialog() {
		super();
	}

	/**
	 * 创建的时候指定点击事件
	 * 
	 * @param listener
	 */
	public SFDialog(SFDialogListener listener) {
		this.listener = listener;
		setRetainInstance(true);// 旋转等重建时保留监听和设置
	}

	public SFDialog(SFDialogListener listener, boolean isShowTitle) {
		this.listener = listener;
		this.isShowTitle = isShowTitle;
		setRetainInstance(true);
	}

	/**
	 * Both sizes must be positive, and they are applied only when the single button is shown; for
	 * example, setTextSize(18, 14) with setShowOneButton(true) passes 18 and 14 through
	 * DensityUtil.dip2px and sets the results as pixel sizes.
	 */
	public void setTextSize(int titleSize, int contentSize) {
		this.titleSize = titleSize;
		this.contentSize = contentSize;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The layout is inflated with a null parent because it is set as the dialog's content view
		// at the end of this method rather than added to a view group.
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
		RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.sf_dialog_layout, null);
		// 绑定所有的view
		_title = (TextView) dialogView.findViewById(R.id.title_text);
		_content = (TextView) dialogView.findViewById(R.id.content_text);
		oneButton = (Button) dialogView.findViewById(R.id.one_button);
		leftButton = (Button) dialogView.findViewById(R.id.left_button);
		rightButton = (Button) dialogView.findViewById(R.id.right_button);
		// 根据属性设置显示
		if (isShowTitle) {
			_title.setVisibility(View.VISIBLE);
		} else {
			_title.setVisibility(View.GONE);
		}

		if (isShowLeftButton) {
			leftButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setVisibility(View.GONE);
		}
		if (isShowRightButton) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		if (isShowOneButton) {
			oneButton.setVisibility(View.VISIBLE);
			// The only place the custom sizes are applied, inside the single-button branch.
			if (titleSize > 0 && contentSize > 0) {
				_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getActivity(), titleSize));
				_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getActivity(), contentSize));
			}
		} else {
			oneButton.setVisibility(View.GONE);
		}

		// 赋值与添加点击事件
		if (!TextUtils.isEmpty(title)) {
			_title.setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			_content.setText(content);
		}

		if (!TextUtils.isEmpty(leftBtnText)) {
			leftButton.setText(leftBtnText);
		}
		// Each click handler notifies the listener first and then dismisses, so the callback
		// always runs before dismissal is requested.
		oneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonClick();

				}
				dismiss();
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftBtnClick();

				}
				dismiss();
			}
		});
		if (!TextUtils.isEmpty(rightBtnText)) {
			rightButton.setText(rightBtnText);
		}
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightBtnClick();

				}
				dismiss();
			}
		});

		dialog.setContentView(dialogView);
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// 保留的实例重建时，旧对话框的dismiss消息会把新对话框关掉
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Returns null until onCreateDialog has run.
	 */
	public TextView get_title() {
		return _title;
	}

	public void set_title(TextView _title) {
		this._title = _title;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public void setLeftButton(Button leftButton) {
		this.leftButton = leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public void setRightButton(Button rightButton) {
		this.rightButton = rightButton;
	}

	public Button getOneButton() {
		return oneButton;
	}

	public void setOneButton(Button oneButton) {
		this.oneButton = oneButton;
	}

	public SFDialogListener getListener() {
		return listener;
	}

	public void setListener(SFDialogListener listener) {
		this.listener = listener;
	}

	public boolean isShowTitle() {
		return isShowTitle;
	}

	public void setShowTitle(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	public String getLeftBtnText() {
		return leftBtnText;
	}

	public void setLeftBtnText(String leftBtnText) {
		this.leftBtnText = leftBtnText;
	}

	public String getRightBtnText() {
		return rightBtnText;
	}

	public void setRightBtnText(String rightBtnText) {
		this.rightBtnText = rightBtnText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isShowLeftButton() {
		return isShowLeftButton;
	}

	public void setShowLeftButton(boolean isShowLeftButton) {
		this.isShowLeftButton = isShowLeftButton;
	}

	public boolean isShowRightButton() {
		return isShowRightButton;
	}

	public void setShowRightButton(boolean isShowRightButton) {
		this.isShowRightButton = isShowRightButton;
	}

	public boolean isShowOneButton() {
		return isShowOneButton;
	}

	public void setShowOneButton(boolean isShowOneButton) {
		this.isShowOneButton = isShowOneButton;
	}

	public TextView get_content() {
		return _content;
	}

	public void set_content(TextView _content) {
		this._content = _content;
	}

	/**
	 * The single button calls onButtonClick, the left button onLeftBtnClick and the right button
	 * onRightBtnClick; all three must be implemented even when the flags hide some buttons.
	 */
	public interface SFDialogListener {
		void onButtonClick();

		void onRightBtnClick();

		void onLeftBtnClick();

	}

}
