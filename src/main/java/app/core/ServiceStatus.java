package app.core;

/**
 * A song's status on a music service, which ItemClickListener2 turns into a code: not available
 * (2), only a fallback version (5), not authorised (3), ready (4; 1 in the liked row), finished (1).
 */
public final class ServiceStatus {
    /** The service has the song. */
    public final boolean available;
    /** The service's check of the song is over (code 1 whatever the rest says). */
    public final boolean finished;
    /** The service has only a fallback version of the song (a trial). */
    public final boolean fallback;
    /** The save may go on (a signed-in account). */
    public final boolean authorized;
    /** The playlist row is open on the service. */
    public final boolean enabled;

    public ServiceStatus(boolean available, boolean finished, boolean fallback, boolean authorized, boolean enabled) {
        this.available = available;
        this.finished = finished;
        this.fallback = fallback;
        this.authorized = authorized;
        this.enabled = enabled;
    }
}
