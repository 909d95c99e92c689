/*
 * Marks protocol warnings as part of this API, adding no members.
 */
package eu.lorretix.hytemanagement.libs.mysql.cj.xdevapi;

public interface Warning extends eu.lorretix.hytemanagement.libs.mysql.cj.protocol.Warning {}
