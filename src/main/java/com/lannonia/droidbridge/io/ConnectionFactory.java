package com.lannonia.droidbridge.io;

import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.device.android.file.FileConnectionFactory;
import com.lannonia.droidbridge.wma.AndroidSMSConnection;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * The ConnectionFactory can return instances of all Connection classes,
 * chosen by the protocol prefix of the connection URL.
 */
@SuppressWarnings("deprecation")
public class ConnectionFactory {
	private static final String TAG = "ConnectionFactory";
	
    public final static String URL_SEPARATOR = ":";			// Separates protocol and host
    public final static String HOST_PREFIX = "//";
    public final static String PROTOCOL_HTTP = "http";
    public final static String PROTOCOL_HTTPS = "https";
    public final static String PROTOCOL_FILE = "file";
    public final static String PROTOCOL_SOCKET = "socket";
    public final static String PROTOCOL_BTSPP = "btspp";
    public final static String PROTOCOL_SSL = "ssl";
	public final static String PROTOCOL_DATAGRAM = "datagram";    
	public final static String PROTOCOL_SMS = "sms";		
	
	private static final String ANDROID_IDEN_CONNECTION_FACTORY = "com.lannonia.droidbridge.iden.io.ConnectionFactory";
	private static final String ANDROID_IDEN_CONNECTION_OPEN = "open";
	
	public static final String
			ANDROID_BLUETOOTH_CREATE_SOCKET_FUNCTION_NAME = "sCreateBluetoothConnection";
	
	public static boolean sHttpContentLengthHack = false;
	
	/**
	 * the reflected Method which can be used to instantiate iDEN connections
	 */
	private static Method sIdenOpenConnection;
    
	public static void init(MIDLetManager midletManager) {
		MIDletPreferences midletPrefs = midletManager.getMIDletPreferences();
		sHttpContentLengthHack = midletPrefs.getHttpContentLengthHack();
		
		// use reflection here to obtain a 
		// reference to the iDEN connections factory
		initIDENConnectionFactory();
	}
	
	private static void initIDENConnectionFactory() {
		try {
			Class<?> idenCFClass = Class.forName(ANDROID_IDEN_CONNECTION_FACTORY);
			sIdenOpenConnection = idenCFClass.getMethod(ANDROID_IDEN_CONNECTION_OPEN, new Class[] {String.class, int.class}); 			
		}
		catch (ClassNotFoundException cnfe) {
			// iDEN connections will not be available
			Log.w(TAG, "iDEN connection factory class not found!");
		}
		catch (NoSuchMethodException nsme) {
			// iden class does not contain functionality
			// that is expected
			nsme.printStackTrace();
		}
	}
	
