/*
 * Runs a custom on-screen keyboard inside a dialog window, acting like an input-method service for
 * views in the app's own windows. The constructor creates the dialog, inflates its layout and runs
 * the onCreateLayout hook once. attachTo binds a target view by building an EditorInfo and an
 * InputConnection and passing them to startInput. showKeyboard and performShow work out the
 * fullscreen state, the input area and the side, header and bottom panels, call the start-input
 * hooks and show the dialog. hideKeyboard finishes composing, dismisses the dialog and notifies
 * the listener. Shared flags such as editorBound, inputViewShown, inputStarted and
 * fullscreenRequested decide which of these steps run.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.inputmethodservice.ExtractEditText;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.plat.android.R;

/**
 * Subclasses extend this class. The public no-op methods and the create methods that return null
 * are the points where a subclass plugs in its own views and reacts to input.
 */
public class SoftKeyboardController {

    /**
     * Passed to each create*Area hook and compared with fixed values in the set*Visibility
     * methods. reloadAreas compares a new type against it but does not assign it.
     */
    protected int keyboardType; // 记录当前键盘的类型

    static int inputMethodTheme=android.R.style.Theme_DeviceDefault_InputMethod;

    static {
        // The static block always replaces the field initializer. API 14 and above get the
        // DeviceDefault input-method theme, and older releases get Theme_InputMethod.
        if (Build.VERSION.SDK_INT >= 14) {
            inputMethodTheme = android.R.style.Theme_DeviceDefault_InputMethod;
        } else {
            inputMethodTheme = android.R.style.Theme_InputMethod;
        }
    }

    /**
     * Set by attachTo. createInputConnection wraps it only when it is a TextView, so any other
     * view gets no connection.
     */
    View targetView;

    Context context;

    /**
     * Makes onCreateLayout run once per inflated layout. findViews resets it to false, so a
     * freshly inflated layout gets the hook again.
     */
    boolean initialized;

    LayoutInflater inflater;

    /**
     * Read by index, not by name. Index 2 gives the fullscreen background in updateFullscreen, and
     * indexes 0 and 1 give the show and hide animations in updateVisibility.
     */
    TypedArray styledAttributes;
    
    /**
     * The window that hosts every keyboard view. performShow shows it, and hideKeyboard and
     * destroy dismiss it, each inside a try/catch.
     */
    KeyboardDialog dialog;
    
    View rootView;

    /**
     * True if this input method is in fullscreen mode.
     */
    boolean fullscreenActive;

    /**
     * The wrapper view around the input-method's views that added to the dialog
     */
    ViewGroup fullscreenArea;

    /**
     * True once the fullscreen state has been applied.
     */
    boolean fullscreenInitialized;

    /**
     * This is the view showing the target's edit text in fullscreen mode.
     */
    FrameLayout extractArea;

    /**
     * Holds the view returned by createInputView, which performShow installs through
     * setCandidatesView. The keyboard body therefore lives here.
     */
    FrameLayout candidatesArea;

    /**
     * This is the view showing the target's extracted text when running in
     * fullscreen mode.
     */
    View extractView;

    /**
     * The editable text view that goes inside of {@link #extractView} when in
     * fullscreen mode.
     */
    ExtractEditText extractEditText;

    boolean extractAreaHidden;

    /**
     * The view placed in {@link #inputArea}.
     */
    View inputAreaView;

    /**
     * The layout containing the input areas; its height follows {@link #keyboardHeight}.
     */
    LinearLayout inputAreaLayout;

    /**
     * Holds the view from createInputAreaView. It is visible only while inputAreaShown is true.
     */
    LinearLayout inputArea;

    /**
     * The side, header and bottom containers are hidden by findViews. Only updateInputArea,
     * through the set*Visibility methods, makes them visible, and only for certain keyboardType
     * values.
     */
    LinearLayout inputAreaRight;
    
    LinearLayout inputAreaLeft;
    
    LinearLayout headArea;

    LinearLayout bottomLayout;

    //布局控制线
    View inputHeadline;
    /**
     * Each divider line is shown and hidden together with the panel next to it. applyDividerColors
     * gives all of them their theme color.
     */
    View inputLeftLine;
    View inputRightLine;
    View headerHeadline;

    /**
     * Cached panel views. updateInputArea creates one only when it is null, and reloadAreas also
     * recreates it when the keyboard type differs.
     */
    View rightAreaView;
    View leftAreaView;
    View headerAreaView;
    View bottomAreaView;

    boolean fullscreenPending;

    /**
     * Changed only in updateInputArea, and only while the keyboard is visible. isInputAreaShown
     * also requires inputViewShown.
     */
    boolean inputAreaShown;

    /**
     * Current visibility of {@link #candidatesArea}.
     */
    int candidatesVisibility;

    /**
     * This is the last extracted text fetched from the input connection.
     */
    ExtractedText extractedText;

    /**
     * Keeps track of the token to use with
     * {@link InputConnection#getExtractedText} to avoid processing old text
     * changes.
     */
    int extractToken;

    CompletionInfo[] completions;

    /**
     * This is the last information we received about the current editor.
     */
    EditorInfo editorInfo;

    /**
     * This is set while an editor is bound through startInput().
     */
    boolean editorBound;

    /**
     * This is true if we have called onStartNormalInput() for normal (non-fullscreen)
     * mode.
     */
    boolean inputStartedNonFullscreen;

    /**
     * This is true if we have called onStartFullscreenInput() for fullscreen mode.
     */
    boolean inputStarted;

    /**
     * Currently attached to the window?
     */
    boolean viewAttached;

