// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: the checked
// exception of every DbUtils call.
package com.cdnoah.jeson.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