	private static Connection openIDENConnection(String name,
			int mode) throws IOException {
		Connection result = null;
		
		if (sIdenOpenConnection != null) {
			try {
				result = (Connection) sIdenOpenConnection.invoke(null, name, mode);
			} 
			catch (IllegalAccessException iae) {
				iae.printStackTrace();
			}
			catch (InvocationTargetException ite) {
				ite.printStackTrace();
				
				// unwrap IOExceptions and throw them
				Throwable targetExc = ite.getCause();
				if (targetExc instanceof IOException) {
					throw (IOException) targetExc;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Open a MIDlet connection based on a URL name.<br>
	 * Protocols and related params currently supported:<br>
	 * <ul>
	 * <li>file://$ROOT$/relative/path/to/resource.txt</li>
	 * <li>http://www.example.example</li>
	 * <li>https://www.example.example</li>
	 * <li>socket://localhost:80</li>
	 * <li>socket://:80</li>
	 * <li>ssl://localhost:80</li>
	 * <li>datagram://host:port</li>
	 * <li>sms://</li>
	 * <li>btspp://</li>
	 * </ul>
	 * Any other protocol is passed to the iDEN connection factory, if available.
	 * </p>
	 * 
	 * @param name the name of the MIDlet connection to open
	 * @param mode the mode to open the connection in (See ConnectionMode)
	 * @return the opened connection
	 * @throws IOException
	 * @throws ConnectionNotFoundException if protocol not supported
	 */
	public static Connection openConnection( String name, int mode ) throws IOException
	{
	    if ( name == null )
	    {
	        throw new IllegalArgumentException( "null url" );
	    }

	    Connection conn = null;
	    
	    if ( name.startsWith( PROTOCOL_FILE ) )
		{
			conn = FileConnectionFactory.getInstance().createConnection( name, mode );
		}
		else if ( name.startsWith( PROTOCOL_HTTPS ) )
		{
	        conn = new AndroidHttpsConnection( name );
		}
		else if ( name.startsWith( PROTOCOL_HTTP ) )
		{
	        conn = new AndroidHttpConnection( name );
		}	
    	else if (name.startsWith( PROTOCOL_SMS)) {
    		conn = new AndroidSMSConnection(name);
    	}
        else if ( name.startsWith( PROTOCOL_DATAGRAM ) )
        {
            conn = new AndroidDatagramConnection( name );
        }
		else if ( name.startsWith( PROTOCOL_SOCKET ) )
		{
	        conn = createSocketConnection( name, mode );
		}
		else if ( name.startsWith( PROTOCOL_SSL ) )
		{
		    conn = createSSLSocketConnection( name, mode );
		}
		else if (name.startsWith(PROTOCOL_BTSPP)) {
			// create the BT instance by reflection, so the
			// Bluetooth classes need not be in the class path
			conn = createBluetoothSocketConnection(name, mode);
		}
		else 
		{
			conn = openIDENConnection(name, mode);
			
			if (conn == null) {
		        throw new ConnectionNotFoundException("Unknown connection type: " + name );
			}
		}
		
		return conn;
	}
	
	/**
	 * A simple class used to return host, port, and protocol information.
	 */
	public static class HostPortConnectionInfo {
		public String protocol;
		public String host;
		public int port;
	};
	

	/**
	 * Parses the given connection name and sets the
	 * host and port members to the requisite values.
	 * Only intended for use with protocols socket:
	 * and ssl:.
	 * 
	 * @param connName the name of the connection string
	 * @return HostPortConnectionInfo containing the resultant
	 * 			object data.
	 * @throws IllegalArgumentException the connection string is not well formed.
	 */
	public static HostPortConnectionInfo parseHostPortConnectionName(String connName) {
		HostPortConnectionInfo result = new HostPortConnectionInfo();
		
		if (connName == null) {
  			throw new IllegalArgumentException( "name is null" );
		}
		
		String[] segments = connName.split(URL_SEPARATOR);
		if ((segments == null) || (segments.length < 2)) {
  			throw new IllegalArgumentException( "bad name: not enough segments" );
		}
		
		result.protocol = segments[0].trim();
		
		String fullHostName = segments[1].trim();
		if (!fullHostName.startsWith(HOST_PREFIX)) {
  			throw new IllegalArgumentException( "host must start with " + HOST_PREFIX );	
		}
		
		result.host = fullHostName.substring( HOST_PREFIX.length() );
		
		// segments[2] is the port # if it exists.  if not,
		// segments.length will = 2
		if (segments.length > 2) {
			String portStr = segments[2].trim();
			int portNum = 0;
			try {
				portNum = Integer.parseInt(portStr);
			}
			catch (NumberFormatException nfe) {
  				throw new IllegalArgumentException( "bad port number" );			
			}
			
			if ((portNum < 0) || (portNum > 65535)) {
  				throw new IllegalArgumentException( "port number must be in range 0-65535" );
			}
			
			result.port = portNum;
		}
		else {
			result.port = -1;	// port was not specified
		}
		
		return result;
	}
	
	
	/**
	 * Creates a client or server socket connection using the socket://
	 * protocol. An empty host creates a server socket.
	 * 
     * @param name the target for the connection string.
     * @param mode access mode, ACCESS_READ_WRITE, ACCESS_READ or ACCESS_WRITE.
     * @return Connection the created connection.
     * @throws IOException if connection creation fails.
	 * @throws IllegalArgumentException if connection target is malformed.
	 */
	private static Connection createSocketConnection(String name, int mode) 
		throws IOException {
		Connection result;
		
		HostPortConnectionInfo connInfo = parseHostPortConnectionName(name);
		if (connInfo.host.length() > 0) {
			if (connInfo.port == -1) {
				throw new IllegalArgumentException("port number must be specified for client socket connection");
			}
			result = 
				new AndroidSocketConnection(name, connInfo.host, connInfo.port);
		}
		else {
			result = 
				new AndroidServerSocketConnection(name, connInfo.port);
		}		
		
		return result;
	}
	
	/**
	 * Creates an ssl socket connection.
	 * 
     * @param name the target for the connection string.
     * @param mode access mode, ACCESS_READ_WRITE, ACCESS_READ or ACCESS_WRITE.
     * @return Connection the created connection.
     * @throws IOException if connection creation fails.
	 * @throws IOException if we attempt to create a server socket
	 * 			(ssl server sockets are not supported).
	 */
	private static Connection createSSLSocketConnection(String name, int mode)
		throws IOException {
		Connection result;
		
		HostPortConnectionInfo connInfo = parseHostPortConnectionName(name);
		if (connInfo.host.length() <= 0) {
			throw new IOException("SSL server sockets not supported");
		}
		if (connInfo.port == -1) {
			throw new IllegalArgumentException("port number must be specified for client socket connection");
		}
		result = 
			new AndroidSSLSocketConnection(name, connInfo.host, connInfo.port);
		
		return result;
	}
	
	/**
	 * Create a BluetoothSocket connection through reflection. Throws
	 * ConnectionNotFoundException if the build does not contain the Bluetooth
	 * support classes.
	 * 
     * @param name the target for the connection string.
     * @param mode access mode, ACCESS_READ_WRITE, ACCESS_READ or ACCESS_WRITE.
     * @return Connection the created connection.
     * @throws IOException the creator's own exception when it fails.
	 */
	private static Connection createBluetoothSocketConnection(String name, int mode)
		throws IOException {
		Connection result = null;
		
		try {
			Class<?> btManagerClass = Class.forName("com.lannonia.droidbridge.bluetooth.AndroidBluetoothManager");
			// Use the public static sCreateBluetoothConnection() method here.
			Method m = btManagerClass.getMethod(
					ANDROID_BLUETOOTH_CREATE_SOCKET_FUNCTION_NAME, 
					new Class[] {String.class});
			result = (Connection) m.invoke(null, new Object[] {name});
		}
		catch (ClassNotFoundException cnfe) {
  			cnfe.printStackTrace();
		}
		catch (NoSuchMethodException nsme) {
  			nsme.printStackTrace();
		}
		catch (IllegalAccessException iae) {
			iae.printStackTrace();
		} 
		catch (InvocationTargetException ite) {
			ite.printStackTrace();

			// unwrap the creator's exceptions and throw them
			Throwable targetExc = ite.getCause();
			if (targetExc instanceof IOException) {
				throw (IOException) targetExc;
			}
			if (targetExc instanceof RuntimeException) {
				throw (RuntimeException) targetExc;
			}
		}
		
		if (result == null) {
			throw new ConnectionNotFoundException("Bluetooth connections not available: " + name);
		}
		return result;
	}

}
