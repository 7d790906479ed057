/*
 * Shows a form for moving money out to a bank card: the user types an amount or picks a preset
 * from a radio group, and a transfer request goes out through MiddlewareProxy. Server replies come
 * in through receive() and updateBankInfo(), which post to a main-looper handler keyed by what
 * codes 1 to 4; every handled message first cancels the pending 20-second timeout and its progress
 * popup. initViews runs from onFinishInflate and registers this view with DepositSelectorManager
 * and the trade component; onRemove unregisters both. Credit accounts use a different request id
 * and payload, and load their card data through requestBindCardCheck instead of request 22326.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.DepositSelectorManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorBean;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorResponse;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.uilib.widget.HxRadioGroup;

import java.math.BigDecimal;
import java.util.Arrays;

import unnamed.BankInfoMessage;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 黄金版 证券转入到转入钱到银行卡界面
 */
public class WeiTuoMoneyToBankCardLayout extends RelativeLayout
		implements View.OnClickListener
		, PageComponent, PageLifecycle, ComponentContainer, BankCardManager.BankInfoListener, DepositSelectorManager.DepositSelectorListener, HxRadioGroup.OnSelectListener {

	private TextView bankCardNoText;
	private EditText moneyEdit;

	private TextView transferButton;
	private TextView chongzhiTipText;

	private View splitLineTop;
	private View splitLineBottom;
	private TextView pbsNetAccountText;
	private View depositRow;
	private ImageView deleteButton;
	private WaitingPopupHelper requestProgress;
	private TextView modifyText;
	private TextView copyText;
	private HxRadioGroup.RadioAdapter<DepositSelectorBean> adapter;
	/**
	 * Holds the id last returned by InstanceRegistry.createInstanceId; it stays -1 if the first
	 * call throws QueueFullException.
	 */
	private int instanceId = -1;
	/**
	 * Set by onForeground and cleared by onBackground; isAvailable reports it to the deposit
	 * selector manager.
	 */
	private boolean isForeground=false;

	/**
	 * 键盘
	 */
	private SoftKeyboardManager keyboard;

	private TextView transferBankcardTip;

	private HxRadioGroup radioGroup;

	/**
	 * Runs on the main looper, so the views are only touched on the UI thread. Each message
	 * cancels the timeout first, so any reply, including the timeout message itself, closes the
	 * waiting popup. Codes: 1 is bank info, 2 is a notice, 3 is the timeout and 4 is a refresh
	 * from updateBankInfo.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// 去除message queue中的timeout消息
			cancelRequestTimeout();
			switch (msg.what) {
				case 1://要素信息
					if (msg.obj instanceof BankInfoMessage) {
						handleBankInfoMessage((BankInfoMessage) msg.obj);
					}
					break;
				case 2://消息通知
					if (msg.obj instanceof MessageResponse) {
						handleNoticeMessage((MessageResponse) msg.obj);
					}
					break;
				case 3:// timeout消息
					// Reached 20 seconds after startRequestTimeout if no other message arrived
					// first; cancelRequestTimeout above has already dismissed the popup.
					ToastUtils.showWithDuration(getContext(), getResources().getString(R.string.lj_network_request_timeout_message), 2000);
					break;
				case 4:
					updateBankInfoView();
					break;
				default:
					break;
			}
		}
	};

	public WeiTuoMoneyToBankCardLayout(Context context) {
		this(context, null);
	}

	public WeiTuoMoneyToBankCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeiTuoMoneyToBankCardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs on every onForeground so colors follow the current theme; it relies on the fields that
	 * initViews assigned.
	 */
	private void applyThemeColors() {
		int textColor = ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd);
		transferBankcardTip.setTextColor(textColor);
		bankCardNoText.setTextColor(textColor);
		splitLineTop.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
		TextView textView = findViewById(R.id.deal_chongzhi_tip);
		textView.setTextColor(textColor);

		int hintColor = ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_888888);
		moneyEdit.setTextColor(textColor);
		moneyEdit.setHintTextColor(hintColor);
		splitLineBottom.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));

		transferButton.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.lj_selector_confirm_btn_textcolor));
		transferButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_confirm_btn));


		this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_27272c));
		findViewById(R.id.topLayoutContainer).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
		findViewById(R.id.bottom_layout).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_weituo_dash_bank));

		((TextView) findViewById(R.id.chongzhi_tip)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_555555_aaaaaa));
		((TextView) findViewById(R.id.accountTip)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_555555_aaaaaa));
		pbsNetAccountText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
		modifyText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
	}

	/**
	 * 初始化界面数据
	 */
	private void initViews() {
		// Must run before any other method that uses these fields; onFinishInflate calls it once,
		// after the children are inflated.
		bankCardNoText = (TextView) findViewById(R.id.transfer_bankcard_no);
		moneyEdit = (EditText) findViewById(R.id.chongzhi_money);
		transferButton = (TextView) findViewById(R.id.button_transfer);
		depositRow = findViewById(R.id.deal_chongzhi_row);
		splitLineTop = findViewById(R.id.splt2);
		splitLineBottom = findViewById(R.id.splt3);
		chongzhiTipText = (TextView) findViewById(R.id.chongzhi_tip);
		pbsNetAccountText = (TextView) findViewById(R.id.pbs_net_account);

		transferBankcardTip = findViewById(R.id.transfer_bankcard_tip);
		// The tip is chosen from isCreditAccount only at inflate time and is not refreshed later.
		transferBankcardTip.setText(BankTradeManager.getInstance().getTradeComponent().isCreditAccount() ?
				getResources().getString(R.string.lj_bank_card_icbi_chongzhi_tip) : getResources().getString(R.string.lj_bank2stock_bankcard_str));
		TextView depositTipText = findViewById(R.id.deal_chongzhi_tip);
		depositTipText.setText(HexinUtils.appendRMBSymbol(getResources().getString(R.string.lj_bank2stock_jine_name)));

		deleteButton = (ImageView) findViewById(R.id.iv_deletebtn);
		deleteButton.setOnClickListener(this);

		modifyText = (TextView) findViewById(R.id.modify_tv);
		modifyText.setOnClickListener(this);
		// Needs modifyText and chongzhiTipText to be assigned already, so it cannot move above
		// these lookups.
		updateBankNameView();

		copyText = (TextView) findViewById(R.id.copy_tv);
		setupCopyLink();
		copyText.setOnClickListener(this);

		// Normalizes the typed amount. A setText inside afterTextChanged re-enters this watcher
		// with the new text, so trimming repeats until the text passes.
		moneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s,
										  int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s,
									  int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				// A lone "." becomes "0.". The nested call sees "0.", which is not ".", so it does
				// not recurse again.
				if (value.equals(".")) {
					moneyEdit.setText("0.");
					moneyEdit.setSelection(moneyEdit.getText().length());
					value = "0.";
				}
				int i = value.indexOf(".");
				int length = value.length();
				// 最多保留两位小数
				if (i > -1 && length > 4 && i < (length - 3)) {
					moneyEdit.setText(value.substring(0, value.length() - 1));
					moneyEdit.setSelection(moneyEdit.getText().length());
				}
				// Runs after every change, including the nested ones, so the button and delete
				// icon match the final text.
				updateTransferButtonState();
			}
		});

		transferButton.setOnClickListener(this);

		// Only touches on the layout itself, not on its children, hide the keyboard. Returning
		// false lets the event carry on.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (WeiTuoMoneyToBankCardLayout.this == view) {
					if (keyboard != null) {
						keyboard.hideIfShowing();
					}
				}
				return false;
			}
		});

	    radioGroup = (HxRadioGroup) findViewById(R.id.radio_group);
		// Adapter for the preset amounts fed by DepositSelectorManager. Its matching, binding and
		// selection callbacks are below.
		adapter = new HxRadioGroup.RadioAdapter<DepositSelectorBean>(-1) {
			@Override
			protected int getLayoutId(int viewType) {
				return R.layout.lj_view_bank2stock_radiogroup_item;
			}

			@Override
			protected boolean matchesQuery(String query, DepositSelectorBean item) {
				// Typed text matches an item when both sides are numeric and parse to the same
				// double, with the item's money first passed through fmtStr2Int. A non-numeric
				// query never matches.
				if(HexinUtils.isNumerical(query) && item!=null && HexinUtils.isNumerical(item.getMoney())) {
					if(Double.parseDouble(query) ==Double.parseDouble(HexinUtils.fmtStr2Int(item.getMoney()))) {
						return true;
					}
				}
				return false;
			}

			@Override
			protected void onBindItem(HxRadioGroup.VH vh, DepositSelectorBean item, int position, boolean itemSelected) {
				TextView moneyTv = vh.itemView.findViewById(R.id.num_text);
				TextView normalDesTv = vh.itemView.findViewById(R.id.normal_des);
				TextView specialDesTv = vh.itemView.findViewById(R.id.specail_des);
				TextView hotItemTv = vh.itemView.findViewById(R.id.hot_tv);

				// Since item is declared as DepositSelectorBean, this check fails only for null,
				// which leaves the texts unbound.
				if(item instanceof DepositSelectorBean) {
					DepositSelectorBean selectorItem = item;
					moneyTv.setText(String.format(getResources().getString(R.string.lj_trade_zhuanru_radio_template), HexinUtils.fmtStrMicrometerInt(selectorItem.getMoney())));
					int moneyTextColor = ThemeManager.getColor(getContext(), itemSelected ?R.color.lj_color_b28550_ffae00 : R.color.lj_color_333333_dddddd);
					moneyTv.setTextColor(moneyTextColor);
					// An empty detail shows the indexed detail, colored by selection state.
					// Otherwise the special detail shows in a fixed color.
					if(TextUtils.isEmpty(selectorItem.getDetail())) {
						normalDesTv.setVisibility(View.VISIBLE);
						specialDesTv.setVisibility(View.GONE);
						normalDesTv.setText(selectorItem.getIndexdDetail());
						int normalDesTextColor =ThemeManager.getColor(getContext(), !itemSelected?R.color.lj_color_999999_666666:R.color.lj_color_b28550_ffae00);
						normalDesTv.setTextColor(normalDesTextColor);
					} else {
						specialDesTv.setVisibility(View.VISIBLE);
						normalDesTv.setVisibility(View.GONE);
						specialDesTv.setText(selectorItem.getDetail());
						specialDesTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ff4747_fb5656));
					}

					// A non-empty title shows the badge view; an empty one hides it.
					if(!TextUtils.isEmpty(selectorItem.getTitle())) {
						hotItemTv.setVisibility(View.VISIBLE);
						hotItemTv.setText(selectorItem.getTitle());
						hotItemTv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_stock2bank_radio_hot_bg));
						hotItemTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_1b1b1e));
					} else {
						hotItemTv.setVisibility(View.GONE);
					}
				}


				vh.itemView.setSelected(itemSelected);
				vh.itemView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_stock2bank_radio_money_selector));
				// A selected item's background is drawn at alpha 0x1A (26 of 255); an unselected
				// one is fully opaque.
				vh.itemView.getBackground().setAlpha(itemSelected ? 0x1A : 0xFF);
			}
		};
		radioGroup.setAdapter(adapter);
		adapter.setSelectListener(this);

		// The radio group listens to moneyEdit as well. It is added after the trimming watcher, so
		// it is the second listener.
		moneyEdit.addTextChangedListener(radioGroup);

		// The listener is added before the fetch so onReceiveData can replace the cached list set
		// on the next line.
		DepositSelectorManager.getInstance().addListener(this);
		adapter.setItems(DepositSelectorManager.getInstance().getDealMoneyList());
		DepositSelectorManager.getInstance().fetchFromServer();

		// Starts with the dashed placeholder and a hidden copy link until bank info arrives.
		setBankCardNo(null);

		// onRemove removes this listener again.
		BankTradeManager.getInstance().getTradeComponent().addBankInfoListener(this);
	}

	/**
	 * Does nothing if the trade component is null. The component type decides whether the modify
	 * link shows and which bank-name string goes into the tip.
	 */
	private void updateBankNameView() {
		if(BankTradeManager.getInstance().getTradeComponent()!=null) {
			// The modify link is shown only when the current bank component is an
			// AccountComponent.
			boolean isICBC=BankTradeManager.getInstance().getTradeComponent().getCurrentComponent() instanceof AccountComponent;
			modifyText.setVisibility(isICBC? View.VISIBLE:View.GONE);
			String bankName=isICBC ? getResources().getString(R.string.lj_trade_chongzhi_bank_name_icbc):getResources().getString(R.string.lj_trade_chongzhi_bank_name_spdb);
			chongzhiTipText.setText(String.format(getResources().getString(R.string.lj_trade_chongzhi_other_tip), bankName));
			TextView accountText = findViewById(R.id.accountTip);
			accountText.setText(getResources().getString(R.string.lj_trade_pbs_account));
		}
	}

	/**
	 * The whole link text is one clickable span. It copies the grouped account text, spaces
	 * included, as setBankCardNo formatted it.
	 */
	private void setupCopyLink() {
		String linkText = getResources()
				.getString(R.string.lj_bank_card_code_copy);
		SpannableString spanStr = new SpannableString(linkText);

		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (TextUtils.isEmpty(pbsNetAccountText.getText())) {
					return;
				}
				HexinUtils.copyTextToClipboard(getContext(), pbsNetAccountText.getText().toString());
				showToast(getResources().getString(R.string.lj_copy_bank_card_num_sucess_tip));
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
				ds.setUnderlineText(true);
			}
		};

		spanStr.setSpan(clickableSpan, 0, linkText.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is what sends taps to the ClickableSpan. handleClick has no branch
		// for copyText's own click listener.
		copyText.setMovementMethod(LinkMovementMethod.getInstance());
		copyText.setText(spanStr);
	}

	/**
	 * The button follows isAmountValid, and the delete icon shows only when the field has text.
	 */
	private void updateTransferButtonState() {
		boolean enable = isAmountValid();
		transferButton.setEnabled(enable);
		deleteButton.setVisibility(TextUtils.isEmpty(moneyEdit.getText().toString()) ? GONE : VISIBLE);
	}


	/**
	 * Groups the number into blocks of four. Example: 13 characters give total=3 and reminder=1,
	 * so "6222021234567" becomes "6222 0212 3456 7"; a length divisible by 4 ends with a space.
	 * Empty or null shows "---- ---- ---- ----" and hides the copy link.
	 */
	private void setBankCardNo(String text) {
		StringBuffer sb = new StringBuffer();
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			sb.append("--").append("--");
			sb.append(" ").append("--").append("--");
			sb.append(" ").append("--").append("--");
			sb.append(" ").append("--").append("--");
			copyText.setVisibility(GONE);
		} else {
			// 每四位插入一个空格
			int length = text.length();
			int reminder = (length % 4);
			int total = (length / 4);
			for (int i = 0; i < total; i++) {
				sb.append(text.substring(i * 4, (i + 1) * 4)).append(" ");
			}
			if (reminder != 0) {
				sb.append(text.substring(length - reminder));
			}
			copyText.setVisibility(VISIBLE);
		}
		pbsNetAccountText.setText(sb.toString());
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		// Keeps an existing manager that still has all its listeners. onRemove nulls keyboard, so
		// the next onForeground builds a new one.
		if (keyboard!=null && keyboard.hasAllListeners()) {
			return;
		}
		keyboard = new SoftKeyboardManager(getContext());

		SoftKeyboardManager.EditorTarget defaultTarget = new SoftKeyboardManager.EditorTarget(moneyEdit,
				2);
		keyboard.addTarget(defaultTarget);
		keyboard.addTarget(defaultTarget);

		SoftKeyboard.ViewLifecycleListener panelListener = new SoftKeyboard.ViewLifecycleListener() {
			// Remembers how far the content scrolled when the panel attached, so detaching can
			// scroll back by the same amount.
			private int offset = 0;

			@Override
			public void onViewAttached(int areaFlag, View v) {
				// computeViewScrollOffset has already scrolled by the offset it returns.
				offset = computeViewScrollOffset(v);
			}

			@Override
			public void onViewDetached(int areaFlag, View v) {
				// scrollContentBy scrolls by minus offset, which undoes the attach scroll.
				scrollContentBy(offset);
			}
		};

		keyboard.setPanelListener(panelListener);

		SoftKeyboardManager.InputEventAdapter listener = new SoftKeyboardManager.InputEventAdapter() {
			@Override
			public void onItemChanged(int keyValue, View targetTag) {
				onKeyboardAction(keyValue, targetTag);
			}
		};

		keyboard.setInputListener(listener);

		// Registers the manager with the current page so the page can show and route it.
		MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
	}

	/**
	 * Returns how far to scroll up so the field and transfer button clear the keyboard.
	 * upScrollDistance is the room above the target below the title bar plus 5, the status bar and
	 * the navibar. downScrollDistance is the space needed for four key rows plus 10, minus the gap
	 * under the button. Example: target top 900, title 120, status 60, navibar 100 give up=615;
	 * frame bottom 1800, button bottom 1300, key height 150 give down=10+600-500=110, so 110 is
	 * returned.
	 */
	private int computeScrollOffset(int id) {
		View target = findViewById(id);
		Rect targetRect = new Rect();
		target.getGlobalVisibleRect(targetRect);
		// A target whose visible top is above the screen does not scroll.
		if (targetRect.top < 0) {
			return 0;
		}
		// 上方leftbutton
		int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height) + 5;

		int navibarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.lj_frame_navibar_height);
		Rect rect = new Rect();
		// If there is no activity, or it is finishing, rect stays empty, so bottomMargin is
		// negative and the down distance grows.
		if (MiddlewareProxy.getUiManager() != null) {
			Activity activity = MiddlewareProxy.getUiManager().getActivity();
			if (activity != null && !activity.isFinishing()) {
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			}
		}
		int top = HexinUtils.getStatusBarHeight(getContext());
		int upScrollDistance = targetRect.top - topMargin - top - navibarHeight;

		Rect button = new Rect();
		transferButton.getGlobalVisibleRect(button);
		int bottomMargin = rect.bottom - button.bottom;
		int downScrollDistance = 10 + 4 * getResources().getDimensionPixelSize(R.dimen.lj_key_height) - bottomMargin;

		if (downScrollDistance < upScrollDistance) {
			return downScrollDistance <= 0 ? 0 : downScrollDistance;
		} else {
			return upScrollDistance;
		}
	}

	private void scrollContentBy(int offset) {
		scrollBy(0, -offset);
	}

	/**
	 * Only the amount field triggers a scroll; other views give 0.
	 */
	private int computeViewScrollOffset(View view) {
		int scrollOffset = 0;
		if (view == moneyEdit) {
			scrollOffset = computeScrollOffset(view.getId());
			scrollBy(0, scrollOffset);
		}
		return scrollOffset;
	}

	private void onKeyboardAction(int code, View targetTag) {
		// Key code -101 on the amount field submits through the same path as tapping the transfer
		// button, when the amount would enable it.
		if (code == -101) {
			// The transfer is sent only when the key comes from the amount field and the amount is
			// valid.
			if (targetTag == moneyEdit && isAmountValid()) {
				handleClick(transferButton);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		// Children exist only after inflation, so initViews runs here. The IME action is set
		// afterwards.
		super.onFinishInflate();
		initViews();
		moneyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		moneyEdit.setImeActionLabel(getResources().getString(R.string.lj_button_chongzhi), EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * 显示对话框
	 *
	 * @param message
	 */
	private void showMessageDialog(String message) {
		// A null title falls back to the default notice title, and code 0 selects the plain
		// dialog.
		showDialog(null, message, 0);
	}

	/**
	 * 显示对话框
	 *
	 * @param message
	 * @param errorCode
	 */
	private void showDialog(String title, String message, int errorCode) {
		// An empty message shows nothing, even for code 3148.
		if (message == null || "".equals(message)) {
			return;
		}
		if (title == null || "".equals(title)) {
			title = getResources().getString(R.string.lj_revise_notice);
		}
		String okText = getResources().getString(R.string.lj_button_ok);

		// Code 3148 shows the success dialog in place of the plain one and ignores title and
		// message.
		if (errorCode == 3148) {
			showTransferSuccessDialog();
		} else {

			// The factory may return null, in which case nothing is shown; the ok button only
			// dismisses.
			final Dialog dialog = DialogFactory.createTransferDialog(getContext(), title, message,
					okText);
			if (dialog != null) {
				View ok = dialog.findViewById(R.id.ok_btn);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}
	}

	/**
	 * 转账成功对话框
	 */
	private void showTransferSuccessDialog() {
		String leftText = getResources().getString(R.string.lj_bank_card_go_on_invest);
		String rightText = getResources().getString(R.string.lj_finish);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View customView = inflater.inflate(
				R.layout.lj_dialog_trade_zhuanru_success_view, null);
		TextView tipText = (TextView) customView.findViewById(R.id.tip);
		// The custom view is held at a fixed 150dp height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.lj_dimen_150dp));
		TextView title = (TextView) customView.findViewById(R.id.title);
		final Dialog dialog = DialogFactory.createNoTitleDialogWithButtons(getContext(), customView,
				rightText, leftText, layoutParams);

		tipText.setText(getResources().getString(R.string.lj_bank_chongzhi_success_dialog_tip));
		title.setText(getResources().getString(R.string.lj_bank_chongzhi_success_title));

		// ok_btn reports "jixu" and only dismisses, so the page stays open. cancel_btn reports
		// "back" and also leaves the page through MiddlewareProxy.back().
		View okBtn = dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportStatistic("jixu");
				dialog.dismiss();
			}
		});

		View cancelBtn = dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportStatistic("back");
				dialog.dismiss();
				MiddlewareProxy.back();
			}
		});

		dialog.show();
	}

	@Override
	public void onForeground() {
		// Order: mark foreground, theme, keyboard, account check, then button state. The button
		// state is refreshed even when the check navigates away.
		isForeground=true;
		applyThemeColors();
		showKeyboard();
		checkAccountState();
		updateTransferButtonState();
	}

	private void checkAccountState(){
		//临时用户
		if (MiddlewareProxy.isUserInfoTemp()) {
			MiddlewareProxy.gotoThsLoginPage();
			return;
		}
		//未开户
		if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
			MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
			return;
		}
	}

	@Override
	public void onRemove() {
		// Undoes what initViews and getInstanceid registered, and drops the keyboard so
		// showKeyboard rebuilds it.
		InstanceRegistry.removeInstance(this);
		keyboard = null;
		BankTradeManager.getInstance().getTradeComponent().removeBankInfoListener(this);
		DepositSelectorManager.getInstance().removeListener(this);
	}

	@Override
	public void onActivity() {

	}

	@Override
	public void onBackground() {
		// Cancels the timeout and closes the popup. A reply that arrives later is still handled by
		// the handler.
		isForeground=false;
		cancelRequestTimeout();
	}

	@Override
	public void parseRuntimeParam(RuntimeParam arg0) {
		// Only a numeric string fills the field, through a double. For example "100" becomes
		// "100.0", and "100.456" becomes "100.456", which the watcher then trims to "100.45".
		// Empty and "--" are ignored.
		if (arg0 != null && arg0.getValue() instanceof String) {
			String value = (String) arg0.getValue();
			if (!TextUtils.isEmpty(value) && !value.equals("--")) {
				if(HexinUtils.isNumerical(value)){
					double money = Double.parseDouble(value);
					moneyEdit.setText(String.valueOf(money));
				}
			}
		}
	}

	@Override
	public void receive(ResponseData response) {
		// Forwards the two handled types to the main-looper handler as what 1 or 2; other
		// responses are ignored.
		if (response instanceof BankInfoMessage) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = response;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else if (response instanceof MessageResponse) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = response;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 刷新服务端下发信息
	 *
	 * @param message
	 */
	private void handleBankInfoMessage(BankInfoMessage message) {
		if (message != null) {
			// A non-empty field 2277 is taken as the result text: it clears the amount and button
			// and then shows the 3148 success dialog. Otherwise 2279, 2282 and 2281 fill the card
			// info, with 2282 passed as updateBindInfo's cardName and 2281 as its displayName.
			if(!TextUtils.isEmpty(message.getData(2277))){
				// setText("") runs the watcher, which also disables the button; the next line sets
				// it explicitly.
				moneyEdit.setText("");
				transferButton.setEnabled(false);
				showDialog(null, message.getData(2277), 3148);
			}else{
				String cardNo = message.getData(2279);
				String bankName = message.getData(2282);
				String cardName = message.getData(2281);
				updateBindInfo(cardNo, bankName, cardName);
			}
		}
	}

	/**
	 * 显示消息通知
	 *
	 * @param message
	 */
	private void handleNoticeMessage(MessageResponse message) {
		if (message != null) {
			showMessageDialog(message.getContent());
		}
	}

	private void updateBindInfo(String cardNo, String cardName, String displayName) {
		String tip;
		// Both names are needed for "displayName(cardName)"; if either is missing, the bind prompt
		// is shown.
		if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(cardName)) {
			tip = getResources().getString(R.string.lj_bank2stock_bankcard_bind_str);
		} else {
			tip = displayName + "(" + cardName + ")";
		}
		bankCardNoText.setText(tip);
		setBankCardNo(cardNo);
	}

	/**
	 * 刷新银行卡信息
	 */
	private void updateBankInfoView() {
		// Only credit accounts refresh here. The current component is then cast to
		// AccountComponent.
		if (!BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
			return;
		}
		AccountComponent component = (AccountComponent) BankTradeManager.getInstance().getTradeComponent().getCurrentComponent();
		// The masked debit card becomes the label, or the bind prompt if it is empty. The
		// electronic account is grouped by setBankCardNo.
		String bankTowName = BankTradeManager.getInstance().getTradeComponent().getMaskedDebitCard();

		String bankName = TextUtils.isEmpty(bankTowName) ? getResources().getString(R.string.lj_bank2stock_bankcard_bind_str) : bankTowName;
		bankCardNoText.setText(bankName);
		setBankCardNo(component.getElectronicAccount());
	}

	/**
	 * 提交转账请求
	 *
	 * @param amount
	 */
	private void submitTransfer(String amount) {
		String param;
		// Credit accounts send id 22328 with the three-field payload; others send 22325 with one
		// control. In both cases the timeout starts afterwards.
		if (BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
			param = buildTransferRequest(amount);
			MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22328, getInstanceid(), param, true);
		} else {
			// Example: "100.5" gives "ctrlcount=1\r\nctrlid_0=34576\r\nctrlvalue_0=100.5".
			param = String.format("ctrlcount=1\r\n" + "ctrlid_0=34576\r\nctrlvalue_0=%1$s", amount);
			MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22325, getInstanceid(), param, true);
		}

		//进度提示框
		startRequestTimeout();
	}

	/**
	 * 构造转账请求
	 *
	 * @param amount 金额
	 * @return 请求
	 */
	private String buildTransferRequest(String amount) {
		// Returns "" when the amount, the debit card or the electronic account is empty.
		if (TextUtils.isEmpty(amount)) {
			return "";
		}

		AccountComponent component = (AccountComponent) BankTradeManager.getInstance().getTradeComponent().getCurrentComponent();

		if (TextUtils.isEmpty(component.getDebitCard()) || TextUtils.isEmpty(component.getElectronicAccount())) {
			return "";
		}

		// Three CRLF-separated controls in order: amount (34576), debit card (34578) and
		// electronic account (34579).
		return String.format("ctrlcount=3\r\nctrlid_0=34576\r\nctrlvalue_0=%1$s\r\nctrlid_1=34578\r\nctrlvalue_1=%2$s\r\nctrlid_2=34579\r\nctrlvalue_2=%3$s", amount, component.getDebitCard(), component.getElectronicAccount());
	}

	@Override
	public void request() {
		// Non-credit accounts request 22326 with an empty payload, and the reply comes through
		// receive(). Credit accounts start requestBindCardCheck, whose result comes back through
		// updateBankInfo or updateError.
		if (!BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
			MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22326, getInstanceid(), "");
		} else {
			BankTradeManager.getInstance().getTradeComponent().requestBindCardCheck();
		}
	}

	public int OnNotifyProcess(String arg0) {

		return 0;
	}

	@Override
	public boolean getBottomVisiable() {

		return false;
	}

	@Override
	public TitleStruct getTitleStruct() {

		return null;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {

		return false;
	}

	@Override
	public void lock() {

	}

	@Override
	public void onComponentContainerBackground() {

	}

	@Override
	public void onComponentContainerForeground() {

	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void unlock() {

	}

	private int getInstanceid() {
		// Each call asks the registry for a new id. On QueueFullException the previous value,
		// first -1, is returned.
		try {
			instanceId = InstanceRegistry.createInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}

		return instanceId;
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	private void handleClick(View v) {
		// Reports "queren", hides the keyboard and then submits.
		if (v.getId() == R.id.button_transfer) {
			reportStatistic("queren");
			if (null != keyboard) {
				keyboard.hideIfShowing();
			}
			String amount = moneyEdit.getText().toString();
			try {
				// Rewrites the amount without exponent notation. Example: "12000000" parses to
				// 1.2E7 and becomes "12000000", while "100" becomes "100.0". Text that does not
				// parse is sent as typed.
				amount = BigDecimal.valueOf(Double.parseDouble(amount)).toPlainString();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			submitTransfer(amount);
		} else if (v.getId() == R.id.iv_deletebtn) {
			// Clearing runs the watcher, which also hides the icon and disables the button.
			moneyEdit.setText("");
			deleteButton.setVisibility(View.GONE);

		} else if (v == modifyText) {
			reportStatistic("xiugai");
			openModifyBindCardPage();
		}
	}

	private void openModifyBindCardPage() {
		String bindBankName = "";
		String bindBankAccount = "";
		if (BankTradeManager.getInstance().getTradeComponent() != null) {
			String requestText="";
			// Bind name and account are filled only when the latest account has a bindBankId above
			// 0; otherwise empty strings go into the template.
			if (WeituoAccountManager.getInstance().getLatestAccount() != null && WeituoAccountManager.getInstance().getLatestAccount().getBindBankId() > 0) {
				bindBankName = WeituoAccountManager.getInstance().getLatestAccount().getBindBankName();
				bindBankAccount = WeituoAccountManager.getInstance().getLatestAccount().getBindBankAccount();
			}
			requestText=String.format(ResourceHelper.getString(R.string.lj_bank_transfer_modify_bind_card), bindBankName, bindBankAccount);
			// Opens page 1727 with a browser payload built from the title and the formatted text.
			PageRequest pageRequest = new PageRequest(1, 1727);
			pageRequest.setPayload(new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(getResources().getString(R.string.lj_bank_transfer_modify_bind_card_page_tile), requestText)));
			MiddlewareProxy.executorAction(pageRequest);

		}
	}

	private void reportStatistic(String item) {
		// Empty items are not reported.
		if (TextUtils.isEmpty(item)) {
			return;
		}
		PageStatistics.reportPage(item, true);
	}

	/**
	 * 超时消息
	 */
	private void startRequestTimeout() {
		// The popup is created on first use. The timeout fires after 20 * 1000 ms, which is 20
		// seconds.
		if (requestProgress == null) {
			requestProgress = new WaitingPopupHelper(getContext());
		}
		handler.sendMessageDelayed(handler.obtainMessage(3), 20 * 1000);
		requestProgress.show();
	}

	/**
	 * 去除message queue中的timeout消息
	 */
	private void cancelRequestTimeout() {
		// Removes only the what 3 messages, so queued replies still run.
		handler.removeMessages(3);
		if (requestProgress != null) {
			requestProgress.dismiss();
		}
	}

	/**
	 * Text that does not parse leaves amount at 0, which returns false. The minimum is 0.01:
	 * "0.009" fails and "0.01" passes.
	 */
	private boolean isAmountValid() {
		String value = moneyEdit.getText().toString();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		double amount = 0;
		try{
			amount = Double.parseDouble(value);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		if (amount < 0.01) {
			return false;
		}
		return true;
	}

	private void showToast(String msg) {
		ToastUtils.showWithDuration(getContext(), msg, 2000);
	}

    @Override
    public void updateBankInfo() {
        // Goes through the handler as what 4, so updateBankInfoView runs on the main thread and
        // also cancels the timeout.
        handler.obtainMessage(4).sendToTarget();
    }

    @Override
    public void updateError() {
        // post runs the toast on the view's UI thread. Unlike updateBankInfo, it leaves the
        // timeout in place.
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showWithDuration(getContext() , getResources().getString(R.string.lj_request_bind_bankcard_fail) , 2000);
            }
        });
    }

	@Override
	public boolean isAvailable() {
		return isForeground;
	}

	@Override
	public void onSelectedPos(Object o, int index, int pos) {
			// Reports index+1 as the item, so index 0 gives "1". Only pos 0 fills the amount,
			// formatted through fmtStr2Int.
			reportStatistic(String.valueOf(index + 1));
		if(o instanceof DepositSelectorBean && pos==0) {
			String amount = HexinUtils.fmtStr2Int(((DepositSelectorBean) o).getMoney());
			moneyEdit.setText(amount);
			// The cursor moves to the end only while the field has focus; a null amount puts it at
			// 0.
			if (moneyEdit.isFocused()) {
				moneyEdit.setSelection(amount != null ? amount.length() : 0);
			}
		}
	}

	@Override
	public void onReceiveData(DepositSelectorResponse response) {
		// A null response or dealMoney keeps the current items.
		if(response!=null && response.dealMoney !=null) {
			adapter.setItems(Arrays.asList(response.dealMoney));
		}
	}
}
