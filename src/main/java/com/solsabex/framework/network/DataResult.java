package com.solsabex.framework.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The result of one server call. The body is the envelope {"code":"0","message":"","data":...};
 * code "0" is a success. The envelope is read by {@link #parseJsonString(String)} before the
 * bean's {@link #parse(JSONObject)} hook runs, so the status accessors hold inside every bean's
 * parse, also in one that does not call super. Beans read their fields from "data" in parse.
 */
public class DataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Server code of a success. */
    public static final String CODE_SUCCESS = "0";
    /** Status code of a call that got no HTTP answer (no connection, timeout, bad URL). */
    public static final int STATUS_NO_RESPONSE = -1;

    private static final String NETWORK_ERROR = "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
    private static final String DATA_ERROR = "\u6570\u636e\u89e3\u6790\u5931\u8d25";

    // HTTP status of the answer; 0 while the result was not filled by a request.
    private int statusCode;
    // Envelope values, "" when absent.
    private String rawCode = "";
    private String message = "";
    // False when the call got no answer, the body was no JSON object, or the bean's parse threw.
    private boolean received = true;
    private boolean parsed = true;
    // The body this result was filled from, kept for the cache.
    private String jsonString;

    public DataResult() {
    }

    /**
     * Fills this result from a response body: the envelope first, then the bean's parse. A body
     * that is not a JSON object, or a parse that throws, leaves a failed result.
     */
    public void parseJsonString(String json) {
        this.jsonString = json;
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            parsed = false;
            if (message.isEmpty()) {
                message = DATA_ERROR;
            }
            return;
        }
        readEnvelope(object);
        try {
            parse(object);
        } catch (RuntimeException e) {
            parsed = false;
        }
    }

    /**
     * The hook beans override to read their fields (normally from "data"). The base reads the
     * envelope, which {@link #parseJsonString(String)} has already done.
     */
    public void parse(JSONObject json) {
        readEnvelope(json);
    }

    private void readEnvelope(JSONObject json) {
        rawCode = json.optString("code", "");
        message = json.optString("message", "");
    }

    /** Server answered with HTTP 2xx (or the body came from elsewhere) and code "0". */
    public boolean isSuccess() {
        return received && (statusCode == 0 || (statusCode >= 200 && statusCode < 300))
                && CODE_SUCCESS.equals(rawCode);
    }

    /** A success whose data the bean read without error. */
    public boolean isAvailable() {
        return isSuccess() && parsed;
    }

    /** The server's code as sent, "" when there is none (no answer). */
    public String getRawCode() {
        return rawCode;
    }

    public String getErrorCode() {
        return rawCode;
    }

    /** The server's message; for a call with no answer, a network error text. */
    public String getMessage() {
        return message;
    }

    public String getErrorDescription() {
        return message;
    }

    /** The HTTP status, {@link #STATUS_NO_RESPONSE} when there was no answer. */
    public int getStatusCode() {
        return statusCode;
    }

    /** The body this result was filled from, null before. */
    public String getJsonString() {
        return jsonString;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Marks a call that got no answer. */
    void setTransportFailed() {
        statusCode = STATUS_NO_RESPONSE;
        received = false;
        rawCode = "";
        message = NETWORK_ERROR;
    }
}
