/*
 * Builds three static lookup tables of Emotion objects once, when the class loads, each keyed by
 * the string form of an index. Descriptions come from two string-array resources read through
 * ApplicationUtil's context, so that context must exist before anything touches this class. The
 * normal table covers keys "0" to "41". The two GIF tables both cover "0" to "14" and share the
 * emo_gif descriptions, but each points to its own set of raw resources. After the maps are
 * filled, each one's values are copied into a list and sorted, so every list is a snapshot of its
 * map taken at load time.
 */
package com.solmeno.frame.emotion;

import com.solmeno.circle.ApplicationUtil;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionUtil {

    /**
     * Normal emotions looked up by index string; the map is public and mutable, and changes to it
     * are not reflected in emotionSearchList.
     */
    public static Map<String, Emotion> emotionSearchMap = new HashMap<String, Emotion>();
    /**
     * Holds the values of emotionSearchMap, ordered by Emotion's own compareTo.
     */
    public static List<Emotion> emotionSearchList = new ArrayList<Emotion>();

    /**
     * GIF emotions keyed "0" to "14", each mapped to an hu raw resource.
     */
    public static Map<String, Emotion> gifEmotionSearchMap = new HashMap<String, Emotion>();
    public static List<Emotion> gifEmotionSearchList = new ArrayList<Emotion>();

    /**
     * Same keys and descriptions as gifEmotionSearchMap, but each entry uses the matching ic_hu
     * raw resource.
     */
    public static Map<String, Emotion> gifEmotionNormalSearchMap = new HashMap<String, Emotion>();
    public static List<Emotion> gifEmotionNormalSearchList = new ArrayList<Emotion>();

    /**
     * Needs at least 42 entries; a shorter array makes the static block throw
     * ArrayIndexOutOfBoundsException, which surfaces as ExceptionInInitializerError and leaves the
     * class unusable.
     */
    private static String[] emoNoralDesc = ApplicationUtil.getApplicationContext().getResources().getStringArray(R.array.emo_noral);

    /**
     * Needs at least 15 entries, because both GIF tables index it from 0 to 14.
     */
    private static String[] emoGifDesc = ApplicationUtil.getApplicationContext().getResources().getStringArray(R.array.emo_gif);


    static {

        // Each key matches the Emotion's first argument and the description index, so key "5"
        // pairs emoNoralDesc[5] with R.raw.face5. The third argument is a resource id: entries 0
        // to 2 and 10 to 24 take it from the navisdk library's color R class, and the others take
        // it from this app's raw resources.
        emotionSearchMap.put("0", new Emotion("0", emoNoralDesc[0], com.baidu.navisdk.R.color.nsdk_color_common_black));
        emotionSearchMap.put("1", new Emotion("1", emoNoralDesc[1], com.baidu.navisdk.R.color.nsdk_color_od_bg_progressbar_blue));
        emotionSearchMap.put("2", new Emotion("2", emoNoralDesc[2], com.baidu.navisdk.R.color.nsdk_color_download_newversion));
        emotionSearchMap.put("3", new Emotion("3", emoNoralDesc[3], R.raw.face3));
        emotionSearchMap.put("4", new Emotion("4", emoNoralDesc[4], R.raw.face4));
        emotionSearchMap.put("5", new Emotion("5", emoNoralDesc[5], R.raw.face5));
        emotionSearchMap.put("6", new Emotion("6", emoNoralDesc[6], R.raw.face6));
        emotionSearchMap.put("7", new Emotion("7", emoNoralDesc[7], R.raw.face7));
        emotionSearchMap.put("8", new Emotion("8", emoNoralDesc[8], R.raw.face8));
        emotionSearchMap.put("9", new Emotion("9", emoNoralDesc[9], R.raw.face9));
        emotionSearchMap.put("10", new Emotion("10", emoNoralDesc[10], com.baidu.navisdk.R.color.nsdk_color_od_home_card_text));
        emotionSearchMap.put("11", new Emotion("11", emoNoralDesc[11], com.baidu.navisdk.R.color.nsdk_color_od_home_card_text_night));
        emotionSearchMap.put("12", new Emotion("12", emoNoralDesc[12], com.baidu.navisdk.R.color.nsdk_color_od_bg_list_transparent));
        emotionSearchMap.put("13", new Emotion("13", emoNoralDesc[13], com.baidu.navisdk.R.color.nsdk_color_od_bg_list_test));
        emotionSearchMap.put("14", new Emotion("14", emoNoralDesc[14], com.baidu.navisdk.R.color.nsdk_color_list_section_color));
        emotionSearchMap.put("15", new Emotion("15", emoNoralDesc[15], com.baidu.navisdk.R.color.nsdk_color_download_list_press));
        emotionSearchMap.put("16", new Emotion("16", emoNoralDesc[16], com.baidu.navisdk.R.color.nsdk_color_download_list_def));
        emotionSearchMap.put("17", new Emotion("17", emoNoralDesc[17], com.baidu.navisdk.R.color.nsdk_color_downloaded));
        emotionSearchMap.put("18", new Emotion("18", emoNoralDesc[18], com.baidu.navisdk.R.color.nsdk_color_downloading));
        emotionSearchMap.put("19", new Emotion("19", emoNoralDesc[19], com.baidu.navisdk.R.color.nsdk_color_download_normal));
        emotionSearchMap.put("20", new Emotion("20", emoNoralDesc[20], com.baidu.navisdk.R.color.nsdk_color_download_suspend));
        emotionSearchMap.put("21", new Emotion("21", emoNoralDesc[21], com.baidu.navisdk.R.color.nsdk_color_download_error));
        emotionSearchMap.put("22", new Emotion("22", emoNoralDesc[22], com.baidu.navisdk.R.color.nsdk_color_download_btn_text_selector));
        emotionSearchMap.put("23", new Emotion("23", emoNoralDesc[23], com.baidu.navisdk.R.color.nsdk_color_download_list_selector_bg));
        emotionSearchMap.put("24", new Emotion("24", emoNoralDesc[24], com.baidu.navisdk.R.color.nsdk_color_download_tab_bar));
        emotionSearchMap.put("25", new Emotion("25", emoNoralDesc[25], R.raw.face25));
        emotionSearchMap.put("26", new Emotion("26", emoNoralDesc[26], R.raw.face26));
        emotionSearchMap.put("27", new Emotion("27", emoNoralDesc[27], R.raw.face27));
        emotionSearchMap.put("28", new Emotion("28", emoNoralDesc[28], R.raw.face28));
        emotionSearchMap.put("29", new Emotion("29", emoNoralDesc[29], R.raw.face29));
        emotionSearchMap.put("30", new Emotion("30", emoNoralDesc[30], R.raw.face30));
        emotionSearchMap.put("31", new Emotion("31", emoNoralDesc[31], R.raw.face31));
        emotionSearchMap.put("32", new Emotion("32", emoNoralDesc[32], R.raw.face32));
        emotionSearchMap.put("33", new Emotion("33", emoNoralDesc[33], R.raw.face33));
        emotionSearchMap.put("34", new Emotion("34", emoNoralDesc[34], R.raw.face34));
        emotionSearchMap.put("35", new Emotion("35", emoNoralDesc[35], R.raw.face35));
        emotionSearchMap.put("36", new Emotion("36", emoNoralDesc[36], R.raw.face36));
        emotionSearchMap.put("37", new Emotion("37", emoNoralDesc[37], R.raw.face37));
        emotionSearchMap.put("38", new Emotion("38", emoNoralDesc[38], R.raw.face38));
        emotionSearchMap.put("39", new Emotion("39", emoNoralDesc[39], R.raw.face39));
        emotionSearchMap.put("40", new Emotion("40", emoNoralDesc[40], R.raw.face40));
        emotionSearchMap.put("41", new Emotion("41", emoNoralDesc[41], R.raw.face41));

        // Resource names run one ahead of the key: "0" uses hu1 and emoGifDesc[0], while "14" uses
        // hu15 and emoGifDesc[14].
        gifEmotionSearchMap.put("0", new Emotion("0", emoGifDesc[0], R.raw.hu1));
        gifEmotionSearchMap.put("1", new Emotion("1", emoGifDesc[1], R.raw.hu2));
        gifEmotionSearchMap.put("2", new Emotion("2", emoGifDesc[2], R.raw.hu3));
        gifEmotionSearchMap.put("3", new Emotion("3", emoGifDesc[3], R.raw.hu4));
        gifEmotionSearchMap.put("4", new Emotion("4", emoGifDesc[4], R.raw.hu5));
        gifEmotionSearchMap.put("5", new Emotion("5", emoGifDesc[5], R.raw.hu6));
        gifEmotionSearchMap.put("6", new Emotion("6", emoGifDesc[6], R.raw.hu7));
        gifEmotionSearchMap.put("7", new Emotion("7", emoGifDesc[7], R.raw.hu8));
        gifEmotionSearchMap.put("8", new Emotion("8", emoGifDesc[8], R.raw.hu9));
        gifEmotionSearchMap.put("9", new Emotion("9", emoGifDesc[9], R.raw.hu10));
        gifEmotionSearchMap.put("10", new Emotion("10", emoGifDesc[10], R.raw.hu11));
        gifEmotionSearchMap.put("11", new Emotion("11", emoGifDesc[11], R.raw.hu12));
        gifEmotionSearchMap.put("12", new Emotion("12", emoGifDesc[12], R.raw.hu13));
        gifEmotionSearchMap.put("13", new Emotion("13", emoGifDesc[13], R.raw.hu14));
        gifEmotionSearchMap.put("14", new Emotion("14", emoGifDesc[14], R.raw.hu15));

        // The keys follow the same offset as above, so "0" maps to ic_hu1 and "14" to ic_hu15. A
        // given index therefore gives the same description in both GIF tables.
        gifEmotionNormalSearchMap.put("0", new Emotion("0", emoGifDesc[0], R.raw.ic_hu1));
        gifEmotionNormalSearchMap.put("1", new Emotion("1", emoGifDesc[1], R.raw.ic_hu2));
        gifEmotionNormalSearchMap.put("2", new Emotion("2", emoGifDesc[2], R.raw.ic_hu3));
        gifEmotionNormalSearchMap.put("3", new Emotion("3", emoGifDesc[3], R.raw.ic_hu4));
        gifEmotionNormalSearchMap.put("4", new Emotion("4", emoGifDesc[4], R.raw.ic_hu5));
        gifEmotionNormalSearchMap.put("5", new Emotion("5", emoGifDesc[5], R.raw.ic_hu6));
        gifEmotionNormalSearchMap.put("6", new Emotion("6", emoGifDesc[6], R.raw.ic_hu7));
        gifEmotionNormalSearchMap.put("7", new Emotion("7", emoGifDesc[7], R.raw.ic_hu8));
        gifEmotionNormalSearchMap.put("8", new Emotion("8", emoGifDesc[8], R.raw.ic_hu9));
        gifEmotionNormalSearchMap.put("9", new Emotion("9", emoGifDesc[9], R.raw.ic_hu10));
        gifEmotionNormalSearchMap.put("10", new Emotion("10", emoGifDesc[10], R.raw.ic_hu11));
        gifEmotionNormalSearchMap.put("11", new Emotion("11", emoGifDesc[11], R.raw.ic_hu12));
        gifEmotionNormalSearchMap.put("12", new Emotion("12", emoGifDesc[12], R.raw.ic_hu13));
        gifEmotionNormalSearchMap.put("13", new Emotion("13", emoGifDesc[13], R.raw.ic_hu14));
        gifEmotionNormalSearchMap.put("14", new Emotion("14", emoGifDesc[14], R.raw.ic_hu15));
        // The lists are filled only after every map is complete. HashMap iteration order is
        // arbitrary, so the sort is what gives each list a stable order; this relies on Emotion
        // being Comparable.
        emotionSearchList.addAll(emotionSearchMap.values());
        Collections.sort(emotionSearchList);

        gifEmotionSearchList.addAll(gifEmotionSearchMap.values());
        // Sorted by the same Emotion ordering as the normal list, independent of the map's key
        // strings.
        Collections.sort(gifEmotionSearchList);

        gifEmotionNormalSearchList.addAll(gifEmotionNormalSearchMap.values());
        // Filled from its own map, so its order matches gifEmotionSearchList only as far as
        // Emotion's comparison orders both sets of objects the same way.
        Collections.sort(gifEmotionNormalSearchList);

    }

}
