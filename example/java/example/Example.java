package example;

import net.minecraft.client.Minecraft;

import standin.WebhookReceiverStandIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

/**
 * Starts the host in a run folder (argument 1, default "run") and reads lines from standard input:
 * "/command ..." runs as the host, "login NAME" logs another player in, "tick N" lets N server
 * ticks pass, "use" uses the item the host holds, "attack" makes the host hit the mob it looks at, "key NAME" presses
 * the key mapping of that name, "click LABEL" (and "rightclick LABEL") clicks the button with that label on the open
 * screen. Whenever a screen opens, changes or closes, what it shows is printed, as is each post that reaches the
 * webhook receiver. At the end of input the server stops and saves.
 */
public final class Example {
    /** The port of the webhook receiver on this machine, which the example's team webhook script names. */
    private static final int WEBHOOK_PORT = 8790;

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
            WebhookReceiverStandIn webhooks = startWebhookReceiver();
            int posts = 0;
            // A screen the server opened as the host joined.
            String shown = show(client, null);
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                System.out.println("> " + line);
                if (line.startsWith("/")) {
                    host.command(line);
                } else if (line.startsWith("login ")) {
                    host.login(line.substring("login ".length()).trim());
                } else if (line.startsWith("tick ")) {
                    String count = line.substring("tick ".length()).trim();
                    try {
                        host.tick(Integer.parseInt(count));
                    } catch (NumberFormatException e) {
                        System.out.println("Not a tick count: " + count);
                    }
                } else if (line.equals("attack")) {
                    if (!host.attack()) {
                        System.out.println("Nothing to attack");
                    }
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
                List<String> received = webhooks == null ? List.of() : webhooks.received();
                while (posts < received.size()) {
                    System.out.println("[webhook] " + received.get(posts++));
                }
                shown = show(client, shown);
            }
        }
        System.out.println("Server stopped; world saved.");
        // The licence stand-in keeps a server thread; the game ends with its window.
        System.exit(0);
    }

    private static WebhookReceiverStandIn startWebhookReceiver() {
        try {
            return WebhookReceiverStandIn.start(WEBHOOK_PORT);
        } catch (IOException e) {
            System.out.println("No webhook receiver on port " + WEBHOOK_PORT + ": " + e.getMessage());
            return null;
        }
    }

    /** Prints what the open screen shows when that changed from what was shown; gives what is shown now. */
    private static String show(Minecraft client, String shown) {
        String screen = client.renderScreen();
        if (!Objects.equals(screen, shown)) {
            System.out.println(screen == null ? "[screen closed]" : screen);
        }
        return screen;
    }
}
