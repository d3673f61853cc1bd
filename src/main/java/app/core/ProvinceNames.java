/*
 * Static tables that translate between Chinese province short names and English spellings.
 * englishNames holds standard spellings for all 34 entries, altEnglishNames holds older
 * romanizations for the 31 mainland entries, and overseasNames holds long forms for the last
 * three. lookup reverses all three tables by lower-cased value. canonicalName turns Chinese or
 * English input into a short Chinese key, which ProvinceBoundary.parse relies on, and toEnglish
 * goes the other way, preferring altEnglishNames.
 */
package app.core;

import java.util.Collections;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class ProvinceNames {
    /**
     * Insertion order matters, because canonicalName's prefix fallback walks these keys in this
     * order.
     */
    public static final Map englishNames;
    public static final Map altEnglishNames;
    public static final Map overseasNames;
    public static final Map lookup;

    static {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("北京", "Beijing");
        linkedHashMap.put("天津", "Tianjin");
        linkedHashMap.put("河北", "Hebei");
        linkedHashMap.put("山西", "Shanxi");
        linkedHashMap.put("内蒙古", "Inner Mongolia");
        linkedHashMap.put("辽宁", "Liaoning");
        linkedHashMap.put("吉林", "Jilin");
        linkedHashMap.put("黑龙江", "Heilongjiang");
        linkedHashMap.put("上海", "Shanghai");
        linkedHashMap.put("江苏", "Jiangsu");
        linkedHashMap.put("浙江", "Zhejiang");
        linkedHashMap.put("安徽", "Anhui");
        linkedHashMap.put("福建", "Fujian");
        linkedHashMap.put("江西", "Jiangxi");
        linkedHashMap.put("山东", "Shandong");
        linkedHashMap.put("河南", "Henan");
        linkedHashMap.put("湖北", "Hubei");
        linkedHashMap.put("湖南", "Hunan");
        linkedHashMap.put("广东", "Guangdong");
        linkedHashMap.put("广西", "Guangxi");
        linkedHashMap.put("海南", "Hainan");
        linkedHashMap.put("重庆", "Chongqing");
        linkedHashMap.put("四川", "Sichuan");
        linkedHashMap.put("贵州", "Guizhou");
        linkedHashMap.put("云南", "Yunnan");
        linkedHashMap.put("西藏", "Tibet");
        linkedHashMap.put("陕西", "Shaanxi");
        linkedHashMap.put("甘肃", "Gansu");
        linkedHashMap.put("青海", "Qinghai");
        linkedHashMap.put("宁夏", "Ningxia");
        linkedHashMap.put("新疆", "Xinjiang");
        linkedHashMap.put("香港", "Hong Kong");
        linkedHashMap.put("澳门", "Macao");
        linkedHashMap.put("台湾", "Taiwan");
        englishNames = Collections.unmodifiableMap(linkedHashMap);
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        linkedHashMap2.put("北京", "Beijing");
        linkedHashMap2.put("天津", "Tientsin");
        linkedHashMap2.put("河北", "Hopei");
        linkedHashMap2.put("山西", "Shansi");
        linkedHashMap2.put("内蒙古", "Inner Mongolia");
        linkedHashMap2.put("辽宁", "Liaoning");
        linkedHashMap2.put("吉林", "Jilin");
        linkedHashMap2.put("黑龙江", "黑龙江");
        linkedHashMap2.put("上海", "Shanghai");
        linkedHashMap2.put("江苏", "Kiangsu");
        linkedHashMap2.put("浙江", "Chekiang");
        linkedHashMap2.put("安徽", "Anhwei");
        linkedHashMap2.put("福建", "Fukien");
        linkedHashMap2.put("江西", "Kiangsi");
        linkedHashMap2.put("山东", "Shantung");
        linkedHashMap2.put("河南", "Honan");
        linkedHashMap2.put("湖北", "Hupei");
        linkedHashMap2.put("湖南", "Hunan");
        linkedHashMap2.put("广东", "Kwangtung");
        linkedHashMap2.put("广西", "Kwangsi");
        linkedHashMap2.put("海南", "Hainan");
        linkedHashMap2.put("重庆", "Chungking");
        linkedHashMap2.put("四川", "Szechuan");
        linkedHashMap2.put("贵州", "Kweichow");
        linkedHashMap2.put("云南", "Yunnan");
        linkedHashMap2.put("西藏", "xizang");
        linkedHashMap2.put("陕西", "Shensi");
        linkedHashMap2.put("甘肃", "Kansu");
        linkedHashMap2.put("青海", "Tsinghai");
        linkedHashMap2.put("宁夏", "Ningsia");
        linkedHashMap2.put("新疆", "Sinkiang");
        altEnglishNames = Collections.unmodifiableMap(linkedHashMap2);
        LinkedHashMap linkedHashMap3 = new LinkedHashMap();
        linkedHashMap3.put("香港", "Hong Kong");
        linkedHashMap3.put("澳门", "Macao");
        linkedHashMap3.put("台湾", "Taiwan, Republic Of China");
        overseasNames = Collections.unmodifiableMap(linkedHashMap3);
        // Reverse index: lower-cased English spelling -> Chinese name.
        AbstractMap hashMap = new LinkedHashMap();
        // Later tables overwrite earlier ones on the same lower-cased key; identical spellings
        // such as beijing or hong kong map to the same key either way. Values are used as written,
        // so an entry whose value is the Chinese name itself adds that name as a key.
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            hashMap.put(((String) entry.getValue()).toLowerCase(), (String) entry.getKey());
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap2.entrySet()) {
            hashMap.put(((String) entry2.getValue()).toLowerCase(), (String) entry2.getKey());
        }
        for (Map.Entry entry3 : (Set<Map.Entry>) linkedHashMap3.entrySet()) {
            hashMap.put(((String) entry3.getValue()).toLowerCase(), (String) entry3.getKey());
        }
        lookup = Collections.unmodifiableMap(hashMap);
    }

    public static String canonicalName(String str) {
        // Null or blank input returns an empty string.
        String trim = str == null ? "" : str.trim();
        if (trim.isEmpty()) {
            return "";
        }
        String stripSuffix = stripSuffix(trim);
        // Chinese input with a province, city, autonomous-region or SAR suffix is matched after
        // stripping it. Example: 广东省 becomes 广东, which is a key and is returned.
        if (englishNames.containsKey(stripSuffix)) {
            return stripSuffix;
        }
        String lowerCase = trim.toLowerCase();
        // Next, the whole input, lower-cased, is looked up as an English spelling, so Guangdong
        // and Kwangtung both give 广东.
        String str2 = (String) lookup.get(lowerCase);
        if (str2 != null) {
            return str2;
        }
        // Then one trailing English suffix preceded by whitespace is removed. Example: Hong Kong
        // SAR becomes hong kong, which gives 香港.
        String str3 = (String) lookup.get(lowerCase.replaceAll("\\s+(province|municipality|autonomous region|special administrative region|sar|city)$", "").trim());
        if (str3 != null) {
            return str3;
        }
        // Last, the first key in insertion order that the trimmed input starts with wins. Example:
        // 广东省广州市 loses only its final 市, is not a key, and matches the prefix 广东.
        for (String str4 : (Set<String>) englishNames.keySet()) {
            if (trim.startsWith(str4)) {
                return str4;
            }
        }
        // No match gives an empty string, which parse uses to skip an entry.
        return "";
    }

    public static String stripSuffix(String str) {
        // str must not be null. A trailing 省 or 市 is checked first and drops one character, so 北京市
        // gives 北京. The 自治区 and 特别行政区 forms are shortened only for the listed names; any other
        // input, including one with such a suffix but an unknown prefix, comes back unchanged.
        if (!str.endsWith("省") && !str.endsWith("市")) {
            if (str.endsWith("自治区")) {
                if (str.startsWith("内蒙古") || str.startsWith("西藏")) {
                    // Drops the three characters of 自治区, so 内蒙古自治区 gives 内蒙古.
                    return str.substring(0, str.length() - 3);
                }
                // Names with extra text before the suffix, such as 广西壮族自治区, are cut to their fixed
                // short form.
                if (str.startsWith("广西")) {
                    return "广西";
                }
                if (str.startsWith("宁夏")) {
                    return "宁夏";
                }
                if (str.startsWith("新疆")) {
                    return "新疆";
                }
            }
            if (str.endsWith("特别行政区")) {
                if (str.startsWith("香港")) {
                    return "香港";
                }
                if (str.startsWith("澳门")) {
                    return "澳门";
                }
            }
            return str;
        }
        return str.substring(0, str.length() - 1);
    }

    public static String toEnglish(String str) {
        // The input is stripped once and tried in altEnglishNames first, so 广东省 gives Kwangtung.
        String trim = stripSuffix(str == null ? "" : str.trim());
        String str2 = (String) altEnglishNames.get(trim);
        if (str2 != null) {
            return str2;
        }
        // On a miss it is stripped a second time and tried in englishNames. Example: 台湾省 becomes
        // 台湾, which only englishNames holds, giving Taiwan. Anything still unknown is returned as
        // the stripped Chinese text.
        String stripped = stripSuffix(trim != null ? trim.trim() : "");
        String str3 = (String) englishNames.get(stripped);
        return str3 != null ? str3 : stripped;
    }
}
