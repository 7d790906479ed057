package com.calrenor.hexin.app;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Function switches of the application, read by init() from the resource stream 13
 * (function.xml): each element with a "name" and an integer "value" attribute is one switch.
 * Without the file every switch keeps its default.
 */
public class AppCallback extends FunctionManager {

    public void init() {
        AppFrameBase frame = AppSession.getAppFrame();
        if (frame.getUtilService() == null) {
            return;
        }
        DataInputStream is = frame.getUtilService().openResourceStream(13);
        if (is == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if (name != null && value != null) {
                    try {
                        setFunctionValue(name, Integer.parseInt(value.trim()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
