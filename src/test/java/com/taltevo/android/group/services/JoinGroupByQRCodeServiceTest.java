/*
 * Runs JoinGroupByQRCodeService end to end under Robolectric against a local REST stub that knows
 * only group 1001. Each test starts the service as the app does and waits until it stops itself.
 * It then checks the toasts, the started conversation, the stub's request count and the group
 * cache. Id 0 is refused, a cached active membership needs no request, a known group takes two
 * requests and an unknown one takes one.
 */
package com.taltevo.android.group.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.stub.RestServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupByQRCodeServiceTest {

    private static final long KNOWN_GROUP = 1001;

    private Application app;
    private RestServerStub server;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The cache helper is shared by the process, so groups cached by another test are removed
        // first.
        CacheDBHelper.getInstance(app).getWritableDatabase().delete("table_neighbor_group", null, null);
        // The stub listens on the port that the app's base URL names, so the service's requests
        // reach it.
        server = new RestServerStub(Uri.parse(app.getString(R.string.rest_server_url)).getPort(), KNOWN_GROUP);
        server.start();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp can bind the same port again.
        server.stop();
    }

    /** Starts the service as the app does, and waits until it has handled the intent. */
    private void scan(long groupId) throws InterruptedException {
        JoinGroupByQRCodeService.startService(app, groupId, 7);
        // Under Robolectric startService only records the intent; the service is then built and
        // started from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(JoinGroupByQRCodeService.class.getName(), intent.getComponent().getClassName());

        JoinGroupByQRCodeService service = Robolectric.buildService(JoinGroupByQRCodeService.class, intent)
                .create().startCommand(0, 1).get();
        // The service works on its own thread; Volley and the toasts deliver on the main looper.
        ShadowService shadow = shadowOf(service);
        // The wait lasts up to 20 s. Each pass runs queued main-looper work, then sleeps 10 ms so
        // that the worker and network threads can progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (!shadow.isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the service did not finish", shadow.isStoppedBySelf());
        // One last idle runs whatever was posted just before the stop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertConversationOpened(long groupId) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(ConversationActivity.KEY_TYPE, 0));
        assertEquals(groupId, started.getLongExtra(ConversationActivity.KEY_ID, 0));
        // NEW_TASK is needed because the activity is started from a service context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void groupIdZeroIsInvalid() throws Exception {
        scan(0);
        assertEquals(app.getString(R.string.toast_invalid_group), ShadowToast.getTextOfLatestToast());
        // No request reaches the stub, so the id is refused before any network call.
        assertEquals(0, server.getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cachedActiveMembershipOpensTheConversationWithoutARequest() throws Exception {
        // ACTIVE's code is written straight into the cache, so the scan needs no server.
        GroupCacheSupport.update(app, new Gson().fromJson(
                "{\"id\":2002,\"memberStatus\":" + GroupMemberStatus.ACTIVE.getCode() + "}", GroupDTO.class));
        scan(2002);
        assertConversationOpened(2002);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void joiningAKnownGroupOpensTheConversationAndCachesTheGroup() throws Exception {
        scan(KNOWN_GROUP);
        assertConversationOpened(KNOWN_GROUP);
        // A known group that is not cached costs two requests to the stub.
        assertEquals(2, server.getRequestCount());
        GroupDTO cached = GroupCacheSupport.getByGroupId(app, KNOWN_GROUP);
        // The cast to byte unboxes the cached Byte for the comparison.
        assertEquals(GroupMemberStatus.ACTIVE.getCode(), (byte) cached.getMemberStatus());

        // The next scan finds the membership in the cache.
        scan(KNOWN_GROUP);
        assertConversationOpened(KNOWN_GROUP);
        // Still two, so the second scan added no request.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void anUnknownGroupFailsToJoin() throws Exception {
        scan(3003);
        assertEquals(app.getString(R.string.ng_join_fail), ShadowToast.getTextOfLatestToast());
        // Only one request reaches the stub; after the failure no conversation opens and nothing
        // is cached.
        assertEquals(1, server.getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(GroupCacheSupport.getByGroupId(app, 3003));
    }
}
