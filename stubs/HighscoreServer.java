import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stand-in for Oil Rig's highscore server (a game's server), on this machine:
 * answers RegistrationScreen's /hs/user.asp and /hs/hs.asp from what it is
 * sent. It remembers which IMEI registered each nick, offers a free variant
 * of a nick that another IMEI holds, keeps each nick's best score, and
 * answers the count and the top four. Nicks travel as 4 hex digits a
 * character; it keeps them that way.
 *
 * Start: java -cp target/classes HighscoreServer [port]   (8090 by default)
 */
public class HighscoreServer
{
	public Hashtable owners = new Hashtable();	// nick -> IMEI
	public Hashtable scores = new Hashtable();	// nick -> best score

	public static void main( String[] args) throws Exception
	{
		int port = (args.length > 0) ? Integer.parseInt( args[0]) : 8090;
		ServerSocket socket = new ServerSocket( port, 50, InetAddress.getByName( "localhost"));
		System.out.println( "Highscore server on port " + port);
		HighscoreServer server = new HighscoreServer();
		while ( true )
		{
			Socket client = socket.accept();
			try
			{
				server.serve( client);
			} catch ( Exception ex ) { System.out.println( ex); }
			client.close();
		}
	}

	// Reads "GET /path?query HTTP/1.x" and its headers, writes the answer
	public void serve( Socket client) throws Exception
	{
		InputStream in = client.getInputStream();
		String request = readLine( in);
		while ( readLine( in).length() > 0 );
		String target = request.substring( request.indexOf(' ')+1, request.lastIndexOf(' '));
		int q = target.indexOf('?');
		String path = (q < 0) ? target : target.substring( 0, q);
		Hashtable query = new Hashtable();
		for ( int i = q+1 ; q >= 0 && i < target.length() ; )
		{
			int end = target.indexOf( '&', i);
			if ( end < 0 ) end = target.length();
			int eq = target.indexOf( '=', i);
			if ( eq > i && eq < end ) query.put( target.substring( i, eq), target.substring( eq+1, end));
			i = end+1;
		}
		String body = answer( path, query);
		System.out.println( target + " -> " + body);
		OutputStream out = client.getOutputStream();
		out.write( ("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
			+ "\r\nConnection: close\r\n\r\n" + body).getBytes());
		out.flush();
	}

	private static String readLine( InputStream in) throws Exception
	{
		StringBuffer line = new StringBuffer();
		int c;
		while ( (c = in.read()) != -1 && c != '\n' )
			if ( c != '\r' ) line.append( (char) c);
		return line.toString();
	}

	public synchronized String answer( String path, Hashtable query)
	{
		String imei = (String) query.get( "imei");
		String nick = (String) query.get( "nick");
		if ( imei == null || nick == null || nick.length() == 0 ) return "error";
		if ( path.equals( "/hs/user.asp") ) return register( imei, nick);
		if ( path.equals( "/hs/hs.asp") && query.get( "hs") != null )
			return submit( nick, (int) Long.parseLong( (String) query.get( "hs"), 16));
		return "error";
	}

	public String register( String imei, String nick)
	{
		String owner = (String) owners.get( nick);
		if ( owner == null ) owners.put( nick, imei);
		else if ( !owner.equals( imei) )
		{
			// the nick with a number at its end, kept to 12 characters
			String name = fromHex( nick);
			String variant;
			int n = 1;
			do
			{
				String number = String.valueOf( n++);
				int keep = Math.min( name.length(), 12 - number.length());
				variant = toHex( name.substring( 0, keep) + number);
			} while ( owners.get( variant) != null );
			return "alternative nick:" + variant;
		}
		return "registration successful";
	}

	// "00", the count, then four times nick (48 hex digits) and score (8)
	public String submit( String nick, int score)
	{
		Integer best = (Integer) scores.get( nick);
		if ( best == null || score > best.intValue() ) scores.put( nick, new Integer( score));
		StringBuffer answer = new StringBuffer( "00").append( hex8( scores.size()));
		Hashtable shown = new Hashtable();
		for ( int place = 0 ; place < 4 ; place++ )
		{
			String top = null;
			for ( Enumeration e = scores.keys() ; e.hasMoreElements() ; )
			{
				String name = (String) e.nextElement();
				if ( shown.get( name) == null && (top == null || value( name) > value( top)) ) top = name;
			}
			String padded = (top == null) ? "" : top;
			while ( padded.length() < 48 ) padded += "0";
			answer.append( padded.substring( 0, 48)).append( hex8( (top == null) ? 0 : value( top)));
			if ( top != null ) shown.put( top, top);
		}
		return answer.toString();
	}

	private int value( String nick)
	{
		return ((Integer) scores.get( nick)).intValue();
	}

	private static String hex8( int n)
	{
		String hex = Integer.toHexString( n);
		while ( hex.length() < 8 ) hex = "0" + hex;
		return hex;
	}

	private static String toHex( String text)
	{
		StringBuffer hex = new StringBuffer();
		for ( int i = 0 ; i < text.length() ; i++ )
		{
			String digits = Integer.toHexString( text.charAt( i));
			while ( digits.length() < 4 ) digits = "0" + digits;
			hex.append( digits);
		}
		return hex.toString();
	}

	private static String fromHex( String hex)
	{
		StringBuffer text = new StringBuffer();
		for ( int i = 0 ; i+4 <= hex.length() ; i += 4 )
			text.append( (char) Integer.parseInt( hex.substring( i, i+4), 16));
		return text.toString();
	}
}
