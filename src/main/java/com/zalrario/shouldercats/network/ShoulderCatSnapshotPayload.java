/*
 * Carries the state of both of a player's shoulder cats as a custom network payload: texture path,
 * collar color id, baby flag and name, for each side. from() reads these eight values off a
 * CatShoulderDataHolder, CODEC writes and reads them in one fixed order, and applyTo() pushes both
 * sides onto a receiving holder.
 */
package com.zalrario.shouldercats.network;

import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;

import net.minecraft.resources.Identifier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ShoulderCatSnapshotPayload implements CustomPacketPayload {
    /**
     * type() returns this TYPE, so the "shouldercats:shoulder_cat_snapshot" identifier is what
     * tags this payload when it is sent.
     */
    public static final CustomPacketPayload.Type<ShoulderCatSnapshotPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shouldercats", "shoulder_cat_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShoulderCatSnapshotPayload> CODEC = new StreamCodec<>() {
        @Override
        public ShoulderCatSnapshotPayload decode(RegistryFriendlyByteBuf buf) {
            // Reads the eight fields in exactly the order encode writes them, left side then
            // right. A change to one method without the other would misread every later field.
            return new ShoulderCatSnapshotPayload(
                buf.readUtf(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readUtf()
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ShoulderCatSnapshotPayload payload) {
            buf.writeUtf(payload.leftTexture);
            // A VarInt is compact for small ids: any id from 0 to 127 takes a single byte.
            buf.writeVarInt(payload.leftCollarColorId);
            buf.writeBoolean(payload.leftBaby);
            buf.writeUtf(payload.leftName);
            buf.writeUtf(payload.rightTexture);
            buf.writeVarInt(payload.rightCollarColorId);
            buf.writeBoolean(payload.rightBaby);
            buf.writeUtf(payload.rightName);
        }
    };

    /**
     * After construction the four string fields are never null, so encode can write them directly.
     */
    private final String leftTexture;
    private final int leftCollarColorId;
    private final boolean leftBaby;
    private final String leftName;
    private final String rightTexture;
    private final int rightCollarColorId;
    private final boolean rightBaby;
    private final String rightName;

    public ShoulderCatSnapshotPayload(
        String leftTexture,
        int leftCollarColorId,
        boolean leftBaby,
        String leftName,
        String rightTexture,
        int rightCollarColorId,
        boolean rightBaby,
        String rightName
    ) {
        // Only the strings are normalized. Collar ids and baby flags are stored exactly as given,
        // with no range check.
        this.leftTexture = normalize(leftTexture);
        this.leftCollarColorId = leftCollarColorId;
        this.leftBaby = leftBaby;
        this.leftName = normalize(leftName);
        this.rightTexture = normalize(rightTexture);
        this.rightCollarColorId = rightCollarColorId;
        this.rightBaby = rightBaby;
        this.rightName = normalize(rightName);
    }

    /**
     * Snapshots the holder's current left and right values. Null texture paths or names from the
     * getters end up as empty strings through the constructor.
     */
    public static ShoulderCatSnapshotPayload from(CatShoulderDataHolder holder) {
        return new ShoulderCatSnapshotPayload(
            holder.shouldercats$getLeftTexturePath(),
            holder.shouldercats$getLeftCollarColorId(),
            holder.shouldercats$isLeftBaby(),
            holder.shouldercats$getLeftName(),
            holder.shouldercats$getRightTexturePath(),
            holder.shouldercats$getRightCollarColorId(),
            holder.shouldercats$isRightBaby(),
            holder.shouldercats$getRightName()
        );
    }

    public void applyTo(CatShoulderDataHolder holder) {
        // Left is set before right, each through its own setter call.
        holder.shouldercats$setLeftSnapshot(leftTexture, leftCollarColorId, leftBaby, leftName);
        holder.shouldercats$setRightSnapshot(rightTexture, rightCollarColorId, rightBaby, rightName);
    }

    @Override
    public CustomPacketPayload.Type<ShoulderCatSnapshotPayload> type() {
        return TYPE;
    }

    // Strings are written to the buffer, so null becomes empty.
    private static String normalize(String value) {
        return value == null ? "" : value;
    }
}
