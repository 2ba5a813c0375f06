/*
 * Carries one entity id from client to server; the codec writes it as a VarInt and decoding builds
 * a new payload from that number.
 */
package com.zalrario.shouldercats.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PickupShoulderCatPayload implements CustomPacketPayload {
    public static final Type<PickupShoulderCatPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("shouldercats", "pickup_shoulder_cat"));
    /**
     * A VarInt takes one to five bytes by magnitude: an id of 300 needs nine bits and so takes two
     * bytes, while a negative id always takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PickupShoulderCatPayload> CODEC = new StreamCodec<>() {
        @Override
        public PickupShoulderCatPayload decode(RegistryFriendlyByteBuf buf) {
            return new PickupShoulderCatPayload(buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, PickupShoulderCatPayload payload) {
            buf.writeVarInt(payload.entityId);
        }
    };

    /**
     * The id is not checked here; ShoulderCatsNetworking passes it as received to
     * ShoulderCatHelper.tryPickupEntityById.
     */
    private final int entityId;

    public PickupShoulderCatPayload(int entityId) {
        this.entityId = entityId;
    }

    public int entityId() {
        return this.entityId;
    }

    @Override
    public Type<PickupShoulderCatPayload> type() {
        return TYPE;
    }
}
