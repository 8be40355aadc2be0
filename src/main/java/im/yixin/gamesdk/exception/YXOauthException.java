/*
 * Unchecked exception that carries only a text message, handed to RuntimeException.
 */
package im.yixin.gamesdk.exception;

public class YXOauthException extends RuntimeException {
    private static final long serialVersionUID = 4503107791543277075L;

    public YXOauthException(String message) {
        super(message);
    }
}
