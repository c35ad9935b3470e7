// Stand-in for Forge's SimpleChannel (host): registered messages are encoded, decoded and handed to the other side
// in-process, as the singleplayer game's connection does; what goes to a player is printed.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        for (Message<?> message : messages.values()) {
            if (message.index() == index) {
                throw new IllegalArgumentException("Message index " + index + " is used twice on " + name);
            }
        }
        messages.put(type, new Message<>(index, encoder, decoder, handler, direction));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M msg, NetworkDirection direction, ServerPlayer sender) {
        Message<M> message = (Message<M>) messages.get(msg.getClass());
        if (message == null) {
            throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on " + name);
        }
        if (message.direction().isPresent() && message.direction().get() != direction) {
            throw new IllegalStateException(msg.getClass().getSimpleName() + " may not be sent " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        message.encoder().accept(msg, buf);
        M received = message.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the sending thread, before send or sendToServer returns; in
        // Forge it runs later, on the receiving side's network thread.
        message.handler().accept(received, () -> context);
    }

    /** Sends to each target player; the singleplayer host's client, in this process, receives it. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        for (ServerPlayer player : target.getPlayers()) {
            MinecraftServer server = player.m_20194_();
            server.print("[packet to " + player.m_36316_().getName() + "] " + msg.getClass().getSimpleName());
            if (FMLEnvironment.dist == Dist.CLIENT && server.m_7779_(player.m_36316_())) {
                deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    /** Sends from this process's client, the singleplayer host, to the server. */
    public <M> void sendToServer(M msg) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer host = server.m_6846_().m_11314_().stream()
                .filter(p -> server.m_7779_(p.m_36316_()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No local player is connected"));
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, host);
    }
}
