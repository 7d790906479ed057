// 网页与本地的 js 桥: 网页 callHandler(名字, 数据, 回调) 经 window.android.onActionEvent 送到本地接口,
// 本地的回复经 _handleMessageFromObjC 交回按 callbackId 登记的回调 (无 callbackId 时交给 registerHandler 登记的同名处理)
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var handlers = {};
    var seq = 0;

    function callHandler(handlerName, data, callback) {
        var message = {handlerName: handlerName, data: typeof data === 'string' ? data : JSON.stringify(data || {})};
        if (callback) {
            message.callbackId = 'cb_' + (++seq) + '_' + new Date().getTime();
            callbacks[message.callbackId] = callback;
        }
        window.android.onActionEvent(JSON.stringify([message]));
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    function _handleMessageFromObjC(messageJSON) {
        var message = JSON.parse(messageJSON);
        var callback = message.responseId ? callbacks[message.responseId] : handlers[message.handlerName];
        if (callback) {
            callback(message.responseData);
        }
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessageFromObjC: _handleMessageFromObjC
    };
    if (window.javaScriptBridge) {
        window.javaScriptBridge.init();
    }
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(ready);
})();
