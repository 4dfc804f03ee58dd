// Stand-in for Forge's SimpleChannel: each message is encoded to bytes and decoded for the other side's handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public int messageCount() {
        return this.byId.size();
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (ServerPlayer player : target.players()) {
            // Only the local player has a client connected to this server.
            if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(player.m_20148_())) {
                // Messages for any player other than the local one are dropped here, whereas Forge
                // sends them over each player's connection.
                this.deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    public <M> void sendToServer(M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = minecraft.m_91092_();
        if (server == null || minecraft.f_91074_ == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        // This works only with an integrated server; Forge sends over the client's connection, so
        // a remote server is reached as well.
        this.deliver(message, NetworkDirection.PLAY_TO_SERVER, server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_()));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        MessageBuilder<M> sent = (MessageBuilder<M>) this.byClass.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + this.name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(sent.id);
        sent.encoder.accept(message, buffer);
        MessageBuilder<Object> received = (MessageBuilder<Object>) this.byId.get(buffer.m_130242_());
        if (received.direction != direction) {
            throw new IllegalStateException("Message " + received.type.getName() + " cannot go " + direction);
        }
        Object decoded = received.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The consumer runs at once on the calling thread, whereas Forge's consumerMainThread
        // queues it on the receiving side's main thread; the context here carries only the sender.
        received.consumer.accept(decoded, () -> context);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (this.encoder == null || this.decoder == null || this.consumer == null) {
                throw new IllegalStateException("Message " + this.type.getName() + " lacks an encoder, decoder or consumer");
            }
            if (this.channel.byId.containsKey(this.id) || this.channel.byClass.containsKey(this.type)) {
                throw new IllegalStateException("Message id " + this.id + " or class " + this.type.getName() + " registered twice");
            }
            this.channel.byId.put(this.id, this);
            this.channel.byClass.put(this.type, this);
        }
    }
}
