/*
 * Single-method callback that receives a Queryable result.
 */
package me.pear.ui.chat.listener;

import com.calroto.sdk.query.Queryable;

public interface ConversationCallback {

    void handleQuery(Queryable result);

}
