/*
 * Sends protobuf-encoded requests to the circle server, with a sign-in helper on top. logIn builds
 * a sign-in message from the account, the base64 password and one app id, then wraps it with the
 * command and access token through ProtobufUtils.getPayload. send serializes that payload and
 * posts it through the inherited shared client, and the reply arrives later on the caller's
 * AsyncHttpResponseHandler.
 */
package com.solmeno.circle.http;

import android.content.Context;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.http.HttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

import pb.passport.Passport;

import pb_global.Global;

public class CommonHttpclient extends HttpClient
{


    /**
     * Read from a string resource when the class loads, so the application context must already be
     * available before this class is first used.
     */
    public static String CIRCLE_LOGIN_URL = ApplicationUtil.getApplicationContext().getString(R.string.circle_login_url);

    /**
     *
     * 功能： 登录接口
     * @param cmd
     * @param accessToken
     * @param account
     * @param base64_pwd
     * @param app_ids_need_access_token
     * @param asyncHttpResponseHandler
     */
    public static void logIn(Global.PBCmd cmd, String accessToken, String account, String base64_pwd,String app_ids_need_access_token,AsyncHttpResponseHandler asyncHttpResponseHandler)
    {
        Passport.PBReqSignIn.Builder builder = Passport.PBReqSignIn.newBuilder();
        builder.setAccount(account);
        builder.setBase64Pwd(base64_pwd);
        List<Long> appIdsNeedAccessToken = new ArrayList<Long>();
        // Only one app id is sent, parsed from the string argument; a null or non-numeric value
        // throws NumberFormatException before anything is sent.
        appIdsNeedAccessToken.add(Long.parseLong(app_ids_need_access_token));
        builder.addAllAppIdsNeedAccessToken(appIdsNeedAccessToken);
        Global.Payload payload = ProtobufUtils.getPayload(cmd,accessToken,builder.build());
        send(payload,ApplicationUtil.getApplicationContext(),asyncHttpResponseHandler);
    }





    /**
     *
     * 功能： 以protobuf字节流发送请求
     * @param payload
     * @param context
     * @param asyncHttpResponseHandler
     */
    public static void send(Global.Payload payload,Context context,AsyncHttpResponseHandler asyncHttpResponseHandler){
        LogUtil.v("send:protobuf", "size=" + payload.getSerializedSize());
        // The whole serialized payload is sent as the raw request body with no form encoding,
        // hence the application/octet-stream content type.
        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(payload.toByteArray());
        // The post is asynchronous and every payload goes to CIRCLE_LOGIN_URL, whatever command it
        // carries.
        client.post(context, CIRCLE_LOGIN_URL, byteArrayEntity, "application/octet-stream", asyncHttpResponseHandler);
    }

}
