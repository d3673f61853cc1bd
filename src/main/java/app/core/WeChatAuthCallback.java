/*
 * Holds the outcome of an authorization callback together with its code and state. Kind 1
 * validates and normalizes the input, while other kinds store it mostly as given.
 */
package app.core;

public final class WeChatAuthCallback {
    public final int kind;
    public final int outcome;
    public final String code;
    public final String state;

    public WeChatAuthCallback(int input0, int input1, String input2, String input3) {
        this.kind = input1;
        switch (input1) {
            case 1:
                // Kind 1 rejects outcome 0 and trims code and state, turning null into an empty
                // string; other kinds keep the code as passed and only default a null state.
                if (input0 == 0) {
                    throw new NullPointerException("outcome");
                }
                this.outcome = input0;
                this.code = input2 == null ? "" : input2.trim();
                this.state = input3 != null ? input3.trim() : "";
                break;
            default:
                this.outcome = input0;
                this.code = input2;
                this.state = input3 == null ? "" : input3;
        }
    }

    // Outcome 1 means the login was approved.
    public boolean isApproved() {
        // An approved outcome also needs a non-empty code.
        return this.outcome == 1 && !this.code.isEmpty();
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                // Outcomes 1 to 5 get names and any other prints as null; only whether a state
                // exists is shown, never the code or state values.
                return "WeChatAuthCallback{outcome=" + (this.outcome == 1 ? "APPROVED" : (this.outcome == 2 ? "CANCELLED" : (this.outcome == 3 ? "DENIED" : (this.outcome == 4 ? "FAILED" : (this.outcome == 5 ? "INVALID"
                        : "null"))))) + ", statePresent=" + !this.state.isEmpty() + "}";
            default:
                return super.toString();
        }
    }
}
