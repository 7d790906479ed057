/*
 * Holds the options for showing a page: the page's request code plus flags read by the app frame
 * and by EventDispatcher. Its event code is fixed at 7501, and the dispatcher checks isAutoRefresh
 * to choose between the frame's dispatchEvent and dispatchUiEvent.
 */
package com.calrenor.hexin.app.event.request;

public class PageRequest extends Request {
    protected int lastResult = -1;
    private boolean showProgress = true;
    private boolean blocking = false;
    /**
     * True by default, so a page request goes through dispatchEvent unless a caller sets it to
     * false.
     */
    private boolean autoRefresh = true;
    public boolean needsLogin = false;
    public boolean skipCache = false;
    private boolean loaded = false;
    protected int priority = 0;
    private boolean pending = false;
    private boolean forceRefresh = false;
    private boolean animated = true;
    /**
     * Read by EventDispatcher during preprocessing: code 11601 triggers a retry-count update on
     * the runtime data manager before dispatch.
     */
    protected int requestCode;

    public int getRequestCode() {
        return this.requestCode;
    }

    public PageRequest(int eventCode, int requestCode) {
        super(eventCode);
        this.requestCode = requestCode;
    }

    public PageRequest(int eventCode, int requestCode, boolean showProgress) {
        super(eventCode);
        this.requestCode = requestCode;
        this.showProgress = showProgress;
    }

    public int getLastResult() {
        return this.lastResult;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    /**
     * The dispatcher reads the code while preprocessing, so a change has to be made before the
     * request is dispatched.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isNeedsLogin() {
        return this.needsLogin;
    }

    public boolean isSkipCache() {
        return this.skipCache;
    }

    /**
     * Sets both login flags together; they are also public fields and can be written directly.
     */
    public void setLoginFlags(boolean needsLogin, boolean skipCache) {
        this.needsLogin = needsLogin;
        this.skipCache = skipCache;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * Asks for a fresh page instance rather than a reused one: the same as a blocking request.
     */
    public void setNewInstance(boolean newInstance) {
        setBlocking(newInstance);
    }

    /**
     * A page found in the stack is reset before it is shown again.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean isForceRefresh() {
        return this.forceRefresh;
    }

    /**
     * Without animation the page is switched in plainly (result code -1).
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public int getResultCode() {
        return this.animated ? super.getResultCode() : -1;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Fixed regardless of the event code passed to the constructor.
     */
    @Override
    public int getEventCode() {
        return 7501;
    }
}
