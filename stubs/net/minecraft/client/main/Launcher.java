// Stand-in for Minecraft's client launcher (host stand-in, not the real game): plays a single-player game in run/.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.minecolonies.api.IMinecoloniesAPI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLLoader;
import org.lwjgl.glfw.GLFW;

/**
 * Loads the mod, starts the integrated server with one op player and two colonies, and runs the
 * lines that README.md lists. Tests drive it through {@link #run(String)}.
 */
public final class Launcher {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft minecraft = Minecraft.m_91087_();

    public Launcher(Path gameDir) {
        FMLLoader.loadMods(gameDir);
        server = new MinecraftServer(gameDir);
        server.start();
        ServerLevel level = server.m_129783_();
        IMinecoloniesAPI.getInstance().getColonyManager().reset();
        IMinecoloniesAPI.getInstance().getColonyManager().addColony(1, level, new BlockPos(0, 64, 0), 64, 30);
        IMinecoloniesAPI.getInstance().getColonyManager().addColony(2, level, new BlockPos(1000, 64, 1000), 64, 80);
        player = server.addPlayer("Player", 4, 0, 64, 0);
        minecraft.startIntegrated(server, player);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs one input line and returns what it prints. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String[] words = line.trim().split(" ");
        Screen screen = minecraft.f_91080_;
        String word = line.startsWith("/") ? "/" : words[0];
        // The words click, scroll and type need an open screen; without one the line answers only
        // this message and returns before the chat drain at the end, so chat already queued for
        // the player is printed after a later line.
        if (screen == null && List.of("click", "scroll", "type").contains(word)) {
            return List.of("No screen is open");
        }
        switch (word) {
            case "/" -> minecraft.f_91074_.f_108617_.m_246623_(line.trim().substring(1));
            case "tick" -> {
                // The word after tick is the count: "tick 20" runs twenty server ticks, and a
                // count of zero or less runs none.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    server.tickServer();
                }
            }
            case "kill" -> {
                // The loop runs over a copy, so a kill that changes the level's entity list does
                // not disturb it.
                for (Entity entity : List.copyOf(server.m_129783_().getAllEntities())) {
                    if (!(entity instanceof Player)) {
                        entity.kill();
                    }
                }
            }
            case "key" -> {
                int key = keyCode(words[1]);
                if (screen != null) {
                    screen.m_7933_(key, 0, 0);
                } else {
                    KeyMapping.click(key);
                    MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
                }
            }
            case "config" -> minecraft.m_91152_(ModLoadingContext.get()
                    .getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                    .screenFunction().apply(minecraft, null));
            case "click" -> screen.m_6375_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            case "scroll" -> screen.m_6050_(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]));
            // Every character after the first space, spaces included, goes to the screen as a
            // typed character; "type ab c" sends a, b, a space and c.
            case "type" -> line.substring(line.indexOf(' ') + 1).chars().forEach(c -> screen.m_5534_((char) c, 0));
            case "look" -> {
                for (ServerBossEvent bar : player.bossBars()) {
                    out.add("[bossbar] " + bar.getName().getString() + " " + bar.getProgress());
                }
                out.addAll(minecraft.describe());
            }
            default -> out.add("Unknown line: " + line);
        }
        // Chat the player received during the line comes after anything the line itself printed,
        // each message prefixed with [chat].
        for (String message : player.drainMessages()) {
            out.add("[chat] " + message);
        }
        return out;
    }

    /** Stops the server, saving the world. */
    public void close() {
        minecraft.stop();
        server.stop();
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase()) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            // Any other name maps by its first letter, because GLFW's letter codes run from A to Z
            // in order: "w" gives GLFW_KEY_A + ('W' - 'A'), which is GLFW_KEY_W.
            default -> GLFW.GLFW_KEY_A + Character.toUpperCase(name.charAt(0)) - 'A';
        };
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = new Launcher(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                launcher.run(line).forEach(System.out::println);
            }
        }
        launcher.close();
    }
}
