/*
 * Lets a user enter an amount and request a transfer, after first querying the transferable
 * balance. request() sends the balance query. receive() hands each reply to a main-thread handler.
 * A balance reply sets the maxMoney cap and its label, or opens a browser page for a returned
 * address. A transfer reply clears the field and shows a success or notice dialog. Typing is
 * limited to two decimals and drives the button state through checkAmountValid. A custom keyboard
 * is registered on foreground and scrolls the layout so the field stays visible.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.math.BigDecimal;

import unnamed.BalanceResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class WeiTuoBankCardToMoney extends RelativeLayout
		implements View.OnClickListener, PageComponent, PageLifecycle, ComponentContainer {
	/**
	 * Last id obtained from InstanceRegistry for this component. It stays -1 until a registration
	 * succeeds and keeps its previous value when a later one fails.
	 */
	private int instanceId = -1;
	private EditText amountInput;
	private TextView transferButton;
	private View amountRow;
	private View splitLineTop;
	private View splitLineBottom;
	private ImageView deleteButton;
	private TextView canTransferText;
	private TextView canTransferMoney;
	private SoftKeyboardManager keyboard;
	/**
	 * Upper bound taken from the last balance reply. Zero or below means checkAmountValid enforces
	 * no upper bound; request() resets it to zero.
	 */
	private double maxMoney = 0;

	public WeiTuoBankCardToMoney(Context context) {
		this(context, null);
	}

	public WeiTuoBankCardToMoney(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeiTuoBankCardToMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Colours the page for the current theme. It uses the views found in initViews, so it must run
	 * after inflation, as it does from onForeground.
	 */
	private void applyTheme() {
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));

		int textColor = ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd);
		int textHintColor = ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_888888);

		canTransferText.setTextColor(textColor);
		canTransferMoney = (TextView) findViewById(R.id.tv_canTransferMoney);
		canTransferMoney.setTextColor(textColor);
		TextView inputTip = (TextView) findViewById(R.id.transfer_money_tip);
		inputTip.setTextColor(textColor);
		amountInput.setHintTextColor(textHintColor);
		amountInput.setTextColor(textColor);

		transferButton.setTextColor(
				ThemeManager.getColorStateList(this.getContext(), R.color.lj_selector_confirm_btn_textcolor));
		transferButton.setBackgroundResource(
				ThemeManager.getDrawableRes(this.getContext(), R.drawable.lj_selector_confirm_btn));

		int splitLineColor = ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42);
		splitLineTop.setBackgroundColor(splitLineColor);
		splitLineBottom.setBackgroundColor(splitLineColor);
	}

	private void initViews() {
		amountInput = (EditText) findViewById(R.id.transfer_money);
		transferButton = (TextView) findViewById(R.id.button_transfer);
		amountRow = findViewById(R.id.jine_row);
		canTransferText = (TextView) findViewById(R.id.tv_cantransfermoney_text);
		splitLineTop = findViewById(R.id.splt1);
		splitLineBottom = findViewById(R.id.splt3);
		deleteButton = (ImageView) findViewById(R.id.iv_deletebtn);
		deleteButton.setOnClickListener(this);

		TextView input_tip = (TextView) findViewById(R.id.transfer_money_tip);
		input_tip.setText(
				HexinUtils.appendRMBSymbol(getResources().getString(R.string.lj_bank2stock_jine_name)));

		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Setting text inside afterTextChanged fires this watcher again on the new text,
				// so each correction is applied once and then re-checked.
				String temp = s.toString();
				// A lone dot becomes "0." so the value parses. temp is updated to match because
				// this outer call continues with it.
				if (temp.equals(".")) {
					amountInput.setText("0.");
					amountInput.setSelection(amountInput.getText().length());
					temp = "0.";
				}
				int posDot = temp.indexOf(".");
				int len = temp.length();
				// Truncation applies only when more than two digits follow the dot. For "12.345",
				// len is 6 and posDot 2 is below 3, so the last digit is cut to "12.34". For
				// "12.34", posDot 2 is not below 2, so the text is kept.
				if (posDot > -1) {
					if (len > 4) {
						// 小数点后超过两位时，删掉最后一位
						if (posDot < len - 3) {
							amountInput.setText(temp.substring(0, temp.length() - 1));
							// 需要重新定位光标位置
							amountInput.setSelection(amountInput.getText().length());
						}
					}
				}

				updateButtonState();

			}
		});
		transferButton.setOnClickListener(this);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only touches on this layout itself, not on its children, hide the keyboard.
				// Returning false lets normal touch handling continue.
				if (WeiTuoBankCardToMoney.this == v) {
					if (keyboard != null)
						keyboard.hideIfShowing();
				}
				return false;
			}
		});

	}

	private void updateButtonState() {
		boolean enabled = checkAmountValid();

		transferButton.setEnabled(enabled);
		if (TextUtils.isEmpty(amountInput.getText().toString())) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Accepts an amount of at least 0.01 that does not exceed maxMoney when a positive cap is
	 * known; text that fails to parse counts as 0 and is rejected. Exceeding the cap shows a toast
	 * on every call. Example: with maxMoney 500, "500.01" toasts and returns false, while "500"
	 * returns true.
	 */
	private boolean checkAmountValid() {
		double amount;
		String str = amountInput.getText().toString();

		if (TextUtils.isEmpty(str))
			return false;
		try {
			amount = Double.parseDouble(str);
		} catch (NumberFormatException e) {
			amount = 0;
			e.printStackTrace();
		} catch (NullPointerException e) {
			amount = 0;
			e.printStackTrace();
		}
		if (amount < 0.01) {
			return false;
		}
		if (maxMoney > 0 && amount > maxMoney) {
			String msg = getResources().getString(R.string.lj_bankcard2money_max_money);
			showToast(msg);
			return false;
		}
		return true;
	}

	/**
	 * Keeps an existing manager that still reports all its listeners. Otherwise it builds, wires
	 * and registers a new keyboard for the amount field.
	 */
	private void showKeyboard() {
		if (keyboard != null) {
			if (keyboard.hasAllListeners()) {
				return;
			}
		}

		keyboard = new SoftKeyboardManager(getContext());
		SoftKeyboardManager.EditorTarget amountTarget = new SoftKeyboardManager.EditorTarget(amountInput, 2);

		keyboard.addTarget(amountTarget);

		// Scrolls the layout up when the keyboard view attaches and back by the same stored amount
		// when it detaches. Attach and detach must come in pairs for the layout to return to its
		// place.
		SoftKeyboard.ViewLifecycleListener softKeyPanelListener = new SoftKeyboard.ViewLifecycleListener() {
			private int scrollOffset = 0;

			@Override
			public void onViewAttached(int type, View view) {
				this.scrollOffset = WeiTuoBankCardToMoney.this.scrollToField(view);
			}

			@Override
			public void onViewDetached(int type, View view) {
				WeiTuoBankCardToMoney.this.scrollBack(this.scrollOffset);
			}
		};

		keyboard.setPanelListener(softKeyPanelListener);
		SoftKeyboardManager.InputEventAdapter mInputListener = new SoftKeyboardManager.InputEventAdapter() {
			@Override
			public void onItemChanged(int actionId, View v) {
				onKeyboardAction(actionId, v);
			}
		};

		keyboard.setInputListener(mInputListener);
		MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
	}

	/**
	 * Finds how far to scroll so the field clears the keyboard while staying below the bars.
	 * topMove is the field's distance below the title, status and navigation bars. bottomMove is
	 * four key rows plus 10 pixels, minus the space already free below the transfer button. The
	 * smaller value is returned, and a non-positive bottomMove gives 0. Example: with topMove 300,
	 * key height 100 and 150 pixels free, bottomMove is 260, so 260 is returned. With 500 pixels
	 * free it is -90, so 0 is returned.
	 */
	private int computeScrollOffset(int id) {
		final View view = findViewById(id);
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);
		if (viewRect.top < 0) {
			return 0;
		}
		final int topbarHeight = getContext().getResources()
				.getDimensionPixelSize(R.dimen.lj_titlebar_height) + 5;
		final int navbarHeight = getContext().getResources()
				.getDimensionPixelSize(R.dimen.lj_frame_navibar_height);

		Rect outRect = new Rect();
		if (MiddlewareProxy.getUiManager() != null) {
			Activity activity = MiddlewareProxy.getUiManager().getActivity();
			if (activity != null && !activity.isFinishing()) {
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			}
		}
		int statusBarHeight = HexinUtils.getStatusBarHeight(getContext());
		int topMove = viewRect.top - topbarHeight - statusBarHeight - navbarHeight;

		final Rect submitButtonRect = new Rect();
		transferButton.getGlobalVisibleRect(submitButtonRect);
		int offsetBotton = outRect.bottom - submitButtonRect.bottom;
		int bottomMove = 4 * getResources().getDimensionPixelSize(R.dimen.lj_key_height)
				+ 10
				- offsetBotton;
		if (bottomMove >= topMove) {
			return topMove;
		} else {
			return bottomMove <= 0 ? 0 : bottomMove;
		}
	}

	private void scrollBack(int topMove) {
		int mBackMove = -topMove;
		scrollBy(0, mBackMove);
	}

	/**
	 * Only the amount field triggers a scroll. Any other view returns 0, so the matching
	 * scrollBack moves nothing.
	 */
	private int scrollToField(View view) {
		int topMove = 0;
		if (view == amountInput) {
			topMove = computeScrollOffset(view.getId());
			scrollBy(0, topMove);
		}
		return topMove;
	}

	private void onKeyboardAction(int actionId, View v) {
		// 键盘自带的确认按钮事件
		if (actionId == -101) {
			if (v == amountInput) {
				onViewClick(transferButton);
			}
		}
	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		amountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		amountInput.setImeActionLabel(getResources().getString(R.string.lj_bankcard2money_transfer),
				EditorInfo.IME_ACTION_DONE);
	}

	private void clearAmount() {
		amountInput.setText("");
	}

	private void showToast(String str) {
		ToastUtils.showWithDuration(getContext(), str, 2000);
	}

	/**
	 * Shows nothing when the message is null or empty, and a missing title falls back to a default
	 * notice string. The dialog appears only if the factory returns one.
	 */
	private void showNoticeDialog(String title, String message, int errorCode) {
		if (message != null && !"".equals(message)) {
			if (title == null || "".equals(title)) {
				title = getResources().getString(R.string.lj_revise_notice);
			}

			String buttonName = getResources().getString(R.string.lj_button_ok);
			final Dialog dialog = DialogFactory.createTransferDialog(getContext(), title, message, buttonName);
			if (dialog != null) {
				View okBtn = dialog.findViewById(R.id.ok_btn);
				okBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void parseRuntimeParam(RuntimeParam param) {

	}

	@Override
	public TitleStruct getTitleStruct() {
		return null;
	}

	@Override
	public void onActivity() {

	}

	@Override
	public void onBackground() {
	}

	/**
	 * Theming and keyboard setup come first. Next comes the login check, which may navigate away.
	 * Last is the button state, which reflects any text still in the field.
	 */
	@Override
	public void onForeground() {
		applyTheme();
		showKeyboard();

		checkLoginState();
		updateButtonState();
	}

	/**
	 * A temporary user is sent to the login page; a real user with no latest account goes to the
	 * account-opening page.
	 */
	private void checkLoginState() {
		if (MiddlewareProxy.isUserInfoTemp()) {
			MiddlewareProxy.gotoThsLoginPage();
		} else {
			if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
				MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
				return;
			}
		}
	}

	@Override
	public void onRemove() {
		InstanceRegistry.removeInstance(this);
		keyboard = null;
	}

	public int OnNotifyProcess(String text) {
		return 0;
	}

	@Override
	public boolean getBottomVisiable() {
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
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Replies are handed to the main-looper handler so views are touched only on the UI thread.
	 * Trade messages use what 1 and balance replies what 2; any other response type is ignored.
	 */
	@Override
	public void receive(ResponseData response) {
		if (response instanceof MessageResponse) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = response;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else if (response instanceof BalanceResponse) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = response;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * A reply with a value under 2276 is treated as an address. One starting with http opens in a
	 * browser page, and anything else gives a failure toast. Otherwise the value under 2280 sets
	 * maxMoney and the label. Example: "1500.5" sets maxMoney to 1500.5 and shows "1500.5元", while
	 * "--" sets maxMoney to 0 and removes the cap.
	 */
	private void handleQueryResult(BalanceResponse data) {
		String adress = null;
		if (data.getValueById(2276) != null) {
			adress = data.getValueById(2276);
			if (!TextUtils.isEmpty(adress) && adress.startsWith("http")) {
				openTransferPage(adress);
			} else {
				showToast(getResources().getString(R.string.lj_bank2stock_fail));
			}
		} else {
			String maxTransfer = extractBalance(data);
			if (canTransferText != null) {
				if (HexinUtils.isNumerical(maxTransfer)) {
					maxMoney = Double.parseDouble(maxTransfer);
					// A negative balance is shown as 0.0, but maxMoney keeps the negative value,
					// which leaves checkAmountValid without a cap.
					canTransferText.setText((maxMoney < 0 ? 0.0 : maxMoney) + "元");
				} else {
					maxMoney = 0;
					canTransferText.setText("--");
				}
			}
		}
	}

	private String extractBalance(BalanceResponse data) {
		if (data != null) {
			String amount = data.getValueById(2280);
			if(!TextUtils.isEmpty(amount)){
				return amount;
			}
		}
		return "--";
	}

	@Override
	public void unlock() {
	}

	private void openTransferPage(String strUrl) {
		PageRequest request = new PageRequest(1, 2808, false);
		String strTittle = getContext().getResources().getString(R.string.lj_bankcard2money_transfer);
		request.setPayload(
				new ResultRequest(19,
						CommonBrowserLayout.createNoCacheCommonBrowserEnity(strTittle, strUrl)));
		
		MiddlewareProxy.executorAction(request);
	}

	/**
	 * Response id 3148 counts as success: the field is cleared and the success dialog is shown,
	 * and confirming it leaves the page. Any other id shows the reply's title and content in a
	 * notice dialog.
	 */
	private void handleTradeResult(MessageResponse data) {
		if (data != null) {
			int responseWtId = data.getResponseId();
			if (responseWtId == 3148) {
				clearAmount();
				showSuccessDialog();
			} else {
				showNoticeDialog(data.getTitle(), data.getContent(), responseWtId);
			}
		}
	}

	private void showSuccessDialog() {
		String buttonName = getResources().getString(R.string.lj_button_ok);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.lj_dialog_trade_zhuanru_success_view, null);
		TextView tipView = (TextView) view.findViewById(R.id.tip);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.lj_dimen_150dp));
		TextView dialogTitle = (TextView) view.findViewById(R.id.title);
		final Dialog dialog = DialogFactory.createNoTitleDialog(getContext(), view, buttonName, lp);
		tipView.setText(getResources().getString(R.string.lj_bank_chongzhi_success_dialog_tip));
		dialogTitle.setText(getResources().getString(R.string.lj_bank_chongzhi_success_title));
		dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MiddlewareProxy.back();
			}
		});
		dialog.show();
	}

	/**
	 * Clearing maxMoney first means no cap applies until the new balance reply arrives.
	 */
	@Override
	public void request() {
		maxMoney = 0;
		requestBankInfo();
	}

	/**
	 * Credit accounts send request 22329 with the amount, debit card and electronic account; other
	 * accounts send 22327 with only the amount. Both get a fresh instance id.
	 */
	private void requestTransfer(final String money) {
		if (BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
			MiddlewareProxy.request(
					MiddlewareProxy.getCurrentPageId(),
					22329,
					getInstanceid(),
					buildTransferParams(money));
		} else {
			String pare = String.format("ctrlcount=1\r\nctrlid_0=34576\r\nctrlvalue_0=%1$s", money);
			MiddlewareProxy.request(
					MiddlewareProxy.getCurrentPageId(),
					22327,
					getInstanceid(),
					pare);
		}
	}

	/**
	 * Builds the three-field control string. It returns an empty string when the amount, the debit
	 * card or the electronic account is empty. The current component must be an AccountComponent
	 * or the cast fails.
	 */
	private String buildTransferParams(String money) {
		if (TextUtils.isEmpty(money)) {
			return "";
		}
		AccountComponent accountInfo = (AccountComponent) BankTradeManager.getInstance().getTradeComponent()
				.getCurrentComponent();
		if (!TextUtils.isEmpty(accountInfo.getDebitCard()) && !TextUtils.isEmpty(accountInfo.getElectronicAccount())) {
			return String.format(
					"ctrlcount=3\r\nctrlid_0=34576\r\nctrlvalue_0=%1$s\r\nctrlid_1=34578\r\nctrlvalue_1=%2$s\r\nctrlid_2=34579\r\nctrlvalue_2=%3$s",
					money, accountInfo.getDebitCard(), accountInfo.getElectronicAccount());
		}
		return "";
	}

	/**
	 * Credit accounts query with request 22330 and the electronic account; others use 22326 with
	 * no parameters.
	 */
	private void requestBankInfo() {
		if (BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
			MiddlewareProxy.request(
					MiddlewareProxy.getCurrentPageId(),
					22330, getInstanceid(),
					getICBICardIIRequestText());
		} else {
			MiddlewareProxy.request(
					MiddlewareProxy.getCurrentPageId(),
					22326, getInstanceid(), "");
		}
	}

	/**
	 * 二代卡时生成查询参数，否则返回空串
	 */
	private String getICBICardIIRequestText() {
		if (BankTradeManager.getInstance().getTradeComponent() != null &&
				BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
			return String.format("ctrlcount=1\r\nctrlid_0=34579\r\nctrlvalue_0=%1$s",
					((AccountComponent) BankTradeManager.getInstance().getTradeComponent().getCurrentComponent())
							.getElectronicAccount());
		}
		return "";
	}

	/**
	 * Registers this component again on every call and returns the new id. If the registry is
	 * full, the exception is printed and the previous id, initially -1, is returned.
	 */
	private int getInstanceid() {
		try {
			instanceId = InstanceRegistry.createInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return instanceId;
	}

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	private void onViewClick(View v) {
		if (v.getId() == R.id.button_transfer) {
			recordClick("queren");
			if (keyboard != null) {
				keyboard.hideIfShowing();
			}
			String amount = amountInput.getText().toString();

			// The amount is checked again here because the keyboard's confirm key reaches this
			// path whether or not the button is enabled.
			if (checkAmountValid()) {
				double transfer_mount;
				try {
					transfer_mount = Double.parseDouble(amount);
					// Normalises the text through Double and BigDecimal, so "100" becomes "100.0"
					// and "12.30" becomes "12.3". A parse failure leaves the typed text unchanged.
					amount = BigDecimal.valueOf(transfer_mount).toPlainString();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				requestTransfer(amount);
			}
		} else if (v.getId() == R.id.iv_deletebtn) {
			amountInput.setText("");
			deleteButton.setVisibility(View.GONE);
		}
	}

	private void recordClick(String clickName) {
		if (TextUtils.isEmpty(clickName)) {
			return;
		}
		PageStatistics.reportPage(clickName, true);
	}

	/**
	 * Runs on the main looper. The instanceof checks drop messages whose payload is not the
	 * expected type.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (msg.obj instanceof MessageResponse) {
						final MessageResponse data = (MessageResponse) msg.obj;
						handleTradeResult(data);
					}
					break;
				case 2:
					if (msg.obj instanceof BalanceResponse) {
						final BalanceResponse data = (BalanceResponse) msg.obj;
						handleQueryResult(data);
					}
					break;
			}
		}
	};

}
