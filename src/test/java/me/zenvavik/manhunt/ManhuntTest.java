/*
 * Checks plugin start-up: that the plugin and both commands are registered and that a default
 * config with header and default kits is written. After a restart, an edited config is read and
 * left as written.
 */
package me.zenvavik.manhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.zenvavik.manhunt.commands.starthuntCommand;
import me.zenvavik.manhunt.commands.stophuntCommand;

import org.junit.jupiter.api.Test;

class ManhuntTest extends ServerTest {

    @Test
    void enablesWithCommandsAndWritesDefaultConfig() throws Exception {
        start();
        assertInstanceOf(Manhunt.class, server.getPluginManager().getPlugin("Manhunt"));
        assertInstanceOf(starthuntCommand.class, server.getCommand("starthunt").getExecutor());
        assertInstanceOf(stophuntCommand.class, server.getCommand("stophunt").getExecutor());
        // The percent names in the kits stand for the plugin's own items, which MatchCommandsTest
        // finds in the players' first slots.
        String config = config();
        assertTrue(config.startsWith("# Manhunt\n# Version: 1.0\n"), config);
        assertTrue(config.contains("# - say 'Starting Manhunt Match'"), config);
        assertTrue(config.contains("    startcommands: []\n    stopcommands: []\n    kit:\n      hunters:\n      - '%TRACKER% 1'\n"
                + "      - OAK_PLANKS 4\n      runners:\n      - '%SPEED_FEATHER% 3'\n      - '%JAMMER% 1'\n      - STICK 2\n"
                + "      - OAK_PLANKS 1\n    duration: 7200.0\n"), config);

        // An admin's edit is kept at the next start.
        server.stop();
        startWithConfig("20", "Match");
        Manhunt plugin = (Manhunt) server.getPluginManager().getPlugin("Manhunt");
        assertEquals(20.0, plugin.getConfig().getDouble("manhunt.match.duration"));
        assertEquals(List.of("say Match started"), plugin.getConfig().getStringList("manhunt.match.startcommands"));
        // The file still reads 20 rather than 20.0, so the second start does not rewrite it; the
        // kit line from the first start is still there.
        assertTrue(config().contains("duration: 20\n"), config());
        assertTrue(config().contains("      - OAK_PLANKS 4\n"), config());
    }
}
