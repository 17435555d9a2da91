/*
 * Builds protobuf requests for circle waves and comments, wraps each in a Global.Payload, and
 * posts it over HTTP, with results going to the caller's AsyncHttpResponseHandler. Each request
 * method fills a Circle request builder. It takes the sender id and access token from
 * CircleCookie, and gets the payload from ProtobufUtils.getPayload with a PBCmd code. send() then
 * posts the payload's bytes to one base URL. Free text becomes body items through
 * ContentBodyUtils, and pictures through parseWaveImage. File uploads skip protobuf and post
 * multipart form params to a separate upload URL.
 */
package com.solmeno.circle.http;

import android.content.Context;
import android.text.TextUtils;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.constant.CircleCookie;
import com.solmeno.frame.http.HttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

import pb.circle.Circle;

import pb_global.Global;

public class CircleHttpClinet extends HttpClient {

    /**
     * Both URLs are read from string resources when the class is first loaded, so
     * ApplicationUtil's context must already exist by then; the fields are static and not final.
     */
    public static String CIRCLE_BASE_URL = ApplicationUtil.getApplicationContext().getString(R.string.circle_circle_bityeah_url);
    public static String CIRCLE_FILE_UPLOAD_URL = ApplicationUtil.getApplicationContext().getString(R.string.circle_upload_file_bityeah_url);


    /**
     * Every protobuf request goes through here: the payload is logged at verbose level, serialized
     * to bytes and posted as application/octet-stream with the inherited client.
     */
    public static void send(Global.Payload payload, Context context, AsyncHttpResponseHandler responseHandler) {

        LogUtil.v("send:protobuf", payload.toString());
        ByteArrayEntity entity = new ByteArrayEntity(payload.toByteArray());
        client.post(context,
                CIRCLE_BASE_URL,
                entity,
                "application/octet-stream",
                responseHandler);
    }
    /**
     * 获取周围的wave id 列表
     *
     * @param id 指定id，获取更多的wave id列表
     */
    public static void fetchWaveIds(Long id, Long authorId, AsyncHttpResponseHandler responseHandler) {
        Circle.PBReqFetchWaveIDs.Builder fetchWaveIds = Circle.PBReqFetchWaveIDs.newBuilder();
        // Each filter is set only when it is non-null; with both null the request carries neither
        // field.
        if (id != null) {
            fetchWaveIds.setBeforeWaveId(id);
        }
        if (authorId != null) {
            fetchWaveIds.setSenderPassportId(authorId);
        }
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_FetchWaveIDs, CircleCookie.getInstance().getAccessToken(), fetchWaveIds.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }


