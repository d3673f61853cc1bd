/*
 * Converts Chinese text to simplified characters. The class initializer builds a fixed
 * traditional-to-simplified character table and its reverse. It also tries to obtain the
 * platform's android.icu Transliterator by reflection, one for each direction. convert first runs
 * the text through the simplified transliterator when one was found, then maps every remaining
 * character through the table. This lets it still give a partial conversion when ICU is missing or
 * fails.
 */
package app.core;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ChineseConverter {
    /**
     * Keys are traditional characters and values simplified ones; several keys share one value (裡
     * and 裏 both map to 里, 鐘 and 鍾 to 钟, 發 and 髮 to 发), and a few characters map to themselves.
     */
    public static final HashMap charMap;
    /**
     * Maps each simplified character back to one traditional key; for values with several keys,
     * the one kept depends on HashMap iteration order.
     */
    public static final HashMap reverseCharMap;
    /**
     * Null when the ICU class or both transliterator IDs are unavailable; the matching method
     * field is then null too.
     */
    public static final Object simplifiedTransliterator;
    public static final Method simplifiedTransliterate;
    public static final Object traditionalTransliterator;
    public static final Method traditionalTransliterate;
    static {
        HashMap map = new HashMap();
        // Some pairs occur twice (鐘, 裏, 長, 門); the second put replaces the value with the same
        // character, so the table is unchanged.
        addMapping(map, '後', '后');
        addMapping(map, '來', '来');
        addMapping(map, '妳', '你');
        addMapping(map, '總', '总');
        addMapping(map, '學', '学');
        addMapping(map, '會', '会');
        addMapping(map, '愛', '爱');
        addMapping(map, '舊', '旧');
        addMapping(map, '時', '时');
        addMapping(map, '裡', '里');
        addMapping(map, '裏', '里');
        addMapping(map, '風', '风');
        addMapping(map, '劉', '刘');
        addMapping(map, '英', '英');
        addMapping(map, '著', '着');
        addMapping(map, '祂', '他');
        addMapping(map, '牠', '它');
        addMapping(map, '雲', '云');
        addMapping(map, '樂', '乐');
        addMapping(map, '聲', '声');
        addMapping(map, '夢', '梦');
        addMapping(map, '難', '难');
        addMapping(map, '聽', '听');
        addMapping(map, '說', '说');
        addMapping(map, '話', '话');
        addMapping(map, '語', '语');
        addMapping(map, '國', '国');
        addMapping(map, '萬', '万');
        addMapping(map, '與', '与');
        addMapping(map, '為', '为');
        addMapping(map, '無', '无');
        addMapping(map, '這', '这');
        addMapping(map, '那', '那');
        addMapping(map, '個', '个');
        addMapping(map, '們', '们');
        addMapping(map, '從', '从');
        addMapping(map, '對', '对');
        addMapping(map, '還', '还');
        addMapping(map, '過', '过');
        addMapping(map, '開', '开');
        addMapping(map, '關', '关');
        addMapping(map, '間', '间');
        addMapping(map, '問', '问');
        addMapping(map, '長', '长');
        addMapping(map, '見', '见');
        addMapping(map, '現', '现');
        addMapping(map, '點', '点');
        addMapping(map, '離', '离');
        addMapping(map, '讓', '让');
        addMapping(map, '記', '记');
        addMapping(map, '認', '认');
        addMapping(map, '識', '识');
        addMapping(map, '歡', '欢');
        addMapping(map, '傷', '伤');
        addMapping(map, '淚', '泪');
        addMapping(map, '戀', '恋');
        addMapping(map, '憶', '忆');
        addMapping(map, '應', '应');
        addMapping(map, '該', '该');
        addMapping(map, '別', '别');
        addMapping(map, '單', '单');
        addMapping(map, '當', '当');
        addMapping(map, '給', '给');
        addMapping(map, '雖', '虽');
        addMapping(map, '處', '处');
        addMapping(map, '邊', '边');
        addMapping(map, '遠', '远');
        addMapping(map, '近', '近');
        addMapping(map, '鐘', '钟');
        addMapping(map, '鍾', '钟');
        addMapping(map, '鐘', '钟');
        addMapping(map, '電', '电');
        addMapping(map, '燈', '灯');
        addMapping(map, '臉', '脸');
        addMapping(map, '體', '体');
        addMapping(map, '陽', '阳');
        addMapping(map, '陰', '阴');
        addMapping(map, '歲', '岁');
        addMapping(map, '葉', '叶');
        addMapping(map, '飛', '飞');
        addMapping(map, '鳥', '鸟');
        addMapping(map, '魚', '鱼');
        addMapping(map, '龍', '龙');
        addMapping(map, '馬', '马');
        addMapping(map, '車', '车');
        addMapping(map, '門', '门');
        addMapping(map, '頭', '头');
        addMapping(map, '發', '发');
        addMapping(map, '髮', '发');
        addMapping(map, '裏', '里');
        addMapping(map, '麼', '么');
        addMapping(map, '麽', '么');
        addMapping(map, '幾', '几');
        addMapping(map, '隻', '只');
        addMapping(map, '衹', '只');
        addMapping(map, '臺', '台');
        addMapping(map, '台', '台');
        addMapping(map, '廣', '广');
        addMapping(map, '環', '环');
        addMapping(map, '聞', '闻');
        addMapping(map, '華', '华');
        addMapping(map, '頻', '频');
        addMapping(map, '場', '场');
        addMapping(map, '氣', '气');
        addMapping(map, '產', '产');
        addMapping(map, '業', '业');
        addMapping(map, '藝', '艺');
        addMapping(map, '經', '经');
        addMapping(map, '緯', '纬');
        addMapping(map, '終', '终');
        addMapping(map, '線', '线');
        addMapping(map, '網', '网');
        addMapping(map, '紅', '红');
        addMapping(map, '綠', '绿');
        addMapping(map, '藍', '蓝');
        addMapping(map, '黃', '黄');
        addMapping(map, '傳', '传');
        addMapping(map, '達', '达');
        addMapping(map, '運', '运');
        addMapping(map, '連', '连');
        addMapping(map, '選', '选');
        addMapping(map, '進', '进');
        addMapping(map, '退', '退');
        addMapping(map, '轉', '转');
        addMapping(map, '輕', '轻');
        addMapping(map, '載', '载');
        addMapping(map, '輛', '辆');
        addMapping(map, '輩', '辈');
        addMapping(map, '辦', '办');
        addMapping(map, '邁', '迈');
        addMapping(map, '錯', '错');
        addMapping(map, '鐵', '铁');
        addMapping(map, '銀', '银');
        addMapping(map, '鍵', '键');
        addMapping(map, '長', '长');
        addMapping(map, '門', '门');
        addMapping(map, '閃', '闪');
        addMapping(map, '閉', '闭');
        addMapping(map, '闊', '阔');
        addMapping(map, '隊', '队');
        addMapping(map, '階', '阶');
        addMapping(map, '際', '际');
        addMapping(map, '隨', '随');
        addMapping(map, '雙', '双');
        addMapping(map, '雞', '鸡');
        addMapping(map, '麗', '丽');
        addMapping(map, '麥', '麦');
        addMapping(map, '齊', '齐');
        addMapping(map, '齒', '齿');
        addMapping(map, '齡', '龄');
        addMapping(map, '齣', '出');
        addMapping(map, '併', '并');
        addMapping(map, '並', '并');
        addMapping(map, '乾', '干');
        addMapping(map, '幹', '干');
        charMap = map;
        HashMap map2 = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) charMap.entrySet()) {
            // putIfAbsent keeps the first key met for each value, so later traditional variants of
            // the same simplified character are ignored.
            map2.putIfAbsent(entry.getValue(), entry.getKey());
        }
        reverseCharMap = map2;
        // Each transliterator is asked for its compound ID first and for the older named ID only
        // if that lookup fails.
        simplifiedTransliterator = createTransliterator("Any-Hans", "Traditional-Simplified");
        simplifiedTransliterate = findTransliterateMethod(simplifiedTransliterator);
        traditionalTransliterator = createTransliterator("Any-Hant", "Simplified-Traditional");
        traditionalTransliterate = findTransliterateMethod(traditionalTransliterator);
    }
    /**
     * Both chars are autoboxed to Character, which is the key type convert later looks up with
     * Character.valueOf.
     */
    public static void addMapping(HashMap hashMap, char c, char c2) {
        hashMap.put(c, c2);
    }
    public static Object createTransliterator(String str, String str2) {
        try {
            // On a platform without android.icu, forName throws and the outer catch returns null.
            Method getInstance = Class.forName("android.icu.text.Transliterator").getMethod("getInstance", String.class);
            try {
                // An unknown ID makes getInstance throw, which invoke wraps in
                // InvocationTargetException, a ReflectiveOperationException, so the second ID is
                // tried; if that also fails, the outer catch returns null.
                return getInstance.invoke(null, str);
            } catch (ReflectiveOperationException unused) {
                return getInstance.invoke(null, str2);
            }
        } catch (ReflectiveOperationException unused2) {
            return null;
        }
    }
    public static Method findTransliterateMethod(Object obj) {
        if (obj == null) {
            return null;
        }
        Class<?> cls = obj.getClass();
        try {
            // Looks for transliterate(String) first and falls back to transform(String); null if
            // neither exists or the object is null.
            return cls.getMethod("transliterate", String.class);
        } catch (NoSuchMethodException unused) {
            try {
                return cls.getMethod("transform", String.class);
            } catch (NoSuchMethodException unused2) {
                return null;
            }
        }
    }
    public static String convert(String str) {
        // Null and empty input both give an empty string, never null.
        if (str == null || str.isEmpty()) {
            return "";
        }
        String str2 = str;
        Object obj = simplifiedTransliterator;
        // If the transliterator is missing, throws, or returns a non-String, the original input
        // goes on to the table pass unchanged.
        if (obj != null && simplifiedTransliterate != null) {
            try {
                Object obj2 = simplifiedTransliterate.invoke(obj, str);
                if (obj2 instanceof String) {
                    str2 = (String) obj2;
                }
            } catch (ReflectiveOperationException unused) {
            }
        }
        // Table pass, one UTF-16 unit at a time: for example, "後來" becomes "后来" even without ICU,
        // while characters not in the table, including surrogate halves, are copied as they are.
        StringBuilder sb = new StringBuilder(str2.length());
        for (int i = 0; i < str2.length(); i++) {
            char charAt = str2.charAt(i);
            sb.append((char) ((Character) charMap.getOrDefault(Character.valueOf(charAt), Character.valueOf(charAt))).charValue());
        }
        return sb.toString();
    }
}
