/*
 * Adapts a deprecated socket factory to the newer socket factory interface, inheriting the
 * standard behaviour while forwarding connection setup and the handshake hooks to the legacy
 * object. connect stores the legacy socket in the inherited rawSocket field, so inherited steps
 * such as the TLS handshake work on that socket. The sockets returned by the legacy
 * beforeHandshake and afterHandshake hooks are discarded.
 */
package eu.lorretix.hytemanagement.libs.mysql.jdbc;

import eu.lorretix.hytemanagement.libs.mysql.cj.conf.PropertySet;
import eu.lorretix.hytemanagement.libs.mysql.cj.log.Log;
import eu.lorretix.hytemanagement.libs.mysql.cj.protocol.ServerSession;
import eu.lorretix.hytemanagement.libs.mysql.cj.protocol.SocketConnection;
import eu.lorretix.hytemanagement.libs.mysql.cj.protocol.StandardSocketFactory;

import java.io.Closeable;
import java.io.IOException;

public class SocketFactoryWrapper
  extends StandardSocketFactory
  implements eu.lorretix.hytemanagement.libs.mysql.cj.protocol.SocketFactory
{
  SocketFactory socketFactory;
  
  public SocketFactoryWrapper(SocketFactory legacyFactory)
  {
    this.socketFactory = legacyFactory;
  }
  
  public <T extends Closeable> T connect(String hostname, int portNumber, PropertySet pset, int loginTimeout)
    throws IOException
  {
    // Flattens the property set into plain Properties, because that is the only form the legacy
    // connect accepts.
    this.rawSocket = this.socketFactory.connect(hostname, portNumber, pset.exposeAsProperties());
    
    // Unchecked cast: the caller's chosen type T must match the socket type the legacy factory
    // returned.
    return (T)this.rawSocket;
  }
  

  public <T extends Closeable> T performTlsHandshake(SocketConnection socketConnection, ServerSession serverSession, Log log)
    throws IOException
  {
    return super.performTlsHandshake(socketConnection, serverSession, log);
  }
  
  public void beforeHandshake()
    throws IOException
  {
    this.socketFactory.beforeHandshake();
  }
  
  public void afterHandshake()
    throws IOException
  {
    this.socketFactory.afterHandshake();
  }
}
