/*
 * A Gson model for an error body whose nested error object carries the message.
 */
package me.pear.network.models.general;

public class Error {

    private ErrorMessage error;

    public ErrorMessage getError() {
        return error;
    }

}
