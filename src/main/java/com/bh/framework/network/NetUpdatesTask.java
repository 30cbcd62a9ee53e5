/*
 * Runs one HTTP request off the main thread through NetRequest and delivers the outcome to a
 * Handler. doInBackground checks connectivity and sends a GET or a POST, using form pairs if set
 * and otherwise a JSON string. It then either parses the JSON through JSONUtils or returns the raw
 * text. Failures become negative Integer codes from Constant, so onPostExecute tells errors from
 * data by type. Integers go out as DID_ERROR, and anything else goes out as DID_SUCCEED unless
 * LogOut detects an expired login. Set the handler, class, params and flag before calling execute,
 * because the background and result steps read them.
 */
package com.bh.framework.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bh.cig.activity.CenterActivity;
import com.bh.cig.activity.HomeActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.MoreActivity;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.framework.common.Constant;
import com.bh.framework.utils.JSONUtils;
import com.bh.framework.utils.Log;

import java.io.EOFException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络更新时加载提示的AnsycTask
 * 
 * 
 */
public class NetUpdatesTask<T> extends NetAsyncTask<Boolean, Integer, Object>
{
    /** 请求地址 */
    private String url;

    /** 请求参数集合，查看NameValuePair类 */
    private List<NameValuePair> paramList;

    /** 请求参数 */
    private String jsonParams;

    /** 用于接收异步请求后的数据 */
    private Handler handler;

    /**
     * When this is true and auto-parsing is on, the response is read as a list through
     * JSONUtils.fromJson(String) instead of into cls.
     */
    private boolean isList = false;

    /** 默认加载数据方式为get */
    private int postType = Constant.GET;

    /** 是否自动返回数据模型，若false返回String类型的json数据 */
    private boolean isAutoParserJson = true;

    /** 默认为模型类 */
    private Class<T> cls;

    /**
     * Used to get the NetRequest that checks connectivity and sends the request, and as the
     * context for the error toast.
     */
    private Context context;

    /**
     * Separate from the private superclass field of the same name. This one controls only the
     * network-error toast in onPostExecute, and isShowExcepDialog can change it.
     */
    private boolean isShow = true;

    /** 在activity里的标识位 */
    private int flag;

    /**
     * Only the constructor taking an Activity sets this. LogOut does nothing while it is null, so
     * tasks built with other constructors never redirect to login.
     */
    private Activity activity;

    public NetUpdatesTask(Activity activity, String url, boolean isList, boolean isShow)
    {
        // A null listener with true, true means cancelling the loading dialog cancels the task
        // with interruption and notifies nobody else.
        super(activity, null, true, true, isShow);
        this.isShow = isShow;
        this.activity = activity;
        this.context = activity;
        this.url = url;
        this.isList = isList;
    }

    /**
     * Defaults are a GET request, a single-object parse, the loading dialog, and the error toast.
     */
    public NetUpdatesTask(Context activity, String url)
    {
        super(activity, null, true, true, true);
        this.context = activity;
        this.url = url;
    }

    public NetUpdatesTask(Context activity, String url, int postType)
    {
        super(activity, null, true, true, true);
        this.context = activity;
        this.url = url;
        this.postType = postType;
    }

    public NetUpdatesTask(Context activity, String url, int postType, boolean isShow)
    {
        super(activity, null, true, true, isShow);
        this.context = activity;
        this.url = url;
        this.postType = postType;
    }

    public NetUpdatesTask(Context activity, String url, boolean isShow)
    {
        super(activity, null, true, true, isShow);
        this.context = activity;
        this.url = url;
    }

    public NetUpdatesTask(Context activity, String url, boolean isList, int postType, boolean isShow)
    {
        super(activity, null, true, true, isShow);
        this.context = activity;
        this.url = url;
        this.isList = isList;
        this.postType = postType;
    }

