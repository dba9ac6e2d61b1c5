/*
 * The inner error object, exposing only the message text.
 */
package me.pear.network.models.general;

public class ErrorMessage {

    private String message;

    public String getMessage() {
        return message;
    }

}
