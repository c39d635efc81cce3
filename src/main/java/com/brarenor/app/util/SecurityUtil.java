/*
 * Wraps Base64 and a repeating-key XOR into string helpers, and passes server replies to a native
 * decoder. The constructor loads the native library, so decodeServer works only on an instance
 * that has been constructed. decodeResponseStringFromServer takes the time and data fields out of
 * a JSON reply and hands both to that decoder.
 */
package com.brarenor.app.util;

import android.util.Base64;

import com.calmeren.cam360.pro2017.Logger;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityUtil {
    public SecurityUtil() {
        System.loadLibrary("CLGT");
    }

    public String encodeBase64Str(String str) {
        byte[] temp = Base64.encode(str.getBytes(Charset.forName("UTF-8")),Base64.DEFAULT);
        // trim drops the trailing line break that Base64.DEFAULT appends; line breaks inside long
        // output stay.
        return new String(temp,Charset.forName("UTF-8")).trim();
    }

    public String decodeBase64Str(String str) {
        byte[] temp = Base64.decode(str.getBytes(Charset.forName("UTF-8")),Base64.DEFAULT);
        return new String(temp,Charset.forName("UTF-8")).trim();
    }

    private byte[] decodeBase64(String str) {
        return Base64.decode(str.getBytes(Charset.forName("UTF-8")),Base64.DEFAULT);
    }

    private String encodeBase64(byte[] data) {
        byte[] temp = Base64.encode(data,Base64.DEFAULT);
        return new String(temp,Charset.forName("UTF-8")).trim();
    }

    private String decodeBase64(byte[] str) {
        byte[] temp = Base64.decode(str,Base64.DEFAULT);
        return new String(temp,Charset.forName("UTF-8")).trim();
    }

    public String encodeXor(String source, String key) {
        return encodeBase64(xorWithKey(source.getBytes(), key.getBytes()));
    }

    public String decodeXor(String sourceEncoded,String key) {
        return new String(xorWithKey(decodeBase64(sourceEncoded),key.getBytes()),
                Charset.forName("UTF-8"));
    }

    /**
     * Cycles the key over the source: a 5-byte source with a 2-byte key uses key[0], key[1],
     * key[0], key[1], key[0]. XOR undoes itself, so encodeXor and decodeXor share this routine. An
     * empty key throws ArithmeticException from the modulo.
     */
    private byte[] xorWithKey(byte[] source,byte[] key) {
        byte[] out = new byte[source.length];
        for (int i = 0;i < source.length;i++) {
            out[i] = (byte) (source[i] ^ key[i % key.length]);
        }
        return out;
    }

    public String decodeResponseStringFromServer(String respStringFromServer) {
        String decodeString = null;
        try {
            JSONObject jsonObject = new JSONObject(respStringFromServer);
            int time = jsonObject.getInt("time");
            String data = jsonObject.getString("data");
            decodeString = decodeServer(String.valueOf(time),data);
        } catch (JSONException e) {
            Logger.d(this,"decodeResponseStringFromServer",e.toString());
        }
        return decodeString;
    }

    public native String decodeServer(String time,String data);
}
