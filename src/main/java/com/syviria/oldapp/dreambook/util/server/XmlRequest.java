/*
 * Sends a Volley request and turns the reply into an XmlPullParser. The reply bytes are decoded
 * with the charset from the reply headers, or UTF-8 if none is given. The parser is set on the
 * decoded text and handed to the listener before any event is read. Decoding or parser set-up
 * failures go to the error listener as a ParseError. The body is either the given string or
 * Volley's own encoding of the params. An ISLI code can be stored on the request and read back.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose answer is XML, handed on as a parser set at its start. The ISLI code it
 * checks travels with it.
 */
public class XmlRequest extends Request<XmlPullParser> {

    private final Response.Listener<XmlPullParser> mListener;
    private final String mBody;
    private String mIsliCode;

    /** body: the request's body, or null to send its params */
    public XmlRequest(int method, String url, String body, Response.Listener<XmlPullParser> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mBody = body;
        mListener = listener;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no string body, Volley's default body is used, which it builds from getParams(). A
        // given body is always sent as UTF-8, whatever charset the params use.
        return mBody == null ? super.getBody() : mBody.getBytes(StandardCharsets.UTF_8);
    }

    public void setIsliCode(String isliCode) {
        mIsliCode = isliCode;
    }

    public String getIsliCode() {
        return mIsliCode;
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // "UTF-8" when there is none.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The parser is returned unread, so the listener pulls every event from the start. The
            // cache headers let Volley's cache keep this reply.
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | XmlPullParserException e) {
            // This is reached when the header names a charset the platform does not have, or when
            // the parser rejects its input.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        // Volley calls this on its delivery thread once parsing has succeeded.
        mListener.onResponse(response);
    }
}
