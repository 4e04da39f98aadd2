/*
 * Sends one string as a form-encoded POST body to a single fixed endpoint and reports whether the
 * server answered with HTTP 200. The caller passes an already encoded body such as "data=5". Each
 * attempt opens a fresh connection, which the finally block disconnects.
 */
package com.pellanex.goweather.statistics;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpRequest {
    private static final String ELITE_CLICK_STATISTIC_URL = "http://203.0.113.47:37778/dataCollect/pages/other/loadDate.jsp";
    /**
     * Both values are in milliseconds, so 15*1000 allows fifteen seconds to connect and fifteen
     * seconds to wait for data.
     */
    private static final int CONNECTION_TIMEOUT = 15*1000;
    private static final int READ_TIMEOUT = 15*1000;
    
    /**
     * Blocks on network I/O, which is why ScheduleManager calls it from a worker thread. It
     * returns false unless an attempt receives a 200 response.
     */
    public static boolean postString(String content) {
        boolean result = false;
        URL url = null;
        try {
            url = new URL(ELITE_CLICK_STATISTIC_URL);
            if(url == null) {
                return result;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return result; 
        }

        // Up to three attempts; timeouts and non-200 responses retry, other errors stop
        for(int i = 0; i < 3; ++i) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection .setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.connect();
            
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the body must already be
                // plain ASCII form-encoded text.
                out.writeBytes(content);
                out.flush();
                out.close();
                
                // getResponseCode waits for the server's reply. A reply slower than READ_TIMEOUT
                // throws SocketTimeoutException here, and the loop then makes another attempt.
                int responseCode = connection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    result = true;
                    connection.disconnect();
                    break;
                }
            }
            catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } 
            finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }
        } 
        
        return result;
    }
}
