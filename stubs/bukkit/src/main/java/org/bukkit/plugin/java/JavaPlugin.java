// Stand-in for Bukkit's JavaPlugin: description, data folder, config.yml and the plugin's commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the server once, before the plugin is enabled. */
    public final void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** A command of this plugin's plugin.yml, or null. */
    public Command getCommand(String name) {
        Command command = Bukkit.getServer().getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** Loaded from config.yml in the data folder when it is there, so edits to it count. */
    public FileConfiguration getConfig() {
        if (config == null) {
            // No defaults are taken from a config.yml bundled with the plugin; Bukkit's getConfig
            // loads that file as defaults.
            config = new FileConfiguration();
            try {
                config.load(new File(dataFolder, "config.yml"));
            } catch (IOException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Cannot load config.yml of " + getName(), e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Could not save config.yml of " + getName(), e);
        }
    }
}
