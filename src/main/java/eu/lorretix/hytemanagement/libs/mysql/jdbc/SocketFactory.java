/*
 * Deprecated socket factory contract: open a socket to a host and port with connection properties,
 * plus hooks called before and after the handshake.
 */
package eu.lorretix.hytemanagement.libs.mysql.jdbc;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

@Deprecated
public interface SocketFactory
{
  Socket afterHandshake()
    throws SocketException, IOException;
  
  Socket beforeHandshake()
    throws SocketException, IOException;
  
  Socket connect(String host, int port, Properties props)
    throws SocketException, IOException;
}
