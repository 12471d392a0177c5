/*
 * Holds the shared HTTP timeouts and provides a connectivity check. createHttpClient builds each
 * Apache client from the timeout values in effect at that moment, so setter changes affect only
 * clients created afterwards.
 */
package app.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkHelper {

    private int connectTimeoutMs = 20000;
    private int readTimeoutMs = 20000;

    /**
     * Created eagerly in the static initializer, so getInstance never returns null.
     */
    private static NetworkHelper instance;

    static {
        instance = new NetworkHelper();
    }

    public static NetworkHelper getInstance() {
        return instance;
    }

    public static boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager mgr =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return netInfo != null && netInfo.isConnected();
    }


    public static HttpClient createHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        // Both timeouts default to 20000 ms and are copied into this client's params when it is
        // built.
        HttpConnectionParams.setConnectionTimeout(httpParams, NetworkHelper.getInstance().connectTimeoutMs);
        HttpConnectionParams.setSoTimeout(httpParams, NetworkHelper.getInstance().readTimeoutMs);

        return new DefaultHttpClient(httpParams);
    }

    public void setConnectTimeout(int timeoutMs) {
        this.connectTimeoutMs = timeoutMs;
    }

    public void setReadTimeout(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
    }

}
