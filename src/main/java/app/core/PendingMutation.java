/*
 * One queued change for an entity of a given type. A null type or entity id becomes empty, and a
 * null payload becomes "{}".
 */
package app.core;

public final class PendingMutation {

    public final String mutationId;

    public final String type;

    public final String entityId;

    public String payload;

    public PendingMutation(String mutationId, String type, String entityId, String payload) {
        this.mutationId = mutationId;
        this.type = type != null ? type : "";
        this.entityId = entityId != null ? entityId : "";
        this.payload = payload != null ? payload : "{}";
    }

}
