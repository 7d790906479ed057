/*
 * Builds CustomDialog instances for the trading screens. Each builder inflates a layout and
 * recolors its title, dividers and buttons from resources. It then fills in the text and sets the
 * content to the width of the lj_dimen_270dp dimension with wrapped height. Most builders return
 * null when a required argument is null, so callers must check the result before calling show.
 * Many methods are thin wrappers: the prompt builder goes to the link-mask builder, and the
 * two-button and transfer builders route to the three-button scroll, no-scroll or no-title
 * builders, where a null button text hides that button and its dividers. updatePromptDialog
 * rewrites the text of a prompt dialog that is already showing.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

/**
 * 创建各种不同样式Dialog的静态工厂类
 *
 */

public class DialogFactory {

	/**
	 * 纯文本提示样式Dialog
	 * 
	 * @param context
	 * @param title
	 * @param promptStr
	 * @param okTxtStr
	 * @return CustomDialog
	 */
	public static CustomDialog createPromptDialog(Context context, String title, CharSequence promptStr, String okTxtStr) {
		// Passing -1 means no auto-link mask, because createPromptDialogWithLinkMask calls
		// setAutoLinkMask only when linkMask differs from -1.
		return createPromptDialogWithLinkMask(context, title, promptStr, okTxtStr, -1);
	}

	/**
	 * 刷新正在显示的dialog中的内容
	 * 
	 * @param dialog
	 * @param title
	 * @param promptStr
	 * @param okTxtStr
	 * @return 是否刷新成功
	 */
	public static boolean updatePromptDialog(Dialog dialog, String title, CharSequence promptStr, String okTxtStr) {
		// Returns false without touching any view if the dialog is null, not showing, or not a
		// CustomDialog. Otherwise the dialog must contain views with the ids dialog_title,
		// prompt_content and ok_btn, as the prompt and confirm layouts here do, because these
		// lookups are not checked for null.
		if (dialog == null || !dialog.isShowing() || !(dialog instanceof CustomDialog)) {
			return false;
		}
		TextView textTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView promptTv = (TextView) dialog.findViewById(R.id.prompt_content);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		textTitle.setText(title);
		promptTv.setText(promptStr);
		okBtn.setText(okTxtStr);
		return true;
	}

