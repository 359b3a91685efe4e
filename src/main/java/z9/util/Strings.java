package z9.util;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * Escapes a text as the body of a Java string literal: quotes, backslashes, \n, \r, \t
     * and other control characters.
     */
    public static String toJavaString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (Character.isISOControl(c)) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
