// Stand-in for Minecraft's FriendlyByteBuf: a Netty byte buffer with var-ints, strings and enums.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/**
 * Wraps a Netty ByteBuf instead of extending it as Minecraft's FriendlyByteBuf does, so only the
 * methods declared here are available.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        this.source.writeBoolean(value);
        return this;
    }

    public long readLong() {
        return this.source.readLong();
    }

    public FriendlyByteBuf writeLong(long value) {
        this.source.writeLong(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = this.source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[this.m_130242_()];
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return this.m_130130_(value.ordinal());
    }

    public String m_130136_(int maxLength) {
        int length = this.m_130242_();
        // A bad length throws IllegalStateException here, where Minecraft's FriendlyByteBuf throws
        // Netty's DecoderException.
        if (length < 0 || length > maxLength * 4) {
            throw new IllegalStateException("Encoded string length " + length + " exceeds " + maxLength * 4);
        }
        if (length > this.source.readableBytes()) {
            throw new IllegalStateException("String length " + length + " exceeds the readable bytes");
        }
        String value = this.source.toString(this.source.readerIndex(), length, StandardCharsets.UTF_8);
        this.source.skipBytes(length);
        if (value.length() > maxLength) {
            throw new IllegalStateException("String of " + value.length() + " chars exceeds " + maxLength);
        }
        return value;
    }

    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft's FriendlyByteBuf throws Netty's
        // EncoderException.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String of " + value.length() + " chars exceeds " + maxLength);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        this.m_130130_(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }
}
