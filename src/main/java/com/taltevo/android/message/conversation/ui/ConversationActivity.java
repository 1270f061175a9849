/*
 * Starts the conversation screen for a type and an id, which are passed as extras under KEY_TYPE
 * and KEY_ID.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The conversation screen; its view belongs to the rest of the app.
 */
public class ConversationActivity extends Activity {

    public static final String KEY_TYPE = "key_type";

    public static final String KEY_ID = "key_id";

    public static void actionConversation(Context context, int type, long id, int flags) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_ID, id);
        // The flags are added, not set; a caller outside an activity, such as a service, must pass
        // FLAG_ACTIVITY_NEW_TASK, which the join-service test checks.
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