    public NetUpdatesTask(Context activity, String url, boolean isList, boolean isShow)
    {
        super(activity, null, true, true, isShow);
        this.context = activity;
        this.url = url;
        this.isList = isList;
    }
    /**
     * 设置parserjson后接收的handler
     * 
     * @param handler
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * 设置调用是否自动parserjson(default true)
     * 
     * @param isAutoParserJson
     */
    public void setAutoParserJson(boolean isAutoParserJson)
    {
        this.isAutoParserJson = isAutoParserJson;
    }

    /**
     * 设置Json反序列化后的变量（自定义类型）
     * 
     * @param cls
     */
    public void setClazz(Class<T> cls)
    {
        this.cls = cls;
    }

    /**
     * 设置传参方式
     * 
     * @param postType 0为GET，其他为POST
     */
    public void setPostType(int postType)
    {
        this.postType = postType;
    }

    /**
     * 设置请求参数(将map集合转换成NameValuePair后请求)
     * 
     * @param params 请求参数
     */
    public void setParams(Map<String, String> params)
    {
        // A null or empty map leaves paramList as it was; if paramList is still null, a POST sends
        // jsonParams instead.
        if (params != null && params.size() > 0)
        {
            // A fresh list replaces any earlier one, so repeated calls do not merge their pairs.
            paramList = new ArrayList<NameValuePair>();
            Set<String> keySet = params.keySet();
            for (String key : keySet)
            {
                String value = params.get(key);
                BasicNameValuePair nvp = new BasicNameValuePair(key, value);
                paramList.add(nvp);
                // Logs each pair as its own url?key=value line rather than the combined query.
                Log.i("TAG", url + "?" + key + "=" + params.get(key));
            }
        }
    }

    /**
     * 设置json请求参数，仅在POST请求且未设置Map参数时使用
     * 
     * @param jsonParams json参数
     */
    public void setParams(String jsonParams)
    {
        // Read only for POST requests, and only when paramList is null.
        this.jsonParams = jsonParams;
    }

