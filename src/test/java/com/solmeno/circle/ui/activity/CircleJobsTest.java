/*
 * Drives the circle screens end to end under Robolectric against a local Backend whose tables the
 * tests seed and inspect. Before each test the backend is started and member 10001 is logged in.
 * Each test enters the circle main screen through the home and wealth-centre screens, acts on
 * rows, dialogs and popup bars, and then runs the main looper until the UI or the backend's tables
 * show the expected result. Activities a screen starts are taken from its shadow and launched by
 * hand. Results go back to the caller through receiveResult.
 */
package com.solmeno.circle.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CreateInvitationCodeActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.db.DatabaseManager;
import com.solmeno.frame.emotion.EmotionUtil;
import com.solmeno.frame.photo.ActMyPhotoShow;
import com.solmeno.frame.photo.PhotoSelectBean;
import com.solmeno.frame.photo.PhotoSelectList;
import com.solmeno.frame.ui.pulllistview.TimelineListView;

import backend.Backend;
import backend.Data;

import pb.circle.Circle;
import pb_global.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.solmeno.circle.ui.activity.CircleTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circle jobs against the backend stand-in, as member 10001 张三 (invite code ZP10001) whose friend
 * 赵六 (10801) posted a text wave, a goods wave and a birthday wave; 张三 posted a wave with a photo that 赵六 liked
 * and commented on; 王五 (not 张三's friend) posted one wave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CircleJobsTest {
    /**
     * Created fresh for every test in setUp and stopped in tearDown; tests read and change its
     * data tables directly, for example members, circleWaves, circleComments and candles.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend must be running and set up as the proxy before logIn, because logIn writes
        // tokens into its members table.
        backend = Backend.start(0).useAsProxy();
        logIn(backend, 10001);
    }

    @After
    public void tearDown() {
        // Releases the database singleton so the next test's activities do not keep using the
        // database instance opened in this one.
        DatabaseManager.releaseInstance();
        backend.stop();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Only WaveInfo items are counted, so headers, footers and any other adapter items are skipped
     * and the result lists wave ids in display order.
     */
    private static List<Long> waveIds(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WaveInfo) {
                ids.add(((WaveInfo) item).getDBWave().getBasicInfo().getWaveId());
            }
        }
        return ids;
    }

    private ActCircleMain timeline() throws Exception {
        ActCircleMain a = enter();
        // Both conditions are needed: waves in the adapter are not enough, because the assertions
        // that follow need a laid-out row that carries member 10801's name.
        waitFor(() -> waveIds(list(a, R.id.lv_circle_home)).size() > 0 && row(list(a, R.id.lv_circle_home), "赵六") != null);
        return a;
    }

    /** 赵六 (10801) posts a text wave from his own app: through the stand-in's circle endpoint; answers its id. */
    private long friendPosts(String text) throws Exception {
        // The backend only accepts the access token placed in the request head once that member
        // holds it as circleToken.
        backend.data.find("members", "memberId", 10801.0).put("circleToken", "circle-pb-10801");
        Circle.PBReqSendWave wave = Circle.PBReqSendWave.newBuilder().setWave(Circle.PBWave.newBuilder()
                .setType(Circle.PBWaveType.WT_Common).setBody(Circle.PBCircleBody.newBuilder().addItems(
                        Circle.PBCircleBody.Item.newBuilder().setType(Circle.PBCircleBody.Item.Type.Type_Text)
                                .setText(text)))).build();
        Global.Payload request = Global.Payload.newBuilder().setHead(Global.PayloadHead.newBuilder()
                .setCmd(Global.PBCmd.CmdCircle_SendWave).setAppId(ProtobufUtils.APPID).setAccessToken("circle-pb-10801"))
                .setExtentionData(wave.toByteString()).build();
        // setDoOutput makes this a POST; getInputStream sends the request and reads the answer,
        // which is a Payload whose extension data holds the PBRespSendWave.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/pyq/circle")
                .openConnection();
        c.setDoOutput(true);
        request.writeTo(c.getOutputStream());
        Global.Payload reply = Global.Payload.parseFrom(c.getInputStream());
        return Circle.PBRespSendWave.parseFrom(reply.getExtentionData()).getWave().getId();
    }

    @Test
    public void timelineShowsMyCirclePageByPageAndRefreshes() throws Exception {
        // Seeds ids 100 to 121 with rising createdAt, so 121 is newest; only i == 21 is a type 2
        // wave whose item is a type 6 link titled with its number.
        for (int i = 0; i < 22; i++) {
            backend.data.insert("circleWaves", Data.row("id", 100.0 + i, "senderId", 10801.0, "type", i == 21 ? 2.0 : 1.0,
                    "createdAt", 1.7005e12 + i, "deletedAt", 0.0, "items", List.of(i == 21
                            ? Data.row("type", 6.0, "text", "公告", "link", Data.row("title", "第21条"))
                            : Data.row("type", 1.0, "text", "第" + i + "条"))));
        }
        // Starts with the circle flag cleared so the next assertion shows that entering the circle
        // sets it again.
        CommonSettingProvider.CircleInfo.setIsLoginCircle(app(), false);
        ActCircleMain a = enter();
        assertTrue(CommonSettingProvider.CircleInfo.getIsLoginCircle(app()));
        TimelineListView list = (TimelineListView) list(a, R.id.lv_circle_home);
        // The first page holds 20 waves, newest first, so it runs from 121 down to 102.
        waitFor(() -> waveIds(list).size() == 20);
        assertEquals(121L, (long) waveIds(list).get(0));
        waitFor(() -> row(list, "第21条") != null && row(list, "赵六") != null);
        assertEquals(View.VISIBLE, row(list, "第21条").getVisibility());
        assertEquals("您有2条新消息", ((TextView) a.findViewById(R.id.notification_count)).getText().toString());

        // Scrolling far past the end loads the next page: six more waves, of which positions 22 to
        // 25 must be the seeded waves 4, 3, 2 and 1.
        list.scrollListBy(100000);
        waitFor(() -> waveIds(list).size() == 26);
        assertEquals(List.of(4L, 3L, 2L, 1L), waveIds(list).subList(22, 26));

        long posted = friendPosts("刚刚发的");
        // The list must be back at the top and laid out before the pull, otherwise the gesture
        // only scrolls.
        list.setSelection(0);
        settle();
        pullDown(list);
        waitFor(() -> waveIds(list).get(0) == posted && row(list, "刚刚发的") != null);
        // After the pull-down refresh the list must not contain wave 5.
        assertFalse(waveIds(list).contains(5L));

        // entered again, the timeline asks only for the friends whose info changed after the newest time it holds
        a.finish();
        // Posted while no timeline is open, so only the next entry can pick it up.
        long again = friendPosts("又发了一条");
        ActCircleMain b = enter();
        ListView next = list(b, R.id.lv_circle_home);
        waitFor(() -> !waveIds(next).isEmpty() && waveIds(next).get(0) == again);

        // and entered once more with nothing changed, it still shows the waves it holds
        b.finish();
        // A third entry with nothing new still has to show the last posted wave first.
        ListView same = list(enter(), R.id.lv_circle_home);
        waitFor(() -> !waveIds(same).isEmpty() && waveIds(same).get(0) == again);
    }

    @Test
    public void emptyTimelineAsksForAnInviteCodeOrFriends() throws Exception {
        logIn(backend, 10900); // 孙七, a seed member without inviter and invite code
        ActCircleMain a = enter();
        // A member with no inviter and no invite code gets the invite panel instead of a timeline.
        waitFor(() -> a.findViewById(R.id.no_invite_ll).getVisibility() == View.VISIBLE);
        assertTrue(a.findViewById(R.id.no_inv_img).performClick());
        // The invite image opens the invitation-code screen with index 0.
        assertEquals(0, next(a, CreateInvitationCodeActivity.class).getExtras().getInt("index"));
        a.finish();
        // Released so the next entry does not reuse the database instance of the member's first
        // visit.
        DatabaseManager.releaseInstance();

        // The code is set both on the backend and in the preferences, so the second entry sees a
        // member who has a code but no waves and shows the empty panel.
        backend.data.find("members", "memberId", 10900.0).put("inviteCode", "ZP10900");
        CommonSettingProvider.PersonalInfo.setInviteCode(app(), "ZP10900");
        ActCircleMain b = enter();
        waitFor(() -> b.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.no_invite_ll).getVisibility());
    }

    @Test
    public void likeUnlikeAndCommentWithAnEmotion() throws Exception {
        ActCircleMain a = timeline();
        ListView list = list(a, R.id.lv_circle_home);
        waitFor(() -> row(list, "今天天气不错") != null);

        // Likes are circleComments rows of type 1; after liking, the bar label changes from one
        // label to the other, and clicking the new label unlikes.
        action(row(list, "今天天气不错"), "赞");
        waitFor(() -> comments(backend, 1, 1, 10001).size() == 1 && row(list, "已赞") != null);
        action(row(list, "今天天气不错"), "已赞");
        waitFor(() -> comments(backend, 1, 1, 10001).isEmpty() && row(list, "已赞") == null);

        action(row(list, "今天天气不错"), "评");
        Dialog input = ShadowDialog.getLatestDialog();
        // Opens the emotion panel; settle lets its pages lay out so findGrid finds a grid that has
        // children.
        assertTrue(input.findViewById(R.id.id_attach_emo).performClick());
        settle();
        GridView faces = findGrid(input.findViewById(R.id.mmfliper));
        View face = ((ViewGroup) faces.getChildAt(0)).getChildAt(0);
        // The first face's tag is a Long index into EmotionUtil.emotionSearchList, used below to
        // work out the expected expressionId.
        long index = (Long) face.getTag(R.id.bnav_rg_turn_info_panel);
        assertTrue(face.performClick());
        ((EditText) input.findViewById(R.id.bnav_rg_main_auxiliary_guide)).append("好看[不是表情]");
        // Sends the comment. Comments are type 2 rows, so wave 1 then holds two from this member:
        // the one seeded and this one.
        assertTrue(input.findViewById(R.id.bnav_rg_enlargeroadmap_layout).performClick());
        waitFor(() -> comments(backend, 1, 2, 10001).size() == 2 && row(list, "好看[不是表情]") != null);
        Map<String, Object> sent = comments(backend, 1, 2, 10001).get(1);
        // The emotion is sent as a type 3 item before the text; the bracketed text that is not an
        // emotion stays in a plain type 1 text item. Numbers print as doubles because the backend
        // stores them that way.
        assertEquals("[{type=3.0, expressionId=" + EmotionUtil.emotionSearchList.get((int) index).getFace()
                + ".0}, {type=1.0, text=好看[不是表情]}]", String.valueOf(sent.get("items")));
        assertTrue(row(list, "今天天气不错").findViewById(R.id.comment_content_2).getVisibility() == View.VISIBLE);
    }

    /** A finger pulling the list down by 300dp and letting go. */
    private static void pullDown(ListView list) {
        // Each move goes 30dp further down. At density 2 that is 60px, so the last move and the up
        // event are at y = 10 + 20 × 60 = 1210.
        float step = list.getResources().getDisplayMetrics().density * 30;
        // All events share one down time; the moves are 10 ms apart and the up comes at 300 ms.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // long enough to scroll the header back in when the list is not quite at the top, then pull it far enough
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 10 + 20 * step, 0));
    }

    private static GridView findGrid(View v) {
        // Depth-first, first match wins; a GridView with no children is passed over, so only a
        // grid that has laid out cells is returned.
        if (v instanceof GridView && ((GridView) v).getChildCount() > 0) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void waveDetailDeletesMyCommentAndMyWave() throws Exception {
        ActCircleMain a = timeline();
        ListView list = list(a, R.id.lv_circle_home);
        waitFor(() -> row(list, "今天天气不错") != null && row(list, "周末去爬山") != null);
        // Opens the detail of a friend's wave, on which this member has a comment.
        assertTrue(row(list, "今天天气不错").performClick());
        ActCircleWaveDetail friends = start(ActCircleWaveDetail.class, next(a, ActCircleWaveDetail.class));
        ListView comments = list(friends, R.id.comment_listview);
        waitFor(() -> row(comments, "哈哈") != null);
        // The delete action stays hidden on a wave this member did not send.
        assertEquals(View.GONE, friends.findViewById(R.id.delete_tv).getVisibility());
        // Tapping one's own comment asks to delete it; the right dialog button confirms.
        assertTrue(row(comments, "哈哈").performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick());
        waitFor(() -> comments(backend, 1, 2, 10001).isEmpty() && row(comments, "哈哈") == null);

        assertTrue(row(list, "周末去爬山").performClick());
        ActCircleWaveDetail mine = start(ActCircleWaveDetail.class, next(a, ActCircleWaveDetail.class));
        ListView header = list(mine, R.id.comment_listview);
        waitFor(() -> row(header, "周末去爬山") != null && row(header, "风景真好") != null);
        // Tapping someone else's comment on one's own wave opens a reply box whose hint names that
        // commenter.
        assertTrue(row(header, "风景真好").performClick());
        Dialog reply = ShadowDialog.getLatestDialog();
        EditText replyText = (EditText) reply.findViewById(R.id.bnav_rg_main_auxiliary_guide);
        assertEquals("回复:赵六", replyText.getHint().toString());
        replyText.setText("谢谢");
        assertTrue(reply.findViewById(R.id.bnav_rg_enlargeroadmap_layout).performClick());
        waitFor(() -> row(header, "谢谢") != null);
        // The reply is stored as a type 2 comment on wave 2 with toId set to the member it
        // answers, 10801.
        assertEquals(10801.0, ((Number) comments(backend, 2, 2, 10001).get(0).get("toId")).doubleValue(), 0);
        assertTrue(mine.findViewById(R.id.delete_tv).performClick());
        // The wave menu's first item asks for deletion and the following dialog confirms; the
        // detail screen then finishes.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.circle_menu_first).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick());
        waitFor(mine::isFinishing);
        // Deletion only sets deletedAt above zero; the row stays in circleWaves.
        assertTrue(((Number) backend.data.find("circleWaves", "id", 2.0).get("deletedAt")).doubleValue() > 0);
    }

    /** The phone's pictures as the media store lists them. */
    public static class Pictures extends ContentProvider {
        /**
         * Filled by twoPictures and read on every query; static, so it is shared by all instances
         * and cleared before each fill.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order. Each row has three values, so the projection
            // must name exactly three columns or addRow throws; the first column gets the file
            // path.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : PATHS) {
                c.addRow(new Object[] {p, "camera", "相机"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Checks both pictures in the picker {@code from} has started and hands them back. */
    private static void pickBoth(Activity from) throws Exception {
        // The next started activity must be the picker, otherwise next fails; the intent is kept
        // so the result can be delivered against it.
        Intent pick = next(from, ActCirclePhotoSelect.class);
        ActCirclePhotoSelect picker = start(ActCirclePhotoSelect.class, pick);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photo_select);
        // Two rows come from the media store query, so the grid has two cells.
        waitFor(() -> grid.getChildCount() == 2);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_photo_select)).setChecked(true);
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_photo_select)).setChecked(true);
        assertTrue(picker.findViewById(R.id.btn_send).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the caller, as the system would when the picker
        // finishes.
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void tapTile(GridView tiles, int position) throws Exception {
        // The id passed is the position itself.
        assertTrue(tiles.performItemClick(tiles.getChildAt(position), position, position));
        settle();
    }

    private static void twoPictures() throws Exception {
        Pictures.PATHS.clear();
        for (String name : new String[] {"a.png", "b.png"}) {
            // Both files hold the same embedded image bytes; only their paths differ.
            File f = new File(app().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(java.util.Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR4nGMwTjvzHx9mGBkKAJBamQGdRAWkAAAAAElFTkSuQmCC"));
            }
            Pictures.PATHS.add(f.getAbsolutePath());
        }
        // Registered under the media store authority, so the picker's media queries are answered
        // by Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    @Test
    public void postAWaveWithPickedPhotosAndOpenAGoodsWave() throws Exception {
        twoPictures();
        ActCircleMain a = timeline();
        assertTrue(a.findViewById(R.id.share_dynamic).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.circle_menu_second).performClick());
        pickBoth(a);
        ActCirclePostWave poster = start(ActCirclePostWave.class, next(a, ActCirclePostWave.class));
        GridView tiles = (GridView) poster.findViewById(R.id.gv_photo_selected);
        // After two photos the editor grid has at least four tiles, and the one at position 3 is
        // tapped.
        tapTile(tiles, 3);
        for (int i = 0; i < 2; i++) {
            // Each delete removes the tile at position 0, so two presses remove both photos.
            assertTrue(tiles.getChildAt(0).findViewById(R.id.delete_red).performClick());
            settle();
        }
        // With no photo left, nine slots are free.
        assertEquals("9", ((TextView) poster.findViewById(R.id.tv_left_pic_conut)).getText().toString());
        assertTrue(poster.findViewById(R.id.tv_right_title).performClick());
        // With no text and no photo, posting is refused with a toast.
        assertEquals("不能发布空动态", ShadowToast.getTextOfLatestToast());

        tapTile(tiles, 0);
        // Tapping tile 0 of an empty grid offers the menu again, and its second item opens the
        // picker.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.circle_menu_second).performClick());
        pickBoth(poster);
        settle();
        // Two photos picked leaves 9 − 2 = 7 slots.
        assertEquals("7", ((TextView) poster.findViewById(R.id.tv_left_pic_conut)).getText().toString());
        EditText text = (EditText) poster.findViewById(R.id.et_release_text);
        text.setText("a".repeat(140));
        text.setSelection(130);
        // With a 140-character cap, inserting 20 characters at 130 would give 160, so the field
        // stays at 140 with the cursor at its end.
        text.getText().insert(130, "b".repeat(20));
        assertEquals(140, text.length());
        assertEquals(140, text.getSelectionEnd());
        text.setText("两张照片");
        assertTrue(poster.findViewById(R.id.tv_right_title).performClick());
        waitFor(poster::isFinishing);
        Map<String, Object> wave = backend.data.where("circleWaves", w -> Data.same(w.get("senderId"), 10001.0)
                && String.valueOf(w.get("items")).contains("两张照片")).get(0);
        // The stored wave has three items: the text and the two photos.
        assertEquals(3, ((List<?>) wave.get("items")).size());
        ListView list = list(a, R.id.lv_circle_home);
        waitFor(() -> row(list, "两张照片") != null);

        View goods = row(list, "苏式月饼礼盒");
        // Tapping the goods part of the goods wave opens the shopping details for goods number
        // G1001.
        assertTrue(goods.findViewById(R.id.wave_goods_content).performClick());
        assertEquals("G1001", next(a, ShoppingDetailsActivity.class).getStringExtra("goodsNo"));
    }

    /** The intent as another activity gets it on a device: its extras are copies. */
    private static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read position must go back to the start before the intent is rebuilt from the
        // parcel.
        p.setDataPosition(0);
        // Serializable extras come back as new objects, so the receiving screen cannot share list
        // objects with the sender.
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Picker: the first photo checked in the grid, the second in the viewer, then the first unchecked: only the second is sent. */
    @Test
    public void thePickerSendsWhatTheViewerChecked() throws Exception {
        twoPictures();
        ActCircleMain a = timeline();
        assertTrue(a.findViewById(R.id.share_dynamic).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.circle_menu_second).performClick());
        ActCirclePhotoSelect picker = start(ActCirclePhotoSelect.class, next(a, ActCirclePhotoSelect.class));
        GridView grid = (GridView) picker.findViewById(R.id.gv_photo_select);
        waitFor(() -> grid.getChildCount() == 2);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_photo_select)).setChecked(true);
        // Tapping a cell, rather than its check box, opens the full-screen viewer for that photo.
        assertTrue(grid.performItemClick(grid.getChildAt(1), 1, 1));
        Intent show = shadowOf(picker).peekNextStartedActivityForResult().intent;
        // The second photo's uri, as passed to the viewer, is the only one expected in the result.
        String second = ((PhotoSelectList) show.getSerializableExtra("photoList")).getList().get(1).getUri();
        ActMyPhotoShow viewer = start(ActMyPhotoShow.class, parceled(next(picker, ActMyPhotoShow.class)));
        ((CheckBox) viewer.findViewById(R.id.cb_photo_select)).setChecked(true);
        assertTrue(viewer.findViewById(R.id.bnav_rg_route_info_panel).performClick());
        // The viewer's result is parceled too, so the picker has to merge selections from copies
        // rather than from shared objects.
        shadowOf(picker).receiveResult(show, shadowOf(viewer).getResultCode(), parceled(shadowOf(viewer).getResultIntent()));
        settle();
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_photo_select)).setChecked(false);

        assertTrue(picker.findViewById(R.id.btn_send).performClick());
        List<String> sent = new ArrayList<>();
        // The result list can hold unselected beans, so only the selected ones count as sent.
        for (PhotoSelectBean bean : ((PhotoSelectList) shadowOf(picker).getResultIntent().getSerializableExtra("list")).getList()) {
            if (bean.isSelected()) {
                sent.add(bean.getUri());
            }
        }
        assertEquals(List.of(second), sent);
    }

    @Test
    public void blessAFriendsBirthday() throws Exception {
        ActCircleMain a = timeline();
        ListView list = list(a, R.id.lv_circle_home);
        waitFor(() -> row(list, "今天是赵六的生日") != null);
        // Blessing a birthday wave stores one candle row from 10001 to 10801 and shows the
        // circle_candle toast.
        action(row(list, "今天是赵六的生日"), "祝福");
        waitFor(() -> backend.data.where("candles", c -> Data.same(c.get("fromMemberId"), 10001.0)
                && Data.same(c.get("toMemberId"), 10801.0)).size() == 1);
        waitFor(() -> a.getString(R.string.circle_candle).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homepageNotificationsAndGallery() throws Exception {
        ActCircleMain a = timeline();
        ListView list = list(a, R.id.lv_circle_home);
        // The notification bar only appears once the unread notifications have loaded.
        waitFor(() -> a.findViewById(R.id.notificaiont_container).getVisibility() == View.VISIBLE);
        assertTrue(a.findViewById(R.id.notificaiont_container).performClick());
        ActHuhooCircleNotification notes = start(ActHuhooCircleNotification.class,
                next(a, ActHuhooCircleNotification.class));
        ListView noteList = list(notes, R.id.notification_list);
        waitFor(() -> row(noteList, "风景真好") != null);
        // The notification screen's title is taken from the view with that id.
        assertEquals("新消息", ((TextView) notes.findViewById(R.id.bnav_rg_next_road_name)).getText().toString());

        waitFor(() -> row(list, "周末去爬山") != null);
        assertTrue(row(list, "周末去爬山").findViewById(R.id.single_image).performClick());
        Intent gallery = next(a, ActCircleImageGallery.class);
        // The intent carries only the photo's URL on the backend's file path.
        assertEquals(List.of("http://203.0.113.10:80/pyq/file/seed_1.jpg"), gallery.getStringArrayListExtra("image_uris"));
        ActCircleImageGallery pages = start(ActCircleImageGallery.class, gallery);
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.view_pager)).getAdapter().getCount());

        // This view in a friend's row opens that friend's personal page.
        assertTrue(row(list, "今天天气不错").findViewById(R.id.nav_hud_ui).performClick());
        ActPersonalHomePage home = start(ActPersonalHomePage.class, next(a, ActPersonalHomePage.class));
        ListView homeList = list(home, R.id.lv_circle_home);
        // Headers and footers are subtracted so that only the friend's three waves are counted;
        // this member's own wave must not appear there.
        waitFor(() -> homeList.getAdapter().getCount() - homeList.getHeaderViewsCount() - homeList.getFooterViewsCount() == 3);
        assertNull(row(homeList, "周末去爬山"));
        // The top action is shown on the circle main screen but hidden on another member's page.
        assertEquals(View.GONE, home.findViewById(R.id.top_action).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_action).getVisibility());
    }
}
