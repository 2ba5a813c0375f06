/*
 * A data-free client-to-server signal: the unit codec writes no bytes and decoding always yields
 * the single INSTANCE, so the payload type alone carries the meaning.
 */
package com.zalrario.shouldercats.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class DropShoulderAnimalsPayload implements CustomPacketPayload {
    public static final DropShoulderAnimalsPayload INSTANCE = new DropShoulderAnimalsPayload();
    public static final Type<DropShoulderAnimalsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("shouldercats", "drop_shoulder_animals"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DropShoulderAnimalsPayload> CODEC = StreamCodec.unit(INSTANCE);

    /**
     * The private constructor keeps INSTANCE the only object of this class, which the unit codec
     * hands back on every decode.
     */
    private DropShoulderAnimalsPayload() {}

    @Override
    public Type<DropShoulderAnimalsPayload> type() {
        return TYPE;
    }
}
