/*
 * Turns jump links into navigation requests and hands them to MiddlewareProxy.executorAction.
 * jumpToBrowser opens ordinary links in a browser page and passes component-jump links on to
 * jumpToPage. jumpToPage splits client.html links that carry "webid" on '^' into key/value
 * segments and collects them in a JumpParams. dispatchAction then maps the webid alias through
 * mapJumpAlias to a numeric page id and builds the request for that id. Other client.html action
 * links choose a fixed page id directly. When the current page is a special statistics page, a
 * StatisticsParam record is set before the request is sent.
 */
package com.calrenor.hexin.util.jump;

import android.app.Activity;
import android.text.TextUtils;

import com.calrenor.hexin.android.component.BrowserEntity;
import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.component.tablecolumn.JumpParams;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.weituo.RiskStatusHelper;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.ActivityRequest;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.event.struct.StockEvent;
import com.calrenor.hexin.middleware.HxURLIntent;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.collection.StringList;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 页面跳转工具
 */
public class PageJumper {

    /**
     * 用浏览器页面打开链接，组件跳转链接交给jumpToPage处理
     * 
     * @param url
     *            链接
     * @param title
     *            标题
     * @param pageId
     *            浏览器页面id
     * @return 链接为空时返回false
     */
    public static boolean jumpToBrowser(String url, String title, int pageId) {
        // A null, empty or whitespace-only link is rejected with false.
        if (url != null && url.trim().length() > 0) {
            if (HxURLIntent.isComponentJumpAction(url)) {
                return jumpToPage(url, null, null);
            }
            PageRequest request = new PageRequest(1, pageId);
            // The browser entity built from title and url travels as a payload of type 19, and the
            // request is blocking.
            request.setPayload(new ResultRequest(19,
                    CommonBrowserLayout.createCommonBrowserEnity(title, url)));
            request.setBlocking(true);
            MiddlewareProxy.executorAction(request);
            return true;
        }
        return false;
    }

