// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.network.simple;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** A channel of packets by id: send encodes into a FriendlyByteBuf, receive decodes and runs the handler. */
public class SimpleChannel {
    /** Delivers an encoded packet to a player's side; the launcher installs it. */
    public interface Connection {
        void deliver(ServerPlayer player, SimpleChannel channel, FriendlyByteBuf buf);
    }

    /**
     * By default nothing is delivered, while Forge's channel sends the packet over the player's
     * network connection.
     */
    public static Connection connection = (player, channel, buf) -> { };

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> messages = new TreeMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** The registered packet classes, in id order. */
    public List<Class<?>> messageTypes() {
        return messages.values().stream().<Class<?>>map(m -> m.type).toList();
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        // The direction is ignored in this stub, while Forge uses it to refuse a packet that
        // arrives on the wrong side.
        return new MessageBuilder<>(this, new Message<>(type, id));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        @SuppressWarnings("unchecked")
        Message<M> m = (Message<M>) messages.values().stream().filter(x -> x.type == message.getClass()).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered packet " + message.getClass()));
        buf.writeByte(m.id);
        m.encoder.accept(message, buf);
        connection.deliver(target.player(), this, buf);
    }

    /** Decodes one packet; the handler runs on the caller's (the receiving side's main) thread. */
    public Object receive(FriendlyByteBuf buf, boolean runHandler) {
        Message<?> m = messages.get((int) buf.readByte());
        return m.handle(buf, runHandler);
    }

    static final class Message<M> {
        final Class<M> type;
        final int id;
        BiConsumer<M, FriendlyByteBuf> encoder;
        Function<FriendlyByteBuf, M> decoder;
        BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        Message(Class<M> type, int id) {
            this.type = type;
            this.id = id;
        }

        M handle(FriendlyByteBuf buf, boolean runHandler) {
            M message = decoder.apply(buf);
            if (runHandler) {
                NetworkEvent.Context context = new NetworkEvent.Context();
                handler.accept(message, () -> context);
            }
            return message;
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Message<M> message;

        MessageBuilder(SimpleChannel channel, Message<M> message) {
            this.channel = channel;
            this.message = message;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            message.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            message.decoder = decoder;
            return this;
        }

        /**
         * Only stored: the handler runs on whatever thread calls receive, while Forge's
         * consumerMainThread queues it on the main thread and marks the packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            message.handler = handler;
            return this;
        }

        public void add() {
            channel.messages.put(message.id, message);
        }
    }
}
