// Stand-in for Bukkit's console sender: prints what it is told, colour codes stripped.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    public final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        // Inventory 36 only: Bukkit's player inventory also has armour and off-hand slots beyond
        // the 36.
        messages.add(ChatColor.stripColor(message));
        System.out.println("[console] " + ChatColor.stripColor(message));
    }
}
