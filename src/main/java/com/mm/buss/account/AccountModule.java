/*
 * Holds only the callback that reports the result of a password change as an error code.
 */
package com.mm.buss.account;

public class AccountModule {
    public interface AccountCallBack {
        public void onModifyPW(int error);
    }
}