    @Override
    protected Object doInBackground(Boolean... params)
    {
        NetRequest netReq = NetRequest.getInstance(context);
        com.bh.framework.utils.Log.d(netReq.isWifiEnabled() + "=============" + netReq.isNetworkConnected());
        // Builds a query string only for the debug log, and req is not sent anywhere. For example,
        // pairs a=1 and b=2 give url?a=1&b=2, because the index check adds '&' after every pair
        // except the last.
        if (null != paramList && url != null)
        {
            String req = url;
            req += "?";

            int i = 0;
            for (NameValuePair nvp : paramList)
            {
                String key = nvp.getName();
                String val = nvp.getValue();
                req += key + "=" + val;
                if (i < paramList.size() - 1)
                {
                    req += "&";
                }
                i++;
            }
            com.bh.framework.utils.Log.d("req=" + req);
        }
        Object output;
        // The request is skipped only when both Wi-Fi and general connectivity report false. The
        // returned NET_ENABLED_CODE is an Integer, so onPostExecute treats it as an error.
        if (!netReq.isWifiEnabled() && !netReq.isNetworkConnected())
        {
            output = Constant.NET_ENABLED_CODE;
        }
        else
        {
            try
            {
                String result;
                // GET sends url unchanged; neither paramList nor jsonParams is appended to it.
                if (postType == Constant.GET)
                {
                    result = netReq.getRequest4Str(url);
                }
                else
                {
                    // Form pairs take precedence over jsonParams when both are set.
                    if (paramList != null)
                    {
                        result = netReq.postRequest(paramList, url);
                    }
                    else
                    {
                        result = netReq.postRequest(jsonParams, url);
                    }

                }
                com.bh.framework.utils.Log.d("jsonresult=" + result);
                if (isAutoParserJson)
                {
                    if (isList)
                    {
                        // Building a JSONObject first makes any response that is not a JSON object
                        // throw JSONException, which falls to UNKNOWN_EXCEPTION_CODE below. The
                        // list is then read from the object's re-serialized text.
                        JSONObject json = new JSONObject(result);
                        List<T> list = JSONUtils.fromJson(json.toString());
                        output = list;
                        Log.i("TAG",output.toString());
                    }
                    else
                    {
                        // Uses the model class given by setClazz.
                        T obj = JSONUtils.fromJson(result, cls);
                        output = obj;
                    }
                }
                else
                {
                    // With auto-parsing off, the handler receives the response String unchanged.
                    output = result;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Subclasses are tested before their parents. BindException and ConnectException
                // are SocketExceptions, and SocketException, EOFException, UnknownHostException
                // and SocketTimeoutException are all IOExceptions. Moving the IOException test
                // higher would hide their specific codes.
                if (e instanceof TimeoutException || e instanceof SocketTimeoutException
                    || e instanceof ConnectionPoolTimeoutException)
                {
                    output = Constant.TIMEOUT_EXCEPTION_CODE;
                }
                else if (e instanceof ConnectException)
                {
                    output = Constant.CONNECT_EXCEPTION_CODE;
                }
                else if (e instanceof BindException)
                {
                    output = Constant.BIND_EXCEPTION_CODE;
                }
                else if (e instanceof SocketException)
                {
                    output = Constant.SOCKET_EXCEPTION_CODE;
                }
                else if (e instanceof EOFException)
                {
                    output = Constant.EOF_EXCEPTION_CODE;
                }
                else if (e instanceof HttpException)
                {
                    output = Constant.HTTP_EXCEPTION_CODE;
                }
                else if (e instanceof UnknownHostException)
                {
                    output = Constant.UNKNOWNHOST_EXCEPTION_CODE;
                }
                else if (e instanceof IOException)
                {
                    output = Constant.IO_EXCEPTION_CODE;
                }
                else if (e instanceof ParseException)
                {
                    output = Constant.PARSE_EXCEPTION_CODE;
                }
                else
                {
                    // Anything unmatched lands here, including JSONException from parsing.
                    output = Constant.UNKNOWN_EXCEPTION_CODE;
                }
            }
        }
        return output;
    }

    /**
     * 设置在activity里的标识
     * 
     * @param flag 标识
     */
    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // Without a handler the result is dropped, and only the superclass dialog handling runs.
        if (null != handler)
        {
            // Integers here come from the error codes in doInBackground, so the result's type
            // alone selects DID_ERROR or DID_SUCCEED.
            if (result instanceof Integer)
            {
                Log.i("result=" + result + "   ishow=" + isShow);
                if (isShow)
                {
                    // The same toast appears for every error code, whether timeout, parse failure
                    // or offline.
                    Toast.makeText(context, "对不起，您的网络不可用", Toast.LENGTH_LONG).show();
                }
                Message msg = Message.obtain(handler, Constant.DID_ERROR, result);
                // arg1 carries the value from setFlag so one handler can tell several tasks apart,
                // while obj holds the code or the data.
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
            else
            {
               // The result's text is checked for an expired-login code; when LogOut handles it,
               // no success message is sent.
               if(!LogOut(result.toString())) {
                Message msg = Message.obtain(handler, Constant.DID_SUCCEED, result);
                msg.arg1 = flag;
                handler.sendMessage(msg);
               }
            }
        }
    }

    public void isShowExcepDialog(boolean isShow)
    {
        this.isShow = isShow;
    }
    /**
     * Returns true only when an Activity is known and the text is a JSON object whose code equals
     * Global.POST_TOKEN_ERROR_CODE. It then opens LoginActivity, clears the stored login, toasts
     * any msg field, and finishes the activity unless it is HomeActivity, MoreActivity or
     * CenterActivity. Text that is not a JSON object, or a non-integer code, throws JSONException
     * and yields false.
     */
    public boolean LogOut(String json) {
        try {
          
            if (activity != null && !TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("code")) {
                    int state = jsonObject.getInt("code");
                    // 登录失效，跳转到登录页
                    if (Global.POST_TOKEN_ERROR_CODE == state) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        Contant.isLogin = false;
                        Contant.loginUser = null;
                    
                        if (jsonObject.has("msg")) {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        }
                        if (!(activity instanceof HomeActivity) && !(activity instanceof MoreActivity)
                            && !(activity instanceof CenterActivity)) {
                            activity.finish();
                        }
                        return true;
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
