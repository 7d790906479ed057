/*
 * Hosts a Browser web view inside a RelativeLayout and ties it to the app's page lifecycle, title
 * bar, soft-input handling and auth events. A page is configured through parseRuntimeParam, which
 * either loads a plain URL string or applies a BrowserEntity built by the static factories;
 * applyEntity sets cache, font zoom, theme user agent, title mode and cookie behaviour, and
 * getTitleStruct later turns titleMode into a title bar. onFinishInflate wires the browser
 * listeners and records the root view height. onForeground and onBackground switch the window's
 * soft-input mode and the browser's listeners, and onRemove destroys the browser and drops the
 * auth listener that reloads the page after a successful login.
 */
package com.calrenor.hexin.android.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.image.ComponentHolder;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.auth.AuthListener;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

public class CommonBrowserLayout extends RelativeLayout implements View.OnClickListener,
        Browser.OnSynchCustomUrlViewListener, Browser.OnpageStartListener, Browser.RefreshTitleBarListener,
        ResultCallback, PageLifecycle, ComponentContainer, AuthListener, TitledComponent {
    public final static int VISIBLE = 0;
    public final static int INVISIBLE = 1;
    /**
     * DIY and QUCHU_SELECTED share the value 2, so titleMode cannot tell them apart;
     * getTitleStruct tests only 0 and DIY, so CUNRU_SELECTED (1) lands in its last branch, which
     * hides the title bar.
     */
    public final static int CUNRU_SELECTED = 1;
    public final static int QUCHU_SELECTED = 2;
    public final static int DIY = 2;

    /**
     * applyEntity compares an entity's fontZoom to this after trimming, so " no " also matches; a
     * match clears isFontZoom and sets browser font size 1.
     */
    public final static String FONTZOOM_NO = "no";

    protected Browser browser;
    private TextView primaryTextView;
    private TextView secondaryTextView;

    private View divider;
    private String customUrl;
    private String titleBarName;

    /**
     * Read from the first styled attribute in the XML constructor; the code-only constructor
     * leaves it false.
     */
    private boolean isFontZoom = false;

    private String title;

    /**
     * 0 builds the normal title bar from title; DIY and CUNRU_SELECTED both give a hidden bar in
     * getTitleStruct.
     */
    private int titleMode = 0;
    /**
     * Holds the entity's titleMode when no title was given; -1 means unset.
     */
    private int titleValue = -1;
    /**
     * Taken from the entity's titleValue whenever that is not -1.
     */
    private int fontSize = -1;
    private ComponentHolder containerComponent;
    /**
     * Lets setInputMethod skip the activity window while this view is not attached.
     */
    private boolean attached;
    /**
     * Height of the content root's first child at inflation, handed to the browser's soft-input
     * listener; it stays 0 without a child and can be 0 if layout has not happened yet.
     */
    private int mSceenHeight;

    public CommonBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public CommonBrowserLayout(Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (null == context || null == attrs) {
            return;
        }
        // Index 0 is the first attribute of the styleable; recycle must follow so the TypedArray
        // returns to the framework pool.
        TypedArray fortzoom = context.obtainStyledAttributes(attrs, LibResources.Styleable.LJ_CommonBrowserLayout);
        isFontZoom = fortzoom.getBoolean(0, false);
        fortzoom.recycle();
    }

    @Override
    public void onBackground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            // Undoes the listener set in onForeground so the title bar stops passing back actions
            // to this browser while it is hidden.
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
        // Returns the window to adjust-pan before the browser stops listening for the keyboard.
        setInputMethod(false);
        if (browser != null) {
            browser.onBackground();
            browser.removeSoftInputListener();
        }
        if (containerComponent != null) {
            containerComponent.onBackground();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * true asks for a hidden keyboard and resize so the page shrinks above it; false asks for pan.
     * It does nothing when detached, without a UI manager or activity, or when the activity lacks
     * window focus, and prints and swallows any exception.
     */
    private void setInputMethod(boolean resize) {
        if (!attached) {
            return;
        }
        try {
            BaseMenuPage page = MiddlewareProxy.getUiManager();
            if (page == null) {
                return;
            }
            Activity activity = page.getActivity();
            if (activity == null) {
                return;
            }
            Window window = activity.getWindow();
            if (window != null && activity.hasWindowFocus()) {
                if (resize) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onForeground() {

        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            // Passes browser as is, which can be null before inflation or after
            // onComponentContainerRemove.
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
        }
        setFocusable(true);

        // Focusable in touch mode is needed before requestFocus can give this layout focus on a
        // touch device.
        setFocusableInTouchMode(true);
        setInputMethod(true);
        requestFocus();
        if (null != browser) {
            // Uses the height captured in onFinishInflate, not a fresh measurement.
            browser.registerListenerForSoftInput(mSceenHeight);
            browser.onForeground();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold a Browser with this id; otherwise the cast fails or the
        // next line throws NullPointerException.
        browser = (Browser) findViewById(R.id.browser);
        browser.setCustomUrlViewListener(this);
        browser.setOnpageStartListener(this);
        divider = this.findViewById(R.id.line);
        applyThemeColors();
        // Requires an Activity context; the cast throws ClassCastException otherwise.
        View mContentView = ((Activity) getContext()).findViewById(android.R.id.content);
        View mRootView = ((ViewGroup) mContentView).getChildAt(0);
        if (mRootView != null) {
            mSceenHeight = mRootView.getHeight();
        }
        Logger.d("CommonBrowserLayout", "onFinishInflate:mSceenHeight=" + mSceenHeight);
        browser.setRefreshTitleBarListener(CommonBrowserLayout.this);
        // Paired with removeAuthProcessListener in onRemove.
        MiddlewareProxy.addAuthProcessListener(this);
    }

    /**
     * Only the exact string "true" under "isUseDefaultBack" enables default back, so "TRUE" or a
     * missing key gives false. browser is checked inside the runnable because it may be cleared
     * before it runs.
     */
    private void setBrowserField(@NonNull final CallbackResult result) {
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (result.extras != null && browser != null) {
                    String isUseDefaultBack = result.extras.get("isUseDefaultBack");
                    browser.setUseDefaultGoBack(String.valueOf(true).equals(isUseDefaultBack));
                }
            }
        });
    }

    private void applyThemeColors() {
        // Each view is null-checked so theming only touches views that exist.
        if (divider != null) {
            divider.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_guijinshu_banner_line));
        }

        if (primaryTextView != null) {
            primaryTextView.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.lj_guijinshu_collection_text));
        }

        if (secondaryTextView != null) {
            secondaryTextView.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.lj_guijinshu_collection_text));
        }
    }

    /**
     * Called only from applyEntity for themed entities and assumes browser is set.
     */
    private void applyBackgroundColors() {
        setBackgroundColor(ThemeManager.getColor(this.getContext(), R.color.lj_color_fafafa_242428));
        browser.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_global_bg_f5f5f5_212125));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The custom URL listener is cleared before destroy; the holder is released and nulled so a
     * second call does not release it again. browser itself is nulled only in
     * onComponentContainerRemove.
     */
    @Override
    public void onRemove() {
        if (null != browser) {
            browser.setCustomUrlViewListener(null);
            browser.onRemove();
            browser.destroy();
        }
        if (containerComponent != null) {
            containerComponent.release();
            containerComponent = null;
        }
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param == null) {
            return;
        }
        // Only parameters of type 19 are handled; anything else is ignored.
        if (param.getType() == 19) {
            Object value = param.getValue();
            if (value instanceof String) {
                String url = value.toString();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                browser.loadCustomerUrl(url);
                // A bare URL sets CUNRU_SELECTED, which getTitleStruct renders as a hidden title
                // bar.
                titleMode = CommonBrowserLayout.CUNRU_SELECTED;
            } else if (value instanceof BrowserEntity) {
                // Passing false means an entity without a url changes nothing.
                applyEntity((BrowserEntity) value, false);
            }
        }
    }

    /**
     * Applies the settings of the entity; unless {@code load} is true, an entity without url is ignored.
     */
    protected void applyEntity(BrowserEntity entity, boolean load) {
        if (entity == null) {
            return;
        }
        if (TextUtils.isEmpty(entity.url) && !load) {
            return;
        }
        // Disables the web cache for this page only when the entity asks for it.
        if (entity.cacheDisabled) {
            browser.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (null != entity.fontZoom && entity.fontZoom.trim().equals(FONTZOOM_NO)) {
            isFontZoom = false;
            browser.setFontSize(1);
        }
        if (entity.titleValue != -1) {
            fontSize = entity.titleValue;
        }
        // Swaps the light-theme marker in the user agent for the current one, for example
        // "hxtheme/0" becomes "hxtheme/1" when the current theme is 1; an agent without the marker
        // is left unchanged.
        if (entity.themeEnabled) {
            WebSettings settings = browser.getSettings();
            String userAgent = settings.getUserAgentString();
            if (userAgent != null) {
                String light = buildThemeUrlPath(0);
                String currentTheme = buildThemeUrlPath(ThemeManager.getCurrentTheme());
                userAgent = userAgent.replace(light, currentTheme);
                settings.setUserAgentString(userAgent);
            }
            browser.setSuportTheme(true);
            applyBackgroundColors();
        }
        // With load true and no url, settings are applied but nothing is loaded.
        if (!TextUtils.isEmpty(entity.url)) {
            browser.loadCustomerUrl(entity.url);
        }
        // An explicit title wins over titleMode and selects the normal title bar unless hideTitleBar
        // is set. Without a title, any titleMode other than -1 selects DIY.
        if (entity.title != null) {
            setTitle(entity.title);
            titleMode = 0;
        } else if (entity.titleMode != -1) {
            titleMode = CommonBrowserLayout.DIY;
            titleValue = entity.titleMode;
        }
        if (entity.hideTitleBar) {
            titleMode = CommonBrowserLayout.DIY;
        }
        // A null holder keeps any component set earlier.
        if (entity.containerComponent != null) {
            containerComponent = entity.containerComponent;
        }
        if (entity.hardwareAccelerated) {
            Logger.d("CommonBrowserLayout", "isHardwareAccelerated=true");
            // Hardware layers exist only from HONEYCOMB on, so older devices skip the call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
        // Whether cookies are kept by default depends on the BrowserEntity field's initial value.
        if (!entity.keepCookies) {
            browser.removeCookieListener();
        }
    }

    /**
     * For example theme 2 gives "hxtheme/2".
     */
    private String buildThemeUrlPath(int theme) {
        return new StringBuffer().append("hxtheme").append("/").append(theme).toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getDialogTitle() {
        return title;
    }

    public static BrowserEntity createCommonBrowserEnity(String title, String url) {
        BrowserEntity entity = new BrowserEntity();
        entity.title = title;
        entity.url = url;
        return entity;
    }

    public static BrowserEntity createCommonBrowserEnity(String title, String url, String fontZoom) {
        BrowserEntity entity = createCommonBrowserEnity(title, url);
        entity.fontZoom = fontZoom;
        return entity;
    }

    /**
     * 创建不含暂存的webview(entity)
     *
     * @param title
     * @param url
     * @return BrowserEntity
     */
    public static BrowserEntity createNoCacheCommonBrowserEnity(String title, String url) {
        // Besides disabling cache and cookies, this forces fontZoom to "no", so applyEntity also
        // sets font size 1.
        BrowserEntity entity = createCommonBrowserEnity(title, url);
        entity.fontZoom = FONTZOOM_NO;
        entity.cacheDisabled = true;
        entity.keepCookies = false;
        return entity;
    }

    /**
     * 自定义网页标题，网页自定义标题时，title为空，hideTitleBar为标题栏是否显示
     */
    public static BrowserEntity createCommonBrowserEnity(String title, String url, boolean hideTitleBar) {
        // Also forces fontZoom to "no"; a true hideTitleBar overrides an explicit title in
        // applyEntity.
        BrowserEntity entity = createCommonBrowserEnity(title, url);
        entity.fontZoom = FONTZOOM_NO;
        entity.hideTitleBar = hideTitleBar;
        return entity;
    }

    public static BrowserEntity createCommonBrowserEnity(String title, String url, String fontZoom,
                                                         boolean hardwareAccelerated) {
        BrowserEntity entity = createCommonBrowserEnity(title, url);
        entity.fontZoom = fontZoom;
        entity.hardwareAccelerated = hardwareAccelerated;
        return entity;
    }

    /**
     * 自定义网页标题，cookie，网页自定义标题时，title为空
     *
     * @param title
     * @param url
     * @param fontZoom
     * @param hardwareAccelerated
     * @param keepCookies
     * @return
     */
    public static BrowserEntity createCommonBrowserEnity(String title, String url, String fontZoom,
                                                         boolean hardwareAccelerated, boolean keepCookies) {
        BrowserEntity entity = createCommonBrowserEnity(title, url);
        entity.fontZoom = fontZoom;
        entity.hardwareAccelerated = hardwareAccelerated;
        entity.keepCookies = keepCookies;
        return entity;
    }

    /**
     * 自定义网页标题，网页自定义标题时，title为空
     *
     * @param mode  自定义标题的背景
     * @param value 自定义标题的背景的颜色
     * @return
     */
    public static BrowserEntity createCommonBrowserEnity(String url, int mode, int value) {
        // With no title, applyEntity turns a mode other than -1 into DIY and stores mode in
        // titleValue, while value goes to fontSize; mode 3 and value 5 give titleMode DIY,
        // titleValue 3, fontSize 5.
        BrowserEntity entity = new BrowserEntity();
        entity.url = url;
        entity.titleMode = mode;
        entity.titleValue = value;
        return entity;
    }

    public static BrowserEntity createCommonBrowserEnity(String title, String url, ComponentHolder component) {
        BrowserEntity entity = new BrowserEntity();
        entity.title = title;
        entity.url = url;
        entity.containerComponent = component;
        return entity;
    }

    /**
     * For DIY the refresh listener is cleared so later refreshTitleBar calls from the browser do
     * not bring the normal bar back; both titleValue branches hide the bar. The final branch hides
     * it without clearing the listener.
     */
    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct;
        if (titleMode == 0) {
            titleStruct = createNormalTitleStruct();
        } else if (titleMode == CommonBrowserLayout.DIY) {
            titleStruct = new TitleStruct();
            browser.setRefreshTitleBarListener(null);
            if (titleValue != -1) {
                titleStruct.setTitleBarVisible(false);
            } else {
                titleStruct.setTitleBarVisible(false);
            }
        } else {
            titleStruct = new TitleStruct();
            titleStruct.setTitleBarVisible(false);
        }
        return titleStruct;
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    /**
     * Clears browser, so later calls that null-check it, including a pending reload, do nothing.
     */
    @Override
    public void onComponentContainerRemove() {
        if (browser != null) {
            browser.removeAllListener();
        }
        browser = null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void updateCustomUrlView(String customUrl) {
        this.customUrl = customUrl;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onPageStart() {

    }

    public int OnNotifyProcess(String textValue) {
        return 0;
    }

    /**
     * The cast requires the middle view to carry LinearLayout.LayoutParams; width is switched to
     * wrap content so a long title can scroll as a marquee, with repeat limit -1 meaning it
     * repeats indefinitely.
     */
    public TitleStruct createNormalTitleStruct() {
        TitleStruct struct = new TitleStruct();
        TextView v = (TextView) TitleBarViews.createMiddleTitleView(getContext(), getTitle());
        LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) v.getLayoutParams();
        lpTitle.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(lpTitle);
        v.setGravity(Gravity.CENTER);
        v.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        v.setMarqueeRepeatLimit(-1);
        v.setSingleLine(true);
        struct.setMiddleView(v);
        // Left and right views come from the browser when it offers them; the browser's click
        // listener is attached to the right view.
        if (browser != null) {
            View browserLeftView = browser.getTitleBarLeft();
            if (browserLeftView != null) {
                struct.setLeftView(browserLeftView);
            }
            View browserRightView = browser.getTitleBarRight();
            if (browserRightView != null) {
                struct.setRightView(browserRightView);
                if (browser.getRightViewOnClickListener() != null) {
                    browserRightView.setOnClickListener(browser.getRightViewOnClickListener());
                }
            }
        }
        // Focus is requested again after the title views are built.
        requestFocus();
        return struct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void refreshTitleBar() {
        // Called by the browser through RefreshTitleBarListener and rebuilds only the normal title
        // struct under titleBarName.
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getTitleBar() != null) {
            uiManager.getTitleBar().setTitleBarStruct(createNormalTitleStruct(), titleBarName);
        }
    }

    @Override
    public void onAuthSuccess(boolean success) {
        // A failed auth leaves the page as it is.
        if (success) {
            reloadBrowser();
        }
    }

    private void reloadBrowser() {
        // Posted to this view's queue, so browser is checked again when the runnable runs.
        post(new Runnable() {

            @Override
            public void run() {
                if (browser == null) {
                    return;
                }
                browser.reload();
            }
        });
    }

    @Override
    public void callback(CallbackResult result) {
        if (null != result) {
            String property = result.text;
            // result.text must be non-null, because switching on a null String throws
            // NullPointerException; texts other than "setBrowserField" are ignored.
            switch (property) {
                case "setBrowserField":
                    setBrowserField(result);
                    break;
                default:
                    break;
            }
        }
    }
}