	/**
	 * 纯文本提示样式Dialog，并设置自动链接掩码
	 * 
	 * @param context
	 * @param title
	 * @param promptStr
	 * @param okTxtStr
	 * @param linkMask
	 * @see android.text.util.Linkify#WEB_URLS, android.text.util.Linkify#EMAIL_ADDRESSES, android.text.util.Linkify#PHONE_NUMBERS, android.text.util.Linkify#ALL
	 * @return CustomDialog
	 */
	public static CustomDialog createPromptDialogWithLinkMask(
			Context context, String title, CharSequence promptStr, String okTxtStr, int linkMask) {
		// A null context or a null text gives no dialog at all. Empty strings still pass and
		// produce a dialog with blank text.
		if (context == null || title == null || promptStr == null || okTxtStr == null) {
			return null;
		}
		// Every builder in this class uses the LJ_JiaoYiDialog style, except
		// createCustomDialogWithStyle, which takes the style as an argument.
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The layout is inflated with a null parent, so its root layout params are dropped. The
		// dialog size comes only from the LayoutParams passed to setContentView below.
		View view = mInflater.inflate(R.layout.lj_dialog_prompt_info_view, null);
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
		textTitle.setTextColor(context.getResources().getColor(R.color.lj_color_000000));
		View bottomLine = view.findViewById(R.id.bottom_line);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.lj_dividerlinecolor));
		TextView promptTv = (TextView) view.findViewById(R.id.prompt_content);
		promptTv.setTextColor(context.getResources().getColor(R.color.lj_color_333333));
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setBackgroundResource(R.drawable.lj_selector_dialog_only_one_item_bg);
		textTitle.setText(title);
		// The mask is set before setText so that links are found when the text is applied. For
		// example, a mask of Linkify.WEB_URLS turns web addresses inside promptStr into clickable
		// links.
		if (linkMask != -1) {
			promptTv.setAutoLinkMask(linkMask);
		}
		promptTv.setText(promptStr);
		okBtn.setText(okTxtStr);
		// getDimension returns pixels as a float and the cast truncates them. For example, 270dp
		// at density 1.5 gives 405.0, stored as 405.
		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * 带提示文字的进度Dialog
	 * 
	 * @param context
	 * @param textStr
	 * @return CustomDialog
	 */
	public static CustomDialog createProgressDialog(Context context, CharSequence textStr) {
		// Only the context and the text are required, and this dialog has no buttons to fill.
		if (context == null || textStr == null) {
			return null;
		}
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.lj_dialog_progress_info_view, null);
		view.setBackgroundResource(R.drawable.lj_shape_progress_dialog_bg);
		TextView promptTv = (TextView) view.findViewById(R.id.progress_content);
		promptTv.setTextColor(context.getResources().getColor(R.color.lj_color_black));
		promptTv.setText(textStr);
		// Unlike the other builders, both width and height are fixed from dimension resources
		// rather than wrapping the content, so long text must fit the 225dp by 100dp box.
		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_225dp);
		int dialogHeight = (int) context.getResources().getDimension(R.dimen.lj_dimen_100dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, dialogHeight));
		return dialog;
	}

	/**
	 * 持仓信息提示样式Dialog
	 * 
	 * @param context
	 * @param title
	 * @param okTxtStr
	 * @return CustomDialog
	 */
	public static CustomDialog createChicangDialog(Context context, String title, String okTxtStr) {
		// Only context and okTxtStr are required here.
		if (context == null || okTxtStr == null) {
			return null;
		}
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = null;
		// The layout is chosen by GoldContractUtils.isAccountType("8888"). Both layouts must contain
		// bottom_line and ok_btn, because those are looked up unconditionally below.
		if (GoldContractUtils.isAccountType("8888")) {
			view = mInflater.inflate(R.layout.lj_dialog_content_view_chicangtable_sjr, null);
		} else {
			view = mInflater.inflate(R.layout.lj_dialog_content_view_chicangtable, null);
		}
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);
		View bottomLine = view.findViewById(R.id.bottom_line);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setBackgroundResource(R.drawable.lj_selector_dialog_only_one_item_bg);
		okBtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));
		okBtn.setText(okTxtStr);
		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * 权益提示样式Dialog
	 * 
	 * @param context
	 * @return CustomDialog
	 */

	public static CustomDialog createQuanyiTipDialog(Context context) {
		if (context == null) {
			return null;
		}
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = null;
		view = mInflater.inflate(R.layout.lj_dialog_content_view_quanyitip, null);
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);
		View bottomLine = view.findViewById(R.id.bottom_line);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));
		// Only the divider and the ok button are restyled. The button text is not set, so it keeps
		// whatever the quanyi layout defines.
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setBackgroundResource(R.drawable.lj_selector_dialog_only_one_item_bg);
		okBtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));
		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * 确认类型的弹框
	 * 
	 * @param context
	 * @param title
	 * @param promptStr
	 * @param cancelText
	 * @param okTxtStr
	 * @return CustomDialog
	 */
	public static CustomDialog createConfirmDialog(Context context, String title, String promptStr, String cancelText, String okTxtStr) {
		// All five arguments are required, and any null one returns null.
		if (context == null || title == null || promptStr == null || cancelText == null || okTxtStr == null) {
			return null;
		}
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.lj_component_weituo_confirm, null);
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
		textTitle.setTextColor(context.getResources().getColor(R.color.lj_color_000000));
		View bottomLine = view.findViewById(R.id.bottom_line);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));
		TextView promptTv = (TextView) view.findViewById(R.id.prompt_content);
		promptTv.setTextColor(context.getResources().getColor(R.color.lj_color_333333));
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		// The ok button takes the right-item background and the cancel button the left-item one.
		// vline1 is recolored like the other dividers.
		okBtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_right_bg);
		okBtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		cancelBtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_left_bg);
		cancelBtn.setTextColor(context.getResources().getColor(R.color.lj_color_666666));
		View vline = view.findViewById(R.id.vline1);
		vline.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));
		textTitle.setText(title);
		promptTv.setText(promptStr);
		okBtn.setText(okTxtStr);
		cancelBtn.setText(cancelText);
		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * @param context
	 * @param title
	 * @param contentView
	 * @param okTxtStr
	 * @return
	 */
	public static CustomDialog createTwoBtnDialogByView(Context context, String title, View contentView, String okTxtStr) {
		// okTxtStr is passed as leftText, so it appears on cancel_btn, while rightText is null and
		// ok_btn and vline1 are hidden. If okTxtStr is also null, every button is hidden.
		if (context == null || title == null || contentView == null) {
			Logger.log("DialogFactory", "getTwoBtnDialogByView -> params have null value");
			return null;
		}
		return createCustomDialogByView(context, title, contentView, okTxtStr, null, null);
	}

	/**
	 * @param context
	 * @param title
	 * @param contentView
	 * @param cancelTxtStr
	 * @param okTxtStr
	 * @param scroll
	 * @return
	 */
	public static CustomDialog createTwoBtnDialogByViewFlagged(Context context, String title, View contentView, String cancelTxtStr, String okTxtStr,
			boolean scroll) {
		if (context == null || title == null || contentView == null) {
			Logger.log("DialogFactory", "getTwoBtnDialogByView -> params have null value");
			return null;
		}
		// Both branches put cancelTxtStr in the left slot and okTxtStr in the right slot with no
		// middle button. The only difference is the scrolling or the non-scrolling layout.
		if (scroll) {
			return createCustomDialogByView(context, title, contentView, cancelTxtStr, null, okTxtStr);
		}
		return createNoScrollCustomDialog(context, title, contentView, cancelTxtStr, null, okTxtStr);
	}

	/**
	 * 可以通过设置文本，决定显示哪个按钮的样式
	 * 
	 * @param context
	 * @param title
	 * @param contentView
	 * @param leftText
	 * @param middleText
	 * @param rightText
	 * @return
	 */
	public static CustomDialog createCustomDialogByView(Context context, String title, View contentView, String leftText, String middleText,
			String rightText) {
		if (context == null || title == null || contentView == null) {
			Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
			return null;
		}

		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.lj_component_weituo_custom_dialog_scroll, null);
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);

		View bottomLine = view.findViewById(R.id.bottom_line);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		// The caller's view is added to content_layout at wrap-content size. A view that already
		// has a parent makes addView throw, so a content view can serve only one dialog at a time.
		contentLayout.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		Button rightbtn = (Button) view.findViewById(R.id.ok_btn);
		rightbtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_right_bg);
		rightbtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));

		Button middlebtn = (Button) view.findViewById(R.id.middle_btn);
		middlebtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_middle_bg);
		middlebtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));

		Button leftbtn = (Button) view.findViewById(R.id.cancel_btn);
		leftbtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_left_bg);
		leftbtn.setTextColor(context.getResources().getColor(R.color.lj_color_666666));

		View vline1 = view.findViewById(R.id.vline1);
		vline1.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		View vline2 = view.findViewById(R.id.vline2);
		vline2.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));
		

		textTitle.setText(title);

		// A null text hides its button. vline1 is hidden when either the left or the right button
		// is missing, and vline2 shows only with a middle button. For example, left "Cancel",
		// middle null and right "OK" shows two buttons with vline1 visible and vline2 gone.
		if (null != leftText) {
			leftbtn.setText(leftText);
		} else {
			leftbtn.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
		}

		if (null != middleText) {
			middlebtn.setVisibility(View.VISIBLE);
			vline2.setVisibility(View.VISIBLE);
			middlebtn.setText(middleText);

		} else {
			middlebtn.setVisibility(View.GONE);
			vline2.setVisibility(View.GONE);
		}

		if (null != rightText) {
			rightbtn.setText(rightText);
		} else {
			rightbtn.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
		}

		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}
	
	/**
	 * 没有滚动体的普通的Dialog，样式与普通的Dialog一样
	 * 
	 * @param context
	 * @param title
	 * @param contentView
	 * @param leftText
	 * @param middleText
	 * @param rightText
	 * @return
	 */
	public static CustomDialog createNoScrollCustomDialog(Context context, String title, View contentView, String leftText, String middleText,
			String rightText) {
		if (context == null || title == null || contentView == null) {
			Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
			return null;
		}

		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.lj_component_weituo_custom_dialog_noscroll, null);
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
		textTitle.setTextColor(context.getResources().getColor(R.color.lj_textcolor_dark));
		View bottomLine = view.findViewById(R.id.bottom_line);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		contentLayout.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		Button rightbtn = (Button) view.findViewById(R.id.ok_btn);
		rightbtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_right_bg);
		rightbtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));

		Button middlebtn = (Button) view.findViewById(R.id.middle_btn);
		middlebtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_middle_bg);
		middlebtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));

		Button leftbtn = (Button) view.findViewById(R.id.cancel_btn);
		leftbtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_left_bg);
		leftbtn.setTextColor(context.getResources().getColor(R.color.lj_color_666666));

		View vline1 = view.findViewById(R.id.vline1);
		vline1.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		View vline2 = view.findViewById(R.id.vline2);
		vline2.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		textTitle.setText(title);

		// Here a null leftText leaves the left button and vline1 visible with the layout's own
		// text. In this builder only a null rightText hides vline1.
		if (null != leftText) {
			leftbtn.setText(leftText);
		} 

		if (null != middleText) {
			middlebtn.setVisibility(View.VISIBLE);
			vline2.setVisibility(View.VISIBLE);
			middlebtn.setText(middleText);

		} else {
			middlebtn.setVisibility(View.GONE);
			vline2.setVisibility(View.GONE);
		}

		if (null != rightText) {
			rightbtn.setText(rightText);
		} else {
			rightbtn.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
		}

		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * @param context
	 * @param contentView
	 * @return
	 */
	public static CustomDialog createCustomDialog(Context context, View contentView) {
		return createCustomDialogWithStyle(context, contentView, R.style.LJ_JiaoYiDialog);
	}

	/**
	 * @param context
	 * @param contentView
	 * @param style
	 * @return
	 */
	public static CustomDialog createCustomDialogWithStyle(Context context, View contentView, int style) {
		// No layout is inflated. The caller's view is the whole content, with no background, title
		// or buttons added, and it is sized to the lj_dimen_270dp width with wrapped height.
		if (context == null || contentView == null) {
			Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
			return null;
		}
		CustomDialog dialog = new CustomDialog(context, style);
		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(contentView, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * 含有两个btn的无标题dialog的样式
	 * 
	 * @param context
	 *            上下文
	 * @param contentView
	 *            headerView
	 * @param leftText
	 *            左按钮，如果为null，不显示
	 * @param rightText
	 *            右按钮，如果为null，不显示
	 * @param param
	 *            content layout param
	 * @return
	 */
	public static CustomDialog createNoTitleDialogWithButtons(Context context, View contentView, String leftText, String rightText, LinearLayout.LayoutParams param) {
		// leftText and rightText go to the cancel and ok slots, with no middle button.
		return createNoTitleCustomDialog(context, contentView, leftText, null, rightText, param);

	}

	/**
	 * 含有一个btn的无标题dialog的样式
	 * 
	 * @param context
	 *            上下文
	 * @param contentView
	 *            headerView
	 * @param rightText
	 *            右按钮
	 * @param param
	 *            content layout param
	 * @return
	 */
	public static CustomDialog createNoTitleDialog(Context context, View contentView, String rightText, LinearLayout.LayoutParams param) {
		// Only the ok slot can show. Because leftText is null, createNoTitleCustomDialog gives
		// that button the single-item background.
		return createNoTitleCustomDialog(context, contentView, null, null, rightText, param);
	}

	/**
	 * 没有标题的通用dialog
	 * 
	 * @param context
	 * @param contentView
	 * @param leftText
	 * @param middleText
	 * @param rightText
	 * @param param
	 * @return
	 */
	public static CustomDialog createNoTitleCustomDialog(Context context, View contentView, String leftText, String middleText, String rightText,
			LinearLayout.LayoutParams param) {
		if (context == null || contentView == null) {
			Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
			return null;
		}
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.lj_component_weituo_custom_dialog_notitle, null);
		view.setBackgroundResource(R.drawable.lj_shape_dialog_bg);

		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		// A null param falls back to wrap-content on both axes. The transfer builders pass
		// match-parent width so their header spans the dialog.
		if (param == null) {
			contentLayout.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			contentLayout.addView(contentView, param);
		}

		Button rightbtn = (Button) view.findViewById(R.id.ok_btn);
		rightbtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_right_bg);
		rightbtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));

		Button middlebtn = (Button) view.findViewById(R.id.middle_btn);
		middlebtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_middle_bg);
		middlebtn.setTextColor(context.getResources().getColor(R.color.lj_color_b28550));

		Button leftbtn = (Button) view.findViewById(R.id.cancel_btn);
		leftbtn.setBackgroundResource(R.drawable.lj_selector_dialog_item_left_bg);
		leftbtn.setTextColor(context.getResources().getColor(R.color.lj_color_666666));

		View vline1 = view.findViewById(R.id.vline1);
		vline1.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		View vline2 = view.findViewById(R.id.vline2);
		vline2.setBackgroundColor(context.getResources().getColor(R.color.lj_color_dddddd));

		if (null != leftText) {
			leftbtn.setText(leftText);
		} else {
			leftbtn.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
		}

		if (null != middleText) {
			middlebtn.setVisibility(View.VISIBLE);
			vline2.setVisibility(View.VISIBLE);
			middlebtn.setText(middleText);

		} else {
			middlebtn.setVisibility(View.GONE);
			vline2.setVisibility(View.GONE);
		}

		if (null != rightText) {
			rightbtn.setText(rightText);
			// A right button standing alone swaps the right-item background for the single-item
			// one. A dialog with only a left button keeps the left-item background.
			if (leftText == null) {
				rightbtn.setBackgroundResource(R.drawable.lj_selector_dialog_only_one_item_bg);
			}
		} else {
			rightbtn.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
		}

		int dialogWidth = (int) context.getResources().getDimension(R.dimen.lj_dimen_270dp);
		dialog.setContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/**
	 * 转账的Dialog
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param btnName
	 *            按钮名称
	 * @return
	 */
	public static CustomDialog createTransferDialog(Context context, String title, String content, String btnName) {
		// Title and content must not be null. An empty title still passes and hides the title view
		// below.
		if (context == null || title == null || content == null) {
			Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
			return null;
		}
		View headView = LayoutInflater.from(context).inflate(R.layout.lj_component_weituo_transfer_dialog, null);
		TextView tv_title = (TextView) headView.findViewById(R.id.title);
		TextView tv_content = (TextView) headView.findViewById(R.id.content);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			// INVISIBLE keeps the space the title takes in the layout, unlike GONE.
			tv_title.setVisibility(View.INVISIBLE);
		}
		tv_content.setText(content);
		// btnName becomes the only button, in the ok slot. If btnName is null, no button shows at
		// all, because the left, middle and right texts are all null.
		return createNoTitleDialog(context, headView, btnName, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 转账的Dialog,双按钮样式
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param leftBtnName
	 *            leftButton上的文字，如果不传，则不显示此按钮
	 * @param rightBtnName
	 *            rightButton上的文字，如果不传，则不显示此按钮
	 * @return
	 */
	public static CustomDialog createTransferDialogWithParams(Context context, String title, String content, String leftBtnName, String rightBtnName) {
		if (context == null || title == null || content == null) {
			Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
			return null;
		}
		View headView = LayoutInflater.from(context).inflate(R.layout.lj_component_weituo_transfer_dialog, null);
		TextView tv_title = (TextView) headView.findViewById(R.id.title);
		TextView tv_content = (TextView) headView.findViewById(R.id.content);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.INVISIBLE);
		}
		tv_content.setText(content);
		// A null leftBtnName or rightBtnName hides that button. With only the right name given,
		// the ok button takes the single-item background.
		return createNoTitleDialogWithButtons(context, headView, leftBtnName, rightBtnName, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 产生一个底部全宽的Dialog
	 * 
	 * @param context
	 * @param view
	 * @return
	 */
	public static CustomDialog createSoftInputDialog(Context context, View view) {
		// Unlike the other builders, the arguments are not checked for null and no size is passed
		// with the view. setBottomFullWidth then stretches the window across the bottom edge.
		CustomDialog dialog = new CustomDialog(context, R.style.LJ_JiaoYiDialog);
		dialog.setContentView(view);
		dialog.setBottomFullWidth();
		if (null != dialog.getWindow()) {
			// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when this window takes
			// focus.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		return dialog;
	}
}
