/*
 * Base for the check-code network clients. A subclass sends a request, and receive turns the reply
 * into one ResultListener call. The reply bytes are decoded as GBK and parsed as XML by
 * parseResponseXml into a small map of code, msg and mobile. That map goes to the listener
 * together with the requestType given at construction. The instance is dropped from
 * InstanceRegistry as soon as any reply arrives, so each client handles a single response.
 */
package com.calrenor.hexin.android.component.checkcode;

import android.text.TextUtils;
import android.util.Xml;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import unnamed.BinaryResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

abstract class AbstractCheckCodeClient implements PageComponent {

    /**
     * Package-visible so subclasses can choose their request by it; the constructor always
     * overwrites the -1 default.
     */
    int requestType = -1;

    private CheckCodeResultHandler.ResultListener listener;

    AbstractCheckCodeClient(CheckCodeResultHandler.ResultListener listener, int requestType) {
        this.listener = listener;
        this.requestType = requestType;
    }

    @Override
    public void receive(ResponseData rd) {
        // Unregistering comes first, so the client is released even when the reply is of the wrong
        // kind and nothing else happens.
        InstanceRegistry.removeInstance(this);
        if (rd instanceof BinaryResponse) {
            final BinaryResponse brd = (BinaryResponse) rd;
            // Only data type 4 is handled; for any other reply the listener is never called.
            if (brd.getDataType() == 4) {
                byte[] responseData = brd.getData();
                try {
                    Logger.debug("AbstractCheckCodeClient", "received XML content:" + new String(responseData, "GBK"));
                    if (listener == null) {
                        return;
                    }
                    // The GBK-decoded text is re-encoded with the platform default charset, which
                    // the InputStreamReader in parseResponseXml also uses, so the parser reads the
                    // characters as decoded here. The reply is logged before the null-listener
                    // check, so it is logged either way.
                    HashMap<String, String> xmlMap = parseResponseXml(new ByteArrayInputStream(new String(responseData, "GBK").getBytes()));
                    if (xmlMap != null && xmlMap.size() != 0) {
                        // A missing code attribute makes parseInt receive null and throw, so
                        // errorCode stays -1. For example, a reply of <ret code="0" msg="ok"/>
                        // with no item tag gives onResult(requestType, 0, "ok", null).
                        int errorCode = -1;
                        try {
                            errorCode = Integer.parseInt(xmlMap.get("code"));
                        } catch (NumberFormatException nfe) {
                            Logger.printStackTrace(nfe);
                        }
                        String errorMsg = xmlMap.get("msg");
                        String mobile = xmlMap.get("mobile");
                        listener.onResult(requestType, errorCode, errorMsg, mobile);
                    } else {
                        // A parse failure (null map) and a reply with none of the known attributes
                        // both report -1 with no message.
                        listener.onResult(requestType, -1, null, null);
                    }
                    return;
                } catch (UnsupportedEncodingException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Walks every start tag: a ret tag supplies code and msg, an item tag supplies mobile, and
     * other tags are ignored. Empty attributes are not stored, and a later tag of the same name
     * overwrites an earlier value. Any exception, including malformed XML, yields null, and the
     * reader and stream are closed in all cases.
     */
    private HashMap<String, String> parseResponseXml(InputStream xml) {
        if (xml == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Reader reader = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            reader = new InputStreamReader(xml);
            parser.setInput(reader);
            int type = 0;
            type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("ret".equals(tag)) {
                            String errorCode = parser.getAttributeValue(null, "code");
                            String errorMsg = parser.getAttributeValue(null, "msg");
                            if (!TextUtils.isEmpty(errorCode)) {
                                map.put("code", errorCode);
                            }
                            if (!TextUtils.isEmpty(errorMsg)) {
                                map.put("msg", errorMsg);
                            }
                        } else if ("item".equals(tag)) {
                            String mobile = parser.getAttributeValue(null, "mobile");
                            if (!TextUtils.isEmpty(mobile)) {
                                map.put("mobile", mobile);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioExp) {
                    Logger.printStackTrace(ioExp);
                }
            }
            if (xml != null) {
                try {
                    xml.close();
                } catch (IOException ioExp) {
                    Logger.printStackTrace(ioExp);
                }
            }
        }
        return map;
    }
}
