package com.mm.android.direct.gdmssphone;

public interface C2DMReciveListenter {
    /**
     * Called with the new id when a registration arrives, and with an empty key after each push
     * notification is shown.
     */
    public void getRegisiterId(String key);
}
