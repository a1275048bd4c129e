// Stand-in for Minecraft's network buffer: VarInts, length-prefixed UTF-8 strings and packed block positions.
package net.minecraft.network;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

public final class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, 2 * writerIndex);
        bytes[writerIndex++] = (byte) value;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No more bytes to read");
        return bytes[readerIndex++];
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) writeByte(value & 0x7F | 0x80);
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    public RegistryFriendlyByteBuf writeUtf(String text, int maxLength) {
        // Only the character count is checked here; Minecraft also refuses more than three times
        // maxLength bytes.
        if (text.length() > maxLength) throw new IllegalArgumentException("String longer than " + maxLength);
        byte[] encoded = text.getBytes(UTF_8);
        writeVarInt(encoded.length);
        for (byte b : encoded) writeByte(b);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > 3 * maxLength || length > writerIndex - readerIndex)
            throw new IllegalStateException("Bad string length " + length);
        String text = new String(bytes, readerIndex, length, UTF_8);
        readerIndex += length;
        if (text.length() > maxLength) throw new IllegalStateException("String longer than " + maxLength);
        return text;
    }

    /** One long: 26 bits of x, 26 of z, then 12 of y. */
    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) {
        long packed = ((long) pos.getX() & 0x3FFFFFF) << 38 | ((long) pos.getZ() & 0x3FFFFFF) << 12
                | pos.getY() & 0xFFF;
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (packed >>> shift));
        return this;
    }

    public BlockPos readBlockPos() {
        long packed = 0;
        for (int i = 0; i < 8; i++) packed = packed << 8 | readByte() & 0xFF;
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
