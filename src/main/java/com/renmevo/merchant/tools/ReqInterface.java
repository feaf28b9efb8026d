/*
 * Callback pair: onComplete gets a tag and response text, onError a message.
 */
package com.renmevo.merchant.tools;

public interface ReqInterface {
    public void onComplete(int tag, String json);

    public void onError(String msg);
}
