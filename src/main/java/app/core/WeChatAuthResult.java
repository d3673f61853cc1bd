/*
 * Immutable outcome of an authorisation callback: an outcome code, the returned code and state,
 * and a kind that selects how they are normalised and printed.
 */
package app.core;

public final class WeChatAuthResult {
    public final int kind;
    public final int outcome;
    public final String code;
    public final String state;

    public WeChatAuthResult(int outcome, int kind, String code, String state) {
        super();
        this.kind = kind;
        switch (kind) {
            case 1:
                // For kind 1, an outcome of 0 is rejected by throwing NullPointerException, code
                // and state are trimmed, and null becomes empty. Other kinds keep code as given,
                // possibly null, and only replace a null state.
                if (outcome == 0) throw null;
                this.outcome = outcome;
                this.code = code == null ? "" : code.trim();
                this.state = state == null ? "" : state.trim();
                return;
            default:
                this.outcome = outcome;
                this.code = code;
                this.state = state == null ? "" : state;
                return;
        }
    }

    /**
     * Approved means outcome 1 with a non-empty code; e.g. outcome 1 with a blank code trimmed to
     * "" is not approved.
     */
    public boolean isApproved() {
        return this.outcome == 1 && !this.code.isEmpty();
    }

    @Override
    public String toString() {
        // Prints the outcome name and whether a state is present, but never the code or the state
        // text; outcomes outside 1 to 5 print as "null".
        switch (kind) {
            case 1: {
                String str = "APPROVED";
                switch (outcome) {
                    case 1:
                        str = "APPROVED";
                        break;
                    case 2:
                        str = "CANCELLED";
                        break;
                    case 3:
                        str = "DENIED";
                        break;
                    case 4:
                        str = "FAILED";
                        break;
                    case 5:
                        str = "INVALID";
                        break;
                    default:
                        str = "null";
                        break;
                }
                return "WeChatAuthCallback{outcome=" + str + ", statePresent=" + (!this.state.isEmpty()) + "}";
            }
            default:
                return super.toString();
        }
    }
}
