// Stand-in for the host's game session (not the real game): a level with the player this client plays as,
// ticked as the integrated server and the client tick. Run by the stand-in loader as its further main class.
package standin.session;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class GameSession {
    /** The visual test harness's own limit, in server ticks. */
    private static final int HARNESS_TICK_LIMIT = 2400;
    private static final String[] RESULTS = {"passed.txt", "failed.txt"};

    private GameSession() {
    }

    /**
     * {@code <resultDir>}: opens the world, then ticks the server and then the client until the result folder
     * holds passed.txt or failed.txt, or the harness's tick limit has passed, and prints which.
     */
    public static void main(String[] args) throws IOException {
        Path results = Path.of(args[0]).toAbsolutePath().normalize();
        ServerLevel level = new ServerLevel();
        connectedPlayer(level);
        Minecraft client = Minecraft.getInstance();
        client.mouseHandler.grabMouse();
        // Unlike the game, where the integrated server ticks on its own thread, here both tick on
        // one thread in lockstep, server first.
        for (int tick = 0; tick <= HARNESS_TICK_LIMIT && result(results) == null; tick++) {
            level.tick();
            client.tick();
        }
        Path result = result(results);
        System.out.println(result == null
                ? "No visual test result after " + HARNESS_TICK_LIMIT + " ticks in " + results
                : result.getFileName() + ": " + Files.readString(result).trim());
    }

    /** A server player in the level, with the client connected as that player in a level of its own. */
    public static ServerPlayer connectedPlayer(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level);
        level.addFreshEntity(player);
        NetworkRegistry.connectedPlayer = player;
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level);
        client.player.setUUID(player.getUUID());
        client.player.setId(player.getId());
        client.hitResult = null;
        return player;
    }

    private static Path result(Path results) {
        for (String name : RESULTS) {
            if (Files.isRegularFile(results.resolve(name))) {
                return results.resolve(name);
            }
        }
        return null;
    }
}
