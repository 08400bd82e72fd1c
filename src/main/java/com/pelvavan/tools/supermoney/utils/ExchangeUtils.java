/*
 * Converts an amount between two currencies by fetching a rate over HTTP and multiplying it by the
 * amount. The reply body is joined and parsed as a double. Results of -1 and -2 signal failures
 * rather than amounts, and a status other than 200 raises IOException.
 */
package com.pelvavan.tools.supermoney.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ExchangeUtils {

    public static final String API_ROOT = "http://api.currency.example/currency/?exchange=%s|%s&count=%s";

    public static double change(String from, String to, double fromValue)
            throws IOException {
        // -1 is returned for amounts of zero or less and for a body that is not a number. -2 is
        // returned when the body is exactly one double quote.
        double r = -1;
        if (fromValue <= 0) {
            return r;
        }
        BufferedReader br = null;
        try {
            // The placeholders take from, to and a count of 1, so the reply is the rate for one
            // unit. For example, a body of "7.1" with fromValue 2 gives 14.2.
            URL url = new URL(String.format(API_ROOT, from, to, 1));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(conn
                        .getInputStream()));
                StringBuffer sb = new StringBuffer();
                String tmp;
                // readLine drops line breaks, so a multi-line body becomes one string before
                // parsing.
                while ((tmp = br.readLine()) != null) {
                    sb.append(tmp);
                }
                Log.i("Exchange", sb.toString());
                try {
                    if (sb != null) {
                        if (sb.toString().equals("\"")) {
                            return -2;
                        }
                        // 这里转换可能抛出NumberFormatException
                        r = Double.valueOf(sb.toString()) * fromValue;
                    }
                } catch (NumberFormatException e) {
                    return r;
                }
            } else {
                throw new IOException();
            }
        } finally {
            // The reader is closed on every path, including the early returns, and close errors
            // are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return r;
    }
}