    /**
     * Currently showing the dialog?
     */
    boolean dialogShowing;

    /**
     * Currently showing the input view?
     */
    boolean inputViewShown;

    /**
     * The value of {@link #fullscreenRequested} when the window layout was last updated.
     */
    boolean lastFullscreenRequested;

    /**
     * Set if the user has requested the fullscreen size for the device
     */
    boolean fullscreenRequested;

    /**
     * Applied only when it is positive. At 0 the inflated heights of inputAreaLayout and the side
     * panels stay unchanged.
     */
    protected int keyboardHeight;

    /**
     * Guards against reentry. showKeyboard ignores a call made while a previous show is still
     * inside performShow.
     */
    boolean showInProgress;

    /**
     * Decides whether updateVisibility animates fullscreenArea. showKeyboard sets it from the
     * earlier visible state, and hideKeyboard clears it.
     */
    boolean animationsEnabled;

    /**
     * Replaced on every showKeyboard call. A quiet show stores null, which stops shown and hidden
     * events from reaching an earlier listener.
     */
    private SoftKeyboard.ViewLifecycleListener callback = null;

    /**
     * Builds the dialog and layout right away, so the context must be non-null and able to inflate
     * views and obtain styled attributes.
     */
    public SoftKeyboardController(Context context, int type) {
    	this.context = context;
    	this.keyboardType = type;
    	initialize();
    }

    /**
     * The order matters. createDialog inflates fresh views and findViews resets initialized, so
     * ensureLayout then runs onCreateLayout on those new views.
     */
    public void initialize() {
    	createDialog();
    	ensureLayout();
    }

    public Context getContext() {
        return context;
    }

    public boolean isHardKeyboardAvailable() {
        // Returns false after destroy has cleared the context.
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            return config.keyboard == Configuration.KEYBOARD_NOKEYS
                    || config.keyboard == Configuration.KEYBOARD_QWERTY
                    || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
        }

