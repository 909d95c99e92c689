// Stand-in for the Paper server (not the real API): only what the plug-in calls.
package org.bukkit.command;

/**
 * Empty here; Bukkit's Command is abstract and holds a name, aliases and usage.
 */
public class Command {}
