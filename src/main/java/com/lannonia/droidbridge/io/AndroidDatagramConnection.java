package com.lannonia.droidbridge.io;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

/**
 * UDP datagrams over java.net: datagram://host:port sends to that target,
 * datagram://:port (or datagram://: for any free port) receives on the port.
 */
public class AndroidDatagramConnection implements UDPDatagramConnection {
	private static final String PREFIX = "datagram://";
	private final DatagramSocket socket;
	/** the address new datagrams get, null for a receiving connection */
	private final String target;

	public AndroidDatagramConnection(String name) throws IOException {
		ConnectionFactory.HostPortConnectionInfo info = ConnectionFactory.parseHostPortConnectionName(name);
		// A host means a sending connection, which needs a port; -1 from the parser means the URL
		// gave none.
		if (info.host.length() > 0) {
			if (info.port == -1) {
				throw new IllegalArgumentException("port number must be specified for datagram target");
			}
			target = name;
			socket = new DatagramSocket();
		}
		else {
			target = null;
			// On a receiving connection, a missing port (-1) becomes 0, so the system picks a free
			// port, which getLocalPort then reports.
			socket = new DatagramSocket(info.port < 0 ? 0 : info.port);
		}
	}

	public Datagram newDatagram(int size) throws IOException {
		// Creates a fresh zeroed buffer whose whole size is in use, addressed to the target, or to
		// null on a receiving connection.
		return newDatagram(new byte[size], size, target);
	}

	public Datagram newDatagram(byte[] buf, int size) throws IOException {
		return newDatagram(buf, size, target);
	}

	public Datagram newDatagram(byte[] buf, int size, String addr) throws IOException {
		AndroidDatagram dgram = new AndroidDatagram();
		dgram.setData(buf, 0, size);
		dgram.setAddress(addr);
		return dgram;
	}

	public void send(Datagram dgram) throws IOException {
		// The datagram's own address wins, so a received datagram can be sent straight back to its
		// sender.
		String addr = dgram.getAddress() != null ? dgram.getAddress() : target;
		if (addr == null) {
			throw new IOException("datagram has no address");
		}
		ConnectionFactory.HostPortConnectionInfo info = ConnectionFactory.parseHostPortConnectionName(addr);
		socket.send(new DatagramPacket(dgram.getData(), dgram.getOffset(), dgram.getLength(),
				new InetSocketAddress(info.host, info.port)));
	}

	public void receive(Datagram dgram) throws IOException {
		// Fills the datagram from its offset to the end of its array; for example, a 512-byte
		// array at offset 12 takes at most 500 bytes, and the socket cuts longer packets.
		DatagramPacket packet = new DatagramPacket(dgram.getData(), dgram.getOffset(), dgram.getData().length - dgram.getOffset());
		socket.receive(packet);
		dgram.setLength(packet.getLength());
		dgram.setAddress(PREFIX + packet.getAddress().getHostAddress() + ":" + packet.getPort());
	}

	public String getLocalAddress() throws IOException {
		return socket.getLocalAddress().getHostAddress();
	}

	public int getLocalPort() throws IOException {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	/**
	 * A datagram's buffer, the part of it in use, and its address.
	 */
	static class AndroidDatagram implements Datagram {
		private byte[] data;
		private int offset;
		private int length;
		private String address;

		public String getAddress() {
			return address;
		}

		public void setAddress(String addr) {
			address = addr;
		}

		public byte[] getData() {
			return data;
		}

		public int getOffset() {
			return offset;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int len) {
			length = len;
		}

		public void setData(byte[] buffer, int offset, int len) {
			data = buffer;
			this.offset = offset;
			length = len;
		}
	}
}
