/*
 * Matches stations that UserDataStore.sameStation treats as the same as the captured station.
 */
package app.core;

import java.util.function.Predicate;

public final class StationPredicate implements Predicate<StationInfo> {

    public final UserDataStore matcher;

    public final StationInfo station;

    public StationPredicate(UserDataStore matcher, StationInfo station) {
        this.matcher = matcher;
        this.station = station;
    }

    @Override
    public boolean test(StationInfo info) {
        // matcher is only null-checked here; the comparison itself is static.
        matcher.getClass();
        return UserDataStore.sameStation(info, station);
    }
}
