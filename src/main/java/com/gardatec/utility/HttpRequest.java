/*
 * Sends multipart POST requests through one shared HTTP/1.1 client and parses each response body
 * as JSON. getInstance creates that client, and doPost always executes on it whatever instance it
 * is called on, so getInstance must run before any doPost. Network and parse errors are printed,
 * and the caller gets null.
 */
package com.gardatec.utility;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends DefaultHttpClient {

    private static HttpRequest httpRequest = null;

    private HttpRequest(){
    }

    /**
     * Lazily creates one shared client set to HTTP/1.1, once even when threads call at once.
     */
    public static synchronized HttpRequest getInstance() {

        if (httpRequest == null) {
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);

            // Stored in the static field that doPost uses, so this is the client every request
            // goes through.
            httpRequest = new HttpRequest(params);

        }

        return httpRequest;

    }

    /**
     * Instances made here still send requests through the shared client, not through themselves.
     */
    public HttpRequest(HttpParams params) {
        super(params);
    }

    public JSONObject doPost(MultipartEntity reqEntity, String url) {
        String result = "";
        JSONObject json_result = null;
        HttpResponse response;
        HttpPost myConnection = new HttpPost(url);

        try {
            myConnection.setEntity(reqEntity);
            // Runs on the shared httpRequest field, not on this instance; if that field is still
            // null, this throws.
            response = httpRequest.execute(myConnection);

            // Reads the whole body as UTF-8 text.
            result = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // If the request failed, result is still the empty string, which JSONObject rejects,
            // so the method returns null; a body that is not a JSON object also returns null.
            json_result = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_result;
    }

}