    /**
     * 解析跳转链接并跳转到对应页面
     * 
     * @param url
     *            跳转链接
     * @param type
     *            默认标题
     * @param activity
     *            当前activity
     * @return 跳转结果，链接为空或无法解析时返回false
     */
    public static boolean jumpToPage(String url, String type, Activity activity) {

        Logger.log("jumppage", "jumpToPage: url:" + url);

        if (url == null || "".equals(url)) {
            return false;
        }

        // This is read before any navigation, so it describes the page the jump starts from.
        boolean specialPage = PageStatistics.isSpecialPageId(MiddlewareProxy
                .getCurrentPageId());

        JumpParams params = new JumpParams();

        // Only client.html links that contain "webid" take the parameter path, and this check is
        // case-sensitive while segment matching below is not. Every other link is handled as an
        // action link.
        if (url.contains("client.html") && url.indexOf("webid") >= 0) {
            String[] jumpParams = HexinUtils.split(url, "^");
            if (null == jumpParams) {
                return false;
            }
            // 额外的参数
            String webId = null;
            String pageNaviId = null;
            String leftUrl = null;
            String stockcode = null;
            String fontzoom = null;
            // The title defaults to the caller's type argument and is replaced only if a title
            // segment is present.
            String title = type;
            String content = null;
            StringList codeList = null;
            StringList nameList = null;
            ArrayList<String> extraList = new ArrayList<String>();
            String needLogin = null;
            String cate = null;
            for (int i = 0; i < jumpParams.length; i++) {
                if (null == jumpParams[i] || "".equals(jumpParams[i])) {
                    // 为空跳过这次循环
                    continue;
                }
                // Keys are matched as substrings of the lowercased segment, so a segment is
                // claimed by the first key in this chain that it contains. Example: "title=myurl"
                // contains "url" and is taken as the url. extractParam then finds "url" at 8,
                // moves to 8 + 3 + 1 = 12, which is past the length of 11, so leftUrl becomes "".
                if (jumpParams[i].toLowerCase().contains("webid")) {
                    // 页面ID
                    webId = extractParam("webid", jumpParams[i]);
                } else if (jumpParams[i].toLowerCase().contains("pagenaviid")) {
                    pageNaviId = extractParam("pagenaviid", jumpParams[i]);
                } else if (jumpParams[i].toLowerCase().contains("url")) {
                    // browser的url
                    leftUrl = extractParam("url", jumpParams[i]);
                } else if (jumpParams[i].toLowerCase().contains("stockcode")) {
                    // 股票代码
                    stockcode = extractParam("stockcode", jumpParams[i]);
                } else if (jumpParams[i].toLowerCase().contains("fontzoom")) {
                    // 字体
                    fontzoom = extractParam("fontzoom", jumpParams[i]);
                } else if (jumpParams[i].toLowerCase().contains("title")) {
                    // 标题
                    title = extractParam("title", jumpParams[i]);
                    try {
                        // If decoding fails, the title keeps its still-encoded value.
                        title = URLDecoder.decode(title, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (jumpParams[i].toLowerCase().contains("content")) {
                    content = extractParam("content", jumpParams[i]);
                    try {
                        // If decoding fails, the content keeps its still-encoded value.
                        content = URLDecoder.decode(content, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (jumpParams[i].toLowerCase().contains("namelist")) {
                    try {
                        // The list is created before parsing, so a decode failure part way leaves
                        // a partly filled but non-null list.
                        nameList = new StringList();
                        String nameStr = extractParam("namelist", jumpParams[i]);
                        String[] nameStrArray = nameStr.split(",");
                        if (nameStrArray != null) {
                            for (int j = 0; j < nameStrArray.length; j++) {
                                String urldecodename = URLDecoder.decode(
                                        nameStrArray[j], "UTF-8");
                                nameList.add(urldecodename);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (jumpParams[i].toLowerCase().contains("codelist")) {

                    codeList = new StringList();
                    String codeStr = extractParam("codelist", jumpParams[i]);
                    // Codes are kept as given, without URL decoding. An empty value still splits
                    // into one empty element.
                    String[] codeStrArray = codeStr.split(",");
                    if (codeStrArray != null) {
                        for (int j = 0; j < codeStrArray.length; j++) {
                            codeList.add(codeStrArray[j]);
                        }
                    }
                } else if (jumpParams[i].toLowerCase().contains("cate")) {
                    cate = extractParam("cate", jumpParams[i]);
                } else if (jumpParams[i].toLowerCase().contains("isneedlogin")) {
                    needLogin = extractParam("isneedlogin", jumpParams[i]);
                } else if (HxURLIntent.isHardwareAccelerated(jumpParams[i])) {
                    params.hardwareAccelerated = true;
                } else if (HxURLIntent.isNoCookies(jumpParams[i])) {
                    params.cookiesEnabled = false;
                } else if (jumpParams[i].toLowerCase().contains("mode")) {
                    // 打开的模式
                    String modeV = extractParam("mode", jumpParams[i].toLowerCase());
                    if (TextUtils.equals("new", modeV)) {
                        params.newMode = true;
                    } else if (TextUtils.equals("forcenew", modeV)) {
                        params.forceNew = true;
                    }
                } else if (jumpParams[i].toLowerCase().contains("needtheme")) {
                    // The segment's presence alone sets needTheme, and its value is ignored.
                    params.needTheme = 1;
                } else {
                    // Segments matching no key are kept in their original order and passed on as
                    // extra params.
                    extraList.add(jumpParams[i]);
                }
            }
            // This check runs after parsing but before any state is saved or any request is sent.
            // A temporary user who needs login is sent to login and nothing else happens.
            if ("1".equals(needLogin) && MiddlewareProxy.isUserInfoTemp()) {
                MiddlewareProxy.gotoLoginActivity();
                return false;
            }

            // The stock list is saved only when both the name and code lists are present. Its
            // market list is null and it is not editable.
            if (nameList != null && codeList != null) {
                StockEvent stocklist = new StockEvent();
                stocklist.setNameList(nameList);
                stocklist.setCodeList(codeList);
                stocklist.setMarketList(null);
                stocklist.setEditable(false);
                MiddlewareProxy.saveTitleLabelListStruct(stocklist);
            }

            if (specialPage) {
                // The record uses the mapped id, so webid "ldbxg" is recorded as "2255".
                StatisticsParam data = new StatisticsParam(mapJumpAlias(webId),
                        null, null);
                data.setStockCode(stockcode);
                data.setSpecialPage(specialPage);
                PageStatistics.setCurrentRecord(data);
            }

            params.webId = webId;
            params.pageNaviId = pageNaviId;
            params.url = leftUrl;
            params.stockCode = stockcode;
            params.title = title;
            params.fontZoom = fontzoom;
            params.setExtraParams(extraList.toArray(new String[0]));
            params.cate = cate;
            params.content = content;
            params.extraData = null;
            return dispatchAction(params, null, activity);
        } else {

            // In action links, pageId is used only for the statistics record. A null request means
            // nothing is sent.
            int pageId = 2255;
            PageRequest request;
            if (url != null && url.contains("client.html?action=gotostockpool")) {
                request = new PageRequest(1, 2715);
                pageId = 2715;
            } else if (url != null
                    && url.contains("client.html?action=gotohdbxg")) {
                // A temporary user gets no request and no login redirect here, yet the method
                // still returns true.
                if (!isTempUser()) {
                    // The hdbxg and ldbxg branches differ only in the value stored before page
                    // 2255 opens: 1284 or 1291.
                    PreferenceStore.putInt(
                            MiddlewareProxy.getUiManager().getActivity(),
                            "_sp_hexin_table", "dbxg_page_id", 1284);
                    request = new PageRequest(1, 2255);
                    request.setBlocking(true);
                } else {
                    pageId = -1;
                    request = null;
                }
            } else if (url != null
                    && url.contains("client.html?action=gotoldbxg")) {
                if (!isTempUser()) {
                    PreferenceStore.putInt(
                            MiddlewareProxy.getUiManager().getActivity(),
                            "_sp_hexin_table", "dbxg_page_id", 1291);
                    request = new PageRequest(1, 2255);
                    request.setBlocking(true);
                } else {
                    pageId = -1;
                    request = null;
                }
            } else if (url != null
                    && url.contains("client.html?action=gotoznxg")) {
                request = new PageRequest(1, 2785);
                pageId = 2785;
            } else {
                // needthslogin only opens login for temporary users and never opens a page.
                if (url != null && url.contains("client.html?action=needthslogin")) {
                    if (isTempUser()) {
                        MiddlewareProxy.gotoLoginActivity();
                    }
                }
                pageId = -1;
                request = null;
            }
            if (request != null) {
                if (specialPage) {
                    StatisticsParam data = new StatisticsParam(
                            String.valueOf(pageId), null, null);
                    data.setSpecialPage(specialPage);
                    PageStatistics.setCurrentRecord(data);
                }

                MiddlewareProxy.executorAction(request);
            }
            // Every action link returns true, including unrecognised ones that send nothing.
            return true;
        }
    }

    /**
     * 从client.html跳转链接中取出url参数，其它链接原样返回
     * 
     * @param url
     * @return
     */
    public static String extractUrl(String url) {
        // Empty input gives null, and a client.html link without a url segment also gives null.
        // Other links come back unchanged.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("client.html")) {
            String[] jumpParams = HexinUtils.split(url, "^");
            if (null == jumpParams) {
                return null;
            }
            for (int i = 0; i < jumpParams.length; i++) {
                if (null == jumpParams[i] || "".equals(jumpParams[i])) {
                    continue;
                }

                // As in jumpToPage, the first segment containing "url" anywhere is used.
                if (jumpParams[i].toLowerCase().contains("url")) {
                    return extractParam("url", jumpParams[i]);
                }
            }
            return null;
        }
        return url;
    }

    /**
     * 当前是否为临时用户
     * 
     * @return
     */
    private static boolean isTempUser() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for ids 2279, 4304 and 11606 to 11608, and in the default branch when no navi
     * id is used. It returns false for the other listed ids even after a request is sent, and for
     * an empty or non-numeric mapped id.
     */
    private static boolean dispatchAction(JumpParams jumpParams, String type,
            Activity activity) {
        boolean leftBack = false;
        if (null == jumpParams) {
            return false;
        }
        String webId = jumpParams.webId;
        String pageNaviId = jumpParams.pageNaviId;
        String leftUrl = jumpParams.url;
        String stockcode = jumpParams.stockCode;
        String mappedWebId = mapJumpAlias(webId);
        // An unknown alias comes back unchanged. For example, "abc" fails parseInt and returns
        // false, while "2804" parses to 2804.
        if (!TextUtils.isEmpty(mappedWebId)) {
            int pageId = -1;
            try {
                pageId = Integer.parseInt(mappedWebId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }

            // The id is remapped before the switch, so 2205 is handled as 2351, which falls to the
            // default branch.
            if (pageId == 2205) {
                pageId = 2351;
            } else if (pageId == 2216) {
                pageId = 2352;
            }
            Request request = null;
            switch (pageId) {
                // Id 1726 sends nothing and returns false.
                case 1726:
                    break;
                case 2018:
                    request = new ActivityRequest(1, 0, false);
                    break;
                case 2265:
                case 2729: {
                    request = new PageRequest(1, pageId);
                    // A type-37 payload carries the whole JumpParams, so the target page reads the
                    // fields it needs from it.
                    ResultRequest result = new ResultRequest(37, null);
                    result.setValue(jumpParams);
                    request.setPayload(result);
                    break;
                }
                case 2279:// 登录或者登出
                    // A user counts as logged in only when not temporary and a user id exists.
                    if (!isTempUser() && MiddlewareProxy.getUserId() != null) {
                        handleLoggedInUser();
                    } else {
                        MiddlewareProxy.gotoLoginActivity();
                    }
                    return true;
                case 2300:
                    // Id 2300 needs a url and opens it through an ActivityRequest instead of a
                    // page.
                    if (leftUrl == null) {
                        return false;
                    }
                    request = new ActivityRequest(1, 1, false, leftUrl);
                    break;
                case 2697:
                case 2804:
                case 2998: {
                    // 浏览器页面
                    if (leftUrl == null) {
                        return false;
                    }
                    request = new PageRequest(1, pageId);
                    // newMode matters only for 2804. forceNew is not read anywhere in this method.
                    if (pageId == 2804 && jumpParams.newMode) {
                        PageRequest pageRequest = (PageRequest) request;
                        pageRequest.setBlocking(true);
                        pageRequest.setNewInstance(true);
                    }
                    ((PageRequest) request).setBlocking(true);
                    BrowserEntity entity = CommonBrowserLayout.createCommonBrowserEnity(
                            jumpParams.title, leftUrl, jumpParams.fontZoom,
                            jumpParams.hardwareAccelerated, jumpParams.cookiesEnabled);
                    // needTheme is 1 only when a "needtheme" segment was present.
                    entity.setNeedTheme(jumpParams.needTheme == 1);
                    request.setPayload(new ResultRequest(19, entity));
                    break;
                }
                case 2722:
                    request = new PageRequest(1, pageId);
                    break;
                case 2730: {
                    request = new PageRequest(1, pageId);
                    ResultRequest result = new ResultRequest(37, null);
                    result.setValue(jumpParams);
                    request.setPayload(result);
                    break;
                }
                case 2799:
                    request = new PageRequest(1, 2799);
                    break;
                case 2992: {
                    String content = jumpParams.content;
                    break;
                }
                case 4304:
                    // With no account, the unopened-account page is shown. If the risk check has
                    // not passed, event 11605/11606 is sent. Otherwise, when the feature is
                    // enabled, login runs and its callback sends 4302/4304 whether or not login
                    // succeeded. When the feature is disabled, nothing is sent.
                    if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
                        if (RiskStatusHelper.isRiskPassed()) {
                            if (VersionControlManager.isZhiyingZhisunEnabled()) {
                                ZhiYingZhiSunManager
                                        .getInstance()
                                        .login(new ZhiYingZhiSunManager.LoginCallback() {
                                            @Override
                                            public void onLoginResult(
                                                    boolean success) {
                                                MiddlewareProxy
                                                        .executorAction(new EventActionWithParam(
                                                                1, 4302, 4304));
                                            }
                                        });
                            }
                        } else {
                            MiddlewareProxy.executorAction(new EventActionWithParam(
                                    1, 11605, 11606));
                        }
                    } else {
                        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                    }
                    return true;
                case 11606:
                case 11607:
                case 11608:
                    if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
                        // The stock is attached with an empty name and the market looked up from
                        // its code.
                        request = new EventActionWithParam(1, 11605, pageId);
                        if (!TextUtils.isEmpty(stockcode)) {
                            RuntimeParam runtimeParam = new RuntimeParam(1, null);
                            String market = MiddlewareProxy
                                    .getStockMarket(stockcode);
                            EQBasicStockInfo stock = new EQBasicStockInfo("",
                                    stockcode, market);
                            runtimeParam.setStockInfo(stock);
                            request.setPayload(runtimeParam);
                        }
                        // The request is sent here, and the return below skips the shared send at
                        // the end, so it goes out only once.
                        MiddlewareProxy.executorAction(request);
                    } else {
                        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                    }
                    return true;
                case 11621: {
                    if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
                        // request stays null, so the shared send after the switch does not fire
                        // again.
                        MiddlewareProxy.executorAction(new EventActionWithParam(
                                1, 11620, 11621));
                        break;
                    }
                    RuntimeDataManager manager = MiddlewareProxy
                            .getmRuntimeDataManager();
                    if (manager != null) {
                        // The refreshing flag is set before the fallback page 11602 is requested.
                        manager.setRefreshing(true);
                    }
                    MiddlewareProxy.executorAction(new PageRequest(0, 11602));
                    break;
                }
                case 11627:
                case 11628:
                    if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
                        MiddlewareProxy.executorAction(new EventActionWithParam(
                                1, 11629, pageId));
                        break;
                    }
                    MiddlewareProxy.executorAction(new PageRequest(0, 11602));
                    break;
                default:
                    // A numeric pageNaviId other than -1 sends an event instead. For example, navi
                    // "3000" with webid "cjtj" sends (1, 3000, 2351) and returns false. Otherwise
                    // the page opens directly and the method returns true.
                    if (!TextUtils.isEmpty(pageNaviId)
                            && HexinUtils.isNumerical(pageNaviId)) {
                        int naviId = Integer.parseInt(pageNaviId);
                        if (naviId != -1) {
                            request = new EventActionWithParam(1, naviId, pageId);
                            break;
                        }
                    }
                    request = new PageRequest(1, pageId);
                    leftBack = true;
                    break;
            }
            if (null != request) {
                MiddlewareProxy.executorAction(request);
            }
            return leftBack;
        }
        return false;
    }

    /**
     * 映射别名到具体的pageid
     * 
     * @param index
     */
    private static String mapJumpAlias(String index) {
        // Null or "" is returned as is, which dispatchAction then rejects.
        if (index == null || "".equals(index)) {
            return index;
        } else {
            // "cjtj" and "sdmm" both keep 2351. "ldbxg" gives 2255, "grzx" gives 2300, "login"
            // gives 2018, "souniu" gives 1566 and "2352" gives 2352. Any other value gets -1 and
            // is returned unchanged.
            int tarId = 2351;
            if (!index.equals("cjtj")) {
                if (index.equals("ldbxg")) {
                    tarId = 2255;
                } else if (index.equals("grzx")) {
                    tarId = 2300;
                } else if (!index.equals("sdmm")) {
                    if (index.equals("login")) {
                        tarId = 2018;
                    } else if (index.equals("souniu")) {
                        tarId = 1566;
                    } else if (index.equals("2352")) {
                        tarId = 2352;
                    } else {
                        tarId = -1;
                    }
                }
            }
            if (tarId != -1) {
                return String.valueOf(tarId);
            }
            return index;
        }
    }

    /**
     * 已登录用户点击登录入口时的处理
     */
    private static void handleLoggedInUser() {
    }

    /**
     * 提取参数的值，取参数名及其后一个字符之后的内容
     * 
     * @param name
     *            参数名
     * @param jumpParam
     *            包含参数的字符串
     * @return 参数值
     */
    private static String extractParam(String name, String jumpParam) {
        // Skips the name and one separator character. Example: name "webid" in "webid=2804" gives
        // index 0 + 5 + 1 = 6, and the value is "2804". A key with nothing after it gives "".
        // The lowercase name is matched without regard to case, and the value keeps its case.
        int idx = jumpParam.toLowerCase().indexOf(name);
        idx = idx + name.length() + 1;
        if (idx < jumpParam.length()) {
            return jumpParam.substring(idx);
        }
        return "";
    }
}
