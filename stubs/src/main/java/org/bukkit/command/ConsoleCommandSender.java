// Stand-in for the Minecraft server API (Bukkit), with only the members ItemControl and bStats call.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
