/*
 * Turns a failed server response into a chain of exceptions that can be read level by level.
 * newErrorByResponse builds a server-level exception from the response's result code, message and
 * trace-error product id. It then wraps that exception as the cause of a client-level exception,
 * whose code comes from the server code and the API id and whose extras carry the transaction id.
 * When the trace error's throwPoint is gbId, makeGbIdError puts two more levels under the server
 * exception, parsed from a message shaped like "text :: domain = detail". Malformed messages give
 * a shorter chain, not a failure.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

public final class AuthErrorManager {
    /**
     * Compared case-insensitively with the trace error's throwPoint to choose the gbId path.
     */
    public static final String ERROR_KEY_GBID  = "gbId";
    public static final String ERROR_DOMAIN_GBID  = "gbId";


    public static GamebaseException newErrorByResponse(String topMostDomain, String authApiId, WebSocketResponse response) {
        // The trace error map is read outside the try below, so the response must carry one.
        Map<String, Object> traceError = response.getTraceError();

        int serverErrorCode = response.getResultCode();
        String serverMessage = response.getResultMessage();
        String serverDomain = (String)traceError.get("productId");
        String transactionId = response.getTransactionId();

        GamebaseException serverException;
        String throwPoint = (String)traceError.get("throwPoint");
        // Any exception from the gbId path, including one thrown again by makeGbIdError's own
        // fallback, ends here as a plain server exception with no gbId cause.
        try {
            if (null != throwPoint && throwPoint.equalsIgnoreCase(ERROR_KEY_GBID)) {
                serverException = makeGbIdError(serverDomain, serverErrorCode, serverMessage, traceError);
            } else {
                serverException = new GamebaseException(serverDomain, serverErrorCode, serverMessage);
            }
        } catch (Exception e) {
            // invalid error format
            serverException = new GamebaseException(serverDomain, serverErrorCode, serverMessage);
        }

        Map<String,Object> extras = new HashMap<String, Object>();
        extras.put("transactionId", transactionId);

        String clientDomain = topMostDomain;
        // The client code depends on both the server code and authApiId; the client message is
        // then looked up from that client code.
        int clientErrorCode = GamebaseError.newClientErrorCode(serverErrorCode, authApiId);
        String clientMessage = GamebaseError.newErrorMessage(clientErrorCode);
        GamebaseException clientException = new GamebaseException(clientDomain, clientErrorCode, clientMessage, serverException);
        clientException.putExtras(extras);

        return clientException;
    }

    /**
     * Builds the chain server, then gbId, then detail. Example: resultMessage "Invalid request ::
     * member = not found" gives gbId message "Invalid request", detail domain "member" and detail
     * message "not found"; the detail code is always -1 and its cause is a fresh Throwable.
     */
    private static GamebaseException makeGbIdError(String serverDomain, int serverErrorCode, String serverMessage, Map<String, Object> traceError) {
        String gbIdDomain = AuthErrorManager.ERROR_DOMAIN_GBID;
        GamebaseException serverException;
        try {
            String throwResultMessage = (String)traceError.get("resultMessage");
            // The cast unboxes an Integer; a missing resultCode or another number type throws, the
            // fallback below repeats the cast, and the exception goes up to newErrorByResponse.
            int gbIdErrorCode = (int)traceError.get("resultCode");

            String gbIdMessage = parseGbIdErrorMessage(throwResultMessage);
            String gbIdDetailDomain = parseGbIdDetailErrorDomain(throwResultMessage);
            String gbIdDetailMessage = parseGbIdDetailErrorMessage(throwResultMessage);
            int gbIdDetailErrorCode = -1;

            GamebaseException gbIdDetailException = new GamebaseException(gbIdDetailDomain, gbIdDetailErrorCode, gbIdDetailMessage, new Throwable());
            GamebaseException gbIdException = new GamebaseException(gbIdDomain, gbIdErrorCode, gbIdMessage, gbIdDetailException);
            serverException = new GamebaseException(serverDomain, serverErrorCode, serverMessage, gbIdException);
        } catch (Exception e) {
            // invalid error format
            String throwResultMessage = (String)traceError.get("resultMessage");
            int gbIdErrorCode = (int)traceError.get("resultCode");

            // Reached when the message lacks "::" or an "=" after it: the gbId level keeps the raw
            // resultMessage and has no detail cause.
            GamebaseException gbIdException = new GamebaseException(gbIdDomain, gbIdErrorCode, throwResultMessage);
            serverException = new GamebaseException(serverDomain, serverErrorCode, serverMessage, gbIdException);
        }

        return serverException;
    }

    private static String parseGbIdErrorMessage(String traceErrorResultMessage) throws InvalidGbIdErrorFormatException {
        String gbIdErrorMessage;
        // Limit 2 splits only at the first "::", so any later "::" stays in the detail part; a
        // message without one yields a single element and is rejected.
        String[] doubleColonArr = traceErrorResultMessage.split("::", 2);
        if (null != doubleColonArr && doubleColonArr.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        gbIdErrorMessage = doubleColonArr[0].trim();

        return gbIdErrorMessage;
    }

    /**
     * Returns the trimmed text between the first "::" and the next "=".
     */
    private static String parseGbIdDetailErrorDomain(String traceErrorResultMessage) {
        String[] doubleColonArr = traceErrorResultMessage.split("::", 2);
        if (null != doubleColonArr && doubleColonArr.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        String[] equalArr = doubleColonArr[1].split("=", 2);
        if (null != equalArr && equalArr.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        return equalArr[0].trim();
    }

    /**
     * Returns the trimmed text after that first "="; any further "=" stays in it.
     */
    private static String parseGbIdDetailErrorMessage(String traceErrorResultMessage) {
        String[] doubleColonArr = traceErrorResultMessage.split("::", 2);
        if (null != doubleColonArr && doubleColonArr.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        String[] equalArr = doubleColonArr[1].split("=", 2);
        if (null != equalArr && equalArr.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        return equalArr[1].trim();
    }


    /**
     * Unchecked, so the parse helpers throw it without declaring it and the generic catch in
     * makeGbIdError handles it.
     */
    private static class InvalidErrorFormatException extends RuntimeException {

    }

    private static class InvalidGbIdErrorFormatException extends InvalidErrorFormatException {

    }

}
