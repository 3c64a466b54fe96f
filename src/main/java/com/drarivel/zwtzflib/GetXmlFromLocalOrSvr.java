/*
 * Reads the bundled config once per instance and builds server URLs from its chaturl entry;
 * readTags also parses the server's update.xml for UpdateManager, so both files share one flat
 * shape of a root plus text elements.
 */
package com.drarivel.zwtzflib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// The server addresses, from the XML config that ships with the app (res/xml/config.xml).
public class GetXmlFromLocalOrSvr
{
    private String chatUrl;

    public GetXmlFromLocalOrSvr(Context context)
    {
        XmlResourceParser parser = context.getResources().getXml(R.xml.config);
        try
        {
            // If parsing fails, the error is logged and chatUrl stays null, so the URL getters
            // return strings that start with "null".
            chatUrl = readTags(parser).get("chaturl");
        }
        catch (XmlPullParserException | IOException e)
        {
            Log.e("GetXmlFromLocalOrSvr", "bad config", e);
        }
        finally
        {
            parser.close();
        }
    }

    // The text of each element of a small flat XML document, by element name.
    static Map<String, String> readTags(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Map<String, String> tags = new HashMap<String, String>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            // Depth 1 is the root element, so only its descendants are kept; nextText throws if an
            // element holds child tags, and a repeated name keeps its last text.
            if (event == XmlPullParser.START_TAG && parser.getDepth() > 1)
            {
                tags.put(parser.getName(), parser.nextText().trim());
            }
        }
        return tags;
    }

    // The server's base URL, ending with "/".
    public String getChatUrl()
    {
        return chatUrl;
    }

    public String getUserHeadUrl(String acount)
    {
        return chatUrl + "head/" + acount + ".png";
    }

    public String getUserIconUrl(String acount, String iconName)
    {
        return chatUrl + "head/" + acount + "_" + iconName + ".png";
    }
}
