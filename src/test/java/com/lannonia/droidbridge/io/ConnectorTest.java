/*
 * Exercises Connector.open for each supported scheme against real or Robolectric-backed endpoints:
 * http against a local HttpServer, socket and datagram over loopback, file inside a launched
 * suite's storage, sms through SmsManager, and btspp over a Robolectric Bluetooth socket. The
 * tests check both the data that goes through and the exceptions thrown for unknown schemes and
 * malformed names. ConnectionFactory.sHttpContentLengthHack is static state shared between tests,
 * so every test that sets it resets it to false in finally.
 */
package com.lannonia.droidbridge.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.telephony.SmsManager;

import com.lannonia.droidbridge.MIDPTestRunner;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.launcher.MIDletLauncher;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.UDPDatagramConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.midlet.MIDlet;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(MIDPTestRunner.class)
public class ConnectorTest {

	/**
	 * Reads exactly n bytes one at a time, with no check for end of stream, and decodes them as
	 * UTF-8.
	 */
	private static String read(InputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) in.read();
		}
		return new String(b, "UTF-8");
	}

	@Test
	public void httpGetReturnsServersBodyAndHackGivesLengthOfUntoldBody() throws Exception {
		// Port 0 lets the system pick a free port, which the URL then reads back from the server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("got " + ex.getRequestMethod() + " " + ex.getRequestURI()).getBytes("UTF-8");
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/s?a=1";
		try {
			HttpConnection c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(HttpConnection.GET);
			InputStream in = c.openInputStream();
			// "got GET /s?a=1" is 14 bytes, and the server echoes the path and query it received.
			assertEquals("got GET /s?a=1", read(in, 14));
			assertEquals(-1, in.read());
			// A chunked reply has no Content-Length, so the length is unknown.
			assertEquals(-1, c.getLength());
			in.close();
			c.close();

			ConnectionFactory.sHttpContentLengthHack = true;
			c = (HttpConnection) Connector.open(url);
			// With the flag on, the length is known before the stream is opened: 14, the size of
			// the body.
			assertEquals(14, c.getLength());
			assertEquals("got GET /s?a=1", read(c.openInputStream(), 14));
			c.close();
		}
		finally {
			ConnectionFactory.sHttpContentLengthHack = false;
			server.stop(0);
		}
	}

	@Test
	public void clientSocketExchangesBytesWithServerSocketThatAcceptedIt() throws Exception {
		// A server name with neither host nor port listens on a port the system picks, read back
		// with getLocalPort.
		ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:");
		Thread echo = new Thread(() -> {
			try {
				StreamConnection c = server.acceptAndOpen();
				// The server echoes one byte plus 1, so the client's 41 comes back as 42.
				c.openOutputStream().write(c.openInputStream().read() + 1);
				c.close();
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		echo.start();
		SocketConnection client = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
		try {
			client.openOutputStream().write(41);
			assertEquals(42, client.openInputStream().read());
		}
		finally {
			client.close();
			server.close();
			// Waits at most five seconds, so a stuck accept cannot hang the test.
			echo.join(5000);
		}
	}

	@Test
	public void datagramGoesOutAndBack() throws Exception {
		UDPDatagramConnection server = (UDPDatagramConnection) Connector.open("datagram://:");
		DatagramConnection client = (DatagramConnection) Connector.open("datagram://127.0.0.1:" + server.getLocalPort());
		try {
			client.send(client.newDatagram("ping".getBytes("UTF-8"), 4));
			Datagram in = server.newDatagram(64);
			// receive fills in the sender's address, and sending the same datagram back replies to
			// the client.
			server.receive(in);
			assertTrue(in.getAddress(), in.getAddress().startsWith("datagram://127.0.0.1:"));
			server.send(in);
			Datagram back = client.newDatagram(64);
			client.receive(back);
			// Only the received length is decoded, because the buffer holds 64 bytes.
			assertEquals("ping", new String(back.getData(), 0, back.getLength(), "UTF-8"));
		}
		finally {
			client.close();
			server.close();
		}
	}

	/** The suite's MIDlet while the file test runs: it does nothing. */
	public static class IdleMIDlet extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void runningSuiteInitsFactoryAndKeepsFilesInItsStorage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("MIDlet-1", "Idle, /icon.png, " + IdleMIDlet.class.getName());
		// Preferences stored under the launcher's class name; launching the suite should copy this
		// setting into ConnectionFactory.
		app.getSharedPreferences(MIDletLauncher.class.getName(), 0).edit()
				.putBoolean(MIDletPreferences.KEY_HTTP_CONTENT_LENGTH_HACK, true).commit();
		MIDletLauncher launcher = Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		try {
			assertTrue(ConnectionFactory.sHttpContentLengthHack);

			// $ROOT$ stands for the launcher's files directory, as the File check below shows.
			FileConnection f = (FileConnection) Connector.open("file://$ROOT$/saves/a.txt");
			assertFalse(f.exists());
			f.create();
			assertTrue(f.exists());
			OutputStream out = f.openOutputStream();
			out.write("abc".getBytes("UTF-8"));
			out.close();
			f.close();
			assertTrue(new java.io.File(launcher.getFilesDir(), "saves/a.txt").isFile());
			// Reopened read-only, with the data written earlier still there.
			f = (FileConnection) Connector.open("file://$ROOT$/saves/a.txt", Connector.READ);
			InputStream in = f.openInputStream();
			assertEquals("abc", read(in, 3));
			assertEquals(-1, in.read());
			in.close();
			f.delete();
			assertFalse(f.exists());
			f.close();
		}
		finally {
			ConnectionFactory.sHttpContentLengthHack = false;
		}
	}

	@Test
	public void smsReachesSmsManagerWithNumberAndText() throws Exception {
		MessageConnection c = (MessageConnection) Connector.open("sms://+5550123");
		TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
		m.setPayloadText("hello");
		c.send(m);
		c.close();
		// The Robolectric SmsManager shadow records the last text sent, with its destination and
		// text.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+5550123", sent.getDestinationAddress());
		assertEquals("hello", sent.getText());
	}

	@Test
	public void btsppGivesConnectedStreamConnection() throws Exception {
		// Bluetooth connect permission is granted first, since creating the connection goes
		// through the Bluetooth API.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The 12 hex digits of the address are expected as the device 01:23:45:67:89:AB, the form
		// that getRemoteDevice takes below.
		StreamConnection c = (StreamConnection) Connector.open("btspp://0123456789AB:1101;authenticate=false");
		// Robolectric hands every RFCOMM socket out as one shared instance
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("01:23:45:67:89:AB")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		assertTrue(socket.isConnected());
		OutputStream out = c.openOutputStream();
		out.write(new byte[] {7, 9});
		out.flush();
		byte[] got = new byte[2];
		// The bytes flushed through the MIDP stream come out of the shadow socket's output sink.
		shadowOf(socket).getOutputStreamSink().read(got);
		assertArrayEquals(new byte[] {7, 9}, got);
		c.close();
		// a server, which the creator doesn't make, is refused with its own exception
		assertThrows(ConnectionNotFoundException.class, () -> Connector.open("btspp://localhost:1101"));
	}

	@Test
	public void unknownProtocolThrowsConnectionNotFound() {
		// A scheme no factory handles gives ConnectionNotFoundException, not
		// IllegalArgumentException.
		assertThrows(ConnectionNotFoundException.class, () -> Connector.open("gopher://127.0.0.1:70"));
	}

	@Test
	public void malformedSocketNamesThrowIllegalArgument() {
		// Each name is malformed in one way: no "//", a port that is not a number, a port above
		// 65535, a negative port, and no port at all.
		for (String name : new String[] {"socket:127.0.0.1:80", "socket://127.0.0.1:8x", "socket://127.0.0.1:65536",
				"socket://127.0.0.1:-1", "socket://127.0.0.1"}) {
			assertThrows(name, IllegalArgumentException.class, () -> Connector.open(name));
		}
	}
}
