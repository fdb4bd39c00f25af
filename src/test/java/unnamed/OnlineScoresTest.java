/*
 * Tests the game's HighScoreCanvas against a local HTTP score server, reached through the
 * http.proxyHost and http.proxyPort properties that proxyPort sets. Setup launches the game,
 * releases its thread, inserts a 1250-point entry named ANN and types its name and second field.
 * Each test then runs ValidateThread or SyncTask directly and reads the canvas's private state
 * field by reflection. Teardown stops the server, clears both proxy properties so later tests are
 * not routed through the proxy, and drops the shared screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lannonia.droidbridge.MIDPTestRunner;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import scoreserver.ScoreServer;

/**
 * The game's own HighScoreCanvas talking to the score server stand-in on 127.0.0.1, which the
 * JVM's HTTP proxy setting points it at.
 */
@RunWith(MIDPTestRunner.class)
public class OnlineScoresTest {

    private ScoreServer server;
    private HighScoreCanvas scores;

    @Before
    public void startServerAndGame() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reports which one.
        server = new ScoreServer(0);
        proxyPort(server.getPort());
        Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Polls up to 500 times, about 20 ms each, until the game screen is current, before
        // touching it.
        for (int i = 0; i < 500 && (GameMidlet.screen == null || Display.getInstance().getCurrent() != GameMidlet.screen); i++) {
            idle();
        }
        Game.release();
        scores = GameMidlet.screen.scores;
        // a finished game's score, as the game enters it, with the name and second field typed
        scores.insertScore(-1, "ANN", "", 1250, true, false);
        scores.setInput("ANN", "pw", 1);
    }

    @After
    public void stopServerAndGame() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        scores.setState(2);
        GameMidlet.screen = null;
    }

    @Test
    public void anEntryIsValidatedAndSubmittedAndSyncBringsInAnotherPlayersEntry() throws Exception {
        // validate runs on the test thread. Afterwards the canvas must be in state 2 with the
        // entry in row 1 and the second field kept. The entry gets id 1 because it is the first
        // entry this new server has stored.
        new ValidateThread(scores).validate();
        assertEquals(2, state());
        assertEquals(1, scores.selectedRow);
        assertEquals(1, scores.entryIds[0][1]); // the server's id
        assertEquals("pw", scores.altNames[0][1]);
        assertTrue(scores.editable[0][1]);

        // Another player's entry is added straight to the server, 1280 points against ANN's 1250,
        // using the same xor and hex encoding that the canvas sends.
        HighScoreCanvas.fetchText(scores.scoreUrl + HighScoreCanvas.toHexString(
                HighScoreCanvas.xorChars("add,BOB,b,game,1280".toCharArray())), true);
        scores.keyPressed(-7); // confirm on the sent entry: synchronize
        // The test polls until the state is 2 again. BOB, with id 2, must then hold row 1 at rank
        // 2, and ANN must move down to row 2 at rank 3.
        for (int i = 0; i < 500 && state() != 2; i++) {
            idle();
        }
        assertEquals(2, state());
        assertEquals("BOB", scores.names[0][1]);
        assertEquals(2, scores.entryIds[0][1]);
        assertEquals(2, scores.ranks[0][1]);
        assertEquals("ANN", scores.names[0][2]);
        assertEquals(3, scores.ranks[0][2]);
    }

    @Test
    public void aSecondFieldThatDoesNotMatchIsRejectedAndNoServerMeansNoConnection() throws Exception {
        // ANN is registered first with the second field "other", so validating with "pw" is
        // refused and leaves the canvas in state 7.
        HighScoreCanvas.fetchText(scores.scoreUrl + HighScoreCanvas.toHexString(
                HighScoreCanvas.xorChars("valid,ANN,other".toCharArray())), true);
        new ValidateThread(scores).validate();
        assertEquals(7, state());

        // Opening a socket and closing it at once leaves a local port with nothing listening, so
        // the next validation cannot connect. The canvas goes to state 6 and the entry keeps id
        // -1.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        proxyPort(closed.getLocalPort());
        new ValidateThread(scores).validate();
        assertEquals(6, state());
        assertEquals(-1, scores.entryIds[0][1]);
    }

    @Test
    public void aSyncAnswerWithABadEntryOrAnErrorKeepsTheGoodEntriesAndEndsTheSync() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        faulty.createContext("/", exchange -> {
            // the synchronize answer has an entry with no position; getpos gets a short error
            byte[] body = (requests.getAndIncrement() == 0 ? "ss:OK7,BOB|8,EVE,1280" : "busy").getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        faulty.start();
        proxyPort(faulty.getAddress().getPort());
        try {
            new SyncTask(scores).execute();
        } finally {
            faulty.stop(0);
        }
        // Exactly two requests are made, the synchronize and then the position lookup. Despite the
        // bad record and the error body, the valid EVE entry lands in row 1 and the canvas returns
        // to state 2.
        assertEquals(2, requests.get());
        assertEquals(2, state());
        assertEquals("EVE", scores.names[0][1]);
    }

    private static void proxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * state is private, so it is read through reflection on each call.
     */
    private int state() throws Exception {
        Field f = HighScoreCanvas.class.getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(scores);
    }

    /**
     * Advances the main looper's clock by 10 ms and also sleeps 10 ms of real time so that
     * background threads can make progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }
}
