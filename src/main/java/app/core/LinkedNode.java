/*
 * One node of the singly linked value list that Payload's kind 3 (the "name{a, b}" text builder)
 * keeps: the value shown and the node after it. The kind is the merge tag its callers pass.
 */
package app.core;

public final class LinkedNode {
    public final int kind;
    public Object value;
    public Object next;

    public LinkedNode(int kind) {
        this.kind = kind;
    }
}
