package example;

import net.minecraft.client.Minecraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Starts the host in a run folder (argument 1, default "run") and reads lines from standard input:
 * "/command ..." runs as the host, "login NAME" logs another player in, "tick N" lets N server
 * ticks pass, "use" uses the item the host holds, "key NAME" presses the key mapping of that name, "click LABEL" (and
 * "rightclick LABEL") clicks the button with that label on the open screen. Whenever a screen opens, changes or closes, what it shows is printed. At the end of input the
 * server stops and saves.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Path runDir = Paths.get(args.length > 0 ? args[0] : "run").toAbsolutePath().normalize();
        Files.createDirectories(runDir);
        // The game resolves config/ and kubejs/ against its working folder, so run there.
        if (!runDir.equals(Paths.get("").toAbsolutePath().normalize())) {
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    Example.class.getName(), runDir.toString())
                    .directory(new File(runDir.toString()))
                    .inheritIO()
                    .start();
            System.exit(process.waitFor());
        }
        try (Host host = Host.start(runDir, "Host", System.out);
             BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            Minecraft client = Minecraft.m_91087_();
            String shown = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                System.out.println("> " + line);
                if (line.startsWith("/")) {
                    host.command(line);
                } else if (line.startsWith("login ")) {
                    host.login(line.substring("login ".length()).trim());
                } else if (line.startsWith("tick ")) {
                    host.tick(Integer.parseInt(line.substring("tick ".length()).trim()));
                } else if (line.startsWith("key ")) {
                    String name = line.substring("key ".length()).trim();
                    if (!client.pressKey(name)) {
                        System.out.println("No key mapping " + name);
                    }
                } else if (line.equals("use")) {
                    host.use();
                } else if (line.startsWith("click ") || line.startsWith("rightclick ")) {
                    String label = line.substring(line.indexOf(' ') + 1).trim();
                    if (!client.clickButton(label, line.startsWith("click ") ? 0 : 1)) {
                        System.out.println("No button " + label + " on the open screen");
                    }
                } else if (!line.isEmpty()) {
                    System.out.println("Unknown input: " + line);
                }
                String screen = client.renderScreen();
                if (!Objects.equals(screen, shown)) {
                    System.out.println(screen == null ? "[screen closed]" : screen);
                    shown = screen;
                }
            }
        }
        System.out.println("Server stopped; world saved.");
        // The licence stand-in keeps a server thread; the game ends with its window.
        System.exit(0);
    }
}