        return false;
    }

    /**
     * Copies package name, view id and, for a TextView, the IME options, action id and action
     * label into a fresh EditorInfo before binding.
     */
    public void attachTo(View targetView) {
    	this.targetView = targetView;
    	
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = targetView.getContext().getPackageName();
        editorInfo.fieldId = targetView.getId();

        if (targetView instanceof TextView) {
        	TextView textView = (TextView) targetView;
			editorInfo.imeOptions = textView.getImeOptions();
            editorInfo.actionId = textView.getImeActionId();
            editorInfo.actionLabel = textView.getImeActionLabel();	        
        }
        
        // Clears the cached connection so that createInputConnection builds one for this new
        // target and does not return the connection of the previous view.
        inputConnection = null;
        // restarting is true, so startInput skips resetInput. Start flags set during an earlier
        // binding stay in place across the switch.
        startInput(createInputConnection(), editorInfo, true);
        
        // API 14 以下将输入类型置为 TYPE_NULL，以屏蔽系统输入法
        if (targetView instanceof EditText) {
		    if (Build.VERSION.SDK_INT < 14) {
			    EditText editText = (EditText) targetView;
			    editText.setRawInputType(0);
		    }
        }
    }

    /**
     * The theme is set on the context before the inflater and dialog are created, so the inflated
     * views resolve their attributes against the input-method theme.
     */
    public void createDialog() {
        context.setTheme(inputMethodTheme);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new KeyboardDialog(context, inputMethodTheme);        
        // findViews needs both the inflater and the dialog, so it must come after them.
        findViews();
        // Full width and content height is the non-fullscreen window size. updateWindowLayout
        // switches it to MATCH_PARENT in fullscreen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void ensureLayout() {
        if (!initialized) {
            initialized = true;
            onCreateLayout();
        }
    }

    /**
     * Resets the layout and fullscreen flags, looks up every container in a freshly inflated
     * layout, and hides all optional areas. Later updateFullscreen and updateInputArea calls
     * decide what becomes visible.
     */
    void findViews(){
		initialized = false;
        viewAttached = false;
		fullscreenRequested = false;
		fullscreenPending = false;

        // The array is kept for the life of the controller. Later reads use fixed indexes into it.
        styledAttributes = context.obtainStyledAttributes(LibResources.ShapeAttrs.LJ_InputMethodService);

        // Inflated with no parent. setContentView then attaches it to the dialog and supplies its
        // layout params.
        rootView=inflater.inflate(R.layout.lj_input_method, null);
        dialog.setContentView(rootView);
        
        fullscreenArea = (ViewGroup)rootView.findViewById(R.id.fullscreenArea);
        extractAreaHidden = false;
        extractArea = (FrameLayout)rootView.findViewById(android.R.id.extractArea);
        extractView = null;
        extractEditText = null;
        extractAccessories = null;
        extractAction = null;
        // With this false, the next updateFullscreen runs its full block even if fullscreenActive
        // has not changed.
        fullscreenInitialized = false;

        candidatesArea = (FrameLayout)rootView.findViewById(android.R.id.candidatesArea);
        inputAreaLayout = (LinearLayout)rootView.findViewById(R.id.inputAreaLayout);
        inputArea = (LinearLayout)rootView.findViewById(android.R.id.inputArea);
        inputAreaRight= (LinearLayout)rootView.findViewById(R.id.inputAreaRight);
        inputAreaLeft = (LinearLayout)rootView.findViewById(R.id.inputAreaLeft);
        headArea = (LinearLayout)rootView.findViewById(R.id.headview);
        bottomLayout = (LinearLayout)rootView.findViewById(R.id.bottomLayout);
        inputHeadline = rootView.findViewById(R.id.input_headline);
        inputLeftLine = rootView.findViewById(R.id.input_leftline);
        inputRightLine = rootView.findViewById(R.id.input_rightline);
        headerHeadline = rootView.findViewById(R.id.header_headline);
        inputAreaView = null;
        inputAreaShown = false;

        extractArea.setVisibility(View.GONE);
    	candidatesVisibility = getCandidatesVisibility();
        candidatesArea.setVisibility(candidatesVisibility);
        inputArea.setVisibility(View.GONE);
        //默认控制隐藏
        inputAreaRight.setVisibility(View.GONE);
        inputRightLine.setVisibility(View.GONE);
        inputAreaLeft.setVisibility(View.GONE);
        inputLeftLine.setVisibility(View.GONE);
        headArea.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
	}

    /**
     * Errors from dismiss are printed so teardown can continue. Because context is cleared,
     * isLandscape returns false afterwards, and showKeyboardFor will adopt a new context.
     */
    public void destroy() {
        if (dialogShowing) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        inputViewShown = false;
        context = null;
    }

    public LayoutInflater getInflater() {
		return inflater;
	}

    /**
     * Reads the default display's current metrics, so the width in pixels follows the present
     * orientation.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    InputConnection inputConnection;

    /**
     * Returns the cached connection when there is one. Otherwise it builds a
     * TextViewInputConnection for a TextView target, or returns null for any other view. The new
     * connection is stored only when startInput receives it.
     */
    public InputConnection createInputConnection() {
    	if (inputConnection != null) {
    		return inputConnection;
    	}
    	
        View targetView = this.targetView;
        TextViewInputConnection inputConnection = null;
		if (targetView instanceof TextView) {
			TextView textView = (TextView) targetView;

	        EditorInfo editorInfo = new EditorInfo();
	        editorInfo.packageName = textView.getContext().getPackageName();
	        editorInfo.fieldId = textView.getId();

			editorInfo.imeOptions = textView.getImeOptions();
            editorInfo.actionId = textView.getImeActionId();
            editorInfo.actionLabel = textView.getImeActionLabel();

            textView.setRawInputType(0x00080000);
            // The local variable shadows the field, so the field keeps whatever value it had
            // before this call.
            inputConnection = new TextViewInputConnection(textView);
	    }

		return inputConnection;
    }

    public boolean isEditorBound(){
		return editorBound;
	}

    public EditorInfo getEditorInfo() {
		return editorInfo;
	}

    public View getTargetView() {
        return targetView;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    /**
     * Fullscreen takes effect only when it is requested and the device is in landscape. For
     * example, a request made in portrait leaves isFullscreenActive false. If fullscreen was
     * already inactive and initialized, the state block is skipped, but the changed request still
     * resizes the window and updates lastFullscreenRequested.
     */
    public void updateFullscreen() {
    	boolean isFullscreenActive = fullscreenRequested && isLandscape();
    	boolean requestedChanged = lastFullscreenRequested != fullscreenRequested;
    	if (fullscreenActive != isFullscreenActive || !fullscreenInitialized) {
    		fullscreenActive = isFullscreenActive;

            // Tells the editor's connection about the new mode. Nothing is reported when the
            // target is not a TextView.
            InputConnection ic = createInputConnection();
	    	if (ic != null) {
	    		ic.reportFullscreenMode(fullscreenActive);
	    	}

	        fullscreenInitialized = true;
	        ensureLayout();

	        // The cast requires fullscreenArea's parent to be a LinearLayout. Weight only has
	        // meaning under that parent.
	        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)fullscreenArea.getLayoutParams();
	        if (fullscreenActive) {
	            // 全屏模式下，从样式属性中加载 fullscreenArea 的背景
	            fullscreenArea.setBackgroundDrawable(styledAttributes.getDrawable(2));

                // Height 0 with weight 1 makes the area fill the space its siblings leave, so the
                // extract editor takes the rest of the screen.
                layoutParams.height = 0;
	        	layoutParams.weight = 1;
	        } else {
	        	fullscreenArea.setBackgroundDrawable(null);
	        	layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        	layoutParams.weight = 0;
	        }
	        ((ViewGroup)fullscreenArea.getParent()).updateViewLayout(fullscreenArea, layoutParams);

	        if (fullscreenActive) {
	            // Place the extract edit text in the fullscreen area.
	        	if (extractView == null) {
                    View v = createExtractView();
                    if (v != null) {
                        setExtractView(v);
                    }
	        	}
	            updateExtractedText(false);
	        }

	        updateVisibility();
            // Forces a window resize whenever the mode block ran, even if the request itself did
            // not change.
            requestedChanged = true;
        }

	    if (requestedChanged) {
	    	updateWindowLayout(dialog.getWindow(), fullscreenActive, !fullscreenRequested);
	    	lastFullscreenRequested = fullscreenRequested;
	    }
    }

    /**
     * Sizes dialog.getWindow() directly. The window argument and nonFullscreenEditable have no
     * effect on the result.
     */
    public void updateWindowLayout(Window window, boolean fullscreenActive, boolean nonFullscreenEditable){

    	if (fullscreenActive) {
    		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	}
        else {
    		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
    	}
    }

    public boolean isFullscreenActive() {
        return fullscreenActive;
    }

    public boolean isLandscape() {
    	if (context != null) {
            return context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
    	}
    	return false;
    }

    public void setExtractAreaHidden(boolean hidden){
    	if (extractAreaHidden == hidden) {
    		extractAreaHidden = !hidden;
    		updateVisibility();
    	}
    }

    /**
     * True only in fullscreen with the extract area not hidden. updateExtractAction returns early
     * unless this holds.
     */
    public boolean isExtractShown(){
        return fullscreenActive && !extractAreaHidden;
    }

    /**
     * Outside fullscreen the area stays VISIBLE and the extract area is GONE. In fullscreen a
     * hidden extract area makes fullscreenArea INVISIBLE, so it keeps its space.
     */
    void updateVisibility() {
    	int visibility = View.VISIBLE;
        if (isFullscreenActive()) {
            visibility = extractAreaHidden ? View.INVISIBLE : View.VISIBLE;
            extractArea.setVisibility(View.VISIBLE);
        } else {
            extractArea.setVisibility(View.GONE);
        }

        updateCandidatesVisibility(candidatesVisibility == View.VISIBLE);

        // Animates only when a change in visibility actually happens. Attribute index 0 is used
        // when showing and index 1 when hiding. A resource id of 0 means no animation is set, so
        // none plays.
        if (animationsEnabled) {
            if (fullscreenArea.getVisibility() != visibility) {
                int animResource = styledAttributes.getResourceId(visibility == View.VISIBLE
                        ?  0
                        :  1, 0);
                if (animResource != 0) {
                    fullscreenArea.startAnimation(AnimationUtils.loadAnimation(context, animResource));
                }
            }
        }

        fullscreenArea.setVisibility(visibility);
    }

    public void updateInputArea() {
    	boolean newInputAreaShown;

        // The input area is wanted only while fullscreen is requested and isHardKeyboardAvailable
        // returns true.
        newInputAreaShown = fullscreenRequested && isHardKeyboardAvailable();
    	if (inputAreaShown != newInputAreaShown) {
			// While the keyboard is hidden nothing changes, so inputAreaShown keeps its old value
			// until a show calls this method again.
			if (inputViewShown){//已经显示
                inputAreaShown = newInputAreaShown;
                inputArea.setVisibility(inputAreaShown ? View.VISIBLE : View.GONE);
                // The panels are built and placed only the first time a non-null input-area view
                // is created. The base createInputAreaView returns null, so without an override
                // only inputArea's visibility changes. Later toggles do not update the panel
                // visibility.
                if (inputAreaView == null) {
                    ensureLayout();
                    View v = this.createInputAreaView();
                    if (v != null) {
                    	setInputAreaView(v);
                        // The height is applied before the panels are added, so the side
                        // containers already have keyboardHeight when they are filled.
                        applyKeyboardHeight();
                            if(rightAreaView == null) {
                                rightAreaView = createRightArea(keyboardType);
                            }
                            if(null != rightAreaView) {
                                applyRightAreaTheme((ViewGroup)rightAreaView);
                                setRightAreaView(rightAreaView);
                                setRightAreaVisibility(newInputAreaShown);
                            }

                            if(leftAreaView == null) {
                                leftAreaView = createLeftArea(keyboardType);
                            }
                            if(null != leftAreaView) {
                                applyLeftAreaTheme((ViewGroup)leftAreaView);
                                setLeftAreaView(leftAreaView);
                                setLeftAreaVisibility(newInputAreaShown);
                            }
                            if(headerAreaView == null) {
                                headerAreaView = createHeaderArea(keyboardType);
                            }
                            if(null != headerAreaView) {
                                applyHeaderAreaTheme((ViewGroup)headerAreaView);
                                setHeaderAreaView(headerAreaView);
                                setHeaderAreaVisibility(newInputAreaShown);
                            }
                            if(bottomAreaView == null) {
                                bottomAreaView = createBottomArea(keyboardType);
                            }
                            if(null != bottomAreaView){
                                applyBottomAreaTheme((ViewGroup)bottomAreaView);
                                setBottomAreaView(bottomAreaView);
                                setBottomAreaVisibility(newInputAreaShown);
                            }

                    }
                }
            }
    	}
    }

    /**
     * Rebuilds each panel when it is missing or when type differs from keyboardType, then
     * re-themes it and places it again. Visibility is left as it is, and keyboardType keeps its
     * value.
     */
    public void reloadAreas(int type) {
        if(rightAreaView == null || keyboardType!=type) {
            rightAreaView = createRightArea(type);
        }
        if(null != rightAreaView) {
            applyRightAreaTheme((ViewGroup)rightAreaView);
            setRightAreaView(rightAreaView);
        }

        if(leftAreaView == null || keyboardType!=type) {
            leftAreaView = createLeftArea(type);
        }
        if(null != leftAreaView) {
            applyLeftAreaTheme((ViewGroup)leftAreaView);
            setLeftAreaView(leftAreaView);
        }

        if(headerAreaView == null || keyboardType!=type) {
            headerAreaView = createHeaderArea(type);
        }
        if(null != headerAreaView) {
            applyHeaderAreaTheme((ViewGroup)headerAreaView);
            setHeaderAreaView(headerAreaView);
        }
        if(bottomAreaView==null || keyboardType!=type){
            bottomAreaView = createBottomArea(type);
        }
        if(null!=bottomAreaView){
            applyBottomAreaTheme((ViewGroup)bottomAreaView);
            setBottomAreaView(bottomAreaView);
        }
    }

    /**
     * Gives inputAreaLayout and both side containers the same pixel height. For example, a
     * keyboardHeight of 600 sets all three to 600, creating MATCH_PARENT-width params where a view
     * has none.
     */
    public void applyKeyboardHeight() {
        if (keyboardHeight > 0) {
            ViewGroup.LayoutParams lp = inputAreaLayout.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            } else {
                lp.height = keyboardHeight;
            }
            inputAreaLayout.setLayoutParams(lp);

            ViewGroup.LayoutParams lp2 = inputAreaLeft.getLayoutParams();
            if (lp2 == null) {
                lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            } else {
                lp2.height = keyboardHeight;
            }
            inputAreaLeft.setLayoutParams(lp2);
            ViewGroup.LayoutParams lp3 = inputAreaRight.getLayoutParams();
            if (lp3 == null) {
                lp3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            } else {
                lp3.height = keyboardHeight;
            }
            inputAreaRight.setLayoutParams(lp3);
        }
    }

    public void setRightAreaVisibility(boolean newInputAreaShown) {
        if (inputAreaRight != null) {
            // The right panel and its divider show only when the area is shown and keyboardType is
            // one of the listed values. Any other type hides both.
            if (newInputAreaShown && (keyboardType == 7 || keyboardType == 8 || keyboardType == 10
                    || keyboardType == 11 || keyboardType == 12 || keyboardType == 13
                    || keyboardType == 15 || keyboardType == 14)) {
                inputAreaRight.setVisibility(View.VISIBLE);
                inputRightLine.setVisibility(View.VISIBLE);
            } else {
                inputAreaRight.setVisibility(View.GONE);
                inputRightLine.setVisibility(View.GONE);
            }
        }
    }

    public void setHeaderAreaVisibility(boolean newInputAreaShown) {
        if(headArea!=null){
            // The header and its divider line show only for types 14 and 15.
            if(newInputAreaShown && (keyboardType == 15 || keyboardType == 14)){
                headerHeadline.setVisibility(View.VISIBLE);
                headArea.setVisibility(View.VISIBLE);

            }else{
                headerHeadline.setVisibility(View.GONE);
                headArea.setVisibility(View.GONE);
            }
        }
    }

    public void applyDividerColors() {
        if (inputHeadline != null) {
            inputHeadline.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_dividerline_color));
        }
        if (inputLeftLine != null) {
            inputLeftLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_dividerline_color));
        }
        if (inputRightLine != null) {
            inputRightLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_dividerline_color));
        }
        if (headerHeadline != null) {
            headerHeadline.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_dividerline_color));
        }
    }

    /**
     * Sets the header background, then styles the delete and IME-action buttons if the view
     * contains them. A container that can theme itself finishes the job; any other view gets the
     * background color set again.
     */
    protected void applyRightAreaTheme(ViewGroup areaView) {
        if (areaView == null) {
            return;
        }

        areaView.setBackgroundColor(ThemeManager.getColor( getContext(), R.color.lj_key_board_headerview_color));

        ImageButton delBtn = (ImageButton) areaView.findViewById(R.id.keyboard_key_del);
        Button imeButton = (Button) areaView.findViewById(R.id.keyboard_key_imeaction);
        int textColor = ThemeManager.getColor(getContext(), R.color.lj_key_label_textcolor);
        int bgResId = ThemeManager.getDrawableRes(getContext(), R.drawable.lj_key_image_bg);

        if (delBtn != null) {
            delBtn.setBackgroundResource(bgResId);
            delBtn.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_keyboard_delete));
        }

        if (imeButton != null) {
            imeButton.setTextColor(textColor);
            imeButton.setBackgroundResource(bgResId);
        }

        if (areaView instanceof KeyboardRightAreaComponentContainer) {
            ((KeyboardRightAreaComponentContainer) areaView).onInitTheme();
        } else {
            areaView.setBackgroundColor(ThemeManager.getColor( getContext(), R.color.lj_key_board_headerview_color));
        }
    }

    public void setLeftAreaVisibility(boolean newInputAreaShown) {
        if (inputAreaLeft != null) {
            // The left panel shows only for types 10 and 12.
            if (newInputAreaShown && (keyboardType == 10 || keyboardType == 12)){
                inputAreaLeft.setVisibility(View.VISIBLE);
                inputLeftLine.setVisibility(View.VISIBLE);
            }else {
                inputAreaLeft.setVisibility(View.GONE);
                inputLeftLine.setVisibility(View.GONE);
            }
        }
    }

    public void setBottomAreaVisibility(boolean newInputAreaShown){
        if(bottomLayout!=null){
            // The bottom layout shows only for types 10 and 11. It has no divider line of its own.
            if(newInputAreaShown && (keyboardType == 10 || keyboardType == 11)){
                bottomLayout.setVisibility(View.VISIBLE);
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void applyLeftAreaTheme(ViewGroup areaView) {
        if (areaView == null) {
            return;
        }

        // A container that can theme itself does so. Any other view just gets the header
        // background color.
        if (areaView instanceof KeyboardLeftAreaComponentContainer) {
            ((KeyboardLeftAreaComponentContainer) areaView).onInitTheme();
        } else {
            areaView.setBackgroundColor(ThemeManager.getColor( getContext(), R.color.lj_key_board_headerview_color));
        }
    }

    protected void applyBottomAreaTheme(ViewGroup areaView) {
        if (areaView == null) {
            return;
        }

        if (areaView instanceof KeyboardBottomAreaComponentContainer) {
            ((KeyboardBottomAreaComponentContainer) areaView).onInitTheme();
        } else {
            areaView.setBackgroundColor(ThemeManager.getColor( getContext(), R.color.lj_key_board_headerview_color));
        }
    }

    protected void applyHeaderAreaTheme(ViewGroup areaView) {
        if (areaView == null) {
            return;
        }
        if(areaView instanceof KeyboardHeaderAreaComponentContainer){
            ((KeyboardHeaderAreaComponentContainer)areaView).onInitTheme();
        }else{
            areaView.setBackgroundColor(ThemeManager.getColor( getContext(), R.color.lj_key_board_headerview_color));
        }
    }

    public  boolean isInputAreaShown(){
        return inputAreaShown && inputViewShown;
    }

	/**
	 * Updates the candidates area first. A show or hide happens only when fullscreen is not
	 * requested and the visibility actually changes. A show made here passes a null listener.
	 */
	public void setInputVisible(boolean visible) {
		updateCandidatesVisibility(visible);
        if(!fullscreenRequested) {
        	if (inputViewShown != visible) {
        		if (visible) {
        			showKeyboardQuietly(false);
        		} else {
        			hideKeyboard();
        		}
        	}
        }
	}
	
	/**
	 * Writes to the view only when the computed visibility differs from the one recorded, so
	 * candidatesVisibility always matches the view.
	 */
	void updateCandidatesVisibility(boolean shown){
		int vis = shown ? View.VISIBLE : getCandidatesVisibility();

		if (candidatesVisibility != vis) {
			candidatesArea.setVisibility(vis);
			candidatesVisibility = vis;
		}
	}

    public int getCandidatesVisibility(){
        return isExtractShown() ? View.GONE : View.GONE;
    }

    /**
     * -------------------接口给子类实现----------------------
     */
    public void onCreateLayout() {
    }

    /**
     * Runs each time startInput binds an editor, after editorInfo and inputConnection have been
     * updated.
     */
    public void onBeginInput(EditorInfo attribute, boolean restarting) {
    }

    /**
     * The two start hooks run at most once each until hideKeyboard or resetInput clears their
     * flags.
     */
    public void onStartFullscreenInput(EditorInfo attribute, boolean restarting) {
    }

    public void onStartNormalInput(EditorInfo attribute, boolean restarting) {
    }

	/**
	 * Whatever this returns goes into candidatesArea each time performShow attaches the dialog
	 * views.
	 */
	public View createInputView() {
		return null;
	}

	public void setExtractView(View view) {
		// Replaces any earlier extract view. The view fills the extract area in both directions.
		extractArea.removeAllViews();

		extractArea.addView(view,
	            new FrameLayout.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.MATCH_PARENT));

		extractView = view;
		if (view != null) {
		    extractEditText = (ExtractEditText) view.findViewById(R.id.inputExtractEditText);
		    extractAction = (Button) view.findViewById(R.id.inputExtractAction);
		    // Accessories are looked up only when an action button exists. Without one they stay
		    // null, and updateExtractAction returns early.
		    if (extractAction != null) {
		        extractAccessories = (ViewGroup) view.findViewById(R.id.inputExtractAccessories);
		    }
		    updateExtractedText(false);
		} else {
		    extractEditText = null;
		    extractAccessories = null;
		    extractAction = null;
		}
	}

	/**
	 * The candidates view is added with content height, so the keyboard's own layout sets the
	 * height of this area.
	 */
	public void setCandidatesView(View view) {
		candidatesArea.removeAllViews();

		candidatesArea.addView(view,
	            new FrameLayout.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setInputAreaView(View view){
		inputArea.removeAllViews();

		inputArea.addView(view,
	            new LinearLayout.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
		// Recording the view stops updateInputArea from building another input area and its
		// panels.
		inputAreaView = view;
	}

    public void setRightAreaView(View view) {
        inputAreaRight.removeAllViews();
        inputAreaRight.addView(view,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLeftAreaView(View view) {
        inputAreaLeft.removeAllViews();
        inputAreaLeft.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBottomAreaView(View view){
        bottomLayout.removeAllViews();
        bottomLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.lj_dimen_50dp)));
    }

    public void setHeaderAreaView(View view){
        headArea.removeAllViews();
        headArea.addView(view,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.lj_dimen_40dp)));
    }

    // -----------供子类重写的方法-----------

    public View createInputAreaView(){
		return null;
	}

	public View createExtractView(){
		// The layout must contain inputExtractEditText as an ExtractEditText, or
		// updateExtractedText does nothing.
		return inflater.inflate(R.layout.lj_input_method_extract_view, null);
	}

    public View createRightArea(int keyboardType){return null;}
    public View createLeftArea(int keyboardType){return null;}
    public View createBottomArea(int keyboardType){return null;}
    public View createHeaderArea(int keyboardType){return null;}

    public void finishFullscreenInput(boolean finishComp){
        // Passing false commits any composing text through the current connection. resetInput
        // passes true and commits it itself only when an editor is bound.
        if(!finishComp){
            InputConnection ic = createInputConnection();
            if(ic!=null){
                ic.finishComposingText();
            }
        }
    }

    public void finishNonFullscreenInput(boolean finishComp){
        if(!finishComp){
            InputConnection ic = createInputConnection();
            if(ic!=null){
                ic.finishComposingText();
            }
        }
    }

    public void showKeyboardFor(boolean fullscreen, Context ctt, SoftKeyboard.ViewLifecycleListener callback) {
    	// Adopts the given context only when none is held, for example after destroy.
    	if (context == null) {
    		context = ctt;
    	}
    	showKeyboard(fullscreen, callback);
	}

    public void showKeyboard(boolean fullscreen, SoftKeyboard.ViewLifecycleListener callback) {
        this.callback = callback;

        Context context = this.context;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Skips the call while a show is running or the screen is off. animationsEnabled is true
        // only if the keyboard was already visible, so a first show does not animate. The finally
        // block resets both flags even if performShow throws.
        if (!showInProgress && pm.isScreenOn()) {
            try {
                animationsEnabled = this.inputViewShown;
                showInProgress = true;
                performShow(fullscreen);
            } finally {
                showInProgress = false;
                animationsEnabled = true;
            }
        }
    }

    public void showKeyboardQuietly(boolean fullscreen) {
        showKeyboard(fullscreen, null);
    }

    void performShow(boolean fullscreen) {
        boolean doShowInput = false;
        boolean wasVisible = inputViewShown;
        inputViewShown = true;

        // Switch to fullscreen if it was requested for a bound editor and
        // fullscreen is not already requested.
        if (!fullscreenRequested && editorBound && fullscreen) {
        	doShowInput = fullscreenRequested = true;
        }

        ensureLayout();
        updateFullscreen();
        updateInputArea();
        // hideKeyboard does not clear dialogShowing or viewAttached. createInputView therefore
        // runs on the first show after each layout inflation, not on every show.
        if (!dialogShowing || !viewAttached) {

        	dialogShowing = true;
            viewAttached = true;
    		ensureLayout();

    		View v = createInputView();
            if (v != null) {
                setCandidatesView(v);
            }
        }

        // Calls the start hook that fits the requested mode, once per hide and show cycle.
        if (fullscreenRequested) {
        	if (!inputStarted) {
        		inputStarted = true;
        		onStartFullscreenInput(editorInfo, false);
        	}
        } else {
        	if (!inputStartedNonFullscreen) {
        		inputStartedNonFullscreen = true;
        		onStartNormalInput(editorInfo, false);
        	}
        }

        if (doShowInput) {
            updateExtractedText(false);
        }

        // Acts only when going from hidden to shown. The listener is told before the dialog
        // appears. The dialog is shown only for an Activity context that is not finishing, and on
        // API 17 and above not destroyed. Errors from show are printed.
        if (!wasVisible) {
            onKeyboardShown();

            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        if (! ((Activity)context).isDestroyed()) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void hideKeyboard() {
    	// Finishes composing through whichever start flag is set, with fullscreen taking
    	// precedence. Clearing both flags makes the next show call the start hooks again.
    	if (inputStarted) {
    		finishFullscreenInput(false);
    	} else if (inputStartedNonFullscreen) {
    		finishNonFullscreenInput(false);
    	}
        inputStarted = false;
        inputStartedNonFullscreen = false;

        // The dismiss and the hidden event happen only when the keyboard was shown, so a repeated
        // hide does nothing.
        if (inputViewShown) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            inputViewShown = false;
            onKeyboardHidden();
            animationsEnabled = false;
        }
    }

    public void onKeyboardShown() {
        if(callback != null) {
            callback.onViewAttached(keyboardType, targetView);
        }
    }

    public void onKeyboardHidden() {
        if(callback != null) {
            callback.onViewDetached(keyboardType, targetView);
        }
    }

    // -----------以下是处理输入过程---------------------------------------------------------------------------------------------------------------

    /**
     * Clear the input state.
     */
    void resetInput() {
        // Passes true so the finish hooks skip committing. The commit then happens in
        // finishComposing, before inputConnection is cleared, so it goes to the old editor.
        if (inputStarted) {
        	finishFullscreenInput(true);
        } else if (inputStartedNonFullscreen) {
        	finishNonFullscreenInput(true);
        }
    	inputStarted = false;
    	inputStartedNonFullscreen = false;

        if (editorBound) {
            // We are no longer bound to the editor!
            finishComposing();
        }

        editorBound = false;
        inputConnection = null;
        completions = null;
    }

    void startInput(InputConnection ic, EditorInfo attribute, boolean restarting) {
        if (!restarting) {
            resetInput();
        }

        // The fields are set before onBeginInput, so the hook sees the new editor.
        editorBound = true;
        inputConnection = ic;
        editorInfo = attribute;

        ensureLayout();
        onBeginInput(attribute, restarting);
        // When the keyboard is already visible, the start hook runs right away. In fullscreen it
        // always runs. In normal mode it runs only when candidatesArea is visible.
        if (inputViewShown) {
			if (fullscreenRequested) {
				inputStarted = true;
				onStartFullscreenInput(editorInfo, restarting);
	            // Passing true allows updateInputTypeState to hide the keyboard when the new
	            // editor has TYPE_NULL.
	            updateExtractedText(true);
			} else {
				if (candidatesVisibility == View.VISIBLE) {
					inputStartedNonFullscreen = true;
					onStartNormalInput(editorInfo, restarting);
				}
			}
        }
    }

    /**
     * Finish the current composing text.
     */
    void finishComposing() {
        InputConnection ic = createInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /**
     * Finish the input.
     */
    public void onInputFinished(int finishedInputType) {
    	// The code is not used here. Every caller ends up in hideKeyboard.
    	hideKeyboard();
    }

    public CharSequence getActionLabelText(int actionId) {
        // Masking drops the flag bits. For example, IME_ACTION_DONE combined with
        // IME_FLAG_NO_EXTRACT_UI still gives the Done label. IME_ACTION_NONE gives null, and any
        // other value gives the default string. The context must be non-null.
        switch (actionId&EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
            	return context.getText(R.string.lj_ime_action_go);
            case EditorInfo.IME_ACTION_DONE:
            	return context.getText(R.string.lj_ime_action_done);
            case EditorInfo.IME_ACTION_NEXT:
            	return context.getText(R.string.lj_ime_action_next);
            case EditorInfo.IME_ACTION_NONE:
                return null;
            case EditorInfo.IME_ACTION_SEARCH:
            	return context.getText(R.string.lj_ime_action_search);
            case EditorInfo.IME_ACTION_SEND:
            	return context.getText(R.string.lj_ime_action_send);
            default:
            	return context.getText(R.string.lj_ime_action_default);
        }
    }

    /**
     * Called when the fullscreen-mode extracting editor info has changed,
     * to update the extract area through {@link #setExtractAreaHidden(boolean)}.
     * @param info Description of the type of text being edited.
     */
    public void updateExtractFromInfo(EditorInfo info){
        if (info.inputType != InputType.TYPE_NULL &&
                (info.imeOptions&EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0) {
            setExtractAreaHidden(true);
            return;
        }
        setExtractAreaHidden(false);
    }

	Button extractAction;

	ViewGroup extractAccessories;

    /**
     * Called when the fullscreen-mode extracting editor info has changed,
     * to update the state of the action button.  The default implementation
     * uses the action and label in the editor info to fill in the button,
     * hiding it when there is no action.  This will typically be called
     * after {@link #updateExtractFromInfo(android.view.inputmethod.EditorInfo)}.
     * @param info Description of the type of text being edited.
     */
    public void updateExtractAction(EditorInfo info) {
        if (!isExtractShown() ||  extractAccessories == null) {
        	return;
        }

        int actionMask = info.imeOptions&EditorInfo.IME_MASK_ACTION;

        // A custom label always shows the button. Otherwise the button needs a real action, no
        // IME_FLAG_NO_ACCESSORY_ACTION, and a non-null input type. For example, IME_ACTION_SEARCH
        // on a text field shows the Search label.
        boolean actionShown = (info.actionLabel != null) ||
        		(actionMask != EditorInfo.IME_ACTION_NONE &&
                (info.imeOptions&EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION) == 0 &&
                info.inputType != InputType.TYPE_NULL);

        if (actionShown) {
            extractAccessories.setVisibility(View.VISIBLE);
            if (info.actionLabel != null) {
                extractAction.setText(info.actionLabel);
            } else {
                extractAction.setText(getActionLabelText(info.imeOptions));
            }
            extractAction.setOnClickListener(actionClickListener);

        } else {
        	extractAccessories.setVisibility(View.GONE);
            extractAction.setOnClickListener(null);
        }
    }

    /**
     * Called when the editor's input type may have changed; finishes the input
     * when the editor has no input type.
     */
    public void updateInputTypeState(EditorInfo info){
        // An editor with no input type ends input, which hides the keyboard.
        if (info.inputType == InputType.TYPE_NULL) {
            onInputFinished(2);
        }

    }

    final View.OnClickListener actionClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		EditorInfo ei = getEditorInfo();
    		InputConnection ic = createInputConnection();
    		if (ei != null && ic != null) {
				// An explicit actionId takes precedence. Otherwise the masked action from
				// imeOptions is sent, unless it is IME_ACTION_NONE.
				if (ei.actionId != 0) {
					ic.performEditorAction(ei.actionId);
				} else if ((ei.imeOptions&EditorInfo.IME_MASK_ACTION)
							!= EditorInfo.IME_ACTION_NONE) {
					ic.performEditorAction(ei.imeOptions&EditorInfo.IME_MASK_ACTION);
				}
    		}
    	}
	};

	void updateExtractedText(boolean hasLock) {
		ExtractEditText eet = extractEditText;
		// Runs only when there is an extract editor, a bound editor and active fullscreen.
		if (eet != null && isEditorBound()
					&& isFullscreenActive()) {
			// Each request gets a new token, so replies to older requests can be told apart. The
			// monitor flag asks the editor to keep sending updates.
			extractToken++;
			ExtractedTextRequest req = new ExtractedTextRequest();
			req.token = extractToken;
			req.flags = InputConnection.GET_EXTRACTED_TEXT_MONITOR;
			req.hintMaxLines = 10;
			req.hintMaxChars = 10000;
			if (createInputConnection() != null) {
				extractedText = createInputConnection().getExtractedText(req, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
			} else {
				extractedText = null;
			}

			EditorInfo ei = getEditorInfo();

			try {
				// Wrapping the updates in start and finish internal changes keeps the
				// ExtractEditText from reporting these edits back. The finally block keeps the
				// calls balanced.
				eet.startInternalChanges();

				updateExtractFromInfo(ei);
				updateExtractAction(ei);

				int inputType = ei.inputType;
				// Text fields with the IME multi-line flag also get TYPE_TEXT_FLAG_MULTI_LINE. For
				// example, TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_IME_MULTI_LINE gains MULTI_LINE, so
				// the extract editor wraps lines.
				if ((inputType&EditorInfo.TYPE_MASK_CLASS)
						== EditorInfo.TYPE_CLASS_TEXT
						&&  (inputType&EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0) {
					inputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
				}
				eet.setInputType(inputType);
				eet.setHint(ei.hintText);
				// When the editor returns no text, the extract field is disabled and emptied.
				if (extractedText != null) {
					eet.setEnabled(true);
					eet.setExtractedText(extractedText);
				} else {
					eet.setEnabled(false);
					eet.setText("");
				}
			} finally {
				eet.finishInternalChanges();
			}

			if (hasLock) {
				updateInputTypeState(ei);
			}
		}
	}

	/**
	 * 隐藏当前键盘，并为当前焦点弹出系统输入法
	 */
	public void showSoftInput2() {
		onInputFinished(0);

		// The context must be an Activity, because the cast on the next line fails otherwise.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity) context).getCurrentFocus();

		imm.showSoftInput(view, 0);
	}
}
