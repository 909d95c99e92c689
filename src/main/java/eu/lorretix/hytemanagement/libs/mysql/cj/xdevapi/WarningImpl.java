/*
 * Wraps a protocol-level warning and exposes its level, code and message by delegating each getter
 * to the wrapped object.
 */
package eu.lorretix.hytemanagement.libs.mysql.cj.xdevapi;

public class WarningImpl
  implements Warning
{
  /**
   * Every getter reads this object, so a null argument to the constructor makes each call throw.
   */
  private eu.lorretix.hytemanagement.libs.mysql.cj.protocol.Warning message;
  
  public WarningImpl(eu.lorretix.hytemanagement.libs.mysql.cj.protocol.Warning message)
  {
    this.message = message;
  }
  
  public int getLevel()
  {
    return this.message.getLevel();
  }
  
  public long getCode()
  {
    return this.message.getCode();
  }
  
  public String getMessage()
  {
    return this.message.getMessage();
  }
}
