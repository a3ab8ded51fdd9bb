// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the start, doing Forge's part for this mod.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraftforge.api.distmarker.Dist;

/**
 * Usage: Launcher [client|server] — runs the game (the client in a window, see Client) in the folder "run" (or
 * -Dwmd.run=DIR), ticking 20 times a second and reading one console action a line from standard input until "quit"
 * or the end of input.
 * Launcher data [outputDir] — Forge's data run: loads the mod, writes its generated data (default: run/generated), exits.
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        boolean data = args.length > 0 && args[0].equals("data");
        Dist dist = data || args.length > 0 && args[0].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Path runDir = Path.of(System.getProperty("wmd.run", "run"));
        Host host = new Host(dist, runDir);
        Client client = dist.isClient() ? new Client(host, 854, 480) : null; // the window opens before the mod loads
        host.load();
        if (data) {
            host.runData(args.length > 1 ? Path.of(args[1]) : runDir.resolve("generated"));
            return;
        }
        host.startServer();
        if (client != null) client.join();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // the end of input ends the game as "quit" does
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        if (client != null) {
            client.run(lines);
            System.exit(0);
        }
        int waitTicks = 0;
        long next = System.nanoTime();
        while (true) {
            if (waitTicks == 0) {
                String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (line != null) {
                    waitTicks = host.action(line);
                    if (waitTicks < 0) break;
                    continue;
                }
            } else {
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
                waitTicks--;
            }
            host.tick();
            next += 50_000_000L;
        }
        System.exit(0);
    }
}
