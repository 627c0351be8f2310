/*
 * Reads a UTF-8 XML stream and copies the text of the xmlVersion, serverUrl and coverAd elements
 * into the shared PcamApplication.configInfo. All other tags are skipped. If a tag repeats, the
 * last one wins.
 */
package com.ixvovex.android.pcam.config.parse;

import android.util.Xml;

import com.ixvovex.android.pcam.PcamApplication;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 下载解析Xml
 */
public class PullParser {
    public PullParser(){

    }

    public void parse(InputStream is) throws Exception{
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is,"UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("xmlVersion")){
                        // Advancing to the TEXT event lets getText return the element's content.
                        // An empty element yields END_TAG instead, whose getText is null, so null
                        // is stored. The next at the loop's end then steps past this event.
                        eventType = parser.next();
                        PcamApplication.configInfo.setXmlVersion(parser.getText());
                    }else if (parser.getName().equals("serverUrl")){
                        eventType = parser.next();
                        PcamApplication.configInfo.setServerUrl(parser.getText());
                    }else if(parser.getName().equals("coverAd")){
                        eventType = parser.next();
                        PcamApplication.configInfo.setCoverAd(parser.getText());
                    }
                    break;
            }
            eventType = parser.next();
        }
    }
}
