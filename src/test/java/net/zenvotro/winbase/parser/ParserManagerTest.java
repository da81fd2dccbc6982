/*
 * Sends requests through the app's protocol classes and Response to a local server started once
 * for the whole class, and checks the parsed errors, contents and protocol getters. Most tests
 * first run AppSteps.fetchNavi, which stores the salt and URLs in NaviHelper; without them a
 * request fails at once with error -1. send turns the asynchronous callback into a blocking call
 * with a latch and a ten-second limit. The last test builds a reply frame in memory and parses it
 * without the network.
 */
package net.zenvotro.winbase.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.winbase.datasrc.DataSrcManager;
import net.zenvotro.winbase.protocol.WinProtocol387;
import net.zenvotro.winbase.protocol.WinProtocol396;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsCrypto;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BaseService;
import standin.StandInServer;

/** Requests through the app's own ParserManager and Response to the stand-in server and back. */
@RunWith(RobolectricTestRunner.class)
public class ParserManagerTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * One server serves every test of the class; its recorded state, such as stat events, persists
     * between tests, so counts are compared before and after.
     */
    private static StandInServer sServer;
    private Context mContext;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Sends one request the way the app's screens do and waits for its callback. */
    private static Response send(WinProtocolBase protocol, boolean needAccount) throws InterruptedException {
        // The array and latch let the anonymous callback hand its Response back to the waiting
        // test thread.
        final Response[] result = new Response[1];
        final CountDownLatch done = new CountDownLatch(1);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String msg) {
                result[0] = response;
                done.countDown();
            }
        });
        protocol.sendRequest(needAccount);
        // await returns false when ten seconds pass without a callback, failing with "no reply".
        assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }


    @Test
    public void naviThenErrorCodesThenAnErrorReplyTurnedIntoItsText() throws Exception {
        AppSteps.fetchNavi(mContext);
        NaviHelper navi = NaviHelper.getInstance(mContext);
        assertNotNull(navi.getSalt());
        assertEquals(sServer.base() + "/query", navi.getQueryUrl());

        // as at start-up: the table comes from the asset, then the navi broadcast fetches the server's
        DataSrcManager.getInstance().init(mContext);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
        AppSteps.idleUntil(() -> ErrorInfoConstants.getErrMsg(BaseService.ERR_NO_CONTENT) != null);
        assertEquals("内容不存在", ErrorInfoConstants.getErrMsg(BaseService.ERR_NO_CONTENT));
        assertEquals("账号不存在", ErrorInfoConstants.getErrMsg(102101));

        // Asking for item "9999" makes the server reply with ERR_NO_CONTENT, which the table now
        // maps to its text.
        Response reply = send(new WinProtocol387(mContext, "9999", "1"), false);
        assertEquals(BaseService.ERR_NO_CONTENT, reply.mError);
        assertEquals("内容不存在", ErrorInfoConstants.getErrMsg(reply.mError));
    }

    @Test
    public void getRepliesAreParsedByTheirProtocol() throws Exception {
        AppSteps.fetchNavi(mContext);
        WinProtocol387 votes = new WinProtocol387(mContext, "1001", "2");
        // Error 0 means success; the protocol then exposes the parsed fields, here a total of 12
        // and two vote items, the first with 11.
        assertEquals(0, send(votes, false).mError);
        assertEquals(12, votes.getTotalRecord());
        assertEquals(2, votes.getVoteItems().size());
        assertEquals(11, votes.getVoteItems().get(0).getNum());

        // The parsed reply gives provinces keyed by name and counties keyed by code.
        WinProtocol396 cities = new WinProtocol396(mContext, false);
        assertEquals(0, send(cities, false).mError);
        assertEquals(4, cities.getProvince().size());
        assertEquals(2, cities.getProvince().get("广东省").getCities().size());
        assertEquals("朝阳区", cities.getCounties().get("110105").getName());
    }

    @Test
    public void postCarriesTheInfoWithItsPublicFields() throws Exception {
        AppSteps.fetchNavi(mContext);
        int before = statCount();
        // The instance initializer sets PROTOCOL_ID on the anonymous protocol; getProtocalType
        // returning POST sends getRequestInfo as the body.
        WinProtocolBase upload = new WinProtocolBase(mContext) {
            {
                PROTOCOL_ID = 433;
            }

            @Override
            public String getRequestInfo() {
                return "{\"items\":[{\"objid\":\"首页\"}],\"manufacturer\":\"m1\"}";
            }

            @Override
            public void onResult(int type, Response response, String msg) {
            }

            @Override
            public int getProtocalType() {
                return POST;
            }
        };
        assertEquals(0, send(upload, false).mError);
        // The server records one stat event per accepted post, so the count grows by exactly one.
        assertEquals(before + 1, statCount());
    }

    private int statCount() {
        return sServer.mBase.mStatEvents.size();
    }

    @Test
    public void withoutNaviOrAccountNothingIsSent() throws Exception {
        // a fresh install has no navi: the request fails at once
        assertNull(NaviHelper.getInstance(mContext).getSalt());
        // Without a saved navi, the request fails with error -1 before anything is sent.
        assertEquals(-1, send(new WinProtocol387(mContext, "1001", "1"), false).mError);

        // with a navi but no account, a request that needs one fails with its text
        AppSteps.fetchNavi(mContext);
        final String[] msg = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        WinProtocol387 protocol = new WinProtocol387(mContext, "1001", "1");
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String m) {
                msg[0] = m;
                done.countDown();
            }
        });
        // sendRequest(true) requires an account; with none, the callback's message is the
        // sdk_no_active_network string.
        protocol.sendRequest(true);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(mContext.getString(net.zenvotro.winbase.R.string.sdk_no_active_network), msg[0]);
    }

    @Test
    public void replyParsingChecksTypeAndLength() {
        NaviHelper navi = NaviHelper.getInstance(mContext);
        // Saving a navi with salt "s1" lets Response derive the same key that getInfoKey gives, so
        // the encrypted content below can be read.
        navi.saveNaviModel("{\"url\":\"u\",\"salt\":\"s1\",\"queryUrl\":\"q\",\"uploadUrl\":\"p\",\"loginUrl\":\"l\"}");
        byte[] key = ParserUtils.getInfoKey("s1");
        byte[] content = UtilsCrypto.encrypt("{\"a\":\"中文\"}".getBytes(StandardCharsets.UTF_8), key);
        // Frame layout: a 2-byte short type, a 4-byte int, a 4-byte content length, the content,
        // and a trailing 4-byte int, 2 + 4 + 4 + n + 4 = 14 + n bytes.
        byte[] reply = ByteBuffer.allocate(14 + content.length).putShort((short) 399).putInt(0)
                .putInt(content.length).put(content).putInt(0).array();

        Response ok = new Response(navi);
        ok.doParsering(reply, 399);
        assertEquals(0, ok.mError);
        assertEquals("{\"a\":\"中文\"}", ok.mContent);

        Response other = new Response(navi);
        // The frame carries type 399 but 396 is expected, so parsing sets mError to 1 and leaves
        // mContent null.
        other.doParsering(reply, 396);
        assertEquals(1, other.mError);
        assertNull(other.mContent);

        Response shortReply = new Response(navi);
        // Ten zero bytes are shorter than the 14-byte frame without content, so parsing fails with
        // mError 1 and no content.
        shortReply.doParsering(new byte[10], 399);
        assertEquals(1, shortReply.mError);
        assertNull(shortReply.mContent);
    }
}
