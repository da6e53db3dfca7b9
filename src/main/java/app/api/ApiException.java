/*
 * Checked exception carrying a string result code and message; the API classes read both fields
 * directly to build callback results.
 */
package app.api;

public class ApiException extends Exception {

        private static final long serialVersionUID = -5638417999120184800L;

        public String code = null;
        public String message = null;

        public ApiException(String code, String msg) {
            this.code = code;
            this.message = msg;
        }

        @Override
        public String getMessage() {
            // Formats both fields, e.g. "[error] code : 907, msg : SDK License Expired";
            // Throwable's own message is never set.
            StringBuilder sb = new StringBuilder();
            sb.append("[error] code").append(" : ").append(code).append(", ");
            sb.append("msg").append(" : ").append(message);
            return sb.toString();
        }
    }
