/*
 * Maps Chinese region names, with or without an administrative suffix, to English spellings. The
 * static block fills three insertion-ordered tables keyed by short names and wraps each one as
 * unmodifiable. toEnglishName trims its input and strips the suffix through normalizeRegion. It
 * then looks the short name up first in legacyNames and then in englishNames, and returns the
 * normalized name when neither table has it.
 */
package app.core;

import java.util.Collections;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class RegionNames {
    /**
     * Current spellings for all 34 short names, including 香港, 澳门 and 台湾; the read-only wrapper
     * makes put throw UnsupportedOperationException.
     */
    public static final Map englishNames;
    /**
     * Older spellings for 31 short names; there are no 香港, 澳门 or 台湾 keys, so toEnglishName always
     * falls through to englishNames for those three.
     */
    public static final Map legacyNames;
    /**
     * Holds the three entries for 香港, 澳门 and 台湾; toEnglishName does not read this table.
     */
    public static final Map specialRegionNames;

    static {
        LinkedHashMap englishMap = new LinkedHashMap<>();
        englishMap.put("北京", "Beijing");
        englishMap.put("天津", "Tianjin");
        englishMap.put("河北", "Hebei");
        englishMap.put("山西", "Shanxi");
        englishMap.put("内蒙古", "Inner Mongolia");
        englishMap.put("辽宁", "Liaoning");
        englishMap.put("吉林", "Jilin");
        englishMap.put("黑龙江", "Heilongjiang");
        englishMap.put("上海", "Shanghai");
        englishMap.put("江苏", "Jiangsu");
        englishMap.put("浙江", "Zhejiang");
        englishMap.put("安徽", "Anhui");
        englishMap.put("福建", "Fujian");
        englishMap.put("江西", "Jiangxi");
        englishMap.put("山东", "Shandong");
        englishMap.put("河南", "Henan");
        englishMap.put("湖北", "Hubei");
        englishMap.put("湖南", "Hunan");
        englishMap.put("广东", "Guangdong");
        englishMap.put("广西", "Guangxi");
        englishMap.put("海南", "Hainan");
        englishMap.put("重庆", "Chongqing");
        englishMap.put("四川", "Sichuan");
        englishMap.put("贵州", "Guizhou");
        englishMap.put("云南", "Yunnan");
        englishMap.put("西藏", "Tibet");
        englishMap.put("陕西", "Shaanxi");
        englishMap.put("甘肃", "Gansu");
        englishMap.put("青海", "Qinghai");
        englishMap.put("宁夏", "Ningxia");
        englishMap.put("新疆", "Xinjiang");
        englishMap.put("香港", "Hong Kong");
        englishMap.put("澳门", "Macao");
        englishMap.put("台湾", "Taiwan");
        englishNames = Collections.unmodifiableMap(englishMap);
        LinkedHashMap legacyMap = new LinkedHashMap<>();
        legacyMap.put("北京", "Beijing");
        legacyMap.put("天津", "Tientsin");
        legacyMap.put("河北", "Hopei");
        legacyMap.put("山西", "Shansi");
        legacyMap.put("内蒙古", "Inner Mongolia");
        legacyMap.put("辽宁", "Liaoning");
        legacyMap.put("吉林", "Jilin");
        legacyMap.put("黑龙江", "黑龙江");
        legacyMap.put("上海", "Shanghai");
        legacyMap.put("江苏", "Kiangsu");
        legacyMap.put("浙江", "Chekiang");
        legacyMap.put("安徽", "Anhwei");
        legacyMap.put("福建", "Fukien");
        legacyMap.put("江西", "Kiangsi");
        legacyMap.put("山东", "Shantung");
        legacyMap.put("河南", "Honan");
        legacyMap.put("湖北", "Hupei");
        legacyMap.put("湖南", "Hunan");
        legacyMap.put("广东", "Kwangtung");
        legacyMap.put("广西", "Kwangsi");
        legacyMap.put("海南", "Hainan");
        legacyMap.put("重庆", "Chungking");
        legacyMap.put("四川", "Szechuan");
        legacyMap.put("贵州", "Kweichow");
        legacyMap.put("云南", "Yunnan");
        legacyMap.put("西藏", "xizang");
        legacyMap.put("陕西", "Shensi");
        legacyMap.put("甘肃", "Kansu");
        legacyMap.put("青海", "Tsinghai");
        legacyMap.put("宁夏", "Ningsia");
        legacyMap.put("新疆", "Sinkiang");
        legacyNames = Collections.unmodifiableMap(legacyMap);
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("香港", "Hong Kong");
        linkedHashMap.put("澳门", "Macao");
        linkedHashMap.put("台湾", "Taiwan, Republic Of China");
        specialRegionNames = Collections.unmodifiableMap(linkedHashMap);
        // Reverse lookup from lower-case name to region; built but not kept.
        LinkedHashMap reverseLookup = new LinkedHashMap<Object, Object>();
        for (java.util.Map.Entry entry : ((Set<java.util.Map.Entry>) englishMap.entrySet())) {
            ((Map) reverseLookup).put(((String) entry.getValue()).toLowerCase(), (String) entry.getKey());
        }
        for (java.util.Map.Entry entry : ((Set<java.util.Map.Entry>) legacyMap.entrySet())) {
            ((Map) reverseLookup).put(((String) entry.getValue()).toLowerCase(), (String) entry.getKey());
        }
        for (java.util.Map.Entry entry : ((Set<java.util.Map.Entry>) linkedHashMap.entrySet())) {
            ((Map) reverseLookup).put(((String) entry.getValue()).toLowerCase(), (String) entry.getKey());
        }
        Collections.unmodifiableMap(reverseLookup);
    }

    /**
     * Region must not be null, since endsWith is called on it at once. Suffixes are tested in the
     * order 省, 市, 自治区, 特别行政区, and only the first match applies. A 自治区 name whose start is not one
     * of the five listed, or a 特别行政区 name other than 香港 and 澳门, comes back unchanged.
     */
    public static String normalizeRegion(String region) {
        if (region.endsWith("省")) {
            return LayoutFactory.dropLast(1, 0, region);
        }
        if (region.endsWith("市")) {
            return LayoutFactory.dropLast(1, 0, region);
        }
        if (region.endsWith("自治区")) {
            // These two pass a fixed count of 3 to LayoutFactory.dropLast. The other three are
            // matched by prefix and replaced by the bare short name, so 广西壮族自治区 becomes 广西.
            if (region.startsWith("内蒙古") || region.startsWith("西藏")) {
                return LayoutFactory.dropLast(3, 0, region);
            }
            if (region.startsWith("广西")) {
                return "广西";
            }
            if (region.startsWith("宁夏")) {
                return "宁夏";
            }
            if (region.startsWith("新疆")) {
                return "新疆";
            }
            return region;
        }
        if (region.endsWith("特别行政区")) {
            if (region.startsWith("香港")) {
                return "香港";
            }
            if (region.startsWith("澳门")) {
                return "澳门";
            }
            return region;
        }
        return region;
    }

    /**
     * Null becomes the empty string before trimming. The legacy spelling wins: 江苏省 normalizes to
     * 江苏 and returns Kiangsu, not Jiangsu. 香港特别行政区 normalizes to 香港, misses legacyNames and
     * returns Hong Kong.
     */
    public static String toEnglishName(String region) {
        String normalized = normalizeRegion(region == null ? "" : region.trim());
        String fromLegacy = (String) legacyNames.get(normalized);
        if (fromLegacy != null) {
            return fromLegacy;
        }
        // A second normalizeRegion pass over the trimmed result handles a suffix that the first
        // pass left in place.
        String normalized3 = normalizeRegion(normalized == null ? "" : normalized.trim());
        String normalized4 = (String) englishNames.get(normalized3);
        // An unknown name is returned in its normalized form rather than as null.
        return normalized4 == null ? normalized3 : normalized4;
    }
}
