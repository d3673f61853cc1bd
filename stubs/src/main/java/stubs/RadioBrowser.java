/*
 * Part of the stand-in for the outside hosts (tests and the start command): the Radio Browser
 * station API as the app calls it (de1. and all.api.radio-browser.info), answered from the
 * stand-in's own stations (resources stubs/stations.json). It filters, orders and pages them:
 *   GET /json/stations/topvote?limit=N&hidebroken=true               most votes first
 *   GET /json/stations/{bytag|bycountry|bystate|bylanguage|byname}/{term}?limit=&offset=&hidebroken=&order=&reverse=
 *   GET /json/stations/search?name=&tag=&country=&state=&language=&limit=&offset=&hidebroken=&order=&reverse=
 * name matches when it contains the term; tag and language when one of the comma-separated
 * values equals it; country and state when equal. All ignore case. order is any station field
 * (default name), reverse=true turns it round, hidebroken=true leaves out lastcheckok 0.
 * An unfiltered search (no name, tag, country, state or language) whose offset lies past the end
 * starts again from the beginning, as a directory as large as the one the client assumes (random
 * pages up to offset 50000) holds stations on every page; filtered lists answer as they are.
 */
package stubs;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class RadioBrowser implements StandInServer.Handler {
    private static final String PREFIX = "/json/stations/";
    private final List<Map<String, Object>> stations;

    RadioBrowser(List<Map<String, Object>> stations) {
        this.stations = stations;
    }

    static List<Map<String, Object>> loadStations() {
        return Json.resourceList("/stubs/stations.json", "stations");
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        Map<String, String> query = request.query;
        if (!request.path.startsWith(PREFIX)) {
            return StandInServer.Response.text(404, "stand-in Radio Browser: no such path " + request.path);
        }
        String rest = request.path.substring(PREFIX.length());
        Predicate<Map<String, Object>> filter = station -> true;
        boolean unfiltered = false;
        String order = query.getOrDefault("order", "name");
        boolean reverse = "true".equalsIgnoreCase(query.get("reverse"));
        if (rest.equals("topvote")) {
            order = "votes";
            reverse = true;
        } else if (rest.equals("search")) {
            unfiltered = true;
            for (String field : new String[] {"name", "tag", "country", "state", "language"}) {
                String term = query.get(field);
                if (term != null && !term.isEmpty()) {
                    filter = filter.and(matches(field, term));
                    unfiltered = false;
                }
            }
        } else {
            int slash = rest.indexOf('/');
            String by = slash < 0 ? rest : rest.substring(0, slash);
            String field = by.startsWith("by") ? by.substring(2) : "";
            if (slash < 0 || !List.of("tag", "country", "state", "language", "name").contains(field)) {
                return StandInServer.Response.text(404, "stand-in Radio Browser: no such path " + request.path);
            }
            filter = matches(field, StandInServer.Request.decodePath(rest.substring(slash + 1)));
        }
        if ("true".equalsIgnoreCase(query.get("hidebroken"))) {
            filter = filter.and(station -> number(station, "lastcheckok") != 0);
        }
        Comparator<Map<String, Object>> ordering = ordering(order);
        List<Map<String, Object>> listed = stations.stream().filter(filter).collect(Collectors.toList());
        long offset = count(query, "offset", 0);
        if (unfiltered && offset >= listed.size() && !listed.isEmpty()) {
            offset %= listed.size();
        }
        List<Map<String, Object>> answer = listed.stream()
                .sorted(reverse ? ordering.reversed() : ordering)
                .skip(offset)
                .limit(count(query, "limit", 100_000))
                .collect(Collectors.toList());
        return StandInServer.Response.json(200, answer);
    }

    private static Predicate<Map<String, Object>> matches(String field, String term) {
        String wanted = term.trim().toLowerCase(Locale.ROOT);
        switch (field) {
            case "name":
                return station -> text(station, "name").contains(wanted);
            case "tag":
            case "language":
                String key = field.equals("tag") ? "tags" : "language";
                return station -> List.of(text(station, key).split(",")).stream()
                        .anyMatch(value -> value.trim().equals(wanted));
            default:
                return station -> text(station, field).equals(wanted);
        }
    }

    /** Numbers compare as numbers, anything else as lower-case text; ties keep the data's order. */
    private static Comparator<Map<String, Object>> ordering(String field) {
        return (a, b) -> a.get(field) instanceof Number && b.get(field) instanceof Number
                ? Double.compare(number(a, field), number(b, field))
                : text(a, field).compareTo(text(b, field));
    }

    private static String text(Map<String, Object> station, String field) {
        Object value = station.get(field);
        return value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
    }

    private static double number(Map<String, Object> station, String field) {
        Object value = station.get(field);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** A non-negative number from the query, else fallback (also for MusicPlatforms). */
    static long count(Map<String, String> query, String name, long fallback) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Math.max(0, Long.parseLong(value));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number: " + value);
        }
    }
}
