/*
 * Holds a status code with its text, where the variant argument picks how the text is normalised
 * when the object is built.
 */
package app.core;

/**
 * 携带状态码与文字说明的结果。
 */
public final class CodedText {

    /** 结果状态码。 */
    public final int code;
    /** 结果文字说明。 */
    public final String text;

    // variant 决定文字说明的处理方式：2 原样保留，4 要求非零状态码并去除首尾空白，其余将 null 视为空串
    public CodedText(int code, int variant, String text) {
        // Variants 1 and 3 behave the same as the default branch, so only 2 and 4 differ.
        switch (variant) {
            case 1:
                this.code = code;
                this.text = text == null ? "" : text;
                return;
            case 2:
                this.code = code;
                this.text = text;
                return;
            case 3:
                this.code = code;
                this.text = text == null ? "" : text;
                return;
            case 4:
                // throw null raises a NullPointerException, so a zero code ends construction
                // without producing an object.
                if (code == 0) {
                    throw null;
                }
                this.code = code;
                this.text = text.trim();
                return;
            default:
                this.code = code;
                this.text = text == null ? "" : text;
                return;
        }
    }
}
