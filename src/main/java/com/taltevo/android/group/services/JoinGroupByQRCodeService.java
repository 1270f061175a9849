/*
 * Handles a QR-code group invitation. startService packs the group id, inviter id and a progress
 * flag into an intent, and onHandleIntent reads them back into fields that the two request helpers
 * then use. A group already cached with ACTIVE member status opens its conversation directly.
 * Otherwise a join request is sent, and on success the conversation opens and the group is fetched
 * again to refresh the cache. Both requests block the handling thread on a RequestFuture until a
 * response, an error or the timeout.
 */
package com.taltevo.android.group.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.android.volley.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JoinGroupByQRCodeService extends IntentServiceBase {

    /**
     * The three KEY_ extras are written in startService and read in onHandleIntent; renaming only
     * one side makes the read fall back to its default of 0 or false.
     */
    public static final String KEY_GROUP_ID = "key_group_id";

    public static final String KEY_INVITER_ID = "key_inviter_id";

    public static final String KEY_SHOW_PROGRESS = "key_show_progress";

    /**
     * Per-intent state, overwritten at the start of each onHandleIntent and read by
     * joinPrivateGroupByQRCode and getGroupInfo, so those helpers only make sense after it has
     * run.
     */
    private long mGroupId;

    private long mInviterId;

    private boolean mShowProgress;

    private GroupDTO mGroup;

    public static void startService(Context context, long groupId, long inviterId) {
        startService(context, groupId, inviterId, false);
    }

    public static void startService(Context context, long groupId, long inviterId, boolean showProgress) {
        if(null == context) {
            ELog.e("!!!", "null == context");
        }
        Intent intent = new Intent("com.taltevo.android.ijindu.localaction.join_group_by_qrcode");
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_INVITER_ID, inviterId);
        intent.putExtra(KEY_SHOW_PROGRESS, showProgress);
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    public JoinGroupByQRCodeService() {
        super(JoinGroupByQRCodeService.class.getName());
    }

    public JoinGroupByQRCodeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing group id extra reads as 0, which is treated below as an invalid group; a
        // missing inviter id is sent as 0 without any check.
        mGroupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        mInviterId = intent.getLongExtra(KEY_INVITER_ID, 0);
        mShowProgress = intent.getBooleanExtra(KEY_SHOW_PROGRESS, false);
        if(mGroupId == 0){
            ToastManager.showToastShort(getBaseContext(), R.string.toast_invalid_group);
        } else {
            mGroup = GroupCacheSupport.getByGroupId(getBaseContext(), mGroupId);
            // Each null check guards the next call: no cached group, or a group with no member
            // status, both take the join path instead of opening the conversation.
            if(null != mGroup && null != mGroup.getMemberStatus() && mGroup.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode()){
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                joinPrivateGroupByQRCode();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void joinPrivateGroupByQRCode() {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(mGroupId);
        cmd.setInviterId(mInviterId);
        // The same RequestFuture is both success and error listener, so future.get either returns
        // the parsed response or throws ExecutionException for a request error.
        RequestFuture future = RequestFuture.newFuture();
        RequestToJoinGroupByQRCodeRequest joinGroupRequest = new RequestToJoinGroupByQRCodeRequest(this, cmd);
        GsonRequest<?> request = new GsonRequest<>(joinGroupRequest, future, future);
        executeRequest(request);
        try {
            // Blocks for up to 30 minutes; a timeout, interruption or request error falls through
            // to the failure toast below, as does a null response or any code other than 200.
            StringRestResponse response = (StringRestResponse) future.get(30, TimeUnit.MINUTES);
            if (response != null && response.getErrorCode() == 200) {
                // The conversation opens before the group refresh runs, so the screen may appear
                // before the cache holds the new membership; the return skips the failure toast.
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
                getGroupInfo();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        ToastManager.showToastShort(getBaseContext(), R.string.ng_join_fail);
    }

    /**
     * Fetches the group by mGroupId and writes it into GroupCacheSupport only when the server
     * answers 200; on any failure the cache is left unchanged and nothing is shown to the user.
     */
    private void getGroupInfo() {
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(mGroupId);
        RequestFuture future = RequestFuture.newFuture();
        GetRequest request = new GetRequest(this, cmd);
        executeRequest(new GsonRequest<>(request, future, future));
        try {
            GetRestResponse response = (GetRestResponse) future.get(30, TimeUnit.MINUTES);
            if (response != null && 200 == response.getErrorCode()) {
                GroupDTO group = response.getResponse();
                GroupCacheSupport.update(getBaseContext(), group);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

}
