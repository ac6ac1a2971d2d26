// Stand-in for the Easemob chat SDK's checked exception (a refused account or message).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
