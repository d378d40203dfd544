/*
 * Fetches a URL with an HTTP GET through Apache HttpClient and returns the response body as a
 * string. Callers construct it with the address, optionally set a proxy through the setters, then
 * call excute. Each pass of excute's loop builds a fresh client with 5-second timeouts and the
 * optional proxy. KcRedirectHandler turns off the client's own redirect following, so excute sees
 * every 3xx response and picks the next address itself.
 */
package com.dordeza.tools;

import com.dordeza.util.Log;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient类
 */
public class KcHttpClient
{
    private final String TAG = "KcHttpClient";
    /**
     * Milliseconds, used for both the connection timeout and the socket read timeout.
     */
    private static final int TIME_OUT_DELAY = 5000;
    private static final int MAX_REDIRECTS = 20;

    private String uri;
    private String proxyHost;
    private int proxyPort;

    public KcHttpClient(String uri)
    {
        this.uri = uri;
    }

    /**
     * Issues GET requests in a loop, following 301/302/303/307 Location headers itself (a relative
     * one against the current address, at most MAX_REDIRECTS of them). Returns the body of the
     * final 200 response, or "" if an exception or any other status ends the loop first.
     */
    public String excute()
    {
        String strResult = "";
        DefaultHttpClient httpclient = null;
        // Loop flag: cleared at the top of each pass and set only when a redirect is followed or a
        // non-JSON 200 is retried.
        boolean isRecirect = false;
        String strLocation = uri;
        // Counts non-JSON 200 responses over the whole call, redirects included, so the single
        // retry is shared by all addresses.
        int nJsonTypeCount = 0;
        int nRedirectCount = 0;

        Log.i(TAG, "uri = " + strLocation);
        do
        {
            isRecirect = false;
            try
            {
                // A new client for each pass, shut down in finally, so no connection is reused
                // between passes.
                httpclient = new DefaultHttpClient();

                Log.i(TAG, "proxyHost=" + proxyHost);
                Log.i(TAG, "proxyPort=" + proxyPort);

                if (null != proxyHost && proxyHost.length() > 0)
                {
                    // An unset port of 0 becomes 80, and this is written back into the field, so
                    // later passes and later calls see 80 rather than 0.
                    if (proxyPort == 0)
                    {
                        proxyPort = 80;
                    }

                    HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
                    httpclient.getParams().setParameter(
                            "http.route.default-proxy", proxy);
                }
                /* 创建HttpGet对象 */
                HttpGet httpRequest = new HttpGet(strLocation);
                // Without this handler the client would follow 301/302/303/307 for a GET itself,
                // and the 3xx branch below would never run.
                httpclient.setRedirectHandler(new KcRedirectHandler());

                httpclient.getParams().setIntParameter(
                        "http.socket.timeout", TIME_OUT_DELAY);
                httpclient.getParams().setIntParameter(
                        "http.connection.timeout", TIME_OUT_DELAY);

                /* 发送请求并等待响应 */
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // 调试!!!
                Log.i(TAG, "------------------connected---------------------");
                Log.i(TAG, "statusCode = " + statusCode);
                Header[] allHeadersHeader = httpResponse.getAllHeaders();
                for (int i=0; i<allHeadersHeader.length; i++)
                {
                    Log.i(TAG, allHeadersHeader[i].getName() + " = " 
                            + allHeadersHeader[i].getValue());
                }
                // 调试!!!
                
                if (statusCode == 200)
                {
                    Header headerContentType = httpResponse
                            .getFirstHeader("Content-Type");
                    // JSON is detected by a case-sensitive search for "json" anywhere in the
                    // Content-Type value, so "application/json; charset=utf-8" matches but
                    // "application/JSON" does not.
                    if (headerContentType != null
                            && headerContentType.getValue() != null
                            && headerContentType.getValue().indexOf("json") != -1)
                    {
                        strResult = EntityUtils.toString(httpResponse
                                .getEntity());
                        Log.i(TAG, strResult);
                    } else
                    {
                        // 非json类型的响应先重试一次
                        ++nJsonTypeCount;
                        // The first non-JSON 200 repeats the same request; the second is accepted
                        // and its body returned. For example, text/html twice gives the second
                        // body.
                        if (nJsonTypeCount < 2)
                        {
                            isRecirect = true;
                            Log.i(TAG, "need redirect.................");
                        }
                        else
                        {
                            strResult = EntityUtils.toString(httpResponse
                                    .getEntity());
                            Log.i(TAG, strResult);
                        }
                    }
                }
                else if (statusCode == 301
                        || statusCode == 302
                        || statusCode == 303
                        || statusCode == 307)
                {
                    Header locationHeader =
                            httpResponse.getFirstHeader("Location");
                    // A 3xx without Location, or past MAX_REDIRECTS, leaves isRecirect false, so the
                    // loop ends and "" is returned.
                    if (locationHeader != null && ++nRedirectCount <= MAX_REDIRECTS) 
                    {
                        // A relative Location is resolved against the current address, so .../a/b
                        // with Location "c" becomes .../a/c, while an absolute one replaces it. A
                        // malformed value makes URI.create throw before isRecirect is set.
                        strLocation = URI.create(strLocation).resolve(locationHeader.getValue()).toString();
                        isRecirect = true;
                        Log.i(TAG, "need redirect.................");
                    }
                }
            } catch (Exception e)
            {
                // Any exception from the request, the body read or the address resolution ends the
                // loop, because isRecirect has not been set on those paths, and strResult is
                // returned as it stood.
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            finally
            {
    			if (httpclient != null)
    			{
        			httpclient.getConnectionManager().shutdown();
    			}
            }
        } while (isRecirect);

        return strResult;
    }

    /**
     * @return the proxyHost
     */
    public String getProxyHost()
    {
        return proxyHost;
    }

    /**
     * @param proxyHost
     *            the proxyHost to set
     */
    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    /**
     * @return the proxyPort
     */
    public int getProxyPort()
    {
        return proxyPort;
    }

    /**
     * @param proxyPort
     *            the proxyPort to set
     */
    public void setProxyPort(int proxyPort)
    {
        // A port of 0 is turned into 80 when excute applies the proxy; other values are used as
        // given.
        this.proxyPort = proxyPort;
    }

    // 禁止自动跳转，跳转由excute()自行处理
    public class KcRedirectHandler implements RedirectHandler {

		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context)
				throws ProtocolException {
			int statusCode = response.getStatusLine().getStatusCode();
			return null;
		}

		/**
		 * Returning false makes the client hand every 3xx response back to excute unchanged; the
		 * client only asks getLocationURI above when this returns true.
		 */
		@Override
		public boolean isRedirectRequested(HttpResponse response,
				HttpContext context) {
			return false;
		}
    	
    }
}