    /**
     * 获取圈子
     */
    public static void fetchWavesAndComments(List<Long> waveIds, List<Long> commentIds, AsyncHttpResponseHandler responseHandler) {

        Circle.PBReqFetchWavesAndComments.Builder fetchWaves = Circle.PBReqFetchWavesAndComments.newBuilder();
        // An id list is added only when ListUtils reports it non-empty, so a request may carry
        // wave ids, comment ids, both or neither.
        if (!ListUtils.isEmpty(waveIds)) {

            fetchWaves.addAllWaveIds(waveIds);
        }
        if (!ListUtils.isEmpty(commentIds)) {

            fetchWaves.addAllCommentIds(commentIds);
        }
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_FetchWavesAndComments, CircleCookie.getInstance().getAccessToken(), fetchWaves.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    /**
     * 返回指定圈子的评论id列表
     */
    public static void fetchWaveCommentIds(Long waveId, AsyncHttpResponseHandler responseHandler) {
        Circle.PBReqFetchCommentIDsByWaveIDs.Builder fetchWaveCommentIdsReq = Circle.PBReqFetchCommentIDsByWaveIDs.newBuilder();
        // A null waveId sends a request with no wave ids.
        if (waveId != null) {
            fetchWaveCommentIdsReq.addWaveIds(waveId);
        }
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_FetchCommentIDsByWaveIDs, CircleCookie.getInstance().getAccessToken(), fetchWaveCommentIdsReq.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }
    /**
     * 点赞圈子
     */
    public static void likeWave(long waveId, AsyncHttpResponseHandler responseHandler) {

        // A like is sent as a comment of type WCT_Like with the same SendWaveComment command as a
        // text comment. Its body is one item built from an empty Item builder, and no creation
        // time is set.
        Circle.PBReqSendWaveComment.Builder sendBuild = Circle.PBReqSendWaveComment.newBuilder();
        Circle.PBWaveComment.Builder commentBuilder = Circle.PBWaveComment.newBuilder();
        commentBuilder.setWaveId(waveId);
        commentBuilder.setFromPassportId(CircleCookie.getInstance().getUserId());
        commentBuilder.setType(Circle.PBWaveCommentType.WCT_Like);

        Circle.PBCircleBody.Item.Builder itemBuilder = Circle.PBCircleBody.Item.newBuilder();

        Circle.PBCircleBody.Builder bodyBuilder = Circle.PBCircleBody.newBuilder().addItems(itemBuilder);
        commentBuilder.setBody(bodyBuilder.build());

        sendBuild.setComment(commentBuilder.build());
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_SendWaveComment, CircleCookie.getInstance().getAccessToken(), sendBuild.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    /**
     * 回复（评论）圈子
     */
    public static void commentWave(Long waveId, Long replyTo, String text, AsyncHttpResponseHandler responseHandler) {

        Circle.PBReqSendWaveComment.Builder sendBuild = Circle.PBReqSendWaveComment.newBuilder();
        Circle.PBWaveComment.Builder commentBuilder = Circle.PBWaveComment.newBuilder();
        commentBuilder.setFromPassportId(CircleCookie.getInstance().getUserId());
        commentBuilder.setType(Circle.PBWaveCommentType.WCT_Comment);
        // The creation time is the device clock in milliseconds.
        commentBuilder.setCreatedAt(System.currentTimeMillis());


        // The protobuf setter takes a primitive long, so a null waveId throws NullPointerException
        // when it is unboxed here.
        commentBuilder.setWaveId(waveId);
        // Without replyTo the comment has no target passport id.
        if (replyTo != null) {
            commentBuilder.setToPassportId(replyTo);
        }



        // Text goes through the same ContentBodyUtils conversion used for wave text.
        List<Circle.PBCircleBody.Item> itemList = parseWaveText(text);
        Circle.PBCircleBody.Builder bodyBuilder = Circle.PBCircleBody.newBuilder().addAllItems(itemList);
        commentBuilder.setBody(bodyBuilder);

        sendBuild.setComment(commentBuilder.build());
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_SendWaveComment, CircleCookie.getInstance().getAccessToken(), sendBuild.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    /**
     * 删除圈子
     */
    public static void deleteWaveAndComments(List<Long> waveIds, List<Long> commentIds, AsyncHttpResponseHandler responseHandler) {

        Circle.PBReqDeleteWavesAndComments.Builder deleteWaveComment = Circle.PBReqDeleteWavesAndComments.newBuilder();
        // Only null is checked here, so an empty list simply adds no ids.
        if (waveIds != null) {
            deleteWaveComment.addAllWaveIds(waveIds);
        }
        if (commentIds != null) {
            deleteWaveComment.addAllCommentIds(commentIds);
        }

        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_DeleteWavesAndComments, CircleCookie.getInstance().getAccessToken(), deleteWaveComment.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    // 发表圈子
    public static void sendWave(String text, List<Circle.PBCircleBody.Item.Picture> pictures, AsyncHttpResponseHandler responseHandler) {
        Circle.PBReqSendWave.Builder sendWave = Circle.PBReqSendWave.newBuilder();
        Circle.PBCircleBody.Builder waveBodyBuilder = Circle.PBCircleBody.newBuilder();
        // 文本
        waveBodyBuilder.addAllItems(parseWaveText(text));
        // 图片
        waveBodyBuilder.addAllItems(parseWaveImage(pictures));
        // wave
        Circle.PBWave.Builder waveBuilder = Circle.PBWave.newBuilder();
        waveBuilder.setBody(waveBodyBuilder);
        waveBuilder.setSenderPassportId(CircleCookie.getInstance().getUserId());
        // Apart from this type (WT_Common here, WT_Goods in sendWaveCommodity), the two send
        // methods build identical requests.
        waveBuilder.setType(Circle.PBWaveType.WT_Common);
        sendWave.setWave(waveBuilder.build());
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_SendWave, CircleCookie.getInstance().getAccessToken(), sendWave.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    //商品
    public static void sendWaveCommodity(String text, List<Circle.PBCircleBody.Item.Picture> pictures, AsyncHttpResponseHandler responseHandler) {
        Circle.PBReqSendWave.Builder sendWave = Circle.PBReqSendWave.newBuilder();
        Circle.PBCircleBody.Builder waveBodyBuilder = Circle.PBCircleBody.newBuilder();
        // 文本
        waveBodyBuilder.addAllItems(parseWaveText(text));
        // 图片
        waveBodyBuilder.addAllItems(parseWaveImage(pictures));
        // wave
        Circle.PBWave.Builder waveBuilder = Circle.PBWave.newBuilder();
        waveBuilder.setBody(waveBodyBuilder);
        waveBuilder.setSenderPassportId(CircleCookie.getInstance().getUserId());
        // WT_Goods is the only difference from sendWave.
        waveBuilder.setType(Circle.PBWaveType.WT_Goods);
        sendWave.setWave(waveBuilder.build());
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_SendWave, CircleCookie.getInstance().getAccessToken(), sendWave.build());
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    /**
     * 文件上传
     *
     * @param filePath 文件地址
     */

    public static void uploadFile(String filePath, AsyncHttpResponseHandler responseHandler) {

        // If the file does not exist, or uploadFileCircle throws a checked exception, nothing is
        // sent and the handler is never called.
        File file = new File(filePath);
        if (file.exists()) {
            try {
                CircleHttpClinet.uploadFileCircle(file, ApplicationUtil.getApplicationContext(), responseHandler);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // 圈子
    public static void uploadFileCircle(File file, Context context, AsyncHttpResponseHandler responseHandler) throws NoSuchAlgorithmException, UnsupportedEncodingException, FileNotFoundException {
        // A multipart form with the access token, the appid 8 and the file under "uploadfiles",
        // posted through the inherited post to the upload URL rather than the protobuf base URL.
        RequestParams params = new RequestParams();
        String accessToken = CircleCookie.getInstance().getAccessToken();
        params.put("token", accessToken);
        params.put("appid", 8L);
        params.put("uploadfiles", file);
        post(context, CIRCLE_FILE_UPLOAD_URL, params, responseHandler);

    }

    /**
     * 文件上传
     *
     * @param filePathList 文件地址列表
     */
    public static void uploadFileLsit(List<String> filePathList, AsyncHttpResponseHandler responseHandler) {
        // Paths with no existing file are dropped; if none exist, an empty list is still uploaded.
        // A null filePathList throws NullPointerException.
        List<File> fileList = new ArrayList<>();
        for (String filePath : filePathList) {
            File file = new File(filePath);
            if (file.exists()) {
                fileList.add(file);
            }
        }
        try {
            // Checked exceptions are only printed, and in that case the handler gets no callback.
            CircleHttpClinet.uploadFileListCircle(fileList, ApplicationUtil.getApplicationContext(), responseHandler);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    public static void uploadFileListCircle(List<File> files, Context context, AsyncHttpResponseHandler responseHandler) throws NoSuchAlgorithmException, UnsupportedEncodingException, FileNotFoundException {
        // Same form fields as uploadFileCircle, but "uploadfiles" holds the whole list of files.
        RequestParams params = new RequestParams();
        String accessToken = CircleCookie.getInstance().getAccessToken();
        params.put("token", accessToken);
        params.put("appid", 8L);
        params.put("uploadfiles", files);
        post(context, CIRCLE_FILE_UPLOAD_URL, params, responseHandler);

    }

    /**
     * 清空未阅读数
     */
    public static void clearNotification(AsyncHttpResponseHandler responseHandler) {

        // The clear-unread command carries no request message, only the command code and the
        // token.
        Global.Payload payload = ProtobufUtils.getPayload(Global.PBCmd.CmdCircle_ClearMyUnreadComments, CircleCookie.getInstance().getAccessToken(), null);
        send(payload, ApplicationUtil.getApplicationContext(), responseHandler);
    }

    /**
     * 将用户编辑好的评论内容转换成服务器需要的格式
     */
    private static List<Circle.PBCircleBody.Item> parseWaveText(String text) {

        // The conversion of text into body items is left entirely to ContentBodyUtils.
        return ContentBodyUtils.getContentItems(text);

    }



    /**
     * 将用户编辑好的评论内容转换成服务器需要的图片格式
     */
    private static List<Circle.PBCircleBody.Item> parseWaveImage(List<Circle.PBCircleBody.Item.Picture> pictures) {

        List<Circle.PBCircleBody.Item> imageItems = new ArrayList<Circle.PBCircleBody.Item>();

        // Null pictures gives an empty list, so the text-only sends still work.
        if (pictures == null) {
            return imageItems;
        }

        for (Circle.PBCircleBody.Item.Picture picture : pictures) {
            // Pictures whose URL is null or empty are skipped: e.g. three pictures with the middle
            // URL empty give two Type_Picture items.
            if (!TextUtils.isEmpty(picture.getUrl())) {

                Circle.PBCircleBody.Item.Builder itemBuilder = Circle.PBCircleBody.Item.newBuilder();
                itemBuilder.setPicture(picture);
                itemBuilder.setType(Circle.PBCircleBody.Item.Type.Type_Picture);
                itemBuilder.setPicture(picture);

                imageItems.add(itemBuilder.build());
            }
        }


        return imageItems;

    }



}
